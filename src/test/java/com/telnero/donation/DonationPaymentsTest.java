/*
 * Pays donations end to end under Robolectric. Each test starts LocalDonationServer and opens the
 * donation screen through DonationActivityTest.openDonation. It then taps a payment row and waits
 * for the server's records, the stored preferences or the screen to change. The assertions read
 * the server's collections of orders, donors, transactions, customers, payment intents,
 * recurrences and finalized orders. Card flows run in PK and Stripe flows in US, and recurring
 * flows need a stored email and an 11-digit contact.
 */
package com.telnero.donation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PaymentSheetResult;
import com.telnero.donation.activities.DonationActivity;
import com.telnero.donation.database.DonationSQL;
import com.telnero.donation.databinding.ContentActivityDonationBinding;
import com.telnero.donation.reusables.PopupThanks;
import com.telnero.donation.utilities.ApiRequest;
import com.telnero.donation.variables.ErrorType;
import com.telnero.madaniqaida.pro.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import localserver.LocalDonationServer;

/** Donations paid end to end, from the donation screen as the app opens it, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class DonationPaymentsTest {
    private static final String EMAIL = "donor@mail.example";
    /**
     * Eleven digits, inside the 11-to-16 range the contact check accepts.
     */
    private static final String CONTACT = "03001234567";

    private final java.util.Locale locale = java.util.Locale.getDefault();
    private LocalDonationServer server;
    private DonationActivity activity;
    private ContentActivityDonationBinding content;

    @Before
    public void startServer() throws Exception {
        server = new LocalDonationServer().start();
        // Clears DonationSQL's static instance field, so no database object from an earlier test
        // is reused.
        ReflectionHelpers.setStaticField(DonationSQL.class, "instance", null);
        // Callers change BASE_URL during Stripe flows, so it is reset to CHARITY before each test.
        ApiRequest.Companion.setBASE_URL(ApiRequest.CHARITY);
        Host.setOnline(true);
    }

    @After
    public void stopServer() {
        server.close();
        // Restores the locale that openDonation changed.
        java.util.Locale.setDefault(locale);
    }

    private void open(String country) {
        activity = DonationActivityTest.openDonation(country);
        content = DonationActivityTest.content(activity);
    }

    private static void signedIn() {
        // commit writes synchronously, so the screen sees the signed-in email when it opens.
        prefs().edit().putString("gmail_id", EMAIL).putString("gmail_name", "Donor").commit();
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("donation_pref", Context.MODE_PRIVATE);
    }

    /** Waits until the donation screen opens RedirectActivity (the sign-in it starts on its first start is passed over). */
    private Intent waitForRedirect() {
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] redirect = new Intent[1];
        Host.waitFor(() -> {
            // Drains every started activity on each poll; anything not aimed at RedirectActivity,
            // such as the sign-in intent, is consumed and dropped.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(RedirectActivity.class.getName())) {
                    redirect[0] = next;
                    return true;
                }
            }
            return false;
        });
        return redirect[0];
    }

    private void waitForToast(String text) {
        Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void onceByCardRegistersTheOrderAndOpensTheGatewayForm() {
        open("PK");
        content.lvMeezan.performClick();
        Intent redirectIntent = waitForRedirect();
        // Exactly one order is expected, so the first key is that order's id.
        String orderId = server.orders.keySet().iterator().next();
        Map<String, String> order = server.orders.get(orderId);
        // 300 on screen is sent as 30000 hundredths, and a one-off order is not recurring.
        assertEquals("30000", order.get("amount"));
        assertEquals("586", order.get("currency"));
        assertEquals("false", order.get("recurring"));
        // A one-off donation creates one donor on the server, and the screen stores that donor's
        // id as user_id. The transaction links the order id, bank 1 (card) and that donor.
        assertEquals(1, server.donors.size());
        assertEquals(server.donors.get(0).id, prefs().getInt("user_id", 0));
        Map<String, String> transaction = server.transactions.get(0);
        assertEquals(orderId, transaction.get("payment_reference"));
        assertEquals("1", transaction.get("bank_id"));
        assertEquals(String.valueOf(server.donors.get(0).id), transaction.get("poster_id"));

        // Builds RedirectActivity from the captured intent. Its WebView loads redirect_url, which
        // ends with mdOrder set to the order id, and the back icon finishes it.
        RedirectActivity redirect = Robolectric.buildActivity(RedirectActivity.class, redirectIntent).setup().get();
        assertEquals(redirectIntent.getStringExtra("redirect_url"), shadowOf((WebView) redirect.findViewById(R.id.website)).getLastLoadedUrl());
        assertTrue(redirectIntent.getStringExtra("redirect_url").endsWith("mdOrder=" + orderId));
        redirect.findViewById(R.id.img_back).performClick();
        assertTrue(redirect.isFinishing());
    }

    @Test
    public void onceByStripePresentsTheSheetAndRecordsACompletedPayment() {
        open("US");
        // No result is queued for the first sheet, which ends canceled. With nobody signed in, a
        // guest customer and a 100-cent USD payment intent are created, but no transaction is
        // recorded.
        content.lvStripe.performClick();
        waitForToast("Transaction Canceled!");
        assertEquals("donor_guest@donor.example", server.customers.values().iterator().next());
        assertEquals("100", server.paymentIntents.get(0).get("amount"));
        assertEquals("usd", server.paymentIntents.get(0).get("currency"));
        assertTrue(server.transactions.isEmpty());

        // With Completed queued, the second attempt shows PopupThanks and records a transaction
        // with status STRIPE SUCCESS and bank 2.
        PaymentSheet.setNextResult(PaymentSheetResult.Completed.INSTANCE);
        content.lvStripe.performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopupThanks && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("STRIPE SUCCESS", server.transactions.get(0).get("status"));
        assertEquals("2", server.transactions.get(0).get("bank_id"));
    }

    @Test
    public void weeklyByCardRegistersTheRecurrenceFinalizesAndShowsTheProfile() {
        signedIn();
        open("PK");
        content.rbWeekly.performClick();
        content.etContact.setText(CONTACT);
        // The expiry field already holds a default end date before any pick; it is read now to
        // compare with the profile later.
        String endDate = content.etExpiry.getText().toString();
        content.lvMeezan.performClick();
        Intent redirectIntent = waitForRedirect();
        // The gateway's recurrence id ends up in preferences, on the donor and on the transaction
        // alike.
        String recurrenceId = server.recurrences.get(0);
        assertEquals(recurrenceId, prefs().getString("recurrence_id", ""));
        assertEquals(recurrenceId, server.donors.get(0).recurrenceId);
        assertEquals(recurrenceId, server.transactions.get(0).get("recurrence_id"));
        // For a recurring order, the callback_url extra carries recurring=true.
        String callback = redirectIntent.getStringExtra("callback_url");
        assertTrue(callback.contains("recurring=true"));

        RedirectActivity redirect = Robolectric.buildActivity(RedirectActivity.class, redirectIntent).setup().get();
        // Backing out of the gateway page sends the finalize request for this order's id before
        // the activity finishes.
        redirect.onBackPressed();
        Host.waitFor(redirect::isFinishing);
        assertEquals(redirectIntent.getStringExtra("order_id"), server.finalized.get(0));

        // Back on the donation screen, the stored recurrence is shown with the card label
        // LocalDonationServer reports and the chosen end date, while the recurrence choice is
        // hidden.
        Host.returnTo(activity);
        Host.waitFor(() -> content.lvRecurrenceInfo.getVisibility() == View.VISIBLE);
        assertEquals(LocalDonationServer.GATEWAY_CARD, content.tvRecurrenceGmail.getText().toString());
        assertEquals(endDate, content.tvRecurrenceExpiry.getText().toString());
        assertEquals(View.GONE, content.lvRecurrence.getVisibility());
    }

    @Test
    public void monthlyByStripeCreatesTheSubscriptionAfterTheSheetCompletes() {
        signedIn();
        open("US");
        content.rbMonthly.performClick();
        content.etContact.setText(CONTACT);
        // The subscription is created only after the sheet completes. Its id starts with sub_, and
        // its frequency is the monthly cron string of
        // RecurrenceCronFrequency.EVERY_FIRST_DAY_MONTH.
        PaymentSheet.setNextResult(PaymentSheetResult.Completed.INSTANCE);
        content.lvStripe.performClick();
        Host.waitFor(() -> content.lvRecurrenceInfo.getVisibility() == View.VISIBLE);
        // The profile masks the Stripe card down to its last digits.
        assertEquals("**** **** **** " + LocalDonationServer.STRIPE_CARD, content.tvRecurrenceGmail.getText().toString());
        assertTrue(server.donors.get(0).recurrenceId.startsWith("sub_"));
        assertEquals("0 0 1 * *", server.donors.get(0).frequency);
    }

    @Test
    public void anExistingDonorIsLoadedAndTold() {
        // The server already holds a recurring donor for this email and contact, so the screen
        // toasts USER_ERROR and stores that donor's id, contact and recurrence id.
        LocalDonationServer.Donor donor = server.recurringDonor(EMAIL, CONTACT, LocalDonationServer.STRIPE, "31/12/2099");
        signedIn();
        open("US");
        content.rbWeekly.performClick();
        content.etContact.setText(CONTACT);
        content.lvStripe.performClick();
        waitForToast(ErrorType.USER_ERROR.getValue());
        assertEquals(donor.id, prefs().getInt("user_id", 0));
        assertEquals(CONTACT, prefs().getString("user_contact", ""));
        assertEquals(donor.recurrenceId, prefs().getString("recurrence_id", ""));
    }

    /**
     * Seeds a recurring donor at the given bank, then signs in and stores the contact. It opens in
     * the country that shows that bank's row and waits until the profile appears.
     */
    private void openWithStoredRecurring(int bank) {
        server.recurringDonor(EMAIL, CONTACT, bank, "31/12/2099");
        signedIn();
        prefs().edit().putString("user_contact", CONTACT).commit();
        open(bank == LocalDonationServer.CARD ? "PK" : "US");
        Host.waitFor(() -> content.lvRecurrenceInfo.getVisibility() == View.VISIBLE);
    }

    private void cancelRecurring() {
        // Taps delete and confirms in the AlertDialog that the tap opens.
        content.lvDeleteRecurring.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void cancellingACardRecurrenceClearsItAtTheGatewayTheServerAndHere() {
        openWithStoredRecurring(LocalDonationServer.CARD);
        cancelRecurring();
        // A card cancel deletes the recurrence at the gateway, sets the donor to MANUAL and clears
        // recurrence_id and user_contact, which brings back the recurrence choice.
        Host.waitFor(() -> content.lvRecurrenceInfo.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, content.lvRecurrence.getVisibility());
        assertTrue(server.recurrences.isEmpty());
        assertEquals("MANUAL", server.donors.get(0).type);
        assertEquals("", prefs().getString("recurrence_id", ""));
        assertEquals("", prefs().getString("user_contact", ""));
    }

    @Test
    public void cancellingAStripeSubscriptionClearsItAtTheServer() {
        openWithStoredRecurring(LocalDonationServer.STRIPE);
        cancelRecurring();
        // A Stripe cancel sets the donor to MANUAL on the charity server and clears the stored
        // recurrence id.
        Host.waitFor(() -> content.lvRecurrenceInfo.getVisibility() == View.GONE);
        assertEquals("MANUAL", server.donors.get(0).type);
        assertEquals("", prefs().getString("recurrence_id", ""));
    }

    @Test
    public void aCancelTheGatewayRefusesIsRolledBack() {
        openWithStoredRecurring(LocalDonationServer.CARD);
        // Emptying the server's recurrences makes the gateway refuse the delete, so the screen
        // rolls back: RECURRING_ROLLBACK is toasted, the profile stays and the donor remains AUTO.
        server.recurrences.clear();
        cancelRecurring();
        waitForToast(ErrorType.RECURRING_ROLLBACK.getValue());
        assertEquals(View.VISIBLE, content.lvRecurrenceInfo.getVisibility());
        assertEquals("AUTO", server.donors.get(0).type);
    }

    @Test
    public void losingTheNetworkShowsNoInternetAndCloseEndsTheScreen() {
        open("US");
        // Reporting offline and then sending CONNECTIVITY_ACTION makes the screen show an
        // AlertDialog whose Close button finishes the activity.
        Host.setOnline(false);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(activity::isFinishing);
    }
}

/*
 * Drives the donation screen under Robolectric, opened as the app opens it: from MainActivity's
 * donate menu item, with the default locale's country choosing currencies and payment rows. Tests
 * read the included content binding through DataBindingUtil, click rows, radios and menus, and
 * check visibility, typefaces, stored preferences, toasts and started activities. Each test
 * changes the process locale and @After puts the saved one back. The last test covers the reminder
 * dialog that Select shows.
 */
package com.telnero.donation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.webkit.WebView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.telnero.donation.activities.DonationActivity;
import com.telnero.donation.databinding.ContentActivityDonationBinding;
import com.telnero.donation.utilities.TypeFaceUtils;
import com.telnero.madaniqaida.pro.Host;
import com.telnero.madaniqaida.pro.MainActivity;
import com.telnero.madaniqaida.pro.Select;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/** The donation screen as the app opens it, up to the payments. */
@RunWith(RobolectricTestRunner.class)
public class DonationActivityTest {
    /**
     * Captured when the test instance is built, before openDonation replaces the default locale.
     */
    private final Locale locale = Locale.getDefault();
    private DonationActivity activity;

    @Before
    public void online() {
        // Every test starts with the network reported as up.
        Host.setOnline(true);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Opens the donation screen from MainActivity's menu, in that country, once its currencies are listed. */
    static DonationActivity openDonation(String country) {
        // The country picks the currencies, since findCountryLocale reads
        // Locale.getDefault().country: PK lists two and US lists one.
        Locale.setDefault(new Locale("en", country));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(com.telnero.madaniqaida.pro.R.id.action_donate);
        DonationActivity activity = Host.follow(main, DonationActivity.class);
        ContentActivityDonationBinding content = content(activity);
        // Loading is treated as done once the currency spinner has an adapter and the most
        // recently shown dialog has closed.
        Host.waitFor(() -> content.spinCurrency.getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    static ContentActivityDonationBinding content(DonationActivity activity) {
        // ActivityDonationBindingImpl bound the include's root through
        // ContentActivityDonationBinding.bind, so the binding is fetched from that view.
        return androidx.databinding.DataBindingUtil.getBinding(activity.findViewById(R.id.content_donation));
    }

    private ContentActivityDonationBinding open(String country) {
        activity = openDonation(country);
        return content(activity);
    }

    private static String donationPref(String key) {
        // Reads the file DonationActivity writes; a missing key reads as an empty string, matching
        // getStringPreference.
        return RuntimeEnvironment.getApplication().getSharedPreferences("donation_pref", Context.MODE_PRIVATE).getString(key, "");
    }

    @Test
    public void pakistanGetsPkrByCardAndOtherCountriesUsdByStripe() {
        ContentActivityDonationBinding pk = open("PK");
        assertEquals(2, pk.spinCurrency.getAdapter().getCount());
        assertEquals("300", pk.tvAmount.getText().toString());
        assertEquals(View.VISIBLE, pk.lvMeezan.getVisibility());
        assertEquals(View.GONE, pk.lvStripe.getVisibility());
        // Calls the listener directly with position 1, the second currency, so the change takes
        // effect without waiting for the Spinner's own callback; the amount resets to 1.
        pk.spinCurrency.getOnItemSelectedListener().onItemSelected(pk.spinCurrency, null, 1, 1);
        assertEquals("1", pk.tvAmount.getText().toString());

        // A second open replaces activity. In the US one currency is listed and only the Stripe
        // row shows.
        ContentActivityDonationBinding us = open("US");
        assertEquals(1, us.spinCurrency.getAdapter().getCount());
        assertEquals("1", us.tvAmount.getText().toString());
        assertEquals(View.GONE, us.lvMeezan.getVisibility());
        assertEquals(View.VISIBLE, us.lvStripe.getVisibility());
    }

    @Test
    public void radiosShowTheSubscriptionFieldsInBold() {
        ContentActivityDonationBinding content = open("US");
        // Typefaces are compared with TypeFaceUtils' cached objects; this works because the cache
        // returns the same Typeface for a given file name.
        content.rbMonthly.performClick();
        assertEquals(View.VISIBLE, content.lvSubscription.getVisibility());
        assertEquals(TypeFaceUtils.INSTANCE.get(activity, "Poppins-Bold_1.ttf"), content.rbMonthly.getTypeface());
        assertEquals(TypeFaceUtils.INSTANCE.get(activity, "Poppins-Medium_1.ttf"), content.rbOnce.getTypeface());
        // Going back to the one-off choice hides the subscription fields again.
        content.rbOnce.performClick();
        assertEquals(View.GONE, content.lvSubscription.getVisibility());
    }

    @Test
    public void endDateIsTheLastDayOfThePickedMonth() {
        ContentActivityDonationBinding content = open("US");
        content.lvExpiry.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 1 is February. 2028 is a leap year, so the end date becomes
        // the 29th, and the field shows the month one-based: 29/2/2028.
        picker.updateDate(2028, 1, 10);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> true);
        assertEquals("29/2/2028", content.etExpiry.getText().toString());
    }

    @Test
    public void emailRowSignsInAndOut() {
        ContentActivityDonationBinding content = open("US");
        content.lvEmail.performClick();
        // While signed out, tapping the email row starts the sign-in activity for a result.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        // Returning RESULT_OK with an email and a display name fills the field and stores the
        // email under gmail_id.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, "donor@mail.example").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Donor"));
        assertEquals("donor@mail.example", content.etEmail.getText().toString());
        assertEquals("donor@mail.example", donationPref("gmail_id"));
        // Coming back to the screen must not start a second sign-in; the queue may be empty or
        // hold some other activity.
        Host.returnTo(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue(started == null || !GoogleSignInClient.ACTION_SIGN_IN.equals(started.intent.getAction()));

        // While signed in, the same row signs out: the stored email is cleared, the placeholder
        // returns and another activity is started for a result.
        content.lvEmail.performClick();
        assertEquals("", donationPref("gmail_id"));
        assertEquals("Please select your email", content.etEmail.getText().toString());
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void recurringChoiceNeedsAnEmailAndAContactOf11To16() {
        ContentActivityDonationBinding content = open("US");
        content.rbWeekly.performClick();
        content.lvStripe.performClick();
        assertEquals("Please select your email", ShadowToast.getTextOfLatestToast());

        // Puts an email straight into preferences with commit, so it is on disk before the next
        // click reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("donation_pref", Context.MODE_PRIVATE)
                .edit().putString("gmail_id", "donor@mail.example").commit();
        // Seven characters is below the 11 the test name requires, so the contact is refused both
        // as a toast and as the field's error.
        content.etContact.setText("0300123");
        content.lvStripe.performClick();
        assertEquals("Please enter your correctly contact", ShadowToast.getTextOfLatestToast());
        assertEquals("Please enter your correctly contact", content.etContact.getError().toString());
    }

    /** Taps the more button and, in the menu it shows, the item with that id. */
    private void chooseMore(int itemId) {
        // The more icon opens a PopupWindow whose list holds MenuItem entries. The loop clicks the
        // entry whose id matches and fails the test when none does.
        activity.findViewById(R.id.img_more).performClick();
        Host.waitFor(() -> true);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

    /**
     * Searches depth-first and returns the first ListView found. A view that is not a ViewGroup
     * gets no loop passes, and null means the tree holds no list.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void moreMenuOpensThePrivacyPageAndTheOtherDonationPage() {
        open("US");
        // Expects the words Host.wordOver reports for the back and more icons, here and again on
        // the redirect screen.
        assertEquals("Back", Host.wordOver(activity.findViewById(R.id.img_back)));
        assertEquals("More", Host.wordOver(activity.findViewById(R.id.img_more)));
        // The privacy item opens the policy page with ACTION_VIEW, outside the app.
        chooseMore(R.id.option_policy);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://app.example/privacy_policy", privacy.getDataString());

        // The other-donation item opens RedirectActivity. It loads the donation page into its
        // WebView and starts with the SwipeRefreshLayout already refreshing, and back finishes it.
        chooseMore(R.id.option_other_donation);
        RedirectActivity redirect = Host.follow(activity, RedirectActivity.class);
        WebView website = redirect.findViewById(R.id.website);
        assertEquals("https://www.app.example/onlinedonation/", shadowOf(website).getLastLoadedUrl());
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = redirect.findViewById(R.id.swipe);
        assertTrue(swipe.isRefreshing());
        assertEquals("Back", Host.wordOver(redirect.findViewById(R.id.img_back)));
        assertEquals("More", Host.wordOver(redirect.findViewById(R.id.img_more)));
        redirect.onBackPressed();
        assertTrue(redirect.isFinishing());
    }

    @Test
    public void selectShowsTheDonationReminderUntilTheScreenIsOpened() {
        // Starting Select shows the reminder dialog, whose donate button leads to
        // DonationActivity.
        Select select = Robolectric.buildActivity(Select.class).setup().get();
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertTrue(reminder.isShowing());
        reminder.findViewById(R.id.btn_donate).performClick();
        Host.follow(select, DonationActivity.class);

        // Once the donation screen has been opened, a new Select must show no dialog; this matches
        // launchDonationCampaign, which shows nothing while the stored reminder date is still
        // ahead of now.
        ShadowDialog.reset();
        Robolectric.buildActivity(Select.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}

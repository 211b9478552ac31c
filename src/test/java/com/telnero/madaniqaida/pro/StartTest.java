/*
 * Robolectric tests of the launch path: Startup's splash and first-run language dialog, the Select
 * screen's tiles, and the main menu's buttons, language switch and options menu. Stored state
 * picks the path: with a language stored beforehand Startup goes straight to Select, and without
 * one the dialog's choice is read back from the "My Pref" shared preferences. Screens are reached
 * by clicking views and following the intent each click starts, so the tests check what the app
 * starts as well as what it shows.
 */
package com.telnero.madaniqaida.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnero.donation.activities.DonationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The app's start: splash, language dialog, the Select screen and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Startup launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(Startup.class, launcher).setup().get();
    }

    /**
     * Moves the main looper's clock three seconds, so the work the splash queued for then runs.
     */
    private static void pastSplash() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reading through getAll() brings a stored boolean and a stored string both back as text:
     * false gives "false", "ur" gives "ur", and a missing key gives "null" through String.valueOf.
     */
    private static String pref(String key) {
        return String.valueOf(RuntimeEnvironment.getApplication().getSharedPreferences("My Pref", Context.MODE_PRIVATE).getAll().get(key));
    }

    @Test
    public void firstStartAsksTheLanguageThenOpensSelect() {
        Startup startup = launch();
        // During the splash back is swallowed: the activity keeps running, and no dialog shows
        // until the splash time has passed.
        startup.onBackPressed();
        assertFalse(startup.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        pastSplash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LanguageDialog && dialog.isShowing());
        // On first start the dialog can't be dismissed: its cross is gone and a touch outside
        // doesn't cancel it, and firsttime is already stored as false while it shows.
        assertEquals(View.GONE, dialog.findViewById(R.id.cross).getVisibility());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        assertEquals("false", pref("firsttime"));

        // The choice is stored at once, then Startup starts Select and finishes, and Select shows
        // the Urdu qaida image.
        dialog.findViewById(R.id.urdu_btn).performClick();
        assertEquals("ur", pref("language"));
        Select select = Host.follow(startup, Select.class);
        assertTrue(startup.isFinishing());
        assertEquals(R.drawable.qaida_urdu, imageOf(select.findViewById(R.id.qaida)));
    }

    @Test
    public void laterStartGoesStraightToSelect() {
        Host.storeLanguage("en");
        Startup startup = launch();
        pastSplash();
        Select select = Host.follow(startup, Select.class);
        assertEquals(R.drawable.qaida, imageOf(select.findViewById(R.id.qaida)));
        assertEquals(R.drawable.qari, imageOf(select.findViewById(R.id.qari)));
        assertEquals(R.drawable.don_eng, imageOf(select.findViewById(R.id.donation)));
        assertEquals("Qaida", Host.wordOver(select.findViewById(R.id.qaida)));
        assertEquals("Online course", Host.wordOver(select.findViewById(R.id.qari)));
        assertEquals("Donation", Host.wordOver(select.findViewById(R.id.donation)));
    }

    /**
     * Builds Select directly under English and clears Robolectric's record of dialogs, so a dialog
     * shown during Select's creation isn't taken for one shown later.
     */
    private static Select select() {
        Host.storeLanguage("en");
        Select select = Robolectric.buildActivity(Select.class).setup().get();
        ShadowDialog.reset();
        return select;
    }

    @Test
    public void selectTilesOpenQaidaCourseAndDonation() {
        Select select = select();
        // Storing Urdu and calling onResume changes the donation tile on the same screen, so
        // Select rereads the language on resume, not only on creation.
        Host.storeLanguage("ur");
        select.onResume();
        assertEquals(R.drawable.don_ur, imageOf(select.findViewById(R.id.donation)));

        select.findViewById(R.id.qaida).performClick();
        Host.follow(select, MainActivity.class);

        // With the network reported up, the course tile opens ActivityWeb, which loads the course
        // page into its WebView.
        Host.setOnline(true);
        select.findViewById(R.id.qari).performClick();
        ActivityWeb web = Host.follow(select, ActivityWeb.class);
        assertEquals("https://www.online-course.example/madani-qaida-teacher-course",
                shadowOf((WebView) web.findViewById(R.id.website)).getLastLoadedUrl());
        assertEquals("Online Quran", web.getSupportActionBar().getTitle().toString());

        select.findViewById(R.id.donation).performClick();
        Host.follow(select, DonationActivity.class);
    }

    @Test
    public void courseTileWithoutNetworkOnlyToasts() {
        Select select = select();
        // Offline, the click starts nothing and only shows a toast.
        Host.setOnline(false);
        select.findViewById(R.id.qari).performClick();
        assertNull(shadowOf(select).getNextStartedActivity());
        assertEquals("Internet not connect", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainMenuButtonsOpenTheirScreensAndTheLanguageChangesInPlace() {
        Host.storeLanguage("en");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("English", ((TextView) main.findViewById(R.id.language_selected)).getText().toString());
        assertEquals(R.drawable.enmainbtn1, imageOf((ImageButton) main.findViewById(R.id.cmdMakhraj)));

        // The arrays pair by index: button i must start screens[i]. Each click's intent is taken
        // off Robolectric's queue before the next click, so a button that starts nothing fails on
        // a null intent instead of matching a later one.
        int[] buttons = {R.id.cmdMakhraj, R.id.cmdQaida, R.id.cmdMaqsad, R.id.cmdQA, R.id.cmdDua};
        Class<?>[] screens = {MakhrajActivity.class, QaidaActivity.class, MaqsadActivity.class, QAActivity.class, Dua.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // The dialog opened from the menu changes the label and button images on this same
        // MainActivity; no new one is started.
        main.findViewById(R.id.language_change).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.urdu_btn).performClick();
        assertEquals("اردو", ((TextView) main.findViewById(R.id.language_selected)).getText().toString());
        assertEquals(R.drawable.ur_dua_ashaar, imageOf((ImageButton) main.findViewById(R.id.cmdDua)));

        // Back finishes the menu and leaves bfo as its pending exit animation.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(R.anim.bfo, shadowOf(main).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void optionsMenuInTheToolbarOpensItsIntents() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only the first click's result is asserted; the later ones are judged by the intent each
        // starts or the screen followed.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(main).clickMenuItem(R.id.action_rev);
        assertEquals("market", shadowOf(main).getNextStartedActivity().getData().getScheme());
        shadowOf(main).clickMenuItem(R.id.action_share);
        // Sharing starts a chooser whose extras hold its title and the wrapped send intent, whose
        // text is checked by its start.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Good News"));
        shadowOf(main).clickMenuItem(R.id.action_about);
        Host.follow(main, AboutActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_donate);
        Host.follow(main, DonationActivity.class);
    }
}

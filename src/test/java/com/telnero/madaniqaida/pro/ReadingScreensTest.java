/*
 * Robolectric tests that start the main menu under a stored language, click one of its buttons and
 * check the reading screen that opens: which drawable each image or background came from, which
 * link a tap starts, and what back does. Every test goes through main(), which stores the language
 * before the menu is built, and open(), which clicks on that live menu and hands over to
 * Host.follow for the started screen. Expected images are looked up by drawable name at run time,
 * and each name begins with the language, "en" or "ur".
 */
package com.telnero.madaniqaida.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reading screens, each opened from its place in the running app. */
@RunWith(RobolectricTestRunner.class)
public class ReadingScreensTest {

    /**
     * The language is stored before the build: the menu and every screen opened from it come up in
     * the language stored at that point, as the en and ur expectations below show.
     */
    private static MainActivity main(String lang) {
        Host.storeLanguage(lang);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks on the menu that is already running, so one MainActivity can open several screens in
     * turn, as the toolbar test does.
     */
    private static <T extends android.app.Activity> T open(MainActivity main, int button, Class<T> screen) {
        main.findViewById(button).performClick();
        return Host.follow(main, screen);
    }

    /**
     * Compares by the resource the drawable was created from, as Robolectric's shadow records it,
     * not by its pixels.
     */
    private static int src(android.app.Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A view without a background gives 0, which is how the QA test sees a tile not yet filled.
     */
    private static int background(android.app.Activity a, int id) {
        View view = a.findViewById(id);
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * The lookup is by name at run time: a name with no drawable gives 0, so the assertion fails
     * rather than the test's compilation.
     */
    private static int drawable(android.app.Activity a, String name) {
        return a.getResources().getIdentifier(name, "drawable", a.getPackageName());
    }

    @Test
    public void makhrajShowsItsThreeImagesAndOpensTheLink() {
        MakhrajActivity makhraj = open(main("en"), R.id.cmdMakhraj, MakhrajActivity.class);
        assertEquals(drawable(makhraj, "enm1"), src(makhraj, R.id.mkhrjImage1));
        assertEquals(drawable(makhraj, "enm3"), src(makhraj, R.id.mkhrjImage3));
        // Robolectric records the started ACTION_VIEW intent instead of opening a browser, so its
        // action and data can be checked.
        makhraj.findViewById(R.id.msg).performClick();
        Intent link = shadowOf(makhraj).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.publisher.example/", link.getDataString());
        // Back finishes the screen and leaves bfi as the pending enter animation.
        makhraj.onBackPressed();
        assertTrue(makhraj.isFinishing());
        assertEquals(R.anim.bfi, shadowOf(makhraj).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void maqsadShowsItsImagesAsBackgrounds() {
        MaqsadActivity maqsad = open(main("ur"), R.id.cmdMaqsad, MaqsadActivity.class);
        assertEquals(drawable(maqsad, "urin1"), background(maqsad, R.id.in1));
        assertEquals(drawable(maqsad, "urin3"), background(maqsad, R.id.in3));
    }

    @Test
    public void qaFillsItsThirteenImagesOneByOne() {
        QAActivity qa = open(main("ur"), R.id.cmdQA, QAActivity.class);
        // Right after setup() the last tile is still bare, so the images are set after the screen
        // has started; waitFor then runs until the thirteenth has its background, and only then
        // are the first and last checked.
        assertEquals(0, background(qa, R.id.qaImage13));
        Host.waitFor(() -> background(qa, R.id.qaImage13) != 0);
        assertEquals(drawable(qa, "urqa1"), background(qa, R.id.qaImage1));
        assertEquals(drawable(qa, "urqa13"), background(qa, R.id.qaImage13));
        qa.findViewById(R.id.qamsg).performClick();
        assertEquals("https://www.sample-org.example/", shadowOf(qa).getNextStartedActivity().getDataString());
    }

    @Test
    public void duaShowsTheLanguagesImageUnderItsTitle() {
        Dua en = open(main("en"), R.id.cmdDua, Dua.class);
        assertEquals(R.drawable.endua, src(en, R.id.duaimg));
        assertEquals("Dua", en.getSupportActionBar().getTitle().toString());
        // The second menu is built after Urdu is stored, so the same button now opens the Urdu
        // image.
        Dua ur = open(main("ur"), R.id.cmdDua, Dua.class);
        assertEquals(R.drawable.urdua, src(ur, R.id.duaimg));
    }

    @Test
    public void toolbarOpensHelpAndTheLanguageScreenWhoseChoiceEveryScreenShows() {
        MainActivity main = main("en");
        HelpActivity help = open(main, R.id.hlp, HelpActivity.class);
        assertEquals(drawable(help, "enhelp"), background(help, R.id.help));

        LangActivity lang = open(main, R.id.lang, LangActivity.class);
        // Choosing Urdu starts a fresh main menu, and that one is checked: its label, its button
        // image and the Makhraj screen it opens have all turned to Urdu.
        lang.findViewById(R.id.urbtn).performClick();
        MainActivity urdu = Host.follow(lang, MainActivity.class);
        assertEquals("اردو", ((TextView) urdu.findViewById(R.id.language_selected)).getText().toString());
        assertEquals(R.drawable.urmainbtn1, src(urdu, R.id.cmdMakhraj));
        MakhrajActivity makhraj = open(urdu, R.id.cmdMakhraj, MakhrajActivity.class);
        assertEquals(drawable(makhraj, "urm1"), src(makhraj, R.id.mkhrjImage1));
    }
}

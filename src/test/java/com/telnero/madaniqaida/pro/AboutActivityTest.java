/*
 * Opens the about screen fully set up and checks its toolbar title and the image behind the about
 * view. It then presses back and checks that the activity finishes with the bfi and bfo transition
 * pending.
 */
package com.telnero.madaniqaida.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheLanguagesAboutImageUnderTheTitledToolbarAndLeavesWithBfiBfo() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Madani Qaidah", activity.getSupportActionBar().getTitle().toString());
        ImageView about = activity.findViewById(R.id.about);
        assertEquals(R.drawable.enabout, shadowOf(about.getBackground()).getCreatedFromResId());

        // Back must both finish the activity and set the pending transition, so both transition
        // ids are read only after the press.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.bfi, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.bfo, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}

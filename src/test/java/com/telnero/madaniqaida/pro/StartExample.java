package com.telnero.madaniqaida.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import localserver.LocalDonationServer;

/**
 * Starts the app as Android would (Robolectric is the host): the launcher intent to Startup, the
 * 3-second splash, then prints what shows; the local stand-in of the donation services runs
 * meanwhile. Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        try (LocalDonationServer server = new LocalDonationServer().start()) {
            run();
        }
    }

    private void run() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity startup = Robolectric.buildActivity(Startup.class, launcher).setup().get();
        print("Splash: " + startup.getClass().getSimpleName(), startup.getWindow().getDecorView());
        // Robolectric's main looper waits for the test to move its clock, so the splash's delayed
        // work runs only here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Dialog dialog = ShadowDialog.getLatestDialog();
        print("After 3 s: " + dialog.getClass().getSimpleName(), dialog.getWindow().getDecorView());

        System.out.println("(tapping \"English\")");
        dialog.findViewById(R.id.eng_btn).performClick();
        Intent next = shadowOf(startup).getNextStartedActivity();
        Activity select = Robolectric.buildActivity(Select.class, next).setup().get();
        print("Then: " + select.getClass().getSimpleName(), select.getWindow().getDecorView());
        Dialog reminder = ShadowDialog.getLatestDialog();
        // The latest dialog differs from the language dialog only if Select showed one of its own;
        // the isShowing check skips one that was already dismissed.
        if (reminder != dialog && reminder.isShowing()) {
            print("Over it: the donation reminder", reminder.getWindow().getDecorView());
        }
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        walk(root, "  ");
    }

    /**
     * Depth-first: a hidden view is skipped with all its children, TextViews print only with text
     * and ImageViews only with an id, since the id's entry name is what is printed. The indent is
     * passed on unchanged, so the output stays flat.
     */
    private static void walk(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            String name = view.getResources().getResourceEntryName(view.getId());
            System.out.println(indent + view.getClass().getSimpleName() + " " + name
                    + (view.getContentDescription() == null ? "" : " \"" + view.getContentDescription() + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

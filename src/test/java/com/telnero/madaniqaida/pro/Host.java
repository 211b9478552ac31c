/*
 * Drives the Android host's side for the Robolectric tests: it advances the main looper, brings up
 * activities that another one started, fakes the network and the stored language, and reads
 * laid-out text. follow keeps each activity's controller in a shared weak map, so returnTo and
 * destroy work only on activities that went through follow.
 */
package com.telnero.madaniqaida.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/** The Android host's part in the tests: the main looper, started activities, the network. */
public final class Host {
    private Host() {
    }

    /**
     * Runs the main looper, its clock 10 ms on at each turn, until the condition holds (work on
     * other threads included), failing after 30 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // The looper runs before the check, so even waitFor(() -> true) runs the work due in
            // the next 10 ms once.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The real sleep gives background threads, which the shadow clock doesn't drive,
                // time to post their results.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts, as Android would, the activity that the given one asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next);
        T activity = controller.setup().get();
        CONTROLLERS.put(activity, controller);
        return activity;
    }

    /**
     * An activity that follow didn't start has no entry here, so returnTo or destroy on it throws
     * a NullPointerException.
     */
    private static final java.util.Map<Activity, ActivityController<?>> CONTROLLERS = new java.util.WeakHashMap<>();

    /** Brings an activity that follow started back to the front, as Android does when the one above it closes. */
    public static void returnTo(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
    }

    /** Ends an activity that follow started, as Android does once it has finished. */
    public static void destroy(Activity activity) {
        // Removing the entry means the same activity can't be destroyed twice.
        CONTROLLERS.remove(activity).pause().stop().destroy();
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline clears the active network, so it reads null; online installs a connected Wi-Fi
        // one.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    public static void storeLanguage(String lang) {
        // commit writes at once, so an activity created next reads the new language.
        RuntimeEnvironment.getApplication().getSharedPreferences("My Pref", Context.MODE_PRIVATE)
                .edit().putString("language", lang).commit();
    }

    /** The word that a later sibling TextView shows within the view's bounds, as laid out; null if none. */
    public static String wordOver(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        // Only later children are checked, as they draw above the view: a view at index 3 of 6
        // children checks indexes 4 and 5.
        for (int i = parent.indexOfChild(view) + 1; i < parent.getChildCount(); i++) {
            View over = parent.getChildAt(i);
            // A zero width means the TextView isn't laid out yet; it must also lie wholly inside
            // the view, edges included.
            if (over instanceof TextView && over.isShown() && over.getWidth() > 0
                    && over.getLeft() >= view.getLeft() && over.getRight() <= view.getRight()
                    && over.getTop() >= view.getTop() && over.getBottom() <= view.getBottom()) {
                return ((TextView) over).getText().toString();
            }
        }
        return null;
    }
}

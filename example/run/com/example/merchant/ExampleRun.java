/*
 * Runs the example merchant app under Robolectric against the stand-in server (not a test: it
 * asserts nothing). It launches ExampleMerchantActivity, waits for initialize, taps the checkout
 * button and prints what the app reported and the screen the library opened.
 * Started by `mvn -B -q -Pexample test` (see README).
 */
package com.example.merchant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.sylatix.mp.checkout.MasterpassButton;
import com.sylatix.mp.checkout.stubs.StandInServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /**
     * How many of the app's log lines have been printed so far. printReports advances it, and the
     * second wait loop compares against it to notice any new report.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        // Started from the working directory and stopped in the finally block, even after an early
        // return.
        StandInServer server = StandInServer.start(new File(System.getProperty("user.dir")));
        try {
            System.out.println("stand-in server: started (STAGE hosts -> 127.0.0.1:443)");
            // setup() runs the activity through create, start and resume, so initialize has
            // already been called when get returns.
            ExampleMerchantActivity app = Robolectric.buildActivity(ExampleMerchantActivity.class).setup().get();
            System.out.println("launched: " + app.getClass().getSimpleName());
            long end = System.currentTimeMillis() + 20000;
            MasterpassButton button = find(app.getWindow().getDecorView());
            // Stops at the first of three things: the button appears, the app reports something
            // (such as an init error), or the 20-second deadline passes.
            while (button == null && reports().isEmpty() && System.currentTimeMillis() < end) {
                idle();
                button = find(app.getWindow().getDecorView());
            }
            printReports();
            // Without a button, any init error was already printed just above, so the run ends
            // here.
            if (button == null) {
                System.out.println("no checkout button shown");
                return;
            }
            System.out.println("button shown: " + button.getClass().getSimpleName());
            button.performClick();
            Intent started = null;
            end = System.currentTimeMillis() + 20000;
            // Waits for a started activity, for any report beyond the printed count (such as a
            // checkout error), or for the deadline.
            while (started == null && reports().size() == printed && System.currentTimeMillis() < end) {
                idle();
                // The start can be recorded on the application or on the activity, so both are
                // checked on each pass.
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started == null) {
                    started = shadowOf(app).getNextStartedActivity();
                }
            }
            printReports();
            if (started == null) {
                System.out.println("button tapped: no screen opened");
                return;
            }
            // The opened screen is built with the same intent, so it gets that intent's extras.
            // asSubclass throws if the named class is not an Activity.
            Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(screen, started).setup().get();
            idle();
            System.out.println("button tapped: opened " + screen.getSimpleName() + " / " + visibleFragments(opened));
            printReports();
        } finally {
            server.stop();
        }
    }

    /** Prints the lines the example app logged since the last call. */
    private void printReports() {
        List<ShadowLog.LogItem> logs = reports();
        // Starts at printed, so a repeated call prints only the lines logged since the last one.
        for (; printed < logs.size(); printed++) {
            System.out.println(logs.get(printed).msg);
        }
    }

    private static List<ShadowLog.LogItem> reports() {
        return ShadowLog.getLogsForTag(ExampleMerchantActivity.TAG);
    }

    private static String visibleFragments(Activity activity) {
        // Returns a comma-separated list of the visible support fragments, for example "A, B", or
        // "no fragment" when there are none.
        if (!(activity instanceof FragmentActivity)) {
            return "no fragment";
        }
        StringBuilder names = new StringBuilder();
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                names.append(names.length() > 0 ? ", " : "").append(fragment.getClass().getSimpleName());
            }
        }
        return names.length() > 0 ? names.toString() : "no fragment";
    }

    private static MasterpassButton find(View view) {
        // Depth-first search that returns the first MasterpassButton in child order, or null when
        // there is none.
        if (view instanceof MasterpassButton) {
            return (MasterpassButton) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MasterpassButton found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the library's answers, posted to the main looper, run. */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the tasks queued on the main looper; the short sleep keeps the wait loops from
        // spinning between checks.
        Thread.sleep(20);
    }
}

/*
 * Prints each screen and dialog on the app's launch path. It reads App's initialized flag, builds
 * the launcher activity from the package's launch intent, accepts the terms with
 * AdsJobsTest.click, and gives the splash up to ten seconds of virtual time. It then opens
 * whichever activity the splash started. Each screen is printed as a tree of its visible views
 * that have an id or some text.
 */
package com.ixleto.telescope;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Starts the app in Robolectric as Android would (App, then the manifest's launcher activity) and
 * prints each screen and dialog it shows. Run it with the README's start command; it is not part
 * of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== App " + app.getClass().getName() + " initialized: " + ((App) app).initialized);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(intent);
        Dialog privacy = ShadowDialog.getLatestDialog();
        print("== Dialog", privacy.getWindow().getDecorView());
        System.out.println("-- tap 同意");
        AdsJobsTest.click(privacy.getWindow().getDecorView(), "同意");
        shadowOf(Looper.getMainLooper()).idle();
        print("== Splash ad in " + activity.getClass().getSimpleName(), activity.findViewById(R.id.splash_container));
        // The loop ends as soon as the splash finishes, and never runs past ten virtual seconds.
        for (int i = 0; i < 10 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        open(shadowOf(activity).getNextStartedActivity());
    }

    private static Activity open(Intent intent) throws Exception {
        // Resolves the target class from the intent's component, so any activity the app starts
        // can be built with its own intent.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the work posted during setup, so views added after that work appear in the
        // printout.
        shadowOf(Looper.getMainLooper()).idle();
        print("== Screen " + type.getSimpleName(), activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(String title, View root) {
        System.out.println(title);
        walk(root, "");
    }

    private static void walk(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getId() > 0 leaves out NO_ID (-1). The entry name is the resource id's name, such as
        // splash_container.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with neither an id nor text are not printed, but their children are still walked
        // one level deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

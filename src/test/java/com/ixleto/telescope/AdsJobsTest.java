/*
 * Robolectric tests of the splash screen and the camera screen's banner. The main looper is
 * paused, and virtual time is moved on with idle to reach ad timeouts, retries and reloads.
 * PermissionPrefs under the name app_prefs holds the privacy choice, which decides whether the
 * terms dialog appears. TTAdNative.failNextLoads sets how many of the following ad loads fail. The
 * helpers tap a view by its text, pop the next started screen and read the first child of an ad
 * container.
 */
package com.ixleto.telescope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The splash ad flow and the camera screen's banner, through the stand-in ad SDK. */
@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {
    /**
     * The same application object the activities use, so prefs written and permissions granted
     * through it are seen by them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs every main-looper task that falls due within the given span of virtual time. idle(0)
     * runs only the tasks that are already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Searches depth first for a TextView whose text equals the given string, and returns that
     * view's performClick result. A match whose click is not handled gives false, and the search
     * then goes on with the next sibling. StartApp also calls this.
     */
    static boolean click(View view, String text) {
        // contentEquals compares against any CharSequence, including styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next start. The
     * short class name is relative to the package, as in .EmptyVivoActivity.
     */
    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getShortClassName();
    }

    /**
     * Each ad view is added as the container's first child, so an empty container means that no ad
     * is showing.
     */
    private static View shown(Activity a, int container) {
        ViewGroup group = a.findViewById(container);
        return group.getChildCount() == 0 ? null : group.getChildAt(0);
    }

    /**
     * setup runs create, start and resume. idle(0) then runs the work those steps posted.
     */
    private MySplashNewVivoTActivity startSplash() {
        MySplashNewVivoTActivity splash = Robolectric.buildActivity(MySplashNewVivoTActivity.class).setup().get();
        idle(0);
        return splash;
    }

    @Test
    public void firstStartAsksTheTermsOnceThenTheAdLeadsOnWhenItsTimeIsOver() {
        MySplashNewVivoTActivity splash = startSplash();
        // With no stored choice, the first start shows the terms dialog before any ad.
        Dialog terms = ShadowDialog.getLatestDialog();
        assertNull(shown(splash, R.id.splash_container));
        assertTrue(click(terms.getWindow().getDecorView(), "同意"));
        idle(0);
        assertTrue(new PermissionPrefs(app, "app_prefs").isPrivacyAccepted());
        assertEquals("广告", ((TextView) shown(splash, R.id.splash_container)).getText().toString());
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.splash_holder).getVisibility());
        // The ad leads on after 3 seconds in total: nothing has started at 2 seconds.
        idle(2);
        assertNull(next(splash));
        idle(1);
        // Without camera permission, the splash goes on to EmptyVivoActivity.
        assertEquals(".EmptyVivoActivity", next(splash));
        assertTrue(splash.isFinishing());

        // Second start, with camera permission granted. The stored acceptance skips the dialog,
        // and the ad leads to the camera screen.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        splash = startSplash();
        // assertSame proves that no new dialog was shown.
        assertSame(terms, ShadowDialog.getLatestDialog());
        assertTrue(shown(splash, R.id.splash_container) != null);
        idle(3);
        assertEquals(".VideoRecordActivity", next(splash));
    }

    @Test
    public void decliningTheTermsClosesTheSplashAndLoadsNothing() {
        MySplashNewVivoTActivity splash = startSplash();
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不同意并退出>>"));
        // Ten seconds of virtual time give any pending timer a chance to fire. Nothing starts
        // anyway.
        idle(10);
        assertTrue(splash.isFinishing());
        assertNull(shown(splash, R.id.splash_container));
        assertNull(next(splash));
        assertFalse(new PermissionPrefs(app, "app_prefs").isPrivacyAccepted());
    }

    @Test
    public void afterTwoFailuresTheFallbackAdShowsAndItsEndLeadsOn() {
        new PermissionPrefs(app, "app_prefs").setPrivacyAccepted(true);
        TTAdNative.failNextLoads(2);
        MySplashNewVivoTActivity splash = startSplash();
        assertTrue(shown(splash, R.id.splash_container) != null);
        // The fallback ad shows skip_view. It still leads on after the same 3 seconds.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.skip_view).getVisibility());
        idle(2);
        assertNull(next(splash));
        idle(1);
        assertEquals(".EmptyVivoActivity", next(splash));
    }

    @Test
    public void fallbackNotShownWithinFiveSecondsLeadsOnAtResumeOrAtOnceInTheForeground() {
        new PermissionPrefs(app, "app_prefs").setPrivacyAccepted(true);
        TTAdNative.failNextLoads(2);
        // Created but not yet on screen: the fallback ad is loaded but cannot show.
        ActivityController<MySplashNewVivoTActivity> controller = Robolectric.buildActivity(MySplashNewVivoTActivity.class).create();
        // The fallback cannot show before the screen is on view. At 4 seconds nothing has started.
        // At 5 seconds the lead-on waits until resume, and then happens at once.
        idle(4);
        assertNull(next(controller.get()));
        idle(1);
        controller.start().resume();
        assertEquals(".EmptyVivoActivity", next(controller.get()));

        // Resumed and never paused, but its window not yet shown: the ad still cannot show.
        TTAdNative.failNextLoads(2);
        controller = Robolectric.buildActivity(MySplashNewVivoTActivity.class).create();
        idle(1);
        controller.start().resume();
        // Here the five-second limit passes while the screen is in the foreground. The splash
        // leads on at that moment without any further lifecycle step.
        idle(3);
        assertNull(next(controller.get()));
        idle(1);
        assertEquals(".EmptyVivoActivity", next(controller.get()));
    }

    @Test
    public void permissionResultsLeadWhereTheirCodeSays() {
        new PermissionPrefs(app, "app_prefs").setPrivacyAccepted(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MySplashNewVivoTActivity splash = startSplash();
        View first = shown(splash, R.id.splash_container);
        // Code 1024 with every result 0 (PERMISSION_GRANTED) while the camera is granted loads a
        // new ad view and starts nothing.
        splash.onRequestPermissionsResult(1024, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        idle(0);
        assertNotSame(first, shown(splash, R.id.splash_container));
        assertNull(next(splash));
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // The app-level camera grant has now been withdrawn and two permissions are reported. The
        // splash goes on to EmptyActivity.
        splash.onRequestPermissionsResult(1024, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE}, new int[]{0, 0});
        assertEquals(".EmptyActivity", next(splash));
        // Code 1025 leads to the camera screen only when its result is granted. A denial (-1),
        // empty arrays or an unknown code such as 7 all lead to EmptyActivity.
        splash.onRequestPermissionsResult(1025, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals(".VideoRecordActivity", next(splash));
        splash.onRequestPermissionsResult(1025, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals(".EmptyActivity", next(splash));
        splash.onRequestPermissionsResult(1025, new String[0], new int[0]);
        assertEquals(".EmptyActivity", next(splash));
        splash.onRequestPermissionsResult(7, new String[0], new int[0]);
        assertEquals(".EmptyActivity", next(splash));
    }

    @Test
    public void bannerRetriesTwiceLoadsAfterLayoutAndReloadsThirtySecondsAfterClosing() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Three failures cover the first load and both retries, so the first screen never gets a
        // banner.
        TTAdNative.failNextLoads(3);
        ActivityController<VideoRecordActivity> failing = Robolectric.buildActivity(VideoRecordActivity.class).setup();
        idle(0);
        // The first load and both retries failed; a third retry would have shown a banner.
        assertNull(shown(failing.get(), R.id.bannerContainer));
        failing.pause().stop().destroy();

        // The loads are no longer set to fail, so this screen's first load shows a banner.
        ActivityController<VideoRecordActivity> controller = Robolectric.buildActivity(VideoRecordActivity.class).setup();
        VideoRecordActivity camera = controller.get();
        idle(0);
        View banner = shown(camera, R.id.bannerContainer);
        assertEquals("广告", ((TextView) banner).getText().toString());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.menu).getVisibility());
        // Clicking the banner removes it here.
        banner.performClick();
        assertNull(shown(camera, R.id.bannerContainer));
        // The banner is reloaded exactly 30 seconds after it closes: it is still absent at 29
        // seconds.
        idle(29);
        assertNull(shown(camera, R.id.bannerContainer));
        idle(1);
        assertTrue(shown(camera, R.id.bannerContainer) != null);
        controller.pause().stop().destroy();
    }
}

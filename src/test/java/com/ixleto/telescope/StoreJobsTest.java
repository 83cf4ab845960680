/*
 * Robolectric tests that follow values saved by one screen into the others: a style picked in a
 * dialog, a frame level picked in a grid, the camera permission denial with its two-minute window,
 * and the first-run and open-count state behind the camera screen's banner. Each assert reads
 * state back through a fresh SettingsStore opened under the same name, so it sees what the screens
 * under test wrote. Robolectric gives every test a new application with empty preferences, and the
 * first-run and zero-count asserts depend on that. Home-screen taps go through tap, which waits
 * out the fast-click guard on the real clock.
 */
package com.ixleto.telescope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import common.SettingsStore;
import core.AdGate;

@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    /**
     * Built anew on every call under one fixed name, so every assert reads the values the
     * activities saved under that name.
     */
    private static SettingsStore store() {
        return new SettingsStore(RuntimeEnvironment.getApplication(), "wangyuanjing");
    }

    /**
     * The drawable resource id the view's background was created from, taken from Robolectric's
     * shadow, so a test compares ids instead of Drawable objects.
     */
    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** AppUtils.isFastClick runs on the real clock: wait out the last accepted tap. */
    private static void tap(View v) throws InterruptedException {
        Thread.sleep(600);
        v.performClick();
    }

    @Test
    public void styleReachesSettingsAndCameraScreen() {
        EmptyVivoActivity home = buildActivity(EmptyVivoActivity.class).setup().get();
        home.findViewById(R.id.style_btn).performClick();
        // Item 5 is the sixth entry of the style dialog; the settings tip and the camera's checked
        // item below must both reflect this one choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);

        EmptySettingsActivity settings = buildActivity(EmptySettingsActivity.class).setup().get();
        assertEquals("黄昏", ((TextView) settings.findViewById(R.id.style_tip)).getText().toString());

        VideoRecordActivity camera = buildActivity(VideoRecordActivity.class).setup().get();
        camera.findViewById(R.id.style).performClick();
        // The camera's style dialog opens with the saved style checked, so the checked position is
        // the same index 5 picked on the home screen.
        assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void frameReachesHomeAndCameraScreensOnResume() {
        ActivityController<EmptyActivity> home = buildActivity(EmptyActivity.class).setup();
        ActivityController<VideoRecordActivity> camera = buildActivity(VideoRecordActivity.class).setup();
        // With nothing picked, the home screen shows level 0 and the camera overlay a3.
        assertEquals(R.drawable.icon_level_0, background(home.get().findViewById(R.id.level_layout)));
        assertEquals(R.drawable.a3, background(camera.get().findViewById(R.id.overlay)));

        GridView grid = buildActivity(EmptyJingJiaActivity.class).setup().get().findViewById(R.id.gridView);
        // The item view is built by the grid's own adapter for position 13 and clicked as item 13;
        // the expected results below are icon_level_13 and a16, so level 0 maps to a3 and level 13
        // to a16.
        grid.performItemClick(grid.getAdapter().getView(13, null, grid), 13, 13);

        // Both screens were built before the pick, and the new backgrounds are expected only after
        // a pause and resume.
        home.pause().resume();
        camera.pause().resume();
        assertEquals(R.drawable.icon_level_13, background(home.get().findViewById(R.id.level_layout)));
        assertEquals(R.drawable.a16, background(camera.get().findViewById(R.id.overlay)));
    }

    @Test
    public void cameraPermissionFlowOfVivoHome() throws Exception {
        EmptyVivoActivity home = buildActivity(EmptyVivoActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(home);
        String[] camera = {Manifest.permission.CAMERA};
        long before = System.currentTimeMillis();
        // A denied result saves the denial flag and a time no earlier than before, and shows a
        // dialog.
        home.onRequestPermissionsResult(0x407, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(store().isPermissionDenied());
        assertTrue(store().getPermissionTime() >= before);
        AlertDialog denial = ShadowAlertDialog.getLatestAlertDialog();
        denial.dismiss();

        // Within two minutes: the settings dialog, no request.
        tap(home.findViewById(R.id.level_layout));
        // A new dialog, not the dismissed denial, carrying the no-permission message; a null last
        // request proves the tap asked for nothing.
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(denial, again);
        assertTrue(again.isShowing());
        assertEquals(home.getString(R.string.ps_failed_camera_no_permission), shadowOf(again).getMessage().toString());
        assertNull(shadow.getLastRequestedPermission());
        again.dismiss();

        // The denial lies more than two minutes back: the tap asks again.
        store().setPermissionTime(System.currentTimeMillis() - 2 * 60 * 1000 - 1000);
        tap(home.findViewById(R.id.level_layout));
        assertEquals(0x407, shadow.getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CAMERA, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Making the request clears the denied flag; the empty result below sets it again.
        assertFalse(store().isPermissionDenied());
        // An interrupted request delivers no results: no grant.
        home.onRequestPermissionsResult(0x407, new String[0], new int[0]);
        assertFalse(home.isFinishing());
        assertTrue(store().isPermissionDenied());

        // The permission is granted to Robolectric's application as well as reported in the
        // result, so both say granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(0x407, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant starts the camera screen and finishes the home screen.
        assertEquals(VideoRecordActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void bannerGateOfCameraScreen() {
        // The application reports its start-up done before any screen exists, and the fresh
        // preferences still hold a first run with no opens.
        assertTrue(((App) RuntimeEnvironment.getApplication()).initialized);
        assertTrue(store().isFirstRun());
        assertEquals(0, store().getOpenCount());
        ActivityController<VideoRecordActivity> c = buildActivity(VideoRecordActivity.class).setup();
        VideoRecordActivity camera = c.get();
        // Creating the screen clears the first-run flag at once, but the open count only rises
        // once queued main-looper work runs, hence the idle before it is checked.
        assertFalse(store().isFirstRun());
        // Also runs the banner load that TTAdNative posts to the main looper, which puts its
        // placeholder into the container.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, store().getOpenCount());
        assertTrue(((ViewGroup) camera.findViewById(R.id.bannerContainer)).getChildCount() > 0);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.menu).getVisibility());
        // The shutter hides the menu; a resume mid-capture brings it back as the ad was allowed.
        camera.findViewById(R.id.Button01).performClick();
        assertEquals(View.GONE, camera.findViewById(R.id.menu).getVisibility());
        c.pause().resume();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.menu).getVisibility());
        // No size mode is saved: the bars keep the default dimensions.
        assertEquals((int) camera.getResources().getDimension(R.dimen.top_bar_height),
                camera.findViewById(R.id.topBar).getLayoutParams().height);
    }

    @Test
    public void gateDayIsTheDayOfTheFirstRun() {
        // Today and tomorrow as year, zero-based month and day; tomorrow may fall in the next
        // month or year, which is why all three are read from the advanced copy.
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR);
        int m = now.get(Calendar.MONTH);
        int d = now.get(Calendar.DAY_OF_MONTH);
        Calendar next = (Calendar) now.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        int ny = next.get(Calendar.YEAR);
        int nm = next.get(Calendar.MONTH);
        int nd = next.get(Calendar.DAY_OF_MONTH);

        SettingsStore store = store();
        // No first day is stored before initialize, so no day is active; after it only today is,
        // and the same day of the next month is not.
        assertFalse(AdGate.isActive(store, y, m, d));
        AdGate.initialize(store);
        assertTrue(AdGate.isActive(store, y, m, d));
        assertFalse(AdGate.isActive(store, y, m + 1, d));
        assertFalse(AdGate.isActive(store, ny, nm, nd));

        // The splash's store records its own first day on the first check, and keeps it.
        PermissionPrefs prefs = new PermissionPrefs(RuntimeEnvironment.getApplication(), "app_prefs");
        // The first check asks about tomorrow and is refused, yet today passes right after, so the
        // day recorded is the current date, not the date handed in.
        assertFalse(PromoDateChecker.isAllowed(prefs, ny, nm, nd));
        assertFalse(prefs.isFirstRun());
        assertTrue(PromoDateChecker.isAllowed(prefs, y, m, d));
    }
}

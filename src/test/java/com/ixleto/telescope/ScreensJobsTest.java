/*
 * Robolectric tests of the settings, frame grid, feedback, agreement, home and camera-menu
 * screens. SettingsStore under the name wangyuanjing carries values between a test and the
 * screens, so tests seed it before building an activity and read it back afterwards. Home-screen
 * taps are throttled on wall-clock time, so taps that must be accepted are spaced with real
 * sleeps. Started screens are popped with next and then built from that intent.
 */
package com.ixleto.telescope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixleto.telescope.cpu.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import common.SettingsStore;

@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {

    /**
     * A new store object on each call. All of them share the same name, so a value written through
     * one is read by the screens.
     */
    private static SettingsStore store() {
        return new SettingsStore(RuntimeEnvironment.getApplication(), "wangyuanjing");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Removes the intent it returns, so two calls in a row see two different starts.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Runs the tasks that are already due without moving virtual time.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** AppUtils.isFastClick runs on the real clock: wait out the last accepted tap (of any test). */
    private static void waitPastFastClick() throws InterruptedException {
        Thread.sleep(600);
    }

    @Test
    public void settingsScreen() {
        // Indices are zero-based and the label adds one: frame 2 shows as 3号镜架. Style 3 is 柔美, the
        // fourth entry in FilterTools' order.
        store().setFrameIndex(2);
        store().setStyleIndex(3);
        ActivityController<EmptySettingsActivity> c = buildActivity(EmptySettingsActivity.class).setup();
        EmptySettingsActivity a = c.get();
        assertEquals("3号镜架", text(a, R.id.room_tip));
        assertEquals("柔美", text(a, R.id.style_tip));
        assertEquals("0 x 0", text(a, R.id.resolution_tip));
        store().setFrameIndex(5);
        // A pause followed by a resume reads the store again, so frame 5 now shows as 6号镜架.
        c.pause().resume();
        assertEquals("6号镜架", text(a, R.id.room_tip));

        // No camera permission is granted in this test, so camera_layout shows a tip dialog, which
        // its positive button closes.
        a.findViewById(R.id.camera_layout).performClick();
        idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("该功能需要相机权限！", ((TextView) tip.findViewById(R.id.dialog_message)).getText().toString());
        tip.findViewById(R.id.dialog_positive).performClick();
        assertFalse(tip.isShowing());

        a.findViewById(R.id.style_layout).performClick();
        assertEquals(EmptyJingJiaActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.back_btn).performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * Builds each item view anew from the adapter. It fails if more than one item shows
     * frame_mark, and returns -1 when none does.
     */
    private static int markedFrame(GridView grid) {
        int marked = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (item.findViewById(R.id.frame_mark).getVisibility() == View.VISIBLE) {
                assertEquals("one frame marked", -1, marked);
                marked = i;
            }
        }
        return marked;
    }

    @Test
    public void frameGrid() {
        store().setFrameIndex(3);
        EmptyJingJiaActivity a = buildActivity(EmptyJingJiaActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.gridView);
        assertEquals(14, grid.getAdapter().getCount());
        // Item 13, the last of 14, shows icon_level_13.
        ImageView last = grid.getAdapter().getView(13, null, grid).findViewById(R.id.frame_image);
        assertEquals(R.drawable.icon_level_13, shadowOf(last.getDrawable()).getCreatedFromResId());
        assertEquals(3, markedFrame(grid));

        // Clicking an item moves the mark and stores that index.
        grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);
        assertEquals(7, markedFrame(grid));
        assertEquals(7, store().getFrameIndex());
    }

    @Test
    public void feedbackPrivacyNoticeAndAgreement() throws Exception {
        EmptySettingsActivity s = buildActivity(EmptySettingsActivity.class).setup().get();
        s.findViewById(R.id.feedback_layout).performClick();
        FeedbackActivity f = buildActivity(FeedbackActivity.class, next(s)).setup().get();
        // An empty message only shows the feedback_empty toast and starts nothing.
        f.findViewById(R.id.feedback_send).performClick();
        assertEquals(f.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertNull(next(f));
        ((EditText) f.findViewById(R.id.feedback_text)).setText("画面太暗");
        f.findViewById(R.id.feedback_send).performClick();
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does. That send
        // intent holds the typed text.
        Intent send = next(f).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("画面太暗", send.getStringExtra(Intent.EXTRA_TEXT));
        f.findViewById(R.id.back_btn).performClick();
        assertTrue(f.isFinishing());

        s.findViewById(R.id.set_page_privacy_notice).performClick();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(s.getString(R.string.privacy_notice_text), shadowOf(notice).getMessage().toString());

        // Waits out the throttle after the privacy-notice tap so that the agreement tap is
        // accepted.
        waitPastFastClick();
        s.findViewById(R.id.set_page_user_protocol).performClick();
        UserClauseActivity u = buildActivity(UserClauseActivity.class, next(s)).setup().get();
        assertEquals(u.getString(R.string.user_clause_text), text(u, R.id.user_clause_text));
        u.findViewById(R.id.back_btn).performClick();
        assertTrue(u.isFinishing());
    }

    @Test
    public void homeScreens() throws Exception {
        homeScreen(EmptyActivity.class);
        homeScreen(EmptyVivoActivity.class);
    }

    private void homeScreen(Class<? extends Activity> screen) throws Exception {
        Activity a = buildActivity(screen).setup().get();
        waitPastFastClick();
        // Without camera permission, night_btn shows a dialog with the no-permission message. A
        // second tap that comes too soon shows nothing new.
        a.findViewById(R.id.night_btn).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.ps_failed_camera_no_permission), shadowOf(d).getMessage().toString());
        a.findViewById(R.id.night_btn).performClick();
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        // Too soon after the accepted tap: ignored though no dialog shows.
        a.findViewById(R.id.vr_btn).performClick();
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
        waitPastFastClick();
        // The positive button of vr_btn's dialog opens the system's details page for this package.
        a.findViewById(R.id.vr_btn).performClick();
        d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(d.isShowing());
        Intent page = next(a);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:" + a.getPackageName(), page.getDataString());

        a.findViewById(R.id.style_btn).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals(4, store().getStyleIndex());

        a.findViewById(R.id.set_btn).performClick();
        assertEquals(EmptySettingsActivity.class.getName(), next(a).getComponent().getClassName());

        // The first back press only shows a toast. The second one finishes the screen.
        a.onBackPressed();
        assertEquals("再按一次退出" + a.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void cameraScreenMenuAndSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        VideoRecordActivity a = buildActivity(VideoRecordActivity.class).setup().get();
        idle();
        View menu = a.findViewById(R.id.menu);
        // With the camera permission granted, the menu button is visible. It opens MainActivity,
        // whose WebView loads content_url.
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.performClick();
        MainActivity m = buildActivity(MainActivity.class, next(a)).setup().get();
        WebView web = m.findViewById(R.id.content_web);
        assertEquals(m.getString(R.string.content_url), shadowOf(web).getLastLoadedUrl());

        a.findViewById(R.id.settings).performClick();
        assertEquals(EmptySettingsActivity.class.getName(), next(a).getComponent().getClassName());
    }
}

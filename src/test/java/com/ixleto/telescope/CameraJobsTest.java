/*
 * Robolectric tests of VideoRecordActivity against the camera shadow. Each test sets camera 0's
 * parameters, opens the screen with the camera permission granted, and reads back zoom, flash,
 * preview state, saved files and tint. setCamera must run before the screen opens the camera. drag
 * turns a count of ruler marks into a swipe, so the expected zoom values follow from 0.1 X per
 * mark starting at 1.0 X.
 */
package com.ixleto.telescope;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import camera.CameraManager;

/** The camera screen as the app opens it, camera granted. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    private ActivityController<VideoRecordActivity> controller;
    private VideoRecordActivity activity;
    /**
     * The instance CameraManager holds after setup. Tests read its parameters directly to check
     * what the screen applied.
     */
    private Camera camera;

    @Before
    public void openScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraManager.getInstance().releaseCamera(); // a camera screen other tests left open
        // Six ratios give zoom indices 0 to 5, with a largest factor of 4.7.
        setCamera("100,150,200,300,400,470");
        controller = Robolectric.buildActivity(VideoRecordActivity.class).setup();
        activity = controller.get();
        camera = CameraManager.getInstance().getCamera();
    }

    @After
    public void closeScreen() {
        // Only destroy is called here, because some tests have already paused the controller.
        controller.destroy();
    }

    /** The shadow keeps camera 0's parameters from its first open on. Null ratios: no zoom. */
    private static void setCamera(String ratios) {
        Camera c = Camera.open();
        Camera.Parameters p = c.getParameters();
        // Written as the string true or false, which is how Camera.Parameters reports
        // isZoomSupported.
        p.set("zoom-supported", String.valueOf(ratios != null));
        // Removed first, so that null ratios leave no earlier list behind.
        p.remove("zoom-ratios");
        if (ratios != null) {
            p.set("zoom-ratios", ratios);
            // max-zoom is the last index: six ratios give 5.
            p.set("max-zoom", ratios.split(",").length - 1);
        }
        // Offers only off and torch, the two modes the flash button switches between.
        p.set("flash-mode-values", "off,torch");
        // Released so that the screen can open the camera itself.
        c.release();
    }

    /** Drags the ruler by that many marks (8 dp apart); to the left raises the zoom. */
    private static void drag(Activity a, int id, float marks) {
        View ruler = a.findViewById(id);
        // The value is in pixels. At density 1, dragging 20 marks gives dx = -160.
        float dx = -marks * 8 * a.getResources().getDisplayMetrics().density;
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 5, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 600 + dx, 5, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 600 + dx, 5, 0));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String zoomText() {
        return ((TextView) activity.findViewById(R.id.zoom_text)).getText().toString();
    }

    private static boolean shows(Activity a, int id, int drawable) {
        // Drawables inflated from the same resource share a ConstantState, so this tells which
        // resource a background came from.
        return a.findViewById(id).getBackground().getConstantState() == a.getDrawable(drawable).getConstantState();
    }

    @Test
    public void cameraOpensOnResumeAndTheRulerEndsAtItsLargestWholeZoom() {
        assertFalse(shadowOf(camera).isReleased());
        // A drag of 100 marks runs past the end and stops at 4.0 X. That is the largest whole
        // factor not above 4.7, and it sets index 4 (ratio 400).
        drag(activity, R.id.kedu, 100);
        assertEquals("4.0 X", zoomText());
        assertEquals(4, camera.getParameters().getZoom());
        // Pausing releases the camera and clears CameraManager's reference to it.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertNull(CameraManager.getInstance().getCamera());
    }

    @Test
    public void rulerZoomsAndTheLockButtonFreezesIt() {
        // Twenty marks from 1.0 X give 3.0 X, which matches ratio 300 at index 3.
        drag(activity, R.id.kedu, 20);
        assertEquals("3.0 X", zoomText());
        assertEquals(3, camera.getParameters().getZoom());
        // While locked, the button shows sel_c and drags leave the zoom unchanged. Unlocking
        // brings back selected_c.
        click(R.id.lock);
        assertTrue(shows(activity, R.id.lock, R.drawable.sel_c));
        drag(activity, R.id.kedu, -10);
        assertEquals("3.0 X", zoomText());
        click(R.id.lock);
        assertTrue(shows(activity, R.id.lock, R.drawable.selected_c));
        drag(activity, R.id.kedu, -10);
        assertEquals("2.0 X", zoomText());
        assertEquals(2, camera.getParameters().getZoom());
    }

    @Test
    public void homeScreenLockButtonLocksItsRulerWhichReachesTenXUntilToldOtherwise() {
        EmptyActivity home = Robolectric.buildActivity(EmptyActivity.class).setup().get();
        final List<Float> values = new ArrayList<>();
        ((com.ixleto.telescope.kedu.KeduView) home.findViewById(R.id.kedu_view)).setCallback(values::add);
        // A drag toward lower values from the start of the ruler reports nothing.
        drag(home, R.id.kedu_view, -5);
        assertTrue(values.isEmpty());
        drag(home, R.id.kedu_view, 200);
        assertEquals(570f, values.get(values.size() - 1), 0f);
        home.findViewById(R.id.lock_btn).performClick();
        assertTrue(shows(home, R.id.lock_btn, R.drawable.img_lock));
        drag(home, R.id.kedu_view, -20);
        // The 200-mark drag reported a single value, 570, and the locked drag adds nothing.
        assertEquals(1, values.size());
    }

    @Test
    public void slidersSetZoomIndexAndBrightness() {
        ((SeekBar) activity.findViewById(R.id.seekBar2)).setProgress(50);
        assertEquals(2, camera.getParameters().getZoom());
        ((SeekBar) activity.findViewById(R.id.seekBar1)).setProgress(30);
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void shutterSaveAndResume() throws Exception {
        // Button01 takes the picture. It stops the preview, hides the style and flash buttons, and
        // shows the save button ImageView01.
        click(R.id.Button01);
        assertEquals(View.GONE, activity.findViewById(R.id.style).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.flash).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ImageView01).getVisibility());
        assertFalse(shadowOf(camera).isPreviewing());
        click(R.id.ImageView01);
        // Saving writes into a Telescope folder under the app's external files directory.
        File[] saved = new File(activity.getExternalFilesDir(null), "Telescope").listFiles();
        assertEquals(1, saved.length);
        // The file name is fourteen digits followed by .jpg. Its bytes must equal the captured
        // picture.
        assertTrue(saved[0].getName().matches("\\d{14}\\.jpg"));
        assertArrayEquals(activity.getPictureBytes(), Files.readAllBytes(saved[0].toPath()));
        assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
        // Tapping Button01 again restarts the preview and brings the controls back. The back key
        // also restarts the preview after a capture.
        click(R.id.Button01);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.style).getVisibility());
        click(R.id.Button01);
        assertFalse(shadowOf(camera).isPreviewing());
        activity.onBackPressed();
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void aPhotoThatCannotBeWrittenIsNotReportedSaved() throws Exception {
        // A plain file named Telescope takes the folder's place, so the save cannot write and
        // reports the failure toast instead.
        assertTrue(new File(activity.getExternalFilesDir(null), "Telescope").createNewFile());
        click(R.id.Button01);
        click(R.id.ImageView01);
        assertEquals("由于未知原因，图片未保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flashButtonSwitchesTheTorchAndPauseTurnsItOff() {
        click(R.id.flash);
        assertEquals("torch", camera.getParameters().getFlashMode());
        assertTrue(shows(activity, R.id.flash, R.drawable.on));
        click(R.id.flash);
        assertEquals("off", camera.getParameters().getFlashMode());
        assertTrue(shows(activity, R.id.flash, R.drawable.off));
        // The torch is switched on, and pausing then turns it off and resets the icon.
        click(R.id.flash);
        controller.pause();
        assertEquals("off", camera.getParameters().getFlashMode());
        assertTrue(shows(activity, R.id.flash, R.drawable.off));
    }

    private Paint pickStyle(int style) {
        click(R.id.style);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(style);
        // Reads the View's private layer paint by reflection. Style 0 leaves it null.
        return ReflectionHelpers.getField(activity.findViewById(R.id.preview_view), "mLayerPaint");
    }

    @Test
    public void pickedStyleTintsThePreviewAndIsSaved() {
        ColorMatrix sepia = new ColorMatrix();
        ((ColorMatrixColorFilter) pickStyle(4).getColorFilter()).getColorMatrix(sepia);
        // Differing from the identity matrix shows that a tint was applied.
        assertFalse(sepia.equals(new ColorMatrix()));
        // The static appSettings keeps the picked style index.
        assertEquals(4, VideoRecordActivity.appSettings.getStyleIndex());
        assertNull(pickStyle(0));
        assertEquals(0, VideoRecordActivity.appSettings.getStyleIndex());
    }

    @Test
    public void overlayButtonTakesTheRoundFrameAwayAndBack() {
        // The overlay's background is removed on the first tap and restored to circular_background
        // on the second.
        click(R.id.Button02);
        assertNull(activity.findViewById(R.id.overlay).getBackground());
        click(R.id.Button02);
        assertTrue(shows(activity, R.id.overlay, R.drawable.circular_background));
    }

    @Test
    public void zoomRulesNearestRatioStartBoundAndShrinkingEndAndNoZoom() {
        // Seven marks give 1.7 X, or target 170. The nearest ratio is 150 at index 1, since 20 is
        // less than 30.
        drag(activity, R.id.kedu, 7);
        assertEquals("1.7 X", zoomText());
        assertEquals(1, camera.getParameters().getZoom());
        // Dragging back by more than the range stops at 1.0 X, which is index 0.
        drag(activity, R.id.kedu, -50);
        assertEquals("1.0 X", zoomText());
        assertEquals(0, camera.getParameters().getZoom());
        drag(activity, R.id.kedu, 30);
        controller.pause();
        // The new camera's largest ratio is 300, so the 4.0 X reached before now shows as 3.0 X
        // after resume.
        setCamera("100,200,300");
        controller.resume();
        assertEquals("3.0 X", zoomText());
        controller.pause();
        // Without zoom support, the ruler shows 1.0 X.
        setCamera(null);
        controller.resume();
        assertEquals("1.0 X", zoomText());
    }
}

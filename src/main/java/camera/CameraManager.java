/*
 * Keeps a single Camera in a lazily made singleton. openBackCamera opens it once, getCamera hands
 * out the current one, and releaseCamera frees it and clears the field so the next open starts
 * fresh. A second open has no effect until the camera is released.
 */
package camera;

import android.app.Dialog;
import android.hardware.Camera;
import android.util.Log;

/**
 * Holds the one open camera of the app, so the preview, the zoom rules and the flashlight all
 * reach the same one. The camera screen's onPause clears dialog and mode.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    private static CameraManager instance;

    public Dialog dialog;
    public int mode;
    private Camera camera;

    public static CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    /**
     * The open camera, or null while none is open or opening failed.
     */
    public Camera getCamera() {
        return camera;
    }

    /**
     * Opens the first back-facing camera unless one is open already. The screen is held upright
     * and back cameras are mounted landscape, hence the 90 degrees. Camera.open() throws when the
     * camera is busy or not permitted, and returns null when there is no back camera: the camera
     * then stays null.
     */
    public Camera openBackCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                if (camera != null) {
                    camera.setDisplayOrientation(90);
                }
            } catch (RuntimeException e) {
                Log.i("telescope_debug", Log.getStackTraceString(e));
            }
        }
        return camera;
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.release();
            // Clearing the field lets openBackCamera open a new camera, since a released Camera
            // object cannot be used again.
            camera = null;
        }
    }
}

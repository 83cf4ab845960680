/*
 * Reads the zoom ratio list of the camera held by CameraManager, and converts between zoom factors
 * and indices into that list. Each call reads the parameters again, so the answers follow
 * whichever camera is open at the time. Both public methods return a neutral value when no camera
 * is open or zoom is unsupported.
 */
package zoom;

import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

import camera.CameraManager;

/**
 * Zoom rules on the open camera's zoom ratios, which are zoom factors x100 (100 = 1.0 X).
 */
@SuppressWarnings("deprecation")
public class ZoomUtils {

    /**
     * The largest zoom factor of the open camera; 1 without camera or zoom support.
     */
    public static float getMaxZoomRatio() {
        List<Integer> ratios = zoomRatios();
        if (ratios == null) {
            return 1;
        }
        // Takes the maximum of the list rather than its last entry. Ratios 100,150,200,300,400,470
        // give 4.7.
        return Collections.max(ratios) / 100f;
    }

    /**
     * The index of the camera's zoom ratio nearest to the zoom factor (2.0 -> the ratio 200);
     * 0 without camera or zoom support.
     */
    public static int toZoomIndex(float zoom) {
        List<Integer> ratios = zoomRatios();
        if (ratios == null) {
            return 0;
        }
        // Ratios are hundredths, so a factor of 1.7 becomes the target 170.
        int target = Math.round(zoom * 100);
        int index = 0;
        // The strict < keeps the first closest entry, so a tie goes to the lower index. With the
        // ratios above and a target of 170, the differences are 70, 20 and 30, so index 1 wins.
        for (int i = 1; i < ratios.size(); i++) {
            if (Math.abs(ratios.get(i) - target) < Math.abs(ratios.get(index) - target)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * The open camera's zoom ratios, or null without camera or zoom support.
     */
    private static List<Integer> zoomRatios() {
        Camera camera = CameraManager.getInstance().getCamera();
        if (camera == null) {
            return null;
        }
        Camera.Parameters params = camera.getParameters();
        if (!params.isZoomSupported()) {
            return null;
        }
        return params.getZoomRatios();
    }
}

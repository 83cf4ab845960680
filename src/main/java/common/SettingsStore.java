/*
 * Wraps one SharedPreferences file with typed getters and setters, each on a fixed key with a
 * default used when nothing is saved. Every setter writes with apply, so readers of the same file
 * see the value at once while the disk write happens in the background. Subclasses such as
 * PermissionPrefs add keys through the protected prefs field. setFlashlight is static and works on
 * CameraManager's camera rather than on the file.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import java.util.List;

import camera.CameraManager;

/**
 * The app's settings, kept in the SharedPreferences file of the given name. Every screen opens it
 * under the same name, so a choice saved on one screen is read by the others.
 */
public class SettingsStore {
    // Same order as the style dialogs: the saved index is a position in this array.
    private static final String[] STYLE_NAMES = {"普通", "青春", "明媚", "柔美", "怀旧", "黄昏", "忧郁"};

    /**
     * Shared with subclasses, which read and write their own keys in the same file.
     */
    protected final SharedPreferences prefs;

    public SettingsStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getStyleIndex() {
        return prefs.getInt("style_index", 0);
    }

    public void setStyleIndex(int index) {
        prefs.edit().putInt("style_index", index).apply();
    }

    public String getStyleName() {
        // The saved index is used as it stands, so it must lie within STYLE_NAMES; the default 0
        // gives the first name.
        return STYLE_NAMES[getStyleIndex()];
    }

    public int getFrameIndex() {
        return prefs.getInt("frame_index", 0);
    }

    public void setFrameIndex(int index) {
        prefs.edit().putInt("frame_index", index).apply();
    }

    public void setPermissionGranted(boolean granted) {
        prefs.edit().putBoolean("permission_granted", granted).apply();
    }

    public long getPermissionTime() {
        return prefs.getLong("permission_time", 0L);
    }

    public void setPermissionTime(long time) {
        prefs.edit().putLong("permission_time", time).apply();
    }

    public boolean isPermissionDenied() {
        return prefs.getBoolean("permission_denied", false);
    }

    public void setPermissionDenied(boolean denied) {
        prefs.edit().putBoolean("permission_denied", denied).apply();
    }

    /**
     * True until the day of the first run is recorded (core.AdGate.initialize).
     */
    public boolean isFirstRun() {
        // Keyed on a missing value rather than a flag, so once any day is stored this stays false.
        return getFirstRunDay() == null;
    }

    /**
     * The day of the first run as "year-month-day" (month 0-based), or null while none is recorded.
     */
    public String getFirstRunDay() {
        return prefs.getString("first_run_day", null);
    }

    public void setFirstRunDay(String day) {
        prefs.edit().putString("first_run_day", day).apply();
    }

    /**
     * Null while no path is saved.
     */
    public String getSavePath() {
        return prefs.getString("save_path", null);
    }

    /**
     * 0 and 2 select their own bar dimensions; the default, 1, selects the default dimensions.
     */
    public int getScreenSizeMode() {
        return prefs.getInt("screen_size_mode", 1);
    }

    public int getOpenCount() {
        return prefs.getInt("open_count", 0);
    }

    public void setOpenCount(int count) {
        prefs.edit().putInt("open_count", count).apply();
    }

    /**
     * Switches the torch of the camera that CameraManager holds, where the camera supports the
     * flash mode. Does nothing while no camera is open.
     */
    public static void setFlashlight(Context context, boolean on) {
        Camera camera = CameraManager.getInstance().getCamera();
        if (camera == null) {
            return;
        }
        // Parameters is a copy, so a change takes effect only when it is handed back through
        // setParameters.
        Camera.Parameters params = camera.getParameters();
        String mode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> modes = params.getSupportedFlashModes();
        // getSupportedFlashModes returns null on cameras without a flash, and a mode missing from
        // the list is skipped instead of being set.
        if (modes != null && modes.contains(mode)) {
            params.setFlashMode(mode);
            camera.setParameters(params);
        }
    }
}

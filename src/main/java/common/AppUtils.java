/*
 * Holds a process-wide click debouncer and a helper that shows the privacy notice text in a system
 * AlertDialog.
 */
package common;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixleto.telescope.R;

public class AppUtils {
    private static final long FAST_CLICK_MS = 500;
    private static long lastClickTime = 0;

    /**
     * True for a click within FAST_CLICK_MS of the last accepted one. Only accepted clicks move
     * the time on, so steady tapping cannot hold the gate shut.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        // With a click accepted at 1000 ms, a click at 1300 counts as fast. A click at 1600 is
        // accepted, since 600 is not below 500.
        if (now - lastClickTime < FAST_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static void openPrivacyNotice(Activity activity) {
        // A null button listener simply closes the dialog when tapped.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.privacy_notice)
                .setMessage(R.string.privacy_notice_text)
                .setPositiveButton(R.string.notice_close, null)
                .show();
    }
}

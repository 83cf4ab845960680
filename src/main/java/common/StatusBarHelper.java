/*
 * Sets an activity's status bar to the given colour through its window.
 */
package common;

import android.app.Activity;
import android.view.WindowManager;

public class StatusBarHelper {
    public static void setStatusBarColor(Activity activity, int colour) {
        // The bar colour is drawn by the window only with this flag set.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // setStatusBarColor is available from API level 21 on.
        activity.getWindow().setStatusBarColor(colour);
    }
}

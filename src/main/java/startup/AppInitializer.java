/*
 * Sets the App's initialized flag. The cast makes any context other than the App instance throw.
 */
package startup;

import android.content.Context;

import com.ixleto.telescope.App;

public class AppInitializer {

    /**
     * Marks the App initialized. The context is the application context, i.e. the App itself.
     */
    public static void init(Context context) {
        ((App) context).initialized = true;
    }
}

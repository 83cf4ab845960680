/*
 * Stores the first-run day as a text key and compares later dates against it by building the same
 * key. Both sides must therefore use the same Calendar fields, with a 0-based month.
 */
package core;

import java.util.Calendar;

import common.SettingsStore;

/**
 * The gate day: the day of the app's first run, as recorded in the store.
 */
public class AdGate {

    /**
     * Records today as the day of the first run, which ends store.isFirstRun().
     */
    public static void initialize(SettingsStore store) {
        Calendar now = Calendar.getInstance();
        store.setFirstRunDay(day(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * True when the recorded first-run day is y/m/d (Calendar fields, month 0-based).
     */
    public static boolean isActive(SettingsStore store, int y, int m, int d) {
        return day(y, m, d).equals(store.getFirstRunDay());
    }

    private static String day(int y, int m, int d) {
        // No zero padding, so month 2 and day 5 end the key in "-2-5"; the form only has to match
        // itself.
        return y + "-" + m + "-" + d;
    }
}

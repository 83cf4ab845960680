/*
 * A single static check for the splash that hands both the recording and the comparison to AdGate.
 */
package com.ixleto.telescope;

import core.AdGate;

/**
 * The splash screen's date gate: the same rule as core.AdGate, on the splash's store.
 */
public class PromoDateChecker {

    /**
     * Records the day of the first run when none is recorded yet, then tells whether y/m/d
     * (Calendar fields, month 0-based) is that day.
     */
    public static boolean isAllowed(PermissionPrefs prefs, int y, int m, int d) {
        // Only the first call records a day and later calls leave it alone, so the gate stays tied
        // to the first run.
        if (prefs.isFirstRun()) {
            AdGate.initialize(prefs);
        }
        return AdGate.isActive(prefs, y, m, d);
    }
}

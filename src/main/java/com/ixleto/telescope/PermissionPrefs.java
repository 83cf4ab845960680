/*
 * Adds typed getters and setters for the splash's own keys on top of SettingsStore. They use its
 * prefs field and so the file name the caller passes. Every setter writes with apply(), which
 * updates the in-memory values at once and saves to disk in the background.
 */
package com.ixleto.telescope;

import android.content.Context;

import common.SettingsStore;

/**
 * The splash screen's store ("app_prefs"): privacy acceptance, the launch count and the results of
 * its permission requests.
 */
public class PermissionPrefs extends SettingsStore {

    public PermissionPrefs(Context context, String name) {
        super(context, name);
    }

    public boolean isPrivacyAccepted() {
        return prefs.getBoolean("privacy_accepted", false);
    }

    public void setPrivacyAccepted(boolean accepted) {
        prefs.edit().putBoolean("privacy_accepted", accepted).apply();
    }

    /**
     * 0 when no count was ever saved.
     */
    public int getRetryCount() {
        return prefs.getInt("retry_count", 0);
    }

    public void setRetryCount(int count) {
        prefs.edit().putInt("retry_count", count).apply();
    }

    public void setCameraGranted(boolean granted) {
        prefs.edit().putBoolean("camera_granted", granted).apply();
    }

    public void setPhoneStateGranted(boolean granted) {
        prefs.edit().putBoolean("phone_state_granted", granted).apply();
    }

    public void setCameraDeniedTime(long time) {
        prefs.edit().putLong("camera_denied_time", time).apply();
    }

    public void setPhoneStateDeniedTime(long time) {
        prefs.edit().putLong("phone_state_denied_time", time).apply();
    }
}

/*
 * Pairs a static SDK start with a lazily made singleton that hands out TTAdNative objects.
 * createAdNative starts the SDK first whenever it has not started successfully, so callers need
 * not order the two calls themselves.
 */
package com.ixleto.telescope.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * The app's one way to the ad SDK: starts it and makes the TTAdNative objects that request ads.
 */
public class AdSdkManager {
    private static AdSdkManager instance;

    /**
     * The splash calls this once the privacy terms are accepted.
     */
    public static void init(Context context) {
        // Passing the application context keeps the SDK from holding on to an activity that may
        // later be destroyed.
        TTAdSdk.init(context.getApplicationContext());
    }

    public static AdSdkManager getInstance() {
        if (instance == null) {
            instance = new AdSdkManager();
        }
        return instance;
    }

    /**
     * The camera screen can be opened in a process where the splash has not run (Android restores
     * it after the process was ended), so the SDK is started here when it is not yet.
     */
    public TTAdNative createAdNative(Context context) {
        if (!TTAdSdk.isInitSuccess()) {
            init(context);
        }
        return TTAdSdk.createAdNative(context);
    }
}

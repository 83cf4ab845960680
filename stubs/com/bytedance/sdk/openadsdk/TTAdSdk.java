// Stands in for the ad SDK (com.bytedance.sdk.openadsdk), which cannot be had here.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Starting the SDK. Ad requests are made through a TTAdNative, which exists only once it is
 * started.
 */
public class TTAdSdk {
    private static boolean started = false;

    public static void init(Context context) {
        // Start-up succeeds at once here, with no config; the SDK's init takes a config.
        started = true;
    }

    public static boolean isInitSuccess() {
        return started;
    }

    public static TTAdNative createAdNative(Context context) {
        if (!started) {
            throw new IllegalStateException("the ad SDK is not started");
        }
        return new TTAdNative(context);
    }
}

// Stands in for the ad SDK (com.bytedance.sdk.openadsdk), which cannot be had here.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * Loads ads. Every load answers on the main thread with a placeholder ad, or with onError while
 * loads are set to fail.
 */
public class TTAdNative {
    /** Set only by tests, through failNextLoads. */
    private static int failingLoads = 0;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * Makes the next count loads (splash or banner) report onError.
     */
    public static void failNextLoads(int count) {
        failingLoads = count;
    }

    private static boolean nextLoadFails() {
        if (failingLoads > 0) {
            failingLoads--;
            return true;
        }
        return false;
    }

    /**
     * The ads' view: a text marking it as an ad, on a plain colour.
     */
    static View placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }

    /**
     * The slot and timeout are ignored and onTimeout is never called here; the SDK's splash load
     * reports onTimeout when no ad arrives within the timeout.
     */
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (nextLoadFails()) {
                    listener.onError(-1, "no ad");
                } else {
                    listener.onSplashAdLoad(new TTSplashAd(placeholder(context)));
                }
            }
        });
    }

    public void loadBannerExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (nextLoadFails()) {
                    listener.onError(-1, "no ad");
                } else {
                    List<TTNativeExpressAd> ads = Collections.singletonList(new TTNativeExpressAd(placeholder(context)));
                    listener.onNativeExpressAdLoad(ads);
                }
            }
        });
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}

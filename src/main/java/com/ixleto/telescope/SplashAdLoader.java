/*
 * Requests one splash ad as soon as it is constructed and maps the SDK's listener events onto
 * SplashAdCallback. Load errors and the load timeout both become onAdFailed. A loaded ad's show,
 * click, skip and countdown end become onAdPresent, onAdClicked and onAdDismissed. The ad view
 * replaces whatever the container held.
 */
package com.ixleto.telescope;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ixleto.telescope.ad.AdSdkManager;

/**
 * The splash's fallback ad: the constructor loads a splash ad for posId through the ad SDK, puts
 * its view into the container and reports what becomes of it to the callback.
 */
public class SplashAdLoader {

    public SplashAdLoader(Activity activity, final ViewGroup container, final SplashAdCallback callback,
                          String appId, String posId, boolean infoEnabled) {
        // The accepted size is the whole screen minus the status bar, in pixels. On a 1080 by 2400
        // screen with a 72 px bar, the ad is asked for 1080 by 2328.
        AdSlot slot = new AdSlot.Builder().setCodeId(posId).setExpressViewAcceptedSize(DisplayUtils.getScreenWidth(activity),
                DisplayUtils.getScreenHeight(activity) - DisplayUtils.getStatusBarHeight(activity)).build();
        TTAdNative adNative = AdSdkManager.getInstance().createAdNative(activity);
        // The trailing 3000 is the load timeout in milliseconds; once it passes, the SDK calls
        // onTimeout, reported as the message "timeout".
        adNative.loadSplashAd(slot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                callback.onAdFailed(message);
            }

            @Override
            public void onTimeout() {
                callback.onAdFailed("timeout");
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        callback.onAdClicked();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        callback.onAdPresent();
                    }

                    @Override
                    public void onAdSkip() {
                        callback.onAdDismissed();
                    }

                    @Override
                    public void onAdTimeOver() {
                        callback.onAdDismissed();
                    }
                });
                // Clearing first leaves only the ad view, so nothing the container held before
                // stays stacked beneath it.
                container.removeAllViews();
                container.addView(ad.getSplashView());
            }
        }, 3000);
    }
}

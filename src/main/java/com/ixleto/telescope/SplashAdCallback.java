/*
 * Four events the loader forwards; a skip and a natural countdown end both arrive as
 * onAdDismissed.
 */
package com.ixleto.telescope;

/**
 * What SplashAdLoader reports of its splash ad.
 */
public interface SplashAdCallback {
    void onAdDismissed();

    void onAdFailed(String errorMsg);

    void onAdPresent();

    void onAdClicked();
}

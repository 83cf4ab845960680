// Stands in for the ad SDK (com.bytedance.sdk.openadsdk), which cannot be had here.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.util.Arrays;

/**
 * A banner ad. render() reports onRenderSuccess with its view. Tapping the view is the user
 * closing the ad: it shows the dislike dialog if one is set, else reports the dislike callback's
 * onSelected.
 */
public class TTNativeExpressAd {
    /** Not a download ad: it opens a landing page. */
    private static final int INTERACTION_TYPE = 3;

    private final View view;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private Dialog dislikeDialog;

    TTNativeExpressAd(View view) {
        this.view = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dislikeDialog != null) {
                    dislikeDialog.show();
                } else if (dislikeCallback != null) {
                    dislikeCallback.onSelected(0, "关闭", false);
                }
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored here; the SDK uses it to host its own dislike dialog.
     */
    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public void setDislikeDialog(Dialog dialog) {
        dislikeDialog = dialog;
    }

    public DislikeInfo getDislikeInfo() {
        return new DislikeInfo(Arrays.asList(new FilterWord("不感兴趣"), new FilterWord("看过了")),
                new PersonalizationPrompt("个性化推荐"));
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    /**
     * The stand-in's ads download nothing, so the listener is never called.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /**
     * The stand-in serves one ad per load and never rotates it.
     */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public void render() {
        if (listener != null) {
            // Reported at once with the view's current size, 0 by 0 before layout, and neither
            // onRenderFail nor onAdShow is ever called; the SDK renders asynchronously and reports
            // onAdShow when the ad is shown.
            listener.onRenderSuccess(view, view.getWidth(), view.getHeight());
        }
    }

    /**
     * The stand-in holds nothing to release.
     */
    public void destroy() {
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}

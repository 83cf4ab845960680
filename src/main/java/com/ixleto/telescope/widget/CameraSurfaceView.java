/*
 * Ties a TextureView to the camera held by CameraManager. The preview can start from two places,
 * because either the camera or the surface may be ready first. onResume starts it when the surface
 * already exists, and onSurfaceTextureAvailable starts it when the surface arrives later. Both go
 * through startPreview, which does nothing while no camera is open. The hosting screen must
 * forward its onResume and onPause calls here.
 */
package com.ixleto.telescope.widget;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

import java.io.IOException;

import camera.CameraManager;
import filter.FilterTools;

/**
 * Shows the back camera's preview. The camera is opened in onResume and released in onPause;
 * the preview starts on this view's surface as soon as both the camera and the surface exist.
 * The style is a colour filter on the paint that draws the preview layer.
 */
@SuppressWarnings("deprecation")
public class CameraSurfaceView extends TextureView implements TextureView.SurfaceTextureListener {

    public interface InitedCallback {
        void onInited();
    }

    /**
     * Must be set before onResume, which calls it without a null check.
     */
    private InitedCallback initedCallback;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setInitedCallBack(InitedCallback callback) {
        initedCallback = callback;
    }

    /**
     * ToneCurve is the only filter type; the style picks its colour matrix. Style 0 draws the
     * preview without a filter.
     */
    public void setFilter(FilterTools.FilterType type, int style) {
        // A null matrix clears the layer paint, so the preview draws unfiltered and any earlier
        // filter is dropped.
        ColorMatrix matrix = FilterTools.getColorMatrix(style);
        if (matrix == null) {
            setLayerPaint(null);
            return;
        }
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // The colour filter acts on the paint that draws the view's layer, so the camera frames
        // themselves are left unchanged.
        setLayerPaint(paint);
    }

    /**
     * The callback runs even when the camera could not be opened; it checks for itself.
     */
    public void onResume() {
        CameraManager.getInstance().openBackCamera();
        if (isAvailable()) {
            // When the surface is not ready yet, onSurfaceTextureAvailable starts the preview
            // later.
            startPreview(getSurfaceTexture());
        }
        initedCallback.onInited();
    }

    public void onPause() {
        CameraManager.getInstance().releaseCamera();
    }

    public void release() {
        CameraManager.getInstance().releaseCamera();
    }

    private void startPreview(SurfaceTexture surface) {
        Camera camera = CameraManager.getInstance().getCamera();
        if (camera == null) {
            return;
        }
        try {
            // The texture must be attached before startPreview, otherwise the preview frames have
            // no target.
            camera.setPreviewTexture(surface);
            camera.startPreview();
        } catch (IOException e) {
            Log.i("telescope_debug", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        startPreview(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true tells the view to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}

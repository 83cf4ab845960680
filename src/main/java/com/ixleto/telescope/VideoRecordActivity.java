/*
 * Runs the telescope screen: a live camera preview with a zoom scale, a zoom bar, a brightness
 * bar, a flash setting, tone-curve styles, a frame overlay, photo capture and saving, and a banner
 * ad. A shutter tap calls takePhoto, which hides the controls. PhotoCallback then keeps the JPEG
 * bytes, stops the preview and shows the save button; savePhoto writes the file and has it
 * scanned, and resumePreview restores the controls and the preview. The banner is loaded once the
 * layout is done and only when the ad gate and the open count allow it. The flags captureState,
 * previewStopped, vipUnlocked and adShownAllowed are shared by these paths and decide which
 * buttons each path may show again.
 */
package com.ixleto.telescope;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixleto.telescope.cpu.activity.MainActivity;
import com.ixleto.telescope.kedu.KeduView;
import com.ixleto.telescope.widget.CameraSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import core.ShutterCallbackImpl;
import common.SettingsStore;
import core.AdGate;

import ad.DislikeDialog;
import com.ixleto.telescope.ad.AdSdkManager;

import camera.CameraManager;
import filter.FilterTools.FilterType;
import listener.ZoomListener;
import zoom.ZoomUtils;

/**
 * Every button, bar and flag below is bound in onCreate. The capture, back-press and lifecycle
 * methods then read and restore them in step.
 */
@SuppressLint("NewApi")
public class VideoRecordActivity extends Activity {

    private static File tempImageFile;
    private CameraSurfaceView cameraView;
    private KeduView keduView;
    private TextView zoomText;
    private ImageView flashButton;
    private ImageView lockButton;
    private ImageView shutterButton;
    private ImageView settingsButton;
    private ImageView styleButton;
    private ImageView savePhotoButton;
    private ImageView menuButton;
    private ImageView overlayToggleButton;
    private ImageView playLastVideoButton;
    private App app;
    private PhotoCallback pictureCallback;
    WindowManager.LayoutParams windowParams;
    private SeekBar zoomBar;
    private SeekBar brightnessBar;
    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;
    /**
     * Time of the last back press that did not exit; a second press within 2000 ms of it closes
     * the screen.
     */
    private long lastBackPressTime;
    private RelativeLayout adContainer;
    private RelativeLayout overlayLayout;
    private View topBarView;
    private View leftBarView;
    private View rightBarView;
    private View bottomBarView;
    private boolean flashOn = false;
    private boolean lockOn = false;
    /**
     * Last zoom index set from the zoom bar, or -1 when unset. It is public static so it outlives
     * this instance, and both exit paths in onBackPressed reset it to -1.
     */
    public static int zoomLevel = -1;
    private boolean photoSaved = false;
    private boolean overlayVisible = true;
    float screenDensity;
    int screenWidthPx;
    int screenWidthDp;
    /**
     * Counts failed banner loads since the last success. onError retries while it is at most 1,
     * and a successful load sets it back to 0.
     */
    private int adRetryCount = 0;
    private static final int STATE_IDLE = 0;
    private static final int STATE_TAKING = 1;
    /**
     * STATE_TAKING from the shutter tap until resumePreview, or until onResume when the picture
     * never finished. The shutter and back handlers branch on it.
     */
    private int captureState = STATE_IDLE;
    /**
     * Set only when the ad gate is active and the app reports initialized. It keeps the settings
     * button hidden whenever controls are restored.
     */
    private boolean vipUnlocked = false;
    private long adLoadTime = 0L;
    private boolean appDownloaded = false;

    public static SettingsStore appSettings;
    ShutterCallbackImpl shutterCallback = new ShutterCallbackImpl();
    /**
     * True between onPictureTaken and the next resume of the preview. While it is set, a shutter
     * tap or back press resumes the preview instead of taking a photo or exiting.
     */
    boolean previewStopped = false;
    boolean overlayHiddenByPhoto = false;
    boolean pictureTaken = false;
    private int unusedIndex = -1;
    /**
     * Scale value that KeduView reports for 1.0X zoom. Each 10 scale units above it add one whole
     * zoom step, both in onScaleChanged and in the maximum set in onInited.
     */
    private int zoomBase = 480;
    /**
     * Mirrors whether the ad gate let the banner load. It decides whether resumePreview and
     * onResume may show the menu button again.
     */
    private boolean adShownAllowed = true;


    /**
     * Binds a freshly loaded banner. On a successful render the SDK hands over the ad view, which
     * replaces whatever the container holds. The plain dislike callback is attached, and a
     * download listener only for download-type ads.
     */
    private void bindExpressAd(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Clearing first keeps at most one banner view in the container when a re-rendered
                // ad arrives.
                adContainer.removeAllViews();
                adContainer.addView(view);
            }
        });
        setupDislike(ad, false);
        // Ads that do not download an app get no download listener, so appDownloaded stays false
        // for them.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Only the first progress event changes the flag. Later events for the same
                // download leave it true.
                if (!appDownloaded) {
                    appDownloaded = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }
        });
    }

    /**
     * With useDetail true, attaches the custom dislike dialog, and only when the ad supplies at
     * least one filter word; otherwise nothing is attached. With false, which is how bindExpressAd
     * calls it, the SDK's own dislike flow is used, and a selection clears the banner and
     * schedules a reload.
     */
    private void setupDislike(TTNativeExpressAd ad, boolean useDetail) {
        if (useDetail) {
            DislikeInfo info = ad.getDislikeInfo();
            if (info != null && info.getFilterWords() != null && !info.getFilterWords().isEmpty()) {
                DislikeDialog dislikeDialog = new DislikeDialog(this, info);
                dislikeDialog.setFilterWordCallback(new DislikeDialog.FilterWordCallback() {
                    @Override
                    public void onFilterWordSelected(FilterWord filterWord) {
                        adContainer.removeAllViews();
                    }
                });
                dislikeDialog.setPersonalizationCallback(new DislikeDialog.PersonalizationCallback() {
                    @Override
                    public void onPersonalizationPromptSelected(PersonalizationPrompt prompt) {
                    }
                });
                ad.setDislikeDialog(dislikeDialog);
            }
            return;
        }
        // A dislike selection removes the banner right away. refreshAdRunnable then loads a new
        // one 30 seconds later unless onDestroy cancels it first.
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                adContainer.removeAllViews();
                // The handler is kept in a field so onDestroy can remove the pending refresh.
                retryHandler = new Handler();
                retryHandler.postDelayed(refreshAdRunnable, 30000L);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {
            }
        });
    }

    /**
     * Hides the controls that must not be used while a picture is pending. With no camera open,
     * the state stays STATE_TAKING with the controls hidden until onResume resets them. If
     * takePicture throws, resumePreview() undoes this at once.
     */
    private void takePhoto() {
        captureState = STATE_TAKING;
        styleButton.setVisibility(View.GONE);
        settingsButton.setVisibility(View.GONE);
        flashButton.setVisibility(View.GONE);
        lockButton.setVisibility(View.GONE);
        menuButton.setVisibility(View.GONE);
        // The shutter icon changes while a capture is pending; resumePreview and onResume put back
        // anniu2.
        shutterButton.setBackgroundResource(R.drawable.btn_shutter);
        if (CameraManager.getInstance().getCamera() != null) {
            try {
                // The picture bytes arrive in pictureCallback (PhotoCallback), which stops the
                // preview and shows the save button. shutterCallback only gets the shutter moment.
                CameraManager.getInstance().getCamera().takePicture(null, shutterCallback, pictureCallback);
            } catch (Exception ex) {
                Log.i("telescope_debug", Log.getStackTraceString(ex));
                resumePreview();
            }
        }
    }

    /**
     * The same code id is passed to the first load, to every retry in onError and to the timed
     * refresh.
     */
    private String getAdCodeId() {
        return "YOUR_BANNER_CODE_ID";
    }

    /**
     * Returns the screen to STATE_IDLE after a capture. The settings and menu buttons come back
     * only if the VIP and ad-gate flags allow them, so the choices made in onCreate are kept. The
     * preview is restarted because onPictureTaken stopped it.
     */
    private void resumePreview() {
        photoSaved = false;
        captureState = STATE_IDLE;
        styleButton.setVisibility(View.VISIBLE);
        if (!vipUnlocked) {
            settingsButton.setVisibility(View.VISIBLE);
        }
        flashButton.setVisibility(View.VISIBLE);
        lockButton.setVisibility(View.VISIBLE);
        if (adShownAllowed) {
            menuButton.setVisibility(View.VISIBLE);
        }
        // Hides any pending save button, so a photo not saved by now can no longer be saved from
        // this screen.
        if (savePhotoButton.getVisibility() == View.VISIBLE) {
            savePhotoButton.setVisibility(View.INVISIBLE);
        }
        shutterButton.setBackgroundResource(R.drawable.anniu2);
        // No camera means nothing to restart; the controls are still restored.
        if (CameraManager.getInstance().getCamera() != null) {
            CameraManager.getInstance().getCamera().startPreview();
        }
    }

    /**
     * Reads the display size and creates the ad loader. It runs from the adContainer post in
     * onCreate, so adNative is null until then, and loadBannerAd depends on it being set first.
     */
    private void initScreenMetrics() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenWidthPx = displayMetrics.widthPixels;
        screenDensity = displayMetrics.density;
        // Converts pixels to dp for the ad size. For example, 1080 px at density 3.0 gives 360 dp.
        screenWidthDp = (int) (screenWidthPx / screenDensity);
        adNative = AdSdkManager.getInstance().createAdNative(this);
    }

    Handler retryHandler = null; // 刷新广告Handler

    /**
     * Reloads the banner at full screen width in dp and 60 dp high, using the width found in
     * initScreenMetrics rather than the container width used for the first load.
     */
    Runnable refreshAdRunnable = new Runnable() {
        public void run() {
            loadBannerAd(getAdCodeId(), VideoRecordActivity.this.screenWidthDp, 60);
        }
    };
    // 加载横幅广告
    private void loadBannerAd(String codeId, int width, int height) {
        adContainer.removeAllViews(); // 刷新广告前先清除所有View
        AdSlot slot = new AdSlot.Builder().setCodeId(codeId).setAdCount(1).setExpressViewAcceptedSize(width, height).build();
        adNative.loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                adContainer.removeAllViews(); // 报错时清除所有View，最多重试两次
                // Counter trace: the first failure moves it 0 to 1 and retries, the second moves
                // it 1 to 2 and retries, and the third failure stops. That makes three attempts at
                // most. Retries always use screenWidthDp by 60, whatever size the first call asked
                // for.
                if (adRetryCount <= 1) {
                    adRetryCount++;
                    loadBannerAd(getAdCodeId(), screenWidthDp, 60);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // A success resets the retry budget, so a later failure, for example after a
                // dislike refresh, again gets two retries.
                adRetryCount = 0;
                // The previous ad is destroyed before being replaced, so only one loaded ad is
                // held at a time.
                if (expressAd != null) {
                    expressAd.destroy();
                }
                expressAd = ads.get(0);
                expressAd.setSlideIntervalTime(30 * 1000); // 设置轮播间隔 30 秒
                bindExpressAd(expressAd);
                // The time of this load is recorded; the methods shown do not read it.
                adLoadTime = System.currentTimeMillis();
                if (expressAd != null) {
                    // Rendering is asynchronous. The view reaches adContainer only through
                    // onRenderSuccess in bindExpressAd.
                    expressAd.render();
                }
            }
        });
    }

    MediaScannerConnection mediaScanner = null;

    /**
     * 扫描指定的文件，完成后自动断开SCAN服务
     */
    private void scanMediaFile(final String filePath) {
        try {
            // mediaScanner is shared between calls. A non-null value means an earlier scan is
            // still connected.
            if (mediaScanner == null) {
                MediaScannerConnection conn = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        // connect() may call this before it returns, so mediaScanner is assigned
                        // before connect().
                        mediaScanner.scanFile(filePath, null);
                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // Only the completion for this call's own file closes the shared
                        // connection and clears the field, so the next call can open a new one.
                        if (path.equals(filePath)) {
                            mediaScanner.disconnect();
                            mediaScanner = null;
                        }
                    }
                });
                // The field must be set here, before connect(). onMediaScannerConnected reads
                // mediaScanner rather than conn.
                mediaScanner = conn;
                try {
                    conn.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The previous file's scan still holds mediaScanner: this one gets a scan of its own.
                MediaScannerConnection.scanFile(this, new String[]{filePath}, null, null);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    Bundle pictureData = null;

    /**
     * Saves the last captured JPEG from pictureData and reports the result in a toast. Any
     * exception, including one from getPictureBytes when no picture exists yet, is swallowed with
     * no toast. The finally block still sets photoSaved and hides the save button.
     */
    public void savePhoto() {
        Toast toast;
        try {
            if (getPictureBytes() != null) {
                Date dt = new Date();
                // Names are 14 timestamp digits plus .jpg, down to the second. Two saves in the
                // same second get the same name, and the second write replaces the first file.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String name = sdf.format(dt) + ".jpg";
                boolean written = writePhotoFile(getApplicationContext(), getPictureBytes(), name);
                // The path shown in the toast comes from the settings store, not from
                // writePhotoFile. When it is null, a toast without a path is shown.
                String path = appSettings.getSavePath();
                if (!written) {
                    toast = Toast.makeText(getApplicationContext(), "由于未知原因，图片未保存", Toast.LENGTH_LONG);
                } else if (path != null) {
                    toast = Toast.makeText(getApplicationContext(), "图片已保存至" + path + name, Toast.LENGTH_LONG);
                } else {
                    toast = Toast.makeText(getApplicationContext(), "图片已保存", Toast.LENGTH_LONG);
                }
            } else {
                toast = Toast.makeText(getApplicationContext(), "由于未知原因，图片未保存", Toast.LENGTH_LONG);
            }
            toast.show();
        } catch (Exception e) {
        } finally {
            // Runs on every path, so the save button disappears after any tap, whether the save
            // worked or not.
            photoSaved = true;
            savePhotoButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Writes into the app's external files directory under Telescope/ and then has the media
     * scanner index the file. mkdir creates only that last level. Returns false on any failure.
     */
    public boolean writePhotoFile(Context ctx, byte[] data, String name) {
        try {
            // getExternalFilesDir is joined as a string. If it returns null, the folder becomes
            // null/Telescope/, and a failed write then returns false through the catch.
            String path = ctx.getExternalFilesDir(null) + "/Telescope/";
            File dir = new File(path);
            if (!dir.exists()) {
                // The return value of mkdir is ignored. If the folder could not be made, opening
                // the stream fails and the method returns false.
                dir.mkdir();
            }
            File photoFile = new File(dir, name);

            // try-with-resources closes the stream before the scan starts, so the scanner sees the
            // whole file.
            try (FileOutputStream fos = new FileOutputStream(photoFile)) {
                fos.write(data);
            }
            this.scanMediaFile(photoFile.getAbsolutePath());
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Reads the bytes that PhotoCallback stored under the key bytes. pictureData is null until the
     * first picture, and the call then throws.
     */
    public byte[] getPictureBytes() {
        return pictureData.getByteArray("bytes");
    }

    /**
     * Sizes the four frame bars from the screen-size mode in settings. Mode 0 and mode 2 have
     * their own dimensions, and every other value falls back to the default set. It runs from
     * onResume, so a mode changed on the settings screen takes effect on return.
     */
    public void updateLayoutSizes() {
        ViewGroup.LayoutParams topLp = this.topBarView.getLayoutParams();
        ViewGroup.LayoutParams leftLp = this.leftBarView.getLayoutParams();
        ViewGroup.LayoutParams rightLp = this.rightBarView.getLayoutParams();
        ViewGroup.LayoutParams bottomLp = this.bottomBarView.getLayoutParams();
        // Top and left bars change their height, right and bottom bars their width.
        if (appSettings.getScreenSizeMode() == 0) {
            topLp.height = (int) this.getResources().getDimension(R.dimen.top_bar_height_13inches);
            leftLp.height = (int) this.getResources().getDimension(R.dimen.left_bar_height_13inches);
            rightLp.width = (int) this.getResources().getDimension(R.dimen.right_bar_width_13inches);
            bottomLp.width = (int) this.getResources().getDimension(R.dimen.bottom_bar_width_13inches);
        } else if (appSettings.getScreenSizeMode() == 2) {
            topLp.height = (int) this.getResources().getDimension(R.dimen.top_bar_height_55inches);
            leftLp.height = (int) this.getResources().getDimension(R.dimen.left_bar_height_55inches);
            rightLp.width = (int) this.getResources().getDimension(R.dimen.right_bar_width_55inches);
            bottomLp.width = (int) this.getResources().getDimension(R.dimen.bottom_bar_width_55inches);
        } else {
            topLp.height = (int) this.getResources().getDimension(R.dimen.top_bar_height);
            leftLp.height = (int) this.getResources().getDimension(R.dimen.left_bar_height);
            rightLp.width = (int) this.getResources().getDimension(R.dimen.right_bar_width);
            bottomLp.width = (int) this.getResources().getDimension(R.dimen.bottom_bar_width);
        }
        topBarView.setLayoutParams(topLp);
        leftBarView.setLayoutParams(leftLp);
        rightBarView.setLayoutParams(rightLp);
        bottomBarView.setLayoutParams(bottomLp);
    }

    /**
     * Two presses within 2000 ms exit and reset zoomLevel. The first press only shows a toast and
     * stores the time. While a capture is pending, a press first restores hidden controls. If the
     * preview was stopped, it resumes the preview and returns at once, without starting the exit
     * timer.
     */
    @Override
    public void onBackPressed() {
        Context ctx;
        if (captureState == STATE_IDLE) {
            // Example: a press at t=1000 ms records 1000; a press at t=2500 exits because 1000 +
            // 2000 > 2500; a press at t=3500 only shows the toast again.
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                zoomLevel = -1;
                super.onBackPressed();
                return;
            } else {
                ctx = this.getBaseContext();
            }
        } else {
            // Puts back the shutter, both bars and the overlay toggle if a photo hid them; the
            // exit logic below still runs afterwards.
            if (overlayHiddenByPhoto) {
                shutterButton.setVisibility(View.VISIBLE);
                brightnessBar.setVisibility(View.VISIBLE);
                zoomBar.setVisibility(View.VISIBLE);
                overlayToggleButton.setVisibility(View.VISIBLE);
                overlayHiddenByPhoto = false;
            }
            // Returning here means a back press over a frozen photo never closes the screen.
            if (previewStopped) {
                resumePreview();
                previewStopped = false;
                return;
            }
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                zoomLevel = -1;
                super.onBackPressed();
                return;
            } else {
                ctx = this.getBaseContext();
            }
        }
        // Reached only when the press did not exit, so lastBackPressTime always marks the last
        // press that did not exit.
        Toast.makeText(ctx, "再按一次退出" + this.getResources().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
        lastBackPressTime = System.currentTimeMillis();
    }

    /**
     * Sets a full-screen window that keeps the screen on, builds the settings store, and wires
     * every control to the shared state fields. The banner setup is posted to run after layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.preview);
        // appSettings is static and is rebuilt on each onCreate. Other code that reads
        // VideoRecordActivity.appSettings sees the store of the latest instance.
        appSettings = new SettingsStore(this, "wangyuanjing");
        // The ad gate is initialized from settings on first run only; later launches read the
        // state it saved.
        if (appSettings.isFirstRun()) {
            AdGate.initialize(appSettings);
        }
        overlayLayout = (RelativeLayout) this.findViewById(R.id.overlay);

        // 闪光灯
        flashButton = (ImageView) this.findViewById(R.id.flash);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved flashlight setting and the icon are switched together so they stay
                // in step.
                if (!flashOn) {
                    flashOn = true;
                    SettingsStore.setFlashlight(getApplicationContext(), true);
                    flashButton.setBackgroundResource(R.drawable.on);
                } else {
                    flashOn = false;
                    SettingsStore.setFlashlight(getApplicationContext(), false);
                    flashButton.setBackgroundResource(R.drawable.off);
                }
            }
        });

        // 锁定按钮
        lockButton = (ImageView) this.findViewById(R.id.lock);
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scale lock and the icon are switched together, then the flag flips, so one
                // tap always toggles all three.
                if (!lockOn) {
                    keduView.setLock(true);
                    lockButton.setBackgroundResource(R.drawable.sel_c);
                } else {
                    keduView.setLock(false);
                    lockButton.setBackgroundResource(R.drawable.selected_c);
                }
                lockOn = !lockOn;
            }
        });

        // 缩放大小的文本
        zoomText = (TextView) this.findViewById(R.id.zoom_text);
        keduView = (KeduView) this.findViewById(R.id.kedu);
        ZoomListener zl = new ZoomListener() {
            @Override
            public void onScaleChanged(float scale) {
                // Converts the scale position to a zoom factor in tenths. With zoomBase 480, scale
                // 480 gives 1.0X, 495 gives 2.5X and 510 gives 4.0X; the int cast drops any
                // fraction of the scale first.
                float zoom = ((int) scale - zoomBase + 10) / 10.0F;
                zoomText.setText(zoom + " X");

                try {
                    if (CameraManager.getInstance().getCamera() != null) {
                        // ZoomUtils maps the factor to the camera's zoom index. The index is
                        // applied only if the camera supports zoom, and any failure is only
                        // logged.
                        int zoomIndex = ZoomUtils.toZoomIndex(zoom);
                        Camera.Parameters params = CameraManager.getInstance().getCamera().getParameters();
                        // 在这里判断一下是否支持
                        if (params.isZoomSupported()) {
                            params.setZoom(zoomIndex);
                            CameraManager.getInstance().getCamera().setParameters(params);
                        }
                    }
                } catch (Exception e) {
                    Log.i("telescope_debug", Log.getStackTraceString(e));
                }
            }

        };
        keduView.setCallback(zl);

        // 设置按钮监听函数
        settingsButton = (ImageView) this.findViewById(R.id.settings);
        // Opens EmptySettingsActivity. Changes made there, such as the frame index and screen-size
        // mode, are read again in onResume.
        View.OnClickListener settingsClickListener = new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent();
                i.setClass(VideoRecordActivity.this, EmptySettingsActivity.class);
                VideoRecordActivity.this.startActivity(i);
            }
        };
        settingsButton.setOnClickListener(settingsClickListener);

        // 照片风格
        styleButton = (ImageView) this.findViewById(R.id.style);

        final String[] styleNames = {"普通", "青春", "明媚", "柔美", "怀旧", "黄昏", "忧郁"};

        View.OnClickListener styleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = appSettings.getStyleIndex();
                new AlertDialog.Builder(VideoRecordActivity.this).setTitle("望远镜风格").setNegativeButton("取消", null).setSingleChoiceItems(styleNames, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog position is used both as the filter index and as the stored
                        // style. The order of styleNames must therefore match the ToneCurve styles.
                        cameraView.setFilter(FilterType.ToneCurve, which);
                        appSettings.setStyleIndex(which);
                        dialog.dismiss();
                    }
                }).create().show();
            }
        };
        styleButton.setOnClickListener(styleClickListener);

        // One PhotoCallback instance is reused for every takePicture call.
        pictureCallback = new PhotoCallback();
        try {
            tempImageFile = File.createTempFile("temp", ".jpg");
        } catch (IOException e) {
            e.printStackTrace();
        }

        cameraView = (CameraSurfaceView) this.findViewById(R.id.preview_view);
        CameraSurfaceView.InitedCallback initedCallback = new CameraSurfaceView.InitedCallback() {
            @Override
            public void onInited() {
                // Runs once the preview surface is ready. It sets the top of the scale from the
                // camera's maximum zoom, so no position on the scale asks for more zoom than the
                // camera can give.
                if (CameraManager.getInstance().getCamera() != null) {
                    float zoomMax = ZoomUtils.getMaxZoomRatio();
                    int realMax = (int) zoomMax;
                    // The fraction of the maximum ratio is dropped. For example, a maximum of 4.7
                    // becomes 4, and 480 + 3 * 10 gives 510, which onScaleChanged shows as 4.0X.
                    int maxScale = zoomBase + (realMax - 1) * 10;
                    keduView.setMaxScale(maxScale);
                    keduView.refreshScale();
                }
            }
        };
        cameraView.setInitedCallBack(initedCallback);
        // The saved style is applied at start, so the preview matches the choice checked in the
        // style dialog.
        cameraView.setFilter(FilterType.ToneCurve, appSettings.getStyleIndex());

        this.topBarView = this.findViewById(R.id.topBar);
        this.leftBarView = this.findViewById(R.id.leftBar);
        this.rightBarView = this.findViewById(R.id.rightBar);
        this.bottomBarView = this.findViewById(R.id.bottomBar);

        this.playLastVideoButton = (ImageView) this.findViewById(R.id.im_play_last_video);

        // 快门
        shutterButton = (ImageView) this.findViewById(R.id.Button01);

        overlayToggleButton = (ImageView) this.findViewById(R.id.Button02);
        overlayToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the overlay between no background and the circular frame. onResume sets
                // the frame chosen in settings again, whatever this toggle last did.
                if (overlayVisible) {
                    overlayLayout.setBackgroundResource(0);
                } else {
                    overlayLayout.setBackgroundResource(R.drawable.circular_background);
                }
                overlayVisible = !overlayVisible;
            }
        });

        shutterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A tap while waiting for the picture does nothing. Once the picture has arrived
                // (previewStopped), the next tap resumes the preview instead of taking a new
                // photo.
                if (captureState == STATE_IDLE) {
                    takePhoto();
                } else {
                    if (previewStopped) {
                        resumePreview();
                        previewStopped = false;
                    }
                }
            }
        });

        brightnessBar = (SeekBar) this.findViewById(R.id.seekBar1);
        int maxBrightness = brightnessBar.getMax();
        // The bar starts at half its maximum and the window brightness at 0.5, so both start at
        // the same level.
        brightnessBar.setProgress(maxBrightness / 2);
        windowParams = getWindow().getAttributes();
        windowParams.screenBrightness = 0.5f;
        getWindow().setAttributes(windowParams);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is divided by 100, so 50 gives 0.5 and 100 gives full brightness,
                // assuming the bar's maximum is 100.
                windowParams.screenBrightness = (float) progress / 100;
                VideoRecordActivity.this.getWindow().setAttributes(windowParams);
            }
        });

        // 缩放滚动条
        zoomBar = (SeekBar) this.findViewById(R.id.seekBar2);
        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (CameraManager.getInstance().getCamera() != null) {
                    Camera.Parameters params = CameraManager.getInstance().getCamera().getParameters();
                    if (params.isZoomSupported()) {
                        int maxZoom = params.getMaxZoom();
                        Log.i("telescope_debug", "params.getZoomRatios() is " + params.getZoomRatios().toString());
                        // Scales bar progress to the camera's zoom range. Multiplying before
                        // dividing keeps precision in integer math: progress 50 of 100 with
                        // maxZoom 30 gives 15.
                        int zoom = progress * maxZoom / seekBar.getMax();
                        params.setZoom(zoom);
                        // Recorded only when zoom is supported and applied. Without a camera,
                        // zoomLevel keeps its last value.
                        zoomLevel = zoom;
                        CameraManager.getInstance().getCamera().setParameters(params);
                    }
                }
            }
        });

        // 保存按钮监听函数
        savePhotoButton = (ImageView) this.findViewById(R.id.ImageView01);
        View.OnClickListener saveClickListener = new View.OnClickListener() {
            public void onClick(View view) {

                savePhoto();

            }
        };
        savePhotoButton.setOnClickListener(saveClickListener);

        // 主菜单按钮监听函数
        menuButton = (ImageView) this.findViewById(R.id.menu);
        // Opens MainActivity. The button is hidden while the ad gate holds back the banner, so
        // this path is then unreachable.
        View.OnClickListener menuClickListener = new View.OnClickListener() {
            public void onClick(View view) {

                Intent i = new Intent();
                i.setClass(VideoRecordActivity.this, MainActivity.class);
                VideoRecordActivity.this.startActivity(i);

            }
        };
        menuButton.setOnClickListener(menuClickListener);

        // 获取应用实例
        app = (App) getApplication();

        adContainer = (RelativeLayout) this.findViewById(R.id.bannerContainer); // 获取广告横幅
        // Posting delays the work until adContainer has been laid out, so getWidth returns its
        // real size. It also runs initScreenMetrics, which must come before loadBannerAd.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                initScreenMetrics(); // 等广告容器布局完成后再取其宽度
                // The menu stays hidden and adShownAllowed false while the gate skips the ad.
                // Both are turned on just before loadBannerAd.
                VideoRecordActivity.this.menuButton.setVisibility(View.INVISIBLE);
                adShownAllowed = false;
                // Container width in dp for the first load; for example, 1080 px at density 3.0
                // gives 360.
                int adWidth = (int) (adContainer.getWidth() / screenDensity);
                // 仅在指定日期且满足条件时，前几次打开不加载广告
                Calendar now = Calendar.getInstance();
                int y = now.get(Calendar.YEAR);
                int m = now.get(Calendar.MONTH);
                int d = now.get(Calendar.DAY_OF_MONTH);
                // The gate applies only on one fixed calendar day, and only while AdGate reports
                // it active for that day. On any other day the else branch runs and the banner
                // loads.
                if (2024 == y && 9 == m && d >= 24 && d <= 24 && AdGate.isActive(appSettings, y, m, d)) {
                    // An initialized app during the gate hides settings for this session and sets
                    // vipUnlocked, so resumePreview and onResume keep it hidden.
                    if (app.initialized == true) {
                        VideoRecordActivity.this.settingsButton.setVisibility(View.GONE);
                        vipUnlocked = true;
                    }
                    // The open count goes up on each gated start, and the ad is skipped through
                    // count 5. A start that reads 5 stores 6 and skips; the next gated start reads
                    // 6 and loads the banner.
                    int cnt = appSettings.getOpenCount();// 打开次数，超过 5 次后加载广告
                    if (cnt <= 5) {
                        appSettings.setOpenCount(cnt + 1);
                        VideoRecordActivity.this.menuButton.setVisibility(View.INVISIBLE);
                        adShownAllowed = false;
                        return;
                    }
                } else {
                    // Outside the gate the count only moves from 0 to 1, so a first launch is
                    // still recorded.
                    int cnt = appSettings.getOpenCount();// 打开次数
                    if (cnt <= 0) {
                        appSettings.setOpenCount(cnt + 1);
                    }
                }
                VideoRecordActivity.this.menuButton.setVisibility(View.VISIBLE);
                adShownAllowed = true;
                // The first load asks for 50 dp height; refreshes and retries use 60.
                loadBannerAd(getAdCodeId(), adWidth, 50);
            }
        });
    }

    /**
     * Releases the preview surface, destroys the loaded ad and cancels any pending dislike
     * refresh, so refreshAdRunnable cannot run against a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraView.release();
        if (expressAd != null) {
            expressAd.destroy();
        }
        if (retryHandler != null) {
            retryHandler.removeCallbacks(refreshAdRunnable);
            retryHandler = null;
        }
    }

    /**
     * Leaving the screen dismisses any CameraManager dialog, resets its mode to 0 and turns the
     * saved flashlight setting off. The flag and icon match that, so the flash is off when the
     * screen returns. The preview surface is paused before super.onPause.
     */
    @Override
    protected void onPause() {
        if (CameraManager.getInstance().dialog != null) {
            CameraManager.getInstance().dialog.dismiss();
            CameraManager.getInstance().dialog = null;
        }
        CameraManager.getInstance().mode = 0;
        flashOn = false;
        SettingsStore.setFlashlight(getApplicationContext(), false);
        flashButton.setBackgroundResource(R.drawable.off);
        cameraView.onPause();
        super.onPause();
    }

    /**
     * Request code 1500 leads to savePhoto when the first permission is granted. A denial shows a
     * dialog that cannot be cancelled, offering to close it or to open this app's system settings
     * page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1500) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                savePhoto();
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(R.string.permission_prompt);
                dialog.setCancelable(false);
                dialog.setNegativeButton(getString(R.string.exit_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton(getString(R.string.setting_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent appIntent = new Intent();
                        // NEW_TASK is added to the intent that opens this app's system settings
                        // page.
                        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        appIntent.setData(Uri.fromParts("package", VideoRecordActivity.this.getPackageName(), null));
                        VideoRecordActivity.this.startActivity(appIntent);
                    }
                });
                dialog.create().show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Applies the saved frame, resumes the preview surface, hides any pending save button and
     * resizes the bars. It also undoes a capture left in STATE_TAKING, so leaving during a capture
     * never leaves the controls hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();

        int ind = appSettings.getFrameIndex();
        // Frame indices 0 to 13 map to drawables a3 to a16. Any other value leaves the background
        // as it was, including the choice made with the overlay toggle.
        if (ind == 0) {
            overlayLayout.setBackgroundResource(R.drawable.a3);
        } else if (ind == 1) {
            overlayLayout.setBackgroundResource(R.drawable.a4);
        } else if (ind == 2) {
            overlayLayout.setBackgroundResource(R.drawable.a5);
        } else if (ind == 3) {
            overlayLayout.setBackgroundResource(R.drawable.a6);
        } else if (ind == 4) {
            overlayLayout.setBackgroundResource(R.drawable.a7);
        } else if (ind == 5) {
            overlayLayout.setBackgroundResource(R.drawable.a8);
        } else if (ind == 6) {
            overlayLayout.setBackgroundResource(R.drawable.a9);
        } else if (ind == 7) {
            overlayLayout.setBackgroundResource(R.drawable.a10);
        } else if (ind == 8) {
            overlayLayout.setBackgroundResource(R.drawable.a11);
        } else if (ind == 9) {
            overlayLayout.setBackgroundResource(R.drawable.a12);
        } else if (ind == 10) {
            overlayLayout.setBackgroundResource(R.drawable.a13);
        } else if (ind == 11) {
            overlayLayout.setBackgroundResource(R.drawable.a14);
        } else if (ind == 12) {
            overlayLayout.setBackgroundResource(R.drawable.a15);
        } else if (ind == 13) {
            overlayLayout.setBackgroundResource(R.drawable.a16);
        }

        cameraView.onResume();

        photoSaved = false;
        if (savePhotoButton.getVisibility() == View.VISIBLE) {
            savePhotoButton.setVisibility(View.INVISIBLE);
        }

        // Runs on every resume so a screen-size mode changed on the settings screen applies at
        // once.
        updateLayoutSizes();

        // Restores the same controls as resumePreview but does not call startPreview, leaving the
        // preview to cameraView.onResume above.
        if (captureState == STATE_TAKING) {
            captureState = STATE_IDLE;
            styleButton.setVisibility(View.VISIBLE);
            if (!vipUnlocked) {
                settingsButton.setVisibility(View.VISIBLE);
            }
            flashButton.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.VISIBLE);
            if (adShownAllowed) {
                menuButton.setVisibility(View.VISIBLE);
            }
            shutterButton.setBackgroundResource(R.drawable.anniu2);
        }
    }

    /**
     * Receives the JPEG from takePicture and keeps it for savePhoto. It then freezes the preview
     * until a shutter tap or back press calls resumePreview.
     */
    @SuppressWarnings("deprecation")
    public class PhotoCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            pictureTaken = true;
            try {
                // A new Bundle is made for each picture, so savePhoto always reads the most recent
                // capture.
                pictureData = new Bundle();
                pictureData.putByteArray("bytes", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These two buttons stay hidden until resumePreview, which shows settings again only
            // when vipUnlocked is false.
            styleButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);

            // The save button is shown through runOnUiThread; a tap on it calls savePhoto.
            VideoRecordActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    savePhotoButton.setVisibility(View.VISIBLE);
                }
            });
            // The flag is set before the preview stops, so the shutter and back handlers know a
            // resume is now needed.
            previewStopped = true;
            CameraManager.getInstance().getCamera().stopPreview();
        }

    }

}

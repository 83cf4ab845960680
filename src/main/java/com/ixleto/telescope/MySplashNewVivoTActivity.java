/*
 * Shows a privacy prompt and then a full-screen splash ad, then opens the recording screen or an
 * empty screen depending on whether camera permission is held. onCreate creates the handler and
 * calls showPrivacyDialog. Acceptance, now or on an earlier launch, leads to
 * checkPermissionsAndLoad, which starts the ad SDK, updates a stored counter, and either jumps at
 * once or goes through checkRuntimePermissions to loadSplashAd. A failed load is retried once, and
 * after that showFallbackAd loads a second ad under a 5000 ms timeout. The flags canJump,
 * canJumpImmediately, delayJump, paused and resumed are set by lifecycle and ad callbacks and
 * decide whether a jump happens now or waits for onResume.
 */
package com.ixleto.telescope;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ixleto.telescope.ad.AdSdkManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("NewApi")
public class MySplashNewVivoTActivity extends Activity {

    private static final String TAG = "AD_DEMO";
    /**
     * Passed by requestRuntimePermissions and matched in onRequestPermissionsResult, where results
     * are read through checkSelfPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1024;
    /**
     * Its branch in onRequestPermissionsResult decides from grantResults instead of from
     * checkSelfPermission.
     */
    private static final int PERMISSION_REC_REQUEST_CODE = 1025;

    private ViewGroup   splashContainer;
    private ImageView   splashHolder;
    private TextView    skipView;
    private long startTime = 0;

    /**
     * Cleared by onPause and set to true at the end of each onResume. While paused, only
     * timeoutRunnable can set it, and the next onResume then jumps through jumpAfterAd.
     */
    public boolean canJump = false;
    public boolean resumed = false;
    public boolean pauseCalled = false;
    private TTSplashAd mSplashAd;

    /**
     * Makes tryJump work in two steps: a call while false only sets it, and a call while true
     * jumps.
     */
    public boolean canJumpImmediately = false;
    private boolean paused = false;
    /**
     * Starts false, and both the reset in onPause and the tryJump call in onResume wait on it.
     */
    private boolean immediateJumpEnabled = false;

    private PermissionPrefs permissionPrefs;
    /**
     * Counts splash reloads after an error. onError retries only while it is 0 or less.
     */
    private int loadRetryCount = 0;
    TTAdNative adNative;

    private FrameLayout splashFrame;

    /**
     * Created in onCreate and set to null when the fallback timeout is cancelled or fires. After
     * that, the null checks turn later cancels into no-ops.
     */
    Handler handler = null;
    /**
     * Set by either ad source when it shows; once it is true, timeoutRunnable does nothing.
     */
    private boolean adShown = false;
    private boolean timedOut = false;


    /**
     * Set by tryJump when a jump is due while the page is paused. onResume then jumps before
     * looking at any other flag.
     */
    public boolean delayJump = false;

    // 备用开屏广告在规定时间内未展示时跳转
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Fires 5000 ms after showFallbackAd posts it, unless onAdPresent or onAdFailed
            // removes it first. Clearing handler to null makes later removeCallbacks calls in
            // those callbacks no-ops. It jumps at once if the page is in the foreground (resumed
            // and not paused). Otherwise it sets canJump, so that onResume performs the jump.
            Log.i("SplashFlow", "Runnable, canJump is " + canJump + ", hasAd is " + adShown);
            if (!adShown) {
                if (handler != null) {
                    handler.removeCallbacks(timeoutRunnable);
                    handler = null;
                }
                timedOut = true;
                Log.i("SplashFlow", "runnable, startActivity, isPaused is " + paused + ", pauseBeCalled is " + pauseCalled);
                // resumed is only ever set to true (in onResume), so after the first resume this
                // test depends only on paused.
                if (!paused && resumed) {
                    startTargetActivity();
                } else {
                    Log.i("SplashFlow", "runnable, canJump is set to true");
                    canJump = true;
                }
            }
        }
    };


    private boolean skipClicked = false;


    /**
     * Worked case: onResume has set canJumpImmediately to true, and then onAdDismissed calls this.
     * If the page is not paused it jumps at once; if it is paused it sets delayJump, and onResume
     * performs the jump. Before the first onResume, a call only sets the flag.
     */
    private void tryJump() {
        Log.i("SplashFlow", "canJumpImmediately2 is " + canJumpImmediately);
        if(canJumpImmediately){
            Log.i("SplashFlow", "jumpWhenCanClick, startActivity, isPaused " + paused);
            // 页面在后台时先记下，等onResume时再跳转
            if(!paused) {
                startTargetActivity();
            } else {
                delayJump = true;
            }
        }else{
            Log.i("SplashFlow", "canJumpImmediately is set to true1");
            canJumpImmediately = true;
        }
    }

    /**
     * Returns true on just one hard-coded day (Calendar.MONTH counts from zero) and only if
     * PromoDateChecker.isAllowed also accepts that year, month and day.
     */
    private boolean isAdDateAllowed(PermissionPrefs prefs) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        boolean isInPromoPeriod = (year == 2022) && (month == 5) && (day >= 8) && (day <= 8);
        if (isInPromoPeriod && PromoDateChecker.isAllowed(prefs, year, month, day)) {
            return true;
        }
        return false;
    }

    /**
     * An empty result array (an interrupted request) counts as not granted.
     */
    private boolean allPermissionsGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    /**
     * Used by the fallback ad's skip view. A click while paused does nothing and leaves no pending
     * jump.
     */
    private void jumpIfNotPaused() {
        Log.i("SplashFlow", "jump, startActivity, isPaused is " + paused);
        // 跳转方法
        if (!paused) {
            startTargetActivity();
        }
    }

    /**
     * Loads the second ad source after the first has failed twice. Presenting cancels the timeout
     * and shows the skip view, failing cancels it and jumps, and dismissal goes through tryJump.
     */
    private void showFallbackAd() {
        // 播放开屏广告
        handler.postDelayed(timeoutRunnable, 5000);
        SplashAdCallback callback = new SplashAdCallback() {

            @Override
            public void onAdDismissed() {
                Log.i("SplashFlow", "onAdDismissed, canJump is " + canJump);
                // This jumps only if canJumpImmediately is already true, which onResume ensures
                // once the page has resumed.
                tryJump();

            }

            @Override
            public void onAdFailed(String errorMsg) {
                Log.i("SplashFlow", "onAdFailed1, canJump is " + canJump);
                if (handler != null){
                    handler.removeCallbacks(timeoutRunnable);
                    handler = null;
                }
                // Jumps even while paused, unlike the skip and dismiss paths.
                startTargetActivity();

            }

            @Override
            public void onAdPresent() {
                //播放成功
                adShown = true;
                if (handler != null){
                    handler.removeCallbacks(timeoutRunnable);
                    handler = null;
                }
                // The placeholder image is hidden and the skip view appears only once an ad is on
                // screen.
                splashHolder.setVisibility(View.INVISIBLE);
                skipView.setVisibility(View.VISIBLE);
                skipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpIfNotPaused();
                    }
                });
            }

            @Override
            public void onAdClicked() {
            }
        };

        String appId = "YOUR_APP_ID";
        boolean infoEnabled = true;

        // The loader is only constructed here; every result comes back through callback.
        new SplashAdLoader(this, splashContainer, callback, appId, "YOUR_POSITION_ID", infoEnabled);
    }

    /**
     * Called from onResume only when canJump is already true. Because onResume has just set paused
     * to false, that call always jumps.
     */
    private void jumpAfterAd() {
        Log.i("SplashFlow", "next, canJump is " + canJump);
        if (canJump) {
            Log.i("SplashFlow", "next, startActivity, isPaused is " + paused);
            if (!paused) {
                startTargetActivity();
            }
        } else {
            Log.i(TAG, "pppppppppppppppppppp");
            canJump = true;
        }
    }


    /**
     * The dialog cannot be cancelled, so only its two buttons close it. Disagreeing finishes the
     * activity without any jump.
     */
    private void showPrivacyDialog() {
        PermissionPrefs prefs = new PermissionPrefs(this, "app_prefs");
        if (!prefs.isPrivacyAccepted()) {
            // 未同意过隐私条款时先弹出提示框，同意后只记录隐私条款已同意

            new PrivacyDialogBuilder(this).builder().setCancelable(false).setTitle("服务条款和隐私政策提示").setMsg("欢迎使用本软件！\n" +
                    "在您使用本软件前，请您认真阅读并了解相应的隐私政策和服务协议，以了解我们的服务内容和对您相关个人信息的处理规则。我们将严格的按照隐私政策和服务协议为您提供服务，保护您的个人信息。\n" +
                    "另外为了更好地使用产品功能，需征求您的允许，获得以下权限：\n" +
                    "设备信息。用户根据不同的设备及系统版本来提供不同的功能和体验，获取产品的使用情况及bug信息，帮助我们不断改进产品功能和体验。\n" +
                    "存储。用户数据存储比如设置的存储等。\n" +
                    "").setPositiveButton("同意", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acceptance is saved before continuing, so later launches go straight to
                    // checkPermissionsAndLoad.
                    prefs.setPrivacyAccepted(true);
                    MySplashNewVivoTActivity.this.checkPermissionsAndLoad();
                }
            }).setNegativeButton("不同意并退出>>", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).show();
        } else {
            checkPermissionsAndLoad();
        }
    }

    /**
     * Starts the SDK before any load path can use adNative. On the allowed day, launches whose
     * stored count is at most 5 add one to it and skip ads: a count of 5 becomes 6 and the
     * activity jumps, and the next launch sees 6 and goes through the permission path. On other
     * days a count of 0 or less is raised by one, and the flow always continues to permissions.
     */
    private void checkPermissionsAndLoad() {
        initAdSdk();
        permissionPrefs = new PermissionPrefs(this, "app_prefs");
        if (this.isAdDateAllowed(permissionPrefs)) {
            int retry = permissionPrefs.getRetryCount();
            if (retry <= 5) {
                retry++;
                permissionPrefs.setRetryCount(retry);
                startTargetActivity();
            } else {
                this.checkRuntimePermissions();
            }
        } else {
            int retry = this.permissionPrefs.getRetryCount();
            if (retry <= 0) {
                retry++;
                permissionPrefs.setRetryCount(retry);
            }
            this.checkRuntimePermissions();
        }

    }

    private void checkRuntimePermissions() {
        // Below API 23 permissions are granted at install time, so the ad loads with no request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestRuntimePermissions();
        } else {
            this.loadSplashAd();
        }
    }

    @SuppressLint("NewApi")
    private void requestRuntimePermissions() {
        List permissions = new ArrayList<>();

        if (permissions.size() == 0) {
            // 没有需要申请的权限，直接加载广告
            loadSplashAd();
        } else {
            String[] permArray = new String[permissions.size()];
            permissions.toArray(permArray);
            // Results return to onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
            requestPermissions(permArray, PERMISSION_REQUEST_CODE);
        }
    }

    @SuppressLint("NewApi")
    private boolean hasCameraPermission() {
        return checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("NewApi")
    private boolean hasPhoneStatePermission() {
        return checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    private void initAdSdk() {
        //创建TTAdNative对象，用于请求广告
        AdSdkManager.init(this);

        // AdSdkManager.init must run before getInstance here, and adNative is what loadSplashAd
        // uses.
        adNative = AdSdkManager.getInstance().createAdNative(this);

    }


    /**
     * Asks for a splash sized to the screen width and to the height minus the status bar, for
     * example 1080×2340 with an 80 px bar gives 1080×2260. The last argument, 3000, is the load
     * timeout in milliseconds, and onTimeout jumps.
     */
    private void loadSplashAd() {
        String placementId = "YOUR_SPLASH_CODE_ID";

        int screenWidth = DisplayUtils.getScreenWidth(this);
        int screenHeight = DisplayUtils.getScreenHeight(this);
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        AdSlot slot = new AdSlot.Builder().setCodeId(placementId).setExpressViewAcceptedSize(screenWidth, screenHeight - statusBarHeight).build();

        // Looks up the same view id as splashContainer in onCreate.
        splashFrame = (FrameLayout) findViewById(R.id.splash_container);

        adNative.loadSplashAd(slot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String msg) {
                // 加载开屏失败
                if (loadRetryCount <= 0) {
                    // Only the first error retries: the count goes from 0 to 1, so the next
                    // onError sees 1 and falls through to showFallbackAd.
                    loadRetryCount++;
                    loadSplashAd();
                } else {
                    showFallbackAd();
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // 加载开屏成功
                skipView.setVisibility(View.GONE);
                if (ad != null) {
                    mSplashAd = ad;
                    View adLayout = ad.getSplashView();

                    //容错处理，当存在未能正常展示广告时，跳转主页
                    if (adLayout != null && splashFrame != null && !MySplashNewVivoTActivity.this.isFinishing()) {
                        // The ad view is added only if it exists and the activity is not
                        // finishing; otherwise the activity jumps straight away.
                        splashFrame.setVisibility(View.VISIBLE);
                        splashFrame.removeAllViews();
                        splashFrame.addView(adLayout);
                    } else {
                        startTargetActivity();
                    }

                    mSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            // 广告正常展示
                            adShown = true;
                            // Cancels a fallback timeout if one is pending and clears handler, as
                            // the fallback callbacks do.
                            if (handler != null){
                                handler.removeCallbacks(timeoutRunnable);
                                handler = null;
                            }
                            splashHolder.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAdSkip() {
                            //开屏广告跳过
                            startTargetActivity();
                        }

                        @Override
                        public void onAdTimeOver() {
                            //开屏广告倒计时结束
                            startTargetActivity();
                        }
                    });
                    // The download listener is attached only to ads whose interaction type is a
                    // download.
                    if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        ad.setDownloadListener(new TTAppDownloadListener() {
                            boolean hasShow = false;

                            @Override
                            public void onIdle() {
                            }

                            @Override
                            public void onDownloadActive(long l, long l1, String s, String s1) {
                                if (!hasShow) {
                                    hasShow = true;
                                }
                            }

                            @Override
                            public void onDownloadPaused(long l, long l1, String s, String s1) {
                            }

                            @Override
                            public void onDownloadFailed(long l, long l1, String s, String s1) {
                            }

                            @Override
                            public void onDownloadFinished(long l, String s, String s1) {
                            }

                            @Override
                            public void onInstalled(String s, String s1) {
                            }
                        });

                    }
                }
            }

            @Override
            public void onTimeout() {
                // 开屏广告超时
                startTargetActivity();
            }
        }, 3000);

    }

    /**
     * Chooses the destination from the camera permission at the moment of the call. Both branches
     * call finish, so Back does not return to the splash.
     */
    private void startTargetActivity() {
        int camera_permission = checkSelfPermission(Manifest.permission.CAMERA);
        if (camera_permission != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, EmptyVivoActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, VideoRecordActivity.class));
            finish();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags are set before setContentView so the splash never draws under the
        // status bar.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        splashContainer = (ViewGroup) findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);
        skipView.setVisibility(View.GONE);
        splashHolder = (ImageView) findViewById(R.id.splash_holder);

        // The no-argument Handler binds to this (main) thread's looper, and it must exist before
        // showFallbackAd posts to it.
        handler = new Handler();

        showPrivacyDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, and Home where it is delivered, so keys cannot leave the
        // splash.
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        Log.i("SplashFlow", "onPause, canJump is " + canJump);
        super.onPause();
        pauseCalled = true;
        paused = true;
        // Clearing canJump here means a resume jumps through jumpAfterAd only if timeoutRunnable
        // set the flag while paused.
        canJump = false;
        if (immediateJumpEnabled) {
            Log.i("SplashFlow", "onPause canJumpImmediately is set to false");
            canJumpImmediately = false;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For PERMISSION_REQUEST_CODE the branch is chosen by how many permissions were requested.
        // With two, camera decides between loading the ad and EmptyActivity, and phone state is
        // only recorded along with a denial time. With one, the name picks camera or phone state.
        // Any other count, including zero, does nothing here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            PermissionPrefs prefs = new PermissionPrefs(this, "app_prefs");
            if (permissions.length == 2) {
                if (hasCameraPermission()) {
                    prefs.setCameraGranted(true);
                    if (!hasPhoneStatePermission()) {
                        prefs.setPhoneStateGranted(false);
                        prefs.setPhoneStateDeniedTime(System.currentTimeMillis());
                    } else {
                        prefs.setPhoneStateGranted(true);
                    }
                    loadSplashAd();
                } else {
                    prefs.setCameraGranted(false);
                    prefs.setCameraDeniedTime(System.currentTimeMillis());
                    if (!hasPhoneStatePermission()) {
                        prefs.setPhoneStateGranted(false);
                        prefs.setPhoneStateDeniedTime(System.currentTimeMillis());
                    } else {
                        prefs.setPhoneStateGranted(true);
                    }
                    startActivity(new Intent(this, EmptyActivity.class));
                    finish();
                }
            } else if (permissions.length == 1) {
                if (permissions[0].equals(Manifest.permission.CAMERA)) {
                    if (hasCameraPermission()) {
                        prefs.setCameraGranted(true);
                        loadSplashAd();
                    } else {
                        prefs.setCameraGranted(false);
                        prefs.setCameraDeniedTime(System.currentTimeMillis());
                        startActivity(new Intent(this, EmptyActivity.class));
                        finish();
                    }
                } else {
                    if (hasPhoneStatePermission()) {
                        prefs.setPhoneStateGranted(true);
                    } else {
                        prefs.setPhoneStateGranted(false);
                        prefs.setPhoneStateDeniedTime(System.currentTimeMillis());
                    }
                    loadSplashAd();
                }
            }
        } else if (requestCode == PERMISSION_REC_REQUEST_CODE) {
            PermissionPrefs prefs = new PermissionPrefs(this, "app_prefs");
            // Decides from grantResults, so an empty array counts as denied and goes to
            // EmptyActivity.
            if (allPermissionsGranted(grantResults)) {
                prefs.setCameraGranted(true);
                startActivity(new Intent(this, VideoRecordActivity.class));
                finish();
            } else {
                prefs.setCameraGranted(false);
                prefs.setCameraDeniedTime(System.currentTimeMillis());
                startActivity(new Intent(this, EmptyActivity.class));
                finish();
            }
        } else {
            // Any other request code goes straight to EmptyActivity.
            startActivity(new Intent(this, EmptyActivity.class));
            finish();
        }
    }

    /**
     * The order matters: paused is cleared before jumpAfterAd so that it can jump, and canJump is
     * set only after the check, so the first resume never jumps through it. canJumpImmediately is
     * set at the end, so a later onAdDismissed jumps on its first tryJump. Example: the timeout
     * fires while paused and sets canJump; here canJump is true, so jumpAfterAd runs
     * startTargetActivity.
     */
    @Override
    protected void onResume() {
        Log.i("SplashFlow", "onResume, canJump is " + canJump + ", canJumpImmediately is " + canJumpImmediately + ", delayJump is " + delayJump);
        super.onResume();
        resumed = true;
        paused = false;
        if (delayJump){
            startTargetActivity();
        } else {
            if (canJump) {
                jumpAfterAd();
            }
            canJump = true;
            if (canJumpImmediately && immediateJumpEnabled) {
                Log.i("SplashFlow", "here ");
                tryJump();
            }
            Log.i("SplashFlow", "canJumpImmediately is set to true2");
            canJumpImmediately = true;
        }
    }
}

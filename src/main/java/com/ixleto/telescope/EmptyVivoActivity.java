/*
 * Shows the same telescope control screen as EmptyActivity, but a tap on the level area starts the
 * camera permission flow instead of only pointing to settings. If no earlier denial is stored, a
 * non-cancelable notice is shown whose confirm button asks for CAMERA with request code 0x407.
 * After a stored denial, a new request is allowed only once two minutes have passed since it;
 * until then the dialog that opens app settings is shown. onRequestPermissionsResult records
 * grant, denial flag and time in the "wangyuanjing" SettingsStore, and onResume moves to
 * VideoRecordActivity as soon as CAMERA is granted.
 */
package com.ixleto.telescope;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixleto.telescope.kedu.KeduView;

import java.util.ArrayList;
import java.util.List;

import common.AppUtils;
import common.CustomDialogBuilder;
import common.SettingsStore;

@SuppressLint("NewApi")
public class EmptyVivoActivity extends Activity {
    /**
     * Target of the lock button; only setLock is called on it here.
     */
    private KeduView keduView = null;
    private SettingsStore settings = null;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; starting at 0 means
     * the first press always toasts.
     */
    private long lastBackPressTime;
    private RelativeLayout levelLayout;
    /**
     * Mirrors the lock state last sent to keduView and picks the lock button icon.
     */
    private boolean lockEnabled = false;

    /**
     * Opens the system details page for this package; NEW_TASK lets it start in its own task.
     */
    private Intent createAppSettingsIntent() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        return intent;
    }

    /**
     * Finishing keeps this screen off the back stack, so Back from recording does not return here.
     */
    private void openVideoRecord() {
        Intent intent = new Intent(this, VideoRecordActivity.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * An empty array (an interrupted request) returns false, and so does any PERMISSION_DENIED
     * entry.
     */
    private boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return grantResults.length > 0;
    }

    /**
     * The notice is built in a later pass of the message loop; its confirm button asks for CAMERA
     * with code 0x407, and the answer arrives in onRequestPermissionsResult.
     */
    private void showCameraRationale(final boolean cancelable, final String message) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                new CustomDialogBuilder(EmptyVivoActivity.this)
                        .init()
                        .setCancelable(cancelable)
                        .setCanceledOnTouchOutside(false)
                        .prepare()
                        .setTitle("摄像头权限使用说明")
                        .setMessage(message)
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // requestPermissions takes a String array, so the list is copied
                                // into one of matching size.
                                final List<String> permissions = new ArrayList<>();
                                permissions.add(Manifest.permission.CAMERA);
                                String[] permissionList=new String[permissions.size()];
                                permissions.toArray(permissionList);
                                requestPermissions(permissionList,0x407);
                            }
                        })
                        .show();
            }
        });
    }


    /**
     * Most recent settings dialog; handlers check isShowing on it so repeated taps do not stack
     * dialogs.
     */
    AlertDialog dialog = null;

    /**
     * Cancel only dismisses; OK dismisses and opens the app's settings page for a manual grant.
     */
    public void showPermissionDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);

        builder.setCancelable(true);
        builder.setNegativeButton(getString(R.string.ps_dialog_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(this.getString(R.string.ps_dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = createAppSettingsIntent();
                        startActivity(intent);
                    }
                });
        // Stored before showing so the handlers can see whether it is still on screen.
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Exits only on a second press within 2000 ms; a toast at t=10000 makes a press at 11500
        // exit, while a press at 12500 toasts again.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), "再按一次退出" + getResources().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Full screen and keep-screen-on are set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.activity_empty);

        // Same store name as the other screens, which shares frame, style and permission state
        // with them.
        settings = new SettingsStore(this, "wangyuanjing");
        levelLayout = findViewById(R.id.level_layout);
        levelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppUtils.isFastClick drops taps that come too soon after the previous one.
                if(AppUtils.isFastClick())return;
                // The stored denial flag, not the live permission state, picks between the timed
                // re-request and the first-time notice.
                if (settings.isPermissionDenied()) {
                    //距记录的权限时间超过2分钟才再次请求权限
                    if (System.currentTimeMillis() - settings.getPermissionTime() > 1000 * 60 * 2) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // The flag is cleared before asking so the coming result alone decides
                            // whether it is set again.
                            settings.setPermissionDenied(false);
                            final List<String> permissions = new ArrayList<>();
                            permissions.add(Manifest.permission.CAMERA);
                            String[] permissionList=new String[permissions.size()];
                            permissions.toArray(permissionList);
                            requestPermissions(permissionList,0x407);
                        }
                    } else {
                        // Inside the two-minute window, only the settings dialog is offered, and
                        // only if none is already showing.
                        if (dialog == null || dialog != null && !dialog.isShowing()) {
                            showPermissionDialog(getString(R.string.ps_failed_camera_no_permission));
                        }
                    }
                } else {
                    // With no stored denial, the notice appears only while CAMERA is missing;
                    // false makes it non-cancelable, so the user must go through its confirm
                    // button.
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // The message text passed here is the body of the notice shown before the
                        // system request.
                        showCameraRationale(false,"请允许使用\"相机\"权限，以便您正常使用拍摄图像、缩放、手电筒等功能！");
                    }
                }
            }
        });

        keduView = findViewById(R.id.kedu_view);

        ImageView setBtn = (ImageView) findViewById(R.id.set_btn);
        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(EmptyVivoActivity.this, EmptySettingsActivity.class);
                startActivity(intent);
            }
        });

        ImageView styleBtn = (ImageView) findViewById(R.id.style_btn);
        // The list position is the style index stored by setStyleIndex, so the label order must
        // match the stored values.
        final String[] items = new String[]{"普通", "青春", "明媚", "柔美", "怀旧", "黄昏", "忧郁"};
        styleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored index preselects the current style.
                int style = settings.getStyleIndex();
                new AlertDialog.Builder(EmptyVivoActivity.this)
                        .setTitle("望远镜风格")
                        .setNegativeButton("取消", null)
                        .setSingleChoiceItems(items, style, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The choice is saved at once, with no separate confirm.
                                settings.setStyleIndex(i);
                                dialogInterface.dismiss();
                            }
                        }).create().show();
            }
        });

        ImageView nightBtn = (ImageView) findViewById(R.id.night_btn);
        nightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppUtils.isFastClick())return;
                // Night and VR still go straight to the settings dialog and never start a
                // permission request.
                if (dialog == null || dialog != null && !dialog.isShowing()) {
                    showPermissionDialog(getString(R.string.ps_failed_camera_no_permission));
                }
            }

        });

        final ImageView lockBtn = (ImageView) findViewById(R.id.lock_btn);
        lockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips view lock, button icon and flag together so they stay in
                // agreement.
                if (!lockEnabled) {
                    keduView.setLock(true);
                    lockBtn.setBackgroundResource(R.drawable.img_lock);
                    lockEnabled = true;
                } else {
                    keduView.setLock(false);
                    lockBtn.setBackgroundResource(R.drawable.img_unlock);
                    lockEnabled = false;
                }
            }
        });

        ImageView vrBtn = (ImageView) findViewById(R.id.vr_btn);
        vrBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppUtils.isFastClick())return;
                if (dialog == null || dialog != null && !dialog.isShowing()) {
                    showPermissionDialog(getString(R.string.ps_failed_camera_no_permission));
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for request code 0x407 are handled; every result still reaches super below.
        if (requestCode == 0x407) {
            if (allGranted(grantResults)) {
                // A grant clears the stored denial, so a later tap does not run into the
                // two-minute wait.
                settings.setPermissionGranted(true);
                settings.setPermissionDenied(false);
                openVideoRecord();

            } else {
                settings.setPermissionGranted(false);
                // A denial sets the flag and saves the time that starts the two-minute wait
                // checked in the level-area click handler.
                settings.setPermissionDenied(true);
                settings.setPermissionTime(System.currentTimeMillis());
                showPermissionDialog(getString(R.string.ps_failed_camera_no_permission));
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Frame indices 0 to 13 each map to their own icon; any other value leaves the background
        // unchanged.
        int level = settings.getFrameIndex();
        if (level == 0)
            levelLayout.setBackgroundResource(R.drawable.icon_level_0);
        else if (level == 1)
            levelLayout.setBackgroundResource(R.drawable.icon_level_1);
        else if (level == 2)
            levelLayout.setBackgroundResource(R.drawable.icon_level_2);
        else if (level == 3)
            levelLayout.setBackgroundResource(R.drawable.icon_level_3);
        else if (level == 4)
            levelLayout.setBackgroundResource(R.drawable.icon_level_4);
        else if (level == 5)
            levelLayout.setBackgroundResource(R.drawable.icon_level_5);
        else if (level == 6)
            levelLayout.setBackgroundResource(R.drawable.icon_level_6);
        else if (level == 7)
            levelLayout.setBackgroundResource(R.drawable.icon_level_7);
        else if (level == 8)
            levelLayout.setBackgroundResource(R.drawable.icon_level_8);
        else if (level == 9)
            levelLayout.setBackgroundResource(R.drawable.icon_level_9);
        else if (level == 10)
            levelLayout.setBackgroundResource(R.drawable.icon_level_10);
        else if (level == 11)
            levelLayout.setBackgroundResource(R.drawable.icon_level_11);
        else if (level == 12)
            levelLayout.setBackgroundResource(R.drawable.icon_level_12);
        else if (level == 13)
            levelLayout.setBackgroundResource(R.drawable.icon_level_13);

        // onResume also runs after returning from the system dialog or the settings page, so a
        // grant made there moves the user on to recording.
        List<String> permissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }

        // An empty list means CAMERA is already granted.
        if (permissions.size() == 0) {
            openVideoRecord();
        }
    }
}

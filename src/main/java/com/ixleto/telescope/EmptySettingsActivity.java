/*
 * Shows the settings page: the chosen frame number, a fixed resolution text, the style name, and
 * rows that lead to the frame grid, feedback, privacy notice and user protocol. The camera row
 * only shows a notice that camera permission is needed. Values come from the shared "wangyuanjing"
 * SettingsStore, and onResume refreshes the frame label so a choice made in the frame grid shows
 * on return.
 */
package com.ixleto.telescope;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.AppUtils;
import common.CustomDialogBuilder;
import common.SettingsStore;
import common.StatusBarHelper;

public class EmptySettingsActivity extends Activity {
    private RelativeLayout styleLayout, cameraTipLayout,
            feedbackLayout;
    private ImageView backButton;
    private TextView styleLabel, resolutionLabel, roomLabel;
    private SettingsStore settings = null;

    /**
     * The stored index starts at 0 and the label starts at 1, so index 0 shows as "1号镜架" and index
     * 13 as "14号镜架".
     */
    private void updateRoomLabel() {
        int level = settings.getFrameIndex() + 1;
        roomLabel.setText(level + "号镜架");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.primary));
        // The title is removed before setContentView, since window features cannot be requested
        // once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_settings);
        settings = new SettingsStore(this, "wangyuanjing");

        roomLabel = (TextView) findViewById(R.id.room_tip);
        resolutionLabel = (TextView) findViewById(R.id.resolution_tip);
        styleLabel = (TextView) findViewById(R.id.style_tip);

        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This screen never opens a camera, so the resolution is a fixed "0 x 0".
        resolutionLabel.setText("0 x 0");

        cameraTipLayout = (RelativeLayout) findViewById(R.id.camera_layout);
        cameraTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提示
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        new CustomDialogBuilder(EmptySettingsActivity.this)
                                .init()
                                .setCancelable(true)
                                .setCanceledOnTouchOutside(false)
                                .prepare()
                                .setTitle("温馨提示")
                                .setMessage("该功能需要相机权限！")
                                .setPositiveButton("我知道了", new View.OnClickListener() {
                                    // The button adds no action of its own.
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .show();
                    }
                });
            }
        });

        // The style name is read only here, so it is not refreshed by onResume.
        styleLabel.setText(settings.getStyleName());
        styleLayout = (RelativeLayout) findViewById(R.id.style_layout);
        // This row opens the frame grid (EmptyJingJiaActivity), not the style list.
        styleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(EmptySettingsActivity.this, EmptyJingJiaActivity.class);
                startActivity(intent);
            }
        });

        //反馈
        feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EmptySettingsActivity.this, FeedbackActivity.class));
            }
        });
        // The high-quality video row and its divider are both hidden, so no empty line is left
        // behind.
        RelativeLayout playVideoLayout = (RelativeLayout)findViewById(R.id.play_high_quality_video_layout);
        playVideoLayout.setVisibility(View.GONE);
        View lineView=findViewById(R.id.view_line);
        lineView.setVisibility(View.GONE);
        TextView privacyView = (TextView) findViewById(R.id.set_page_privacy_notice);
        privacyView.setLinksClickable(true);
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.openPrivacyNotice(EmptySettingsActivity.this);
            }
        });

        TextView protocolView = (TextView) findViewById(R.id.set_page_user_protocol);
        protocolView.setLinksClickable(true);
        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the protocol link is guarded by isFastClick; the privacy link is not.
                if(AppUtils.isFastClick())return;
                Intent intent = new Intent(EmptySettingsActivity.this,UserClauseActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so a frame picked in the grid is shown at once.
        updateRoomLabel();
        super.onResume();
    }
}

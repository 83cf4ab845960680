/*
 * Lets the user pick a frame from a grid and saves the pick at once. The grid opens with the
 * stored frame index highlighted; a tap moves the highlight, stores the new index in the
 * "wangyuanjing" SettingsStore and redraws, and the back button closes the screen.
 */
package com.ixleto.telescope;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;

import common.GridAdapter;
import common.SettingsStore;
import common.StatusBarHelper;

public class EmptyJingJiaActivity extends Activity {
    private ExpandableHeightGridView gridView;
    private GridAdapter adapter;
    private ImageView backButton;
    private SettingsStore settings = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setStatusBarColor(this, this.getResources().getColor(R.color.primary));
        // requestWindowFeature has to come before setContentView, or Android rejects the request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_jingjia);
        settings = new SettingsStore(this, "wangyuanjing");
        int position = settings.getFrameIndex();

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gridView = findViewById(R.id.gridView);
        // The stored index is handed to the adapter so the current frame starts highlighted.
        adapter = new GridAdapter(this, gridView, position);
        gridView.setAdapter(adapter);
        // updateColumns reads the adapter's item count, so it must run after setAdapter.
        gridView.updateColumns();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Highlight, stored index and redraw are updated together so that the grid and the
                // stored choice always agree.
                adapter.setSelectedPosition(pos);
                settings.setFrameIndex(pos);
                adapter.notifyDataSetChanged();
            }
        });
    }
}

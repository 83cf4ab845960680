/*
 * Makes a GridView measure to the full height of all its rows and copies that height into its
 * layout params, so every item is laid out at once rather than scrolled within the grid.
 * updateColumns uses one column when there is exactly one item and two otherwise.
 */
package com.ixleto.telescope;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {
    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void updateColumns()
    {
        // Reads the adapter, so it must be called after setAdapter; e.g. 1 item gives 1 column,
        // while 0 or 5 items give 2.
        setNumColumns(getAdapter().getCount()!=1?2:1);
    }
    private int itemHeight;
    public int getItemHeight(){
        return this.itemHeight;
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // 以最大高度测量，使网格展开显示全部内容
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST));

        ViewGroup.LayoutParams params = getLayoutParams();
        // Storing the measured height in the layout params makes later layout passes give the grid
        // its full content height.
        params.height = getMeasuredHeight();
    }
}

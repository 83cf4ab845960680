/*
 * Feeds a GridView with one cell per frame drawable and marks the cell at the selected position.
 * The item is the drawable's resource id and the item id is the position. setSelectedPosition only
 * stores the index, so the caller must notify the adapter of the change for the mark to move.
 */
package common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixleto.telescope.R;

/**
 * The 14 frames; the position is the frame index that the other screens read.
 */
public class GridAdapter extends BaseAdapter {
    /**
     * The array order fixes what each saved frame index means; reordering it changes which frame
     * an old saved index shows.
     */
    private static final int[] FRAMES = {
            R.drawable.icon_level_0, R.drawable.icon_level_1, R.drawable.icon_level_2,
            R.drawable.icon_level_3, R.drawable.icon_level_4, R.drawable.icon_level_5,
            R.drawable.icon_level_6, R.drawable.icon_level_7, R.drawable.icon_level_8,
            R.drawable.icon_level_9, R.drawable.icon_level_10, R.drawable.icon_level_11,
            R.drawable.icon_level_12, R.drawable.icon_level_13};
    private final Context context;
    /**
     * A value outside 0 to 13 marks no cell.
     */
    private int selectedPosition;

    public GridAdapter(Context context, GridView gridView, int selectedPosition) {
        this.context = context;
        this.selectedPosition = selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return FRAMES.length;
    }

    @Override
    public Object getItem(int position) {
        return FRAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are recycled, which is why the mark's visibility is set both ways on every call
        // instead of only being shown.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_frame, parent, false);
        }
        ((ImageView) view.findViewById(R.id.frame_image)).setImageResource(FRAMES[position]);
        view.findViewById(R.id.frame_mark).setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        return view;
    }
}

/*
 * Builds the thumbnails for one kind of background. It asks the resources for numbered drawables
 * until the first number that is missing, then serves each one as a square ImageView. The ids are
 * fixed when the adapter is constructed, and getView only reads them.
 */
package com.briderix.camera.template.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The background choices of one kind, as EditorActivity.onItemClick loads them: type 0 the
 * drawables ccolorN, 1 patternN, 2 texture_N, with N counting from 0 while such a drawable exists.
 * Each item shows its drawable as a thumbnail.
 */
public class ItemsAdapter extends BaseAdapter {

    /**
     * Indexed by the type passed to the constructor, so only 0, 1 and 2 are valid; any other type
     * throws at PREFIXES[type].
     */
    private static final String[] PREFIXES = {"ccolor", "pattern", "texture_"};

    private final Context context;
    private final List<Integer> drawableIds = new ArrayList<>();

    public ItemsAdapter(Context context, int type) {
        this.context = context;
        for (int n = 0; ; n++) {
            int id = context.getResources().getIdentifier(PREFIXES[type] + n, "drawable", context.getPackageName());
            // getIdentifier returns 0 for a name it cannot find, and that ends the scan. For
            // example, with ccolor0 to ccolor3 present, type 0 yields four ids and stops at
            // ccolor4, and a gap in the numbering hides every later drawable.
            if (id == 0)
                break;
            drawableIds.add(id);
        }
    }

    @Override
    public int getCount() {
        return drawableIds.size();
    }

    @Override
    public Object getItem(int position) {
        return drawableIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled ImageView is reused as it is; otherwise a new one is made.
        ImageView thumbnail = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // 56 dp converted to pixels, for example 112 at density 2.0.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        thumbnail.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbnail.setPadding(4, 4, 4, 4);
        thumbnail.setImageResource(drawableIds.get(position));
        return thumbnail;
    }
}

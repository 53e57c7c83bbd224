/*
 * Supplies the views of a colour swatch list whose entries come from the shared ColorResManager
 * instance, marking the selected swatch with a tick image. Every holder handed out is tracked so
 * recycleAll can free their images, and setSelectedPosition runs that before redrawing. getView
 * also recycles a holder before rebinding it. Each entry must be a WBColorRes, since getView casts
 * it to read the colour.
 */
package com.miribex.potomix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miribex.potomix.R;
import com.miribex.potomix.ui.square.manager.ColorResManager;

import java.util.ArrayList;
import java.util.List;

import org.aurona.lib.bitmap.BitmapUtil;
import org.aurona.lib.resource.WBColorRes;

public class ColorAdapter extends BaseAdapter {

    private ColorResManager colorResources;
    private List<ColorViewHolder> holders;
    /**
     * Index of the swatch showing the tick; starts at the first entry.
     */
    private int selectedPosition = 0;

    private Context context;

    public ColorAdapter(Context context) {
        colorResources = ColorResManager.getInstance(context);
        holders = new ArrayList<>();
        this.context = context;
    }

    public void recycleAll() {
        if (holders != null && holders.size() > 0) {
            for (int i = 0; i < holders.size(); i++) {
                holders.get(i).recycle();
            }
            holders.clear();
        }
    }

    public void setSelectedPosition(int index) {
        this.selectedPosition = index;
        recycleAll();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null manager is treated as an empty list.
        return colorResources == null ? 0  : colorResources.getCount();
    }

    @Override
    public Object getItem(int i) {
        return colorResources == null ? null  : colorResources.getItem(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup) {

        ColorViewHolder viewHolder = null;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(R.layout.common_collage_background_color_item, viewGroup, false);
            viewHolder = new ColorViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.img_color);
            viewHolder.colorView = convertView.findViewById(R.id.ly_color);
            convertView.setTag(viewHolder);

            holders.add(viewHolder);

        } else {
            viewHolder = (ColorViewHolder) convertView.getTag();
            // recycleAll dropped it on a selection change; it is tracked again for the next one.
            if (!holders.contains(viewHolder)) {
                holders.add(viewHolder);
            }
        }

        if (viewHolder != null) {
            // Clears the old tick bitmap and swatch colour before this position's values are
            // applied.
            viewHolder.recycle();
            WBColorRes color = null;
            if (colorResources != null) {
                color = (WBColorRes) colorResources.getItem(index);
                viewHolder.colorView.setBackgroundColor(color.getColor());
            }

            if (index == selectedPosition) {
                viewHolder.image.setVisibility(View.VISIBLE);
                // The tick bitmap is read from resources on each bind, since the one shown before
                // was recycled.
                viewHolder.image.setImageBitmap(BitmapUtil.readResource(context.getResources(),
                        R.drawable.common_collage_bottombar_color_select));
            } else {
                // Swatches that are not selected hide the tick; their image was already cleared by
                // recycle.
                viewHolder.image.setVisibility(View.INVISIBLE);
            }
        } else {
            convertView = null;
        }

        return convertView;
    }

    private static class ColorViewHolder {
        public ImageView image;
        public View colorView;

        private void recycleImage(ImageView view) {
            if (view != null) {
                Drawable drawable = view.getDrawable();
                view.setImageBitmap(null);
                if (drawable != null) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    bitmapDrawable.setCallback(null);
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }

        public void recycle() {
            recycleImage(this.image);
            // Besides the image bitmap, recycling resets the swatch colour to transparent.
            this.colorView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}

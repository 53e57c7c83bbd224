/*
 * Supplies the views of a list of blur thumbnails, each decoded from a file path keyed by its
 * position, and marks the selected one with an icon for the current blur level. Every holder
 * handed out is tracked in items so recycleAll can free their bitmaps, and setSelectedIndex calls
 * it before redrawing. getView also frees a holder's old bitmaps before loading new ones. getCount
 * and getView read the same map by position, so its keys are expected to run from 0 to size - 1.
 */
package com.miribex.potomix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miribex.potomix.R;
import com.miribex.potomix.ui.square.manager.BlurSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.aurona.lib.bitmap.BitmapUtil;

public class BlurAdapter extends BaseAdapter {

    private List<BlurViewHolder> items;
    private int selectedIndex = 0;
    private Context context;
    /**
     * Position-to-file-path map; a null map gives an empty list.
     */
    private Map<Integer, String> bitmapPaths;

    public BlurAdapter(Context context, Map<Integer, String> paths) {
        this.items = new ArrayList<>();
        this.context = context;
        this.bitmapPaths = paths;
    }

    private Bitmap loadBitmap(int index) {
        Bitmap bitmap = null;
        // A null or empty map yields null, so the image is cleared rather than loaded.
        if (bitmapPaths != null && bitmapPaths.size() > 0) {
            bitmap = BitmapFactory.decodeFile(bitmapPaths.get(index));
        }
        return bitmap;
    }

    /**
     * Maps blur levels 1 to 4 to their icons; any other value, such as 0 or 7, falls back to the
     * level-1 icon.
     */
    private int getBlurResId(int index) {
        int id = R.drawable.common_collage_bottombar_blur1;
        switch (index) {
            case 1:
                id = R.drawable.common_collage_bottombar_blur1;
                break;
            case 2:
                id = R.drawable.common_collage_bottombar_blur2;
                break;
            case 3:
                id = R.drawable.common_collage_bottombar_blur3;
                break;
            case 4:
                id = R.drawable.common_collage_bottombar_blur4;
                break;
        }
        return id;
    }

    /**
     * Recycles the bitmaps of every tracked holder and forgets them; views still on screen must
     * then be rebound, which is why setSelectedIndex notifies right after.
     */
    public void recycleAll() {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).recycle();
            }
            items.clear();
        }
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        recycleAll();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bitmapPaths == null ? 0 : bitmapPaths.size();
    }

    @Override
    public Object getItem(int i) {
        return bitmapPaths == null ? null : bitmapPaths.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup viewGroup) {

        BlurViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(R.layout.common_collage_background_blur_item, viewGroup, false);
            viewHolder = new BlurViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.img_main);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
            convertView.setTag(viewHolder);

            items.add(viewHolder);

        } else {
            viewHolder = (BlurViewHolder) convertView.getTag();
            // recycleAll dropped it on a selection change; it is tracked again for the next one.
            if (!items.contains(viewHolder)) {
                items.add(viewHolder);
            }
        }

        if (viewHolder != null) {
            // Frees the bitmaps this holder showed for its previous position before new ones are
            // loaded.
            viewHolder.recycle();
            Bitmap bm = null;
            if (bitmapPaths != null) {
                bm = loadBitmap(index);
                viewHolder.image.setImageBitmap(bm);
            }

            if (index == selectedIndex) {
                int blurValue = BlurSettings.getInstance().getBlurLevel();
                // A level below 1 sets no new icon, and the icon's visibility is not changed here.
                if (blurValue >= 1) {
                    viewHolder.icon.setVisibility(View.VISIBLE);
                    viewHolder.icon.setImageBitmap(BitmapUtil.readResource(context.getResources(),
                            getBlurResId(blurValue)));
                }
            } else {
                viewHolder.icon.setVisibility(View.INVISIBLE);
            }
        } else {
            convertView = null;
        }
        return convertView;

    }

    private static class BlurViewHolder {
        public ImageView image;
        public ImageView icon;

        private void recycleImage(ImageView view) {
            if (view != null) {
                Drawable drawable = view.getDrawable();
                view.setImageBitmap(null);
                if (drawable != null) {
                    // Every drawable set on these views must be a BitmapDrawable for this cast;
                    // the bitmap is recycled once, guarded by isRecycled.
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
            recycleImage(this.icon);
        }
    }

}

/*
 * Lists the mosaic style thumbnails stored under the asset folder "mosaic/" and marks one as
 * chosen. getView loads each thumbnail straight from assets and shows a check mark on the row
 * whose index equals selectedIndex. setSelectedIndex moves that mark and refreshes the list, and
 * getSelectedPath turns the same index into an asset path.
 */
package com.miribex.potomix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miribex.potomix.R;

import org.aurona.lib.bitmap.BitmapUtil;

public class MosaicStyleAdapter extends BaseAdapter {

    private final Context context;
    private String[] styleNames = new String[]{
            "style_blur.jpg",
            "style_mosaic.jpg",
            "style_paint_1.jpg",
            "style_paint_2.jpg",
            "style_paint_3.jpg",
            "style_paint_4.jpg",
            "style_paint_5.jpg",
            "style_paint_6.jpg",
            "style_paint_7.jpg",
            "style_paint_8.jpg",
            "style_paint_9.jpg",
            "style_paint_10.jpg",
            "style_paint_11.jpg",
            "style_paint_12.jpg",
            "style_one.jpg",
            "style_two.jpg",
            "style_three.jpg",
            "style_four.jpg",
            "style_five.jpg",
            "style_six.jpg",
            "style_seven.jpg",
            "style_eight.jpg",
            "style_nine.jpg",
            "style_ten.jpg",
            "style_eleven.jpg",
            "style_twelve.jpg"
    };

    /**
     * Must stay between 0 and styleNames.length - 1, since getSelectedPath indexes the array
     * without a check.
     */
    private int selectedIndex = 0;

    public MosaicStyleAdapter(Context context) {
        this.context = context;
    }

    public String getSelectedPath() {
        return "mosaic/" + styleNames[selectedIndex];
    }



    public void setSelectedIndex(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Redraws every visible row so the old check mark is hidden and the new one is shown.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return styleNames.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        StyleViewHolder styleViewHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.layout_masoic_style_item, null);
            styleViewHolder = new StyleViewHolder();
            styleViewHolder.image = (ImageView)view.findViewById(R.id.iv_content);
            styleViewHolder.checkedView = view.findViewById(R.id.view_checked);
            view.setTag(styleViewHolder);
        } else {
            styleViewHolder = (StyleViewHolder)view.getTag();
        }
        // A reused row still holds the bitmap decoded for its previous position. Recycling it
        // first frees that memory before a new one is decoded below.
        styleViewHolder.recycle();
        if (i == selectedIndex) {
            styleViewHolder.checkedView.setVisibility(View.VISIBLE);
        } else {
            styleViewHolder.checkedView.setVisibility(View.GONE);
        }
        // The thumbnail is decoded again on every bind, so scrolling back to a row reads the asset
        // once more.
        Bitmap bitmap = BitmapUtil.getImageFromAsset(context.getResources(), "mosaic/" + styleNames[i]);
        styleViewHolder.image.setImageBitmap(bitmap);
        return view;
    }

    public static class StyleViewHolder {
        private ImageView image;
        private View checkedView;

        // Detaches and recycles the bitmap currently shown by the view.
        private void recycleImage(ImageView iv) {
            if (iv != null) {
                Drawable image = iv.getDrawable();
                // The view is cleared before the recycle so the ImageView never draws a bitmap
                // that has already been recycled.
                iv.setImageBitmap(null);

                if (image != null) {
                    // Expects a BitmapDrawable, which is what setImageBitmap in getView installs.
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) image;
                    // Dropping the callback unlinks the drawable from the view it was attached to.
                    bitmapDrawable.setCallback(null);
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    // The isRecycled check stops a second recycle call from running on the same
                    // bitmap.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }
        public void recycle() {
            recycleImage(image);
        }
    }
}

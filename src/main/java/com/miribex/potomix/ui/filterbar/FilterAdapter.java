/*
 * Backs a list of filter cells from an array of FilterItemRes. Once setAnimationFinished(true) has
 * been called, getView asks each item to process a preview. Every preview it receives is kept in a
 * list that dispose() recycles, and setSelectPosition moves the selection mark.
 */
package com.miribex.potomix.ui.filterbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miribex.potomix.R;

import java.util.ArrayList;
import java.util.List;

import org.aurona.instafilter.item.FilterItemRes;
import org.aurona.lib.resource.BitmapCallback;

/**
 * One cell per filter: its preview, its name and a mark on the selected one. Previews are made
 * once the group's expand animation has finished.
 */
public class FilterAdapter extends BaseAdapter {
    private final Context context;
    private final FilterItemRes[] items;
    private final List<Bitmap> previews = new ArrayList<>();
    /**
     * Setting this does not refresh anything; previews appear only when getView next runs for a
     * cell.
     */
    private boolean animationFinished = false;
    /**
     * -1 means no mark; the constructor picks the last item that reports isSelected.
     */
    private int selectPosition = -1;

    public FilterAdapter(Context context, FilterItemRes[] items) {
        this.context = context;
        this.items = items;
        for (int i = 0; i < items.length; i++) {
            if (items[i].isSelected()) {
                selectPosition = i;
            }
        }
    }

    public void setAnimationFinished(boolean animationFinished) {
        this.animationFinished = animationFinished;
    }

    public void setSelectPosition(int position) {
        selectPosition = position;
        // Redraws all cells, so the old mark clears and the new one shows.
        notifyDataSetChanged();
    }

    /** Frees the previews made so far. */
    public void dispose() {
        for (Bitmap preview : previews) {
            if (!preview.isRecycled()) {
                // Frees every preview ever delivered, including ones still set on cells, so call
                // it only once the list no longer draws them.
                preview.recycle();
            }
        }
        previews.clear();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, R.layout.view_filter_item, null);
        }
        final ImageView image = (ImageView) view.findViewById(R.id.img_main);
        TextView name = (TextView) view.findViewById(R.id.text_name);
        FilterItemRes item = items[position];
        // Clears a reused cell's old preview and tags the cell with this position before the
        // asynchronous request.
        image.setImageBitmap(null);
        image.setTag(position);
        if (animationFinished) {
            // Each getView call requests and stores a new preview, so scrolling back to a cell
            // asks again and the list grows until dispose.
            item.process(new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    previews.add(bitmap);
                    // The callback may arrive after the cell was reused for another position; the
                    // tag check keeps a late preview off the wrong cell, while the preview is
                    // still kept for dispose.
                    if (Integer.valueOf(position).equals(image.getTag())) {
                        image.setImageBitmap(bitmap);
                    }
                }
            });
        }
        name.setText(item.getDisplayName());
        name.setTextColor(item.getTextColor());
        name.setVisibility(item.isTextVisible() ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.img_select).setVisibility(position == selectPosition ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}

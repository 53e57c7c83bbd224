/*
 * Shows a row of colour swatches from a list of WBRes items and tracks one selected index. The
 * RecyclerView overrides at the end hand off to createHolder and bindHolder. A tap in a holder
 * updates selectedPosition, reports the item to the optional listener with isGesture false, and
 * redraws every row so both the old and new selection markers refresh. setSelectedPosition does
 * the same redraw without calling the listener.
 */
package com.miribex.potomix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miribex.potomix.R;

import java.util.List;

import org.aurona.lib.bitmap.BitmapUtil;
import org.aurona.lib.resource.WBColorRes;
import org.aurona.lib.resource.WBRes;
import org.aurona.lib.screen.ScreenInfoUtil;

public class BgEffectAdapter extends RecyclerView.Adapter {

    public interface OnEffectSelectListener {
        /**
         * Called on a tap with the adapter index and its item; taps in this adapter always pass
         * false for isGesture.
         */
        void onSelect(int position, WBRes wbRes, boolean isGesture);
    }

    private OnEffectSelectListener listener;

    /**
     * Index whose selection marker is shown; it starts at the first item and is not range-checked
     * when set.
     */
    private int selectedPosition = 0;

    private boolean enabled = true;

    private List<WBRes> items;

    private Context context;

    public BgEffectAdapter(Context context, List<WBRes> list) {
        this.context = context;
        this.items = list;
    }

    public EffectViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_square_bgeffect_recycler_adapter_item, parent, false);
        EffectViewHolder holder = new EffectViewHolder(view);
        return holder;

    }

    public void bindHolder(EffectViewHolder holder, int position) {
        holder.bind(items, position);
    }

    public void setListener(OnEffectSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    class EffectViewHolder extends RecyclerView.ViewHolder {
        ImageView mainImage;
        ImageView selectImage;
        ImageView noneImage;

        public EffectViewHolder(View itemView) {
            super(itemView);
            mainImage = (ImageView) itemView.findViewById(R.id.img_main);
            selectImage = (ImageView) itemView.findViewById(R.id.img_select);
            noneImage = (ImageView) itemView.findViewById(R.id.img_main_color_none);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be negative while an item is being removed or before
                    // layout, so the bounds check skips such taps.
                    int position = getAdapterPosition();
                    if (position >= 0 && position < items.size()) {
                        selectedPosition = position;
                        if (listener != null) {
                            listener.onSelect(position, items.get(position), false);
                        }
                        notifyDataSetChanged();
                    }
                }
            });

            // Each cell is one eighth of the screen width and 60dp tall; on a 1080-pixel-wide
            // screen a cell is 135 pixels wide.
            int screenWidth = ScreenInfoUtil.screenWidth(context);

            itemView.getLayoutParams().width = (int) (screenWidth / 8.0f);

            itemView.getLayoutParams().height = ScreenInfoUtil.dip2px(context, 60.0f);


        }

        public void bind(List<WBRes> wbreslist, int index) {

            // Every item must be a WBColorRes or the cast fails. An item named "none" shows its
            // asset icon instead of a tinted swatch, and only when its icon path is non-empty.
            WBColorRes color = (WBColorRes) wbreslist.get(index);
            if (color.getName().equals("none")) {
                String colorIcon = color.getIconPath();
                if (colorIcon != null && !colorIcon.equals("")) {
                    Bitmap iconBitmap = BitmapUtil.getImageFromAsset(context.getResources(), color.getIconPath());
                    noneImage.setVisibility(View.VISIBLE);
                    noneImage.setImageBitmap(iconBitmap);
                }
            } else {
                noneImage.setVisibility(View.GONE);
                mainImage.setColorFilter(color.getColor());
            }

            if (index == selectedPosition) {
                // INVISIBLE rather than GONE keeps the marker's space, so cells do not shift when
                // the selection moves.
                selectImage.setVisibility(View.VISIBLE);
            } else {
                selectImage.setVisibility(View.INVISIBLE);
            }

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int index) {
        bindHolder((EffectViewHolder) vh, index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int vt) {
        return createHolder(parent, vt);
    }
}

/*
 * Shows a row of crop-ratio choices, each an asset icon with a display name, and colours the
 * selected one differently from the rest. A tap with a valid adapter position becomes the
 * selection and is reported to the optional listener with isGesture false. It then triggers a full
 * redraw so both the old and new choices recolour.
 */
package com.miribex.potomix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miribex.potomix.R;

import java.util.List;

import org.aurona.lib.bitmap.BitmapUtil;
import org.aurona.lib.resource.WBRes;
import org.aurona.lib.screen.ScreenInfoUtil;

public class CropRatioAdapter extends RecyclerView.Adapter {

    public interface OnCropRatioSelectListener {
        void onSelect(int position, WBRes wbRes, boolean isGesture);
    }

    private OnCropRatioSelectListener listener;

    /**
     * Index drawn in the highlight colour; it starts at the first item and changes only through a
     * tap, since this adapter has no setter for it.
     */
    private int selectedPosition = 0;

    private List<WBRes> items;

    private Context context;

    public CropRatioAdapter(Context context, List<WBRes> list) {
        this.context = context;
        this.items = list;
    }

    public CropRatioViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_crop_ratio_recycler_adapter_item, parent, false);
        CropRatioViewHolder holder = new CropRatioViewHolder(view);
        return holder;

    }

    public void bindHolder(CropRatioViewHolder holder, int position) {
        holder.bind(items, position);
    }

    public void setListener(OnCropRatioSelectListener listener) {
        this.listener = listener;
    }

    class CropRatioViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView nameText;

        public CropRatioViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.img_main);
            nameText = (TextView) itemView.findViewById(R.id.text_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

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

            int screenWidth = ScreenInfoUtil.screenWidth(context);

            // Each cell is a seventh of the screen width: 1080 / 7.0 = 154.28, truncated to 154
            // pixels.
            itemView.getLayoutParams().width = (int) (screenWidth / 7.0f);


        }

        public void bind(List<WBRes> wbreslist, int index) {

            WBRes res = wbreslist.get(index);

            // The icon is decoded from assets on every bind, with no caching.
            image.setImageBitmap(BitmapUtil.getImageFromAsset(context.getResources(), res.getIconPath()));
            nameText.setText(res.getDisplayName());

            // Icon tint and text colour switch together, and both are set in each branch so a
            // reused holder never keeps the other state.
            if (index == selectedPosition) {
                nameText.setTextColor(context.getResources().getColor(R.color.libui_main_color_red));
                image.setColorFilter(context.getResources().getColor(R.color.libui_main_color_red));
            } else {
                image.setColorFilter(context.getResources().getColor(R.color.libui_barview_icon_grey));
                nameText.setTextColor(context.getResources().getColor(R.color.libui_barview_icon_grey));
            }

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int index) {
        bindHolder((CropRatioViewHolder) vh, index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int vt) {
        return createHolder(parent, vt);
    }
}

/*
 * Shows shape icons in a RecyclerView strip and highlights one selected position. A tap reports
 * the item to the registered ShapeSelectListener, stores its position and rebinds all rows. bind
 * tints each icon white, paints the highlight on the selected row, and shows a lock icon for names
 * in lockedNames that have no stored preference entry.
 */
package com.miribex.potomix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miribex.potomix.R;
import com.miribex.potomix.resource.ShapeRes;

import java.util.List;

import org.aurona.lib.bitmap.BitmapUtil;
import org.aurona.lib.screen.ScreenInfoUtil;
import org.aurona.lib.util.PreferencesUtil;

public class ShapeAdapter extends RecyclerView.Adapter {

    private static String prefName = "";
    public interface ShapeSelectListener {
        void onShapeSelected(int pos, ShapeRes item, boolean isLock);
    }

    private Context context;
    private List<ShapeRes> shapes;
    private ShapeSelectListener listener;
    /**
     * Starts at 0, so the first shape is highlighted before any tap.
     */
    private int selectedPosition = 0;
    private String[] lockedNames = new String[]{
            ""};

    public ShapeAdapter(Context context, List<ShapeRes> stickers) {
        this.context = context;
        shapes = stickers;
    }

    public ShapeViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ShapeViewHolder(LayoutInflater.from(context).inflate(R.layout.view_shape_adapter_item, parent, false));
    }

    public void setSelectedPosition(final int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void bindHolder(ShapeViewHolder holder, int pos) {
        holder.bind(shapes, pos);
    }

    public void setListener(ShapeSelectListener listener) {
        this.listener = listener;
    }

    class ShapeViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView lockIcon;
        TextView nameText;
        FrameLayout container;
        FrameLayout selectBackground;

        public ShapeViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.img_main);
            lockIcon = (ImageView) itemView.findViewById(R.id.img_lock);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
            container = (FrameLayout) itemView.findViewById(R.id.ly_container);
            selectBackground = (FrameLayout) itemView.findViewById(R.id.ly_select);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    // getAdapterPosition returns a negative value while the holder is detached or
                    // waiting for layout, so taps in that state are ignored.
                    if (pos >= 0 && pos < shapes.size()) {
                        ShapeRes item = shapes.get(pos);

                        // The lock state is passed as false here, whatever bind showed for the
                        // row.
                        if (listener != null)
                            listener.onShapeSelected(pos, item, false);

                        selectedPosition = pos;
                        // A full refresh is needed because both the previously highlighted row and
                        // the tapped one must be rebound.
                        ShapeAdapter.this.notifyDataSetChanged();
                    }
                }
            });

            int scw = ScreenInfoUtil.screenWidth(context);
            // The item width is a fraction of the screen width. On a 1080 px wide screen, 1080 /
            // 6.5 = 166.15, cast down to 166 px, so about six and a half items fit.
            itemView.getLayoutParams().width = (int) (scw / 6.5f);
            itemView.getLayoutParams().height = ScreenInfoUtil.dip2px(context, 60f);
        }

        public void bind(List<ShapeRes> items, int pos) {
            ShapeRes item = items.get(pos);
            Bitmap srcBmp = BitmapUtil.getImageFromAsset(context.getResources(), item.getIconPath());
            image.setImageBitmap(srcBmp);
            // Tints the icon opaque white regardless of its own colours.
            image.setColorFilter(0xffffffff);

            if (isLocked(item.getName())) {
                String mainItemName = "" + item.getName();
                // The lookup key is the shape name. Any non-null value hides the lock icon.
                Object buy = PreferencesUtil.get(context, prefName, mainItemName);
                if (buy == null)
                    lockIcon.setVisibility(View.VISIBLE);
                else
                    lockIcon.setVisibility(View.INVISIBLE);
            }
            else {
                lockIcon.setVisibility(View.INVISIBLE);
            }

            if (pos == selectedPosition) {
                selectBackground.setBackgroundColor(context.getResources().getColor(R.color.snap_main_color_blue_1));
            } else {
                // An alpha of 0 makes the background fully transparent on unselected rows.
                selectBackground.setBackgroundColor(0x00ffffff);
            }
        }
    }

    public boolean isLocked(String name) {
        boolean isLocked = false;

        for (String str: lockedNames) {
            // Once a match sets isLocked, the || keeps it true for the remaining names. The loop
            // does not stop early.
            if (isLocked || str.equals(name))
                isLocked = true;
        }

        return isLocked;
    }

    @Override
    public int getItemCount() {
        return shapes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        // The cast holds because onCreateViewHolder only creates ShapeViewHolder instances.
        bindHolder((ShapeViewHolder) viewHolder, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}

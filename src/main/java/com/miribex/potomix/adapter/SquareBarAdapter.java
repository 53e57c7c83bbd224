/*
 * Shows square-bar resources in a horizontal strip of RecyclerView items. Entries are expected to
 * be ResourceWrapper objects. bind draws the wrapped resource's icon and display name. A tap calls
 * markSelected on the wrapper, reports it to the SquareSelectListener and rebinds every row.
 */
package com.miribex.potomix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miribex.potomix.R;
import com.miribex.potomix.resource.ResourceWrapper;

import java.util.List;

import org.aurona.lib.bitmap.BitmapUtil;
import org.aurona.lib.resource.WBRes;
import org.aurona.lib.screen.ScreenInfoUtil;

public class SquareBarAdapter extends RecyclerView.Adapter {

    private static String prefName = "";
    public interface SquareSelectListener {
        void onItemSelected(int pos, WBRes item, boolean isLock);
    }

    private Context context;
    private List<WBRes> items;
    private SquareSelectListener listener;
    private int selectedPosition = 0;
    private String[] excludedNames = new String[]{
    };

    public SquareBarAdapter(Context context, List<WBRes> stickers) {
        this.context = context;
        items = stickers;
    }

    public SquareViewHolder createHolder(ViewGroup parent, int viewType) {
        return new SquareViewHolder(LayoutInflater.from(context).inflate(R.layout.view_squarebar_recycler_adapter_item, parent, false));
    }

    public void bindHolder(SquareViewHolder holder, int pos) {
        holder.bind(items, pos);
    }

    public void setListener(SquareSelectListener listener) {
        this.listener = listener;
    }

    class SquareViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView nameText;

        public SquareViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.img_main);
            nameText = (TextView) itemView.findViewById(R.id.text_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = getAdapterPosition();
                    // Skips taps while the holder has no adapter position (a negative value) or
                    // while the list is shorter than that position.
                    if (pos >= 0 && pos < items.size()) {
                        WBRes item = items.get(pos);
                        // Entries that are not ResourceWrapper objects are ignored on tap, so the
                        // listener is not called for them.
                        if (item instanceof ResourceWrapper) {
                            ResourceWrapper rw = (ResourceWrapper)item;
                            rw.markSelected();

                            if (listener != null)
                                listener.onItemSelected(pos, items.get(pos), false);

                            // Rebinds all rows so any change made by markSelected shows across the
                            // whole strip.
                            SquareBarAdapter.this.notifyDataSetChanged();
                        }
                    }
                }
            });

            int scw = ScreenInfoUtil.screenWidth(context);
            // For example, on a 1080 px wide screen, 1080 / 5.5 = 196.36, cast down to 196 px, so
            // about five and a half items are visible. The height comes from the layout.
            itemView.getLayoutParams().width = (int) (scw / 5.5f);
        }

        public void bind(List<WBRes> items, int pos) {
            WBRes res = items.get(pos);
            // Entries that are not wrappers are left unbound, so a recycled view keeps whatever it
            // last showed.
            if (res instanceof ResourceWrapper) {
                // The icon path and the display name come from the wrapped resource, not from the
                // wrapper.
                WBRes item = ((ResourceWrapper) res).getResource();
                Bitmap srcBmp = BitmapUtil.getImageFromAsset(context.getResources(), item.getIconPath());
                image.setImageBitmap(srcBmp);
                nameText.setText(item.getDisplayName());
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        // The cast holds because onCreateViewHolder only returns SquareViewHolder instances.
        bindHolder((SquareViewHolder) viewHolder, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}

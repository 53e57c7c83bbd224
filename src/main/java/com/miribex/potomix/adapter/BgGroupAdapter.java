/*
 * Lists resource groups as a row of tabs, each showing one icon, and highlights the selected tab.
 * A tap reports its position to the optional listener, stores it as selectedPosition and redraws
 * all rows; setSelectedPosition changes the highlight without notifying the listener. A tab's icon
 * is the group's own icon when it has one, otherwise the icon of the group's first resource. The
 * first resource's location type decides whether the icon is read from assets or decoded from a
 * file.
 */
package com.miribex.potomix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miribex.potomix.R;
import com.miribex.potomix.resource.GroupRes;

import java.util.List;

import org.aurona.lib.bitmap.BitmapUtil;
import org.aurona.lib.resource.WBRes;
import org.aurona.lib.screen.ScreenInfoUtil;

public class BgGroupAdapter extends RecyclerView.Adapter {

    public interface OnBgGroupSelectListener {
        void onSelect(int position);
    }

    private OnBgGroupSelectListener listener;

    /**
     * Index of the highlighted tab; starts at the first group.
     */
    private int selectedPosition = 0;

    private List<GroupRes> groups;

    private Context context;

    public BgGroupAdapter(Context context, List<GroupRes> list) {
        this.context = context;
        this.groups = list;
    }

    public BgGroupViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_bg_group_item, parent, false);
        BgGroupViewHolder holder = new BgGroupViewHolder(view);
        return holder;

    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void bindHolder(BgGroupViewHolder holder, int position) {
        holder.bind(groups, position);
    }

    public void setListener(OnBgGroupSelectListener listener) {
        this.listener = listener;
    }

    class BgGroupViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView nameText;
        FrameLayout container;

        /**
         * Screen width in pixels, kept so bind can recompute the same margins.
         */
        int itemSize;

        public BgGroupViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.img_main);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
            container = (FrameLayout) itemView.findViewById(R.id.ly_root_container);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (listener != null) {
                        // The listener gets the layout position, which is not range-checked before
                        // use.
                        listener.onSelect(getLayoutPosition());
                    }
                    selectedPosition = getLayoutPosition();
                    notifyDataSetChanged();
                }
            });

            // Sizes are fractions of screen width: on a 1080-pixel screen a tab is 180 by 120, and
            // margins of 45 horizontally and 15 vertically leave a 90 by 90 icon area.
            itemSize = ScreenInfoUtil.screenWidth(context);

            itemView.getLayoutParams().width = itemSize / 6;

            itemView.getLayoutParams().height = itemSize / 9;


            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
            params.setMargins(itemSize / 24, itemSize / 72, itemSize / 24, itemSize / 72);


        }

        /**
         * The list argument is read but the bounds check uses the adapter's own groups field; both
         * are the same list when called through bindHolder.
         */
        public void bind(List<GroupRes> grouplist, int index) {
            if (index < groups.size()) {
                GroupRes group = grouplist.get(index);


                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
                // Margins are reset on every bind so a reused holder always starts from the
                // default ones.
                params.setMargins(itemSize / 24, itemSize / 72, itemSize / 24, itemSize / 72);

                // A null group or one with no resources shows no icon, clearing any image left
                // from an earlier bind.
                if (group != null && group.getResList() != null && group.getResList().size() > 0) {
                    WBRes tmpres = group.getResList().get(0);
                    if (tmpres.getLocationType() == WBRes.LocationType.ASSERT) {
                        Bitmap bitmap = null;
                        if (group.getIconPath() != null) {// has big icon
                            bitmap = BitmapUtil.getImageFromAsset(context.getResources(), group.getIconPath());
                        } else {// use icon in group
                            bitmap = BitmapUtil.getImageFromAsset(context.getResources(), tmpres.getIconPath());
                        }

                        image.setImageBitmap(bitmap);
                    } else if (tmpres.getLocationType() == WBRes.LocationType.ONLINE) {
                        Bitmap bitmap = null;
                        if (group.getIconPath() != null) {// has big icon
                            bitmap = BitmapFactory.decodeFile(group.getIconPath());
                        } else {// use icon in group
                            bitmap = BitmapFactory.decodeFile(tmpres.getIconPath());
                        }
                        image.setImageBitmap(bitmap);
                    }
                } else {
                    image.setImageBitmap(null);
                }
            } else if (index == groups.size()) {
                Bitmap bitmap = BitmapUtil.readResource(context.getResources(), R.drawable.img_stikcerbar_setting);
                image.setImageBitmap(bitmap);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
                params.setMargins(itemSize / 18, itemSize / 54, itemSize / 18, itemSize / 54);
            }


            // The selected tab gets fixed highlight colours on both its name strip and container;
            // every other tab is set transparent, which also clears a highlight left on a reused
            // holder.
            if (index == selectedPosition) {
                nameText.setBackgroundColor(0xff00df84);
                container.setBackgroundColor(0xff1a1b1b);
            } else {
                nameText.setBackgroundColor(Color.TRANSPARENT);
                container.setBackgroundColor(Color.TRANSPARENT);
            }

        }

    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int index) {
        bindHolder((BgGroupViewHolder) vh, index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int vt) {
        return createHolder(parent, vt);
    }

}

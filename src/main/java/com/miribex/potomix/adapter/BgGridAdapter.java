/*
 * Fills one page of a paged grid of background choices taken from a single GroupRes. Each page has
 * BgBarView.ITEMS_PER_ROW cells, and cell i on page p shows resource p * ITEMS_PER_ROW + i of the
 * group's list, so cells past the end of the list are left unbound. A bound cell draws an image
 * from assets or a file, a plain colour, or a gradient, depending on the resource's type. Taps go
 * to the optional listener with the in-page position and the resource at the page-offset index.
 */
package com.miribex.potomix.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.miribex.potomix.R;
import com.miribex.potomix.background.BgBarView;
import com.miribex.potomix.background.GradientRes;
import com.miribex.potomix.resource.GroupRes;

import java.util.List;

import org.aurona.lib.bitmap.BitmapUtil;
import org.aurona.lib.resource.WBColorRes;
import org.aurona.lib.resource.WBImageRes;
import org.aurona.lib.resource.WBRes;
import org.aurona.lib.screen.ScreenInfoUtil;

public class BgGridAdapter extends RecyclerView.Adapter {

    public interface OnBgGridSelectListener {
        void onSelect(int position, WBRes wbRes, boolean isGesture);
    }

    private OnBgGridSelectListener listener;

    private GroupRes group;

    /**
     * Zero-based page number, fixed at construction and used to offset every cell index into the
     * group's list.
     */
    private int pageIndex = 0;

    private Context context;

    public BgGridAdapter(Context context, GroupRes res, int page) {
        this.context = context;
        this.group = res;
        this.pageIndex = page;
    }

    public BgGridViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_bg_grid_item, parent, false);
        BgGridViewHolder holder = new BgGridViewHolder(view);
        return holder;

    }

    public void bindHolder(BgGridViewHolder holder, int position) {
        holder.bind(group, position);
    }

    public void setListener(OnBgGridSelectListener listener) {
        this.listener = listener;
    }


    class BgGridViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView nameText;
        int cellWidth = 0;
        int cellHeight = 0;

        public BgGridViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.img_main);
            nameText = (TextView) itemView.findViewById(R.id.text_name);

            // Cells across the screen width; both BgBarView constants are ints, so the division
            // truncates.
            int row = BgBarView.ITEMS_PER_ROW / BgBarView.ROWS_PER_PAGE;

            int screenWidth = ScreenInfoUtil.screenWidth(context);

            // Cells are square. Example: with row = 4 on a 1080-pixel screen each cell is 270
            // pixels, the image margin on each side is 1080 / 16 = 67, and the gradient bounds are
            // 135 by 135.
            itemView.getLayoutParams().height = screenWidth / row;
            itemView.getLayoutParams().width = screenWidth / row;

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) image.getLayoutParams();
            params.setMargins(screenWidth / (row * 4), screenWidth / (row * 4), screenWidth / (row * 4), screenWidth / (row * 4));

            cellWidth = screenWidth / (row * 2);
            cellHeight = screenWidth / (row * 2);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The first argument is the position within this page, while the resource
                    // comes from the page-offset index; with ITEMS_PER_ROW 8, cell 3 on page 2
                    // reports position 3 and resource 19.
                    if (listener != null && getAdapterPosition() + pageIndex * BgBarView.ITEMS_PER_ROW < group.getResList().size()) {
                        listener.onSelect(getAdapterPosition(), group.getResList().get(getAdapterPosition() + pageIndex * BgBarView.ITEMS_PER_ROW), false);
                    }
                }
            });

            itemView.setBackgroundColor(context.getResources().getColor(R.color.bgstyle1_color1));
        }

        /**
         * setBackgroundDrawable is the call before API 16; on newer versions the work moves to a
         * separate method so setBackground is only reached there.
         */
        @SuppressWarnings("deprecation")
        private void applyBackground(Drawable background) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                image.setBackgroundDrawable(background);
            } else {
                setViewBackground(image, background);
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private void setViewBackground(ImageView v, Drawable background) {
            v.setBackground(background);
        }

        public void bind(GroupRes res, int index) {

            List<WBRes> reslist = res.getResList();

            // Same page-offset index as the click handler; cells beyond the end of the list are
            // not touched.
            if (pageIndex * BgBarView.ITEMS_PER_ROW + index < reslist.size()) {
                WBRes wbres = reslist.get(pageIndex * BgBarView.ITEMS_PER_ROW + index);
                if (wbres instanceof WBImageRes) {
                    // Asset resources load the icon from the app's assets, online ones decode it
                    // from a file path; any other location type leaves the image unchanged.
                    if (wbres.getLocationType() == WBRes.LocationType.ASSERT) {
                        Bitmap bitmap = BitmapUtil.getImageFromAsset(context.getResources(), wbres.getIconPath());
                        image.setImageBitmap(bitmap);
                    } else if (wbres.getLocationType() == WBRes.LocationType.ONLINE) {
                        Bitmap bitmap = BitmapFactory.decodeFile(wbres.getIconPath());
                        image.setImageBitmap(bitmap);
                    }
                } else if (wbres instanceof WBColorRes) {
                    int color = ((WBColorRes) wbres).getColor();
                    image.setBackgroundColor(color);
                } else if (wbres instanceof GradientRes) {

                    // The gradient is sized to half the cell side, the value computed in the
                    // constructor.
                    GradientDrawable gradientDrawable = ((GradientRes) wbres).toDrawable();

                    gradientDrawable.setBounds(0, 0, cellWidth, cellHeight);// set the size

                    applyBackground(gradientDrawable);
                }
            }

        }

    }

    @Override
    public int getItemCount() {
        // Fixed cell count per page, whatever the number of resources in the group.
        return BgBarView.ITEMS_PER_ROW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int index) {
        bindHolder((BgGridViewHolder) vh, index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int vt) {
        return createHolder(parent, vt);
    }


}

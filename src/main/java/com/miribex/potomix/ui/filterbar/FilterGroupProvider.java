/*
 * Builds the list of filter entries for one filter group and serves it to the filter bar through
 * the ResourceManager count and item lookups. The constructor picks one fixed entry set by
 * groupType. Each entry is made by createItem, or by createFilter for the one group that carries
 * per-entry mix strengths. Each entry is marked selected or not by matching it against the
 * selection string passed in. The list is filled once in the constructor and only read by getCount
 * and getItem afterwards.
 */
package com.miribex.potomix.ui.filterbar;

import android.content.Context;
import android.graphics.Bitmap;

import com.miribex.potomix.R;

import java.util.ArrayList;
import java.util.List;

import org.aurona.instafilter.item.FilterItemRes;
import org.aurona.lib.bitmap.BitmapUtil;
import org.aurona.lib.filter.gpu.GPUFilterType;
import org.aurona.lib.resource.WBRes;
import org.aurona.lib.resource.manager.ResourceManager;

public class FilterGroupProvider implements ResourceManager {

    /**
     * Entries in display order, and getItem indexes straight into this list, so position 0 is the
     * first entry added for the chosen group.
     */
    private List<FilterItemRes> items = new ArrayList<>();
    /**
     * Holds the keys of selected entries, each in the form name,type,icon. When it is null or
     * empty, no entry's selected flag is touched.
     */
    private String selection = null;

    /**
     * Both item builders use it to load icons and resolve colors, so it must be set before any
     * entry is created.
     */
    private Context context;

    /**
     * Chooses which entry set the constructor builds, from 0 to 5; any other value leaves the list
     * empty, so getCount returns 0.
     */
    private int groupType = 0;

    public FilterGroupProvider(Context context, int groupType, String sel) {
        // The fields are assigned before any entry is built because createItem and createFilter
        // read context and selection while making each entry.
        this.selection = sel;
        this.context = context;
        this.groupType = groupType;

        // The group checks are separate ifs on distinct values, so exactly one of them runs for a
        // groupType from 0 to 5, and its clear leaves only that group's entries.
        if (groupType == 0) {
            items.clear();
            // Group 0 puts the NOFILTER entry at position 0, followed by fourteen more entries
            // that all share the same icon asset.
            items.add(createItem("原图", "filter/group/classic.png", GPUFilterType.NOFILTER));
            items.add(createItem("蓝调", "filter/group/classic.png", GPUFilterType.DAT_LANDIAO));
            items.add(createItem("阿宝", "filter/group/classic.png", GPUFilterType.ABAO));
            items.add(createItem("乡情", "filter/group/classic.png", GPUFilterType.DAT_XIAOZHEN));
            items.add(createItem("Lomo", "filter/group/classic.png", GPUFilterType.DAT_LOMO));
            items.add(createItem("日系", "filter/group/classic.png", GPUFilterType.RIXI));
            items.add(createItem("黑白", "filter/group/classic.png", GPUFilterType.DAT_HEIBAI));
            items.add(createItem("清新", "filter/group/classic.png", GPUFilterType.DAT_QINGXIN));
            items.add(createItem("优雅", "filter/group/classic.png", GPUFilterType.DAT_WEIMEI));
            items.add(createItem("光泽", "filter/group/classic.png", GPUFilterType.AMARO));
            items.add(createItem("冬至", "filter/group/classic.png", GPUFilterType.HUDSON));
            items.add(createItem("神秘", "filter/group/classic.png", GPUFilterType.BRANNAN));
            items.add(createItem("寂寥", "filter/group/classic.png", GPUFilterType.KELVIN));
            items.add(createItem("粗犷", "filter/group/classic.png", GPUFilterType.LOFI));
            items.add(createItem("70年代", "filter/group/classic.png", GPUFilterType.Y1970));
        }

        if (groupType == 4) {
            items.clear();
            items.add(createItem("F1", "filter/group/film.png", GPUFilterType.FILM_16));
            items.add(createItem("F2", "filter/group/film.png", GPUFilterType.FILM_3));
            items.add(createItem("F3", "filter/group/film.png", GPUFilterType.FILM_B_VOL));
            items.add(createItem("F4", "filter/group/film.png", GPUFilterType.FILM_CARINA));
            items.add(createItem("F5", "filter/group/film.png", GPUFilterType.FILM_CLASSIC_BLUE));
            items.add(createItem("F6", "filter/group/film.png", GPUFilterType.FILM_COOL_BREEZE));
            items.add(createItem("F7", "filter/group/film.png", GPUFilterType.FILM_COOLER));
            items.add(createItem("F8", "filter/group/film.png", GPUFilterType.FILM_CP_12));
            items.add(createItem("F9", "filter/group/film.png", GPUFilterType.FILM_FREE_SPIRIT));
            items.add(createItem("F10", "filter/group/film.png", GPUFilterType.FILM_GREY_LIGHT));
            items.add(createItem("F11", "filter/group/film.png", GPUFilterType.FILM_LUST));
            items.add(createItem("F12", "filter/group/film.png", GPUFilterType.FILM_PAPRIKA));
        }

        if(groupType == 1)
        {
            items.clear();
            items.add(createItem("V1", "filter/group/season.png", GPUFilterType.FOOD_ADJUST_TONE_COOL_SHADOWS));
            items.add(createItem("V2", "filter/group/season.png", GPUFilterType.FOOD_BRIGHTEN_MIDTONES));
            items.add(createItem("V3", "filter/group/season.png", GPUFilterType.FOOD_CALI));
            items.add(createItem("V4", "filter/group/season.png", GPUFilterType.FOOD_CONTRAST_HIGH_KEY));
            items.add(createItem("V5", "filter/group/season.png", GPUFilterType.FOOD_DETAILS_PAINT_IN_SATURATION));
            items.add(createItem("V6", "filter/group/season.png", GPUFilterType.FOOD_FIRST_CLASS));
            items.add(createItem("V7", "filter/group/season.png", GPUFilterType.FOOD_GEMMA));
            items.add(createItem("V8", "filter/group/season.png", GPUFilterType.FOOD_LUCIANA));
            items.add(createItem("V9", "filter/group/season.png", GPUFilterType.FOOD_ORTON));
            items.add(createItem("V10", "filter/group/season.png", GPUFilterType.FOOD_PRETTY_PEEPERS));
            items.add(createItem("V11", "filter/group/season.png", GPUFilterType.FOOD_RESTORE_COLOR));

        }

        if(groupType == 2)
        {
            items.clear();
            // Group 2 is the only group built with createFilter, so its entries are
            // MixableFilterItem instances, each with its own strength. For example, L1 passes 40,
            // which is applied later as a 0.4 mix. Labels do not follow the LOMO numbering; L3,
            // for instance, uses LOMO6.
            items.add(createFilter("L1", "filter/group/lomo.png", GPUFilterType.LOMO1, 40));
            items.add(createFilter("L2", "filter/group/lomo.png", GPUFilterType.LOMO2, 40));
            items.add(createFilter("L3", "filter/group/lomo.png", GPUFilterType.LOMO6, 80));
            items.add(createFilter("L4", "filter/group/lomo.png", GPUFilterType.LOMO8, 45));
            items.add(createFilter("L5", "filter/group/lomo.png", GPUFilterType.LOMO3, 60));
            items.add(createFilter("L6", "filter/group/lomo.png", GPUFilterType.LOMO12, 50));
            items.add(createFilter("L7", "filter/group/lomo.png", GPUFilterType.LOMO16, 15));
            items.add(createFilter("L8", "filter/group/lomo.png", GPUFilterType.LOMO9, 30));
            items.add(createFilter("L9", "filter/group/lomo.png", GPUFilterType.LOMO11, 80));
            items.add(createFilter("L10", "filter/group/lomo.png", GPUFilterType.LOMO5, 80));
            items.add(createFilter("L11", "filter/group/lomo.png", GPUFilterType.LOMO27, 90));
            items.add(createFilter("L12", "filter/group/lomo.png", GPUFilterType.LOMO15, 30));
        }

        if(groupType == 5)
        {
            items.clear();
            items.add(createItem("R1", "filter/group/fade.png", GPUFilterType.RETRO_PS));
            items.add(createItem("R2", "filter/group/fade.png", GPUFilterType.RETRO_A_VOL_1));
            items.add(createItem("R3", "filter/group/fade.png", GPUFilterType.RETRO_A_VOL_2));
            items.add(createItem("R4", "filter/group/fade.png", GPUFilterType.RETRO_A_VOL_4));
            items.add(createItem("R5", "filter/group/fade.png", GPUFilterType.RETRO_A_VOL_12));
            items.add(createItem("R6", "filter/group/fade.png", GPUFilterType.RETRO_A_VOL_20));
            items.add(createItem("R7", "filter/group/fade.png", GPUFilterType.RETRO_A_VOL_22));
            items.add(createItem("R8", "filter/group/fade.png", GPUFilterType.RETRO_AMBITIOUS));
            items.add(createItem("R9", "filter/group/fade.png", GPUFilterType.RETRO_BRISK));
            items.add(createItem("R10", "filter/group/fade.png", GPUFilterType.RETRO_C_VOL_2));
            items.add(createItem("R11", "filter/group/fade.png", GPUFilterType.RETRO_C_VOL_8));
            items.add(createItem("R12", "filter/group/fade.png", GPUFilterType.RETRO_C_VOL_13));
        }

        if(groupType == 3)
        {
           items.clear();
           items.add(createItem("P1", "filter/group/sweet.png", GPUFilterType.SEASON_SPRING_BLOSSOM));
            items.add(createItem("P2", "filter/group/sweet.png", GPUFilterType.SEASON_AUTUMN_DAWOOD_HAMADA));
            items.add(createItem("P3", "filter/group/sweet.png", GPUFilterType.SEASON_WINTER_ICED));
            items.add(createItem("P4", "filter/group/sweet.png", GPUFilterType.SEASON_AUTUMN_GENTLE));
            items.add(createItem("P5", "filter/group/sweet.png", GPUFilterType.SEASON_SPRING_GLORIOUS_BABY));
            items.add(createItem("P6", "filter/group/sweet.png", GPUFilterType.SEASON_SUMMER_DAY));
            items.add(createItem("P7", "filter/group/sweet.png", GPUFilterType.SEASON_SUMMER_CLASSIC));
            items.add(createItem("P8", "filter/group/sweet.png", GPUFilterType.SEASON_SUMMER_INDIAN));
            items.add(createItem("P9", "filter/group/sweet.png", GPUFilterType.SEASON_AUTUMN_PREMIUM));
            items.add(createItem("P10", "filter/group/sweet.png", GPUFilterType.SEASON_SPRING_LIGHT));
            items.add(createItem("P11", "filter/group/sweet.png", GPUFilterType.SEASON_WINTER_SNAPPY_BABY));
            items.add(createItem("P12", "filter/group/sweet.png", GPUFilterType.SEASON_WINTER_SOFT_BROWN));
        }

    }

    @Override
    public int getCount() {
        // Returns the size of the group built in the constructor, which is 0 for an unrecognised
        // groupType.
        return items.size();
    }

    /**
     * Builds one mixable entry the same way as createItem, but also sets black label text and the
     * mix strength, which MixableFilterItem divides by 100 when it filters.
     */
    protected MixableFilterItem createFilter(String name,
                                       String iconName,
                                       GPUFilterType type,int mixValue)
    {
        // Each entry decodes the group icon from assets and keeps it as its source bitmap, and
        // MixableFilterItem.process filters that bitmap to produce the preview.
        Bitmap bitmap = BitmapUtil.getImageFromAsset(context.getResources(), iconName);
        final MixableFilterItem item = new MixableFilterItem();
        item.setContext(context);
        item.setName(name);
        item.setFilterType(type);
        item.setIconFileName(iconName);
        item.setIconType(WBRes.LocationType.FILTERED);
        item.setImageType(WBRes.LocationType.ASSERT);
        item.setShowText(name);
        item.setTextVisible(true);
        item.setTextColor(context.getResources().getColor(R.color.black));
        // Stored as an integer percentage, so a value of 80 becomes a 0.8 mix when the filter
        // runs.
        item.setMix(mixValue);
        item.setSourceBitmap(bitmap);
        // Items whose "name,type,icon" key appears in the selection string are marked as selected
        if (selection != null && !"".equals(selection)) {
            // The key joins the label, the filter type's string form and the icon path, and it is
            // matched as a substring. A selection string can therefore hold several keys side by
            // side; if it contains the keys for L5 and L9, both entries are marked selected and
            // every other entry is marked unselected.
            if (selection.contains(name + "," + type + "," + iconName)) {
                item.setSelected(true);
            } else
                item.setSelected(false);
        }
        return item;
    }

    /**
     * Builds a plain FilterItemRes entry whose label is shown as visible text; unlike
     * createFilter, it sets no text color and no mix.
     */
    protected FilterItemRes createItem(String name,
                                       String iconName,
                                       GPUFilterType type) {
        Bitmap bitmap = BitmapUtil.getImageFromAsset(context.getResources(), iconName);
        final FilterItemRes item = new FilterItemRes();
        item.setContext(context);
        item.setName(name);
        item.setFilterType(type);
        item.setIconFileName(iconName);
        item.setIconType(WBRes.LocationType.FILTERED);
        item.setImageType(WBRes.LocationType.ASSERT);
        item.setShowText(name);
        item.setTextVisible(true);
        item.setSourceBitmap(bitmap);
        // Uses the same substring rule as createFilter. When there is no selection string, the
        // entry keeps whatever selected state FilterItemRes starts with.
        if (selection != null && !"".equals(selection)) {
            if (selection.contains(name + "," + type + "," + iconName)) {
                item.setSelected(true);
            } else
                item.setSelected(false);
        }
        return item;
    }

    @Override
    public WBRes getItem(int position) {
        // The position indexes the constructor's list directly, so a position outside 0 to
        // getCount() minus one throws IndexOutOfBoundsException from the list.
        return items.get(position);
    }
}

/*
 * Collects every background group the bar shows, along with each group's page count. Downloaded
 * groups are read from folders under getBgDirectory(). After them come a built-in color group, a
 * gradient group, and one group per folder under the bgstyle1/custombg asset directory; the whole
 * list is then sorted by order. A group folder holds info.json, icon.data and matching images and
 * icons directories, read from disk for downloads and through the AssetManager for assets. All
 * loading happens in the constructor, so getGroups and getPageCounts return finished data with no
 * further setup.
 */
package com.miribex.potomix.background;

import android.content.Context;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.miribex.potomix.resource.GroupRes;
import com.miribex.potomix.resource.GroupRes.GroupType;
import com.miribex.potomix.resource.ResourceHelper;
import com.miribex.potomix.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.aurona.lib.resource.WBImageRes;
import org.aurona.lib.resource.WBImageRes.FitType;
import org.aurona.lib.resource.WBRes;
import org.aurona.lib.resource.WBRes.LocationType;
import org.aurona.lib.resource.WBColorRes;

public class BgManager {
    private Context context;

    private List<GroupRes> groups;

    /**
     * itemCounts[i] and pageCounts[i] describe groups.get(i) after sorting.
     */
    private int itemCounts[];

    private int pageCounts[];

    /**
     * Suffixes appended to a group folder path to reach its descriptor, its icon and its item
     * folders.
     */
    private static String INFO_FILE = "/info.json";
    private static String ICON_FILE = "/icon.data";
    private static String IMAGES_DIR = "/images";
    private static String ICONS_DIR = "/icons";
    private static String ORDER_KEY = "BgManagerOrder";
    private String assetsDir = "bgstyle1/custombg";

    /**
     * Online groups are added first, then built-ins, and the stable sort keeps that order between
     * groups of equal order. Counts are taken only after sorting, so their indexes line up with
     * the sorted list.
     */
    public BgManager(Context context) {
        this.context = context;
        groups = new ArrayList<GroupRes>();
        loadOnlineGroups();
        loadBuiltinGroups();
        sortGroups();

        //每组的item数，每组的页数
        itemCounts = new int[groups.size()];
        pageCounts = new int[groups.size()];

        for (int i = 0; i < groups.size(); i++) {
            itemCounts[i] = groups.get(i).getResList().size();
            // Pages per group are ceil(items / ITEMS_PER_ROW). The 60-item color group gives 6
            // pages, and the 22-item gradient group gives 22 / 10 = 2.2, rounded up to 3; an empty
            // group gets 0 pages.
            pageCounts[i] = (int) Math.ceil((float) groups.get(i).getResList().size() / BgBarView.ITEMS_PER_ROW);
        }
    }


    /**
     * 根据文件夹，获取一个下载的资源保存到GroupRes中
     */
    private GroupRes loadOnlineGroup(File file) {
        // A downloaded group folder must contain a subfolder of its own name, so the folder
        // background/abc is read from background/abc/abc.
        String path = file.getPath() + "/" + file.getName();
        GroupRes group_res = null;
        try {
            group_res = new GroupRes(context);
            group_res.setGroupPath(path);
            group_res.setIconFileName(path + ICON_FILE);
            group_res.setIconType(LocationType.ONLINE);
            group_res.setGroupType(GroupType.ONLINE);

            String json = FileUtils.readFile(path + INFO_FILE);
            // Without a readable info.json the group is dropped. The caller skips null, as it also
            // does on IOException or a malformed info.json.
            if (json == null || (!(new File(path + INFO_FILE).exists()))) {
                return null;
            }
            GroupInfo info = JSON.parseObject(json, GroupInfo.class);
            // An empty info.json parses to null and drops the group too.
            if (info == null) {
                return null;
            }
            group_res.setName(info.getName());
            group_res.setOrderKey(getOrderKey());
            // The info's iconPath becomes the group's show text, while the group icon is the
            // icon.data file set above.
            group_res.setShowText(info.getIconPath());

            String imgdir_path = path + IMAGES_DIR;
            String icondir_path = path + ICONS_DIR;
            File imgdir = new File(imgdir_path);
            File icondir = new File(icondir_path);
            File[] imageFiles = imgdir.listFiles(new FileUtils.ExtensionFilter(".data"));
            File[] iconFiles = icondir.listFiles(new FileUtils.ExtensionFilter(".data"));
            // If either item folder is missing or their file counts differ, the group is still
            // kept, only with no items.
            if (imageFiles == null || iconFiles == null || imageFiles.length != iconFiles.length) {
                return group_res;
            }

            // Images and icons are paired by array index, so both listings are sorted to line up.
            Arrays.sort(imageFiles);
            Arrays.sort(iconFiles);
            for (int i = 0; i < imageFiles.length; i++) {
                String imagePath = imageFiles[i].getPath();
                String iconPath = iconFiles[i].getPath();
                // Each item is named after its image file, and every item in the group takes its
                // fit type from info.json.
                WBImageRes imgRes = createImageRes(imageFiles[i].getName(),
                        imagePath,
                        iconPath,
                        info.getFitType(),
                        true);
                group_res.addRes(imgRes);
            }
            return group_res;
        } catch (IOException | JSONException e) {
            return null;
        }

    }

    /**
     * 根据asset文件夹创建图片列表，保存到GroupRes中
     */
    private GroupRes loadAssetGroup(String file) {
        // The group carries its asset folder name until info.json supplies a name, so a read
        // failure before that leaves the folder name in place.
        GroupRes res = new GroupRes(context);
        res.setName(file);
        res.setGroupType(GroupType.ASSERT);
        res.setOrderKey(getOrderKey());
        try {
            String path = assetsDir + "/" + file;
            res.setGroupPath(path);
            res.setIconFileName(path + ICON_FILE);
            res.setIconType(LocationType.ASSERT);
            String json = FileUtils.readAsset(context, path + INFO_FILE);
            GroupInfo info = JSON.parseObject(json, GroupInfo.class);
            res.setName(info.getName());
            res.setShowText(info.getIconPath());

            String imgdir_path = path + IMAGES_DIR;
            String icondir_path = path + ICONS_DIR;
            // AssetManager.list returns entry names only, so the directory path is prepended to
            // each; image i is paired with icon i in listing order.
            String[] imgList = context.getAssets().list(imgdir_path);
            String[] iconList = context.getAssets().list(icondir_path);
            // Mismatched counts keep the group but give it no items.
            if (imgList.length != iconList.length) {
                return res;
            }
            if (imgList != null) {
                for (int i = 0; i < imgList.length; i++) {
                    WBImageRes imgRes = createImageRes(
                            imgList[i],
                            imgdir_path + "/" + imgList[i],
                            icondir_path + "/" + iconList[i],
                            info.getFitType(),
                            false);
                    res.addRes(imgRes);
                }
            }
            return res;
        } catch (IOException e) {
            // A read failure still returns the group, possibly with no items, and
            // loadBuiltinGroups adds it as it is.
            e.printStackTrace();
            return res;
        }
    }

    /**
     * Builds the fixed gradient group of 22 two-color gradients, gradientbg01 to gradientbg22,
     * which fills 3 pages. The second argument becomes the show text and the third the icon asset
     * path.
     */
    private GroupRes createGradientGroup(String name, String iconPath, String path) {
        GroupRes res = new GroupRes(context);
        res.setName(name);
        res.setOrderKey(getOrderKey());
        res.setShowText(iconPath);
        res.setGroupType(GroupType.ASSERT);
        res.setIconFileName(path);
        res.setIconType(LocationType.ASSERT);


        // The arguments are start color, end color, direction and GradientDrawable type, where 0
        // is linear and 1 radial; items 05, 10 and 15 go through the radial branch of
        // GradientRes.toDrawable.
        res.addRes(createGradientRes("gradientbg01", -9706779, -1251145, Orientation.TOP_BOTTOM, 0));
        res.addRes(createGradientRes("gradientbg02", -4398850, -6553931, Orientation.LEFT_RIGHT, 0));
        res.addRes(createGradientRes("gradientbg03", -598312, -1223551, Orientation.TR_BL, 0));
        res.addRes(createGradientRes("gradientbg04", -4526367, -487532, Orientation.TL_BR, 0));
        res.addRes(createGradientRes("gradientbg05", -1071367, -544298, Orientation.TOP_BOTTOM, 1));
        res.addRes(createGradientRes("gradientbg06", -3675921, -2378512, Orientation.TOP_BOTTOM, 0));
        res.addRes(createGradientRes("gradientbg07", -2560851, -544298, Orientation.LEFT_RIGHT, 0));
        res.addRes(createGradientRes("gradientbg08", -927307, -1010256, Orientation.TR_BL, 0));
        res.addRes(createGradientRes("gradientbg09", -3545358, -1062984, Orientation.TL_BR, 0));
        res.addRes(createGradientRes("gradientbg10", -1263954, -5259279, Orientation.TOP_BOTTOM, 1));
        res.addRes(createGradientRes("gradientbg11", -2506753, -8198913, Orientation.TOP_BOTTOM, 0));
        res.addRes(createGradientRes("gradientbg12", -8655672, -7885580, Orientation.LEFT_RIGHT, 0));
        res.addRes(createGradientRes("gradientbg13", -1070695, -2190870, Orientation.TR_BL, 0));
        res.addRes(createGradientRes("gradientbg14", -721483, -9643099, Orientation.TL_BR, 0));
        res.addRes(createGradientRes("gradientbg15", -1257762, -6838026, Orientation.TOP_BOTTOM, 1));
        res.addRes(createGradientRes("gradientbg16", -9774032, -263195, Orientation.LEFT_RIGHT, 0));
        res.addRes(createGradientRes("gradientbg17", -15409689, -6558310, Orientation.TOP_BOTTOM, 0));
        res.addRes(createGradientRes("gradientbg18", -4542321, -13588738, Orientation.BL_TR, 0));
        res.addRes(createGradientRes("gradientbg19", -1324389, -1577, Orientation.TL_BR, 0));
        res.addRes(createGradientRes("gradientbg20", -2189091, -8892972, Orientation.LEFT_RIGHT, 0));
        res.addRes(createGradientRes("gradientbg21", -1048577, -10107938, Orientation.TOP_BOTTOM, 0));
        res.addRes(createGradientRes("gradientbg22", -2434832, -140575, Orientation.BL_TR, 0));

        return res;
    }

    /**
     * Builds one picture item whose icon and image share a location: ONLINE for downloaded files,
     * ASSERT for asset paths.
     */
    private WBImageRes createImageRes(String name,
                                      String imagePath,
                                      String iconPath,
                                      int fitType,
                                      boolean isOnline) {
        WBImageRes res = new WBImageRes();
        res.setName(name);
        res.setIconFileName(iconPath);
        res.setIconType(isOnline ? LocationType.ONLINE : LocationType.ASSERT);
        res.setImageFileName(imagePath);
        res.setImageType(isOnline ? LocationType.ONLINE : LocationType.ASSERT);
        // fitType 1 selects TITLE and 2 selects SCALE. Any other value, including the 0 left when
        // info.json has no fitType, keeps the WBImageRes default.
        if (fitType == 1) {
            res.setFitType(FitType.TITLE);
        } else if (fitType == 2) {
            res.setFitType(FitType.SCALE);
        }
        return res;
    }

    /**
     * A flat color item; its icon location is set to assets.
     */
    private WBRes createColorRes(String name, int color) {
        WBColorRes colorRes = new WBColorRes();
        colorRes.setName(name);
        colorRes.setColor(color);
        colorRes.setIconType(LocationType.ASSERT);
        return colorRes;
    }

    /**
     * Packs the two colors into the array that GradientRes hands to GradientDrawable; the context
     * is passed on to the resource.
     */
    private WBRes createGradientRes(String name, int start_color, int end_color, Orientation orientation, int gradient_type) {
        int[] colors = new int[2];
        colors[0] = start_color;
        colors[1] = end_color;

        GradientRes res = new GradientRes();
        res.setContext(context);
        res.setName(name);
        res.setIconType(LocationType.ASSERT);

        res.setColors(colors);
        res.setOrientation(orientation);
        res.setGradientType(gradient_type);

        return res;
    }

    /**
     * Builds the fixed 60-color group, colorbg01 to colorbg60, which fills 6 pages; its arguments
     * play the same roles as in createGradientGroup.
     */
    private GroupRes createColorGroup(String groupName, String iconPath, String path) {
        GroupRes res = new GroupRes(context);
        res.setName(groupName);
        res.setOrderKey(getOrderKey());
        res.setGroupType(GroupType.ASSERT);
        res.setIconFileName(path);
        res.setIconType(LocationType.ASSERT);
        res.setShowText(iconPath);

        res.addRes(createColorRes("colorbg01", -1));
        res.addRes(createColorRes("colorbg02", -16777216));
        res.addRes(createColorRes("colorbg03", -7701));
        res.addRes(createColorRes("colorbg04", -17743));
        res.addRes(createColorRes("colorbg05", -13908));
        res.addRes(createColorRes("colorbg06", -1920859));
        res.addRes(createColorRes("colorbg07", -1784143));
        res.addRes(createColorRes("colorbg08", -792616));
        res.addRes(createColorRes("colorbg09", -68929));
        res.addRes(createColorRes("colorbg10", -3150156));
        res.addRes(createColorRes("colorbg11", -4722737));
        res.addRes(createColorRes("colorbg12", -3674645));
        res.addRes(createColorRes("colorbg13", -2039059));
        res.addRes(createColorRes("colorbg14", -15652164));
        res.addRes(createColorRes("colorbg15", -16729662));
        res.addRes(createColorRes("colorbg16", -11156677));
        res.addRes(createColorRes("colorbg17", -3948996));
        res.addRes(createColorRes("colorbg18", -3647205));
        res.addRes(createColorRes("colorbg19", -3604466));
        res.addRes(createColorRes("colorbg20", -6157635));
        res.addRes(createColorRes("colorbg21", -13229243));
        res.addRes(createColorRes("colorbg22", -11984064));
        res.addRes(createColorRes("colorbg23", -10479585));
        res.addRes(createColorRes("colorbg24", -12573142));
        res.addRes(createColorRes("colorbg25", -11525857));
        res.addRes(createColorRes("colorbg26", -10016216));
        res.addRes(createColorRes("colorbg27", -7973819));
        res.addRes(createColorRes("colorbg28", -8231867));
        res.addRes(createColorRes("colorbg29", -8229279));
        res.addRes(createColorRes("colorbg30", -9744334));
        res.addRes(createColorRes("colorbg31", -12107224));
        res.addRes(createColorRes("colorbg32", -12562380));
        res.addRes(createColorRes("colorbg33", -16763343));
        res.addRes(createColorRes("colorbg34", -2500135));
        res.addRes(createColorRes("colorbg35", -5723992));
        res.addRes(createColorRes("colorbg36", -11250604));
        res.addRes(createColorRes("colorbg37", -14277082));
        res.addRes(createColorRes("colorbg38", -5029252));
        res.addRes(createColorRes("colorbg39", -5807969));
        res.addRes(createColorRes("colorbg40", -10335043));
        res.addRes(createColorRes("colorbg41", -13350725));
        res.addRes(createColorRes("colorbg42", -14713174));
        res.addRes(createColorRes("colorbg43", -16418177));
        res.addRes(createColorRes("colorbg44", -16735596));
        res.addRes(createColorRes("colorbg45", -14501230));
        res.addRes(createColorRes("colorbg46", -11229837));
        res.addRes(createColorRes("colorbg47", -10371198));
        res.addRes(createColorRes("colorbg48", -8205157));
        res.addRes(createColorRes("colorbg49", -5125515));
        res.addRes(createColorRes("colorbg50", -3614387));
        res.addRes(createColorRes("colorbg51", -2299283));
        res.addRes(createColorRes("colorbg52", -1114541));
        res.addRes(createColorRes("colorbg53", -67233));
        res.addRes(createColorRes("colorbg54", -71574));
        res.addRes(createColorRes("colorbg55", -209810));
        res.addRes(createColorRes("colorbg56", -25804));
        res.addRes(createColorRes("colorbg57", -26505));
        res.addRes(createColorRes("colorbg58", -1416399));
        res.addRes(createColorRes("colorbg59", -1882035));
        res.addRes(createColorRes("colorbg60", -708809));
        return res;
    }

    /**
     * Sorts ascending by GroupRes.getOrder(). Collections.sort is stable, so groups with equal
     * order keep their load order; the raw Comparator casts each element to GroupRes.
     */
    private void sortGroups() {
        Collections.sort(groups, new Comparator() {
            public int compareGroups(GroupRes lhs, GroupRes rhs) {
                return lhs.getOrder() == rhs.getOrder() ? 0 : lhs.getOrder() > rhs.getOrder() ? 1 : -1;
            }

            public int compare(Object lhs, Object rhs) {
                return this.compareGroups((GroupRes) lhs, (GroupRes) rhs);
            }
        });

    }

    /**
     * The color and gradient groups are always added, so the list holds at least two groups even
     * with no assets or downloads.
     */
    private void loadBuiltinGroups() {
        groups.add(createColorGroup("color_group", "ColorBg", "bgstyle1/colorbg/icon.png"));
        groups.add(createGradientGroup("gradient_group", "GradientBg", "bgstyle1/gradientbg/icon.png"));
        try {
            // Each entry under bgstyle1/custombg is loaded as one group folder; unlike online
            // groups, these are added even when they come back empty.
            String list[] = context.getAssets().list(assetsDir);
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    GroupRes asset_group = loadAssetGroup(list[i]);
                    groups.add(asset_group);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing background directory makes listFiles return null, so no online groups are added.
     * Folders whose load returns null are skipped.
     */
    private void loadOnlineGroups() {
        String path = getBgDirectory();
        File path_file = new File(path);
        File[] download_path_file_array = path_file.listFiles();
        if (download_path_file_array != null) {
            for (int i = 0; i < download_path_file_array.length; i++) {
                if (download_path_file_array[i] != null) {
                    GroupRes online_group = loadOnlineGroup(download_path_file_array[i]);
                    if (online_group != null) {
                        groups.add(online_group);
                    }
                }
            }
        }
    }

    /**
     * Returns the internal array itself, so BgBarView and its indicator share it with this
     * manager.
     */
    public int[] getPageCounts() {
        return pageCounts;
    }


    public List<GroupRes> getGroups() {
        return groups;
    }

    /**
     * Uses the app's files directory or external storage, as ResourceHelper.useExternalStorage()
     * decides, then appends <package>.onlinestore/.material/background. Each subfolder there is
     * one downloaded group.
     */
    public String getBgDirectory() {
        Context context = this.context.getApplicationContext();
        String packname = context.getPackageName();

        return !ResourceHelper.useExternalStorage() ? this.context.getFilesDir().getAbsolutePath() + "/" + packname + ".onlinestore/.material/background" : Environment.getExternalStorageDirectory().getPath() + "/" + packname + ".onlinestore/.material/background";
    }

    /**
     * Every group is given this same key.
     */
    public String getOrderKey() {
        return ORDER_KEY;
    }

}

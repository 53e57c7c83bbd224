package org.free.swipe;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad settings holder. It keeps every value it is given; the setters that take a
 * Context also persist theirs in the "AdConfig" SharedPreferences. There is no ad network to
 * configure.
 */
public class AdConfig {
    private static AdConfig instance;
    private final Map<String, Object> values = new HashMap<>();

    public static synchronized AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    private void keep(String key, Object value) {
        values.put(key, value);
    }

    private void persist(Context context, String key, String value) {
        keep(key, value);
        context.getSharedPreferences("AdConfig", Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public void initialize(Context context) {
    }

    public void setMopubUnitId(String id) { keep("mopub_unit_id", id); }
    public void setExtraNetworkIdD(String id) { keep("extra_network_id_d", id); }
    public void setAdmobUnitId(String id) { keep("admob_unit_id", id); }
    public void setExtraNetworkIdB(String id) { keep("extra_network_id_b", id); }
    public void setAdxUnitId(String id) { keep("adx_unit_id", id); }
    public void setSleepTime(float minutes) { keep("sleep_time", minutes); }

    public void setFreeStyle(Context context, String value) { persist(context, "free_style", value); }
    public void setFbRate(Context context, String value) { persist(context, "fb_rate", value); }
    public void setBtRate(Context context, String value) { persist(context, "bt_rate", value); }
    public void setAdmobNativeRate(Context context, String value) { persist(context, "admob_native_rate", value); }
    public void setMoRate(Context context, String value) { persist(context, "mo_rate", value); }
    public void setAdmobRate(Context context, String value) { persist(context, "admob_rate", value); }
    public void setShowPriority(Context context, String value) { persist(context, "show_priority", value); }
    public void setAllClickRate(Context context, String value) { persist(context, "all_click_rate", value); }
    public void setNewHomeFreeTime1(Context context, String value) { persist(context, "new_home_free_time1", value); }
    public void setNewHomeFreeTime2(Context context, String value) { persist(context, "new_home_free_time2", value); }
    public void setDayMaxShowCount(Context context, String value) { persist(context, "day_max_showcount", value); }
    public void setFbInRate(Context context, String value) { persist(context, "fb_in_rate", value); }
    public void setAdxInRate(Context context, String value) { persist(context, "adx_in_rate", value); }
}

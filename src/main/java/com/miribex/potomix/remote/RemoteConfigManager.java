/*
 * Fetches Firebase Remote Config values and pushes the ad settings among them into AdConfig. start
 * sets up the shared FirebaseRemoteConfig with developer mode and XML defaults, then requests a
 * fetch. Its completion listener activates the fetched values and calls applyRemoteConfig, which
 * reads each fsk_ key and hands it to a matching AdConfig setter. When
 * PotoMixApplication.debugEnabled is set, fixed constants replace the fetched values. getInstance
 * keeps one shared instance.
 */
package com.miribex.potomix.remote;

import android.content.Context;

import com.miribex.potomix.R;
import com.miribex.potomix.application.PotoMixApplication;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.free.swipe.AdConfig;
import com.miribex.potomix.util.LogUtil;

public class RemoteConfigManager {

    /**
     * Assigned only in initRemoteConfig, so start must run before anything that reads it.
     */
    private FirebaseRemoteConfig remoteConfig;

    private void onFetched(){

    }

    /**
     * Created lazily by getInstance; the first caller's Context is the one every later caller
     * gets.
     */
    static RemoteConfigManager instance;
    Context context;
    /**
     * Leaves context null, while applyRemoteConfig passes context to most AdConfig setters.
     */
    public RemoteConfigManager() {

    }
    public RemoteConfigManager(Context context) {
        this.context = context;
    }
    /**
     * The lock is taken only while no instance exists, and the inner check stops two threads from
     * both creating one. Context arguments after the first creation are ignored.
     */
    public static RemoteConfigManager getInstance(Context context){
        if(instance==null){
            synchronized (RemoteConfigManager.class){
                if(instance==null){
                    instance=new RemoteConfigManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Runs in the fetch completion callback after activation, so getString sees fetched values or
     * the XML defaults. Keys are handled one after another, each on its own; with debugEnabled the
     * remote value is ignored and a constant is sent.
     */
    private void applyRemoteConfig(){
        String fsk_free_display_style = remoteConfig.getString("fsk_free_style");
        //freedisplaystyle
        if (fsk_free_display_style != null) {
            if(PotoMixApplication.debugEnabled){
                AdConfig.getInstance().setFreeStyle(context, "100");
                LogUtil.log("DevTest","initFBConfig===>freestyle =:100");
            }else{
                AdConfig.getInstance().setFreeStyle(context,fsk_free_display_style );
                LogUtil.log("DevTest","initFBConfig===>freestyle =:" + fsk_free_display_style );
            }
        }
        // Unlike most keys this one must be non-empty, and it is parsed with Float.valueOf, which
        // throws NumberFormatException on non-numeric text; that would stop the keys after it,
        // since the callback runs outside fetchRemoteConfig's try block.
        String fsk_sleep_time = remoteConfig.getString("fsk_sleep_time");
        if (fsk_sleep_time != null&&fsk_sleep_time.length()>0) {
            if(PotoMixApplication.debugEnabled){
                // setSleepTime takes a float here, not the Context and string the other setters
                // take.
                AdConfig.getInstance().setSleepTime(0.05F);
                LogUtil.log("DevTest","initFBConfig===>sleep_time =:3分钟");
            }else{
                AdConfig.getInstance().setSleepTime(Float.valueOf(fsk_sleep_time));
                LogUtil.log("DevTest","initFBConfig===>sleep_time =:" + fsk_sleep_time);
            }
        }

        // 设置facebook native广告的fb出现率
        String fsk_fb_rate = remoteConfig.getString("fsk_fb_rate");
        if (fsk_fb_rate != null) {
            if(PotoMixApplication.debugEnabled){
                AdConfig.getInstance().setFbRate(context, "100");
                LogUtil.log("DevTest","initFBConfig===>fbrate =:100");
            }else{
                AdConfig.getInstance().setFbRate(context,fsk_fb_rate);
                LogUtil.log("DevTest","initFBConfig===>fbrate =:" + fsk_fb_rate);
            }
        }

        String fsk_bt_rate = remoteConfig.getString("fsk_bt_rate");
        if (fsk_bt_rate != null) {
            if(PotoMixApplication.debugEnabled){
                AdConfig.getInstance().setBtRate(context, "100");
                LogUtil.log("DevTest","initFBConfig===>batrate =:100");
            }else{
                AdConfig.getInstance().setBtRate(context,fsk_bt_rate);
                LogUtil.log("DevTest","initFBConfig===>batrate =:" + fsk_bt_rate);
            }
        }

        // 设置admob native广告的出现率
        String fsk_admob_native_rate = remoteConfig.getString("fsk_admob_native_rate");
        if (fsk_admob_native_rate != null) {
            if(PotoMixApplication.debugEnabled){
                AdConfig.getInstance().setAdmobNativeRate(context, "100");
                LogUtil.log("DevTest","initFBConfig===>admobnativerate =:100");
            }else{
                AdConfig.getInstance().setAdmobNativeRate(context,fsk_admob_native_rate);
                LogUtil.log("DevTest","initFBConfig===>admobnativerate =:" + fsk_admob_native_rate);
            }
        }

        // 设置mopub native广告的mo出现率
        String fsk_mo_rate = remoteConfig.getString("fsk_mo_rate");
        if (fsk_mo_rate != null) {
            if(PotoMixApplication.debugEnabled){
                AdConfig.getInstance().setMoRate(context, "100");
                LogUtil.log("DevTest","initFBConfig===>mopubnativerate =:100");
            }else{
                AdConfig.getInstance().setMoRate(context,fsk_mo_rate);
                LogUtil.log("DevTest","initFBConfig===>mopubnativerate =:" + fsk_mo_rate);
            }
        }

        // 设置admob插屏的出现率
        String fsk_admob_rate = remoteConfig.getString("fsk_admob_rate");
        if (fsk_admob_rate != null) {
            if(PotoMixApplication.debugEnabled){
                AdConfig.getInstance().setAdmobRate(context, "100");
                LogUtil.log("DevTest","initFBConfig===>admob插屏rate =:100");
            }else{
                AdConfig.getInstance().setAdmobRate(context,fsk_admob_rate);
                LogUtil.log("DevTest","initFBConfig===>admob插屏rate =:" + fsk_admob_rate);
            }
        }

        // 设置优先显示admob插屏的百分比
        String fsk_show_priority = remoteConfig.getString("fsk_show_priority");
        if (fsk_show_priority != null) {
            if(PotoMixApplication.debugEnabled){
                AdConfig.getInstance().setShowPriority(context, "100");
                LogUtil.log("DevTest","initFBConfig===>显示admob插屏的百分比 =:100");
            }else{
                AdConfig.getInstance().setShowPriority(context,fsk_show_priority);
                LogUtil.log("DevTest","initFBConfig===>显示admob插屏的百分比 =:" + fsk_show_priority);
            }
        }

        // Also requires a non-empty value; its debug constant is 0, not the 100 most rate keys
        // get.
        String fsk_all_click_rate = remoteConfig.getString("fsk_all_click_rate");
        if (fsk_all_click_rate != null && !fsk_all_click_rate.isEmpty()) {
            if(PotoMixApplication.debugEnabled){
                AdConfig.getInstance().setAllClickRate(context, "0");
                LogUtil.log("DevTest","initFBConfig===>all_click_rate =:0");
            }else{
                AdConfig.getInstance().setAllClickRate(context,fsk_all_click_rate);
                LogUtil.log("DevTest","initFBConfig===>all_click_rate =:" + fsk_all_click_rate);
            }
        }

        // The debug constants differ per key: 1 for the first free time, 0 for the second.
        String fsk_new_home_freetime1 = remoteConfig.getString("fsk_new_home_free_time1");
        if (fsk_new_home_freetime1 != null) {
            if(PotoMixApplication.debugEnabled){
                AdConfig.getInstance().setNewHomeFreeTime1(context, "1");
                LogUtil.log("DevTest","initFBConfig===>new_freetime =:1");
            }else{
                AdConfig.getInstance().setNewHomeFreeTime1(context,fsk_new_home_freetime1);
                LogUtil.log("DevTest","initFBConfig===>new_freetime =:" + fsk_new_home_freetime1);
            }
        }

        String fsk_new_home_freetime2 = remoteConfig.getString("fsk_new_home_free_time2");
        if (fsk_new_home_freetime2 != null) {
            if(PotoMixApplication.debugEnabled){
                AdConfig.getInstance().setNewHomeFreeTime2(context, "0");
                LogUtil.log("DevTest","initFBConfig===>new_freetime2 =:0");
            }else{
                AdConfig.getInstance().setNewHomeFreeTime2(context,fsk_new_home_freetime2);
                LogUtil.log("DevTest","initFBConfig===>new_freetime2 =:" + fsk_new_home_freetime2);
            }
        }

        // 每日的最大展现次数
        String fsk_day_max_showcount = remoteConfig.getString("fsk_day_max_showcount");
        if (fsk_day_max_showcount != null) {
            if(PotoMixApplication.debugEnabled){
                AdConfig.getInstance().setDayMaxShowCount(context, "100");
                LogUtil.log("DevTest","initFBConfig===>maxcount =:100");
            }else{
                AdConfig.getInstance().setDayMaxShowCount(context,fsk_day_max_showcount);
                LogUtil.log("DevTest","initFBConfig===>maxcount =:" + fsk_day_max_showcount);
            }
        }

        // 设置插屏facebook native广告的fb出现率
        String fsk_fb_in_rate = remoteConfig.getString("fsk_fb_in_rate");
        // Both interstitial rates get 10 under debugEnabled rather than 100.
        if (fsk_fb_in_rate != null) {
            if(PotoMixApplication.debugEnabled){
                AdConfig.getInstance().setFbInRate(context, "10");
                LogUtil.log("DevTest","initFBConfig===>fbinrate =:10");
            }else{
                AdConfig.getInstance().setFbInRate(context,fsk_fb_in_rate);
                LogUtil.log("DevTest","initFBConfig===>fbinrate =:" + fsk_fb_in_rate);
            }
        }

        // 设置插屏广告的adx出现率
        String fsk_adx_in_rate = remoteConfig.getString("fsk_adx_in_rate");
        if (fsk_adx_in_rate != null) {
            if(PotoMixApplication.debugEnabled){
                AdConfig.getInstance().setAdxInRate(context, "10");
                LogUtil.log("DevTest","initFBConfig===>adxinrate =:10");
            }else{
                AdConfig.getInstance().setAdxInRate(context,fsk_adx_in_rate);
                LogUtil.log("DevTest","initFBConfig===>adxinrate =:" + fsk_adx_in_rate);
            }
        }

    }

    /**
     * Requests new values unless cached ones are younger than the expiration, then applies them
     * only on success.
     */
    private void fetchRemoteConfig(){

        try {

            // Cache expiration in seconds: 60*60*2 = 7200, two hours.
            long updateTime = 60 * 60 * 2;
            remoteConfig.fetch(updateTime)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // On failure nothing is activated and no AdConfig setter is called;
                            // activation comes first on success so applyRemoteConfig reads the new
                            // values.
                            if (task.isSuccessful()) {
                                remoteConfig.activateFetched();
                                onFetched();
                                applyRemoteConfig();
                            }
                        }
                    });
        }catch (Exception e){
            // Only exceptions thrown while starting the fetch land here; the listener runs later,
            // outside this try.
            e.printStackTrace();
        }
    }

    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode is switched on every time, whether or not debugEnabled is set.
        FirebaseRemoteConfigSettings setting = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(true).build();
        remoteConfig.setConfigSettings(setting);
        // These defaults answer getString for any key the fetch does not supply.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    /**
     * initRemoteConfig must come first because fetchRemoteConfig uses remoteConfig at once;
     * calling start again repeats both steps.
     */
    public void start(){
        initRemoteConfig();
        fetchRemoteConfig();
    }

}

/*
 * Runs the app's start-up work once per process: native image-filter setup, the toast helper, the
 * app's folder on external storage, remote configuration, ad SDK setup and a replaced VM policy.
 * Every step except the toast and folder setup sits in its own try block. A failure in one of
 * those is swallowed and the later steps still run.
 */
package com.miribex.potomix.application;

import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;

import com.miribex.potomix.ads.AdUnitIds;
import com.miribex.potomix.remote.RemoteConfigManager;
import com.miribex.potomix.util.LogUtil;
import com.miribex.potomix.util.ToastUtil;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

import org.aurona.lib.util.FilterLoader;
import org.free.swipe.AdConfig;
import org.photosave.libservice.ServiceApplication;

public class PotoMixApplication extends ServiceApplication {

    public static boolean debugEnabled = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Native library and filter loading share one try, so if the first throws the second is
        // skipped.
        try {
            GPUImageNativeLibrary.initGpuNativeLibrary(this);
            FilterLoader.init(this);
        } catch (Exception e) {
            LogUtil.error("Application", e.toString());
        }

        ToastUtil.init(getApplicationContext());
        // The result is ignored; appDir is set either way, even if the folder could not be made.
        createAppDir();

        try {
            initResources();
        } catch (Exception e) {

        }

        try {
            MobileAds.initialize(this, AdUnitIds.admobAppId);
        } catch (Exception e) {

        }

        try {
            // Replace the VM policy so that file:// URIs can be handed to other apps
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            }
        } catch(Exception e) {

        }

        try {
            AdConfig.getInstance().setMopubUnitId(AdUnitIds.analyticsKeyOne);
            AdConfig.getInstance().setExtraNetworkIdD(AdUnitIds.analyticsKeyTwo);
            // One of the unit ids is picked at random on each start
            String[] arr = new String[]{AdUnitIds.splashAdUnitId, AdUnitIds.exitAdUnitId, AdUnitIds.saveAdUnitId, AdUnitIds.shareAdUnitId};
            AdConfig.getInstance().setAdmobUnitId(arr[new Random().nextInt(arr.length)]);
            AdConfig.getInstance().setExtraNetworkIdB(AdUnitIds.partnerAppId);
            String[] arrBanners = new String[]{AdUnitIds.mobileBannerAdUnitId, AdUnitIds.mobileInterstitialAdUnitId};
            AdConfig.getInstance().setAdxUnitId(arrBanners[new Random().nextInt(arrBanners.length)]);
            AdConfig.getInstance().initialize(this);
        } catch (Exception e) {

        }

    }

    public static String appDir = null;

    /**
     * Sets the static appDir path and creates only its last level; returns true when the folder
     * already exists, otherwise mkdir's result.
     */
    public static boolean createAppDir(){
        appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "PotoMix";
        File file = new File(appDir);
        if(!file.exists()) {
            return file.mkdir();
        }
        return true;
    }

    private void initResources() {
        try {
            // Starts remote configuration; both exceptions and errors from it are logged, not
            // rethrown.
            RemoteConfigManager rcManager = RemoteConfigManager.getInstance(this);
            rcManager.start();
        } catch (Exception e) {
            LogUtil.error("Application", e.toString());
        } catch (Throwable e) {
            LogUtil.error("Application", e.toString());
        }
    }

}

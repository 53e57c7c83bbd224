/*
 * This is the app's home screen, with four tiles: edit, camera, recommend and rate. On Android M
 * and later, edit and camera first check runtime permissions through a shared PermissionHelper,
 * then open the photo selector or start a camera capture into a fixed temporary file. The capture
 * comes back through onActivityResult under request code 2 and is forwarded to EditorActivity as a
 * file URI string. Back presses show an interstitial that onCreate preloads. When that ad closes,
 * or if it is not ready, an exit confirmation dialog appears, and only its positive button
 * finishes the activity.
 */
package com.miribex.potomix.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.miribex.permission.PermissionHelper;
import com.miribex.potomix.R;
import com.miribex.potomix.ads.AdUnitIds;
import com.miribex.potomix.util.EventTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import org.aurona.lib.activity.BaseActivity;

public class HomeActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout homeLayout;
    private RelativeLayout editLayout;
    private RelativeLayout cameraLayout;
    private RelativeLayout recomLayout;
    private RelativeLayout rateLayout;
    private PermissionHelper permissionHelper;
    private InterstitialAd exitAd;
    /**
     * The path is built once, when the class loads, from the external storage root. It ends with a
     * separator so that file names can be appended directly.
     */
    public static String imageDir = Environment.getExternalStorageDirectory() + File.separator + "PotoMix" + File.separator + "image" + File.separator;

    private void bindViews() {
        homeLayout = (RelativeLayout)findViewById(R.id.activity_home);
        editLayout = (RelativeLayout)findViewById(R.id.rl_edit);
        cameraLayout = (RelativeLayout)findViewById(R.id.rl_camera);
        recomLayout = (RelativeLayout)findViewById(R.id.rl_recom);
        rateLayout = (RelativeLayout)findViewById(R.id.rl_rate);

        editLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
        recomLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        homeLayout.setBackgroundResource(R.drawable.home_bg);

    }

    /**
     * The helper is created once in onCreate and reused by onClick, which resets its permission
     * list and request code on every tap before asking it anything.
     */
    private void initPermissionHelper() {
        permissionHelper = new PermissionHelper(this);
        permissionHelper.setPermissionListener(new PermissionHelper.PermissionListener() {
        });
    }

    /**
     * The rate dialog is built fresh on each tap; its title, message and button labels come from
     * string resources.
     */
    private void showRateDialog() {
        org.aurona.lib.rate.dialog.RateDialog dialog = new org.aurona.lib.rate.dialog.RateDialog(this);
        dialog.setMessage(getString(R.string.rate_msg));
        dialog.setPositiveText(getString(R.string.rate_ok));
        dialog.setNegativeText(getString(R.string.rate_dismiss));
        dialog.setTitle(getString(R.string.rate_title));
        dialog.show();
    }

    /**
     * Nothing happens unless external storage is mounted. The capture always goes to
     * .tmpb/capture.jpg under the storage root, and onActivityResult rebuilds exactly that path,
     * so the two must stay in step.
     */
    private void openCamera() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File sdcardDir = new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/");

            if (sdcardDir != null && !sdcardDir.exists()) {
                sdcardDir.mkdirs();
            }

            File file = new File(sdcardDir, "capture.jpg");

            // Any earlier capture is deleted first, so the file that is found afterwards can only
            // come from this capture.
            if (file.exists()) {
                try {
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            Uri uri = Uri.fromFile(file);

            try {
                Intent captureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // Request code 2 is the value onActivityResult looks for. Any exception raised
                // while starting the camera is caught, and the tap then has no visible effect.
                startActivityForResult(captureIntent, 2);
            } catch (Exception e) {
            }

        }
    }
    /**
     * This method is called once from onCreate, so at most one exit ad is loaded for each activity
     * instance. The ad unit id it uses is AdUnitIds.nativeAdUnitId.
     */
    private void loadExitAd(){
        exitAd = new InterstitialAd(this);

        exitAd.setAdUnitId(AdUnitIds.nativeAdUnitId);

        AdRequest.Builder builder = new AdRequest.Builder();

        builder.addTestDevice("6C94DED3C1B8892FA4BB2629FA5C5B07");

        AdRequest interestialRequest = builder.build();
        exitAd.loadAd(interestialRequest);
        exitAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Closing the ad leads on to the confirmation dialog, so the user sees the ad
                // first and is then still asked before the app exits.
                showExitDialog();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }
    /**
     * If the ad is null, not yet loaded, or the activity is finishing, the dialog is shown
     * directly, so a back press always gives the user a way out.
     */
    private void showExitAdOrDialog() {
        if(exitAd != null && exitAd.isLoaded() && !HomeActivity.this.isFinishing()){
            exitAd.show();
        }else{
            showExitDialog();
        }
    }
    public void openPhotoSelector() {
        Intent intent = new Intent(HomeActivity.this, PotoPhotoSelectorActivity.class);
        startActivity(intent);
    }
    /**
     * The positive button finishes the activity, unless it is already finishing, and then asks for
     * garbage collection. The negative button only closes the dialog.
     */
    public void showExitDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
        alert.setTitle(getResources().getString(R.string.box_back_title));
        alert.setMessage(getResources().getString(R.string.box_exit_message));
        alert.setPositiveButton(getResources().getString(R.string.box_back_yes),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        if(!HomeActivity.this.isFinishing()) {
                            HomeActivity.this.finish();
                        }
                        System.gc();
                    }
                });


        alert.setNegativeButton(getResources().getString(R.string.box_back_canel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        alert.create().show();


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            // The editor receives the capture as a string URI plus "type" set to "uri", not as a
            // Parcelable.
            if (resultCode == RESULT_OK) {
                // The data intent is not read. The image is taken from the same .tmpb/capture.jpg
                // path that openCamera passed as EXTRA_OUTPUT.
                Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath() + "/.tmpb/capture.jpg"));

                Intent intent = new Intent(HomeActivity.this, EditorActivity.class);
                intent.putExtra("type", "uri");
                intent.putExtra("uri", uri.toString());
                startActivity(intent);

            } else {
                Log.d("resultCode", resultCode + "");
            }
        } else {
            Log.d("requestCode", "Not Need");
        }

    }

    @Override
    public void onBackPressed() {
        showExitAdOrDialog();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.rl_edit:{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // Edit uses request code 18 and camera uses 17. If permission is already held,
                    // the action runs at once; otherwise the helper asks for it.
                    permissionHelper.setPermissions(mPermissionList, 18);

                    if (permissionHelper.hasPermissions()) {
                        openPhotoSelector();
                    } else {
                        permissionHelper.requestPermissions();
                    }
                } else {
                    openPhotoSelector();
                }

                // The event is recorded on every tap, whether or not permission was granted and
                // the selector opened.
                EventTracker.onEvent(this, "edit");
                break;
            }
            case R.id.rl_camera:{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] mPermissionList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    permissionHelper.setPermissions(mPermissionList, 17);

                    if (permissionHelper.hasPermissions()) {
                        openCamera();
                    } else {
                        permissionHelper.requestPermissions();
                    }
                } else {
                    openCamera();
                }

                EventTracker.onEvent(this, "camera");
                break;
            }
            case R.id.rl_recom:{
                // The recommend tile shares a fixed promotional text through the library's share
                // helper.
                org.aurona.lib.share.ShareUtil.shareText(this, null, "PotoMix", "PotoMix :Best photo editor with amazing filter/  easy edit / professional adjust for instagram.get it from Google play： https://play.google.com/store/apps/details?id=com.miribex.potomix");
                break;
            }
            case R.id.rl_rate:{
                showRateDialog();
                break;
            }
        }
    }

    /**
     * bindViews must run after setContentView, because it looks up views in the inflated layout.
     * The exit ad starts loading here so that it has time to become ready before the first back
     * press.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        bindViews();
        initPermissionHelper();
        loadExitAd();
    }
    private long backPressedTime = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

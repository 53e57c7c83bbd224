/*
 * Runs a single-image editor screen. It loads a picture named by the launching intent, lets the
 * user apply square, scene, filter, curve, adjust, crop and external tools to it, and shares the
 * result. Tools preview into workBitmap. Confirming passes the result to addHistoryBitmap, which
 * makes it the static currentBitmap and stores it under a time-based name. undo and redo walk
 * those stored names and reload images through setCurrentBitmap. The bottom bar and the edit strip
 * above it move together through paired animations, and their flags tell back handling whether a
 * bar is open.
 */
package com.miribex.potomix.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miribex.potomix.EditView;
import com.miribex.potomix.R;
import com.miribex.potomix.adjust.AdjustBar;
import com.miribex.potomix.application.PotoMixApplication;
import com.miribex.potomix.resource.BarViewControlListener;
import com.miribex.potomix.util.BitmapStore;
import com.miribex.potomix.util.BitmapScaler;
import com.miribex.potomix.util.DialogUtils;
import com.miribex.potomix.util.EventTracker;
import com.miribex.potomix.util.LogUtil;
import com.miribex.potomix.util.ToastUtil;
import com.miribex.potomix.ui.filterbar.SquareUILidowFilterView;
import com.miribex.potomix.ui.square.SquareBar;
import com.miribex.potomix.ui.view.DoubleDirSeekBar;
import com.miribex.potomix.view.SquareImageTouchView;
import com.miribex.potomix.widget.CropBar;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.aurona.instafilter.AdjustValueConverter;
import org.aurona.instafilter.FilterApplier;
import org.aurona.instafilter.item.FilterItemRes;
import org.aurona.lib.activity.BaseActivity;
import org.aurona.lib.bitmap.AsyncBitmapLoader;
import org.aurona.lib.bitmap.BitmapHolder;
import org.aurona.lib.bitmap.OnBitmapLoadListener;
import org.aurona.lib.bitmap.output.save.BitmapSaver;
import org.aurona.lib.bitmap.output.save.SaveDoneListener;
import org.aurona.lib.filter.gpu.GPUFilterType;
import org.aurona.lib.filter.gpu.adjust.GPUImageBrightnessFilter;
import org.aurona.lib.filter.gpu.adjust.GPUImageContrastFilter;
import org.aurona.lib.filter.gpu.adjust.GPUImageExposureFilter;
import org.aurona.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import org.aurona.lib.filter.gpu.adjust.GPUImageSharpenFilter;
import org.aurona.lib.filter.gpu.adjust.GPUImageWhiteBalanceFilter;
import org.aurona.lib.filter.gpu.father.GPUImageFilterGroup;
import org.aurona.lib.resource.WBRes;
import org.aurona.lib.screen.ScreenInfoUtil;
import org.aurona.lib.service.MediaScanListener;
import org.aurona.lib.service.MediaScanManager;
import org.aurona.lib.service.MediaScanRequest;
import org.aurona.lib.service.MediaScanResult;
import org.aurona.lib.service.MediaScanner;

/**
 * Acts as the click listener for its own toolbar buttons, as the BarViewControlListener for the
 * curve bar and as the progress listener for every adjust slider. These callbacks therefore land
 * in this class rather than in separate objects.
 */
public class SquareActivityNew extends BaseActivity
        implements View.OnClickListener, BarViewControlListener, DoubleDirSeekBar.OnProgressChangedListener {


    /**
     * 图片的宽高比
     */
    float aspectRatio = -1f;
    /**
     * Extra dp subtracted from the screen height in adjustImageLayout, on top of the fixed 140 dp.
     * At 0 the image area is the screen height minus 140 dp.
     */
    protected int paddingDp = 0;
    /**
     * Index of the last filter picked. It is handed to each new filter bar so that the bar reopens
     * on that item.
     */
    private int filterIndex = 0;//滤镜index
    /**
     * BitmapStore names of committed images, oldest first; after each add, undo or redo the last
     * name matches currentBitmap. The first entry is the loaded picture, so undo needs at least
     * two entries.
     */
    private List<String> historyNames = new ArrayList<String>();
    /**
     * Names that undo took off historyNames, newest last, so redo restores them in reverse order.
     * Any new history entry empties this list.
     */
    private List<String> redoNames = new ArrayList<String>();

    /**
     * 工作中的bitmap，主要用来之后编辑使用
     */
    private Bitmap workBitmap;
    /**
     * 显示bitmap
     */
    public static Bitmap currentBitmap;


    /**
     * Their selected state shows whether undo or redo has anything to do. The clicks themselves
     * come from the view_left and view_right areas.
     */
    private ImageView undoView, redoView;
    public int mode = 0;
    /**
     * 图片url 路径
     */
    private Uri sourceUri;
    private FrameLayout editorBackButton;
    private FrameLayout editorShareButton;
    private FrameLayout btnGroup;
    private LinearLayout editRelate;
    private RadioButton squareRadio, sceneRadio, filterRadio, editRadio, curveRadio, viewAngleRadio;
    private RadioButton adjustRadio, mosaicRadio, stretchRadio;

    /**
     * Full height in pixels that animateHeight grows the bottom bar to. It is read from a
     * dimension resource in initViews, and only when a source image exists.
     */
    private int bottomControllerHeight;
    private ProgressDialog progressDialog;
    /**
     * Bitmap captured from the visible part of the image for sharing. captureEditedBitmap fills it
     * and saveImage writes it out.
     */
    private Bitmap shareBitmap;
    /**
     * Built on first use and reused on later back presses.
     */
    private AlertDialog exitDialog;
    /**
     * subtoolbar的隐藏、显示
     */
    private boolean heightToggled = false;
    /**
     * Flipped by each animateTranslation call, just as heightToggled is flipped in animateHeight.
     * onBackPressed treats both being true as an open bar.
     */
    private boolean translationToggled = false;

    //调节
    private LinearLayout dialogRoot;
    /**
     * Title and value text of the floating box shown while a slider moves.
     */
    private TextView dialogTitle;
    private TextView dialogContent;
    /**
     * Slider midpoint used only for the value label. Most label formulas subtract it, so a
     * progress of 50 reads as 0.
     */
    private BigDecimal centerValue = new BigDecimal(50);

    //滤镜
    private SquareUILidowFilterView filterView;

    //编辑
    FrameLayout editorContainer;
    /**
     * Non-null only while the crop bar is open. showCropPanel uses this to decide between opening
     * and closing the bar.
     */
    private CropBar cropBar;

    //曲线
    private AdjustBar adjustBar;

    //方形
    private SquareBar squareBar;
    private SquareImageTouchView imageTouchView;
    /**
     * Width and height in pixels of the visible part of the displayed image, as set by
     * computeCropSize. captureEditedBitmap only captures when both are above zero.
     */
    private int cropWidth;
    private int cropHeight;
    /**
     * Snapshot of workBitmap taken when the filter, scene or adjust panel opens. Every preview is
     * computed from it rather than from the previous preview, so effects do not stack, and cancel
     * restores it. setCurrentBitmap also moves it.
     */
    private Bitmap originalBitmap;
    private FrameLayout masicBarLayout;

    /**
     * Recreated empty each time the adjust panel opens. Each apply method clears it and adds
     * exactly one filter.
     */
    private GPUImageFilterGroup filterGroup;

    /**
     * Confirming finishes the activity without saving. Cancelling only dismisses the dialog and
     * leaves the editor as it was.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.exit_not_save));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SquareActivityNew.this.finish();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            exitDialog = builder.create();
        }
        exitDialog.show();
    }

    /**
     * Skips null and already-recycled bitmaps, so it can be called on a field that may hold
     * either.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 保存图片
     */
    private void saveImage() {
        // The dialog is kept in a field so that the save callbacks and onDestroy can dismiss it.
        progressDialog = DialogUtils.showProgressDialog(SquareActivityNew.this, getString(R.string.saving));
        final long start = System.currentTimeMillis();

        // Reads what captureEditedBitmap left in shareBitmap. If nothing usable is there, the
        // dialog is closed and an error toast is shown instead of saving. Otherwise the bitmap is
        // written as JPEG to the app directory when createAppDir reports success, or else to the
        // root of external storage.
        Bitmap bmp = shareBitmap;
        if (bmp == null || bmp.isRecycled())  {
            DialogUtils.dismissDialog(progressDialog);
            ToastUtil.show(getString(R.string.bitmap_not_found));
        } else
            BitmapSaver.save(SquareActivityNew.this, bmp, PotoMixApplication.createAppDir() ? PotoMixApplication.appDir : Environment.getExternalStorageDirectory().getAbsolutePath(),
                    Bitmap.CompressFormat.JPEG, new SaveDoneListener() {

                        @Override
                        public void onSaveFailed(Exception e) {
                            // On failure the user stays in the editor with the error toast; only
                            // the exception message is logged.
                            DialogUtils.dismissDialog(progressDialog);
                            ToastUtil.show(getString(R.string.save_image_failed));
                            Log.i("SquareActivity", "save image exception: " + e.getMessage());
                        }

                        @Override
                        public void onSaveDone(String path, final Uri uri) {
                            // Keeps the progress dialog up for a while even on quick saves. If
                            // less than 1000 ms have passed, the share screen opens a fixed 1000
                            // ms later, so a 300 ms save shows the dialog for 1.3 s in all. At
                            // 1000 ms or more it opens at once.
                            long during = System.currentTimeMillis() - start;
                            long delay = 1000;
                            if (during >= 1000)
                                delay = 0;
                            try {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.dismissDialog(progressDialog);
                                        // ShareActivity receives the saved file's Uri as a string
                                        // extra named uri.
                                        Intent intent = new Intent(SquareActivityNew.this, ShareActivity.class);
                                        intent.putExtra("uri", uri.toString());
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
                                    }
                                }, delay);
                            } catch (Exception e) {
                                // If posting to the handler throws, the share screen is opened
                                // directly with the same extra.
                                e.printStackTrace();
                                DialogUtils.dismissDialog(progressDialog);
                                Intent intent = new Intent(SquareActivityNew.this, ShareActivity.class);
                                intent.putExtra("uri", uri.toString());
                                startActivity(intent);
                                overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
                            }
                            // Uri.getPath is logged, so the log shows the path part of the content
                            // or file Uri rather than its full string.
                            Log.i("SquareActivity", "save success, path: " + path + ", uri: " + uri.getPath());
                            try {
                                // Announces the new file to the gallery, then runs a full media
                                // rescan 500 ms later. The broadcast is protected from Android 4.4
                                // on, so there only the rescan runs. A failure here is logged and
                                // does not affect the share flow.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshMediaScan();
                                    }
                                }, 500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
    }

    /**
     * On API 10 and below this runs a one-off MediaScanner that only logs when done. On later
     * versions it initialises the shared MediaScanManager, which has to happen before getInstance,
     * and releases the manager once its scan finishes. Both paths pass a default MediaScanRequest.
     */
    private void refreshMediaScan() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            MediaScanListener mediaScanListener = new MediaScanListener() {
                @Override
                public void onScanFinished(MediaScanResult scanInfo) {
                    LogUtil.log("SquareActivity", "onMediaDbScanFinish");
                }
            };
            MediaScanRequest info = new MediaScanRequest();
            MediaScanner mediaScanner = new MediaScanner(this, info);
            mediaScanner.setScanListener(mediaScanListener);
            mediaScanner.scan();
        } else {
            MediaScanManager.init(this, new MediaScanRequest());
            MediaScanManager manager = MediaScanManager.getInstance();
            manager.setScanListener(new MediaScanListener() {
                @Override
                public void onScanFinished(MediaScanResult scanInfo) {
                    MediaScanManager.release();
                }
            });
            manager.startScan();
        }
    }

    /**
     * Must run before initViews, which attaches listeners to the fields filled here; onCreate
     * keeps that order.
     */
    private void findViews() {
        editorBackButton = (FrameLayout) findViewById(R.id.editorBack);
        editorShareButton = (FrameLayout) findViewById(R.id.editorShare);
        btnGroup = (FrameLayout) findViewById(R.id.scene_btnGroup);
        editRelate = (LinearLayout) findViewById(R.id.edit_relate);
        squareRadio = (RadioButton) findViewById(R.id.rb_square);
        sceneRadio = (RadioButton) findViewById(R.id.rb_scene);
        filterRadio = (RadioButton) findViewById(R.id.rb_filter);
        editRadio = (RadioButton) findViewById(R.id.rb_edit);
        curveRadio = (RadioButton) findViewById(R.id.rb_curve);
        viewAngleRadio = (RadioButton) findViewById(R.id.rb_view_angle);
        adjustRadio = (RadioButton) findViewById(R.id.rb_adjust);
        mosaicRadio = (RadioButton) findViewById(R.id.rb_mosaic);
        stretchRadio = (RadioButton) findViewById(R.id.rb_stretch);
        dialogRoot = (LinearLayout) findViewById(R.id.ll_dialog_root);
        dialogTitle = (TextView) findViewById(R.id.tv_dialog_title);
        dialogContent = (TextView) findViewById(R.id.tv_dialog_content);
        masicBarLayout = (FrameLayout) findViewById(R.id.MasicBarLayout);
        undoView = (ImageView) findViewById(R.id.img_undo);
        redoView = (ImageView) findViewById(R.id.img_redo);
        editorContainer = (FrameLayout) findViewById(R.id.layout_editor_container);
    }


    /**
     * 初始化各种控件的Listener
     */
    private void initViews() {
        // The touch view is looked up here rather than in findViews. addHistoryBitmap needs it as
        // soon as the loader delivers the image.
        imageTouchView = (SquareImageTouchView) findViewById(R.id.iv_content);
        editorBackButton.setOnClickListener(this);
        editorShareButton.setOnClickListener(this);
        squareRadio.setOnClickListener(this);
        curveRadio.setOnClickListener(this);
        sceneRadio.setOnClickListener(this);
        filterRadio.setOnClickListener(this);
        editRadio.setOnClickListener(this);
        viewAngleRadio.setOnClickListener(this);
        adjustRadio.setOnClickListener(this);
        mosaicRadio.setOnClickListener(this);
        stretchRadio.setOnClickListener(this);

        //撤销和重做
        findViewById(R.id.view_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undo();
            }
        });
        findViewById(R.id.view_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redo();
            }
        });

        Intent intent = getIntent();
        // A parcelable Uri under SelectPicturePath takes precedence. The string extra uri is only
        // the fallback.
        sourceUri = intent.getParcelableExtra("SelectPicturePath");

        if (sourceUri == null) {
            String uri = intent.getStringExtra("uri");
            if (uri != null) sourceUri = Uri.parse(uri);
        }

        // Without any source, only a long toast appears. Nothing is loaded, and the bottom bar
        // height is left unread.
        if (sourceUri == null)
            Toast.makeText(this, getResources().getString(R.string.image_does_not_exist), Toast.LENGTH_LONG).show();
        else {
            // Passes the screen height minus 150 dp to the loader as its size limit.
            int maxSize = ScreenInfoUtil.screenHeight(getApplicationContext()) - ScreenInfoUtil.dip2px(getApplicationContext(), 150);
            AsyncBitmapLoader.loadBitmap(this, sourceUri, maxSize, new OnBitmapLoadListener() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    // A missing or recycled result closes the screen, because there is then
                    // nothing to edit.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        workBitmap = bitmap;
                        float imgw = bitmap.getWidth();
                        float imgh = bitmap.getHeight();
                        float mWidth = ScreenInfoUtil.screenWidth(getApplicationContext()) - ScreenInfoUtil.dip2px(getApplicationContext(), 10);
                        float mHeight = ScreenInfoUtil.screenHeight(getApplicationContext()) - ScreenInfoUtil.dip2px(getApplicationContext(), 150);
                        // When at least one side is smaller than the area, the image is scaled by
                        // the smaller of the two ratios so that it just fits. An 800x600 image in
                        // a 1070x1470 area gets s = min(1.3375, 2.45) = 1.3375, about 1070x802. A
                        // 2000x500 image also qualifies and shrinks by 0.535. If both sides exceed
                        // the area, nothing is scaled.
                        if (imgw < mWidth || imgh < mHeight) {
                            float s = Math.min(mWidth / imgw, mHeight / imgh);
                            workBitmap = BitmapScaler.scale(bitmap, s, 0, 0);
                        }
                        // The loaded picture becomes the first history entry, which undo never
                        // removes.
                        addHistoryBitmap(workBitmap);
                    } else
                        finish();
                }
            });

            bottomControllerHeight = (int) getResources().getDimension(R.dimen.square_bottom_controller_height);
        }
    }

    /**
     * Commits a bitmap as the new current image. A null or recycled bitmap, or the one already
     * current, changes nothing, so confirming a panel that produced no new result adds no entry.
     * Otherwise the previous current bitmap is recycled; its name is already in historyNames, so
     * undo can reload it from BitmapStore. Any other field still pointing at it has to be replaced
     * before it is drawn.
     */
    private void addHistoryBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled() && bitmap != currentBitmap) {
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
                currentBitmap = null;
            }
            currentBitmap = bitmap;
            imageTouchView.setImageBitmap(currentBitmap);

            float imgw = bitmap.getWidth();
            float imgh = bitmap.getHeight();
            float scale = imgw / imgh;
            // aspectRatio starts at -1 and no real ratio can equal it, so the first bitmap always
            // relayouts the view. Later bitmaps only do so when width divided by height changes,
            // for example from 1.333 (4:3) to 1.0 after squaring.
            if (scale != aspectRatio) {
                aspectRatio = scale;
                adjustImageLayout();
            }

            // A name is a fixed prefix plus the current time in milliseconds. With history [A,B]
            // and redo [C], adding D gives history [A,B,D] and an empty redo list, so C can no
            // longer be restored.
            String name = "Snappic_" + System.currentTimeMillis();
            historyNames.add(name);
            redoNames.clear();
            BitmapStore.save(name, currentBitmap);
            // Undo is offered only when there are two or more entries.
            if (historyNames.size() > 1) {
                undoView.setSelected(true);
            } else {
                undoView.setSelected(false);
            }
            redoView.setSelected(false);
        }

        // Runs even when the new bitmap was rejected, so the toast appears only if nothing valid
        // is on screen.
        if (currentBitmap == null
                || currentBitmap.isRecycled()) {
            Toast.makeText(this, getResources().getString(R.string.data_load_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Like addHistoryBitmap, but it changes neither history nor redo lists. undo/redo use it after
     * adjusting those lists themselves. It also updates workBitmap and an open panel's
     * originalBitmap.
     */
    private void setCurrentBitmap(Bitmap bitmap) {
        // Uses the same guard as addHistoryBitmap: a null, recycled or already-current bitmap is
        // ignored and the button states stay unchanged.
        if (bitmap != null && !bitmap.isRecycled() && bitmap != currentBitmap) {
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                currentBitmap.recycle();
                currentBitmap = null;
            }
            currentBitmap = bitmap;
            // Both fields move to the restored bitmap, so the next panel or tool starts from what
            // undo or redo put on screen.
            workBitmap = bitmap;
            originalBitmap = bitmap;
            imageTouchView.setImageBitmap(currentBitmap);

            float imgw = bitmap.getWidth();
            float imgh = bitmap.getHeight();
            float scale = imgw / imgh;
            if (scale != aspectRatio) {
                aspectRatio = scale;
                adjustImageLayout();
            }

            // Button states come from the list sizes that undo and redo changed just before the
            // call. After an undo from [A,B,C], history [A,B] keeps undo enabled and redo [C]
            // lights up redo.
            if (historyNames.size() == 1) {
                undoView.setSelected(false);
            } else {
                undoView.setSelected(true);
            }
            if (redoNames.size() == 0) {
                redoView.setSelected(false);
            } else {
                redoView.setSelected(true);
            }
        }

        if (currentBitmap == null
                || currentBitmap.isRecycled()) {
            Toast.makeText(this, getResources().getString(R.string.data_load_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Dispatches the toolbar buttons. Panels inside this activity open directly. Angle, mosaic and
     * stretch run as separate activities that read BitmapHolder.sourceBitmap and reply under
     * request codes 2, 3 and 4, which onActivityResult handles.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editorBack:
                onBackPressed();
                break;
            case R.id.editorShare:
                // saveImage reads the shareBitmap that this call sets, so capture must come first.
                captureEditedBitmap();
                saveImage();
                break;
            case R.id.rb_square:
                showSquarePanel();
                EventTracker.onEvent(this, "square");
                break;
            case R.id.rb_scene:
                showScenePanel();
                EventTracker.onEvent(this, "scene");
                break;
            case R.id.rb_filter:
                showFilterPanel();
                EventTracker.onEvent(this, "filter");
                break;
            case R.id.rb_curve:
                showCurvePanel();
                EventTracker.onEvent(this, "curve");
                break;
            case R.id.rb_edit:
                // Each external tool receives the working image through the static
                // BitmapHolder.sourceBitmap. This must be set before the tool starts.
                if (workBitmap != null && !workBitmap.isRecycled())
                    BitmapHolder.sourceBitmap = workBitmap;
                else
                    Log.i("SquareActivity", "edit image is null ????????????");
                showEditPanel();
                EventTracker.onEvent(this, "edit");
                break;
            case R.id.rb_view_angle:
                if (workBitmap != null && !workBitmap.isRecycled())
                    BitmapHolder.sourceBitmap = workBitmap;
                else
                    Log.i("SquareActivity", "adjust image is null ????????????");
                startActivityForResult(new Intent(this, AngleAdjustActivity.class), 2);
                overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
                EventTracker.onEvent(this, "view");
                break;
            case R.id.rb_mosaic:
                if (workBitmap != null && !workBitmap.isRecycled())
                    BitmapHolder.sourceBitmap = workBitmap;
                else
                    Log.i("SquareActivity", "mosaic image is null ????????????");
                Intent intent = new Intent(this, MosaicEditActivity.class);
                // Besides the shared bitmap, the mosaic screen also receives the source Uri under
                // srcPath.
                intent.putExtra("srcPath", sourceUri);
                startActivityForResult(intent, 3);
                overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
                EventTracker.onEvent(this, "mosaic");
                break;
            case R.id.rb_stretch:
                if (workBitmap != null && !workBitmap.isRecycled())
                    BitmapHolder.sourceBitmap = workBitmap;
                else
                    Log.i("SquareActivity", "stretch image is null ????????????");
                startActivityForResult(new Intent(this, StretchLegsActivity.class), 4);
                overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
                EventTracker.onEvent(this, "stretch");
                break;
            case R.id.rb_adjust:
                showAdjustPanel();
                EventTracker.onEvent(this, "adjust");
                break;
        }
    }

    /**
     * 显示编辑工具栏
     */
    private void showEditPanel(){
        // Empties the bottom bar without animating it, and places an EditView in editorContainer.
        // Confirm commits the EditView's bitmap to history, and crop hands over to the crop bar.
        btnGroup.removeAllViews();
        EditView editView = new EditView(this);
        editView.setSrcBitmap(workBitmap);
        editView.setEditResultListener(new EditView.EditResultListener() {
            @Override
            public void onConfirm(Bitmap bmp) {
                if (bmp != null && !bmp.isRecycled()) {
                    workBitmap = bmp;
                    addHistoryBitmap(workBitmap);
                }
                editorContainer.removeAllViews();
            }

            @Override
            public void onCrop(Bitmap bmp) {
                // showCropPanel clears editorContainer before adding the crop bar, which removes
                // this EditView.
                showCropPanel();
            }

            @Override
            public void onCancel() {
                editorContainer.removeAllViews();
            }
        });
        editorContainer.addView(editView);
    }
    /**
     * 显示裁剪栏
     */
    private void showCropPanel() {
        // Acts as a toggle: a second call while the crop bar is open closes it.
        if (cropBar == null) {
            clearPanels(false);
            // The crop bar opens the file BitmapStore keeps for the newest history name. It
            // therefore sees the last committed image, not an unconfirmed preview, and needs at
            // least one history entry.
            String path = BitmapStore.getDirectory() + "/" + historyNames.get(historyNames.size() - 1);
            Uri uri = Uri.fromFile(new File(path));
            cropBar = new CropBar(this, uri);
            cropBar.setOnCropBarClickListner(new CropBar.OnCropBarClickListener() {
                @Override
                public void onCancel() {
                    clearPanels(true);
                }

                @Override
                public void onConfirm(Bitmap bitmap) {
                    // The cropped bitmap becomes both the working and the committed image before
                    // the bar is dropped.
                    workBitmap = bitmap;
                    addHistoryBitmap(bitmap);
                    clearPanels(true);
                }
            });
            editorContainer.addView(cropBar);
        } else {
            clearPanels(true);
        }
    }
    private void showCurvePanel(){
        // Toggles the curve bar. The close path and an open path with the bar closed run the
        // animations below, which flip the panel state.
        if (adjustBar == null) {
            btnGroup.removeAllViews();
            clearPanels(false);

            // Built from currentBitmap, the last committed image. A filter or adjust preview that
            // was not confirmed is therefore not carried into the curve bar.
            adjustBar = new AdjustBar(this, currentBitmap);
            adjustBar.setBarViewControlListener(this);
            editorContainer.addView(adjustBar);
        } else {
            clearPanels(true);
        }

        //动画显示工具栏和提示工具栏
        if (adjustBar == null || !heightToggled) {
            animateHeight(btnGroup, bottomControllerHeight);
            animateTranslation(editRelate, ScreenInfoUtil.dip2px(this, 50));
        }
    }
    /**
     * 显示正方形的步骤（包含所有的东西）
     */
    private void showSquarePanel() {
        // A new SquareBar built from workBitmap replaces any earlier one. The bottom bar is
        // emptied and the square bar takes over editorContainer.
        btnGroup.removeAllViews();
        squareBar = new SquareBar(this, workBitmap);
        squareBar.setOnSquareBarClickListner(new SquareBar.OnSquareBarClickListener() {
            @Override
            public void onCancel() {
                // Cancel and confirm each toggle the bar animations once, closing the bar that is
                // open while this panel shows.
                animateHeight(btnGroup, bottomControllerHeight);
                animateTranslation(editRelate, ScreenInfoUtil.dip2px(SquareActivityNew.this, 50));

                //取消
                clearPanels(true);
            }

            @Override
            public void onConfirm(Bitmap bitmap) {
                //确认
                workBitmap = bitmap;
                addHistoryBitmap(bitmap);

                animateHeight(btnGroup, bottomControllerHeight);
                animateTranslation(editRelate, ScreenInfoUtil.dip2px(SquareActivityNew.this, 50));

                clearPanels(true);
            }

            @Override
            public void onSelectBackground() {
                //更多
                Intent intent = new Intent(SquareActivityNew.this,
                        PotoPhotoSelectorActivity.class);
                // The picker is started with function 5 under request code 5. It answers with
                // result code 5, and onActivityResult passes the picked image to this square bar
                // as its background.
                intent.putExtra("function", 5);
                startActivityForResult(intent, 5);
            }
        });

        editorContainer.removeAllViews();
        editorContainer.addView(squareBar);

        if (!heightToggled) {
            animateHeight(btnGroup, bottomControllerHeight);
            animateTranslation(editRelate, ScreenInfoUtil.dip2px(this, 50));
        }
    }

    /**
     * Callback from the curve bar. It commits the bar's result, drops the panel and closes the bar
     * that showCurvePanel opened.
     */
    @Override
    public void onBarConfirm(Bitmap bitmap) {
        workBitmap = bitmap;
        addHistoryBitmap(workBitmap);
        clearPanels(true);
        animateHeight(btnGroup, bottomControllerHeight);
        animateTranslation(editRelate, ScreenInfoUtil.dip2px(this, 50));
    }

    /**
     * Curve bar cancel: workBitmap and history stay as they were; only the panel is dropped and
     * the bar closed.
     */
    @Override
    public void onBarCancel() {
        clearPanels(true);
        animateHeight(btnGroup, bottomControllerHeight);
        animateTranslation(editRelate, ScreenInfoUtil.dip2px(this, 50));
    }

    /**
     * Drops the references to the square, curve and crop bars so the next show call builds fresh
     * ones, then empties editorContainer. The bottom bar in btnGroup is not touched here; callers
     * animate it separately.
     */
    private void clearPanels(boolean removeBottomToolBar) {
        if (squareBar != null) {
            squareBar = null;
        }
        if (adjustBar != null) {
            adjustBar = null;
        }
        if (cropBar != null) {
            cropBar = null;
        }
        editorContainer.removeAllViews();
    }

    /**
     * Request 1 rescales the result like the initial load, but with a 40 dp width margin instead
     * of 10 dp, and may replace sourceUri with the result_path extra. Requests 2 to 4 commit
     * BitmapHolder.resultBitmap unchanged. A missing or recycled result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (BitmapHolder.resultBitmap != null && !BitmapHolder.resultBitmap.isRecycled()) {
                    workBitmap = BitmapHolder.resultBitmap;
                    float imgw = workBitmap.getWidth();
                    float imgh = workBitmap.getHeight();
                    float mWidth = ScreenInfoUtil.screenWidth(getApplicationContext()) - ScreenInfoUtil.dip2px(getApplicationContext(), 40);
                    float mHeight = ScreenInfoUtil.screenHeight(getApplicationContext()) - ScreenInfoUtil.dip2px(getApplicationContext(), 150);
                    if (imgw < mWidth || imgh < mHeight) {
                        float s = Math.min(mWidth / imgw, mHeight / imgh);
                        workBitmap = BitmapScaler.scale(workBitmap, s, 0, 0);
                    }
                    addHistoryBitmap(workBitmap);

                    final Uri uri = data.getParcelableExtra("result_path");
                    if (uri != null)
                        sourceUri = uri;
                }
            } else if (requestCode == 2 || requestCode == 3 || requestCode == 4) {
                if (BitmapHolder.resultBitmap != null && !BitmapHolder.resultBitmap.isRecycled()) {
                    workBitmap = BitmapHolder.resultBitmap;
                    addHistoryBitmap(workBitmap);
                }
            } else
                Log.i("SquareActivity", "result code: " + resultCode);
        } else if (resultCode == 5) {
            // The background picker replies with result code 5 rather than RESULT_OK. The picked
            // Uri is applied only while the square bar is still open.
            Uri uri = data.getParcelableExtra("SelectPicturePath");
            if (squareBar != null)
                squareBar.setBgBitmap(uri);
        }
    }

    /**
     * Handles back in three steps: close the exit dialog if it is showing, else close an open bar,
     * else ask whether to leave. With a panel open, the first back closes the bar and a second
     * back asks to exit.
     */
    @Override
    public void onBackPressed() {
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        } else if (heightToggled && translationToggled) {
            animateHeight(btnGroup, bottomControllerHeight);
            animateTranslation(editRelate, ScreenInfoUtil.dip2px(this, 50));
        } else
            showExitDialog();
    }

    /**
     * Inflates the layout, then binds views before listeners and starts the image load in
     * initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square);

        findViews();
        initViews();
    }


    /**
     * Recycles the two bitmap fields and dismisses any dialogs still showing, so neither outlives
     * the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (workBitmap != null) {
            if (!workBitmap.isRecycled())
                workBitmap.recycle();
            workBitmap = null;
        }
        if (originalBitmap != null) {
            if (!originalBitmap.isRecycled())
                originalBitmap.recycle();
            originalBitmap = null;
        }
        DialogUtils.dismissDialog(progressDialog);
        DialogUtils.dismissDialog(exitDialog);
    }

    /**
     * Routes back to onBackPressed. The method returns false for every key, back included.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Recycles the previous share bitmap, measures the visible image area, then asks the touch
     * view for a capture of that size. The callback sets shareBitmap. Each failure path shows the
     * same empty-picture toast.
     */
    private void captureEditedBitmap() {
        if (workBitmap != null && !workBitmap.isRecycled()) {
            recycleBitmap(shareBitmap);
            computeCropSize();
            if (cropWidth > 0 && cropHeight > 0) {
                imageTouchView.captureBitmap(cropWidth, cropHeight, new SquareImageTouchView.OnBitmapCapturedListener() {
                    @Override
                    public void onBitmapCaptured(Bitmap bmp) {
                        shareBitmap = bmp;
                    }
                });
                if (shareBitmap == null) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.the_picture_is_empty), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(SquareActivityNew.this, getResources().getString(R.string.the_picture_is_empty), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.the_picture_is_empty), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clamps the displayed image rectangle, whose four values the code reads as left, top, right
     * and bottom, to the view size. A rect spanning 20 to 1060 across and 100 to 700 down in a
     * 1000x900 view gives a width of 1040 capped to 1000 and a kept height of 600, so 1000x600.
     */
    private void computeCropSize() {
        float[] pointf = new float[4];
        imageTouchView.getDisplayRect(pointf);
        Log.e("tag", pointf[0] + "   " + pointf[1] + "   " + pointf[2] + "   " + pointf[3]);
        int containerWidth = findViewById(R.id.iv_content).getWidth();
        int containerHeight = findViewById(R.id.iv_content).getHeight();
        int width;
        if (pointf[2] - pointf[0] > containerWidth) {
            width = containerWidth;
        } else {
            width = (int) (pointf[2] - pointf[0]);
        }
        int height;
        if ((pointf[3] - pointf[1]) > containerHeight) {
            height = containerHeight;
        } else {
            height = (int) (pointf[3] - pointf[1]);
        }
        cropWidth = width;
        cropHeight = height;
    }

    /**
     * 撤销方法
     */
    private void undo() {
        // Shows the entry before the last and moves the last one to redoNames. From history
        // [A,B,C], B is loaded, history becomes [A,B] and redo [C]. With a single entry nothing
        // happens.
        if (historyNames != null && historyNames.size() > 1) {
            String name = historyNames.get(historyNames.size() - 1 - 1);
            redoNames.add(historyNames.remove(historyNames.size() - 1));
            setCurrentBitmap(BitmapStore.load(name));
        }
    }

    /**
     * 撤销取消
     */
    private void redo() {
        // Moves the newest redo name back onto history and shows it. History [A,B] with redo [C]
        // becomes [A,B,C] with an empty redo list.
        if (redoNames != null && redoNames.size() > 0) {
            String name = redoNames.get(redoNames.size() - 1);
            historyNames.add(redoNames.remove(redoNames.size() - 1));
            setCurrentBitmap(BitmapStore.load(name));
        }
    }


    private void animateHeight(final View target, final int height) {
        // Each call flips the state: on grows the view from 0 to height, off shrinks it back. It
        // is always called together with animateTranslation, so the two flags stay equal.
        // onBackPressed relies on that to tell whether a panel is open. A panel that opens while
        // another is open keeps the bar as it is, so opening calls it only while the bar is closed.
        heightToggled = !heightToggled;

        // Opening runs from 0 to height and closing from height to 0, both over 300 ms. Each frame
        // writes the current value into the target's layout height.
        ValueAnimator anim;
        if (heightToggled)
            anim = ValueAnimator.ofInt(0, height);
        else
            anim = ValueAnimator.ofInt(height, 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                // The cast requires the target to carry FrameLayout.LayoutParams, which a
                // FrameLayout parent supplies.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) target.getLayoutParams();
                layoutParams.height = val;
                target.setLayoutParams(layoutParams);
                target.requestLayout();
            }
        });
        anim.setDuration(300);
        anim.start();
    }

    /**
     * Both ends come from the current translationY, so the move is relative. The on state lifts
     * the view by offset pixels and the off state lowers it by the same amount; callers pass 50 dp
     * converted to pixels.
     */
    private void animateTranslation(final View target, final int offset) {
        translationToggled = !translationToggled;

        ObjectAnimator anim;
        if (translationToggled)
            anim = ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(), target.getTranslationY() - offset);
        else
            anim = ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(), target.getTranslationY() + offset);
        anim.setDuration(300);
        anim.start();
    }

    /**
     * 显示滤镜
     */
    private void showFilterPanel() {
        // originalBitmap is pinned before the bar is built, so every filter preview starts from
        // the image as it was when the panel opened.
        originalBitmap = workBitmap;

        View child = LayoutInflater.from(this).inflate(R.layout.filter_btngroup, btnGroup, false);
        // A bar left by back or another tool is released before the new one replaces it.
        if (filterView != null) {
            filterView.release();
        }
        // filterIndex lets the new bar start on the last chosen filter.
        filterView = new SquareUILidowFilterView(this, filterIndex, btnGroup);
        final SquareUILidowFilterView.FilterToolBarListener toolListener = new SquareUILidowFilterView.FilterToolBarListener() {
            @Override
            public void onFilterSelected(WBRes wResource, int selectedItemIndex, int catgoryId, String filterdata) {
                filterIndex = selectedItemIndex;
                FilterItemRes resource = (FilterItemRes) wResource;
                // The cast assumes the filter bar always delivers FilterItemRes items.
                Bitmap bitmap = FilterApplier.applyFilter(SquareActivityNew.this, originalBitmap, resource.getFilterType());
                // A failed filter result keeps the previous preview. History is not touched until
                // ok.
                if (bitmap != null && !bitmap.isRecycled()) {
                    workBitmap = bitmap;
                    imageTouchView.setImageBitmap(workBitmap);
                }
            }

            @Override
            public void onFilterCleared() {
                if (filterView != null) {
                    filterView.release();
                    filterView = null;
                }
            }
        };
        filterView.setOnSquareUiFilterToolBarViewListener(toolListener);
        RelativeLayout layout = (RelativeLayout) child.findViewById(R.id.fl_filter_bar);
        layout.addView(filterView);

        child.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the bar, releases the filter bar and puts the snapshot back on
                // screen, discarding the preview.
                animateHeight(btnGroup, bottomControllerHeight);
                animateTranslation(editRelate, ScreenInfoUtil.dip2px(SquareActivityNew.this, 50));
                toolListener.onFilterCleared();
                workBitmap = originalBitmap;
                imageTouchView.setImageBitmap(workBitmap);
            }
        });
        child.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateHeight(btnGroup, bottomControllerHeight);
                animateTranslation(editRelate, ScreenInfoUtil.dip2px(SquareActivityNew.this, 50));
                // Commits the last preview. If workBitmap is still the current bitmap because no
                // filter was chosen, addHistoryBitmap adds nothing.
                addHistoryBitmap(workBitmap);
                toolListener.onFilterCleared();
            }
        });

        btnGroup.removeAllViews();
        btnGroup.addView(child);
        if (!heightToggled) {
            animateHeight(btnGroup, bottomControllerHeight);
            animateTranslation(editRelate, ScreenInfoUtil.dip2px(this, 50));
        }
    }

    /**
     * 显示场景
     */
    private void showScenePanel() {
        // Each scene is a single GPU filter type applied to originalBitmap. Picking another scene
        // therefore replaces the previous one instead of stacking on it.
        originalBitmap = workBitmap;

        View child = LayoutInflater.from(this).inflate(R.layout.scene_btngroup, btnGroup, false);
        RadioGroup radioGroup = (RadioGroup) child.findViewById(R.id.rg_scene);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Bitmap bitmap;
                Log.d("sss", "iv_content matrix:" + imageTouchView.getMatrix());
                switch (checkedId) {
                    case R.id.rb_indoor: //室内
                        bitmap = FilterApplier.applyFilter(SquareActivityNew.this, originalBitmap, GPUFilterType.SCENE_F_DARKEN);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            workBitmap = bitmap;
                            imageTouchView.setImageBitmap(workBitmap);
                        }
                        break;
                    case R.id.rb_cloudy: //阴天
                        bitmap = FilterApplier.applyFilter(SquareActivityNew.this, originalBitmap, GPUFilterType.SCENE_F_CLOUDY);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            workBitmap = bitmap;
                            imageTouchView.setImageBitmap(workBitmap);
                        }
                        break;
                    case R.id.rb_backlight: //背光
                        bitmap = FilterApplier.applyFilter(SquareActivityNew.this, originalBitmap, GPUFilterType.SCENE_F_BACKLIT);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            workBitmap = bitmap;
                            imageTouchView.setImageBitmap(workBitmap);
                        }
                        break;
                    case R.id.rb_flash: //闪光
                        bitmap = FilterApplier.applyFilter(SquareActivityNew.this, originalBitmap, GPUFilterType.SCENE_F_FLASH);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            workBitmap = bitmap;
                            imageTouchView.setImageBitmap(workBitmap);
                        }
                        break;
                    case R.id.rb_scenery: //风景
                        bitmap = FilterApplier.applyFilter(SquareActivityNew.this, originalBitmap, GPUFilterType.SCENE_F_LANDSCAPE);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            workBitmap = bitmap;
                            imageTouchView.setImageBitmap(workBitmap);
                        }
                        break;
                    case R.id.rb_night: //夜晚
                        bitmap = FilterApplier.applyFilter(SquareActivityNew.this, originalBitmap, GPUFilterType.SCENE_F_NIGHT);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            workBitmap = bitmap;
                            imageTouchView.setImageBitmap(workBitmap);
                        }
                        break;
                    case R.id.rb_sundown: //日暮
                        bitmap = FilterApplier.applyFilter(SquareActivityNew.this, originalBitmap, GPUFilterType.SCENE_F_SUNSET);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            workBitmap = bitmap;
                            imageTouchView.setImageBitmap(workBitmap);
                        }
                        break;
                    case R.id.rb_food: //美食
                        bitmap = FilterApplier.applyFilter(SquareActivityNew.this, originalBitmap, GPUFilterType.SCENE_F_FOOD);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            workBitmap = bitmap;
                            imageTouchView.setImageBitmap(workBitmap);
                        }
                        break;
                    case R.id.rb_bench: //公园
                        bitmap = FilterApplier.applyFilter(SquareActivityNew.this, originalBitmap, GPUFilterType.SCENE_F_SANDSNOW);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            workBitmap = bitmap;
                            imageTouchView.setImageBitmap(workBitmap);
                        }
                        break;
                    case R.id.rb_lighting: //灯光
                        bitmap = FilterApplier.applyFilter(SquareActivityNew.this, originalBitmap, GPUFilterType.SCENE_F_FLUORESCENT);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            workBitmap = bitmap;
                            imageTouchView.setImageBitmap(workBitmap);
                        }
                        break;
                }
            }
        });

        RadioButton indoor = (RadioButton) child.findViewById(R.id.rb_indoor);
        RadioButton cloudy = (RadioButton) child.findViewById(R.id.rb_cloudy);
        RadioButton backLight = (RadioButton) child.findViewById(R.id.rb_backlight);
        RadioButton flash = (RadioButton) child.findViewById(R.id.rb_flash);
        RadioButton scenery = (RadioButton) child.findViewById(R.id.rb_scenery);
        RadioButton night = (RadioButton) child.findViewById(R.id.rb_night);
        RadioButton sundown = (RadioButton) child.findViewById(R.id.rb_sundown);
        RadioButton food = (RadioButton) child.findViewById(R.id.rb_food);
        RadioButton bench = (RadioButton) child.findViewById(R.id.rb_bench);
        RadioButton light = (RadioButton) child.findViewById(R.id.rb_lighting);

        List<RadioButton> list = new ArrayList<RadioButton>();
        list.add(indoor);
        list.add(cloudy);
        list.add(backLight);
        list.add(flash);
        list.add(scenery);
        list.add(night);
        list.add(sundown);
        list.add(food);
        list.add(bench);
        list.add(light);

        // Shrinks each button's top icon to 1/1.2 of its minimum size, for example 60x60 to 50x50,
        // then sets it back as the only compound drawable. Each radio must have a top drawable,
        // since drawables[1] is used without a check.
        for (RadioButton radioButton : list) {
            Drawable[] drawables = radioButton.getCompoundDrawables();
            Rect rect = new Rect(0, 0, (int) (drawables[1].getMinimumWidth() / 1.2f), (int) (drawables[1].getMinimumHeight() / 1.2f));
            drawables[1].setBounds(rect);
            radioButton.setCompoundDrawables(null, drawables[1], null, null);
        }
        list.clear();

        child.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateHeight(btnGroup, bottomControllerHeight);
                animateTranslation(editRelate, ScreenInfoUtil.dip2px(SquareActivityNew.this, 50));
                // Commits the current scene preview. The cancel handler below restores the
                // snapshot instead.
                addHistoryBitmap(workBitmap);
            }
        });

        child.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateHeight(btnGroup, bottomControllerHeight);
                animateTranslation(editRelate, ScreenInfoUtil.dip2px(SquareActivityNew.this, 50));
                workBitmap = originalBitmap;
                imageTouchView.setImageBitmap(workBitmap);
            }
        });
        btnGroup.removeAllViews();
        btnGroup.addView(child);
        if (!heightToggled) {
            animateHeight(btnGroup, bottomControllerHeight);
            animateTranslation(editRelate, ScreenInfoUtil.dip2px(this, 50));
        }
    }

    /**
     * 显示调节
     */
    private void showAdjustPanel() {
        // Pins originalBitmap and starts a fresh filter group. The slider callbacks need both, and
        // the sliders exist only in this panel, so both are set before any slider can move.
        originalBitmap = workBitmap;
        filterGroup = new GPUImageFilterGroup(new LinkedList<>());

        View child = LayoutInflater.from(this).inflate(R.layout.adjust_btngroup, btnGroup, false);
        // Cancel discards every slider preview by putting the snapshot back and closing the bar.
        child.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workBitmap = originalBitmap;
                imageTouchView.setImageBitmap(workBitmap);
                animateHeight(btnGroup, bottomControllerHeight);
                animateTranslation(editRelate, ScreenInfoUtil.dip2px(SquareActivityNew.this, 50));
            }
        });

        child.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateHeight(btnGroup, bottomControllerHeight);
                animateTranslation(editRelate, ScreenInfoUtil.dip2px(SquareActivityNew.this, 50));
                addHistoryBitmap(workBitmap);
            }
        });

        final View lightLayout = child.findViewById(R.id.layout_light);
        final View colorLayout = child.findViewById(R.id.layout_color);
        final View definitionLayout = child.findViewById(R.id.layout_definition);
        final TextView lightText = (TextView) child.findViewById(R.id.tv_adjust_light);
        final TextView colorText = (TextView) child.findViewById(R.id.tv_adjust_color);
        final TextView definitionText = (TextView) child.findViewById(R.id.tv_adjust_definition);
        DoubleDirSeekBar exposureSeekBar = (DoubleDirSeekBar) child.findViewById(R.id.seekbar_exposure);
        exposureSeekBar.setOnProgressChangedListener(this);
        DoubleDirSeekBar brightnessSeekBar = (DoubleDirSeekBar) child.findViewById(R.id.seekbar_light);
        brightnessSeekBar.setOnProgressChangedListener(this);
        DoubleDirSeekBar contrastSeekBar = (DoubleDirSeekBar) child.findViewById(R.id.seekbar_contrast);
        contrastSeekBar.setOnProgressChangedListener(this);
        DoubleDirSeekBar saturationSeekBar = (DoubleDirSeekBar) child.findViewById(R.id.seekbar_saturation);
        saturationSeekBar.setOnProgressChangedListener(this);
        DoubleDirSeekBar temperatureSeekBar = (DoubleDirSeekBar) child.findViewById(R.id.seekbar_cold_warm);
        temperatureSeekBar.setOnProgressChangedListener(this);
        DoubleDirSeekBar sharpnessSeekBar = (DoubleDirSeekBar) child.findViewById(R.id.seekbar_definition);
        sharpnessSeekBar.setOnProgressChangedListener(this);

        // Each of the three tabs shows its own slider group and turns its label red while the
        // other two turn black.
        lightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightLayout.setVisibility(View.VISIBLE);
                colorLayout.setVisibility(View.GONE);
                definitionLayout.setVisibility(View.GONE);
                lightText.setTextColor(getResources().getColor(R.color.red));
                colorText.setTextColor(getResources().getColor(R.color.black));
                definitionText.setTextColor(getResources().getColor(R.color.black));
            }
        });
        colorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.VISIBLE);
                definitionLayout.setVisibility(View.GONE);
                lightText.setTextColor(getResources().getColor(R.color.black));
                colorText.setTextColor(getResources().getColor(R.color.red));
                definitionText.setTextColor(getResources().getColor(R.color.black));
            }
        });
        definitionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lightLayout.setVisibility(View.GONE);
                colorLayout.setVisibility(View.GONE);
                definitionLayout.setVisibility(View.VISIBLE);
                lightText.setTextColor(getResources().getColor(R.color.black));
                colorText.setTextColor(getResources().getColor(R.color.black));
                definitionText.setTextColor(getResources().getColor(R.color.red));
            }
        });
        btnGroup.removeAllViews();
        btnGroup.addView(child);

        if (!heightToggled) {
            animateHeight(btnGroup, bottomControllerHeight);
            animateTranslation(editRelate, ScreenInfoUtil.dip2px(this, 50));
        }
    }

    /**
     * Fits the view to the image ratio inside the area below the bars. For a 1080x1500 area, vr =
     * 0.72. A 4:3 image (1.333) is wider than that and gets 1080x810. A 9:16 image (0.5625) is
     * narrower and gets a height of 1500 with a width of 843.
     */
    protected void adjustImageLayout() {
        //ImageView的大小改变
        int viewHeight = ScreenInfoUtil.screenHeight(this) - ScreenInfoUtil.dip2px(this, 140 + paddingDp);
        int viewWidth = ScreenInfoUtil.screenWidth(this);
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) imageTouchView.getLayoutParams();
        float vr = (float) viewWidth / viewHeight;
        if (aspectRatio < vr) {
            layout.width = (int) (viewHeight * aspectRatio);
            layout.height = viewHeight;
        } else {
            layout.width = viewWidth;
            layout.height = (int) (viewWidth / aspectRatio);
        }
        imageTouchView.setLayoutParams(layout);
    }

    /**
     * Converts the slider value, makes the group hold only a sharpen filter and renders it over
     * originalBitmap. The result is shown as workBitmap but not committed, and a failed render
     * keeps the previous preview.
     */
    private void applySharpness(int value) {
        float sharpness = AdjustValueConverter.toSharpness(value);
        filterGroup.removeAllFilters();
        GPUImageSharpenFilter filter = new GPUImageSharpenFilter();
        filter.setSharpness(sharpness);
        filterGroup.addFilter(filter);
        Bitmap bitmap = FilterApplier.applyFilterGroup(originalBitmap, filterGroup);
        if (bitmap != null && !bitmap.isRecycled()) {
            workBitmap = bitmap;
            imageTouchView.setImageBitmap(workBitmap);
        }
    }

    /**
     * Reacts only to user drags. The label value is computed here with BigDecimal to two places,
     * while the filter strength comes separately from AdjustValueConverter, so the two are
     * independent. At progress 75, exposure and cold/warm show 0.5, brightness 0.1, contrast 0.4,
     * saturation 1.5 and definition 0.25.
     */
    @Override
    public void onProgressChanged(DoubleDirSeekBar doubleDirSeekBar, int progress, boolean fromUser) {
        if (fromUser) {
            Log.i("SquareActivity", "seek bar progress: " + progress);
            BigDecimal progressVal = new BigDecimal(progress);
            double val;
            dialogRoot.setVisibility(View.VISIBLE);
            switch (doubleDirSeekBar.getId()) {
                case R.id.seekbar_exposure:
                    val = progressVal.subtract(centerValue).divide(centerValue, 2, RoundingMode.HALF_UP).doubleValue();
                    dialogTitle.setText(R.string.exposure);
                    dialogContent.setText(String.valueOf(val));
                    applyExposure(progress);
                    break;
                case R.id.seekbar_light:
                    val = progressVal.subtract(centerValue).divide(new BigDecimal(250), 2, RoundingMode.HALF_UP).doubleValue();
                    dialogTitle.setText(R.string.brightness);
                    dialogContent.setText(String.valueOf(val));
                    applyBrightness(progress);
                    break;
                case R.id.seekbar_contrast:
                    val = progressVal.subtract(centerValue).multiply(new BigDecimal(8)).divide(new BigDecimal(500), 2, RoundingMode.HALF_UP).doubleValue();
                    dialogTitle.setText(R.string.contrast_ratio);
                    dialogContent.setText(String.valueOf(val));
                    applyContrast(progress);
                    break;
                case R.id.seekbar_saturation:
                    val = progressVal.multiply(new BigDecimal(2)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).doubleValue();
                    dialogTitle.setText(R.string.saturation);
                    dialogContent.setText(String.valueOf(val));
                    applySaturation(progress);
                    break;
                case R.id.seekbar_cold_warm:
                    val = progressVal.subtract(centerValue).divide(centerValue, 2, RoundingMode.HALF_UP).doubleValue();
                    dialogTitle.setText(R.string.cooling_and_heating_degree);
                    dialogContent.setText(String.valueOf(val));
                    applyWhiteBalance(progress);
                    break;
                case R.id.seekbar_definition:
                    val = progressVal.subtract(centerValue).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).doubleValue();
                    dialogTitle.setText(R.string.definition);
                    dialogContent.setText(String.valueOf(val));
                    applySharpness(progress);
                    break;
            }
            // Each change restarts a 3 s fade of the value box from fully opaque. Afterwards the
            // box stays laid out at alpha 0 until the next change.
            ObjectAnimator animator = ObjectAnimator.ofFloat(dialogRoot, "alpha", 1f, 0f);
            animator.setDuration(3000);
            animator.start();
        }
    }

    /**
     * Each apply method clears the group first, so the preview always holds one adjustment on
     * originalBitmap. Moving brightness after exposure replaces the exposure preview.
     */
    private void applyExposure(int value) {
        float exposure = AdjustValueConverter.toExposure(value);
        filterGroup.removeAllFilters();
        GPUImageExposureFilter filter = new GPUImageExposureFilter();
        filter.setExposure(exposure);
        filterGroup.addFilter(filter);
        Bitmap bitmap = FilterApplier.applyFilterGroup(originalBitmap, filterGroup);
        if (bitmap != null && !bitmap.isRecycled()) {
            workBitmap = bitmap;
            imageTouchView.setImageBitmap(workBitmap);
        }
    }

    /**
     * Follows the same pattern as the other apply methods: one brightness filter over
     * originalBitmap, shown but not committed.
     */
    private void applyBrightness(int value) {
        float brightness = AdjustValueConverter.toBrightness(value);
        filterGroup.removeAllFilters();
        GPUImageBrightnessFilter filter = new GPUImageBrightnessFilter();
        filter.setBrightness(brightness);
        filterGroup.addFilter(filter);
        Bitmap bitmap = FilterApplier.applyFilterGroup(originalBitmap, filterGroup);
        if (bitmap != null && !bitmap.isRecycled()) {
            workBitmap = bitmap;
            imageTouchView.setImageBitmap(workBitmap);
        }
    }

    /**
     * Follows the same pattern: one contrast filter over originalBitmap, with a failed render
     * leaving the preview as it was.
     */
    private void applyContrast(int value) {
        float contrast = AdjustValueConverter.toContrast(value);
        filterGroup.removeAllFilters();
        GPUImageContrastFilter filter = new GPUImageContrastFilter();
        filter.setContrast(contrast);
        filterGroup.addFilter(filter);
        Bitmap bitmap = FilterApplier.applyFilterGroup(originalBitmap, filterGroup);
        if (bitmap != null && !bitmap.isRecycled()) {
            workBitmap = bitmap;
            imageTouchView.setImageBitmap(workBitmap);
        }
    }

    /**
     * Saturation is the only slider whose label is not centred on 50: the label doubles the raw
     * progress, while the filter strength comes from the converter.
     */
    private void applySaturation(int value) {
        float saturation = AdjustValueConverter.toSaturation(value);
        filterGroup.removeAllFilters();
        GPUImageSaturationFilter filter = new GPUImageSaturationFilter();
        filter.setSaturation(saturation);
        filterGroup.addFilter(filter);
        Bitmap bitmap = FilterApplier.applyFilterGroup(originalBitmap, filterGroup);
        if (bitmap != null && !bitmap.isRecycled()) {
            workBitmap = bitmap;
            imageTouchView.setImageBitmap(workBitmap);
        }
    }

    /**
     * Only the temperature is set on the new filter; its other settings keep whatever the filter
     * starts with.
     */
    private void applyWhiteBalance(int value) {
        // The cold/warm slider drives the white balance filter's temperature.
        float white = AdjustValueConverter.toTint(value);
        filterGroup.removeAllFilters();
        GPUImageWhiteBalanceFilter filter = new GPUImageWhiteBalanceFilter();
        filter.setTemperature(white);
        filterGroup.addFilter(filter);
        Bitmap bitmap = FilterApplier.applyFilterGroup(originalBitmap, filterGroup);
        if (bitmap != null && !bitmap.isRecycled()) {
            workBitmap = bitmap;
            imageTouchView.setImageBitmap(workBitmap);
        }
    }
}

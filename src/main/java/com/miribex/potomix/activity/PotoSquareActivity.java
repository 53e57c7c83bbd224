/*
 * Loads one image from a Uri in the starting intent and shows it in a touch view. The user changes
 * it through tool panels swapped into a bottom container, or through separate editor screens, and
 * then saves it as a JPEG and opens a share screen. The scene, filter, adjust and edit panels copy
 * currentBitmap into originalBitmap when they open and render each choice from that copy, so
 * choices replace one another and cancel can put the copy back. External editors take their input
 * from BitmapHolder.sourceBitmap and hand their output back through BitmapHolder.resultBitmap,
 * which onActivityResult reads by request code. Opening and closing rely on two flags that every
 * animation call flips, so open and close calls must come in matching pairs.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miribex.potomix.R;
import com.miribex.potomix.application.PotoMixApplication;
import com.miribex.potomix.util.BitmapScaler;
import com.miribex.potomix.util.DialogUtils;
import com.miribex.potomix.util.EventTracker;
import com.miribex.potomix.util.LogUtil;
import com.miribex.potomix.util.ToastUtil;
import com.miribex.potomix.ui.filterbar.SquareUILidowFilterView;
import com.miribex.potomix.ui.view.DoubleDirSeekBar;
import com.miribex.potomix.view.SquareImageTouchView;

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
import org.aurona.lib.bitmap.BitmapHolder;
import org.aurona.lib.service.MediaScanListener;
import org.aurona.lib.service.MediaScanManager;
import org.aurona.lib.service.MediaScanRequest;
import org.aurona.lib.service.MediaScanResult;
import org.aurona.lib.service.MediaScanner;

/**
 * 图片编辑
 */
public class PotoSquareActivity extends BaseActivity implements View.OnClickListener,
        DoubleDirSeekBar.OnProgressChangedListener {

    /**
     * 图片显示控件
     */
    private SquareImageTouchView imageView;
    /**
     * 功能面板容器
     */
    private FrameLayout sceneBtnGroup;
    /**
     * 与图片编辑相关的菜单容器
     */
    private LinearLayout editRelateLayout;
    /**
     * 场景按钮
     */
    private RadioButton sceneRadio;
    /**
     * 滤镜按钮
     */
    private RadioButton filterRadio;
    /**
     * 编辑按钮
     */
    private RadioButton editRadio;
    /**
     * 视角按钮
     */
    private RadioButton viewAngleRadio;
    /**
     * 调整按钮
     */
    private RadioButton adjustRadio;
    /**
     * 马赛克按钮
     */
    private RadioButton mosaicRadio;
    /**
     * 四肢拉伸按钮
     */
    private RadioButton stretchRadio;

    /**
     * Overlay shown while an adjust slider is dragged: onProgressChanged makes it visible, fills
     * the title and value views below, then fades its alpha from 1 to 0 over 3000 ms.
     */
    private LinearLayout dialogRootLayout;
    private TextView dialogTitle;
    private TextView dialogContent;

    /**
     * 功能面板容器展开后的高度
     */
    private int bottomControllerHeight;
    /**
     * 图片资源Uri
     */
    private Uri imageUri;
    /**
     * 图片资源对应的bitmap对象
     */
    private Bitmap currentBitmap;
    /**
     * 进行复杂操作之前的原始bitmap
     */
    private Bitmap originalBitmap;
    /**
     * 滤镜组
     */
    private GPUImageFilterGroup filterGroup;
    /**
     * 滤镜工具栏
     */
    private SquareUILidowFilterView filterBarView;
    /**
     * 退出提示
     */
    private AlertDialog exitDialog;
    /**
     * 图片保存提示
     */
    private ProgressDialog savingDialog;

    /**
     * 返回按钮容器
     */
    private FrameLayout backContainer;
    /**
     * 分享按钮容器
     */
    private FrameLayout shareContainer;

    /**
     * Index of the last filter picked in the filter bar, starting at 0. It is handed to each new
     * filter bar so the bar opens on that entry; it is never reset when a filter panel is
     * cancelled.
     */
    private int filterIndex = 0;
    /**
     * 功能面板是否展开
     */
    private boolean topPanelExpanded = false;
    /**
     * 编辑菜单是否已上移
     */
    private boolean bottomPanelExpanded = false;
    /**
     * seekbar的中间值
     */
    private BigDecimal neutralValue = new BigDecimal(50);

    /**
     * 初始化视图控件资源
     */
    private void initViews() {
        // Only the back button gets its listener here; the share button and the menu radio buttons
        // are wired in onCreate after this method returns, so this must run before those calls or
        // they would hit null fields.
        backContainer = (FrameLayout) findViewById(R.id.editorBack);
        backContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackClicked();
            }
        });
        shareContainer = (FrameLayout) findViewById(R.id.editorShare);

        sceneBtnGroup = (FrameLayout) findViewById(R.id.scene_btnGroup);
        editRelateLayout = (LinearLayout) findViewById(R.id.edit_relate);
        sceneRadio = (RadioButton) findViewById(R.id.rb_scene);
        filterRadio = (RadioButton) findViewById(R.id.rb_filter);
        editRadio = (RadioButton) findViewById(R.id.rb_edit);
        viewAngleRadio = (RadioButton) findViewById(R.id.rb_view_angle);
        adjustRadio = (RadioButton) findViewById(R.id.rb_adjust);
        mosaicRadio = (RadioButton) findViewById(R.id.rb_mosaic);
        stretchRadio = (RadioButton) findViewById(R.id.rb_stretch);

        // These three views form the slider value overlay; onProgressChanged writes into them on
        // every user drag of an adjust slider.
        dialogRootLayout = (LinearLayout) findViewById(R.id.ll_dialog_root);
        dialogTitle = (TextView) findViewById(R.id.tv_dialog_title);
        dialogContent = (TextView) findViewById(R.id.tv_dialog_content);
    }

    /**
     * Renders a single sharpen filter, strength taken from the slider progress through
     * AdjustValueConverter, onto originalBitmap, the copy taken when the adjust panel opened.
     * Because the group is cleared first and the source is always that copy, only one adjustment
     * is live at a time: moving the sharpness slider after the contrast slider shows sharpness
     * alone. filterGroup is created in showAdjustPanel, and the seek bars that lead here exist
     * only in that panel.
     */
    private void applySharpen(int progress) {
        float sharpness = AdjustValueConverter.toSharpness(progress);

        // Clearing before adding keeps the group at exactly one filter, so repeated drags do not
        // pile up copies of the filter.
        filterGroup.removeAllFilters();
        GPUImageSharpenFilter sharpenFilter = new GPUImageSharpenFilter();
        sharpenFilter.setSharpness(sharpness);
        filterGroup.addFilter(sharpenFilter);

        // When the render returns null or a recycled bitmap, both currentBitmap and the view keep
        // their previous image.
        Bitmap bitmap = FilterApplier.applyFilterGroup(originalBitmap, filterGroup);
        if (bitmap != null && !bitmap.isRecycled()) {
            currentBitmap = bitmap;
            imageView.setImageBitmap(currentBitmap);
        }
    }

    /**
     * 展开或收起面板（改变高度）
     */
    private void animateHeight(final View view, int height) {
        // The flag is flipped before the direction is chosen, so the flag, not the view's actual
        // height, decides the direction: from false the call animates 0 to height and leaves the
        // flag true; the next call animates height back to 0.
        topPanelExpanded = !topPanelExpanded;
        ValueAnimator valueAnimator;
        if (topPanelExpanded) {
            valueAnimator = ValueAnimator.ofInt(0, height);
        } else {
            valueAnimator = ValueAnimator.ofInt(height, 0);
        }

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                // The cast requires the view's layout params to be FrameLayout.LayoutParams; any
                // other type makes this listener throw ClassCastException on the first frame.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                params.height = value;
                view.setLayoutParams(params);
                view.requestLayout();
            }
        });

        // The 300 ms matches animateTranslationY, and callers start both together, so the panel
        // grows while the menu above it slides up.
        valueAnimator.setDuration(300);
        valueAnimator.start();
    }

    /**
     * Back presses from the on-screen button always go straight to the exit dialog, unlike the
     * hardware back key, which first closes an open panel in onBackPressed.
     */
    private void onBackClicked() {
        showExitDialog();
    }

    /**
     * Same one-filter pattern as applySharpen: the progress is converted with
     * AdjustValueConverter.toTint and passed to the white balance filter's setTemperature,
     * rendered from originalBitmap, and applied only when the result is usable.
     */
    private void applyWhiteBalance(int progress) {
        float value = AdjustValueConverter.toTint(progress);

        filterGroup.removeAllFilters();
        GPUImageWhiteBalanceFilter whiteBalanceFilter = new GPUImageWhiteBalanceFilter();
        whiteBalanceFilter.setTemperature(value);
        filterGroup.addFilter(whiteBalanceFilter);

        Bitmap bitmap = FilterApplier.applyFilterGroup(originalBitmap, filterGroup);
        if (bitmap != null && !bitmap.isRecycled()) {
            currentBitmap = bitmap;
            imageView.setImageBitmap(currentBitmap);
        }
    }

    /**
     * 上移或下移视图
     */
    private void animateTranslationY(View view, int height) {
        // The move is relative to the current translationY, so the flag decides direction and
        // calls must alternate. With height 100: the first call goes from 0 to -100, the next from
        // -100 back to 0; two opening calls in a row without the flag flipping back would not
        // happen because the flag alternates.
        bottomPanelExpanded = !bottomPanelExpanded;
        ObjectAnimator animator;
        if (bottomPanelExpanded) {
            animator = ObjectAnimator.ofFloat(view, "translationY",
                    view.getTranslationY(), view.getTranslationY() - height);
        } else {
            animator = ObjectAnimator.ofFloat(view, "translationY",
                    view.getTranslationY(), view.getTranslationY() + height);
        }

        // Duration matches animateHeight so the two animations finish together.
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Same single-filter pattern as the other adjust methods, with the exposure value from
     * AdjustValueConverter.toExposure; a failed render leaves the current image shown.
     */
    private void applyExposure(int progress) {
        float value = AdjustValueConverter.toExposure(progress);
        filterGroup.removeAllFilters();
        GPUImageExposureFilter gpuImageExposureFilter = new GPUImageExposureFilter();
        gpuImageExposureFilter.setExposure(value);
        filterGroup.addFilter(gpuImageExposureFilter);

        Bitmap bitmap = FilterApplier.applyFilterGroup(originalBitmap, filterGroup);
        if (bitmap != null && !bitmap.isRecycled()) {
            currentBitmap = bitmap;
            imageView.setImageBitmap(currentBitmap);
        }

    }

    /**
     * Replaces any other adjustment with a saturation filter rendered from originalBitmap; the
     * overlay value shown for this slider is computed separately in onProgressChanged.
     */
    private void applySaturation(int progress) {
        float saturation = AdjustValueConverter.toSaturation(progress);

        filterGroup.removeAllFilters();
        GPUImageSaturationFilter saturationFilter = new GPUImageSaturationFilter();
        saturationFilter.setSaturation(saturation);
        filterGroup.addFilter(saturationFilter);

        Bitmap bitmap = FilterApplier.applyFilterGroup(originalBitmap, filterGroup);
        if (bitmap != null && !bitmap.isRecycled()) {
            currentBitmap = bitmap;
            imageView.setImageBitmap(currentBitmap);
        }
    }

    /**
     * Shows a progress dialog and saves currentBitmap as a JPEG through BitmapSaver. On success it
     * opens ShareActivity with the saved Uri and then triggers a media refresh; on failure it
     * dismisses the dialog and shows a toast. With no usable bitmap nothing is saved, and the
     * dialog is closed at once.
     */
    private void saveImage() {
        savingDialog = DialogUtils.showProgressDialog(this, getString(R.string.saving));
        final long startTime = System.currentTimeMillis();
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            // The folder is PotoMixApplication.appDir when createAppDir returns true, and
            // otherwise the external storage root path.
            BitmapSaver.save(this, currentBitmap, PotoMixApplication.createAppDir() ? PotoMixApplication.appDir : Environment.getExternalStorageDirectory().getAbsolutePath(),
                    Bitmap.CompressFormat.JPEG, new SaveDoneListener() {
                        @Override
                        public void onSaveFailed(Exception e) {
                            DialogUtils.dismissDialog(savingDialog);
                            ToastUtil.show(getString(R.string.save_image_failed));
                            // The dialog is dismissed before the toast, and the exception message
                            // is only logged.
                            Log.i("SquareActivity", "save image exception: " + e.getMessage());
                        }

                        @Override
                        public void onSaveDone(String path, final Uri uri) {
                            // The share screen opens 1000 ms after a quick save and immediately
                            // after a slow one. A save that took 300 ms waits another 1000 ms,
                            // about 1300 ms in all; one that took 1200 ms gets delay 0.
                            long offsetTime = System.currentTimeMillis() - startTime;
                            long delay = 1000;
                            if (offsetTime >= 1000) {
                                delay = 0;
                            }

                            try {
                                // new Handler() binds to the calling thread's Looper and throws a
                                // RuntimeException on a thread without one; the catch block then
                                // dismisses the dialog and opens the share screen with no delay,
                                // so sharing happens on either path.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogUtils.dismissDialog(savingDialog);
                                        // start share activity
                                        Intent intent = new Intent(PotoSquareActivity.this, ShareActivity.class);
                                        // The saved Uri travels as a string under the key "uri",
                                        // the same key onCreate falls back to when no Parcelable
                                        // Uri was passed.
                                        intent.putExtra("uri", uri.toString());
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
                                    }
                                }, delay);
                            } catch (Exception e) {
                                e.printStackTrace();
                                DialogUtils.dismissDialog(savingDialog);
                                // start share activity
                                Intent intent = new Intent(PotoSquareActivity.this, ShareActivity.class);
                                intent.putExtra("uri", uri.toString());
                                startActivity(intent);
                                overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
                            }

                            // uri.getPath() is logged after the share screen has been scheduled,
                            // so logging never delays the share.
                            Log.i("SquareActivity", "save success, path: " + path + ", uri: " + uri.getPath());
                            try {
                                // Media refresh is best effort: the broadcast goes out first
                                // (below Android 4.4; later versions protect it), and the scan
                                // follows 500 ms later; any exception here only gets logged and
                                // never blocks sharing.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, uri));
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        scanMedia();
                                    }
                                }, 500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {
            // Reached when currentBitmap is null or recycled, for example when loading failed
            // after the screen opened; the dialog just shown is closed before the toast.
            DialogUtils.dismissDialog(savingDialog);
            ToastUtil.show(getString(R.string.bitmap_not_found));
        }
    }

    /**
     * Contrast variant of the single-filter pattern: clear the group, add one contrast filter from
     * AdjustValueConverter.toContrast, render from originalBitmap, keep the result only when it is
     * usable.
     */
    private void applyContrast(int progress) {
        float contrast = AdjustValueConverter.toContrast(progress);

        filterGroup.removeAllFilters();
        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter();
        contrastFilter.setContrast(contrast);
        filterGroup.addFilter(contrastFilter);

        Bitmap bitmap = FilterApplier.applyFilterGroup(originalBitmap, filterGroup);
        if (bitmap != null && !bitmap.isRecycled()) {
            currentBitmap = bitmap;
            imageView.setImageBitmap(currentBitmap);
        }

    }

    /**
     * Picks one of two scan paths by platform level. At Gingerbread MR1 (API 10) and below, a new
     * MediaScanner per call whose listener only logs. Above that, the MediaScanManager singleton:
     * init runs before getInstance each time, and its listener releases the singleton once the
     * scan finishes, so the next save starts from a fresh init.
     */
    private void scanMedia() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            MediaScanRequest request = new MediaScanRequest();
            MediaScanner scanner = new MediaScanner(this, request);
            scanner.setScanListener(new MediaScanListener() {
                @Override
                public void onScanFinished(MediaScanResult scanInfo) {
                    LogUtil.log("SquareActivity", "onMediaDbScanFinish");
                }

            });
            // A fresh request object is used for each scan on both paths.
            scanner.scan();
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
     * Brightness variant of the single-filter pattern; the displayed overlay value for this slider
     * uses a divisor of 250 in onProgressChanged, separate from the converter used here.
     */
    private void applyBrightness(int progress) {
        float brightness = AdjustValueConverter.toBrightness(progress);

        filterGroup.removeAllFilters();
        GPUImageBrightnessFilter brightnessFilter = new GPUImageBrightnessFilter();
        brightnessFilter.setBrightness(brightness);
        filterGroup.addFilter(brightnessFilter);

        Bitmap bitmap = FilterApplier.applyFilterGroup(originalBitmap, filterGroup);
        if (bitmap != null && !bitmap.isRecycled()) {
            currentBitmap = bitmap;
            imageView.setImageBitmap(currentBitmap);
        }
    }

    /**
     * Builds the adjust panel: takes the snapshot, creates an empty filter group, and wires
     * cancel, ok, three tab labels and six seek bars. Each slider move then goes through
     * onProgressChanged to one apply method that renders from the snapshot.
     */
    private void showAdjustPanel() {
        // Snapshot that every slider renders from and that cancel restores; it is taken each time
        // the panel is shown, so reopening starts from whatever was last accepted.
        originalBitmap = currentBitmap;
        // A fresh group per opening means no filter from an earlier adjust session survives into
        // this one.
        filterGroup = new GPUImageFilterGroup(new LinkedList<>());
        View contentView = LayoutInflater.from(this).inflate(R.layout.adjust_btngroup, sceneBtnGroup, false);
        // Cancel puts the snapshot back and runs both toggles to close; it is only reachable while
        // the panel is open, which keeps the open and close calls paired.
        contentView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = originalBitmap;
                imageView.setImageBitmap(currentBitmap);
                animateHeight(sceneBtnGroup, bottomControllerHeight);
                animateTranslationY(editRelateLayout, ScreenInfoUtil.dip2px(PotoSquareActivity.this, 50));
            }
        });

        // Ok closes without touching currentBitmap, so the last rendered adjustment stays as the
        // working image.
        contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateHeight(sceneBtnGroup, bottomControllerHeight);
                animateTranslationY(editRelateLayout, ScreenInfoUtil.dip2px(PotoSquareActivity.this, 50));
            }
        });

        final View layoutLight = contentView.findViewById(R.id.layout_light);
        final View layoutColor = contentView.findViewById(R.id.layout_color);
        final View layoutDefinition = contentView.findViewById(R.id.layout_definition);

        final TextView tvLight = (TextView) contentView.findViewById(R.id.tv_adjust_light);
        final TextView tvColor = (TextView) contentView.findViewById(R.id.tv_adjust_color);
        final TextView tvDefinition = (TextView) contentView.findViewById(R.id.tv_adjust_definition);

        // All six sliders share this activity as their listener; onProgressChanged tells them
        // apart by view id, so new sliders need a matching case there.
        final DoubleDirSeekBar seekBarExposure = (DoubleDirSeekBar) contentView.findViewById(R.id.seekbar_exposure);
        seekBarExposure.setOnProgressChangedListener(this);
        DoubleDirSeekBar seekBarLight = (DoubleDirSeekBar) contentView.findViewById(R.id.seekbar_light);
        seekBarLight.setOnProgressChangedListener(this);
        DoubleDirSeekBar seekBarContrast = (DoubleDirSeekBar) contentView.findViewById(R.id.seekbar_contrast);
        seekBarContrast.setOnProgressChangedListener(this);
        DoubleDirSeekBar seekBarSaturation = (DoubleDirSeekBar) contentView.findViewById(R.id.seekbar_saturation);
        seekBarSaturation.setOnProgressChangedListener(this);
        DoubleDirSeekBar seekBarColdWarm = (DoubleDirSeekBar) contentView.findViewById(R.id.seekbar_cold_warm);
        seekBarColdWarm.setOnProgressChangedListener(this);
        DoubleDirSeekBar seekBarDefinition = (DoubleDirSeekBar) contentView.findViewById(R.id.seekbar_definition);
        seekBarDefinition.setOnProgressChangedListener(this);

        // The three tabs make exactly one of the light, color and definition groups visible and
        // color that tab red and the other two black.
        tvLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutLight.setVisibility(View.VISIBLE);
                layoutColor.setVisibility(View.GONE);
                layoutDefinition.setVisibility(View.GONE);

                tvLight.setTextColor(getResources().getColor(R.color.red));
                tvColor.setTextColor(getResources().getColor(R.color.black));
                tvDefinition.setTextColor(getResources().getColor(R.color.black));
            }
        });

        tvColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutLight.setVisibility(View.GONE);
                layoutColor.setVisibility(View.VISIBLE);
                layoutDefinition.setVisibility(View.GONE);

                tvLight.setTextColor(getResources().getColor(R.color.black));
                tvColor.setTextColor(getResources().getColor(R.color.red));
                tvDefinition.setTextColor(getResources().getColor(R.color.black));
            }
        });

        tvDefinition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutLight.setVisibility(View.GONE);
                layoutColor.setVisibility(View.GONE);
                layoutDefinition.setVisibility(View.VISIBLE);

                tvLight.setTextColor(getResources().getColor(R.color.black));
                tvColor.setTextColor(getResources().getColor(R.color.black));
                tvDefinition.setTextColor(getResources().getColor(R.color.red));
            }
        });

        // Any content from a previous panel is removed first, so only one panel's views and
        // listeners live in the container.
        sceneBtnGroup.removeAllViews();
        sceneBtnGroup.addView(contentView);
        // Opening is the same toggle as closing, so it runs only while the bar is closed; tapping
        // a menu button while a panel is open swaps its content and keeps the bar open.
        if (!topPanelExpanded) {
            animateHeight(sceneBtnGroup, bottomControllerHeight);
            animateTranslationY(editRelateLayout, ScreenInfoUtil.dip2px(this, 50));
        }
    }

    /**
     * Builds the edit panel: the snapshot is for cancel and reset, crop opens an external screen,
     * and rotate and flip are passed to the view's own methods; this method does not reassign
     * currentBitmap for them.
     */
    private void showEditPanel() {
        originalBitmap = currentBitmap;
        View contentView = LayoutInflater.from(this).inflate(R.layout.edit_btngroup, sceneBtnGroup, false);
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = originalBitmap;
                imageView.setImageBitmap(currentBitmap);
                animateHeight(sceneBtnGroup, bottomControllerHeight);
                animateTranslationY(editRelateLayout, ScreenInfoUtil.dip2px(PotoSquareActivity.this, 50));
            }
        });
        contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateHeight(sceneBtnGroup, bottomControllerHeight);
                animateTranslationY(editRelateLayout, ScreenInfoUtil.dip2px(PotoSquareActivity.this, 50));
            }
        });

        // Reset restores the snapshot but, unlike cancel, leaves the panel open and the flags
        // untouched.
        contentView.findViewById(R.id.iv_reset_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = originalBitmap;
                imageView.setImageBitmap(currentBitmap);
            }
        });

        final RadioButton crop = (RadioButton) contentView.findViewById(R.id.rb_crop);
        final RadioButton rotateRight = (RadioButton) contentView.findViewById(R.id.rb_rotate_right);
        final RadioButton rotateLeft = (RadioButton) contentView.findViewById(R.id.rb_rotate_left);
        final RadioButton flipHorizontal = (RadioButton) contentView.findViewById(R.id.rb_flip_horizontal);
        final RadioButton flipVertical = (RadioButton) contentView.findViewById(R.id.rb_flip_vertical);

        List<RadioButton> radioButtons = new ArrayList<RadioButton>();
        radioButtons.add(crop);
        radioButtons.add(rotateRight);
        radioButtons.add(rotateLeft);
        radioButtons.add(flipHorizontal);
        radioButtons.add(flipVertical);
        // Each button's top drawable (index 1 of getCompoundDrawables) is shrunk to its minimum
        // size divided by 1.2: a 60 by 60 icon becomes 50 by 50. Only that top drawable is set
        // back, so other compound drawables are dropped, and a button without a top drawable would
        // throw NullPointerException.
        for (RadioButton button : radioButtons) {
            Drawable[] drawables = button.getCompoundDrawables();
            Rect rect = new Rect(0, 0, (int) (drawables[1].getMinimumWidth() / 1.2f), (int) (drawables[1].getMinimumHeight() / 1.2f));
            drawables[1].setBounds(rect);
            button.setCompoundDrawables(null, drawables[1], null, null);
        }
        // The list exists only for the sizing loop above.
        radioButtons.clear();

        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    // The crop screen reads the image from the static BitmapHolder.sourceBitmap
                    // rather than the intent; without a usable bitmap it keeps whatever that field
                    // already holds.
                    BitmapHolder.sourceBitmap = currentBitmap;
                }
                // Request code 1 matches the crop branch of onActivityResult; the current imageUri
                // goes along under "SelectPicturePath", the same key onCreate reads.
                Intent intent = new Intent(PotoSquareActivity.this, CutEditActivity.class);
                intent.putExtra("SelectPicturePath", imageUri);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
            }
        });
        rotateRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotation is in degrees: 90 for the right button, -90 for the left.
                imageView.rotate(90);
            }
        });
        rotateLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.rotate(-90);
            }
        });
        flipHorizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The horizontal button passes 180 and the vertical button passes 0 to the view's
                // flip method.
                imageView.flip(180);
            }
        });
        flipVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.flip(0);
            }
        });

        // Same swap-then-open sequence as the other panels; opening happens only when the bar is
        // closed.
        sceneBtnGroup.removeAllViews();
        sceneBtnGroup.addView(contentView);
        if (!topPanelExpanded) {
            animateHeight(sceneBtnGroup, bottomControllerHeight);
            animateTranslationY(editRelateLayout, ScreenInfoUtil.dip2px(this, 50));
        }
    }

    /**
     * Builds the scene panel: a radio group of ten scenes, each mapped to one GPU filter type that
     * is rendered from the snapshot, with ok keeping the result and cancel restoring the snapshot.
     */
    private void showScenePanel() {
        originalBitmap = currentBitmap;
        View contentView = LayoutInflater.from(this).inflate(R.layout.scene_btngroup, sceneBtnGroup, false);
        RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.rg_scene);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every case renders from originalBitmap, not currentBitmap, so switching from
                // cloudy to night shows night alone rather than both. An id not listed here
                // changes nothing, and a null or recycled result keeps the previous image.
                switch (checkedId) {
                    case R.id.rb_indoor:
                        Bitmap bitmap = FilterApplier.applyFilter(PotoSquareActivity.this, originalBitmap, GPUFilterType.SCENE_F_DARKEN);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            currentBitmap = bitmap;
                            imageView.setImageBitmap(currentBitmap);
                        }
                        break;
                    case R.id.rb_cloudy:
                        Bitmap bitmap2 = FilterApplier.applyFilter(PotoSquareActivity.this, originalBitmap, GPUFilterType.SCENE_F_CLOUDY);
                        if (bitmap2 != null && !bitmap2.isRecycled()) {
                            currentBitmap = bitmap2;
                            imageView.setImageBitmap(currentBitmap);
                        }
                        break;
                    case R.id.rb_backlight:
                        Bitmap bitmap3 = FilterApplier.applyFilter(PotoSquareActivity.this, originalBitmap, GPUFilterType.SCENE_F_BACKLIT);
                        if (bitmap3 != null && !bitmap3.isRecycled()) {
                            currentBitmap = bitmap3;
                            imageView.setImageBitmap(currentBitmap);
                        }
                        break;
                    case R.id.rb_flash:
                        Bitmap bitmap4 = FilterApplier.applyFilter(PotoSquareActivity.this, originalBitmap, GPUFilterType.SCENE_F_FLASH);
                        if (bitmap4 != null && !bitmap4.isRecycled()) {
                            currentBitmap = bitmap4;
                            imageView.setImageBitmap(currentBitmap);
                        }
                        break;
                    case R.id.rb_scenery:
                        Bitmap bitmap5 = FilterApplier.applyFilter(PotoSquareActivity.this, originalBitmap, GPUFilterType.SCENE_F_LANDSCAPE);
                        if (bitmap5 != null && !bitmap5.isRecycled()) {
                            currentBitmap = bitmap5;
                            imageView.setImageBitmap(currentBitmap);
                        }
                        break;
                    case R.id.rb_night:
                        Bitmap bitmap6 = FilterApplier.applyFilter(PotoSquareActivity.this, originalBitmap, GPUFilterType.SCENE_F_NIGHT);
                        if (bitmap6 != null && !bitmap6.isRecycled()) {
                            currentBitmap = bitmap6;
                            imageView.setImageBitmap(currentBitmap);
                        }
                        break;
                    case R.id.rb_sundown:
                        Bitmap bitmap7 = FilterApplier.applyFilter(PotoSquareActivity.this, originalBitmap, GPUFilterType.SCENE_F_SUNSET);
                        if (bitmap7 != null && !bitmap7.isRecycled()) {
                            currentBitmap = bitmap7;
                            imageView.setImageBitmap(currentBitmap);
                        }
                        break;
                    case R.id.rb_food:
                        Bitmap bitmap8 = FilterApplier.applyFilter(PotoSquareActivity.this, originalBitmap, GPUFilterType.SCENE_F_FOOD);
                        if (bitmap8 != null && !bitmap8.isRecycled()) {
                            currentBitmap = bitmap8;
                            imageView.setImageBitmap(currentBitmap);
                        }
                        break;
                    case R.id.rb_bench:
                        Bitmap bitmap9 = FilterApplier.applyFilter(PotoSquareActivity.this, originalBitmap, GPUFilterType.SCENE_F_SANDSNOW);
                        if (bitmap9 != null && !bitmap9.isRecycled()) {
                            currentBitmap = bitmap9;
                            imageView.setImageBitmap(currentBitmap);
                        }
                        break;
                    case R.id.rb_lighting:
                        Bitmap bitmap10 = FilterApplier.applyFilter(PotoSquareActivity.this, originalBitmap, GPUFilterType.SCENE_F_FLUORESCENT);
                        if (bitmap10 != null && !bitmap10.isRecycled()) {
                            currentBitmap = bitmap10;
                            imageView.setImageBitmap(currentBitmap);
                        }
                        break;
                }
            }
        });

        RadioButton indoor = (RadioButton) contentView.findViewById(R.id.rb_indoor);
        RadioButton cloudy = (RadioButton) contentView.findViewById(R.id.rb_cloudy);
        RadioButton backlight = (RadioButton) contentView.findViewById(R.id.rb_backlight);
        RadioButton flash = (RadioButton) contentView.findViewById(R.id.rb_flash);
        RadioButton scenery = (RadioButton) contentView.findViewById(R.id.rb_scenery);
        RadioButton night = (RadioButton) contentView.findViewById(R.id.rb_night);
        RadioButton sundown = (RadioButton) contentView.findViewById(R.id.rb_sundown);
        RadioButton food = (RadioButton) contentView.findViewById(R.id.rb_food);
        RadioButton bench = (RadioButton) contentView.findViewById(R.id.rb_bench);
        RadioButton lighting = (RadioButton) contentView.findViewById(R.id.rb_lighting);

        List<RadioButton> radioButtons = new ArrayList<RadioButton>();
        radioButtons.add(indoor);
        radioButtons.add(cloudy);
        radioButtons.add(backlight);
        radioButtons.add(flash);
        radioButtons.add(scenery);
        radioButtons.add(night);
        radioButtons.add(sundown);
        radioButtons.add(food);
        radioButtons.add(bench);
        radioButtons.add(lighting);
        // Same 1/1.2 icon sizing as the edit panel; each of the ten buttons needs a top drawable.
        for (RadioButton button : radioButtons) {
            Drawable[] drawables = button.getCompoundDrawables();

            Rect rect = new Rect(0, 0, (int) (drawables[1].getMinimumWidth() / 1.2f), (int) (drawables[1].getMinimumHeight() / 1.2f));
            drawables[1].setBounds(rect);
            button.setCompoundDrawables(null, drawables[1], null, null);
        }
        radioButtons.clear();

        // Ok keeps the last scene render and only closes the panel.
        contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateHeight(sceneBtnGroup, bottomControllerHeight);
                animateTranslationY(editRelateLayout, ScreenInfoUtil.dip2px(PotoSquareActivity.this, 50));
            }
        });
        // Cancel restores the snapshot before running the paired close animations.
        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentBitmap = originalBitmap;
                imageView.setImageBitmap(currentBitmap);
                animateHeight(sceneBtnGroup, bottomControllerHeight);
                animateTranslationY(editRelateLayout, ScreenInfoUtil.dip2px(PotoSquareActivity.this, 50));
            }
        });

        sceneBtnGroup.removeAllViews();
        sceneBtnGroup.addView(contentView);
        if (!topPanelExpanded) {
            animateHeight(sceneBtnGroup, bottomControllerHeight);
            animateTranslationY(editRelateLayout, ScreenInfoUtil.dip2px(this, 50));
        }
    }

    /**
     * Builds the filter panel around a new filter bar placed in the layout's fl_filter_bar
     * container; selection renders from the snapshot, and both ok and cancel release the bar
     * through the listener's onFilterCleared.
     */
    private void showFilterPanel() {
        originalBitmap = currentBitmap;
        View contentView = LayoutInflater.from(this).inflate(R.layout.filter_btngroup, sceneBtnGroup, false);
        // filterIndex, the last chosen filter, is passed in so the bar reopens on that filter. A
        // bar left by back or another tool is released first.
        if (filterBarView != null) {
            filterBarView.release();
        }
        // The bar is given sceneBtnGroup as well as the starting index.
        filterBarView = new SquareUILidowFilterView(this, filterIndex, sceneBtnGroup);

        final SquareUILidowFilterView.FilterToolBarListener listener = new SquareUILidowFilterView.FilterToolBarListener() {
            @Override
            public void onFilterSelected(WBRes filterItem, int index, int groupIndex, String message) {
                // Remembers the index of the selection for the next time the panel opens; the
                // image is always filtered from the snapshot.
                filterIndex = index;
                Bitmap bitmap = FilterApplier.applyFilter(PotoSquareActivity.this, originalBitmap,
                        ((FilterItemRes) filterItem).getFilterType());
                if (bitmap != null && !bitmap.isRecycled()) {
                    currentBitmap = bitmap;
                    imageView.setImageBitmap(currentBitmap);
                }
            }

            // Releases the bar and clears the field so a later showFilterPanel does not release it
            // a second time; ok and cancel call this directly through the listener variable.
            @Override
            public void onFilterCleared() {
                if (filterBarView != null) {
                    filterBarView.release();
                    filterBarView = null;
                }
            }
        };

        filterBarView.setOnSquareUiFilterToolBarViewListener(listener);
        RelativeLayout layout = (RelativeLayout) contentView.findViewById(R.id.fl_filter_bar);
        layout.addView(filterBarView);

        // Cancel closes the panel, releases the bar, then restores the snapshot, undoing any
        // filter chosen in this session.
        contentView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateHeight(sceneBtnGroup, bottomControllerHeight);
                animateTranslationY(editRelateLayout, ScreenInfoUtil.dip2px(PotoSquareActivity.this, 50));
                listener.onFilterCleared();
                // reload original bitmap
                currentBitmap = originalBitmap;
                imageView.setImageBitmap(currentBitmap);
            }
        });
        // Ok keeps the filtered image and only closes and releases the bar.
        contentView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateHeight(sceneBtnGroup, bottomControllerHeight);
                animateTranslationY(editRelateLayout, ScreenInfoUtil.dip2px(PotoSquareActivity.this, 50));
                listener.onFilterCleared();
            }
        });

        sceneBtnGroup.removeAllViews();
        sceneBtnGroup.addView(contentView);
        if (!topPanelExpanded) {
            animateHeight(sceneBtnGroup, bottomControllerHeight);
            animateTranslationY(editRelateLayout, ScreenInfoUtil.dip2px(this, 50));
        }
    }

    /**
     * The dialog is built once and reused on every later back press. Ok dismisses it and finishes
     * the activity without saving; cancel only dismisses it.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.exit_not_save));
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    finish();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            exitDialog = builder.create();
        }
        exitDialog.show();
    }

    /**
     * Only user drags are handled; progress set from code changes neither the overlay nor the
     * image. The overlay value is computed with BigDecimal, rounded to two places with HALF_UP,
     * and is separate from the value that the apply method derives from the same raw progress.
     */
    @Override
    public void onProgressChanged(DoubleDirSeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            Log.i("SquareActivity", "seek bar progress: " + progress);
            BigDecimal value = new BigDecimal(progress);
            dialogRootLayout.setVisibility(View.VISIBLE);
            switch (seekBar.getId()) {
                case R.id.seekbar_exposure:
                    // Progress 75 shows (75 - 50) / 50 = 0.5; progress 25 shows -0.5.
                    double exposure = value.subtract(neutralValue).divide(neutralValue, 2, RoundingMode.HALF_UP).doubleValue();
                    dialogTitle.setText(R.string.exposure);
                    dialogContent.setText(String.valueOf(exposure));
                    applyExposure(progress);
                    break;

                case R.id.seekbar_light:
                    // Progress 75 shows (75 - 50) / 250 = 0.1.
                    double brightness = value.subtract(neutralValue).divide(new BigDecimal(250), 2, RoundingMode.HALF_UP).doubleValue();
                    dialogTitle.setText(R.string.brightness);
                    dialogContent.setText(String.valueOf(brightness));
                    applyBrightness(progress);
                    break;

                case R.id.seekbar_contrast:
                    // Progress 75 shows (75 - 50) * 8 / 500 = 0.4.
                    double contrast = value.subtract(neutralValue).multiply(new BigDecimal(8)).divide(new BigDecimal(500), 2, RoundingMode.HALF_UP).doubleValue();
                    dialogTitle.setText(R.string.contrast_ratio);
                    dialogContent.setText(String.valueOf(contrast));
                    applyContrast(progress);
                    break;

                case R.id.seekbar_saturation:
                    // This is the only slider not centred on neutralValue: progress 50 shows 1.0
                    // and progress 75 shows 75 * 2 / 100 = 1.5.
                    double saturation = value.multiply(new BigDecimal(2)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).doubleValue();
                    dialogTitle.setText(R.string.saturation);
                    dialogContent.setText(String.valueOf(saturation));
                    applySaturation(progress);
                    break;

                case R.id.seekbar_cold_warm:
                    // Same formula as exposure: progress 75 shows 0.5.
                    double coldWarm = value.subtract(neutralValue).divide(neutralValue, 2, RoundingMode.HALF_UP).doubleValue();
                    dialogTitle.setText(R.string.cooling_and_heating_degree);
                    dialogContent.setText(String.valueOf(coldWarm));
                    applyWhiteBalance(progress);
                    break;

                case R.id.seekbar_definition:
                    // Progress 75 shows (75 - 50) / 100 = 0.25.
                    double definition = value.subtract(neutralValue).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).doubleValue();
                    dialogTitle.setText(R.string.definition);
                    dialogContent.setText(String.valueOf(definition));
                    applySharpen(progress);
                    break;
            }

            // A new fade starts on every drag event, each resetting alpha to 1; the layout stays
            // VISIBLE and only becomes transparent.
            ObjectAnimator animator = ObjectAnimator.ofFloat(dialogRootLayout, "alpha", 1f, 0f);
            animator.setDuration(3000).start();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1 crop, 2 view angle, 3 mosaic, 4 stretch. Every editor hands its output
        // back through BitmapHolder.resultBitmap, and a null or recycled result leaves the
        // current image in place.
        if (resultCode == RESULT_OK) {
            // A usable crop result replaces currentBitmap and is rescaled to the window area:
            // screen width less 40 dp by screen height less 150 dp.
            if (requestCode == 1) {
                if (BitmapHolder.resultBitmap != null && !BitmapHolder.resultBitmap.isRecycled()) {
                    currentBitmap = BitmapHolder.resultBitmap;
                    float width = currentBitmap.getWidth();
                    float height = currentBitmap.getHeight();
                    float winWidth = ScreenInfoUtil.screenWidth(getApplicationContext()) - ScreenInfoUtil.dip2px(getApplicationContext(), 40);
                    float winHeight = ScreenInfoUtil.screenHeight(getApplicationContext()) - ScreenInfoUtil.dip2px(getApplicationContext(), 150);

                    // Scaling runs when either side is smaller than that area, by the smaller of
                    // the two ratios, so it can enlarge or shrink. For an area of 1000 by 1600, a
                    // 500 by 1000 bitmap is scaled by min(2.0, 1.6) = 1.6 to 800 by 1600, while a
                    // 1200 by 800 bitmap is scaled by min(0.83, 2.0) to about 1000 by 666. A
                    // bitmap at least as large as the area on both sides is left unchanged.
                    if (width < winWidth || height < winHeight) {
                        float scale = Math.min(winWidth / width, winHeight / height);
                        currentBitmap = BitmapScaler.scale(currentBitmap, scale, 0, 0);
                    }
                    imageView.setImageBitmap(currentBitmap);
                    // The crop screen may return a new Uri under "result_path"; when present it
                    // replaces imageUri, which later crop and mosaic launches pass on.
                    Uri uri = data.getParcelableExtra("result_path");
                    if (uri != null) {
                        imageUri = uri;
                    }
                }
            } else if (requestCode == 2 || requestCode == 3 || requestCode == 4) {
                // View angle, mosaic and stretch results are shown as returned, without the
                // rescaling applied to crop results.
                if (BitmapHolder.resultBitmap != null && !BitmapHolder.resultBitmap.isRecycled()) {
                    currentBitmap = BitmapHolder.resultBitmap;
                    imageView.setImageBitmap(currentBitmap);
                }
            }
        } else {
            // Any result other than RESULT_OK, including the user backing out of an editor, only
            // gets logged; the current image stays.
            Log.i("SquareActivity", "result code: " + resultCode);
        }
    }

    @Override
    public void onBackPressed() {
        // Checked in order: a showing exit dialog is closed first, then an open panel is closed,
        // and only otherwise is the exit dialog shown.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        } else if (topPanelExpanded && bottomPanelExpanded) {
            animateHeight(sceneBtnGroup, bottomControllerHeight);
            animateTranslationY(editRelateLayout, ScreenInfoUtil.dip2px(this, 50));
        } else {
            showExitDialog();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the share container and the seven menu radio buttons registered in onCreate;
        // each menu case also reports an analytics event named after the tool.
        switch (v.getId()) {
            case R.id.editorShare:
                // Saving leads straight to the share screen; there is no separate save-only action
                // here.
                saveImage();
                break;

            // 场景
            case R.id.rb_scene:
                showScenePanel();
                EventTracker.onEvent(this, "scene");
                break;

            // 滤镜
            case R.id.rb_filter:
                showFilterPanel();
                EventTracker.onEvent(this, "filter");
                break;

            // 编辑
            case R.id.rb_edit:
                showEditPanel();
                EventTracker.onEvent(this, "edit");
                break;

            // 视角
            case R.id.rb_view_angle:
                // As with cropping, the editor reads its input from BitmapHolder.sourceBitmap; a
                // missing bitmap is only logged and the editor still starts.
                if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    BitmapHolder.sourceBitmap = currentBitmap;
                } else {
                    Log.i("SquareActivity", "adjust image is null ????????????");
                }
                // Request code 2 matches the view angle branch of onActivityResult; no extras are
                // passed, so the editor relies on BitmapHolder.sourceBitmap.
                startActivityForResult(new Intent(PotoSquareActivity.this, AngleAdjustActivity.class), 2);
                overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
                EventTracker.onEvent(this, "view");
                break;

            // 调整
            case R.id.rb_adjust:
                showAdjustPanel();
                EventTracker.onEvent(this, "adjust");
                break;

            // 马赛克
            case R.id.rb_mosaic:
                // Same hand-over as view angle; a missing bitmap is only logged.
                if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    BitmapHolder.sourceBitmap = currentBitmap;
                } else {
                    Log.i("SquareActivity", "mosaic image is null ????????????");
                }
                Intent intentMosaic = new Intent(PotoSquareActivity.this, MosaicEditActivity.class);
                // Besides the static bitmap, the mosaic editor gets the current imageUri under
                // "srcPath"; request code 3.
                intentMosaic.putExtra("srcPath", imageUri);
                startActivityForResult(intentMosaic, 3);
                overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
                EventTracker.onEvent(this, "mosaic");
                break;

            // 四肢拉伸
            case R.id.rb_stretch:
                // Same hand-over through BitmapHolder.sourceBitmap, then launched with request
                // code 4.
                if (currentBitmap != null && !currentBitmap.isRecycled()) {
                    BitmapHolder.sourceBitmap = currentBitmap;
                } else {
                    Log.i("SquareActivity", "stretch image is null ????????????");
                }
                startActivityForResult(new Intent(PotoSquareActivity.this, StretchLegsActivity.class), 4);
                overridePendingTransition(R.anim.tran_in, R.anim.tran_out);
                EventTracker.onEvent(this, "stretch");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initViews and the findViewById below, since both look
        // views up in this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square);

        initViews();
        imageView = (SquareImageTouchView) findViewById(R.id.iv_content);

        // Share and menu clicks all go through this activity's onClick, which dispatches by view
        // id.
        shareContainer.setOnClickListener(this);

        // 底部菜单样式
        sceneRadio.setOnClickListener(this);
        // Each menu radio button routes to onClick; the panel it opens replaces whatever panel is
        // showing.
        editRadio.setOnClickListener(this);
        viewAngleRadio.setOnClickListener(this);
        adjustRadio.setOnClickListener(this);
        mosaicRadio.setOnClickListener(this);
        stretchRadio.setOnClickListener(this);
        filterRadio.setOnClickListener(this);

        Intent intent = getIntent();
        // The image Uri is read first as a Parcelable under "SelectPicturePath" and, if that is
        // absent, parsed from a string under "uri".
        imageUri = intent.getParcelableExtra("SelectPicturePath");
        if (imageUri == null) {
            String url = intent.getStringExtra("uri");
            if (url != null) {
                imageUri = Uri.parse(url);
            }
        }
        // With no Uri the activity shows a toast but stays open. No image is loaded, and
        // bottomControllerHeight, which is only assigned in the else branch, keeps 0.
        if (imageUri == null) {
            Toast.makeText(this, getResources().getString(R.string.image_does_not_exist),
                    Toast.LENGTH_LONG).show();
        } else {
            // The size passed to the loader is computed from the screen height less 150 dp.
            int defaultWidth = ScreenInfoUtil.screenHeight(getApplicationContext()) - ScreenInfoUtil.dip2px(getApplicationContext(), 150);
            AsyncBitmapLoader.loadBitmap(this, imageUri, defaultWidth, new OnBitmapLoadListener() {
                public void onBitmapLoaded(Bitmap bt) {
                    // A null or recycled load closes the screen; a usable one is scaled with the
                    // same rule as crop results, but with a 10 dp width margin instead of 40 dp.
                    if (bt != null && !bt.isRecycled()) {
                        PotoSquareActivity.this.currentBitmap = bt;
                        float width = currentBitmap.getWidth();
                        float height = currentBitmap.getHeight();
                        float winWidth = ScreenInfoUtil.screenWidth(getApplicationContext()) - ScreenInfoUtil.dip2px(getApplicationContext(), 10);
                        float winHeight = ScreenInfoUtil.screenHeight(getApplicationContext()) - ScreenInfoUtil.dip2px(getApplicationContext(), 150);

                        if (width < winWidth || height < winHeight) {
                            float scale = Math.min(winWidth / width, winHeight / height);
                            currentBitmap = BitmapScaler.scale(bt, scale, 0, 0);
                        }

                        // Rotation by gesture is turned off on the view before the first image is
                        // set.
                        imageView.setRotationEnable(false);
                        imageView.setImageBitmap(currentBitmap);
                    } else {
                        finish();
                    }
                }
            });
            // Panel open and close animations all use this height, read from the
            // square_bottom_controller_height dimension resource.
            bottomControllerHeight = ((int) getResources().getDimension(R.dimen.square_bottom_controller_height));
        }
    }

    @Override
    protected void onDestroy() {
        // Recycles both working bitmaps and clears the fields. originalBitmap is often the same
        // object as currentBitmap, which is why each is checked with isRecycled before recycle.
        super.onDestroy();
        if (currentBitmap != null) {
            if (!currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
            currentBitmap = null;
        }
        if (originalBitmap != null) {
            if (!originalBitmap.isRecycled()) {
                originalBitmap.recycle();
            }
            originalBitmap = null;
        }
        // Both dialogs are dismissed through the helper; either may still be null if it was never
        // shown.
        DialogUtils.dismissDialog(savingDialog);
        DialogUtils.dismissDialog(exitDialog);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to onBackPressed on key down. The method returns false for every key,
        // back included, and never calls super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

}

/*
 * This is the mosaic brush editor. It paints over a bitmap that a previous screen placed in the
 * shared static BitmapHolder.sourceBitmap, using a MosaicCustomView. The intent must carry a
 * "srcPath" Uri, or the screen shows a toast and closes. A horizontal style list switches the view
 * between blur, plain brush, and asset-based brush modes. An eraser checkbox, brush-size radio
 * buttons and undo/redo buttons adjust the view, and the undo/redo buttons' selected state tracks
 * the view's back and forward status. Confirming stores the edited bitmap in
 * BitmapHolder.resultBitmap and returns RESULT_OK with no intent data, so the caller has to read
 * the holder.
 */
package com.miribex.potomix.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.miribex.potomix.R;
import com.miribex.potomix.adapter.MosaicStyleAdapter;
import com.miribex.potomix.util.DialogUtils;
import com.miribex.potomix.ui.view.mosaic.MosaicCustomView;
import com.miribex.potomix.ui.view.mosaic.MosaicCustomView.Mode;

import java.io.File;

import org.aurona.lib.activity.BaseActivity;
import org.aurona.lib.screen.ScreenInfoUtil;
import org.aurona.lib.resource.widget.WBHorizontalListView;

public class MosaicEditActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener{
    private ImageView cancelButton;//取消按钮
    private ImageView okButton;//完成按钮
    private ImageView previousStepButton;//上一步按钮
    private ImageView nextStepButton;//下一步按钮
    private CheckBox eraserCheckBox;//橡皮圆
    private RadioGroup pathWidthGroup;//画笔大小按钮集合
    private WBHorizontalListView styleListView;//样式列表
    private MosaicCustomView mosaicView;//效果图显示

    private MosaicStyleAdapter styleAdapter;/**图案列表适配器*/
    private AlertDialog exitDialog;//退出对话框
    /**
     * This field is written only when the eraser is checked, so that unchecking it can restore the
     * mode that was in use before.
     */
    private Mode paintMode;//橡皮擦之前的绘制模式

    /**
     * Entries are indexed by list position minus 2. The twelve paint_*.png files serve positions 2
     * to 13 in CUSTOM mode, and the twelve style_*.jpg files serve positions 14 to 25 in BITMAP
     * mode.
     */
    private String []styleAssetPaths = new String[]{
            "mosaic/paint_1.png",
            "mosaic/paint_2.png",
            "mosaic/paint_3.png",
            "mosaic/paint_4.png",
            "mosaic/paint_5.png",
            "mosaic/paint_6.png",
            "mosaic/paint_7.png",
            "mosaic/paint_8.png",
            "mosaic/paint_9.png",
            "mosaic/paint_10.png",
            "mosaic/paint_11.png",
            "mosaic/paint_12.png",
            "mosaic/style_one.jpg",
            "mosaic/style_two.jpg",
            "mosaic/style_three.jpg",
            "mosaic/style_four.jpg",
            "mosaic/style_five.jpg",
            "mosaic/style_six.jpg",
            "mosaic/style_seven.jpg",
            "mosaic/style_eight.jpg",
            "mosaic/style_nine.jpg",
            "mosaic/style_ten.jpg",
            "mosaic/style_eleven.jpg",
            "mosaic/style_twelve.jpg"
    };

    private void loadSourceImage() {
        /**获取原始图像的路径*/
        Uri srcPath = getIntent().getParcelableExtra("srcPath");

        if (srcPath == null) {
            Toast.makeText(this,getResources().getString(R.string.image_does_not_exist),Toast.LENGTH_LONG).show();
            this.finish();
        } else {
            // The adapter is created only when srcPath is present. If it is not, styleAdapter
            // stays null and onItemClick ignores taps.
            styleAdapter = new MosaicStyleAdapter(this);
            styleListView.setAdapter(styleAdapter);

            // If the shared source bitmap is null, the view gets no source, style or mode. The
            // listener and button states below are still set up.
            if (org.aurona.lib.bitmap.BitmapHolder.sourceBitmap != null) {
                mosaicView.setSrcPath(srcPath.getPath(), org.aurona.lib.bitmap.BitmapHolder.sourceBitmap);
                mosaicView.setResId(styleAdapter.getSelectedPath());
                mosaicView.setMode(MosaicCustomView.Mode.BLUR);
            }

            // Only onUndoAvailable and onRedoUnavailable change a button here. onClick also
            // refreshes both buttons after each undo or redo.
            mosaicView.setOnBackStatusListener(new MosaicCustomView.OnBackStatusListener() {
                @Override
                public void onUndoAvailable() {
                    previousStepButton.setSelected(true);
                }

                @Override
                public void onUndoUnavailable() {

                }

                @Override
                public void onRedoAvailable() {

                }

                @Override
                public void onRedoUnavailable() {
                    nextStepButton.setSelected(false);
                }
            });

            // The initial selected states come straight from the view, so the buttons match
            // whatever history it starts with.
            previousStepButton.setSelected(mosaicView.getBackStatus());
            nextStepButton.setSelected(mosaicView.getForwardStatus());
        }
    }

    private void bindViews() {
        cancelButton = (ImageView)findViewById(R.id.iv_cancel);
        okButton = (ImageView)findViewById(R.id.iv_ok);
        previousStepButton = (ImageView)findViewById(R.id.iv_previous_step);
        nextStepButton = (ImageView)findViewById(R.id.iv_next_step);
        eraserCheckBox = (CheckBox)findViewById(R.id.cb_eraser);
        pathWidthGroup = (RadioGroup)findViewById(R.id.rg_path_width);
        styleListView = (WBHorizontalListView)findViewById(R.id.hlv_mosaic_style_bar);
        mosaicView = (MosaicCustomView)findViewById(R.id.mcv_content);

        eraserCheckBox.setOnCheckedChangeListener(this);
        pathWidthGroup.setOnCheckedChangeListener(this);
        styleListView.setOnItemClickListener(this);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        previousStepButton.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
    }

    /**
     * The dialog is built the first time it is needed and reused on later back presses. onDestroy
     * dismisses it through DialogUtils.
     */
    private void showExitConfirmDialog() {
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.exit_not_save)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Discarding leaves BitmapHolder.resultBitmap untouched and reports
                    // RESULT_CANCELED, just as the cancel button does.
                    setResult(RESULT_CANCELED, null);
                    finish();
                    overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            exitDialog = builder.create();
        }

        exitDialog.show();
    }

    @Override
    public void onBackPressed() {
        showExitConfirmDialog();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking puts the view in ERASE mode; unchecking returns it to the drawing mode it had,
        // unless a style was picked meanwhile.
        if (isChecked) {
            paintMode = mosaicView.getMode();
            mosaicView.setMode(Mode.ERASE);//设置橡皮擦模式
        } else if (mosaicView.getMode() == Mode.ERASE) {
            mosaicView.setMode(paintMode);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each size is given in dp and converted to pixels with ScreenInfoUtil.dip2px before it is
        // passed to the view. An id outside these four cases leaves the width unchanged.
        switch (checkedId) {
            case R.id.rb_size_one:
                mosaicView.setPathWidth(ScreenInfoUtil.dip2px(this, 10));
                break;
            case R.id.rb_size_two:
                mosaicView.setPathWidth(ScreenInfoUtil.dip2px(this, 17));
                break;
            case R.id.rb_size_three:
                mosaicView.setPathWidth(ScreenInfoUtil.dip2px(this, 23));
                break;
            case R.id.rb_size_four:
                mosaicView.setPathWidth(ScreenInfoUtil.dip2px(this, 30));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cancel:
                setResult(RESULT_CANCELED, null);
                finish();
                overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
                break;
            case R.id.iv_ok:
                // The output path is set before getEditResult is called. It is named with the
                // current time in milliseconds, for example 1700000000000.jpg at the storage root.
                mosaicView.setOutPath(android.os.Environment.getExternalStorageDirectory() + File.separator + System.currentTimeMillis() + ".jpg");
                if(mosaicView != null){
                    // The result travels through the static holder instead of the intent, which is
                    // why setResult below passes null data.
                    org.aurona.lib.bitmap.BitmapHolder.resultBitmap = mosaicView.getEditResult();
                }

                setResult(RESULT_OK, null);
                finish();
                overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
                break;
            case R.id.iv_previous_step:
                // The click is ignored when there is nothing to undo. After an undo both buttons
                // are refreshed, because undoing makes redo possible.
                if(mosaicView.getBackStatus()){
                    mosaicView.undo();

                    previousStepButton.setSelected(mosaicView.getBackStatus());
                    nextStepButton.setSelected(mosaicView.getForwardStatus());
                }
                break;
            case R.id.iv_next_step:
                // Redo mirrors undo: nothing happens without forward history, and both button
                // states are re-read afterwards.
                if (mosaicView.getForwardStatus()) {
                    mosaicView.redo();

                    previousStepButton.setSelected(mosaicView.getBackStatus());
                    nextStepButton.setSelected(mosaicView.getForwardStatus());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mosaic_edit);
        bindViews();
        loadSourceImage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mosaicView != null){
            // The view is released here to free its drawing resources. mosaicView can be null only
            // if bindViews did not run.
            mosaicView.release();
        }

        DialogUtils.dismissDialog(exitDialog);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The highlight moves to the tapped item before the mode changes, so the list and the view
        // stay in step.
        if (styleAdapter != null) {
            styleAdapter.setSelectedIndex(position);

            /**模式为第一个时马赛克模式*/
            if(position == 0){
                mosaicView.setMode(Mode.BLUR);
            }/**模式为第二个时画笔涂抹模式*/
            else if(position == 1){
                mosaicView.setMode(Mode.NORMAL);
            }
            else{
                // As an example, position 2 loads styleAssetPaths[0], "mosaic/paint_1.png", in
                // CUSTOM mode, while position 14 loads index 12, "mosaic/style_one.jpg", in BITMAP
                // mode. A position above 25 would fall outside the 24-entry array.
                mosaicView.setResId(styleAssetPaths[position - 2]);
                if(position > 13){
                    mosaicView.setMode(Mode.BITMAP);
                }
                else if(position >= 2 && position <= 13){
                    mosaicView.setMode(Mode.CUSTOM);
                }
            }
        }
    }
}

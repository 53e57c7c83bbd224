/*
 * Composes a square whose side is the picture's longer side: a background drawable, an optional
 * translucent effect colour over it, and the picture centred on top, cut by a shape mask when one
 * is set. The tool row picks one of six tools, and showTool swaps the panel below for that tool's
 * choices. Each choice changes background, blurBackground, effectColor or shapeMask and calls
 * refresh to recompose the preview. The photo tool asks the listener for a picture, which comes
 * back through setBgBitmap; confirm hands a fresh compose() to the listener.
 */
package com.miribex.potomix.ui.square;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.miribex.potomix.R;
import com.miribex.potomix.adapter.BgEffectAdapter;
import com.miribex.potomix.adapter.BlurAdapter;
import com.miribex.potomix.adapter.ColorAdapter;
import com.miribex.potomix.adapter.ShapeAdapter;
import com.miribex.potomix.adapter.SquareBarAdapter;
import com.miribex.potomix.background.BgBarView;
import com.miribex.potomix.background.GradientRes;
import com.miribex.potomix.resource.ResourceWrapper;
import com.miribex.potomix.resource.ShapeRes;
import com.miribex.potomix.ui.square.manager.BlurSettings;
import com.miribex.potomix.ui.square.manager.ColorResManager;
import com.miribex.potomix.util.BitmapStore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aurona.lib.bitmap.BitmapUtil;
import org.aurona.lib.resource.WBColorRes;
import org.aurona.lib.resource.WBImageRes;
import org.aurona.lib.resource.WBRes;

/**
 * The square panel: the picture fitted in the middle of a square whose side is its longer side,
 * on a background chosen from blur, colour, background groups, an effect colour over it, a shape
 * the picture shows through, or a photo.
 */
public class SquareBar extends FrameLayout {

    public interface OnSquareBarClickListener {
        void onCancel();

        void onConfirm(Bitmap bitmap);

        void onSelectBackground();
    }

    /**
     * The order matters: the tool row's position is the index showTool switches on, from 0 blur to
     * 5 photo, and TOOL_NAMES and the icon paths follow the same order.
     */
    private static final String[] TOOLS = {"blur", "color", "background", "effect", "shape", "photo"};
    private static final int[] TOOL_NAMES = {R.string.square_blur, R.string.square_color, R.string.square_background,
            R.string.square_effect, R.string.square_shape, R.string.square_photo};
    /**
     * Entry 0 is the no-effect choice, because drawColor with 0 leaves the background as it is;
     * the others are drawn with SRC_OVER, so their alpha lets the background show through.
     */
    private static final int[] EFFECT_COLORS = {0, 0x66000000, 0x66FFFFFF, 0x66FF8000, 0x660080FF, 0x66FF0080, 0x6600C060};
    /**
     * Each name gives the asset "square/shape_<name>.png", which serves as both icon and mask.
     */
    private static final String[] SHAPES = {"square", "circle", "triangle", "diamond"};

    private final Bitmap picture;
    private final ImageView preview;
    private final FrameLayout panel;
    private OnSquareBarClickListener listener;
    /**
     * Starts as plain white, so the first preview shows the picture on white.
     */
    private Drawable background = new ColorDrawable(Color.WHITE);
    /**
     * True only while the background is a blur, so a repeated blur tap steps the level instead of
     * reapplying it.
     */
    private boolean blurBackground = false;
    private int effectColor = 0;
    /**
     * Null until a shape is picked; no shape choice sets it back to null.
     */
    private Bitmap shapeMask;

    public SquareBar(Context context, Bitmap bitmap) {
        super(context);
        picture = bitmap;
        inflate(context, R.layout.view_square_bar, this);
        preview = (ImageView) findViewById(R.id.square_preview);
        panel = (FrameLayout) findViewById(R.id.square_panel);

        List<WBRes> tools = new ArrayList<>();
        for (int i = 0; i < TOOLS.length; i++) {
            WBRes tool = new WBRes();
            tool.setName(TOOLS[i]);
            tool.setShowText(context.getString(TOOL_NAMES[i]));
            tool.setIconFileName("square/tool_" + TOOLS[i] + ".png");
            // Wraps each tool in a ResourceWrapper for SquareBarAdapter, with the icon asset
            // "square/tool_<name>.png".
            tools.add(new ResourceWrapper(tool));
        }
        SquareBarAdapter toolAdapter = new SquareBarAdapter(context, tools);
        toolAdapter.setListener(new SquareBarAdapter.SquareSelectListener() {
            @Override
            public void onItemSelected(int pos, WBRes item, boolean isLock) {
                showTool(pos);
            }
        });
        RecyclerView toolList = (RecyclerView) findViewById(R.id.square_tools);
        toolList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        toolList.setAdapter(toolAdapter);

        findViewById(R.id.square_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        findViewById(R.id.square_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(compose());
                }
            }
        });
        // Builds the first preview so something shows before any tool is picked.
        refresh();
    }

    public void setOnSquareBarClickListner(OnSquareBarClickListener listener) {
        this.listener = listener;
    }

    /** Makes the photo at uri the background. */
    public void setBgBitmap(Uri uri) {
        Bitmap photo = null;
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            photo = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            photo = null;
        }
        // A failed open or decode leaves the current background unchanged; a photo that loads is
        // stretched to the square's bounds in compose, not cropped.
        if (photo != null) {
            useBackground(new BitmapDrawable(getResources(), photo));
        }
    }

    private void useBackground(Drawable drawable) {
        background = drawable;
        // A chosen photo, colour or background item ends blur mode, so the next blur tap uses the
        // stored level without stepping.
        blurBackground = false;
        refresh();
    }

    private void refresh() {
        preview.setImageBitmap(compose());
    }

    private void showTool(int tool) {
        // Only one tool panel shows at a time; picking a tool discards the previous one.
        panel.removeAllViews();
        Context context = getContext();
        if (tool == 0) {
            Map<Integer, String> previews = new HashMap<>();
            // The blur grid gets a single preview: a level-1 blur written to a file whose path
            // BlurAdapter receives under position 0.
            BitmapStore.save("square_blur_0", blur(1));
            previews.put(0, BitmapStore.getDirectory() + "/square_blur_0");
            final BlurAdapter blurAdapter = new BlurAdapter(context, previews);
            panel.addView(grid(blurAdapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The first tap applies the current level; each later tap, while the blur is
                    // still the background, steps the level before rebuilding.
                    if (blurBackground) {
                        BlurSettings.getInstance().stepBlurLevel();
                    }
                    background = new BitmapDrawable(getResources(), blur(BlurSettings.getInstance().getBlurLevel()));
                    blurBackground = true;
                    blurAdapter.setSelectedIndex(position);
                    refresh();
                }
            }));
        } else if (tool == 1) {
            final ColorAdapter colorAdapter = new ColorAdapter(context);
            panel.addView(grid(colorAdapter, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    colorAdapter.setSelectedPosition(position);
                    // The tapped position indexes ColorResManager directly, so ColorAdapter must
                    // list colours in the same order; the item is cast to WBColorRes.
                    useBackground(new ColorDrawable(((WBColorRes) ColorResManager.getInstance(getContext()).getItem(position)).getColor()));
                }
            }));
        } else if (tool == 2) {
            BgBarView bgBarView = new BgBarView(context);
            bgBarView.setItemClickListener(new BgBarView.ItemClickListener() {
                @Override
                public void onItemSelected(WBRes res, int position) {
                    useBackground(toDrawable(res));
                }

                @Override
                public void onCancel() {
                    // Cancel only clears the panel; the background picked so far stays.
                    panel.removeAllViews();
                }
            });
            panel.addView(bgBarView);
        } else if (tool == 3) {
            final List<WBRes> effects = new ArrayList<>();
            for (int color : EFFECT_COLORS) {
                WBColorRes effect = new WBColorRes();
                effect.setName(color == 0 ? "none" : "effect");
                effect.setIconFileName(color == 0 ? "square/effect_none.png" : null);
                effect.setColor(color);
                effects.add(effect);
            }
            BgEffectAdapter effectAdapter = new BgEffectAdapter(context, effects);
            effectAdapter.setListener(new BgEffectAdapter.OnEffectSelectListener() {
                @Override
                public void onSelect(int position, WBRes wbRes, boolean isGesture) {
                    // Changes only the effect, keeping the background and the shape.
                    effectColor = ((WBColorRes) wbRes).getColor();
                    refresh();
                }
            });
            panel.addView(row(effectAdapter));
        } else if (tool == 4) {
            List<ShapeRes> shapes = new ArrayList<>();
            for (String name : SHAPES) {
                ShapeRes shape = new ShapeRes();
                shape.setName(name);
                shape.setIconFileName("square/shape_" + name + ".png");
                shape.setImageFileName("square/shape_" + name + ".png");
                shapes.add(shape);
            }
            ShapeAdapter shapeAdapter = new ShapeAdapter(context, shapes);
            shapeAdapter.setListener(new ShapeAdapter.ShapeSelectListener() {
                @Override
                public void onShapeSelected(int pos, ShapeRes item, boolean isLock) {
                    // Reloads the mask asset on every pick; compose scales the mask to the
                    // picture, so the mask's own size does not matter.
                    shapeMask = BitmapUtil.getImageFromAsset(getResources(), item.getImageFileName());
                    refresh();
                }
            });
            panel.addView(row(shapeAdapter));
        } else if (listener != null) {
            listener.onSelectBackground();
        }
    }

    private GridView grid(ListAdapter adapter, AdapterView.OnItemClickListener click) {
        GridView grid = new GridView(getContext());
        grid.setNumColumns(GridView.AUTO_FIT);
        // AUTO_FIT fits as many square_cell-wide columns as the width allows, in a panel of fixed
        // square_panel_height.
        grid.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.square_cell));
        grid.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.square_panel_height)));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(click);
        return grid;
    }

    private RecyclerView row(RecyclerView.Adapter adapter) {
        RecyclerView row = new RecyclerView(getContext());
        row.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        row.setAdapter(adapter);
        return row;
    }

    /** A background group's item as a drawable: a colour, a gradient, or an image tiled or scaled. */
    private Drawable toDrawable(WBRes res) {
        if (res instanceof WBColorRes) {
            return new ColorDrawable(((WBColorRes) res).getColor());
        }
        if (res instanceof GradientRes) {
            return ((GradientRes) res).toDrawable();
        }
        // Anything that is neither a colour nor a gradient must be a WBImageRes, or this cast
        // throws ClassCastException.
        WBImageRes image = (WBImageRes) res;
        // Online images are read as a file path and all others from assets, using the same name
        // field.
        Bitmap bitmap = image.getImageType() == WBRes.LocationType.ONLINE
                ? BitmapFactory.decodeFile(image.getImageFileName())
                : BitmapUtil.getImageFromAsset(getResources(), image.getImageFileName());
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // TITLE tiles the image across the square; any other fit type stretches it to the square's
        // bounds.
        if (image.getFitType() == WBImageRes.FitType.TITLE) {
            drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        return drawable;
    }

    /** The picture scaled down by 8 x level; drawn stretched it shows blurred. */
    private Bitmap blur(int level) {
        int factor = 8 * level;
        // A 1600x1200 picture becomes 200x150 at level 1 and 100x75 at level 2, and the max with 1
        // keeps a tiny picture from reaching zero width or height. Filtering smooths the shrink,
        // and compose stretches the result back over the whole square.
        return Bitmap.createScaledBitmap(picture, Math.max(1, picture.getWidth() / factor), Math.max(1, picture.getHeight() / factor), true);
    }

    private Bitmap compose() {
        int width = picture.getWidth();
        int height = picture.getHeight();
        // A 1200x800 picture gives a 1200-pixel square with the picture drawn at (0, 200).
        int side = Math.max(width, height);
        Bitmap square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        // The bounds are reset on each compose, so any drawable fills the whole square however it
        // was built.
        background.setBounds(0, 0, side, side);
        background.draw(canvas);
        canvas.drawColor(effectColor);
        Bitmap shown = picture;
        if (shapeMask != null) {
            shown = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas shapeCanvas = new Canvas(shown);
            shapeCanvas.drawBitmap(picture, 0, 0, null);
            Paint paint = new Paint();
            // DST_IN multiplies the picture copy's pixels by the mask's alpha: opaque mask areas
            // show the picture and transparent ones let the background through, while picture
            // itself stays untouched.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            shapeCanvas.drawBitmap(shapeMask, null, new Rect(0, 0, width, height), paint);
        }
        canvas.drawBitmap(shown, (side - width) / 2, (side - height) / 2, null);
        // Each call allocates a new side x side bitmap: refresh builds one for every change, and
        // confirm builds another for the listener.
        return square;
    }
}

/*
 * Lets the user decorate a photo with stickers and text, then flattens the result into a JPEG that
 * is saved and added to the device's media store. onCreate reads the photo path from the
 * "inputpath" extra, loads it bounded by the screen size and hands it to the StickerView. Category
 * tiles open a sub-strip of sticker drawables, and tapping one creates an Image at a random
 * central spot. The text panel's Done button builds a TextObject the same way. Save runs
 * AddStickers, then saveOutput. The screen size in point, the density in scale and the "color_2"
 * preference are shared by placement, preview and export code.
 */
package com.km.photos.uglyface.ui;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.photos.uglyface.ApplicationController;
import com.km.photos.uglyface.ConfirmDialogFragment;
import com.km.photos.uglyface.Constant;
import com.km.photos.uglyface.CustomAdapter;
import com.km.photos.uglyface.CustomTouch;
import com.km.photos.uglyface.Image;
import com.km.photos.uglyface.R;
import com.km.photos.uglyface.TextObject;
import com.km.photos.uglyface.util.ExifUtil;
import com.km.photos.uglyface.util.FontUtils;
import com.km.photos.uglyface.util.ThumbnailLoader;
import com.km.photos.uglyface.views.StickerView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class UglyFaceActivity extends FragmentActivity implements View.OnClickListener, StickerView.TapListener,
        ConfirmDialogFragment.DialogClickListener {
    /**
     * Holds the object from the most recent double tap so that onDialogDeleteClick, which gets no
     * arguments, knows what to remove.
     */
    private Object CurrentObject;
    private EditText edtText;
    private Spinner spinner, spinnerFontSize;
    private StickerView view;
    private LinearLayout containerCategory, containerSubCategory;
    /**
     * A category's position here is its tile id in addCategories and its case in addSubCategories;
     * each resource array below is indexed by the same position.
     */
    private String[] category = {
            "Braces", "Mustache", "Beards", "Glasses"
    };
    /**
     * Unselected icons: onBackPressed, the handle button and the tile click listener restore these
     * by child index, so tiles must be added in this order.
     */
    private int[] category_resources = {
            R.drawable.selector_cat_braces, R.drawable.selector_cat_mustache, R.drawable.selector_cat_beard,
            R.drawable.selector_cat_glasses
    };
    /**
     * Highlighted icons; each tile also stores its entry as its tag, which the click listener uses
     * to find the tapped tile.
     */
    private int[] selected_category_resources = {
            R.drawable.btn_braces_selected, R.drawable.btn_mushtaches_selected, R.drawable.btn_beards_selected,
            R.drawable.btn_glasses_selected
    };
    /**
     * Sticker drawables for category index 1; addSubCategories maps index 0 to braces, 1 to
     * mustache, 2 to beard and 3 to glasses, whatever the declaration order here.
     */
    private int[] mustache_cat_res = {
            R.drawable.mustaches_1, R.drawable.mustaches_2, R.drawable.mustaches_3,
            R.drawable.mustaches_4
    };
    private int[] braces_cat_res = {
            R.drawable.braces_1, R.drawable.braces_2, R.drawable.braces_3,
            R.drawable.braces_4
    };
    private int[] beard_cat_res = {
            R.drawable.beard_1, R.drawable.beard_2, R.drawable.beard_3,
            R.drawable.beard_4
    };
    private int[] glasses_cat_res = {
            R.drawable.glasses_1, R.drawable.glasses_2, R.drawable.glasses_3,
            R.drawable.glasses_4
    };
    /**
     * Font file paths, parallel to the font_names array, so the font spinner's selected position
     * indexes straight into it.
     */
    private String[] array_paths;
    private ArrayList<String> mListFont = new ArrayList<String>();
    private RelativeLayout mLayoutBottomExpanded;
    private TextView mPreview;
    boolean isBottom = true;
    private ImageButton mBtnHandle;
    private RelativeLayout layoutCategory, layoutSubCategory;
    private File mFolder;
    /**
     * Display size in pixels; used to bound the loaded photo, to pick random positions for new
     * objects and to map view coordinates back to bitmap pixels on export.
     */
    private Point point;
    private String galleryImageFilePath;
    /**
     * True while the sticker sub-strip is open; back, the handle and Add Text close it before
     * doing anything else.
     */
    private boolean isSubmenuVisible = false;
    private boolean isAddTextVisible = false;
    /**
     * Screen density factor; font sizes from the size spinner are multiplied by it, so "24" at
     * density 2.0 becomes 48 pixels.
     */
    private float scale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so these two calls come
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // Makes sure the output folder used by saveOutput and the temporary folder exist before
        // any work starts.
        mFolder = new File(Constant.UGLYFACEDECORATION);
        if (!mFolder.exists())
            mFolder.mkdirs();

        File mOutputFolder = new File(Constant.TEMP);
        if (!mOutputFolder.exists())
            mOutputFolder.mkdirs();

        setContentView(R.layout.activity_sticker);
        view = (StickerView) findViewById(R.id.stickerView);
        view.setOnTapListener(this);
        spinner = (Spinner) findViewById(R.id.spinner);
        spinnerFontSize = (Spinner) findViewById(R.id.spinnerFontSize);
        edtText = (EditText) findViewById(R.id.editText);
        mPreview = (TextView) findViewById(R.id.textViewPreview);

        mListFont.clear();
        Bundle bundle = getIntent().getExtras();
        // If extras are present but carry no "inputpath", the result is set to cancelled and the
        // activity is asked to finish.
        if (bundle != null) {
            galleryImageFilePath = bundle.getString("inputpath");
            if (null == galleryImageFilePath) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        point = getDisplaySize(display);
        // Decodes the photo bounded by the screen size, then passes it through
        // ExifUtil.rotateBitmap with the same path before showing it.
        ThumbnailLoader mLoader = new ThumbnailLoader(this, point.x, point.y);
        Bitmap bitmap = mLoader.getBitmap(galleryImageFilePath, true);
        bitmap = ExifUtil.rotateBitmap(galleryImageFilePath, bitmap);
        view.setBitmap(bitmap);
        view.invalidate();

        addTextWatcher();
        // add font list
        mListFont.clear();
        String[] array_names = getResources().getStringArray(R.array.font_names);
        array_paths = getResources().getStringArray(R.array.font_path);
        for (int i = 0; i < array_names.length; i++)
            mListFont.add(array_names[i]);

        ArrayList<String> mSizeList = new ArrayList<String>();
        String[] arrays = getResources().getStringArray(R.array.fontSize);
        for (int i = 0; i < arrays.length; i++)
            mSizeList.add(arrays[i]);

        CustomAdapter adapterFonts = new CustomAdapter(this, R.layout.spinner_row, mListFont, true, array_paths);
        spinner.setAdapter(adapterFonts);
        spinner.setSelection(0);

        CustomAdapter adapterSize = new CustomAdapter(this, R.layout.spinner_row, mSizeList, false, null);
        spinnerFontSize.setAdapter(adapterSize);
        spinnerFontSize.setSelection(0);

        // Only the font spinner refreshes the preview on selection; text edits refresh it through
        // addTextWatcher, and the size spinner has no listener.
        addSpinnerItemChangedListener();

        mLayoutBottomExpanded = (RelativeLayout) findViewById(R.id.layoutBottomExpanded);
        // The text panel starts hidden and is only shown by SlideToDown when Add Text is pressed.
        mLayoutBottomExpanded.setVisibility(View.INVISIBLE);
        layoutCategory = (RelativeLayout) findViewById(R.id.layoutCategory);
        layoutSubCategory = (RelativeLayout) findViewById(R.id.layoutSubCategory);
        containerCategory = (LinearLayout) findViewById(R.id.containerCategory);
        containerSubCategory = (LinearLayout) findViewById(R.id.containerSubCategory);
        mBtnHandle = (ImageButton) findViewById(R.id.imageButtonHandle);

        addCategories();

        scale = getResources().getDisplayMetrics().density;


        // Reports this screen as an app view to the analytics tracker held by the application,
        // then shows an ad if one is ready.
        Tracker t = ((ApplicationController) getApplication()).getTracker();
        t.setScreenName("UglyFaceActivity");
        t.send(new HitBuilders.AppViewBuilder().build());

        if (AdMobManager.isReady(this.getApplication())) {
            AdMobManager.show();
        }
    }

    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    @Override
    public void onBackPressed() {
        if (isSubmenuVisible) {
            try {
                // Resets every category tile to its unselected icon; any exception, such as a
                // child without the icon view, is swallowed and the loop stops.
                for (int i = 0; i < containerCategory.getChildCount(); i++) {
                    ImageView ic = (ImageView) containerCategory.getChildAt(i).findViewById(R.id.imageViewCategoryIcon);
                    ic.setImageResource(category_resources[i]);
                }
            }
            catch (Exception e) {
            }
            isSubmenuVisible = false;
            layoutSubCategory.setVisibility(View.GONE);
        }
        else if (isAddTextVisible) {
            SlideToAbove();
            isAddTextVisible = false;
        }
        else {
            if (AdMobManager.isReady(this.getApplication())) {
                AdMobManager.show();
            }
            super.onBackPressed();
        }
    }

    public void onClickColorPickerDialog() {

        // The chosen colour lives in default shared preferences under "color_2", defaulting to
        // black; Done and generatePreview read the same key.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        int initialValue = prefs.getInt("color_2", Color.BLACK);
        Log.d("mColorPicker", "initial value:" + initialValue);

        final ColorPickerDialog colorDialog = new ColorPickerDialog(this, initialValue);
        colorDialog.setTitle("Pick a Color!");
        colorDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // returns currently select color integer value
                        SharedPreferences.Editor editor = prefs.edit();
                        // Only the positive button stores the colour; commit writes synchronously.
                        // The preview text takes the new colour the next time the text or font
                        // changes.
                        editor.putInt("color_2", colorDialog.getColor());
                        editor.commit();

                    }
                });
        colorDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        colorDialog.show();

    }

    /**
     * Formats a colour as upper-case hex with at least six digits; a colour with alpha gives
     * eight, so Color.BLACK (0xFF000000) yields "#FF000000" and 0x0000FF yields "#0000FF".
     */
    private String colorToHexString(int color) {
        return String.format("#%06X", (0xFFFFFFFF & color));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles the category strip. Its visibility only changes when a slide animation ends,
            // so a tap during the 400 ms slide still sees the old state.
            case R.id.imageButtonHandle: {
                if (layoutCategory.getVisibility() == View.VISIBLE) {
                    SlideToLeftTexture();
                    mBtnHandle.setBackgroundColor(Color.TRANSPARENT);
                    mBtnHandle.setImageResource(R.drawable.selector_button_notchout);
                    // Hiding the strip also closes any open sub-strip, so the two panels never
                    // stay out of step.
                    if (isSubmenuVisible) {
                        try {
                            for (int i = 0; i < containerCategory.getChildCount(); i++) {
                                ImageView ic = (ImageView) containerCategory.getChildAt(i).findViewById(R.id.imageViewCategoryIcon);
                                ic.setImageResource(category_resources[i]);
                            }
                        }
                        catch (Exception e) {
                        }
                        isSubmenuVisible = false;
                        layoutSubCategory.setVisibility(View.GONE);
                    }
                }
                else {
                    SlideToRightTextures();
                    mBtnHandle.setImageResource(R.drawable.selector_button_notchin);
                    mBtnHandle.setBackgroundResource(R.drawable.bg_notch);
                }

                break;
            }
            case R.id.buttonSave: {
                // The view's objects are first drawn onto a full-size copy of the photo, then
                // written to disk.
                Bitmap bitmap = AddStickers();
                saveOutput(bitmap);
                break;
            }
            case R.id.buttonAddText: {
                // An open sticker sub-strip is closed first; if the text panel is already showing
                // it is slid up before sliding down again, so the panel always animates in.
                if (isSubmenuVisible) {
                    try {
                        for (int i = 0; i < containerCategory.getChildCount(); i++) {
                            ImageView ic = (ImageView) containerCategory.getChildAt(i).findViewById(R.id.imageViewCategoryIcon);
                            ic.setImageResource(category_resources[i]);
                        }
                    }
                    catch (Exception e) {
                    }
                    isSubmenuVisible = false;
                    layoutSubCategory.setVisibility(View.GONE);
                }
                else if (isAddTextVisible) {
                    SlideToAbove();
                }
                SlideToDown();
                isAddTextVisible = true;
                break;
            }
            case R.id.textViewColor: {
                onClickColorPickerDialog();
                break;
            }
            case R.id.buttonDone: {
                isAddTextVisible = false;

                Random gen = new Random();
                // Picks a random point in the middle 40% of the screen: with a width of 1080, minX
                // is 324 and maxX 756, so x lies in 324..755. nextInt needs maxX - minX to be
                // positive.
                int minX = (int) (point.x * 0.3), minY = (int) (point.y * 0.3);
                int maxX = point.x - minX, maxY = point.y - minY;
                int x = minX + gen.nextInt(maxX - minX), y = minY + gen.nextInt(maxY - minY);

                String text = edtText.getText().toString();
                Resources res = getResources();
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                int color = prefs.getInt("color_2", Color.BLACK);
                String hex = colorToHexString(color);

                String fontSizeS = spinnerFontSize.getSelectedItem().toString();
                // Falls back to 20 when the size item is not a number, then applies density as in
                // the preview.
                int fontSize = 20;
                try {
                    fontSize = Integer.parseInt(fontSizeS);
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                fontSize = (int) (fontSize * scale);

                String font = "";
                // The font path comes from the font spinner's position, which relies on
                // array_paths matching the font name list in length and order.
                if (array_paths != null)
                    font = array_paths[spinner.getSelectedItemPosition()];
                TextObject img = new TextObject(text,
                        font,
                        fontSize,
                        color,
                        hex,
                        res, getBaseContext());
                // Flags the object as a text sticker before init and loadImages hand it to the
                // view; new stickers use the same init, loadImages, invalidate order.
                img.setSticker(true);
                img.setText(true);
                view.init(img);
                // Initial bounds are 100 pixels wide and 50 tall with their bottom edge at y.
                RectF rect = new RectF(x, y - 50, x + 100, y);
                view.loadImages(this, rect);
                view.invalidate();
                SlideToAbove();
                // Hides the panel at once, while SlideToAbove also hides it when its animation
                // ends.
                mLayoutBottomExpanded.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    public void SlideToLeftTexture() {
        // Slides the strip left by its own width over 400 ms; fill-after keeps it off screen until
        // the end listener clears the animation and marks it invisible.
        TranslateAnimation slide = new TranslateAnimation(0, -layoutCategory.getWidth(), 0, 0);
        slide.setDuration(400);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        layoutCategory.startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutCategory.clearAnimation();
                layoutCategory.setVisibility(View.INVISIBLE);
            }
        });

    }

    public void SlideToRightTextures() {
        int[] originalPos = new int[2];
        layoutCategory.getLocationOnScreen(originalPos);
        // The reverse slide from one width off screen to its place; the strip is only marked
        // visible when the animation ends.
        TranslateAnimation slide = new TranslateAnimation(-layoutCategory.getWidth(), 0, 0, 0);
        slide.setDuration(400);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        layoutCategory.startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutCategory.clearAnimation();
                layoutCategory.setVisibility(View.VISIBLE);
            }
        });
    }

    public void SlideToAbove() {
        // Moves the text panel up by its own height and marks it invisible at the end. The
        // distance comes from the laid-out height, so it is zero before layout.
        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -mLayoutBottomExpanded.getHeight());
        slide.setDuration(400);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        mLayoutBottomExpanded.startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLayoutBottomExpanded.clearAnimation();
                mLayoutBottomExpanded.setVisibility(View.INVISIBLE);
            }
        });

    }

    public void SlideToDown() {
        // Starts the panel one height above its place and slides it down, making it visible once
        // the animation finishes.
        TranslateAnimation slide = new TranslateAnimation(0, 0, -mLayoutBottomExpanded.getHeight(), 0);
        slide.setDuration(400);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        mLayoutBottomExpanded.startAnimation(slide);
        slide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLayoutBottomExpanded.clearAnimation();
                mLayoutBottomExpanded.setVisibility(View.VISIBLE);
            }
        });

    }

    public Bitmap AddStickers() {
        Paint paint;
        RectF dst;
        // Works on a mutable ARGB_8888 copy, so the view's own bitmap is not drawn on.
        Bitmap bitmap = view.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        ArrayList<Object> images = view.getImages();
        // Text objects are collected separately and drawn after every image, so text always lands
        // on top of stickers whatever the order in the view's list.
        ArrayList<Object> texts = new ArrayList<Object>();
        for (int i = 0; i < images.size(); i++) {
            Object obj = images.get(i);
            if (obj instanceof Image) {
                continue;
            }
            else if (obj instanceof TextObject) {
                texts.add(obj);
            }
        }

        Canvas canvas = new Canvas(bitmap);

        float w = point.x;
        float h = point.y;

        int intrinsicHeight = bitmap.getHeight();
        int intrinsicWidth = bitmap.getWidth();

        // Assumes the photo fills the screen minus the gapRect margins on each side, and derives
        // how many bitmap pixels one view pixel covers. Example: bitmap width 2000, screen 1080,
        // gap 40 gives scaledWidth 1000 and widthRatio 2.0.
        int scaledHeight = (int) (h - 2 * view.gapRect.top);
        int scaledWidth = (int) (w - 2 * view.gapRect.left);

        float heightRatio = intrinsicHeight * 1.0f / scaledHeight * 1.0f;
        float widthRatio = intrinsicWidth * 1.0f / scaledWidth * 1.0f;

        for (Object obj : images) {

            Float angle = 0f;
            Bitmap mBitmap = null;
            float minX = 0f, maxX = 0f, maxY = 0f, minY = 0f;
            paint = null;
            if (obj instanceof Image) {
                Image image = (Image) obj;
                paint = image.getPaint();
                mBitmap = image.getBitmap();
                angle = image.getAngle();
                minX = image.getMinX();
                maxX = image.getMaxX();
                maxY = image.getMaxY();
                minY = image.getMinY();
            }
            else if (obj instanceof TextObject) {
                continue;
            }
            // Moves sticker bounds from view space into bitmap space. With gap 40 and widthRatio
            // 2.0, a left edge at 140 maps to (140 - 40) × 2 = 200.
            float scaledImagOffsetXMin = minX - view.gapRect.left;
            float scaledImagOffsetXMax = maxX - view.gapRect.right;
            float scaledImagOffsetYMin = minY - view.gapRect.top;
            float scaledImagOffsetYMax = maxY - view.gapRect.bottom;
            float originalImageOffsetXMin = scaledImagOffsetXMin * widthRatio;
            float originalImageOffsetXMax = scaledImagOffsetXMax * widthRatio;
            float originalImageOffsetYMin = scaledImagOffsetYMin * heightRatio;
            float originalImageOffsetYMax = scaledImagOffsetYMax * heightRatio;

            dst = new RectF(originalImageOffsetXMin,
                    originalImageOffsetYMin,
                    originalImageOffsetXMax,
                    originalImageOffsetYMax);
            canvas.save();
            // Rotates about the centre of the destination rectangle: translate there, rotate,
            // translate back. The stored angle is in radians, so π/2 becomes 90 degrees.
            float dx = (originalImageOffsetXMax + originalImageOffsetXMin) / 2;
            float dy = (originalImageOffsetYMax + originalImageOffsetYMin) / 2;
            canvas.translate(dx, dy);
            canvas.rotate(angle * 180 / (float) Math.PI);
            canvas.translate(-dx, -dy);
            if (mBitmap != null) {
                // A null source rectangle draws the whole sticker bitmap stretched into dst.
                canvas.drawBitmap(mBitmap, null, dst, paint);
            }
            canvas.restore();
        }


        // Text gets the same coordinate mapping and centre rotation as images but is drawn with a
        // new paint rather than as a bitmap.
        for (Object obj : texts) {
            TextObject image;
            Float angle = 0f;
            float minX = 0f, maxX = 0f, maxY = 0f, minY = 0f;
            String text = "";
            image = null;
            if (obj instanceof TextObject) {
                image = (TextObject) obj;
                angle = image.getAngle();
                minX = image.getMinX();
                maxX = image.getMaxX();
                maxY = image.getMaxY();
                minY = image.getMinY();
                text = image.text;
            }
            float scaledImagOffsetXMin = minX - view.gapRect.left;
            float scaledImagOffsetXMax = maxX - view.gapRect.right;
            float scaledImagOffsetYMin = minY - view.gapRect.top;
            float scaledImagOffsetYMax = maxY - view.gapRect.bottom;
            float originalImageOffsetXMin = scaledImagOffsetXMin * widthRatio;
            float originalImageOffsetXMax = scaledImagOffsetXMax * widthRatio;
            float originalImageOffsetYMin = scaledImagOffsetYMin * heightRatio;
            float originalImageOffsetYMax = scaledImagOffsetYMax * heightRatio;

            dst = new RectF(originalImageOffsetXMin,
                    originalImageOffsetYMin,
                    originalImageOffsetXMax,
                    originalImageOffsetYMax);
            canvas.save();
            float dx = (originalImageOffsetXMax + originalImageOffsetXMin) / 2;
            float dy = (originalImageOffsetYMax + originalImageOffsetYMin) / 2;
            canvas.translate(dx, dy);
            canvas.rotate(angle * 180 / (float) Math.PI);
            canvas.translate(-dx, -dy);

            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(image.color);
            mPaint.setTypeface(FontUtils.getTypeface(getBaseContext(), image.getFont()));
            mPaint.setStyle(Paint.Style.FILL);
            // The text size is scaled by the width ratio so it keeps its on-screen proportion: 48
            // pixels at widthRatio 2.0 becomes 96.
            mPaint.setTextSize(image.getPaint().getTextSize() * widthRatio);
            mPaint.setShadowLayer(2, 0, 1, Color.BLACK);
            // drawText places the baseline at the bottom-left of the mapped bounds, so the text
            // sits inside the box rather than above it.
            canvas.drawText(text, originalImageOffsetXMin, originalImageOffsetYMax, mPaint);
            canvas.restore();
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, named by the current millisecond time, inside
     * the decoration folder, then records the file in the media store.
     */
    private void saveOutput(Bitmap croppedImage) {
        String filePath = Constant.UGLYFACEDECORATION;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        String filename = System.currentTimeMillis() + ".jpg";
        filePath = filePath + File.separator + filename;

        Uri tempSaveUri = Uri.fromFile(new File(filePath));
        if (tempSaveUri != null) {
            OutputStream outputStream = null;
            boolean saved = false;
            try {
                outputStream = getContentResolver().openOutputStream(tempSaveUri);
                if (outputStream != null) {
                    saved = croppedImage.compress(Bitmap.CompressFormat.JPEG,
                            100,
                            outputStream);
                }
            }
            catch (IOException ex) {
                Log.e("KM", "Cannot open file: " + tempSaveUri, ex);
            }
            finally {
                // Closing is wrapped in a catch-all because outputStream stays null when opening
                // threw or returned null.
                try {
                    outputStream.close();
                }
                catch (Exception ex) {
                }
            }
            // A failed compress or open shows a toast and stops before any media store row is
            // created.
            if (!saved) {
                Toast.makeText(getApplicationContext(), "File not saved", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                ContentValues image = new ContentValues();
                image.put(Images.Media.TITLE, getString(R.string.app_name));
                image.put(Images.Media.DISPLAY_NAME, filename);
                image.put(Images.Media.DESCRIPTION, "App Image");
                image.put(Images.Media.DATE_ADDED, System.currentTimeMillis());
                image.put(Images.Media.MIME_TYPE, "image/jpg");
                image.put(Images.Media.ORIENTATION, 0);
                // The bucket id is the hash of the lower-cased folder path and the bucket name is
                // the lower-cased folder name; "_data" points the row at the written file.
                image.put(Images.ImageColumns.BUCKET_ID, file.toString().toLowerCase().hashCode());
                image.put(Images.ImageColumns.BUCKET_DISPLAY_NAME, file.getName().toLowerCase());
                image.put(Images.Media.SIZE, new File(filePath).length());
                image.put("_data", filePath);
                getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, image);
                Toast.makeText(getApplicationContext(), "File  Saved in Gallery " + filename, Toast.LENGTH_SHORT)
                        .show();
                if (AdMobManager.isReady(this.getApplication())) {
                    AdMobManager.show();
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Inflates one tile per category. Each tile's id is its index, which addSubCategories uses to
     * pick the sticker array, and its tag is its highlighted icon resource.
     */
    private void addCategories() {
        mBtnHandle.setBackgroundColor(Color.TRANSPARENT);
        layoutSubCategory.setVisibility(View.GONE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < category.length; i++) {
            RelativeLayout icon = (RelativeLayout) inflater.inflate(R.layout.layout_category, null);
            icon.setId(i);
            icon.setTag(selected_category_resources[i]);
            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        for (int i = 0; i < containerCategory.getChildCount(); i++) {
                            View child = containerCategory.getChildAt(i);
                            // Compares tag references: the tapped tile's tag is the very object it
                            // was given, so only it matches and gets the highlighted icon. Every
                            // other child gets the plain icon for its own index.
                            if (child.getTag() == v.getTag()) {
                                ImageView ic = (ImageView) v.findViewById(R.id.imageViewCategoryIcon);
                                ic.setImageResource(selected_category_resources[i]);

                            }
                            else {
                                ImageView ic = (ImageView) child.findViewById(R.id.imageViewCategoryIcon);
                                ic.setImageResource(category_resources[i]);
                            }
                        }
                    }
                    catch (Exception e) {
                    }

                    // The tile id is the category index set at inflation, so category 0 opens
                    // braces and 3 opens glasses.
                    addSubCategories(v.getId());
                }
            });
            TextView catName = (TextView) icon.findViewById(R.id.textView_cat_name);
            catName.setText(category[i]);
            ImageView imgIcon = (ImageView) icon.findViewById(R.id.imageViewCategoryIcon);
            imgIcon.setImageResource(category_resources[i]);
            containerCategory.addView(icon);
        }
    }

    private void addSubCategories(final int catId) {
        isSubmenuVisible = true;
        // Removes the previous category's items first, so switching categories replaces the strip
        // instead of appending to it.
        containerSubCategory.removeAllViews();
        layoutSubCategory.setVisibility(View.VISIBLE);
        int[] sub_category = null;
        switch (catId) {
            case 0:
                sub_category = braces_cat_res;

                break;
            case 1:
                sub_category = mustache_cat_res;
                break;
            case 2:
                sub_category = beard_cat_res;
                break;
            case 3:
                sub_category = glasses_cat_res;
                break;
            default:
                break;
        }
        // Copied into a final local so each item's click listener can index the array chosen for
        // this call.
        final int[] array = sub_category;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < array.length; i++) {
            RelativeLayout icon = (RelativeLayout) inflater.inflate(R.layout.layout_item, null);
            // Ids start at 1000 so the click handler can recover the array position: id 1002
            // selects array[2].
            icon.setId(1000 + i);
            icon.setTag(array[i]);
            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int resource = array[v.getId() - 1000];
                    // Decodes the sticker without density scaling, so it keeps the drawable's
                    // pixel size before the view fits it into the rectangle.
                    Bitmap bitmap = getBitmap(resource, false);
                    Resources res = getResources();
                    Random gen = new Random();
                    // Places the sticker centre in the middle 20% of the screen: with width 1080,
                    // cX falls in 432..647, and the starting rectangle is 200 × 200 around it.
                    int minX = (int) (point.x * 0.4), minY = (int) (point.y * 0.4);
                    int maxX = point.x - minX, maxY = point.y - minY;
                    int cX = minX + gen.nextInt(maxX - minX), cY = minY + gen.nextInt(maxY - minY);
                    RectF rect = new RectF(cX - 100, cY - 100, cX + 100, cY + 100);
                    Image img = new Image(bitmap, res);
                    // Tags the sticker with its category index before the view takes it.
                    img.setCategory(catId);
                    view.init(img);
                    view.loadImages(UglyFaceActivity.this, rect);
                    view.invalidate();
                }

            });
            ImageView imgicon = (ImageView) icon.findViewById(R.id.imageViewItemIcon);
            imgicon.setImageResource(array[i]);
            containerSubCategory.addView(icon);
        }
    }

    /**
     * Decodes a drawable resource asking for RGB_565 with dithering; with scaled false the density
     * scaling step is turned off. Any exception is logged and null is returned.
     */
    private Bitmap getBitmap(int resourceID, boolean scaled) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            if(scaled)
                opts.inScaled = true;
            else
                opts.inScaled = false;
            bmp = BitmapFactory.decodeResource(getResources(), resourceID, opts);
        }
        catch (Exception e) {
            Log.v("ERROR", e.toString());
        }
        return bmp;
    }

    @Override
    public void onDoubleTapListener(Object img, CustomTouch.PointInfo touchPoint) {

        CurrentObject = img;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ConfirmDialogFragment frg = ConfirmDialogFragment.newInstance();
        frg.show(ft, "dialog");
    }

    @Override
    public void onDialogDeleteClick() {
        // Removes whatever object was stored by the most recent double tap.
        view.delete(CurrentObject);
    }

    private void addSpinnerItemChangedListener() {
        // Changing the font refreshes the preview so it shows the selected typeface.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                generatePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Reads the same text, colour preference and font path that Done uses to build a TextObject,
     * and applies the typeface, text and colour to the preview label.
     */
    protected void generatePreview() {
        String text = edtText.getText().toString();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int color = prefs.getInt("color_2", Color.BLACK);
        String hex = colorToHexString(color);
        String fontSizeS = spinnerFontSize.getSelectedItem().toString();
        int fontSize = 20;

        try {
            fontSize = Integer.parseInt(fontSizeS);
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
        fontSize = (int) (fontSize * scale);
        String font = "";
        // Indexes the font paths by the spinner position, as Done does, so the preview font
        // matches the one a new text object will get.
        if (array_paths != null)
            font = array_paths[spinner.getSelectedItemPosition()];
        FontUtils.setTypeface(getBaseContext(), mPreview, font);
        mPreview.setText(text);
        mPreview.setTextColor(color);

    }

    private void addTextWatcher() {
        // Every keystroke refreshes the preview; only onTextChanged acts, and the other two
        // callbacks are empty.
        edtText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                generatePreview();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}

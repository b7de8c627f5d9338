/*
 * Holds the photo and an ordered sticker list. init queues a sticker, loadImages places the queued
 * ones, and onDraw paints the photo and then every sticker. Touches go to CustomTouch, which reads
 * getImages and calls invalidate. gapRect is recomputed whenever the photo or the view size
 * changes.
 */
package com.km.photos.uglyface.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.km.photos.uglyface.CustomTouch;
import com.km.photos.uglyface.StickerObject;

import java.util.ArrayList;

/**
 * Shows the photo fitted and centred, and the stickers over it in drawing order.
 */
public class StickerView extends View {
    public interface TapListener {
        void onDoubleTapListener(Object img, CustomTouch.PointInfo touchPoint);
    }

    /**
     * The margin on each side of the drawn photo: left = right, top = bottom.
     */
    public RectF gapRect = new RectF();
    private Bitmap bitmap;
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private ArrayList<Object> images = new ArrayList<Object>();
    /**
     * Stickers added by init and not yet placed; loadImages empties this list.
     */
    private ArrayList<StickerObject> newImages = new ArrayList<StickerObject>();
    private CustomTouch touch = new CustomTouch(this);
    private TapListener tapListener;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        fit();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Adds a sticker on top. loadImages places it.
     */
    public void init(Object sticker) {
        // A sticker drawn before loadImages keeps its default centre (0, 0) and scale 1.
        images.add(sticker);
        newImages.add((StickerObject) sticker);
    }

    /**
     * Places the stickers added since the last call in rect.
     */
    public void loadImages(Context context, RectF rect) {
        for (StickerObject sticker : newImages)
            sticker.load(rect);
        newImages.clear();
    }

    public ArrayList<Object> getImages() {
        return images;
    }

    /**
     * Removing a sticker from images is enough to stop drawing and touching it, since both read
     * that list.
     */
    public void delete(Object sticker) {
        images.remove(sticker);
        invalidate();
    }

    public void setOnTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public TapListener getTapListener() {
        return tapListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        // Before layout the width is 0, so fitting waits for onSizeChanged; either call order ends
        // fitted.
        if (bitmap == null || getWidth() == 0)
            return;
        // Example: a 200 x 150 photo in 320 x 470 gets s = 1.6 and is drawn 320 x 240, with gapX 0
        // and gapY 115.
        float s = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float gapX = (getWidth() - bitmap.getWidth() * s) / 2, gapY = (getHeight() - bitmap.getHeight() * s) / 2;
        gapRect.set(gapX, gapY, gapX, gapY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null)
            canvas.drawBitmap(bitmap, null,
                    new RectF(gapRect.left, gapRect.top, getWidth() - gapRect.right, getHeight() - gapRect.bottom), paint);
        // Later stickers paint over earlier ones, matching the reverse scan CustomTouch uses to
        // pick.
        for (Object sticker : images)
            ((StickerObject) sticker).draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // CustomTouch always returns true, so the view keeps getting the rest of each gesture.
        return touch.onTouchEvent(event);
    }
}

/*
 * Bitmap sticker: load fits the bitmap's own size into a rectangle by choosing a scale, and
 * drawing stretches the bitmap into the scaled box, which keeps its proportions.
 */
package com.km.photos.uglyface;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A picture sticker, its bitmap stretched into its box.
 */
public class Image extends StickerObject {
    private Bitmap bitmap;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private int category;

    public Image(Bitmap bitmap, Resources res) {
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Keeps the bitmap's proportions, as large as fits in rect and centred on it.
     */
    @Override
    public void load(RectF rect) {
        // Example: a 20 x 10 bitmap in a 100 x 100 rect gets scale 5, giving a 100 x 50 box
        // centred in the rect.
        scale = Math.min(rect.width() / width, rect.height() / height);
        centerX = rect.centerX();
        centerY = rect.centerY();
    }

    @Override
    void drawInBox(Canvas canvas) {
        // StickerObject.draw has already turned the canvas, so the box here is axis-aligned.
        canvas.drawBitmap(bitmap, null, new RectF(getMinX(), getMinY(), getMaxX(), getMaxY()), paint);
    }
}

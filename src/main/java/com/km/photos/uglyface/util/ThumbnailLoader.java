/*
 * Decodes in two passes: the first reads only the size, and the second decodes with a power-of-2
 * sample chosen so both sides fit the bounds.
 */
package com.km.photos.uglyface.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a photo file no larger than maxWidth by maxHeight, sampled down as it is decoded.
 */
public class ThumbnailLoader {
    private int maxWidth, maxHeight;

    public ThumbnailLoader(Context context, int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     * Returns null for a null or unreadable path. With mutable, the bitmap can be drawn on.
     */
    public Bitmap getBitmap(String path, boolean mutable) {
        if (path == null)
            return null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // A file that can't be decoded leaves the bounds at or below zero, so an unreadable or
        // missing path returns null here.
        if (opts.outWidth <= 0 || opts.outHeight <= 0)
            return null;
        // The decoder samples by powers of 2 and rounds a sampled side up, so the sample doubles
        // until both rounded-up sides fit.
        int sample = 1;
        // Example: 800 x 600 within 200 x 150 stops at 4, giving exactly 200 x 150.
        while ((opts.outWidth + sample - 1) / sample > maxWidth || (opts.outHeight + sample - 1) / sample > maxHeight)
            sample *= 2;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        opts.inMutable = mutable;
        return BitmapFactory.decodeFile(path, opts);
    }
}

/*
 * Process-wide cache of asset typefaces keyed by path, so every caller gets the same Typeface
 * instance for a given path.
 */
package com.km.photos.uglyface.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;

public class FontUtils {
    private static final HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

    /**
     * A font from assets, loaded once. An empty path gives the default typeface.
     */
    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        // The default typeface is never stored, so empty paths never fill the cache.
        if (assetPath == null || assetPath.length() == 0)
            return Typeface.DEFAULT;
        Typeface typeface = fonts.get(assetPath);
        // Synchronization keeps two threads from creating and storing different instances for one
        // path.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            fonts.put(assetPath, typeface);
        }
        return typeface;
    }

    public static void setTypeface(Context context, TextView textView, String assetPath) {
        textView.setTypeface(getTypeface(context, assetPath));
    }
}

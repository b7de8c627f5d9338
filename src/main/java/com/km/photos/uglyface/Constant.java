/*
 * Fixed folder paths on external storage for saved photos.
 */
package com.km.photos.uglyface;

import android.os.Environment;

import java.io.File;

public class Constant {
    /**
     * Saved photos go here.
     */
    public static final String UGLYFACEDECORATION = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "StickerEditor";
    /**
     * A dot-named subfolder inside the save folder.
     */
    public static final String TEMP = UGLYFACEDECORATION + File.separator + ".temp";
}

/*
 * Launches UglyFaceActivity through create and resume under Robolectric, with the photo path as
 * its inputpath extra. It then draws the window's decor view into an ARGB bitmap and writes it as
 * a PNG under target in the working directory. Without -Dphoto, System.getProperty returns null
 * and the File constructor throws.
 */
package com.km.photos.uglyface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.km.photos.uglyface.ui.UglyFaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part: starts the editor on the photo given as -Dphoto and prints the path of a
 * screenshot of its window. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UglyFaceActivity.class)
                .putExtra("inputpath", new File(System.getProperty("photo")).getAbsolutePath());
        View window = Robolectric.buildActivity(UglyFaceActivity.class, intent).setup().get().getWindow()
                .getDecorView();
        // setup has already laid out the decor view, so its width and height give the shot's size.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File file = new File("target/screenshot.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(file);
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file);
    }
}

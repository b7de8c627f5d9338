/*
 * Shared geometry of stickers. The fields are package-visible, so CustomTouch changes them
 * directly. The min and max getters derive the unturned box from the centre, base size and scale,
 * and draw turns the canvas before a subclass paints into that box.
 */
package com.km.photos.uglyface;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * What Image and TextObject share: a box of a base width and height, scaled, and turned by angle
 * (radians) about its centre. CustomTouch moves, scales and turns it.
 */
public abstract class StickerObject {
    float centerX, centerY, width, height, scale = 1, angle;

    /**
     * Places the sticker in rect.
     */
    public abstract void load(RectF rect);

    /**
     * Draws the sticker unturned into its box.
     */
    abstract void drawInBox(Canvas canvas);

    public float getAngle() {
        return angle;
    }

    public float getMinX() {
        return centerX - width * scale / 2;
    }

    public float getMaxX() {
        return centerX + width * scale / 2;
    }

    public float getMinY() {
        return centerY - height * scale / 2;
    }

    public float getMaxY() {
        return centerY + height * scale / 2;
    }

    /**
     * Draws the sticker turned about the centre of its box, as AddStickers draws it on the photo.
     */
    public void draw(Canvas canvas) {
        canvas.save();
        // Canvas.rotate takes degrees, positive clockwise on screen; save and restore keep one
        // sticker's turn off the next.
        canvas.rotate(angle * 180 / (float) Math.PI, centerX, centerY);
        drawInBox(canvas);
        canvas.restore();
    }

    /**
     * Whether the point falls in the box, once turned back by the angle about the centre.
     */
    boolean contains(float x, float y) {
        // The point is turned back by the angle into the sticker's own axes and compared with the
        // half sizes; at angle PI/2, an offset of (0, 10) becomes local (10, 0).
        double dx = x - centerX, dy = y - centerY;
        double cos = Math.cos(angle), sin = Math.sin(angle);
        return Math.abs(dx * cos + dy * sin) <= width * scale / 2
                && Math.abs(dy * cos - dx * sin) <= height * scale / 2;
    }
}

/*
 * Text sticker whose base width is the text measured at the font size and whose base height is the
 * font size; drawing sets the paint's size to fontSize times scale, so the text grows with the
 * box.
 */
package com.km.photos.uglyface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.km.photos.uglyface.util.FontUtils;

/**
 * A text sticker. Its box is where its text stands: the baseline on maxY, starting at minX.
 */
public class TextObject extends StickerObject {
    public String text;
    public int color;
    private String font;
    private int fontSize;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isSticker, isText;

    public TextObject(String text, String font, int fontSize, int color, String hex, Resources res,
            Context context) {
        this.text = text;
        this.font = font;
        this.fontSize = fontSize;
        this.color = color;
        paint.setTypeface(FontUtils.getTypeface(context, font));
        paint.setColor(color);
        paint.setTextSize(fontSize);
        // Measured once at the base size; later scaling multiplies this width rather than
        // measuring again.
        width = paint.measureText(text);
        height = fontSize;
    }

    public String getFont() {
        return font;
    }

    /**
     * The text size follows the sticker's current scale.
     */
    public Paint getPaint() {
        paint.setTextSize(fontSize * scale);
        return paint;
    }

    public void setSticker(boolean isSticker) {
        this.isSticker = isSticker;
    }

    public void setText(boolean isText) {
        this.isText = isText;
    }

    /**
     * The text starts at rect's left edge with its baseline on rect's bottom edge.
     */
    @Override
    public void load(RectF rect) {
        // Example: a rect starting at x 50 with its bottom at 300 and a 20 px font puts the centre
        // at y 290, so minX is 50 and maxY is 300.
        centerX = rect.left + width / 2;
        centerY = rect.bottom - height / 2;
    }

    @Override
    void drawInBox(Canvas canvas) {
        // getPaint is called here so the drawn size tracks the current scale.
        canvas.drawText(text, getMinX(), getMaxY(), getPaint());
    }
}

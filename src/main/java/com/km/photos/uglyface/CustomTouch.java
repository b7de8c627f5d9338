/*
 * Tracks one gesture at a time: ACTION_DOWN picks the sticker, and every later event is compared
 * with the one before it. That difference is applied straight to the sticker's fields before the
 * view is redrawn. Besides the selected and last tapped stickers, the previous point is the only
 * state kept between events.
 */
package com.km.photos.uglyface;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.km.photos.uglyface.views.StickerView;

import java.util.ArrayList;

/**
 * Turns a StickerView's touches into changes of its stickers. One finger drags the topmost sticker
 * under it; two fingers resize it by the change of their distance and turn it by the change of the
 * angle of the line between them. A second tap on the same sticker within the double-tap timeout
 * goes to the view's TapListener.
 */
public class CustomTouch {
    /**
     * The fingers of one touch event: the first two points, their count and the event time.
     */
    public static class PointInfo {
        private int count;
        private float x0, y0, x1, y1;
        private long time;

        /**
         * Only the first two pointers are read; a third finger is counted, but its position is
         * ignored.
         */
        PointInfo(MotionEvent event) {
            count = event.getPointerCount();
            x0 = event.getX(0);
            y0 = event.getY(0);
            if (count > 1) {
                x1 = event.getX(1);
                y1 = event.getY(1);
            }
            time = event.getEventTime();
        }

        public float getX() {
            return x0;
        }

        public float getY() {
            return y0;
        }

        /**
         * With one finger, x1 and y1 stay 0, so distance and angle only mean something when count
         * is above 1.
         */
        float getDistance() {
            return (float) Math.hypot(x1 - x0, y1 - y0);
        }

        float getAngle() {
            return (float) Math.atan2(y1 - y0, x1 - x0);
        }
    }

    private StickerView view;
    private StickerObject selected, lastTapped;
    private PointInfo previous;

    public CustomTouch(StickerView view) {
        this.view = view;
    }

    public boolean onTouchEvent(MotionEvent event) {
        PointInfo point = new PointInfo(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                selected = pick(point.getX(), point.getY());
                // The gap is measured from the previous event, normally the lift of the last tap,
                // not from its down; clearing lastTapped keeps a third quick tap from counting
                // again. Example: a down at 9000 after a lift at 5150 is 3850 ms later, too late.
                if (selected != null && selected == lastTapped
                        && point.time - previous.time <= ViewConfiguration.getDoubleTapTimeout()) {
                    lastTapped = null;
                    if (view.getTapListener() != null)
                        view.getTapListener().onDoubleTapListener(selected, point);
                }
                else {
                    lastTapped = selected;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves apply only when the finger count matches the previous event, so a change
                // in the number of fingers never becomes a jump.
                if (selected != null && previous != null && previous.count == point.count) {
                    if (point.count == 1) {
                        selected.centerX += point.x0 - previous.x0;
                        selected.centerY += point.y0 - previous.y0;
                    }
                    else {
                        // Example: fingers 20 apart moving to 40 apart double the scale.
                        selected.scale *= point.getDistance() / previous.getDistance();
                        // The turn is taken the short way round, so crossing atan2's -PI/PI seam
                        // is no jump of a whole turn.
                        double turn = point.getAngle() - previous.getAngle();
                        selected.angle += (float) Math.IEEEremainder(turn, 2 * Math.PI);
                    }
                    view.invalidate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Which fingers stay is known only from the next event.
                previous = null;
                return true;
        }
        previous = point;
        return true;
    }

    /**
     * The topmost sticker under the point, or null.
     */
    private StickerObject pick(float x, float y) {
        // Stickers are drawn in list order, so scanning from the end finds the one drawn on top.
        ArrayList<Object> images = view.getImages();
        for (int i = images.size() - 1; i >= 0; i--) {
            StickerObject sticker = (StickerObject) images.get(i);
            if (sticker.contains(x, y))
                return sticker;
        }
        return null;
    }
}

/*
 * Robolectric tests that launch UglyFaceActivity on generated photos and drive it through clicks,
 * synthetic touch events and dialogs. They check the StickerView's stickers, fitting and drawing,
 * and the saved file, and they call ExifUtil and ThumbnailLoader directly. start sets the shared
 * activity and view fields, so every test that uses them calls it first. idle runs posted
 * main-thread work after clicks and before dialogs are read. Times passed to the touch helpers are
 * event times, which CustomTouch compares for double taps.
 */
package com.km.photos.uglyface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.km.photos.uglyface.ui.UglyFaceActivity;
import com.km.photos.uglyface.util.ExifUtil;
import com.km.photos.uglyface.util.FontUtils;
import com.km.photos.uglyface.util.ThumbnailLoader;
import com.km.photos.uglyface.views.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UglyFaceActivityTest {
    /**
     * RED and BLUE are the two areas of every generated photo; BRACES fills test stickers so they
     * stand apart from both in drawn or saved pixels.
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE, BRACES = 0xFFB0BEC5;

    private UglyFaceActivity activity;
    private StickerView view;

    /**
     * A JPEG w x h, its top-left quadrant red and the rest blue, tagged with the EXIF orientation.
     */
    private static String photo(int w, int h, int orientation) throws Exception {
        // The whole photo starts blue, and the half-size red bitmap drawn at the origin covers
        // exactly the top-left quadrant.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BLUE);
        Bitmap red = Bitmap.createBitmap(w / 2, h / 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(RED);
        new Canvas(bitmap).drawBitmap(red, 0, 0, null);
        File file = File.createTempFile("photo", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // JPEG is lossy, which is why colour checks go through near.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        // The orientation tag is written into the finished file afterwards, since compressing a
        // bitmap stores no orientation.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file.getPath();
    }

    private void start(Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UglyFaceActivity.class).putExtras(extras);
        // setup runs the activity's lifecycle through resume and makes it visible, so the view has
        // its size before a test reads it.
        activity = Robolectric.buildActivity(UglyFaceActivity.class, intent).setup().get();
        view = activity.findViewById(R.id.stickerView);
    }

    private void start(String path) {
        Bundle extras = new Bundle();
        extras.putString("inputpath", path);
        start(extras);
    }

    /**
     * idleFor advances the main looper's clock by one second, running follow-up work and dialog
     * shows that were posted rather than run at once.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Red, green and blue must each differ by under 24; alpha is ignored.
     */
    private static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    /**
     * Sends a touch with one point per pair of coordinates.
     */
    private void touch(int action, long time, float... xy) {
        // Integer division drops a trailing odd value.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids equal the indexes, so index 1 is always the second finger.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The down time is always 0 and only the event time varies; dispatchTouchEvent goes
        // through the view's normal dispatch into StickerView.onTouchEvent.
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap(long time, float x, float y) {
        touch(MotionEvent.ACTION_DOWN, time, x, y);
        // The lift comes 50 ms after the down, and the next tap's down is measured against this
        // lift.
        touch(MotionEvent.ACTION_UP, time + 50, x, y);
    }

    private void drag(long time, float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, time, x0, y0);
        // A single move jumps straight to the end point, so the sticker moves by the whole offset
        // in one step.
        touch(MotionEvent.ACTION_MOVE, time + 10, x1, y1);
        touch(MotionEvent.ACTION_UP, time + 20, x1, y1);
    }

    /**
     * Two fingers put down at the first two points, moved to the last two and lifted.
     */
    private void twoFingers(long time, float... xy) {
        // Pointer index 1 is packed into the action's index bits for the second finger's down and
        // up; CustomTouch masks them off.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, time, xy[0], xy[1]);
        // This event records both fingers as the starting pair, so the move after it changes scale
        // and angle.
        touch(MotionEvent.ACTION_POINTER_DOWN | second, time + 10, xy[0], xy[1], xy[2], xy[3]);
        touch(MotionEvent.ACTION_MOVE, time + 20, xy[4], xy[5], xy[6], xy[7]);
        // After this, CustomTouch has no previous point, so the final one-finger up moves nothing.
        touch(MotionEvent.ACTION_POINTER_UP | second, time + 30, xy[4], xy[5], xy[6], xy[7]);
        touch(MotionEvent.ACTION_UP, time + 40, xy[4], xy[5]);
    }

    private Image addImage(RectF rect, int width, int height) {
        // Image.load fits this bitmap into rect, so the rect and the width-to-height ratio fix the
        // box; for example, 10 x 10 in a 60 x 60 rect gets scale 6.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BRACES);
        Image image = new Image(bitmap, activity.getResources());
        view.init(image);
        view.loadImages(activity, rect);
        return image;
    }

    private int categoryIcon(int index) {
        ViewGroup strip = activity.findViewById(R.id.containerCategory);
        ImageView icon = strip.getChildAt(index).findViewById(R.id.imageViewCategoryIcon);
        // The resource id the icon's drawable was made from tells a category's selected drawable
        // apart from its normal selector.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensPhotoBoundedUprightAndFitted() throws Exception {
        start(photo(800, 600, ExifInterface.ORIENTATION_ROTATE_90));
        Bitmap shown = view.getBitmap();
        // Sampled by 4 to 200 x 150, then turned a quarter clockwise: red goes top right.
        assertEquals(150, shown.getWidth());
        assertEquals(200, shown.getHeight());
        assertTrue(near(RED, shown.getPixel(140, 10)));
        assertTrue(near(BLUE, shown.getPixel(10, 10)));
        // Fitted in 320 x 470 at 320 / 150: 426.7 high, the rest split above and below.
        assertEquals(0, view.gapRect.left, 0.01);
        assertEquals(0, view.gapRect.right, 0.01);
        assertEquals(21.67, view.gapRect.top, 0.01);
        assertEquals(21.67, view.gapRect.bottom, 0.01);
        // Opening logs exactly one screen hit under the Tracker tag, naming the activity, and one
        // entry under the ad tag.
        assertEquals(1, ShadowLog.getLogsForTag("Tracker").size());
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("screen=UglyFaceActivity"));
        assertEquals(1, ShadowLog.getLogsForTag("AdMobManager").size());
    }

    @Test
    public void extrasWithoutPhotoCancel() {
        // An intent with extras but no inputpath makes the activity finish at once with
        // RESULT_CANCELED.
        Bundle extras = new Bundle();
        extras.putString("other", "x");
        start(extras);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void handleSlidesStripAndCategoriesSwapSubMenu() throws Exception {
        // Orientation 1 is ORIENTATION_NORMAL, so these small photos open unturned.
        start(photo(80, 60, 1));
        View strip = activity.findViewById(R.id.layoutCategory);
        // The handle toggles the category strip between invisible and visible.
        click(R.id.imageButtonHandle);
        assertEquals(View.INVISIBLE, strip.getVisibility());
        click(R.id.imageButtonHandle);
        assertEquals(View.VISIBLE, strip.getVisibility());

        ViewGroup categories = activity.findViewById(R.id.containerCategory);
        ViewGroup items = activity.findViewById(R.id.containerSubCategory);
        // Opening category 1 shows its sub-menu, swaps its icon to the selected drawable while
        // category 0 keeps its selector, and fills the sub-menu with its four items.
        categories.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutSubCategory).getVisibility());
        assertEquals(R.drawable.btn_mushtaches_selected, categoryIcon(1));
        assertEquals(R.drawable.selector_cat_braces, categoryIcon(0));
        assertEquals(4, items.getChildCount());
        ImageView item = items.getChildAt(0).findViewById(R.id.imageViewItemIcon);
        assertEquals(R.drawable.mustaches_1, shadowOf(item.getDrawable()).getCreatedFromResId());

        // Choosing another category resets the old icon and refills the same sub-menu with the new
        // category's items.
        categories.getChildAt(3).performClick();
        assertEquals(R.drawable.selector_cat_mustache, categoryIcon(1));
        assertEquals(R.drawable.btn_glasses_selected, categoryIcon(3));
        assertEquals(4, items.getChildCount());
        item = items.getChildAt(0).findViewById(R.id.imageViewItemIcon);
        assertEquals(R.drawable.glasses_1, shadowOf(item.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void subMenuItemAddsStickerInTheMiddle() throws Exception {
        start(photo(80, 60, 1));
        ViewGroup categories = activity.findViewById(R.id.containerCategory);
        // Category 0, item 2 puts a sticker whose box is 200 x 200 on screen.
        categories.getChildAt(0).performClick();
        ViewGroup items = activity.findViewById(R.id.containerSubCategory);
        items.getChildAt(2).performClick();
        assertEquals(1, view.getImages().size());
        Image image = (Image) view.getImages().get(0);
        assertEquals(200, image.getMaxX() - image.getMinX(), 0.01);
        assertEquals(200, image.getMaxY() - image.getMinY(), 0.01);
        float cx = (image.getMinX() + image.getMaxX()) / 2, cy = (image.getMinY() + image.getMaxY()) / 2;
        // The centre must fall in the middle fifth of the 320 x 470 view each way: 0.4 to 0.6 of
        // 320 is 128 to 192, and of 470 it is 188 to 282.
        assertTrue(cx >= 128 && cx < 192);
        assertTrue(cy >= 188 && cy < 282);
    }

    @Test
    public void fingersMoveResizeAndTurnStickerWhereItIsDrawn() throws Exception {
        start(photo(80, 60, 1));
        // A 10 x 10 bitmap in a 60 x 60 rect gets scale 6 and a box from 100 to 160 across and 200
        // to 260 down, centred at (130, 230).
        Image image = addImage(new RectF(100, 200, 160, 260), 10, 10);
        // The finger starts on the centre and goes 30 right and 20 down, so the centre moves to
        // (160, 250).
        drag(0, 130, 230, 160, 250);
        assertEquals(130, image.getMinX(), 0.01);
        assertEquals(220, image.getMinY(), 0.01);

        // Centre (160, 250): fingers 20 apart go 40 apart, then turn a quarter.
        twoFingers(1000, 150, 250, 170, 250, 140, 250, 180, 250);
        // Scale goes from 6 to 12, so the 10 px base width becomes 120.
        assertEquals(120, image.getMaxX() - image.getMinX(), 0.01);
        // A vertical finger pair becomes a horizontal one of the same length, so the angle goes
        // from PI/2 to 0 and the scale stays. The down at (160, 230) comes 960 ms after the last
        // lift, longer than the double-tap timeout, so it only selects.
        twoFingers(2000, 160, 230, 160, 270, 140, 250, 180, 250);
        assertEquals(-Math.PI / 2, image.getAngle(), 0.001);
        assertEquals(160, (image.getMinX() + image.getMaxX()) / 2, 0.01);

        // On screen, the turned sticker covers its box, as Save maps it.
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        // The box is a 120 square around (160, 250), spanning 100 to 220 across and 190 to 310
        // down; a square turned a quarter covers the same area, so (105, 200) is inside and (95,
        // 250) outside.
        assertTrue(near(BRACES, screen.getPixel(105, 200)));
        assertFalse(near(BRACES, screen.getPixel(95, 250)));
    }

    @Test
    public void touchRules() throws Exception {
        start(photo(80, 60, 1));
        // Scale 10 gives a box from 100 to 200 both ways.
        Image below = addImage(new RectF(100, 100, 200, 200), 10, 10);
        // Scale is min(100 / 20, 100 / 10) = 5, giving a 100 x 50 box centred at (200, 200).
        Image top = addImage(new RectF(150, 150, 250, 250), 20, 10);
        // A wide bitmap keeps its proportions, centred in the rectangle.
        assertEquals(175, top.getMinY(), 0.01);
        assertEquals(225, top.getMaxY(), 0.01);
        // The topmost sticker under the finger moves; a touch beside both moves nothing.
        drag(0, 180, 190, 190, 190);
        assertEquals(160, top.getMinX(), 0.01);
        assertEquals(100, below.getMinX(), 0.01);
        // (20, 20) is in neither box, so nothing is selected and the move is dropped.
        drag(1000, 20, 20, 60, 60);
        assertEquals(160, top.getMinX(), 0.01);
        assertEquals(100, below.getMinX(), 0.01);

        // A twist across the left-pointing line turns by the small angle (clockwise), not a whole
        // turn.
        twoFingers(2000, 120, 150, 100, 151, 120, 150, 100, 149);
        // The line from (120, 150) to (100, 151) has an angle of about PI - 0.05, and afterwards
        // about -PI + 0.05; the raw difference, near -2 PI + 0.1, reduces to 0.1. The length is
        // unchanged, so the scale is too.
        assertEquals(0.1, below.getAngle(), 0.01);

        // Taps on two stickers, or taps too far apart, are no double tap.
        final Object[] tapped = new Object[1];
        view.setOnTapListener(new StickerView.TapListener() {
            public void onDoubleTapListener(Object img, CustomTouch.PointInfo touchPoint) {
                tapped[0] = img;
            }
        });
        // (110, 110) hits only below; the next tap hits top, a different sticker, so there is no
        // double tap, but top becomes lastTapped.
        tap(5000, 110, 110);
        tap(5100, 220, 220);
        // Same sticker, but the down at 9000 is 3850 ms after the lift at 5150; it still makes top
        // lastTapped.
        tap(9000, 220, 220);
        assertNull(tapped[0]);
        // This down is 50 ms after the lift at 9050, so top is reported.
        tap(9100, 220, 220);
        assertSame(top, tapped[0]);
    }

    @Test
    public void doubleTapAsksAndDeleteRemoves() throws Exception {
        start(photo(80, 60, 1));
        Image image = addImage(new RectF(100, 200, 160, 260), 10, 10);
        // Two taps on the sticker's centre, the second down 50 ms after the first lift, open the
        // confirm dialog once idle runs.
        tap(0, 130, 230);
        tap(100, 130, 230);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel only dismisses, so the sticker stays.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, view.getImages().size());

        // The earlier double tap cleared lastTapped, so this pair is counted afresh.
        tap(1000, 130, 230);
        tap(1100, 130, 230);
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Delete reaches the activity, which removes the sticker from the view.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(view.getImages().contains(image));
    }

    @Test
    public void doneAddsTypedTextInChosenFontSizeAndColour() throws Exception {
        start(photo(80, 60, 1));
        // The colour is stored under color_2 before the panel opens; the preview then shows it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("color_2", Color.RED).commit();
        click(R.id.buttonAddText);
        View panel = activity.findViewById(R.id.layoutBottomExpanded);
        assertEquals(View.VISIBLE, panel.getVisibility());
        Spinner fonts = activity.findViewById(R.id.spinner);
        Spinner sizes = activity.findViewById(R.id.spinnerFontSize);
        String[] paths = activity.getResources().getStringArray(R.array.font_path);
        // Font rows come from CustomAdapter, each drawn in the font at the same index of
        // font_path.
        TextView row = (TextView) fonts.getAdapter().getView(1, null, fonts);
        assertEquals("DejaVu Serif", row.getText().toString());
        // assertSame works because FontUtils returns one cached instance per path.
        assertSame(FontUtils.getTypeface(activity, paths[1]), row.getTypeface());
        fonts.setSelection(1);
        sizes.setSelection(2);
        ((TextView) activity.findViewById(R.id.editText)).setText("Hi");
        TextView preview = activity.findViewById(R.id.textViewPreview);
        assertEquals("Hi", preview.getText().toString());
        assertSame(FontUtils.getTypeface(activity, paths[1]), preview.getTypeface());
        assertEquals(Color.RED, preview.getCurrentTextColor());

        click(R.id.buttonDone);
        TextObject text = (TextObject) view.getImages().get(0);
        assertEquals("Hi", text.text);
        assertEquals(paths[1], text.getFont());
        float density = activity.getResources().getDisplayMetrics().density;
        // getPaint sets the size to fontSize times scale; the scale is still 1, so this is the
        // chosen size times the display density.
        assertEquals(Integer.parseInt((String) sizes.getSelectedItem()) * density, text.getPaint().getTextSize(), 0.01);
        assertEquals(Color.RED, text.color);
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void textBoxStandsOnBaselineAndFollowsScale() throws Exception {
        start(photo(80, 60, 1));
        // An empty font path gives the default typeface, and size 20 gives a base height of 20.
        TextObject text = new TextObject("Hello", "", 20, Color.BLACK, "#FF000000", activity.getResources(), activity);
        view.init(text);
        // The baseline sits on 300 and the text starts at 50, so the centre is at y 290 and the
        // box spans 280 to 300.
        view.loadImages(activity, new RectF(50, 250, 150, 300));
        assertEquals(50, text.getMinX(), 0.01);
        assertEquals(300, text.getMaxY(), 0.01);
        assertEquals(text.getPaint().measureText("Hello"), text.getMaxX() - text.getMinX(), 0.01);
        assertEquals(20, text.getMaxY() - text.getMinY(), 0.01);
        // Pinched to twice its size, the text and its box double.
        float cx = (text.getMinX() + text.getMaxX()) / 2;
        // Both fingers are on y 290, inside the box; going from 10 to 20 apart doubles the scale,
        // so the text size and box height reach 40.
        twoFingers(0, cx - 5, 290, cx + 5, 290, cx - 10, 290, cx + 10, 290);
        assertEquals(40, text.getPaint().getTextSize(), 0.01);
        assertEquals(40, text.getMaxY() - text.getMinY(), 0.01);
    }

    @Test
    public void colourDialogStoresOnOkOnly() throws Exception {
        start(photo(80, 60, 1));
        // With nothing stored, the picker opens on black.
        click(R.id.textViewColor);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Color.BLACK, ((ColorPickerDialog) dialog).getColor());
        setRed(dialog, 200);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        int stored = PreferenceManager.getDefaultSharedPreferences(activity).getInt("color_2", 0);
        // OK stores the picked colour under color_2.
        assertEquals(Color.rgb(200, 0, 0), stored);

        click(R.id.textViewColor);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Reopening starts from the stored colour; Cancel then leaves it unchanged.
        assertEquals(stored, ((ColorPickerDialog) dialog).getColor());
        setRed(dialog, 10);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(stored, PreferenceManager.getDefaultSharedPreferences(activity).getInt("color_2", 0));
    }

    /**
     * Moves the picker's red slider, the first under its swatch.
     */
    private static void setRed(AlertDialog dialog, int red) {
        ViewGroup custom = dialog.findViewById(android.R.id.custom);
        ((SeekBar) ((ViewGroup) custom.getChildAt(0)).getChildAt(1)).setProgress(red);
    }

    @Test
    public void saveWritesStickersAndTextOnPhoto() throws Exception {
        // The 800 x 600 photo is shown as the 200 x 150 bitmap, so the saved file has that size,
        // and screen points map back by subtracting 115 from y and dividing by 1.6.
        start(photo(800, 600, 1));
        // 200 x 150 fitted in 320 x 470 at 1.6: the photo stands 115 below the top.
        addImage(new RectF(100, 200, 164, 264), 10, 10);
        // The text's baseline is on 300 and it is 20 high, so on the photo it falls in rows 103 to
        // 115 and columns 112 to 175.
        TextObject text = new TextObject("Hi", "", 20, Color.BLACK, "#FF000000", activity.getResources(), activity);
        view.init(text);
        view.loadImages(activity, new RectF(180, 250, 280, 300));
        click(R.id.buttonSave);

        // Exactly one JPEG is expected, so the save folder must hold no other JPEG beforehand.
        File[] saved = new File(Constant.UGLYFACEDECORATION).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        Bitmap output = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(200, output.getWidth());
        assertEquals(150, output.getHeight());
        // The sticker's centre (132, 232) maps to photo pixel (82, 73).
        assertTrue(near(BRACES, output.getPixel((int) (132 / 1.6), (int) ((232 - 115) / 1.6))));
        // The black text darkens the blue there.
        boolean dark = false;
        for (int x = (int) (180 / 1.6); x < 280 / 1.6; x++)
            for (int y = (int) ((280 - 115) / 1.6); y < (300 - 115) / 1.6; y++)
                dark |= Color.blue(output.getPixel(x, y)) < 128;
        assertTrue(dark);
        // The size recorded in the media insert must match the written file.
        assertEquals(saved[0].length(), (long) shadowOf(activity.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsLong(Images.Media.SIZE));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getName()));
    }

    @Test
    public void backClosesSubMenuThenTextPanelThenLeaves() throws Exception {
        start(photo(80, 60, 1));
        ViewGroup categories = activity.findViewById(R.id.containerCategory);
        // Category 2 is opened, then Add Text, then category 2 again, so the sub-menu and the text
        // panel are both open before the first Back.
        categories.getChildAt(2).performClick();
        click(R.id.buttonAddText);
        categories.getChildAt(2).performClick();
        activity.onBackPressed();
        idle();
        // The first Back closes only the sub-menu and puts category 2's icon back to its selector.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutSubCategory).getVisibility());
        assertEquals(R.drawable.selector_cat_beard, categoryIcon(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutBottomExpanded).getVisibility());
        activity.onBackPressed();
        idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutBottomExpanded).getVisibility());
        assertFalse(activity.isFinishing());
        // With nothing left open, Back leaves the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exifOrientationsTurnAndMirrorUpright() throws Exception {
        // Where the red quadrant ends up for orientations 1 to 8: 0 top left, 1 top right,
        // 2 bottom right, 3 bottom left; 5 to 8 swap width and height.
        int[] corner = { 0, 1, 2, 3, 0, 1, 2, 3 };
        for (int orientation = 1; orientation <= 8; orientation++) {
            String path = photo(40, 20, orientation);
            // The file is decoded without its orientation, and rotateBitmap applies the tag.
            Bitmap upright = ExifUtil.rotateBitmap(path, BitmapFactory.decodeFile(path));
            boolean turned = orientation >= 5;
            int w = turned ? 20 : 40, h = turned ? 40 : 20;
            assertEquals(w, upright.getWidth());
            assertEquals(h, upright.getHeight());
            int c = corner[orientation - 1];
            // x and y are the centre of the expected red quadrant; for corner 1 on a 20 x 40
            // result, that is (15, 10).
            int x = c == 1 || c == 2 ? w * 3 / 4 : w / 4, y = c >= 2 ? h * 3 / 4 : h / 4;
            assertTrue("orientation " + orientation, near(RED, upright.getPixel(x, y)));
            // The point mirrored through the centre lies in the opposite quadrant, which must be
            // blue.
            assertTrue("orientation " + orientation, near(BLUE, upright.getPixel(w - 1 - x, h - 1 - y)));
        }
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // An unreadable file returns the very same bitmap.
        assertSame(bitmap, ExifUtil.rotateBitmap("/no/such/file.jpg", bitmap));
        // A null bitmap gives null without reading the file.
        assertNull(ExifUtil.rotateBitmap(photo(40, 20, 6), null));
    }

    @Test
    public void thumbnailIsSampledWithinBounds() throws Exception {
        ThumbnailLoader loader = new ThumbnailLoader(RuntimeEnvironment.getApplication(), 100, 300);
        // 401 sampled by 4 is decoded 101 wide, so the sample goes to 8.
        Bitmap bitmap = loader.getBitmap(photo(401, 200, 1), false);
        assertEquals(51, bitmap.getWidth());
        assertEquals(25, bitmap.getHeight());
        // A null path and a missing file both give null.
        assertNull(loader.getBitmap(null, true));
        assertNull(loader.getBitmap("/no/such/file.jpg", true));
        // A photo exactly at the bounds is not sampled.
        assertEquals(300, loader.getBitmap(photo(100, 300, 1), false).getHeight());
    }
}

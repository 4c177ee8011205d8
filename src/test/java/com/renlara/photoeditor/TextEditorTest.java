package com.renlara.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoeditor.pip.FinalScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * From the home screen (ad gate, "Choose from Library", gallery result) into the
 * add-text editor, and on to the result screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEditorTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The 800x500 photo shows 320x200 on the 320x470 screen, its top-left corner at (0, TOP). */
    static final float TOP = 135;

    /**
     * Home screen -> addtext_btn (the first tap only asks for the ad) -> Choose from Library ->
     * the gallery returns a blue PNG of that size.
     */
    static TextActivity openEditor(int width, int height) throws Exception {
        OptionScreen home = Robolectric.buildActivity(OptionScreen.class).setup().get();
        tap(home.findViewById(R.id.addtext_btn));
        tap(home.findViewById(R.id.addtext_btn));
        idle();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        tap(choices.getChildAt(1));
        // A list item clicks once its pressed state has shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), started.getComponent().getClassName());
        TextActivity editor = Robolectric.buildActivity(TextActivity.class, started).setup().get();
        idle();
        return editor;
    }

    static void type(TextActivity editor, String text) {
        editor.editText.setText(text);
        idle();
        tap(editor.findViewById(R.id.add_text));
    }

    /** Opens a tool strip and taps its item at position (child: the view of the item that listens). */
    static void pick(TextActivity editor, int tool, RecyclerView strip, int position, int child) {
        tap(editor.findViewById(tool));
        idle();
        View item = strip.findViewHolderForAdapterPosition(position).itemView;
        tap(child == 0 ? item : item.findViewById(child));
    }

    public static void tap(View control) {
        tap(control, .5f);
    }

    /**
     * A finger's tap at fx of the control's width, mid-height, where it shows on the screen (one of
     * no size or off the screen fails); runs the click it posts.
     */
    public static void tap(View control, float fx) {
        idle();
        int[] at = new int[2];
        control.getLocationInWindow(at);
        View screen = control.getRootView();
        assertTrue(control.getWidth() > 0 && control.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + control.getWidth() <= screen.getWidth() && at[1] + control.getHeight() <= screen.getHeight());
        float x = at[0] + control.getWidth() * fx, y = at[1] + control.getHeight() / 2f;
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        idle();
        touch(screen, MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /** A finger on the photo at its point (x, y), dragged by (dx, dy). */
    static void drag(TextActivity editor, float x, float y, float dx, float dy) {
        View screen = editor.getWindow().getDecorView();
        touch(screen, MotionEvent.ACTION_DOWN, x, y + TOP);
        touch(screen, MotionEvent.ACTION_MOVE, x + dx, y + TOP + dy);
        touch(screen, MotionEvent.ACTION_UP, x + dx, y + TOP + dy);
    }

    static Bitmap done(TextActivity editor) {
        // Robolectric draws no frames by itself; the screen would have drawn this one.
        View screen = editor.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        tap(editor.findViewById(R.id.done));
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(FinalScreen.class.getName(), next.getComponent().getClassName());
        return FinalScreen.finalBitmap;
    }

    static List<CommonInterface> layers(TextActivity editor) {
        return editor.customTextView.commonInterfaceArrayList;
    }

    /** One touch event; xy holds x, y of each pointer. */
    public static void touch(View view, int action, float... xy) {
        long now = SystemClock.uptimeMillis();
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void typedTextsBecomeLayersOnThePhoto() throws Exception {
        TextActivity editor = openEditor(800, 500);
        // Add with an empty field adds nothing.
        type(editor, "");
        assertTrue(layers(editor).isEmpty());
        type(editor, "Hello");
        type(editor, "World");
        assertEquals(2, layers(editor).size());
        TextProperties first = (TextProperties) layers(editor).get(0);
        TextProperties second = (TextProperties) layers(editor).get(1);
        assertEquals("Hello", first.text);
        assertEquals("World", second.text);
        assertNotSame(first.getTextBitmap(), second.getTextBitmap());
        assertEquals(editor.editText.getWidth(), second.getBitmapWidth());
        // New layers start at the photo's centre, so the typed text shows on it and in the result.
        assertEquals(160f, second.getCenterX(), 0f);
        assertEquals(100f, second.getCenterY(), 0f);
        Bitmap result = done(editor);
        int text = 0;
        for (int x = 0; x < result.getWidth(); x++) {
            for (int y = 0; y < result.getHeight(); y++) {
                text += result.getPixel(x, y) == Color.WHITE ? 1 : 0;
            }
        }
        assertTrue(text > 50);
    }


    @Test
    public void swatchesAndPickerColourTheTextOrItsBackground() throws Exception {
        TextActivity editor = openEditor(800, 500);
        type(editor, "Hi");
        TextProperties layer = (TextProperties) layers(editor).get(0);
        type(editor, "Two");
        // "Two" is moved off "Hi"; touching "Hi" brings its own text back into the field.
        drag(editor, 160, 100, 0, 60);
        drag(editor, 160, 90, 0, 0);
        assertEquals("Hi", editor.editText.getText().toString());
        pick(editor, R.id.text_color, editor.colorRecycler, 3, R.id.thumb);
        assertEquals(Color.parseColor("#F44336"), layer.textColor);
        assertEquals(layer.textColor, editor.editText.getCurrentTextColor());
        // A recycled swatch row shows its colour only, the picker row its icon only.
        ThumbAdapter.MyViewHolder row = (ThumbAdapter.MyViewHolder) editor.colorRecycler.findViewHolderForAdapterPosition(0);
        editor.colorRecycler.getAdapter().onBindViewHolder(row, 3);
        assertNull(row.thumb.getDrawable());
        editor.colorRecycler.getAdapter().onBindViewHolder(row, 0);
        assertNull(row.thumb.getBackground());

        pick(editor, R.id.background_color, editor.colorRecycler, 1, R.id.thumb);
        assertEquals(Color.WHITE, layer.backgroundColor);
        assertEquals(Color.WHITE, layer.getTextBitmap().getPixel(0, 0));

        pick(editor, R.id.background_color, editor.colorRecycler, 0, R.id.thumb);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> rgb = new ArrayList<>();
        seekBars(picker.getWindow().getDecorView(), rgb);
        rgb.get(0).setProgress(255);
        rgb.get(1).setProgress(128);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        assertEquals(Color.rgb(255, 128, 0), layer.backgroundColor);
        assertEquals(Color.rgb(255, 128, 0), layer.getTextBitmap().getPixel(0, 0));
        // Touching "Two" brings back its own text and style.
        drag(editor, 160, 160, 0, 0);
        assertEquals("Two", editor.editText.getText().toString());
        assertEquals(Color.WHITE, editor.editText.getCurrentTextColor());
    }

    static void seekBars(View view, List<SeekBar> out) {
        if (view instanceof SeekBar) {
            out.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                seekBars(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void fontFromTheAssetsAndSizeFromTheSlider() throws Exception {
        TextActivity editor = openEditor(800, 500);
        type(editor, "Hi");
        TextProperties layer = (TextProperties) layers(editor).get(0);
        pick(editor, R.id.font, editor.fontRecycler, 1, R.id.text);
        assertSame(editor.editText.getTypeface(), layer.typeface);
        assertTrue(layer.typeface != Typeface.DEFAULT);

        int height = layer.getBitmapHeight();
        tap(editor.findViewById(R.id.size));
        editor.sizeSeek.setProgress(60);
        idle();
        assertEquals(60f, layer.textSize, 0f);
        float density = editor.getResources().getDisplayMetrics().density;
        assertEquals(60f * density, editor.editText.getTextSize(), 0.5f);
        // After a style change, Add redraws the chosen layer at its new size instead of adding one.
        tap(editor.findViewById(R.id.add_text));
        assertEquals(1, layers(editor).size());
        assertTrue(layer.getBitmapHeight() > height);
        // A touch on the picture ends that, and Add adds again.
        drag(editor, 5, 100, 0, 0);
        type(editor, "Two");
        assertEquals(2, layers(editor).size());
    }

    @Test
    public void stickerDragPinchRotateAndLongPressDelete() throws Exception {
        TextActivity editor = openEditor(800, 500);
        View screen = editor.getWindow().getDecorView();
        pick(editor, R.id.sticker, editor.stickerRecycler, 0, 0);
        StickerInfo flat = (StickerInfo) layers(editor).get(0);
        assertEquals(160f, flat.getCenterX(), 0f);
        assertEquals(100f, flat.getCenterY(), 0f);
        drag(editor, 160, 100, -100, -20);
        assertEquals(60f, flat.getCenterX(), 0.01f);
        assertEquals(80f, flat.getCenterY(), 0.01f);
        pick(editor, R.id.sticker, editor.stickerRecycler, 0, 0);
        StickerInfo sticker = (StickerInfo) layers(editor).get(1);

        float x = 160, y = 100 + TOP;
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(screen, pointerDown, x, y, x, y + 100);
        touch(screen, MotionEvent.ACTION_MOVE, x, y - 100, x, y + 100);
        // Fingers 300 px apart after 200: the sticker grows by half.
        touch(screen, MotionEvent.ACTION_MOVE, x, y - 150, x, y + 150);
        assertEquals(1.5f, sticker.getmScaleFactor(), 0.01f);
        // The second finger turns a quarter, from below the centre to left of it, the same span apart.
        touch(screen, MotionEvent.ACTION_MOVE, x + 150, y, x - 150, y);
        assertEquals(90f, sticker.getAngle(), 0.01f);
        assertEquals(1.5f, sticker.getmScaleFactor(), 0.01f);
        touch(screen, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x + 150, y, x - 150, y);
        // The finger left down drags on from where it is: 10 px to the right.
        touch(screen, MotionEvent.ACTION_MOVE, x + 160, y);
        assertEquals(170f, sticker.getCenterX(), 0.01f);
        touch(screen, MotionEvent.ACTION_UP, x + 160, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drag(editor, 160, 100, 100, 30);
        assertEquals(270f, sticker.getCenterX(), 0.01f);
        assertEquals(130f, sticker.getCenterY(), 0.01f);

        // A long press on the flat sticker deletes it, not the turned one on top.
        touch(screen, MotionEvent.ACTION_DOWN, 60, 80 + TOP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(delete.isShowing());
        tap(delete.getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        assertEquals(1, layers(editor).size());
        assertSame(sticker, layers(editor).get(0));
    }

    @Test
    public void doneComposesPhotoAndLayersForTheResultScreen() throws Exception {
        TextActivity editor = openEditor(800, 500);
        type(editor, "Hi");
        pick(editor, R.id.sticker, editor.stickerRecycler, 0, 0);
        Bitmap result = done(editor);
        assertEquals(editor.getWindow().getDecorView().getWidth(), result.getWidth());
        assertEquals(Color.BLUE, result.getPixel(5, 5));
        int stickerColour = BitmapFactory.decodeResource(editor.getResources(), R.drawable.thumb_0f).getPixel(32, 32);
        assertEquals(stickerColour, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
    }

    /** The result screen's image view takes the picture's shape at the width it is given. */
    @Test
    public void resultImageViewKeepsThePicturesAspectRatio() {
        CustomImageView image = new CustomImageView(RuntimeEnvironment.getApplication());
        image.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        image.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        assertEquals(320, image.getMeasuredWidth());
        assertEquals(160, image.getMeasuredHeight());
    }

    /**
     * The hit test turns the touch back by the layer's angle; the topmost layer hit is chosen and
     * brought to the front.
     */
    @Test
    public void touchFindsRotatedLayerAndBringsItToTheFront() throws Exception {
        CustomTextView view = openEditor(800, 500).customTextView;
        float cx = 160, cy = 100;
        TextProperties flat = new TextProperties(cx, cy, Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));
        TextProperties turned = new TextProperties(cx, cy, Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));
        turned.setAngle(90);
        view.commonInterfaceArrayList.add(flat);
        view.commonInterfaceArrayList.add(turned);
        view.checkisTouch(cx, cy + 80);
        assertTrue(view.isTextTouch);
        assertSame(turned, view.textProperties);
        view.checkisTouch(cx + 80, cy);
        assertSame(flat, view.textProperties);
        assertSame(flat, view.commonInterfaceArrayList.get(1));
        view.checkisTouch(cx + 80, cy + 80);
        assertFalse(view.isTextTouch);
    }
}

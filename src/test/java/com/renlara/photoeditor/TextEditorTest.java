package com.renlara.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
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
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
 * Jobs 6-10: from the home screen (ad gate, "Choose from Library", gallery result) into the
 * add-text editor, and on to the result screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEditorTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Home screen -> addtext_btn (the first tap only asks for the ad) -> Choose from Library ->
     * the gallery returns a blue PNG of the screen's size, so the photo fills the screen.
     */
    static TextActivity openEditor() throws Exception {
        OptionScreen home = Robolectric.buildActivity(OptionScreen.class).setup().get();
        home.findViewById(R.id.addtext_btn).performClick();
        idle();
        home.findViewById(R.id.addtext_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap photo = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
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
        editor.findViewById(R.id.add_text).performClick();
    }

    /** Opens a tool strip and taps its item at position (child: the view of the item that listens). */
    static void pick(TextActivity editor, int tool, RecyclerView strip, int position, int child) {
        editor.findViewById(tool).performClick();
        idle();
        View item = strip.findViewHolderForAdapterPosition(position).itemView;
        (child == 0 ? item : item.findViewById(child)).performClick();
        idle();
    }

    static List<CommonInterface> layers(TextActivity editor) {
        return editor.customTextView.commonInterfaceArrayList;
    }

    /** One touch event; xy holds x, y of each pointer. */
    static void touch(View view, int action, float... xy) {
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
    public void job6_typedTextsBecomeLayersOnThePhoto() throws Exception {
        TextActivity editor = openEditor();
        type(editor, "Hello");
        type(editor, "World");
        assertEquals(2, layers(editor).size());
        TextProperties first = (TextProperties) layers(editor).get(0);
        TextProperties second = (TextProperties) layers(editor).get(1);
        assertEquals("Hello", first.text);
        assertEquals("World", second.text);
        assertNotSame(first.getTextBitmap(), second.getTextBitmap());
        assertEquals(editor.editText.getWidth(), second.getBitmapWidth());
    }

    @Test
    public void job7_swatchesAndPickerColourTheTextOrItsBackground() throws Exception {
        TextActivity editor = openEditor();
        type(editor, "Hi");
        TextProperties layer = (TextProperties) layers(editor).get(0);
        pick(editor, R.id.text_color, editor.colorRecycler, 3, R.id.thumb);
        assertEquals(Color.parseColor("#F44336"), layer.textColor);
        assertEquals(layer.textColor, editor.editText.getCurrentTextColor());

        pick(editor, R.id.background_color, editor.colorRecycler, 1, R.id.thumb);
        assertEquals(Color.WHITE, layer.backgroundColor);
        assertEquals(Color.WHITE, layer.getTextBitmap().getPixel(0, 0));

        pick(editor, R.id.background_color, editor.colorRecycler, 0, R.id.thumb);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> rgb = new ArrayList<>();
        seekBars(picker.getWindow().getDecorView(), rgb);
        rgb.get(0).setProgress(255);
        rgb.get(1).setProgress(128);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Color.rgb(255, 128, 0), layer.backgroundColor);
        assertEquals(Color.rgb(255, 128, 0), layer.getTextBitmap().getPixel(0, 0));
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
    public void job8_fontFromTheAssetsAndSizeFromTheSlider() throws Exception {
        TextActivity editor = openEditor();
        type(editor, "Hi");
        TextProperties layer = (TextProperties) layers(editor).get(0);
        pick(editor, R.id.font, editor.fontRecycler, 1, R.id.text);
        assertSame(editor.editText.getTypeface(), layer.typeface);
        assertTrue(layer.typeface != Typeface.DEFAULT);

        int height = layer.getBitmapHeight();
        editor.findViewById(R.id.size).performClick();
        editor.sizeSeek.setProgress(60);
        idle();
        assertEquals(60f, layer.textSize, 0f);
        float density = editor.getResources().getDisplayMetrics().density;
        assertEquals(60f * density, editor.editText.getTextSize(), 0.5f);
        // After a style change, Add redraws the chosen layer at its new size instead of adding one.
        editor.findViewById(R.id.add_text).performClick();
        assertEquals(1, layers(editor).size());
        assertTrue(layer.getBitmapHeight() > height);
        // A touch on the picture ends that, and Add adds again.
        touch(editor.customTextView, MotionEvent.ACTION_DOWN, 5, 5);
        type(editor, "Two");
        assertEquals(2, layers(editor).size());
    }

    @Test
    public void job9_stickerDragPinchRotateAndLongPressDelete() throws Exception {
        TextActivity editor = openEditor();
        CustomTextView view = editor.customTextView;
        pick(editor, R.id.sticker, editor.stickerRecycler, 0, 0);
        StickerInfo sticker = (StickerInfo) layers(editor).get(0);
        float x = sticker.getCenterX(), y = sticker.getCenterY();
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 30, y + 20);
        x += 30;
        y += 20;
        assertEquals(x, sticker.getCenterX(), 0.01f);
        assertEquals(y, sticker.getCenterY(), 0.01f);

        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(view, pointerDown, x, y, x, y + 180);
        touch(view, MotionEvent.ACTION_MOVE, x, y - 110, x, y + 110);
        // Fingers 330 px apart after 220: the sticker grows by half.
        touch(view, MotionEvent.ACTION_MOVE, x, y - 165, x, y + 165);
        assertEquals(1.5f, sticker.getmScaleFactor(), 0.01f);
        // The second finger turns from below the centre to below left of it, the same span apart.
        float d = (float) (165 / Math.sqrt(2));
        touch(view, MotionEvent.ACTION_MOVE, x + d, y - d, x - d, y + d);
        assertEquals(45f, sticker.getAngle(), 0.01f);
        assertEquals(1.5f, sticker.getmScaleFactor(), 0.01f);
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x + d, y - d, x - d, y + d);
        touch(view, MotionEvent.ACTION_UP, x + d, y - d);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        touch(view, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(delete.isShowing());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(layers(editor).isEmpty());
    }

    @Test
    public void job10_doneComposesPhotoAndLayersForTheResultScreen() throws Exception {
        TextActivity editor = openEditor();
        type(editor, "Hi");
        pick(editor, R.id.sticker, editor.stickerRecycler, 0, 0);
        // Robolectric draws no frames by itself; the screen would have drawn this one.
        View screen = editor.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        editor.findViewById(R.id.done).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(FinalScreen.class.getName(), next.getComponent().getClassName());
        Bitmap result = FinalScreen.finalBitmap;
        assertEquals(screen.getWidth(), result.getWidth());
        assertEquals(Color.BLUE, result.getPixel(5, 5));
        int stickerColour = BitmapFactory.decodeResource(editor.getResources(), R.drawable.thumb_0f).getPixel(32, 32);
        assertEquals(stickerColour, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));
    }

    /**
     * The hit test turns the touch back by the layer's angle; the topmost layer hit is chosen and
     * brought to the front.
     */
    @Test
    public void touchFindsRotatedLayerAndBringsItToTheFront() {
        DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        OptionScreen.orgBitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        CustomTextView view = new CustomTextView(RuntimeEnvironment.getApplication());
        float cx = screen.widthPixels / 2f, cy = screen.heightPixels / 2f;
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

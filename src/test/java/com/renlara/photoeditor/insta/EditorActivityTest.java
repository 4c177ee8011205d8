/*
 * Drives the Insta editor end to end under Robolectric with native graphics. Each test reaches
 * EditorActivity through OptionScreen's button and answers the editor's pick intent with a
 * synthetic 200x100 photo, red on its left half and blue on its right. It then taps panels and
 * strips, or sends raw touches through TextEditorTest's touch helper. Results are checked by
 * drawing EditView into an offscreen bitmap and reading single pixels. The static bitmaps on
 * EditorActivity and FinalScreen outlive an activity, so they are cleared before every test.
 */
package com.renlara.photoeditor.insta;

import static android.os.Looper.getMainLooper;
import static com.renlara.photoeditor.TextEditorTest.touch;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoeditor.OptionScreen;
import com.renlara.photoeditor.R;
import com.renlara.photoeditor.TextEditorTest;
import com.renlara.photoeditor.pip.FinalScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {
    /**
     * Short aliases so the pixel assertions read as colours rather than ARGB ints.
     */
    static final int RED = Color.RED, BLUE = Color.BLUE;

    /**
     * Kept as a field so a test can drive the first editor through pause, stop and destroy before
     * opening a second one.
     */
    ActivityController<EditorActivity> editor;

    /**
     * These statics belong to the classes rather than to an activity instance, so without this
     * reset a photo or final picture from an earlier test would leak into the next.
     */
    @Before
    public void clearSharedPhoto() {
        EditorActivity.orgBitmap = null;
        EditorActivity.secondBitmap = null;
        FinalScreen.finalBitmap = null;
    }

    /** OptionScreen -> insta_btn (first tap only asks for the ad, the stand-in's "no ad" unlocks) -> EditorActivity. */
    private EditorActivity open() {
        // setup() runs create, start and resume, so the home screen's buttons are attached and
        // clickable.
        OptionScreen home = Robolectric.buildActivity(OptionScreen.class).setup().get();
        View insta = home.findViewById(R.id.insta_btn);
        insta.performClick();
        // Lets the reply to the first click, which is posted to the main looper, arrive before the
        // second click.
        shadowOf(getMainLooper()).idle();
        insta.performClick();
        // getNextStartedActivity removes the intent from the queue, so it is read exactly once
        // here.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent gives the editor whatever extras the home screen put
        // in. visible() attaches the window so views get measured and laid out, which shown() and
        // the strip taps depend on.
        editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().visible();
        shadowOf(getMainLooper()).idle();
        // Drops anything else the home screen queued, so it cannot be mistaken for something the
        // editor started.
        shadowOf(home).clearNextStartedActivities();
        return editor.get();
    }

    /**
     * The gallery answers the pick intent with a 200x100 PNG: left half red, right half blue;
     * turned: as a camera stores it, a 100x200 JPEG turned a quarter left and tagged "rotate 90".
     */
    private void galleryReturnsPhoto(EditorActivity ed, boolean turned) throws Exception {
        // Takes the pick request the editor has just started. The ACTION_PICK check shows that the
        // click or touch really reached the gallery path.
        Intent pick = shadowOf(ed).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(RED);
        // Repaints columns 100 to 199 so the right half is blue and the left half stays red.
        for (int x = 100; x < 200; x++) for (int y = 0; y < 100; y++) b.setPixel(x, y, BLUE);
        Matrix left = new Matrix();
        // At 0 degrees the matrix is the identity, so the plain case keeps the 200x100 layout. At
        // -90 the copy becomes 100x200, turned a quarter counter-clockwise.
        left.postRotate(turned ? -90 : 0);
        b = Bitmap.createBitmap(b, 0, 0, 200, 100, left, false);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), turned ? "photo.jpg" : "photo.png");
        // Quality 100 keeps the PNG exact; the JPEG still loses a little, which is why the turned
        // case is compared with assertNear.
        try (FileOutputStream out = new FileOutputStream(f)) { b.compress(turned ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out); }
        if (turned) {
            ExifInterface exif = new ExifInterface(f.getPath());
            // Orientation ROTATE_90 asks a reader to turn the image a quarter clockwise, undoing
            // the -90 above. An EXIF-aware loader therefore ends up with a 200x100 upright
            // picture.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
            exif.saveAttributes();
        }
        // Delivers RESULT_OK with the file's URI to the editor's result handler, as a real gallery
        // app would.
        shadowOf(ed).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    private EditorActivity openWithPhoto() throws Exception {
        EditorActivity ed = open();
        // The click starts the pick request that galleryReturnsPhoto then answers.
        ed.findViewById(R.id.gallery_btn).performClick();
        galleryReturnsPhoto(ed, false);
        return ed;
    }

    /** The pixel EditView shows at (x, y); its picture is a 320x320 square (the screen's width). */
    private int shown(EditorActivity ed, int x, int y) {
        EditView v = ed.editView;
        // The bitmap has the view's own size, so the view must already be laid out; a zero width
        // or height makes createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // draw() paints every layer the view renders, so a pixel read here is what the user would
        // see at that point.
        v.draw(new Canvas(screen));
        return screen.getPixel(x, y);
    }

    /** A real tap on a strip entry, once the strip is shown and laid out. */
    private void tap(EditorActivity ed, int stripId, int position) {
        // Runs pending layout so the strip has bound view holders;
        // findViewHolderForAdapterPosition returns null for an unbound position and the click
        // below would throw.
        shadowOf(getMainLooper()).idle();
        RecyclerView strip = ed.findViewById(stripId);
        // Fails early if the panel holding the strip never opened, rather than with a null holder.
        assertTrue(strip.isShown());
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Colours equal but for JPEG's small losses. */
    private static void assertNear(int want, int got) {
        // Shifts 0, 8, 16 and 24 select blue, green, red and alpha, and each must be within 8. For
        // example, want 0xFFFF0000 against got 0xFFFA0302 passes: red differs by 5, green by 3 and
        // blue by 2. The mask with 255 also removes the sign extension that >> brings on the alpha
        // byte.
        for (int shift = 0; shift < 32; shift += 8) assertEquals(want >> shift & 255, got >> shift & 255, 8f);
    }

    private void addText(EditorActivity ed, String text) {
        ed.findViewById(R.id.addtext).performClick();
        ((EditText) ed.findViewById(R.id.edit_Text)).setText(text);
        // Runs whatever the text change posted before Done is pressed.
        shadowOf(getMainLooper()).idle();
        ed.findViewById(R.id.donetext).performClick();
    }

    @Test
    public void touchOnEmptyEditorPicksPhotoShownUprightOverItsBlurredCopy() throws Exception {
        EditorActivity ed = open();
        // Before any photo is chosen, the view shows only a flat grey.
        assertEquals(Color.rgb(120, 120, 120), shown(ed, 240, 32)); // placeholder background
        // A touch on the empty editor must itself start the gallery pick, which
        // galleryReturnsPhoto asserts.
        touch(ed.editView, MotionEvent.ACTION_DOWN, 10, 10);
        galleryReturnsPhoto(ed, true);
        // The stored JPEG is 100 wide, so a width of 200 proves the orientation tag was applied on
        // load.
        assertEquals(200, ed.editView.photo.getWidth()); // turned upright by its EXIF tag
        // The photo, 200x100 fitted to the 320 width, becomes 320x160 and sits centred at y 80 to
        // 240. So x 240 maps to source x 150, in the blue half, and y 32 lies above the photo.
        assertNear(BLUE, shown(ed, 240, 160)); // the photo, fitted to the width, centred
        assertNear(RED, shown(ed, 240, 32));  // its blurred copy, scaled to cover, behind it
    }

    @Test
    public void blurSliderRebuildsTheBackground() throws Exception {
        EditorActivity ed = openWithPhoto();
        // Opens the blur panel, whose slider rebuilds the layer behind the photo.
        ed.findViewById(R.id.bg).performClick();
        assertTrue(ed.findViewById(R.id.blur_container).isShown());
        Bitmap before = ed.editView.bg;
        // Counted before the slide, so an equal count afterwards means every object the blur made
        // was destroyed.
        long open = renderScriptObjectsLeft();
        SeekBar slider = ed.findViewById(R.id.blurSeekbar);
        // A real touch at 90% of the slider's width, so the thumb moves as it would under a
        // finger.
        TextEditorTest.tap(slider, .9f);
        assertEquals(open, renderScriptObjectsLeft()); // the blur destroyed what it made
        assertTrue(slider.getProgress() > 70);
        // A new object here shows the slide rebuilt it instead of leaving the old one in place.
        assertNotSame(before, ed.editView.bg);
        assertNotSame(EditorActivity.secondBitmap, ed.editView.bg); // blurred into a copy, the photo stays
        assertEquals(RED, shown(ed, 240, 32));
    }

    /** RenderScript allocations and scripts made and not yet destroyed. */
    private static long renderScriptObjectsLeft() {
        // Counts CloseGuard reports whose message mentions destroy. String.valueOf turns a null
        // message into "null", so reports without a message are skipped instead of throwing.
        return ShadowCloseGuard.getErrors().stream().filter(t -> String.valueOf(t.getMessage()).contains("destroy")).count();
    }

    @Test
    public void photoDragsOnWithTheFingerLeftAfterAPinch() throws Exception {
        EditView v = openWithPhoto().editView;
        // Recorded so the final drag can be measured as a difference.
        float cx = v.cx;
        touch(v, MotionEvent.ACTION_DOWN, 160, 160);
        // The pointer index sits in the action's upper bits, so this is pointer 1 going down.
        touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 160, 220, 160);
        touch(v, MotionEvent.ACTION_MOVE, 160, 160, 250, 160);
        // POINTER_UP with no index bits means pointer 0 lifts.
        touch(v, MotionEvent.ACTION_POINTER_UP, 160, 160, 250, 160); // the first finger lifts
        // The remaining finger was last at 250, so a drag to 260 must move the photo by 10. If the
        // view tracked the lifted finger's 160 instead, the jump would be 100.
        touch(v, MotionEvent.ACTION_MOVE, 260, 160);
        assertEquals(cx + 10, v.cx, .01f);
    }

    @Test
    public void shapeStripDrawsTheShapeAndPositionZeroRemovesIt() throws Exception {
        EditorActivity ed = openWithPhoto();
        ed.findViewById(R.id.layout).performClick();
        // Position 1 is the first shape.
        tap(ed, R.id.shape_recycler, 1);
        assertEquals(Color.rgb(204, 61, 61), shown(ed, 6, 6)); // shaped_06's frame over the corner
        assertEquals(BLUE, shown(ed, 240, 160)); // its window shows the photo
        tap(ed, R.id.shape_recycler, 0);
        // With the shape cleared, the corner shows the layer behind the photo again.
        assertEquals(RED, shown(ed, 6, 6));
    }

    @Test
    public void filterStripReplacesThePhotoWithTheFilteredOne() throws Exception {
        EditorActivity ed = openWithPhoto();
        ed.findViewById(R.id.filter).performClick();
        tap(ed, R.id.filter_recycler, 3);
        // A new bitmap object shows the filter replaced the photo instead of writing back into the
        // original.
        assertNotSame(EditorActivity.orgBitmap, ed.editView.photo);
        // The progress bar is hidden again once the filtered result is in place.
        assertFalse(ed.findViewById(R.id.progress_bar).isShown());
        assertEquals(BLUE, shown(ed, 240, 160));
    }

    @Test
    public void textStickerWithColoursFontAndSizeLandsOnThePhoto() throws Exception {
        EditorActivity ed = openWithPhoto();
        ed.findViewById(R.id.addtext).performClick();
        assertTrue(ed.findViewById(R.id.addtextLayout).isShown());
        ((EditText) ed.findViewById(R.id.edit_Text)).setText("Hello");
        TextView preview = ed.findViewById(R.id.textView);
        // The preview pads the typed text with a space on each side.
        assertEquals(" Hello ", preview.getText().toString());
        // Positions 2 and 4 in the text-colour and background strips give the two colours asserted
        // below.
        tap(ed, R.id.font_color_recycler, 2);
        tap(ed, R.id.back_recycler, 4);
        assertEquals(Color.parseColor("#F44336"), preview.getCurrentTextColor());
        assertEquals(Color.parseColor("#9C27B0"), ((ColorDrawable) preview.getBackground()).getColor());
        Typeface before = preview.getTypeface();
        tap(ed, R.id.font_recycler, 1);
        assertNotSame(before, preview.getTypeface());
        ((SeekBar) ed.findViewById(R.id.fontSizeSeek)).setProgress(60);
        // Progress 60 gives a 60 px text size, within half a pixel.
        assertEquals(60f, preview.getTextSize(), 0.5f);
        // Sends a real touch to Done rather than performClick, so the button's touch handling runs
        // too.
        TextEditorTest.tap(ed.findViewById(R.id.donetext));
        assertFalse(ed.findViewById(R.id.addtextLayout).isShown());
        TextBitmapProperties sticker = ed.editView.textBitmapArrayList.get(0);
        // Equal heights show that the sticker bitmap is taken from the preview as it is laid out.
        assertEquals(preview.getHeight(), sticker.getBitmapHeight());
        // With the sticker centred at x 160, this point is three pixels inside its left edge, in
        // the padded space. So it must show the background colour chosen at position 4.
        assertEquals(Color.parseColor("#9C27B0"), shown(ed, 163 - sticker.getBitmapWidth() / 2, 160));
    }

    @Test
    public void stickerIsDraggedPinchedRotatedAndLongPressDeleted() throws Exception {
        EditorActivity ed = openWithPhoto();
        addText(ed, "Hi");
        TextBitmapProperties s = ed.editView.textBitmapArrayList.get(0);
        EditView v = ed.editView;
        // The new sticker sits at the view's centre, so a touch at 160,160 grabs it and the move
        // carries its centre to 190,170.
        touch(v, MotionEvent.ACTION_DOWN, 160, 160);
        touch(v, MotionEvent.ACTION_MOVE, 190, 170);
        touch(v, MotionEvent.ACTION_UP, 190, 170);
        assertEquals(190f, s.getCenterX(), .01f);
        assertEquals(170f, s.getCenterY(), .01f);
        touch(v, MotionEvent.ACTION_DOWN, 190, 170);
        touch(v, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 190, 170, 370, 170);
        for (float x : new float[] {410, 460, 520}) // pinch out: fingers 180 -> 350 px apart
            touch(v, MotionEvent.ACTION_MOVE, 190, 170, x, 170);
        // The second finger moves straight above the first, so the line between them turns from
        // pointing right to pointing up, which is -90 degrees in screen coordinates.
        touch(v, MotionEvent.ACTION_MOVE, 190, 170, 190, -160);
        // This lifts pointer 1 and leaves the first finger down.
        touch(v, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 190, 170, 190, -160);
        touch(v, MotionEvent.ACTION_UP, 190, 170);
        assertTrue(s.getScaleFactor() > 1.4f);
        assertEquals(-90f, s.getAngle(), .5f);
        // Gestures that land on a sticker must not rotate the photo beneath it.
        assertEquals(0f, v.angle, 0f); // the photo stayed put
        touch(v, MotionEvent.ACTION_DOWN, 190, 170);
        // A down with no up, held for a second, counts as a long press and opens the delete
        // dialog.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button confirms the deletion.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(v.textBitmapArrayList.isEmpty());
    }

    @Test
    public void doneOpensFinalScreenWithTheEditedPicture() throws Exception {
        EditorActivity ed = openWithPhoto();
        assertEquals(BLUE, shown(ed, 240, 160));
        // Done renders the edited picture into FinalScreen.finalBitmap before starting
        // FinalScreen.
        ed.findViewById(R.id.done).performClick();
        Intent next = shadowOf(ed).getNextStartedActivity();
        assertEquals(FinalScreen.class.getName(), next.getComponent().getClassName());
        // The same coordinates read blue both on screen and in the saved picture, so the saved
        // picture keeps the view's layout.
        assertEquals(BLUE, FinalScreen.finalBitmap.getPixel(240, 160));
    }

    @Test
    public void backClosesTheOpenPanelFirstThenLeaves() throws Exception {
        EditorActivity ed = openWithPhoto();
        ed.findViewById(R.id.filter).performClick();
        View back = ed.findViewById(R.id.back);
        // The first back only closes the open filter panel.
        back.performClick();
        assertFalse(ed.findViewById(R.id.filter_recycler).isShown());
        assertFalse(ed.isFinishing());
        // With no panel open, back finishes the activity.
        back.performClick();
        assertTrue(ed.isFinishing());
    }

    @Test
    public void doneWithoutAPhotoOnlyAsksForOne() {
        EditorActivity ed = open();
        // Without a photo, Done only shows a toast and starts nothing.
        ed.findViewById(R.id.done).performClick();
        assertEquals("Pick Image From Gallery", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(ed).getNextStartedActivity());
    }

    @Test
    public void emptyTextAddsNoStickerAndKeepsThePanelOpen() throws Exception {
        EditorActivity ed = openWithPhoto();
        // Done with empty text must neither add a sticker nor close the panel.
        addText(ed, "");
        assertTrue(ed.editView.textBitmapArrayList.isEmpty());
        assertTrue(ed.findViewById(R.id.addtextLayout).isShown());
    }

    @Test
    public void editorOpenedAgainAfterLeavingStartsEmpty() throws Exception {
        EditorActivity ed = openWithPhoto();
        // The first back closes whatever panel the photo pick left open, and the second leaves.
        ed.findViewById(R.id.back).performClick();
        ed.findViewById(R.id.back).performClick();
        assertTrue(ed.isFinishing());
        // @Before ran only once, before the first editor, so an empty second editor shows the
        // activity's own lifecycle cleared the shared photo.
        editor.pause().stop().destroy(); // what the system does once it has finished
        EditorActivity again = open();
        assertNull(again.editView.photo);
        assertEquals(Color.rgb(120, 120, 120), shown(again, 240, 32));
    }
}

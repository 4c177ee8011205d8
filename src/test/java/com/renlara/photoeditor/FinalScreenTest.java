/*
 * Drives the result screen two ways: through the real flow, where the editor's Done starts it, and
 * directly, with a hand-made picture placed in the static FinalScreen.finalBitmap. That static
 * field is shared by every test here, so each test sets it, through the editor or by hand, before
 * building the screen. saved() lists the folder that a download fills, and prefs() reads the
 * preference file whose "isRated" key decides whether back asks for a rating.
 */
package com.renlara.photoeditor;

import static com.renlara.photoeditor.TextEditorTest.idle;
import static com.renlara.photoeditor.TextEditorTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.renlara.photoeditor.pip.FinalScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/**
 * The result screen as the add-text editor's Done opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalScreenTest {

    /**
     * A 300x600 photo gives a portrait result; the screen is built from the very intent the editor
     * started, then idled so its posted work runs.
     */
    static FinalScreen openResult() throws Exception {
        TextActivity editor = TextEditorTest.openEditor(300, 600);
        TextEditorTest.type(editor, "Hi");
        editor.findViewById(R.id.done).performClick();
        FinalScreen screen = Robolectric.buildActivity(FinalScreen.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        idle();
        return screen;
    }

    /**
     * File.listFiles returns null when the folder does not exist, so callers need the folder
     * present.
     */
    static File[] saved() {
        return new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name)).listFiles();
    }

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.renlara.photoeditor", 0);
    }

    @Test
    public void saveAsPngThenShareToAnAppOrTheChooser() throws Exception {
        FinalScreen screen = openResult();
        // Integer division floors width*4/3, so the check is that the height is strictly greater
        // than that floored value.
        assertTrue(FinalScreen.finalBitmap.getHeight() > FinalScreen.finalBitmap.getWidth() * 4 / 3); // taller than 3:4
        tap(screen.findViewById(R.id.download));
        assertEquals(1, saved().length);
        File png = saved()[0];
        assertTrue(png.getName().endsWith(".png"));
        Bitmap written;
        try (FileInputStream in = new FileInputStream(png)) {
            written = BitmapFactory.decodeStream(in);
        }
        assertEquals(FinalScreen.finalBitmap.getWidth(), written.getWidth());
        // PNG is lossless, so a pixel read back from the file must equal the in-memory one
        // exactly.
        assertEquals(FinalScreen.finalBitmap.getPixel(5, 5), written.getPixel(5, 5));

        // No WhatsApp here: a toast, and the saved file is reused.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, starting an intent that no activity resolves throws instead
        // of being recorded, as on a phone without the app.
        tap(screen.findViewById(R.id.whatsapp));
        assertEquals("App is not install", ShadowToast.getTextOfLatestToast());
        assertEquals(1, saved().length);
        // Checking is turned off again so the chooser below is recorded rather than rejected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        tap(screen.findViewById(R.id.more));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared Uri comes from the app's file provider, and its last segment matching the
        // file name shows that the saved PNG itself is sent.
        assertEquals("com.renlara.photoeditor.provider", stream.getAuthority());
        assertEquals(png.getName(), stream.getLastPathSegment());
    }

    @Test
    public void videoButtonFallsBackToInterstitialAndHidesTheWait() throws Exception {
        FinalScreen screen = openResult();
        View wait = screen.findViewById(R.id.wait_layout);
        assertEquals(View.GONE, wait.getVisibility());
        View video = screen.findViewById(R.id.video_layout);
        assertEquals(View.VISIBLE, video.getVisibility());
        tap(video);
        // The wait layout shows at once on the tap; only after idling, when the posted outcome has
        // run, is it hidden again.
        assertEquals(View.VISIBLE, wait.getVisibility());
        idle();
        assertEquals(View.GONE, wait.getVisibility());
    }

    @Test
    public void backAfterSaveAsksForARatingOnce() throws Exception {
        FinalScreen screen = openResult();
        screen.findViewById(R.id.download).performClick();
        screen.findViewById(R.id.result_back).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // While the dialog is up the screen is not finishing; back only asks.
        assertFalse(screen.isFinishing());
        rate.findViewById(R.id.rate_it).performClick();
        assertFalse(rate.isShowing());
        assertTrue(prefs().getBoolean("isRated", false));
        assertEquals("market://details?id=com.renlara.photoeditor",
                shadowOf(screen).getNextStartedActivity().getDataString());
        // With isRated now stored, a second back leaves without asking.
        screen.findViewById(R.id.result_back).performClick();
        assertTrue(screen.isFinishing());
    }

    /** "Not now" is not remembered; nothing saved or an app already rated: back leaves at once. */
    @Test
    public void backAsksOnlyAfterASaveWhileNotRated() {
        // Setting the picture by hand lets the screen be built with no editor and no intent.
        FinalScreen.finalBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        FinalScreen screen = Robolectric.buildActivity(FinalScreen.class).setup().get();
        screen.findViewById(R.id.download).performClick();
        screen.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.not_now).performClick();
        assertFalse(rate.isShowing());
        // contains, not getBoolean, proves that no value at all was written.
        assertFalse(prefs().contains("isRated"));

        FinalScreen unsaved = Robolectric.buildActivity(FinalScreen.class).setup().get();
        unsaved.onBackPressed();
        assertTrue(unsaved.isFinishing());

        prefs().edit().putBoolean("isRated", true).commit();
        FinalScreen rated = Robolectric.buildActivity(FinalScreen.class).setup().get();
        rated.findViewById(R.id.download).performClick();
        rated.onBackPressed();
        assertTrue(rated.isFinishing());
        // A new rating dialog would be the latest and showing; the latest is still the dismissed
        // one, so none opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A save that fails says so, shares nothing and is tried again; with no picture nothing is saved or shared. */
    @Test
    public void failedOrEmptySaveSharesNothing() {
        FinalScreen.finalBitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        FinalScreen screen = Robolectric.buildActivity(FinalScreen.class).setup().get();
        File folder = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // File.delete removes a directory only when it is empty, so this also shows nothing was
        // saved yet.
        assertTrue(folder.delete()); // the folder is gone, so the save fails
        screen.findViewById(R.id.more).performClick();
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Recreating the folder lets the next save succeed and keeps saved() from returning null.
        assertTrue(folder.mkdirs());
        screen.findViewById(R.id.download).performClick();
        assertEquals(1, saved().length);

        FinalScreen.finalBitmap = null;
        FinalScreen empty = Robolectric.buildActivity(FinalScreen.class).setup().get();
        empty.findViewById(R.id.download).performClick();
        empty.findViewById(R.id.whatsapp).performClick();
        assertNull(shadowOf(empty).getNextStartedActivity());
        // The count stays at the one file saved earlier in this test, so the null picture wrote
        // nothing.
        assertEquals(1, saved().length);
    }
}

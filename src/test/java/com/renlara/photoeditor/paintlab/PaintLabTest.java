/*
 * Runs the paint-lab flow from OptionScreen's paint button to FinalScreen. Before each test the
 * local server is started and ImagePickerActivity is reached through the home screen. A test then
 * taps a style cell in the grid, chooses a source in the dialog that follows, and answers the
 * gallery pick with a file. Successful styles end by starting FinalScreen with the result in
 * FinalScreen.finalBitmap. Failure cases must leave the picker open with a toast. Remote styles
 * finish on another thread, so the helpers alternate idling the main looper with short sleeps.
 */
package com.renlara.photoeditor.paintlab;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoeditor.OptionScreen;
import com.renlara.photoeditor.R;
import com.renlara.photoeditor.host.LocalServer;
import com.renlara.photoeditor.pip.FinalScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** OptionScreen -> paint_btn -> a style -> a gallery photo -> FinalScreen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintLabTest {
    private ImagePickerActivity picker;

    @Before
    public void openPaintLab() throws Exception {
        // Started before the picker exists, so remote styles have a server to reach.
        LocalServer.start();
        OptionScreen home = Robolectric.buildActivity(OptionScreen.class).setup().get();
        home.findViewById(R.id.paint_btn).performClick(); // only requests the interstitial; "no ad" unlocks
        shadowOf(getMainLooper()).idle();
        home.findViewById(R.id.paint_btn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), intent.getComponent().getClassName());
        picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        shadowOf(picker).clearNextStartedActivities(); // e.g. OptionScreen's permission request
        // Cleared so assertRedPhoto sees only the picture this test produced.
        FinalScreen.finalBitmap = null;
    }

    /** Taps grid cell position, chooses source item (0 "Take Photo", 1 "Choose from Library"); returns what it started. */
    private Intent chooseSource(int position, int item) {
        RecyclerView grid = picker.findViewById(R.id.recyclerView);
        // Scrolling first gives far positions such as 30 a bound view holder; the 100 ms idle lets
        // that layout run.
        grid.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ((ThumbAdapter.MyViewHolder) grid.findViewHolderForAdapterPosition(position)).thumb.performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Lays out the dialog's list so getChildAt returns a row instead of null.
        shadowOf(getMainLooper()).idle();
        // Runs the dialog's item listener just as a tap on that row would.
        items.performItemClick(items.getChildAt(item), item, item);
        // Null when the chosen source started nothing, which the camera case relies on.
        return shadowOf(picker).getNextStartedActivity();
    }

    /** Picks style position with a red 40x30 gallery photo. */
    private void pickStyle(int position) throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // Written to external storage so the picker reads it through a plain file URI.
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        pickStyle(position, Uri.fromFile(file));
    }

    /** Picks style position and answers as the gallery would, with photo. */
    private void pickStyle(int position, Uri photo) {
        Intent gallery = chooseSource(position, 1);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Runs the main looper until the picker starts FinalScreen (the remote styles work off it). */
    private Intent awaitFinalScreen() throws Exception {
        Intent next = null;
        // Up to 300 rounds of 50 ms, about fifteen seconds, for the worker to post its result.
        // Sleeping only when nothing has started yet keeps the fast local styles quick.
        for (int i = 0; i < 300 && next == null; i++) {
            shadowOf(getMainLooper()).idle();
            next = shadowOf(picker).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        assertEquals(FinalScreen.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private void assertRedPhoto() {
        // The 40x30 size shows the style kept the photo's dimensions.
        assertEquals(40, FinalScreen.finalBitmap.getWidth());
        assertEquals(30, FinalScreen.finalBitmap.getHeight());
        // Red above 200, rather than exactly 255, allows for styles that shift colours slightly.
        assertTrue(Color.red(FinalScreen.finalBitmap.getPixel(20, 15)) > 200);
    }

    @Test
    public void localStyleReachesFinalScreen() throws Exception {
        pickStyle(12);
        awaitFinalScreen();
        assertRedPhoto();
    }

    @Test
    public void remoteStyleRunsThroughTheServer() throws Exception {
        pickStyle(30);
        awaitFinalScreen();
        assertRedPhoto(); // uploaded, copied by the DeepFilter stand-in, downloaded
    }

    /** Waits out a remote run; the picker must have closed its dialog, told the user and stayed. */
    private void assertStaysWithToast() throws Exception {
        // Waits up to about fifteen seconds for the remote run to close its progress dialog,
        // idling after each sleep so posted callbacks run.
        for (int i = 0; i < 300 && picker.processDialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertFalse(picker.processDialog.isShowing());
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertEquals("Please Try Again No Image Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRemoteStyleStaysWithToast() throws Exception {
        // Entry 4 is renamed to a style the server has no handler for, so the remote run at
        // position 30 fails.
        picker.filter_name[4] = "no_such_style"; // a style the server does not know
        pickStyle(30);
        assertStaysWithToast();
    }

    @Test
    public void undecodablePhotoStaysWithToast() throws Exception {
        // gone.jpg is never written, so decoding it fails for every style family.
        Uri gone = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "gone.jpg"));
        for (int position : new int[] {3, 12, 30}) { // GPUImage, Insta and remote styles
            // Resets the toast record so each position is checked on its own toast, not on a
            // previous position's.
            ShadowToast.reset();
            pickStyle(position, gone);
            assertStaysWithToast();
        }
    }

    @Test
    public void cameraWithoutTempFileIsNotStarted() throws Exception {
        // A plain file named .temp blocks creating a folder of that name, so the camera source
        // must give up before starting anything.
        new File(Environment.getExternalStorageDirectory(), ".temp").createNewFile(); // no room for the folder
        assertNull(chooseSource(3, 0));
        assertEquals("Please check SD card! Image shot is impossible!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineRemoteStyleShowsToast() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) picker.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the picker's connectivity check fails and nothing is uploaded.
        shadowOf(cm).setActiveNetworkInfo(null);
        pickStyle(30);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }
}

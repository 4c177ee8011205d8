/*
 * Robolectric tests of the selfie camera, the gallery filter screen and the editor pick. Each test
 * reaches the screens the way a user would, through openSelfie, and then reads private state
 * through the reflective field helper. That state is the Camera inside mCamera, and the GPUImage
 * filter list, where index 0 is the beauty filter and index 1 is the filter chosen in the strip.
 * Before each test the back camera is registered as id 0 at 90° and the front camera as id 1 at
 * 270°. tearDown clears those cameras and the static bitmaps, which would otherwise leak into the
 * next test.
 */
package com.renlara.photoeditor.selfie;

import static android.os.Looper.getMainLooper;
import static com.renlara.photoeditor.TextEditorTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoeditor.OptionScreen;
import com.renlara.photoeditor.R;
import com.renlara.photoeditor.TextActivity;
import com.renlara.photoeditor.pip.FinalScreen;
import com.renlara.photoeditor.pip.utils.CameraHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.InstaFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics gives bitmaps real pixels, which the colour checks below read; deprecation
 * warnings come from android.hardware.Camera.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@SuppressWarnings("deprecation")
public class SelfieTest {

    @Before
    public void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The sensor orientations decide how a captured frame is turned; the capture test expects
        // a 640x480 front frame to come out 480x640.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
        // These statics outlive an activity, so a picture left over from one test could satisfy
        // the next test's assertions.
        FinalScreen.finalBitmap = null;
        OptionScreen.orgBitmap = null;
    }

    // Preview (front camera) with the beauty filter, the 31-filter strip, beauty slider, switch camera.
    @Test
    public void previewStripSliderAndSwitchCamera() throws Exception {
        MainActivity main = openSelfie();
        Camera front = camera(main);
        // The selfie screen opens the front camera, id 1, first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(front).isPreviewing());
        assertSame(main.beautyFilter, filters(main).get(0));

        RecyclerView strip = main.findViewById(R.id.recycler_view);
        // 18 presets (positions 0-17) plus 13 lookup tables (18-30) give 31 items.
        assertEquals(31, strip.getAdapter().getItemCount());
        tapThumb(strip, 3);
        TextView shown = main.findViewById(R.id.show_filter_name);
        assertEquals("Hudson", shown.getText().toString());
        assertEquals(View.VISIBLE, shown.getVisibility());
        // The filter at index 1 carries the tapped position as its preset.
        assertEquals(3, field(filters(main).get(1), "preset"));
        // Two seconds of looper time let the name's fade-out run to its end.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, shown.getAlpha(), 0.01f);   // the name has faded out

        SeekBar slider = main.findViewById(R.id.filterseekbar);
        slider.setProgress(50);
        // setProgress alone does not call onStopTrackingTouch, which is where the level is
        // applied, so the test calls it directly; progress 50 gives level 0.5.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(0.5f, (float) field(main.beautyFilter, "beautyLevel"), 0.001f);

        main.findViewById(R.id.switch_camera).performClick();
        // Switching releases the front camera before opening id 0, and the chosen preset survives
        // the switch.
        assertTrue(shadowOf(front).isReleased());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(main)).isPreviewing());
        assertEquals(3, field(filters(main).get(1), "preset"));
    }

    // A camera that another app holds can't be opened on resume; the screen stays up, and pause,
    // resume and switch go on.
    @Test
    public void cameraThatFailsToOpenLeavesPreviewEmpty() throws Exception {
        MainActivity main = openSelfie();
        // The helper is swapped by reflection for one whose openCamera throws the error a busy
        // camera gives.
        Field helper = MainActivity.class.getDeclaredField("mCameraHelper");
        helper.setAccessible(true);
        helper.set(main, new CameraHelper(main) {
            @Override
            public Camera openCamera(int id) {
                throw new RuntimeException("Fail to connect to camera service");
            }
        });
        // This pause, resume, switch, pause sequence must not throw; no Camera is left afterwards.
        main.onPause();
        main.onResume();
        main.findViewById(R.id.switch_camera).performClick();
        main.onPause();
        assertNull(camera(main));
    }

    // The rate dialog's "Rate 5 Star" opens the store page, remembers "rate" and closes the camera.
    @Test
    public void rateDialogOpensStoreAndRemembersIt() {
        MainActivity main = openSelfie();
        main.rateTheApp();
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(getMainLooper()).idle();
        // The positive button opens the market page of the app's package.
        assertEquals("market://details?id=com.renlara.selfieplus",
                shadowOf(main).getNextStartedActivity().getData().toString());
        assertTrue(main.getSharedPreferences(main.getPackageName(), 0).getBoolean("rate", false));
        assertTrue(main.isFinishing());
    }

    // Cam flags the renderer; the next preview frame becomes the picture on FinalScreen.
    @Test
    public void captureHandsNextFrameToFinalScreen() throws Exception {
        MainActivity main = openSelfie();
        main.findViewById(R.id.cam).performClick();
        // Tapping cam only raises the renderer's save flag; the picture is taken from the next
        // preview frame.
        assertTrue(main.mGPUImage.mRenderer.isSave);
        // NV21 holds a 640x480 luma plane (307200 bytes) and then interleaved chroma at half size
        // (153600), 460800 bytes in all; 128 keeps the chroma neutral.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++) {
            // Each of the 480 luma rows gets 320 bright bytes (235) then 320 dark bytes (16).
            Arrays.fill(nv21, y * 640, y * 640 + 320, (byte) 235);   // bright left half
            Arrays.fill(nv21, y * 640 + 320, y * 640 + 640, (byte) 16);
        }
        shadowOf(camera(main)).invokePreviewCallback(nv21);
        shadowOf(getMainLooper()).idle();

        // The flag is cleared once the frame has been consumed, so later frames are not saved.
        assertFalse(main.mGPUImage.mRenderer.isSave);
        next(main, FinalScreen.class);
        Bitmap picture = FinalScreen.finalBitmap;
        assertEquals(480, picture.getWidth());   // turned upright, 90 degrees
        assertEquals(640, picture.getHeight());
        // front camera: mirrored, then turned, so the bright left half ends at the bottom
        assertTrue(Color.red(picture.getPixel(240, 600)) > 200);
        assertTrue(Color.red(picture.getPixel(240, 40)) < 50);
    }

    // Gallery -> pick -> filter strip -> cam -> FinalScreen with the picture.
    @Test
    public void galleryPickFilterAndDone() throws Exception {
        GalleryActivity gallery = openGallery();
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // photoUri stands in for the gallery's answer: a file Uri to a 40x30 blue PNG.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photoUri()));

        tapThumb(gallery.findViewById(R.id.recycler_view), 2);
        assertEquals("Rise", ((TextView) gallery.findViewById(R.id.show_filter_name)).getText().toString());
        tap(gallery.findViewById(R.id.cam));
        next(gallery, FinalScreen.class);
        // The picture on FinalScreen keeps the picked photo's 40-pixel width and its blue colour.
        assertEquals(40, FinalScreen.finalBitmap.getWidth());
        assertEquals(Color.BLUE, FinalScreen.finalBitmap.getPixel(10, 10));
    }

    // Cancelling the gallery closes the screen.
    @Test
    public void cancelledPickClosesGallery() {
        GalleryActivity gallery = openGallery();
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        // A cancelled pick comes back with no data Intent.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(gallery.isFinishing());
    }

    // Editor -> pick a photo -> TextActivity with the photo in OptionScreen.orgBitmap.
    @Test
    public void editorOpensPickedPhotoInTextActivity() throws Exception {
        MainActivity main = openSelfie();
        main.findViewById(R.id.editor).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photoUri()));
        next(main, TextActivity.class);
        // The picked photo reaches TextActivity only through the static OptionScreen.orgBitmap.
        assertEquals(40, OptionScreen.orgBitmap.getWidth());
        assertEquals(Color.BLUE, OptionScreen.orgBitmap.getPixel(10, 10));
    }

    // Strip positions 0-17 are presets; 18-30 take the lookup table of position - 18.
    @Test
    public void positionsFrom18UseTheirLookupTable() throws Exception {
        MainActivity main = openSelfie();
        RecyclerView strip = main.findViewById(R.id.recycler_view);
        // Position 17 is the last preset and still yields an InstaFilter.
        tapThumb(strip, 17);
        assertTrue(filters(main).get(1) instanceof InstaFilter);
        tapThumb(strip, 18);
        // Comparing the first pixel tells which lookup bitmap was loaded: position 18 gives
        // lookup_0 and position 30 gives lookup_12 (30 - 18).
        assertEquals(pixel(main, R.drawable.lookup_0), ((Bitmap) field(filters(main).get(1), "lookup")).getPixel(0, 0));
        tapThumb(strip, 30);
        assertEquals(pixel(main, R.drawable.lookup_12), ((Bitmap) field(filters(main).get(1), "lookup")).getPixel(0, 0));
    }

    private MainActivity openSelfie() {
        OptionScreen home = Robolectric.buildActivity(OptionScreen.class).setup().get();
        // OptionScreen asks for a permission in setup; clearing that request lets the null check
        // below prove the first tap started nothing.
        shadowOf(home).clearNextStartedActivities();          // the permission request
        home.findViewById(R.id.selfie_btn).performClick();   // only requests the interstitial
        assertNull(shadowOf(home).getNextStartedActivity());
        // Idling delivers the interstitial's outcome, after which a second tap starts
        // MainActivity.
        shadowOf(getMainLooper()).idle();                     // "no ad" unlocks the tools
        home.findViewById(R.id.selfie_btn).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next(home, MainActivity.class)).setup().get();
        shadowOf(getMainLooper()).idle();
        return main;
    }

    private GalleryActivity openGallery() {
        MainActivity main = openSelfie();
        main.findViewById(R.id.gallery).performClick();
        return Robolectric.buildActivity(GalleryActivity.class, next(main, GalleryActivity.class)).setup().get();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // This consumes the next started Intent and checks its target class before returning it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void tapThumb(RecyclerView strip, int position) {
        // Scrolling and then idling for 100 ms lets the RecyclerView lay out the holder;
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        strip.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        ((ThumbAdapter.MyViewHolder) strip.findViewHolderForAdapterPosition(position)).thumb.performClick();
    }

    private static int pixel(Activity activity, int drawable) {
        // The top-left pixel is enough to tell the lookup resources apart in the test above.
        return BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(0, 0);
    }

    private static Camera camera(MainActivity main) throws Exception {
        // The Camera sits two levels deep: in the mCameraInstance field of the object held in
        // MainActivity.mCamera.
        return (Camera) field(field(main, "mCamera"), "mCameraInstance");
    }

    @SuppressWarnings("unchecked")
    private static List<Object> filters(MainActivity main) throws Exception {
        // The strip filter and the beauty filter live in the private filters list of the GPUImage
        // filter.
        return (List<Object>) field(main.mGPUImage.filter, "filters");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the field must be declared
        // there and not in a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A 40x30 blue PNG, as the gallery hands it back: a file:// Uri. */
    private static Uri photoUri() throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = File.createTempFile("picked", ".png");
        // The temp file is removed when the JVM exits.
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}

/*
 * Tests the picture-in-picture camera and gallery screens on Robolectric's camera shadow. setUp
 * registers a front camera as id 0 and a back camera as id 1, and resets statics that outlive an
 * activity. openCamera reaches CameraActivity through OptionScreen and waits for the background
 * loaders to fill the frame and shape lists. capture then feeds one synthetic NV21 preview frame
 * and reads the bitmap handed to FinalScreen. Private fields are read by reflection, and output
 * pixels are located on a 100x100 mask grid and compared within a per-channel tolerance.
 */
package com.renlara.photoeditor.pip;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoeditor.OptionScreen;
import com.renlara.photoeditor.R;
import com.renlara.photoeditor.pip.render.Effect;
import com.renlara.photoeditor.pip.render.MGPUImage;
import com.renlara.photoeditor.pip.utils.CameraHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@SuppressWarnings("deprecation")
public class PipCameraTest {

    @Before
    public void setUp() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Orientation is the sensor's clockwise rotation in degrees, as CameraInfo defines it.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(1, back);
        FinalScreen.finalBitmap = null;
        // Static, so without this reset a previous test's renderer state would carry over.
        MGPUImage.isCreated = false;
        // Static, so it would otherwise keep the shape chosen in an earlier test.
        ThumbAdapter.currentPosition = 0;
    }

    @After
    public void tearDown() {
        // Clears the registered cameras so the next setUp can add ids 0 and 1 again.
        ShadowCamera.clearCameraInfo();
    }

    /** OptionScreen -> pip_btn (first tap only asks for the ad) -> CameraActivity, loaders done. */
    private CameraActivity openCamera() {
        OptionScreen home = Robolectric.buildActivity(OptionScreen.class).setup().get();
        home.findViewById(R.id.pip_btn).performClick();
        shadowOf(getMainLooper()).idle();
        home.findViewById(R.id.pip_btn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // Waits until the first effect is applied and both background loaders have filled their
        // two-entry lists.
        waitFor(() -> cam.effectItem != null && cam.effectItemArrayList.size() == 2 && cam.shapeArrayList.size() == 2);
        shadowOf(cam).clearNextStartedActivities(); // the home screen's permission request
        return cam;
    }

    private static void waitFor(BooleanSupplier done) {
        // At most 300 rounds. Each sleeps 10 ms of real time so background threads progress, then
        // advances the main looper 20 ms so posted and delayed work runs.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Fails with no message if the condition never became true within those rounds.
        assertTrue(done.getAsBoolean());
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own runtime class, so the field must be
        // declared there and not inherited.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static Camera camera(CameraActivity cam) throws Exception {
        // Reaches the Camera two levels down: mCamera on the activity, then mCameraInstance on
        // that object.
        return (Camera) field(field(cam, "mCamera"), "mCameraInstance");
    }

    /** Captures one uniform red preview frame and returns the started FinalScreen's picture. */
    private static Bitmap capture(CameraActivity cam) throws Exception {
        cam.findViewById(R.id.pip_capture).performClick();
        Camera camera = camera(cam);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes. A
        // 640x480 preview, for example, would take 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Every luma byte gets the same value, so the frame is uniform.
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 76);
        // Steps by two because each chroma pair stores V before U.
        for (int i = size.width * size.height; i < nv21.length; i += 2) {
            nv21[i] = (byte) 255;   // V
            nv21[i + 1] = (byte) 85; // U
        }
        // Hands the frame to whatever preview callback the activity registered on the camera.
        shadowOf(camera).invokePreviewCallback(nv21);
        // Runs the work the frame posted, including starting FinalScreen.
        shadowOf(getMainLooper()).idle();
        assertFinalScreen(cam);
        return FinalScreen.finalBitmap;
    }

    private static void assertFinalScreen(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(FinalScreen.class.getName(), next.getComponent().getClassName());
        assertNotNull(FinalScreen.finalBitmap);
    }

    /** The picture's pixel at mask pixel (x, y) of a 100 x 100 mask. */
    private static int at(Bitmap picture, int x, int y) {
        // Integer scaling from the 100-step grid. On a 640-wide picture, mask x 92 becomes
        // 92*640/100 = 588.
        return picture.getPixel(x * picture.getWidth() / 100, y * picture.getHeight() / 100);
    }

    private static int asset(Activity a, String path, int x, int y) throws Exception {
        return BitmapFactory.decodeStream(a.getAssets().open(path)).getPixel(x, y);
    }

    private static void assertClose(int expected, int actual) {
        // Red, green and blue must each differ by less than 12; alpha is not compared. The message
        // shows both colours in hex.
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 12
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    private static void tap(RecyclerView strip, int position) {
        // Needs a bound view holder, so callers first wait for the strip's children.
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void previewWithFirstFrameStripsAndSwitchCamera() throws Exception {
        CameraActivity cam = openCamera();
        // The front camera (id 0 here) opens first and previews into the renderer.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera front = camera(cam);
        assertTrue(shadowOf(front).isPreviewing());
        // The applied effect is the first entry of the loaded list.
        assertEquals(cam.effectItemArrayList.get(0).getParentName(), cam.effectItem.getParentName());
        assertEquals("frame/frame_1", cam.effectItem.getParentName());
        assertTrue(cam.effectItem.isHasSource());

        RecyclerView frames = cam.findViewById(R.id.pip_recycler);
        RecyclerView shapes = cam.findViewById(R.id.shape_recycler);
        assertEquals(2, frames.getAdapter().getItemCount());
        assertEquals(2, shapes.getAdapter().getItemCount());
        assertEquals("shapes/shape_2", cam.shapeArrayList.get(1).getParentName());
        // The shape button swaps the visible strip from frames to shapes.
        cam.findViewById(R.id.shape).performClick();
        assertEquals(View.VISIBLE, shapes.getVisibility());
        assertEquals(View.GONE, frames.getVisibility());
        // Thumbnails load after the strip is shown, so the wait is for both child views.
        waitFor(() -> shapes.getChildCount() == 2);
        assertNotNull(((ImageView) shapes.getChildAt(1)).getDrawable());

        // Switching releases the front camera, opens id 1 and starts its preview.
        cam.findViewById(R.id.pip_switch_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(front).isReleased());
        assertTrue(shadowOf(camera(cam)).isPreviewing());
    }

    @Test
    public void captureHandsFramedPictureToFinalScreen() throws Exception {
        CameraActivity cam = openCamera();
        // Preview frames before the capture tap go nowhere.
        Camera camera = camera(cam);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An all-zero frame delivered before the capture tap must start nothing and leave
        // finalBitmap null.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(cam).getNextStartedActivity());
        assertNull(FinalScreen.finalBitmap);

        Bitmap picture = capture(cam);
        // Capturing leaves the renderer flag cleared.
        assertFalse(MGPUImage.isCreated);
        assertEquals(picture.getWidth(), picture.getHeight());
        // The picture is square, so mask 50,50 is its centre, inside the frame's window.
        assertClose(Color.RED, at(picture, 50, 50));          // the camera in the window
        // The output at the ring's spot must match the frame asset's own pixel at the same mask
        // coordinates.
        assertClose(asset(cam, "frame/frame_1/source.png", 92, 50), at(picture, 92, 50)); // frame_1's ring
        assertClose(Color.RED, at(picture, 2, 2));            // the softened camera behind
    }

    @Test
    public void tapOnShapeThumbAppliesThatShape() throws Exception {
        CameraActivity cam = openCamera();
        cam.findViewById(R.id.shape).performClick();
        RecyclerView shapes = cam.findViewById(R.id.shape_recycler);
        waitFor(() -> shapes.getChildCount() == 2);
        // Tapping position 1 records it in the adapter's static position; the shape itself then
        // loads in the background.
        tap(shapes, 1);
        assertEquals(1, ThumbAdapter.currentPosition);
        waitFor(() -> "shapes/shape_2".equals(cam.effectItem.getParentName()));

        Bitmap picture = capture(cam);
        // This pixel lies on the shape's edge, so it must come from the shape_2 asset rather than
        // the camera.
        assertClose(asset(cam, "shapes/shape_2/source.png", 72, 72), at(picture, 72, 72)); // diamond edge
        assertClose(Color.RED, at(picture, 50, 50));
    }

    @Test
    public void backClosesShapeStripBeforeLeaving() {
        CameraActivity cam = openCamera();
        View frames = cam.findViewById(R.id.pip_recycler), shapes = cam.findViewById(R.id.shape_recycler);
        cam.findViewById(R.id.shape).performClick();
        // The first back returns from the shape strip to the frame strip without finishing.
        cam.onBackPressed();
        assertEquals(View.GONE, shapes.getVisibility());
        assertEquals(View.VISIBLE, frames.getVisibility());
        assertFalse(cam.isFinishing());
        cam.onBackPressed();
        assertTrue(cam.isFinishing());
    }

    @Test
    public void galleryComposesPickedPhotoIntoChosenFrame() throws Exception {
        CameraActivity cam = openCamera();
        cam.findViewById(R.id.pip_gallery).performClick();
        Intent intent = shadowOf(cam).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        // The gallery screen starts the pick request as soon as it is set up, so it can be
        // answered right away.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();

        File file = new File(gallery.getCacheDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // Only frames with a source.png are offered here; shapes all are.
        waitFor(() -> gallery.effectItem != null && gallery.effectItemArrayList.size() == 1
                && gallery.shapeArrayList.size() == 2);
        RecyclerView frames = gallery.findViewById(R.id.pip_gallery_recycler);
        waitFor(() -> frames.getChildCount() == 1);
        tap(frames, 0);
        waitFor(() -> "frame/frame_1".equals(gallery.effectItem.getParentName()));

        gallery.findViewById(R.id.pip_done).performClick();
        assertFinalScreen(gallery);
        Bitmap picture = FinalScreen.finalBitmap;
        assertClose(Color.BLUE, at(picture, 50, 50));
        assertClose(asset(gallery, "frame/frame_1/source.png", 92, 50), at(picture, 92, 50));
        assertClose(Color.BLUE, at(picture, 2, 2));
    }

    /** Switch before any effect has loaded; a camera that fails to open gives way to camera 0, set up as camera 0. */
    @Test
    public void switchBeforeEffectLoadsAndFallbackToCameraZero() throws Exception {
        // Queued AsyncTasks never run, so no effect ever loads and effectItem stays null.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the effects are still loading
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Field helper = CameraActivity.class.getDeclaredField("mCameraHelper");
        helper.setAccessible(true);
        // Swaps in a helper whose openCamera throws for id 1, so switching to the back camera
        // fails.
        helper.set(cam, new CameraHelper(cam) {
            @Override
            public Camera openCamera(int id) {
                if (id == 1) throw new RuntimeException("in use"); // the back camera is busy
                return super.openCamera(id);
            }
        });
        cam.findViewById(R.id.pip_switch_camera).performClick();
        assertNull(cam.effectItem);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // The fallback camera is set up with camera 0's settings; as the front camera, it is
        // mirrored.
        assertTrue(cam.flipHorizontal); // camera 0 is the front one
    }

    /** A .pip that cannot be listed (here a file) ends the frame load normally; an effect without info.json is applied. */
    @Test
    public void unlistablePipAndEffectWithoutInfo() throws Exception {
        File pip = new File(Environment.getExternalStorageDirectory(), "Photo Editor/.pip");
        // A plain file at the .pip path cannot be listed as a folder.
        assertTrue(pip.getParentFile().mkdirs() && pip.createNewFile());
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity cam = controller.get();
        // The loader must still reach FINISHED with an effect applied and not be cancelled.
        waitFor(() -> cam.effectItem != null && cam.loadEffectItemAsync.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(cam.loadEffectItemAsync.isCancelled());

        // Replaces the file with a folder holding one effect with only a mask.png and no
        // info.json.
        assertTrue(pip.delete() && new File(pip, "plain").mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(pip, "plain/mask.png"))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Static path naming the effect the activity applies when it resumes.
        CameraActivity.path = "plain";
        // Pause and resume make the activity apply the effect named by path.
        controller.pause().resume();
        Object gpu = field(cam, "mGPUImage");
        // The 40-pixel mask width proves the effect without info.json was loaded into the
        // renderer.
        waitFor(() -> {
            try {
                return ((Effect) field(gpu, "mask")).mBitmap.getWidth() == 40;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}

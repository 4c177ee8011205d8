/*
 * Drives the effect-store flow end to end under Robolectric. It starts the local HTTP server,
 * registers two cameras, walks from OptionScreen through CameraActivity into StoreActivity, and
 * taps the first effect in the list. It then checks that the effect's files landed on external
 * storage and that the resumed camera screen loads the effect. The await helper polls because the
 * list and the download finish off the main thread.
 */
package com.renlara.photoeditor.pip;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoeditor.OptionScreen;
import com.renlara.photoeditor.R;
import com.renlara.photoeditor.host.LocalServer;
import com.renlara.photoeditor.pip.store.StoreActivity;

import java.io.File;
import java.time.Duration;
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

/** OptionScreen -> pip_btn -> CameraActivity -> more_btn -> StoreActivity -> a tap downloads an effect -> the camera applies it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the other tests: one shared sandbox
public class StoreTest {

    @Before
    public void setUp() throws Exception {
        // start() runs the server once per JVM, guarded by a system property, so calling it before
        // every test is harmless.
        LocalServer.start();
        // Camera id 0 is registered as the front camera and id 1 as the back camera; tearDown
        // clears both.
        for (int id = 0; id < 2; id++) { // a front and a back camera
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    /** Runs the main looper (and its frames) until the condition holds; the work runs off it. */
    private static void await(BooleanSupplier condition) throws Exception {
        // This waits at most 200 rounds, each with 20 ms of looper time and 30 ms of real sleep,
        // so about 6 s of wall time before the assertion below fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void downloadedEffectIsListedAndApplied() throws Exception {
        OptionScreen home = Robolectric.buildActivity(OptionScreen.class).setup().get();
        home.findViewById(R.id.pip_btn).performClick(); // the first tap only asks for the ad
        // Idling runs what the first tap queued; only then does the second tap start
        // CameraActivity.
        shadowOf(getMainLooper()).idle();
        home.findViewById(R.id.pip_btn).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), open.getComponent().getClassName());
        // The controller is kept so the camera screen can be paused while the store is open and
        // resumed afterwards.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, open).setup();
        CameraActivity camera = controller.get();
        camera.findViewById(R.id.more_btn).performClick();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
        controller.pause();

        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        RecyclerView list = store.findViewById(R.id.store_recycler);
        // The server lists the store folders sorted by name, so child 0 is the alphabetically
        // first effect.
        await(() -> list.getChildCount() == 2);
        assertEquals("store_round", ((TextView) list.getChildAt(0).findViewById(R.id.store_name)).getText().toString());
        list.getChildAt(0).performClick();
        // The store finishes itself once the tapped effect has been downloaded.
        await(store::isFinishing);

        File folder = new File(Environment.getExternalStorageDirectory(), "Photo Editor/.pip/store_round");
        // Each of the four files must exist and be non-empty; a missing file has length 0 and
        // fails, with its name as the message.
        for (String file : new String[] {"thumb.png", "mask.png", "source.png", "info.json"}) {
            assertTrue(file, new File(folder, file).length() > 0);
        }
        assertEquals("store_round", CameraActivity.path);

        // Resuming re-runs the camera's resume path, which is where the new effect is expected to
        // appear in effectItemArrayList.
        controller.resume();
        String parent = folder.getAbsolutePath();
        await(() -> camera.effectItemArrayList.stream().anyMatch(item -> item.getParentName().equals(parent)));
        await(() -> camera.effectItem.getRight() > 0); // its info.json read
        assertEquals(parent, camera.effectItem.getParentName());
        assertTrue(camera.effectItem.isHasSource());
        assertEquals(108, camera.effectItem.getRight());
    }
}

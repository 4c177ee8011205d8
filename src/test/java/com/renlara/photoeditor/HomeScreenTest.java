/*
 * Each test starts OptionScreen and drains its permission request from the started queue, so later
 * reads see only what clicks start. Clicks on the tools are gated: the first click shows the wait
 * layout and starts nothing, and once the main looper is idled the wait is hidden and clicks open
 * screens. One unlock opens every tool: after unlocking with pip_btn, the selfie, insta and paint
 * buttons open at once, and after app_1, app_2 does. The tests cover the visible tools and banner,
 * the server-fed app strip, store links with their web fallback, the exit dialog and the
 * permission request.
 */
package com.renlara.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;


import com.renlara.photoeditor.host.LocalServer;
import com.renlara.photoeditor.insta.EditorActivity;
import com.renlara.photoeditor.paintlab.ImagePickerActivity;
import com.renlara.photoeditor.pip.CameraActivity;
import com.renlara.photoeditor.selfie.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home screen, OptionScreen: the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** Starts the app; the permission request it opens is taken off the started list. */
    static OptionScreen start() {
        OptionScreen home = Robolectric.buildActivity(OptionScreen.class).setup().get();
        // getNextStartedActivity removes the intent it returns; without this, the assertNull after
        // the first tool click would see the permission request.
        shadowOf(home).getNextStartedActivity();
        return home;
    }

    /** The first tap of a tool only asks for the interstitial; its failure unlocks the tools. */
    static void unlock(OptionScreen home, int tool) {
        // Idling lets the outcome of the click's request run, which hides the wait and opens the
        // gate.
        home.findViewById(tool).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsWithItsSixToolsAndBanner() {
        OptionScreen home = start();
        // isShown needs each ancestor visible too, so this proves the buttons are on screen, not
        // just present.
        int[] tools = {R.id.addtext_btn, R.id.insta_btn, R.id.paint_btn, R.id.pip_btn, R.id.selfie_btn, R.id.rate_it};
        for (int tool : tools) {
            assertTrue(home.findViewById(tool).isShown());
        }
        assertTrue(home.findViewById(R.id.adView).isShown());
    }

    @Test
    public void moreAppsStripShowsTheListedAppsAndOpensTheirStorePages() throws Exception {
        // The server is started before the screen is built, and the loop waits at most 100 times
        // 50 ms for the strip to show.
        LocalServer.start();
        OptionScreen home = start();
        for (int i = 0; i < 100 && home.appLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The list's entry for this app itself is left out.
        assertEquals("Selfie Plus", home.text_1.getText().toString());
        // The second slot shows the next app in the list's order.
        assertEquals("Photo Resizer", home.text_2.getText().toString());
        unlock(home, R.id.app_1);
        home.app_1.performClick();
        assertEquals("market://details?id=com.renlara.selfieplus", shadowOf(home).getNextStartedActivity().getDataString());
        // No second unlock is needed: the gate opened by app_1 covers app_2 as well.
        home.app_2.performClick();
        assertEquals("market://details?id=com.renlara.resizer", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void firstTapOnlyRequestsTheAdThenEachToolOpensItsScreen() {
        OptionScreen home = start();
        home.findViewById(R.id.pip_btn).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.wait_layout).getVisibility());
        // Nothing was started by the gated click.
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.findViewById(R.id.wait_layout).getVisibility());

        int[] tools = {R.id.pip_btn, R.id.selfie_btn, R.id.insta_btn, R.id.paint_btn};
        Class<?>[] screens = {CameraActivity.class, MainActivity.class, EditorActivity.class, ImagePickerActivity.class};
        // The two arrays are read by the same index, so each button pairs with the screen at the
        // same position; keep them the same length and order.
        for (int i = 0; i < tools.length; i++) {
            home.findViewById(tools[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void rateOpensThisAppsStorePageElseTheWebPage() {
        OptionScreen home = start();
        unlock(home, R.id.rate_it);
        home.findViewById(R.id.rate_it).performClick();
        // With activity checking off the market intent is recorded even though nothing here
        // handles it.
        assertEquals("market://details?id=com.renlara.photoeditor", shadowOf(home).getNextStartedActivity().getDataString());

        // With no store app installed the market link has no handler, so the web page opens.
        Intent web = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://play.google.com/store/apps/details?id=com.renlara.photoeditor"));
        // Only the web intent gets a resolving activity, so once checking is on the market intent
        // fails and the screen's fallback to the web link is started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        home.findViewById(R.id.rate_it).performClick();
        assertEquals(web.getDataString(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void backAsksBeforeLeaving() {
        OptionScreen home = start();
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.no_btn).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        // Back again opens a new dialog, which getLatestDialog now returns.
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void asksForCameraAndStorageOnStartUnlessGranted() {
        OptionScreen home = start();
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        // Storage is asked first and camera second.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        assertEquals(Manifest.permission.CAMERA, asked[1]);
        assertFalse(home.havePermission);
        // The screen's own request code is passed back, and 0 is PackageManager.PERMISSION_GRANTED
        // for both entries.
        home.onRequestPermissionsResult(home.codeRequest, asked, new int[]{0, 0});
        assertTrue(home.havePermission);

        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        OptionScreen granted = start();
        assertNull(shadowOf(granted).getLastRequestedPermission());
        assertTrue(granted.havePermission);
    }
}

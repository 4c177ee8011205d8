/*
 * Boots the home screen with native graphics, waits for its more-apps strip, then lays out the
 * window, prints each visible label and saves a PNG of it. The test method asserts nothing, so a
 * screen whose strip never fills is still printed and written.
 */
package com.renlara.photoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlara.photoeditor.host.LocalServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would: OptionScreen launched under Robolectric (the host here) with the
 * local server up; prints what the screen shows and writes target/start-screen.png. Not part of the
 * test suite; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        LocalServer.start();
        OptionScreen home = Robolectric.buildActivity(OptionScreen.class).setup().get();
        // Polls at most 100 times, 100 ms apart, about ten seconds in all; it stops once appLayout
        // is visible but never fails if it stays hidden.
        for (int i = 0; i < 100 && home.appLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            // Idling runs the tasks posted to the main looper, so results handed to the UI thread
            // are applied between polls.
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = home.getWindow().getDecorView();
        // Measuring again at the window's own size and then laying out gives views shown during
        // the wait their sizes before printing and drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        print(root);
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen written to " + out.getAbsolutePath());
    }

    /**
     * Walks the tree depth first; isShown is false when the view or any ancestor is not visible,
     * so a hidden group is skipped whole, and button labels print as well.
     */
    static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Screen shows: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

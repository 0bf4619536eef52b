/*
 * Opens the activity that the package manager's launch intent names, checks that it is
 * RegisterActivity and shows the sign-in/sign-up text, and then draws its window into
 * target/launcher.png. The texts come from a depth-first walk of the window's view tree. The
 * native graphics mode lets the draw produce real pixels.
 */
package com.lanterix.tanghulu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterix.tanghulu.activity.home.RegisterActivity;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher the manifest names opens, shows its texts, and is saved as target/launcher.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest extends JobTest {

    @Test
    public void launcherShowsThePhoneScreen() throws Exception {
        // The intent is resolved from the manifest's launcher entry rather than built for a class,
        // so a change to which activity the manifest marks as launcher fails the class assertion
        // below.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lanterix.tanghulu");
        Activity screen = open(launch);
        assertEquals(RegisterActivity.class, screen.getClass());
        List<String> texts = new ArrayList<String>();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("launcher shows: " + texts);
        assertTrue(texts.contains("登录/注册"));
        View root = screen.getWindow().getDecorView();
        // Before layout the decor view can measure 0×0, and Bitmap.createBitmap throws on a zero
        // dimension, so each side is at least 1 pixel.
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory. Try-with-resources closes the stream even
        // if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View v, List<String> texts) {
        // isShown also checks the ancestors, so text inside a hidden container is left out.
        if (v instanceof TextView && v.isShown()) {
            String t = ((TextView) v).getText().toString().trim();
            // Labels that are blank after trimming are skipped, so the printed list only holds
            // readable texts.
            if (!t.isEmpty())
                texts.add(t);
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), texts);
    }
}

package com.lanterix.tanghulu.personal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;


import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** The picture picker's other side: the gallery or camera app answering the host's request, as Android would. */
final class Pictures {
    private Pictures() {
    }

    /** Taps "从相册选取" in the open picker dialog; the gallery returns a new picture of this colour. */
    static File fromGallery(Activity host, int color) throws Exception {
        tap("从相册选取");
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        File f = write(new File(host.getCacheDir(), System.nanoTime() + ".png"), color);
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        return f;
    }

    /** Taps "拍照"; the camera writes a picture of this colour where it was asked to. */
    static File fromCamera(Activity host, int color) throws Exception {
        tap("拍照", "照相");
        Intent shot = shadowOf(host).getNextStartedActivityForResult().intent;
        File f = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        f.getParentFile().mkdirs();
        write(f, color);
        shadowOf(host).receiveResult(shot, Activity.RESULT_OK, null);
        return f;
    }

    /** Taps the button of the open picker dialog that reads one of these texts. */
    private static void tap(String... texts) {
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Arrays.asList(texts));
        v.performClick();
    }

    private static View find(View v, List<String> texts) {
        if (v instanceof Button && texts.contains(((Button) v).getText().toString()))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), texts);
            if (found != null)
                return found;
        }
        return null;
    }

    static File write(File f, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The colour in the middle of a bitmap. */
    static int colour(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2) | Color.BLACK;
    }
}

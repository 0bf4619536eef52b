package com.lanterix.tanghulu.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

/**
 * Down-sampled decoding of picked pictures.
 */
public class PictureUtil {

    /** The picture at path, decoded at about 480x800 or larger, for upload; null if it can't be read. */
    public static Bitmap getSmallBitmap(String path) {
        return decode(path, 480, 800);
    }

    /** A smaller decode of the picture at path, for the thumbnails of the picked pictures. */
    public static Bitmap get2SmallBitmap(String path) {
        return decode(path, 240, 400);
    }

    /** Lets the media scanner add the file to the gallery. */
    public static void galleryAddPic(Activity activity, String path) {
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // path must be a file path, not a content uri.
        scan.setData(Uri.fromFile(new File(path)));
        activity.sendBroadcast(scan);
    }

    /** Decodes with the largest power-of-two sample size that keeps both sides at least reqWidth x reqHeight. */
    private static Bitmap decode(String path, int reqWidth, int reqHeight) {
        // First pass reads only the size, so no pixels are allocated for the full picture.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Halves while both sides still reach the request, e.g. 3000x4000 for 480x800: sample 4
        // gives 750x1000, and 8 would give 375 wide. A file that can't be read reports no size, so
        // sample stays 1 and the decode below returns null.
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}

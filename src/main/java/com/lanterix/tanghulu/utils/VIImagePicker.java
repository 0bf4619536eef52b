/*
 * Lets an Activity pick an image from the gallery or take one with the camera, then hands the
 * resulting Bitmap and a file path to a DoComplete callback. A caller gets an instance, then calls
 * a start overload, which stores the Activity and callback and shows a dialog with gallery and
 * camera buttons; these launch activities for result with request code 6, 4 or 1. The host
 * Activity must forward its own onActivityResult here, where codes 1, 6 and 7 are turned into a
 * Bitmap and delivered through saveMyBitmap. The file path lives in a static field, so all
 * instances share it and it survives from the camera launch to its result.
 */
package com.lanterix.tanghulu.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanterix.tanghulu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class VIImagePicker {
    /**
     * Path of the image being handled; it is set before the camera launch so the code 1 result
     * knows where the photo was written, and reset for gallery and crop results.
     */
    private static String currentFilePath ;
    /**
     * Receiver of each finished Bitmap; set by start and required by saveMyBitmap.
     */
    private DoComplete callback;

    /**
     * Activity that shows the dialog, launches the intents and runs the MediaStore query; null
     * until start is called.
     */
    private Activity initFrom;
    /**
     * When true, the gallery button uses ACTION_GET_CONTENT with request code 4 instead of
     * ACTION_PICK with code 6; only the four-argument start sets it.
     */
    private boolean is_Crop = false;

    /**
     * Package-private, so outside code obtains instances through instance().
     */
    VIImagePicker() {

    }

    /**
     * Must be called from the host Activity's onActivityResult. Dispatches on request code: 6 is a
     * gallery pick, 7 a crop result with the bitmap in the "data" extra, and 1 a camera capture
     * written to currentFilePath. Other codes do nothing here, and resultCode is not read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 读取相册缩放图片

        if (requestCode == 6 && data != null) {
            //自带相册
            String picturePath = data.getData().getPath();
            // The URI's own path is kept when it ends in a known image extension; otherwise the
            // file path is looked up in MediaStore through uri2string.
            if (!this.checkPic(picturePath)) {
                picturePath = uri2string(data.getData());
            }
            try {
                // Registers the file with the gallery, then loads a scaled-down Bitmap; only a
                // non-null Bitmap updates currentFilePath and is delivered.
                PictureUtil.galleryAddPic(initFrom, picturePath);
                Bitmap	smallBitmap = PictureUtil.getSmallBitmap(picturePath);
                if (smallBitmap != null) {
                    currentFilePath = picturePath;
                    saveMyBitmap(smallBitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //裁剪返回
        if (requestCode == 7) {
            // Without intent data there is no bitmap to save, so the method returns.
            if (data == null) {
                return;
            }
            Bitmap smallBitmap = data.getParcelableExtra("data");
            // Crop output goes to a cache folder on external storage, in a file named by the
            // current time in milliseconds plus ".jpg".
            File temp = new File(Environment.getExternalStorageDirectory()
                    .getPath() + "/yourAppCacheFolder/");

            if (!temp.exists()) {
                // mkdir creates only this last folder level.
                temp.mkdir();
            }

            File tempFile = new File(temp.getAbsolutePath() + "/"
                    + Calendar.getInstance().getTimeInMillis() + ".jpg");

            if (smallBitmap != null) {
                // The path is set before writing so the callback receives the file the JPEG is
                // saved to, at quality 100.
                currentFilePath = tempFile.getAbsolutePath();
                try {
                    FileOutputStream out = new FileOutputStream(tempFile);
                    smallBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    // The stream is closed before the callback so the file is complete; an
                    // IOException skips the callback and prints the stack trace.
                    out.close();
                    saveMyBitmap(smallBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }






        if ( requestCode == 1) {
            // The camera writes its photo to external storage, so any storage state other than
            // "mounted" shows a toast and delivers nothing.
            if (!Environment.getExternalStorageState().equals("mounted")) {
                showToastMessage("sd卡不可用");
            } else {
                try {
                    PictureUtil.galleryAddPic(initFrom, currentFilePath);
                    Bitmap smallBitmap = PictureUtil
                            .getSmallBitmap(currentFilePath);
                    if (smallBitmap != null) {
                        // The saved photo's EXIF orientation gives the rotation to apply: for
                        // example ORIENTATION_ROTATE_90 turns the scaled bitmap by 90 degrees
                        // before it is delivered.
                        int degree = readPictureDegree(currentFilePath);
                        Bitmap rotatedBitmap = rotatingImageView(degree,
                                smallBitmap);
                        saveMyBitmap(rotatedBitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

    }


    //弹出提示
    private void showToastMessage(String string) {
        Toast.makeText(initFrom, string, Toast.LENGTH_LONG).show();
    }


    /**
     * 通过uri获取到图片路径
     *
     * @param uri
     * @return
     */
    private String uri2string(Uri uri) {
        // Queries the DATA column for the URI through managedQuery and returns that column's value
        // from the first row.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = initFrom.managedQuery(uri, proj, null, null,
                null);
        int actual_image_column_index = actualimagecursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();
        String img_path = actualimagecursor
                .getString(actual_image_column_index);
        return img_path;
    }



    /**
     * Returns a new Bitmap of the whole source rotated by angle degrees, with filtering on; the
     * result takes the rotated bounds, so turning a 400x300 bitmap by 90 gives 300x400.
     */
    public Bitmap rotatingImageView(int angle, Bitmap bitmap) {
        //旋转图片 动作
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Reads the EXIF orientation tag and converts it to degrees: 90, 180 or 270 for the matching
     * rotate values, and 0 for normal, any other value, a missing tag or a read failure.
     */
    public int readPictureDegree(String path) {
        int degree = 0;
        try {
            //图片旋转处理
            ExifInterface exifInterface=new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree=90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree=180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree=270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }




    //检查是否是图片类型
    public boolean checkPic(String string) {
        // Checks only the suffix, and only in the listed letter cases: "a.JPG" passes, but "a.Jpg"
        // and "a.JPEG" do not.
        if (string.endsWith(".jpg") || string.endsWith(".png")
                || string.endsWith(".jpeg")
                || string.endsWith(".bmp") || string.endsWith(".gif") || string.endsWith(".PNG") || string.endsWith(".GIF") || string.endsWith(".JPG")) {
            return true;
        }
        return false;
    }




    /**
     * 保存方法
     *
     * @throws IOException
     */
    private void saveMyBitmap(Bitmap bm) throws IOException {
        // Delivers the bitmap together with the current value of the shared currentFilePath; if no
        // callback is set, an IllegalArgumentException is thrown instead.
        if (callback == null) {
            throw new IllegalArgumentException("回调函数不能为空");
        }
        callback.complete(bm, currentFilePath);
    }


    /**
     * Each call returns a fresh instance, but currentFilePath stays shared through the static
     * field.
     */
    public static VIImagePicker instance() {
        VIImagePicker image = new VIImagePicker();
        return image;
    }

    /**
     * Stores the Activity and callback for later results, then shows a default AlertDialog with
     * the two-button layout built in code; the content is set after show so the dialog's own
     * content setup does not replace it.
     */
    public void start(Activity initFrom, DoComplete callback) {
        this.callback = callback;
        this.initFrom = initFrom;
        final AlertDialog dialog = new AlertDialog.Builder(initFrom).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(getDialog(initFrom, dialog));
    }

    @SuppressLint("NewApi")
    public void start(Activity initFrom, int resource, DoComplete callback) {
        this.callback = callback;
        this.initFrom = initFrom;
        final AlertDialog dialog = new AlertDialog.Builder(initFrom, R.style.Dialog_Fullscreen).create();

        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(getDialog(initFrom, dialog, resource));
    }

    @SuppressLint("NewApi")
    public void start(Activity initFrom, int resource, boolean isCrop, DoComplete callback) {
        this.callback = callback;
        this.initFrom = initFrom;
        this.is_Crop = isCrop;
        final AlertDialog dialog = new AlertDialog.Builder(initFrom, R.style.Dialog_Fullscreen).create();

        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(getDialog(initFrom, dialog, resource));
    }




    /**
     * Inflates layoutId and wires its three buttons: gallery and camera each launch their intent
     * first and then dismiss the dialog, and cancel only dismisses it.
     */
    private View getDialog(Activity activity, final AlertDialog dialog, int layoutId) {
        View view = View.inflate(activity, layoutId, null);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btn_gallery = (Button) view.findViewById(R.id.btn_gallery);
        Button btn_shot = (Button) view.findViewById(R.id.btn_shot);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        /**
         * 点击从相册选取的响应
         */
        btn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGalleryClick();
                dialog.dismiss();
            }
        });

        /**
         * 点击照相的响应
         */
        btn_shot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShotClick();
                dialog.dismiss();
            }
        });

        return view;
    }

    /**
     * 从相册选取图片
     */
    private void onGalleryClick() {
        // Without crop, an ACTION_PICK over external images starts with code 6, which
        // onActivityResult handles; with crop, ACTION_GET_CONTENT for any image type starts with
        // code 4.
        if (!is_Crop) {
            Intent intent2 = new Intent(Intent.ACTION_PICK, null);

            intent2.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            initFrom.startActivityForResult(intent2, 6);
        }else{
            Intent intent = new Intent();
            /* 开启Pictures画面Type设定为image */
            intent.setType("image/*");
            /* 使用Intent.ACTION_GET_CONTENT这个Action */
            intent.setAction(Intent.ACTION_GET_CONTENT);
            /* 取得相片后返回本画面 */
            initFrom.startActivityForResult(intent, 4);

        }



    }


    /**
     * Builds the dialog content in code for the two-argument start: a vertical LinearLayout 200dp
     * wide with 10dp padding and a partly transparent white background, holding gallery and camera
     * buttons that share one set of layout params and no cancel button.
     */
    private View getDialog(Activity activity, final AlertDialog dialog) {
        int dp10 = Utils.dip2px(activity, 10);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(Utils.dip2px(activity, 200f), ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(lp);
        linearLayout.setPadding(dp10, dp10, dp10, dp10);
        linearLayout.setBackgroundColor(Color.parseColor("#bbffffff"));

        Button select_from_gallery = new Button(activity);
        select_from_gallery.setText("从相册选取");
        select_from_gallery.setTextSize(14);
        select_from_gallery.setTextColor(Color.parseColor("#666666"));
        select_from_gallery.setLayoutParams(lp);

        Button select_from_shot = new Button(activity);
        select_from_shot.setText("照相");
        select_from_shot.setTextSize(14);
        select_from_shot.setTextColor(Color.parseColor("#666666"));
        select_from_shot.setLayoutParams(lp);


        /**
         * 点击从相册选取的响应
         */
        select_from_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGalleryClick();
                dialog.dismiss();
            }
        });

        /**
         * 点击照相的响应
         */
        select_from_shot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShotClick();
                dialog.dismiss();
            }
        });

        // The order of addView places gallery above camera.
        linearLayout.addView(select_from_gallery);
        linearLayout.addView(select_from_shot);
        return linearLayout;
    }

    /**
     * 照相的点击事件
     */
    private void onShotClick() {
        // Makes sure the IMG_TEMP folder exists on external storage so the camera app can write
        // there; mkdir creates only this one level.
        File f = new File(Environment.getExternalStorageDirectory()
                + "/IMG_TEMP/");
        if (!f.exists()) {
            f.mkdir();
        }

        // The target path is chosen and stored before launch, because the code 1 branch of
        // onActivityResult reads the photo from currentFilePath rather than from the result
        // intent.
        currentFilePath = Environment.getExternalStorageDirectory()
                + "/IMG_TEMP/" + System.currentTimeMillis() + ".jpg";
        Intent intent1 = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT tells the camera app to write the full-size photo to this file URI.
        intent1.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(currentFilePath)));
        initFrom.startActivityForResult(intent1, 1);
    }

    /**
     * Receives each delivered bitmap with currentFilePath as it stood at delivery: the saved JPEG
     * for a crop result, and the source or photo file for gallery and camera results.
     */
    public interface DoComplete {
        void complete(Bitmap result, String path);
    }
}

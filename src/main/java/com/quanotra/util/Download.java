/*
 * Downloads a file to a given path behind a modal progress dialog and reports the result through a
 * DownloadResp callback. download shows the dialog and starts a worker thread running
 * getFileFromServer. That thread posts SUCCEEDED or FAILED to a Handler, which dismisses the
 * dialog and calls the callback. The cancel flag and the dialog are static, so all instances share
 * them.
 */
package com.quanotra.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.bririvo.kits.Apps;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.nutz.lang.Lang;

public class Download {

    private static final int FAILED = 1;
    private static final int SUCCEEDED = 2;
    /**
     * The worker loop reads this flag and the cancel button clears it. getFileFromServer resets it
     * to true when it finishes, so the next download starts uncancelled.
     */
    private static boolean continueDownload = true;

    public static Download init(){
        return new Download();
    }

    /** 文件下载回调 **/
    public interface DownloadResp {
        public void success(String filepath);

        public void fail();
    }

    DownloadResp mResp;
    static File fileDownloaded;
    static ProgressDialog mpDialog;

    @SuppressLint("HandlerLeak")
    public void download(Context mContext, final String url,
                         final String filepath, DownloadResp resp) {
        mResp = resp;
        final File file = new File(filepath);
        // An existing file counts as already downloaded. success runs at once on the caller's
        // thread, and no dialog or thread is created.
        if (file.exists()) {
            resp.success(file.getAbsolutePath());
        } else {
            // ～～声明将要用到的匿名Handler类，用于结束进度对话框，显示更新结果～～
            // ～～生成一个进度对话框～～
            mpDialog = new ProgressDialog(mContext);
            // ～～设置进度条风格，风格为水平进度条～～
            mpDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // ～～设置ProgressDialog 标题～～
            mpDialog.setTitle("提示");
            // ～～设置ProgressDialog 提示信息～～
            mpDialog.setMessage("正在下载中，请稍后");
            // ～～设置ProgressDialog 的进度条是否不明确～～
            mpDialog.setIndeterminate(false);
            // ～～设置ProgressDialog 是否可以按退回按键取消～～
            mpDialog.setCancelable(false);
            mpDialog.setProgress(0);
            mpDialog.incrementProgressBy(1);
            // These are starting values; getFileFromServer later sets the max to the body size in
            // kilobytes.
            mpDialog.setMax(100);
            mpDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消下载",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The worker notices the flag only after its next chunk. It then fails
                            // and posts FAILED, which dismisses the dialog and calls fail through
                            // the handler.
                            continueDownload = false;
                            dialog.cancel();
                            mResp.fail();
                        }
                    });
            // ～～让ProgressDialog显示～～
            mpDialog.show();

            // The Handler is created with no Looper argument, so it binds to the calling thread's
            // Looper and its callbacks run there. download must therefore be called from a thread
            // that has a Looper, such as the main thread.
            final Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case FAILED:
                            mpDialog.dismiss();
                            mResp.fail();

                            break;
                        case SUCCEEDED:
                            mpDialog.dismiss();
                            mResp.success(file.getAbsolutePath());
                            break;
                    }
                    super.handleMessage(msg);
                }
            };

            new Thread() {
                public void run() {
                    // Network and file work run on this thread; only the result crosses back via
                    // the handler.
                    boolean result = getFileFromServer(mpDialog, url, filepath);
                    if (result)
                        mHandler.sendEmptyMessage(SUCCEEDED);
                    else if (!result) {
                        mHandler.sendEmptyMessage(FAILED);
                    }
                }
            }.start();
        }
    }


    private String getEncodeUrl(String imageUrl) throws Exception {
        URL url = new URL(imageUrl);
        return String.format("%s://%s:%s%s", url.getProtocol(), url.getHost(),
                url.getPort() == -1 ? url.getDefaultPort() : url.getPort(),
                URLEncoder.encode(url.getPath(), "UTF-8"))
                .replace("%2F", "/");
    }

    private boolean getFileFromServer(ProgressDialog pd, String downloadUrl,
                                      String filePath) {
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        InputStream is = null;

        try {
            // Without mounted external storage, it returns false without touching the network.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                URL url = null;
                // A value with a scheme is treated as a full URL. Anything else is encoded whole
                // and appended to the base from Apps.imageUrl().
                if (downloadUrl.contains("://"))
                    url = new URL(getEncodeUrl(downloadUrl));
                else
                    url = new URL(Apps.imageUrl()
                            + URLEncoder.encode(downloadUrl, "UTF-8"));
                HttpURLConnection conn = (HttpURLConnection) url
                        .openConnection();
                conn.setConnectTimeout(5 * 1000);
                // Progress is counted in kilobytes. A 2,500,000-byte body gives a max of 2441, and
                // each chunk sets progress to total / 1024.
                pd.setMax(conn.getContentLength() / 1024);
                is = conn.getInputStream();
                File file = new File(filePath);
                file.createNewFile();
                fos = new FileOutputStream(file);
                bis = new BufferedInputStream(is);

                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    pd.setProgress(total / 1024);
                    try {
                        // Cancellation is checked after each written chunk. The thrown exception
                        // reaches the outer catch, which removes the partial file.
                        if (!continueDownload) {
                            conn.disconnect();
                            throw Lang.makeThrow("用户取消下载");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
                }
            } else {
                // 没有存储卡时不下载
                return false;
            }

            return true;
        } catch (Exception e) {
            // Any failure, including cancellation, deletes what was written, so the exists check
            // in download will not treat a partial file as complete.
            new File(filePath).delete();
            return false;
        } finally {
            try {
                // The flag is reset first so it is restored even if a stream close throws.
                continueDownload = true;
                fos.close();
                bis.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除单个文件
     * @param   filePath    被删除文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String filePath) {
        boolean flag = false;
        File file = new File(filePath);
        // Returns true whenever a regular file was found and a delete was attempted; the result of
        // delete itself is not checked.
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }
        return flag;
    }


    /**
     * 删除文件夹以及目录下的文件
     * @param   filePath 被删除目录的文件路径
     * @return  目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String filePath) {
        boolean flag = false;
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        // Subdirectories are removed by recursion first. The first failure stops the loop, so the
        // directory itself is then not deleted.
        File[] files = dirFile.listFiles();
        //遍历删除文件夹下的所有文件(包括子目录)
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                //删除子文件
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) break;
            } else {
                //删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前空目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }
}

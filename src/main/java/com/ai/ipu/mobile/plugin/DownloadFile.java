/*
 * Downloads one file at a time from a URL into a directory under the app's download location and
 * reports "0" or "1" through the plugin callback. downloadFile validates the target directory,
 * marks a download as running and starts a background task that streams the URL into a file named
 * after the last URL segment. Toasts are posted to the UI thread from any thread.
 */
package com.ai.ipu.mobile.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.DirectionUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;

/**
 * 下载文件处理的插件
 */
public class DownloadFile extends Plugin {
    /**
     * Rejects a new download while one is running. It is set by the call that starts one and
     * cleared in finally, so a failed download does not block later ones.
     */
    private volatile boolean isLoading = false;
    /**
     * Relative directory reused by later calls that pass no directory, since each accepted call
     * overwrites it.
     */
    String relDirPath = "download";

    public DownloadFile(IIpuMobile ipuMobile) {
        super(ipuMobile);
    }

    /**
     * 下载文件，无返回值
     *
     * @param params [下载地址, 保存目录]
     */
    public void downloadFile(JSONArray params) {
        // A second request while one runs gets only a toast and no callback.
        if (isLoading) {
            toast(context, "正在下载中");
        } else {
            //下载地址
            String downloadUrl = params.optString(0);
            //文件存放目录
            String dirPath = (TextUtils.isEmpty(params.optString(1)) || params.optString(1).equalsIgnoreCase("null"))
                    ? relDirPath : params.optString(1);
            // Rejects any ".." path segment so the relative path cannot climb out of the base
            // directory.
            if (hasParentSegment(dirPath)) {
                toast(context, "下载异常，保存失败！");
                callback("1");
                return;
            }
            // Updated only after validation, so a rejected path never becomes the default for
            // later calls.
            relDirPath = dirPath;
            isLoading = true;
            // The true argument is passed to DirectionUtil along with the relative path.
            String localDirPath = DirectionUtil.getInstance(context).getDirection(relDirPath, true);
            downloadFileAsync(context, downloadUrl, localDirPath);
        }
    }

    /**
     * Splits on both slash kinds: "a/../b" gives a, .., b and returns true, while "a..b" stays one
     * segment and returns false.
     */
    private static boolean hasParentSegment(String path) {
        for (String part : path.split("[/\\\\]")) {
            if ("..".equals(part.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 异步下载文件
     *
     * @param context
     * @param downloadUrl
     * @param localDirPath
     */
    private void downloadFileAsync(final Activity context, final String downloadUrl, final String localDirPath) {
        // Runs on an AsyncTask so the network and file work stay off the UI thread.
        new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(String... strings) {
                try {
                    downloadFile(context, downloadUrl, localDirPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    toast(context, "下载异常，保存失败！");
                    callback("1");
                    return false;
                } finally {
                    // Cleared before the callback is sent, so the page may start a new download as
                    // soon as it hears the result.
                    isLoading = false;
                }
                // Also reached when the file already existed and nothing was downloaded, so "0"
                // does not always mean new data.
                callback("0");
                return true;
            }
        }.execute();
    }

    /**
     * 下载文件
     *
     * @param context
     * @param downloadUrl
     * @param localDirPath
     * @throws Exception
     */
    private void downloadFile(Activity context, String downloadUrl, String localDirPath) throws Exception {
        File fileDir = new File(localDirPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // Name is everything after the last slash, query included: ".../x/a.pdf?v=1" gives
        // "a.pdf?v=1"; a URL ending in "/" gives an empty name, whose path is the directory
        // itself, so it is reported as existing.
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
        String filePath = localDirPath + "/" + fileName;
        File file = new File(filePath);
        if (file.exists()) {
            toast(context, "文件已存在");
            return;
        }
        // Both streams are closed by try-with-resources before the catch runs.
        try (InputStream in = getInByUrlConn(downloadUrl); FileOutputStream fos = new FileOutputStream(file)) {
            byte[] data = new byte[1024];
            int count;
            while ((count = in.read(data)) != -1) {
                fos.write(data, 0, count);
            }
            fos.flush();
        } catch (Exception e) {
            // A partial file would be taken for an existing one by the next download.
            file.delete();
            throw e;
        }
        //通知系统更新多媒体文件状态
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The media scanner broadcast makes the new file visible to gallery and media apps.
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
        toast(context, "下载成功,文件已保存到" + filePath);
    }

    /**
     * Uses the default URLConnection settings, with no timeouts set here.
     */
    private InputStream getInByUrlConn(String downloadUrl) throws Exception {
        URL url = new URL(downloadUrl);
        URLConnection conn = url.openConnection();
        return new BufferedInputStream(conn.getInputStream());
    }

    /**
     * Callers include the background task, so the toast is posted to the Activity's UI thread.
     */
    private void toast(final Activity context, final String msg) {
        context.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}

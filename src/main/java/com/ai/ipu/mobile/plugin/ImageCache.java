/*
 * Fetches remote images through GlideUtil's cache and tells the page where the local files are.
 * Batch requests run on a shared pool of five threads and report each URL separately as an
 * 'ipuImgDownload' JavaScript event with url and path, path empty on failure. Single requests,
 * cache clearing and saving to the album run on AsyncTask and answer through the plugin callback.
 * Saving copies the cached file into the image directory under a time-based name and asks the
 * media scanner to index it, answering "0" or "1".
 */
package com.ai.ipu.mobile.plugin;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.ai.ipu.basic.file.FileUtil;
import com.ai.ipu.basic.string.EscapeUnescape;
import com.ai.ipu.mobile.frame.IIpuMobile;
import com.ai.ipu.mobile.frame.plugin.Plugin;
import com.ai.ipu.mobile.util.DirectionUtil;
import com.ai.ipu.mobile.utils.GlideUtil;
import com.ailk.common.data.impl.DataMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class ImageCache extends Plugin {
    /**
     * Queue of callback names: setCallback appends and getCallback takes the oldest, giving ""
     * when the queue is empty.
     */
    private LinkedList<String> callbacks = new LinkedList<>();
    /**
     * Static, so all plugin instances share one pool; it is created on first use and never shut
     * down here.
     */
    private static ExecutorService threadPool;
    private static final int THREAD_POOL_SIZE = 5;

    /**
     * Checks once without the lock and again inside it, so only one pool is ever created even if
     * threads race.
     */
    private static ExecutorService getThreadPool() {
        if (threadPool == null) {
            synchronized (ImageCache.class) {
                if (threadPool == null) {
                    threadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
                }
            }
        }
        return threadPool;
    }

    public ImageCache(IIpuMobile ipumobile) {
        super(ipumobile);
    }

    public void setCallback(String callback) {
        this.callbacks.add(callback);
    }

    protected String getCallback() {
        String res = this.callbacks.poll();
        if (res == null) {
            res = "";
        }
        return res;
    }

    /**
     * 批量下载图片
     *
     * @param param 图片地址
     * @throws Exception
     */
    public void setImageWithURLs(JSONArray param) throws Exception {
        // param[0] is an array of URLs and param[1] an optional force flag; optBoolean gives false
        // when it is absent.
        JSONArray urls = param.getJSONArray(0);
        final boolean forceDownload = param.optBoolean(1);
        for (int i = 0; i < urls.length(); i++) {
            String url = urls.getString(i);
            setImageWithURLs(url, forceDownload);
        }
    }


    /**
     * Each URL becomes its own task, so results may reach the page in any order.
     */
    private void setImageWithURLs(final String url, final boolean forceDownload) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetching happens on the pool thread, so a blocking download does not hold up
                    // the caller.
                    File f = GlideUtil.getFile(context, url);
                    // Forcing deletes the cached file and asks GlideUtil for the file again.
                    if (forceDownload) {
                        f.delete();
                        f = GlideUtil.getFile(context, url);
                    }
                    DataMap data = new DataMap();
                    data.put("url", url);
                    data.put("path", Uri.fromFile(f).toString());
                    sendCallbackMsg(data.toString());
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                    // A failure still sends an event with an empty path, so the page hears back
                    // once for every URL.
                    DataMap data = new DataMap();
                    data.put("url", url);
                    data.put("path", "");
                    sendCallbackMsg(data.toString());
                }
            }
        };
        getThreadPool().execute(task);
    }

    /**
     * Builds a JavaScript call that passes the escaped DataMap text to the page's 'ipuImgDownload'
     * event.
     */
    private void sendCallbackMsg(String resultStr) {
        String callback = "(function(msg){WadeMobile.triggerEvent('ipuImgDownload',unescape(msg));})";
        // escape() also encodes newlines and single quotes, so the JS single-quoted literal
        // cannot be broken. unescape restores the text in the page.
        String js = callback + "('" + EscapeUnescape.escape(resultStr) + "')";
        Log.d(TAG, js);
        executeJs(js);
    }

    /**
     * 远程图片下载，如果存在缓存中，直接返回文件路径
     *
     * @param param 图片地址
     * @throws Exception
     */
    public void setImageWithURL(JSONArray param) throws Exception {
        String url = param.getString(0);
        final boolean forceDownload = param.optBoolean(1);
        setImageWithURL(url, forceDownload);
    }

    /**
     * The result goes through the plugin callback, not the 'ipuImgDownload' event.
     */
    public void setImageWithURL(final String url, final boolean forceDownload) throws Exception {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String path = null;
                try {
                    File file = GlideUtil.getFile(context, url);
                    if (forceDownload) {
                        file.delete();
                        file = GlideUtil.getFile(context, url);
                    }
                    // Stays null when fetching throws, so the page receives null on failure.
                    path = Uri.fromFile(file).toString();
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                }
                return path;
            }

            @Override
            protected void onPostExecute(String path) {
                // onPostExecute runs on the UI thread, where the callback is delivered.
                callback(path);
            }
        }.execute();
    }

    /**
     * 清除所有的图片缓存
     *
     * @param param 未使用
     * @throws Exception
     */
    public void clearImageCache(JSONArray param) throws Exception {
        // Clears the cache off the UI thread, then answers with a null callback once done.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                GlideUtil.clearCache(context);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                callback(null);
            }
        }.execute();
    }

    /**
     * Answers "0" when the copy succeeds and "1" on any failure, including a failed fetch.
     */
    public void saveImageToAlbum(JSONArray param) throws Exception {
        final String url = param.getString(0);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                File file = null;
                try {
                    // If fetching fails, file stays null. The FileInputStream then throws inside
                    // copyFileToSdcard, giving "1".
                    file = GlideUtil.getFile(context, url);
                } catch (Exception e) {
                    Log.w(TAG, e.getMessage(), e);
                }
                // The suffix comes from the URL, not from the cached file.
                return copyFileToSdcard(file, getSuffix(url));
            }

            @Override
            protected void onPostExecute(Boolean success) {
                callback(success ? "0" : "1");
            }

        }.execute();
    }

    /**
     * 获得指定url图片文件的后缀名
     *
     * @param url
     * @return
     */
    protected String getSuffix(String url) {
        // When FileUtil finds no extension (null or empty), the saved image gets the suffix "jpg".
        String res = FileUtil.getFileExtension(url);
        if (res == null || res.isEmpty()) {
            res = "jpg";
        }
        return res;
    }

    /**
     * Creates the target directory when missing and returns false if that fails; any other
     * exception also gives false.
     */
    private boolean copyFileToSdcard(File file, String suffix) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            String dir = DirectionUtil.getInstance(context).getImageDirection(true);
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                boolean res = dirFile.mkdirs();
                if (!res) {
                    return false;
                }
            }
            // Name is 17 digits of local time down to milliseconds, a dot and the suffix.
            String fileName = generateFileName(suffix);
            String path = FileUtil.connectFilePath(new String[]{dir, fileName});
            FileUtil.writeFile(in, path);
            // Scanning runs only after the write succeeds, so failed copies are never indexed.
            notifyMediaScanner(path);
            return true;
        } catch (Exception e) {
            Log.w(TAG, e.getMessage(), e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        }

    }

    private void notifyMediaScanner(String path) {
        File f = new File(path);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));     // 通知图库更新
    }

    /**
     * 根据当前时间生成文件名
     *
     * @param suffix
     * @return
     */
    private String generateFileName(String suffix) {
        // Names have millisecond resolution, so two saves in the same second get different paths.
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // A new SimpleDateFormat each call avoids sharing one formatter, which is not thread-safe,
        // across threads.
        return format.format(new Date()) + "." + suffix;
    }
}

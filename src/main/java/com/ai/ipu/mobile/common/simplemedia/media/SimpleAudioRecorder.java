/*
 * Records microphone audio into timestamped .3gp files in one directory and can open a recording
 * in an external player. start builds, prepares and starts a new MediaRecorder and marks the
 * recorder as recording; stop stops it if recording and always releases it. A failed start
 * releases the recorder and rethrows, so the instance can try again.
 */
package com.ai.ipu.mobile.common.simplemedia.media;

import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * 音频录音工具类.
 * <p/>
 * 调用start()开始录音, 调用stop()结束录音并释放资源,
 * 录音文件以.3gp格式保存在指定目录下.
 */
public class SimpleAudioRecorder {

    /**
     * 音频文件存储位置
     */
    private File storageDir;

    /**
     * 音频文件名前缀
     */
    private String NAME_PRE = "sr";

    /**
     * 当前录制的文件位置
     */
    private File storageFile;

    /**
     * True only between a successful start and the next stop; repeated start calls while true do
     * nothing.
     */
    private boolean isRecord;

    /**
     * A new recorder is created on each start; release does not clear this field.
     */
    private MediaRecorder mediaRecorder;

    /**
     * 创建录音器
     *
     * @param storageDir 录音文件存储目录
     */
    public SimpleAudioRecorder(File storageDir) {
        // mkdirs failure is not checked, so a missing directory shows up later as a failure in
        // prepare.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        this.storageDir = storageDir;
    }

    /**
     * 开始录制,录制完成需调用stop()
     *
     * @throws IOException
     * @throws IllegalStateException
     */
    public void start() throws IllegalStateException, IOException {
        if (!isRecord) {
            mediaRecorder = new MediaRecorder();
            // 这一步事实上并未录音
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

            // 设置输出格式和编码, 须在设置音频源之后按顺序调用
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            // Name is the prefix plus the current millisecond time, e.g. sr123456789.3gp, so each
            // start gets its own file.
            storageFile = new File(storageDir, NAME_PRE
                    + System.currentTimeMillis() + ".3gp");

            mediaRecorder.setOutputFile(storageFile.getAbsolutePath());

            // If prepare or start throws, the recorder is released and isRecord stays false, so a
            // later start builds a new recorder.
            try {
                mediaRecorder.prepare();
                // 当收到调用开始的消息时候,开始录制
                mediaRecorder.start();
            } catch (IllegalStateException | IOException e) {
                release();
                throw e;
            }
            // Set only after start succeeds, so a failed start never leaves the flag stuck at
            // true.
            isRecord = true;
        }

    }

    /**
     * 停止录制并释放资源
     */
    public void stop() {
        // 当收到调用停止的消息时候,停止录制
        if (this.isRecord) {
            // Cleared before stop so that a failing stop, whose exception is swallowed, still
            // leaves the object ready for a new start.
            isRecord = false;
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
            }
        }
        // Runs even when not recording; before any start the field is null and the resulting
        // exception is swallowed in release.
        this.release();
    }

    /**
     * Every exception is swallowed, so calling this twice or before start has no visible effect.
     */
    public void release() {
        try {
            // 释放资源
            mediaRecorder.release();
        } catch (Exception e) {
        }
    }

    /**
     * 获得当前录制的文件,若需要获得所有文件,请使用getAllFile()
     *
     * @return
     */
    public File getCurrentFile() {
        // Null before any start; after stop it still points to the last recording.
        return this.storageFile;
    }

    /**
     * Lists every entry in the directory, not only files made by this class, and returns null if
     * the directory cannot be listed.
     */
    public File[] getAllFile() {
        return storageDir.listFiles();
    }

    public void openPlayer(Context context) {
        openPlayer(context, getCurrentFile());
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the viewer; the MIME type is fixed
     * to audio/3gpp whatever the file is.
     */
    public void openPlayer(Context context, File file) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "audio/3gpp");
        context.startActivity(intent);
    }
}

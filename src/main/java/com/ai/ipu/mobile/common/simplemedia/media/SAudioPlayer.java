/*
 * Defines the player contract that a bound audio service hands out as its Binder, and helpers that
 * bind to it. init binds the SimpleAudioPlayer service with BIND_AUTO_CREATE and returns the
 * MediaConnection, which the caller keeps and later passes to relese to unbind. On connection the
 * IBinder is cast straight to SAudioPlayer, so the service must return an SAudioPlayer instance.
 * If the listener asks for auto release, a completion listener is registered that unbinds and
 * calls onReleasing. onInited is called with the player in every case.
 */
package com.ai.ipu.mobile.common.simplemedia.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;

/**
 * 音频播放处理类
 *
 */
public abstract class SAudioPlayer extends Binder {

    /**
     * 设置播放文件
     *
     * @param file
     * @return 返回true表示存在， 返回false表示不存在
     */
    public abstract boolean setFile(File file);

    /**
     * 判断文件是否存在
     *
     * @return
     */
    public abstract boolean fileExist();

    /**
     * 从目前播放到的位置开始播放
     */
    public abstract void play();

    /**
     * 从position开始播放
     *
     * @param position
     */
    public abstract void play(int position);

    /**
     * 从position开始播放
     *
     * @param position
     */
    public abstract void play(int position, File file);

    /**
     * 暂停播放
     */
    public abstract void pause();

    /**
     * 继续播放
     */
    public abstract void keepOn();

    /**
     * 停止播放
     */
    public abstract void stop();

    /**
     * 播放完应当reset
     */
    public abstract void reset();

    /**
     * 获取当前播放位置
     *
     * @return
     */
    public abstract int getCurrentPosition();

    /**
     * 开启电话监听或关闭电话监听 false代表关闭监听 ，true代表开启监听
     */
    public abstract void openPhoneListener(boolean isOpen);

    /**
     * 设置播放完成监听.
     *
     * @param listener
     */
    @Deprecated
    public abstract void setOnCompletionListener(
            MediaPlayer.OnCompletionListener listener);

    /**
     * Returns the audio session id of the underlying playback.
     */
    public abstract int getAudioSessionId();

    /**
     * 设置播放中断监听.
     *
     * @param listener
     */
    public abstract void setOnInterruptedListener(
            SimpleAudioPlayer.OnInterrupedtListener listener);

    /**
     * Callbacks for the binding life cycle; only onInited must be implemented, and the other
     * methods default to doing nothing or to no auto release.
     */
    public static abstract class InitListener {
        public abstract void onInited(SAudioPlayer player);

        public void onReleasing() {

        }

        /**
         * When true, the connection unbinds itself after playback completes, so the caller must
         * not call relese again, since unbinding a connection that is no longer bound makes
         * unbindService throw IllegalArgumentException.
         */
        public boolean isAutoRelese() {
            return false;
        }

        /**
         * Called from onServiceDisconnected, when the bound service is lost after a connection.
         */
        public void onBindErr() {

        }
    }

    /**
     * Binding is asynchronous: the player is not ready when this returns, only when onInited
     * fires.
     */
    public static MediaConnection init(final Context context,
                                       InitListener listener) {
        final MediaConnection mediaconn = new MediaConnection(listener, context);
        Intent intent = new Intent(context, SimpleAudioPlayer.class);
        // 绑定播放服务
        context.bindService(intent, mediaconn, Context.BIND_AUTO_CREATE);
        return mediaconn;
    }

    /**
     * Takes the same MediaConnection that init returned; a different instance was never bound and
     * unbinding it throws.
     */
    public static void relese(Context context, MediaConnection mediaconn) {
        // 解绑播放服务
        context.unbindService(mediaconn);
    }

    /**
     * Keeps the listener and context so the completion callback can unbind with the same context
     * it was bound with.
     */
    public final static class MediaConnection implements ServiceConnection {
        private InitListener listener;
        private Context context;

        public MediaConnection(InitListener listener, Context context) {
            super();
            this.listener = listener;
            this.context = context;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // A service whose binder is not an SAudioPlayer fails here with ClassCastException
            // before any listener method runs.
            SAudioPlayer sap = (SAudioPlayer) service;
            // 注册播放完成后自动释放
            if (listener.isAutoRelese()) {
                // Registered before onInited so that completion is already covered when the caller
                // starts playback.
                sap.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // MediaConnection.this is needed because plain this here is the anonymous
                        // completion listener.
                        relese(context, MediaConnection.this);
                        listener.onReleasing();
                    }
                });
            }
            // 通知初始化完成
            listener.onInited(sap);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // onInited is not called again when the service reconnects unless onServiceConnected
            // fires again.
            listener.onBindErr();
        }

    }

}

/*
 * A bound service whose onBind result wraps one MediaPlayer. The prepared flag tracks whether the
 * current file is loaded. play prepares it lazily, stop and reset clear it, and setFile resets
 * only when the file changes. A phone listener, switched by openPhoneListener, pauses playing
 * during a call and tells the interrupted listener. onDestroy stops listening and releases the
 * player.
 */
package com.ai.ipu.mobile.common.simplemedia.media;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * The audio service that SAudioPlayer.init binds: onBind gives an SAudioPlayer that plays files
 * with a MediaPlayer.
 */
public class SimpleAudioPlayer extends Service {

	private static final String TAG = SimpleAudioPlayer.class.getSimpleName();

	/** Told when a phone call pauses the playing. */
	public interface OnInterrupedtListener {
		void onInterrupted();
	}

	/**
	 * One player lives as long as the service; after onDestroy releases it, it must not be used
	 * again.
	 */
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private File file;
	/** True once the current file is prepared, until stop or reset. */
	private boolean prepared;
	private OnInterrupedtListener interruptedListener;

	private final PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String phoneNumber) {
			// Ringing and an off-hook call both count; playing is only paused, so keepOn can start
			// it again.
			if (state != TelephonyManager.CALL_STATE_IDLE && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				if (interruptedListener != null) {
					interruptedListener.onInterrupted();
				}
			}
		}
	};

	private final SAudioPlayer player = new SAudioPlayer() {
		@Override
		public boolean setFile(File newFile) {
			// File.equals compares paths, so the same path keeps the prepared player and play
			// resumes instead of reloading.
			if (!newFile.equals(file)) {
				reset();
			}
			file = newFile;
			return fileExist();
		}

		@Override
		public boolean fileExist() {
			return file != null && file.exists();
		}

		@Override
		public void play() {
			try {
				// A file is prepared once; later calls only start, which also resumes after a
				// pause.
				if (!prepared) {
					// Reset returns the player to its idle state, which setDataSource needs.
					reset();
					mediaPlayer.setDataSource(file.getAbsolutePath());
					mediaPlayer.prepare();
					prepared = true;
				}
				mediaPlayer.start();
			} catch (IOException e) {
				Log.e(TAG, "cannot play " + file, e);
			}
		}

		@Override
		public void play(int position) {
			play();
			mediaPlayer.seekTo(position);
		}

		@Override
		public void play(int position, File newFile) {
			setFile(newFile);
			play(position);
		}

		@Override
		public void pause() {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		}

		@Override
		public void keepOn() {
			// After stop nothing is restarted until play prepares the file again.
			if (prepared && !mediaPlayer.isPlaying()) {
				mediaPlayer.start();
			}
		}

		@Override
		public void stop() {
			if (prepared) {
				// A stopped MediaPlayer must be prepared again, so the next play resets it and
				// reloads the file.
				mediaPlayer.stop();
				prepared = false;
			}
		}

		@Override
		public void reset() {
			mediaPlayer.reset();
			prepared = false;
		}

		@Override
		public int getCurrentPosition() {
			return mediaPlayer.getCurrentPosition();
		}

		@Override
		public void openPhoneListener(boolean isOpen) {
			TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephony.listen(phoneListener, isOpen ? PhoneStateListener.LISTEN_CALL_STATE : PhoneStateListener.LISTEN_NONE);
		}

		@Override
		public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
			mediaPlayer.setOnCompletionListener(listener);
		}

		@Override
		public int getAudioSessionId() {
			return mediaPlayer.getAudioSessionId();
		}

		@Override
		public void setOnInterruptedListener(OnInterrupedtListener listener) {
			interruptedListener = listener;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return player;
	}

	@Override
	public void onDestroy() {
		player.openPhoneListener(false);
		mediaPlayer.release();
		super.onDestroy();
	}
}

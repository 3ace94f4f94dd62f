/*
 * Plays short prompt tones held in five slots (start, stop, wait, result, error) through one
 * shared MediaPlayer. setSoundResource fills the slot table. playSound loads a slot's raw
 * resource, plays it once and blocks the caller until it stops. playWaitSound arms an 800 ms
 * countdown whose onFinish loops the tone unless stopPlay resets it first. Every use of the player
 * locks on the MediaPlayer object, and release frees the player, so it must be the last call.
 */
package com.iflytek.client.speech.impl;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;

import com.support.runtime.error.trace.crash.report.CrashReporter;
import com.iflytek.util.log.LoggingTime;

import java.io.IOException;

public class SoundManager implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	private static final String TAG = "SPEECH_SoundManager";

	public static final int TONE_START = 0;
	public static final int TONE_STOP = 1;
	public static final int TONE_WAIT = 2;
	public static final int TONE_RESULT = 3;
	public static final int TONE_ERROR = 4;

	/**
	 * Slot count matches the five TONE_ constants, so valid indexes are 0 to 4.
	 */
	private static final int SIZE_OF_TONE = 5;

	private static final int START_WAIT_DELAY = 800;

	private static final int TONE_PLAY_WAIT_DELAY = 50;

	/**
	 * Milliseconds the calling thread sleeps after starting TONE_START, before it begins polling
	 * for the end of playback.
	 */
	private int mStartDelay = 350; // 启动录音的延时逻辑

	private int[] mToneResource = new int[SIZE_OF_TONE];
	private MediaPlayer mMediaPlayer;
	private Context mContext;

	private WaitTimer mWaitTimer;

	private class WaitTimer extends CountDownTimer {
		private int mResource;

		public WaitTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void setResource(int resource) {
			mResource = resource;
		}

		/**
		 * Clearing mResource makes a pending onFinish return without playing. cancel runs only
		 * when a resource was set.
		 */
		public void reset() {
			if (mResource != 0) {
				mResource = 0;
				cancel();
			}
		}

		@Override
		public void onFinish() {
			LoggingTime.d(TAG, "WaitTimer onFinish");
			AssetFileDescriptor afd = null;
			boolean ok = false;
			// The same lock as stopPlay, so a reset that takes the lock first stops the wait tone
			// from starting.
			synchronized (mMediaPlayer) {
				if (mResource == 0) {
					LoggingTime.d(TAG, "WaitTimer onFinish reseted.");
					return;
				}

				try {
					afd = mContext.getResources().openRawResourceFd(mResource);
					ok = setDataSource(afd);
				} catch (Resources.NotFoundException e) {
					CrashReporter.report(e);
				}

				try {
					if (afd != null)
						afd.close();
				} catch (Resources.NotFoundException e) {
					CrashReporter.report(e);
				} catch (IOException e) {
					CrashReporter.report(e);
				}

				if (ok) {
					// The wait tone repeats until stopPlay stops it.
					mMediaPlayer.setLooping(true);
					startPlay();
					LoggingTime.i(TAG, "playSound wait ok ");
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	public SoundManager(Context context) {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mContext = context;

		// Counts down 800 ms with 400 ms ticks. onTick does nothing, so only onFinish acts.
		mWaitTimer = new WaitTimer(START_WAIT_DELAY, START_WAIT_DELAY / 2);
	}

	/**
	 * 设置音频资源。
	 */
	public void setSoundResource(int[] resource) {
		// All slots are cleared first, so a null or short array leaves the unfilled slots at 0,
		// which both play methods skip. For example, a 3-element array fills slots 0 to 2 and
		// leaves 3 and 4 empty, and a 7-element array is cut to 5.
		for (int i = 0; i < mToneResource.length; i++) {
			mToneResource[i] = 0;
		}

		if (resource == null) {
			LoggingTime.e(TAG, "setToneResource null resource.");
			return;
		}
		int count = resource.length;
		if (resource.length > mToneResource.length) {
			count = mToneResource.length;
		}
		System.arraycopy(resource, 0, mToneResource, 0, count);
	}

	public void playWaitSound(int type) {
		// Out-of-range types are ignored silently.
		if (type < TONE_START || type > TONE_ERROR) {
			return;
		}

		int resourceId = mToneResource[type];
		if (resourceId == 0) {
			return;
		}
		mWaitTimer.setResource(resourceId);
		// Starting again restarts the 800 ms countdown, and the newer resource replaces the older
		// one.
		mWaitTimer.start();
	}

	/**
	 * Stop play
	 */
	public void stopPlay() {
		LoggingTime.d(TAG, "WaitTimer cancel");
		synchronized (this.mMediaPlayer) {
			// The timer is reset before stopping so a countdown still running cannot start the
			// wait tone afterwards.
			mWaitTimer.reset();
			if (this.mMediaPlayer.isPlaying())
				try {
					this.mMediaPlayer.stop();
				} catch (IllegalStateException e) {
					LoggingTime.d(TAG, "stopPlay", e);
				}
		}
	}

	/**
	 * 播放音频
	 * 
	 * @param type
	 */
	public void playSound(int type) {
		if (type < TONE_START || type > TONE_ERROR) {
			return;
		}

		int resourceId = mToneResource[type];
		if (resourceId == 0) {
			return;
		}

		// The lock is held through the sleeps below, so a stopPlay from another thread waits until
		// this tone ends.
		synchronized (this.mMediaPlayer) {
			AssetFileDescriptor afd = null;
			boolean ok = false;
			try {
				afd = mContext.getResources().openRawResourceFd(resourceId);
				ok = setDataSource(afd);
			} catch (Resources.NotFoundException e) {
				CrashReporter.report(e);
			}

			try {
				if (afd != null)
					afd.close();
			} catch (Resources.NotFoundException e) {
				CrashReporter.report(e);
			} catch (IOException e) {
				CrashReporter.report(e);
			}

			if (!ok) {
				return;
			}

			mMediaPlayer.setLooping(false);
			startPlay();
			LoggingTime.i(TAG, "playSound start type = " + type);

			/**
			 * 判断当前播放的是否是开始录音的声音，如果是，防止录音时吧开始录音的声音录到进去。所以会有
			 * mStartDelay的延迟。
			 */
			if (type == TONE_START) {
				try {
					LoggingTime.i(TAG, "playSound mStartDelay="
							+ mStartDelay);
					Thread.sleep(mStartDelay);
				} catch (InterruptedException e) {
					CrashReporter.report(e);
				}
			}

			// Polls every 50 ms until the player stops. A one-second tone takes about 20 polls.
			while (mMediaPlayer.isPlaying()) {
				try {
					Thread.sleep(TONE_PLAY_WAIT_DELAY);
				} catch (InterruptedException e) {
					CrashReporter.report(e);
				}
			}
			LoggingTime.i(TAG, "playSound ok ");
		}
	}

	/**
	 * 开始提示音后的延时（毫秒），0表示无延迟
	 */
	public void setStartDealy(int delay) {
		mStartDelay = delay;
	}

	/**
	 * stopPlay runs first to cancel the timer before the player is freed.
	 */
	public void release() {
		stopPlay();
		mMediaPlayer.release();

	}

	private boolean setDataSource(AssetFileDescriptor afd) {
		boolean bRet = false;
		try {
			// reset returns the player to idle so a new source can be set whatever state it was
			// in. prepare runs synchronously, and any exception leaves the result false.
			mMediaPlayer.reset();
			mMediaPlayer.setOnPreparedListener(null);
			mMediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.prepare();
			bRet = true;
		} catch (IOException e) {
			LoggingTime.e(TAG, "setDataSource error", e);
		} catch (Exception e) {
			LoggingTime.e(TAG, "setDataSource error", e);
		}
		return bRet;
	}

	private boolean startPlay() {
		boolean bRet = false;
		try {
			mMediaPlayer.start();
			bRet = true;
		} catch (Exception e) {
			LoggingTime.d(TAG, "start error", e);
		}
		return bRet;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so the player does not also call
		// onCompletion.
		return true;
	}
}

/*
 * Speaks text through either a local Aisound engine or a network MSC engine, chosen by the TTS
 * type held in the shared mParam object. speak() checks the text, merges key/value parameters into
 * mParam on the caller thread, and submits a TtsRunTask to a single-worker pool, which then runs
 * the chosen engine synchronously. Aisound pushes audio back through onOutPutCallBack. MSC audio
 * is buffered by a per-request MscPlayerThread that feeds the same callback. mTtsStatus is read
 * and written by the caller, pool and player threads; it gates playback and decides whether a
 * request ends with a completion or an interruption callback.
 */
package com.iflytek.client.speech.impl;

import android.content.Context;
import android.media.AudioManager;

import com.evlato.util.Logger;
import com.iflytek.business.speech.ITtsListener;
import com.iflytek.business.speech.msc.impl.TtsMscEngine;
import com.iflytek.business.speech.msc.interfaces.ITtsMscListener;
import com.iflytek.business.speech.tts.impl.AisoundEngine;
import com.iflytek.business.speech.tts.interfaces.IAisoundListener;
import com.iflytek.client.player.IflyAudioPlayer;
import com.iflytek.client.speech.config.TtsMscConfig;
import com.iflytek.client.speech.interfaces.ISpeechSynthesizer;
import com.iflytek.client.test.LocalSpeechCnEn;
import com.iflytek.util.log.Logging;
import com.iflytek.util.thread.BaseThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Implements IAisoundListener so the local engine can hand audio chunks back to onOutPutCallBack
 * while it synthesizes.
 */
public class SpeechSynthesizer implements IAisoundListener, ISpeechSynthesizer {
	private TtsMscEngine mTtsMscEngine;

	// TTS状态
	private enum TtsStatus {
		/**
		 * ttsStop sets STOPPING so that playback, the MSC wait loop and the completion callbacks
		 * all see that the request was cut short.
		 */
		UNINIT, IDLE, RUNNING, STOPPING
	}
	
	private IflyAudioPlayer mAudioPlayer = null;
	private AisoundEngine mAisoundEngine;
	private Context mContext = null;
	private TtsRunThread mTtsRunThread = null;
	private ITtsListener mTtsListener = null; // TTS回调

	private static final String TAG = "SPEECH_SpeechSynthesizer";

	/**
	 * Created lazily by getInstance, so the Context passed on the first call is the one kept for
	 * the process.
	 */
	private static SpeechSynthesizer mInstance;

	private TtsParam mParam = null;
	
	private TtsStatus mTtsStatus = TtsStatus.UNINIT; // TTS状态
	
	/**
	 * 2 * 1024 * 1024 = 2,097,152 bytes.
	 */
	protected static final int MSC_MAX_BUFFER = 2 * 1024 * 1024;
	/**
	 * 单例模式
	 */
	public static SpeechSynthesizer getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SpeechSynthesizer(context);
		}
		return mInstance;
	}
	
	/**
	 * The instance is IDLE on return only if Aisound init returned 0; otherwise it stays UNINIT
	 * and init is retried later.
	 */
	private SpeechSynthesizer(Context context) {
		mContext = context;

		// 新建线程池: one worker, so each request runs only after the previous one has finished
		mThreadPool = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
				new ArrayBlockingQueue(128));

		mTtsRunThread = new TtsRunThread();
		mTtsRunThread.setPriority(Thread.NORM_PRIORITY);
		mTtsRunThread.start();

		mAisoundEngine = new AisoundEngine();
		mTtsMscEngine = new TtsMscEngine();
		TtsMscConfig.createInstance(context);
		initAisound(); // 初始化TTS引擎
	}
	
	/**
	 * Up to 128 tasks can wait behind the running one; past that, the default policy throws
	 * RejectedExecutionException from execute, which ttsSpeak catches and prints.
	 */
	private ThreadPoolExecutor mThreadPool;

	/**
	 * Type 0 selects Aisound and 1 selects MSC; ttsSpeak reads it when it builds a task, so the
	 * change applies to later speak calls, not tasks already submitted.
	 */
	public void setTTSType(boolean isLocal) {
		if (mParam == null) {
			setDefaultParams();
		}
		Logger.log(TAG, "1 isLocal=" + isLocal);
		if (mParam != null) {
			if (isLocal) {
				mParam.setTtsType(0);
			} else {
				mParam.setTtsType(1);
			}
		}
		
		Logger.log(TAG, "2 isLocal=" + mParam.getTtsType());
	}

	/**
	 * Does nothing until mParam exists, that is, before the first speak, setTTSType, setSpeed or
	 * setMscParams call.
	 */
	public void setMscRole(String role) {
		if (mParam != null) {
			mParam.setMscRole(role);
		}
	}
	/**
	 * Hands the engine the config singleton that the constructor created; this must happen before
	 * an MSC request.
	 */
	public void initMscTts(String appId, int timeOut){
		mTtsMscEngine.initTts(appId, timeOut);
		mTtsMscEngine.setMscConfig(TtsMscConfig.getInstance());
	}
	/**
	 * 初始化合成引擎
	 * 
	 * @return
	 */
	public int initAisound() {
		// Only a return code of 0 moves the status to IDLE, so ttsSpeak and ttsStop retry init
		// while the status is still UNINIT.
		Logging.d(TAG, "init tts");
		int ret = mAisoundEngine.init(mContext, "");
		if (ret == 0) {
			setStatus(TtsStatus.IDLE);
		}
		return ret;
	}

	/**
	 * 销毁合成引擎
	 */
	public void destory() {

		// Skipped when already UNINIT, so repeated calls do nothing.
		synchronized (mTtsStatus) {
			if (mTtsStatus != TtsStatus.UNINIT) {
				ttsDestory();
			}
		}
	}

	/**
	 * 设置tts参数
	 * 
	 * @param params
	 */
	private void setTtsParams(ArrayList<String> params) {
		// Params are read as flat key, value pairs, and an odd trailing key is ignored: with size
		// 5 the loop handles indices 0 and 2 only. A non-integer value throws
		// NumberFormatException, caught outside the loop, so later pairs are skipped while earlier
		// ones stay applied.
		String key = null;
		String value = null;

		if (params == null || params.isEmpty()) {
			Logging.d(TAG, "param list is empty or null");
			return;
		}
		if (mParam == null) {
			mParam = new TtsParam();
		}
		// mParam is non-null here, so setDefaultParams leaves it unchanged; values from earlier
		// requests carry over unless a pair overrides them.
		setDefaultParams();
		try {
			for (int i = 0; i < params.size() - 1; i += 2) {
				key = params.get(i);
				// msc_role is checked before parsing because its value is a string; a null or
				// empty value keeps the current role.
				if (key.equals("msc_role")) {
					value = params.get(i + 1);
					if (value != null && value.length() > 0){
						mParam.setMscRole(value);
					}
					continue;
				}
				int intValue = Integer.parseInt(params.get(i + 1));
				if (null != key) {
					if ("role_cn".equals(key)) {
						mParam.setRoleCn(intValue);
					} else if ("role_en".equals(key)) {
						mParam.setRoleEn(intValue);
					} else if ("effect".equals(key)) {
						mParam.setEffect(intValue);
					} else if ("speed".equals(key)) {
						mParam.setSpeed(intValue);
					} else if ("pitch".equals(key)) {
						mParam.setPitch(intValue);
					} else if ("stream".equals(key)) {
						mParam.setStreamType(intValue);
					} else if ("type".equals(key)) {
						Logger.log(TAG, "setTtsParams()"+mParam.getTtsType());
					}
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills values only when mParam is null: speed 50, pitch 50, volume 100, type 0 (local) and
	 * the music stream.
	 */
	private void setDefaultParams() {
		if (mParam == null) {
			mParam = new TtsParam();
			mParam.setSpeed(50);
			mParam.setEffect(0);
			mParam.setPitch(50);
			mParam.setRoleCn(LocalSpeechCnEn.CN_XIAOYAN);
			mParam.setMscEngine("catherine");
			
			mParam.setRoleEn(LocalSpeechCnEn.EN_CATHERINE);
			mParam.setStreamType(AudioManager.STREAM_MUSIC);
			mParam.setTtsType(0);
			mParam.setVolume(100);
			
			Logger.log(TAG, "setDefaultParams()"+mParam.getTtsType());
		}
	}

	public void setMscParams(String role, String engine) {
		if (mParam == null) {
			setDefaultParams();
		}
		mParam.setMscRole(role);
		mParam.setMscEngine(engine);
	}
	/**
	 * Reuses the existing player unless the stream type differs, in which case the old player is
	 * released before the new one is made.
	 */
	private void initAudioPlayer(int streamType) {
		if (mAudioPlayer == null) {
			mAudioPlayer = new IflyAudioPlayer(streamType);
		} else {
			if (streamType != mAudioPlayer.getStreamType()) {
				mAudioPlayer.release();
				mAudioPlayer = null;
				mAudioPlayer = new IflyAudioPlayer(streamType);
			}
		}
	}

	/**
	 * Exceptions thrown by a listener are caught and printed here, and the same holds for the two
	 * callback helpers below, so a failing client does not abort the calling thread.
	 */
	private void sendInterrputedCallback(ITtsListener listener) {
		 Logger.log(TAG, "sendInterrputedCallback()");
		if (null != listener) {
			try {
				listener.onInterruptedCallback();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void sendCompletedCallback(ITtsListener listener, int ret) {
		if (null != listener) {
			try {
				listener.onPlayCompletedCallBack(ret);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void sendBeginCallback(ITtsListener listener) {
		if (null != listener) {
			try {
				listener.onPlayBeginCallBack();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Carries one request to the pool worker; the engine type is captured at submission.
	 */
	private class TtsRunTask implements Runnable{
		private String text;
		private int ttsType = 0;
		private ITtsListener mNewListener = null;
		
		/**
		 * Runs on the caller thread. A request that is RUNNING is stopped first, and its listener
		 * gets onInterruptedCallback, so a new speak cuts off the one playing; tasks already
		 * waiting in the pool still run in order.
		 */
		public void addText(String text, int type, ITtsListener listener) {
			if (mTtsStatus == TtsStatus.RUNNING) {
				Logging.d(TAG, "ttsStop(1)  ");
				ttsStop(mTtsListener);
				mTtsListener = null;
			}
			mNewListener = listener;
			
			this.text = text;

			ttsType = type;
		}
		@Override
		public void run() {
			if (ttsType == 1) {
				startMscSpeak(text, mNewListener);
			} else {
				startAisoundSpeak(text, mNewListener);
			}
		}
		
	}
	
	/**
	 * Parameters are written into the shared mParam before submission, so they can also change
	 * values read by a task that is already running.
	 */
	private void ttsSpeak(String text, String[] params, ITtsListener listener) {
		Logger.log(TAG, "mTtsStatus=" + mTtsStatus + " ttsSpeak() text="
				+ text);
		if (mTtsStatus == TtsStatus.UNINIT) {
			initAisound();
		}
		try {
			setDefaultParams();
			if (params != null && params.length > 0){
				ArrayList<String> list = new ArrayList<String>(Arrays.asList(params));
				setTtsParams(list);
			}
			Logger.log(TAG, mTtsRunThread.getRunning()+"="+mTtsRunThread.isRunning()+" mTtsRunThread.addText text="
					+ text);
			TtsRunTask runTask = new TtsRunTask();
			runTask.addText(text, mParam.getTtsType(),listener);
			mThreadPool.execute(runTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when RUNNING and returns 0 if nothing was running or Aisound stop returned 0,
	 * otherwise -1. STOPPING is set first so onOutPutCallBack drops further audio and the start
	 * methods skip their completion callback.
	 */
	private int ttsStop(ITtsListener listener) {
		if (mTtsStatus == TtsStatus.UNINIT) {
			initAisound();
		}
		Logging.d(TAG, "ttsStop() tts status = " + mTtsStatus);
		int nRet = 0;
		if (mTtsStatus == TtsStatus.RUNNING) {
			try {
				setStatus(TtsStatus.STOPPING);
				Logging.d(TAG,
						"ttsStop current time = " + System.currentTimeMillis());
				if (null != mAudioPlayer) {
					mAudioPlayer.stop();
				}
				if (null != mTtsRunThread) {
					mTtsRunThread.clear(); // 清空队列
				}
				nRet = mAisoundEngine.stop();
				mTtsMscEngine.stop();
				sendInterrputedCallback(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return nRet == 0 ? 0 : -1;
	}

	/**
	 * The listener is ignored; STOPPING counts as not speaking.
	 */
	private boolean isTtsSpeaking(ITtsListener listener) {
		if (mTtsStatus == TtsStatus.RUNNING) {
			Logging.d(TAG, "isTtsSpeaking | " + Boolean.toString(true));
			return true;
		} else {
			Logging.d(TAG, "isTtsSpeaking | " + Boolean.toString(false));
			return false;
		}
	}

	/**
	 * Ends in UNINIT, so the next speak or stop re-initialises Aisound; the return value is always
	 * 0.
	 */
	private int ttsDestory() {
		int nRet = 0;
		try {
			Logging.d(TAG, "ttsStop(3)  ");
			ttsStop(mTtsListener);
			mAisoundEngine.destory();
			mTtsMscEngine.destory();
			if (null != mAudioPlayer) {
				mAudioPlayer.release();
				mAudioPlayer = null;
			}
			setStatus(TtsStatus.UNINIT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nRet;
	}

	/**
	 * 设置语速
	 * 
	 * @param speed
	 *            合成语速
	 */
	public void setSpeed(int speed) {
		if (mParam == null) {
			setDefaultParams();
		}
		mParam.setSpeed(speed);
	}

	// 使用Aisound合成
	private int startAisoundSpeak(String text, ITtsListener newListener) {
		// Runs on the pool worker. The engine delivers audio through onOutPutCallBack on this
		// instance; after speak returns there is a 200 ms sleep, then the player is stopped.
		setStatus(TtsStatus.RUNNING);
		mTtsListener = newListener;
		sendBeginCallback(mTtsListener);
		int nRet = 0;
		try {
			if (mParam == null) {
				setDefaultParams();
			}
			initAudioPlayer(mParam.getStreamType());

			nRet = mAisoundEngine.speak(text, mParam.getRoleCn(),
					mParam.getRoleEn(), mParam.getEffect(), mParam.getSpeed(),
					mParam.getPitch(), this);
			Thread.sleep(200);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (null != mAudioPlayer) {
				mAudioPlayer.stop();
			}
			// Completion is sent only if no stop happened in the meantime; after ttsStop the
			// status is STOPPING and the interruption callback has already gone out.
			if (mTtsStatus == TtsStatus.RUNNING) {
				setStatus(TtsStatus.IDLE);
				sendCompletedCallback(mTtsListener, nRet);
			}
			Logging.d(TAG, "tts status = " + mTtsStatus);
			
		}
		return nRet;
	}

	// 开始网络合成
	private int startMscSpeak(String text, ITtsListener newListener) {
		Logger.log(TAG, "startMscSpeak 开始网络合成（） text=" + text);
		// The player thread starts before synthesis so chunks from onAudioGet can play while the
		// engine is still delivering them.
		setStatus(TtsStatus.RUNNING);
		int nRet = 0;

		final MscPlayerThread play_thread = new MscPlayerThread();
		play_thread.start();

		try {
			mTtsListener = newListener;
			if (mParam == null) {
				setDefaultParams();
			}
			initAudioPlayer(mParam.getStreamType());
			
			TtsMscConfig.getInstance().setTtsRole(mParam.getMscRole());
			TtsMscConfig.getInstance().setTtsEngine(mParam.getMscEngine());

			ITtsMscListener mscListener = new ITtsMscListener() {
				// The begin callback fires once, on the first chunk, rather than before synthesis
				// as on the Aisound path.
				boolean isStarted = false;
				@Override
				public boolean onAudioGet(byte[] audio, int pos) {

					if(!isStarted){
						isStarted = true;
						Logging.d(TAG, "startMscSpeak begin");
						sendBeginCallback(mTtsListener);
					}
					play_thread.addAudioData(audio, pos);
					return true;
				}

			};

			nRet = mTtsMscEngine.speak(text, mscListener, 1);

			// Flushes the last held group, then waits in 10 ms steps until the player drains the
			// queue or a stop changes the status.
			play_thread.endAudioData(); // 结束数据添加
			while (play_thread.isRunning() && mTtsStatus == TtsStatus.RUNNING) {
				Thread.sleep(10);
			}
			if (mTtsStatus == TtsStatus.RUNNING) {
				Thread.sleep(200);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			Logging.d(TAG, "startMscSpeak end status = " + mTtsStatus);

			// The player thread is stopped and cleared on every exit, dropping unplayed chunks,
			// and the status returns to IDLE whether or not a stop occurred.
			play_thread.stop(0);
			play_thread.clear();
			if (mTtsStatus == TtsStatus.RUNNING) {
				sendCompletedCallback(mTtsListener, nRet);
			}
			if (null != mAudioPlayer) {
				mAudioPlayer.stop();
			}

			setStatus(TtsStatus.IDLE);
		}
		return nRet;
	}

	private void setStatus(TtsStatus ttsStatus) {
		mTtsStatus = ttsStatus;
	}

	// 按队列顺序合成文本的线程
	private class TtsRunThread extends BaseThread {
		/**
		 * Filled by addText and emptied by clear from ttsStop; take blocks the loop until a string
		 * arrives.
		 */
		LinkedBlockingQueue<String> mTtsQueue = new LinkedBlockingQueue<String>();
		ITtsListener mNewListener = null;

		public void addText(String text, ITtsListener listener) {
			if (mTtsStatus == TtsStatus.RUNNING) {
				ttsStop(mTtsListener);
				mTtsListener = null;
			}

			mNewListener = listener;
			mTtsQueue.add(text);
		}

		public void clear() {
			while (!mTtsQueue.isEmpty()) {
				mTtsQueue.remove();
			}
		}

		public boolean getRunning() {
			return running;
		}

		@Override
		protected void threadProc() {
			// Each text is synthesized synchronously with the engine type read at dequeue time and
			// the listener from the most recent addText.
			Logger.log(TAG, "threadProc() running=" + running);
			while (running) {
				try {
					String tts = mTtsQueue.take();
					Logger.log(TAG, "=="+mParam.getTtsType());
					if (mParam.getTtsType() == 1) {
						startMscSpeak(tts, mNewListener);
					} else {
						startAisoundSpeak(tts, mNewListener);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Called by Aisound and by MscPlayerThread. The pos argument is ignored and the whole array is
	 * played; chunks arriving when the status is not RUNNING are dropped, so sound stops as soon
	 * as ttsStop changes the status.
	 */
	@Override
	public void onOutPutCallBack(byte[] data, int pos) {
		synchronized (mTtsStatus) {
			if ((null != mAudioPlayer) && (mTtsStatus == TtsStatus.RUNNING)) {
				mAudioPlayer.play(data.length, data); // 实时播放声音
			}
		}
	}

	@Override
	public void speak(String text, String[] params, ITtsListener listener) {
		Logging.d(TAG, "ISpeechSynthesizer | speak");
		// Null or empty text returns with no listener callback.
		if (text == null || text.length() == 0) {
			Logging.d(TAG, "ISpeechSynthesizer | speak text length=0");
			return;
		}
		ttsSpeak(text, params, listener);
	}

	@Override
	public boolean isSpeaking(ITtsListener listener) {
		Logging.d(TAG, "ISpeechSynthesizer | isSpeaking");
		return isTtsSpeaking(listener);
	}

	@Override
	public int stopSpeak(ITtsListener listener) {
		Logging.d(TAG, "ISpeechSynthesizer | stopSpeak");
		// Returns -1 when both listeners exist and their binders differ, so one client cannot stop
		// another client's speech; a null on either side skips the check.
		if (null != mTtsListener && null != listener
				&& mTtsListener.asBinder() != listener.asBinder()) {
			Logging.e(TAG, " stopSpeak " + mTtsListener + " != "
					+ listener);
			return -1;
		}
		Logging.d(TAG, "ttsStop(2)  ");
		return ttsStop(listener);
	}

	private class MscPlayerThread extends BaseThread {
		/**
		 * One instance exists per MSC request; the synthesis thread fills the queue and this
		 * thread plays it.
		 */
		private final LinkedBlockingQueue<byte[]> mAudioQueue = new LinkedBlockingQueue<byte[]>();
		private List<byte[]> mTempList = new ArrayList<byte[]>();
		
		public void addAudioData(byte[] audio, int pos) {
			if(audio == null){
				Logging.d(TAG, "MscPlayerThread data null ");
				return;
			}
			synchronized (mTempList) {
				Logging.d(TAG, "MscPlayerThread add " + audio.length
						+ " pos=" + pos + " oldPos=" + mPos);
				
				// Chunks are held until one with a different pos arrives, then the held group is
				// queued. For pos 1, 1, 2, the two pos-1 chunks are queued when the pos-2 chunk
				// arrives, and that chunk stays held. Because mPos starts at 0, the first chunk
				// never triggers a flush.
				if (mPos != pos && mPos > 0) {
					// 加入队列
					while (mTempList.size() > 0) {
						byte[] data = mTempList.remove(0);
						Logging.d(TAG, "MscPlayerThread add to queue "
								+ data.length);
						mAudioQueue.add(data);
					}
				}
				mTempList.add(audio);
				mPos = pos;
			}
		}

		/**
		 * Queues the held group, which would otherwise wait for a pos change that no longer comes.
		 */
		public void endAudioData() {
			synchronized (mTempList) {
				Logging.d(TAG, "MscPlayerThread endAudioData ");
				while (mTempList.size() > 0) {
					byte[] data = mTempList.remove(0);
					mAudioQueue.add(data);
				}
			}
			isEndAudioData = true;
			interrupt(); // wakes a take() that emptied the queue before the end flag was set
		}

		/**
		 * Last pos seen; it is also passed to onOutPutCallBack, which does not use it.
		 */
		private int mPos = 0;

		private boolean isEndAudioData = false;

		@Override
		protected void threadProc() {
			setName("MscPlayerThread");
			Logging.e(TAG, "MscPlayerThread runing...");
			while (running) {
				try {
					// The loop exits only once the end is marked and the queue is empty. Otherwise
					// take blocks, and an interrupt during take is caught so this check runs
					// again.
					if (isEndAudioData && mAudioQueue.size() == 0) {
						break;
					}
					byte[] data = mAudioQueue.take();

					// Chunks taken after a stop are discarded instead of played.
					if (mTtsStatus == TtsStatus.RUNNING) {
						Logging.d(TAG, "MscPlayerThread runing play... " + data.length);
						onOutPutCallBack(data, mPos);
					} else {
						Logging.d(TAG, "MscPlayerThread runing not play... " + data.length);
					}

				} catch (InterruptedException e) {
					Logging.e(TAG, "MscPlayerThread InterruptedException");
				}
			}
			Logging.e(TAG, "MscPlayerThread finish...");
		}

		/**
		 * Drops everything not yet played; startMscSpeak calls this in its finally block after
		 * stop(0).
		 */
		public void clear() {
			Logging.d(TAG, "MscPlayerThread clear mTempList="
					+ mTempList.size() + " mAudioQueue=" + mAudioQueue.size());
			synchronized (mTempList) {
				while (mTempList.size() > 0) {
					mTempList.remove(0);
				}
			}
			while (mAudioQueue.size() > 0) {
				mAudioQueue.poll();
			}
		}
	}

}

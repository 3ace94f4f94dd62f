/*
 * Runs one speech recognition session at a time over up to three engines, chosen by bits of an
 * engine type: a local one, an online MSC one and a wake-word one. Public start, stop and abort
 * calls only queue messages for RecognizerThread, which handles them in order and moves mStatus
 * through setStatus. Recorded PCM arrives in onRecordData. Wake sessions send it straight to the
 * wake engine; other sessions copy it onto VADThread, which may post a stop and forwards audio
 * through putAudioData. Engine listeners post to CallbackHandler, which gathers results in
 * mCurrentResult and reports to the client listener.
 */
package com.iflytek.client.speech.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.support.runtime.error.trace.crash.report.CrashReporter;
import com.iflytek.business.speech.IRecognitionListener;
import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.aitalk.impl.AitalkRecognizer;
import com.iflytek.business.speech.aitalk.impl.IvwEngine;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.business.speech.aitalk.interfaces.IIvwListener;
import com.iflytek.business.speech.msc.impl.MscRecognizer;
import com.iflytek.business.speech.msc.interfaces.IMscListener;
import com.iflytek.client.recorder.PcmRecordListener;
import com.iflytek.client.recorder.PcmRecorder;
import com.iflytek.client.speech.config.ResultsAnalyser;
import com.iflytek.client.speech.config.VaMscConfig;
import com.iflytek.client.speech.interfaces.IResultsAnalyser;
import com.iflytek.client.speech.interfaces.ISpeechRecognizer;
import com.iflytek.util.log.LoggingTime;
import com.iflytek.util.system.ConnectionManager;
import com.iflytek.util.thread.BaseThread;
import com.iflytek.vad.VadChecker;
import com.iflytek.vad.VadData;
import com.iflytek.vad.VadFileLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 语音识别器
 */
public class SpeechRecognizer implements PcmRecordListener, ISpeechRecognizer {

	// log 标签
	private static final String TAG = "SPEECH_SpeechRecognizer";
	
	// 语音超时
	public static final int DEF_SPEECH_TIME_OUT = 30000;

	// VAD的默认startpoint
	public static final int DEF_SPEECH_BEGINPOINT_TIME = 3000;

	// VAD的默认endpoint
	public static final int DEF_SPEECH_ENDPOINT_TIME = 2000;

	// VAD 的startpoint
	private int mVadBegin = DEF_SPEECH_BEGINPOINT_TIME;

	// VAD 的endpoint
	private int mVadEnd = DEF_SPEECH_ENDPOINT_TIME;

	// VAD 超时
	private int mVadTimeout = DEF_SPEECH_TIME_OUT;
	
	//当前音频引擎类型
	private int mCurrentEngineType = 0;

	// 声音manager
	private SoundManager mSoundManager;

	// 当前客户端回调
	private IRecognitionListener mCurrentListener;

	// 其他关联的客户端回调
	private IRecognitionListener mOtherListener;

	// 识别状态
	private RecoStatus mStatus = RecoStatus.Idle;

	// 录音器
	private PcmRecorder mPcmRecorder;

	// MSC引擎
	private MscRecognizer mMsc;

	// aitalk引擎
	private AitalkRecognizer mAitalk;

	// 唤醒引擎
	private IvwEngine mIvwEngine;

	// 上下文
	private Context mContext;

	// 当前aitalk错误,断开时使用
	private int mCurrentAitalkError = 0;

	// 当前msc错误,断开时使用
	private int mCurrentMscError = 0;
	
	/**
	 * Replaced with a new ConnectionManager on each search or start request, and only used right
	 * then to test network availability.
	 */
	private ConnectionManager mConnectionManager;
	// 当前结果..
	private List<RecognizerResult> mCurrentResult = new ArrayList<RecognizerResult>();

	// MSC结果回调接口
	private IMscListener mMscListener = new IMscListener() {

		/** 识别结果 **/
		@Override
		public void onResult(byte[] data, boolean isLast) {
			// Final and partial results get different message codes, so the callback thread can
			// tell whether to end the session; both are handled on the callback looper rather than
			// on the engine's calling thread.
			if (isLast) {
				mCallbackHandler.sendMessage(mCallbackHandler.obtainMessage(
						MSG_CALLBACK_MSC_RESULT, 0, 0, data));
			} else {
				mCallbackHandler.sendMessage(mCallbackHandler.obtainMessage(
						MSG_CALLBACK_MSC_PART_RESULT, 0, 0, data));
			}
		}

		@Override
		public void onError(int error) {
			// Only the code is posted; onMscErrorCallback records it and decides whether to abort.
			mCallbackHandler.sendMessage(mCallbackHandler.obtainMessage(
					MSG_CALLBACK_MSC_ERROR, error, 0));
		}

		@Override
		public void setLastTrafficFlow(int totalFlow, int totalTime) {
			// 流量
		}

		@Override
		public void onSessionBegin() {
		}

		@Override
		public void onContactGrammarID(String id, int errorCode) {
			// Upload replies go to mOtherListener, which uploadCustomData sets. They are delivered
			// directly on the thread that calls this method, not through mCallbackHandler. The
			// listener is cleared after one reply, so a second reply for the same request is
			// dropped.
			if (mOtherListener != null) {
				try {
					mOtherListener.onUploadCustomData(id, errorCode);
				} catch (RemoteException e) {
					CrashReporter.report(e);
				}
				mOtherListener = null;
			}
		}

		@Override
		public void onSearchResult(byte[] data, int error) {
			// result stays null when there is no analyser or no data, and the listener then
			// receives null together with the error code.
			ArrayList<RecognizerResult> result = null;
			if (mResultsAnalyser != null && data != null) {
				result = new ArrayList<RecognizerResult>();
				mResultsAnalyser.getMscResults(data, result);
			}
			if (mOtherListener != null) {
				try {
					mOtherListener.onSearchResults(result, error);
				} catch (RemoteException e) {
					CrashReporter.report(e);
				}
				mOtherListener = null;
			}

		}
	};

	// Aitalk结果回调
	private IAitalkListener mAitalkListener = new IAitalkListener() {

		@Override
		public void onResults(List aitalkResult) {
			// 保存中间结果
			LoggingTime.d(TAG, "mAitalkListener_onResults___" + aitalkResult.size());

			// The raw engine list reaches the callback thread unparsed; onAitalkResultCallback
			// converts it and decides whether the session ends.
			mCallbackHandler.sendMessage(mCallbackHandler
					.obtainMessage(MSG_CALLBACK_AITALK_RESULT, 0, 0, aitalkResult));

		}

		@Override
		public void onError(int error) {
			// 保存中间错误
			mCallbackHandler.sendMessage(mCallbackHandler.obtainMessage(
					MSG_CALLBACK_AITALK_ERROR, error, 0));
		}
	};

	// WakeUp回调接口
	private IIvwListener mIvwListener = new IIvwListener() {

		@Override
		public void onIvwResult() {
			// The wake result carries no data here; the analyser fills the list by itself, and an
			// empty list leaves mCurrentResult unchanged.
			ArrayList<RecognizerResult> result = new ArrayList<RecognizerResult>();
			if (mResultsAnalyser != null) {
				mResultsAnalyser.getWakeResults(result);
			}
			putCurrentResult(result);
			// A self-abort keeps mCurrentListener, so the finish callback reports the stored wake
			// result, or an error if the list stayed empty.
			selfAbortRecognize();
		}

		@Override
		public void onIvwError(int error) {
			// 保存中间错误
			mCurrentAitalkError = error;
			// The wake error is kept in mCurrentAitalkError, one of the two error slots the finish
			// callback reads, so it reaches the client when no result exists.
			mIvwEngine.stop();
			// 取消本次语音识别
			selfAbortRecognize();

		}
	};

	// 语音解析类
	private IResultsAnalyser mResultsAnalyser;

	/**
	 * setStatus allows only Idle to BeginRecord to Recording to EndRecord to WaitResult, plus a
	 * return to Idle from any state except Recording.
	 */
	private enum RecoStatus {
		Idle, BeginRecord, Recording, EndRecord, WaitResult
	}

	// VAD线程
	private VADThread mVadThread;
	// 识别线程
	private RecognizerThread mRecognizerThread;

	// 回调处理
	private CallbackHandler mCallbackHandler;

	/**
	 * Static, so it is shared by every instance; onRecordData uses it to throttle wake-engine
	 * logging.
	 */
	private static long mLastLogTime;
	private Looper mCallbackLooper;

	/**
	 * Both worker threads run at maximum priority, and callbacks run on a separate looper thread
	 * named RecognizerMsgThread. A failed VAD initialization is only logged, so construction still
	 * completes.
	 */
	private SpeechRecognizer(Context context){
		mContext = context;
		mRecognizerThread = new RecognizerThread();
		mRecognizerThread.setPriority(Thread.MAX_PRIORITY);
		mRecognizerThread.setName("RecognizerThread");
		mRecognizerThread.start();
		mMsc = new MscRecognizer(context, mMscListener);
		mAitalk = AitalkRecognizer.getInstance(context);
		if (!VadChecker.initialize()) {
			LoggingTime.e(TAG, "SpeechRecognizer create but not initialize mVad.");
		}

		HandlerThread callbackThread = new HandlerThread("RecognizerMsgThread", 5);
		callbackThread.start();
		mCallbackLooper = callbackThread.getLooper();

		mCallbackHandler = new CallbackHandler(mCallbackLooper);
		mSoundManager = new SoundManager(context);
		mIvwEngine = new IvwEngine(context);
		
		mVadThread = new VADThread();
		mVadThread.setPriority(Thread.MAX_PRIORITY);
		mVadThread.setName("VadThread");
		mVadThread.start();
		
		mResultsAnalyser = new ResultsAnalyser();
		VaMscConfig.createInstance(context);
	}
	
	private static SpeechRecognizer mInstance;
	
	/**
	 * 初始化
	 * @param context 上下文
	 */
	public static SpeechRecognizer createInstance(Context context){
		// Each call builds a new recognizer with its own threads and overwrites the stored
		// instance; no earlier instance is destroyed here.
		mInstance = new SpeechRecognizer(context);
		return mInstance;
	}

	/**
	 * 获取SpeechRecognizer实例
	 */
	public static SpeechRecognizer getInstance() {
		// Fails with NullPointerException before createInstance and after destory.
		if (mInstance == null)
			throw new NullPointerException("Please createInstance first");
		
		return mInstance;
	}

	/**
	 * 反初始化引擎
	 */
	public void destory() {

		// 关闭录音线程
		mRecognizerThread.stop(0);
		
		// 反初始化VAD
		VadChecker.uninitialize();
		
		// 反初始化MSC
		mMsc.uninitialize();

		// 销毁Aitalk
		mAitalk.destroy();

		// 释放 录音设备
		if (mPcmRecorder != null) {
			mPcmRecorder.release();
			mPcmRecorder = null;
		}
		
		// 消息处理线程
		mCallbackLooper.quit();
		
		// 反初始化声音播放
		mSoundManager.release();
		
		// 反初始化SW
		mIvwEngine.release();
		
		// 注销 VAD线程
		mVadThread.stop(0);
		
		// After this, getInstance throws until createInstance is called again.
		mInstance = null;
	}

	/**
	 * 初始化AITALK引擎。
	 * @param engineType 引擎类型（3或4）
	 */
	public void initAitalk(int engineType) {
		mAitalk.createAitalkEngine(engineType);
	}

	/**
	 * 初始化MSC引擎
	 * @param appId 应用id
	 * @param timeout 超时
	 */
	public void initMsc(String appId, int timeout) {
		// The configuration made by VaMscConfig.createInstance in the constructor is handed over
		// before initialize is called.
		mMsc.setMscConfig(VaMscConfig.getInstance());
		mMsc.initialize(appId, timeout);
		
	}

	@Override
	public int getMscErrorCode() {

		return mMsc.getErrCode();
	}

	/**
	 * Bundles a start request so one queue message can carry both the intent and the caller's
	 * listener.
	 */
	private class SpeechRecognizeArgs {
		public final Intent mIntent;
		public final IRecognitionListener mListener;

		public SpeechRecognizeArgs(Intent intent, IRecognitionListener listener) {
			mIntent = intent;
			mListener = listener;
		}
	}

	@Override
	public void startRecognize(Intent intent, IRecognitionListener listener) {

		// Only queues the request; the result of starting, including any immediate error, reaches
		// the listener later from RecognizerThread.
		Message msg = new Message();
		msg.what = MSG_START_RECO;
		msg.obj = new SpeechRecognizeArgs(intent, listener);
		mRecognizerThread.postMessage(msg);

	}

	@Override
	public void stopRecognize(IRecognitionListener listener) {


		// The listener identifies the session to stop; onStopReco ignores the request unless this
		// listener's binder matches the current one.
		Message msg = new Message();
		msg.what = MSG_STOP_RECO;
		msg.obj = listener;
		mRecognizerThread.postMessage(msg);

	}

	@Override
	public void abortRecognize(IRecognitionListener listener) {


		// arg1 stays 0, which marks a client abort: onAbortReco then drops mCurrentListener, so no
		// result or error is reported to it.
		Message msg = new Message();
		msg.what = MSG_ABORT_RECO;
		msg.obj = listener;
		mRecognizerThread.postMessage(msg);

	}

	@Override
	public void uploadCustomData(String[] data, String type, String encode, IRecognitionListener listener) {

		// Runs on the caller's thread and needs the MSC engine idle. Otherwise the listener gets
		// 800005, or 800009 when the engine is running. The reply to an accepted upload arrives
		// through onContactGrammarID.
		if (mMsc.isIdle()) {
			mOtherListener = listener;
			mMsc.uploadContact(data, type, encode);
		} else {
			int error = 800005;
			if (mMsc.isRuning()) {
				error = 800009;
			}
			if (listener != null) {
				try {
					listener.onUploadCustomData(null, error);
				} catch (RemoteException e) {
					CrashReporter.report(e);
				}
			}
		}
	}
	@Override
	public void mspSearchText(String type, String text, IRecognitionListener listener) {

		
		mConnectionManager = new ConnectionManager(mContext);
		
		// Checks in order: no network gives 800008; an idle MSC starts the search, whose reply
		// arrives through onSearchResult; a busy MSC gives 800009.
		if (!mConnectionManager.isNetworkAvailable()) {
			if (listener != null) {
				try {
					listener.onSearchResults(null, 800008);
				} catch (RemoteException e) {
					CrashReporter.report(e);
				}
			}
		} else if (mMsc.isIdle()) {
			mOtherListener = listener;
			if (mResultsAnalyser != null) {
				mResultsAnalyser.setMscType(type);
			}
			mMsc.mspSearchText(type, text);
		} else if (listener != null) {
			try {
				listener.onSearchResults(null, 800009);
			} catch (RemoteException e) {
				CrashReporter.report(e);
			}
		}
	}
	
	@Override
	public boolean isRecognizing(IRecognitionListener listener) {
		
		// The listener argument is not consulted; any caller sees true while the current session
		// is in BeginRecord or Recording.
		if (mStatus == RecoStatus.BeginRecord || mStatus == RecoStatus.Recording) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean buildGrammar(byte[] data) {
	
		return mAitalk.bulidGrammar(data);
	}

	@Override
	public int addLexicon(String lexiconName, String[] lexicon) {
	
		// Passes 0 as startId, the same as the three-argument form called with 0.
		return mAitalk.addLexicon(lexiconName, lexicon, 0);
	}
	
	public int insertLexicon(String slotName, String[] lex) {
		return mAitalk.insertLexicon(slotName, lex);
	}

	public int deleteLexicon(String slotName, String[] lex) {
		return mAitalk.deleteLexicon(slotName, lex);
	}

	@Override
	public int addLexicon(String lexiconName, String[] lexicon, int startId) {

		return mAitalk.addLexicon(lexiconName, lexicon, startId);
	}

	@Override
	public void onRecordData(byte[] data, int len, long recordTime) {
		
		// Called by the recorder for each captured buffer. Wake sessions skip VAD and the timeout
		// check entirely.
		if (isUserIvw(mCurrentEngineType)) {
			
			int ret = mIvwEngine.appendData(data, len);
			// If recordTime drops below the last logged time, it is taken as a new recording and
			// the throttle restarts. With mLastLogTime at 0, times 1200, 2100 and 2300 log at 1200
			// and at 2300 only, because 2100 is just 900 after 1200.
			if(mLastLogTime>recordTime)mLastLogTime=0;
			if(recordTime - mLastLogTime>1000){
				mLastLogTime=recordTime;
				LoggingTime.i(TAG, "mIvwEngine appendData ret=" + ret);
			}
		} else {
			
			// 监听 vad的超时时间,到时候取消掉录音
			if (mVadTimeout != 0 && recordTime > mVadTimeout) {
				// A timeout of 0 disables this check. With the default 30000, every buffer after
				// recordTime passes 30000 posts another stop while the status is still Recording
				// or BeginRecord; onStopReco ignores the extra stops once the status reaches
				// WaitResult.
				LoggingTime.d(TAG, "onRecordData speech too long");
				if (mStatus == RecoStatus.Recording || mStatus == RecoStatus.BeginRecord) {
					// 停止识别
					stopRecognize(mCurrentListener);
				}
			}
			
			// 输入音频到VAD线程
			mVadThread.appendData(data, len);
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// /////////////////////////// 内部类/////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////

	// 开始语音识别
	private static final int MSG_START_RECO = 1;
	// 停止语音识别
	private static final int MSG_STOP_RECO = 2;
	// 放弃语音识别
	private static final int MSG_ABORT_RECO = 3;
	// 回调消息
	private static final int MSG_CALLBACK_SELF_ERROR = 11;
	/**
	 * Codes 11 and above are handled by mCallbackHandler; codes 1 to 3 go to RecognizerThread's
	 * queue.
	 */
	private static final int MSG_CALLBACK_MSC_RESULT = 12;
	private static final int MSG_CALLBACK_MSC_PART_RESULT = 13;
	private static final int MSG_CALLBACK_AITALK_RESULT = 14;
	private static final int MSG_CALLBACK_MSC_ERROR = 16;
	private static final int MSG_CALLBACK_AITALK_ERROR = 17;
	private static final int MSG_CALLBACK_SELF_FINISH = 19;
	private static final int MSG_CALLBACK_END_SPEECH = 20;
	private static final int MSG_CALLBACK_BEGIN_SPEECH = 21;

	/**
	 * VAD线程
	 */
	private class VADThread extends BaseThread {
		/**
		 * Decouples the recorder from VAD: buffers queue here and are checked one by one on this
		 * thread, which also calls the volume callback and feeds the engines.
		 */
		LinkedBlockingQueue<byte[]> mQueueAudioData = new LinkedBlockingQueue<byte[]>();
		VadData vadData = new VadData();

		public boolean appendData(byte[] data, int len) {
			// 深拷贝数据
			byte[] sourcesData = new byte[len];
			// Only the first len bytes are copied, so the queued chunk does not share the caller's
			// array and its length is exactly what vadCheck later uses.
			System.arraycopy(data, 0, sourcesData, 0, len);

			return mQueueAudioData.add(sourcesData);
		}

		/**
		 * Called at each session start, so audio left from an earlier session is neither checked
		 * nor forwarded.
		 */
		public void reset() {
			mQueueAudioData.clear();
			VadChecker.reset();
		}

		@Override
		protected void threadProc() {
			setPriority(Thread.MAX_PRIORITY);
			while (running) {
				try {
					byte[] data = mQueueAudioData.take();
					if (data == null) {
						continue;
					}
					// A queue that is still non-empty after take means VAD is behind the recorder,
					// so the backlog size is logged.
					if (mQueueAudioData.size() > 0) {
						LoggingTime.i(TAG, "VADThread take data size." + mQueueAudioData.size());
					}
					vadCheck(data, data.length);
				} catch (InterruptedException e) {
					// The thread sleeps 5000 ms after an interrupt before it waits for audio
					// again.
					LoggingTime.w(TAG, "VADThread queueAudioData.take() error", e);
					sleep(5000);
				}
			}
		}

		/**
		 * Uses data.length rather than size throughout; the two are equal for chunks from
		 * appendData.
		 */
		void vadCheck(byte[] data, int size) {

			// 判断当前录音状态,进行特殊处理快速从这里走
			if (mStatus == RecoStatus.EndRecord
					|| mStatus == RecoStatus.WaitResult) {
				// Once recording has ended, VAD is skipped. This chunk and every chunk still
				// queued go straight to the engines, so audio captured before the stop still
				// reaches them.
				putAudioData(data, data.length);
				// 消费完队列中剩余的音频
				while (running) {
					data = mQueueAudioData.poll();
					if (data == null) {
						break;
					}
					putAudioData(data, data.length);
				}
				return;
			}

			// vad 检测
			VadChecker.checkVAD(data, data.length, vadData);
			// Statuses 1 to 4 drop the chunk, so it gets no volume callback and reaches no engine.
			// Statuses not listed in the switch pass the chunk through unchanged.
			boolean drop = false;
			switch (vadData.status) {
			case 1:
			case 2:
			case 3:
			case 4:
				LoggingTime.d(TAG, "vadCheckData  other error.");
				drop = true;
				break;

			case 5:
			case 7:
				
				LoggingTime.d(TAG, "vadCheckData  get startpoint");
				// A timeout of 0 set through setVadParams is restored to DEF_SPEECH_TIME_OUT once
				// speech starts, so onRecordData limits the session from then on.
				if (mVadTimeout == 0) {
					mVadTimeout = DEF_SPEECH_TIME_OUT;
				}
				break;

			case 8:
			case 9:
				
				LoggingTime.d(TAG, "vadCheckData  get endpoint");
				
				// On an end point, a wake session only resets VAD and keeps listening; other
				// sessions post a stop.
				if (isUserIvw(mCurrentEngineType)) {
					VadChecker.reset();
				} else {
					stopRecognize(mCurrentListener);
				}

				break;

			case 10:
				LoggingTime.d(TAG, "vadCheckData ERROR_NO_DATA");
				// The status the log calls no data is handled the same way as an end point.
				if (isUserIvw(mCurrentEngineType)) {
					VadChecker.reset();
				} else {
					stopRecognize(mCurrentListener);
				}
				break;
			default:
				break;
			}

			// Chunks that carry a start or end point are still forwarded, so the engines receive
			// the audio at the boundary.
			if (!drop) {
				// 音量变化回调
				onVolumeChangeCallback(vadData.volumeLevel);
				// 音频数据回调
				putAudioData(data, data.length);
			}
		}
	}

	/**
	 * Serializes session control. Every start, stop and abort, whether from a client or from
	 * selfAbortRecognize, is handled one at a time on this thread, so these handlers never run
	 * concurrently with each other.
	 */
	private class RecognizerThread extends BaseThread {

		/**
		 * Abort polls each engine every WAIT_DELAY ms and stops waiting once more than
		 * WAIT_TIMEOUT ms have passed.
		 */
		private static final int WAIT_TIMEOUT = 2000;
		private static final long WAIT_DELAY = 50;
		LinkedBlockingQueue<Message> mQueueMessage = new LinkedBlockingQueue<Message>();

		private void postMessage(Message m) {
			mQueueMessage.add(m);
		}

		/**
		 * Removes queued messages one by one without handling them.
		 */
		private void clear() {
			while (!mQueueMessage.isEmpty()) {
				mQueueMessage.remove();
			}
		}

		@Override
		protected void threadProc() {
			while (running) {
				try {
					// Blocks until a message is queued; an interrupt is logged and the loop goes
					// on while running is set.
					Message msg = mQueueMessage.take();
					processMessage(msg);
				} catch (InterruptedException e) {
					LoggingTime.d(TAG, "InterruptedException");
				}
			}
			
		}

		private void processMessage(Message msg) {
			// 有限状态机.
			switch (msg.what) {
			case MSG_START_RECO:
				onStartReco(msg);
				break;
			case MSG_STOP_RECO:
				onStopReco(msg);
				break;
			case MSG_ABORT_RECO:
				onAbortReco(msg);
				break;
			default:
				LoggingTime.e(TAG, "processMessage error " + msg.what);
				break;
			}
		}

		// 启动一次语音识别
		private void onStartReco(Message msg) {
			
			// The LoggingTime clock is reset, so the session's log times count from this request.
			LoggingTime.resetTime();

			// 先取Intent对象
			SpeechRecognizeArgs arg = (SpeechRecognizeArgs) msg.obj;
			Intent it = arg.mIntent;
			IRecognitionListener recognitionListener = arg.mListener;
			
			// 检测正忙
			if (mStatus != RecoStatus.Idle) {
				// A start while busy is refused with 800009 and also posts a stop for the running
				// session; the new request is not kept to run afterwards.
				if (recognitionListener != null) {
					sendImmediatError(recognitionListener, 800009);
				}
				LoggingTime.e(TAG, "onStartReco but old is runing. mCurrentListener="+mCurrentListener);
				stopRecognize(mCurrentListener);
				return;
			}

			// 检测参数
			int reoEngine = -1;
			if (it == null) {
				sendImmediatError(recognitionListener, 800018);
				return;
			}

			// 获取引擎类型
			reoEngine = it.getIntExtra("engine_type", 17);

			// 获取vad前置、后置端点。若不存在则采用默认值。
			int vadBegin = it.getIntExtra("vad_front_time", mVadBegin);
			// Intent extras override the setVadParams values for this session only; the stored
			// defaults do not change.
			int vadEnd = it.getIntExtra("vad_end_time", mVadEnd);

			mConnectionManager = new ConnectionManager(mContext);
			
			// 本地唤醒
			if (isUserIvw(reoEngine)) {
				// The wake bit wins over the others. Type 257, for example, becomes 256, so the
				// local and online engines are left out of a wake session.
				reoEngine = 256;

				if (mIvwEngine.isRuning()) {
					sendImmediatError(recognitionListener, 800030);
					return;
				}

			} else if (isUserAitalk(reoEngine) && !isUserMsc(reoEngine)) {

				// A local-only session needs the local engine idle, otherwise the listener gets
				// 800014.
				if (!mAitalk.isIdle()) {
					sendImmediatError(recognitionListener, 800014);
					return;
				}
			} else if (isUserAitalk(reoEngine) && isUserMsc(reoEngine)) {
				
				// The combined mode is refused only when both engines are busy at once.
				if (!mAitalk.isIdle()&&!mMsc.isIdle()) {
					sendImmediatError(recognitionListener, 800009);
					return;
				}
				
				// 自动选择引擎, 检测网络是否连接
				if (!mConnectionManager.isNetworkAvailable()) {
					// Without network, the combined mode falls back to the local engine alone
					// (type 1) if that engine is idle; a busy local engine gives 800008. Example:
					// type 17 with no network and an idle local engine keeps only bit 0, so no MSC
					// session is begun.
					if (!mAitalk.isIdle()) {
						sendImmediatError(recognitionListener, 800008);
						return;
					} else {
						reoEngine = 1;
						LoggingTime.d(TAG, "onStartReco ERROR_NETWORK set engineType to LOCAL");
						
					}
				}
			} else if (!isUserAitalk(reoEngine) && isUserMsc(reoEngine)) {
				
				// 只有线上引擎
				if (!mConnectionManager.isNetworkAvailable()) {
					// Online-only mode needs network; whether MSC is idle is not checked here.
					sendImmediatError(recognitionListener, 800008);
					return;

				}
			} else {
				// Reached when neither bit 0 nor bit 4 is set, for example type 0 or 2.
				sendImmediatError(recognitionListener, 800020);
				return;
			}

			LoggingTime.d(TAG, "onStartReco begin");

			// 状态变化 Idle -> BeginRecord
			setStatus(RecoStatus.BeginRecord);

			// 检测录音设备是否可用
			if (mPcmRecorder != null) {
				// Any recorder left from an earlier session is released before a new one is made.
				// A constructor failure leaves the status back at Idle and sends 800001 to the new
				// caller's listener.
				mPcmRecorder.release();
			}

			// Any exception from the constructor or from setRecordListener counts as a recorder
			// failure.
			try {
				mPcmRecorder = new PcmRecorder();
				mPcmRecorder.setRecordListener(mInstance);
			} catch (Exception e) {
				mPcmRecorder = null;
			}
			if (mPcmRecorder == null) {
				setStatus(RecoStatus.Idle);
				sendImmediatError(recognitionListener, 800001);
				return;
			} else {
				LoggingTime.d(TAG, "onStartReco create PcmRecorder ok");
			}

			// ----------------------清空当前引擎类型----------- -------

			// 重置引擎类型|错误状态|监听器引用|结果.
			mCurrentEngineType = reoEngine;
			// Engine type, errors, listener and results are replaced only after every refusal
			// check, so a refused request leaves them as the previous session left them.
			mCurrentAitalkError = 0;
			mCurrentMscError = 0;
			mCurrentListener = recognitionListener;
			resetCurrentResult();

			// 设置VAD的端点
			VadChecker.setEndPointParam(vadEnd);
			// VAD takes the new end points, then reset clears the queue and detector for this
			// session.
			VadChecker.setBeginPointParam(vadBegin);
			// 重置VAD
			mVadThread.reset();

			LoggingTime.d(TAG, "onStartReco engine=" + mCurrentEngineType
					+ " RecordTimeout=" + mVadTimeout + " vadEnd=" + vadEnd
					+ " vadBegin=" + vadBegin);

			// ----------------------
			// 开放音频流这段时间,所有引擎都需要做准备工作
			String aitalkScene = "";

			// 初始化Aitalk
			if (isUserAitalk(mCurrentEngineType)) {
				// --------------------------加载本地词典场景--------------------------
				String locaScene = null;
				String localLexname = null;
				String[] internalLex = null;

				if (it != null) {
					locaScene = it.getStringExtra("local_scene");
					localLexname = it.getStringExtra("local_lexicon_name");
					internalLex = it.getStringArrayExtra("local_lexicon_item");
				}

				// 引擎AITALK 本地场景,为空的情况下使用空场景
				if (null == locaScene) {
					// An empty scene is given to the engine and to the analyser when the intent
					// has none.
					locaScene = "";
				}
				// 指定了词典则添加
				if (localLexname != null && internalLex != null) {
					// The result of adding the lexicon is only logged; a failure does not stop the
					// session.
					int erro = mAitalk.addLexicon(localLexname, internalLex, 0);
					LoggingTime.d(TAG, "onStartReco addLexicon=" + localLexname+ " ret=" + erro);
				}
				
				LoggingTime.d(TAG, "onStartReco aitalk_scene=" + locaScene);
				
				// 用于解析使用
				aitalkScene = locaScene;

				if (mResultsAnalyser != null) {
					mResultsAnalyser.setAitalkScene(aitalkScene);
				}
			}
			
			// 启动唤醒!
			if (isUserIvw(mCurrentEngineType)) {
				// Wake sessions start the wake engine with mIvwListener and play no start tone.
				mIvwEngine.start(mIvwListener);
			}
			else {
				
				//只有正常识别才启动声音
				mSoundManager.playSound(SoundManager.TONE_START);
			}

			// 初始化MSC
			if (isUserMsc(mCurrentEngineType)) {
				// MSC is begun before the recorder starts, at the recorder's sample rate;
				// web_grammar falls back to web_scene when it is missing or empty.
				String mscType = it.getStringExtra("web_scene");
				
				if (mResultsAnalyser != null) {
					mResultsAnalyser.setMscType(mscType);
				}
				String mscGrammar = it.getStringExtra("web_grammar");
				if (mscGrammar == null || mscGrammar.length() == 0) {
					mscGrammar = mscType;
				}

				LoggingTime.d(TAG, "onStartReco msc_type=" + mscType + " msc_grammar=" + mscGrammar);
				
				// 设置 msc参数
				mMsc.beginRecognize(mscType, mscGrammar, mPcmRecorder.getSampleRate());
			}

			// 启动Aitalk
			if (isUserAitalk(mCurrentEngineType)) {
				mAitalk.startTalk(mAitalkListener, aitalkScene);
			}

			// 开始音频录音.
			LoggingTime.d(TAG, "onStartReco startRecording ");
			
			mPcmRecorder.startRecording();
			// The status moves to Recording even when recording failed to start. From Recording,
			// the abort path releases the recorder and walks the status through EndRecord and
			// WaitResult back to Idle; from BeginRecord it would do neither.
			setStatus(RecoStatus.Recording);
			
			if (mPcmRecorder.isRecording()) {
				
				LoggingTime.d(TAG, "onStartReco startRecording ok");
				VadFileLog.open(mPcmRecorder.getSampleRate());

				mCallbackHandler.sendMessage(mCallbackHandler
						.obtainMessage(MSG_CALLBACK_BEGIN_SPEECH));

			} else {
				LoggingTime.d(TAG, "onStartReco startRecording faild");
				// Both error slots get 800001, so the finish callback reports it whichever engine
				// the session used.
				mCurrentAitalkError = 800001;
				mCurrentMscError = 800001;
				selfAbortRecognize();
			}

			LoggingTime.d(TAG, "onStartReco end");
		}

		// 停止语音识别
		// 停止了录音,查询结果.要说的都说了
		private void onStopReco(Message msg) {
			// Stop is accepted when no listener is current or when the caller's binder matches it;
			// a null caller is refused while a listener is current.
			IRecognitionListener listener = (IRecognitionListener) msg.obj;
			if (mCurrentListener != null && (listener == null || mCurrentListener.asBinder() != listener.asBinder())) {
				// 当前请求的监听器是否是已经在用的.
				LoggingTime.e(TAG, "onStopReco error listner:" + listener + " != Current:" + mCurrentListener);
				return;
			}

			// Repeated stops, for example from the timeout check or from VAD, end here once the
			// session is waiting for results.
			if (mStatus == RecoStatus.Idle || mStatus == RecoStatus.WaitResult) {
				LoggingTime.e(TAG, "onStopReco  but is not runing.");
				return;
			}
			
			LoggingTime.d(TAG, "onStopReco begin");
			
			// 设置结束状态,成功设置
			if (setStatus(RecoStatus.EndRecord)) {
				// 释放设备
				mPcmRecorder.release();
				// Only a Recording session releases the recorder and passes through EndRecord to
				// WaitResult here.
				mPcmRecorder = null;
				VadFileLog.close();

				if (!isUserIvw(mCurrentEngineType)) {
					mSoundManager.playSound(SoundManager.TONE_STOP);
				}

				// 等待结果
				setStatus(RecoStatus.WaitResult);
				mCallbackHandler.sendMessage(mCallbackHandler.obtainMessage(
						MSG_CALLBACK_END_SPEECH));
			}
			// The engines are told the audio is complete; their results or errors arrive later
			// through the listeners and end the session through selfAbortRecognize.
			if (isUserAitalk(mCurrentEngineType)) {
				mAitalk.endData();
			}
			if (isUserMsc(mCurrentEngineType)) {
					mMsc.stopRecognize();
					// The wait tone plays only for sessions using the online engine.
					mSoundManager.playWaitSound(SoundManager.TONE_WAIT);
				
			}

			if (isUserIvw(mCurrentEngineType)) {
				mIvwEngine.stop();
			}
			
			LoggingTime.d(TAG, "onStopReco end");
		}

		// 抛弃语音识别
		private void onAbortReco(Message msg) {
			
			// Abort does nothing in Idle, so duplicate aborts queued by several callbacks are
			// ignored after the first one returns the status to Idle.
			if (RecoStatus.Idle == mStatus) {
				LoggingTime.e(TAG, "onAbortReco but not runing.");
				return;
			}
			IRecognitionListener listener = (IRecognitionListener) msg.obj;
			// The binder check matches the one in onStopReco. arg1 tells the two callers apart: 0
			// from abortRecognize clears mCurrentListener so nothing is reported; 1 from
			// selfAbortRecognize keeps it so the finish callback can deliver results or an error.
			if (mCurrentListener != null && (listener == null || mCurrentListener.asBinder() != listener.asBinder())) {
				// 当前请求的监听器是否是已经在用的.
				LoggingTime.e(TAG, "onAbortReco error listner:" + listener + " != Current:" + mCurrentListener);
				return;
			} else if (msg.arg1 == 0) {
				// 清空当前回调
				LoggingTime.i(TAG, "onAbortReco lisener to null." + mCurrentListener);
				mCurrentListener = null;
			} else {
				LoggingTime.i(TAG, "onAbortReco self call.");
			}

			LoggingTime.d(TAG, "onAbortReco begin");
			
			// 声音停止
			mSoundManager.stopPlay();
			// The finish callback is queued before the engines below are stopped, and it runs on
			// the callback thread independently of this one.
			mCallbackHandler.sendMessage(mCallbackHandler
					.obtainMessage(MSG_CALLBACK_SELF_FINISH));

			// 释放录音设备
			if (RecoStatus.Recording == mStatus) {
				// 错误的状态转换
				if (setStatus(RecoStatus.EndRecord)) {
					mPcmRecorder.release();
					mPcmRecorder = null;
					VadFileLog.close();

					setStatus(RecoStatus.WaitResult);
				}
			}

			// Each wait loop sleeps 50 ms per round and adds 50 to waitTime after the sleep. It
			// breaks when waitTime first exceeds 2000, after 41 sleeps or about 2050 ms. An
			// interrupted sleep adds nothing, so that round does not count.
			int waitTime=0;
			// 释放Aitalk
			if (isUserAitalk(mCurrentEngineType)) {
				mAitalk.stopTalk();
				waitTime=0;
				while(!mAitalk.isIdle()){
				try {					
					Thread.sleep(WAIT_DELAY);
					waitTime += WAIT_DELAY;
					if(waitTime <= WAIT_TIMEOUT) {
						LoggingTime.i(TAG, "mAitalk.abort wait.... ");
					} else {
						break;
					}
				} catch (InterruptedException e) {
					CrashReporter.report(e);
				}
				
				}
				
			}

			// 释放MSC
			if (isUserMsc(mCurrentEngineType)) {
				mMsc.abortRecognize();
				waitTime=0;
				while(!mMsc.isIdle()){
				try {					
					Thread.sleep(WAIT_DELAY);
					waitTime += WAIT_DELAY;
					if(waitTime <= WAIT_TIMEOUT) {
						LoggingTime.i(TAG, "mMsc.abort wait.... ");
					} else {
						break;
					}
				} catch (InterruptedException e) {
					CrashReporter.report(e);
				}

				}
			}

			// 释放 唤醒
			if (isUserIvw(mCurrentEngineType)) {
				mIvwEngine.stop();
			}

			// ----------------------
			if (RecoStatus.WaitResult == mStatus) {
				// Returns to Idle only when the status reached WaitResult, either above or earlier
				// in onStopReco.
				setStatus(RecoStatus.Idle);
			}
			
			LoggingTime.d(TAG, "onAbortReco end");
		}

	}

	// 回调处理线程
	private final class CallbackHandler extends Handler {
		/**
		 * Runs on the RecognizerMsgThread looper; engine events and session notices are reported
		 * to the client from this thread.
		 */
		public CallbackHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CALLBACK_SELF_FINISH:
				onSelfFinishCallback();
				break;
			case MSG_CALLBACK_SELF_ERROR:
				onSelfErrorCallback(msg.arg1);
				break;
			case MSG_CALLBACK_MSC_RESULT:
				onMscResultCallback((byte[]) msg.obj, true);
				break;
			case MSG_CALLBACK_MSC_PART_RESULT:
				onMscResultCallback((byte[]) msg.obj, false);
				break;
			case MSG_CALLBACK_AITALK_RESULT:
				onAitalkResultCallback((List) msg.obj);
				break;
			case MSG_CALLBACK_MSC_ERROR:
				onMscErrorCallback(msg.arg1);
				break;
			case MSG_CALLBACK_AITALK_ERROR:
				onAitalkErrorCallback(msg.arg1);
				break;
			case MSG_CALLBACK_END_SPEECH:
				onSelfEndRecordCallback();
				break;
			case MSG_CALLBACK_BEGIN_SPEECH:
				onSelfBeginRecordCallback();
				break;
			default:
				LoggingTime.e(TAG, "mCallbackHandler error msg:" + msg);
				break;
			}
		}
	}

	// // //////////////////////////////////回调///////////////////////////////

	private void onVolumeChangeCallback(int volume) {

		// Called on VADThread for each forwarded chunk, not through mCallbackHandler.
		if (mCurrentListener != null) {
			try {
				mCurrentListener.onVolumeChanged(volume);
			} catch (RemoteException e) {
				CrashReporter.report(e);
			} catch (NullPointerException e) {
				CrashReporter.report(e);
			}
		}

	}

	// 出错回调
	private void onSelfErrorCallback(int error) {

		// Plays the error tone and reports once, then drops the listener so later callbacks of the
		// session send nothing.
		if (mCurrentListener != null) {
			try {
				mSoundManager.playSound(SoundManager.TONE_ERROR);
				mCurrentListener.onError(error);
			} catch (RemoteException e) {
				CrashReporter.report(e);
			} catch (NullPointerException e) {
			}

			mCurrentListener = null;
		}
	}

	// 识别结束回调,返回结果或错误
	private void onSelfFinishCallback() {
		// A null listener means a client abort or an earlier report has already ended the session
		// for the client.
		if (mCurrentListener == null) {
			
			LoggingTime.d(TAG, "onSelfFinisCallback mCurrentListener null");
			return;
			
		} else {
			
			// Any stored result takes precedence over the recorded errors.
			if (mCurrentResult.size() > 0) {
				try {
					LoggingTime.e(TAG, "onSelfFinisCallback size="+ mCurrentResult.size());
					mSoundManager.playSound(SoundManager.TONE_RESULT);
					
					// onresult
					mCurrentListener.onResults(mCurrentResult);
				} catch (RemoteException e) {
					CrashReporter.report(e);
				} catch (NullPointerException e) {
				}

			} else {
							
				// The MSC error takes priority over the local one, and only positive codes count.
				// Example: MSC 10100 with local 800001 reports 10100; if both are 0, 800003 is
				// reported.
				int error = 0;
				if (mCurrentMscError > 0) {
					error = mCurrentMscError;
				} else if (mCurrentAitalkError > 0) {
					error = mCurrentAitalkError;
				}
				
				LoggingTime.e(TAG, "onSelfFinisCallback error=" + error);
				
				if (error == 0) {
					LoggingTime.e(TAG, "onSelfFinisCallback error=" + error+ " set to ERROR_NO_MATCH");
					error = 800003;
				}

				try {
					
					mSoundManager.playSound(SoundManager.TONE_ERROR);
					
					mCurrentListener.onError(error);
				} catch (RemoteException e) {
					CrashReporter.report(e);
				} catch (NullPointerException e) {
				}
			}

			// Cleared, so a later finish callback for the same session reports nothing.
			mCurrentListener = null;
		}
	}

	// 开始录音回调
	private void onSelfBeginRecordCallback() {

		if (mCurrentListener != null) {
			try {
				mCurrentListener.onBeginningOfSpeech();
			} catch (RemoteException e) {
				CrashReporter.report(e);
			} catch (NullPointerException e) {
				CrashReporter.report(e);
			}
		}

	}

	// 结束录音回调
	private void onSelfEndRecordCallback() {
		if (mCurrentListener != null) {
			try {
				mCurrentListener.onEndOfSpeech();
				
			} catch (RemoteException e) {
				CrashReporter.report(e);
			} catch (NullPointerException e) {
				CrashReporter.report(e);
			}
		}
	}

	/**
	 * MSC获取到出错信息后,在此处理错误回调
	 * @param errorCode 错误代码
	 */
	private void onMscErrorCallback(int errorCode) {

		LoggingTime.e(TAG, "onMscErrorCallback " + errorCode);
		
		// 0 is replaced by 10100 because the finish callback treats only codes above 0 as errors.
		if (errorCode == 0) {
			LoggingTime.e(TAG, "onMscErrorCallback errorCode set to 10100");
			errorCode = 10100;
		}

		mCurrentMscError = errorCode;

		// 判断aitalk是否在runing.有则忽略
		if (isUserAitalk(mCurrentEngineType) && mAitalk.isRuning()) {

			// In a combined session the local engine may still produce a result, so the session
			// stays open; the stored MSC error is reported only if no result arrives.
			LoggingTime.e(TAG, "onMscErrorCallback but Aitalk is runing.");
			return;
		}
		LoggingTime.d(TAG, "onMscErrorCallback selfAbortRecognize.");
		selfAbortRecognize();

	}

	/**
	 * Aitalk获取到出错信息后,在此处理错误回调
	 * @param errorCode 错误代码
	 */
	private void onAitalkErrorCallback(int errorCode) {
		
		LoggingTime.e(TAG, "onAitalkErrorCallback " + errorCode);
		mCurrentAitalkError = errorCode;

		// 再判断msc是否在runing.有则忽略
		if (isUserMsc(mCurrentEngineType) && mMsc.isRuning() && mCurrentMscError == 0) {

			// The session stays open while MSC is running without an error of its own, so an
			// online result can still arrive.
			LoggingTime.e(TAG, "onAitalkErrorCallback but MSC is runing.");
			return;
		}
		
		LoggingTime.d(TAG, "onAitalkErrorCallback selfAbortRecognize.");
		selfAbortRecognize();
	}

	// 获取到当前的语音识别结果
	private void onMscResultCallback(byte[] data, boolean isLast) {

		// A result that arrives while results are already stored ends the session at once, without
		// being parsed.
		if (mCurrentResult.size() > 0) {
			// 这里属于错误,不应该获取到结果
			LoggingTime.d(TAG, "onMscResultCallback have result not deal.");
			selfAbortRecognize();
			return;
		}
		List<RecognizerResult> desResult = new ArrayList<RecognizerResult>();
		if (mResultsAnalyser != null) {
			mResultsAnalyser.getMscResults(data, desResult);
		}
		// Only the last result is stored and ends the session; partial results go to the listener
		// directly and are never stored.
		if (isLast) {
			putCurrentResult(desResult);
			selfAbortRecognize();
			LoggingTime.d(TAG, "onMscResultCallback selfAbortRecognize.");
		} else {
			if(mCurrentListener == null){
				LoggingTime.d(TAG, "onMscResultCallback mCurrentListener null.");
				return;
			}
			
			// Empty parses are not forwarded as partial results.
			if (desResult.size() == 0) {
				LoggingTime.d(TAG, "onMscResultCallback desResult size 0.");
				return;
		
			}

			try {
				
				mCurrentListener.onPartialResults(desResult);
				
			} catch (RemoteException e) {
				CrashReporter.report(e);
			} catch (NullPointerException e) {
				CrashReporter.report(e);
				
			}
		}
	}

	// 获取到当前的本地语音识别结果
	private void onAitalkResultCallback(List<AitalkResult> aitalkResult) {

		if (mCurrentResult.size() > 0) {
			// 这里属于错误,不应该获取到结果
			LoggingTime.d(TAG, "onAitalkResultCallback have result not deal.");
			selfAbortRecognize();
			return;
		}

		// 汇总当前结果
		List<RecognizerResult> desResult = new ArrayList<RecognizerResult>();
		if (mResultsAnalyser != null) {
			mResultsAnalyser.getAitalkResults(aitalkResult, desResult);
		}
		// Results are stored before the decision below; an empty list adds nothing.
		putCurrentResult(desResult);

		// 判定当前是否有可用词条.有则自行完结
		if (desResult.size() > 0) {
			// Any usable local entry ends the session at once, even while MSC is still running.
			selfAbortRecognize();
			return;
		}

		// 再判断当前MSC是否正在runing
		if (isUserMsc(mCurrentEngineType) && mMsc.isRuning() && mCurrentMscError == 0) {
			// With no local entry, an MSC engine that is running without an error keeps the
			// session open for the online result.
			LoggingTime.d(TAG, "onAitalkResultCallback msc is Runing.");
			return;
		}
		
		LoggingTime.d(TAG, "onAitalkResultCallback selfAbortRecognize.");
		selfAbortRecognize();
	}

	/**
	 * 自身放弃一次语音识别
	 */
	private void selfAbortRecognize() {

		// arg1 = 1 marks the abort as internal, and the current listener is passed so the binder
		// check in onAbortReco succeeds; the finish callback then reports to that listener. Only a
		// message is queued, so any thread may call this.
		Message msg = new Message();
		msg.what = MSG_ABORT_RECO;
		msg.obj = mCurrentListener;
		msg.arg1 = 1;
		mRecognizerThread.postMessage(msg);
	}

	/**
	 * 设置当前状态
	 * @param status 目标状态
	 * @return 状态转换是否成功
	 */
	private synchronized boolean setStatus(RecoStatus status) {
		
		//log前后状态,成功与否.
		
		boolean succ = false;
		// A move is applied only if the current status allows it. A refused move leaves mStatus
		// unchanged and returns false; for example, EndRecord requested from BeginRecord fails.
		if (status == RecoStatus.BeginRecord) {
			if (mStatus == RecoStatus.Idle) {
				succ = true;
			}
		} else if (status == RecoStatus.Recording) {
			if (mStatus == RecoStatus.BeginRecord) {
				succ = true;
			}
		} else if (status == RecoStatus.EndRecord) {
			if (mStatus == RecoStatus.Recording) {
				succ = true;
			}
		} else if (status == RecoStatus.WaitResult) {
			
			if (mStatus == RecoStatus.EndRecord) {
			
				succ = true;
			}
			
		} else if (status == RecoStatus.Idle) {
			// Idle is reachable from every state except Recording, including from Idle itself.
			if (mStatus != RecoStatus.Recording) {
				succ = true;
			}
		}

		if (succ) {
			LoggingTime.d(TAG, "setStatus " + mStatus + "==>" + status + " OK");
			mStatus = status;
		} else {
			LoggingTime.d(TAG, "setStatus " + mStatus + "==>" + status + " ERROR");
		}

		return succ;
	}

	// 重置当前的结果
	private void resetCurrentResult() {
		// Locks the list, as putCurrentResult does, and removes entries one at a time from the
		// front.
		synchronized (mCurrentResult) {
			while (!mCurrentResult.isEmpty()) {
				mCurrentResult.remove(0);
			}

		}

	}

	// 设置本次的识别的结果
	private void putCurrentResult(List<RecognizerResult> data) {

		// Null or empty input is ignored, so an empty parse never changes the count the finish
		// callback checks.
		if (data == null || data.size() == 0) {
			return;
		}

		synchronized (mCurrentResult) {
			for (RecognizerResult item : data) {
				mCurrentResult.add(item);
			}
		}
	}

	//发送瞬时错误
	private void sendImmediatError(IRecognitionListener listener, int error) {
		
		// Used for refusals before a session starts: the status does not change and the listener
		// is not stored.
		if (listener != null) {
			try {
				
				mSoundManager.playSound(SoundManager.TONE_ERROR);

				listener.onError(error);
			} catch (RemoteException e) {
				CrashReporter.report(e);
			}
		}
	}

	// ///////////////////////////////// 内部方法

	/**
	 * 设置录音提示音
	 * @param soundResources 资源ID
	 */
	public void setSoundResource(int[] soundResources) {

		mSoundManager.setSoundResource(soundResources);
	}

	/**
	 * 设置VAD参数
	 * @param startpoint 起点时间 ， endpoint，结束时间， timeout 默认录音时间
	 */
	public void setVadParams(int startpoint, int endpoint, int timeout) {
		// Begin and end are only defaults for later starts whose intent lacks the extras. The
		// timeout applies at once in onRecordData, and 0 disables it until VAD finds a start
		// point.
		mVadBegin = startpoint;
		mVadEnd = endpoint;
		mVadTimeout = timeout;

	}

	// 音频数据送给当前使用的引擎
	private void putAudioData(byte[] data, int len) {
		// Combined sessions send each chunk to both engines, the local engine first.
		if (isUserAitalk(mCurrentEngineType)) {
			mAitalk.appendData(data, len);
		}
		if (isUserMsc(mCurrentEngineType)) {
			mMsc.putRecordData(data, len);
		}
	}

	// 是否使用了aitalk
	private boolean isUserAitalk(int engineType){			
		// Bit 0 (value 1) selects the local engine. The default type 17 sets bits 0 and 4, so both
		// the local engine and MSC run.
		return 1==(engineType&1);
	}
	// 是否使用了唤醒
	private boolean isUserIvw(int engineType) {
		// Bit 8 (value 256) selects wake; onStartReco clears all other bits when it is set.
		return 256== (engineType&0x100);
	}
	
	// 是否使用了msc
	private boolean isUserMsc(int engineType) {
	
		// Bit 4 (value 16) selects the online MSC engine.
		return 16 ==(engineType&0x10);
	}
	
}

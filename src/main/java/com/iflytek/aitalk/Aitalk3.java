/*
 * Wraps a native speech recognizer. creatAitalk loads it, preferring resource files read straight
 * from the APK assets and falling back to copies under the app's data directory; setScene picks a
 * grammar, and start launches an AsrRunThread that runs one recognition task. Event codes passed
 * to onCallMessage are posted to a MessageHandler, and onCallResult copies the engine's results
 * into the shared static mResult list, which the run thread then hands to the listener that start
 * saved. The static asrRunLock is held for a whole run, grammar and lexicon changes proceed only
 * if they can take it at once, and stop calls the engine only while it is held.
 */
package com.iflytek.aitalk;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Message;

import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.business.speech.aitalk.interfaces.LexiconInfo;
import com.iflytek.util.log.Logging;
import com.iflytek.util.system.FileManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class Aitalk3 {

	private static final String DEVIDER = "/";
	// jni load
	static {
		// Loads the native recognizer when the class initializes; every Jni method below needs it.
		System.loadLibrary("aitalk3-jni");
	}

	/**
	 * Assets live under this folder in the APK, while DESCFILES names the directory under the
	 * app's data path that receives the copies.
	 */
	private static final String SRCFILES = "aitalk3";

	/**
	 * Held by AsrRunThread for a whole run and briefly by buildGrammar and addLexiconList. stop
	 * and isRuning read isLocked, which is true while any thread holds it, so those short holds
	 * also count as running.
	 */
	static final ReentrantLock asrRunLock = new ReentrantLock();

	private static final String DESCFILES = "resource";

	/***
	 * 记录操作的Recognition结果
	 */
	static final List mResult = new ArrayList();

	private static final String TAG = "SPEECH_Aitalk3";

	// 最低拒识阈值
	private static final int REFUSE_CONFIDENCE = 0;
	// 响应超时，默认3s
	private static final int WAIT_OUT_TIME = 3000;
	// 语音检测超时，默认7s
	private static final int SPEECH_OUT_TIME = 7000;
	// 全局读锁获取超时：2s
	static final int TIMEOUT_WAIT_QUEUE = 2000;

	/**
	 * 设置灵敏度
	 */
	public static int setThreshold(int iThre) {
		// This and the three setters below each forward one PARAM_ id to the engine and return its
		// status unchanged; creatAitalk calls all four after creation.
		return JniSetParam(Aitalk3.PARAM_SENSITIVITY, iThre);
	}

	/**
	 * 设置静音超时时间
	 */
	public static int setResponseTimeout(int iTime) {
		return JniSetParam(Aitalk3.PARAM_RESPONSETIMEOUT, iTime);
	}

	/**
	 * 设置语音超时时间
	 */
	public static int setSpeechTimeout(int iTime) {
		return JniSetParam(Aitalk3.PARAM_SPEECHTIMEOUT, iTime);
	}

	/**
	 * 设置断字处理开关
	 */
	public static int setVAD(int iVad) {
		return JniSetParam(Aitalk3.PARAM_ENHANCEVAD, iVad);
	}

	/**
	 * So jni call back
	 */
	public static final int MSG_START_RECORD = 0x310;
	public static final int MSG_STOP_RECORD = 0x311;
	public static final int MSG_SPEECH_START = 0x401;
	public static final int MSG_SPEECH_END = 0x402;
	public static final int MSG_SPEECH_FLUSH_END = 0x403;
	public static final int MSG_SPEECH_NO_DETECT = 0x40F;
	public static final int MSG_RESPONSE_TIMEOUT = 0x410;
	public static final int MSG_SPEECH_TIMEOUT = 0x411;
	public static final int MSG_END_BY_USER = 0x412;
	public static final int MSG_HAVE_RESULT = 0x500;
	/**
	 * MSG_DIALOG_CLOSE and MSG_RES_ERROR have no case in MessageHandler, so posting them only
	 * produces its unknown-message log line.
	 */
	public static final int MSG_DIALOG_CLOSE = 0x901;
	public static final int MSG_RES_ERROR = 3;

	/**
	 * Result accessors index results from 0 to JniGetResCount() - 1; onCallResult walks them in
	 * that order.
	 */
	private static native int JniGetResCount();

	private static native int JniGetSlotNumber(int index);

	private static native int JniGetConfidence(int index);

	private static native int JniGetSentenceId(int i);

	// 获取slot 的Item text
	// slot 0 - (slot -1)
	// Item 0 -(Item -1)
	private static native String JniGetItemText(int res, int slot, int Item);

	private static native int JniGetItemNumber(int res, int slot);

	// 获取slot 的Item id
	// slot 0 - (slot -1)
	// Item 0 -(Item -1)
	private static native int JniGetItemId(int res, int slot, int Item);

	/**
	 * Set by start and read by errorCallback and resultCallback; being static, a second start
	 * replaces the listener of a run still in progress.
	 */
	private static IAitalkListener mCallback = null;

	/**
	 * Restores the resource directory from the backup zip that copyAssetRes writes in the app's own
	 * data directory, where no other app can replace it; it returns the result of FileManager.unZip
	 * as is.
	 */
	public static boolean unzipRes(Context context) {
		String packageName = context.getPackageName();
		StringBuilder zipfile = new StringBuilder();
		zipfile.append("/data/data/");
		zipfile.append(packageName);
		zipfile.append(DEVIDER);
		zipfile.append("backup");
		zipfile.append(DEVIDER);
		zipfile.append("aitalk.zip");
		StringBuilder dest = new StringBuilder();
		dest.append("/data/data/");
		dest.append(packageName);
		dest.append(DEVIDER);
		dest.append(DESCFILES);

		// With package name p, this unpacks /data/data/p/backup/aitalk.zip into
		// /data/data/p/resource, the same two paths copyAssetRes builds.
		return FileManager.unZip(zipfile.toString(), dest.toString());
	}

	/**
	 * Copies each asset aitalk3/RESOURCES[i] to resource/DESCRESOURCES[i] under the app's data
	 * directory, then zips that directory into backup/aitalk.zip for unzipRes. On the first failed
	 * copy it deletes the files copied before it, tries to remove the directory and returns false
	 * without zipping. Otherwise it returns the zip result.
	 */
	public static boolean copyAssetRes(Context context) {
		String packageName = context.getPackageName();
		StringBuilder dest = new StringBuilder();
		dest.append("/data/data/");
		dest.append(packageName);
		dest.append(DEVIDER);
		dest.append(DESCFILES);

		File dir = new File(dest.toString());
		if (!dir.exists()) {
			dir.mkdirs();
		}

		StringBuilder srcres = new StringBuilder();
		boolean success = true;
		// Appending the separator once here lets each destination name be added directly, for
		// example resource/ plus ivAM.irf.
		dest.append(DEVIDER);
		for (int i = 0; i < RESOURCES.length; i++) {
			srcres.replace(0, srcres.length(), dest.toString());
			success = FileManager.copyAssetFile(context,
					srcres.toString() + DESCRESOURCES[i], SRCFILES + DEVIDER + RESOURCES[i]);
			if (!success) {
				// remove the files already copied
				for (int j = 0; j < i; j++) {
					StringBuilder file = new StringBuilder();
					file.append(dest.toString());
					file.append(DESCRESOURCES[j]);
					File mp3 = new File(file.toString());
					if (mp3.exists()) {
						mp3.delete();
					}
				}
				dir.delete();
				break;
			}

		}

		// The zip is the backup that unzipRes restores when creation from the data directory
		// fails.
		if (success) {
			StringBuilder newdest = new StringBuilder();
			newdest.append("/data/data/");
			newdest.append(packageName);
			newdest.append(DEVIDER);
			newdest.append(DESCFILES);

			StringBuilder zipfile = new StringBuilder();
			zipfile.append("/data/data/");
			zipfile.append(packageName);
			zipfile.append(DEVIDER);
			zipfile.append("backup");
			zipfile.append(DEVIDER);
			zipfile.append("aitalk.zip");
			success = FileManager.zip(newdest.toString(), zipfile.toString());
			Logging.d(TAG, "zip ret = " + success);
		}
		return success;
	}

	/**
	 * Parallel to DESCRESOURCES: index i names the asset, and index i there names its copy, so
	 * both arrays must keep the same length and order. Index 0 is also the asset whose descriptor
	 * creatAitalk hands to the engine.
	 */
	private static final String[] RESOURCES = { "grm.mp3", "iFlyDefG.mp3",
			"ivAM.mp3", "ivCMNParam.mp3", "ivDTree.mp3", "ivFM.mp3",
			"ivMHTab.mp3", "ivModel.mp3", "ivNumb.mp3", "VoiceTagGrm.mp3" };

	private static final String[] DESCRESOURCES = { "grm.irf", "iFlyDefG",
			"ivAM.irf", "ivCMNParam.irf", "ivDTree.irf", "ivFM.irf",
			"ivMHTab.irf", "ivModel.irf", "ivNumb.irf", "VoiceTagGrm.irf" };

	/**
	 * Opens and closes every resource asset; the first one that cannot be opened logs the
	 * exception and yields false.
	 */
	public static boolean checkAssetResValid(Context context) {
		try {
			for (int i = 0; i < RESOURCES.length; i++) {
				StringBuilder path = new StringBuilder();
				path.append(SRCFILES);
				path.append(DEVIDER);
				path.append(RESOURCES[i]);
				context.getResources().getAssets().open(path.toString()).close();
				}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Creates the engine and applies fixed defaults, returning true only when the creation call
	 * returned 0. The parameter setters run whatever happened, and their results do not affect the
	 * return value.
	 */
	public static boolean creatAitalk(Context context) {
		Logging.d(TAG, "creatAitalk");
		String packagename = context.getPackageName();
		String datapath = "/data/data/" + packagename+ "/";
		String resourcePath = "/data/data/" + packagename + "/resource/";
		int ret;
		try {
			{
				// AssetManager.openFd works only for assets stored uncompressed in the APK; any
				// exception in this block switches to the data-directory path below.
				long[] startOffsets = new long[RESOURCES.length];
				for (int i = 0; i < RESOURCES.length; i++) {
					StringBuilder path = new StringBuilder();
					path.append(SRCFILES);
					path.append(DEVIDER);
					path.append(RESOURCES[i]);
					AssetFileDescriptor afd = context.getResources().getAssets().openFd(path.toString());
					// Each start offset is where that asset begins inside the APK file behind its
					// descriptor, so the single descriptor passed below plus this array lets the
					// engine reach every resource.
					startOffsets[i] = afd.getStartOffset();
					afd.close();
				}
				AssetFileDescriptor afd0 = context.getResources().getAssets().openFd(SRCFILES + DEVIDER + RESOURCES[0]);
				FileDescriptor fd0 = afd0.getFileDescriptor();
				ret = Aitalk3.JniCreateFromAsset(datapath, fd0, startOffsets);
			}
		} catch (Exception e) {
			// Fallback order: load from the resource directory, and if that returns nonzero,
			// restore the directory from the backup zip and try once more; a failed unzip leaves
			// ret nonzero.
			Logging.d(TAG, "ASR Create From Asset error and Create From data");
			ret = Aitalk3.JniCreateFromSd(resourcePath, resourcePath);
			if (0 != ret) {
				if (Aitalk3.unzipRes(context)) {
					Logging.d(TAG, "unzipRes ok");
					ret = Aitalk3.JniCreateFromSd(resourcePath, resourcePath);
				} else {
					Logging.d(TAG, "unzipRes error");
				}

			}
		}
		Logging.d(TAG, "ASR Create = " + ret);

		// Defaults: rejection threshold 0, response timeout 3000 ms, speech timeout 7000 ms and
		// the VAD switch set to 0.
		setThreshold(REFUSE_CONFIDENCE);
		setResponseTimeout(WAIT_OUT_TIME);
		setSpeechTimeout(SPEECH_OUT_TIME);
		int vadRet = setVAD(0);
		Logging.d(TAG, "vadRet = " + vadRet);
		return (0 == ret);
	}

	/**
	 * Stops a run in progress first, then releases the native engine; no lock is taken around the
	 * destroy call.
	 */
	public static void destory() {
		stop();
		JniDestroy();
		Logging.d(TAG, " ASR engine destoryed!");
	}

	/**
	 * Returns at once; the outcome reaches the callback later, on the new thread, as an error code
	 * or the result list.
	 */
	public static void start(IAitalkListener callback) {
		mCallback = callback;
		startRunThread();
	}

	/**
	 * Selects the scene whose grammar the next run listens for.
	 */
	public static int setScene(String scene) {
		// Returns the native status as is and does not touch asrRunLock.
		return JniStart(scene);
	}

	public static void stop() {
		Logging.d(TAG, "ASR is locked = " + asrRunLock.isLocked());

		// JniStop is sent only while some thread holds asrRunLock; when no run is active this does
		// nothing.
		if (asrRunLock.isLocked()) {
			Logging.d(TAG, " ASR stop begin!");
			JniStop();
			Logging.d(TAG, " ASR stop end!");
		}

	}

	private static void startRunThread() {

		new Thread(new AsrRunThread()).start();

	}

	/**
	 * Returns the shared list itself, whatever time is; the next AsrRunThread empties it before
	 * running.
	 */
	public static List getRecognitionResults(long time) {
		return mResult;
	}

	/**
	 * so to java call back.
	 */
	private static Handler mMsgHandler = new MessageHandler();

	/**
	 * mMsgHandler was built with Handler's no-argument constructor during class initialization, so
	 * messages posted here are handled on that thread's looper, not on the caller's. The return
	 * value is always 0.
	 */
	public static int onCallMessage(int what) {
		Logging.d(TAG, "onCallMessage");
		Message m = mMsgHandler.obtainMessage(what);
		mMsgHandler.sendMessageDelayed(m, 0);
		return 0;
	}

	/** processing result */
	public static int onCallResult() {

		// Appends one AitalkResult per engine result to mResult without clearing it first;
		// clearing happens in AsrRunThread.run. Each result carries its sentence id, confidence
		// and slots, and each slot carries its item ids and texts. For example, 2 results with 3
		// slots each add 2 entries holding up to 3 slots apiece.
		int value = Aitalk3.JniGetResCount();
		Logging.d(TAG, "onCallResult: result count: " + value);
		for (int res = 0; res < value; res++) {
			int sentenceId = Aitalk3.JniGetSentenceId(res);
			
			int iSlotCount = Aitalk3.JniGetSlotNumber(res);

			int iConfidence = Aitalk3.JniGetConfidence(res);
			Logging.d(TAG, "onCallResult res:" + (res + 1) + " sentenceId:"
					+ sentenceId + "  confidence:" + iConfidence
					+ " SlotCount:" + iSlotCount);
			AitalkResult result = new AitalkResult(sentenceId, iConfidence, iSlotCount);

			for (int slot = 0; slot < iSlotCount; slot++) {
				// Every slot is added with this empty name.
				String slotName = ""; 

				int iItemCount = Aitalk3.JniGetItemNumber(res, slot);
				// A slot reporting zero or negative items is skipped, so a result can hold fewer
				// slots than iSlotCount.
				if (iItemCount <= 0) {
					Logging.e(TAG, "Error iItemCount < 0");
					continue;
				}
				int itemIds[] = new int[iItemCount];
				String itemTexts[] = new String[iItemCount];
				Logging.d(TAG, "onCallResult slot:" + (slot + 1)
						+ " iItemCount:" + iItemCount + " slotName:" + slotName);

				for (int item = 0; item < iItemCount; item++) {
					
					itemIds[item] = Aitalk3.JniGetItemId(res, slot, item);
					itemTexts[item] = Aitalk3.JniGetItemText(res, slot, item);
				// A null text from the engine is stored as an empty string, so item texts are
				// never null.
				if (null == itemTexts[item]) {
					itemTexts[item] = "";
					}
					Logging.d(TAG, "onCallResult slot item:" + (item + 1)
							+ " itemTexts:" + itemTexts[item] + " itemIds "
							+ itemIds[item]);
				}
				result.AddSlot(slotName, iItemCount, itemIds, itemTexts);
			}

			mResult.add(result);
		}

		Logging.d(TAG, "MSG_HAVE_RESULT");

		return 0;
	}

	/**
	 * Listener exceptions are swallowed because AsrRunThread calls this from its finally block
	 * before releasing asrRunLock; an escaping exception would skip that unlock.
	 */
	public static void errorCallback(int errid) {
		if (null == mCallback) {
			Logging.v(TAG, "IRecognitionListener cb is null");
		} else {
			try {
				mCallback.onError(errid);
			} catch (Exception e) {

			}
			Logging.v(TAG, "IRecognitionListener : hava error");
		}
	}

	/**
	 * Passes the shared mResult itself, not a copy, and swallows listener exceptions for the same
	 * reason as errorCallback.
	 */
	public static void resultCallback() {
		if (null == mCallback) {
			Logging.v(TAG, "IRecognitionListener cb is null");
		} else {
			try {
				mCallback.onResults(mResult);
			} catch (Exception e) {

			}
			Logging.v(TAG, "IRecognitionListener : have result");
		}
	}

	/**
	 * Called only by AsrRunThread while it holds asrRunLock; 0 means success, and code 3 gets its
	 * own app error code there.
	 */
	static native int JniRunTask();

	public static boolean isRuning() {
		return asrRunLock.isLocked();
	}

	private static native int JniCreateFromSd(String destDataDir,
			String destSourceDir);

	private static native int JniStart(String scope);

	private static native int JniDestroy();

	public static native int JniGetVersion();

	private static native int JniSetParam(int paramId, int paramVale);

	private static native int JniCreateFromAsset(String destDataDir,
			FileDescriptor fd0, long[] startOffsets);

	/**
	 * Parameter ids for JniSetParam; creatAitalk sets ids 1, 2, 3 and 6.
	 */
	public static final int PARAM_SENSITIVITY = 1;

	// 语音响应超时. 单位：毫秒
	public static final int PARAM_RESPONSETIMEOUT = 2;

	// 语音检测超时. 单位：毫秒
	public static final int PARAM_SPEECHTIMEOUT = 3;

	public static final int PARAM_SPEECHNOTIFY = 4;

	// 音频丢弃设置
	public static final int PARAM_AUDIODISCARD = 5;

	// 语音检测开关设置
	public static final int PARAM_ENHANCEVAD = 6;

	private static native int JniStop();

	private static native int JniMakeVoiceTag(String key, String res,
			byte[] output, int outsize);

	private static native int JniBuildGrammar(byte[] gram, int gramSize);

	/**
	 * tryLock does not wait. If a run or another grammar or lexicon call holds the lock, this
	 * returns -1 at once; otherwise it returns the native status.
	 */
	public static int buildGrammar(byte[] gram, int gramSize) {

		if (asrRunLock.tryLock()) {
			int value = Aitalk3.JniBuildGrammar(gram, gramSize);
			asrRunLock.unlock();
			return value;
		}

		return -1;
	}

	private static native int JniAppendData(byte[] audiodata,
			int dataSize);

	/**
	 * Unlike the grammar and lexicon calls, appendData and endData take no lock and can be called
	 * while a run holds asrRunLock.
	 */
	public static int appendData(byte[] audiodata, int dataSize) {
		return Aitalk3.JniAppendData(audiodata, dataSize);
	}

	private static native int JniEndData();

	public static int endData() {
		return Aitalk3.JniEndData();
	}

	private static native int JniBeginLexicon(String LexiconName, boolean isAdd);

	private static native int JniEndLexicon();

	private static native int JniAddLexiconItem(String text, int id);

	/**
	 * Adds every item to the named lexicon between a begin and an end call and returns how many
	 * the engine accepted with status 0; for example, 5 items with one rejected returns 4. It
	 * returns 0 both when the lock is busy and when no item was accepted, and the begin and end
	 * results are only logged.
	 */
	public static int addLexiconList(String LexiconName, List items) {
		int value = 0;
		if (Aitalk3.asrRunLock.tryLock()) {
			int beginRst = Aitalk3.JniBeginLexicon(LexiconName, true);
			Logging.d(TAG, "Aitalk3 JniBeginLexicon ret= " + beginRst);

			for (int i = 0; i < items.size(); i++) {
				// Each element must be a LexiconInfo, or the cast throws ClassCastException.
				LexiconInfo item = (LexiconInfo) items.get(i);
				Logging.d(TAG,
						"Aitalk3 JniBeginLexicon = " + item.getWord() + " "
								+ item.getId());
				int rst = Aitalk3.JniAddLexiconItem(item.getWord(), item.getId());
				if (rst == 0) {
					value = value + 1;
				} else {
					Logging.d(TAG, "Aitalk3 addLexiconItem error| rst = "
							+ rst);
				}
			}

			int endRst = Aitalk3.JniEndLexicon();
			Logging.d(TAG, "Aitalk3 JniEndLexicon ret= " + endRst);
			asrRunLock.unlock();
		}

		return value;

	}

}

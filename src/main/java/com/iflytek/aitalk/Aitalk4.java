/*
 * Wraps a native speech-recognition engine behind static methods that share one engine, one result
 * list and one listener. The assets are checked or copied, then creatAitalk opens the engine from
 * packaged asset offsets and applies default parameters. After that, lexicons and grammar can be
 * edited. start launches AsrRunThread, which holds asrRunLock while JniRunTask runs. onCallResult
 * fills mResult, and onCallMessage routes engine codes through AsrMessageHandler. The listener is
 * one-shot: resultCallback or errorCallback clears it, so only the first outcome of each start
 * reaches it.
 */
package com.iflytek.aitalk;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Handler;
import android.os.Message;

import com.support.runtime.error.trace.crash.report.CrashReporter;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.util.log.Logging;
import com.iflytek.util.system.FileManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class Aitalk4
{
    private static final String TAG = "SPEECH_Aitalk4";

    /**
     * Default applied through setResponseTimeout when the engine is created.
     */
    private static final int WAIT_OUT_TIME = 4000;
    /**
     * Default applied through setSpeechTimeout when the engine is created.
     */
    private static final int SPEECH_OUT_TIME = 20000;
    
    /**
     * Asset subfolder that holds every entry of RESOURCES.
     */
    private static final String SRCFILES = "aitalk4";
    private static final String DESCFILES = "resource";

    private static final String APPDATA = "/data/data/";
    private static final String DEVIDER = "/";

	/**
	 * Sensitivity applied through setThreshold during creation.
	 */
	private static final int REFUSE_CONFIDENCE=0; 
    
    /**
     * Milliseconds AsrRunThread waits for asrRunLock before reporting failure.
     */
    private static final int TIMEOUT_WAIT_QUEUE = 2000;
    /**
     * Listener of the current run, set by start and cleared by the first result or error callback.
     */
    private static IAitalkListener mCallback;
    
 // static variable, 定义呼叫相关消息
   public static final int MSG_START_RECORD = 0x310;
   public static final int MSG_STOP_RECORD = 0x311;
   public static final int MSG_SPEECH_START = 0x401;
   public static final int MSG_SPEECH_END = 0x402;
   public static final int MSG_SPEECH_FLUSH_END = 0x403;
   public static final int MSG_SPEECH_NO_DETECT = 0x40f;
   public static final int MSG_RESPONSE_TIMEOUT = 0x410;
   public static final int MSG_SPEECH_TIMEOUT = 0x411;
   public static final int MSG_END_BY_USER = 0x412;
   public static final int MSG_HAVE_RESULT = 0x500;
   public static final int MSG_DIALOG_CLOSE = 0x901;

   // engine parameter ids for JniSetParam
   public static final int PARAM_SENSITIVITY = 1;
   public static final int PARAM_RESPONSETIMEOUT = 2;
   public static final int PARAM_SPEECHTIMEOUT = 3;
   public static final int PARAM_SPEECHNOTIFY = 4;
   public static final int PARAM_AUDIODISCARD = 5;
   public static final int PARAM_ENHANCEVAD = 6;
   public static final int PARAM_GS = 10;
   public static final int VALUE_GS_ON = 1;
   
   /**
    * Held while a recognition task runs or a lexicon is edited, so isRuning and stop also see
    * lexicon edits as running.
    */
   final static ReentrantLock asrRunLock = new ReentrantLock();

   /**
    * Shared by every run: cleared only when AsrRunThread starts, and filled by onCallResult.
    */
   final static List mResult = new ArrayList();
   
   //语法文件所放置的目录
   private static String mGrammarPath;
   
   /**
    * Set by stop and reset by start; while true, appendData drops audio.
    */
   private static boolean mStopAppendData = false;
   
	/**
	 * Built with Handler's no-argument constructor, so it binds to the looper of the thread that
	 * first initializes this class.
	 */
	private static Handler mMsgHandler = new AsrMessageHandler();
	
	
	private static native int JniCreate(String grmPath, FileDescriptor fileDescriptor, long[] start_offsets);

	private static native int JniDestroy();

	private static native void JniStart(String sceneName);

	private static native int JniCreateLexicon(String lexiconName);

	private static native int JniAddLexiconItem(String lexiconName, String lexiconItem, int lexiconId);

	private static native int JniEndLexicon(String lexiconName);
	
	private static native int JniUnloadLexicon(String lexiconName);
	
	private static native int JniBuildGrammar(byte[] grammarData, int grammarLen);

	private static native int JniAppendData(byte[] sound, int len);

	private static native int JniEndData();

	private static native int JniGetResCount();

	private static native int JniGetSlotNumber(int result);
	
	private static native String JniGetSlotName(int result, int slotIndex);

	private static native int JniGetConfidence(int result);

	private static native int JniGetItemNumber(int result, int slotIndex);

	private static native int JniGetItemId(int result, int slotIndex, int itemIndex);

	private static native String JniGetItemText(int result, int slotIndex, int itemIndex);

	private static native int JniStop();

	static native int JniRunTask();

	private static native int JniDeleteLexiconItem(String lexiconName, String lexiconItem);
	
	private static native int JniSetParam(int param, int value);
  
	
	/**
	 * Order matters: creatAitalk passes start offsets in this order, and entry 0 supplies the file
	 * descriptor.
	 */
	private static final String[] RESOURCES = {
			"grm.mp3",
			"ivcmnparam.mp3",
			"ivdtree.mp3",
			"ivfiller.mp3",
			"ivmodel.mp3",
			"ivvadmodels.mp3",
			"normmodel.mp3",
			"voicetaggrm.mp3",
			"vtsgmm.mp3"};
	
   
    static {
        System.loadLibrary("aitalk4-jni");
    }

    /**
     * Copies each asset into the package's data directory under DESCFILES. It stops at the first
     * failed copy and returns false, and returns true only when all copies succeed.
     */
    public static boolean copyAssetRes(Context ctx)
    {
    	String packageName = ctx.getPackageName();
    	
    	// mkdirs makes any missing parent directories as well.
    	File dstFile = new File(APPDATA + packageName + DEVIDER + DESCFILES);
    	if (!dstFile.exists())
    	{
    		dstFile.mkdirs();
    	}
    	
       boolean ret = true;
       
       for(int i = 0; i < RESOURCES.length; i++)
       {
    	   ret = FileManager.copyAssetFile(ctx, 
    			APPDATA + packageName + DEVIDER + DESCFILES + DEVIDER + RESOURCES[i],
    			SRCFILES + DEVIDER + RESOURCES[i]);
    	   
    	   if (!ret)
    		   break;
       }
       
       return ret;
    }
    
    /**
     * openFd throws for an asset that is missing or stored compressed, so one such file makes this
     * return false.
     */
    public static boolean checkAssetResValid(Context ctx)
    {
    	boolean retCheck = true;
    	try
    	{
    		for (int i = 0; i < RESOURCES.length; i++)
    		{
    			ctx.getResources().getAssets().openFd(SRCFILES + DEVIDER + RESOURCES[i]).close();
    		}
    	}
    	catch (IOException e)
    	{
    		CrashReporter.report(e);
    		retCheck = false;
    	}
    	
    	return retCheck;
    }
    
    /**
     * Returns true only when JniCreate returns 0. The parameter setters run even after a failed
     * create, and their results are only logged.
     */
    public static boolean creatAitalk(Context ctx) {
        boolean ret = false;
        Logging.d(TAG, "creatAitalk");
        //获得包名
    	String packageName = ctx.getPackageName();
    	mGrammarPath = APPDATA + packageName + DEVIDER;
        int res = 0;
		// Each asset's start offset inside the file that backs its descriptor; one descriptor plus
		// these offsets lets the native side locate every resource.
		long[] start_offsets = new long[RESOURCES.length];
		FileDescriptor fileDescriptor;
        
        try
        {
			for (int i = 0; i < RESOURCES.length; i++)
			{
				AssetFileDescriptor afd = ctx.getResources().getAssets()
						.openFd(SRCFILES + DEVIDER + RESOURCES[i]);
				start_offsets[i] = afd.getStartOffset();
				afd.close();
			}

			// This descriptor is not closed here, because JniCreate receives it.
			AssetFileDescriptor fd = ctx.getResources().getAssets()
					.openFd(SRCFILES + DEVIDER + RESOURCES[0]);
			fileDescriptor = fd.getFileDescriptor();
			res = JniCreate(mGrammarPath, fileDescriptor, start_offsets);
        }        
        catch(Exception e)
        {
        	CrashReporter.report(e);
        	// Any exception while opening assets is treated as a failed create.
        	res = -1;
        }
        
        Logging.d(TAG, "ASR Create = " + res);
        setThreshold(REFUSE_CONFIDENCE);
        setResponseTimeout(WAIT_OUT_TIME);
        setSpeechTimeout(SPEECH_OUT_TIME);
        int gsRet = JniSetParam(PARAM_GS, VALUE_GS_ON);
        Logging.d(TAG, "ASR set GS = " + gsRet);
        
        int vadRet = setVAD(0);
        Logging.d(TAG, "ASR set vadRet = " + vadRet);
        
        if (res == 0) {
            ret = true;
        }
        return ret;

    }
    
   /**
    * Returns the native result.
    */
   public static int setThreshold(int threshold)
   {
       return JniSetParam(PARAM_SENSITIVITY, threshold);
   }
   
   //WAIT_OUT_TIME
   public static int setResponseTimeout(int timeout)
   {
       return JniSetParam(PARAM_RESPONSETIMEOUT, timeout);
   }

   //SPEECH_OUT_TIME
   public static int setSpeechTimeout(int timeout)
   {
       return JniSetParam(PARAM_SPEECHTIMEOUT, timeout);
   }

   public static int setVAD(int mode)
   {
       return JniSetParam(PARAM_ENHANCEVAD, mode);
   }
    
    /**
     * Stops any running task first, then releases the native engine.
     */
    public static void destory(){
        Aitalk4.stop();
        Aitalk4.JniDestroy();
        Logging.d(TAG," ASR engine destoryed!");
    }
  
    /**
     * A null or empty name is sent as "NONE".
     */
    public static void setScene(String name) {
        if (name == null || name.length() == 0) {
            Aitalk4.JniStart("NONE");
        } else {
            Aitalk4.JniStart(name);   
        } 
    }

    /**
     * True also while addLexiconItem or deleteLexiconItem holds the lock.
     */
    public static boolean isRuning() {
        return asrRunLock.isLocked();
    }

    //api
    public static void start(IAitalkListener cb) {
        // Cleared before the thread starts, so audio after a previous stop is accepted again.
        mStopAppendData = false;
        mCallback = cb;
        startRunThread();   
    }

    //turn on main threads
    private static void startRunThread() {
        Thread runThread = new Thread(new AsrRunThread());
        runThread.start();    
    }
    
    
    //回调
    public static int onCallResult() {  
        // Walks results, then slots, then items through the native getters, builds one
        // AitalkResult per result and appends it to mResult. It then hands the whole list to the
        // listener and returns 0 every time.
        int iResCount = Aitalk4.JniGetResCount();  
        int iSlotCount = 0;
        int iItemCount = 0;
        Logging.d(TAG, "onCallResult: result count: " + iResCount);
		int confidence;
        int[] itemIds = null;
        String[] itemTexts = null;
        String slotName = null;
        
      
        for (int i = 0; i < iResCount; i++) {
            iSlotCount = Aitalk4.JniGetSlotNumber(i);
			confidence = Aitalk4.JniGetConfidence(i);
            Logging.d(TAG, "onCallResult res:"+(i+1)+" sentenceId:0  confidence:"+confidence+" SlotCount:" +iSlotCount);                               
            
            AitalkResult result = new AitalkResult(0, confidence, iSlotCount);
            for (int j = 0; j < iSlotCount; j++) {
                iItemCount = Aitalk4.JniGetItemNumber(i, j);

                // Slots with no items are skipped, so a result can hold fewer slots than
                // iSlotCount.
                if (iItemCount <= 0) {
                    Logging.e(TAG,"Error iItemCount < 0");
                    continue;
                }

                itemIds = new int[iItemCount];
                itemTexts = new String[iItemCount];
                slotName = Aitalk4.JniGetSlotName(i,j);
                Logging.d(TAG, "onCallResult slot:" + (j+1) + " iItemCount:" + iItemCount+" slotName:"+slotName);
                
                for (int k = 0; k < iItemCount; k++) {
                    itemIds[k] = Aitalk4.JniGetItemId(i, j, k);
                    itemTexts[k] = Aitalk4.JniGetItemText(i, j, k);
                    // Null item text is stored as an empty string.
                    if(itemTexts[k] == null) itemTexts[k] = "";
                    Logging.d(TAG,"onCallResult slot item:" + (k + 1) + " itemTexts:" + itemTexts[k]+" itemIds "+itemIds[k]);
                }
                
                result.AddSlot(slotName, iItemCount, itemIds, itemTexts);
            }
            
            // Appends rather than replaces; entries stay until the next run clears the list.
            mResult.add(result);
        }
        
        resultCallback();        
        Logging.d(TAG, "MSG_HAVE_RESULT");
        return 0;
    }

    /**
     * Forwards the engine code to AsrMessageHandler on its looper; a delay of 0 only queues the
     * message.
     */
    public static int onCallMessage(int msg) {    	
    	Logging.d(TAG, "onCallMessage");
        Message message = mMsgHandler.obtainMessage(msg);
        mMsgHandler.sendMessageDelayed(message, 0);
		return 0;    
    }
    
    //stop the running recognition
    public static void stop() {
        
       Logging.d(TAG," ASR is locked = "+asrRunLock.isLocked());
       // Has an effect only while the lock is held; otherwise the call does nothing.
       if (asrRunLock.isLocked()) {
           Logging.d(TAG, " ASR stop begin!");
           JniStop();
           mStopAppendData = true;
           Logging.d(TAG, " ASR stop end!");   
       }        
    }
 
    //signal the end of audio data
    public static int endData() {
		return Aitalk4.JniEndData();
    }
    /**
     * Ignores id and returns the shared live list rather than a copy.
     */
    public static List getRecognitionResults(long id) {
        return mResult;
    }
    
    /**
     * Returns how many items the engine accepted, or 0 when the name is null, the array is empty,
     * or the lock is busy. tryLock does not wait, so a call during recognition adds nothing.
     */
    public static int addLexiconItem(String lexiconName, String[] lexicon, int startID, boolean isUpdate) {
		int retCount = 0;
		
        if (lexiconName == null)
        {
            Logging.e(TAG, "addLexiconItem lexiconName null.");
            return retCount;
        }
        if (lexicon == null || lexicon.length == 0)
        {
            Logging.e(TAG, "addLexiconItem words size 0.");
            return retCount;
        }
        
        if (asrRunLock.tryLock())
        {
            if (isUpdate) {
            	Logging.d(TAG, "addLexiconItem __1.1__ JniUnloadLexicon old ret="+JniUnloadLexicon(lexiconName));
            	// Removes the saved lexicon file beside the grammar path, for example "<contact>"
            	// maps to mGrammarPath + "contact_".
            	String fileName = mGrammarPath+lexiconName.replace("<","").replace(">","")+"_";
            	File file = new File(fileName);
            	Boolean deleteOK = file.delete();
            	Logging.d(TAG, "addLexiconItem __1.2__DELETE  "+fileName+" ret="+deleteOK);
            }
            
			// Ids are consecutive from startID whether or not each add succeeds, so startID 100
			// with three items uses 100, 101 and 102.
			int itemId = startID;

			for (String item : lexicon) {
				// returns 0 on success
				int res = JniAddLexiconItem(lexiconName, item, itemId++);

				if (res == 0)
					retCount++;
			}

			// Closes the lexicon even when no item was added.
			int endRes = JniEndLexicon(lexiconName);
			Logging.d(TAG, "addLexiconItem __1.4 JniEndLexicon ret=" + endRes);
			asrRunLock.unlock();
        }
        
        return retCount;
    }
    
    /**
     * Returns the count of items deleted, or 0 when the array is empty or the lock is busy.
     */
    public static int deleteLexiconItem(String lexName, String[] lexicon) {
		int result = 0;
		if (lexicon != null && lexicon.length != 0) {
			if (!asrRunLock.tryLock()) {
				return result;
			}
			for (String item : lexicon) {
				// Both names are passed with an explicit '\0' appended, unlike in addLexiconItem.
				int dRet =JniDeleteLexiconItem(lexName + '\0', item + '\0');
				if (dRet == 0)
					result++;
			}

			JniEndLexicon(lexName + '\0');
			asrRunLock.unlock();
		}
		return result;
	}

    //append audio data
    public static int appendData(byte[] audioData, int datalen) {
        // Returns 0 without passing audio to the engine after stop.
        if(mStopAppendData)return 0;
        return JniAppendData(audioData, datalen);
    }
  
    public static int buildGrammar(byte[] grammarData, int datalen) {
        return JniBuildGrammar(grammarData, datalen);
    }

    /**
     * Delivers the shared list and then clears mCallback, so a later result or error for the same
     * start is dropped. Exceptions from the listener are swallowed.
     */
    public static void resultCallback() {
        if (mCallback == null)
        {
            Logging.v(TAG, "IRecognitionListener cb is null");
            return;
        }    
        try
        {
            mCallback.onResults(mResult);
        }
        catch (Exception e)
        {
            //ignore listener failures
        }
        mCallback = null;
        
        Logging.v(TAG, "IRecognitionListener : have result");                
    }  

    /**
     * Same one-shot rule as resultCallback: the first outcome wins.
     */
    public static void errorCallback(int err) {
        if (mCallback == null)
        {
            Logging.v(TAG, "IRecognitionListener cb is null");
            return;
        }    
        try
        {
            mCallback.onError(err);
        }
        catch (Exception e)
        {
            //ignore listener failures
        }
        mCallback = null;
        
        Logging.v(TAG, "IRecognitionListener : hava error");                
    }

    /**
     * One instance per start. Runs the native task under asrRunLock and always ends with a result
     * callback.
     */
    static class AsrRunThread implements Runnable
    {

        boolean isAsrRunable;
        int nRet;

        AsrRunThread()
        {
            isAsrRunable = false;
            nRet = 0;
        }

        @Override
        public void run()
        {
            // Cleared before the lock is tried, so even a run that cannot get the lock empties
            // earlier results.
            Aitalk4.mResult.clear();
            try
            {
          
                Logging.i("SPEECH_Aitalk4", "AsrRunThread to start");

                // Waits up to TIMEOUT_WAIT_QUEUE ms when another run or lexicon edit holds the
                // lock.
                isAsrRunable = Aitalk4.asrRunLock.tryLock(TIMEOUT_WAIT_QUEUE, TimeUnit.MILLISECONDS);

                if (isAsrRunable) // lock acquired
                {
                    nRet = Aitalk4.JniRunTask();
                    if (nRet != 0)
                    {
                        Logging.i("SPEECH_Aitalk4", "AsrRunThread Start Error! nRet = " + nRet);
                        // errorCallback has cleared the listener by now, so the resultCallback in
                        // finally reaches no one.
                        Aitalk4.errorCallback(800014);
                    }
                
                    Logging.i("SPEECH_Aitalk4", "AsrRunThread run ok ");
                }
                else
                {
                    Logging.e("SPEECH_Aitalk4", "AsrRunThread tryLock  is unavailable");
                    // The lock timed out.
                    Aitalk4.errorCallback(800011);
                }
            }
            catch (InterruptedException e)
            {
                    Logging.e("SPEECH_Aitalk4", "AsrRunThread interrupted");
                    CrashReporter.report(e);
            }
            finally
            {
            
                // If no earlier callback fired, the listener gets mResult here, which may be
                // empty.
                Aitalk4.resultCallback();            
                // Unlocks only when tryLock succeeded; unlocking a lock not held would throw.
                if (isAsrRunable)
                {
                    Aitalk4.asrRunLock.unlock();
                }
                Logging.i("SPEECH_Aitalk4", "AsrRunThread run End!");
            }
        
        }
    }
}

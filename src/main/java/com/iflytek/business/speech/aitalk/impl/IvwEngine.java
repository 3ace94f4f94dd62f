/*
 * Wraps the Ivw native engine: it creates the engine from asset resources, keeps keyword and
 * command files in the app's data directory, and runs each session on its own thread through
 * IvwRunTask. That thread holds mRunlock for the length of a session, and appendData, endData,
 * isRuning and stop decide whether a session is running by checking whether the lock is held. stop
 * and release ask the engine to stop, then poll the lock for about half a second before returning
 * or destroying the engine.
 */
package com.iflytek.business.speech.aitalk.impl;

import android.content.Context;

import com.iflytek.aitalk.Ivw;
import com.iflytek.business.speech.aitalk.interfaces.IIvwListener;
import com.iflytek.util.log.Logging;
import com.iflytek.util.system.FileManager;

import java.io.File;
import java.io.FileDescriptor;
import java.util.concurrent.locks.ReentrantLock;

public class IvwEngine {
    private static final String APPDATA = "/data/data/";
    private static final int DEF_MIN_CM = 500;
    private static final String DEVIDER = "/";
    private static final String IVE_VERSION = "1.2";
    private static final String IVE_VER_FILE = "ivw_version";
    public static final String KEYWORD_CMD_FILE = "cmd";
    public static final String KEYWORD_FILE = "keyword";
    public static int KEY_PARAM_CM = 1281;
    private static final String SRCFILES = "ivw";
    private static final String TAG = "SPEECH_IvwEngine";
    /**
     * Milliseconds a new IvwRunTask waits for the previous session to release mRunlock.
     */
    static final int TIMEOUT_WAIT_QUEUE = 2000;
    private static final long WAIT_DELAY = 20;
    /**
     * Upper bound in milliseconds, polled in WAIT_DELAY steps, that stop and release wait on a
     * running session.
     */
    private static final int WAIT_TIMEOUT = 500;
    private final String[] RESOURCES = new String[]{"ivCMNParam.jet", "ivModel.jet"};
    private Context mContext;
    private String mGrammarPath;
    /**
     * Held by the running IvwRunTask thread rather than by callers, so the checks here use
     * isLocked rather than ownership.
     */
    final ReentrantLock mRunlock = new ReentrantLock();
    /**
     * Set only when JniCreate returns 0. start uses it to retry initEngine, and release uses it to
     * skip destroying an engine that was never created.
     */
    private boolean isInited = false;

    public IvwEngine(Context context) {
        this.mContext = context;
        initEngine();
    }

    private boolean copyAssetToData(Context context, String assetfile, String localfile) {
        File file = new File(localfile);
        // Any old copy is removed first so the asset is written to a fresh file.
        if (file.exists()) {
            file.delete();
        }
        boolean ret = FileManager.copyAssetFile(context, localfile, assetfile);
        Logging.d("SPEECH_IvwEngine", "copy " + localfile + " ret=" + ret);
        return ret;
    }

    private void initEngine() {
        // Locks on the class so that two instances cannot create the engine or rewrite the shared
        // data directory at the same time.
        synchronized (IvwEngine.class) {
            this.mGrammarPath = APPDATA + this.mContext.getPackageName() + DEVIDER;
            long[] offsets = new long[this.RESOURCES.length];
            boolean created = false;
            try {
                // offsets[i] is where RESOURCES[i] starts within the descriptor from openFd; only
                // the first entry's descriptor is passed, along with every offset.
                for (int i = 0; i < this.RESOURCES.length; i++) {
                    offsets[i] = this.mContext.getResources().getAssets().openFd(SRCFILES + DEVIDER + this.RESOURCES[i]).getStartOffset();
                }
                FileDescriptor resFd = this.mContext.getResources().getAssets().openFd(SRCFILES + DEVIDER + this.RESOURCES[0]).getFileDescriptor();
                Logging.e("SPEECH_IvwEngine", "JniCreate mGrammarPath=" + this.mGrammarPath + " resFd=" + resFd);

                int createRet = Ivw.JniCreate(this.mGrammarPath, resFd, offsets);
                if (createRet != 0) {
                    Logging.e("SPEECH_IvwEngine", "JniCreate error=" + createRet);
                } else {
                    created = true;
                }
                // isInited reflects only JniCreate; the parameter set and the file copies below
                // run even when creation failed.
                this.isInited = created;
                int setParamRet = Ivw.JniSetParam(KEY_PARAM_CM, DEF_MIN_CM);
                Logging.i("SPEECH_IvwEngine", "JniSetParam ret=" + setParamRet);
                String old_ver = FileManager.readString(this.mGrammarPath + IVE_VER_FILE);
                Logging.i("SPEECH_IvwEngine", "initEngine old_ver=" + old_ver);
                // The keyword and command files are recopied whenever the stored version is not
                // IVE_VERSION, including when no version file exists. The version is written only
                // if both copies succeed, so a partial copy is retried on the next init.
                if (!IVE_VERSION.equals(old_ver)) {
                    boolean keywordCopied = copyAssetToData(this.mContext, SRCFILES + DEVIDER + KEYWORD_FILE, this.mGrammarPath + KEYWORD_FILE);
                    boolean cmdCopied = copyAssetToData(this.mContext, SRCFILES + DEVIDER + KEYWORD_CMD_FILE, this.mGrammarPath + KEYWORD_CMD_FILE);
                    if (keywordCopied && cmdCopied) {
                        FileManager.writeString(this.mGrammarPath + IVE_VER_FILE, IVE_VERSION, true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void startRunThread(IIvwListener listener, String keywordFile, String cmdFile) {
        IvwRunTask runTask = new IvwRunTask(this, listener, keywordFile, cmdFile);
        Thread runThread = new Thread(runTask);
        runTask.threadName = "SPEECH_IvwEngine(Thread_" + runThread.getId() + ")";
        runThread.start();
    }

    public int appendData(byte[] buffer, int size) {
        if (this.mRunlock.isLocked()) {
            return Ivw.JniAppendData(buffer, size);
        }
        Logging.i("SPEECH_IvwEngine", "Ivw.appendData not runing. ");
        return 0;
    }

    public int endData() {
        if (this.mRunlock.isLocked()) {
            return Ivw.JniEndData();
        }
        Logging.i("SPEECH_IvwEngine", "Ivw.endData not runing. ");
        return 0;
    }

    public boolean isRuning() {
        return this.mRunlock.isLocked();
    }

    public void release() {
        if (this.isInited) {
            int nRet = Ivw.JniStop();
            Logging.i("SPEECH_IvwEngine", "release Ivw.JniStop ret=" + nRet);
            int nWaitTime = 0;
            // Polls every 20 ms and breaks once the total passes 500, after 26 sleeps or 520 ms;
            // JniDestroy then runs whether or not the session has ended. An interrupted sleep adds
            // no time to the total.
            while (this.mRunlock.isLocked()) {
                try {
                    Thread.sleep(WAIT_DELAY);
                    nWaitTime += WAIT_DELAY;
                    if (nWaitTime > WAIT_TIMEOUT) {
                        break;
                    }
                    Logging.i("SPEECH_IvwEngine", "Ivw.Destroy wait.... ");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            nRet = Ivw.JniDestroy();
            this.isInited = false;
            Logging.i("SPEECH_IvwEngine", "Ivw.JniDestroy ret=" + nRet);
        }
    }

    public void start(IIvwListener listener) {
        // A failed earlier init is retried here; if it still fails, the listener receives an error
        // code instead of a thread being started.
        if (!this.isInited) {
            Logging.d("SPEECH_IvwEngine", "start but not init ->reinit");
            initEngine();
        }
        if (this.isInited) {
            startRunThread(listener, KEYWORD_FILE, KEYWORD_CMD_FILE);
        } else if (listener != null) {
            listener.onIvwError(800031);
        }
    }

    public void stop() {
        // Without a running session the engine is not asked to stop; otherwise the wait matches
        // release, but the engine is kept.
        if (this.mRunlock.isLocked()) {
            Logging.i("SPEECH_IvwEngine", "Ivw.stop ");
            int nRet = Ivw.JniStop();
            int nWaitTime = 0;
            while (this.mRunlock.isLocked()) {
                try {
                    Thread.sleep(WAIT_DELAY);
                    nWaitTime += WAIT_DELAY;
                    if (nWaitTime > WAIT_TIMEOUT) {
                        break;
                    }
                    Logging.i("SPEECH_IvwEngine", "Ivw.stop wait.... ");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Logging.i("SPEECH_IvwEngine", "Ivw.stop ret" + nRet);
            return;
        }
        Logging.i("SPEECH_IvwEngine", "Ivw.stop not runing.");
    }
}

/*
 * Runs one Ivw session on a background thread started by IvwEngine, holding the engine's mRunlock
 * for the whole session so only one session runs at a time. The outcome always reaches the
 * listener from the finally block: a result when Ivw.getResult is true, otherwise an error code.
 */
package com.iflytek.business.speech.aitalk.impl;

import com.iflytek.aitalk.Ivw;
import com.iflytek.business.speech.aitalk.interfaces.IIvwListener;
import com.iflytek.util.log.Logging;

import java.util.concurrent.TimeUnit;

final class IvwRunTask implements Runnable {
    private IvwEngine engine;
    private String cmdFile;
    private IIvwListener listener;
    private boolean locked;
    private String keywordFile;
    private int resultCode;
    String threadName;

    IvwRunTask(IvwEngine engine, IIvwListener listener, String keywordFile, String cmdFile) {
        this.engine = engine;
        this.listener = listener;
        this.keywordFile = keywordFile;
        this.cmdFile = cmdFile;
        this.locked = false;
        this.threadName = "SPEECH_IvwEngine";
        this.resultCode = 0;
    }

    @Override
    public final void run() {
        try {
            Logging.i("SPEECH_IvwEngine", "IvwRunThread  start");
            // Waits up to TIMEOUT_WAIT_QUEUE ms for an earlier session to finish; on timeout the
            // engine is told to stop and an error code is recorded.
            this.locked = this.engine.mRunlock.tryLock(IvwEngine.TIMEOUT_WAIT_QUEUE, TimeUnit.MILLISECONDS);
            if (this.locked) {
                Ivw.reset();
                Logging.i(this.threadName, "IvwRunThread  begin.");
                this.resultCode = Ivw.JniStart(this.keywordFile, this.cmdFile);
                if (this.resultCode != 0) {
                    Logging.i(this.threadName, "IvwRunThread Start Error! nRet = " + this.resultCode);
                }
                Logging.i(this.threadName, "IvwRunThread run ok ");
            } else {
                Ivw.JniStop();
                Logging.e(this.threadName, "IvwRunThread tryLock  is unavailable");
                this.resultCode = 800030;
            }
        } catch (InterruptedException e) {
            Logging.e(this.threadName, "IvwRunThread interrupted");
        } finally {
            // Unlocks only if this task acquired the lock, since unlocking a ReentrantLock the
            // thread does not hold throws.
            if (this.locked) {
                this.engine.mRunlock.unlock();
            }
            if (this.listener != null) {
                if (Ivw.getResult()) {
                    this.listener.onIvwResult();
                } else {
                    // A zero code with no result, as after an interruption or a start that
                    // returned 0, is replaced by a fixed error code, so the listener never
                    // receives 0.
                    if (this.resultCode == 0) {
                        this.resultCode = 800032;
                    }
                    this.listener.onIvwError(this.resultCode);
                }
            }
            Logging.i(this.threadName, "IvwRunThread run End!");
        }
    }
}

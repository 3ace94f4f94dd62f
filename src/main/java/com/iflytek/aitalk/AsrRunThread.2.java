package com.iflytek.aitalk;

import com.vendor.common.runtime.support.errors.reporting.CrashReporter;
import com.iflytek.util.log.Logging;

import java.util.concurrent.TimeUnit;

/**
 * One instance per start call. Holds asrRunLock for the whole native task.
 */
class AsrRunThread implements Runnable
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
        // Cleared before the lock is tried, so it is cleared even when the lock is not acquired.
        Aitalk4.mResult.clear();
        try
        {
          
            Logging.i("SPEECH_Aitalk4", "AsrRunThread to start");

            // Waits up to 2000 ms. On timeout, the listener gets an error instead of results.
            isAsrRunable = Aitalk4.asrRunLock.tryLock(2000L, TimeUnit.MILLISECONDS);

            if (isAsrRunable) // lock acquired
            {
                nRet = Aitalk4.JniRunTask();
                if (nRet != 0)
                {
                    Logging.i("SPEECH_Aitalk4", "AsrRunThread Start Error! nRet = " + nRet);
                    // The finally block's resultCallback then finds no listener, so only the error
                    // is seen.
                    Aitalk4.errorCallback(800014);
                }
                
                Logging.i("SPEECH_Aitalk4", "AsrRunThread run ok ");
            }
            else
            {
                Logging.e("SPEECH_Aitalk4", "AsrRunThread tryLock  is unavailable");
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
            
            // Makes sure a listener not yet notified gets results. Unlocks only if acquired, since
            // unlocking a ReentrantLock not held throws IllegalMonitorStateException.
            Aitalk4.resultCallback();            
            if (isAsrRunable)
            {
                Aitalk4.asrRunLock.unlock();
            }
            Logging.i("SPEECH_Aitalk4", "AsrRunThread run End!");
        }
        
    }
}

/*
 * Started by Aitalk3.start on a new thread, it first empties the shared result list. It then waits
 * up to TIMEOUT_WAIT_QUEUE (2000 ms) for asrRunLock and runs the native task while holding it. Its
 * finally block reports the outcome before releasing the lock.
 */
package com.iflytek.aitalk;

import com.iflytek.util.log.Logging;

import java.util.concurrent.TimeUnit;

// runs one recognition task and reports an error or the results to the listener
class AsrRunThread implements Runnable {
    /**
     * Records whether tryLock succeeded, so finally unlocks only a lock this thread holds;
     * unlocking one it does not hold would throw IllegalMonitorStateException.
     */
    boolean isAsrRunable = false;
    int nError = 0;

				@Override
				public void run() {
								// init mResult 
								while (!Aitalk3.mResult.isEmpty()) {
												Aitalk3.mResult.remove(0);
								}

								try {
												Logging.i("SPEECH_Aitalk3", "AsrRunThread to start");
												isAsrRunable = Aitalk3.asrRunLock.tryLock(Aitalk3.TIMEOUT_WAIT_QUEUE,
																				TimeUnit.MILLISECONDS);

												if (isAsrRunable == false) {
																Logging.e("SPEECH_Aitalk3", "AsrRunThread tryLock  is unavailable");
																Aitalk3.errorCallback(800011);
																return;
												} else {
																nError = Aitalk3.JniRunTask();
																// map the engine error to the app error code

																if (nError != 0) {
																				Logging.i("SPEECH_Aitalk3","AsrRunThread Start Error! nRet = " + nError);
																				// Engine code 3 becomes 800016 and any other nonzero
																				// code becomes 800014, while 0 leaves nError at 0 so
																				// the results are reported.
																				if (nError == 3) {
																								nError = 800016;
																				} else {
																								nError = 800014;
																				}

																}
												}

												Logging.i("SPEECH_Aitalk3", "AsrRunThread run ok ");
								} catch (InterruptedException e) {
												Logging.e("SPEECH_Aitalk3", "AsrRunThread interrupted");
												e.printStackTrace();
								} finally {
												/************* Error reporter **************/
												if (nError > 0) {
																Aitalk3.errorCallback(nError);
																Logging.i("SPEECH_Aitalk3", "AsrRunThread run nError " + nError);
												} else {
																Aitalk3.resultCallback();
												}

												if (isAsrRunable) {
																Aitalk3.asrRunLock.unlock();
												}

												Logging.i("SPEECH_Aitalk3", "AsrRunThread run End!");
								}

				}

}

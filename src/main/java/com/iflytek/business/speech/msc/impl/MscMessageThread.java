/*
 * Runs a single worker loop that takes RecognizeMessage objects from messageQueue one at a time,
 * carries each out on the recognizer's engine, and reports outcomes through the recognizer's
 * listener. It shares state with MscRecognizer through that object's fields. mStatus and
 * mResultDone decide whether audio is written, and mErrDetail records the text of the last
 * failure. The status is set to INITED whenever a case ends with break rather than continue. A
 * recognition session runs as SESSBEGIN, then AUDIOWRITE messages, then AUDIOEND or ABORT, and the
 * last two end the engine session and drain pending messages.
 */
package com.iflytek.business.speech.msc.impl;

import com.iflytek.util.log.Logging;
import com.iflytek.util.thread.BaseThread;
import com.iflytek.vad.VadFileLog;

import java.util.concurrent.LinkedBlockingQueue;

final class MscMessageThread extends BaseThread {
	/**
	 * Unbounded queue filled by other code in the package; take() blocks the thread until a
	 * message arrives, so messages are handled strictly in arrival order.
	 */
	LinkedBlockingQueue messageQueue = new LinkedBlockingQueue();
	private MscRecognizer recognizer;
	
	MscMessageThread(MscRecognizer recognizer){
		this.recognizer = recognizer;
	}
	
	/** 处理返回结果，true-正常，false-有错误 **/
	private boolean handleResult() {
		// hasResult passes a partial result (last flag false). resultOver passes the final result
		// and sets mResultDone, which makes later AUDIOWRITE messages be ignored and ends the
		// AUDIOEND polling loop. Only the error status returns false; any other status counts as
		// success with nothing to report.
		switch (recognizer.mAsrEngine.getResultStatus()) {

		case hasResult:
			if (recognizer.mAsrListener != null)
				recognizer.mAsrListener.onResult(recognizer.mAsrEngine.getResult(), false);
			break;
		case resultOver:
			if (recognizer.mAsrListener != null){
				recognizer.mAsrListener.onResult(recognizer.mAsrEngine.getResult(), true);
			}
			recognizer.mResultDone = true;
			break;
		case error:
			return false;
		default:
			break;
		}

		return true;
	}
	
	@Override
	protected final void threadProc() {
		setPriority(MAX_PRIORITY);
		RecognizeMessage message;
		while (running)
		{
			try {
				message = (RecognizeMessage) messageQueue.take();
				if(message == null)	continue;
			} catch (InterruptedException e) {
				Logging.w("SPEECH_MscRecognizer", "MessageProcessThread queueMessage.take() error", e);
				continue;
			} 
			
			// Cases that end with continue leave mStatus unchanged; cases that end with break
			// reach the setStatus(INITED) call after the switch.
			switch (message.type) 
			{
				case AUDIOWRITE: {
					byte[] buffer = (byte[]) message.data;
					int length = (Integer) message.extra;
					// Audio is dropped without an error when the recognizer is INITED, aborted, or
					// already has its final result.
					if (recognizer.mStatus != MscRecognizer.AsrStatus.INITED && recognizer.mStatus != MscRecognizer.AsrStatus.ABORT && !recognizer.mResultDone) {
						// Both failure paths below, a rejected write or an error status after
						// writing, report the engine error code and then call abortRecognize.
						if (recognizer.mAsrEngine.putAudioData(buffer, length)) {
							VadFileLog.writeVadSent(buffer);
							// A successful write with a usable status goes back to the queue
							// without touching mStatus, so the session stays active.
							if (handleResult()){
								continue;
							}
							/** 获取结果调用失败，释放资源 **/
							recognizer.mErrDetail = "PutData-error == mAsrEngine.hasResult()";
							if (recognizer.mAsrListener != null){
								recognizer.mAsrListener.onError(recognizer.mAsrEngine.getErrorCode());
							}
						} else {
							recognizer.mErrDetail = "onSendFailure";
							if (recognizer.mAsrListener != null) {
								recognizer.mAsrListener.onError(recognizer.mAsrEngine.getErrorCode());
							}
						}

						//释放资源
						recognizer.abortRecognize();
					}
					continue;
				}
				case SESSBEGIN: {
					String type = (String) message.data;
					String grammar = (String) message.extra;
					// On success, continue keeps the current status; on failure, break resets it
					// to INITED.
					if (recognizer.mAsrEngine.sessionBegin(type, grammar, recognizer.mSampleRate)) {
						if (recognizer.mAsrListener != null) {
							recognizer.mAsrListener.onSessionBegin();
						}
						continue;
					} else {
						recognizer.mErrDetail = "onAsrBegin-sessionBegin failure";
						if (recognizer.mAsrListener != null) {
							recognizer.mAsrListener.onError(recognizer.mAsrEngine.getErrorCode());
						}
						break;
					}
				}
				case AUDIOEND: {
					if (recognizer.mAsrEngine.endPutData()) {
						long beginTime = System.currentTimeMillis();

						// Polls every 200 ms until the final result, an error, an abort or the
						// thread stopping. It gives up with error 800004 once more than
						// GET_RESULT_TIMEOUT (20000 ms) has passed, which is about 100 polls.
						while (!recognizer.mResultDone && running
								&& recognizer.mStatus != MscRecognizer.AsrStatus.ABORT) {
							if(!handleResult()) {
								recognizer.mErrDetail = "onAsrEnd-error==mAsrEngine.hasResult()";
								if (null != recognizer.mAsrListener)
									recognizer.mAsrListener.onError(recognizer.mAsrEngine.getErrorCode());
								break;
							}

                            if (System.currentTimeMillis() - beginTime > MscRecognizer.GET_RESULT_TIMEOUT) {
                                recognizer.mErrDetail = "onAsrEnd-GetResult timeout! 15s";
                                Logging.i("SPEECH_MscRecognizer", recognizer.mErrDetail);
                                if (null != recognizer.mAsrListener)
                                    recognizer.mAsrListener.onError(800004);
                                break;
                            }
                            sleep(200);
						}
					} else {
						recognizer.mErrDetail = "onAsrEnd-mAsrEngine.endPutData()";
						if (recognizer.mAsrListener != null) {
							recognizer.mAsrListener.onError(recognizer.mAsrEngine.getErrorCode());
						}
					}

					// Traffic figures and sessionEnd run in every outcome: final result, error,
					// timeout, or a failed endPutData.
					if (recognizer.mAsrListener != null) {
						recognizer.mAsrListener.setLastTrafficFlow(recognizer.mAsrEngine.getUpTrafficFlow(),
								recognizer.mAsrEngine.getDownTrafficFlow());
					}
					recognizer.mAsrEngine.sessionEnd("\0");
					try {
						// Removing everything still queued discards audio and other messages sent
						// for the session that just ended.
						while (!messageQueue.isEmpty()) {
							messageQueue.remove();
						}
					} catch (Exception e) {
						Logging.i("SPEECH_MscRecognizer", "clear Exception!");
					}
					Logging.i("SPEECH_MscRecognizer", "clear done");
					break;
				}
				case ABORT: {
					// ABORT drains the queue before ending the session, so queued audio for the
					// aborted session is never written.
					while (!messageQueue.isEmpty()) {
						messageQueue.remove();
					}

					if (recognizer.mAsrListener != null) {
						recognizer.mAsrListener.setLastTrafficFlow(recognizer.mAsrEngine.getUpTrafficFlow(),
								recognizer.mAsrEngine.getDownTrafficFlow());
					}
					recognizer.mAsrEngine.sessionEnd("user abort\0");
					break;
				}
				case UPLOADCONTACT: {
					String[] contactList = (String[]) message.data;
					StringBuilder sb = new StringBuilder();
					if(contactList == null){
						contactList = new String[]{""};
					}
					// Each entry is followed by a newline, so {"Ann", "Bob"} becomes "Ann\nBob\n";
					// a null list becomes one empty entry and uploads "\n".
					for (String item : contactList)
					{
						sb.append(item).append('\n');
					}
					String data = sb.toString();
					
					// Success reports the engine's contact grammar ID with code 0; failure reports
					// null with the engine error code.
					if (recognizer.mAsrEngine.uploadMspContact(data)) {
						// 如果上传联系人成功，回调 onContactGrammarID()
						if (recognizer.mAsrListener != null) {
							recognizer.mAsrListener.onContactGrammarID(recognizer.mAsrEngine.GetContactGrammarID(), 0);
						}
					} else if (recognizer.mAsrListener != null) {
						recognizer.mAsrListener.onContactGrammarID(null, recognizer.mAsrEngine.getErrorCode());
					}

					break;
				}
				case INIT: //初始化
				{
					// INIT acts only from UNINIT, and after initialize the break sets the status
					// to INITED; in any other state, continue drops the message.
					if (recognizer.getStatus() == MscRecognizer.AsrStatus.UNINIT) {
						recognizer.mAsrEngine.initialize(recognizer.mAppId, recognizer.mInitTimeout);
					} else {
						continue;//如果不是未初始化状态，则不处理本消息
					}
					break;
				}
				case UNINIT:// 反初始化
				{
					// UNINIT stops and clears the recognizer's mMessageProcess, uninitializes the
					// engine, and skips the status update.
					recognizer.mMessageProcess.stop(0);
					recognizer.mMessageProcess = null;
					recognizer.mAsrEngine.unInitialize();
					continue;//反初始化后，终止线程，不再改变状态
				}
				case TEXT_SEARCH: //文本搜索
				{
					String type = (String) message.data;
					String text = (String) message.extra;
					byte[] searchResult = recognizer.mAsrEngine.mspSearch(type, text, recognizer.mSampleRate);
					// A null search result means failure and reports the engine error code;
					// otherwise the bytes go to the listener with code 0.
					if (null == searchResult) {
						if (recognizer.mAsrListener != null) {
							recognizer.mAsrListener.onSearchResult(null, recognizer.mAsrEngine.getErrorCode());
						}
						break;
					} else if (recognizer.mAsrListener != null) {
						recognizer.mAsrListener.onSearchResult(searchResult, 0);
					}
                    break;
				}
				default:
					continue;
			}
			recognizer.setStatus(MscRecognizer.AsrStatus.INITED);	
		}
		// After running turns false and the loop exits, the engine's sessionEnd is called once
		// more with an empty string.
		recognizer.mAsrEngine.sessionEnd("");
	}
}

/*
 * Logs the event codes that Aitalk3.onCallMessage posts, one named line per known code and a
 * generic line for any other. It changes no state and tells the recognition listener nothing.
 */
package com.iflytek.aitalk;

import android.os.Handler;
import android.os.Message;

import com.iflytek.util.log.Logging;

/**
 * Aitalk3 creates its only instance during class initialization with the no-argument constructor,
 * so this runs on that thread's looper.
 */
final class MessageHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case Aitalk3.MSG_START_RECORD:
                Logging.d("SPEECH_Aitalk3", "MSG_START_RECORD");
                break;

            case Aitalk3.MSG_STOP_RECORD:
                Logging.d("SPEECH_Aitalk3", "MSG_STOP_RECORD");
                break;

            case Aitalk3.MSG_SPEECH_START:
                Logging.d("SPEECH_Aitalk3", "MSG_SPEECH_START");
                break;

            case Aitalk3.MSG_SPEECH_END:
                Logging.d("SPEECH_Aitalk3", "MSG_SPEECH_END");
                break;

            case Aitalk3.MSG_SPEECH_NO_DETECT:
                Logging.d("SPEECH_Aitalk3", "MSG_SPEECH_NO_DETECT");
                break;

            //语音检测超时,不再处理
            case Aitalk3.MSG_SPEECH_TIMEOUT:
                Logging.d("SPEECH_Aitalk3", "MSG_SPEECH_TIMEOUT");
                break;

            case Aitalk3.MSG_SPEECH_FLUSH_END:
                Logging.d("SPEECH_Aitalk3", "MSG_SPEECH_FLUSH_END");
                break;

            // Results are not delivered here; AsrRunThread passes them to the listener through
            // Aitalk3.resultCallback.
            case Aitalk3.MSG_HAVE_RESULT:
                Logging.d("SPEECH_Aitalk3", "MSG_HAVE_RESULT FROM MSGHANDER");
                break;

            case Aitalk3.MSG_END_BY_USER:
                Logging.d("SPEECH_Aitalk3", "MSG_END_BY_USER");
                break;

            case Aitalk3.MSG_RESPONSE_TIMEOUT:
                Logging.d("SPEECH_Aitalk3", "MSG_RESPONSE_TIMEOUT");
                break;
            
            // Codes without a case, such as MSG_RES_ERROR, land here and are only logged by
            // number.
            default:
                Logging.d("SPEECH_Aitalk3", "unkown  message: " + msg.what);
        }
    }
}

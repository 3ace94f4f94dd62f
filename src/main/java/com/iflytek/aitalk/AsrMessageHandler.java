/*
 * Receives engine codes that onCallMessage posts and logs each one. Only the two timeout codes and
 * the result code reach the listener, as an error or a result callback. Any other code is just
 * logged.
 */
package com.iflytek.aitalk;

import android.os.Handler;
import android.os.Message;

import com.iflytek.util.log.Logging;

/**
 * Used as the single static handler of Aitalk4.
 */
final class AsrMessageHandler extends Handler
{

    @Override
    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        default:
            Logging.d("SPEECH_Aitalk4", "unkown  message: "+message.what);
            break;

        case Aitalk4.MSG_START_RECORD:
            Logging.d("SPEECH_Aitalk4", "MSG_START_RECORD");
            break;

        case Aitalk4.MSG_STOP_RECORD:   
            Logging.d("SPEECH_Aitalk4", "MSG_STOP_RECORD");
            break;

        case Aitalk4.MSG_SPEECH_START:
            Logging.d("SPEECH_Aitalk4", "MSG_SPEECH_START");            
            break;

        case Aitalk4.MSG_SPEECH_END:
            Logging.d("SPEECH_Aitalk4", "MSG_SPEECH_END");            
            break;

        case Aitalk4.MSG_SPEECH_FLUSH_END:
            Logging.d("SPEECH_Aitalk4", "MSG_SPEECH_FLUSH_END");
            break;

        case Aitalk4.MSG_SPEECH_NO_DETECT:
            Logging.d("SPEECH_Aitalk4", "MSG_SPEECH_NO_DETECT");
            break;

        case Aitalk4.MSG_RESPONSE_TIMEOUT:
            Logging.d("SPEECH_Aitalk4", "MSG_RESPONSE_TIMEOUT");
            // Ends the run as an error; because the listener is one-shot, a later result is not
            // delivered.
            Aitalk4.errorCallback(800013);
            break;

        case Aitalk4.MSG_SPEECH_TIMEOUT:
            Logging.d("SPEECH_Aitalk4", "MSG_SPEECH_TIMEOUT");
            Aitalk4.errorCallback(800012);
            break;

        case Aitalk4.MSG_END_BY_USER:
            Logging.d("SPEECH_Aitalk4", "MSG_END_BY_USER");
            break;
            
        case Aitalk4.MSG_HAVE_RESULT:       
            Logging.d("SPEECH_Aitalk4", "MSG_HAVE_RESULT FROM MSGHANDER");            
            // Delivers the current mResult, which may already have gone out from onCallResult; a
            // second call finds no listener.
            Aitalk4.resultCallback();
            break;
        }
    }
}

/*
 * Switches call-style audio between the loudspeaker and normal routing through the system
 * AudioManager, which it reaches via the application instance. enableSpeakerphone sets
 * communication mode before turning the speaker on, and disableSpeakerphone undoes the two steps
 * in reverse order.
 */
package com.evlato.audio;

import android.content.Context;
import android.media.AudioManager;

import com.evlato.app.SpeechApplication;

public class AudioRouter {
	
	public static void enableSpeakerphone() {
		
		AudioManager audioManager = (AudioManager) SpeechApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.setSpeakerphoneOn(true);
	}
	
	public static void disableSpeakerphone() {

		AudioManager audioManager = (AudioManager) SpeechApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(false);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
}

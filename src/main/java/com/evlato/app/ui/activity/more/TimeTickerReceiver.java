/*
 * Announces the time aloud on the hour and half hour between 08:00 and 22:59 when the clock switch
 * is on. Each broadcast it receives reads the current local time, converts afternoon hours to a
 * 12-hour figure and builds a sentence with a period word from TimeUtil. That sentence is queued
 * on TtsQueueHelper.
 */
package com.evlato.app.ui.activity.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evlato.R;
import com.evlato.app.SpeechApplication;
import com.evlato.info.SpeechItem;
import com.evlato.app.speech.TtsQueueHelper;
import com.evlato.util.PrefsUtils;
import com.evlato.util.TimeUtil;

import java.util.Calendar;

public class TimeTickerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The key and its true default match the switch in ActionsActivity, so the feature is on
		// until the user turns it off.
		boolean enabled = PrefsUtils.getBoolean("SWITCH_CLOCK", true);
		if(!enabled) {
			return;
		}
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		// Only hours 8 through 22 pass, so nothing is spoken from 23:00 to 07:59.
		if(hour>7&&hour<23){
			String msg = null;
			String appName = SpeechApplication.getInstance().getResources().getString(R.string.app_name);
			// The period word is taken from the 24-hour value, before the conversion below.
			String period = TimeUtil.getHourPeriod(hour);
			// For example, 15:30 becomes hour 3 with the afternoon period. Noon stays 12 because
			// only hours above 12 are reduced.
			if(hour>12){
				hour = hour-12;
			}
			if(min==30){
				msg = appName+"为你报时，现在时刻"+period+hour+"点半";
			}else if(min==0){
				msg = appName+"为你报时，现在时刻"+period+hour+"点整";
			}
			SpeechItem speech = new SpeechItem();
			speech.message = msg;
			TtsQueueHelper.getInstance().add(speech, null);
		}
		// This logs the hour after any reduction, so 15:30 logs hour=3.
		Log.d("TimeTickerReceiver", "hour="+hour+"   min="+min);
	}

}

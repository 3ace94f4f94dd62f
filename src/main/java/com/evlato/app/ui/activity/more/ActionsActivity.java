/*
 * Shows three on/off switches for the incoming-call, incoming-SMS and hourly time-announcement
 * features, and saves each change straight to boolean preferences. Each switch is tied to its own
 * key, so the screen keeps no state of its own. Other code reads the saved flags;
 * TimeTickerReceiver checks SWITCH_CLOCK before it speaks the time.
 */
package com.evlato.app.ui.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.app.ui.base.BaseActivity;
import com.evlato.util.PrefsUtils;

/**
 * 小功能开关设置：来电、短信、整点报时
 */
public class ActionsActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			this.finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actions);
		((TextView) findViewById(R.id.tv_title)).setText("小功能");
		findViewById(R.id.tv_back).setOnClickListener(this);
		CheckBox callSwitch = (CheckBox) findViewById(R.id.checkBox_id_comming_call);
		CheckBox smsSwitch = (CheckBox) findViewById(R.id.checkBox_id_in_sms);
        CheckBox clockSwitch = (CheckBox) findViewById(R.id.checkBox_clock);
        // Each key defaults to true, so a feature that has never been set starts switched on. The
        // same default must be used wherever these keys are read, as TimeTickerReceiver does, or
        // the screen and the feature would disagree.
        boolean callEnabled = PrefsUtils.getBoolean("SWITCH_COMMING_CALL", true);
		boolean smsEnabled = PrefsUtils.getBoolean("SWITCH_IN_SMS", true);
		boolean clockEnabled = PrefsUtils.getBoolean("SWITCH_CLOCK", true);
		callSwitch.setChecked(callEnabled);
		smsSwitch.setChecked(smsEnabled);
		clockSwitch.setChecked(clockEnabled);
		// Listeners are attached only after the saved states are applied, so loading the screen
		// does not write the same values back to preferences.
		callSwitch.setOnCheckedChangeListener(this);
		smsSwitch.setOnCheckedChangeListener(this);
		clockSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox id maps to one preference key; a new switch needs both a case here and its
		// own setup in onCreate.
		switch (buttonView.getId()) {
		case R.id.checkBox_id_comming_call:
			PrefsUtils.putBoolean("SWITCH_COMMING_CALL", isChecked);
			break;
		case R.id.checkBox_id_in_sms:
			PrefsUtils.putBoolean("SWITCH_IN_SMS", isChecked);
			break;
		case R.id.checkBox_clock:
			PrefsUtils.putBoolean("SWITCH_CLOCK", isChecked);
			break;
		}
	}

}

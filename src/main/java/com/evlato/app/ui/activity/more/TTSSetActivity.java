/*
 * Lets the user pick local or web speech synthesis and the voice for each, set speech speed and
 * media volume, and play a sample sentence. onCreate loads the current values from TtsEngine and
 * AudioManager into the controls, so opening the screen writes nothing back. After that, each
 * control change goes straight to TtsEngine, preferences or the music stream. Chosen voice names
 * are kept under two preference keys, one per engine mode, and updatePersonName shows the one that
 * matches the engine's current mode.
 */
package com.evlato.app.ui.activity.more;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.app.ui.dialog.SingleChoiceDialog;
import com.evlato.app.ui.base.BaseActivity;
import com.evlato.audio.AudioRouter;
import com.evlato.app.speech.TtsEngine;
import com.evlato.util.PrefsUtils;

/**
 * TTS语音设置
 */
public class TTSSetActivity extends BaseActivity implements View.OnClickListener {

    private AudioManager audioManager = null;
    private SeekBar speedSeekBar;
    private SeekBar voiceSeekBar;
    /**
     * Set only while setVoiceProgress runs, so the volume listener can tell a programmatic bar
     * update from a user drag.
     */
    private boolean ignoreVolumeChange = false;
    private TextView personName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts_setting);
        ((TextView) findViewById(R.id.tv_title)).setText("语音设置");
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        personName = (TextView) findViewById(R.id.tv_person_name);
        RadioGroup tabGroup = (RadioGroup) findViewById(R.id.radioGroupID);
        speedSeekBar = (SeekBar) findViewById(R.id.seekBar_speed);
        voiceSeekBar = (SeekBar) findViewById(R.id.seekBar_voice);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.ll_tts_person).setOnClickListener(this);
        findViewById(R.id.tv_tts_button).setOnClickListener(this);
        boolean isLocalTts = TtsEngine.getInstance().isLocalTts();
        RadioButton localButton = (RadioButton) findViewById(R.id.radio_button_left);
        RadioButton webButton = (RadioButton) findViewById(R.id.radio_button_right);
        // Both buttons are set before the group listener is attached, so the initial state does
        // not call setLocalTts.
        localButton.setChecked(isLocalTts);
        webButton.setChecked(!isLocalTts);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_button_left:
                        TtsEngine.getInstance().setLocalTts(true);
                        break;
                    case R.id.radio_button_right:
                        TtsEngine.getInstance().setLocalTts(false);
                        break;
                    default:
                        break;
                }
                // Switching modes changes which saved voice name applies, so the label is
                // refreshed after every change.
                updatePersonName();
            }
        });

        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Without this check, showing the current volume on open would rewrite the stream
                // volume through the formula below and could change it.
                if (ignoreVolumeChange)
                    return;
                // Maps bar progress to a stream volume with integer math: with a maximum of 15,
                // progress 50 gives 51*15/100 = 7.
                int value = (progress + 1)
                        * audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        / 100;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value,
                        AudioManager.FLAG_VIBRATE);
            }
        });
        // The speed listener is attached after setProgress, so the stored speed is not passed back
        // through setSpeed on open.
        int speed = TtsEngine.getInstance().getSpeed();
        speedSeekBar.setProgress(speed);
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                TtsEngine.getInstance().setSpeed(progress);
            }
        });
        // This is the reverse mapping, also with integer division: volume 7 of 15 gives 8*100/15 =
        // 53. The round trip is therefore not exact.
        setVoiceProgress((audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1)
                * 100
                / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        updatePersonName();
    }

    private void updatePersonName() {
        if (TtsEngine.getInstance().isLocalTts()) {
            personName.setText(getPersonName());
        } else {
            personName.setText(getWebPersonName());
        }
    }

    // Sets the volume bar without writing the value back to the audio stream
    private void setVoiceProgress(int progress) {
        // setProgress calls onProgressChanged synchronously, so raising the flag around it is
        // enough to suppress the write.
        ignoreVolumeChange = true;
        voiceSeekBar.setProgress(progress);
        ignoreVolumeChange = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                this.finish();
                break;
            case R.id.ll_tts_person:
                if (TtsEngine.getInstance().isLocalTts()) {
                    // For the local engine, the list position itself becomes the voice index, so
                    // the order of this array must match the indexes the engine expects.
                    final String[] personNames = getResources().getStringArray(R.array.tts_person_list_name);
                    SingleChoiceDialog.show(this, personNames, getPersonName(),
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    savePersonName(personNames[position]);
                                    TtsEngine.getInstance().setPersonIndex(position);
                                    updatePersonName();
                                }
                            });
                } else {
                    final String[] personNames = getResources().getStringArray(R.array.tts_web_person_list_name);
                    SingleChoiceDialog.show(this, personNames, getWebPersonName(),
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The value array is read at the same position as the name
                                    // array, so the two web arrays must have the same length and
                                    // order.
                                    String[] personValues = getResources()
                                            .getStringArray(R.array.tts_web_person_list_value);
                                    saveWebPersonName(personNames[position]);
                                    TtsEngine.getInstance().setWebPerson(personValues[position]);
                                    updatePersonName();
                                }
                            });
                }
                break;
            case R.id.tv_tts_button:
                // The speaker is turned on before the sample is spoken so the demo plays aloud.
                AudioRouter.enableSpeakerphone();
                TtsEngine.getInstance().speak(this.getResources().getString(R.string.tts_demo_try));
                break;
        }
    }

    private String getPersonName() {
        // Both the local and web name keys fall back to the same default label when nothing has
        // been saved yet.
        return PrefsUtils.getString("current_person_tts_name", "小燕，普通话，女声");
    }

    private void savePersonName(String name) {
        PrefsUtils.putString("current_person_tts_name", name);
    }

    private String getWebPersonName() {
        return PrefsUtils.getString("current_person_tts_name_web", "小燕，普通话，女声");
    }

    private void saveWebPersonName(String name) {
        PrefsUtils.putString("current_person_tts_name_web", name);
    }

}

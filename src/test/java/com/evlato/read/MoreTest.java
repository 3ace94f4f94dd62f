/*
 * Tests the more and settings screens under Robolectric: voice and speed settings, the spoken
 * clock and its switch, the about screen with its menu rows and the update check. setClock moves
 * the JVM default time zone so TimeTickerReceiver sees a chosen local time, and the clock test
 * restores the zone in finally because the default is global. Speech is counted through Tts,
 * taking the count from Tts.silence() as a baseline; the update test runs against a stub server
 * started by Net.start() and resets StubServer.updateVersionCode afterwards because that field is
 * static.
 */
package com.evlato.read;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.app.speech.TtsEngine;
import com.evlato.app.ui.activity.more.AboutActivity;
import com.evlato.app.ui.activity.more.ActionsActivity;
import com.evlato.app.ui.activity.more.MoreDialog;
import com.evlato.app.ui.activity.more.TTSSetActivity;
import com.evlato.app.ui.activity.more.TimeTickerReceiver;
import com.evlato.stub.StubServer;
import com.evlato.util.AppInfo;
import com.iflytek.client.speech.config.TtsMscConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /** Sets the default time zone so that the local clock now reads hour:minute (and a few seconds). */
    private static void setClock(int hour, int minute) {
        long day = 24L * 3600 * 1000;
        // Target time of day in ms minus now, folded into [0, day) and then into (-12 h, 12 h] as
        // a zone offset. E.g. now 10:00:00 UTC, target 09:30:05: 34,205,000 - 36,000,000 =
        // -1,795,000, folded to 84,605,000, above half a day, so the offset is -1,795,000 ms and
        // local time reads 09:30:05.
        long offset = (((hour * 60L + minute) * 60000 + 5000 - System.currentTimeMillis()) % day + day) % day;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "clock"));
    }

    @Test
    public void aVoiceAndSpeedChosenAreKeptAndUsedByTheNextUtterance() throws InterruptedException {
        TTSSetActivity settings = Robolectric.setupActivity(TTSSetActivity.class);
        String[] names = settings.getResources().getStringArray(R.array.tts_person_list_name);
        ((SeekBar) settings.findViewById(R.id.seekBar_speed)).setProgress(80);
        settings.findViewById(R.id.ll_tts_person).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(names[2], ((TextView) settings.findViewById(R.id.tv_person_name)).getText().toString());
        long before = Tts.silence();
        settings.findViewById(R.id.tv_tts_button).performClick();
        assertEquals(before + 1, Tts.utterances());
        // Speed progress 80 maps to 655*80-32768 = 19632.
        assertEquals(655 * 80 - 32768, Tts.param().getSpeed());
        assertEquals(7, Tts.param().getRoleCn());

        settings.findViewById(R.id.radio_button_right).performClick();
        // the web voices: catherine's English session parameters, then vixy's
        String[] sessions = {"ent=intp65_en", "vcn=vixy"};
        for (int i = 0; i < 2; i++) {
            settings.findViewById(R.id.ll_tts_person).performClick();
            assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
            // Pass 0 clicks item 1 and expects the English session setting, pass 1 clicks item 0
            // and expects the vixy voice, matching the order of sessions.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1 - i);
            TtsEngine.getInstance().speak("你好");
            assertEquals(1, Tts.param().getTtsType());
            // The session parameters change asynchronously, so they are polled for up to about 3 s
            // before the assertion.
            for (int wait = 0; wait < 300 && !TtsMscConfig.getInstance().getSessionParam(null, 0).contains(sessions[i]); wait++) {
                Thread.sleep(10);
            }
            assertTrue(TtsMscConfig.getInstance().getSessionParam(null, 0).contains(sessions[i]));
        }

        // A fresh activity shows speed 80 and the right radio button, so both choices were
        // persisted.
        TTSSetActivity again = Robolectric.setupActivity(TTSSetActivity.class);
        assertEquals(80, ((SeekBar) again.findViewById(R.id.seekBar_speed)).getProgress());
        assertTrue(((RadioButton) again.findViewById(R.id.radio_button_right)).isChecked());
        TtsEngine.getInstance().stop();
    }

    @Test
    public void clockSwitchTurnedOffStaysOffAndSilencesTheTime() {
        TimeZone zone = TimeZone.getDefault();
        try {
            Application app = RuntimeEnvironment.getApplication();
            long before = Tts.silence();
            // None of these three times makes the receiver speak, while 09:30 below does.
            int[][] silent = {{9, 10}, {7, 30}, {23, 0}};
            for (int[] time : silent) {
                setClock(time[0], time[1]);
                new TimeTickerReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
            }
            assertEquals(before, Tts.utterances());
            setClock(9, 30);
            new TimeTickerReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
            assertEquals(before + 1, Tts.utterances());
            TtsEngine.getInstance().stop();

            ActivityController<ActionsActivity> first = Robolectric.buildActivity(ActionsActivity.class).setup();
            ((CheckBox) first.get().findViewById(R.id.checkBox_clock)).performClick();
            first.pause().stop().destroy();
            ActionsActivity again = Robolectric.setupActivity(ActionsActivity.class);
            assertFalse(((CheckBox) again.findViewById(R.id.checkBox_clock)).isChecked());
            // The SMS box stays checked, so only the clock setting changed.
            assertTrue(((CheckBox) again.findViewById(R.id.checkBox_id_in_sms)).isChecked());
            // Still 09:30 local, yet with the switch off nothing more is spoken.
            new TimeTickerReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_TICK));
            assertEquals(before + 1, Tts.utterances());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aboutShowsTheVersionAndEachMoreRowOpensWhatItNames() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("V1.0版", ((TextView) about.findViewById(R.id.textView_app_version_name)).getText().toString());
        int[] rows = {R.id.rl_tts_set, R.id.rl_about, R.id.rl_actions, R.id.rl_add_star, R.id.rl_feadback};
        String[] opened = {TTSSetActivity.class.getName(), AboutActivity.class.getName(),
                ActionsActivity.class.getName(), "market://details?id=com.evlato", "mqqopensdkapi://bizAgent"};
        for (int i = 0; i < rows.length; i++) {
            // A new dialog each pass, since clicking a row closes the one shown.
            MoreDialog dialog = new MoreDialog(about);
            dialog.display();
            dialog.findViewById(rows[i]).performClick();
            assertFalse(dialog.isShowing());
            Intent intent = shadowOf(about).getNextStartedActivity();
            // Activity rows are matched by component class name, external ones by the prefix of
            // their data string.
            String what = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
            assertTrue(what, what.startsWith(opened[i]));
        }
        new MoreDialog(about).findViewById(R.id.rl_tuijian).performClick();
        // The share row starts a chooser on the application, not the activity; the share intent is
        // inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("pkgname=com.evlato"));

        // with no app-store app installed the add-star row only closes the menu
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MoreDialog dialog = new MoreDialog(about);
        dialog.display();
        dialog.findViewById(R.id.rl_add_star).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aNewerVersionShowsTheDialogAndTheSameVersionDoesNot() throws Exception {
        StubServer server = Net.start();
        try {
            AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
            // Serving the app's own version code must produce only the up-to-date toast and no
            // dialog.
            StubServer.updateVersionCode = AppInfo.getInstance().getVersionCode();
            about.findViewById(R.id.rl_app_update).performClick();
            Net.answer();
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

            // One above the installed code makes the update dialog appear, this time reached
            // through the menu's check-update row.
            StubServer.updateVersionCode++;
            new MoreDialog(about).findViewById(R.id.rl_check_update).performClick();
            Net.answer();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("修复了一些问题", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
            dialog.findViewById(R.id.dialog_ok_button).performClick();
            // The OK button starts an intent whose data is the served download path.
            assertTrue(shadowOf(about).getNextStartedActivity().getDataString().endsWith("/apps.example/app.apk"));
        } finally {
            server.stop();
            // Restored after each run so later tests see the default served version again.
            StubServer.updateVersionCode = 1;
        }
    }
}

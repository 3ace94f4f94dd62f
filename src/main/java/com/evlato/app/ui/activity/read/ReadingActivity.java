/*
 * Shows a block of text and reads it aloud through the shared TtsEngine singleton. Progress
 * callbacks highlight the spoken range in red and scroll the text along with it. The text comes
 * from the launching intent or from NewTextToReadActivity through onActivityResult. It is only
 * spoken when the player panel is pressed, and that press also rebuilds the spannable that
 * highlighting writes into. While speaking, the gap between progress callbacks is measured per
 * character. HighlightHandler can use those timings to grow a highlight one character at a time. A
 * screen-dim wake lock is held between onResume and onPause.
 */
package com.evlato.app.ui.activity.read;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.ad.AdsMangers;
import com.evlato.app.speech.PlaybackCallback;
import com.evlato.app.speech.TtsEngine;
import com.evlato.app.ui.popup.menu.MenuIds;
import com.evlato.app.ui.popup.menu.PopupMenu;
import com.evlato.app.ui.activity.camera.CameraResultActivity;
import com.evlato.app.ui.activity.fanyi.FanyiActivity;
import com.evlato.app.ui.activity.more.TTSSetActivity;
import com.evlato.app.ui.base.BaseActivity;
import com.evlato.util.ShareHelper;
import com.evlato.util.ToastUtils;
import com.evlato.util.ViewUtils;
import com.evlato.view.PlayerPanel;

import java.util.HashMap;
import java.util.Map;

public class ReadingActivity extends BaseActivity implements View.OnClickListener, PopupMenu.Listener, PlaybackCallback {

    protected RelativeLayout rootLayout;

    private ScrollView scrollView;
    private TextView contentView;
    private PowerManager.WakeLock wakeLock;

    /**
     * Text layout of contentView. It is null until the first layout pass and is used to map
     * character offsets to lines for scrolling.
     */
    Layout layout;
    /**
     * A single span instance is reused, so attaching it again moves the highlight rather than
     * adding a second one.
     */
    ForegroundColorSpan highlightSpan = null;
    private SpannableStringBuilder spanText;
    /**
     * Time of the previous progress callback, used with lastPos to measure milliseconds per
     * character.
     */
    long lastTime = 0;
    /**
     * Begin offset of the last handled progress range. Starting at -1 lets the first callback,
     * even at offset 0, pass the change check.
     */
    int lastPos = -1;

    /**
     * Chooses between setting the whole range at once (false) and the animated per-character path
     * through highlightHandler (true).
     */
    boolean useHandler = false;
    /**
     * Maps a range's begin offset to the average milliseconds per character measured for it.
     */
    Map<Integer, Integer> wordDurations = new HashMap<>();


    public static void start(Activity activity, String content) {
        if (activity == null) {
            return;
        }
        Intent starter = new Intent(activity, ReadingActivity.class);
        starter.putExtra("PARAM_CONTENT", content);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reading);
        ((TextView) findViewById(R.id.tv_title)).setText("朗读文字");
        TextView addButton = (TextView) findViewById(R.id.tv_right);
        ViewUtils.setIcon(addButton, R.mipmap.btn_tool_add);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.sroll_news);
        contentView = (TextView) findViewById(R.id.tv_content);
        // Registers this activity so TtsEngine's begin, progress and completion callbacks arrive
        // here. onDestroy unregisters it.
        TtsEngine.getInstance().setPrimaryListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My_Tag");
        highlightSpan = new ForegroundColorSpan(Color.RED);
        spanText = new SpannableStringBuilder(contentView.getText());
        contentView.setText(spanText);

        // The layout exists only after measuring. The listener removes itself after the first pass
        // so it is not called on every later layout.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layout = contentView.getLayout();
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        //播放面板
        rootLayout = (RelativeLayout) findViewById(R.id.rl_layout);
        playerPanel = PlayerPanel.attach(this, rootLayout, new PlayerPanel.PlayerPanelListener() {
            @Override
            public void onPlayStateChanged(boolean playing) {
                // `playing` is treated as the state before the press. The panel flips to the
                // opposite state, true stops the engine and false starts speaking.
                playerPanel.setPlaying(!playing);
                if (playing) {
                    TtsEngine.getInstance().stop();
                } else {
                    // The text is read at press time, so text returned from NewTextToReadActivity
                    // is what gets spoken, highlighted and followed by the scrolling.
                    currentText = contentView.getText().toString();
                    // Progress offsets index into the spoken string, so the spannable must hold
                    // that exact string for setSpan offsets to line up.
                    spanText = new SpannableStringBuilder(currentText);
                    layout = contentView.getLayout();
                    if (!TextUtils.isEmpty(currentText)) {
                        TtsEngine.getInstance().speak(currentText);
                    } else {
                        ToastUtils.show("朗读内容不能为空");
                    }
                }
            }
        });
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            content = extras.getString("PARAM_CONTENT");
            if (!TextUtils.isEmpty(content)) {
                contentView.setText(content);
            }
        } else {
            ToastUtils.show("可点击右上角“+”进行新建朗读");
        }
        AdsMangers.showBannerAD(ReadingActivity.this, (ViewGroup) findViewById(R.id.adcontainer), 2);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acquire and release are paired with resume and pause. The lock is reference-counted by
        // default, so each release must match one acquire.
        wakeLock.acquire();
    }

    @Override
    public void onPause() {
        super.onPause();
        wakeLock.release();
    }

    @Override
    public void onDestroy() {
        // Stopping before clearing the listener keeps callbacks from reaching a destroyed
        // activity.
        TtsEngine.getInstance().stop();
        TtsEngine.getInstance().setPrimaryListener(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right: {
                int[] startingLocation = new int[2];
                v.getLocationOnScreen(startingLocation);
                // Opens popup 2 at the button's centre in screen coordinates. onPopupItemSelected
                // only handles menu id 2.
                PopupMenu.getInstance().show(2, v, startingLocation[0] + v.getMeasuredWidth() / 2,
                        startingLocation[1] + v.getMeasuredHeight() / 2, this);
            }
            break;
            case R.id.tv_back: {
                // There is no break, but the default case only breaks, so nothing else runs.
                finish();
            }
            default:
                break;
        }
    }

    //region  播放相关
    private String content;
    private PlayerPanel playerPanel;
    private String currentText;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Empty or missing text is ignored, so cancelling or returning nothing keeps the current
        // content.
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            String text = data.getStringExtra("PARAM_CONTENT");
            if (!TextUtils.isEmpty(text)) {
                content = text;
                contentView.setText(content);
            }
        }
    }

    @Override
    public void onPopupItemSelected(View view, int menuId, int itemId, String item) {
        if (menuId == 2) {
            if (itemId == MenuIds.NEW_TEXT) {
                // The text typed there comes back through onActivityResult with request code 2.
                NewTextToReadActivity.start(this);
            } else if (itemId == MenuIds.SKIPPED_ON_READING) {

            } else if (itemId == MenuIds.CAMERA) {
                startActivity(new Intent(this, CameraResultActivity.class));
            } else if (itemId == MenuIds.IGNORED_ON_READING) {

            } else if (itemId == MenuIds.TTS_SETTINGS) {
                startActivity(new Intent(this, TTSSetActivity.class));
            } else {
                // Share and translate both need non-empty text. Any other item id also ends up
                // here.
                String resultText = contentView.getText().toString();
                if (!TextUtils.isEmpty(resultText)) {
                    if (itemId == MenuIds.SHARE) {
                        ShareHelper.getInstance().shareText(resultText, "分享");
                    } else if (itemId == MenuIds.TRANSLATE) {
                        FanyiActivity.start(this, resultText);
                    }
                } else {
                    ToastUtils.show("朗读内容为空");
                }
            }
        }
    }

    @Override
    public void onPlayBegin() {

    }

    @Override
    public void onPlayCompleted(int errorCode) {
        // The panel goes back to not playing whatever errorCode is reported.
        if (playerPanel != null) {
            playerPanel.setPlaying(false);
        }
    }

    @Override
    public void onInterrupted() {


    }

    @Override
    public void onProgress(int beginPos, int endPos) {
        Log.d(TAG, "onSpeakProgress   beginPos=" + beginPos + " endPos=" + endPos);
        // Highlighting runs before scrolling, and both take offsets into the text rebuilt at the
        // last play press.
        highlightRange(beginPos, endPos);
        scrollToLine(beginPos);
    }


    private void highlightRange(int beginPos, int endPos) {
        // Repeated callbacks for the same begin offset are skipped, so timings and redraws happen
        // once per range.
        if (lastPos != beginPos) {
            // Offset 0 means speech restarted from the top, so the clock restarts and the first
            // range records no timing.
            if (beginPos == 0) {
                lastTime = System.currentTimeMillis();
            }
            // The highlight is detached first so the previous range is cleared on both paths
            // before a new range is drawn.
            spanText.removeSpan(highlightSpan);
            if (!useHandler) {
                spanText.setSpan(highlightSpan, beginPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contentView.setText(spanText);
                if (beginPos != 0) {
                    long nowTime = System.currentTimeMillis();
                    // Elapsed time divided by the characters between the two begins gives
                    // milliseconds per character for the previous range. Example: lastPos 10 at
                    // 1000 ms and beginPos 16 at 1600 ms give 600 / 6 = 100, stored under key 10.
                    int avTime = (int) ((nowTime - lastTime) / (beginPos - lastPos));
                    Log.i("zzz", "save begin=" + lastPos + " avTime=" + avTime);
                    wordDurations.put(lastPos, avTime);
                    lastTime = nowTime;
                }
            } else {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = beginPos;
                msg.arg2 = endPos;
                highlightHandler.sendMessage(msg);
            }
            lastPos = beginPos;
        }
    }

    /**
     * Created with the activity on the main thread, so its messages run there and can touch the
     * views.
     */
    HighlightHandler highlightHandler = new HighlightHandler();

    //    用handler实现逐字刷新效果
    class HighlightHandler extends Handler {
        /**
         * Message 2 keeps rescheduling itself only while this is true.
         */
        boolean active = false;
        int startPos = 0;
        int endPos = 0;
        int delay = 0;
        int index = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    index = 0;
                    active = true;
                    startPos = msg.arg1;
                    endPos = msg.arg2;
                    // Only a range whose begin offset was timed on an earlier pass with useHandler
                    // false has a duration. Otherwise the animation is not started.
                    Integer time = wordDurations.get(startPos);
                    if (time != null && time != 0) {
                        delay = time;
                        sendEmptyMessage(2);
                    } else {
                        active = false;
                    }

                }
                break;
                case 2: {
                    // After stopHighlight or a failed lookup, a leftover tick clears the queue
                    // instead of drawing.
                    if (!active) {
                        removeMessages(2);
                        return;
                    }
                    index++;
                    int end = startPos + index;
                    // Example: startPos 10, endPos 13 and delay 100 highlight 10–11, 10–12 and
                    // 10–13 at 100 ms steps. The fourth tick gives end 14, which is past 13, so it
                    // stops.
                    if (end <= endPos) {
                        spanText.setSpan(highlightSpan, startPos, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentView.setText(spanText);
                        sendEmptyMessageDelayed(2, delay);
                    } else {
                        stopHighlight();
                    }
                }
                break;
            }
        }

        public void stopHighlight() {
            active = false;
            removeMessages(2);
        }
    }

    /**
     * Last line value scrolled for, so scrolling happens only when the line changes.
     */
    int currentLine = 0;

    private void scrollToLine(int pos) {
        int line = findLineIndex(pos);
        if (line != currentLine) {
            if (line >= 3) {
                scrollView.smoothScrollTo(0, contentView.getTop() + layout.getLineTop(line - 3));
            }
            currentLine = line;
        }
    }

    /**
     * Returns the first line, short of the last, whose start offset is at or after pos. It returns
     * 0 when none matches or when layout is null. Example: with line starts 0, 20, 40 and 60, pos
     * 25 gives 2 and pos 0 gives 0.
     */
    private int findLineIndex(int pos) {
        if (layout != null) {
            int count = layout.getLineCount();
            for (int i = 0; i < count - 1; i++) {
                if (pos <= layout.getLineStart(i)) {
                    return i;
                }
            }
        }
        return 0;
    }

    //endregion
}

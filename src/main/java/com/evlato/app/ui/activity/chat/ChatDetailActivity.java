/*
 * Runs the voice chat screen for one conversation. It shows messages for chatId loaded from
 * ChatDatabase and sends typed text or shortcut questions through SpeechDispatcher. Each result is
 * queued on TtsQueueHelper, and the screen receives playback events as the PlaybackCallback so it
 * can animate the audio icon. A long press opens popup menu 4 to replay, copy, share or delete a
 * message, and the audio icon either stops speech or steps the volume. onActivityResult applies
 * avatar and background changes that come back under request code 1.
 */
package com.evlato.app.ui.activity.chat;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.ad.AdsMangers;
import com.evlato.app.SpeechApplication;
import com.evlato.app.ui.activity.chat.adapter.ChatHistoryAdapter;
import com.evlato.app.ui.base.BaseAppCompatActivity;
import com.evlato.app.ui.popup.menu.MenuIds;
import com.evlato.app.ui.popup.menu.PopupMenu;
import com.evlato.builder.ShortcutViewBuilder;
import com.evlato.db.ChatDatabase;
import com.evlato.info.ChatMessage;
import com.evlato.info.QuestionItem;
import com.evlato.info.SpeechItem;
import com.evlato.app.avatar.ShortcutStore;
import com.evlato.app.content.ParseResult;
import com.evlato.app.content.ResultParser;
import com.evlato.app.speech.PlaybackCallback;
import com.evlato.app.speech.SpeechDispatcher;
import com.evlato.app.speech.TtsEngine;
import com.evlato.app.speech.TtsQueueHelper;
import com.evlato.util.ClipboardUtils;
import com.evlato.util.DialogHelper;
import com.evlato.util.ImageLoader;
import com.evlato.util.Logger;
import com.evlato.util.PrefsUtils;
import com.evlato.util.ShareHelper;
import com.evlato.util.ToastUtils;
import com.evlato.util.ViewUtils;
import com.evlato.view.guide.CirclePageIndicator;
import com.evlato.view.guide.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天详情
 */
public class ChatDetailActivity extends BaseAppCompatActivity implements TextWatcher, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemLongClickListener, PopupMenu.Listener, PlaybackCallback {
    /**
     * Fixed at 1; sending, loading and deleting all use this one conversation id.
     */
    private long chatId = 1;
    private ListView messageList;
    private View menuLayout;
    private EditText inputField;
    private TextView menuButton;
    private TextView sendButton;
    private ImageView audioIcon;
    private AudioManager audioManager;
    private ChatHistoryAdapter messageAdapter;
    private String contactName;
    private ViewPager adPager;
    private ImagePagerAdapter adPagerAdapter;
    private CirclePageIndicator adPageIndicator;
    /**
     * Kept as a field so the add-shortcut dialog can hand the same listener back to setupAdPager.
     * Tiles tagged with a QuestionItem send that question without speaking it aloud. An untagged
     * tile opens the add dialog.
     */
    final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QuestionItem item = (QuestionItem) v.getTag();
            if (item != null) {
                sendMessage(item.question, SpeechDispatcher.MODE_SILENT);
            } else {
                DialogHelper.showAddShortcutDialog(ChatDetailActivity.this, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QuestionItem item = (QuestionItem) v.getTag();
                        // A false return is taken to mean the shortcut already exists, and the
                        // pager is left as it was.
                        boolean added = ShortcutStore.getInstance().addShortcut(item);
                        if (!added) {
                            ToastUtils.show("已经添加，添加失败");
                        } else {
                            // Rebuilds the pager with -1 so it lands on the page that holds the
                            // newly added shortcut.
                            setupAdPager(itemClickListener, -1);
                        }
                    }
                });

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);

        ((TextView)findViewById(R.id.tv_title)).setText("语音聊天");
        findViewById(R.id.tv_back).setOnClickListener(this);
        TextView addView = (TextView) findViewById(R.id.tv_right);
        ViewUtils.setIcon(addView, R.mipmap.btn_tool_add);
        addView.setOnClickListener(this);

        // Must be set before updateVolumeIcon runs below, since that method reads the stream
        // volumes from it.
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        messageList = (ListView) findViewById(R.id.xListView);
        menuLayout = findViewById(R.id.layout_menu);
        menuButton = (TextView) findViewById(R.id.text_view_menu);
        sendButton = (TextView) findViewById(R.id.text_view_send);
        inputField = (EditText) findViewById(R.id.edit_text_input);
        audioIcon = (ImageView) findViewById(R.id.text_view_audio_icon);

        messageList.setOnItemLongClickListener(this);
        // The adapter must be attached before loadMessages, which pushes data into it.
        messageAdapter = new ChatHistoryAdapter(this);
        messageList.setAdapter(messageAdapter);
        messageList.setOnTouchListener(this);
        inputField.addTextChangedListener(this);

        menuButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputField.setOnClickListener(this);
        audioIcon.setOnClickListener(this);
        // The input field gaining focus closes the menu panel, so the keyboard and menu are not
        // shown together.
        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Logger.d("ChatDetailActivity", "hasFocus =" + hasFocus);
                    menuLayout.setVisibility(View.GONE);
                }
            }
        });

        setupAdPager(itemClickListener, 0);
        // Applies the saved background path. A missing value stays null, and setBackground ignores
        // it and keeps the layout default.
        setBackground(PrefsUtils.getString("ChatBGPath", null));

        loadMessages(false);
        updateVolumeIcon();

        AdsMangers.showBannerAD(this, (ViewGroup) findViewById(R.id.adcontainer), 1);
    }

    /**
     * Rebuilds all tile views from the stored shortcuts on each call and installs a new adapter,
     * then binds the indicator to the pager again.
     */
    private void setupAdPager(final View.OnClickListener listener, int pagerPos) {
        List<QuestionItem> items;
        List<View> views = new ArrayList<View>();
        ShortcutStore store = ShortcutStore.getInstance();
        items = store.loadShortcuts();
        views = ShortcutViewBuilder.getInstance().buildViews(views, items, listener);
        adPagerAdapter = new ImagePagerAdapter(this, views);
        adPager = (ViewPager) findViewById(R.id.pager_splash_ad);
        adPageIndicator = (CirclePageIndicator) findViewById(R.id.viewflowindic);
        adPager.setAdapter(adPagerAdapter);
        adPageIndicator.setFillColor(getResources().getColor(R.color.xiaoma_theme_color));
        adPageIndicator.setViewPager(adPager);

        // A negative position jumps to the page of the last item, counting eight tiles per page:
        // 17 items gives 17 / 8 = page 2, the third page.
        int pos=pagerPos<0?items.size()/8:pagerPos;
        adPager.setCurrentItem(pos);
    }

    /**
     * Raw screen coordinates of the latest finger-down. onItemLongClick uses them to place the
     * message menu where the user pressed.
     */
    public float touchX = 0, touchY = 0;

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // Recorded in dispatchTouchEvent so every ACTION_DOWN is captured before any child view
        // can consume it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchX = ev.getRawX();
            this.touchY = ev.getRawY();
            Logger.d("ChatDetailActivity", "x=" + touchX + " y=" + touchY);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_POINTER_DOWN ||
                action == MotionEvent.ACTION_POINTER_2_DOWN ||
                action == MotionEvent.ACTION_POINTER_3_DOWN) {
            menuLayout.setVisibility(View.GONE);
            hideKeyboard();
        }
        return false;
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_send: {
                // Empty input only shows a toast. Otherwise the field is cleared before sending,
                // which also switches the send button back to the menu button via
                // afterTextChanged.
                String content = inputField.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show("请输入内容");
                    return;
                }
                inputField.setText(null);
                sendMessage(content, SpeechDispatcher.MODE_SPEAK);

            }
            break;

            case R.id.edit_text_input: {
                menuLayout.setVisibility(View.GONE);
            }
            break;

            case R.id.text_view_menu: {
                Logger.d("ChatDetailActivity", "text_view_menu click");
                // Opening the panel hides the keyboard and drops input focus first, so the panel
                // does not sit under the keyboard.
                if (menuLayout.getVisibility() == View.GONE) {
                    hideKeyboard();
                    inputField.clearFocus();
                    menuLayout.setVisibility(View.VISIBLE);
                } else if (menuLayout.getVisibility() == View.VISIBLE) {
                    menuLayout.setVisibility(View.GONE);
                }
            }
            break;

            case R.id.text_view_audio_icon: {
                // While the engine is speaking, a tap stops the queue and the animation and does
                // not change the volume. When idle, a tap steps the volume.
                if (TtsEngine.getInstance().isSpeaking()) {
                    TtsQueueHelper.getInstance().stop();
                    stopPlayAnimation();
                    return;
                } else {
                    toggleVolume();
                }
            }
            break;

            case R.id.tv_back:
                finish();
                break;

            case R.id.tv_right:
                int location[] = new int[2];
                v.getLocationOnScreen(location);
                // Opens popup menu 1 centred on the button: its screen position plus half its
                // measured width and height.
                PopupMenu.getInstance().show(1, v, location[0] + v.getMeasuredWidth() / 2, location[1] + v.getMeasuredHeight() / 2, this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only request code 1 with RESULT_OK, and expects a non-null result with extras.
        // The flag keys must match the sender's spelling exactly, including "mBackgroudChanged".
        if (requestCode == 1 && resultCode == RESULT_OK) {
            final Bundle communication = data.getExtras();
            if (communication.getBoolean("mIsAvatarChanged")) {
                // Reloads with newMessage true after an avatar change so the list picks up the new
                // avatar.
                loadMessages(true);

            }

            if (communication.getBoolean("mBackgroudChanged")) {
                String bgPath = communication.getString("backGroundUrl");
                setBackground(bgPath);
            }
        }
    }

    // 通讯的方法  统一用Dispatcher
    private void sendMessage(String text, int mode) {
        // onEnd reloads the list so the stored exchange appears. onResult queues each piece of
        // content, using the robot voice for answers.
        SpeechDispatcher.SpeechCallback callback = new SpeechDispatcher.SpeechCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                loadMessages(false);
            }

            @Override
            public void onResult(boolean isQuestion, String content) {
                SpeechItem speech = new SpeechItem();
                speech.message = content;
                // The user's own question is queued too, in the user's voice.
                speech.robotVoice = !isQuestion;
                Logger.d("ChatDetailActivity", "content=" + content);
                TtsQueueHelper.getInstance().add(speech, ChatDetailActivity.this);
            }

            @Override
            public void onError(String errMsg) {

            }
        };
        SpeechDispatcher.getInstance().dispatch(this, text, mode, chatId, callback, null);
    }

    // 重新解析并朗读该条消息
    public void speakMessage(View v, int position) {
        // Stops the engine and clears the queue before adding, so the chosen message plays at once
        // instead of after pending items.
        ChatMessage item = messageAdapter.getMessage(position);
        TtsEngine.getInstance().stop();
        ParseResult result = ResultParser.getInstance().parse(item.getContent(), contactName);
        String speakText = ResultParser.getInstance().formatSummary(result);
        SpeechItem speech = new SpeechItem();
        // Category 0, the user's question, is read in the user's voice.
        speech.robotVoice = item.getCategory() != 0;
        speech.message = speakText;
        TtsQueueHelper.getInstance().stop();
        TtsQueueHelper.getInstance().add(speech, this);
    }

    /**
     * Replaces the adapter data with every stored message for chatId. The newMessage flag is
     * passed through to the adapter unchanged.
     */
    private void loadMessages(boolean newMessage) {
        List<ChatMessage> messageList = ChatDatabase.getInstance().getMessages(chatId);
        Log.d("ChatDetailActivity", "list conut=" + messageList.size());
        messageAdapter.updateData(messageList, newMessage, contactName);
        messageAdapter.notifyDataSetChanged();
    }

    // 逐级增大音量，接近最大时切换为无声
    private void toggleVolume() {
        // Steps up by 2 and jumps to maximum when within 3 of it, then wraps to silent once within
        // 1. With a maximum of 15, the steps go 0, 2, 4 … 12, then 15, then 0, and 13 goes to 15.
        final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int newVolume = 0;
        if (maxVolume == currentVolume || maxVolume == currentVolume + 1) {
            newVolume = 0;
            ToastUtils.show("设置无声");
        } else if (maxVolume == currentVolume + 2 || maxVolume == currentVolume + 3) {
            newVolume = maxVolume;
            ToastUtils.show("声音最大");
        } else {
            newVolume = currentVolume + 2;
            ToastUtils.show("声音增大");
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, AudioManager.FLAG_VIBRATE);
        updateVolumeIcon();
    }

    // 按当前音量设置图标
    private void updateVolumeIcon() {
        final int maxValue = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        final int currentValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d("ChatDetailActivity", "maxValue=" + maxValue + "  currentValue=" + currentValue);
        // Splits the range into thirds, with 2 added to round up. With a maximum of 15 the divisor
        // is 5: volumes 0–2 give level 0, 3–7 give 1, 8–12 give 2 and 13–15 give 3. Any other
        // level leaves the icon unchanged.
        final int level = (currentValue + 2) / (maxValue / 3);
        switch (level) {
            case 0:
                audioIcon.setImageResource(R.mipmap.chat_detail_audio_icon_0);
                break;
            case 1:
                audioIcon.setImageResource(R.mipmap.chat_detail_audio_icon_1);
                break;
            case 2:
                audioIcon.setImageResource(R.mipmap.chat_detail_audio_icon_2);
                break;
            case 3:
                audioIcon.setImageResource(R.mipmap.chat_detail_audio_icon_3);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Stops queued speech so nothing keeps playing after the screen is gone.
        TtsQueueHelper.getInstance().stop();
        super.onDestroy();
    }

    private void setBackground(String path) {
        Logger.d("ChatDetailActivity", "path=" + path);
        // An empty or null path leaves the current background in place.
        if (!TextUtils.isEmpty(path)) {
            Drawable background = ImageLoader.loadDrawableFromPath(path);
            findViewById(R.id.ll_all).setBackgroundDrawable(background);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu panel, and only a second press with the panel hidden
        // leaves the screen.
        if (menuLayout != null) {
            if (menuLayout.getVisibility() == View.GONE) {
                super.onBackPressed();
            } else {
                menuLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the message list opens menu 4, positioned at the last finger-down point that
        // dispatchTouchEvent recorded. Returning false still lets a normal click fire afterwards.
        if (parent.getId() == R.id.xListView) {
            // Stores the message in the row's tag. onPopupItemSelected reads it back from menuView.
            view.setTag(messageAdapter.getMessage(position));
            PopupMenu.getInstance().show(4, view, (int) touchX, (int) touchY, this);
        }
        return false;
    }

    @Override
    public void onPopupItemSelected(View menuView, int menuId, int itemId, String itemText) {
        // Menu 1 selections reach this method too but are ignored here. The message is parsed
        // once, then used for every action. Play uses the summary text; copy and the two shares
        // use the detailed text.
        if (menuId == 4) {
            Object tag = menuView.getTag();
            if (tag instanceof ChatMessage) {
                ChatMessage item = (ChatMessage) tag;
                ParseResult result = ResultParser.getInstance().parse(item.getContent(), contactName);
                if (itemId == MenuIds.PLAY) {
                    TtsQueueHelper.getInstance().stop();
                    String speakText = ResultParser.getInstance().formatSummary(result);
                    SpeechItem speech = new SpeechItem();
                    speech.robotVoice = item.getCategory() != 0;
                    speech.message = speakText;
                    TtsQueueHelper.getInstance().add(speech, this);
                } else if (itemId == MenuIds.COPY) {
                    String content = ResultParser.getInstance().formatDetailed(result);
                    ClipboardUtils.copyText(this, content);
                    ToastUtils.show("复制成功");
                } else if (itemId == MenuIds.SHARE_WECHAT) {
                    String content = ResultParser.getInstance().formatDetailed(result);
                    String app_name = SpeechApplication.getInstance().getResources().getString(R.string.app_name);
                    // Shares append a signature line with the app name taken from resources.
                    ShareHelper.getInstance().shareToWechat(content + "\n—来自@" + app_name);
                } else if (itemId == MenuIds.SHARE_QQ) {
                    String content = ResultParser.getInstance().formatDetailed(result);
                    String app_name = SpeechApplication.getInstance().getResources().getString(R.string.app_name);
                    ShareHelper.getInstance().shareToQq(content + "\n—来自@" + app_name);
                } else if (itemId != MenuIds.RESEND && itemId == MenuIds.DELETE) {
                    // Deletes by the value of item.getId(), then reloads so the list matches
                    // the database.
                    ChatDatabase.getInstance().deleteMessage(item.getId());
                    loadMessages(false);
                    ToastUtils.show("删除成功");
                }
            } else {
                // Shown when the row tag is not a ChatMessage, so no action runs.
                ToastUtils.show("出错请重试");
            }
        }
    }

    @Override
    public void onPlayBegin() {
        // Playback begin starts the sound animation. Completion and interruption both stop it and
        // restore the volume icon.
        startPlayAnimation();
    }

    @Override
    public void onPlayCompleted(int errorCode) {
        stopPlayAnimation();
    }

    @Override
    public void onProgress(int playStateCode, int playProgress) {

    }

    @Override
    public void onInterrupted() {
        stopPlayAnimation();
    }

    private void startPlayAnimation() {
        // Swaps in the playing drawable and starts it only when the resource is an
        // AnimationDrawable.
        audioIcon.setImageResource(R.drawable.tts_sound_palying);
        Drawable drawable = audioIcon.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable soundAnim = (AnimationDrawable) drawable;
            if (soundAnim != null) {
                soundAnim.start();
            }
        }
    }

    private void stopPlayAnimation() {
        Drawable drawable = audioIcon.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable soundAnim = (AnimationDrawable) drawable;
            if (soundAnim != null) {
                soundAnim.stop();
            }
        }
        // Replaces the animation with the static icon for the current volume level.
        updateVolumeIcon();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Exactly one of the menu and send buttons is visible: the menu button for empty input,
        // the send button otherwise.
        String input = s.toString();
        if (TextUtils.isEmpty(input)) {
            menuButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        } else {
            menuButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }
}

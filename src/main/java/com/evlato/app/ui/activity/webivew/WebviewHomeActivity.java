/*
 * Builds the home pager from two parallel string arrays and sets up the provider that the web
 * pages use. onCreate sets up the title bar, fills one fragment per title with its channel type,
 * attaches the pager, then creates a WebProvider and installs it on the application, which
 * WebViewFragment reads later. View and shortcut intents carrying a URI, both at launch and on
 * reuse, open WebViewActivity. Back needs a second press within 2 seconds and then moves the task
 * to the background. Volume keys always act on the music stream. Everything registered in onCreate
 * is undone in onDestroy.
 */
package com.evlato.app.ui.activity.webivew;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.app.SpeechApplication;
import com.evlato.app.ui.activity.camera.CameraResultActivity;
import com.evlato.app.ui.activity.chat.ChatDetailActivity;
import com.evlato.app.ui.activity.fanyi.FanyiActivity;
import com.evlato.app.ui.activity.more.TimeTickerReceiver;
import com.evlato.app.ui.activity.read.ReadingActivity;
import com.evlato.app.ui.activity.webivew.view.BottomChannelTabView;
import com.evlato.app.ui.web.core.WebProvider;
import com.evlato.app.ui.popup.menu.MenuIds;
import com.evlato.app.ui.popup.menu.PopupMenu;
import com.evlato.audio.AudioRouter;
import com.evlato.app.speech.TtsEngine;
import com.evlato.util.ChannelLoader;
import com.evlato.util.FadeAnimations;
import com.evlato.util.Logger;
import com.evlato.util.PrefsUtils;
import com.evlato.util.StatusBarUtils;
import com.evlato.util.ToastUtils;
import com.evlato.util.ViewUtils;
import com.evlato.view.pagersliding.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen. It hosts one WebviewHomeFragment per channel title in a ViewPager and a hidden
 * BottomChannelTabView in the title bar. It also listens for headset plugs, time ticks and
 * clipboard changes, and speaks copied text aloud.
 */
public class WebviewHomeActivity extends AppCompatActivity implements View.OnClickListener, PopupMenu.Listener,
        BottomChannelTabView.ChannelTabListener {

    /**
     * Filled once in onCreate in title order; getItem returns entries by position, so entry i
     * pairs with titles[i] and channelTypes[i].
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * The defaults are replaced by a resource array in onCreate; its length sets getCount.
     */
    private String titles[] = {"新闻资讯", "科技财经", "学习文学"};
    /**
     * Static, so every instance shares it and each onCreate replaces it; getChannelTabView returns
     * the last one created.
     */
    private static BottomChannelTabView channelTabView;
    /**
     * Each entry is parsed with Integer.parseInt and must have an index for every title; a
     * non-numeric or missing entry throws in onCreate.
     */
    private String channelTypes[] = {"101", "103", "104"};

    public BottomChannelTabView getChannelTabView() {
        return channelTabView;
    }

    private ViewPager viewPager;
    private FragmentManager fragmentManager;
    private WebviewPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;

    public WebProvider webTabManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_home);
        //设置状态栏透明
        StatusBarUtils.setTranslucent(this, true);

        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.app_name));

        findViewById(R.id.tv_back).setOnClickListener(this);

        TextView leftButton = (TextView) findViewById(R.id.tv_back);
        TextView rightButton = (TextView) findViewById(R.id.tv_right);
        ViewUtils.setDrawable(leftButton, R.mipmap.btn_tool_edit);
        ViewUtils.setDrawable(rightButton, R.mipmap.btn_tool_add);

        rightButton.setOnClickListener(this);

        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);

        // This runs before webTabManager is registered below. The tab view therefore gets whatever
        // provider the application held before this activity registered its own.
        channelTabView = new BottomChannelTabView(this, SpeechApplication.getInstance().getWebProvider());
        channelTabView.setChannelTabListener(this);
        // Stays hidden until setChannelTabVisible(true) is called.
        channelTabView.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleBar.addView(channelTabView, params);

        findViewById(R.id.button_open_url2).setOnClickListener(this);

        titles = getResources().getStringArray(R.array.home_webview_title_list);

        channelTypes = getResources().getStringArray(R.array.home_webview_title_channel_types);

        for (int i = 0; i < titles.length; i++) {
            WebviewHomeFragment fragment = new WebviewHomeFragment();
            Bundle args = new Bundle();
            // For example "101" is stored as the int 101 under PARAM_CHANNEL_TYPE.
            args.putInt("PARAM_CHANNEL_TYPE", Integer.parseInt(channelTypes[i]));
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        // The fragment list is complete before the adapter is attached, so getItem can serve every
        // position that getCount reports.
        initViewPager();
        webTabManager = new WebProvider(WebviewHomeActivity.this);
        // From here on, the application hands this provider to other screens.
        SpeechApplication.getInstance().setWebProvider(webTabManager);

        ChannelLoader.loadChannels();
        //统计
        UMGameAgent.init(this);

        // checkSelfPermission and requestPermissions exist from API 23, which is why the call is
        // guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRuntimePermissions();
        }

        registerReceivers();
        registerClipboardListener();
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Handles the launch intent; onNewIntent handles later ones when the activity is reused.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only ACTION_VIEW or the shortcut action with a data URI opens a page; any other intent is
     * ignored.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action) &&
                    (action.equals(Intent.ACTION_VIEW) || action.equals("com.evlato.MainHomeActivity.action.Shortcut"))) {
                Uri data = intent.getData();
                if (data != null) {
                    WebViewActivity.start(WebviewHomeActivity.this, data.toString());
                }
            }
        }
    }

    @TargetApi(23)
    private void requestRuntimePermissions() {

        List<String> needPermissions = new ArrayList<>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            needPermissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            needPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            needPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (checkSelfPermission("com.android.launcher.permission.INSTALL_SHORTCUT") != PackageManager.PERMISSION_GRANTED) {
            needPermissions.add("com.android.launcher.permission.INSTALL_SHORTCUT");
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            needPermissions.add(Manifest.permission.CAMERA);
        }

        if (checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            needPermissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        }

        // Only permissions not yet granted are listed; when all are granted nothing is requested.
        if (needPermissions != null && needPermissions.size() > 0) {
            String[] array = new String[needPermissions.size()];
            needPermissions.toArray(array);
            requestPermissions(array, 1024);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long curTime = System.currentTimeMillis();
                // Example: a first press at 10000 ms shows the toast; a second at 11500 (gap 1500)
                // stops speech and moves to the background; a press at 12500 instead (gap 2500)
                // counts as a new first press. Moving to the back does not destroy the activity,
                // so its receivers stay registered.
                if (curTime - lastBackPressTime > 2000) {
                    lastBackPressTime = curTime;
                    ToastUtils.show(String.format("再按一次退出%s", getString(R.string.app_name)));
                } else {
                    TtsEngine.getInstance().stop();
                    // 退到后台运行
                    this.moveTaskToBack(true);
                }
                return true;
            // Volume keys are consumed and always change the music stream, showing the system
            // volume UI.
            case KeyEvent.KEYCODE_VOLUME_UP:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void registerReceivers() {
        // Audio starts on the speakerphone; HeadsetPlugReceiver switches it off and on again as a
        // headset is plugged and unplugged.
        AudioRouter.enableSpeakerphone();
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter headsetFilter = new IntentFilter();
        headsetFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, headsetFilter);

        IntentFilter timeTickFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickerReceiver, timeTickFilter);
    }

    private void registerClipboardListener() {
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Kept in a field so onDestroy can remove this same listener instance.
        clipboard.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                // A preference that defaults to true switches copied-text speech on or off.
                boolean switchCommingCall = PrefsUtils.getBoolean("SWITCH_COMMING_CALL", true);
                if (switchCommingCall && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
                    CharSequence clipToString = clipboard.getPrimaryClip().getItemAt(0).getText();
                    if (clipToString != null) {
                        // Text that starts with "http", such as a copied link, is not spoken; any
                        // other text is spoken at any length.
                        if (!clipToString.toString().startsWith("http")) {
                            TtsEngine.getInstance().speak(clipToString.toString());
                        }
                    }
                }
            }
        });
    }

    private ClipboardManager.OnPrimaryClipChangedListener clipListener;

    /**
     * Starts at 0, so the first back press always shows the toast, since the current time is far
     * more than 2000 ms past it.
     */
    private long lastBackPressTime = 0;

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        fragmentManager = getSupportFragmentManager();
        pagerAdapter = new WebviewHomeActivity.WebviewPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.viewPagerStrip);
        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorColor(Color.parseColor("#076818"));
        tabStrip.setIndicatorHeight(10);
        tabStrip.setDividerColorResource(R.color.white);
        tabStrip.setTextColor(Color.parseColor("#076818"));
        tabStrip.setSelectedTextColor(Color.parseColor("#076818"));
        // The 18 dp tab text size is converted to pixels for this device.
        tabStrip.setTextSize(ViewUtils.dipToPx(this, 18));
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Backed by the prebuilt fragments list; destroyItem only calls through, and the fragment
     * objects stay in the list.
     */
    class WebviewPagerAdapter extends FragmentPagerAdapter {

        public WebviewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back: {
                // The left title-bar button opens the more dialog.
                com.evlato.app.ui.activity.more.MoreDialog dialog = new com.evlato.app.ui.activity.more.MoreDialog(this);
                dialog.display();
            }
            break;
            case R.id.tv_right:
                showAddMenu();
                break;
        }
    }

    private void showAddMenu() {
        TextView addButton = (TextView) findViewById(R.id.tv_right);
        int[] location = new int[2];
        addButton.getLocationOnScreen(location);
        // Menu id 6 matches the check in onPopupItemSelected; the anchor is the button's centre on
        // screen.
        PopupMenu.getInstance().show(6, addButton, location[0] + addButton.getMeasuredWidth() / 2, location[1] + addButton.getMeasuredHeight() / 2, this);
    }

    /**
     * Opening the options menu shows the popup instead; returning false keeps the system menu from
     * showing.
     */
    @Override
    public boolean onMenuOpened(int menuId, Menu menu) {
        showAddMenu();
        return false;
    }

    public void setChannelTabVisible(boolean visible) {
        if (channelTabView != null) {
            if (visible) {
                // The fade animation starts on the view as its visibility changes.
                channelTabView.startAnimation(FadeAnimations.getInstance().getShowAnimation());
                channelTabView.setVisibility(View.VISIBLE);
            } else {
                channelTabView.startAnimation(FadeAnimations.getInstance().getHideAnimation());
                channelTabView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics agent is paused and resumed in step with the activity.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private HeadsetPlugReceiver headsetReceiver;

    class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("HeadsetPlugReceiver", "onReceive=" + intent.getIntExtra("state", 0));
            if (intent.hasExtra("state")) {
                // A state of 0 (unplugged) turns the speaker on and 1 (plugged) turns it off; any
                // other value, or no state extra, leaves routing unchanged.
                if (intent.getIntExtra("state", 0) == 0) {
                    AudioRouter.enableSpeakerphone();
                } else if (intent.getIntExtra("state", 0) == 1) {
                    AudioRouter.disableSpeakerphone();
                }
            }
        }
    }

    /**
     * Both receivers and the clipboard listener are registered in onCreate. unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(timeTickerReceiver);
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
        super.onDestroy();
    }

    /**
     * One receiver instance shared by all instances of this activity.
     */
    private final static BroadcastReceiver timeTickerReceiver = new TimeTickerReceiver();


    @Override
    public void onPopupItemSelected(View view, int menuId, int itemId, String item) {
        // Only menu 6, the one this activity opens, is handled; each item starts its own screen.
        if (menuId == 6) {
            if (itemId == MenuIds.TTS_SETTINGS) {
                startActivity(new Intent(WebviewHomeActivity.this, com.evlato.app.ui.activity.more.TTSSetActivity.class));
            } else if (itemId == MenuIds.CHAT) {
                startActivity(new Intent(WebviewHomeActivity.this, ChatDetailActivity.class));
            } else if (itemId == MenuIds.TRANSLATE) {
                startActivity(new Intent(WebviewHomeActivity.this, FanyiActivity.class));
            } else if (itemId == MenuIds.CAMERA) {
                startActivity(new Intent(WebviewHomeActivity.this, CameraResultActivity.class));
            } else if (itemId == MenuIds.READING) {
                startActivity(new Intent(WebviewHomeActivity.this, ReadingActivity.class));
            }
        }
    }
}

/*
 * Shows the current tab's WebView from the application-wide web provider inside this fragment's
 * frame and reads the page aloud, one text item at a time, through the shared TTS engine. Pressing
 * play on the player panel takes the item at currentItemIndex from the tab's JavaScript bridge,
 * highlights it and speaks it. Each onPlayCompleted moves to the next item until none is left, and
 * then reading resets. Load progress drives a thin indicator, and a finished load ends any reading
 * in progress. The panel listener, playback callbacks, page callbacks and menu actions all share
 * currentTab, currentItemIndex and the panel's playing flag, and they stop speech, reset the tab's
 * reading and zero the index together whenever reading ends.
 */
package com.evlato.app.ui.activity.webivew;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.ad.AdsMangers;
import com.evlato.app.SpeechApplication;
import com.evlato.app.ui.activity.more.TTSSetActivity;
import com.evlato.app.ui.web.core.FontSizeManager;
import com.evlato.app.ui.web.core.WebProvider;
import com.evlato.app.ui.web.core.WebViewCallback;
import com.evlato.app.ui.web.custom.bridge.JavascriptBridge;
import com.evlato.app.ui.web.custom.bridge.callback.JavascriptHandler;
import com.evlato.app.ui.web.custom.cache.WebCacheManager;
import com.evlato.app.ui.web.progress.WebIndicator;
import com.evlato.app.ui.web.page.WebPage;
import com.evlato.app.ui.dialog.SingleChoiceDialog;
import com.evlato.app.ui.popup.menu.MenuIds;
import com.evlato.app.ui.popup.menu.PopupMenu;
import com.evlato.app.speech.PlaybackCallback;
import com.evlato.app.speech.TtsEngine;
import com.evlato.util.DimensUtils;
import com.evlato.util.Logger;
import com.evlato.util.ToastUtils;
import com.evlato.util.ViewUtils;
import com.evlato.util.swipe.SwipeBackFragment;
import com.evlato.view.PlayerPanel;

import java.util.List;

public class WebViewFragment extends SwipeBackFragment implements View.OnClickListener, PopupMenu.Listener, WebViewCallback, PlaybackCallback {
    /**
     * Read from the tabs manager in onCreateView and again in onViewCreated; every reading, reload
     * and navigation action in this fragment acts on this tab.
     */
    private WebPage currentTab;

    /**
     * This fragment's own views, set in onCreateView.
     */
    protected RelativeLayout rootLayout;

    protected FrameLayout contentLayout;
    private WebIndicator loadingIndicator;
    private TextView titleView;
    /**
     * Position in the bridge's list of text items of the item being read. For example, with 3
     * items, completions move it 0→1→2→3, and at 3 getItemText returns null, so it goes back to 0.
     */
    private int currentItemIndex = 0;
    private PlayerPanel playerPanel;
    /**
     * Captured when the fragment object is built, while most other methods ask the application for
     * its provider each time, so the two can differ after the application is given a new provider.
     */
    private WebProvider webProvider = SpeechApplication.getInstance().getWebProvider();

    /**
     * The argument bundle is empty; the page to show comes from the provider's current tab, not
     * from arguments.
     */
    public static WebViewFragment newInstance() {
        Bundle args = new Bundle();
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        // Placeholder text that onReceivedTitle replaces once the tab reports a non-empty title.
        titleView.setText("加载中…");
        titleView.setOnClickListener(this);
        TextView rightButton = (TextView) rootView.findViewById(R.id.tv_right);
        ViewUtils.setDrawable(rightButton, R.mipmap.btn_tool_add);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        // Only created here; it is placed into contentLayout by layoutLoadingIndicator once
        // attachTabToContentView runs in onViewCreated.
        loadingIndicator = new WebIndicator(getActivity());


        rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_layout);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.main_content);

        rootView.findViewById(R.id.tv_back).setOnClickListener(this);
        // Registering here lets onPlayCompleted chain one item into the next.
        TtsEngine.getInstance().setSecondaryListener(this);

        currentTab = SpeechApplication.getInstance().getWebProvider().getTabsManager().getCurrentTab();

        playerPanel = PlayerPanel.attach(getActivity(), rootLayout, new PlayerPanel.PlayerPanelListener() {
            @Override
            public void onPlayStateChanged(boolean stopped) {
                // stopped=true is the user stopping: the panel, the tab's reading state and the
                // engine are all reset, but currentItemIndex is kept, so the next play resumes at
                // the same item.
                if (stopped) {
                    playerPanel.setPlaying(!stopped);
                    if (currentTab != null) {
                        currentTab.resetReading();
                    }
                    TtsEngine.getInstance().stop();
                } else {
                    // A visible indicator means the page is still loading. Play is refused before
                    // setPlaying, so the panel keeps showing stopped.
                    if (loadingIndicator.getVisibility() == View.VISIBLE) {
                        ToastUtils.show("请等待网页加载完再朗读");
                        return;
                    }
                    playerPanel.setPlaying(!stopped);
                    // The page that plays hears the speech, also after a closed window's fragment
                    // let it go in its onDestroy.
                    TtsEngine.getInstance().setSecondaryListener(WebViewFragment.this);
                    String item = getItemText(currentItemIndex);
                    // No item means there is no text to read: the panel goes back to stopped.
                    if (TextUtils.isEmpty(item)) {
                        playerPanel.setPlaying(false);
                        return;
                    }
                    startSpeaking(currentItemIndex, item);
                }
            }
        });

        //广告
        AdsMangers.showBannerAD(getActivity(),
                (ViewGroup) rootView.findViewById(R.id.adcontainer), 5);

        // The view returned here, not rootView, becomes the fragment's view.
        return attachToSwipeBack(rootView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupSwipeBack();
        // Re-read so that the WebView attached is the tab that is current once the views exist;
        // attachTabToContentView needs contentLayout, which is set in onCreateView.
        currentTab = SpeechApplication.getInstance().getWebProvider().getTabsManager().getCurrentTab();
        attachTabToContentView(currentTab);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Being shown again makes this fragment the receiver of page events, like onResume
            // does, so progress, title and finish events reach the visible fragment.
            SpeechApplication.getInstance().getWebProvider().setCallback(this);
        }
        Logger.d("WebViewFragment", " onHiddenChanged() hidden=" + hidden + this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d("WebViewFragment", " setUserVisibleHint() isVisibleToUser=" + isVisibleToUser + this);
    }

    @Override
    public void onResume() {
        Logger.d("WebViewFragment", " onResume()" + this);
        SpeechApplication.getInstance().getWebProvider().setCallback(this);
        super.onResume();

    }

    @Override
    public void onDestroy() {
        Logger.d("WebViewFragment", " onDestroy()" + this);
        // On destruction, speech stops, the web cache is cleared and the tab's reading marks are
        // reset, so no highlight or speech outlives the fragment.
        SpeechApplication.getInstance().getWebProvider().detach(true);
        TtsEngine.getInstance().stop();
        //清除缓存
        WebCacheManager.getInstance().clearCache();
        TtsEngine.getInstance().setSecondaryListener(null);
        if (currentTab != null) {

            currentTab.resetReading();
        }
        super.onDestroy();
    }

    /**
     * Public entry to resetPlayback, which also navigates back or closes the page.
     */
    public void resetAndStop() {
        resetPlayback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back stops speech and closes the page but leaves the tab's reading marks for
            // onDestroy to reset.
            case R.id.tv_back:
                TtsEngine.getInstance().stop();
                //清除缓存
                WebCacheManager.getInstance().clearCache();
                currentItemIndex = 0;
                if (webProvider != null) {
                    webProvider.closePage();
                }
                break;
            case R.id.tv_title:
                // The request is asynchronous: the handler's reply arrives later in onResult and
                // is shown as a toast.
                JavascriptBridge javascriptBridge = SpeechApplication.getInstance().getWebProvider().getTabsManager().getCurrentTab().getJavascriptBridge();
                if (javascriptBridge != null) {
                    try {
                        ToastUtils.show("getSource ");
                        javascriptBridge.callHandler("getSource", "document.documentElement.outerHTML", new JavascriptHandler() {
                            @Override
                            public void onResult(Object data) {
                                ToastUtils.show("testJavascriptHandler responded: " + data);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tv_right:
                showAddMenu(v);
                break;

        }
    }

    private void showAddMenu(View addbtn) {
        int[] outLoc = new int[2];
        addbtn.getLocationOnScreen(outLoc);

        // Menu id 3 is the one onPopupItemSelected checks for. The anchor is the button's centre
        // in screen coordinates, e.g. a 96×96 button at (900, 60) gives (948, 108).
        PopupMenu.getInstance().show(3, addbtn, outLoc[0] + addbtn.getMeasuredWidth() / 2, outLoc[1] + addbtn.getMeasuredHeight() / 2, this);

    }

    /**
     * After stopping, it steps back one page in the tab's history, or closes the page when there
     * is no history to go back to.
     */
    private void resetPlayback() {
        TtsEngine.getInstance().stop();
        //清除缓存
        WebCacheManager.getInstance().clearCache();
        currentItemIndex = 0;
        if (currentTab != null) {
            currentTab.resetReading();
            if (playerPanel != null && playerPanel.isPlaying()) {
                playerPanel.setPlaying(false);
            }
            if (currentTab.canGoBack()) {
                currentTab.goBack();
            } else {
                if (webProvider != null) {
                    webProvider.closePage();
                }
            }
        }
    }

    /**
     * Returns null when there is no bridge, when the list is empty, or when the index is past the
     * end (size 3, index 3). Callers take null as the end of the text.
     */
    private String getItemText(int itemIndex) {
        JavascriptBridge javascriptBridge = currentTab.getJavascriptBridge();
        if (javascriptBridge != null) {
            List<String> list = javascriptBridge.getTextItems();
            Logger.d("WebViewFragment", "tatol size=" + list.size());
            if (list != null && list.size() > 0) {
                if (list.size() > itemIndex) {
                    return list.get(itemIndex);
                }
            }
        }
        return null;
    }

    /**
     * The highlight callback is empty and speech starts at once, without waiting for the highlight
     * to finish; itemIndex is only logged.
     */
    public void startSpeaking(int itemIndex, String item) {
        Logger.d("WebViewFragment", "startSpeechText() itemIndex=" + itemIndex + " item=" + item);
        if (currentTab != null) {
            currentTab.highlightText(item, new WebPage.TabListener() {
                @Override
                public void onComplete(String id, boolean success) {

                }
            });
        }
        //开始朗读
        TtsEngine.getInstance().speak(item);
    }

    /**
     * Places a 2 dp strip at the top of the content frame. It is removed from any previous parent
     * first, because addView throws for a view that already has one. Adding it after the WebView
     * draws it above the page.
     */
    private void layoutLoadingIndicator() {
        if (contentLayout != null && loadingIndicator != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    DimensUtils.dipToPx(getActivity(), 2));
            params.gravity = Gravity.TOP;
            ViewParent parent = loadingIndicator.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(loadingIndicator);
            }
            contentLayout.addView(loadingIndicator, params);
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the tab's WebView out of whatever container held it and into this fragment's frame,
     * filling it, after letting the tab prepare the view.
     */
    private void attachTabToContentView(WebPage tab) {
        if (tab != null && tab.getWebView() != null) {
            Logger.d("WebViewFragment", "attachTabToContentView()");
            tab.prepareWebView();
            WebView webView = tab.getWebView();

            if (contentLayout != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null && parent != contentLayout) {
                    parent.removeView(webView);
                }
                contentLayout.addView(webView, DimensUtils.MATCH_PARENT_PARAMS);

            }

            layoutLoadingIndicator();
        } else {
            Logger.d("WebViewFragment", "attachTabToContentView() tab=" + tab);
        }
    }

    public void updateTitle(WebPage tab) {
        if (tab != null && titleView != null) {
            String title = tab.getTitle();
            // An empty or null title leaves the previous text, such as the loading placeholder.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }
    }

    @Override
    public void onNewTab(WebPage tab) {
        if (webProvider != null) {
            // A new tab gets a fresh fragment opened through the provider, rather than reusing
            // this one.
            webProvider.openFragment(this, WebViewFragment.newInstance());
        }
    }

    @Override
    public void onReceivedTitle(WebPage tab) {
        // Titles from tabs other than the current one are ignored.
        if (SpeechApplication.getInstance().getWebProvider().getTabsManager().getCurrentTab() == tab) {
            updateTitle(tab);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (loadingIndicator != null) {
            Logger.d("WebViewFragment", "onProgressChanged() newProgress =" + newProgress);
            // Bands: 0 resets, 1–10 starts, 11–94 sets the value, and anything else counts as
            // finished. So 50 gives setProgress(50), while 100 calls onPageFinished, sets 100 and
            // finishes.
            if (newProgress == 0) {
                loadingIndicator.reset();
            } else if (newProgress > 0 && newProgress <= 10) {
                loadingIndicator.start();
            } else if (newProgress > 10 && newProgress < 95) {
                loadingIndicator.setProgress(newProgress);
            } else {
                // onPageFinished ignores its argument, so passing null is harmless here.
                onPageFinished(null);
                loadingIndicator.setProgress(newProgress);
                loadingIndicator.finish();
            }
        }
    }


    @Override
    public void onPageStarted(WebPage tab, WebView view, Bitmap favicon) {
        Logger.d("WebViewFragment", "onPageStarted() url=" + tab.getUrl());
    }

    @Override
    public void onPageFinished(WebPage tab) {
        // A page load that finishes while reading ends the reading, so reading never carries over
        // a load; the next play starts again at item 0.
        if (playerPanel != null && playerPanel.isPlaying()) {
            if (currentTab != null) {
                currentTab.resetReading();
            }
            playerPanel.setPlaying(false);
            TtsEngine.getInstance().stop();
            currentItemIndex = 0;
        }
    }

    @Override
    public void onCloseWindow(WebPage tab) {
        if (webProvider != null) {
            // A window the page closes itself is handled like the back button: the provider closes
            // the page.
            webProvider.closePage();
        }
    }


    @Override
    public void onPlayBegin() {

    }

    @Override
    public void onPlayCompleted(int code) {
        Logger.d("WebViewFragment", "onPlayCompletedCallBack() thread=" + Thread.currentThread().getName());
        // Moves to the next item. An empty or missing item ends reading: the panel shows stopped,
        // the index returns to 0 and the tab's marks are cleared.
        currentItemIndex += 1;
        String itemText = getItemText(currentItemIndex);
        if (!TextUtils.isEmpty(itemText)) {
            startSpeaking(currentItemIndex, itemText);
        } else {
            playerPanel.setPlaying(false);
            currentItemIndex = 0;
            if (currentTab != null) {
                currentTab.resetReading();
            }
        }
    }

    @Override
    public void onInterrupted() {

    }

    @Override
    public void onProgress(int current, int total) {
    }

    @Override
    public void onTabRemoved(WebPage tab) {

    }

    @Override
    public void onTabSelected(WebPage tab) {

    }

    @Override
    public void onTabUpdated(WebPage tab) {

    }

    @Override
    public void onTabAdded(WebPage tab) {

    }


    @Override
    public void onPopupItemSelected(View view, int menuId, int itemId, String item) {
        // Only menu 3, the one opened by showAddMenu, is handled here.
        if (menuId == 3) {
            if (itemId == MenuIds.TTS_SETTINGS) {
                startActivity(new Intent(getActivity(), TTSSetActivity.class));

            } else if (itemId == MenuIds.TEXT_SIZE) {
                String[] arr = getActivity().getResources().getStringArray(R.array.webview_text_size_names);
                // The dialog preselects the stored font size index; a choice is saved first and
                // then applied to every tab through the tabs manager.
                SingleChoiceDialog.show(getActivity(),
                        arr,
                        FontSizeManager.getFontSizeIndex(),
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                FontSizeManager.setFontSizeIndex(position);
                                //更新字体大小
                                SpeechApplication.getInstance().getWebProvider().getTabsManager().applyTextSize();
                            }
                        });
            } else if (itemId == MenuIds.RELOAD) {
                // Reload first ends any reading, like onPageFinished, then reloads the tab.
                if (playerPanel != null && playerPanel.isPlaying()) {
                    if (currentTab != null) {
                        currentTab.resetReading();
                    }
                    playerPanel.setPlaying(false);
                    TtsEngine.getInstance().stop();
                    currentItemIndex = 0;
                }
                if (currentTab != null) {
                    currentTab.reload();
                }
            }
        }
    }
}

/*
 * Shows the user's saved channels from the local ChannelRepository in a draggable grid and handles
 * taps and drags on it. Tapping the last cell opens ChannelActivity for a result, and an OK result
 * reloads the grid from the repository. Other taps are routed by URL keyword to a native screen or
 * a web view. During a drag the hosting WebviewHomeActivity shows its channel tab and highlights
 * its add-to-desktop and delete views under the finger. A drop on one of them creates a
 * home-screen shortcut or deletes the channel, and a reorder rewrites and saves the order values
 * of the moved span.
 */
package com.evlato.app.ui.activity.webivew;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.app.ui.activity.camera.CameraResultActivity;
import com.evlato.app.ui.activity.chat.ChatDetailActivity;
import com.evlato.app.ui.activity.fanyi.FanyiActivity;
import com.evlato.app.ui.activity.read.ReadingActivity;
import com.evlato.app.ui.activity.webivew.PageHome.ChannelGridAdapter;
import com.evlato.app.ui.activity.webivew.PageHome.channel.ChannelActivity;
import com.evlato.app.ui.base.BaseFragment;
import com.evlato.data.ChannelRepository;
import com.evlato.data.model.ChannelInfo;
import com.evlato.util.AppInfo;
import com.evlato.util.Logger;
import com.evlato.util.ToastUtils;
import com.evlato.util.ViewUtils;
import com.evlato.view.DragGrid;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Fragment
 */

public class WebviewHomeFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    /**
     * Cached across view recreation, so the grid and its adapter are built only once.
     */
    private View rootView = null;
    private DragGrid dragGrid;
    private ChannelGridAdapter adapter;
    // Picasso holds its Target weakly: the field keeps the shortcut's thumbnail load alive.
    private Target shortcutTarget;

    /**
     * Replaced by the PARAM_CHANNEL_TYPE argument in onCreateView. It both filters the repository
     * query and is passed on to ChannelActivity.
     */
    private int channelType = 1;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_webview_home, container, false);

            Bundle bundle = getArguments();

            // Bundle.getInt yields 0 if the key is missing, and that 0 overrides the initial 1.
            channelType = bundle.getInt("PARAM_CHANNEL_TYPE");

            initGridView();

            // Must follow initGridView, since loadChannels does nothing while adapter is null.
            loadChannels();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    /**
     * grid view init
     * 初始化用户频道列表
     */
    private void initGridView() {
        adapter = new ChannelGridAdapter(getActivity());

        dragGrid = (DragGrid) rootView.findViewById(R.id.userGridView);
        dragGrid.setAdapter(adapter);

        dragGrid.setOnItemClickListener(this);

        // Each drag callback looks up the host activity afresh and skips its work when the
        // fragment is detached. The cast assumes the host is a WebviewHomeActivity.
        dragGrid.setDragGridMoveListener(new DragGrid.DragGridMoveListener() {
            @Override
            public void onDragStart() {
                WebviewHomeActivity activity = (WebviewHomeActivity) getActivity();
                if (activity != null) {
                    activity.setChannelTabVisible(true);
                }
            }

            @Override
            public void onDragMove(int x, int y) {
                // 获取地址位置
                WebviewHomeActivity activity = (WebviewHomeActivity) getActivity();
                if (activity != null) {
                    TextView tvAddDesk = activity.getChannelTabView().getTextViewChannelAddDesk();
                    TextView tvDelete = activity.getChannelTabView().getTextViewChannelDelete();
                    if (tvAddDesk != null) {
                        // Only the target under the finger is selected, which gives live highlight
                        // feedback; onDrop clears both again.
                        tvAddDesk.setSelected(ViewUtils.isTouchInView(tvAddDesk, x, y));
                    }
                    if (tvDelete != null) {
                        tvDelete.setSelected(ViewUtils.isTouchInView(tvDelete, x, y));
                    }
                }
            }

            @Override
            public void onDragEnd() {
                WebviewHomeActivity activity = (WebviewHomeActivity) getActivity();
                if (activity != null) {
                    activity.setChannelTabVisible(false);
                }
            }

            @Override
            public void onDrop(int x, int y, final int position) {
                // 获取地址位置，添加桌面和删除
                WebviewHomeActivity activity = (WebviewHomeActivity) getActivity();
                if (activity != null) {
                    TextView tvAddDesk = activity.getChannelTabView().getTextViewChannelAddDesk();
                    TextView tvDelete = activity.getChannelTabView().getTextViewChannelDelete();
                    // Both hit tests use the drop point before the highlights are cleared.
                    // Add-to-desktop is checked first, so a point inside both views adds a
                    // shortcut.
                    boolean onDelete = ViewUtils.isTouchInView(tvDelete, x, y);
                    boolean onAddDesk = ViewUtils.isTouchInView(tvAddDesk, x, y);
                    if (tvDelete != null) {
                        tvDelete.setSelected(false);
                    }
                    if (tvAddDesk != null) {
                        tvAddDesk.setSelected(false);
                    }
                    final ChannelInfo channelInfo = adapter.getChannel(position);
                    if (channelInfo != null) {

                        if (onAddDesk) {
                            // The shortcut and its toast come only when the thumbnail bitmap
                            // arrives, and the other two callbacks do nothing.
                            Picasso.with(getActivity())
                                    .load(channelInfo.getThumb())
                                    .into(shortcutTarget = new Target() {
                                        @Override
                                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                            AppInfo.getInstance().addShortcut(channelInfo.getTitle(), bitmap, channelInfo.getUrl());
                                            ToastUtils.show("成功添加快捷方式："+channelInfo.getTitle());
                                        }

                                        @Override
                                        public void onBitmapFailed(Drawable drawable) {
                                        }

                                        @Override
                                        public void onPrepareLoad(Drawable drawable) {
                                        }
                                    });
                        } else if (onDelete) {
                            // The grid entry is removed first and the stored row deleted next,
                            // keyed by the channel id converted to a string.
                            adapter.removeChannel(position);
                            ChannelRepository.getInstance().getChannelDao().deleteChannel(channelInfo.getId()+"");
                        }
                    }
                }
            }

            // Rotates order values across the moved span instead of renumbering the whole list.
            // Example: moving position 1 to 3, with orders 10, 20 and 30, gives position 2 order
            // 10 and position 3 order 20, and the moved item takes 30. Only those three items are
            // saved. A move toward lower positions walks back the same way.
            @Override
            public void onItemMove(int start, int end) {
                if (adapter != null) {
                    List<ChannelInfo> itemList = new ArrayList<>();
                    boolean move;
                    // move is true when the drag goes toward higher positions, and it sets the
                    // loop's step direction.
                    if (start < end) {
                        move = true;
                    } else {
                        move = false;
                    }
                    ChannelInfo startBean = adapter.getChannel(start);
                    int preOrder = startBean.getOrder();
                    while (move ? start < end : start > end) {
                        if (move) {
                            start++;
                        } else {
                            start--;
                        }
                        ChannelInfo endBean = adapter.getChannel(start);
                        int nextOrder = endBean.getOrder();
                        endBean.setOrder(preOrder);
                        itemList.add(endBean);
                        preOrder = nextOrder;
                    }
                    // After the loop, preOrder holds the old order of the item at the end
                    // position, which the moved item takes over.
                    startBean.setOrder(preOrder);
                    itemList.add(startBean);
                    // This method only writes order values to storage; it does not reorder the
                    // adapter's items.
                    ChannelRepository.getInstance().getChannelDao().updateChannels(itemList);
                }
            }


        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG, "onActivityResult（）requestCode="+requestCode);
        // ChannelActivity finishes with RESULT_OK on both of its exit paths, so any return from it
        // reloads the grid; its is_home_channel_changed extra is not read here.
        if (resultCode == Activity.RESULT_OK)
        {
            // 2 is the request code that onItemClick uses when it opens ChannelActivity.
            if (requestCode == 2){
                loadChannels();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.userGridView) {
            // Ignores taps on an empty adapter and positions outside 0 to count minus 1.
            if (null != adapter && adapter.getCount() > 0 && adapter.getCount() > position && position > -1){
                ChannelInfo channel = adapter.getChannel(position);
                if (channel!=null){
                    // The last cell opens ChannelActivity instead of its URL, and it passes the
                    // current channelType along.
                    if (adapter.getCount() -1 == position){
                        Intent intent = new Intent(getActivity(), ChannelActivity.class);
                        intent.putExtra("PARAM_CHANNEL_TYPE",channelType);
                        startActivityForResult(intent,2);
                    }else {
                        String targetUrl = channel.getUrl();
                        if(!TextUtils.isEmpty(targetUrl)){
                            // Keywords are tested in this order, and the first one found anywhere
                            // in the URL wins. A URL with none of them opens in WebViewActivity,
                            // and an empty or null URL does nothing.
                            if(targetUrl.contains("zhinengliaotian")){
                                startActivity(new Intent(getActivity(), ChatDetailActivity.class));
                            }else if(targetUrl.contains("paizhaoshizi")){
                                startActivity(new Intent(getActivity(), CameraResultActivity.class));
                            }else if(targetUrl.contains("zaixianfanyi")){
                                startActivity(new Intent(getActivity(), FanyiActivity.class));
                            }else if(targetUrl.contains("langduwenzi")){
                                startActivity(new Intent(getActivity(), ReadingActivity.class));
                            }else {
                                WebViewActivity.start(getActivity(),targetUrl);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Reads the stored channels for the current channelType and gives them to the adapter; while
     * adapter is null the result is dropped.
     */
    private void loadChannels(){
        List<ChannelInfo> localItems = ChannelRepository.getInstance().getChannelDao().getChannels(channelType);

        if(adapter!=null)
            adapter.setChannels(localItems);
    }
}

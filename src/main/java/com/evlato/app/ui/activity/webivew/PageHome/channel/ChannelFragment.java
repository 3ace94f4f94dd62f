/*
 * Shows a pageable, pull-to-refresh list of channels fetched from a remote rank API.
 * requestChannels builds a request from the current page and channel type. The Retrofit callback
 * parses the body with ChannelParser and removes items whose text matches a word list. It then
 * replaces the adapter data on page 0, or appends it on later pages. The page counter is shared
 * state: load-more increments it before requesting, refresh resets it to 0, and onResponse reads
 * it to choose between replace and append.
 */
package com.evlato.app.ui.activity.webivew.PageHome.channel;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evlato.R;
import com.evlato.adapter.ChannelAdapter;
import com.evlato.api.ApiClient;
import com.evlato.api.ApiServices;
import com.evlato.app.ui.base.BaseFragment;
import com.evlato.data.model.ChannelInfo;
import com.evlato.util.AppInfo;
import com.evlato.util.Logger;
import com.evlato.util.ToastUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 频道管理
 */

public class ChannelFragment extends BaseFragment implements AdapterView.OnItemClickListener, Callback<ResponseBody> {

    private ChannelAdapter adapter;
    /**
     * Cached so a recreated view reuses the same list and adapter instead of inflating and
     * fetching again.
     */
    private View rootView = null;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private int channelType;
    /**
     * Holds only the most recent call, and that call is the one onDestroy cancels.
     */
    private Call<ResponseBody> request;
    private ChannelChangeListener listener;

    /**
     * Zero-based page index with 20 items per page, so page 3 asks for offset 60.
     */
    private int page = 0;


    public void setChannelChangeListener(ChannelChangeListener listener){
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (null == rootView) {

            rootView = inflater.inflate(R.layout.fragment_channel, container, false);

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_warning);



            refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
            Bundle bundle = getArguments();

            // Bundle.getInt gives 0 when the key is absent; ChannelActivity puts the value in
            // before adding the fragment.
            channelType = bundle.getInt("PARAM_CHANNEL_TYPE");

            // The listener is captured here, so calling setChannelChangeListener after the first
            // onCreateView has no effect on the adapter.
            adapter = new ChannelAdapter(channelType,listener);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);

            adapter.setEnableLoadMore(true);

            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                }
            });

            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    ToastUtils.show("loadmore");
                    page++;
                    requestChannels();
                }
            }, recyclerView);

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    page = 0;
                    requestChannels();
                    // The spinner is hidden and the success toast shown after a fixed 2000 ms,
                    // whether or not the request has finished by then.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            ToastUtils.show("刷新成功");
                        }
                    }, 2000);
                }
            });
            // The first page loads right away with the spinner showing; onResponse or onFailure
            // turns it off.
            refreshLayout.setRefreshing(true);
            requestChannels();
        } else {
            // A cached view may still be attached to its previous container, and a view that has a
            // parent cannot be added again, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (request!=null){
            request.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    private void requestChannels(){
        // Without a network connection no request is made and page is left as it is, even though a
        // load-more callback has already advanced it.
        if (AppInfo.getInstance().isNetworkConnected()){
            int category ;
            // Type 102 maps to category 7, and every other type maps to 9.
            if (channelType == 102){
                category = 7;
            }else category = 9;

            // The offset is page times the page size, so page 2 requests 20 items starting at 40.
            request = ApiClient.getInstance().createService(ApiServices.RankApi.class, "https://webapp.browser.miui.com/api/v6/")
                    .getRank(category,page * 20, 20);
            request.enqueue(this);
        }else {
            ToastUtils.show("网络错误，请检查网络");
        }

    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        refreshLayout.setRefreshing(false);
        // A non-successful response only hides the spinner; the list data is left untouched.
        if (!response.isSuccessful()){

        }else {
            try {
            String resultData = response.body().string();
                Logger.log("ChannelFragment", "resultData="+resultData);
                List<ChannelInfo> data = ChannelParser.parseChannels(resultData,channelType);

                if (adapter != null){
                    // A short page (under 20) before page 5 takes the loadMoreEnd() branch. A full
                    // page, a null list, or page 5 and later take loadMoreComplete(). This check uses
                    // the size before filtering.
                    if(data!=null && data.size()<20 && 5>page){
                        adapter.loadMoreEnd();
                    }else {
                        adapter.loadMoreComplete();
                    }
                    // Filtering edits data in place, so the list handed to the adapter below is
                    // the filtered one and the return value is not needed.
                    filterItems(data);
                    // Page 0, from the first load or a refresh, replaces the whole list; later
                    // pages are appended.
                    if (page == 0){
                        adapter.setNewData(data);
                    }else
                        adapter.addData(data);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }
    /**
     * Removes matching items from the given list in place and returns that same list; a null list
     * passes through unchanged.
     */
    private List<ChannelInfo> filterItems(List<ChannelInfo> data){
        if(data!=null) {
            int size = data.size();
            for(int i=0;i<size;i++) {
                ChannelInfo item = data.get(i);
                /**
                 * 屏蔽部分词语，
                 * */
                if (item.getTitle().contains("女")||
                        item.getDescription().contains("女")||
                        item.getTitle().contains("妹")||
                        item.getTitle().contains("情感")||
                        item.getTitle().contains("姿势")||
                        item.getTitle().contains("MIUI")||
                        item.getTitle().contains("胸")||
                        item.getDescription().contains("身材")||
                        item.getDescription().contains("成人")||
                        item.getDescription().contains("性福")||
                        item.getTitle().contains("爱")
                        ) {
                    // After a removal the next item shifts into index i, so i and size are stepped
                    // back so that item is examined. Example: for [A, B] with A matching, A is
                    // removed, i drops to -1 and size to 1, and the loop's i++ returns to 0 to
                    // test B.
                    data.remove(i);
                    i--;
                    size--;
                }
            }
        }
        return data;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // A failure only hides the spinner and shows a toast; page is not rolled back.
        refreshLayout.setRefreshing(false);
        ToastUtils.show("网络错误，请检查网络，重试");
    }
    /**
     * Reaches ChannelAdapter when the view is created; ChannelActivity implements it to record
     * that the channel set changed.
     */
    public interface ChannelChangeListener {
        void onChannelChanged();
    }
}

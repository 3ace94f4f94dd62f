// Stand-in for the list adapter base library BaseRecyclerViewAdapterHelper (a RecyclerView
// adapter with item click and load-more): the members the app calls, under the library's names;
// one type parameter and its own row hooks in place of the library's view holder.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Item click listener. */
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** Load-more listener. */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected List<T> data = new ArrayList<T>();
    private OnItemClickListener clickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loading;
    private boolean loadEnd;

    /** Makes the row view. */
    protected abstract View createItemView(ViewGroup parent);

    /** Fills the row view with the item. */
    protected abstract void bindItem(View itemView, T item, int position);

    /** Enables load-more. */
    public void setEnableLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
    }

    /** The item at the position, or null. */
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    /** Nothing more to load. */
    public void loadMoreEnd() {
        loading = false;
        loadEnd = true;
    }

    /** This page is loaded; more may follow. */
    public void loadMoreComplete() {
        loading = false;
        loadEnd = false;
    }

    /** Replaces the data. */
    public void setNewData(List<T> list) {
        data = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    /** Appends to the data. */
    public void addData(Collection<? extends T> list) {
        int start = data.size();
        data.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(createItemView(parent)) {
        };
    }

    /**
     * Binding the last row asks the load-more listener for the next page, once per page.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindItem(holder.itemView, data.get(position), position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(BaseQuickAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
        if (position == data.size() - 1 && loadMoreEnabled && loadMoreListener != null && !loading && !loadEnd) {
            loading = true;
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMoreRequested();
                }
            });
        }
    }
}

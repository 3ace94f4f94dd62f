// Stand-in for the list adapter base library (a RecyclerView adapter with item click and load-more), under its shortened names.
package com.a.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class a_2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Item click listener. */
    public interface a_3 {
        void a(a_2 adapter, View view, int position);
    }

    /** Load-more listener. */
    public interface c {
        void a();
    }

    protected List<T> data = new ArrayList<T>();
    private a_3 clickListener;
    private c loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loading;
    private boolean loadEnd;

    /** Makes the row view. */
    protected abstract View createItemView(ViewGroup parent);

    /** Fills the row view with the item. */
    protected abstract void bindItem(View itemView, T item, int position);

    /** Enables load-more. */
    public void b(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void a(a_3 listener) {
        clickListener = listener;
    }

    public void a(c listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
    }

    /** The item at the position, or null. */
    public T f(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    /** Nothing more to load. */
    public void i() {
        loading = false;
        loadEnd = true;
    }

    /** This page is loaded; more may follow. */
    public void j() {
        loading = false;
        loadEnd = false;
    }

    /** Replaces the data. */
    public void a(List<T> list) {
        data = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    /** Appends to the data. */
    public void a(Collection<? extends T> list) {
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
                    clickListener.a(a_2.this, v, holder.getAdapterPosition());
                }
            }
        });
        if (position == data.size() - 1 && loadMoreEnabled && loadMoreListener != null && !loading && !loadEnd) {
            loading = true;
            holder.itemView.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.a();
                }
            });
        }
    }
}

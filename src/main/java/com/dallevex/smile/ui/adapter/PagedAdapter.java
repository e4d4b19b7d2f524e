package com.dallevex.smile.ui.adapter;

import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that loads its items page by page through onLoadPage. While more pages may
 * follow, a progress footer ends the list, and binding it asks for the next page. Set it up with
 * the builder calls, then build(); reload() loads the first page again.
 */
public abstract class PagedAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface PageCallback<T> {
        /**
         * data is the page's items, an empty list when there are no more, null on an error.
         */
        void onPageLoaded(int page, List<T> data);
    }

    public interface ItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position);
    }

    private static final int TYPE_FOOTER = -1;
    private static final int FIRST_PAGE = 0;

    private final List<T> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private int pageSize = 20;
    private boolean loadMoreEnabled = true;
    private boolean hasMore;
    private ItemClickListener itemClickListener;
    private PageCallback<T> pageCallback;
    /** The callback of the request in flight, null when none is. */
    private PageCallback<T> pending;
    private int loadingPage;
    private int nextPage = FIRST_PAGE;

    public abstract int getItemType(int position);

    public abstract void onLoadPage(int page, PageCallback<T> callback);

    @NonNull
    public abstract RecyclerView.ViewHolder onCreateItemHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void onBindItemHolder(@NonNull RecyclerView.ViewHolder holder, int position);

    public PagedAdapter<T> bindRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    public PagedAdapter<T> bindRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        return this;
    }

    public PagedAdapter<T> setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public PagedAdapter<T> setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        return this;
    }

    public PagedAdapter<T> setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

    public PagedAdapter<T> build() {
        recyclerView.setAdapter(this);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this::reload);
        }
        return this;
    }

    /**
     * Another observer of every page result, after the adapter has taken it; null removes it.
     */
    public void setPageCallback(PageCallback<T> pageCallback) {
        this.pageCallback = pageCallback;
    }

    /**
     * Loads the first page again; its items replace the current ones when they arrive.
     */
    public void reload() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }
        load(FIRST_PAGE);
    }

    /**
     * Asks for the page after the last one loaded, unless a request is in flight; returns the
     * number of the page being loaded.
     */
    public int requestNextPage() {
        if (pending == null) {
            load(nextPage);
        }
        return loadingPage;
    }

    public boolean isLoading() {
        return pending != null;
    }

    private void load(final int page) {
        loadingPage = page;
        pending = new PageCallback<T>() {
            @Override
            public void onPageLoaded(int p, List<T> data) {
                // A reload replaced this request: its result is dropped.
                if (pending == this) {
                    pending = null;
                    onPageResult(page, data);
                }
            }
        };
        onLoadPage(page, pending);
    }

    private void onPageResult(int page, List<T> data) {
        if (page == FIRST_PAGE && refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        if (data != null) {
            if (page == FIRST_PAGE) {
                items.clear();
            }
            items.addAll(data);
            nextPage = page + 1;
            hasMore = data.size() >= pageSize;
            notifyDataSetChanged();
        }
        if (pageCallback != null) {
            pageCallback.onPageLoaded(page, data);
        }
    }

    public int getDataCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public List<T> getItems() {
        return items;
    }

    public void removeItem(T item) {
        items.remove(item);
    }

    @Override
    public int getItemCount() {
        return items.size() + (loadMoreEnabled && hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? getItemType(position) : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            ProgressBar footer = new ProgressBar(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        final RecyclerView.ViewHolder holder = onCreateItemHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                itemClickListener.onItemClick(recyclerView, v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_FOOTER) {
            // Posted: a page that arrives at once must not change the data during this layout.
            holder.itemView.post(() -> {
                if (hasMore && !isLoading()) {
                    requestNextPage();
                }
            });
        } else {
            onBindItemHolder(holder, position);
        }
    }
}

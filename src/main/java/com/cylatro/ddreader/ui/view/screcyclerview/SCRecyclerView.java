/*
 * Wraps a caller's adapter so the refresh header, added header views and load-more footer sit
 * around its items, and turns touch and scroll events into LoadingListener calls. onTouchEvent
 * grows the refresh header while the list is at its top, and on release either starts a refresh or
 * collapses it. onScrollStateChanged starts a load-more when an idle list shows its last row. The
 * refreshing and loadingMore flags block new requests until refreshComplete or loadMoreComplete
 * clears them, and onScrolled reports the first header's scroll share to the store listener.
 */
package com.cylatro.ddreader.ui.view.screcyclerview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.eventbus.StoreScrollStatus;
import com.cylatro.ddreader.ui.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with header views, pull-to-refresh and load-more. The adapter given to setAdapter
 * is wrapped: position 0 is the refresh header (0 high until pulled), then the header views in the
 * order added, then the adapter's items, then the load-more footer (only while load-more is
 * enabled). The inner adapter's change notifications are forwarded with the positions shifted.
 */
public class SCRecyclerView extends RecyclerView {

    /**
     * Header view types run upward from TYPE_HEADER_FIRST, one per header view, so the header at
     * index 2 gets 10004; an inner adapter type equal to any of these values would be built by
     * onCreateViewHolder as a header or footer instead.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int TYPE_HEADER_FIRST = 10002;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Order of addition is display order, and index 0 is also the banner that onScrolled measures.
     */
    private final List<View> headerViews = new ArrayList<>();
    /**
     * Its layout height is the current pull distance, so 0 keeps it invisible as item 0.
     */
    private final TextView refreshView;
    private final TextView footerView;
    /**
     * 50dp in px: it is both the pull needed to trigger a refresh and the footer's height.
     */
    private final int refreshHeight;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 means no reference point yet; the next touch event supplies one.
     */
    private float lastY = -1;
    private StoreScrollStatus.StoreScrollStatusInterface storeScrollStatusInterface;
    /**
     * Passed back unchanged with every scroll report so the listener can tell its lists apart.
     */
    private int product;

    /**
     * Each inner change is shifted by headersCount, the refresh header plus the added headers;
     * with two header views an inner insert at 0 becomes an insert at 3.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart + wrapAdapter.headersCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart + wrapAdapter.headersCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart + wrapAdapter.headersCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + wrapAdapter.headersCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyItemMoved(fromPosition + wrapAdapter.headersCount(), toPosition + wrapAdapter.headersCount());
        }
    };

    /**
     * Neither state view shows at first: refreshView starts 0 high, and the footer is built at
     * full height but stays GONE until a load-more starts.
     */
    public SCRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = ImageUtil.dp2px(context, 50);
        refreshView = makeStateView(context, R.string.screcyclerview_pull, 0);
        footerView = makeStateView(context, R.string.screcyclerview_loading, refreshHeight);
        footerView.setVisibility(GONE);
    }

    /**
     * RecyclerView.LayoutParams are set because WrapAdapter hands these views straight to
     * RecyclerView as item views.
     */
    private static TextView makeStateView(Context context, int text, int height) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setText(text);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    /**
     * The whole wrapper is refreshed because getItemCount adds or drops the footer row with this
     * flag.
     */
    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /** The interface (may be null) hears, for product, how far the banner has scrolled away. */
    public void setStoreScrollStatusInterface(StoreScrollStatus.StoreScrollStatusInterface storeScrollStatusInterface, int product) {
        this.storeScrollStatusInterface = storeScrollStatusInterface;
        this.product = product;
    }

    /** Adds a view above the adapter's items; call it before setAdapter or after, both work. */
    public void addHeaderView(View view) {
        // Both the item count and the view types of later positions change, so only a full refresh
        // keeps them consistent.
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /** Ends a refresh started by a pull: the refresh header closes. */
    public void refreshComplete() {
        // Clearing the flag before setPullHeight lets it restore the pull text as it collapses the
        // header.
        refreshing = false;
        setPullHeight(0);
    }

    /** Ends a load started at the end of the list: the footer hides. */
    public void loadMoreComplete() {
        // The footer row stays counted while load-more is enabled; only its visibility changes.
        loadingMore = false;
        footerView.setVisibility(GONE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old inner adapter is detached first so its notifications no longer reach the new
        // wrapper.
        if (wrapAdapter != null) {
            wrapAdapter.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        // Without this observer, changes to the inner adapter would never reach the RecyclerView,
        // which only sees the wrapper.
        adapter.registerAdapterDataObserver(dataObserver);
    }

    /** The refresh header (item 0) is in place; canScrollVertically counts its zero height as a row. */
    private boolean isOnTop() {
        // && binds tighter than ||, so an empty list counts as on top; otherwise the first child
        // must be item 0 with its top not cut off.
        return getChildCount() == 0 || getChildAdapterPosition(getChildAt(0)) == 0 && getChildAt(0).getTop() >= 0;
    }

    /**
     * Heights below 0 clamp to 0. Until a refresh starts, the text marks the threshold: at
     * refreshHeight 150px, a 120px pull shows pull and a 160px pull shows release.
     */
    private void setPullHeight(float height) {
        ViewGroup.LayoutParams lp = refreshView.getLayoutParams();
        lp.height = (int) Math.max(0, height);
        refreshView.setLayoutParams(lp);
        if (!refreshing) {
            refreshView.setText(lp.height >= refreshHeight ? R.string.screcyclerview_release : R.string.screcyclerview_pull);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Fills in a reference when ACTION_DOWN never arrived here, so the first delta is 0
        // instead of a jump.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (loadingListener != null && !refreshing && isOnTop()) {
                    int shown = refreshView.getLayoutParams().height;
                    // A header already showing follows the finger both ways; from 0 high only a
                    // downward move (positive delta) opens it.
                    if (shown > 0 || deltaY > 0) {
                        // Dragging shows half the finger's way, and the list stays put meanwhile.
                        setPullHeight(shown + deltaY / 2);
                        // Consuming the move keeps super from scrolling the list while the header
                        // grows.
                        return true;
                    }
                }
                break;
            // Up, cancel and any other action end the gesture. With refreshHeight 150px, a release
            // at 120px collapses the header, and a release at 160px snaps it to 150 and starts
            // onRefresh.
            default:
                lastY = -1;
                if (loadingListener != null && !refreshing && refreshView.getLayoutParams().height > 0) {
                    if (refreshView.getLayoutParams().height >= refreshHeight) {
                        refreshing = true;
                        setPullHeight(refreshHeight);
                        refreshView.setText(R.string.screcyclerview_refreshing);
                        loadingListener.onRefresh();
                    } else {
                        setPullHeight(0);
                    }
                }
                break;
        }
        // Every event except a consumed pull move still reaches RecyclerView's own handling.
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only an idle list with a listener, load-more enabled and nothing in progress is checked.
        // GridLayoutManager extends LinearLayoutManager, so grids pass this test too.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || !loadingMoreEnabled || loadingMore || refreshing
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // The last wrapper position is the footer while load-more is enabled. An empty inner
        // adapter never triggers, so an empty list does not keep loading.
        if (wrapAdapter.adapter.getItemCount() > 0 && last >= wrapAdapter.getItemCount() - 1) {
            loadingMore = true;
            footerView.setVisibility(VISIBLE);
            loadingListener.onLoadMore();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (storeScrollStatusInterface == null || headerViews.isEmpty()) {
            return;
        }
        // How far the first header (the banner) has gone up, as a share of its height: 1 once off.
        View banner = headerViews.get(0);
        // A banner 400px high whose top is at -100 gives 0.25. A banner not attached to this list,
        // or not yet measured, counts as fully gone.
        float alpha = banner.getParent() == this && banner.getHeight() > 0 ? -banner.getTop() / (float) banner.getHeight() : 1;
        // Clamped to 0..1: a banner pushed down (positive top) reports 0.
        storeScrollStatusInterface.scrollToPosition(product, Math.max(0, Math.min(1, alpha)));
    }

    /**
     * An inner class, so counts and view types always read the current headerViews and
     * loadingMoreEnabled.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        /**
         * The 1 is the refresh header at position 0.
         */
        int headersCount() {
            return headerViews.size() + 1;
        }

        boolean isContent(int position) {
            return position >= headersCount() && position < headersCount() + adapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            // Two header views, 10 items and load-more enabled give 3 + 10 + 1 = 14.
            return headersCount() + adapter.getItemCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < headersCount()) {
                // Position 1, the first added header, maps to TYPE_HEADER_FIRST.
                return TYPE_HEADER_FIRST + position - 1;
            }
            if (isContent(position)) {
                return adapter.getItemViewType(position - headersCount());
            }
            return TYPE_FOOTER;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The state views and header views are single instances, so each is handed out as the
            // item view of one holder.
            View view;
            if (viewType == TYPE_REFRESH_HEADER) {
                view = refreshView;
            } else if (viewType == TYPE_FOOTER) {
                view = footerView;
            } else if (viewType >= TYPE_HEADER_FIRST && viewType < TYPE_HEADER_FIRST + headerViews.size()) {
                view = headerViews.get(viewType - TYPE_HEADER_FIRST);
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else {
                return adapter.onCreateViewHolder(parent, viewType);
            }
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new ViewHolder(view) {
            };
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Headers and the footer carry their own content, so only inner items are bound, with
            // the shifted-back position.
            if (isContent(position)) {
                adapter.onBindViewHolder(holder, position - headersCount());
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            // In a grid, the headers and the footer take a whole row.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Inner items take one span; headers and the footer span the full row.
                        return isContent(position) ? 1 : grid.getSpanCount();
                    }
                });
            }
        }
    }
}

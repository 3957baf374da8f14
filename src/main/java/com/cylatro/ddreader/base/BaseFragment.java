/*
 * Gives fragments a shared lifecycle: the layout is inflated and bound once and kept across view
 * recreation, then the subclass's initView and initData run in that order. Subclasses send
 * requests from initData using responseListener, whose callbacks hand the body to initInfo or
 * errorInfo and then clear the refresh or load-more state of the list registered through
 * setupRecyclerView. Paging state lives in page, refreshing and loadingMore, which loadingListener
 * sets before each initData call. Analytics page timing and optional EventBus registration follow
 * the resume/pause and view-created/destroy pairs.
 */
package com.cylatro.ddreader.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.ButterKnife;

import com.cylatro.ddreader.constant.Constant;
import com.cylatro.ddreader.net.HttpUtils;
import com.cylatro.ddreader.net.ReaderParams;
import com.cylatro.ddreader.ui.view.screcyclerview.MyContentLinearLayoutManager;
import com.cylatro.ddreader.ui.view.screcyclerview.SCOnItemClickListener;
import com.cylatro.ddreader.ui.view.screcyclerview.SCRecyclerView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    protected FragmentActivity activity;
    protected int columnCount;
    protected int itemCount;
    protected int listPosition;
    protected boolean loadingMore;
    /**
     * Set in onCreateView; setUserVisibleHint checks it so onVisible is not called before a view
     * has been returned.
     */
    public boolean isPrepared = false;
    protected int notchHeight = 0;
    protected Gson gson;
    protected HttpUtils httpUtils;
    protected ReaderParams readerParams;
    protected boolean refreshing;
    /**
     * Survives view destruction, so a recreated view reuses the same inflated and bound layout
     * instead of inflating again.
     */
    View rootView;
    /**
     * Set only by setupRecyclerView; while null, the response callbacks cannot finish refresh or
     * load-more, and refreshing and loadingMore stay true.
     */
    private SCRecyclerView public_recyclerview_list_SCRecyclerView;
    protected int pageSize;
    /**
     * One-based page index, reset to 1 in onViewCreated and onRefresh.
     */
    protected int page = 1;
    /**
     * Must be set before onViewCreated, where registration happens; onDestroy checks the same flag
     * to unregister.
     */
    protected boolean useEventBus = false;
    protected String url;
    /**
     * Forwards clicks to onItemClick and onItemLongClick, which do nothing unless a subclass
     * overrides them.
     */
    protected SCOnItemClickListener itemClickListener = new SCOnItemClickListener() {
        @Override
        public void OnItemClickListener(int position, int secPosition, Object item) {
            BaseFragment.this.onItemClick(position, secPosition, item);
        }

        @Override
        public void OnItemLongClickListener(int position, int secPosition, Object item) {
            BaseFragment.this.onItemLongClick(position, secPosition, item);
        }
    };
    protected HttpUtils.ResponseListener responseListener = new HttpUtils.ResponseListener() {
        @Override
        public void onResponse(String info) {
            // initInfo runs before the list's loading state is cleared.
            BaseFragment.this.initInfo(info);
            // Refresh is checked first: if both flags are set, only the refresh completes and
            // loadingMore stays true until a later response.
            if (BaseFragment.this.refreshing && BaseFragment.this.public_recyclerview_list_SCRecyclerView != null) {
                BaseFragment.this.public_recyclerview_list_SCRecyclerView.refreshComplete();
                BaseFragment.this.refreshing = false;
            } else if (BaseFragment.this.loadingMore && BaseFragment.this.public_recyclerview_list_SCRecyclerView != null) {
                BaseFragment.this.public_recyclerview_list_SCRecyclerView.loadMoreComplete();
                BaseFragment.this.loadingMore = false;
            }
        }

        @Override
        public void onErrorResponse(String error) {
            BaseFragment.this.errorInfo(error);
            if (BaseFragment.this.refreshing && BaseFragment.this.public_recyclerview_list_SCRecyclerView != null) {
                BaseFragment.this.public_recyclerview_list_SCRecyclerView.refreshComplete();
                BaseFragment.this.refreshing = false;
            } else if (BaseFragment.this.loadingMore && BaseFragment.this.public_recyclerview_list_SCRecyclerView != null) {
                BaseFragment.this.public_recyclerview_list_SCRecyclerView.loadMoreComplete();
                BaseFragment.this.loadingMore = false;
                // Only a failed load-more steps page back: from page 3, load-more requests page 4
                // and a failure returns page to 3. A failed refresh leaves page at 1.
                BaseFragment.this.page--;
            }
        }
    };
    protected SCRecyclerView.LoadingListener loadingListener = new SCRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            BaseFragment.this.refreshing = true;
            // Reset before initData so the subclass request fetches the first page again.
            BaseFragment.this.page = 1;
            BaseFragment.this.initData();
        }

        @Override
        public void onLoadMore() {
            // page is advanced before the request; onErrorResponse steps it back, so a failed
            // load-more asks for the same page next time.
            BaseFragment.this.page++;
            BaseFragment.this.loadingMore = true;
            BaseFragment.this.initData();
        }
    };

    public abstract int initContentView();

    public abstract void initData();

    public abstract void initInfo(String info);

    public abstract void initView();

    @Override
    public void onActivityCreated(Bundle bundle) {
        // onCreateView has already set isPrepared by now, so this call runs onVisible for the
        // first display.
        setUserVisibleHint(true);
        super.onActivityCreated(bundle);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned again; binding happens only on first inflation.
        if (this.rootView != null) {
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }
        } else {
            this.rootView = layoutInflater.inflate(initContentView(), viewGroup, false);
            ButterKnife.bind(this, this.rootView);
        }
        this.isPrepared = true;
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // readerParams is created in onViewCreated, so this relies on the view having been created
        // earlier.
        this.readerParams.destroy();
        if (this.useEventBus && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the child fragment manager so it is not reused after detaching.
        try {
            // The field is looked up by its private name in the AndroidX Fragment class; if it is
            // absent or inaccessible, the error is rethrown as a RuntimeException from onDetach.
            Field declaredField = Fragment.class.getDeclaredField("mChildFragmentManager");
            declaredField.setAccessible(true);
            declaredField.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e2) {
            throw new RuntimeException(e2);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Timing is keyed by the subclass's simple name, pairing with onPageStart in onResume.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // activity is assigned first because the notch height, ReaderParams and HttpUtils below
        // all take it; initView runs before initData so views exist before the first request.
        this.activity = getActivity();
        this.notchHeight = Constant.GETNotchHeight(this.activity);
        this.readerParams = new ReaderParams(this.activity);
        this.httpUtils = HttpUtils.getInstance(this.activity);
        this.gson = HttpUtils.getGson();
        this.page = 1;
        if (this.useEventBus && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        initData();
    }

    protected void onItemLongClick(int position, int secPosition, Object item) {
    }

    /**
     * A spanCount of 0 selects a linear list instead of a grid.
     */
    protected void setupRecyclerView(SCRecyclerView sCRecyclerView, int orientation, int spanCount) {
        this.public_recyclerview_list_SCRecyclerView = sCRecyclerView;
        if (spanCount == 0) {
            LinearLayoutManager myContentLinearLayoutManager = new MyContentLinearLayoutManager(this.activity);
            myContentLinearLayoutManager.setOrientation(orientation);
            sCRecyclerView.setLayoutManager(myContentLinearLayoutManager);
        } else {
            // For spanCount 3 with vertical orientation, items are laid out three per row.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activity, spanCount);
            gridLayoutManager.setOrientation(orientation);
            sCRecyclerView.setLayoutManager(gridLayoutManager);
        }
        // Together with storing the list above, this lets pull and scroll gestures drive page,
        // refreshing and loadingMore through initData.
        sCRecyclerView.setLoadingListener(this.loadingListener);
    }

    protected void onVisible() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The framework may call this before the view exists; isPrepared holds back onVisible
        // until onCreateView has run.
        if (this.isPrepared && isVisibleToUser) {
            onVisible();
        }
    }

    public void errorInfo(String error) {
    }

    protected void onItemClick(int position, int secPosition, Object item) {
    }
}

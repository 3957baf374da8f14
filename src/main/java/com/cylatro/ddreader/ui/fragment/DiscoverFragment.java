/*
 * Builds the Discover list with a banner header, fetches /book/discover, and fills both from the
 * answer. initView must run before initInfo, because initInfo writes into the banner and adapter
 * that initView creates. Each answer refills the list field that was handed to the adapter, then
 * notifies the adapter.
 */
package com.cylatro.ddreader.ui.fragment;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.base.BaseFragment;
import com.cylatro.ddreader.model.BaseLabelBean;
import com.cylatro.ddreader.model.BookComicStoare;
import com.cylatro.ddreader.ui.adapter.DisCoverAdatper;
import com.cylatro.ddreader.ui.view.banner.ConvenientBanner;
import com.cylatro.ddreader.ui.view.screcyclerview.SCRecyclerView;
import com.cylatro.ddreader.utils.ScreenSizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Discover tab: a full-width banner (product 2, square corners) over the label rows of
 * /book/discover. Pull to refresh reloads both.
 */
public class DiscoverFragment extends BaseFragment {
    private ConvenientBanner banner;
    private final List<BaseLabelBean> list = new ArrayList<>();
    private DisCoverAdatper adapter;

    @Override
    public int initContentView() {
        return R.layout.public_recycleview;
    }

    @Override
    public void initView() {
        SCRecyclerView recyclerView = getView().findViewById(R.id.public_recycleview);
        // One response fills the whole list, so loading more at the end is turned off.
        recyclerView.setLoadingMoreEnabled(false);
        setupRecyclerView(recyclerView, 1, 0);
        banner = new ConvenientBanner(activity);
        // The banner height is 2/5 of the screen width, so a 1080px-wide screen gives 432px.
        banner.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenSizeUtils.getInstance(activity).getScreenWidth() * 2 / 5));
        recyclerView.addHeaderView(banner);
        adapter = new DisCoverAdatper(list, activity, 0);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        httpUtils.sendRequestRequestParams("/book/discover", readerParams.generateParamsJson(), true, responseListener);
    }

    @Override
    public void initInfo(String result) {
        BookComicStoare discover = gson.fromJson(result, BookComicStoare.class);
        // Without banner data, the banner keeps the pages it already had.
        if (discover.getBanner() != null) {
            // Pages turn every 5000 ms, and the banner is built for product 2.
            ConvenientBanner.initbanner(activity, discover.getBanner(), banner, 5000, 2);
        }
        // Clearing first makes a refresh replace the rows instead of appending to them. A missing
        // label list leaves the list empty.
        list.clear();
        if (discover.getLabel() != null) {
            list.addAll(discover.getLabel());
        }
        adapter.notifyDataSetChanged();
    }
}

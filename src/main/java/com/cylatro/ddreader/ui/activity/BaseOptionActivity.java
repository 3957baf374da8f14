/*
 * Shows a grid of books or comics for one option and loads its pages on demand. initData asks for
 * the page in nextPage, initInfo appends that page and advances nextPage, and the grid's scroll
 * listener calls initData again when the last item is visible. The loading flag stops a second
 * request while one is in flight, and noMore, set by an empty or missing list, stops further
 * loads.
 */
package com.cylatro.ddreader.ui.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.model.BaseBookComic;
import com.cylatro.ddreader.base.BaseActivity;
import com.cylatro.ddreader.net.HttpUtils;
import com.cylatro.ddreader.net.ReaderParams;
import com.cylatro.ddreader.ui.adapter.BookStoareDateVerticalListviewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of books by option (extra "OPTION": 1 finished, 2 category, 10 ranking) for novels
 * (extra "PRODUCT" true, /book/option) or comics (false, /comic/option), under the extra "title".
 * Pages load one after another as the grid reaches its end, until an empty page.
 */
public class BaseOptionActivity extends BaseActivity {

    /** The reply of /book/option and /comic/option. */
    private static class OptionList {
        List<BaseBookComic> list;
    }

    private final List<BaseBookComic> list = new ArrayList<>();
    private BookStoareDateVerticalListviewAdapter adapter;
    private int option;
    /**
     * true picks the novel endpoint and adapter type 0, false the comic endpoint and type 1.
     */
    private boolean product;
    /**
     * Advanced only after a non-empty reply, so a failed page is asked for again.
     */
    private int nextPage = 1;
    private boolean loading, noMore;

    @Override
    public int initContentView() {
        return R.layout.activity_base_option;
    }

    @Override
    public void initView() {
        option = getIntent().getIntExtra("OPTION", 1);
        product = getIntent().getBooleanExtra("PRODUCT", false);
        ((TextView) findViewById(R.id.activity_base_option_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.activity_base_option_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GridView grid = findViewById(R.id.activity_base_option_grid);
        adapter = new BookStoareDateVerticalListviewAdapter(list, this, 1, product ? 0 : 1);
        grid.setAdapter(adapter);
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount > 0 keeps an empty grid from starting loads here; e.g. first 8 +
                // visible 12 >= total 20 means the end is on screen and a load starts.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !loading && !noMore) {
                    initData();
                }
            }
        });
    }

    @Override
    public void initData() {
        // Set before the request because onScroll fires many times during a fling and must start
        // only one load.
        loading = true;
        ReaderParams params = new ReaderParams(this);
        params.putExtraParams("option", option);
        params.putExtraParams("page", nextPage);
        HttpUtils.getInstance(this).sendRequestRequestParams(product ? "/book/option" : "/comic/option",
                params.generateParamsJson(), true, new HttpUtils.ResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        initInfo(result);
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        // Clearing the flag without touching nextPage lets the next scroll to the
                        // end retry the same page.
                        loading = false;
                    }
                });
    }

    @Override
    public void initInfo(String result) {
        loading = false;
        // A reply without "list" gives null, which is treated like an empty page.
        List<BaseBookComic> page = HttpUtils.getGson().fromJson(result, OptionList.class).list;
        // Nothing in this class resets it, so once true no more pages load for the life of the
        // screen.
        noMore = page == null || page.isEmpty();
        if (!noMore) {
            nextPage++;
            list.addAll(page);
            adapter.notifyDataSetChanged();
        }
    }
}

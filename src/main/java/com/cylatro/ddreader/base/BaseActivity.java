package com.cylatro.ddreader.base;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.cylatro.ddreader.net.HttpUtils;
import com.cylatro.ddreader.net.ReaderParams;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses supply the layout, views, data load and response parsing, as in BaseFragment.
 * onCreate sets the content view, binds it, fills the shared fields and then runs initView and
 * initData. A subclass that sets useEventBus inside initContentView is registered with EventBus until
 * onDestroy.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** This activity. */
    public FragmentActivity activity;
    /** Request parameters; each request builds its own. */
    protected ReaderParams readerParams;
    protected HttpUtils httpUtils;
    /** The intent this activity was started with. */
    protected Intent intent;
    protected Gson gson;
    /** Request stage for subclasses; 0 until a subclass sets it. */
    protected int requestStage;
    /** Uses EventBus; read right after initContentView. */
    protected boolean useEventBus;
    /** Hands a reply to initInfo. */
    protected HttpUtils.ResponseListener responseListener = new HttpUtils.ResponseListener() {
        @Override
        public void onResponse(String info) {
            initInfo(info);
        }

        @Override
        public void onErrorResponse(String error) {
        }
    };

    public abstract int initContentView();

    public abstract void initView();

    public abstract void initData();

    public abstract void initInfo(String info);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initContentView());
        ButterKnife.bind(this);
        activity = this;
        intent = getIntent();
        gson = HttpUtils.getGson();
        httpUtils = HttpUtils.getInstance(this);
        if (useEventBus && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (useEventBus && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}

/*
 * Switches the main container between the store and Discover fragments by showing and hiding them,
 * so neither tab loses its state. The store fragment is added at start-up and the Discover
 * fragment only when it is first chosen. Fragments that the fragment manager restored after a
 * recreation are adopted in place of the fresh instances, so neither is added twice. The chosen
 * tab's label takes the main colour and the other turns grey.
 */
package com.cylatro.ddreader.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.base.BaseActivity;
import com.cylatro.ddreader.ui.fragment.DiscoverFragment;
import com.cylatro.ddreader.ui.fragment.Public_main_fragment;

/**
 * The main screen: the store tab (Public_main_fragment) and the Discover tab (DiscoverFragment,
 * added the first time it is chosen), switched by the bar at the bottom.
 */
public class MainActivity extends BaseActivity {
    /**
     * May be swapped for a restored instance in initView, so showTab must run only after that
     * loop.
     */
    private Public_main_fragment storeFragment = new Public_main_fragment();
    private DiscoverFragment discoverFragment = new DiscoverFragment();
    /**
     * True once discoverFragment is in the container, whether it was restored or added by showTab;
     * adding it a second time would make the transaction fail.
     */
    private boolean discoverAdded;
    private TextView storeTab, discoverTab;

    @Override
    public int initContentView() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        storeTab = findViewById(R.id.activity_main_tab_store);
        discoverTab = findViewById(R.id.activity_main_tab_discover);
        storeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        discoverTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        // After a recreation the fragment manager has brought the tabs back.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof Public_main_fragment) {
                storeFragment = (Public_main_fragment) restored;
            } else if (restored instanceof DiscoverFragment) {
                discoverFragment = (DiscoverFragment) restored;
                discoverAdded = true;
            }
        }
        // After a recreation the restored store fragment is already added, so only a fresh start
        // adds it here.
        if (!storeFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.activity_main_container, storeFragment).commit();
        }
        // Starts on the store tab: this hides a restored Discover fragment, or with none it only
        // sets the label colours.
        showTab(false);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initInfo(String result) {
    }

    private void showTab(boolean discover) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (discover) {
            if (!discoverAdded) {
                transaction.add(R.id.activity_main_container, discoverFragment);
                discoverAdded = true;
            }
            transaction.show(discoverFragment).hide(storeFragment);
        } else if (discoverAdded) {
            transaction.show(storeFragment).hide(discoverFragment);
        }
        transaction.commit();
        // Colours are reapplied on every switch, including a repeated tap on the current tab.
        int selected = ContextCompat.getColor(this, R.color.maincolor);
        int plain = ContextCompat.getColor(this, R.color.store_text_gray);
        storeTab.setTextColor(discover ? plain : selected);
        discoverTab.setTextColor(discover ? selected : plain);
    }
}

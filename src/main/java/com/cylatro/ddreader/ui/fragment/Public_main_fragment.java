package com.cylatro.ddreader.ui.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.base.BaseFragment;
import com.cylatro.ddreader.eventbus.StoreHotWords;
import com.cylatro.ddreader.eventbus.StoreScrollStatus;
import com.cylatro.ddreader.ui.utils.ImageUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The store tab: a StoreFragment for comics (product 1) and one for novels (product 0), and a top
 * bar over their banners with the product tabs, the search box (its hint is the visible product's
 * hot word) and the 男/女 switch. The bar is clear while a banner is in sight and turns white as it
 * scrolls away.
 */
public class Public_main_fragment extends BaseFragment implements StoreScrollStatus.StoreScrollStatusInterface {

    /** Called by a StoreFragment each time it shows the data of the channel it was switched to. */
    public interface ChengeSex {
        void success();
    }

    private StoreFragment comicFragment, bookFragment;
    /** 1 comics, 0 novels: the product shown. */
    private int product = 1;
    /** 1 male, 2 female: the channel whose data is shown. */
    private int channel_id = 1;
    private final String[] hotWords = new String[2];
    private final float[] alphas = new float[2];
    private View topBar;
    private TextView comicTab, bookTab, searchText, sexText;

    public Public_main_fragment() {
        useEventBus = true;
    }

    @Override
    public int initContentView() {
        return R.layout.fragment_public_main;
    }

    @Override
    public void initView() {
        View view = getView();
        topBar = view.findViewById(R.id.public_main_top_bar);
        comicTab = view.findViewById(R.id.public_main_tab_comic);
        bookTab = view.findViewById(R.id.public_main_tab_book);
        searchText = view.findViewById(R.id.public_main_search);
        sexText = view.findViewById(R.id.public_main_sex);
        // The store's banner header leaves 58dp for the bar under the notch, or 78dp without one.
        topBar.setPadding(0, notchHeight != 0 ? notchHeight : ImageUtil.dp2px(activity, 20), 0, 0);
        // After a recreation the child fragment manager has brought both pages back.
        List<Fragment> restored = getChildFragmentManager().getFragments();
        if (restored.size() == 2) {
            comicFragment = (StoreFragment) restored.get(0);
            bookFragment = (StoreFragment) restored.get(1);
            getChildFragmentManager().beginTransaction().show(comicFragment).hide(bookFragment).commit();
        } else {
            comicFragment = new StoreFragment(1, channel_id, this);
            bookFragment = new StoreFragment(0, channel_id, this);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.public_main_container, comicFragment)
                    .add(R.id.public_main_container, bookFragment)
                    .hide(bookFragment)
                    .commit();
        }
        comicTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProduct(1);
            }
        });
        bookTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProduct(0);
            }
        });
        sexText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchChannel();
            }
        });
        updateBar();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initInfo(String result) {
    }

    private void showProduct(int product) {
        this.product = product;
        getChildFragmentManager().beginTransaction()
                .show(product == 1 ? comicFragment : bookFragment)
                .hide(product == 1 ? bookFragment : comicFragment)
                .commit();
        updateBar();
    }

    /** Both products switch to the other channel; the switch shows it once its data is in. */
    private void switchChannel() {
        final int next = channel_id == 1 ? 2 : 1;
        ChengeSex shown = new ChengeSex() {
            @Override
            public void success() {
                channel_id = next;
                sexText.setText(next == 1 ? R.string.public_main_male : R.string.public_main_female);
            }
        };
        comicFragment.setChannel_id(next, shown);
        bookFragment.setChannel_id(next, shown);
    }

    private void updateBar() {
        int selected = ContextCompat.getColor(activity, R.color.maincolor);
        int plain = ContextCompat.getColor(activity, R.color.store_text_gray);
        comicTab.setTextColor(product == 1 ? selected : plain);
        bookTab.setTextColor(product == 0 ? selected : plain);
        searchText.setHint(hotWords[product] != null ? hotWords[product] : getString(R.string.public_main_search));
        topBar.setBackgroundColor(Color.argb((int) (alphas[product] * 255), 255, 255, 255));
    }

    @Override
    public void scrollToPosition(int product, float alpha) {
        alphas[product] = alpha;
        if (product == this.product) {
            updateBar();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStoreHotWords(StoreHotWords event) {
        hotWords[event.product] = event.hot_word.get(0);
        if (event.product == product) {
            updateBar();
        }
    }
}

package com.cylatro.ddreader.ui.utils;

import android.app.Activity;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.model.BannerBottomItem;
import com.cylatro.ddreader.utils.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

public class PublicStaticMethod {

    /**
     * The store's entry grid, in the order its click handler maps positions: finished, category,
     * ranking, taste filter. Novels and comics, with or without pay, share the same four entries.
     */
    public static List<BannerBottomItem> getBannerBottomList(Activity activity, boolean usePay, int product) {
        List<BannerBottomItem> list = new ArrayList<>();
        list.add(new BannerBottomItem(R.mipmap.store_entrance_wanben, LanguageUtil.getString(activity, R.string.storeFragment_wanben)));
        list.add(new BannerBottomItem(R.mipmap.store_entrance_fenlei, LanguageUtil.getString(activity, R.string.storeFragment_fenlei)));
        list.add(new BannerBottomItem(R.mipmap.store_entrance_paihang, LanguageUtil.getString(activity, R.string.storeFragment_paihang)));
        list.add(new BannerBottomItem(R.mipmap.store_entrance_shaixuan, LanguageUtil.getString(activity, R.string.storeFragment_shaixuan)));
        return list;
    }
}

package com.cylatro.ddreader.ui.view.banner.holder;

import android.content.Context;
import android.view.View;

/**
 * Makes and fills the view of one banner page. The banner calls createView first and then
 * UpdateUI on the same holder.
 */
public interface Holder<T> {

    View createView(Context context, int position);

    void UpdateUI(Context context, int position, T data);
}

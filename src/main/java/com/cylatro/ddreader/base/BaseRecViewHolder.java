/*
 * A plain ViewHolder that only hands the row view to RecyclerView; BaseRecAdapter requires its
 * holders to extend it.
 */
package com.cylatro.ddreader.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRecViewHolder extends RecyclerView.ViewHolder {

    public BaseRecViewHolder(View itemView) {
        super(itemView);
    }
}

/*
 * Turns a list of BannerBottomItem entries into grid cells. Each cell is an icon drawn from a
 * drawable resource id with the entry's name under it. Recycled cells are refilled rather than
 * inflated again. Clicks are left to the grid that hosts the adapter.
 */
package com.cylatro.ddreader.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.model.BannerBottomItem;

import java.util.List;

/**
 * The cells of the store's entry grid: an icon over its name. The grid's item click opens the
 * entry.
 */
public class BannerBottomItemAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<BannerBottomItem> list;

    public BannerBottomItemAdapter(Activity activity, List<BannerBottomItem> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BannerBottomItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when there is no recycled cell; passing false leaves attaching the
            // cell to the GridView.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_banner_bottom, parent, false);
        }
        // getIcon is used as a drawable resource id, so it must name a resource in this app.
        BannerBottomItem item = list.get(position);
        ((ImageView) convertView.findViewById(R.id.item_banner_bottom_icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.item_banner_bottom_name)).setText(item.getName());
        return convertView;
    }
}

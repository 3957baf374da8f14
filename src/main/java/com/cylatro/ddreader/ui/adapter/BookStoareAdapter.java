package com.cylatro.ddreader.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.model.BaseBookComic;
import com.cylatro.ddreader.model.BaseLabelBean;
import com.cylatro.ddreader.net.HttpUtils;
import com.cylatro.ddreader.ui.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's label sections: a title and a grid of books (style 1 up to 3, any other style up to
 * 6), or an ad row when ad_type is not 0. With an onChangeClickLisenter set, each section shows
 * "换一换"; the listener fetches the next batch and hands it to Huanyihuan.
 */
public class BookStoareAdapter extends RecyclerView.Adapter<BookStoareAdapter.ViewHolder> {
    private final List<BaseLabelBean> list;
    private final Activity activity;
    private final int PRPDUCT;
    private onChangeClickLisenter onChangeClickLisenter;

    /**
     * position is the section's index in the list, tpye the product (0 novels, 1 comics), slot the
     * section's style; grid_2 and grid_3 are the section's two grids.
     */
    public interface onChangeClickLisenter {
        void onClick(int position, int tpye, int slot, GridViewForScrollView grid_2, GridViewForScrollView grid_3);
    }

    /** The reply of /book/refresh and /comic/refresh. */
    private static class Batch {
        List<BaseBookComic> list;
    }

    public BookStoareAdapter(List<BaseLabelBean> list, Activity activity, int PRPDUCT) {
        this.list = list;
        this.activity = activity;
        this.PRPDUCT = PRPDUCT;
    }

    public void setOnChangeClickLisenter(onChangeClickLisenter onChangeClickLisenter) {
        this.onChangeClickLisenter = onChangeClickLisenter;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_book_stoare_lable_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final BaseLabelBean label = list.get(position);
        if (label.ad_type != 0) {
            holder.labelLayout.setVisibility(View.GONE);
            holder.adLayout.setVisibility(View.VISIBLE);
            label.setAd(activity, holder.adLayout, 1);
            return;
        }
        holder.labelLayout.setVisibility(View.VISIBLE);
        holder.adLayout.setVisibility(View.GONE);
        holder.title.setText(label.getLabel());
        // The grid keeps the section's own list, so a new batch replaces the books in the model too.
        List<BaseBookComic> books = label.getList() != null ? label.getList() : new ArrayList<BaseBookComic>();
        holder.grid.setTag(books);
        showBooks(activity, books, label.getStyle(), PRPDUCT, holder.grid, holder.gridBottom);
        holder.huanYiHuan.setVisibility(onChangeClickLisenter != null ? View.VISIBLE : View.GONE);
        holder.huanYiHuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChangeClickLisenter.onClick(position, PRPDUCT, label.getStyle(), holder.grid, holder.gridBottom);
            }
        });
    }

    /** Shows the batch in result ({list: [BaseBookComic]}) in the section whose grids are given. */
    @SuppressWarnings("unchecked")
    public void Huanyihuan(Activity activity, String result, int slot, int tpye, GridViewForScrollView grid_2, GridViewForScrollView grid_3) {
        Batch batch = HttpUtils.getGson().fromJson(result, Batch.class);
        if (batch == null || batch.list == null || batch.list.isEmpty()) {
            return;
        }
        List<BaseBookComic> books = (List<BaseBookComic>) grid_2.getTag();
        books.clear();
        books.addAll(batch.list);
        showBooks(activity, books, slot, tpye, grid_2, grid_3);
    }

    private static void showBooks(Activity activity, List<BaseBookComic> books, int style, int product,
                                  GridViewForScrollView grid, GridViewForScrollView gridBottom) {
        gridBottom.setVisibility(View.GONE);
        int count = Math.min(books.size(), style == 1 ? 3 : 6);
        grid.setAdapter(new BookStoareDateVerticalListviewAdapter(new ArrayList<>(books.subList(0, count)), activity, style, product));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final View labelLayout;
        final TextView title;
        final GridViewForScrollView grid;
        final GridViewForScrollView gridBottom;
        final View huanYiHuan;
        final FrameLayout adLayout;

        ViewHolder(View view) {
            super(view);
            labelLayout = view.findViewById(R.id.itemBook_stoare_lable_layout);
            title = view.findViewById(R.id.itemBook_stoare_lable_title);
            grid = view.findViewById(R.id.item_Book_stoare_rcy);
            gridBottom = view.findViewById(R.id.item_Book_stoare_rcy_bottom);
            huanYiHuan = view.findViewById(R.id.item_Book_stoare_huan_yi_huan_layout);
            adLayout = view.findViewById(R.id.list_ad_view_layout);
        }
    }
}

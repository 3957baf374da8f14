/*
 * Shows a vertical list of labels, where each row is either a titled grid of books or an ad
 * container. The choice depends on the label's ad_type. onCreateHolder inflates the row layout and
 * the holder binds its views with ButterKnife. onHolder then sets both layouts' visibility on
 * every bind, because holders are reused. PRPDUCT is fixed at construction and, together with the
 * label's style, decides whether the grid gets an adapter and how many books it shows.
 */
package com.cylatro.ddreader.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.base.BaseRecAdapter;
import com.cylatro.ddreader.base.BaseRecViewHolder;
import com.cylatro.ddreader.model.BaseBookComic;
import com.cylatro.ddreader.model.BaseLabelBean;
import com.cylatro.ddreader.ui.view.GridViewForScrollView;

import java.util.List;

public class DisCoverAdatper extends BaseRecAdapter<BaseLabelBean, DisCoverAdatper.ViewHolder>{

    /**
     * Shared by all rows and overwritten on each bind, so it is meaningful only inside the current
     * onHolder call.
     */
    int displayCount = 0;
    /**
     * Fixed for the adapter's lifetime and also passed on to each grid adapter.
     */
    private int PRPDUCT;
    public DisCoverAdatper(List<BaseLabelBean> list, Activity mActivity, int PRPDUCT) {
        super(list, mActivity);
        this.PRPDUCT = PRPDUCT;
    }

    @Override
    public ViewHolder onCreateHolder() {
        // Inflates one label row; the ViewHolder constructor fills its view fields.
        return new ViewHolder(getViewByRes(R.layout.item_book_stoare_lable_list,null));
    }

    @Override
    public void onHolder(ViewHolder holder, BaseLabelBean baseLabelBean, int position) {
        // ad_type 0 is a normal label row; any other value, negative ones included, shows the ad
        // container instead.
        if(baseLabelBean.ad_type == 0){
            holder.itemBook_stoare_lable_layout.setVisibility(View.VISIBLE);
            holder.list_ad_view_layout.setVisibility(View.GONE);
            holder.mItemBookStoareLableTitle.setText(baseLabelBean.getLabel());
            // A recycled row drops the grid of the label it showed before; a null or empty list
            // leaves the title with an empty grid.
            holder.mItemBookStoareRcy.setAdapter(null);
            if(baseLabelBean.getList() !=null && baseLabelBean.getList().size()>0){
                int size = baseLabelBean.getList().size();
                // Only PRPDUCT 0 fills the grid; for any other value the grid stays empty.
                if (PRPDUCT == 0) {
                    // Styles other than 1 or 2 leave the grid without an adapter and do not touch
                    // the bottom grid's visibility.
                    if (baseLabelBean.getStyle() == 1 || baseLabelBean.getStyle() == 2) {
                        holder.mItemBookStoareRcyBottom.setVisibility(View.GONE);
                        // style 1 shows at most 3 items, style 2 at most 6
                        if (baseLabelBean.getStyle() == 1) {
                            displayCount = Math.min(size, 3);
                        } else {
                            displayCount = Math.min(size, 6);
                        }
                        // Example: 5 books with style 1 gives displayCount 3, so items 0 to 2 are
                        // shown; style 2 gives min(5, 6) = 5. subList is a view backed by the
                        // label's own list.
                        List<BaseBookComic> books = baseLabelBean.getList().subList(0, displayCount);
                        holder.mItemBookStoareRcy.setAdapter(new BookStoareDateVerticalListviewAdapter(
                                books,activity,baseLabelBean.getStyle(),PRPDUCT));
                    }
                }
            }
        }else{
            // Both layouts are set here too, so a reused row that last showed a label does not
            // keep its grid visible.
            holder.itemBook_stoare_lable_layout.setVisibility(View.GONE);
            holder.list_ad_view_layout.setVisibility(View.VISIBLE);
            // The label bean fills the ad container itself, using the activity.
            baseLabelBean.setAd(activity,holder.list_ad_view_layout,1);
        }
    }

    /**
     * Not static, so each holder keeps a reference to its adapter.
     */
    class ViewHolder extends BaseRecViewHolder {
        @BindView(R.id.itemBook_stoare_lable_title)
        TextView mItemBookStoareLableTitle;
        @BindView(R.id.item_Book_stoare_rcy)
        GridViewForScrollView mItemBookStoareRcy;
        @BindView(R.id.item_Book_stoare_more_layout)
        LinearLayout mItemBookStoareMoreLayout;
        @BindView(R.id.item_Book_stoare_huan_yi_huan_layout)
        LinearLayout mItemBookStoareHuanYiHuanLayout;
        @BindView(R.id.item_Book_stoare_rcy_bottom)
        GridViewForScrollView mItemBookStoareRcyBottom;
        @BindView(R.id.itemBook_stoare_lable_layout)
        View itemBook_stoare_lable_layout;
        @BindView(R.id.list_ad_view_layout)
        FrameLayout list_ad_view_layout;

        ViewHolder(View view){
            super(view);
            // Must run before any field is read, because onHolder uses the bound views directly.
            ButterKnife.bind(this,view);
        }
    }
}

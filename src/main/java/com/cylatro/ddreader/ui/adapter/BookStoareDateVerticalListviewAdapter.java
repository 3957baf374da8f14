/*
 * Draws the book cells of one store section. Each cell shows the cover, the name and, for style 1
 * only, the author. The list it receives is the section's own trimmed copy, and the style and
 * product stay fixed for the adapter's life. Only comics open a page on a tap: their detail
 * screen, reached by comic_id.
 */
package com.cylatro.ddreader.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.model.BaseBookComic;
import com.cylatro.ddreader.ui.activity.ComicInfoActivity;
import com.cylatro.ddreader.ui.utils.MyGlide;

import java.util.List;

/**
 * The book cells of a section grid: a cover, the name and (style 1 only) the author. A comic
 * (product 1) opens its detail page on a tap; a novel (product 0) opens nothing.
 */
public class BookStoareDateVerticalListviewAdapter extends BaseAdapter {
    private final List<BaseBookComic> list;
    private final Activity activity;
    private final int style;
    private final int PRPDUCT;

    public BookStoareDateVerticalListviewAdapter(List<BaseBookComic> list, Activity activity, int style, int PRPDUCT) {
        this.list = list;
        this.activity = activity;
        this.style = style;
        this.PRPDUCT = PRPDUCT;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public BaseBookComic getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps the views of the previous book, so every field below is set on
        // each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_book_store_grid, parent, false);
        }
        final BaseBookComic book = list.get(position);
        // The vertical cover is loaded into the cell's image view each time, replacing the
        // recycled cell's old image.
        MyGlide.GlideImageNoSize(activity, book.vertical_cover, (ImageView) convertView.findViewById(R.id.item_book_store_grid_cover));
        ((TextView) convertView.findViewById(R.id.item_book_store_grid_name)).setText(book.name);
        TextView author = convertView.findViewById(R.id.item_book_store_grid_author);
        author.setText(book.author);
        // Hiding the author also resets a recycled cell from being visible; style 1 is the
        // three-book layout of a section.
        author.setVisibility(style == 1 ? View.VISIBLE : View.GONE);
        // The listener is rebuilt on each call because it captures this position's book; with
        // product 0 no listener is attached, so tapping a novel does nothing.
        convertView.setOnClickListener(PRPDUCT != 1 ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only the book's comic_id under the "comic_id" key; the detail screen gets
                // nothing else from this cell.
                activity.startActivity(new Intent(activity, ComicInfoActivity.class).putExtra("comic_id", book.comic_id));
            }
        });
        return convertView;
    }
}

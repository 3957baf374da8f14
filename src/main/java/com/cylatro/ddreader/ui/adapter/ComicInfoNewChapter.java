package com.cylatro.ddreader.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.model.Comic;
import com.cylatro.ddreader.model.ComicChapter;
import com.cylatro.ddreader.ui.activity.ComicInfoActivity;
import com.cylatro.ddreader.utils.LanguageUtil;

import java.util.List;

/**
 * Grid cells of the newest chapters on the details tab. A paid chapter not bought yet
 * (is_preview 1) carries a lock mark, a read one is grey. A tap opens that chapter in the reader;
 * nothing happens while the comic is still unknown (null).
 */
public class ComicInfoNewChapter extends BaseAdapter {
    private Activity activity;
    private List<ComicChapter> list;
    private Comic comic;

    public ComicInfoNewChapter(Activity activity, List<ComicChapter> list, Comic comic) {
        this.activity = activity;
        this.list = list;
        this.comic = comic;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ComicChapter getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_comicinfo_newchapter, parent, false);
        }
        final ComicChapter chapter = list.get(position);
        TextView title = convertView.findViewById(R.id.item_comicinfo_newchapter_title);
        title.setText(chapter.is_preview == 1
                ? LanguageUtil.getString(activity, R.string.ComicinfoMulu_lock) + chapter.chapter_title
                : chapter.chapter_title);
        title.setTextColor(chapter.IsRead ? Color.GRAY : Color.BLACK);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comic != null) {
                    ComicInfoActivity.openChapter(activity, comic, chapter.display_order);
                }
            }
        });
        return convertView;
    }
}

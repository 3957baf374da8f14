/*
 * Binds a list of chapters to catalog rows and hands each tap, with its position and chapter, to
 * the listener given at construction. The list is read directly at bind time, so whoever changes
 * it must notify the adapter. currentChapterId is set from outside and compared on every bind, so
 * a new value shows only after a notify.
 */
package com.cylatro.ddreader.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.model.ComicChapter;
import com.cylatro.ddreader.ui.view.screcyclerview.SCOnItemClickListener;
import com.cylatro.ddreader.utils.LanguageUtil;

import java.util.List;

/**
 * Catalog rows: the chapter title (main colour for the current chapter, grey once read) and a
 * lock mark for a paid chapter not bought yet (is_preview 1).
 */
public class ComicinfoMuluAdapter extends RecyclerView.Adapter<ComicinfoMuluAdapter.ViewHolder> {
    private Activity activity;
    private List<ComicChapter> list;
    private SCOnItemClickListener<ComicChapter> onItemClickListener;
    /**
     * Compared with chapter_id on each bind. The default 0 marks no row unless some chapter has id
     * 0.
     */
    public long currentChapterId;

    public ComicinfoMuluAdapter(Activity activity, List<ComicChapter> list, SCOnItemClickListener<ComicChapter> onItemClickListener) {
        this.activity = activity;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_comicinfo_mulu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        final ComicChapter chapter = list.get(position);
        holder.title.setText(chapter.chapter_title);
        // The current-chapter colour takes precedence over the read state: a read current chapter
        // still shows in the main colour.
        if (chapter.chapter_id == currentChapterId) {
            holder.title.setTextColor(ContextCompat.getColor(activity, R.color.maincolor));
        } else {
            holder.title.setTextColor(chapter.IsRead ? Color.GRAY : Color.BLACK);
        }
        // Any is_preview other than 1 sets an empty label, which also clears the mark left in a
        // recycled row.
        holder.state.setText(chapter.is_preview == 1 ? LanguageUtil.getString(activity, R.string.ComicinfoMulu_lock) : "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so a listener must be given. secPosition is always
                // 0 here.
                onItemClickListener.OnItemClickListener(position, 0, chapter);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, state;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_comicinfo_mulu_title);
            state = itemView.findViewById(R.id.item_comicinfo_mulu_state);
        }
    }
}

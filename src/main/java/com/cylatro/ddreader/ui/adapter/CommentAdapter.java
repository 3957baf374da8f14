/*
 * Shows comments one per row, loading each avatar through Glide and handing a tap, with its
 * position and comment, to an optional listener. The list is read directly by getItemCount and
 * binding, so the caller changes it and then notifies the adapter.
 */
package com.cylatro.ddreader.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cylatro.ddreader.R;
import com.cylatro.ddreader.model.Comment;
import com.cylatro.ddreader.ui.view.screcyclerview.SCOnItemClickListener;

import java.util.List;

/**
 * Comment rows (avatar, nickname, text, time). A tap is handed to the listener, which may be
 * null.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {
    private Activity activity;
    private List<Comment> list;
    private SCOnItemClickListener<Comment> onItemClickListener;

    /**
     * list must not be null because it is read without checks. The listener may be null, in which
     * case taps do nothing.
     */
    public CommentAdapter(Activity activity, List<Comment> list, SCOnItemClickListener<Comment> onItemClickListener) {
        this.activity = activity;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The click listener below captures this position and comment at bind time. After items
        // are inserted or removed without a rebind, the position it reports is the one the row had
        // when it was last bound.
        final Comment comment = list.get(position);
        holder.nickname.setText(comment.nickname);
        holder.content.setText(comment.content);
        holder.time.setText(comment.time);
        // Glide ties the load to the activity's lifecycle and replaces any earlier load into the
        // same recycled ImageView, so a fast scroll does not leave a stale avatar.
        Glide.with(activity).load(comment.avatar).into(holder.avatar);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.OnItemClickListener(position, 0, comment);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the four views once per inflated row, so binding does no view searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView nickname, content, time;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.item_comment_avatar);
            nickname = itemView.findViewById(R.id.item_comment_nickname);
            content = itemView.findViewById(R.id.item_comment_content);
            time = itemView.findViewById(R.id.item_comment_time);
        }
    }
}

/*
 * Lists a comic's comments page by page through the SCRecyclerView refresh and load-more hooks,
 * and lets the user post a new one. initData loads the page held in the page field; onRefresh
 * resets it to 1, onLoadMore increments it before loading, and the error path undoes that
 * increment. total_count starts from the intent, is replaced by each list reply and incremented
 * for each posted comment, and showCount keeps the title and the empty label in step with it.
 */
package com.cylatro.ddreader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.base.BaseActivity;
import com.cylatro.ddreader.model.Comment;
import com.cylatro.ddreader.net.HttpUtils;
import com.cylatro.ddreader.net.ReaderParams;
import com.cylatro.ddreader.ui.adapter.CommentAdapter;
import com.cylatro.ddreader.ui.utils.MyToash;
import com.cylatro.ddreader.ui.view.Input;
import com.cylatro.ddreader.ui.view.screcyclerview.SCRecyclerView;
import com.cylatro.ddreader.utils.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a comic (extra "comic_id", long; the reader also passes "total_count"): pages
 * of /comment/list and an input that posts a new comment. It always finishes with "total_count",
 * the count it last knew, as the result data.
 */
public class BookCommentActivity extends BaseActivity {

    /**
     * Receives the comment the server returned after a successful post.
     */
    public interface SendSuccess {
        void Success(Comment comment);
    }

    /**
     * Gson target for the /comment/list reply.
     */
    private static class CommentList {
        List<Comment> list;
        int total_count;
    }

    long comicId;
    int total_count;
    /**
     * 1-based; page 1 also means the reply replaces the list instead of being appended.
     */
    int page = 1;
    private List<Comment> comments = new ArrayList<>();
    private CommentAdapter adapter;
    private SCRecyclerView listView;
    private TextView titleText, emptyText;
    private EditText editText;

    /**
     * Posts a comment on the comic (/comment/post). Empty or blank text is refused with a
     * message and nothing is sent. On success the editText (if not null) is cleared, a success
     * message is shown if showToast, and the new comment goes to sendSuccess.
     */
    public static void sendComment(final Activity activity, final boolean showToast, long comic_id, final EditText editText, String content, final SendSuccess sendSuccess) {
        // TextUtils.isEmpty covers null and the empty string; the trim check also refuses text of
        // only spaces, e.g. "   ".
        if (TextUtils.isEmpty(content) || content.trim().isEmpty()) {
            MyToash.ToashError(activity, LanguageUtil.getString(activity, R.string.CommentListActivity_some));
            return;
        }
        ReaderParams params = new ReaderParams(activity);
        params.putExtraParams("comic_id", comic_id);
        params.putExtraParams("content", content);
        HttpUtils.getInstance(activity).sendRequestRequestParams("/comment/post", params.generateParamsJson(), false, new HttpUtils.ResponseListener() {
            @Override
            public void onResponse(String info) {
                // The reply is parsed as the new Comment, so the caller can show it without
                // reloading the list.
                Comment comment = HttpUtils.getGson().fromJson(info, Comment.class);
                if (editText != null) {
                    editText.setText("");
                }
                if (showToast) {
                    MyToash.ToashSuccess(activity, LanguageUtil.getString(activity, R.string.BookCommentActivity_success));
                }
                // sendSuccess must not be null; it runs after the field is cleared and the toast
                // is shown.
                sendSuccess.Success(comment);
            }

            @Override
            public void onErrorResponse(String error) {
                MyToash.ToashError(activity, error);
            }
        });
    }

    @Override
    public int initContentView() {
        return R.layout.activity_book_comment;
    }

    @Override
    public void initView() {
        comicId = getIntent().getLongExtra("comic_id", 0);
        total_count = getIntent().getIntExtra("total_count", 0);
        titleText = findViewById(R.id.titlebar_text);
        emptyText = findViewById(R.id.activity_book_comment_empty);
        editText = findViewById(R.id.activity_book_comment_edit);
        listView = findViewById(R.id.activity_book_comment_list);
        // Shows the count from the intent before any reply arrives; the list is still empty, so
        // the empty label is visible.
        showCount();
        findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new CommentAdapter(activity, comments, null);
        listView.setAdapter(adapter);
        listView.setLoadingListener(new SCRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                initData();
            }

            @Override
            public void onLoadMore() {
                page++;
                initData();
            }
        });
        findViewById(R.id.activity_book_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at click time; blank text stops inside sendComment before any
                // request is made.
                sendComment(activity, true, comicId, editText, editText.getText().toString(), new SendSuccess() {
                    @Override
                    public void Success(Comment comment) {
                        // The new comment goes to the top of the list without a reload.
                        comments.add(0, comment);
                        // Counted locally so the title and the result of finish include the post
                        // before the next list reply.
                        total_count++;
                        showCount();
                        adapter.notifyDataSetChanged();
                        Input.getInstance().hindInput(editText, activity);
                    }
                });
            }
        });
    }

    private void showCount() {
        // The title string is a format pattern that receives total_count, e.g. 12.
        titleText.setText(String.format(LanguageUtil.getString(activity, R.string.BookCommentActivity_title), total_count));
        emptyText.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Loads the current page; page 1 replaces the list, later pages append. An empty page stops
     * loading more until the next refresh; a failed page is asked again next time.
     */
    @Override
    public void initData() {
        // readerParams, httpUtils and gson are fields inherited from BaseActivity.
        readerParams = new ReaderParams(activity);
        readerParams.putExtraParams("comic_id", comicId);
        readerParams.putExtraParams("page", page);
        httpUtils.sendRequestRequestParams("/comment/list", readerParams.generateParamsJson(), false, new HttpUtils.ResponseListener() {
            @Override
            public void onResponse(String info) {
                CommentList data = gson.fromJson(info, CommentList.class);
                // Only the first page clears, so a refresh replaces the list while load-more pages
                // append.
                if (page == 1) {
                    comments.clear();
                }
                comments.addAll(data.list);
                total_count = data.total_count;
                showCount();
                adapter.notifyDataSetChanged();
                // An empty page turns load-more off; a later refresh that returns comments turns
                // it back on.
                listView.setLoadingMoreEnabled(!data.list.isEmpty());
                listView.refreshComplete();
                listView.loadMoreComplete();
            }

            @Override
            public void onErrorResponse(String error) {
                MyToash.ToashError(activity, error);
                // Undoes the increment made in onLoadMore so the same page is asked again; page 1
                // is never lowered.
                if (page > 1) {
                    page--;
                }
                // Both completion calls run on each path, ending whichever indicator started the
                // request.
                listView.refreshComplete();
                listView.loadMoreComplete();
            }
        });
    }

    @Override
    public void initInfo(String result) {
    }

    @Override
    public void finish() {
        // Set on every finish, including the back control, so the caller gets the latest count
        // with RESULT_OK.
        setResult(RESULT_OK, new Intent().putExtra("total_count", total_count));
        super.finish();
    }
}

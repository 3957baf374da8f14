/*
 * Shows the available reading tags as a grid of toggles and saves the chosen ones. initData asks
 * /user/tags for the tags. initInfo parses a reply of the form {list: [...]} into the shared tags
 * list, and the adapter draws from that list. A tap flips one tag's checked flag and redraws. Save
 * joins the checked ids and posts them, closing the screen only when the server accepts them.
 */
package com.cylatro.ddreader.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.base.BaseActivity;
import com.cylatro.ddreader.net.HttpUtils;
import com.cylatro.ddreader.net.ReaderParams;
import com.cylatro.ddreader.ui.utils.MyToash;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading-taste screen: the tags of /user/tags, the user's ones marked; a tap marks or unmarks
 * a tag, and "save" sends the marked tag ids (comma-separated) to /user/save-tags and closes.
 */
public class TasteSelectionActivity extends BaseActivity {

    /**
     * Gson fills these fields by name from each entry of the reply; checked arrives set for the
     * tags the user already has.
     */
    private static class Tag {
        int tag_id;
        String tag;
        boolean checked;
    }

    /** The reply of /user/tags. */
    private static class TagList {
        List<Tag> list;
    }

    /**
     * The single source for both the grid and save(); the views hold no state of their own.
     */
    private final List<Tag> tags = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Tag getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when there is one; the root of item_taste_tag is cast to
            // TextView, so that layout must stay a bare TextView.
            TextView view = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(TasteSelectionActivity.this).inflate(R.layout.item_taste_tag, parent, false));
            view.setText(tags.get(position).tag);
            view.setActivated(tags.get(position).checked); // GridView resets the selected state of its children
            return view;
        }
    };

    @Override
    public int initContentView() {
        return R.layout.activity_taste_selection;
    }

    @Override
    public void initView() {
        findViewById(R.id.activity_taste_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GridView grid = findViewById(R.id.activity_taste_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag lives in the Tag, not in the view, so the grid is redrawn to show the
                // new state.
                tags.get(position).checked = !tags.get(position).checked;
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.activity_taste_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public void initData() {
        httpUtils.sendRequestRequestParams("/user/tags", new ReaderParams(this).generateParamsJson(), true, responseListener);
    }

    @Override
    public void initInfo(String result) {
        // Clearing first means a repeated reply replaces the grid instead of appending to it; a
        // reply without a list leaves the grid empty.
        tags.clear();
        List<Tag> list = HttpUtils.getGson().fromJson(result, TagList.class).list;
        if (list != null) {
            tags.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }

    private void save() {
        StringBuilder ids = new StringBuilder();
        for (Tag tag : tags) {
            if (tag.checked) {
                // The comma goes before every id but the first, so checked ids 3 and 7 give "3,7",
                // and nothing checked gives an empty string.
                ids.append(ids.length() == 0 ? "" : ",").append(tag.tag_id);
            }
        }
        ReaderParams params = new ReaderParams(this);
        params.putExtraParams("tag_ids", ids.toString());
        // Uses its own listener, so a successful save closes the screen, while an error shows a
        // toast and keeps the screen open for another try.
        HttpUtils.getInstance(this).sendRequestRequestParams("/user/save-tags", params.generateParamsJson(), true,
                new HttpUtils.ResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        finish();
                    }

                    @Override
                    public void onErrorResponse(String error) {
                        MyToash.ToashError(activity, error);
                    }
                });
    }
}

package com.cylatro.ddreader.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.base.BaseActivity;
import com.cylatro.ddreader.ui.fragment.ComicinfoMuluFragment;

/**
 * The reader's catalog: ComicinfoMuluFragment alone under a title bar. The fragment reads
 * "comic_id" and "currentChapter_id" from this intent and, on a tap, finishes this activity with
 * result 222 and "currentChapter_id".
 */
public class ComicinfoMuluActivity extends BaseActivity {

    @Override
    public int initContentView() {
        return R.layout.activity_comicinfo_mulu;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.titlebar_text)).setText(intent.getStringExtra("comicname"));
        findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_comicinfo_mulu_container, new ComicinfoMuluFragment())
                .commit();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initInfo(String info) {
    }
}

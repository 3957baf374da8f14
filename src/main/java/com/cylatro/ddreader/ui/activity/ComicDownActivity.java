/*
 * Lets the user tick chapters of a comic and downloads them one at a time. initData fills chapters
 * from ComicinfoMuluFragment.GetCOMIC_catalog, and showChapters rebuilds the multiple-choice list
 * from it, so row i is chapter i. The start button collects the checked rows into a queue and,
 * unless a run is going, passes it to download, which calls itself from each reply until the queue
 * is empty. The downloading flag blocks a second run meanwhile.
 */
package com.cylatro.ddreader.ui.activity;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cylatro.ddreader.R;
import com.cylatro.ddreader.base.BaseActivity;
import com.cylatro.ddreader.model.BaseComicImage;
import com.cylatro.ddreader.model.Comic;
import com.cylatro.ddreader.model.ComicChapter;
import com.cylatro.ddreader.model.ComicChapterEventbus;
import com.cylatro.ddreader.model.ComicChapterItem;
import com.cylatro.ddreader.net.HttpUtils;
import com.cylatro.ddreader.net.ReaderParams;
import com.cylatro.ddreader.ui.fragment.ComicinfoMuluFragment;
import com.cylatro.ddreader.ui.utils.MyToash;
import com.cylatro.ddreader.utils.LanguageUtil;
import com.cylatro.ddreader.utils.ObjectBoxUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads chosen chapters of "baseComic" for offline reading: each one's "/comic/chapter" reply
 * is stored as its ImagesText, its pages go into Glide's disk cache, and ComicChapterEventbus(1,
 * chapter) tells the reader. Chapters not bought (is_preview 1) cannot be chosen, and a reply that
 * is only a preview is not stored.
 */
public class ComicDownActivity extends BaseActivity {
    /**
     * Read from the "baseComic" extra; its name is the title and its id goes into every request.
     */
    Comic comic;
    /**
     * Replaced whole by the catalog callback; list row i shows element i.
     */
    List<ComicChapter> chapters = new ArrayList<>();
    ArrayAdapter<String> adapter;
    ListView listView;
    /**
     * True from the start click until the queue empties or a request fails.
     */
    boolean downloading;

    @Override
    public int initContentView() {
        return R.layout.activity_comic_down;
    }

    @Override
    public void initView() {
        comic = (Comic) intent.getSerializableExtra("baseComic");
        ((TextView) findViewById(R.id.titlebar_text)).setText(comic.name);
        findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = findViewById(R.id.activity_comic_down_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_multiple_choice) {
            @Override
            public boolean isEnabled(int position) {
                // Rows whose chapter has is_preview other than 0 cannot be checked or tapped.
                return chapters.get(position).is_preview == 0;
            }
        };
        listView.setAdapter(adapter);
        findViewById(R.id.activity_comic_down_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < chapters.size(); i++) {
                    // Checks only rows that can be downloaded, bought (is_preview 0) and not yet
                    // stored (ISDown 0), and unchecks every other row.
                    listView.setItemChecked(i, chapters.get(i).is_preview == 0 && chapters.get(i).ISDown == 0);
                }
            }
        });
        findViewById(R.id.activity_comic_down_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ComicChapter> queue = new ArrayList<>();
                for (int i = 0; i < chapters.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        queue.add(chapters.get(i));
                    }
                }
                // An empty selection shows a message; a click during a run does nothing and leaves
                // the choices as they are.
                if (queue.isEmpty()) {
                    MyToash.ToashError(activity, LanguageUtil.getString(activity, R.string.ComicDownActivity_choose));
                } else if (!downloading) {
                    downloading = true;
                    // The queue already holds the chosen chapters, so the checks can be cleared
                    // before the run.
                    listView.clearChoices();
                    download(queue);
                }
            }
        });
    }

    @Override
    public void initData() {
        ComicinfoMuluFragment.GetCOMIC_catalog(activity, true, comic.getComic_id(), new ComicinfoMuluFragment.GetCOMIC_catalogList() {
            @Override
            public void GetCOMIC_catalogList(List<ComicChapter> chapterlist) {
                chapters = chapterlist;
                showChapters();
            }
        });
    }

    @Override
    public void initInfo(String info) {
    }

    private void showChapters() {
        adapter.clear();
        for (ComicChapter chapter : chapters) {
            if (chapter.is_preview == 1 || chapter.ISDown == 1) {
                // Locked wins when a chapter has both flags at 1; the format string receives the
                // title.
                int format = chapter.is_preview == 1 ? R.string.ComicDownActivity_locked : R.string.ComicDownActivity_downed;
                adapter.add(String.format(LanguageUtil.getString(activity, format), chapter.chapter_title));
            } else {
                adapter.add(chapter.chapter_title);
            }
        }
    }

    /**
     * Fetches the queue's chapters one after another; a failure stops the rest.
     */
    private void download(final List<ComicChapter> queue) {
        if (queue.isEmpty()) {
            downloading = false;
            MyToash.ToashSuccess(activity, LanguageUtil.getString(activity, R.string.ComicDownActivity_done));
            return;
        }
        // Taking from the front keeps list order, and the queue shrinks by one per chapter.
        final ComicChapter chapter = queue.remove(0);
        ReaderParams params = new ReaderParams(activity);
        params.putExtraParams("comic_id", comic.getComic_id());
        params.putExtraParams("chapter_id", chapter.chapter_id);
        HttpUtils.getInstance(activity).sendRequestRequestParams("/comic/chapter", params.generateParamsJson(), false, new HttpUtils.ResponseListener() {
            @Override
            public void onResponse(String info) {
                ComicChapterItem item = HttpUtils.getGson().fromJson(info, ComicChapterItem.class);
                // A preview reply is not stored, and the run still moves on to the next chapter.
                if (item.is_preview == 0) {
                    for (BaseComicImage image : item.image_list) {
                        // downloadOnly().submit() fills Glide's cache in the background with no
                        // view; the returned future is not awaited.
                        Glide.with(getApplicationContext()).downloadOnly().load(image.image).submit();
                    }
                    // The whole reply is kept as text, so the chapter's images can be read later
                    // from the stored JSON.
                    chapter.setImagesText(info);
                    chapter.setISDown(1);
                    ObjectBoxUtils.addData(chapter, ComicChapter.class);
                    EventBus.getDefault().post(new ComicChapterEventbus(1, chapter));
                    // Rebuilt so the row now shows as downloaded.
                    showChapters();
                }
                download(queue);
            }

            @Override
            public void onErrorResponse(String error) {
                // The rest of the queue is dropped; a new run needs a new selection.
                downloading = false;
                MyToash.ToashError(activity, error);
            }
        });
    }
}

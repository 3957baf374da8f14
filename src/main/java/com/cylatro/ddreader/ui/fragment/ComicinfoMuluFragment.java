package com.cylatro.ddreader.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.base.BaseFragment;
import com.cylatro.ddreader.model.ComicChapter;
import com.cylatro.ddreader.model.ComicinfoMuluBuy;
import com.cylatro.ddreader.net.HttpUtils;
import com.cylatro.ddreader.net.ReaderParams;
import com.cylatro.ddreader.ui.adapter.ComicinfoMuluAdapter;
import com.cylatro.ddreader.ui.utils.MyToash;
import com.cylatro.ddreader.ui.view.screcyclerview.SCOnItemClickListener;
import com.cylatro.ddreader.utils.LanguageUtil;
import com.cylatro.ddreader.utils.ObjectBoxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The catalog of a comic. It reads "comic_id" (and "currentChapter_id", the chapter marked as
 * current) from its host activity's intent, so it needs no arguments. When loaded, the list is
 * also handed to the host if the host implements GetCOMIC_catalogList. A tap goes to the host if
 * it implements OnChapterClick (ComicInfoActivity: open the reader); otherwise the host finishes
 * with result 222 and "currentChapter_id" (ComicinfoMuluActivity, opened by the reader).
 */
public class ComicinfoMuluFragment extends BaseFragment {

    public interface GetCOMIC_catalogList {
        void GetCOMIC_catalogList(List<ComicChapter> chapterlist);
    }

    public interface OnChapterClick {
        void onChapterClick(ComicChapter chapter);
    }

    private static class Catalog {
        List<ComicChapter> chapter_list;
    }

    private long comicId;
    private List<ComicChapter> chapters = new ArrayList<>();
    private ComicinfoMuluAdapter adapter;
    private RecyclerView recyclerView;
    private TextView countText;

    /**
     * Loads /comic/catalog, copies what is kept only on this device (read flag, saved pages, read
     * position, downloaded flag) from the stored rows onto each chapter and stores the list.
     * Without a network (error "nonet") and with orLocal, the stored chapters are delivered
     * instead, if there are any. The list is in display order.
     */
    public static void GetCOMIC_catalog(final Activity activity, final boolean orLocal, final long comic_id, final GetCOMIC_catalogList catalogList) {
        ReaderParams params = new ReaderParams(activity);
        params.putExtraParams("comic_id", comic_id);
        HttpUtils.getInstance(activity).sendRequestRequestParams("/comic/catalog", params.generateParamsJson(), false, new HttpUtils.ResponseListener() {
            @Override
            public void onResponse(String info) {
                Catalog catalog = HttpUtils.getGson().fromJson(info, Catalog.class);
                List<ComicChapter> list = catalog.chapter_list != null ? catalog.chapter_list : new ArrayList<ComicChapter>();
                for (ComicChapter chapter : list) {
                    chapter.comic_id = comic_id;
                }
                mergeLocal(comic_id, list);
                for (ComicChapter chapter : list) {
                    ObjectBoxUtils.addData(chapter, ComicChapter.class);
                }
                catalogList.GetCOMIC_catalogList(list);
            }

            @Override
            public void onErrorResponse(String error) {
                if ("nonet".equals(error)) {
                    List<ComicChapter> local = orLocal ? ObjectBoxUtils.getComicChapterItemfData(comic_id) : null;
                    if (local != null && !local.isEmpty()) {
                        catalogList.GetCOMIC_catalogList(local);
                    }
                } else {
                    MyToash.ToashError(activity, error);
                }
            }
        });
    }

    private static void mergeLocal(long comic_id, List<ComicChapter> list) {
        Map<Long, ComicChapter> stored = new HashMap<>();
        for (ComicChapter chapter : ObjectBoxUtils.getComicChapterItemfData(comic_id)) {
            stored.put(chapter.chapter_id, chapter);
        }
        for (ComicChapter chapter : list) {
            ComicChapter local = stored.get(chapter.chapter_id);
            if (local != null) {
                chapter.IsRead = local.IsRead;
                chapter.ImagesText = local.ImagesText;
                chapter.current_read_img_order = local.current_read_img_order;
                chapter.ISDown = local.ISDown;
            }
        }
    }

    @Override
    public int initContentView() {
        useEventBus = true;
        return R.layout.fragment_comicinfo_mulu;
    }

    @Override
    public void initView() {
        Intent intent = activity.getIntent();
        comicId = intent.getLongExtra("comic_id", 0);
        countText = getView().findViewById(R.id.fragment_comicinfo_mulu_count);
        recyclerView = getView().findViewById(R.id.fragment_comicinfo_mulu_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ComicinfoMuluAdapter(activity, chapters, new SCOnItemClickListener<ComicChapter>() {
            @Override
            public void OnItemClickListener(int position, int secPosition, ComicChapter chapter) {
                if (activity instanceof OnChapterClick) {
                    ((OnChapterClick) activity).onChapterClick(chapter);
                } else {
                    activity.setResult(222, new Intent().putExtra("currentChapter_id", chapter.chapter_id));
                    activity.finish();
                }
            }

            @Override
            public void OnItemLongClickListener(int position, int secPosition, ComicChapter chapter) {
            }
        });
        adapter.currentChapterId = intent.getLongExtra("currentChapter_id", 0);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        GetCOMIC_catalog(activity, true, comicId, new GetCOMIC_catalogList() {
            @Override
            public void GetCOMIC_catalogList(List<ComicChapter> chapterlist) {
                chapters.clear();
                chapters.addAll(chapterlist);
                countText.setText(String.format(LanguageUtil.getString(activity, R.string.ComicinfoMulu_count), chapters.size()));
                adapter.notifyDataSetChanged();
                for (int i = 0; i < chapters.size(); i++) {
                    if (chapters.get(i).chapter_id == adapter.currentChapterId) {
                        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
                if (activity instanceof GetCOMIC_catalogList) {
                    ((GetCOMIC_catalogList) activity).GetCOMIC_catalogList(chapterlist);
                }
            }
        });
    }

    @Override
    public void initInfo(String result) {
    }

    /**
     * -1: the listed chapters were bought and lose their lock. Otherwise the reader came back from
     * the chapter at that display order: it becomes current and the local fields are re-read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(ComicinfoMuluBuy event) {
        if (event.position_isread == -1) {
            for (long id : event.ids) {
                for (ComicChapter chapter : chapters) {
                    if (chapter.chapter_id == id) {
                        chapter.is_preview = 0;
                    }
                }
            }
        } else if (event.position_isread < chapters.size()) {
            adapter.currentChapterId = chapters.get(event.position_isread).chapter_id;
            mergeLocal(comicId, chapters);
        }
        adapter.notifyDataSetChanged();
    }
}

package com.cylatro.ddreader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One chapter's pages (/comic/chapter). next_chapter / last_chapter are 0 at the ends; a paid
 * chapter not bought comes with is_preview 1 and only its first pages.
 */
public class ComicChapterItem {
    public long chapter_id;
    public String chapter_title;
    public int display_order;
    public int is_preview;
    public long next_chapter;
    public long last_chapter;
    public int total_comment;
    public List<BaseComicImage> image_list = new ArrayList<>();
}

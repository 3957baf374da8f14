package com.cylatro.ddreader.model;

import java.io.Serializable;

/**
 * A comic or novel as the server lists it.
 */
public class BaseBookComic implements Serializable {
    private static final long serialVersionUID = 1L;
    public long comic_id;
    public String name;
    public String vertical_cover;
    public String author;
    public String description;
    public String last_chapter_time;
    public int total_comment;
}

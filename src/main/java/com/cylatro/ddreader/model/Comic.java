package com.cylatro.ddreader.model;

import java.io.Serializable;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A comic on this device: what the server tells of it plus the reading state. Stored by
 * ObjectBox under the server's id, so storing it again updates the row.
 */
@Entity
public class Comic implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id(assignable = true)
    public long comic_id;
    public String name;
    public String vertical_cover;
    public String description;
    public int is_read;
    public int is_collect;
    public int current_display_order;
    public long current_chapter_id;
    public String current_chapter_name;

    public long getComic_id() {
        return comic_id;
    }

    public String getName() {
        return name;
    }

    public String getVertical_cover() {
        return vertical_cover;
    }

    public String getDescription() {
        return description;
    }

    public int getCurrent_display_order() {
        return current_display_order;
    }

    public void setCurrent_display_order(int current_display_order) {
        this.current_display_order = current_display_order;
    }

    public void setCurrent_chapter_id(long current_chapter_id) {
        this.current_chapter_id = current_chapter_id;
    }

    public void setCurrent_chapter_name(String current_chapter_name) {
        this.current_chapter_name = current_chapter_name;
    }
}

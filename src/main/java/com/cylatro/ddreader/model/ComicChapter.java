package com.cylatro.ddreader.model;

import java.io.Serializable;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A catalog entry (/comic/catalog; display_order is its 0-based place) plus what this device
 * keeps of it: the reading position, the chapter's JSON for offline reading, read and
 * downloaded flags. Stored by ObjectBox under the server's chapter id.
 */
@Entity
public class ComicChapter implements Serializable {
    private static final long serialVersionUID = 1L;
    @Id(assignable = true)
    public long chapter_id;
    public long comic_id;
    public String chapter_title;
    public int display_order;
    public int is_preview;
    public int current_read_img_order;
    public String ImagesText;
    public boolean IsRead;
    public int ISDown;

    public void setImagesText(String imagesText) {
        ImagesText = imagesText;
    }

    public void setISDown(int ISDown) {
        this.ISDown = ISDown;
    }
}

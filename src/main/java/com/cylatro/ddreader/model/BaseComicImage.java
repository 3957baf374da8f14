/*
 * Holds the data for one comic page: the setters fill in the image id, picture, width, height and
 * the ids of its chapter and comic. Tucao is a nested type that keeps only each danmu's text.
 */
package com.cylatro.ddreader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a chapter, with the danmu (tucao) readers left on it.
 */
public class BaseComicImage {
    public String image_id;
    public String image;
    public int width;
    public int height;
    public long chapter_id;
    public long comic_id;
    /**
     * This starts as an empty list, so a page without danmu can be iterated without a null check
     * unless the list is replaced.
     */
    public List<Tucao> tucao = new ArrayList<>();

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setChapter_id(long chapter_id) {
        this.chapter_id = chapter_id;
    }

    public void setComic_id(long comic_id) {
        this.comic_id = comic_id;
    }

    public static class Tucao {
        public String content;

        public Tucao(String content) {
            this.content = content;
        }
    }
}

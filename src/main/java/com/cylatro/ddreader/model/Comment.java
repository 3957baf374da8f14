package com.cylatro.ddreader.model;

/**
 * A reader's comment on a comic (/comment/list, /comment/post).
 */
public class Comment {
    public String nickname;
    public String avatar;
    public String content;
    public String time;
}

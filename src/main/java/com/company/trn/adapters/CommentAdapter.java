/*
 * Holds one comment's text, author name, id and photo, plus the time it was created. Despite its
 * name, it is a plain data class rather than an adapter.
 */
package com.company.trn.adapters;

public class CommentAdapter {

    public String text;
    public String name;
    public String id;
    public String photo;
    public long time;

    public CommentAdapter(String text, String name, String id, String photo, boolean see, String like, String dislike) {

        this.text = text;
        this.name = name;
        this.id = id;
        this.photo = photo;
        // time is the device clock at construction, in epoch milliseconds, not a value passed in.
        this.time = System.currentTimeMillis();

    }

    public CommentAdapter(String text, String name, String id, String photo, String like, String dislike) {

        this.text = text;
        this.name = name;
        this.id = id;
        this.photo = photo;
        this.time = System.currentTimeMillis();

    }

    public CommentAdapter() {}

}

/*
 * Holds one list entry as five public strings (id, title, kind, what, image) plus the isSee flag.
 * The five-argument constructor leaves isSee at its default false, and the six-argument one sets
 * it from the caller.
 */
package com.company.trn.adapters;

public class SportList {
    public String id;
    public String title;
    public String kind;
    public String what;
    public String image;
    public boolean isSee = false;

    public SportList(String id, String title, String kind, String what, String image) {
        this.id = id;
        this.title = title;
        this.kind = kind;
        this.what = what;
        this.image = image;
    }

    public SportList(String id, String title, String kind, String what, String image, boolean isSee) {
        this.id = id;
        this.title = title;
        this.kind = kind;
        this.what = what;
        this.image = image;
        this.isSee = isSee;
    }
}

/*
 * Carries one music listing: id, title, genre, goal and image. The short constructor leaves the
 * bookmark flag false, while the longer one also sets it.
 */
package com.company.trn.adapters;

public class MusicList {
    /* универсальные объекты массивов */
    public String id;
    public String title;
    public String genre;
    public String goal;
    public String image;

    /* ###  закладки */
    public boolean see;

    /*****   с изображением *****/
    public MusicList(String id, String title, String genre, String goal, String image) {

        this.id = id;
        this.title = title;
        this.genre = genre;
        this.goal = goal;
        this.image = image;

    }

    /**
     * Same as the short constructor, plus the bookmark state.
     */
    public MusicList(String id, String title, String genre, String goal, String image, boolean see) {

        this.id = id;
        this.title = title;
        this.genre = genre;
        this.goal = goal;
        this.image = image;

        this.see = see; /* закладки */

    }

}

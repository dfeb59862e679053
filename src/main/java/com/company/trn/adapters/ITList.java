/*
 * Carries one IT project listing as public fields. The five-argument constructor sets only the
 * summary fields. The full one adds the details and stores both dates as epoch milliseconds, which
 * requires dateUp and timestamp to be non-null.
 */
package com.company.trn.adapters;

import com.google.firebase.Timestamp;

import java.util.Date;

public class ITList {

    public String id;
    public String title;
    public String sphere;
    public String stage;
    public String image;

    /* ###  закладки */
    public boolean see;

    public String text;
    /**
     * These detail fields stay null after the short constructor; only the full one fills them.
     */
    public String men;
    public String lvl;
    public String duration;
    public String city;
    public String invest;

    public String userId;
    public String statusPub;
    public Long dateUp;
    public Long datePub;

    /*****   с изображением *****/
    public ITList(String id, String title, String sphere, String stage, String image) {

        this.id = id;
        this.title = title;
        this.sphere = sphere;
        this.stage = stage;
        this.image = image;

    }

    public ITList(String id, String title, String sphere, String stage, String image,
                   boolean see, String userId, String statusPub, String text,
                   String men, String duration, String city, String invest, String lvl,
                   Date dateUp, Timestamp timestamp) {

        this.id = id;
        this.title = title;
        this.sphere = sphere;
        this.stage = stage;
        this.image = image;

        this.see = see; /* закладки */

        this.userId = userId;
        this.statusPub = statusPub;

        this.text = text;
        this.men = men;
        this.duration = duration;
        this.city = city;
        this.invest = invest;
        this.lvl = lvl;

        // Date.getTime and Timestamp.toDate().getTime both yield milliseconds since the epoch, so
        // the two fields compare directly.
        this.dateUp = dateUp.getTime();
        this.datePub = timestamp.toDate().getTime();

    }

}

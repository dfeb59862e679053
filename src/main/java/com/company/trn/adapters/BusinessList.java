/*
 * Carries one business listing as public fields for list screens. The five-argument constructor
 * fills only the summary fields and leaves the rest null or false. The full constructor also
 * copies the details and converts both dates to milliseconds since the epoch.
 */
package com.company.trn.adapters;

import com.google.firebase.Timestamp;

import java.util.Date;

public class BusinessList {

    public String id;
    public String title;
    public String invest;
    public String stage;
    public String image;

    /* ###  закладки */
    public boolean see;

    public String text;
    public String people;
    public String onOff; /* очно / удаленно */
    public String experience;
    public String persent;

    public String userId;
    public String city;
    public String time;
    public String statusPub;
    /**
     * Epoch milliseconds, null until the full constructor runs.
     */
    public Long dateUp;
    public Long datePub;

    /*****   с изображением *****/
    public BusinessList(String id, String title, String invest, String stage, String image) {

        this.id = id;
        this.title = title;
        this.invest = invest;
        this.stage = stage;
        this.image = image;

    }

    /**
     * dateUp and timestamp must be non-null, as both are dereferenced. The Firebase Timestamp goes
     * to a Date and then to epoch milliseconds, so datePub and dateUp compare directly.
     */
    public BusinessList(String id, String title, String invest, String stage, String image,
                        boolean see, String text, String people, String onOff, String experience,
                        String persent,
                        String userId, String city, String time, String statusPub,
                        Date dateUp, Timestamp timestamp) {

        this.id = id;
        this.title = title;
        this.invest = invest;
        this.stage = stage;
        this.image = image;

        this.see = see; /* закладки */

        this.text = text;
        this.people = people;
        this.onOff = onOff;
        this.experience = experience;
        this.persent = persent;

        this.userId = userId;
        this.city = city;
        this.time = time;
        this.statusPub = statusPub;
        this.dateUp = dateUp.getTime();
        this.datePub = timestamp.toDate().getTime();

    }

}

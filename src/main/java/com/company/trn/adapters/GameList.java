/*
 * Carries one game listing as public fields. The five-argument constructor fills only the id,
 * title, short name, play time and image, and leaves the rest null or false. The full one adds the
 * details, takes dateUp already as a Long, and turns the Firebase timestamp into epoch
 * milliseconds.
 */
package com.company.trn.adapters;

import com.google.firebase.Timestamp;

public class GameList {

    public String id;
    public String title;
    public String brieflyNameGame;
    public String nameGame;
    public String timePlay;
    public String image;

    /* ###  закладки */
    public boolean see;

    public String text;
    public String teamFor;
    public String level; /* сложность игры */

    /**
     * Both participant counts are kept as text, so any numeric check needs parsing first.
     */
    public String fromMen;  /* количество участников */
    public String toMen;

    public String userId;
    public String statusPub;
    public Long dateUp;
    public Long datePub;

    /*****   с изображением *****/
    public GameList(String id, String title, String brieflyNameGame,
                     String timePlay,
                     String image) {

        this.id = id;
        this.title = title;
        this.brieflyNameGame = brieflyNameGame;
        this.timePlay = timePlay;
        this.image = image;

    }

    /**
     * timestamp must be non-null; dateUp is stored as given and may be null.
     */
    public GameList(String id, String title, String brieflyNameGame, String nameGame,
                     String timePlay,
                     String image,
                     boolean see, String userId, String statusPub,
                     String text,
                     String teamFor, String fromMen, String toMen,
                     String level,
                     Long dateUp, Timestamp timestamp) {

        this.id = id;
        this.title = title;
        this.brieflyNameGame = brieflyNameGame;
        this.nameGame = nameGame;
        this.timePlay = timePlay;
        this.image = image;
        this.see = see; /* закладки */

        this.userId = userId;
        this.statusPub = statusPub;

        this.text = text;
        this.teamFor = teamFor;
        this.fromMen = fromMen; /* количество участников */
        this.toMen = toMen;
        this.level = level;

        this.dateUp = dateUp;
        // Converted through Date, so datePub is in epoch milliseconds.
        this.datePub = timestamp.toDate().getTime();

    }

}

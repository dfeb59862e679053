/*
 * Holds one invited friend's name, photo location for Picasso, result and date, all as strings.
 */
package com.company.trn.adapters;

public class InviteFriendsList {

    public String name;
    public String photo;
    public String result;
    public String date;

    public InviteFriendsList(String name, String photo, String result, String date) {
        this.name = name;
        this.photo = photo;
        this.result = result;
        this.date = date;
    }
}

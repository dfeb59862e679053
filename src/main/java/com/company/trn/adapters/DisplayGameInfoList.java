/*
 * Pairs a row's text with the drawable resource id of its picture.
 */
package com.company.trn.adapters;

public class DisplayGameInfoList {

    public String text;
    public int image;

    public DisplayGameInfoList(String text, int image) {
        this.text = text;
        this.image = image;
    }

}

/*
 * Holds one promo code row: title, code, date and the drawable resource id of its image.
 */
package com.company.trn.adapters;

public class PromoCodeList {

    public String title;
    public String promo;
    public String date;
    public int image;

    public PromoCodeList(String title, String promo, String date, int image) {
        this.promo = promo;
        this.title = title;
        this.date = date;
        this.image = image;
    }

}

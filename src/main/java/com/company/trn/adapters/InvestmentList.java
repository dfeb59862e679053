/*
 * Carries one investment offer as public fields. The five-argument constructor fills the id,
 * title, sum, return and image. The full one adds the author, the descriptive details and the
 * status, and it stores both dates in epoch milliseconds.
 */
package com.company.trn.adapters;

import com.google.firebase.Timestamp;

import java.util.Date;

public class InvestmentList {

    public String id;
    public String title;
    public String innovation;
    public String sumInvest;
    public String durationProject;
    public String image;

    public String text;
    public String persentInv; /*  процент, который получат инвесторы */
    public String city;

    /**
     * Bookmark flag, false unless the full constructor sets it.
     */
    public boolean see;

    public String userId;
    /**
     * Set by both constructors, unlike the other detail fields.
     */
    public String returnMoney;
    public String statusPub;
    public Long dateUp;
    public Long datePub;

    /*****   с изображением *****/
    public InvestmentList(String id, String title, String sumInvest,
                           String returnMoney,
                           String image) {

        this.id = id;
        this.title = title;
        this.returnMoney = returnMoney;
        this.sumInvest = sumInvest;
        this.image = image;

    }

    /**
     * Parameter order differs from field order: returnMoney comes right after sumInvest and
     * statusPub sits near the end, so arguments must be matched by position with care. dateUp and
     * timestamp are dereferenced and must be non-null.
     */
    public InvestmentList(String id, String title, String sumInvest,
                           String returnMoney,
                           String image,
                           boolean see,
                           String userId, String text, String innovation,
                           String durationProject, String city,
                           String persentInv,
                           String statusPub, Date dateUp, Timestamp timestamp) {

        this.id = id;
        this.title = title;
        this.returnMoney = returnMoney;
        this.sumInvest = sumInvest;
        this.image = image;

        this.see = see; /* закладки */

        this.userId = userId;

        this.text = text;
        this.innovation = innovation; /* это описание инновации */

        this.durationProject = durationProject; /* срок действия проекта */
        this.city = city;

        this.persentInv = persentInv;
        this.statusPub = statusPub;

        this.dateUp = dateUp.getTime();
        this.datePub = timestamp.toDate().getTime();

    }

}

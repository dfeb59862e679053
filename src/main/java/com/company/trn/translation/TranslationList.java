/*
 * Plain mutable holder pairing a video id and an image string with a finished flag.
 */
package com.company.trn.translation;

public class TranslationList {
    public String videoId;
    public String image;
    public boolean isFinish;

    public TranslationList(String videoId, String image, boolean isFinish) {
        this.videoId = videoId;
        this.image = image;
        this.isFinish = isFinish;
    }
}

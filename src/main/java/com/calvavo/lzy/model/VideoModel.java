/*
 * Holds one feed entry's title, song link and image link, which only the constructor sets and
 * nothing checks, so a missing value stays null.
 */
package com.calvavo.lzy.model;

public class VideoModel {

    private String title;
    private String link;
    private String imglink;

    public VideoModel(String title, String link, String imglink) {
        this.title = title;
        this.link = link;
        this.imglink = imglink;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImglink() {
        return imglink;
    }
}

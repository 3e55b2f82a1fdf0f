/*
 * Extends VideoModel with an adlink, so a carousel entry carries a second link besides its song
 * link.
 */
package com.calvavo.lzy.model;

public class adModel extends VideoModel {

    private String adlink;

    public adModel(String title, String link, String imglink, String adlink) {
        super(title, link, imglink);
        this.adlink = adlink;
    }

    public String getAdlink() {
        return adlink;
    }
}

/*
 * Read-only entry filled by parsing; the search screen lists title and passes url to the player as
 * the "url" extra.
 */
package com.evtenia.wutong.activity.find.bean;

/**
 * One video: title, brief, cover image and the video's url.
 */
public class VideoCourse {
    private String title;
    private String brief;
    private String cover;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getBrief() {
        return brief;
    }

    public String getCover() {
        return cover;
    }

    public String getUrl() {
        return url;
    }
}

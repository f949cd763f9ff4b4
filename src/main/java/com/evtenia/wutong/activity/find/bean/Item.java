/*
 * Filter choice with getters only; parsing fills id and name.
 */
package com.evtenia.wutong.activity.find.bean;

/**
 * A grade or subject to filter the videos by.
 */
public class Item {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

/*
 * Parsed page of videos with its page number; both fields are filled only by parsing.
 */
package com.evtenia.wutong.activity.find.bean;

import java.util.ArrayList;

/**
 * One page of the video list.
 */
public class VideoBean {
    private int page_number;
    private ArrayList<VideoCourse> video_list;

    public int getPage_number() {
        return page_number;
    }

    public ArrayList<VideoCourse> getVideo_list() {
        return video_list;
    }
}

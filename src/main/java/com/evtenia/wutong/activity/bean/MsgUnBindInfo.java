package com.evtenia.wutong.activity.bean;

/**
 * Answer of unbinding the school.
 */
public class MsgUnBindInfo extends SimpleMsg {
}

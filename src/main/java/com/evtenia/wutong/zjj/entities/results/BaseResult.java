package com.evtenia.wutong.zjj.entities.results;

/**
 * Common server status fields, a numeric code and an error message, which several result types
 * extend.
 */
public class BaseResult {
    public int code;
    public String error_msg;
}

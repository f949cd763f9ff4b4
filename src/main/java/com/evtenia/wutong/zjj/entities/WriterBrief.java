package com.evtenia.wutong.zjj.entities;

/**
 * Data holder for an author's name, avatar URLs, contact details and role.
 */
public class WriterBrief {
    public String name;
    public String headurl;
    public String phone;
    public String email;
    public String headsmallurl;
    public String role;
}

/*
 * Plain data holder for a class's id, name and code.
 */
package com.evtenia.wutong.zjj.entities;

public class Classes {
    public String id;
    public String name;
    public String code;
}

/*
 * Holds a response message, extending SimpleMsg, that carries two lists of Item entries, one under
 * subject and one under grade, read and replaced through plain accessors.
 */
package com.evtenia.wutong.activity.find.bean;

import com.evtenia.wutong.activity.bean.SimpleMsg;

import java.util.ArrayList;

public class Keywords extends SimpleMsg {
    private ArrayList<Item> subject;
    private ArrayList<Item> grade;

    public ArrayList<Item> getSubject() {
        return subject;
    }

    public void setSubject(ArrayList<Item> subject) {
        this.subject = subject;
    }

    public ArrayList<Item> getGrade() {
        return grade;
    }

    public void setGrade(ArrayList<Item> grade) {
        this.grade = grade;
    }

}

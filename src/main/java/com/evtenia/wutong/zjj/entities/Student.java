/*
 * Serializable holder of one receiver's name, readable through getName only.
 */
package com.evtenia.wutong.zjj.entities;

import java.io.Serializable;

/**
 * A single receiver of a homework.
 */
public class Student implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;

    public String getName() {
        return name;
    }
}

package com.evtenia.wutong.activity.bean.classes;

/**
 * A class as listed to its members; ClassMyJoinInfo adds the owner.
 */
public class ClassesInfo {
}

/*
 * Declares one custom permission name as a constant for code to use.
 */
package com.evtenia.wutong;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.evtenia.wutong.permission.JPUSH_MESSAGE";
    }
}

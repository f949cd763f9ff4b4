/*
 * Colored HTML for one reply line, with writer, message and time placeholders.
 */
package com.evtenia.wutong.zjj.constants;

public class HtmlTempletes {
    public static final String replyTemplete="<font color=#3399ff>{writername}：</font>" +
            "<font color=#666666>{message}</font>"+"&nbsp;&nbsp;"+"<font color=#cccccc>{updatetime}</font>";
}

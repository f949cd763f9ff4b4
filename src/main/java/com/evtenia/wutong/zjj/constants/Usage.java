/*
 * Tags naming what an uploaded file belongs to, with one image value and one audio value per
 * feature.
 */
package com.evtenia.wutong.zjj.constants;

public class Usage {

    //老师发布作业中的图片音频
    public static final String REMIND_IMG = "remindimg";
    public static final String REMIND_AUDIO = "remindaudio";

    // 班级聊天图片信息
    public static final String CHAT_IMG = "chatimg";
    public static final String CHAT_AUDIO = "chataudio";

}

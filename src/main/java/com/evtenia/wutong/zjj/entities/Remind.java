/*
 * Models one homework notice as it comes from the server, plus local-only fields used while
 * publishing or forwarding it. It is Serializable, so the whole object can be passed around, and
 * its natural order puts the newest notices first by update time.
 */
package com.evtenia.wutong.zjj.entities;

import com.evtenia.wutong.zjj.utils.MyDateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Remind implements Serializable, Comparable<Remind> {
    private static final long serialVersionUID = 1L;

    public String id;
    public String remind;
    public String message;
    public String[] imgurl;
    public String audiourl;
    public int audiolen;
    public String updatetime;
    public int submitted;
    public int unsubmitted;
    public WriterBrief writerbrief;
    public int commented;
    public Map<Integer, List<Integer>> map;
    public String question;
    public String viewer;
    public List<Student> single_viewers;    // 个人作业接收者对象（取消了群发之后只有一个接收者）
    public int new_submitted;
    public String class_name_string;
    public String[] imgsmallurl;
    public String receiver;
    public String audioid;

    public List<String> imgid = new ArrayList<String>();


    // 根据schedule字段确定班级与人员
    public String schedule;
    /**
     * This uses the Classes type from the activity bean package, not the one in this entities
     * package.
     */
    public List<com.evtenia.wutong.activity.bean.Classes> classes;
    public List<Integer> classids;   // 被选中的班级ids
    public String classlist;    // 被选中的班级id
    public List<Integer> userids;   // 被选中的个人ids
    public String userlist;     // 被选中的个人id


    // -----------------------------------------
    // 临时变量 （不复制源于服务器端的数据）
    // -----------------------------------------
    public List<String> imagePaths = new ArrayList<String>();

    // 转发数据（保存本地）
    public String audioPath;
    public String publishToken;
    public int publishType = 0;  // 0表示正常表示, 1表示转发测试


    /**
     * Parses both update times with the pattern yyyy-MM-dd HH:mm:ss and returns -1 when this
     * notice is later. Sorting therefore puts the newest first: a notice updated at 10:00:00 comes
     * before one from 09:00:00 on the same day, and equal times compare as 0.
     */
    @Override
    public int compareTo(Remind another) {
        long thisDM = MyDateUtils.parse("yyyy-MM-dd HH:mm:ss", updatetime).getTime();
        long anotherDM = MyDateUtils.parse("yyyy-MM-dd HH:mm:ss", another.updatetime).getTime();
        if (thisDM > anotherDM) {
            return -1;
        }
        if (thisDM < anotherDM) {
            return 1;
        }
        return 0;
    }
}

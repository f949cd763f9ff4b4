/*
 * Holds app-wide mutable state in static fields: the homework screens share the reminds being
 * published or edited, default score values, and the selected question and submitter.
 */
package com.evtenia.wutong.zjj.datastore;

import com.evtenia.wutong.zjj.entities.Remind;
import com.evtenia.wutong.zjj.entities.results.HomeworkSubmissionResult;

public class Datastore {
    public static String log;

    // 作业变量集合
    public static class Homework {
        public static Remind publishingRemind;    // 待发布的Remind对象
        public static Remind remind;   // 待编辑的Remind对象
        public static int score = 1;
        public static int score_type = 1;
        public static boolean newPublish;   // 对于@要跳转到相应作业个人详情页的通知，需要知道其作业消息是否新发布
        public static String questionId;
        public static HomeworkSubmissionResult.Submitter submitter;
    }
}

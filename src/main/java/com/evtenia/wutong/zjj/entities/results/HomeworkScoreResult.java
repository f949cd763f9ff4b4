/*
 * Reply to a parent's scoring action. Its inner Score class describes one score record, including
 * the notice and the notice's writer.
 */
package com.evtenia.wutong.zjj.entities.results;

/**
 * 家长点赞接收的结果
 */
public class HomeworkScoreResult extends BaseResult {

    public class Score {
        public int type;
        public String viewer;
        public int score_type;
        public int score;
        public String remind;
        public String remind_writer;
        public String scoretime;
    }

}

/*
 * Pairs the submissions for one homework with its score record, set either through the constructor
 * or field by field. Score and Submission are non-static inner classes, so code outside this class
 * needs an enclosing instance to create them.
 */
package com.evtenia.wutong.zjj.entities.results;

import com.evtenia.wutong.zjj.entities.WriterBrief;

import java.util.ArrayList;
import java.util.List;

public class HomeworkMarkingListResult {

    public HomeworkMarkingListResult(List<Submission> submission, Score score) {
        this.submission = submission;
        this.score = score;
    }

    public List<Submission> submission;
    public Score score;

    public class Score {
        public String id;
        public String createtime;
        /**
         * Starts at -1 and keeps that value until a score is set.
         */
        public int score = -1;
        public int score_type;
        public String viewername;
    }

    public class Submission {
        public String id;
        public String createtime;
        public String updatetime;
        public String message;
        public List<String> imgurl;
        public List<String> imgsmallurl;
        public List<String> imgid;
        public String writer;
        public String viewer;
        public String remind;
        public String audiourl;
        public int audiolen;
        public int type;
        public WriterBrief writerbrief;
        /**
         * publishToken, audioPath and imagePaths mirror the local-only publishing fields on
         * Remind.
         */
        public String publishToken;
        public String audioPath;

        public List<String> imagePaths = new ArrayList<String>();

    }
}

/*
 * Groups one homework notice with the people who submitted it and those who have not, each
 * described by an inner class. Unsubmitter starts its score and score type at -1, while Submitter
 * leaves both at 0 until they are set.
 */
package com.evtenia.wutong.zjj.entities.results;

import com.evtenia.wutong.zjj.entities.Remind;

import java.util.List;

public class HomeworkSubmissionResult {
    public Remind remind;
    public List<Submitter> submitters;
    public List<Unsubmitter> unsubmitters;

    public class Submitter {
        public String id;
        public String name;
        public String headsmallurl;
        public String phone;
        public String email;
        public String createtime;
        public String role;
        public int score_type;
        public int score;
        public String submit_time;
        public String school;
    }

    public class Unsubmitter {
        public String id;
        public String name;
        public String headsmallurl;
        public String phone;
        public String email;
        public String createtime;
        public String role;
        public int score_type = -1;
        public int score = -1;
        public String school;
    }
}

/*
 * Holds a list of questions about homework, each with its media, author brief and replies.
 * Question also carries local-only publishing fields, and both nested types are inner classes that
 * need an enclosing instance.
 */
package com.evtenia.wutong.zjj.entities.results;

import com.evtenia.wutong.zjj.entities.WriterBrief;

import java.util.ArrayList;
import java.util.List;

public class QuestionListResult {
    public List<Question> question_list;

    public class Question {
        public String id;
        public String message;
        public List<String> imgurl;
        public List<String> imgsmallurl;
        public List<String> imgid;
        public int audiolen;
        public String audiourl;
        public WriterBrief writerbrief;
        public String writer;
        public String remind;
        public String createtime;
        public String updatetime;
        public List<Reply> reply;
        public String remind_writer;
        public String publishToken;
        public String audioPath;

        /**
         * Starts as an empty list, unlike the server-filled lists, which stay null until they are
         * set.
         */
        public List<String> imagePaths = new ArrayList<String>();

    }

    public class Reply {
        public String message;
        public String writer;
        public String createtime;
        public String writername;
    }
}

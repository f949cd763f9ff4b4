package com.evtenia.wutong.zjj.entities.results;

/**
 * Reply to a homework comment request; it carries only the base status code and message.
 */
public class HomeworkCommentResult extends BaseResult {

}

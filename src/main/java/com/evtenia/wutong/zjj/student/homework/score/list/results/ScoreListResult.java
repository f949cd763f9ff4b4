/*
 * Gson target for the score-list response, adding a published value and score_list, whose entries
 * hold a name, an int score and a score type.
 */
package com.evtenia.wutong.zjj.student.homework.score.list.results;

import com.evtenia.wutong.zjj.entities.results.BaseResult;

import java.util.List;

public class ScoreListResult extends BaseResult {
	
	public int published;
	
	public List<Score> score_list;
	
	
	public class Score {
		public String       name;// 考试名称
    	public int          score;// 分数或等级
    	public int          score_type;// 成绩类型
		
		
	}
	

	
}

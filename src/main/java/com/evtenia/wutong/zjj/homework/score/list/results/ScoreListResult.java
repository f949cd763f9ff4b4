/*
 * Gson target for the score list response: the rows, each with a name, an integer score and a
 * score type, plus a published flag.
 */
package com.evtenia.wutong.zjj.homework.score.list.results;

import com.evtenia.wutong.zjj.entities.results.BaseResult;

import java.util.List;

public class ScoreListResult extends BaseResult {
    public List<Score> score_list;
    public int published;
	
    public class Score{
    	public String name;
    	public int score_type;
    	public int score;
    }
}

package com.evtenia.wutong.zjj.entities.results;

import com.evtenia.wutong.zjj.entities.Remind;

import java.util.List;

/**
 * Reply that lists homework notices as Remind objects, along with the base status.
 */
public class HomeworkListResult extends BaseResult {
    public List<Remind> reminds;
}

/*
 * Reply to a publish request, carrying the published Remind and the base status.
 */
package com.evtenia.wutong.zjj.entities.results;

import com.evtenia.wutong.zjj.entities.Remind;

public class HomeworkPublishResult extends BaseResult {
    public Remind remind;
}

/*
 * Audio upload answer with nothing beyond Resp's code, error_msg and time.
 */
package com.evtenia.wutong.model.remind;

import com.evtenia.wutong.model.Resp;

/**
 * Answer of an audio upload.
 */
public class PostAudioResult extends Resp {
	private static final long serialVersionUID = 1L;
}

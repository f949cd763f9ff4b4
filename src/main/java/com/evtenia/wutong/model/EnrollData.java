/*
 * Response wrapper that Gson fills, reading the enrollment object from the JSON key enrolldata.
 */
package com.evtenia.wutong.model;

import com.google.gson.annotations.SerializedName;

public class EnrollData extends Resp {
	@SerializedName("enrolldata")
	private Enroll enroll;

	public Enroll getEnroll() {
		return enroll;
	}

	public void setEnroll(Enroll enroll) {
		this.enroll = enroll;
	}

}

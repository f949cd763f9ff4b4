/*
 * Response wrapper whose ClassBean comes from the JSON key class, a reserved word in Java and
 * hence renamed.
 */
package com.evtenia.wutong.model.classes;

import com.google.gson.annotations.SerializedName;
import com.evtenia.wutong.model.Resp;

public class ClassInfo extends Resp {
	@SerializedName("class")
	private ClassBean classes;

	public ClassBean getClasses() {
		return classes;
	}

	public void setClasses(ClassBean classes) {
		this.classes = classes;
	}

}

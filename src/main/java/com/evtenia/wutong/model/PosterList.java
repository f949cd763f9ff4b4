/*
 * Message-board list response: Gson fills postList from the JSON key boardposts, and an instance
 * built with new starts with an empty list.
 */
package com.evtenia.wutong.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * @comments: 留言板列表信息，继承于Resp
 */
public class PosterList extends Resp {

	@SerializedName("boardposts")
	private List<Poster> postList = new ArrayList<Poster>();// 返回的留言列表

	public List<Poster> getPostList() {
		return postList;
	}

	public void setPostList(List<Poster> postList) {
		this.postList = postList;
	}
}

/*
 * Image response holding the server image id, full and small URLs, size and a tmpId; setters store
 * text as given and the URL getters decode it.
 */
package com.evtenia.wutong.model.remind;

import com.evtenia.wutong.model.Resp;

import java.net.URLDecoder;

public class PostImageResult extends Resp {
	private String imgid;
	private String url;
	private String url_small;

	private int size;// 照片大小
	private String tmpId;

	public String getImgid() {
		return imgid;
	}

	public void setImgid(String imgid) {
		this.imgid = imgid;
	}

	public String getUrl() {
		// Uses the platform default charset, so "a%2Fb+c.jpg" comes back as "a/b c.jpg".
		return URLDecoder.decode(url);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl_small() {
		return URLDecoder.decode(url_small);
	}

	public void setUrl_small(String url_small) {
		this.url_small = url_small;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getTmpId() {
		return tmpId;
	}

	public void setTmpId(String tmpId) {
		this.tmpId = tmpId;
	}

}

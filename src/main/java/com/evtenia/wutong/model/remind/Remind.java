/*
 * Describes one notice as exchanged in JSON: its text, writer, times, the class and user ids it
 * targets, the current user's reactions and flags, its viewers, images and audio. Equality goes by
 * the int id alone, which lets list lookups match an updated copy against the stored one. myClone
 * produces an independent copy by writing the object to JSON with ModelParser and parsing it back.
 */
package com.evtenia.wutong.model.remind;

import com.google.gson.annotations.SerializedName;
import com.evtenia.wutong.model.ModelParser;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.List;

public class Remind implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;//通知ID
	private String message;//通知内容
	private int writer;//创建者
	private String updatetime;//更新时间
	private String createtime;
	private String schedule;//日程
	/**
	 * The JSON key is classids, so the field can be renamed freely but the annotation value must
	 * match the data.
	 */
	@SerializedName("classids")
	private List<Integer> classlist; // 记录选择哪些班级
	/**
	 * Same rule as classlist: the JSON key is userids.
	 */
	@SerializedName("userids")
	private List<Integer> userlist; // 记录选择哪些用户

	private int star;// 本人对此通知的评价
	private int myremark; // 本人点赞
	private int questionmark;// 本人质疑
	private int viewed;//已阅
	private int accepted;//同意
	private int rejected;//不同意

	private int sent;//接收标识
	
	
	private List<RemindUser> viewers;//通知的接收者
	/**
	 * Image lists are returned as stored, without the URL decoding that getAudiourl applies.
	 */
	private List<String> imgurl; //通知的图片url
	private List<String> imgsmallurl;//通知的图片小Url
	private List<String> imgid;//通知的图片ID
	private String audioid;//语音ID
	private long audiolen;//语音长度
	private String audiourl;//语音文件url
	
	public List<Integer> getClasslist() {
		return classlist;
	}
	
	public void setClasslist(List<Integer> classlist) {
		this.classlist = classlist;
	}
	
	public List<Integer> getUserlist() {
		return userlist;
	}
	
	public void setUserlist(List<Integer> userlist) {
		this.userlist = userlist;
	}

	public String getAudioid() {
		return audioid;
	}

	public void setAudioid(String audioid) {
		this.audioid = audioid;
	}

	public long getAudiolen() {
		return audiolen;
	}

	public void setAudiolen(long time) {
		this.audiolen = time;
	}

	public String getAudiourl() {
		// A null URL is passed through; otherwise the value is decoded with the platform default
		// charset, turning "%20" into a space.
		return audiourl==null?null:URLDecoder.decode(audiourl);
	}

	public void setAudiourl(String audiourl) {
		this.audiourl = audiourl;
	}

	public List<String> getImgid() {
		return imgid;
	}

	public void setImgid(List<String> imgid) {
		this.imgid = imgid;
	}


	public List<String> getImgurl() {return imgurl;}

	public void setImgurl(List<String> imgurl) {
		this.imgurl = imgurl;
		
	}

	public List<String> getImgsmallurl() {
		return imgsmallurl;
	}
	
	public void setImgsmallurl(List<String> imgsmallurl) {
		this.imgsmallurl = imgsmallurl;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getSent() {
		return sent;
	}

	public void setSent(int sent) {
		this.sent = sent;
	}

	public int getWriter() {
		return writer;
	}

	public void setWriter(int writer) {
		this.writer = writer;
	}

	public int getViewed() {
		return viewed;
	}

	public void setViewed(int viewed) {
		this.viewed = viewed;
	}

	public int getAccepted() {
		return accepted;
	}

	public void setAccepted(int accepted) {
		this.accepted = accepted;
	}

	public int getRejected() {
		return rejected;
	}

	public void setRejected(int rejected) {
		this.rejected = rejected;
	}

	public int getQuestionmark() {
		return questionmark;
	}

	public void setQuestionmark(int questionmark) {
		this.questionmark = questionmark;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public List<RemindUser> getViewers() {
		return viewers;
	}

	public void setViewers(List<RemindUser> viewers) {
		this.viewers = viewers;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public int getMyremark() {
		return myremark;
	}

	public void setMyremark(int myremark) {
		this.myremark = myremark;
	}
	
	
	@Override
	public boolean equals(Object o) {
		if (o==null||!(o instanceof Remind)) {
			return false;
		}
		// Two notices with the same id are equal even if message, reactions or lists differ, so
		// contains or indexOf finds an edited copy.
		return id==((Remind)o).getId();
	}
	
	// 通过json序列化复制一份，失败时返回空对象
	public Remind myClone(){
		// Gson reads fields directly, not getters, so the copy keeps audiourl still encoded and
		// gets new list objects rather than shared ones.
		String json = ModelParser.getStringfromObject(this);
		Remind remind;
		try {
			// Any exception from the format check or from Gson is caught here, so callers never
			// see a parse failure.
			remind = ModelParser.getObjectfromJson(json, Remind.class);
		} catch (Exception e) {
			remind = new Remind();
		}
		return remind;
	}

}

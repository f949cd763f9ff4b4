/*
 * Defines integer request ids. UrlStrings.getUrl switches on each id to pick an endpoint, and
 * NetWorkTask hands the id back to the callback with the response. Values are grouped by feature:
 * 1000xx for login, contacts and chat, 1001xx for user info, and 1002xx for sync checks and
 * classes. Then come 1003xx for homework, 1004xx to 1006xx for tokens, uploads, push settings and
 * discussion media, and 2000xx for video, points, content lists and homework publishing.
 */
package com.evtenia.wutong.net;

public abstract class UrlIds {
	/**
	 * 第一部分是登陆相关
	 */
	// 用户添加手机获取验证码
	public static final int REGISTER_CODE = 100011;

	// 用户绑定学校
	public static final int BIND_SCHOOL = 100012;
	public static final int UNBIND_SCHOOL = 100013;
	// 通讯录获取
	public static final int CONSTACTS_LIST = 100014;
	public static final int DISCUSSION=100015;
	// 创建讨论组
	public static final int CREATE_DISCUSSION=100016;
	public static final int QUIT_DISCUSSION=100017;
	public static final int UPDATE_DISCUSSION=100018;
	public static final int DISCUSS_DETAIL=100019;
	public static final int INVITE_TO_DISCUSSION=100020;
	public static final int KICKOUT_DISCUSSION=100021;
	public static final int GET_NEW_CHAT_SESSIONLIST=100022;
	public static final int SEND_TEXT_MSG=100023;
	public static final int SEND_IMG_MSG=100024;
	public static final int SEND_VOICE_MSG=100025;
	public static final int UPLOAD_PHOTO=100026;
	/**
	 * Listed with the chat ids but numbered in the 1001xx range. Every int here is a case label in
	 * UrlStrings.getUrl, so a new id must not repeat an existing value or that switch stops
	 * compiling.
	 */
	public static final int GET_HISTYORY_CHAT_SESSIONLIST=100122;

	/**
	 * 第二部分是个人信息更改
	 */
	public static final int UPDATE_USER_INFO = 100101;

	/**
	 * 第三部分是session
	 */
	public static final int SESSIONLIST_FLAG = 100200;// 同步session
	public static final int CONSTACTSLIST_FLAG = 100201;// 同步联系人
	// 加入的班级通知
	public static final int MY_JOINCLASSES = 100202;
	// 老师自己的班级
	public static final int MY_CLASSES = 100203;
	// 同步班级状态
	public static final int CLASSES_UPDATE_FLAG = 100204;

	/**
	 * 第四部分是Homework
	 */
	// 作业同步标记
	public static final int HOMEWORK_FLAG = 100303;
	// 老师发布的作业提醒
	public static final int REMART_TASK = 100301;
	// 老师发布的日程提醒
	public static final int REMIND_SCHEDULTLIST = 100302;
	// 非老师（学生，家长方）发布作业公共方法
	public static final int REMIND_NORMALLIST = 100304;
	public static final int REMIND_NEWLISTBYCLASSLIST = 100306;
	/**
	 * 第五部分是云盘用的,email授权码,文件上传
	 */
	public static final int GET_EMAIL_TOKEN = 100401;
	public static final int UPLOAD_ALI = 100500;
	public static final int FILE_GETTOKEN = 100501;
	public static final int UPDATE_PUSH_SETTING = 100502;

	/**
	 * 第六部分是讨论组图片、语音消息
	 */
	public static final int DISCUSS_NEW_SENDIMG = 100601;
	public static final int DISCUSS_NEW_SENDADUIO = 100602;

	// 广播常数
	public static final String ACTION_FINISH = "com.evtenia.wutong.finish";
	/**
	 * ACTION_FINISH and WUTONG are strings, not request ids, and have no case in getUrl.
	 */
	public static final String WUTONG = "wutong";

	// 微吐部分
	public static final int GETVIDEO_KEYWORDS = 200001;
	public static final int GETVIDEO_LIST = 200002;
	// 积分获取
	public  static final int  GETPOINTLIST =200003;
	// 我分享的
	public  static final int  GETSHARELIST =200004;
	// 我购买的
	public  static final int  GETBUYLIST =200005;
	// 我关注的
	public  static final int  GETGUANZHULIST =200006;
	// 发布作业
	public static final int PUBLISH_HOMEWORK_NEW = 200007;

}

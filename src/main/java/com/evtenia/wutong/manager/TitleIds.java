package com.evtenia.wutong.manager;

/**
 * Screen ids that activities return from getId(). TitleManager switches on them to choose the
 * title, so every value (FIND_ plus an offset) must stay distinct.
 */
public interface TitleIds {
	public int FIND_ = 10000;// 发现
	public int SCHOOL_SETTING = FIND_ + 1; // 学校设置
	public int JOIN_SCHOOL = FIND_ + 2;// 加入学校
	public int SETTING = FIND_ + 3;// 设置
	public int CONSTACTS= FIND_ + 4;// 联系人
	public int DISCUSSION= FIND_ + 5;// 讨论组
	public int SESSION_DETAIL= FIND_ + 6;// 讨论组详情
	public int CREATE_DISCUSSION= FIND_ + 7;// 新建讨论
	public int CHAT_SETTING= FIND_ + 8;// 聊天设置
	public int DISCUSS_NAME= FIND_ + 9;// 组名称
	public int USER_INFO= FIND_ + 10;// 个人信息
	public int UPDATE_TELEPHONE= FIND_ + 11;//修改手机
	public int CHANGENAME= FIND_ + 12;// 修改名字
	public int CHANGE_EMAIL= FIND_ + 13;// 修改邮箱
	public int AUDIO_ACTIVITY = FIND_ + 14;//视频
	
	public int PERSONAL_CENTER = FIND_ + 15;//个人中心
	public int MY_POINT = FIND_ + 16;//我的积分
	public int MY_SHARE = FIND_ + 17;//我的分享
	public int MY_BUY = FIND_ + 18;//已购项目
	public int MY_ORDER = FIND_ + 19;//我的订阅
}

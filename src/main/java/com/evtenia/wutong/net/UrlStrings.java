/*
 * Turns a request id from UrlIds into a full endpoint URL by appending a fixed path to DOMAIN.
 * getUrl is a single switch with one case per id; each case stores its result in the static url
 * field, which the method then returns. NetWorkTask calls it with the id given to execute and
 * passes the URL on to NetWorkConnector. Adding an endpoint means a new constant in UrlIds plus a
 * case here.
 */
package com.evtenia.wutong.net;

public class UrlStrings {
	/**
	 * Read once, when the class is first loaded, from the system property wutong.server, with a
	 * built-in default when the property is absent; setting the property later has no effect.
	 * Paths are joined by plain concatenation, so with the property set to X, REGISTER_CODE yields
	 * X followed by /user/getsms.
	 */
	public static final String DOMAIN =System.getProperty("wutong.server", "https://app.campus-chat.example/");
	
	private static String url;
	public static String getUrl(int requestId){
		
		switch(requestId)
		{
		
		/**
		 * 第一部分是登陆相关 
		 */
		
		// 登陆时候注册手机号
		case UrlIds.REGISTER_CODE:
			 url=DOMAIN+"/user/getsms";
             break;
		// 绑定老师信息
		case UrlIds.BIND_SCHOOL:
			 url=DOMAIN+"/school/bind";
             break;
		// 解绑老师信息
		case UrlIds.UNBIND_SCHOOL:
			 url=DOMAIN+"/school/unbind";
             break;
		// 获取通讯录接口
		case UrlIds.CONSTACTS_LIST:
			 url=DOMAIN+"/user/contactlist";
           break;
		// 获取讨论组列表
        case UrlIds.DISCUSSION:
        	url=DOMAIN+"/session/sessionlist";
          break;
         // 创建讨论组
        case UrlIds.CREATE_DISCUSSION:
        	url=DOMAIN+"/session/newsession";
          break;
          // 退出讨论组
        case UrlIds.QUIT_DISCUSSION:
        	url=DOMAIN+"/session/quitsession";
          break;
         // 更新讨论组 设置群主
        case UrlIds.UPDATE_DISCUSSION:
        	url=DOMAIN+"/session/updatesession";
          break;
		// 讨论组详情
        case UrlIds.DISCUSS_DETAIL:
        	url=DOMAIN+"/session/sessioninfo";
          break;
		// 邀请讨论组人员
        case UrlIds.INVITE_TO_DISCUSSION:
			url = DOMAIN + "/session/invite";
			break;
		// 踢出讨论组人员
		case UrlIds.KICKOUT_DISCUSSION:
			url = DOMAIN + "/session/kickout";
			break;
		// 获取新会话列表
		case UrlIds.GET_NEW_CHAT_SESSIONLIST:
			url = DOMAIN + "/chat/getnewlist";
			break;
		// 获取历史会话列表
		case UrlIds.GET_HISTYORY_CHAT_SESSIONLIST:
			url = DOMAIN + "/chat/getoldlist";

			break;
		// 发送文字聊天
		case UrlIds.SEND_TEXT_MSG:
			url = DOMAIN + "/chat/postmsg";
			break;
		// 发送图片
		
		case UrlIds.SEND_IMG_MSG:
			url = DOMAIN + "/chat/postimg";
			break;
			// 发送图片信息接口
		case UrlIds.DISCUSS_NEW_SENDIMG:
			url = DOMAIN + "/chat/postimgmsg";
			break;
		// 发送语音
		case UrlIds.SEND_VOICE_MSG:
			url = DOMAIN + "/chat/postaudio";
			break;
		// 发送音频信息接口
		case UrlIds.DISCUSS_NEW_SENDADUIO:
			url = DOMAIN + "/chat/postaudiomsg";
			break;

		// 更新头像
		case UrlIds.UPLOAD_PHOTO:
			url = DOMAIN + "/user/postimg";
			break;
		// 修改个人信息接口
		case UrlIds.UPDATE_USER_INFO:
			url = DOMAIN + "/user/update";
			break;
        // The flag ids for sessions, classes and homework share the listupdated path under their
        // own prefix; the contact flag uses contactlistupdated under user.
        case UrlIds.SESSIONLIST_FLAG:
        	//比较是否有新回话
        	url = DOMAIN + "/session/listupdated";
			break;
		// 获取联系人标示
		case UrlIds.CONSTACTSLIST_FLAG:

			// 比较是否有新的联系人
			url = DOMAIN + "/user/contactlistupdated";
        	break;
		// 加入的班级列表
		case UrlIds.MY_JOINCLASSES:

			// 获取自己加入的班级
			url = DOMAIN + "/class/joinedlist";
			break;
		// 老师自己的班级列表
		case UrlIds.MY_CLASSES:

			// 获取老师自己的班级
			url = DOMAIN + "/class/ownedlist";
			break;
		// 查询班级是否更新
		case UrlIds.CLASSES_UPDATE_FLAG:
			// 比较班级是否有更新
			url = DOMAIN + "/class/listupdated";
			break;

		/**
		 * 第四部分是Homework
		 * 
		 */
		// 老舌提醒数据
		case UrlIds.REMART_TASK:

			// 老师发布的作业提醒
			url = DOMAIN + "/remind/remark";
			break;
		// 老舌提醒数据
		case UrlIds.REMIND_SCHEDULTLIST:

			// 老师发布的日程提醒
			url = DOMAIN + "/remind/getschedulelist";
			break;
		// 更新作业列表
		case UrlIds.HOMEWORK_FLAG:

			// 查询作业是否更新
			url = DOMAIN + "/remind/listupdated";
			break;

		// 得到数据提醒
		case UrlIds.REMIND_NORMALLIST:

			// 非老媳提醒
			url = DOMAIN + "/remind/getnewlist";
			break;
		// 获取按照班级分类好的数据
		case UrlIds.REMIND_NEWLISTBYCLASSLIST:

			// 非老媳提醒
			url = DOMAIN + "/remind/getnewlistbyclass";
			break;

		/**
		 * 第五部分是云盘用的
		 * 
		 */
		case UrlIds.GET_EMAIL_TOKEN:
			url = DOMAIN + "/user/getemailtoken";
			break;
		// 获取文件上传token
		case UrlIds.FILE_GETTOKEN:
			url = DOMAIN + "/file/gettoken";
			break;
		// 上传文件
		case UrlIds.UPLOAD_ALI:
			url = DOMAIN + "/file/upload";
			break;
		// 更新推送设置
		case UrlIds.UPDATE_PUSH_SETTING:
			url = DOMAIN + "/session/updatesetting";
			break;

			// 微吐部分
		case UrlIds.GETVIDEO_KEYWORDS:
			url = DOMAIN + "/video/keywordlist";
			break;
		case UrlIds.GETVIDEO_LIST:
			url = DOMAIN + "/video/videolist";
			break;
		// The points list id is served by the transaction bills path, and the three ids after it
		// by paths under content.
		case UrlIds.GETPOINTLIST:
			url = DOMAIN+"/transaction/mybills";
			break;
		case UrlIds.GETSHARELIST:
			url = DOMAIN+"/content/sharelist";
			break;
		case UrlIds.GETBUYLIST:
			url = DOMAIN+"/content/purchaselist";
			break;
		case UrlIds.GETGUANZHULIST:
			url = DOMAIN+"/content/followlist";
			break;
			// 发布新作业
		case UrlIds.PUBLISH_HOMEWORK_NEW:
			url = DOMAIN + "remind/newremindv2";
			break;
		}		
		
		return url;	
	}

}

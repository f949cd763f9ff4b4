/*
 * Holds the server endpoints as string constants, most of them built by appending a path to one
 * base URL chosen at class load. BASE_URL comes from the system property wutong.server and
 * otherwise falls back to a fixed https address. Each derived constant is computed once during
 * class initialization, in declaration order, so setting the property after the class has loaded
 * changes nothing. Some constants share a path: CHAT_SEND_IMG and CHAT_IMG_POSTIMG both end in
 * chat/postimg, and JOIN_LIST_FLAG and OWNER_LIST_FLAG both end in class/listupdated. Editing one
 * of these leaves its twin untouched.
 */
package com.evtenia.wutong.http;

public class RequestUrls {
    private static String BASE_URL = System.getProperty("wutong.server", "https://app.schoolapp.example/");
    /**
     * This and the next three are fixed absolute addresses over plain http that ignore
     * wutong.server and BASE_URL.
     */
    public static final String APP_ABOUT_US = "http://app.schoolapp.example/Public/misc/about.html";
    /**
     * APP_HELP_US and APP_SHARE hold the same string, so both point at the same page.
     */
    public static final String APP_HELP_US = "http://www.schoolapp.example";
    public static final String APP_SHARE = "http://www.schoolapp.example";
    public static final String REGISTER_AGREEMENT = "http://image.schoolapp.example/misc/tnc.html";

    /** 获取短信验证码 */
    public static final String USER_GETSMS = BASE_URL + "user/getsms";

    /** 通过短信重置密码 */
    public static final String USER_RESETPSW = BASE_URL + "user/changepassword";

    /** 注册 */
    public static final String USER_REGISTER = BASE_URL + "user/register";

    /** 登陆 */
    public static final String USER_LOGIN = BASE_URL + "user/login";

    /**
     * 微信登陆
     */
    public static final String USER_WXLOGIN = BASE_URL + "user/wx_register";

    /**
     * 微信登陆设置角色
     */
    public static final String USER_WXLOGIN_SET_ROLE = BASE_URL + "user/wx_set_role";

    /** 修改密码 */
    public static final String USER_CHANGEPWD = BASE_URL + "user/changepwd";

    /** 用户上传头像 */
    public static final String USER_UPLOAD_IMG = BASE_URL + "user/uploadimg";

    /** 设置头像 */
    public static final String USER_SET_HEAD_IMG = BASE_URL + "user/setheadimg";

    /** 用户设置个人信息 */
    public static final String USER_SET_INFO = BASE_URL + "user/setinfo";

    /** 用户获取个人信息 */
    public static final String USER_GET_INFO = BASE_URL + "user/getinfo";

    /**
     * 更新地理坐标
     */
    public static final String LOCATION_UPDATEPOS = BASE_URL + "location/updatepos";

    /**
     * 家长端，用于获取孩子的地址坐标
     */
    public static final String LOCATION_GETPOS = BASE_URL + "location/getpos";

    /**
     * 获取当前用户轨迹信息，包括上下车节点
     */
    public static final String LOCATION_MSGLIST = BASE_URL + "location/msglist";

    /**
     * 家长添加孩子
     */
    public static final String PARENT_ADDBABY = BASE_URL + "parent/addbaby";

    /**
     * 家长编辑孩子
     */
    public static final String PARENT_EDITBABY = BASE_URL + "parent/editbaby";

    /**
     * 家长删除孩子
     */
    public static final String PARENT_DELBABY = BASE_URL + "parent/delbaby";

    /**
     * 获取孩子列表
     */
    public static final String PARENT_BABYLIST = BASE_URL + "parent/babylist";

    /**
     * 腕表绑定获取token
     */
    public static final String BABY_TOKEN = BASE_URL + "baby/token";

    /**
     * Sits under the baby/ path beside the token and bind endpoints and is built from BASE_URL
     * like them.
     */
    public static final String BABY_CHECKENROLL = BASE_URL + "baby/checkenroll";

    /**
     * 腕表绑定手机
     */
    public static final String BABY_BINDENROLL = BASE_URL + "baby/bindenroll";

    /**
     * 上报腕表故障
     */
    public static final String BABY_REPORT_ERROR = BASE_URL + "baby/reporterror";

    /**
     * 教师添加班级
     */
    public static final String TEACHER_ADD_CLASS = BASE_URL + "teacher/addclass";

    /**
     * 教师删除班级
     */
    public static final String TEACHER_DEL_CLASS = BASE_URL + "teacher/delclass";

    /**
     * 获取管理和监控的所有班级列表
     */
    public static final String TEACHER_INSTALL_CLASS = BASE_URL + "teacher/listall";

    /**
     * 获取班级列表
     */
    public static final String TEACHER_CLASS_LIST = BASE_URL + "teacher/classlist";

    /**
     * 教师和家长上传常用地址
     */
    public static final String LOCATION_UPDATE_ADDRESS = BASE_URL + "location/updateaddress";
    /**
     * 教师和家长删除常用地址
     */
    public static final String LOCATION_DEL_ADDRESS = BASE_URL + "location/deladdress";
    /**
     * 教师和家长获取常用地址列表',
     */
    public static final String LOCATION_ADDRESSES = BASE_URL + "location/addresses";


    /**
     * First of the blackboard/ endpoints. It ends in msglist like LOCATION_MSGLIST, but the
     * different prefix makes the two distinct URLs.
     */
    public static final String BLACKBOARD_MSGLIST = BASE_URL + "blackboard/msglist";

    /**
     * 黑板报发布，返回ref_id，，用户不可直接编辑，没有成功前不可显示
     */
    public static final String BLACKBOARD_POST_MSG = BASE_URL + "blackboard/postmsg";

    /**
     * 黑板报说说上传照片
     */
    public static final String BLACKBOARD_POST_IMG = BASE_URL + "blackboard/postimg";;

    /**
     * RefId有，则为更新记录，否则为新建记录',
     */
    public static final String BLACKBOARD_UPDATE_MSG = BASE_URL + "blackboard/updatemsg";


    /**
     * 群信息
     */
    public static final String CHAT_CHATS = BASE_URL + "chat/chats";

    /**
     * 拉消息
     */
    public static final String CHAT_CHATMSG = BASE_URL + "chat/chatmsg";

    /**
     * 新消息获取
     */
    public static final String CHAT_MESSAGES = BASE_URL + "chat/messages";

    /**
     * 聊天信息选项集合
     */
    public static final String CHAT_OPTION = BASE_URL + "chat/option";

    /**
     * 群聊发送消息
     */
    public static final String CHAT_SEND_MSG = BASE_URL + "chat/sendmsg";

    /**
     * 聊天图片上传
     */
    public static final String CHAT_SEND_IMG = BASE_URL + "chat/postimg";

    /**
     * 只发送图片消息
     */
    public static final String CHAT_SEND_IMG_MSG = BASE_URL + "chat/sendimgmsg";

    /**
     * 上传音频
     */
    public static final String CHAT_SEND_AUDIO = BASE_URL + "chat/postaudio";

    /**
     * 多人聊天，第一步发出邀请
     */
    public static final String CHAT_AUDIO_INVITE = BASE_URL + "chat/audioinvite";

    /**
     * 查看群成员
     */
    public static final String CHAT_MEMBERS = BASE_URL + "chat/members";

    /**
     * 邀请成员加入群聊
     */
    public static final String CHAT_INVITE = BASE_URL + "chat/invite";

    /**
     * 群聊发送图片消息
     */
    public static final String CHAT_IMG_INVITE = BASE_URL + "chat/imginvite";

    /**
     * 发送图片消息第一步发出邀请
     */
    public static final String CHAT_IMG_POSTIMGINFO = BASE_URL + "chat/postimginfo";

    /**
     * 发送图片
     */
    public static final String CHAT_IMG_POSTIMG = BASE_URL + "chat/postimg";

    /**
     * 检查更新
     */
    public static final String COMMON_CHECK_VERSION = BASE_URL + "common/chkversion";

    /**
     * 意见反馈
     */
    public static final String COMMON_FEEDBACK = BASE_URL + "common/feedback";

    /**
     * 创建班级
     */
    public static final String CREATE_CLASS = BASE_URL + "class/newclass";

    /**
     * 班级信息
     */
    public static final String CLASS_INFO = BASE_URL + "class/classinfo";

    /**
     * 设置班级
     */
    public static final String UPDATE_CLASS = BASE_URL + "class/updateclass";

    /**
     * 加入班级(通过班级邀请码)
     */
    public static final String JOIN_CLASS = BASE_URL + "class/joinclass";

    /**
     * 退出班级
     */
    public static final String QUIT_CLASS = BASE_URL + "class/quitclass";

    /**
     * 踢班级
     */
    public static final String KICK_CLASS = BASE_URL + "class/kickout";

    /**
     * 转让班级
     */
    public static final String HANDOVER_CLASS = BASE_URL + "class/handover";

    /**
     * 接受策让班级申请
     */
    public static final String TAKEOVER_CLASS = BASE_URL + "class/takeover";

    /**
     * 拥有班级
     */
    public static final String OWNED_LIST = BASE_URL + "class/ownedlist";

    /**
     * 加入班级
     */
    public static final String JOINED_LIST = BASE_URL + "class/joinedlist";

    /**
     * 删除班级
     */
    public static final String DELETE_CLASS = BASE_URL + "class/delclass";

    /**
     * 获取师生圈返回content更新标记
     */
    public static final String JOIN_LIST_FLAG = BASE_URL + "class/listupdated";

    /**
     * 获取师生圈返content更新标记
     */
    public static final String OWNER_LIST_FLAG = BASE_URL + "class/listupdated";

    /**
     * 发起邀请
     */
    public static final String CLASS_SENDINVITE = BASE_URL+ "class/sendinvite";

    /**
     * 上传图片
     */
    public static final String HW_POST_IMAGE = BASE_URL + "remind/postimg";

    /**
     * 作业提醒上传声音
     */
    public static final String HW_POST_AUDIO = BASE_URL + "remind/postaudio";

    /**
     * 新作业作业提醒
     */
    public static final String HW_NEWREMIND = BASE_URL + "remind/newremind";

    /**
     * 新作业提醒，修改已有提醒
     */
    public static final String HW_EDITREMIND = BASE_URL + "remind/editremind";

    /**
     * 作业提醒取消提醒
     */
    public static final String HW_CANCELREMIND = BASE_URL + "remind/cancelremind";

    /**
     * 作业提醒点评',
     */
    public static final String HW_REMARK = BASE_URL + "remind/remark";

    /**
     * 作业提醒指定提醒项',
     */
    public static final String HW_GETREMIND = BASE_URL + "remind/getremind";

    /**
     * 获取今日作业列表',
     */
    public static final String HW_NEWLIST = BASE_URL + "remind/getnewlist";

    /**
     * 获取历史作业列表',
     */
    public static final String HW_OLDLIST = BASE_URL + "remind/getoldlist";


    /**
     * 老师端获取今日作业
     */
    public static final String HW_CLASSLIST = BASE_URL + "remind/getnewlistbyclass";

    /**
     * 老师端获取历史作业（local）
     */
    public static final String HW_CLASSHISTORYLIST = BASE_URL + "remind/getoldlistbyclass";

    /**
     * 获取作业提醒日程
     */
    public static final String HW_SCHEDULELIST = BASE_URL + "remind/getschedulelist";

    /**
     * 返回content更新标记
     */
    public static final String HW_UPDATE_FLAG = BASE_URL + "remind/listupdated";

    /**
     * 邀请用户
     */
    public static final String USER_SENDINVITE = BASE_URL + "user/sendinvite";

}

/*
 * Sends an implicit broadcast for the given action, with the int code under the "action" extra,
 * which receivers read to tell events apart.
 */
package com.evtenia.wutong.util;

import android.content.Context;
import android.content.Intent;

/**
 * 发送广播，例如 "com.evtenia.wutong.finish"，动作码放在extra "action"中：
 * 100 退出登录（关闭主界面），101 退出讨论组，103 注册完成，104 登录完成，0x6e 新建讨论组。
 */
public class BroadcastTools {

	public static void sendBroadCast(Context context, String action, int type) {
		Intent intent = new Intent(action);
		intent.putExtra("action", type);
		context.sendBroadcast(intent);
	}
}

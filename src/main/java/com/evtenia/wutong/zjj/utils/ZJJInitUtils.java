/*
 * Runs the module's start-up setup: init passes the global application instance to UIDB.init and
 * does nothing else.
 */
package com.evtenia.wutong.zjj.utils;

import android.content.Intent;

import com.common.base.GlobalApplication;
import com.evtenia.wutong.zjj.database.UIDB;
import com.evtenia.wutong.zjj.homework.services.UploadManager;

public class ZJJInitUtils
{
	
	public static void init()
	{
		initWutongDB();
	}
	
	private static void initWutongDB() {
		UIDB.init(GlobalApplication.getInstance());
	}
	
	@SuppressWarnings("unused")
	private static void launchUploadService() {
		Intent intent=new Intent(GlobalApplication.getInstance(),UploadManager.class);
		GlobalApplication.getInstance().startService(intent);
	}
}

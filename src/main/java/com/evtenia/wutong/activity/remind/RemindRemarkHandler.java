/*
 * Sends the user's remark on a reminder to the server in the background with viewed set to 1. It
 * then passes the returned code and error message to the listener on the UI thread. The static
 * loading flag is shared by every instance, so execute1 does nothing while a request runs.
 */
package com.evtenia.wutong.activity.remind;

import android.os.AsyncTask;

import com.evtenia.wutong.http.HomeworkManager;
import com.evtenia.wutong.model.Resp;
import com.evtenia.wutong.util.Constant;

class RemindRemarkHandler extends AsyncTask<Void, Void, Resp>{
	private static boolean loading = false;
	
	private int remind;
	private int remark;
	private int viewed = 1;
	private IRemarkListener callUI;
	
	RemindRemarkHandler(int remind, int remark, IRemarkListener callUI){
		this.remind = remind;
		this.remark = remark;
		this.callUI = callUI;
	}
	
	public void execute1() {
		if(!loading){			
			loading = true;
			execute();
		}
	}
	
	@Override
	protected Resp doInBackground(Void... arg0) {
		Resp r;
		try {
			r = HomeworkManager.remark(Constant.getUsername(), Constant.getLoginPasswd(), remind, viewed, remark);
			return r;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Resp r) {
		super.onPostExecute(r);
		// When the request failed, the listener is not called, but loading is still cleared.
		if (r != null) {
			callUI.ui(remark, String.valueOf(r.getCode()), r.getError_msg());
		}
		loading = false;
	}
}

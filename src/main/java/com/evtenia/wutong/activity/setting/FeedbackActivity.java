/*
 * Collects free-text feedback and submits it off the UI thread. The commit button first checks
 * that a network is available and that the text is not empty. It then hides the soft keyboard and
 * starts CommitFeedbackTask. The task shows a wait dialog and calls RequestManager.feedback with
 * the stored credentials in the background. When it finishes, it closes the dialog and either
 * thanks the user and goes back, or shows the server's error message or a generic failure. The
 * back key and the top-left view both leave through back(context).
 */
package com.evtenia.wutong.activity.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.common.base.BaseActivity;
import com.common.base.GlobalApplication;
import com.common.util.CommonUtil;
import com.evtenia.wutong.R;
import com.evtenia.wutong.http.DeviceUtil;
import com.evtenia.wutong.http.RequestManager;
import com.evtenia.wutong.model.Resp;
import com.evtenia.wutong.util.Constant;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener
{
     private FeedbackActivity context;
     private EditText mFeedBackEdit;     
     private View view_back,mMsgImg;
     private View mCommitFeedback;
     
     @Override
     protected void onCreate(Bundle savedInstanceState)
     {
          super.onCreate(savedInstanceState);
          context = this;
          setContentView(R.layout.act_more_feedback);
          initUI();
     }

     private void initUI() {
          view_back = findViewById(R.id.public_top_left);
          // context already refers to this activity here, because onCreate assigns it before
          // calling initUI.
          view_back.setOnClickListener(context);  
          mCommitFeedback = (Button) findViewById(R.id.commit_feedback);
          mCommitFeedback.setOnClickListener(this);
          mFeedBackEdit = (EditText) findViewById(R.id.more_feedback_edit);
          mMsgImg = findViewById(R.id.public_top_right);
          mMsgImg.setOnClickListener(this);
     }
     
     /*-------------- 事件监听  --------------*/
     
	@Override
	public void onClick(View v) {
		final int viewid = v.getId();

		switch (viewid) {
		case R.id.public_top_left:
			this.back(context);
			break;
		case R.id.public_top_right:
			// The top-right view only shows a fixed "no messages" alert and opens nothing.
			CommonUtil.alert("暂无消息!");
			break;
		case R.id.commit_feedback:
			commitFeedback();
			break;
		default:
			break;
		}
	}
	
	 /**
     * 点击返回按钮推出本activity
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
        	this.back(context);
        	// Returning true consumes the back key, so the default back handling does not run as
        	// well as back(context).
        	return true;
        }
        return super.onKeyDown(keyCode, event);
   }	
    
	 /**
	 * 提交反馈信息
     */	
	void commitFeedback() {		
		String feedBackText = mFeedBackEdit.getText().toString();
		
		// The network is checked before the text, so an offline user sees the network message even
		// when the field is empty.
		if(!DeviceUtil.isNetworkAvailable(GlobalApplication.context)){
			Toast.makeText(context, "请在有网络的情况下发送", Toast.LENGTH_LONG).show();
		}else if(feedBackText==null || feedBackText.length()<=0){
			Toast.makeText(context, "反馈信息不能为空", Toast.LENGTH_LONG).show();
		}else{
			CommonUtil.hideCurrActivitySoftInput(context);
			// The text is handed to the task as params[0].
			new CommitFeedbackTask().execute(feedBackText);
		}
	}
	
	private class CommitFeedbackTask extends AsyncTask<String, Void, Resp> {
		protected void onPreExecute() {
			super.onPreExecute();	
			showWaitDialog("正在提交,请稍后...", true);
		}
			
		@Override
		protected Resp doInBackground(String... params) {
			// Any exception from the request leaves resp null, which onPostExecute reports as a
			// plain failure.
			Resp resp=null;
			try {
				resp = RequestManager.feedback(Constant.getUsername(), Constant.getLoginPasswd(), params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(Resp result) {
			super.onPostExecute(result);
			// The dialog is closed before the result is examined, so it goes away on success,
			// error and null results alike.
			closeWaitDialog();

			if (result != null) {
				// Code 0 is treated as success; any other code is shown as an error.
				if(result.getCode()==0){
					CommonUtil.deAlert(context, "提交成功,感谢您的反馈!");
					back(context);
				}else{
					String errorMsg = result.getError_msg();
					// Falls back to a generic failure message when error_msg is null or empty.
					if (errorMsg != null && !"".equals(errorMsg)) {
						CommonUtil.alert(context, " 提交: " + result.getError_msg());
					} else {
						CommonUtil.alert(context, " 提交失败！");
					}
				}				
			} else {
				CommonUtil.alert(context, "提交失败!");
			}
		}

	}	
}

/*
 * Fills in an activity's title bar: the title text comes from a switch on the activity's TitleIds
 * number, and the back button gets a click handler. Callers fetch the eager singleton with
 * getTitleManager, then call init after the activity's layout is in place, because init looks up
 * tv_titlebar and ib_finish in it. A back click sets activity and then runs onClick, which
 * finishes that activity with a slide-out animation.
 */
package com.evtenia.wutong.manager;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.common.base.BaseBActivity;
import com.evtenia.wutong.R;

/**
 * There is one shared instance. init keeps only the most recent activity, but each back button
 * finishes the activity whose title bar it belongs to.
 */
public class TitleManager implements View.OnClickListener {
	
	private static TitleManager titleManager = new TitleManager();
	/**
	 * Static and replaced on every getTitleManager call, so it holds the context from the latest
	 * caller.
	 */
	private static Context mContext;
	private Activity activity;
	
	private TitleManager(){
		
	}
	
	public static TitleManager getTitleManager(Context context){
		mContext = context;
		return titleManager;
	}
	// 初始化设定title标题和按钮
	public void init(final BaseBActivity activity) {
		this.activity = activity;//保存传过来的activity对象
		TextView tv = (TextView) activity.findViewById(R.id.tv_titlebar);
		// Ids without a case here, such as SESSION_DETAIL, leave the title text as the layout set
		// it.
		switch (activity.getId()) {
		case TitleIds.FIND_:
			tv.setText("发现");
			break;
		case TitleIds.SCHOOL_SETTING:
			tv.setText("学校设置");
			break;
		case TitleIds.JOIN_SCHOOL:
			tv.setText("加入学校");
			break;
		case TitleIds.SETTING:
			tv.setText("设置");
			break;
		case TitleIds.CONSTACTS:
			tv.setText("联系人");
			break;
		case TitleIds.DISCUSSION:
			tv.setText("讨论组");
			break;
		case TitleIds.CREATE_DISCUSSION:
			tv.setText("发起讨论");
			break;
		case TitleIds.CHAT_SETTING:
			tv.setText("聊天设置");
			break;
		case TitleIds.DISCUSS_NAME:
			tv.setText("讨论组名称");
			break;
		case TitleIds.USER_INFO:
			tv.setText("详细资料");
			break;
		case TitleIds.UPDATE_TELEPHONE:
			tv.setText("修改手机");
			break;
		case TitleIds.CHANGENAME:
			tv.setText("修改姓名");
			break;
		case TitleIds.CHANGE_EMAIL:
			tv.setText("修改邮箱");
			break;
		case TitleIds.AUDIO_ACTIVITY:
			tv.setText("视频");
			break;
		case TitleIds.PERSONAL_CENTER:
			tv.setText("个人中心");
			break;
		case TitleIds.MY_POINT:
			tv.setText("我的积分");
			break;
		case TitleIds.MY_SHARE:
			tv.setText("我的分享");
			break;
		case TitleIds.MY_BUY:
			tv.setText("已购项目");
			break;
		case TitleIds.MY_ORDER:
			tv.setText("我的订阅");
			break;

		}
		Button ib_finish = (Button)activity.findViewById(R.id.ib_finish);
		ib_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without this step, pressing back on an older activity would finish whichever one
				// ran init last.
				TitleManager.this.activity = activity;
				TitleManager.this.onClick(v);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_finish:
			activity.finish();
			activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}
	
}

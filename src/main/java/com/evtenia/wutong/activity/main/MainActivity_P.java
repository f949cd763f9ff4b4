/*
 * Parent home screen, built like the student one. onCreate initialises the UI and upload
 * databases, starts the upload and publish services, and restores or creates the main fragment. It
 * then forwards remind or chat notification extras, and sets up a left drawer holding
 * MineFragment. mContent tracks whatever switchContent or switchContent1 last placed in the main
 * pane, so it survives recreation. Unlike the student screen, a swipe anywhere on the content
 * opens the menu.
 */
package com.evtenia.wutong.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.common.base.GlobalApplication;
import com.common.util.CommonUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.discuss.SessionList;
import com.evtenia.wutong.activity.discuss.SessionDetailActivity;
import com.evtenia.wutong.activity.remind.RemindContent;
import com.evtenia.wutong.activity.remind.RemindInfoActivity;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.zjj.database.UIDB;
import com.evtenia.wutong.zjj.database.UploadDB;
import com.evtenia.wutong.zjj.homework.services.PublishManager;
import com.evtenia.wutong.zjj.homework.services.UploadManager;
import com.evtenia.wutong.zjj.student.homework.list.HomeworkListFragment;

/**
 * 家长主页面
 */
public class MainActivity_P extends SlidingFragmentActivity implements
		View.OnClickListener {
	/**
	 * Fragment shown in the main pane, persisted under "mContent" so it can be restored.
	 */
	private Fragment mContent;
	private Bundle bundle;
	/**
	 * Stored so that exit() can stop the services started in onCreate.
	 */
	private Intent uploadIntent, publisIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The databases are opened with the application context ahead of the two service starts.
		UIDB.init(GlobalApplication.getInstance());
		UploadDB.init(GlobalApplication.getInstance());
		uploadIntent = new Intent(GlobalApplication.getInstance(),
				UploadManager.class);
		publisIntent = new Intent(GlobalApplication.getInstance(),
				PublishManager.class);
		startService(uploadIntent);
		startService(publisIntent);
		
		// The saved fragment is reused when present. Otherwise a fresh homework list becomes the
		// main pane.
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		if (mContent == null)
			mContent = new HomeworkListFragment();

		// A "remind" type puts the id into RemindContent.remindId and opens RemindInfoActivity. A
		// "chat" type builds a SessionList from "id" and "title" and passes it as "session" to
		// SessionDetailActivity. Without extras or a known type, nothing extra opens.
		bundle = getIntent().getExtras();
		if (bundle != null) {
			String type = bundle.getString("type");
			if (type != null) {
				if (type.equals("remind")) {
					RemindContent.remindId = bundle.getInt("id");
					ActivityTools.goNextActivity(this, RemindInfoActivity.class);
				} else if (type.equals("chat")) {
					SessionList session = new SessionList();
					session.setId(bundle.getInt("id"));
					session.setName(bundle.getString("title"));
					Bundle b = new Bundle();
					b.putSerializable("session", session);
					ActivityTools.goNextActivity(this, SessionDetailActivity.class,
							b);
				}
			}
		}
		// The transaction below targets the container defined by this layout.
		setContentView(R.layout.content_frame);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, mContent).commit();

		UmengUpdateAgent.update(this);
		initSlidingMenu();
	}

	/*
	 * 避免内存清理之后，没在桌面恢复
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes mContent under the key that onCreate looks up.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Ignores cancelled results. Request 205 puts a new homework list in the main pane.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 205:// 需要跳转到主界面
				switchContent1(new HomeworkListFragment());
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the mine view toggles the drawer.
		case R.id.mine:
			toggle();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("家长主页面");
		MobclickAgent.onResume(this);
		// Registered on each resume and unregistered only in onDestroy.
		IntentFilter iFilter = new IntentFilter("com.evtenia.wutong.finish");
		registerReceiver(receiver, iFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("家长主页面");
		MobclickAgent.onPause(this);
	}

	/**
	 * Set by the first back press and cleared by task_exit two seconds later. A back press while
	 * it is true exits, so presses 1 s apart quit, while presses 3 s apart only show the hint
	 * again.
	 */
	private boolean canExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canExit)
				exit();
			else {
				canExit = true;
				// Pattern {10, 100}: 10 ms pause, then 100 ms vibration, played once.
				final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				long[] pattern = { 10, 100 }; // OFF/ON/OFF/ON... 静止/震动/静止/震动...
				vibrator.vibrate(pattern, -1); // -1 只震动一次，不重复
				CommonUtil.alert(" 连续按返回键将退出应用 ! ");
				handler_exit.postDelayed(task_exit, 2000);
			}
		} else
			return super.onKeyDown(keyCode, event);

		// The back key is always consumed. Other keys fall through to the default handling.
		return true;
	}

	/**
	 * Finishes, stops both services and fades out instead of using the default transition.
	 */
	private void exit() {
		finish();
		stopService(uploadIntent);
		stopService(publisIntent);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}

	private Handler handler_exit = new Handler();
	private Runnable task_exit = new Runnable() {
		public void run() {
			canExit = false;
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes only when the int extra "action" is 100. Without the extra it defaults to 0
			// and nothing happens.
			if (intent.getIntExtra("action", 0) == 100)
				finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Normal swap of the main pane, also closing the drawer so the new fragment is shown.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}
	/**
	 * Uses commitAllowingStateLoss because onActivityResult calls it, possibly before resume, when
	 * a plain commit() could throw IllegalStateException.
	 */
	public void switchContent1(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager()
				.beginTransaction().replace(R.id.content_frame, fragment)
				.commitAllowingStateLoss();
		getSlidingMenu().showContent();
	}

	/**
	 * Guide callback, invoked unchecked on each menu open, so setOnSHowGrideListener_P must be
	 * called first.
	 */
	private showGuide_P guide ; 
	/**
	 * 初始化菜单栏
	 */
	private void initSlidingMenu() {
		SlidingMenu slidingMenu = getSlidingMenu();
		// While the drawer is open, R.dimen.menu of the content stays visible, and the drawer
		// fades by 0.35.
		slidingMenu.setBehindOffsetRes(R.dimen.menu);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		//菜单打开时通知引导回调
		slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			
			@Override
			public void onOpen() {
				guide.showFirstGuide_P(true);
			}
		});

		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// MineFragment fills the drawer's menu_frame container.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MineFragment()).commit();
	}
	public void setOnSHowGrideListener_P(showGuide_P guide){
		this.guide = guide ; 	
	}
	/**
	 * Callback interface for the first-use guide. The menu-open listener always passes true.
	 */
	public interface showGuide_P{
		public void showFirstGuide_P(boolean show);
	}
}

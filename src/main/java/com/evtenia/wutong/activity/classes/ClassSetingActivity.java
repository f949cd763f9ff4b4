/*
 * Runs the settings screen for the class currently held by the ClassData singleton. isOwer, read
 * from that class, picks one of two layouts in initUI. Owners get a member grid with add and
 * remove entries, plus rename, handover and dissolve actions. Other members see the creator's name
 * and head, and a leave button. Each action asks for confirmation and then starts an AsyncTask
 * that calls ClassManager with the stored username, password and class code. When the server
 * returns code 0, the task updates ClassData, sets RESULT_OK with extra data=1, and closes the
 * screen. The static ClassData.flag, shared with the grid adapter, switches the grid into delete
 * mode. First-run guide overlays are remembered in SharedPreferences.
 */
package com.evtenia.wutong.activity.classes;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.base.BaseBActivity;
import com.common.util.WidgetController;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.discuss.MembersInDiscussion;
import com.evtenia.wutong.activity.discuss.UserInfoActivity;
import com.evtenia.wutong.activity.remind.InviteFriendsActivity;
import com.evtenia.wutong.activity.setting.SettingActivity;
import com.evtenia.wutong.adapter.classes.ClassMemberItemAdapter;
import com.evtenia.wutong.http.ClassManager;
import com.evtenia.wutong.model.classes.ClassBean;
import com.evtenia.wutong.model.classes.ClassInfo;
import com.evtenia.wutong.model.classes.User;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.ClassData;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.ImageLoaderUtil;
import com.evtenia.wutong.util.ViewsUtils;

import java.util.List;

public class ClassSetingActivity extends BaseBActivity implements
		View.OnClickListener, View.OnLongClickListener {
	private ImageView head;
	private TextView adminName;
	private TextView class_code_text;
	private Button delete;
	private CheckBox push;
	private GridView grid;
	/**
	 * Read from the current class in both onCreate and onResume; the delete button uses it to
	 * choose between dissolving and leaving.
	 */
	private boolean isOwer;// true--班级创建者, false--班级成员
	/**
	 * Assigned only in the owner branch of initUI, so it stays null when the current user is not
	 * the owner.
	 */
	private ClassMemberItemAdapter item;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The two preference files each hold their own "isFirstIn" flag, so dismissing one guide
	 * overlay does not mark the other as seen.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_classset";
	private static final String SHAREDPREFERENCES_STU_NAME = "first_classset_stu";
	private RelativeLayout first_classset_stu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_seting);
		// Clears the shared delete-mode flag so the grid does not open in a delete mode left over
		// from an earlier screen.
		ClassData.flag = false;// 恢复正常模式
		isOwer = ClassData.instance().getCurClass().isIsowner();
		initUI();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("班级设置页面");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("班级设置页面");
		MobclickAgent.onResume(this);

		// Re-read on every resume, along with the title and name below, so that changes made on
		// screens opened from here appear when this screen returns.
		isOwer = ClassData.instance().getCurClass().isIsowner();

		((TextView) findViewById(R.id.public_title)).setText(// 读取班级名称
		"班级设置-" + ClassData.instance().getCurClass().getName());
		((TextView) findViewById(R.id.class_name)).setText(// 读取班级名称
		ClassData.instance().getCurClass().getName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_top_left:
		case R.id.back_btn:
			back();
			break;
		case R.id.candelsta:
			// Leaves delete mode: the flag is cleared first, so the adapter redraws the grid with
			// the flag already false, and then the cancel button is hidden.
			ClassData.flag = false;
			item.notifyDataSetChanged();
			findViewById(R.id.candelsta).setVisibility(View.GONE);
			break;
		case R.id.class_name_update:
			ActivityTools.goNextActivity(this, ClassUpdateActivity.class);
			break;
		case R.id.handbtn:
			handoverClass();
			break;
		case R.id.deletebtn:
			// Owners dissolve the class and everyone else leaves it; both paths show a
			// confirmation dialog first.
			if (isOwer)
				deleteClass();
			else
				leaveClass();
			break;
		}
	}

	public void back() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void showcancel() {
		findViewById(R.id.candelsta).setVisibility(View.VISIBLE);
	}

	private void initUI() {
		findViewById(R.id.back_btn).setOnClickListener(this);// 监听返回键
		// 初始化头像、姓名、按钮delete、PUSH、显示内容
		head = (ImageView) findViewById(R.id.member_head);// 头像
		adminName = (TextView) findViewById(R.id.admin_name);// 姓名
		((TextView) findViewById(R.id.public_title)).setText(// 读取班级名称
		"班级设置-" + ClassData.instance().getCurClass().getName());
		class_code_text = (TextView) findViewById(R.id.class_code_text);// 班级code
		class_code_text.setText(ClassData.instance().getCurClass().getCode());
		class_code_text.setOnLongClickListener(this);// 长按事件可复制班级code
		delete = (Button) findViewById(R.id.deletebtn);// 解散/退出班级
		grid = (GridView) findViewById(R.id.member_list);// 成员grid
		grid.setSelector(new ColorDrawable(0));
		// Role "1" gets no push row and no student guide. Any other role sees the push checkbox,
		// checked only when the class's push value is exactly 1.
		if (!Constant.getRole().equals("1")) {
			findViewById(R.id.push_layout).setVisibility(View.VISIBLE);
			push = (CheckBox) findViewById(R.id.push);// 非老师角色显示PUSH
			if (ClassData.instance().getCurClass().getPush() == 1)// 如果后台push为1，则选中
			{
				push.setChecked(true);
			} else {
				push.setChecked(false);
			}

			// 此处是页面引导层
			SharedPreferences preferences = getSharedPreferences(
					SHAREDPREFERENCES_STU_NAME, MODE_PRIVATE);
			// Defaults to true, so the overlay shows until it is tapped once; the tap writes false
			// with commit, which saves synchronously.
			boolean isFirstIn = preferences.getBoolean("isFirstIn", true);
			if (isFirstIn) {
				first_classset_stu = (RelativeLayout) findViewById(R.id.first_classset_stu);
				first_classset_stu.setVisibility(View.VISIBLE);
				first_classset_stu
						.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								first_classset_stu.setVisibility(View.GONE);
								SharedPreferences preferences = getSharedPreferences(
										SHAREDPREFERENCES_STU_NAME,
										MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences
										.edit();
								editor.putBoolean("isFirstIn", false);
								editor.commit();
							}
						});
			}
		} else {
			findViewById(R.id.push_layout).setVisibility(View.GONE);// PUSH不可见
		}
		if (isOwer) {// 班级创建者，adminName和head不可见
			adminName.setVisibility(View.GONE);
			findViewById(R.id.member_head).setVisibility(View.GONE);
			// Passing isOwer lets the class build the owner's list; the click handler below treats
			// ids -1 and 0 as control entries, not people.
			List<User> list = ClassData.instance().getCurClass()
					.getAllMembers(isOwer);// 获取全部成员
			item = new ClassMemberItemAdapter(this, list);
			grid.setAdapter(item);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {// adapter点击事件
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							User u = (User) parent.getItemAtPosition(position);
							int uid = u.getId();
							// The -1 entry switches on delete mode only when it is off, so
							// repeated taps do not redraw the grid again.
							if (uid == -1) {// -
								if (!ClassData.flag) {
									ClassData.flag = true;
									showcancel();
									item.notifyDataSetChanged();
								}
							} else if (uid == 0) {// +
								InviteFriendsActivity.falg = false;// 邀请成员，跳转InviteFriendsActivity
								ActivityTools
										.goNextActivity(
												ClassSetingActivity.this,
												InviteFriendsActivity.class);
							} else if (Constant.getId() == u.getId()) {
								ActivityTools.goNextActivity(
										ClassSetingActivity.this,
										SettingActivity.class);
							} else {
								// For any other member, the User fields are copied into a
								// MembersInDiscussion and passed under "u_info" to the profile
								// screen.
								Bundle bd = new Bundle();
								MembersInDiscussion member = new MembersInDiscussion();
								member.setRole(u.getRole());
								member.setName(u.getName());
								member.setPhone(u.getPhone());
								member.setHeadsmallurl(u.getHeadsmallurl());
								member.setHeadurl(u.getHeadurl());
								member.setId(u.getId());
								bd.putSerializable("u_info", member);
								ActivityTools.goNextActivity(
										ClassSetingActivity.this,
										UserInfoActivity.class, bd);
							}
						}
					});
			grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {// 长按事件
						@Override
						public boolean onItemLongClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Position 0 is excluded. For other rows, the row's adapter_x view and
							// the cancel button are shown, and returning true consumes the press
							// so onItemClick does not also fire.
							if (arg2 != 0) {
								arg1.findViewById(R.id.adapter_x).setVisibility(
										View.VISIBLE);
								findViewById(R.id.candelsta).setVisibility(
										View.VISIBLE);
								return true;
							}
							return false;
						}
					});
			findViewById(R.id.class_name_update).setOnClickListener(this);
			findViewById(R.id.handbtn).setOnClickListener(this);
			findViewById(R.id.candelsta).setOnClickListener(this);
			// 动态加载尺寸
			int top = WidgetController.getHeight(grid)
					+ WidgetController.getHeight(findViewById(R.id.panel_top))
					+ WidgetController
							.getHeight(findViewById(R.id.cl_banjimiyao));
			isFiset(top);
		} else {// 班级成员（老师，学生，家长），显示头像和adminName,grid不可见
			adminName.setVisibility(View.VISIBLE);
			ClassBean cb = ClassData.instance().getCurClass();
			// The creator line is built only when the class has an owner brief; otherwise
			// adminName keeps its layout text.
			if (cb != null && cb.getOwnerbrief() != null) {
				String Creator_name = cb.getOwnerbrief().getName();
				String creator = "创建者：" + Creator_name + "  老师";
				// The span boundary is the 4-character prefix plus the name. For example, a
				// 2-character name gives end1 = 6, so characters 0–5 take the first span and the
				// rest, from index 6, take the second.
				int end1 = 4 + Creator_name.length();
				SpannableStringBuilder builder = new SpannableStringBuilder(
						creator);
				// AbsoluteSizeSpan sizes are in pixels here, so the label plus the name show at
				// 40px and the trailing suffix at 30px.
				AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(40);
				AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(30);
				builder.setSpan(sizeSpan1, 0, end1,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				builder.setSpan(sizeSpan2, end1, creator.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				adminName.setText(builder);
				imageLoader
						.displayImage(
								ClassData.instance().getCurClass()
										.getOwnerbrief().getHeadsmallurl(),
								head, ImageLoaderUtil.getDisplayImageOptions(
										R.drawable.head_default, 160));
			}
			delete.setText("退出班级");
			grid.setVisibility(View.GONE);
			head.setVisibility(View.VISIBLE);
			head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle bd = new Bundle();
					User u = ClassData.instance().getCurClass()
							.getOwnerbrief();
					// Tapping the head does nothing when there is no owner brief.
					if (u == null)
						return;
					MembersInDiscussion member = new MembersInDiscussion();
					// The role is fixed to "1" for the creator rather than read from the brief.
					member.setRole("1");
					member.setName(u.getName());
					member.setPhone(u.getPhone());
					member.setHeadsmallurl(u.getHeadsmallurl());
					member.setHeadurl(u.getHeadurl());
					member.setId(u.getId());
					bd.putSerializable("u_info", member);
					ActivityTools.goNextActivity(ClassSetingActivity.this,
							UserInfoActivity.class, bd);
				}
			});
			findViewById(R.id.handbtn).setVisibility(View.GONE);
			// In the member layout, only role "1" gets the guide, and its top offset is a fixed
			// fraction of the display height.
			if (Constant.getRole().equals("1")) {
				int top = (int) (0.3775 * getWindowManager()
						.getDefaultDisplay().getHeight());
				isFiset(top);
			}
		}
		((TextView) findViewById(R.id.class_name)).setText(ClassData.instance()
				.getCurClass().getName());
		// Registered after both branches, so the delete/leave button and the top-left back work in
		// either layout.
		delete.setOnClickListener(this);
		findViewById(R.id.public_top_left).setOnClickListener(this);
	}

	/**
	 * Shows the overlay and hides it again when the flag says it was already seen. The image width
	 * is 0.51875 of the screen width, and its height is that width times the fixed ratio. For
	 * example, a 720px screen gives 373 × 212 with a 14px right margin.
	 */
	private void isFiset(int top) {
		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		boolean isFirstIn = preferences.getBoolean("isFirstIn", true);
		final RelativeLayout first_classset = (RelativeLayout) findViewById(R.id.first_classset);
		first_classset.setVisibility(View.VISIBLE);

		if (isFirstIn) {
			ImageView first_img_classset = (ImageView) findViewById(R.id.first_img_classset);
			first_classset.setVisibility(View.VISIBLE);
			Display d = getWindowManager().getDefaultDisplay();
			// 设置imageview尺寸（按图片实际的宽高比）
			int wintone_w = (int) (0.51875 * d.getWidth());
			int wintone_h = (int) (0.5692771084337349 * wintone_w);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(wintone_w, wintone_h);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.topMargin = top;
			layoutParams.rightMargin = (int) (0.0203125 * d.getWidth());
			first_img_classset.setLayoutParams(layoutParams);
			// Tapping either the image or the dimmed backdrop persists the flag and hides the
			// overlay.
			first_img_classset.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setGuided();
					first_classset.setVisibility(View.GONE);
				}
			});
			first_classset.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					setGuided();
					first_classset.setVisibility(View.GONE);
				}
			});
		} else {
			first_classset.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores "isFirstIn" = false with commit, so the write is finished before the overlay is
	 * hidden.
	 */
	private void setGuided() {
		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstIn", false);
		editor.commit();
	}

	private void deleteClass() {
		// Only the confirm button starts the task; any other button id in the dialog falls through
		// and does nothing.
		ViewsUtils.createConfirmCancelDialog(this, "确定删除此班级?",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.confirm:
							new ClassDelete().execute();
							break;
						}
					}
				});
	}

	private void leaveClass() {
		ViewsUtils.createConfirmCancelDialog(this, "确定离开此班级?",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.confirm:
							new ClassLeave().execute();
							break;
						}
					}
				});
	}

	private void handoverClass() {
		ViewsUtils.createConfirmCancelDialog(this, "确定移交此班级?",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.confirm:
							// Passes true as the isDelete argument to ClassManager.handover.
							new ClassHandover(true).execute();
							break;
						}
					}
				});
	}

	/**
	 * Called with a display name for the prompt and a login string; KickClass later parses that
	 * string as the member's integer id, so it must be a decimal number.
	 */
	public void KickClass(String name, final String login) {
		ViewsUtils.createConfirmCancelDialog(this, "确定踢出成员【 " + name + " 】?",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.confirm:
							new KickClass(login).execute();
							break;
						}
					}
				});
	}

	/**
	 * Dissolves the current class on the server; any exception is logged and becomes null, which
	 * onPostExecute ignores without telling the user.
	 */
	class ClassDelete extends AsyncTask<Void, Void, ClassInfo> {// 移除
		@Override
		protected ClassInfo doInBackground(Void... params) {
			try {
				return ClassManager.remove(Constant.getUsername(), Constant
						.getLoginPasswd(), ClassData.instance().getCurClass()
						.getCode());
			} catch (Exception e) {
				Log.i("test", String.valueOf(e.getMessage()));
			}
			return null;
		}

		@Override
		protected void onPostExecute(ClassInfo ret) {
			super.onPostExecute(ret);
			// Only a non-null result with code 0 counts as success. The class is dropped from the
			// owned list before the result is set, so the caller sees data=1 after the local list
			// has changed.
			if (ret != null && ret.getCode() == 0) {
				ClassData.instance().removeOwnerClass(
						ClassData.instance().getCurClass());
				Intent intent = new Intent();
				intent.putExtra("data", 1);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				MobclickAgent.onEvent(ClassSetingActivity.this, "delclass");
			}
		}
	}

	class ClassHandover extends AsyncTask<Void, Void, ClassInfo> {// 移交班级

		private boolean isDelete = false;

		private ClassHandover(boolean isDelete) {
			this.isDelete = isDelete;
		}

		@Override
		protected ClassInfo doInBackground(Void... params) {
			try {
				return ClassManager.handover(Constant.getUsername(), Constant
						.getLoginPasswd(), ClassData.instance().getCurClass()
						.getCode(), isDelete);
			} catch (Exception e) {
				Log.i("test", String.valueOf(e.getMessage()));
			}
			return null;
		}

		@Override
		protected void onPostExecute(ClassInfo ret) {
			super.onPostExecute(ret);
			// Same success path as ClassDelete, except that the screen closes through back().
			if (ret != null && ret.getCode() == 0) {
				ClassData.instance().removeOwnerClass(
						ClassData.instance().getCurClass());
				Intent intent = new Intent();
				intent.putExtra("data", 1);
				setResult(RESULT_OK, intent);
				back();
				MobclickAgent.onEvent(ClassSetingActivity.this, "classhandover");
			}
		}
	}

	class ClassLeave extends AsyncTask<Void, Void, ClassInfo> {// 离开

		@Override
		protected ClassInfo doInBackground(Void... params) {
			try {
				return ClassManager.quit(Constant.getUsername(), Constant
						.getLoginPasswd(), ClassData.instance().getCurClass()
						.getCode());
			} catch (Exception e) {
				Log.i("test", String.valueOf(e.getMessage()));
			}
			return null;
		}

		@Override
		protected void onPostExecute(ClassInfo ret) {
			super.onPostExecute(ret);
			// A member leaving is removed from the joined list, not the owned list that delete and
			// handover touch.
			if (ret != null && ret.getCode() == 0) {
				ClassData.instance().removeJoinClass(
						ClassData.instance().getCurClass());
				Intent intent = new Intent();
				intent.putExtra("data", 1);
				setResult(RESULT_OK, intent);
				back();
				// Maps roles "1", "2" and "3" to event names; any other role string is sent to the
				// analytics agent unchanged.
				String role = Constant.getRole();
				if (role.equals("1"))
					role = "teacherquitclass";
				else if (role.equals("2"))
					role = "parentquitclass";
				else if (role.equals("3"))
					role = "studentquitclass";
				MobclickAgent.onEvent(ClassSetingActivity.this, role);
			}
		}
	}

	class KickClass extends AsyncTask<Void, Void, ClassInfo> {// 踢下班级

		private String login;

		private KickClass(String login) {
			this.login = login;
		}

		@Override
		protected ClassInfo doInBackground(Void... params) {
			try {
				return ClassManager.kick(Constant.getUsername(), Constant
						.getLoginPasswd(), ClassData.instance().getCurClass()
						.getCode(), login);
			} catch (Exception e) {
				Log.i("test", String.valueOf(e.getMessage()));
			}
			return null;
		}

		@Override
		protected void onPostExecute(ClassInfo ret) {
			super.onPostExecute(ret);
			if (ret != null && ret.getCode() == 0) {
				User delU = null;
				// Finds the kicked user by comparing each id with the parsed login, removes it
				// from both the all list and the members list, then redraws the grid.
				for (User u : ClassData.instance().getCurClass().all) {
					if (u.getId() == Integer.parseInt(login)) {
						delU = u;
						break;
					}
				}
				ClassData.instance().getCurClass().all.remove(delU);
				ClassData.instance().getCurClass().getMembers().remove(delU);
				item.notifyDataSetChanged();
				MobclickAgent.onEvent(ClassSetingActivity.this, "classkickout");
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.class_code_text:
			// Copies the displayed class code, which was set in initUI, and offers it in a popup
			// anchored to the long-pressed view.
			String text = class_code_text.getText().toString();// 获得文本内容
			showPopupWindow(this, v, text);
			break;
		}
		return true;// 执行长按事件而不执行onclick事件，否则false
	}

	/**
	 * The popup is sized to its content as measured by WidgetController. Being focusable and
	 * outside-touchable, it closes on an outside tap, and the copy button puts the text on the
	 * clipboard and then dismisses it.
	 */
	private void showPopupWindow(Context context, View parent,
			final String text) {
		// 获取自定义布局文件popupwindow_copy的视图
		View convertView = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_copy, null);
		TextView btn = (TextView) convertView.findViewById(R.id.copy_button);
		// 创建PopupWindow实例
		final PopupWindow popupWindow = new PopupWindow(context);
		// 设置PopupWindow的背景
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// 设置PopupWindow的内容
		popupWindow.setContentView(convertView);
		// 宽度设置为内容宽度
		popupWindow.setWidth(WidgetController.getWidth(convertView));
		// 高度设置为内容高度
		popupWindow.setHeight(WidgetController.getHeight(convertView));
		// 设置PopupWindow可获得焦点
		popupWindow.setFocusable(true);
		// 设置PopupWindow点击外部时消失
		popupWindow.setOutsideTouchable(true);
		// 在长按的控件下方显示PopupWindow
		popupWindow.showAsDropDown(parent);
		// 得到popupwindow内的button事件
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// android.content.ClipboardManager requires API 11, which is why NewApi lint is
				// suppressed on this method.
				ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(text);
				popupWindow.dismiss();

			}
		});
	}

	@Override
	public int getId() {
		return 0;
	}

}

/*
 * A settings screen for a signed-in account. Every onResume it fills its views from the values
 * stored in Constant. The user can then edit the name, password and push flag and save them
 * through NetWorkTask. The server's reply comes back in onNetWorkResponse, which writes the saved
 * values to the default SharedPreferences. The screen also uploads a new avatar, checks for an app
 * update (downloading and installing the APK when one exists) and logs out. State is shared
 * between steps through fields: path links onActivityResult to TaskUploadPhoto, ischeck_version
 * and isfromseft link checkAppUpdate to CheckAppVersionTask, and pBar is shared by the DownAppTask
 * callbacks.
 */
package com.evtenia.wutong.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.base.BaseBActivity;
import com.common.base.GlobalApplication;
import com.common.util.CommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.WebActivity;
import com.evtenia.wutong.activity.bean.MsgUserInfoInteger;
import com.evtenia.wutong.activity.bean.Users;
import com.evtenia.wutong.activity.login.Login2Activity;
import com.evtenia.wutong.edittext.inputfilter.UserNameOfInputFilter;
import com.evtenia.wutong.http.RequestManager;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.model.Update;
import com.evtenia.wutong.model.UploadResult;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.AppUtils;
import com.evtenia.wutong.util.BroadcastTools;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.ImageLoaderUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SettingActivity extends BaseBActivity implements View.OnClickListener,
		INetWorkCallBack, CompoundButton.OnCheckedChangeListener{
	private TextView telephone, email;
	private EditText real_name, passwd;
	private Button ib_save , view_logout;
	private ImageView iv_photo;
	private LinearLayout setting_phone_layout;
	private View view_fankui , view_guanyu ;
	/**
	 * Mirrors the push checkbox as 1 or 0 through onCheckedChanged. The save request sends it, and
	 * a successful reply stores it under "push".
	 */
	private int isPush = 1;//默认接受推送
	private CheckBox  push;
	
	private AlertDialog mDialog;
	private ProgressDialog pBar;
	
	/**
	 * True only while an update check started from the update row is running. CheckAppVersionTask
	 * shows its "latest version" and error alerts only when this is set, and resets it when the
	 * check ends.
	 */
	private boolean isfromseft = false;
	private boolean psw_visible = false;  //密码是否可见
	
	/**
	 * Set in CheckAppVersionTask.onPreExecute and cleared in onPostExecute. While it is true,
	 * checkAppUpdate alerts instead of starting a second check.
	 */
	private boolean ischeck_version = false ;
	private boolean isDown_ing = false;
	
	/**
	 * path is the image file TaskUploadPhoto uploads, so it must be assigned before that task
	 * runs. name is the cache file name for a picked photo.
	 */
	private String path , name , password ;
	/**
	 * Both are captured when save is clicked. updatepsw is the value later stored as
	 * "login_passwd" when the server reports success.
	 */
	private String realName, updatepsw;
	private ImageButton eye_psw;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.view_content_setting_p);
		
		// Fixed once per activity instance, as the current time in milliseconds plus ".jpg". This
		// lets showResult and the upload path in onActivityResult refer to the same file.
		name = System.currentTimeMillis() + ".jpg";
		
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		telephone = (TextView) findViewById(R.id.telephone);
		email = (TextView) findViewById(R.id.email);
		real_name = (EditText) findViewById(R.id.real_name);
		passwd = (EditText) findViewById(R.id.passwd);
		push = (CheckBox) findViewById(R.id.push);
		// The listener is registered before initData runs in onResume. This way the setChecked
		// calls there also update isPush.
		push.setOnCheckedChangeListener(this);
		ib_save = (Button) findViewById(R.id.ib_saves);
		eye_psw = (ImageButton)findViewById(R.id.eye_psw);
		
		iv_photo.setOnClickListener(this);
		eye_psw.setOnClickListener(this);
		ib_save.setVisibility(View.VISIBLE);
		ib_save.setOnClickListener(this);
		
		// Input into the name field is limited by the filters from UserNameOfInputFilter.
		real_name.setFilters(UserNameOfInputFilter.inputFilter);
		findViewById(R.id.setting_email).setOnClickListener(this);
		findViewById(R.id.setting_gengxin).setOnClickListener(this);
	}

	/**
	 * Runs on every resume, so values changed elsewhere, such as the phone from
	 * UpdateTelephoneActivity, are shown on return.
	 */
	private void initData() {
		String phone = Constant.getPhone();
		if(!phone.equals("")){
			telephone.setText(phone + " [已绑定]");
		}else{
			telephone.setText("未绑定手机");
		}
		setName();
		
		String emails = Constant.getEmail();
		if(emails != null && !emails.equals(""))
			email.setText(emails);
		password = Constant.getLoginPasswd();
		// When the stored login password is the literal "weixin", the name and password fields are
		// disabled. The avatar and eye-button listeners are also removed, so those taps do
		// nothing.
		if(password.equals("weixin")){
			passwd.setEnabled(false);
			passwd.setFocusable(false);
			real_name.setEnabled(false);
			real_name.setFocusable(false);
			iv_photo.setOnClickListener(null);
			eye_psw.setOnClickListener(null);
		}
		if(password != null && !password.equals(""))
			passwd.setText(password + "");
		
		setHeadPhoto();
		
		// A stored value of 1 checks the box; any other value unchecks it.
		int is_push = Constant.getPush();
		if (is_push == 1) {
			push.setChecked(true);
		} else {
			push.setChecked(false);
		}
	}
	

	public void setName() {
		String name = Constant.getName();
		if (!name.equals("")) {	
			real_name.setText(name);
		}
		
	}
	
	/**
	 * Does nothing when no photo URL is stored. A URL containing '%' is percent-decoded first; if
	 * decoding throws, the raw string is still displayed.
	 */
	public void setHeadPhoto() {
		String photo_url = Constant.getPhoto();
		if (photo_url.length() > 0) {
			if (photo_url.contains("%")) {
				try {
					photo_url = URLDecoder.decode(photo_url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			
			ImageLoader.getInstance().displayImage(photo_url, iv_photo,ImageLoaderUtil.getDisplayImageOptions(0,160));
		}
	}
	
	/**
	 * Called from onResume, so these views are looked up and their listeners set again on every
	 * resume.
	 */
	public void initUI(){
		view_logout = (Button) findViewById(R.id.setting_logout);
		view_logout.setOnClickListener(this);
		
		setting_phone_layout = (LinearLayout) findViewById(R.id.setting_phone_layout);
		setting_phone_layout.setOnClickListener(this);
		
		view_fankui = findViewById(R.id.setting_fankui);  //反馈
		view_guanyu = findViewById(R.id.setting_guanyu); //关于
		
		view_fankui.setOnClickListener(this);
		view_guanyu.setOnClickListener(this);
	}

	// show the current data
	@Override
	public void onResume() {
		titleManager.init(this);
		super.onResume();
		initData();
		initUI();

	}
	@Override
	public void onPause() {
		super.onPause();
	}
	

	/** 处理点击事件 */
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.eye_psw:
			// HideReturnsTransformationMethod shows the password as plain text;
			// PasswordTransformationMethod masks it again.
			if(!psw_visible){  //密码不可见 让密码可见
				passwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				psw_visible = true;
			}else{
				passwd.setTransformationMethod(PasswordTransformationMethod.getInstance() );
				psw_visible = false;
			}
			break;
		case R.id.iv_photo: // 上传头像
			showPhotoDialog(this);

			break;
		case R.id.ib_saves:  //修改用户信息
			// Both values are trimmed. The request authenticates with the credentials currently
			// stored in Constant and sends the new name, password and push flag. The request id is
			// echoed back as requestType in onNetWorkResponse.
			realName = real_name.getText().toString().trim();
			updatepsw = passwd.getText().toString().trim();
			Map<String, String> map = new HashMap<String, String>();
			map.put("login", Constant.getUsername());
			map.put("passwd", Constant.getLoginPasswd());
			map.put("name", realName);
			map.put("password", updatepsw);
			map.put("push", isPush+"");
			new NetWorkTask(SettingActivity.this, UrlIds.UPDATE_USER_INFO).execute(UrlIds.UPDATE_USER_INFO, map , 1);
			break;
		case R.id.setting_guanyu:
			Intent intent_guanyu = new Intent(context,WebActivity.class);
			intent_guanyu.putExtra("url", "http://app.vendor.example/Public/misc/about.html");
			intent_guanyu.putExtra("title", "关 于");
			context.startActivity(intent_guanyu);
			context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.setting_fankui:
			Intent intent_fankui = new Intent(context,FeedbackActivity.class);
			context.startActivity(intent_fankui );
			context.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			
			break;
		case R.id.setting_gengxin:
			showToast("更新");
			// Marks this check as user-initiated so its outcome is reported by an alert.
			isfromseft = true;
			checkAppUpdate();
			break;
		case R.id.setting_logout:
			pop_logout_window();
			break;
		case R.id.setting_phone_layout:
			ActivityTools.goNextActivity(context, UpdateTelephoneActivity.class);
			break;

		default:
			break;
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 301 with a cancelled result, the upload path is built from dic and
		// pic_name, the upload starts, and the method returns early. In every other case
		// showResult decides, and a non-null bitmap uploads the images/ cache file named by name.
		if (resultCode != Activity.RESULT_OK && resultCode == Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 301:
				path = (dic + pic_name) + "_test_" + ".jpg";
				new TaskUploadPhoto().execute();
				return;
			}

		}
		Bitmap bitmap = showResult(requestCode, resultCode, data, 1, 1, name);
		if (bitmap != null) {
			path = AppUtils.getMyDefaultCacheDir("images/") + name;
			new TaskUploadPhoto().execute();
		}
	
	}
	
	/**
	 * Prevents overlapping version checks while one is in flight.
	 */
	public void checkAppUpdate(){
		if(!ischeck_version){
			new CheckAppVersionTask().execute();
		}else{
			CommonUtil.alert("正在检查更新!");
		}
	}
	
	
	/**
	 * 是否退出登录
	 * 
	 * */
	private void pop_logout_window() {

		// Builds a confirm popup. Cancel only dismisses it; confirm dismisses it and then logs
		// out.
		View view = getLayoutInflater().inflate(R.layout.view_pop_confirm,null);
		final PopupWindow popwin = BaseBActivity.createPopupWindow4panel(view,true);

		TextView pop_titile = (TextView) view.findViewById(R.id.pop_title);
		TextView pop_content = (TextView) view.findViewById(R.id.pop_content);
		Button pop_cancle = (Button) view.findViewById(R.id.pop_cancle); // 取消
		Button pop_submit = (Button) view.findViewById(R.id.pop_submit); // 确定

		pop_titile.setText("提示");
		pop_content.setText("您 确定 要退出登录?");
		pop_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popwin.dismiss();

			}
		});
		pop_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popwin.dismiss();
				logout();
			}
		});

		popwin.showAtLocation(SettingActivity.context.getWindow().getDecorView(),Gravity.CENTER, 0, 0);

	}
	
	/**
	 * Clears every stored account field first, with push set to 0 and login set to false. It then
	 * opens Login2Activity, finishes this screen and sends the "com.evtenia.wutong.finish"
	 * broadcast with 100.
	 */
	private void  logout(){
		Constant.setPhoto("");
		Constant.setUsername("");
		Constant.removeLoginPasswd();
		Constant.setRole("");
		Constant.setEmail("");
		Constant.setId(0);
		Constant.setName("");
		Constant.setPhone("");
		Constant.setSchool(0);
		Constant.setSchoolBrief(null);
		Constant.setPush(0);
		Constant.setLogin(false);
		
		ActivityTools.goNextActivity(context, Login2Activity.class);
		finish();
		BroadcastTools.sendBroadCast(this, "com.evtenia.wutong.finish", 100);
	}
	
	
	/** 安装下载的APK */
	public void installAPK(String apkPath) {
		// An ACTION_VIEW intent carrying the APK MIME type and a file Uri hands the package to the
		// system installer.
		File apkFile = new File(apkPath);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		context.startActivity(intent);

	}

	@Override
	public int getId() {
		return 10003;
	}

	@Override
	public void onNetWorkResponse(int requestType, Object response) {
		// A null response is ignored with no message, and only UPDATE_USER_INFO is handled. On
		// code 0, the name comes from the server's user object and the password is the value
		// captured at click time. commit writes synchronously before the screen finishes. Parse
		// exceptions are printed only, so the user sees no message.
		if (response != null) {
			switch (requestType) {
			case UrlIds.UPDATE_USER_INFO: // 修改用户信息
				try {
					MsgUserInfoInteger info = ModelParser
							.getObjectfromJson(response.toString(), MsgUserInfoInteger.class);
					if (info.getCode() == 0) {
						Users user = info.getUser();
						SharedPreferences settings = PreferenceManager
								.getDefaultSharedPreferences(GlobalApplication.context);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("name", user.getName());
						editor.putString("login_passwd", updatepsw);
						editor.putInt("push", isPush);
						editor.commit();

						showToast("修改成功!");
						finish();

					} else {
						String error_msg = info.getError_msg();
						showToast(error_msg + ", 修改失败!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

	}
	
	
	// ----------------------------------功能类-----------------------------------------------------------------------------
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		// Keeps isPush in step with the checkbox; the value is only sent when save is clicked.
		if(arg1){
			isPush = 1;
		}else{
			isPush = 0;
		}
	}

	/** 检查应用更新 */
	private class CheckAppVersionTask extends AsyncTask<String, Void, Update> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ischeck_version = true;
		}

		@Override
		protected Update doInBackground(String... params) {
			Update update = null;
			try {
				update = RequestManager.checkVersion();
			} catch (Exception e) {
			}
			return update;
		}

		@Override
		protected void onPostExecute(Update result) {
			super.onPostExecute(result);
			ischeck_version = false;

			if (result != null) {
				if (result.getCode() == 0) {
					if (result != null && TextUtils.isEmpty(result.getUrl())) {
						if (isfromseft) {
							CommonUtil.alert("已经是最新版本哦~");
						}
					} else {
						new DownAppTask("应用更新", result.getUrl(),
								AppUtils.getMyDefaultCacheDir("cache/") + "wutong.apk", false).execute();
					}
				} else {
					if (isfromseft) {
						CommonUtil.alert("" + result.getError_msg());
					}
				}
			} else {
				if (isfromseft) {
					CommonUtil.alert("已经是最新版本哦~");
				}
			}

			isfromseft = false;

		}

	}
	
		/** 下载应用更新 */
		class DownAppTask extends AsyncTask<String, Integer, Boolean> {
			private boolean canFocus; // 进度条是否可以取消
			private String title;
			private String downUrl;
			private String savePath;

			public DownAppTask(String title, String downUrl, String savePath,
			boolean canFocus) {
				this.title = title;
				this.downUrl = downUrl;
				this.savePath = savePath;
				this.canFocus = canFocus;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				isDown_ing = true;
	
				// pBar is created here and cleared to null in onPostExecute, so it exists only
				// while a download runs.
				pBar = new ProgressDialog(SettingActivity.context);
				pBar.setTitle(title);
				pBar.setCancelable(canFocus);
				pBar.setMessage("请稍候...");
				pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pBar.show();
			}

			@Override
			protected Boolean doInBackground(String... params) {

				try {

					File file = new File(savePath);
					if (file.exists())
						file.delete();

					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(downUrl);
					FileOutputStream fos = new FileOutputStream(savePath + ".temp");

					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					long totallength = httpEntity.getContentLength();
					InputStream is = httpEntity.getContent();
					int len = -1;
					int count = 0;
					byte[] buffer = new byte[1024 * 10];
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						count += len;
						// Percent is bytes so far over the reported content length. For example,
						// 2,560 KB read of 10,240 KB gives 0.25 × 100 = 25.
						publishProgress((int) ((count / (float) totallength) * 100));
					}
					fos.flush();
					fos.close();
					is.close();

					// 下载完成，将文件重命名为正式的文件名
					new File(savePath + ".temp").renameTo(new File(savePath));
					publishProgress(100);
					// Waits half a second after publishing 100 so the full progress bar is visible
					// before onPostExecute dismisses the dialog.
					Thread.sleep(500);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}

			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);

				// Each published value sets both the bar position and the message text, such as
				// "已下载...25%".
				pBar.setProgress(values[0]);
				pBar.setMessage("已下载..." + values[0] + "%");

			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				isDown_ing = false;
				pBar.dismiss();
				pBar = null;

				if (result) {
					installAPK(savePath);
				} else {
					CommonUtil.alert("应用更新无法下载...");
				}

			}

		}
		
		/**
		 * Uploads the file at path using the stored username and password plus the fixed argument
		 * "0". A wait dialog is shown for the duration of the upload.
		 */
		private class TaskUploadPhoto extends AsyncTask<Void, Void, UploadResult> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showWaitDialog("正在上传头像,请稍后...", true);
	
			}

			@Override
			protected UploadResult doInBackground(Void... params) {
				UploadResult result = null;
				try {
					result = RequestManager.upload_user_img(path, Constant
							.getUsername(), Constant.getLoginPasswd(), "0");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(UploadResult result) {
				super.onPostExecute(result);
				closeWaitDialog();
				// A null result means the upload call threw and gets the generic retry alert. A
				// non-zero code shows the server's error_msg instead.
				if (result != null) {
					if (result.getCode() == 0) {
						showToast("上传成功");
						String url = result.getUrl();
						// A non-empty URL is percent-decoded before it is stored. setHeadPhoto
						// then reloads the avatar from Constant, so the new image appears without
						// leaving the screen.
						if (url != null && !url.equals("")) {
							try {
								url = URLDecoder.decode(url, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						Constant.setPhoto(url);
	
						setHeadPhoto();
	
					} else {
						CommonUtil.alert("" + result.getError_msg());
					}
				} else {
					CommonUtil.alert("上传失败,请稍后重试!");
				}
			}
		}



}

/*
 * Runs the login screen, which supports account-and-password login and third-party login through
 * QQ or WeChat. Both paths end in TaskLogin, which calls RequestManager.login on a background
 * thread. When the server returns code "0", jumpOP opens the main screen that matches the stored
 * role. The bottom-sheet dialog is created when third_logo is clicked and dismissed once
 * authorization starts, so third-party login only runs after that click. The map collects profile
 * fields, and user is set on success before jumpOP reads it. Each onResume refills the avatar and
 * the last account from Constant.
 */
package com.evtenia.wutong.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.MsgUserInfo;
import com.evtenia.wutong.activity.bean.Users;
import com.evtenia.wutong.activity.main.MainActivity_C;
import com.evtenia.wutong.activity.main.MainActivity_P;
import com.evtenia.wutong.activity.main.MainActivity_T;
import com.evtenia.wutong.http.RequestManager;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.BroadcastTools;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.ImageLoaderUtil;
import com.evtenia.wutong.util.ScreenPxdpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Login2Activity extends BaseActivity implements View.OnClickListener {
   
	/**
	 * Holds the same activity as this, so the task and listeners can use it as a Context.
	 */
	private Login2Activity context = null;
	
	private View view_forget;
	private EditText view_username;
	private EditText view_password;
	private Button view_login;
	/**
	 * Set only by a successful TaskLogin and read by jumpOP, so it is null until the server
	 * answers with code "0".
	 */
	private Users user = null;
	
	private Button back;
	
	private ImageView photo;
	private RelativeLayout photo_layout;
	
	/**
	 * The third-party picker. It is recreated on every third_logo click and closed from the
	 * authorization onStart callback.
	 */
	private AlertDialog dialog;

	/**
	 * Social SDK controller shared by login, getUserInfo and onActivityResult. All three must use
	 * this instance so the SSO handlers registered in onCreate are found.
	 */
	private final UMSocialService mController = UMServiceFactory  
			.getUMSocialService("com.umeng.login");  
	
	/**
	 * Collects nickname, photoUrl, gender and, for WeChat, openid from the third-party profile.
	 * Entries from an earlier attempt stay until they are overwritten.
	 */
	private Map<String, String> map = new HashMap();
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        context = this;
        setContentView(R.layout.act_login);
        findViewById(R.id.third_logo).setOnClickListener(this);
        
        // Views must be bound before any click or onResume touches view_username.
        initUI();
        
      //添加QQ、微信平台支持  
     	addQZoneQQPlatform();  
     	// Registers the QQ, QZone and WeChat handlers with the SDK before any login(SHARE_MEDIA)
     	// call, so doOauthVerify can find them.
     	addWXPlatform();
     	  
    }  
    
    private void initUI() {
	    view_username = (EditText) findViewById(R.id.login_username);
		view_password = (EditText) findViewById(R.id.login_password);
		view_login = (Button) findViewById(R.id.login_submit);
		view_forget = findViewById(R.id.login_forget);
		view_login.setOnClickListener(this);
		view_forget.setOnClickListener(this);
	
		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(this);
		
		photo = (ImageView)findViewById(R.id.photo);
    }
      
    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // Looks up the SSO handler registered for this requestCode. Without this forwarding, the
        // QQ/WeChat authorization started in login(SHARE_MEDIA) would never reach its
        // UMAuthListener.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);  
        if(ssoHandler != null){  
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);  
        }  
    }  
    
    /**
     * Uses one appId/appKey pair for both the QQ and the QZone handler.
     */
    private void addQZoneQQPlatform(){
		// 添加QQ、QZone平台  
		String appId = "YOUR_QQ_APP_ID";  
		String appKey = "YOUR_QQ_APP_KEY";  
		// 添加QQ支持  
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);  
		qqSsoHandler.addToSocialSDK();  
		// 添加QQ空间支持  
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);  
		qZoneSsoHandler.addToSocialSDK(); 
    } 
    
    private void addWXPlatform(){
    	String appId = "YOUR_WX_APP_ID";  
    	String appSecret = "YOUR_WX_APP_SECRET";  
    	// 添加微信平台  
    	UMWXHandler wxHandler = new UMWXHandler(this,appId,appSecret);  
    	wxHandler.addToSocialSDK();  
    	  
    	// 支持微信朋友圈  
    	UMWXHandler wxCircleHandler = new UMWXHandler(this,appId,appSecret);  
    	// A second WeChat handler with the same credentials, marked as the circle target so it is
    	// registered separately from the chat handler.
    	wxCircleHandler.setToCircle(true);  
    	wxCircleHandler.addToSocialSDK();  
    }
      
    /**
     * Starts OAuth for the chosen platform. On success it passes the platform's user id to
     * getUserInfo, which fetches the profile and starts TaskLogin.
     */
    private void login(final SHARE_MEDIA platform){
      mController.doOauthVerify(Login2Activity.this, platform, new SocializeListeners.UMAuthListener() {  
            @Override  
            public void onStart(SHARE_MEDIA platform) {  
                System.out.println("start:  platform:" + platform.toString());  
      			// Closes the picker as soon as the SDK reports the start of authorization. This
      			// relies on dialog having been created by the third_logo click.
      			dialog.dismiss();
            }  
     
            @Override  
            public void onError(SocializeException e, SHARE_MEDIA platform) {  
                //输出错误日志  
                System.out.println("授权错误");  
                e.printStackTrace();  
            }  
           
            @Override  
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
            	
            	// The id key depends on the platform: SINA uses "uid", while QQ and WEIXIN use
            	// "openid". Any other platform keeps the empty string.
            	String openid = "";  
	        	if(platform == SHARE_MEDIA.SINA)  
	        		openid = value.getString("uid");  
	    		else if(platform == SHARE_MEDIA.QQ)  
	    			openid = value.getString("openid"); 
	    		else if(platform == SHARE_MEDIA.WEIXIN)  
	    			openid = value.getString("openid");
	            //取到用户ID  
            	String uid = value.getString("uid");
                System.out.println("open id is " + openid); 
                //判断用户ID是否为空  
                if(!TextUtils.isEmpty(uid)){
                   getUserInfo(platform,openid);  
                }else{  
                    Toast.makeText(Login2Activity.this, "授权失败...", Toast.LENGTH_SHORT).show();  
                }  
            }  
            @Override  
            public void onCancel(SHARE_MEDIA platform) {}  
          }); 
    }
    
    /**
     * Fetches the profile for the authorized platform and turns it into the four-argument
     * TaskLogin (head URL, nickname, identity, third-party flag).
     */
    private void getUserInfo(final SHARE_MEDIA platform,final String openids) {  
     	mController.getPlatformInfo(Login2Activity.this, platform, new SocializeListeners.UMDataListener() {  
            @Override  
            public void onStart() {

            }  
            @Override  
            public void onComplete(int status, Map<String, Object> info) {
          	  String nickname = "", openid = "", headimgurl = "";
                if (info != null) {  
                    System.out.println("success is " + info.toString());
                    
                    System.out.println("openid is " + openid);
				    // For QQ, the identity comes from the auth bundle passed in as openids. For
				    // WeChat, it is read from the profile's own "openid" entry.
				    if(platform == SHARE_MEDIA.QQ){
				   	  openid = openids;
				   	  nickname = info.get("screen_name").toString();
				   	  map.put("nickname", info.get("screen_name").toString());
				   	  headimgurl = info.get("profile_image_url").toString();
				   	  map.put("photoUrl", info.get("profile_image_url").toString());
				   	  // Maps the gender text: "男" becomes "1", and any other value becomes "2".
				   	  map.put("gender", info.get("gender").toString().equals("男") ? "1" : "2");
				     }else if(platform == SHARE_MEDIA.WEIXIN){
					   nickname = info.get("nickname").toString();
				   	   map.put("nickname", info.get("nickname").toString());
				   	   headimgurl = info.get("headimgurl").toString();
				   	   map.put("photoUrl", info.get("headimgurl").toString());
				   	   openid = info.get("openid").toString();
				   	   map.put("openid", info.get("openid").toString());
					}
				    // Runs whenever info is non-null, even for a platform matched by neither
				    // branch. In that case head, name and identity are all empty strings.
				    new TaskLogin(headimgurl, nickname, openid, true).execute();
                }  
            }  
        });  
   }  
      
    /**
     * Downloads the image at info's "profile_image_url" on a background thread. The decoded bitmap
     * reaches onPostExecute, which only calls super.
     */
    public static void set(final Context context, final Map<String, Object> info) {  
        new AsyncTask<String, Void, Bitmap>() {  
            @Override  
            protected Bitmap doInBackground(String... parms) {  
         	   Bitmap bitmap;
                try {  
                    URL url = new URL(parms[0]);  
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
                    conn.setConnectTimeout(5000);  
                    conn.setReadTimeout(5000);  
                    conn.setDoInput(true);  
                    conn.setUseCaches(false);  
                    conn.connect();  
                    
                    int code = conn.getResponseCode();  
                    // A 200 response decodes the stream. Any other status falls back to the
                    // bundled icon, and URL or IO errors (including the 5-second timeouts) give
                    // null.
                    if (code == 200) {
                        InputStream inputStream = conn.getInputStream();  
                        bitmap = BitmapFactory.decodeStream(inputStream); 
                    } else {
                    	bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon); 
                    }  
                } catch (MalformedURLException e) {  
                    e.printStackTrace();
                    bitmap = null;
                } catch (IOException e) {  
                    e.printStackTrace();  
                    bitmap = null;
                }
                return bitmap;
            }  
            @Override  
            protected void onPostExecute(Bitmap result) {  
                super.onPostExecute(result);  
            }  
        }.execute(info.get("profile_image_url").toString());  
    } 
	  
	@Override
	protected void onPause() {
		super.onPause();
		// Page end and pause are paired with the onPageStart/onResume calls below, so analytics
		// can time this page.
		MobclickAgent.onPageEnd("登陆页面");
	    MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("登陆页面");
		MobclickAgent.onResume(this);
		
		photo_layout = (RelativeLayout)findViewById(R.id.photo_layout);
		// Changes the existing LayoutParams object in place so the avatar area is two fifths of
		// the screen height. For example, a 1920-pixel screen gives 1920*2/5 = 768.
		LinearLayout.LayoutParams params  = (android.widget.LinearLayout.LayoutParams) photo_layout.getLayoutParams();
		params.height = ScreenPxdpUtils.getScreenHeight(this)*2/5;
		
		String photoUrl=  Constant.getLastLoginHead();
		// A head URL containing "%" is treated as percent-encoded and decoded as UTF-8 first. If
		// decoding fails, the raw string is kept.
		if (photoUrl.contains("%")) {
			try {
				photoUrl = URLDecoder.decode(photoUrl, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		ImageLoader.getInstance().displayImage(photoUrl, photo,ImageLoaderUtil.getDisplayImageOptions(R.drawable.head_default, 160));
		
		String user_name =  Constant.getLastLoginAccount() ;
	    Pattern emailer = Pattern.compile("^(\\w+((-\\w+)|(\\.\\w+))*)\\+\\w+((-\\w+)|(\\.\\w+))*\\@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$"); 
		Matcher isEmail = emailer.matcher(user_name);
		boolean flag_email =  isEmail.matches();
		// Matches 11-digit numbers that start with 13x, 15x where x is not 4, or 18 followed by 0
		// or 5–9.
		Pattern phoner = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");  
		Matcher isPhone = phoner.matcher(user_name);  
		boolean flag_phone =  isPhone.matches();
	   	 // Leaves the field blank when the stored account is 32 characters long, or 28 characters
	   	 // long and neither an email nor a phone number by the two patterns. Any other account is
	   	 // shown.
	   	 if(user_name.length() == 32 || (user_name.length() == 28 && !flag_email && !flag_phone)){
	   		 view_username.setText("");
	   	 }else{
	   		view_username.setText(user_name);
	   	 }
	}
	
	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.login_submit:
			login();
			break;
		case R.id.back:
			// Going back returns to Login1Activity and finishes this screen, the same as the
			// hardware back key in onKeyDown.
			ActivityTools.goNextActivity(Login2Activity.this, Login1Activity.class);
			this.finish();
			break;
		case R.id.login_forget:
			Intent intent_forget = new Intent(context, ForgetPWDActivity.class);
			next(intent_forget);
			break;
		case R.id.third_logo:
			dialog = new AlertDialog.Builder(Login2Activity.this).create();
			dialog.show();
			// setContentView is called after show(), so the dialog's window exists and
			// findViewById can find the three views below.
			dialog.setContentView(R.layout.thrid_login);
			// Tapping the empty area above the sheet dismisses the picker.
			dialog.findViewById(R.id.empty_view).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
				
			});
			
			dialog.findViewById(R.id.third_login_qq).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					login(SHARE_MEDIA.QQ);
					
				}
				
			});
			
			dialog.findViewById(R.id.third_login_wx).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					login(SHARE_MEDIA.WEIXIN); 
				}
				
			});
			
			WindowManager windowManager = getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Stretches the dialog to the full display width and pins it to the bottom edge, so it
            // behaves as a bottom sheet.
            lp.width = display.getWidth();//设置宽度为屏幕的宽度
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setGravity(Gravity.BOTTOM);//设置位置
			break;
		default:
			break;
		}

	}

	/**
	 * Checks the trimmed username, then the trimmed password. The first empty one shows an alert,
	 * gets focus and stops the submit.
	 */
	private void login() {
		CommonUtil.hideCurrActivitySoftInput(context);

		String username = view_username.getText().toString().trim();
		if (TextUtils.isEmpty(username)) {
			CommonUtil.alert("用户名 不能为空!");
			view_username.requestFocus();
			return;
		}

		String password = view_password.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			CommonUtil.alert("密码 不能为空!");
			view_password.requestFocus();
			return;
		}
		// 后续提交登陆
		new TaskLogin(username, password).execute();
	}

	/**
	 * Runs either login request depending on which constructor was used. The flag is only set by
	 * the third-party constructor, so the two-argument form always takes the password path.
	 */
	private class TaskLogin extends AsyncTask<Void, Void, MsgUserInfo> {

		private String username;
		private String password;
		private String head;
		private String name;
		private String identity;
		private boolean isThreeParty;

		public TaskLogin(String username, String password) {
			this.username = username;
			this.password = password;
		}
		
		public TaskLogin(String head, String name, String identity, boolean isThreeParty){
			this.head = head;
			this.name = name;
			this.identity = identity;
			this.isThreeParty = isThreeParty;
		}
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The wait dialog is closed in both onPostExecute and onCancelled, so it does not stay
			// on screen whichever way the task ends.
			showWaitDialog("正在登录,请稍后...", true);
		}

		@Override
		protected MsgUserInfo doInBackground(Void... params) {
			if(isThreeParty){
				try {
					// Any exception is printed and turns into a null result, which onPostExecute
					// reports as a network failure.
					return RequestManager.login(head, name,identity, Login2Activity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}else{
				try {
					return RequestManager.login(username, password);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
	
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			closeWaitDialog();
		}

		@Override
		protected void onPostExecute(MsgUserInfo result) {
			super.onPostExecute(result);
			closeWaitDialog();

			if (result != null) {
				Log.e("DEBUG", "Login.onPostExecute:" + result.getCode());
				Log.e("DEBUG", "Login.onPostExecute:" + result.getError_msg());

				// Only code "0" counts as success. Any other code shows the server's error_msg.
				if ("0".equals(result.getCode())) {
					user = result.getUser();
					jumpOP();
				} else {
					CommonUtil.alert("" + result.getError_msg());
				}

			} else {
				CommonUtil.alert("登录失败,请检查网络!");
				
			}

		}

	}

	/**
	 * Routes by the stored role: "3", "2" and "1" open the C, P and T main screens, log a matching
	 * analytics event and finish. Role "0" shows nothing and stays on this screen, and any other
	 * role alerts and finishes.
	 */
	private void jumpOP() {
		// 跳转
		String role = Constant.getRole();
		if ("3".equals(role)) {
			Intent intent = new Intent(context, MainActivity_C.class);
			next(intent);
			MobclickAgent.onEvent(this, "clogin");
			this.finish();
		}else if ("2".equals(role)) {
			Intent intent = new Intent(context, MainActivity_P.class);
			next(intent);
			MobclickAgent.onEvent(this, "plogin");
			this.finish();
		}
		else if ("1".equals(role)) {
			Intent intent = new Intent(context, MainActivity_T.class);
			next(intent);
			MobclickAgent.onEvent(this, "tlogin");
			this.finish();
		} 
		else if (!"0".equals(role)) {
			CommonUtil.alert("无法判断身份!");
			finish();
		}
		// Runs for every role, after any finish() call, because finish() does not return early. It
		// saves the user's small head URL with the username, which onResume reads back as the last
		// login.
		Constant.setLastLoginAccount(user.getHeadsmallurl(),Constant.getUsername());
		// Sends a broadcast on "com.evtenia.wutong.finish" with the value 104 after login
		// completes.
		BroadcastTools.sendBroadCast(Login2Activity.this, "com.evtenia.wutong.finish", 104);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Intercepts back so it opens Login1Activity instead of only closing this activity.
		// Returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityTools.goNextActivity(Login2Activity.this, Login1Activity.class);
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

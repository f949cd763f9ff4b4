/*
 * Wraps each server call the app makes in a static method that returns only once the reply text is
 * back. Every method first asks DeviceUtil whether a network is available and throws
 * CommonException when it is not. It then builds a new field list that starts with the shared
 * nameValuePairs, posts it with HttpUtils.requestByPost (file uploads go through UploadTool.post
 * as form fields plus a file), and passes the reply text to ModelParser with the model class it
 * expects. A null or empty reply always becomes a CommonException instead of a null result. The
 * login, register, reset and role methods also write the returned account into the default
 * SharedPreferences and into Constant, and setrole reads back the username that the openid login
 * stored in Constant.
 */
package com.evtenia.wutong.http;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.common.base.GlobalApplication;
import com.evtenia.wutong.activity.bean.MsgUserInfo;
import com.evtenia.wutong.activity.bean.Users;
import com.evtenia.wutong.activity.bean.schoolbrief;
import com.evtenia.wutong.activity.login.WXRegisteredActivity;
import com.evtenia.wutong.exception.CommonException;
import com.evtenia.wutong.model.Address;
import com.evtenia.wutong.model.AddressList;
import com.evtenia.wutong.model.Chat;
import com.evtenia.wutong.model.ChatMessageList;
import com.evtenia.wutong.model.ClassList;
import com.evtenia.wutong.model.EnrollData;
import com.evtenia.wutong.model.LocationList;
import com.evtenia.wutong.model.MembersList;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.model.PostImg;
import com.evtenia.wutong.model.PostImgInfo;
import com.evtenia.wutong.model.PosterList;
import com.evtenia.wutong.model.Resp;
import com.evtenia.wutong.model.SessionList;
import com.evtenia.wutong.model.Update;
import com.evtenia.wutong.model.UploadResult;
import com.evtenia.wutong.model.User;
import com.evtenia.wutong.model.UserInfo;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.net.UrlStrings;
import com.evtenia.wutong.util.Constant;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestManager {
	/**
	 * Base fields that go at the head of every form request. Each method copies them into its own
	 * list with addAll and never appends to this list, so fields from one call never reach a later
	 * call. This class only reads the list.
	 */
	public static List<NameValuePair> nameValuePairs= new ArrayList<NameValuePair>(32);
	
	/**
	 * Posts the number under the single key "phone" to USER_GETSMS and returns the parsed Resp
	 * unchanged, so the caller must read its code to learn whether the server accepted it. No
	 * local state is touched.
	 */
	public static Resp getMobileVerify(String mobile) throws CommonException, IllegalStateException, Exception {
		// The connectivity check runs before anything else is built, so an offline device fails at
		// once with the message "network not set up, please set up the network" and no request is
		// attempted.
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			// The capacity of 32 only sizes the backing array. The list grows past it if more
			// fields are added, so it puts no limit on field count.
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("phone", mobile));
			String result = mHttpUtils.requestByPost(RequestUrls.USER_GETSMS, nameValue);
			// A null reply and an empty string both count as a failed fetch ("abnormal data from
			// server"). Any other text, even text that is not valid JSON, goes on to the parser.
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result, Resp.class);
			}
		}
	}

	/**
	 * reg_with_phone picks how the account is identified. When true, the phone and the token held
	 * in user_ are sent; when false, only the email is sent. Role, nickname (under "name"),
	 * password and the registration id from Constant go out in both cases. On success the account
	 * is saved to preferences and the login flag is set.
	 */
	public static MsgUserInfo register(User user_, boolean reg_with_phone) throws CommonException,
			IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			if (reg_with_phone) {
				nameValue.add(new BasicNameValuePair("phone", user_.getPhone()));
				nameValue.add(new BasicNameValuePair("token", user_.getToken()));
			} else {
				nameValue.add(new BasicNameValuePair("email", user_.getEmail()));
			}
			
			nameValue.add(new BasicNameValuePair("role", user_.getRole()));
			nameValue.add(new BasicNameValuePair("name", user_.getNickname()));
			nameValue.add(new BasicNameValuePair("password", user_.getPassword()));
			nameValue.add(new BasicNameValuePair("registrationId",Constant.getRegistrationId()));
			String result = mHttpUtils.requestByPost(RequestUrls.USER_REGISTER, nameValue);
			// Stays null only if the parser yields null. In that case the login flag is cleared
			// and null is returned to the caller.
			MsgUserInfo userinfo = null;
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				userinfo = ModelParser.getObjectfromJson(result, MsgUserInfo.class);
				if (null != userinfo) {
					Users user = userinfo.getUser();
					// Success needs both a user object and the code "0". Anything else clears the
					// login flag, but the parsed object is still returned so the caller can read
					// the server's code.
					if (null != user && "0".equals(userinfo.getCode())) {
						SharedPreferences settings = PreferenceManager
								.getDefaultSharedPreferences(GlobalApplication.context);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("id", user.getId());
						editor.putString("role", user.getRole());
						// The stored username is the one the caller put in user_, not a server
						// value. Email, phone and name come from the server's copy of the account.
						editor.putString("username", user_.getUsername());
						editor.putString("email", user.getEmail());
						editor.putString("phone", user.getPhone());
						// The caller's password is saved exactly as given under "login_passwd".
						// The server reply is not used for it.
						editor.putString("login_passwd", user_.getPassword());
						editor.putString("name", user.getName());
						editor.putInt("push", user.getPush());
						String photo = user.getHeadsmallurl();
						if (null != photo) {
							photo = URLDecoder.decode(photo);
							editor.putString("photo", photo);
						}
						int school = user.getSchool();
						editor.putInt("school", school);
						// With no school summary, the three school keys are reset to "" and -1.
						// This keeps the values of a previously stored account from staying under
						// the new one.
						schoolbrief s_ = user.getSchoolbrief();
						if (null == s_) {
							editor.putString("school_name", "");
							editor.putInt("school_id", -1);
							editor.putString("school_code", "");
						} else {
							editor.putString("school_name", s_.getName());
							editor.putInt("school_id", s_.getId());
							editor.putString("school_code", s_.getCode());
						}
						// commit writes all the keys together and returns only after the write.
						// The login flag is raised only after that.
						editor.commit();
						Constant.setLogin(true);
					} else {
						Constant.setLogin(false);
					}
				} else {
					Constant.setLogin(false);
				}

			}
			return userinfo;
		}
	}

	/**
	 * Signs in with a name and password sent under "login" and "passwd", which differ from the
	 * "username"/"password" keys most other endpoints use. The registration id goes along too. On
	 * success it saves the same preference keys as register, with the username argument stored as
	 * "username".
	 */
	public static MsgUserInfo login(String username, String password)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("login", username));
			nameValue.add(new BasicNameValuePair("passwd", password));
			nameValue.add(new BasicNameValuePair("registrationId",Constant.getRegistrationId()));
			String result = mHttpUtils.requestByPost(RequestUrls.USER_LOGIN,
					nameValue);
			MsgUserInfo userinfo = null;
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				userinfo = ModelParser.getObjectfromJson(result,
						MsgUserInfo.class);
				if(null != userinfo){
					// Here the code is checked before the user. A code other than "0" clears the
					// login flag. A code of "0" with no user object changes neither the
					// preferences nor the flag.
					if("0".equals(userinfo.getCode())){
						Users user = userinfo.getUser();
						if(null != user){
							SharedPreferences settings = PreferenceManager
									.getDefaultSharedPreferences(GlobalApplication.context);
							SharedPreferences.Editor editor = settings.edit();
							editor.putInt("id", user.getId());
							editor.putString("role", user.getRole());
							editor.putString("username", username);
							editor.putString("email", user.getEmail());
							editor.putString("phone", user.getPhone());
							// The password argument is stored as given, so a later caller reading
							// "login_passwd" gets exactly what was typed at sign-in.
							editor.putString("login_passwd", password);
							editor.putString("name", user.getName());
							editor.putInt("push", user.getPush());
							String photo = user.getHeadsmallurl();
							if (null != photo) {
								photo = URLDecoder.decode(photo);
								editor.putString("photo", photo);
							}
							int school = user.getSchool();
							editor.putInt("school", school);
							schoolbrief s_ = user.getSchoolbrief();
							if (null == s_) {
								editor.putString("school_name", "");
								editor.putInt("school_id", -1);
								editor.putString("school_code", "");
							} else {
								editor.putString("school_name", s_.getName());
								editor.putInt("school_id", s_.getId());
								editor.putString("school_code", s_.getCode());
							}
							editor.commit();
							Constant.setLogin(true);
						}
					}else{
						Constant.setLogin(false);
					}
				}else{
					Constant.setLogin(false);
				}
				
			}
			return userinfo;
		}
	}

	/**
	 * Signs in through USER_WXLOGIN using the openid (sent as "identity"), the display name and
	 * the head image URL. The context is used only to open WXRegisteredActivity. On success the
	 * server's wx_id becomes the stored username, and the fixed marker "weixin" becomes the
	 * password both in preferences and in Constant.
	 */
	public static MsgUserInfo login(String head,String name,String openid, Context context) throws CommonException,
			IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("identity", openid));
			nameValue.add(new BasicNameValuePair("name", name));
			nameValue.add(new BasicNameValuePair("head", head));
			nameValue.add(new BasicNameValuePair("registrationId",Constant.getRegistrationId()));
			String result = mHttpUtils.requestByPost(RequestUrls.USER_WXLOGIN,
					nameValue);
			MsgUserInfo userinfo = null;
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				userinfo = ModelParser.getObjectfromJson(result,
						MsgUserInfo.class);
				if(null != userinfo){
					if("0".equals(userinfo.getCode())){
						Users user = userinfo.getUser();
						if(null != user){
							// A returned role of "0" opens WXRegisteredActivity with the nickname,
							// openid and head URL the caller passed in. startActivity does not
							// wait for that screen, so the method goes on to store the account,
							// sets logged-in and returns as usual.
							if(user.getRole().equals("0") && result != null && !"".equals(result)){
								Intent intent = new Intent();
								intent.setClass(context, WXRegisteredActivity.class);
								intent.putExtra("nickname", name);   
								intent.putExtra("openid", openid); 
								intent.putExtra("headimgurl", head); 
								context.startActivity(intent);
							}
							SharedPreferences settings = PreferenceManager
									.getDefaultSharedPreferences(GlobalApplication.context);
							SharedPreferences.Editor editor = settings.edit();
							editor.putInt("id", user.getId());
							editor.putString("role", user.getRole());
							// The server's wx_id fills both "username" and "openid". The login
							// password is the constant "weixin", which setrole sends back as
							// "passwd", so the two strings must stay the same.
							editor.putString("username", user.getWx_id());
							editor.putString("openid", user.getWx_id());
							// Unlike the password login, the full head URL is stored without
							// decoding, and no email, phone or school keys are written. Values
							// left over from an earlier account stay under those keys.
							editor.putString("photo", user.getHeadurl());
							editor.putString("login_passwd", "weixin");
							editor.putString("name", user.getName());
							editor.putInt("push", user.getPush());
							editor.commit();
							Constant.setLogin(true);
							// Constant gets the head URL passed in by the caller rather than the
							// server's, plus the marker password and the wx_id username. setrole
							// later reads that username through Constant.getUsername().
							Constant.setPhoto(head);
							Constant.setLoginPasswd("weixin");
							Constant.setUsername(user.getWx_id());
						}
					}else{
						Constant.setLogin(false);
					}
				}else{
					Constant.setLogin(false);
				}
				
			}
			return userinfo;
		}
	}
	
	/**
	 * Sets the account role through USER_WXLOGIN_SET_ROLE. It sends login as
	 * Constant.getUsername() and passwd as "weixin", so it only matches an account signed in with
	 * the openid login above, and it must run after that login. On success only the role and
	 * school keys are rewritten; id, name and photo keep their earlier values.
	 */
	public static MsgUserInfo setrole(String role)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("role", role));
			nameValue.add(new BasicNameValuePair("login", Constant.getUsername()));
			nameValue.add(new BasicNameValuePair("passwd","weixin"));
			String result = mHttpUtils.requestByPost(RequestUrls.USER_WXLOGIN_SET_ROLE,
					nameValue);
			MsgUserInfo userinfo = null;
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				userinfo = ModelParser.getObjectfromJson(result,
						MsgUserInfo.class);
				if(null != userinfo){
					if("0".equals(userinfo.getCode())){
						Users user = userinfo.getUser();
						if(null != user){
							SharedPreferences settings = PreferenceManager
									.getDefaultSharedPreferences(GlobalApplication.context);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString("role", user.getRole());
							int school = user.getSchool();
							editor.putInt("school", school);
							schoolbrief s_ = user.getSchoolbrief();
							if (null == s_) {
								editor.putString("school_name", "");
								editor.putInt("school_id", -1);
								editor.putString("school_code", "");
							} else {
								editor.putString("school_name", s_.getName());
								editor.putInt("school_id", s_.getId());
								editor.putString("school_code", s_.getCode());
							}
							editor.commit();
							// Constant gets the role that was requested, while preferences get the
							// role the server returned. The two differ if the server answers with
							// another role.
							Constant.setRole(role);
						}
					}else{
						// A refused role change clears the login flag, the same way a failed login
						// does.
						Constant.setLogin(false);
					}
				}else{
					Constant.setLogin(false);
				}
				
			}
			return userinfo;
		}
	}

	/**
	 * Sends username, oldpass and newpass. On a zero code only the password cached in Constant is
	 * replaced. The "login_passwd" preference is not rewritten here, so it keeps the old password
	 * until the next sign-in saves one.
	 */
	public static UserInfo modifyPassword(String username, String oldPassword,
			String newPassword) throws CommonException,
			IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("oldpass", oldPassword));
			nameValue.add(new BasicNameValuePair("newpass", newPassword));
			String result = mHttpUtils.requestByPost(
					RequestUrls.USER_CHANGEPWD, nameValue);
			UserInfo userinfo = null;
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				userinfo = ModelParser.getObjectfromJson(result, UserInfo.class);
				if(null != userinfo){
					// Success means a zero code. Any other code leaves the cached password
					// unchanged, and the parsed object is returned either way.
					if ("0".equals(userinfo.getCode())
							|| userinfo.getCode() == 0) {
						Constant.setLoginPasswd(newPassword);
					}
				}
				
			}
			return userinfo;
		}
	}

	/**
	 * Sets a new password using the token from the earlier verification step, and signs the user
	 * in when it succeeds. username must not be null, because contains is called on it before
	 * anything is sent.
	 */
	public static MsgUserInfo forgetPassword(String username, String password,
			String token) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {

			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			if (username.contains("@")) {
				nameValue.add(new BasicNameValuePair("email",username));
			} else
				nameValue.add(new BasicNameValuePair("phone",username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("token", token));
			String result = mHttpUtils.requestByPost(RequestUrls.USER_RESETPSW,
					nameValue);
			MsgUserInfo userinfo = null;
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				userinfo = ModelParser.getObjectfromJson(result,
						MsgUserInfo.class);
				if(null != userinfo){
					Users user = userinfo.getUser();
					if (null != user && "0".equals(userinfo.getCode())) {
						SharedPreferences settings = PreferenceManager
								.getDefaultSharedPreferences(GlobalApplication.context);
						SharedPreferences.Editor editor = settings.edit();
						editor.putInt("id", user.getId());
						editor.putString("role", user.getRole());
						// On success the identifier the caller typed becomes "username" and the
						// new password becomes "login_passwd", so the account is signed in at
						// once. "push" is not written here, so its earlier value stays.
						editor.putString("username", username);
						editor.putString("email", user.getEmail());
						editor.putString("phone", user.getPhone());
						editor.putString("login_passwd", password);
						editor.putString("name", user.getName());
						String photo = user.getHeadsmallurl();
						if (null != photo) {
							photo = URLDecoder.decode(photo);
							editor.putString("photo", photo);
						}
						int school = user.getSchool();
						editor.putInt("school", school);
						schoolbrief s_ = user.getSchoolbrief();
						if (null == s_) {
							editor.putString("school_name", "");
							editor.putInt("school_id", -1);
							editor.putString("school_code", "");
						} else {
							editor.putString("school_name", s_.getName());
							editor.putInt("school_id", s_.getId());
							editor.putString("school_code", s_.getCode());
						}
						editor.commit();
						// A rejected reset neither sets nor clears the login flag; only a success
						// sets it.
						Constant.setLogin(true);
					}
				}
			}
			return userinfo;
		}
	}

	/**
	 * Fetches the account's profile with the given credentials and returns it. It writes no local
	 * state.
	 */
	public static UserInfo getUserInfo(String username, String password)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			String result = mHttpUtils.requestByPost(
					RequestUrls.USER_GET_INFO, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result,
						UserInfo.class);
			}
		}
	}

	/**
	 * Sends a new display name under "name". The returned UserInfo is handed back as is, and the
	 * stored "name" preference is not updated here.
	 */
	public static UserInfo setUserInfo(String username, String password,
			String nickname) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("name", nickname));
			String result = mHttpUtils.requestByPost(
					RequestUrls.USER_SET_INFO, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result,
						UserInfo.class);
			}
		}
	}

	/**
	 * Uploads a local image file to the UPLOAD_PHOTO address taken from UrlStrings instead of
	 * RequestUrls. A null path is refused with "upload file does not exist". A path to a missing
	 * file is not refused, because File.length() gives 0 for it and that zero size is what is
	 * sent.
	 */
	public static UploadResult upload_user_img(String filePath,
			String username, String password, String id) throws CommonException,
			IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			Map<String, String> formParams = new HashMap<String, String>();
			if (null != filePath) {
				File photoFile = new File(filePath);
				long total = photoFile.length();
				// The file name and credentials are percent-encoded as UTF-8 under "freewifi-"
				// keys; for example "my photo.jpg" becomes "my+photo.jpg". Note the login keys
				// here are "freewifi-login" and "freewifi-passwd".
				formParams.put("freewifi-filename",
						URLEncoder.encode(photoFile.getName(), "UTF-8"));
				formParams.put("freewifi-login",
						URLEncoder.encode(username, "UTF-8"));
				formParams.put("freewifi-passwd",
						URLEncoder.encode(password, "UTF-8"));
				UploadTool tool = new UploadTool();
				// After the field map, UploadTool.post gets 0, then the file length twice, then
				// null where chat_sendImg passes its progress listener, and last the caller's id.
				String result = tool.post(
						UrlStrings.getUrl(UrlIds.UPLOAD_PHOTO), filePath,
						formParams, 0, total, total, null, id);
				if (null == result || "".equals(result)) {
					throw new CommonException("服务器获取数据异常");
				} else {
					return ModelParser.getObjectfromJson(result,
							UploadResult.class);
				}
			} else
				throw new CommonException("上传文件不存在");

		}
	}

	/**
	 * Sends an image id under "imgid" together with the credentials. No file is transferred, and
	 * the reply is returned as a plain Resp.
	 */
	public static Resp setUser_Img(String username, String password,
			String imgid) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("imgid", imgid));
			String result = mHttpUtils.requestByPost(
					RequestUrls.USER_SET_HEAD_IMG, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result, Resp.class);
			}
		}
	}

	/**
	 * Sends the coordinates exactly as the caller formatted them. The longitude key is spelled
	 * "longtitude", and changing that spelling changes the field the request carries.
	 */
	public static Resp uploadBabyLocation(String username, String password,
			String longtitude, String latitude) throws CommonException,
			IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("longtitude", longtitude));
			nameValue.add(new BasicNameValuePair("latitude", latitude));
			String result = mHttpUtils.requestByPost(
					RequestUrls.LOCATION_UPDATEPOS, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result, Resp.class);
			}
		}
	}

	/**
	 * Reads positions back for the given account as a LocationList. Nothing is cached locally.
	 */
	public static LocationList getBabyLocation(String username, String password)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			String result = mHttpUtils.requestByPost(
					RequestUrls.LOCATION_GETPOS, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result,
						LocationList.class);
			}
		}
	}

	/**
	 * The parent's credentials go out as username and password, with the child identifier and a
	 * token beside them. Success or failure is carried only in the returned Resp.
	 */
	public static Resp addBaby(String parent, String password, String child,
			String token) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", parent));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("child", child));
			nameValue.add(new BasicNameValuePair("token", token));
			String result = mHttpUtils.requestByPost(
					RequestUrls.PARENT_ADDBABY, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result, Resp.class);
			}
		}
	}

	/**
	 * Same fields as addBaby but without a token, posted to PARENT_DELBABY.
	 */
	public static Resp delBaby(String parent, String password, String child)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", parent));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("child", child));
			String result = mHttpUtils.requestByPost(
					RequestUrls.PARENT_DELBABY, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result, Resp.class);
			}
		}
	}

	/**
	 * The reply is parsed as UserInfo, not as a list model, so callers read the children from
	 * UserInfo's fields.
	 */
	public static UserInfo getBabyList(String parent, String password)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", parent));
			nameValue.add(new BasicNameValuePair("password", password));
			String result = mHttpUtils.requestByPost(
					RequestUrls.PARENT_BABYLIST, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result,
						UserInfo.class);
			}
		}
	}

	/**
	 * Sends a token with the credentials to BABY_TOKEN and returns the Resp for the caller to
	 * check.
	 */
	public static Resp babyBindPassword(String username, String password,
			String token) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("token", token));
			String result = mHttpUtils.requestByPost(RequestUrls.BABY_TOKEN,
					nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result, Resp.class);
			}
		}
	}

	/**
	 * The shenfenzheng argument is sent under the key "token", not under its own name, next to the
	 * enroll value. The reply is parsed as EnrollData.
	 */
	public static EnrollData babyCheckEnroll(String username, String password,
			String enroll, String shenfenzheng) throws CommonException,
			IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("enroll", enroll));
			nameValue.add(new BasicNameValuePair("token", shenfenzheng));
			String result = mHttpUtils.requestByPost(
					RequestUrls.BABY_CHECKENROLL, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result,
						EnrollData.class);
			}
		}
	}

	/**
	 * Posts the enroll value with the credentials to BABY_BINDENROLL. Unlike babyCheckEnroll, no
	 * token is sent.
	 */
	public static Resp babyBindEnroll(String username, String password,
			String enroll) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {

			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("enroll", enroll));
			String result = mHttpUtils.requestByPost(
					RequestUrls.BABY_BINDENROLL, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result, Resp.class);
			}
		}
	}

	/**
	 * The class identifier is sent under the key "class". The result is only a Resp, so the caller
	 * refetches the class list to see the change.
	 */
	public static Resp teacherAddClassInfo(String username, String password,
			String classId) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("class", classId));
			String result = mHttpUtils.requestByPost(
					RequestUrls.TEACHER_ADD_CLASS, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result, Resp.class);
			}
		}
	}

	/**
	 * Mirror of teacherAddClassInfo with the same "class" key, posted to TEACHER_DEL_CLASS.
	 */
	public static Resp teacherDelClassInfo(String username, String password,
			String classId) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("class", classId));
			String result = mHttpUtils.requestByPost(
					RequestUrls.TEACHER_DEL_CLASS, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result, Resp.class);
			}
		}
	}

	/**
	 * Posts to TEACHER_INSTALL_CLASS and parses the reply as a ClassList. teacherClassList below
	 * instead parses into UserInfo.
	 */
	public static ClassList teacherChooseClassInfo(String username,
			String password) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			String result = mHttpUtils.requestByPost(
					RequestUrls.TEACHER_INSTALL_CLASS, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result,
						ClassList.class);
			}
		}
	}

	/**
	 * Returns the teacher's classes inside a UserInfo object, with the same reply handling as
	 * getBabyList.
	 */
	public static UserInfo teacherClassList(String username, String password)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			String result = mHttpUtils.requestByPost(
					RequestUrls.TEACHER_CLASS_LIST, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result,
						UserInfo.class);
			}
		}
	}

	/**
	 * postid is passed through as a string and decides which posts the server returns. The result
	 * is a PosterList.
	 */
	public static PosterList blackboardList(String username, String password,
			String postid) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("postid", postid));
			String result = mHttpUtils.requestByPost(
					RequestUrls.BLACKBOARD_MSGLIST, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result,
						PosterList.class);
			}
		}
	}

	/**
	 * Lists the account's chat sessions as a SessionList using only the credentials.
	 */
	public static SessionList allChatSession(String username, String password)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {

			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			String result = mHttpUtils.requestByPost(
					RequestUrls.CHAT_CHATS, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result,
						SessionList.class);
			}
		}
	}

	/**
	 * Uploads a chat image with progress reporting through the given listener. Unlike the other
	 * uploads, the session and credentials go out without URL encoding, and the file name is built
	 * from the path text instead of from File.getName().
	 */
	public static UploadResult chat_sendImg(String filePath, String username,
			String password, String sessionId,
			CustomFileEntity.ProgressListener listener, String id)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			Map<String, String> formParams = new HashMap<String, String>();
			if (null != filePath) {
				File photoFile = new File(filePath);
				long total = photoFile.length();
				formParams.put("freewifi-session", sessionId);
				formParams.put("freewifi-login", username);
				formParams.put("freewifi-passwd", password);
				String path = filePath;
				path = path.substring((path.lastIndexOf("/") + 1));
				if (path.contains("@")) {
					path = path.replace("@", "");
				}
				formParams.put("freewifi-filename", path);
				UploadTool tool = new UploadTool();
				String result = tool.post(RequestUrls.CHAT_SEND_IMG, filePath,
						formParams, 0, total, total, listener, id);
				if (null == result || "".equals(result)) {
					throw new CommonException("服务器获取数据异常");
				} else {
					return ModelParser.getObjectfromJson(result,
							UploadResult.class);
				}
			} else
				throw new CommonException("上传文件不存在");

		}
	}

	/**
	 * Same upload flow as upload_user_img, but the credential keys are "freewifi-username" and
	 * "freewifi-password". Key names differ from endpoint to endpoint and must be kept as each
	 * method has them.
	 */
	public static UploadResult blackboard_postImg(String filePath,
			String username, String password, String id)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			Map<String, String> formParams = new HashMap<String, String>();
			if (null != filePath) {
				File photoFile = new File(filePath);
				long total = photoFile.length();
				formParams.put("freewifi-filename",
						URLEncoder.encode(photoFile.getName(), "UTF-8"));
				formParams.put("freewifi-username",
						URLEncoder.encode(username, "UTF-8"));
				formParams.put("freewifi-password",
						URLEncoder.encode(password, "UTF-8"));
				UploadTool tool = new UploadTool();
				String result = tool.post(RequestUrls.BLACKBOARD_POST_IMG,
						filePath, formParams, 0, total, total, null, id);
				if (null == result || "".equals(result)) {
					throw new CommonException("服务器获取数据异常");
				} else {
					return ModelParser.getObjectfromJson(result,
							UploadResult.class);
				}
			} else
				throw new CommonException("上传文件不存在");

		}
	}

	/**
	 * Fetches a session's messages from CHAT_CHATMSG, starting from the msgid the caller gives.
	 */
	public static ChatMessageList chatMsgBySsionId(String username,
			String password, String session, String msgid)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {

			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("session", session));
			nameValue.add(new BasicNameValuePair("msgid", msgid));
			String result = mHttpUtils.requestByPost(
					RequestUrls.CHAT_CHATMSG, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result,
						ChatMessageList.class);
			}
		}
	}

	/**
	 * Same fields as chatMsgBySsionId, but msgid is always "0" and the request goes to
	 * CHAT_MESSAGES instead.
	 */
	public static ChatMessageList chatMsgBySsionId_new(String username,
			String password, String sessionid) throws CommonException,
			IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {

			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("session", sessionid));
			nameValue.add(new BasicNameValuePair("msgid", "0"));
			String result = mHttpUtils.requestByPost(
					RequestUrls.CHAT_MESSAGES, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result,
						ChatMessageList.class);
			}
		}
	}

	/**
	 * top, block and notify are passed through as the caller's strings. This method does not check
	 * their values.
	 */
	public static Resp setChatOpion(String username, String password,
			String session, String top, String block, String notify)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("session", session));
			nameValue.add(new BasicNameValuePair("top", top));
			nameValue.add(new BasicNameValuePair("block", block));
			nameValue.add(new BasicNameValuePair("notify", notify));
			String result = mHttpUtils.requestByPost(
					RequestUrls.CHAT_OPTION, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result, Resp.class);
			}
		}
	}

	/**
	 * Posts a text message to one session and returns the bare Resp.
	 */
	public static Resp chat_sendText(String username, String password,
			String session, String message) throws CommonException,
			IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("session", session));
			nameValue.add(new BasicNameValuePair("message", message));
			String result = mHttpUtils.requestByPost(
					RequestUrls.CHAT_SEND_MSG, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result, Resp.class);
			}
		}
	}

	/**
	 * Lists the members of one session as a MembersList.
	 */
	public static MembersList chat_members(String username,
			String password, String session) throws CommonException,
			IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {

			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("session", session));
			String result = mHttpUtils.requestByPost(
					RequestUrls.CHAT_MEMBERS, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result,
						MembersList.class);
			}
		}
	}

	/**
	 * Sends a message that refers to an image by id, so no file data travels in this request.
	 */
	public static Resp send_img_message(String username, String password,
			String sessionid, String imgid) throws CommonException,
			IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("session", sessionid));
			nameValue.add(new BasicNameValuePair("imgid", imgid));
			String result = mHttpUtils.requestByPost(
					RequestUrls.CHAT_SEND_IMG_MSG, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result, Resp.class);
			}
		}
	}

	/**
	 * Uploads an image with an invitation. inviteid goes out unencoded while the credentials are
	 * encoded, and no "freewifi-filename" field is added. The reply is parsed as a Chat.
	 */
	public static Chat chat_img_invite(String filePath, String username,
			String password, String inviteid, String id)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			Map<String, String> formParams = new HashMap<String, String>();
			if (null != filePath) {
				File photoFile = new File(filePath);
				long total = photoFile.length();
				formParams.put("freewifi-inviteid", inviteid);
				formParams.put("freewifi-username",
						URLEncoder.encode(username, "UTF-8"));
				formParams.put("freewifi-password",
						URLEncoder.encode(password, "UTF-8"));
				UploadTool tool = new UploadTool();
				String result = tool.post(RequestUrls.CHAT_IMG_INVITE,
						filePath, formParams, 0, total, total, null, id);
				if (null == result || "".equals(result)) {
					throw new CommonException("服务器获取数据异常");
				} else {
					return ModelParser.getObjectfromJson(result,
							Chat.class);
				}
			} else
				throw new CommonException("上传文件不存在");
		}
	}

	/**
	 * blackboardlist and imglist are each sent as a single string, so the caller must build
	 * whatever joined format they carry.
	 */
	public static Resp black_board_post_msg(String username, String password,
			String title, String message, String blackboardlist, String imglist)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("blackboardlist",
					blackboardlist));
			nameValue.add(new BasicNameValuePair("title", title));
			nameValue.add(new BasicNameValuePair("message", message));
			nameValue.add(new BasicNameValuePair("imglist", imglist));
			String result = mHttpUtils.requestByPost(
					RequestUrls.BLACKBOARD_POST_MSG, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result, Resp.class);
			}
		}
	}

	/**
	 * Same fields as black_board_post_msg, with postid added first to pick the post being edited.
	 * The request goes to BLACKBOARD_UPDATE_MSG.
	 */
	public static Resp black_board_update_msg(String postid, String username,
			String password, String title, String message,
			String blackboardlist, String imglist) throws CommonException,
			IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("postid", postid));
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("blackboardlist",
					blackboardlist));
			nameValue.add(new BasicNameValuePair("title", title));
			nameValue.add(new BasicNameValuePair("message", message));
			nameValue.add(new BasicNameValuePair("imglist", imglist));
			String result = mHttpUtils.requestByPost(
					RequestUrls.BLACKBOARD_UPDATE_MSG, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result, Resp.class);
			}
		}
	}

	/**
	 * Text version of chat_img_invite. The message goes in as a plain form field and the reply is
	 * parsed as a Chat.
	 */
	public static Chat chat_text_invite(String username, String password,
			String inviteid, String message) throws CommonException,
			IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("inviteid", inviteid));
			nameValue.add(new BasicNameValuePair("message", message));
			String result = mHttpUtils.requestByPost(
					RequestUrls.CHAT_INVITE, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result, Chat.class);
			}
		}
	}

	/**
	 * Posts the enroll value with the credentials to BABY_REPORT_ERROR and returns the bare Resp.
	 */
	public static Resp babyReportError(String username, String password,
			String enroll) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("enroll", enroll));
			String result = mHttpUtils.requestByPost(
					RequestUrls.BABY_REPORT_ERROR, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result, Resp.class);
			}
		}
	}

	/**
	 * Returns the account's saved addresses as an AddressList.
	 */
	public static AddressList locationAddressList(String username,
			String password) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			String result = mHttpUtils.requestByPost(
					RequestUrls.LOCATION_ADDRESSES, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result,
						AddressList.class);
			}
		}
	}

	/**
	 * Removes one address chosen by posid. Success shows only in the returned Resp.
	 */
	public static Resp locationDelAddress(String username, String password,
			String posid) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("posid", posid));
			String result = mHttpUtils.requestByPost(
					RequestUrls.LOCATION_DEL_ADDRESS, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result, Resp.class);
			}
		}
	}

	/**
	 * A null address is refused with "parameter error" before any request is made. The network
	 * check comes first, so an offline device reports the network message even when the address is
	 * null.
	 */
	public static Resp locationUpdateAddress(String username, String password,
			Address adress) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else if (adress == null) {
			throw new CommonException("参数错误");
		}
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(nameValuePairs);
		nameValue.add(new BasicNameValuePair("username", username));
		nameValue.add(new BasicNameValuePair("password", password));
		// Each Address field is copied into its own form key, and longitude again uses the
		// "longtitude" spelling.
		nameValue.add(new BasicNameValuePair("posid", adress.getPosid()));
		nameValue.add(new BasicNameValuePair("address", adress.getAddress()));
		nameValue.add(new BasicNameValuePair("longtitude",
				adress.getLongtitude()));
		nameValue
				.add(new BasicNameValuePair("latitude", adress.getLatitude()));
		String result = mHttpUtils.requestByPost(
				RequestUrls.LOCATION_UPDATE_ADDRESS, nameValue);
		if (null == result || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		} else {
			return ModelParser.getObjectfromJson(result, Resp.class);
		}
	}
	/**
	 * Reads the installed package's versionCode and versionName through PackageManager, which is
	 * why NameNotFoundException is declared. Both are sent as strings; for example, code 12
	 * becomes "12", and a null versionName becomes the text "null". The "type" field is always the
	 * constant "2".
	 */
	public static Update checkVersion() throws CommonException, IllegalStateException,
	Exception, PackageManager.NameNotFoundException {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			PackageInfo info = GlobalApplication.context
					.getPackageManager().getPackageInfo(
							GlobalApplication.context.getPackageName(), 0);
			nameValue.add(new BasicNameValuePair("version_code", ""+ info.versionCode));
			nameValue.add(new BasicNameValuePair("version", ""+ info.versionName));
			nameValue.add(new BasicNameValuePair("type", "2"));
			String result = mHttpUtils.requestByPost(
					RequestUrls.COMMON_CHECK_VERSION, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result,
						Update.class);
			}
		}
}
	/**
	 * Sends feedback text using the "login"/"passwd" credential keys, as the password login does,
	 * rather than "username"/"password".
	 */
	public static Resp feedback(String username, String password,
			String feedback) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("login", username));
			nameValue.add(new BasicNameValuePair("passwd", password));
			nameValue.add(new BasicNameValuePair("feedback", feedback));
			String result = mHttpUtils.requestByPost(
					RequestUrls.COMMON_FEEDBACK, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result, Resp.class);
			}
		}
	}
	/**
	 * Fetches image details for a session through CHAT_IMG_POSTIMGINFO and returns them as
	 * PostImgInfo.
	 */
	public static PostImgInfo postImgInfo(String username,
			String password, String session) throws CommonException,
			IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			HttpUtils mHttpUtils = new HttpUtils();
			List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
			nameValue.addAll(nameValuePairs);
			nameValue.add(new BasicNameValuePair("username", username));
			nameValue.add(new BasicNameValuePair("password", password));
			nameValue.add(new BasicNameValuePair("session", session));
			String result = mHttpUtils.requestByPost(
					RequestUrls.CHAT_IMG_POSTIMGINFO, nameValue);
			if (null == result || "".equals(result)) {
				throw new CommonException("服务器获取数据异常");
			} else {
				return ModelParser.getObjectfromJson(result,
						PostImgInfo.class);
			}
		}
	}

	/**
	 * Uploads an image tied to a session, a message and an image id. All six fields are
	 * percent-encoded, so session, msgid and imgid must not be null. Here imgid is also passed as
	 * UploadTool's last argument, where other uploads pass a separate id.
	 */
	public static PostImg postImg(String filePath, String username,
			String password, String session, String msgid, String imgid)
			throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			Map<String, String> formParams = new HashMap<String, String>();
			if (null != filePath) {
				File photoFile = new File(filePath);
				long total = photoFile.length();
				formParams.put("freewifi-filename",
						URLEncoder.encode(photoFile.getName(), "UTF-8"));
				formParams.put("freewifi-username",
						URLEncoder.encode(username, "UTF-8"));
				formParams.put("freewifi-password",
						URLEncoder.encode(password, "UTF-8"));
				formParams.put("freewifi-session",
						URLEncoder.encode(session, "UTF-8"));
				formParams.put("freewifi-msgid",
						URLEncoder.encode(msgid, "UTF-8"));
				formParams.put("freewifi-imgid",
						URLEncoder.encode(imgid, "UTF-8"));
				UploadTool tool = new UploadTool();
				String result = tool
						.post(RequestUrls.CHAT_IMG_POSTIMG, filePath,
								formParams, 0, total, total, null, imgid);
				if (null == result || "".equals(result)) {
					throw new CommonException("服务器获取数据异常");
				} else {
					return ModelParser.getObjectfromJson(result,
							PostImg.class);
				}
			} else
				throw new CommonException("上传文件不存在");

		}
	}

	/**
	 * Uploads an audio file to a session. The length string goes under "freewifi-audiolen", and
	 * the credential keys are "freewifi-login" and "freewifi-passwd".
	 */
	public static UploadResult upload_sendaudio(String filePath,
			String username, String password, String session, String timelong,
			String id) throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			Map<String, String> formParams = new HashMap<String, String>();
			if (null != filePath) {
				File soundFile = new File(filePath);
				long total = soundFile.length();
				formParams.put("freewifi-filename",
						URLEncoder.encode(soundFile.getName(), "UTF-8"));
				formParams.put("freewifi-login",
						URLEncoder.encode(username, "UTF-8"));
				formParams.put("freewifi-passwd",
						URLEncoder.encode(password, "UTF-8"));
				formParams.put("freewifi-session",
						URLEncoder.encode(session, "UTF-8"));
				formParams.put("freewifi-audiolen",
						URLEncoder.encode(timelong, "UTF-8"));
				UploadTool tool = new UploadTool();
				String result = tool
						.post(RequestUrls.CHAT_SEND_AUDIO, filePath,
								formParams, 0, total, total, null, id);
				if (null == result || "".equals(result)) {
					throw new CommonException("服务器获取数据异常");
				} else {
					return ModelParser.getObjectfromJson(result,
							UploadResult.class);
				}
			} else
				throw new CommonException("上传文件不存在");
		}
	}

	/**
	 * Uploads audio with an invitation. Compared with upload_sendaudio, the length key is
	 * "freewifi-time" and the credential keys are "freewifi-username" and "freewifi-password".
	 */
	public static UploadResult upload_audioinvite(String filePath,
			String username, String password, String inviteid,
			String timelong, String id) throws CommonException,
			IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		} else {
			Map<String, String> formParams = new HashMap<String, String>();
			if (null != filePath) {
				File soundFile = new File(filePath);
				long total = soundFile.length();
				formParams.put("freewifi-filename",
						URLEncoder.encode(soundFile.getName(), "UTF-8"));
				formParams.put("freewifi-username",
						URLEncoder.encode(username, "UTF-8"));
				formParams.put("freewifi-password",
						URLEncoder.encode(password, "UTF-8"));
				formParams.put("freewifi-inviteid",
						URLEncoder.encode(inviteid, "UTF-8"));
				formParams.put("freewifi-time",
						URLEncoder.encode(timelong, "UTF-8"));
				UploadTool tool = new UploadTool();
				String result = tool.post(RequestUrls.CHAT_AUDIO_INVITE,
						filePath, formParams, 0, total, total, null, id);
				if (null == result || "".equals(result)) {
					throw new CommonException("服务器获取数据异常");
				} else {
					return ModelParser.getObjectfromJson(result,
							UploadResult.class);
				}
			} else
				throw new CommonException("上传文件不存在");
		}
	}
}

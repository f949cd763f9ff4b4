/*
 * Static wrappers for the homework-reminder server. Each builds form parameters, posts them,
 * rejects a null or empty reply with a CommonException and maps the JSON reply to a model class
 * through ModelParser. Requests sent through HttpUtils start from a copy of
 * RequestManager.nameValuePairs, so the device pairs that DeviceUtil.initDevice adds ride along
 * with every such call and must be loaded first. File uploads go through UploadTool with
 * freewifi-prefixed form fields instead. All methods except getList1 and getScheduleList first
 * check connectivity with DeviceUtil.isNetworkAvailable on GlobalApplication.context.
 */
package com.evtenia.wutong.http;

import com.common.base.GlobalApplication;
import com.evtenia.wutong.exception.CommonException;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.model.Resp;
import com.evtenia.wutong.model.UploadUtils;
import com.evtenia.wutong.model.remind.PostAudioResult;
import com.evtenia.wutong.model.remind.PostImageResult;
import com.evtenia.wutong.model.remind.Remind;
import com.evtenia.wutong.model.remind.RemindInfo;
import com.evtenia.wutong.model.remind.RemindList;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.net.UrlStrings;
import com.evtenia.wutong.util.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no state; every method is static and creates a fresh HttpUtils or UploadTool for each
 * call.
 */
public class HomeworkManager {

	/**
	 * Uploads an image file with progress reporting. A null path throws before any I/O, while a
	 * path to a missing file is not rejected here and yields length 0 from File.length().
	 */
	public static PostImageResult post_image(String file, String login, String passwd,
			CustomFileEntity.ProgressListener listener, String remind) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		Map<String, String> formParams = new HashMap<String, String>();
		File _file = null;
		if (file != null) {
			_file = new File(file);
		} else {
			throw new CommonException("上传文件不存在");
		}
		long totalLen = _file.length();
		formParams.put("freewifi-login", login);
		formParams.put("freewifi-passwd", passwd);
		// The server file name is the text after the last slash, so /sdcard/a/b.jpg gives b.jpg; a
		// path with no slash is sent whole, because lastIndexOf returns -1 and the substring
		// starts at 0.
		formParams.put("freewifi-filename", file.substring(file.lastIndexOf("/") + 1));
		UploadTool tool = new UploadTool();
		// Credentials travel as form fields of the upload, and the device pairs from
		// RequestManager are not passed to this call.
		String result = tool.post(RequestUrls.HW_POST_IMAGE, file, formParams, 0L, totalLen, totalLen, listener, remind);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result, PostImageResult.class);
	}
	
	/**
	 * Overload that sends no file bytes itself: it posts the file's name and the usage value, with
	 * the device pairs and credentials, to the UPLOAD_ALI URL and parses the reply as UploadUtils.
	 * file must be non-null, since its name is cut out with substring.
	 */
	public static UploadUtils post_image(String file, String login, String passwd,String path) throws Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		HttpUtils mHttpUtils = new HttpUtils();
		// A new list is filled on each call, so adding call-specific pairs never changes the
		// shared RequestManager list; the other request methods rely on the same rule.
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login",login));
		nameValue.add(new BasicNameValuePair("passwd",passwd));
		nameValue.add(new BasicNameValuePair("file",file.substring(file.lastIndexOf("/") + 1)+""));
		nameValue.add(new BasicNameValuePair("usage",path));
		String result=mHttpUtils.requestByPost(UrlStrings.getUrl(UrlIds.UPLOAD_ALI),nameValue);
		System.out.println("send audio result is " + result);
		
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result, UploadUtils.class);
	}

	/**
	 * Audio counterpart of the first post_image, with the same null-path check, file-name rule and
	 * reply check, but posted to HW_POST_AUDIO and parsed as PostAudioResult.
	 */
	public static PostAudioResult upload_sendaudio(String audio,String login,String passwd,String length, String remind, CustomFileEntity.ProgressListener listener) throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		Map<String, String> formParams = new HashMap<String, String>();
		File _file = null;
		if (audio != null) {
			_file = new File(audio);
		} else {
			throw new CommonException("上传文件不存在");
		}
		long totalLen = _file.length();
		formParams.put("freewifi-login", login);
		formParams.put("freewifi-passwd", passwd);
		formParams.put("freewifi-filename", audio.substring(audio.lastIndexOf("/") + 1));
		UploadTool tool = new UploadTool();
			
		String result = tool.post(RequestUrls.HW_POST_AUDIO , audio,formParams,0L, totalLen, totalLen, listener, remind);
			
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result, PostAudioResult.class);
	}
	
	/**
	 * Posts the viewed and remark values for one reminder id; the ints are sent as decimal
	 * strings, so viewed 1 becomes "1".
	 */
	public static Resp remark(String login, String pass, int remind, int viewed, int remark) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", login));
		nameValue.add(new BasicNameValuePair("passwd", pass));
		nameValue.add(new BasicNameValuePair("remind", remind + ""));
		nameValue.add(new BasicNameValuePair("viewed", viewed + ""));
		nameValue.add(new BasicNameValuePair("remark", remark + ""));
		String result = mHttpUtils.requestByPost(RequestUrls.HW_REMARK, nameValue);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result, Resp.class);
	}

	/**
	 * Fetches one reminder by its id, sent under the key remind, and parses it as RemindInfo.
	 */
	public static RemindInfo get(String login, String pass, int remid) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", login));
		nameValue.add(new BasicNameValuePair("passwd", pass));
		nameValue.add(new BasicNameValuePair("remind", remid + ""));
		String result = mHttpUtils.requestByPost(RequestUrls.HW_GETREMIND, nameValue);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result, RemindInfo.class);
	}

	/**
	 * Creates or edits a reminder depending on its id. An id above 0 switches to HW_EDITREMIND and
	 * adds the id as remind, while 0 or a negative id posts to HW_NEWREMIND with no remind pair.
	 */
	public static RemindInfo updateRemind(String login, String pass, Remind rem) throws CommonException,
			IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		String url = RequestUrls.HW_NEWREMIND;
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		if (rem.getId() > 0) {
			url = RequestUrls.HW_EDITREMIND;
			nameValue.add(new BasicNameValuePair("remind", rem.getId() + ""));
		} 
		
		nameValue.add(new BasicNameValuePair("login", login));
		nameValue.add(new BasicNameValuePair("passwd", pass));
		nameValue.add(new BasicNameValuePair("message", rem.getMessage()));
		// classlist and userlist are always sent, as text serialized by
		// ModelParser.getStringfromObject.
		nameValue.add(new BasicNameValuePair("classlist", ModelParser.getStringfromObject(rem.getClasslist())));
		nameValue.add(new BasicNameValuePair("userlist", ModelParser.getStringfromObject(rem.getUserlist())));
		// The audio fields are sent only when an audio id is set, and the length then goes with
		// it; imgid and schedule are likewise left out when null.
		if (rem.getAudioid()!=null){
			nameValue.add(new BasicNameValuePair("audioid", rem.getAudioid()));
			nameValue.add(new BasicNameValuePair("audiolen", rem.getAudiolen()+""));
		}
		if (rem.getImgid()!=null)
			nameValue.add(new BasicNameValuePair("imgid", ModelParser.getStringfromObject(rem.getImgid())));
		
		if (rem.getSchedule() !=null)
			nameValue.add(new BasicNameValuePair("schedule", rem.getSchedule()));
		String result = mHttpUtils.requestByPost(url, nameValue);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result, RemindInfo.class);
	}

	public static Resp cancelRemind(String login, String pass, int remid) throws CommonException, IllegalStateException,
			Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", login));
		nameValue.add(new BasicNameValuePair("passwd", pass));
		nameValue.add(new BasicNameValuePair("remind", remid + ""));
		String result = mHttpUtils.requestByPost(RequestUrls.HW_CANCELREMIND, nameValue);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result, Resp.class);
	}
	
	/**
	 * Lists reminders for one class, and old selects the history endpoint. Unlike remark or get,
	 * the credentials come from Constant rather than from parameters.
	 */
	public static RemindList getClass(int remid, int classid,boolean old) throws CommonException,
	IllegalStateException, Exception{
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		String url=RequestUrls.HW_CLASSLIST;
		if (old)
			url=RequestUrls.HW_CLASSHISTORYLIST;
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", Constant.getUsername()));
		nameValue.add(new BasicNameValuePair("passwd", Constant.getLoginPasswd()));
		nameValue.add(new BasicNameValuePair("class", classid+""));
		nameValue.add(new BasicNameValuePair("remind", remid + ""));
		String result = mHttpUtils.requestByPost(url, nameValue);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result, RemindList.class);
	}

	/**
	 * Lists new reminders, or old ones when old is true, with the id sent as remind and the
	 * credentials taken from Constant.
	 */
	public static RemindList getList(int id, boolean old) throws CommonException,
			IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		String url = RequestUrls.HW_NEWLIST;
		if (old)
			url = RequestUrls.HW_OLDLIST;
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", Constant.getUsername()));
		nameValue.add(new BasicNameValuePair("passwd", Constant.getLoginPasswd()));
		nameValue.add(new BasicNameValuePair("remind", String.valueOf(id)));
		String result = mHttpUtils.requestByPost(url, nameValue);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result, RemindList.class);
	}
	
	/**
	 * Sends the same request as getList but without the connectivity check, so no CommonException
	 * for a missing network is raised here.
	 */
	public static RemindList getList1(int id, boolean old) throws CommonException,
	IllegalStateException, Exception {
		String url = RequestUrls.HW_NEWLIST;
		if (old)
			url = RequestUrls.HW_OLDLIST;
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", Constant.getUsername()));
		nameValue.add(new BasicNameValuePair("passwd", Constant.getLoginPasswd()));
		nameValue.add(new BasicNameValuePair("remind", String.valueOf(id)));
		String result = mHttpUtils.requestByPost(url, nameValue);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result, RemindList.class);
	}
	
	/**
	 * Fetches the schedule list with the stored credentials and no connectivity check, and parses
	 * the reply as RemindList like the other lists.
	 */
	public static RemindList getScheduleList() throws CommonException,
	IllegalStateException, Exception {
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", Constant.getUsername()));
		nameValue.add(new BasicNameValuePair("passwd", Constant.getLoginPasswd()));
		String result = mHttpUtils.requestByPost(RequestUrls.HW_SCHEDULELIST, nameValue);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return ModelParser.getObjectfromJson(result, RemindList.class);
	}
	
	/**
	 * The whole reply body must be a decimal integer, or Integer.parseInt throws
	 * NumberFormatException; for example "3" returns 3, while a JSON body throws.
	 */
	public static int Flag() throws CommonException, IllegalStateException, Exception {
		if (!DeviceUtil.isNetworkAvailable(GlobalApplication.context)) {
			throw new CommonException("网络没有设置，请设置网络");
		}
		HttpUtils mHttpUtils = new HttpUtils();
		List<NameValuePair> nameValue = new ArrayList<NameValuePair>(32);
		nameValue.addAll(RequestManager.nameValuePairs);
		nameValue.add(new BasicNameValuePair("login", Constant.getUsername()));
		nameValue.add(new BasicNameValuePair("passwd", Constant.getLoginPasswd()));
		String result = mHttpUtils.requestByPost(RequestUrls.HW_UPDATE_FLAG, nameValue);
		if (result == null || "".equals(result)) {
			throw new CommonException("服务器获取数据异常");
		}
		return Integer.parseInt(result);
	}
}

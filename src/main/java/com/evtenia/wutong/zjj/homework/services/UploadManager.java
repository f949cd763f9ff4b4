/*
 * Runs a background upload loop as an Android service: it takes the next queued record from
 * UploadDB.uploadTable, posts its path and usage to the app server to get an OSS bucket, object
 * key and id, then uploads the local file to that OSS object. Each step reports its outcome
 * through tryDealUploadState, which picks the next step, so the loop runs as a chain of callbacks
 * and short sleeper threads rather than a single loop. The records in uploadInfo and
 * fileUploadResult are shared between steps and must be set in that order. Results go out as
 * package-local broadcasts carrying the record, and a completed upload refreshes the static
 * path-to-id map.
 */
package com.evtenia.wutong.zjj.homework.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.AccessControlList;
import com.aliyun.mbaas.oss.model.OSSException;
import com.aliyun.mbaas.oss.model.TokenGenerator;
import com.aliyun.mbaas.oss.storage.OSSBucket;
import com.aliyun.mbaas.oss.storage.OSSFile;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evtenia.wutong.net.NetWorkConnector;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.net.UrlStrings;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.zjj.constants.Urls;
import com.evtenia.wutong.zjj.database.UploadDB;
import com.evtenia.wutong.zjj.entities.results.FileUploadResult;
import com.evtenia.wutong.zjj.homework.publish.upload.entities.UploadInfo;
import com.evtenia.wutong.zjj.utils.GsonUtils;
import com.evtenia.wutong.zjj.utils.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class UploadManager extends Service {
	
	/**
	 * Set to 1 in onCreate and -1 in onDestroy, and stays 0 until the service is first created.
	 */
	public static int STATUS = 0;
	
	public static Handler handler = new Handler();
	
	/**
	 * Filled from UploadDB.uploadTable.queryAll() and read through getId, so it maps a file path
	 * to the server id; entries are only added, never removed.
	 */
	public static final Map<String, String> idMap = new HashMap<String, String>();
	public static final Map<String, String> errorIdMap = new HashMap<String, String>();
	
	
	/**
	 * 上传流程的各个状态
	 */
	private static enum UploadState {
		/**
		 * 开始处理下一个待上传的文件
		 */
		NULL,
		/**
		 * 没有待上传的文件
		 */
		NONE,
		/**
		 * 文件信息上传成功，即从服务器获取OSS上传信息成功
		 */
		FileUploadSuccess,
		/**
		 * 文件信息上传失败，即从服务器获取OSS上传信息失败
		 */
		FileUploadFailure,
		/**
		 * 存放文件的OSS上传进度状态
		 */
		AliyunProgress,
		/**
		 * 存放文件的OSS上传成功
		 */
		AliyunSuccess,
		/**
		 * 存放文件的OSS上传失败
		 */
		AliyunFailure
		;
	}
	
	/**
	 * Record being processed in the current cycle; set by fileUpload and then read by aliyun and
	 * by every broadcast, so it must be set before any later state is handled.
	 */
	private UploadInfo uploadInfo;
	/**
	 * Server reply for uploadInfo; aliyun takes the bucket, object and content type from it, so it
	 * is only valid after FileUploadSuccess.
	 */
	private FileUploadResult fileUploadResult;
	
	private Intent broadcastData;
	
	/**
	 * Set in onDestroy so that pending callbacks and sleeper threads stop the chain instead of
	 * starting another cycle.
	 */
	private volatile boolean destroyed = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
		STATUS = 1;
		// Loads the ids of uploads already stored before the first cycle starts, so getId works at
		// once.
		queryAllIds();
		tryDealUploadState(UploadState.NULL);
	}
	
	private void fileUpload() {
		uploadInfo = UploadDB.uploadTable.read();
		// An empty queue moves to NONE, which polls again after 5 seconds; a record whose id is
		// "-1" stops the service instead.
		if (uploadInfo == null) {
			tryDealUploadState(UploadState.NONE);
			return;
		}else{
			if ("-1".equals(uploadInfo.id)) {
				stopSelf();
				return;
			}
		}
		// The request is posted to the static handler and not sent directly, because this method
		// is also called from sleeper threads.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				RequestParams params = new RequestParams();
				params.put("login", Constant.getUsername());
				params.put("passwd", Constant.getLoginPasswd());
				params.put("file", uploadInfo.filePath);
				params.put("usage", uploadInfo.usage);
				HttpClientUtils.post(Urls.fileUpload(), params, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String resp = new String(responseBody);
						// Renames the key so Gson can map it to the FileUploadResult field
						// ContentType, since a hyphen cannot appear in a Java field name.
						resp = resp.replace("Content-Type", "ContentType");
						fileUploadResult = GsonUtils.fromJson(resp, FileUploadResult.class);
						// A reply missing id, bucket or object cannot drive an OSS upload, so it
						// is treated like a network failure and retried after 2 seconds.
						if (fileUploadResult == null || fileUploadResult.id == null
								|| fileUploadResult.bucket == null || fileUploadResult.object == null) {
							tryDealUploadState(UploadState.FileUploadFailure);
							return;
						}
						// Stores the server id on the record before the OSS upload starts, so it
						// is persisted even if that upload fails.
						uploadInfo.id = fileUploadResult.id;
						UploadDB.uploadTable.update(uploadInfo);
						tryDealUploadState(UploadState.FileUploadSuccess);
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						if (error != null)
							error.printStackTrace();
						tryDealUploadState(UploadState.FileUploadFailure);
					}
				});
			}
		});
		
	}
	
	private void aliyun() {
		OSSBucket ossBucket = new OSSBucket(fileUploadResult.bucket);
		ossBucket.setBucketACL(AccessControlList.PRIVATE);
		ossBucket.setBucketHostId("oss-cn-beijing.aliyuncs.com");
		// Each OSS request is signed by the app server: the method, date, type and resource go out
		// in a blocking request, and the token comes back only when the reply's code is 0. Any
		// other code, or a reply that does not parse, returns an empty token.
		ossBucket.setBucketTokenGen(new TokenGenerator() {
			@Override
			public String generateToken(String httpMethod, String md5, String type, String date, String ossHeaders,
					String resource) {
				NetWorkConnector manager = NetWorkConnector.getNetWorkConnector();
				Map<String, String> myReuestParams = new HashMap<String, String>();
				myReuestParams.put("method", httpMethod);
				myReuestParams.put("date", date);
				myReuestParams.put("type", type);
				myReuestParams.put("resource", resource);
				Object obj = manager.sendRequest(UrlIds.FILE_GETTOKEN, 1, UrlStrings.getUrl(UrlIds.FILE_GETTOKEN), myReuestParams);
				try {
					JSONObject anaJson = new JSONObject((String) obj);
					int code = anaJson.getInt("code");
					if (code == 0) {
						String token = anaJson.getString("token");
						return token;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "";
			}
		});
		
		String uploadObject = fileUploadResult.object;
		OSSFile ossFile = new OSSFile(ossBucket, uploadObject);
		String uploadFilePath = uploadInfo.filePath;
		String uploadContentType = fileUploadResult.ContentType;
		ossFile.setUploadFilePath(uploadFilePath, uploadContentType);
		// Asks the OSS client to check the upload against an MD5 of the file.
		ossFile.enableUploadCheckMd5sum();
		ossFile.uploadInBackground(new SaveCallback() {

			@Override
			public void onProgress(String objectKey, final int byteCount, final int totalSize) {
				uploadInfo.byteCount = byteCount;
				uploadInfo.totalSize = totalSize;
				// Each progress callback saves byteCount and totalSize to the database before
				// broadcasting, so the stored record always holds the latest progress.
				UploadDB.uploadTable.update(uploadInfo);
				tryDealUploadState(UploadState.AliyunProgress);
			}

			@Override
			public void onSuccess(final String objectKey) {
				System.out.println("阿里云上传成功: " + objectKey);
				uploadInfo.isCompleted = 1;
				UploadDB.uploadTable.update(uploadInfo);
				// Reloads the id map now that this record is complete, so getId can return its id.
				queryAllIds();
				tryDealUploadState(UploadState.AliyunSuccess);
			}

			@Override
			public void onFailure(final String objectKey, OSSException ossException) {
				if (ossException != null)
					ossException.printStackTrace();
				System.out.println("阿里云上传失败: " + objectKey);
				tryDealUploadState(UploadState.AliyunFailure);
			}
		});
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public static final String SUCCESS_ACTION = "UPLOAD_SUCCESS_ACTION";
	
	public static final String FAILURE_ACTION = "UPLOAD_FAILURE_ACTION";
	
	public static final String PROGRESS_ACTION = "UPLOAD_PROGRESS_ACTION";
	
	public static String getProgressAction(){
		return PROGRESS_ACTION;
	}
	
	/**
	 * Central dispatcher: every step reports its result here and the switch chooses the next step.
	 * Success recurses straight into NULL; both failure states broadcast and then retry NULL after
	 * 2 seconds on a new thread; an empty queue waits 5 seconds. Broadcasts are limited to this
	 * app's package.
	 */
	private void tryDealUploadState(UploadState state) {
		if (destroyed) {
			return;
		}
		switch (state) {
		case NONE: {
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1000 * 5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					tryDealUploadState(UploadState.NULL);
				};
			}.start();
			break;
		}
		case NULL: {
			fileUpload();
			break;
		}
		case FileUploadSuccess: {
			aliyun();
			break;
		}
		case FileUploadFailure: {
			broadcastData = new Intent(FAILURE_ACTION);
			broadcastData.setPackage(getPackageName());
			broadcastData.putExtra("data", uploadInfo);
			sendBroadcast(broadcastData);
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1000 * 2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					tryDealUploadState(UploadState.NULL);
				};
			}.start();
			break;
		}
		case AliyunProgress: {
			broadcastData = new Intent(PROGRESS_ACTION);
			broadcastData.setPackage(getPackageName());
			broadcastData.putExtra("data", uploadInfo);
			sendBroadcast(broadcastData);
			break;
		}
		case AliyunSuccess: {
			broadcastData = new Intent(SUCCESS_ACTION);
			broadcastData.setPackage(getPackageName());
			broadcastData.putExtra("data", uploadInfo);
			sendBroadcast(broadcastData);
			// Goes straight on to the next queued record on the same thread.
			tryDealUploadState(UploadState.NULL);
			break;
		}
		case AliyunFailure: {
			broadcastData = new Intent(FAILURE_ACTION);
			broadcastData.setPackage(getPackageName());
			broadcastData.putExtra("data", uploadInfo);
			sendBroadcast(broadcastData);
			new Thread() {
				public void run() {
					try {
						Thread.sleep(1000 * 2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					tryDealUploadState(UploadState.NULL);
				};
			}.start();
			break;
		}
		default: {

		}
		}
	}
	
	private void queryAllIds(){
		Map<String, String> data = UploadDB.uploadTable.queryAll();
		if (data != null) {
			idMap.putAll(data);
		}
	}
	
	public static String getId(String filepath){
		return idMap.get(filepath);
	}
	
	/**
	 * Only queues the record; the running service picks it up in a later cycle, which can be up to
	 * 5 seconds away when the queue was empty.
	 */
	public static void upload(UploadInfo info){
		UploadDB.uploadTable.insert(info);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyed = true;
		STATUS = -1;
	}
}

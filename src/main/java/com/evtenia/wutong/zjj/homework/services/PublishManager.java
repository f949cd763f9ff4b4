/*
 * Runs as a started service that works through a local queue of waiting reminds, one per cycle.
 * onCreate starts the first cycle. publishNextRemind reads the next waiting remind and queues
 * uploads for any image or audio file that has no server id yet, then retries after a second. Once
 * every file has an id, it posts the request chosen by publishType on the handler's thread. Each
 * response handler moves the state to SUCCESS or FAILURE, which waits eight seconds and starts the
 * next cycle. An empty queue also waits, unless UploadManager.STATUS is -1, which stops the
 * service.
 */
package com.evtenia.wutong.zjj.homework.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.zjj.constants.Urls;
import com.evtenia.wutong.zjj.database.UIDB;
import com.evtenia.wutong.zjj.entities.Remind;
import com.evtenia.wutong.zjj.entities.results.HomeworkPublishResult;
import com.evtenia.wutong.zjj.homework.publish.upload.entities.UploadInfo;
import com.evtenia.wutong.zjj.utils.CharUtils;
import com.evtenia.wutong.zjj.utils.GsonUtils;
import com.evtenia.wutong.zjj.utils.HttpClientUtils;

import org.apache.http.Header;

public class PublishManager extends Service{
	/**
	 * The remind of the current cycle. publishNextRemind overwrites it and the response handlers
	 * read it later; this works because the next read happens only after a handler has moved the
	 * state on.
	 */
	public static Remind remind;
	public static final String PUBLISHING = "PUBLISHING";
	public static final String PUBLISH_SUCCESS = "PUBLISH_SUCCESS";
	public static final String PUBLISH_FAILURE = "PUBLISH_FAILURE";
	/**
	 * Static so screens can set them without a service instance; each may be null and is checked
	 * before use.
	 */
	private static QuestionCallback questionCallback;
	private static MarkingCallback markingCallback;
	private static SubmitCallback submitCallback;
	private Intent data;
	/**
	 * Created with the service on its main thread, so posts through it send the requests from that
	 * thread even when the cycle was started by a sleeping worker thread.
	 */
	private Handler handler = new Handler();
	private Intent broadcastData;
	/**
	 * requestNum is how many per-class responses are expected and responseNum how many have
	 * arrived, failures included; both reset to 0 once they match.
	 */
	public static int requestNum = 0;
	public static int responseNum = 0;
	/**
	 * Set by any failed per-class response; read and cleared when the last expected response
	 * arrives.
	 */
	private static boolean publishFailed = false;
	
	/**
	 * Only NULL, WAIT_UPLOAD, SUCCESS and FAILURE have their own branch below; NONE and PUBLISHING
	 * fall to default.
	 */
	private enum PublishState{
		NULL,
		NONE,
		WAIT_UPLOAD,
		PUBLISHING,
		SUCCESS,
		FAILURE,
	}
	
	
	public PublishManager() {
	}
	
	
	public static void setQuestionCallback(QuestionCallback questionCallback) {
		PublishManager.questionCallback = questionCallback;
	}


	public static void setSubmitCallback(SubmitCallback submitCallback) {
		PublishManager.submitCallback = submitCallback;
	}


	public static void setMarkingCallback(MarkingCallback markingCallback) {
		PublishManager.markingCallback = markingCallback;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The first cycle runs on the main thread; later cycles run on worker threads after a
		// sleep.
		tryDealPublishState(PublishState.NULL);
	}
	
	/**
	 * Every state except NULL ends by sleeping on a new thread and re-entering with NULL, so
	 * polling continues: 1 s while uploads are pending, 8 s after success, failure or an empty
	 * queue.
	 */
	private void tryDealPublishState(PublishState state){
		switch (state) {
		case NULL:
			publishNextRemind();
			break;
			
		case WAIT_UPLOAD:
			new Thread(){
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					tryDealPublishState(PublishState.NULL);
				};
			}.start();
			break;
			
		case SUCCESS:
			data = new Intent(PUBLISH_SUCCESS);
			// Sent before the pause, so listeners learn of the success right away.
			sendBroadcast(data);
			System.out.println("后台发布作业成功");
			new Thread(){
				public void run() {
					try {
						Thread.sleep(8000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					tryDealPublishState(PublishState.NULL);
				};
			}.start();
			
			
			break;
			
		case FAILURE:
			System.out.println("后台发布作业失败");
			new Thread(){
				public void run() {
					try {
						Thread.sleep(8000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					tryDealPublishState(PublishState.NULL);
				};
			}.start();
			
			break;

		// Reached for NONE, the empty-queue case while UploadManager.STATUS is not -1.
		default:
			System.out.println("没有要发布的作业了");
			new Thread(){
				public void run() {
					try {
						Thread.sleep(8000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					tryDealPublishState(PublishState.NULL);
				};
			}.start();
			break;
		}
	}
	
	private void publishNextRemind(){
		System.out.println("publishNextRemind");
		//取下一个未发布的
		remind = UIDB.homeworklistTable.readWaitPublishRemind();
		// With nothing queued, the service stops itself only when UploadManager.STATUS is -1.
		if(remind == null){
			if(UploadManager.STATUS == -1){
				stopSelf();
			}else{
				tryDealPublishState(PublishState.NONE);
			}
		}else{
			//上传图片
			boolean isImagesUploadCompleted = true;
			// An image with no id from UploadManager is queued for upload with usage remindimg; an
			// image that has one adds it to imgid. The whole remind waits if any image still lacks
			// an id.
			if(!remind.imagePaths.isEmpty()){
				for(String imagePath : remind.imagePaths){
					String imgid = UploadManager.getId(imagePath);
					if(imgid == null){
						UploadInfo info = new UploadInfo();
						info.filePath = imagePath;
						info.usage = "remindimg";
						UploadManager.upload(info);
						isImagesUploadCompleted = false;
					}else{
						remind.imgid.add(imgid);
					}
				}
			}
			// After this return the next cycle reads a remind from the table again and repeats the
			// upload checks.
			if(!isImagesUploadCompleted){
				System.out.println("有图片暂未上传成功");
				tryDealPublishState(PublishState.WAIT_UPLOAD);
				return;
			}
			
			//上传音频
			if(remind.audioPath != null){
				// Audio is checked only after all images have ids; a missing audio id queues one
				// upload with usage remindaudio and waits.
				String audioId = UploadManager.getId(remind.audioPath);
				if(audioId == null){
					UploadInfo info = new UploadInfo();
					info.filePath = remind.audioPath;
					info.usage = "remindaudio";
					UploadManager.upload(info);
					System.out.println("有音频暂未上传成功");
					tryDealPublishState(PublishState.WAIT_UPLOAD);
					return;
				}else{
					remind.audioid = audioId;
				}
			}
			
			//发布
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Every type sends login, password and message; imgid goes as a JSON array
					// only when there is at least one id.
					RequestParams params = new RequestParams();
					params.put("login", Constant.getUsername());
					params.put("passwd", Constant.getLoginPasswd());
					
					if(remind.imgid != null && remind.imgid.size() > 0){
						params.put("imgid", GsonUtils.toJson(remind.imgid));
					}
				    params.put("message", remind.message);
					
					// publishType picks the request: 0 goes through submitHomework, 1 to the
					// submit URL, 2 newQuestion, 3 replyQuestion, 4 commendHomework. Any other
					// value posts nothing and schedules no further cycle.
					switch(remind.publishType){
					// Type 0 adds the audio fields only for a non-empty audioid and the schedule
					// only when it is non-empty; class_name_string is always sent.
					case 0:
						//发布作业
						if(remind.audioid != null && !remind.audioid.equals("")){
							params.put("audiolen", remind.audiolen);
							params.put("audioid", remind.audioid);
						}
						params.put("class_name_string", remind.class_name_string);
						if(remind.schedule != null && !"".equals(remind.schedule)){
							params.put("schedule", remind.schedule);
						}
						submitHomework(params);
						break;
					// Types 1, 2 and 4 send audioid, audiolen and the remind field with no checks.
					case 1:
						//提交作业
						params.put("audioid", remind.audioid);
						params.put("audiolen", remind.audiolen);
						params.put("remind", remind.remind);
						HttpClientUtils.post(Urls.submitHomework(), params, new AsyncHttpResponseHandler(){
							@Override
							public void onStart(){}
							
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								String json = new String(responseBody);
								System.out.println("提交作业 json " + json);
								// A non-zero code keeps the entry for the next attempt. Else the
								// entry is removed by updatetime so the next cycle does not read
								// it again.
								if(GsonUtils.getInstance().fromJson(json, HomeworkPublishResult.class).code != 0){
									tryDealPublishState(PublishState.FAILURE);
									return;
								}
								UIDB.homeworklistTable.removeUpload(remind.updatetime);
								tryDealPublishState(PublishState.SUCCESS);
								// The submit callback runs after the entry is removed and the next
								// cycle is scheduled.
								if(submitCallback != null)submitCallback.onSubmitComplete();
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								if(error != null)error.printStackTrace();
								tryDealPublishState(PublishState.FAILURE);
							}

							@Override
							public void onFinish() {}
						});
						break;
					case 2:
						//提问
						params.put("audioid", remind.audioid);
						params.put("audiolen", remind.audiolen);
						params.put("remind", remind.remind);
						HttpClientUtils.post(Urls.newQuestion(), params, new AsyncHttpResponseHandler(){
							@Override
							public void onStart(){}
							
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								String json = new String(responseBody);
								System.out.println("提问json "+ json);
								// Any HTTP success counts here, since the response code is not
								// checked; the callback runs before the entry is removed.
								if(questionCallback != null)questionCallback.onQuestionComplete();
								UIDB.homeworklistTable.removeUpload(remind.updatetime);
								tryDealPublishState(PublishState.SUCCESS);
								
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								if(error != null)error.printStackTrace();
								tryDealPublishState(PublishState.FAILURE);
							}

							@Override
							public void onFinish() {}
						});
						break;
						
					// Type 3 sends the question field instead of audio data and calls no callback.
					case 3:
						//回复问题
						params.put("question", remind.question);
						HttpClientUtils.post(Urls.replyQuestion(), params, new AsyncHttpResponseHandler(){
							@Override
							public void onStart(){}
							
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								String json = new String(responseBody);
								UIDB.homeworklistTable.removeUpload(remind.updatetime);
								tryDealPublishState(PublishState.SUCCESS);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								if(error != null)error.printStackTrace();
								tryDealPublishState(PublishState.FAILURE);
							}

							@Override
							public void onFinish() {}
							
						});
						break;
						
					case 4:
						//打评语
						//评语人
						params.put("audioid", remind.audioid);
						params.put("audiolen", remind.audiolen);
						params.put("remind", remind.remind);
						params.put("viewer", remind.viewer);
						
						HttpClientUtils.post(Urls.commendHomework(), params, new AsyncHttpResponseHandler(){
							@Override
							public void onStart(){}
							
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								String json = new String(responseBody);
								json = CharUtils.decodeUnicode(json);
								// As with type 2, HTTP success alone removes the entry.
								UIDB.homeworklistTable.removeUpload(remind.updatetime);
								tryDealPublishState(PublishState.SUCCESS);
								if(markingCallback != null)markingCallback.onMarkingComplete();
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
							    // The entry stays queued, so a later cycle reads it again.
							    tryDealPublishState(PublishState.FAILURE);
							}

							@Override
							public void onFinish() {}
							
						});
						break;
					}
					
				}
			});
		}
	}
	
	/**
	 * Sets requestNum before sending so request can tell when the last response is in. A null or
	 * empty classids list sends one request without classid. Otherwise one request goes per class,
	 * each adding classid and that class's user list from remind.map as JSON. Example: classids
	 * [4, 9] gives requestNum 2 and two posts.
	 */
	public boolean submitHomework(RequestParams params){
		boolean success = false;
		if(remind.classids != null){
			if(remind.classids.size() == 0){
				requestNum = 1;
				request(params);
			}else{
				//多个班级
		    	requestNum = remind.classids.size();
				for(Integer ints:remind.classids){
					params.put("classid", ints);
					params.put("userlist", new Gson().toJson(remind.map.get(ints)));
						
					request(params);
						
				}
			}
		}else{			
			requestNum = 1;
			request(params);
		}
		return success;
	}
	
	/**
	 * A non-zero code or a network failure counts as a finished, failed response. The state is
	 * FAILURE if any response of the cycle failed, else SUCCESS. Example: with 3 classes, any
	 * failure ends in FAILURE and the remind is kept.
	 */
	public void request(final RequestParams params){
		HttpClientUtils.post(Urls.publishHomeWork2(), params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String json= new String(responseBody);
				System.out.println(json);
				HomeworkPublishResult result = GsonUtils.getInstance().fromJson(json, HomeworkPublishResult.class);
				if(result.code!=0){
					//发布失败
					publishFailed = true;
				}
				// Counted for both outcomes, so one failed class still lets the cycle finish.
				responseNum++;
				if(requestNum == responseNum){
					if(publishFailed){
						tryDealPublishState(PublishState.FAILURE);
					}else{
						tryDealPublishState(PublishState.SUCCESS);
						// Removed only when every class succeeded; the SUCCESS branch has already
						// started its 8 s wait, so the next read does not see this remind.
						UIDB.homeworklistTable.removeRemindId(remind);
					}
					// Resets the shared counters and flag for the next remind.
					publishFailed = false;
					responseNum = 0;
					requestNum = 0;
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if(error != null)error.printStackTrace();
				publishFailed = true;
				responseNum++;
				// Goes to FAILURE on the last response without reading publishFailed, since this
				// response itself failed.
				if(requestNum == responseNum){
					tryDealPublishState(PublishState.FAILURE);
					publishFailed = false;
					responseNum = 0;
					requestNum = 0;
				}
			}
		});
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null, so the service cannot be bound and runs only when started.
		return null;
	}

	/**
	 * For an UPLOAD_SUCCESS_ACTION intent, prints the byte count of the UploadInfo extra if one is
	 * present.
	 */
	class Receiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent data) {
			if(data.getAction().equals("UPLOAD_SUCCESS_ACTION")){
				UploadInfo info = (UploadInfo) data.getSerializableExtra("data");
				if(info != null)System.out.println(info.byteCount);
			}
		}
		
	}

	/**
	 * Saves the remind as waiting in homeworklistTable, the table publishNextRemind reads. For a
	 * non-zero classId it is also saved in the per-class table.
	 */
	public static void add(Remind remind, int schedule, int mode, int classId) {
		UIDB.homeworklistTable.saveAsWaitPublishRemind(remind, schedule, mode);
		if(classId != 0){
			UIDB.homeworklistOfclass.saveAsWaitPublishRemind(remind, schedule, mode, classId);
		}
	}
	
	public interface QuestionCallback{
		public void onQuestionComplete();
	}
	
	public interface MarkingCallback{
		public void onMarkingComplete();
	}
	
	public interface SubmitCallback{
		public void onSubmitComplete();
	}

}

/*
 * Downloads images in the background, at most two at a time, and signals the main thread when each
 * one is ready. taskAddOP queues a task and starts one monitor thread if none is alive. That
 * thread polls once a second, reserves a slot in the lock-guarded counter and gives a queued,
 * not-yet-running task to a new download thread. The download thread writes the file, re-encodes
 * it, posts a message, frees its slot and removes the task from both queues.
 */
package com.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evtenia.wutong.model.TaskInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class ImageDownQueue {

	private static final String TAG = "ImageDownQueue";
	private static ImageDownQueue instance;
	
	private volatile ConcurrentLinkedQueue<TaskInfo> taskQueue = new ConcurrentLinkedQueue<TaskInfo>();
	/**
	 * Upper bound on concurrent download threads, enforced through currTaskCount.
	 */
	private final int MAX_TASK_COUNT = 2;
	
	public volatile int currTaskCount = 0;
	
	
	/**
	 * Connection timeout of 60000 ms (60 s); the socket read timeout below is 300000 ms (5
	 * minutes).
	 */
	private static final int timeoutConnection = 60000;
	private static final int timeoutSocket = 300000;
	
	/**
	 * Data lands in task_path plus this suffix and is renamed to task_path only after the whole
	 * body is written, so a partial download never sits at the final path.
	 */
	public static final String tempTag = ".tmp";
	
	private Object lock = new Object();
	private static BasicHttpParams httpParameters = null;
	static
	{
		httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters,timeoutSocket);
	}
	/**
	 * Set true by the MyRunnable constructor before the monitor thread starts, and set false when
	 * the monitor finds the queue empty.
	 */
	public static volatile boolean monitoring = false;

	/**
	 * Tasks already handed to a download thread; nextIdleTask skips these because a task stays in
	 * taskQueue while it downloads.
	 */
	private final ConcurrentLinkedQueue<TaskInfo> runningTasks = new ConcurrentLinkedQueue<TaskInfo>();

	private static Thread workerThread = null;
	
	private Handler handler = new Handler(Looper.getMainLooper());
	
	public static ImageDownQueue GetInstance(){
		if(instance == null){
			instance = new ImageDownQueue();
		}
		return instance;
	}
	
	private ImageDownQueue(){
		
	}
	
	/**
	 * Locks on this, as does the monitor's final empty check. A task added while the monitor is
	 * exiting is either seen by the monitor or finds workerThread null and starts a new monitor. A
	 * task already queued, as judged by contains, is not added again, but the monitor check still
	 * runs.
	 */
	public synchronized void taskAddOP(TaskInfo task){
		if(task != null && !taskQueue.contains(task)){
			// 添加任务,并开启线程
			task.task_isCancle = false;
			taskQueue.add(task);
		}
		if(workerThread == null || workerThread.getState() == Thread.State.TERMINATED ){
        	workerThread = new Thread(new MyRunnable(1),TAG);
        	workerThread.start();
        }
	}
	
	public boolean isContainsTask(TaskInfo task){
		return taskQueue.contains(task);
	}
	
	/**
	 * Polls once a second. The task stays queued until its download thread removes it, so
	 * contains() still sees it while it downloads. An empty queue ends the loop and clears
	 * workerThread so the next taskAddOP starts a fresh one.
	 */
	public void monitorTask(){
		while (monitoring) {
			if(!taskQueue.isEmpty()){
				if(currTaskCount < MAX_TASK_COUNT){
					// 如果当前的正在下载的线程数没超过配置最大线程数，那么就开启下载
					currTaskCountAdd();
					final TaskInfo task = nextIdleTask();
					if(task != null){
						runningTasks.add(task);
						new Thread(new Runnable(){
							@Override
							public void run() {
								task.task_isCancle = false;
								download_file(task);
								currTaskCountSub();
								taskQueue.remove(task);
								runningTasks.remove(task);
							}
							
						}, "DownloadService--t" + System.currentTimeMillis()).start();
					}else{
						// 任务为空
						currTaskCountSub();
						taskQueue.remove(task);
					}
				}
			}else{
				synchronized (this) {
					if(taskQueue.isEmpty()){
						monitoring = false;
						workerThread = null;
						return;
					}
				}
			}
			
			try {
				Thread.currentThread().sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * 下载文件
	 * 
	 * @param task
	 */
	private void download_file(TaskInfo task) {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		
		try {
			// 发送GET请求，得到输入流
			HttpGet httpGet = new HttpGet(task.task_url);
			httpGet.addHeader("Connection", "Keep-Alive");
			DefaultHttpClient mDefaultHttpClient = new DefaultHttpClient(
					httpParameters);
			HttpResponse localHttpResponse = mDefaultHttpClient
					.execute(httpGet);
			HttpEntity localHttpEntity = localHttpResponse.getEntity();

			if (localHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream inputstream = localHttpEntity.getContent();
				bis = new BufferedInputStream(inputstream);

				// 写数据到文件中
				bos = new BufferedOutputStream(new FileOutputStream(
						task.task_path+tempTag));
				byte[] b = new byte[20480];
				int n = -1;
				while ((n = bis.read(b)) != -1) {
					bos.write(b, 0, n);
				}
				bos.flush();
				fileReName( task.task_path+tempTag, task.task_path);
				
				
				// 压缩
				Bitmap bm = BitmapFactory.decodeFile(task.task_path);
				Bitmap bm_ = ImageUtil.compressImage_JPG(bm);
				bm_.compress(Bitmap.CompressFormat.PNG, 90, new FileOutputStream(task.task_path));
				bm.recycle();
				bm_.recycle();
				
				
				
				// 当图片下载完成时就发送消息更新 view的信息
				Message msg = handler.obtainMessage();
				msg.what =1;
				msg.obj = task;
				handler.sendMessage(msg);
			}else{
				// 删除伪文件
				File tempFile = new File(task.task_path+tempTag);
				if(tempFile.exists()){
					tempFile.delete();
				}
			}
		} catch (Exception e) {
			// 删除伪文件
			File tempFile = new File(task.task_path+tempTag);
			if(tempFile.exists()){
				tempFile.delete();
			}
		}finally{
			try {
				if (bos != null) {
					bos.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Increments under lock only while below MAX_TASK_COUNT and returns whether it did;
	 * currTaskCountSub mirrors this and never goes below zero.
	 */
	public boolean currTaskCountAdd(){
		boolean flag = false;
		synchronized (lock) {
			if(currTaskCount < MAX_TASK_COUNT){
				currTaskCount++;
				flag |= true;
			}
		}
		return flag;
	}
	
	
	public boolean currTaskCountSub(){
		boolean flag = false;
		synchronized (lock) {
			if(currTaskCount > 0){
				currTaskCount--;
				flag |= true;
			}
		}
		return flag;
	}
	
	
	/**
	 * Returns true whenever no exception is thrown, whatever renameTo returned.
	 */
	private boolean fileReName(String oldName,String newName){
		boolean flag=false;
		try{
			File file=new File(oldName);
			file.renameTo(new File(newName));
			flag=true;	
		}catch(Exception e){
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Returns the first queued task, in insertion order, that is not in runningTasks, or null if
	 * all of them are running.
	 */
	private TaskInfo nextIdleTask(){
		for(TaskInfo t : taskQueue){
			if(!runningTasks.contains(t)){
				return t;
			}
		}
		return null;
	}

	private boolean fileExist(String fileName){
		File file=new File(fileName);
		return file.exists();
	}
	
	/**
	 * State 1 runs monitorTask on the worker thread; any other state does nothing.
	 */
	@SuppressWarnings("unused")
	private class MyRunnable implements Runnable {
		private int state;

		public MyRunnable(int state) {
			monitoring = true;
			this.state = state;
		}

		@Override
		public void run() {
			switch (state) {
			case 1:
				monitorTask();
				break;
			default:
				break;
			}
		}
	}

}

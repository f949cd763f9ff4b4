/*
 * Fragment-capable base screen with the same transitions, back-key handling, popup panels and wait
 * dialog, plus a photo flow. A bottom chooser dialog starts either the camera or the gallery, the
 * result goes to the system crop action, and the cropped bitmap is saved and returned. The flow
 * runs through onActivityResult: a subclass passes each result to showResult, which dispatches on
 * TAKE_PHOTO, SELECT_PHOTO and CROP_PHOTO, and each step starts the next with
 * startActivityForResult. The camera file path is built from dic and pic_name, so both must stay
 * unchanged between take_pictures and showResult. onCreate also sets the static context used by
 * the popup builders and fetches the shared TitleManager.
 */
package com.common.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenia.wutong.R;
import com.evtenia.wutong.manager.TitleManager;
import com.evtenia.wutong.util.AppUtils;
import com.evtenia.wutong.util.BitmapUtils;

import java.io.File;
import java.io.IOException;

public abstract class BaseBActivity extends FragmentActivity{
	/**
	 * Holds the most recently created instance; the static popup builders inflate from it.
	 */
	protected static BaseBActivity context;
	private AlertDialog mDialog;
	protected ProgressDialog progressDialog;
	protected TitleManager titleManager;
	/**
	 * Photo folder under the app cache directory, computed once for each instance when it is
	 * constructed.
	 */
	protected String dic=AppUtils.getMyDefaultCacheDir("")+"/TestImage/";
	protected String pic_name="img_head";
	/**
	 * Request codes that showResult uses to tell the steps apart; the three values must stay
	 * distinct.
	 */
	protected final static int TAKE_PHOTO=101;//拍照
    protected final static int SELECT_PHOTO=201;//选择照片
    protected final static int CROP_PHOTO=301;//裁剪
	public abstract int getId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so the static context already points here while the parent
		// setup runs.
		context=this;
		super.onCreate(savedInstanceState);
		titleManager=TitleManager.getTitleManager(getApplicationContext());
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	public void back(Activity activity){
		activity.finish();
		activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out); 
	}
	
	/**
	 * 设置手机返回键与后退按钮相同效果
	 */
	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		boolean ret;
	    // Finishes directly with the right-slide transition and returns false, so the default key
	    // handling is skipped for the back key.
	    if (key == KeyEvent.KEYCODE_BACK) {  
	        this.finish();  
	        overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out); 
			ret=false;
	    } else {  
	    	ret=super.onKeyDown(key, event);
	    }  
	    return ret;
	}
	/**
	 * 显示选择照片的窗体
	 */
	protected void showPhotoDialog(Activity activity) {
		// Each call builds a new dialog and replaces mDialog, which the three click handlers below
		// then dismiss.
		mDialog = new AlertDialog.Builder(activity).create(); 
		mDialog.setCanceledOnTouchOutside(false);//点击窗体外不关闭窗体
        View view = LayoutInflater.from(activity).inflate(
                R.layout.dialog_xuanzezhaopian, null);  
        // The custom layout is set after show() because the dialog installs its own content when
        // it is first shown, and that would replace a view set earlier.
        mDialog.show();  
        mDialog.setContentView(view);  
        mDialog.getWindow().setGravity(Gravity.BOTTOM);  
        // Width is the display width minus 30 pixels, e.g. 1080 gives 1050; height wraps the
        // content, and gravity pins the dialog to the bottom.
        mDialog.getWindow().setLayout(activity.getWindowManager().getDefaultDisplay().getWidth()-30,  
                LayoutParams.WRAP_CONTENT);
        
    	Button btn_cancel=(Button) view.findViewById(R.id.btn_cancel);
    	TextView tv_take_photo=(TextView) view.findViewById(R.id.tv_take_photo);
    	TextView tv_phone_photo=(TextView) view.findViewById(R.id.tv_phone_photo);
    	btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
    	tv_take_photo.setOnClickListener(new OnClickListener() {
			private String pig;

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				take_pictures();
			}
		});
    	tv_phone_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				 // The gallery pick returns the chosen image's URI in the result data; showResult
				 // handles it under SELECT_PHOTO.
				 Intent intent = new Intent(Intent.ACTION_PICK, 
				                          android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
				 startActivityForResult(intent, SELECT_PHOTO);
			}
		});
	}
	/**
	 * 调用拍照功能
	 */
	protected void take_pictures() {
		Intent tophoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
        // Creates the folder chain if it is missing; the result of mkdirs is not checked.
        File f=new File(dic);  
        if(!f.exists()){  
           f.mkdirs() ; 
        }  
        File f1=new File(dic+pic_name+".jpg");  
        // Any earlier capture is deleted and an empty file is created, so the camera writes a
        // fresh image at the fixed path that showResult later reads.
        if(f1.exists()){  
           f1.delete();  
        }  
        try {
			f1.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}  
        // With EXTRA_OUTPUT set, the camera writes the full image to this file instead of
        // returning it, which is why the TAKE_PHOTO branch reads the file and ignores data.
        Uri uri=Uri.fromFile(f1);  
        tophoto.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
        startActivityForResult(tophoto, TAKE_PHOTO);
	}
	
	/**
	 * 图片回调结果处理
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return 回调结果图片
	 */
	@SuppressLint("NewApi")
	protected Bitmap showResult(int requestCode, int resultCode,Intent data,int aspectX,int aspectY,String name){  
		if(requestCode==TAKE_PHOTO&&resultCode==RESULT_OK){//拍照请求
			String file_path=dic+pic_name+".jpg";
			File file=new File(file_path);
			// A zero length means the camera left the pre-created file empty, e.g. the capture was
			// abandoned, so no crop starts.
			if(file.length()>0){  
				Uri urin=Uri.fromFile(file);//取出文件地址uri   
				startPhotoZoom(urin, aspectX, aspectY);//裁剪照片
			}  			
		}else if(requestCode==SELECT_PHOTO){//图库请求
			if(data==null){  
				return null;
			} 
			startPhotoZoom(data.getData(), aspectX, aspectY);
		}else if(requestCode == CROP_PHOTO&&data!=null){//裁剪后请求 
			Bundle extras = data.getExtras(); 
			if (extras != null) { 
				// Because return-data was requested, the cropped bitmap arrives under the "data"
				// extra; it is saved under name and then returned.
				Bitmap b = extras.getParcelable("data"); 
				BitmapUtils.saveBitmap2file(b, name);
			return b; 
			}else{
				Uri uri = data.getData();
		        String path = uri.toString().replace("file://", "");
				Bitmap bitmap=BitmapFactory.decodeFile(path);
				BitmapUtils.saveBitmap2file(bitmap, name);
				return bitmap; 
			}
											
		}   
		return null;     
	}  
	/**
	 * URI转换成文件地址
	 * @param contentUri
	 * @return
	 */
	public String uri2filePath(Uri contentUri) {
		// Reads the media store DATA column for the URI and returns its value from the first row.
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery lets the activity manage the cursor's lifecycle.
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * 创建一个用于查看大图的背景板
	 * 
	 * @param contentview
	 *            放入背景板的视图
	 * @param focusable
	 *            是否获得焦点
	 * @return
	 */
	public static PopupWindow createPopupWindow4panel(View contentview,
			boolean focusable) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.popwin_panel, null);
		ViewGroup panelView = (ViewGroup) view.findViewById(R.id.popwin_panel);
		panelView.addView(contentview);
		PopupWindow popupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Background, focus and outside-touch settings apply only when focusable is true.
		if (focusable) {
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(focusable);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
		}
		popupWindow.setAnimationStyle(R.style.popupAnimation_dialog);
		return popupWindow;
	}
	
	
	/**
	 * 创建一个用于确认的背景板
	 * 
	 * @param contentview
	 *            放入背景板的视图
	 * @param focusable
	 *            是否可获得焦点
	 * @return
	 */
	public static PopupWindow createConfirmPopupWindow4panel(
			View contentview, boolean focusable) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.popwin_panel, null);
		ViewGroup panelView = (ViewGroup) view.findViewById(R.id.popwin_panel);
		panelView.addView(contentview);
		PopupWindow popupWindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The touch flags are set whatever focusable is; only focusability follows the argument.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(focusable);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.popupAnimation_dialog);
		return popupWindow;
	}
	
	protected void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 图片回调结果处理
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @param isCut 压缩图片是否需要裁剪
	 * @return 回调结果图片
	 */
	@SuppressLint("NewApi")
	protected Bitmap showResult(int requestCode, int resultCode,Intent data,int aspectX,int aspectY,String name,boolean isCut){  
		// Unlike the six-argument version, camera photos go to startPhotoZoom2, gallery picks are
		// cropped only when isCut is true, and a crop result without extras returns null.
		if(requestCode==TAKE_PHOTO&&resultCode==RESULT_OK){//拍照请求
			String file_path=dic+pic_name+".jpg";
			File file=new File(file_path);
			if(file.length()>0){  
				Uri urin=Uri.fromFile(file);//取出文件地址uri   
				startPhotoZoom2(urin, aspectX, aspectY);//压缩照片
			}  			
		}else if(requestCode==SELECT_PHOTO){//图库请求
			if(data==null){  
				return null;
			} 
			// When isCut is false, a gallery pick starts nothing and the method returns null.
			if(isCut){
				startPhotoZoom(data.getData(), aspectX, aspectY);
			}
		}else if(requestCode == CROP_PHOTO&&data!=null){//裁剪后请求 
			Bundle extras = data.getExtras();  
			if (extras != null) { 
				Bitmap b = extras.getParcelable("data"); 
				BitmapUtils.saveBitmap2file(b, name);
				return b;  
			}
										
		}   
		return null;  
	}  
	
	/**
	 * 裁剪图片片
	 * @param uri
	 * @param aspectX
	 * @param aspectY
	 */
	protected void startPhotoZoom(Uri uri, int aspectX,int aspectY) {  
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true"); 
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		// Output size is the aspect value times 100, e.g. a 1:1 crop gives 100x100 pixels and 3:2
		// gives 300x200.
		intent.putExtra("outputX", aspectX*100);
		intent.putExtra("outputY", aspectY*100);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// Asks the crop activity to put the bitmap in the result's "data" extra, which
		// showResult's CROP_PHOTO branch reads.
		intent.putExtra("return-data", true);
		// The crop output file is separate from the camera file, so the captured photo is not
		// overwritten.
		File f=new File(dic+pic_name+"_test_"+".jpg"); 
		Uri uri1=Uri.fromFile(f);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
		startActivityForResult(intent, CROP_PHOTO);
	  }  
	/**
	 * 压缩裁剪
	 * @param uri
	 * @param aspectX
	 * @param aspectY
	 */
	protected void startPhotoZoom2(Uri uri, int aspectX,int aspectY) {  
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*"); 
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		// Here the output size equals the aspect values themselves, e.g. 480 and 320 give a
		// 480x320 image, so callers pass pixel sizes rather than a ratio.
		intent.putExtra("outputX", aspectX);
		intent.putExtra("outputY", aspectY);
		intent.putExtra("crop", "false");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", true);
		// Uses its own file name so that it does not overwrite startPhotoZoom's output.
		File f=new File(dic+pic_name+"_test2_"+".jpg"); 
		Uri uri1=Uri.fromFile(f);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
		// The result comes back with the same CROP_PHOTO code, so both crop variants go through
		// the same showResult branch.
		startActivityForResult(intent, CROP_PHOTO);
	  }  
	/**
	 * 显示一个正在等待的dialog
	 * @param msg 要显示的消息文本
	 * @param cancelable 和此属性对应
	 */
	public void showWaitDialog(String msg,boolean cancelable){
		// Does nothing while a dialog is still showing, so a second call neither changes the
		// message nor stacks a second dialog.
		if(progressDialog==null||!progressDialog.isShowing()){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(msg);
			//这里设置是否可以被取消
			progressDialog.setCancelable(cancelable);
			progressDialog.show();
		}
	}
	/**
	 * 取消等待的dialog
	 */
	public void closeWaitDialog() {
		// Nulling the field after dismissing means the next showWaitDialog creates a new dialog.
		if (progressDialog!=null&&progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
	
	
	
	
}

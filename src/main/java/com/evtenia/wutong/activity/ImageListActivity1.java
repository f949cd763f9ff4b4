/*
 * Local image picker with a camera tile and a selection cap set per launch. onCreate takes the cap
 * from the one-shot static ZJJ_MAXCOUNT when it is set, then subtracts the images RemindContent
 * already holds. init loads the media store rows and puts a placeholder row at index 0. Tapping
 * the placeholder writes an empty file under dic and starts the camera with it as output; an OK
 * result then adds that file to the selection and returns at once. Gallery taps toggle the
 * selection, and the top-right button returns imgs_checked as 'data'.
 */
package com.evtenia.wutong.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.remind.RemindContent;
import com.evtenia.wutong.adapter.ImageListAdapter1;
import com.evtenia.wutong.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地照片选择
 */
public class ImageListActivity1 extends BaseActivity implements View.OnClickListener{

    private View view_back;
    private GridView mGridView;
    private ImageListAdapter1 mGridViewAdapter;
    private List<HashMap<String, String>> imgs = new ArrayList<HashMap<String, String>>();
    private HashMap<String, String> imgs_checked = new HashMap<String, String>();
    private ImageListActivity1 context;
    private ContentResolver cr;
    private TextView view_count;
    private Button view_submit;
    private int MAXCOUNT = 3;
    /**
     * Set by a caller before starting this screen; onCreate reads it once and resets it to -1, so
     * the next launch falls back to 3.
     */
    public static int ZJJ_MAXCOUNT = -1;//最多可选择图片个数
    private String[] imagePaths = new String[0];
    /**
     * Placeholder row for the camera tile; it is the only row carrying the 'IMAGE' key, which the
     * tap handler tests.
     */
    private HashMap<String, String> ph = new HashMap<String, String>();
    protected static final int TAKE_PHOTO = 101 ;
    protected String dic = AppUtils.getMyDefaultCacheDir("")+"/CameraImage/";
    /**
     * Base photo name; the tap handler appends a timestamp to it on every tap.
     */
    protected String pic_name = "img_remind";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.act_imagelist);
        if(ZJJ_MAXCOUNT!=-1){
        	MAXCOUNT = ZJJ_MAXCOUNT;
        	ZJJ_MAXCOUNT = -1;
        }
        // Example: ZJJ_MAXCOUNT of 5 with 2 existing images leaves a cap of 3. The default 3 with
        // 3 existing images leaves 0, so every gallery tap hits the limit alert.
        MAXCOUNT -= RemindContent.getRemind().getImgid().size();//去除已存在图片个数
        ph.clear();ph.put("IMAGE", "sdfs");ph.put("imgid", "999999");//占位
        init();
    }
    	
	  @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // Only resultCode is checked, so any OK result is taken as the camera's. The file at
		 // dic+pic_name+'.jpg' is then added under a fixed key, outside the MAXCOUNT check. The
		 // screen returns immediately with the whole selection.
		 if(resultCode != RESULT_OK){
			 return;
		 }
		//相机返回的
		imgs_checked.put("1234567890", dic+pic_name+".jpg");
   		Intent intent = new Intent();
   		intent.putExtra("data", imgs_checked);  
        setResult(RESULT_OK, intent);  
		back(context);
	 }
    
    private void init()
    {
    	try {
            String[] projection = new String[] { MediaStore.Images.Media._ID,
            				MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE };
            cr = getContentResolver();
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);
            if (cursor.moveToLast())   
            {   
                do 
                {
                	String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                	int pos = imgPath.lastIndexOf("/")+1;
                	// Skips files whose name after the last '/' contains any of : * ? ` " ' < > |,
                	// so for example 'a:b.jpg' is left out.
                	if(imgPath.substring(pos).matches("(.*)[\\/:*?`\"\'<>|](.*)")) continue;//照片名包含特殊字符,跳过
                	int imgid = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                	int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                	// Skips sizes of zero or below, paths containing both '.jpg' and '.png', and
                	// paths with either marker string.
                	if(size<=0||(imgPath.contains(".jpg")&&imgPath.contains(".png"))||imgPath.contains("xiangce_")||imgPath.contains("1e_200w_200h")){
                		continue;
                	}
                	HashMap<String, String> map = new HashMap<String, String>();
                    map.put("imgid", ""+imgid);
                    map.put("imgpath", ""+imgPath);
                    imgs.add(map);
                } while (cursor.moveToPrevious());   
                imagePaths = new String[imgs.size()];
                for(int i=0;i<imgs.size();i++){
                	imagePaths[i] = imgs.get(i).get("imgpath");
                }
            }
            cursor.close();
            
            // Inserted after imagePaths is built, so imgs.get(i+1) matches imagePaths[i] and
            // position 0 is the camera tile.
            imgs.add(0,ph);
            
	    	view_back = findViewById(R.id.public_top_left);
	    	view_back.setOnClickListener(this);
	    	mGridView = (GridView) findViewById(R.id.imgselect_gridview);
	    
	    	mGridViewAdapter = new ImageListAdapter1(context,0, imagePaths, imgs, mGridView);
	        mGridView.setAdapter(mGridViewAdapter); 
	        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Runs on every tap, not only the camera tile. After taps at times t1 and t2
					// the name is img_remind followed by t1 then t2. onActivityResult reads
					// whatever name is current.
					long time = System.currentTimeMillis();//追加时间戳,使每次拍照的文件名与上次不同
					pic_name+=""+time; 
					HashMap<String, String> map = imgs.get(position);
                	String path = map.get("imgpath");
                	String imgid = map.get("imgid");
                	// Only the placeholder row has 'IMAGE', so only position 0 reaches the camera
                	// branch.
                	if(map.get("IMAGE")!=null){
                		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                		// 创建文件夹
                		File f = new File(dic);
                		if(!f.exists()){
                			f.mkdirs();
                		}
                		File f_ = new File(dic+pic_name+".jpg");
                		// An existing file of the same name is deleted and an empty one created; a
                		// failed create is only printed, and the camera still starts.
                		if(f_.exists()){
                			f_.delete();
                		}
                		try {
        	           f_.createNewFile();
        	         } catch (IOException e) {
        	        	 e.printStackTrace();
        	         }
                		// The camera is told to write its picture to this file Uri, the same path
                		// onActivityResult later puts into the selection.
                		Uri uri = Uri.fromFile(f_);
                		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                		startActivityForResult(openCameraIntent, TAKE_PHOTO);
                	}else{
	                	File file = new File(path);
	                    // Gallery row: a missing file only alerts; otherwise the row is toggled
	                    // within the MAXCOUNT computed in onCreate.
	                    if(file.exists()){
		                	String check = map.get("check");
			                if("true".equals(check)){
			                	map.put("check", "false");
			                	imgs_checked.remove(imgid);
			                	view_count.setText(imgs_checked.size()+"/"+MAXCOUNT);
			                } else {
			                	if(imgs_checked.size()>=MAXCOUNT){
			                		CommonUtil.alert("最多可以选中"+MAXCOUNT+"张图片哦~");
			                	} else {
			                		map.put("check", "true");
			                		imgs_checked.put(imgid, path);
			                		view_count.setText(imgs_checked.size()+"/"+MAXCOUNT);
			                	}
			                }
			                mGridViewAdapter.notifyDataSetChanged();
	                    }else{
                    
	                    	CommonUtil.alert("查无文件,或已删除!");
	                    }
                	}
				}
			});
	                
	        view_count = (TextView) findViewById(R.id.imgselect_count);
	        view_count.setText(imgs_checked.size()+"/"+MAXCOUNT);
	        
	        view_submit = (Button) findViewById(R.id.public_top_right);
	        view_submit.setOnClickListener(this);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public void onClick(View v) {
    	int viewid = v.getId();
        switch(viewid){
        case R.id.public_top_left:// 返回
        	back(context);
        	break;
        case R.id.public_top_right:// 完成:返回 选取的照片路径
        	// An empty selection is refused here; a camera result does not pass through this
        	// button because onActivityResult returns directly.
        	if(imgs_checked.isEmpty()){
        		CommonUtil.alert("请至少选中一张图片哦~");
        	}else{
        		Intent intent = new Intent();
        		intent.putExtra("data", imgs_checked);  
                setResult(RESULT_OK, intent);  
        		back(context);
        	}
        	break;
        }
    }
    
    @Override
    protected void onDestroy() {
    	cr = null;
        super.onDestroy();
    }
}

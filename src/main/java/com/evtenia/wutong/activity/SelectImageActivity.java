/*
 * Local image picker that fills its grid in the background from thumbnail rows and resolves full
 * image paths only when a row is tapped. onCreate builds the UI, takes the content resolver, then
 * starts TaskLoadLocalImages. The task gathers rows into a private list off the main thread and
 * merges them into imgs when done. Each tap looks up the full-size image by its id, checks the
 * file exists, and toggles it within a cap of three. The top-right button returns imgs_checked,
 * mapping image id to full path, as the 'data' extra.
 */
package com.evtenia.wutong.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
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
import com.evtenia.wutong.adapter.ImgSelectAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地照片选择
 */
public class SelectImageActivity extends BaseActivity implements View.OnClickListener{

    private View view_back;
    private GridView view_gridview;
    private ImgSelectAdapter adapter;
    private List<HashMap<String, String>> imgs = new ArrayList<HashMap<String, String>>();
    private HashMap<String, String> imgs_checked = new HashMap<String, String>();
    private SelectImageActivity context;
    private ContentResolver cr;
    private TextView view_count;
    private Button view_submit;
    private final int MAXCOUNT = 3;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.act_selectimg);
        initUI();
        // Set after initUI but before the task starts; both the background load and the tap
        // handler query through it.
        cr = context.getContentResolver();
        new TaskLoadLocalImages().execute();
    }
    
    private void initUI()
    {
    	view_back = findViewById(R.id.public_top_left);
    	view_back.setOnClickListener(this);
    	view_gridview = (GridView) findViewById(R.id.imgselect_gridview);
    	adapter = new ImgSelectAdapter(context, imgs);
        view_gridview.setAdapter(adapter);
        view_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, String> map = imgs.get(position);
				String imgid = map.get("imgid");
				
				// The grid row holds a thumbnail path, so the original image's path is fetched by
				// id here; that path, not the thumbnail, goes into imgs_checked.
				String[] projection = new String[] { MediaStore.Images.Media._ID,
        				MediaStore.Images.Media.DATA };
		        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		        		projection, MediaStore.Images.Media._ID+"=?", new String[]{imgid}, null);
				// No row or a null cursor only triggers an alert; the cursor is closed on both
				// branches.
				if(cursor!=null && cursor.moveToFirst()){
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
                    File file = new File(path);
                    if(file.exists()){
	                	String check = map.get("check");
		                if("true".equals(check)){
		                	map.put("check", "false");
		                	imgs_checked.remove(imgid);
		                	view_count.setText(imgs_checked.size()+"/"+MAXCOUNT);
		                } else {
		                	// Example: with three ids checked, tapping a fourth unchecked one
		                	// alerts and changes nothing, while unchecking one sets the counter to
		                	// 2/3.
		                	if(imgs_checked.size()>=MAXCOUNT){
		                		CommonUtil.alert("最多可以选中"+MAXCOUNT+"张图片哦~");
		                	} else {
		                		map.put("check", "true");
		                		imgs_checked.put(imgid, path);
		                		view_count.setText(imgs_checked.size()+"/"+MAXCOUNT);
		                	}
		                }
		                adapter.notifyDataSetChanged();
                    }else{
                    
                    	CommonUtil.alert("查无文件,或已删除!");
                    }
				}else{
					if(cursor!=null){
						cursor.close();
					}
                	CommonUtil.alert("查无文件,或已删除!");
				}
			}
		});
                
        view_count = (TextView) findViewById(R.id.imgselect_count);
        view_count.setText(imgs_checked.size()+"/"+MAXCOUNT);
        
        view_submit = (Button) findViewById(R.id.public_top_right);
        view_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    	int viewid = v.getId();
        switch(viewid){
        case R.id.public_top_left:// 返回
        	back(context);
        	break;
        case R.id.public_top_right:// 完成:返回选取的照片路径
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
    
    /**
     * Fills imgs_ on the worker thread and copies into imgs only in onPostExecute, so the
     * adapter's list is changed on the main thread alone.
     */
    private class TaskLoadLocalImages extends AsyncTask<Void, Void, Void>{
    	
    	private List<HashMap<String, String>> imgs_ = new ArrayList<HashMap<String, String>>();
    	@Override
    	protected void onPreExecute()
    	{
    		super.onPreExecute();
    		// Both lists are emptied and a wait dialog is shown before loading; closeWaitDialog in
    		// onPostExecute closes it.
    		imgs_.clear();
    		imgs.clear();
    		showWaitDialog("本地相册加载中...",true);
    	}
    	@Override
    	protected Void doInBackground(Void... params) {
    		try {
    			String[] projection_media = new String[] { MediaStore.Images.Media._ID };
    	        Cursor cursor_media = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	    		        projection_media, null, null, null);
    	        List<Integer> li = new ArrayList<Integer>();
    	        // Image ids are read from the last row back to the first. Each one needs a further
    	        // query for its thumbnail rows, so n images cost n+1 queries.
    	        if (cursor_media.moveToLast()) 
    	        {
    	        	int imgidcolumn = cursor_media.getColumnIndex(MediaStore.Images.Media._ID);
    	            String[] projection = new String[] { MediaStore.Images.Thumbnails._ID,
    	    				MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA };
    	            do {
    	            	int img_id = cursor_media.getInt(imgidcolumn);//imgid
    	            	
    	            	Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
    	    		        projection, MediaStore.Images.Thumbnails.IMAGE_ID+"=?", new String[] {Integer.toString(img_id)}, null);
        	            // Only the first thumbnail row per image is kept; images with no thumbnail
        	            // row are left out of the grid.
        	            if(cursor!=null && cursor.moveToFirst()){
        	            	int idcolumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
        	            	int imgcolumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
        			        int datacolumn = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
        			        int _id = cursor.getInt(idcolumn);
        			        int _imageid = cursor.getInt(imgcolumn);
        			        String imgPath = cursor.getString(datacolumn);
        			        HashMap<String, String> map = new HashMap<String, String>();
        	                map.put("id", ""+_id);
        	                map.put("imgid", ""+_imageid);
        	                map.put("imgpath", ""+imgPath);
        	                imgs_.add(map);
        	            }
        	            if(cursor!=null){
        	            	cursor.close();
        	            }
		                
    	            } while (cursor_media.moveToPrevious());   
    	        }
    	        cursor_media.close();
	        
	    	} catch (Exception e) {
	    	}
	        // Any exception ends the scan silently and keeps the rows gathered so far. An empty
	        // result makes onPostExecute show the no-images alert.
	        return null;
    	}
    	@Override
    	protected void onPostExecute(Void result)
    	{
    		super.onPostExecute(result);
    		closeWaitDialog();
    		// An empty list raises the no-images alert; otherwise the rows are appended and the
    		// grid refreshed.
    		if(!imgs_.isEmpty()){
    			imgs.addAll(imgs_);
    	        adapter.notifyDataSetChanged();
    		} else {
    			CommonUtil.alert("本地相册暂无图片哦 !~");
    		}
    	}
    }
    
    @Override
    protected void onDestroy() {
    	cr = null;
        super.onDestroy();
    }
}

/*
 * Lets the user pick up to three local images from the device's media store and returns their
 * paths to the calling screen. On creation, init queries the external images table once. It builds
 * the row list imgs and a path array aligned with it, and hands both to the grid adapter. Each tap
 * toggles a 'check' flag in the shared row map and keeps imgs_checked, keyed by image id, in step.
 * The top-right button sends imgs_checked back as the 'data' extra with RESULT_OK.
 */
package com.evtenia.wutong.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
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
import com.evtenia.wutong.adapter.ImageListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地照片选择
 */
public class ImageListActivity extends BaseActivity implements View.OnClickListener{

    private View view_back;
    private GridView mGridView;
    private ImageListAdapter mGridViewAdapter;
    /**
     * Rows shared with the adapter; each holds 'imgid' and 'imgpath', and gets 'check' once
     * tapped.
     */
    private List<HashMap<String, String>> imgs = new ArrayList<HashMap<String, String>>();
    /**
     * Current selection, mapping image id to file path; the tap handler never lets it grow past
     * MAXCOUNT.
     */
    private HashMap<String, String> imgs_checked = new HashMap<String, String>();
    private ImageListActivity context;
    private ContentResolver cr;
    private TextView view_count;
    private Button view_submit;
    private final int MAXCOUNT = 3;
    private String[] imagePaths;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.act_imagelist);
        init();
    }
    
    private void init()
    {
    	try {
            String[] projection = new String[] { MediaStore.Images.Media._ID,
            				MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE };
            cr = getContentResolver();
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);
            // Walks the rows from last back to first, so imgs ends up in reverse of the query's
            // order; when the query has no rows, imagePaths is left unassigned.
            if (cursor.moveToLast())   
            {   
                do 
                {
                	String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                	int imgid = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                	int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                	// Skips zero-size rows, paths containing both '.jpg' and '.png', and paths
                	// containing either of the two marker strings.
                	if(size==0||(imgPath.contains(".jpg")&&imgPath.contains(".png"))||imgPath.contains("xiangce_")||imgPath.contains("1e_200w_200h")){
                		continue;
                	}
                	HashMap<String, String> map = new HashMap<String, String>();
                    map.put("imgid", ""+imgid);
                    map.put("imgpath", ""+imgPath);
                    imgs.add(map);
                } while (cursor.moveToPrevious());   
                // imagePaths[i] is the path of imgs.get(i), so the array and the list stay
                // index-aligned.
                imagePaths = new String[imgs.size()];
                for(int i=0;i<imgs.size();i++){
                	imagePaths[i] = imgs.get(i).get("imgpath");
                }
            }
            cursor.close();
            
	    	view_back = findViewById(R.id.public_top_left);
	    	view_back.setOnClickListener(this);
	    	mGridView = (GridView) findViewById(R.id.imgselect_gridview);
	    
	    	mGridViewAdapter = new ImageListAdapter(context,0, imagePaths, imgs, mGridView);
	        mGridView.setAdapter(mGridViewAdapter); 
	        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The file is checked on disk at tap time, so a row whose file is missing only
					// raises an alert and changes nothing.
					HashMap<String, String> map = imgs.get(position);
                	String path = map.get("imgpath");
                	String imgid = map.get("imgid");
                	File file = new File(path);
                    if(file.exists()){
	                	String check = map.get("check");
		                if("true".equals(check)){
		                	map.put("check", "false");
		                	imgs_checked.remove(imgid);
		                	view_count.setText(imgs_checked.size()+"/"+MAXCOUNT);
		                } else {
		                	// Cap check: with three images already checked, tapping a fourth
		                	// unchecked one only alerts. Tapping a checked one unchecks it and
		                	// moves the counter from 3/3 to 2/3.
		                	if(imgs_checked.size()>=MAXCOUNT){
		                		CommonUtil.alert("最多可以选中"+MAXCOUNT+"张图片哦~");
		                	} else {
		                		map.put("check", "true");
		                		imgs_checked.put(imgid, path);
		                		view_count.setText(imgs_checked.size()+"/"+MAXCOUNT);
		                	}
		                }
		                // Redraws the grid from the imgs list given to the adapter, so the changed
		                // 'check' flag can show.
		                mGridViewAdapter.notifyDataSetChanged();
                    }else{
                    
                    	CommonUtil.alert("查无文件,或已删除!");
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
        	// Finishing with nothing checked is refused; otherwise the HashMap is passed as a
        	// serializable extra under 'data' before leaving.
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

/*
 * Binds a list of Session objects to rows that show a name, the last message, a new-message badge
 * and an avatar. Avatars are cached on disk under GlobalApplication.DIR_img, named by the MD5 of
 * the decoded URL. A non-empty cached file is read directly. Otherwise the drawable returned by
 * AsyncImageLoader is shown and written to that file. The app icon is used when there is no URL or
 * no drawable comes back.
 */
package com.evtenia.wutong.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.base.GlobalApplication;
import com.common.util.AsyncImageLoader;
import com.common.util.Md5Util;
import com.evtenia.wutong.R;
import com.evtenia.wutong.model.Session;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.List;

/**
 * 会话列表自定义ListView适配器
 *
 */
public class JiaZhangMainAdapter extends BaseAdapter{

	  private List<Session> data;
	  private Activity context;
	  /**
	   * One loader serves the whole adapter, and each call passes the adapter itself along with
	   * the URL.
	   */
	  private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
	  private LayoutInflater inflater;
	    
    public JiaZhangMainAdapter(Activity context, List<Session> data) {
        super();
        this.context=context;
        this.data = data;
        inflater = context.getLayoutInflater();
    }
    

	 private class VH{
		 public ImageView img;
	     public TextView title;
	     public TextView desc;
	     public ImageView isnew;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		VH vh = null;
        
        if(convertView == null){
        	
            vh = new VH();
            convertView = inflater.inflate(R.layout.adapter_jiazhanghui_main, null);
            vh.img = (ImageView) convertView.findViewById(R.id.adapter_img);
            vh.title = (TextView) convertView.findViewById(R.id.adapter_title);
            vh.desc = (TextView) convertView.findViewById(R.id.adapter_desc);
            vh.isnew = (ImageView) convertView.findViewById(R.id.adapter_isnew);
            
            convertView.setTag(vh);
            
        }else{
            vh = (VH) convertView.getTag();
        }
		 
		Session session = data.get(position);
		 
		// Concatenating with "" shows a null name or message as the text "null" rather than
		// failing.
		vh.title.setText(""+session.getSessionname());                    	//标题
		vh.desc.setText(""+session.getLastmsg());				//内容
		
		String isnew = session.getNewmsgflag();//如果有新信息，显示标签
		// Only "1" shows the badge; it is hidden for null or any other value, including on reused
		// rows.
		if("1".equals(isnew)){
			vh.isnew.setVisibility(View.VISIBLE);
		}else{
			vh.isnew.setVisibility(View.GONE);
		}
		
		String imgUrl = session.getSessionimg();                          //图像
		if(!TextUtils.isEmpty(imgUrl)){
			// The decoded URL is both the string hashed for the file name and what the loader
			// receives.
			imgUrl=URLDecoder.decode(imgUrl);
			
			String savePath=GlobalApplication.DIR_img + Md5Util.getMD5Str(imgUrl) + ".img";//取得头像存储路径
			// A zero-length file counts as missing, so the image is requested again.
			if(new File(savePath).exists()&&new File(savePath).length()>0){//查看路径下是否有头像、查看头像是否损坏
				Drawable drawable = Drawable.createFromPath(savePath);
				vh.img.setImageDrawable(drawable);
			}else{
				Drawable drawable = asyncImageLoader.loadDrawable(imgUrl, this);
				if (drawable != null) {
					vh.img.setImageDrawable(drawable);
					try {
						BitmapDrawable bd = (BitmapDrawable)drawable;
						// Saves as PNG, which ignores the quality value 60; if the file cannot be
						// opened, saving is skipped and the image is still shown.
						bd.getBitmap().compress(Bitmap.CompressFormat.PNG, 60, new FileOutputStream(savePath));
					} catch (FileNotFoundException e) {}
					
				}else{
					vh.img.setImageResource(R.drawable.icon);
				}
			}
		}else{
			// With no URL, the icon resource is decoded again on every bind.
			Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
			vh.img.setImageBitmap(bm);
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Positions serve as ids, so an id follows the position and not a particular Session.
		return position;
	}

}

/*
 * Fills a four-column picture chooser from imgs, where each map gives a file path under "imgpath"
 * and a "check" flag. getView decodes each picture on the thread that calls it, sized to the cell.
 * It stores the path and the bitmap in the ImageView's keyed tags, so a reused cell decodes again
 * only when its path changes.
 */
package com.evtenia.wutong.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.SelectImageActivity;

import java.util.HashMap;
import java.util.List;

/**
 * 选择图片GridView适配器
 *
 */
public class ImgSelectAdapter extends BaseAdapter{

	  private List<HashMap<String, String>> imgs;
	  private SelectImageActivity context;
	  private LayoutInflater inflater;
	    /**
	     * Screen width in pixels; a quarter of it is both the cell side and the decode target,
	     * e.g. 1080 gives 270.
	     */
	    private int width;
	    
    public ImgSelectAdapter(SelectImageActivity context, List imgs) {
        super();
        this.context=context;
        this.imgs = imgs;
        
        inflater = context.getLayoutInflater();
		width = context.getWindowManager().getDefaultDisplay().getWidth();
    }
    

	 private class VH{
		 ImageView img;
		 CheckBox check;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		VH vh = null;
        
        if(convertView == null){
            vh = new VH();
            convertView = inflater.inflate(R.layout.adapter_imgselect_gridview, null);
            vh.img = (ImageView) convertView.findViewById(R.id.adapter_img);
            vh.check = (CheckBox) convertView.findViewById(R.id.adapter_checkbox);
            
            if(width!=0){
            	int widthimg=width/4;
            	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthimg, widthimg);
                vh.img.setLayoutParams(params);
            }
            convertView.setTag(vh);
        }else{
            vh = (VH) convertView.getTag();
        }
		
		HashMap<String, String> map = imgs.get(position);
        
        // Only "true" checks the box, so a reused cell is unchecked for any other value.
        if("true".equals(map.get("check"))){
        	vh.check.setChecked(true);
        }else{
        	vh.check.setChecked(false);
        }
        
        String imgpath = map.get("imgpath");
        // A null path leaves whatever image a reused cell showed before.
        if (imgpath != null) {
			// The path last decoded into this view, which is null for a newly inflated cell, so
			// its first use always decodes.
			String path = (String) vh.img.getTag(R.string.ids_img);
			// 路径变化时回收旧图再解码新图
			if (!imgpath.equals(path)) {
				// Each cell decodes its own bitmap, so the old one is recycled before
				// the cell takes a new path.
				Bitmap  bm_ = (Bitmap) vh.img.getTag(R.string.ids_icon);
				if(bm_!=null&&!bm_.isRecycled()){
					bm_.recycle();
				}
				Bitmap  bm = null;
				// This can be null for an unreadable file, which clears the image and stores a
				// null bitmap tag.
				bm = ImageListAdapter1.decodeSampledBitmapFromResource(imgpath, width / 4, width / 4);
				vh.img.setImageBitmap(bm);
				vh.img.setScaleType(ScaleType.CENTER_CROP);
				vh.img.setTag(R.string.ids_icon, bm);
				vh.img.setTag(R.string.ids_img, imgpath);
			}
		}
        
        return convertView;
	}


	@Override
	public int getCount() {
		return imgs.size();
	}


	@Override
	public Object getItem(int position) {
		// getItem and getItemId carry no data: they give null and 0 for every position.
		return null;
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}
}

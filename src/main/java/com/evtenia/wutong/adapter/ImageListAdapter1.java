/*
 * Shows the local picture list in a grid, with one cell per map in imgs, and decodes bitmaps off
 * the UI thread only for the cells on screen. The scroll listener set in the constructor records
 * the visible range. It loads that range on the first onScroll that reports visible cells and
 * again whenever scrolling stops, and it cancels pending tasks whenever scrolling starts. getView
 * only draws what is already in the shared LruCache, or a placeholder. BitmapWorkerTask decodes a
 * downsampled copy, caches it under its imgid and finds the cell again by the ImageView tag.
 */
package com.evtenia.wutong.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.ImageListActivity1;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地图片GridView适配器
 *
 */
public class ImageListAdapter1 extends ArrayAdapter<String>{

	/**
	 * Cleared after the first onScroll that reports visible cells, so the first screen is loaded
	 * without waiting for a scroll to stop.
	 */
	private boolean isFirstEnterThisActivity;// 是否第一次进入此界面
	private GridView mGridView;
	private LruCache<String, Bitmap> mLruCache;// 用于缓存
	private Set<BitmapWorkerTask> taskCollection;// 任务集合
	/**
	 * Kept from the latest onScroll because onScrollStateChanged receives no range, and it loads
	 * this one when scrolling stops.
	 */
	private int mFirstVisibleItem;// 第一个可见的item的位置
	private int mVisibleItemCount;// 可见的item的数量
	
	  private List<HashMap<String, String>> imgs;
	  private ImageListActivity1 context;
	  private LayoutInflater inflater;
	    private int width;
	    private String[] imagePaths;
	    
	public ImageListAdapter1(ImageListActivity1 context, int textViewResourceId, String[] objects, List imgs, GridView gridView) {
        
        // objects also reaches ArrayAdapter, but getCount and getView read imgs instead.
        super(context, textViewResourceId, objects);
        
        isFirstEnterThisActivity = true;
        this.context=context;
        this.imgs = imgs;
        imagePaths = objects;
        
        mGridView = gridView;
		mGridView.setOnScrollListener(new ScrollListenerImpl());// 滚动事件
		taskCollection = new HashSet<BitmapWorkerTask>();
		
		inflater = context.getLayoutInflater();
		width = context.getWindowManager().getDefaultDisplay().getWidth();
		
		// 获取应用程序最大可用内存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// With a 192 MB heap limit this allows about 64 MB of bitmaps, because sizeOf below counts
		// each entry in bytes.
		int cacheSize = maxMemory / 3;// 总内存的1/3设置为缓存
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Measures entries by their pixel bytes, so the cache limit is a byte budget
				// rather than an entry count.
				return bitmap.getByteCount();
			}
		};
    }

	/**
	 * One cell per entry of imgs, which holds the camera tile ahead of the pictures.
	 */
	@Override
	public int getCount() {
		return imgs.size();
	}

	 /**
	  * Holds a cell's views in its tag, so a recycled cell skips findViewById.
	  */
	 private class VH{
		 ImageView img;
		 CheckBox check;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		VH vh = null;
        
        if(convertView == null){
            vh = new VH();
            convertView = inflater.inflate(R.layout.adapter_imagelist_gridview, null);
            vh.img = (ImageView) convertView.findViewById(R.id.adapter_img);
            vh.check = (CheckBox) convertView.findViewById(R.id.adapter_checkbox);
            
            if(width!=0){
            	// Each image becomes a square a third of the screen wide, e.g. 1080 px gives 360
            	// px.
            	int widthimg=width/3;
            	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthimg, widthimg);
                vh.img.setLayoutParams(params);
            }
            convertView.setTag(vh);
        }else{
            vh = (VH) convertView.getTag();
        }
		
        HashMap<String,String> map = imgs.get(position);
    	String s = map.get("imgpath");
    	String imgid = map.get("imgid");
        
        // Only the exact string "true" checks the box; a missing key or any other value unchecks
        // it, which also resets a reused cell.
        if("true".equals(map.get("check"))){
        	vh.check.setChecked(true);
        }else{
        	vh.check.setChecked(false);
        }
        
        // An entry whose imgid is "999999" gets no checkbox, and setImageForImageView gives it the
        // photo_btn image instead of a picture.
        if(imgid != null && imgid.equals("999999")){
        	vh.check.setVisibility(View.GONE);
        }else{
        	vh.check.setVisibility(View.VISIBLE);
        }
        
        // The imgid tag lets BitmapWorkerTask and loadBitmaps find this ImageView with
        // findViewWithTag; a reused cell is retagged here, so a result for its previous picture no
        // longer finds it.
        vh.img.setTag(imgid);
        setImageForImageView(imgid, vh.img);
        
        return convertView;
	}
	
	/**
	 * 设置 ImageView
	 * @param imgid
	 * @param imageView
	 */
	private void setImageForImageView(String imgid, ImageView imageView) {
		if(imgid != null && imgid.equals("999999")){
			imageView.setImageResource(R.drawable.photo_btn);
			imageView.setScaleType(ScaleType.CENTER);
		}else{
			// Only reads the cache; on a miss the cell shows img_defaultlist until loadBitmaps,
			// run from scroll events rather than from getView, decodes the picture.
			Bitmap bitmap = getBitmapFromLruCache(imgid);
			
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				imageView.setScaleType(ScaleType.CENTER_CROP);
			} else {
				imageView.setImageResource(R.drawable.img_defaultlist);// 设置默认图片
				imageView.setScaleType(ScaleType.CENTER_CROP);
			}
		}
	}
	
	/**
	 * 添加缓存
	 * @param key
	 * @param bitmap
	 */
	@SuppressLint("NewApi")
	public void addBitmapToLruCache(String key, Bitmap bitmap) {
		// Keeps the first bitmap stored for a key, so a second decode of the same picture does not
		// replace it; doInBackground calls this off the UI thread.
		if (getBitmapFromLruCache(key) == null) {// 当前缓存为空
			mLruCache.put(key, bitmap);
		}
	}

	/**
	 * 获取缓存
	 * @param key
	 * @return
	 */
	public Bitmap getBitmapFromLruCache(String key) {
		return mLruCache.get(key);
	}
	
	/**
     * AsyncTask执行任务
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap>{
    	/**
    	 * Set in doInBackground and read in onPostExecute to find the cell to update.
    	 */
    	private String imgid;
    	private String imageUrl;// 图片的路径
        
        @Override
        protected Bitmap doInBackground(String... params) {
        	// params[0] is the grid position that loadBitmaps passed as a string, used as an index
        	// into imgs.
        	HashMap<String,String> map = imgs.get(Integer.parseInt(params[0]));
        	imageUrl = map.get("imgpath");
        	imgid = map.get("imgid");
    		// 解析图片
			Bitmap bitmap = decodeSampledBitmapFromResource(imageUrl, 250, 250);// 处理图片
			
			if (bitmap == null) {
				bitmap = null;
			} else {
				addBitmapToLruCache(imgid, bitmap);// 添加缓存
			}
    		
    		return bitmap;
    	}

    	@Override
    	protected void onPostExecute(Bitmap bitmap) {
    		super.onPostExecute(bitmap);
    		// Looks the cell up by the tag getView set; if the cell has scrolled off or now shows
    		// another imgid, the bitmap stays only in the cache.
    		ImageView iV = (ImageView) mGridView.findViewWithTag(imgid);
			if (iV != null && bitmap != null) {
				iV.setImageBitmap(bitmap);
				iV.setScaleType(ScaleType.CENTER_CROP);
			}
    		
    		// Drops the finished task so cancelAllTasks no longer reaches it.
    		taskCollection.remove(this);
    	}
    }
    
	private class ScrollListenerImpl implements OnScrollListener{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			
			if (isFirstEnterThisActivity && visibleItemCount > 0) {// 程序刚运行时
				loadBitmaps(firstVisibleItem, visibleItemCount);
				isFirstEnterThisActivity = false;
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			
			// When scrolling stops, loads the range saved by the last onScroll; any other state
			// cancels the tasks in the set.
			if (scrollState == SCROLL_STATE_IDLE) {
				loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
			} else {
				cancelAllTasks();
			}

		}

		/**
		 * 取消加载
		 */
		public void cancelAllTasks() {
			if (taskCollection != null) {
				for (BitmapWorkerTask task : taskCollection) {
					// cancel(false) lets a decode that is already running finish and cache its
					// bitmap, but AsyncTask then calls onCancelled instead of onPostExecute, so
					// the cell is only drawn on a later load.
					task.cancel(false);
				}
			}
		}

	}
    
    /**
     * 加载图片
     * @param firstVisibleItem
     * @param visibleItemCount
     */
    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		
		try {
			
			// Walks positions from firstVisibleItem to firstVisibleItem + visibleItemCount - 1,
			// e.g. 12 and 5 give positions 12 to 16.
			for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
				
				HashMap<String,String> map = imgs.get(i);
				String s = map.get("imgpath");
				String imgid = map.get("imgid").toString();

				Bitmap bitmap = getBitmapFromLruCache(imgid);// 从缓存获取
				
				// A cache miss starts one task per cell; a cached bitmap is drawn at once into the
				// cell found by its tag.
				if (bitmap == null) {// 当前缓存为空，从文件解析
					BitmapWorkerTask task = new BitmapWorkerTask();// 创建任务
					taskCollection.add(task);// 添加任务到集合
					task.execute(String.valueOf(i));// 执行任务
				} else {
					ImageView iV = (ImageView) mGridView.findViewWithTag(imgid);
					if (iV != null && bitmap != null) {
						iV.setImageBitmap(bitmap);
						iV.setScaleType(ScaleType.CENTER_CROP);
					}
				}
				
			}
		} catch (Exception e) {
			// Any exception, such as a position past the end of imgs or a missing imgid, is
			// printed and ends the loop, so later cells in the range are not loaded.
			e.printStackTrace();
		}
	}
	
    /**
     * 解析图片
     * @param pathUrl	图片的路径
     * @param reqWidth	图片的requestWidth
     * @param reqHeight	图片的requestHeight
     * @return
     */
    public static Bitmap decodeSampledBitmapFromResource(String pathUrl,
    		int reqWidth, int reqHeight) {
    	// 首先不加载图片，仅获取图片尺寸
    	final BitmapFactory.Options options = new BitmapFactory.Options();
    	// 当inJustDecodeBounds设为true时，不会加载图片仅获取图片尺寸信息
    	options.inJustDecodeBounds = true;
    	BitmapFactory.decodeFile(pathUrl, options);// 此时仅会将图片信息会保存至options对象内,decode方法不会返回bitmap对象

    	// 计算压缩比例，如inSampleSize=4,返回的图片仅为原始图片的1/4
    	options.inSampleSize = calculateInSampleSize(options, reqWidth,
    			reqHeight);
    	// 当inJustDecodeBounds设为false时，表示不在解析图片信息，而是真正去解析图片
    	options.inJustDecodeBounds = false;
    	// decodeFile returns null for a path it cannot decode, and doInBackground checks for that.
    	Bitmap bitmap = BitmapFactory.decodeFile(pathUrl, options);

    	return bitmap;
    }
    
    /**
     * 计算inSampleSize，用于压缩图片
     *  @param options		已读取尺寸的图片信息
     *  @param reqWidth		图片的requestWidth
     *  @param reqHeight	图片的requestHeight
     *  @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
    		int reqWidth, int reqHeight) {
    	// 源图片的宽度
    	int width = options.outWidth;
    	int height = options.outHeight;
    	int inSampleSize = 1;

    	// An image no larger than the request on both sides keeps inSampleSize 1.
    	if (height > reqHeight || width > reqWidth) {
    		// 计算出实际宽度和目标宽度的比率
    		int heightRatio = Math.round((float) height / (float) reqHeight);
    		int widthRatio = Math.round((float) width / (float) reqWidth);
    		// For example, 1000×750 against 250×250 gives heightRatio round(3.0)=3 and widthRatio
    		// round(4.0)=4, so 3 is used.
    		inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;// 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高一定都会大于等于目标的宽和高。
    	}
    	return inSampleSize;
    }
    
}

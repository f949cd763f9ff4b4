/*
 * Shows a swipeable guide built from image files, with a row of dot indicators and a button that
 * appears only on the last page. initUI decodes one bitmap per page and keeps each in bms so
 * onDestroy can recycle it. It then attaches the adapter and builds one dot per page. The page
 * listener highlights the selected dot and switches between the remark text and the button.
 * Pressing the button saves the current version code, sets isFirstIn to false in the first_pref
 * preferences, opens Login2Activity and finishes this screen.
 */
package com.evtenia.wutong.activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.login.Login2Activity;
import com.evtenia.wutong.util.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {
	private ViewPager vp;
	private List<View> mListViews = new ArrayList<View>();
	private HelpActivity context;
	private LayoutInflater inflater;
	private ViewGroup pointPanel;
	/**
	 * Number of guide pages; page i loads img_yd_(i+1).png, so the value 2 loads img_yd_1.png and
	 * img_yd_2.png.
	 */
	private final int max_points = 2;
	private TextView view_remark;
	private Button view_goNext;
	private ViewPaperAdapter adapter;
	// 是否从“关于”页面跳转过来
	private boolean isFromAbout = false;
	/**
	 * Holds every decoded guide bitmap so onDestroy can free them; it is set to null there.
	 */
	private List<Bitmap> bms=new ArrayList<Bitmap>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.help);
		inflater = getLayoutInflater();
		initUI();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initUI() {
		vp = (ViewPager) findViewById(R.id.viewpager);
		pointPanel = (ViewGroup) findViewById(R.id.point_panel);
		view_remark = (TextView) findViewById(R.id.help_remark);

		// 循环添加引导页
		for (int i = 0; i < max_points; i++) {
			View v = inflater.inflate(R.layout.help_item, null);
			ImageView iv = (ImageView) v.findViewById(R.id.help_img);
			// Read as a class-path resource under /assets/img, not through the AssetManager.
			InputStream is=context.getClass().getResourceAsStream("/assets/img/img_yd_"+(i+1)+".png");
			Bitmap bm=BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bms.add(bm);
			iv.setBackgroundDrawable(new BitmapDrawable(bm));
			mListViews.add(v);
		}
		adapter = new ViewPaperAdapter(mListViews);
		vp.setAdapter(adapter);
		vp.setCurrentItem(0);
		// Set after setCurrentItem(0), so the first selection triggers no callback; view_goNext is
		// assigned later in initUI, before any swipe can reach this code.
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The dot count equals the page count, so position count - 1 is the last page;
				// with 2 pages, selecting position 1 shows the button and hides the remark.
				int count = pointPanel.getChildCount();
				ImageView iv;
				for (int i = 0; i < count; i++) {
					iv = (ImageView) pointPanel.getChildAt(i);
					if (i == position) {
						iv.setImageResource(R.drawable.point_1);
						iv.requestFocus();
					} else {
						iv.setImageResource(R.drawable.point_0);
					}
				}
				if (position == count - 1) {
					view_goNext.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
					// Overrides the animation's duration so the button fades in over 500 ms.
					anim.setDuration(500);
					view_goNext.startAnimation(anim);
					view_remark.setVisibility(View.GONE);
				} else {
					view_goNext.setVisibility(View.GONE);
					view_remark.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// One dot is built per page view so the indices match the listener's loop; the first dot
		// starts highlighted to match the initial item 0.
		for (int i = 0; i < mListViews.size(); i++) {
			ImageView iv = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.gravity = Gravity.CENTER;
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (i == 0) {
				iv.setImageResource(R.drawable.point_1);
			} else {
				iv.setImageResource(R.drawable.point_0);
			}
			pointPanel.addView(iv);
		}

		view_goNext = (Button) findViewById(R.id.goto_next);
		// Kept hidden until the listener reaches the last page.
		view_goNext.setVisibility(View.GONE);
		view_goNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// Saves the current version code and marks the guide seen before going to login.
					int new_version = CommonUtil.getAppVersionCode(context);
					Constant.setVersion(new_version);
					// commit writes the flag synchronously before this screen moves on to login.
					getSharedPreferences("first_pref", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
					Intent main = new Intent(context, Login2Activity.class);
					context.next(main);
					finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for(int i=0;i<bms.size();i++){
			Bitmap bm=bms.get(i);
			// A failed decode leaves a null entry, and recycling twice is avoided by the
			// isRecycled check.
			if(bm!=null && !bm.isRecycled()){
				bm.recycle();
			}
		}
		bms.clear();
		bms=null;
	}
	
	/**
	 * Pages over a fixed list of prebuilt views; each page's key object is the View itself, so
	 * isViewFromObject compares by identity.
	 */
	public class ViewPaperAdapter extends PagerAdapter {
		private List<View> mListViews;

		public ViewPaperAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, and restoreState ignores whatever it receives.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}
	
	 /**
     * 点击返回按钮推出本activity
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is only taken over when isFromAbout is true; otherwise the default back
        // handling runs.
        if (isFromAbout && keyCode == KeyEvent.KEYCODE_BACK) {  
        	this.back(context);
        	return true;
        }
        return super.onKeyDown(keyCode, event);
   }
}

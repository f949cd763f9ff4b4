/*
 * Shows the signed-in user's profile page: a header with photo, name and role, and a four-row
 * menu. The header is read from Constant on every resume. The inner adapter builds the menu rows
 * from the parallel titles and picts arrays. A row click opens the points, share, purchased or
 * subscription screen. The settings button opens SettingActivity and closes this screen.
 */
package com.evtenia.wutong.activity.personalcenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.base.BaseBActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.setting.SettingActivity;
import com.evtenia.wutong.util.ActivityTools;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.util.ImageLoaderUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PersonalCenterActivity extends BaseBActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView iv_photo;
	private TextView tv_name, role;
	private View left_setting;
	private ListView listView;
	private MyAdapter adapter;
	/**
	 * titles and picts are parallel: index i of each gives row i's label and icon. getCount uses
	 * titles.length, so both arrays must keep the same length and order. The order must also match
	 * the position cases in onItemClick.
	 */
	private String[] titles = { "我的积分", "我的分享", "已购项目", "我的订阅" };

	private int[] picts = { R.drawable.pc_my_score, R.drawable.pc_my_share,
			R.drawable.pc_my_buy, R.drawable.pc_my_set };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center_activity);

		// Only the list and the views are set up here; the header text and photo are filled in
		// onResume, so they are read again each time the user comes back from a child screen.
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		role = (TextView) findViewById(R.id.role);
		left_setting = findViewById(R.id.left_setting);
		left_setting.setOnClickListener(this);

	}

	@Override
	public int getId() {
		return 10015;
	}

	@Override
	protected void onResume() {
		titleManager.init(this);
		super.onResume();

		String photo_url = Constant.getPhoto();

		String role_id = Constant.getRole();

		String name = Constant.getName();
		if (name != null) {
			tv_name.setText(name);
		}

		// Maps the role id to a label: "1" gives teacher, "2" gives parent, "3" gives student. An
		// empty id, or any other value, leaves the role label's existing text as it is.
		if (!role_id.equals("")) {
			if (role_id.equals("1")) {
				role.setText("老师");
			} else if (role_id.equals("2")) {
				role.setText("家长");
			} else if (role_id.equals("3")) {
				role.setText("学生");
			}

		}

		if (photo_url.length() > 0) {
			try {

				if (photo_url.contains("%")) {
					// 如果包含“%”说明需要解码
					photo_url = URLDecoder.decode(photo_url, "UTF-8");
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Universal Image Loader's shared instance loads the image off the UI thread and sets
			// it on iv_photo when ready.
			ImageLoader.getInstance().displayImage(photo_url, iv_photo,
					ImageLoaderUtil.getDisplayImageOptions(0, 160));

		}
		
		if (Constant.getRole().equals("")){
			
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_setting:
			ActivityTools.goNextActivity(this, SettingActivity.class);
			// finish() removes this screen from the back stack, so pressing back in settings does
			// not return here.
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		showToast("position " + position);
		// The position is the row index in titles: 0 points, 1 shares, 2 purchased, 3
		// subscriptions. Any other position does nothing.
		switch (position) {
		case 0:
			ActivityTools.goNextActivity(this, MyPointActivity.class);
			break;
		case 1:
			ActivityTools.goNextActivity(this, MyShareActivity.class);
			break;
		case 2:
			ActivityTools.goNextActivity(this, MyBuyActivity.class);
			break;
		case 3:
			ActivityTools.goNextActivity(this, MyBookActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the outer titles and picts arrays directly. getItem and getItemId both return the
	 * position itself, since there are no separate row objects.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A view inflated for the first time stores its subviews in a Holder kept in its tag.
			// A recycled view reuses that Holder, so findViewById runs only once per inflated row.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.personal_item, parent, false);
				holder = new Holder();
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.text = (TextView) convertView.findViewById(R.id.text);

				convertView.setTag(holder);
			} else {
				holder = ((Holder) convertView.getTag());
			}
			holder.image.setImageResource(picts[position]);
			holder.text.setText(titles[position]);
			return convertView;
		}

		class Holder {
			ImageView image;
			TextView text;

		}
	}

}

/*
 * Pages through the phone's contacts whose display name starts with the filter text, lists them in
 * an XListView, and invites the chosen contact. refresh reads twenty contacts at a time from the
 * contacts provider, using offset as the count already loaded, and takes each contact's first
 * phone number. Typing resets offset and the list; load-more fetches the next page. setContentBean
 * stores a picked contact and puts its name in the filter box. The complete button then invites
 * that contact's phone through the same ClassManager.invite call as InviteFriendsActivity, guarded
 * by loadcreate.
 */
package com.evtenia.wutong.activity.remind;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import com.common.base.BaseActivity;
import com.common.util.CommonUtil;
import com.evtenia.wutong.R;
import com.evtenia.wutong.adapter.hw.ContentItemAdapter;
import com.evtenia.wutong.http.ClassManager;
import com.evtenia.wutong.model.Resp;
import com.evtenia.wutong.util.ClassData;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.views.ClearEditText;
import com.evtenia.wutong.views.XListView;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsListActivity extends BaseActivity implements
		XListView.IXListViewListener, View.OnClickListener {

	private ContentItemAdapter adapter;
	private XListView xlist;
	private ClearEditText text;
	/**
	 * The picked contact. complete only invites it while the filter text still equals its name.
	 */
	private ContentBean cb;
	private List<ContentBean> items = new ArrayList<ContentBean>();

	/**
	 * Number of contact rows already loaded for the current filter, used as the query's offset. It
	 * is reset to 0, together with items, whenever the text changes.
	 */
	private int offset = 0;
	private String name = "";
	private boolean loadcreate = false;// true为正在加载中

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.con_list);
		findUI();
		initUI();
	}

	private void findUI() {
		xlist = (XListView) findViewById(R.id.list);
		text = (ClearEditText) findViewById(R.id.filter_edit);
	}

	public void setContentBean(ContentBean cb) {
		this.cb = cb;
		// setText fires the TextWatcher, which shows the list, clears items and reloads. The list
		// is hidden only after that, so the GONE below is not undone by the watcher.
		text.setText(cb.getName());
		text.requestFocus();
		xlist.setVisibility(View.GONE);
	}

	public void invite(String name) {
		// Removes every space from the number, e.g. "138 0000 0000" becomes "13800000000".
		String vv = name.contains(" ") ? name = name.replace(" ", "") : name;

		InviteF i = new InviteF(vv);
		i.execute1();

	}

	private void onLoad() {
		xlist.stopRefresh();
		xlist.stopLoadMore();
	}

	private void initUI() {
		adapter = new ContentItemAdapter(this, items);

		findViewById(R.id.public_top_left).setOnClickListener(this);
		findViewById(R.id.complete).setOnClickListener(this);

		xlist.setAdapter(adapter);
		// Pull-to-refresh is off and onRefresh is empty, so pages are added only through
		// load-more.
		xlist.setPullLoadEnable(true);
		xlist.setPullRefreshEnable(false);
		xlist.setXListViewListener(this);
		text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit starts over: offset goes back to 0, items are cleared, and the first
				// page for the new prefix is loaded.
				offset = 0;
				name = text.getText().toString().trim();
				items.clear();
				refresh();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Shows the list again once the user edits the text, so a list hidden by
				// setContentBean comes back.
				xlist.setVisibility(View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		refresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_top_left:
			back(this);
			break;
		case R.id.complete:
			// If the user changed the name after picking, the trimmed text no longer matches and
			// the alert asks them to pick a contact. setInvite(true) marks the contact before the
			// request is sent, whatever its outcome.
			if (cb != null && text.getText().toString().trim().equals(cb.getName())){
				cb.setInvite(true);
			    invite(cb.getPhone());
			}
			else {
				CommonUtil.alert("请选择联系人");
			}

			break;
		default:
			break;
		}
	}

	private void refresh() {
		// The selection is a prefix match on display name: filter "Li" becomes "Li%", which
		// matches "Lily"; an empty filter gives "%", which matches every contact. The sort
		// argument carries "limit 20 offset N" after the name column, so each call returns the
		// next 20 rows sorted by name.
		Cursor reply = this.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null,
				android.provider.ContactsContract.Contacts.DISPLAY_NAME
						+ " like ?", new String[] { name + "%" },
				android.provider.ContactsContract.Contacts.DISPLAY_NAME
						+ " limit 20 offset " + offset);
		while (reply.moveToNext()) {
			// Increases once per contact row read, so the next load-more starts after the last
			// one; after two full pages offset is 40.
			offset++;
			ContentBean cb = new ContentBean();
			int nameFieldColumnIndex = reply
					.getColumnIndex(android.provider.ContactsContract.Contacts.DISPLAY_NAME);
			String contact = reply.getString(nameFieldColumnIndex);
			cb.setName(contact);
			String contactId = reply.getString(reply
					.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor phones = getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID
									+ " = " + contactId, null, null);
			// Only the first number is taken, then the loop breaks. A contact with no number keeps
			// its phone unset.
			while (phones.moveToNext()) {
				String strPhoneNumber = phones
						.getString(phones
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				cb.setPhone(strPhoneNumber);
				break;
			}
			phones.close();
			items.add(cb);
		}
		reply.close();
		adapter.notifyDataSetChanged();
		// Stops the XListView's refresh and load-more indicators once the page has been added.
		onLoad();
	}

	class InviteF extends AsyncTask<Void, Void, Resp> {

		private String phone;
		
		public InviteF(String phone) {
			super();
			this.phone = phone;
		}

		/**
		 * Unlike InviteFriendsActivity, a press while a request is running shows a busy alert
		 * instead of being ignored silently.
		 */
		public void execute1() {

			if (loadcreate){
				CommonUtil.alert("请稍后，网络繁忙");
			}else{
				showWaitDialog("使劲加载中.....", false);
				loadcreate = true;
				execute();
			}
		}

		@Override
		protected Resp doInBackground(Void... params) {
			Resp lcs = null;
			try {
				// Reads InviteFriendsActivity's shared static flag to decide whether the current
				// class code is sent.
				if (InviteFriendsActivity.falg) {
					lcs = ClassManager.invite(Constant.getUsername(),
							Constant.getLoginPasswd(), phone, ClassData
									.instance().getCurClass().getCode());
				} else {
					lcs = ClassManager.invite(Constant.getUsername(),
							Constant.getLoginPasswd(), phone);
				}
			} catch (Exception e) {
				Log.i("test", String.valueOf(e.getMessage()));
			}
			return lcs;
		}

		
		@Override
		protected void onPostExecute(Resp result) {
			super.onPostExecute(result);
			closeWaitDialog();
			loadcreate = false;
			if (result == null) {
				CommonUtil.alert("邀请失败");
			} else {
				// Code 0 is treated as success and redraws the list after cb's setInvite(true).
				// The server's message is alerted in either case.
				if (result.getCode() == 0) {
					adapter.notifyDataSetChanged();
				}
				CommonUtil.alert(result.getError_msg());
				
			}
			
			
		}
	}	

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Load-more fetches the next 20 matching contacts at the current offset.
		refresh();
	}

}

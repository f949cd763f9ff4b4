/*
 * Lists contacts for InviteFriendsListActivity, each row with a name and an invite button. Rows
 * already marked as invited show a disabled grey button labelled 已邀请. Other rows keep an enabled
 * button whose click marks the ContentBean as invited and passes its phone number to the
 * activity's invite method. On those rows, a tap on the name hands the bean to setContentBean.
 */
package com.evtenia.wutong.adapter.hw;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.remind.ContentBean;
import com.evtenia.wutong.activity.remind.InviteFriendsListActivity;

import java.util.List;

public class ContentItemAdapter extends BaseAdapter {

	private InviteFriendsListActivity content;
	private List<ContentBean> data;

	public ContentItemAdapter(InviteFriendsListActivity content,
			List<ContentBean> data) {
		this.content = content;
		this.data = data;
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
		return 0;
	}
	private class VH {
		TextView name;
		Button invite;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VH vh;
		if (convertView == null) {
			vh = new VH();
			convertView = content.getLayoutInflater().inflate(R.layout.content_item, null);
			vh.name = (TextView) convertView.findViewById(R.id.name);
			vh.invite = (Button) convertView.findViewById(R.id.invite);
			convertView.setTag(vh);
		}else {
			vh = (VH) convertView.getTag();
		}
		final ContentBean cb = data.get(position);

		if (cb.isInvite()) {
			vh.invite.setBackgroundResource(R.drawable.invitation_btn_g);
			// Disabling the button blocks its clicks. The name listener is cleared so that an
			// invited row no longer forwards its bean to setContentBean.
			vh.invite.setEnabled(false);
			vh.invite.setText("已邀请");
			vh.name.setOnClickListener(null);
		}else {
			vh.invite.setBackgroundResource(R.drawable.invitation_btn);
			// Background, enabled state and text are all reset because a recycled row may have
			// been showing an invited contact.
			vh.invite.setEnabled(true);
			vh.invite.setText("邀 请");
			vh.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					content.setContentBean(cb);

				}
			});
			vh.invite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The bean is marked before the activity call, so the next bind of this row
					// shows the invited state. The button itself is not restyled here, so it looks
					// the same until the row is bound again.
					cb.setInvite(true);
					content.invite(cb.getPhone());
				}
			});
		}
		vh.name.setText(cb.getName());
		
		return convertView;
	}
	

}

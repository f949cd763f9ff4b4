/*
 * Lets the user rename a discussion group. The current name and group id arrive in the intent, and
 * the name is placed in an edit box with a live counter out of max_length. The save button sends
 * the trimmed new name to the server. As the text changes, beforeTextChanged swaps the box's input
 * filter so the trimmed text stays within max_length, and onTextChanged refreshes the counter. A
 * server code of 0 stores the new name in shared preferences under s_title and closes the screen;
 * other codes show the server's error message.
 */
package com.evtenia.wutong.activity.discuss;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.common.base.BaseBActivity;
import com.google.gson.JsonSyntaxException;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.bean.SimpleMsg;
import com.evtenia.wutong.exception.CommonException;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.util.Constant;

import java.util.HashMap;
import java.util.Map;

public class DiscussNameUpdateActivity extends BaseBActivity implements
		View.OnClickListener, INetWorkCallBack, TextWatcher {
	private String old_discuss_name;
	private int id;
	private EditText new_discuss_name;
	private TextView text_change;
	public static final int max_length = 24;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discuss_name_update_act);
		// The caller must pass a non-null "title" string and an "id" int in the extras; initView
		// calls length() on the title, so a missing title fails there.
		old_discuss_name = getIntent().getExtras().getString("title");
		id = getIntent().getExtras().getInt("id");
		initView();

	}

	private void initView() {
		Button save = (Button) findViewById(R.id.ib_saves);
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);
		new_discuss_name = (EditText) findViewById(R.id.new_discuss_name);
		new_discuss_name.addTextChangedListener(this);
		// Must be looked up before setText on the next line, because the watcher added above fires
		// onTextChanged during setText, and that callback writes to this view.
		text_change = (TextView) findViewById(R.id.text_change);
		new_discuss_name.setText(old_discuss_name);
		// 将光标移动到文本框的末尾
		new_discuss_name.setSelection(old_discuss_name.length());
		// Overwrites the counter that onTextChanged just wrote with the untrimmed length of the
		// old name, for example "5/24" for a five-character name.
		text_change.setText(new StringBuilder()
				.append(old_discuss_name.length()).append("/")
				.append(max_length).toString());
		findViewById(R.id.clear_text).setOnClickListener(this);
	}

	@Override
	public int getId() {
		return 10009;
	}

	@Override
	protected void onResume() {
		titleManager.init(this);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_text:
			new_discuss_name.setText("");
			new_discuss_name.requestFocus();

			break;
		case R.id.ib_saves:
			// The name is trimmed before both checks, so a name of only spaces counts as empty,
			// and "abc " matches an old name "abc".
			String name = new_discuss_name.getText().toString().trim();
			if (name.equals("")) {
				showToast("讨论组不可以为空");
				new_discuss_name.requestFocus();
			} else {
				if (name.equals(old_discuss_name)) {
					showToast("新讨论组名和修改前一样，请重新输入");
					new_discuss_name.requestFocus();
				} else {

					// The group's numeric id goes to the server as the "session" value in string
					// form, alongside the stored login credentials; onNetWorkResponse handles the
					// reply in its UrlIds.UPDATE_DISCUSSION case.
					Map<String, String> map = new HashMap<String, String>();
					map.put("login", Constant.getUsername());
					map.put("passwd", Constant.getLoginPasswd());
					map.put("session", new StringBuilder().append(id)
							.toString());
					map.put("name", name);
					new NetWorkTask(this, this).execute(UrlIds.UPDATE_DISCUSSION, map, 1);
				}
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void onNetWorkResponse(int requestId, Object response) {

		// A null response shows a failure toast, while a reply that fails to parse only prints the
		// stack trace, so the user sees nothing.
		if (response != null) {
			SimpleMsg info;
			switch (requestId) {
			case UrlIds.UPDATE_DISCUSSION:

				try {
					info = ModelParser.getObjectfromJson(response.toString(),
							SimpleMsg.class);
					int code = Integer.valueOf(info.getCode());
					switch (code) {
					case 0:
						showToast("修改名称成功");

						// The saved value is read from the box again and trimmed, so it matches
						// what was sent unless the text was edited while the request was running.
						SharedPreferences spPreferences = getSharedPreferences(
								"wutong", MODE_PRIVATE);
						spPreferences.edit().putString("s_title", new_discuss_name.getText().toString().trim()).commit();
						finish();

						break;
					default:
						String error_msg = info.getError_msg();
						showToast(error_msg);
						break;
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (CommonException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		} else {
			showToast("请求失败");
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

		String name = new_discuss_name.getText().toString().trim();
		// This runs before each edit and sets the filter for the edit that follows. Only a trimmed
		// length of exactly max_length installs the blocking filter; any other length installs one
		// that keeps the trimmed result within max_length.
		if (name.length() == max_length) {
			// Any non-empty input is replaced with nothing, so no characters can be added; when
			// the source is empty, the filter returns the replaced span of dest.
			new_discuss_name.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, android.text.Spanned dest, int dstart, int dend) {
					return source.length() < 1 ? dest.subSequence(dstart, dend)
							: "";
				}
			} });

		} else {
			new_discuss_name.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					// Builds the text as it would be after the edit and trims it; over is how far
					// that exceeds max_length. For example, with 22 characters and 5 typed at the
					// end, the result is 27, so over is 3 and keep is 2, and only the first two
					// typed characters are inserted. Returning null accepts the edit unchanged.
					String result = new StringBuilder(dest)
							.replace(dstart, dend, source.subSequence(start, end).toString())
							.toString().trim();
					int over = result.length() - max_length;
					if (over <= 0) {
						return null;
					}
					int keep = (end - start) - over;
					return keep <= 0 ? "" : source.subSequence(start, start + keep);
				}
			} });
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The counter shows the trimmed length, so leading and trailing spaces are not counted.
		String name = new_discuss_name.getText().toString().trim();
		int length = name.length();

		text_change.setText(new StringBuilder().append(length).append("/")
				.append(max_length).toString());
	}

}

/*
 * Adapts a list of ScoreListResult.Score to rows of name and mark. getView reuses convertView but
 * looks up both TextViews on every call; the mark shown depends on score_type and score.
 */
package com.evtenia.wutong.zjj.homework.score.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtenia.wutong.R;
import com.evtenia.wutong.zjj.homework.score.list.results.ScoreListResult;

import java.util.List;

/**
 * Rows of a homework's score list: the student's name and the mark. score_type 1 is a number (1
 * to 5), score_type 2 a grade whose score indexes 优, 良, 中, 差.
 */
public class ScoreListAdapter extends BaseAdapter {

	/**
	 * Indexed by score when score_type is 2: 0 shows 优, 3 shows 差.
	 */
	private static final String[] GRADES = { "优", "良", "中", "差" };

	private final LayoutInflater inflater;
	private final List<ScoreListResult.Score> items;

	public ScoreListAdapter(Context context, List<ScoreListResult.Score> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.views_score_list_item, parent, false);
		}
		ScoreListResult.Score item = items.get(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.score_item_name);
		TextView tvScore = (TextView) convertView.findViewById(R.id.score_item_value);
		// A null name shows as empty text rather than the text "null".
		tvName.setText(item.name == null ? "" : item.name);
		if (item.score_type == 1) {
			tvScore.setText(String.valueOf(item.score));
		} else if (item.score_type == 2 && item.score >= 0 && item.score < GRADES.length) {
			tvScore.setText(GRADES[item.score]);
		} else {
			tvScore.setText("未评");
		}
		return convertView;
	}
}

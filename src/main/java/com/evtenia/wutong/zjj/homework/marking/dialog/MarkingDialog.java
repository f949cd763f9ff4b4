/*
 * Lets the user pick a homework grade either as a 1–5 score or as one of four grade levels,
 * writing the choice straight into the shared Datastore.Homework score and score_type fields. The
 * two tabs switch which option row is visible and set score_type to 1 or 2. Tapping an option
 * marks it selected and stores its value. Confirm dismisses the dialog and then passes the click
 * on to the listener given at construction, which reads those shared fields.
 */
package com.evtenia.wutong.zjj.homework.marking.dialog;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.evtenia.wutong.R;
import com.evtenia.wutong.zjj.base.BaseAlertDialog;
import com.evtenia.wutong.zjj.datastore.Datastore;

import java.util.ArrayList;
import java.util.List;

public class MarkingDialog extends BaseAlertDialog implements OnClickListener {

	/**
	 * Called after dismiss on confirm; if null, confirming only closes the dialog.
	 */
	private OnClickListener onConfirmEvent;

	public MarkingDialog(Context context, OnClickListener confirm) {
		super(context);
		onConfirmEvent = confirm;
	}

	private View btCancel;
	private View btConfirm;

	private View btType0;
	private View btType1;
	private View vType0Line;
	private View vType1Line;

	private View scoreLayout;// type==1
	private View tvScore0;
	private View tvScore1;
	private View tvScore2;
	private View tvScore3;
	private View tvScore4;
	/**
	 * List order matters: position i stores score i + 1, so tvScore0 yields 1 and tvScore4 yields
	 * 5.
	 */
	private List<View> scoreViews = new ArrayList<View>(5);

	private View youLayout;// type==2
	private View tvYou;
	private View tvLiang;
	private View tvMiddle;
	private View tvCha;
	/**
	 * Position is the stored value itself, 0 to 3, which matches the four-entry grade name array
	 * that refreshScoreUI indexes with score.
	 */
	private List<View> youViews = new ArrayList<View>(4);

	@Override
	protected void findViews() {
		setContentView(R.layout.zjj_homework_marking_dialog);

		// 取消、确定
		btCancel = findViewById(R.id.btCancel);
		btConfirm = findViewById(R.id.btPublish);

		// 评分、优良
		btType0 = findViewById(R.id.btType0);
		btType1 = findViewById(R.id.btType1);
		// 底部线
		vType0Line = findViewById(R.id.vType0Line);
		vType1Line = findViewById(R.id.vType1Line);

		// 评分1-5
		scoreLayout = findViewById(R.id.scoreLayout);
		tvScore0 = findViewById(R.id.tvScore0);
		tvScore1 = findViewById(R.id.tvScore1);
		tvScore2 = findViewById(R.id.tvScore2);
		tvScore3 = findViewById(R.id.tvScore3);
		tvScore4 = findViewById(R.id.tvScore4);
		scoreViews.add(tvScore0);
		scoreViews.add(tvScore1);
		scoreViews.add(tvScore2);
		scoreViews.add(tvScore3);
		scoreViews.add(tvScore4);

		// 优良
		youLayout = findViewById(R.id.youLayout);
		tvYou = findViewById(R.id.tvYou);
		tvLiang = findViewById(R.id.tvLiang);
		tvMiddle = findViewById(R.id.tvMiddle);
		tvCha = findViewById(R.id.tvCha);
		youViews.add(tvYou);
		youViews.add(tvLiang);
		youViews.add(tvMiddle);
		youViews.add(tvCha);
	}

	@Override
	protected void registerEvents() {
		btCancel.setOnClickListener(this);
		btConfirm.setOnClickListener(this);

		btType0.setOnClickListener(this);
		btType1.setOnClickListener(this);

		registerScoreViewsClickEvent();
		registerYouViewsClickEvent();
	}

	@Override
	protected void init() {
		// Simulates a tap on the score tab so the dialog opens in score mode with score_type 1.
		// This works only because registerEvents has already set this dialog as that tab's
		// listener.
		btType0.performClick();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btPublish:
			dismiss();
			if (onConfirmEvent != null) {
				onConfirmEvent.onClick(v);
			}
			break;
		case R.id.btType0:
			vType0Line.setVisibility(View.VISIBLE);
			vType1Line.setVisibility(View.INVISIBLE);

			scoreLayout.setVisibility(View.VISIBLE);
			youLayout.setVisibility(View.GONE);

			Datastore.Homework.score_type = 1;
			break;
		case R.id.btType1:
			vType1Line.setVisibility(View.VISIBLE);
			vType0Line.setVisibility(View.INVISIBLE);

			scoreLayout.setVisibility(View.GONE);
			youLayout.setVisibility(View.VISIBLE);

			Datastore.Homework.score_type = 2;
			// Re-applies the current grade selection, or the first grade when none is selected, so
			// score holds a value from 0 to 3 after switching to this tab.
			selectYouView(selectedYouIndex());
			break;
		case R.id.btCancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	private void registerScoreViewsClickEvent() {
		for (int i = 0; i < scoreViews.size(); i++) {
			// Copied into a final local so each anonymous listener captures its own position.
			final int finalI = i;
			scoreViews.get(i).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectScoreView(finalI);
				}
			});
		}
	}

	private void registerYouViewsClickEvent() {
		for (int i = 0; i < youViews.size(); i++) {
			final int finalI = i;
			youViews.get(i).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					selectYouView(finalI);
				}
			});
		}
	}

	private void selectScoreView(int index) {
		for (int i = 0; i < scoreViews.size(); i++) {
			scoreViews.get(i).setSelected(i == index);
		}
		// Stored one-based: index 2 becomes score 3.
		Datastore.Homework.score = index + 1;
	}

	private int selectedYouIndex() {
		for (int i = 0; i < youViews.size(); i++) {
			if (youViews.get(i).isSelected()) {
				return i;
			}
		}
		// Falls back to the first grade when nothing is selected yet.
		return 0;
	}

	private void selectYouView(int index) {
		for (int i = 0; i < youViews.size(); i++) {
			youViews.get(i).setSelected(i == index);
		}
		// Stored zero-based, unlike selectScoreView: picking the third grade stores 2.
		Datastore.Homework.score = index;
	}
}

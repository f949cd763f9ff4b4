/*
 * Lets a student write and send an answer for the homework held in Datastore.Homework.remind.
 * findViews, registerEvents and init bind the layout, wire the click and text listeners, and seed
 * the attachment grid with a ButtonItem. onClick then dispatches to the picture picker, the
 * voice-record dialog, back, send and the contacts panel toggle. Each text change stores the typed
 * text in content and shows the send button only while that text is non-empty. submitHomeWork,
 * reached through that button, posts the text with the login credentials and homework id, and
 * closes the screen when the server answers with code 0.
 */
package com.evtenia.wutong.zjj.student.homework.submit;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evtenia.wutong.R;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.zjj.base.BaseActivity;
import com.evtenia.wutong.zjj.constants.Urls;
import com.evtenia.wutong.zjj.datastore.Datastore;
import com.evtenia.wutong.zjj.entities.results.HomeworkPublishResult;
import com.evtenia.wutong.zjj.homework.publish.contacts.ContactsLayout;
import com.evtenia.wutong.zjj.homework.publish.grid.adapter.PictureGridAdapter;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.PictureGridItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.ButtonItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.VoiceItem;
import com.evtenia.wutong.zjj.homework.publish.photo.SelectImageActivity;
import com.evtenia.wutong.zjj.homework.publish.voice.dialog.VoiceRecordDialog;
import com.evtenia.wutong.zjj.utils.GsonUtils;
import com.evtenia.wutong.zjj.utils.HttpClientUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 作业提交
 *
 */
public class SubmitHomeworkActivity extends BaseActivity implements View.OnClickListener{
    
	protected void findViews() {
        // The content view is set here, so this must run before any findViewById below and before
        // registerEvents uses the fetched views.
        setContentView(R.layout.zjj_student_homework_submit_list_activity);
        this.btBack = findViewById(R.id.btBack);
        this.btSend = findViewById(R.id.btPublish);
        this.btPicture = findViewById(R.id.btPicture_editBox) ;
        this.btVoice = findViewById(R.id.btVoice_editBox);
    	this.etContent = (EditText) findViewById(R.id.etContent_editBox);
    	this.gridView = (GridView) findViewById(R.id.gridView_editBox);
    	this.vProbar = findViewById(R.id.vProbar_editBox);
    	this.btContracts =  findViewById(R.id.btContracts);
    	this.contactslayout  = (ContactsLayout) findViewById(R.id.contactslayout);
	}
    
    protected void registerEvents() {
    	this.btBack.setOnClickListener(this);
    	this.btSend.setOnClickListener(this);
    	this.btPicture.setOnClickListener(this);
    	this.btVoice.setOnClickListener(this);
    	this.etContent.addTextChangedListener(new ContentWatcher());
    	this.btContracts.setOnClickListener(this);
    }
    
    protected void init() {
       // The grid opens holding one ButtonItem; later items, such as a recorded voice, are
       // appended after it.
       this.items = new ArrayList<PictureGridItem>();
       this.items.add(new ButtonItem());
       this.gridAdapter = new PictureGridAdapter(this, items);
       this.gridView.setAdapter(this.gridAdapter);
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		  case R.id.btPicture_editBox:
			   Intent intent = new Intent(this, SelectImageActivity.class);
			   this.startActivityForResult(intent, 1);
			   break;
		  case R.id.btVoice_editBox:
			   final VoiceRecordDialog dialog = new VoiceRecordDialog(this);
			   dialog.setRecordCallback(new VoiceRecordDialog.RecordCallback(){
				
				@Override
				public void onComplete(String recordfilePath, long len) {
					// Only one voice recording is kept: if the list already holds a VoiceItem, the
					// new file path is dropped and the grid is not refreshed.
					boolean hasVoice = false;
					for(int i=0;i<SubmitHomeworkActivity.this.items.size();i++){
						if(SubmitHomeworkActivity.this.items.get(i) instanceof VoiceItem){
							hasVoice = true;
							break;
						}
					}
					if(!hasVoice){
						SubmitHomeworkActivity.this.items.add(new VoiceItem(recordfilePath,len));
						SubmitHomeworkActivity.this.gridAdapter.notifyDataSetChanged();
					}
					
				}
				
				@Override
				public void onCancel() {}
			 });
			   dialog.show();
			   break;
		case R.id.btBack:
			this.finish();
			break;
		case R.id.btPublish:
			this.submitHomeWork();
			break;
		case R.id.btContracts:
			this.contactslayout.toggleVisiblity();
			break;
		 default:
			  break;
		}	
	}		
	
	private View btBack;
	private View btSend;
	
	private GridView gridView;
	private EditText etContent;
	private View  btPicture;
	private View  btVoice;
	
	private  List<PictureGridItem> items;
	private  PictureGridAdapter    gridAdapter;
	
	private View vProbar;
	
	private View btContracts;
	private ContactsLayout  contactslayout;
	
	/**
	 * Written by checkIfNeedShowSendButton on every text change, so it mirrors the EditText and is
	 * the message submitHomeWork sends; it stays null until the first edit.
	 */
	private String content;
	
	
	private void checkIfNeedShowSendButton(){
		this.content = etContent.getText().toString();
		// Any non-empty text, even a single space, reveals the send button; clearing the text
		// hides the button again.
		if(TextUtils.isEmpty(content)){
			btSend.setVisibility(View.GONE);
		}else{
			btSend.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 提交作业
	 */
	public void submitHomeWork(){
		RequestParams params = new RequestParams();
		params.put("login",	     Constant.getUsername());
		params.put("passwd",     Constant.getLoginPasswd());
		params.put("message",    content);
		params.put("remind",     Datastore.Homework.remind.id);
		
		// The progress view is shown from onStart until onFinish, which follows both success and
		// failure.
		HttpClientUtils.post(Urls.submitHomework(), params, new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart(){
				vProbar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				String json = new String(responseBody);
				HomeworkPublishResult result = GsonUtils.getInstance().fromJson(json, HomeworkPublishResult.class);
				// The screen closes only when the server accepts; else the text stays to be sent again.
				if(result.code != 0){
					toastShort(result.error_msg);
					return;
				}
				SubmitHomeworkActivity.this.finish();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
				// On an HTTP or connection failure the screen stays open with the typed text
				// intact.
				toastShort("网络异常");
				if(error != null){
					error.printStackTrace();
				}
			}
			
			@Override
			public void onFinish(){
				vProbar.setVisibility(View.GONE);
			}
			
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class ContentWatcher implements TextWatcher{
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		/**
		 * Only the final text matters, so the check runs once per edit, after the change has been
		 * applied.
		 */
		public void afterTextChanged(Editable s) {
			checkIfNeedShowSendButton();
		}
	}
}

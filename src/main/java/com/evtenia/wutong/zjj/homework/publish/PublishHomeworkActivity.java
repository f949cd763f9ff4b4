/*
 * Activity screen for composing and publishing a homework notice: text, up to six compressed
 * pictures, one voice recording, receivers picked per class from an expandable contacts list, and
 * an optional scheduled time. findViews binds views and reads the class id extra. init wires the
 * picture grid, whose data-set observer keeps the add-button item and the toolbar buttons in step
 * with the attachments, and loads classes from the local dao or the network. Member selections
 * live in the ExpandAdapter's map from class id to member ids. Publishing copies that map, the
 * text, the attachments and the schedule into the static remind and hands it to PublishManager.
 */
package com.evtenia.wutong.zjj.homework.publish;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.CommonUtil;
import com.google.gson.JsonSyntaxException;
import com.evtenia.wutong.R;
import com.evtenia.wutong.activity.ImageListActivity1;
import com.evtenia.wutong.activity.bean.Classes;
import com.evtenia.wutong.activity.bean.ConstactsInfo;
import com.evtenia.wutong.activity.bean.Members_Class;
import com.evtenia.wutong.activity.remind.RemindContent;
import com.evtenia.wutong.activity.remind.adapter.ExpandAdapter;
import com.evtenia.wutong.dao.ConstactsDao;
import com.evtenia.wutong.exception.CommonException;
import com.evtenia.wutong.model.ModelParser;
import com.evtenia.wutong.net.INetWorkCallBack;
import com.evtenia.wutong.net.NetWorkTask;
import com.evtenia.wutong.net.UrlIds;
import com.evtenia.wutong.util.AppUtils;
import com.evtenia.wutong.util.BitmapUtils;
import com.evtenia.wutong.util.Constant;
import com.evtenia.wutong.views.DragGridView;
import com.evtenia.wutong.views.FixGridLayout;
import com.evtenia.wutong.views.SelectTimePopupWindow;
import com.evtenia.wutong.zjj.base.BaseActivity;
import com.evtenia.wutong.zjj.datastore.Datastore;
import com.evtenia.wutong.zjj.entities.Remind;
import com.evtenia.wutong.zjj.homework.publish.grid.adapter.PictureGridAdapter;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.PictureGridItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.ButtonItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.ImageItem;
import com.evtenia.wutong.zjj.homework.publish.grid.entities.impls.VoiceItem;
import com.evtenia.wutong.zjj.homework.publish.upload.entities.UploadInfo;
import com.evtenia.wutong.zjj.homework.publish.voice.dialog.VoiceRecordDialog;
import com.evtenia.wutong.zjj.homework.services.PublishManager;
import com.evtenia.wutong.zjj.utils.MyDateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 发布作业
 */
public class PublishHomeworkActivity extends BaseActivity implements View.OnClickListener, INetWorkCallBack, SelectTimePopupWindow.OnBtnClickListener,  ExpandableListView.OnChildClickListener{

	/**
	 * Preferences file holding the "isFirstIn" flag; isFrist reads it and setGuided clears it
	 * after the last guide step.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_publish_pref";
	private View btBack;
	private View btPublish;
	private View btPicture;
	private View btVoice;
	private VoiceRecordDialog dialog;
	// 编辑框
	private EditText etContent;
	

	private View btContracts;
	private ExpandableListView contactslayout;
	/**
	 * Groups shown in the contacts list, filled from the dao in init or replaced from the network
	 * reply; onChildClick and userlistToStr index into it.
	 */
	private List<Classes> classList = new ArrayList<Classes>();
	private FixGridLayout receceds;
	private View btAlarm;
	private ConstactsDao dao;
	private PictureGridAdapter gridAdapter;
	
	private SelectTimePopupWindow window;
	/**
	 * Grid contents: ImageItem entries, at most one VoiceItem and at most one ButtonItem; new
	 * images are inserted at index 0 and the voice item is appended at the end.
	 */
	private  List<PictureGridItem> items;
	private DragGridView gridView;
	private String content;
	/**
	 * Receives an upload id only while it is empty, so it holds at most one.
	 */
	private List<String> imgids = new ArrayList<String>();
	/**
	 * Being static, a value set here outlives the activity unless publishing sets it to null;
	 * publish and the time popup recreate it when null.
	 */
	public static Remind remind = new Remind();
	/**
	 * Stays 0 when no extra is passed; onChildClick lets any class be edited when the adapter
	 * reports class id 0.
	 */
	private int classId = 0;
	private String receiverStr ;
	private ExpandAdapter adapter;
	/**
	 * Built by the wheel listener as "day hour:minute:00" and only copied into remind.schedule
	 * when the popup reports type 1.
	 */
	private String alarmTime = "";
	private TextView alertInfo;
	private RelativeLayout rel_add_btn_g;
	private RelativeLayout rel_img_btn_g;
	private RelativeLayout rel_tall_btn_g;
	private ImageView add_someboby_g;
	private ImageView add_img_g;
	private ImageView add_tall_g;
	private ImageView add_display_image;
	
	
	/**
	 * Message 0 refreshes the grid; because the compression thread posts every insert before
	 * sending 0 to this same queue, the refresh runs after the inserts.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				gridAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
	@Override
	protected void findViews() {
		// Without extras classId keeps its default of 0.
		if(getIntent().getExtras()!= null){
			classId = getIntent().getExtras().getInt("classId");
		}
		dao = new ConstactsDao(PublishHomeworkActivity.this);
		setContentView(R.layout.zjj_homework_publish_activity);
		btBack = findViewById(R.id.btBack);
		btPublish = findViewById(R.id.btPublish);
		btPicture = findViewById(R.id.btPicture_editBox);
		btVoice = findViewById(R.id.btVoice_editBox);
		etContent = (EditText) findViewById(R.id.etContent_editBox);
		gridView = (DragGridView) findViewById(R.id.gridView_editBox);
		btContracts = findViewById(R.id.btContracts);
		contactslayout = (ExpandableListView) findViewById(R.id.contactslayout);
		contactslayout.setVisibility(View.GONE);
		add_display_image = (ImageView) findViewById(R.id.add_display_image);
		receceds = (FixGridLayout)findViewById(R.id.receceds);
		btAlarm = findViewById(R.id.btAlarm);
		alertInfo = (TextView) findViewById(R.id.alertInfo);
		isFrist();
	}
	
	/**
	 * Shows the first guide overlay only while "isFirstIn" is true; onClick then steps add → img →
	 * tall, and the last step calls setGuided. Listeners are attached only in that case.
	 */
	private void isFrist(){
		rel_add_btn_g = (RelativeLayout) findViewById(R.id.rel_add_btn_g);
		rel_img_btn_g = (RelativeLayout)findViewById(R.id.rel_img_btn_g);
		rel_tall_btn_g = (RelativeLayout)findViewById(R.id.rel_tall_btn_g);
		add_someboby_g = (ImageView)findViewById(R.id.add_someboby_g);
		add_img_g = (ImageView)findViewById(R.id.add_img_g);
		add_tall_g = (ImageView)findViewById(R.id.add_tall_g);
		boolean isFirstIn = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE).getBoolean("isFirstIn", true);
		if(isFirstIn){
			rel_add_btn_g.setOnClickListener(this);
			rel_img_btn_g.setOnClickListener(this);
			rel_tall_btn_g.setOnClickListener(this);
			add_someboby_g.setOnClickListener(this);
			add_img_g.setOnClickListener(this);
			add_tall_g.setOnClickListener(this);
			rel_add_btn_g.setVisibility(View.VISIBLE);
		}else{
			rel_add_btn_g.setVisibility(View.GONE);
			rel_img_btn_g.setVisibility(View.GONE);
			rel_tall_btn_g.setVisibility(View.GONE);
		}
	}

	@Override
	protected void registerEvents() {
		btBack.setOnClickListener(this);
		btPublish.setOnClickListener(this);
		btPicture.setOnClickListener(this);
		btVoice.setOnClickListener(this);
		btContracts.setOnClickListener(this);
		btAlarm.setOnClickListener(this);
	}
	public void showDialog(){
		dialog.show();
	}
	/**
	 * 数据初始化
	 */
	@Override
	protected void init() {
	
		items = new ArrayList<PictureGridItem>();
		gridAdapter = new PictureGridAdapter(PublishHomeworkActivity.this, items);
		
		// Runs on every notifyDataSetChanged and keeps the add button consistent. Example: two
		// images plus a voice and no button gives a button inserted at size-1, so [img, img,
		// button, voice]; at six images the button is removed; with only a voice the button is
		// removed. Each removal breaks out of the loop before notifying again, which re-runs this
		// observer.
		gridAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				boolean hasPicture = false;
				boolean hasVoice = false;
				boolean hasButton = false;
				int pictureCount = 0;
				if(items!=null&&!items.isEmpty()){
					for(PictureGridItem gridItem:items){
						if(gridItem instanceof ImageItem){
							hasPicture = true;
							pictureCount++;
						}else if(gridItem instanceof VoiceItem){
							hasVoice = true;
						}else if(gridItem instanceof ButtonItem){
							hasButton = true;
						}
					}
				}
				
				// Once a picture or voice exists the toolbar button is hidden; further pictures
				// come through the grid's button item.
				btPicture.setVisibility(hasPicture?View.GONE:View.VISIBLE);
				btVoice.setVisibility(hasVoice?View.GONE:View.VISIBLE);
				
				if(hasPicture || hasVoice){
					gridView.setVisibility(View.VISIBLE);
					if(!hasPicture){
						for(Iterator<PictureGridItem> iterator = items.iterator();iterator.hasNext();){
							if(iterator.next() instanceof ButtonItem){
								iterator.remove();
								gridAdapter.notifyDataSetChanged();
								break;
							}
						}
					}else if(pictureCount >=6){//达到6张的时候，移除加号
						for(Iterator<PictureGridItem> iterator = items.iterator();iterator.hasNext();){
							if(iterator.next() instanceof ButtonItem){
								iterator.remove();
								gridAdapter.notifyDataSetChanged();
								break;
							}
						}
					}else if(pictureCount<6 && !hasButton){//没超过6张但是没有+号，那么加上+号
						ButtonItem buttonItem = new ButtonItem();
						if(hasVoice){
							// Inserting at size-1 puts the button ahead of the voice item, which
							// onComplete appends at the end.
							items.add(items.size()-1,buttonItem);
						}else{
							items.add(buttonItem);
						}
					}
				}else{
					gridView.setVisibility(View.GONE);
				}
			}
		});

		
		gridView.setAdapter(gridAdapter);
		// Moves the dragged item from `from` to `to` by adjacent swaps, shifting the items
		// between. Example: [A,B,C] with from 0 and to 2 swaps to [B,C,A]; setting temp at 2
		// leaves A there.
		gridView.setOnChangeListener(new DragGridView.OnChanageListener() {
			
			@Override
			public void onChange(int from, int to) {
				PictureGridItem temp = items.get(from);
				//直接交换item
				if(from < to){
					for(int i=from; i<to; i++){
						Collections.swap(items, i, i+1);
					}
				}else if (from >to){
					for(int i=from; i>to; i--){
						Collections.swap(items, i, i-1);
					}
				}
				items.set(to, temp);
				gridAdapter.notifyDataSetChanged();
			}
		});
		
		// On first init: with an empty local cache the full list is fetched, otherwise the flag
		// endpoint is asked first and a reply of "1" triggers the full fetch.
		if(adapter == null){
			contactslayout.setGroupIndicator(null);

			List<Classes> list = dao.queryAllClassStudents(Constant.getId());
			classList.clear();
			classList.addAll(list);
			if(list.size() == 0){
				getConstactsList();
			}else{
				getRequestFlag();
			}
			adapter = new ExpandAdapter(PublishHomeworkActivity.this, classList, receceds);
			adapter.setClassId(classId);
			contactslayout.setAdapter(adapter);
			contactslayout.setOnChildClickListener(this);
			// Builds the receiver summary at once so publishing has one even if the contacts list
			// is never opened.
			userlistToStr();
		}
		// Clears shared state that onActivityResult later consults through
		// RemindContent.getRemind().
		RemindContent.clear();
	}
	
	/**
	 * Sends the stored login and password; onNetWorkResponse routes the reply by
	 * UrlIds.CONSTACTSLIST_FLAG.
	 */
	private void getRequestFlag(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("login", Constant.getUsername());
		map.put("passwd", Constant.getLoginPasswd());
		NetWorkTask task = new NetWorkTask(PublishHomeworkActivity.this, PublishHomeworkActivity.this);
		task.execute(UrlIds.CONSTACTSLIST_FLAG,map,1);
	}
	
	/**
	 * commit writes synchronously, so the guide stays hidden on the next visit.
	 */
	private void setGuided(){
		SharedPreferences preferences = getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isFirstIn", false);
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btPicture_editBox:
			selectPictures();
			break;
		case R.id.btVoice_editBox:
			// A fresh dialog is built on each click; onComplete removes any earlier VoiceItem, so
			// the grid keeps at most one recording, and the notify re-runs the grid observer.
			dialog = new VoiceRecordDialog(PublishHomeworkActivity.this);
			dialog.setRecordCallback(new VoiceRecordDialog.RecordCallback() {
				
				@Override
				public void onComplete(String recordfilePath,long len) {
					for(Iterator<PictureGridItem> iterator = items.iterator();iterator.hasNext();){
						if(iterator.next() instanceof VoiceItem){
							iterator.remove();
						}
					}
					items.add(new VoiceItem(recordfilePath, len));
					gridAdapter.notifyDataSetChanged();
				}
				
				@Override
				public void onCancel() {
				}
			});
			dialog.show();
			break;
		case R.id.btBack:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
			
		case R.id.btPublish:{
			//作业内容为空时提示用户
			content = etContent.getText().toString();
			// Only the exact empty string is rejected; whitespace-only text passes.
			if(content.equals("")){
				toastShort("作业内容不能为空");
				etContent.requestFocus();
				break;
			}
			if(remind == null){
				remind = new Remind();
			}
			// Map from class id to selected member ids; a class counts as chosen only when its
			// list is non-empty.
			Map<Integer, List<Integer>> map = adapter.getAdd_to_discuss_list();
			boolean isChooseStudent = false;
			for(Integer ints:map.keySet()){
				if(remind.classids == null){
					remind.classids = new ArrayList<Integer>();
				}
				List<Integer> list = map.get(ints);
				if(list.size() > 0){//班级下面有学生
					remind.classids.add(ints);
					isChooseStudent = true;
				}
			}
			
			remind.map = map;
			// When no class has a selected member, publishing stops here.
			if(!isChooseStudent){
				toastShort("最少指定一个接收人或接收班级");
				break;
			}
			remind.message = content;
			remind.updatetime = MyDateUtils.format("yyyy-MM-dd HH:mm:ss", new Date());
			// The token equals the update time string, which has one-second resolution.
			remind.publishToken = remind.updatetime;
			// Image paths are added in grid order; a VoiceItem supplies the audio path and its
			// length cast to int.
			for(PictureGridItem item:items){
				if(item instanceof ImageItem){
					remind.imagePaths.add(item.filePath);
				}else if(item instanceof VoiceItem){
					remind.audioPath = item.filePath;
					remind.audiolen = (int)((VoiceItem)item).audiolen;
				}
			}
			int isSchedule = 0;//默认为非定时发布类型
			// A non-empty schedule marks a timed publish; an unscrolled wheel leaves alarmTime as
			// "", which counts as not timed.
			if(remind.schedule != null && !"".equals(remind.schedule)){
				isSchedule = 1;//定时发布类型
			}
			remind.class_name_string = receiverStr;
			PublishManager.add(remind, isSchedule,0,classId);
			Datastore.Homework.newPublish = true;
			setResult(RESULT_OK);
			// userlist is cleared on the object and the static reference is dropped; the next
			// publish or popup creates a new Remind.
			remind.userlist = null;
			remind = null;
			finish();
			
			break;
		}
		case R.id.btContracts:{//单击选择要发送的人的时候触发
			// Closing the list recomputes receiverStr and swaps the icon back.
			if(contactslayout.getVisibility() == View.VISIBLE){
				contactslayout.setVisibility(View.GONE);
				add_display_image.setImageResource(R.drawable.add2);
				userlistToStr();
			}else{
				add_display_image.setImageResource(R.drawable.pubish_ok);
				contactslayout.setVisibility(View.VISIBLE);
			}
			break;
		}
		
		case R.id.btAlarm:
			window = new SelectTimePopupWindow(PublishHomeworkActivity.this, 0, this);
			// The popup is centred on rl_main, and the listener updates alarmTime as the wheels
			// scroll.
			window.showAtLocation((View) this
					.findViewById(R.id.rl_main), Gravity.CENTER, 0, 0);
			window.setOnWheelViewScrollListener(listener);
			break;
		// First guide step: hide it and show the image step.
		case R.id.rel_add_btn_g:
		case R.id.add_someboby_g:
			rel_add_btn_g.setVisibility(View.GONE);
			rel_img_btn_g.setVisibility(View.VISIBLE);
			rel_tall_btn_g.setVisibility(View.GONE);
			break;
		case R.id.rel_img_btn_g:
		case R.id.add_img_g:
			rel_add_btn_g.setVisibility(View.GONE);
			rel_img_btn_g.setVisibility(View.GONE);
			rel_tall_btn_g.setVisibility(View.VISIBLE);
			break;
		// Last guide step: hide all overlays and persist that the guide was seen.
		case R.id.rel_tall_btn_g:
		case R.id.add_tall_g:
			rel_add_btn_g.setVisibility(View.GONE);
			rel_img_btn_g.setVisibility(View.GONE);
			rel_tall_btn_g.setVisibility(View.GONE);
			setGuided();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 把所有人的数据转换给字符串
	 */
	private void userlistToStr(){
		// Example: class A with 30 members all selected and class B with 5 selected gives
		// "A(全),B(5)," and the trailing comma is cut off; an empty result stays "".
		receiverStr = "";
		Map<Integer, List<Integer>> map = adapter.getAdd_to_discuss_list();
		for(Classes classes:classList){
			List<Integer> list = map.get(classes.getId());
			if(list != null && list.size() > 0){
				String s = "";
				// "全" is shown when the selected count equals the member count; otherwise the
				// count is shown.
				if(list.size() == classes.getMembers().size()){
					s = "全";
				}else{
					s = list.size()+"";
				}
				receiverStr+=classes.getName()+"("+s+"),";
			}
		}
		if(!receiverStr.equals("")){
			receiverStr = receiverStr.substring(0,receiverStr.length() - 1);
		}
	}
	
	/**
	 * 获取最新联系人列表
	 */
	private void getConstactsList(){
		Map<String,String> map = new HashMap<String,String>();
		map.put("login", Constant.getUsername());
		map.put("passwd", Constant.getLoginPasswd());
		
		NetWorkTask task = new NetWorkTask(PublishHomeworkActivity.this,PublishHomeworkActivity.this);
		task.execute(UrlIds.CONSTACTS_LIST,map,1);
	}
	
	/**
	 * Counts the images already present against the cap of six; for example 4 images let the
	 * picker choose 2 more, and 6 images trigger the alert.
	 */
	public void selectPictures() {
		int count = 0;
		for(Iterator<PictureGridItem> iterator = items.iterator();iterator.hasNext();){
			if(iterator.next() instanceof ImageItem){
				count++;
			}
		}
		
		if(count>5){
			CommonUtil.alert("最多可添加6张图片");
		}else{
			ImageListActivity1.ZJJ_MAXCOUNT = 6-count;
			Intent intent = new Intent(this, ImageListActivity1.class);
			startActivityForResult(intent, 202);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		}
	}
	
	/**
	 * Hides the publish button while the text is empty.
	 */
	private void checkIfNeedShowSendButton(){
		content = etContent.getText().toString();
		if(TextUtils.isEmpty(content)){
			btPublish.setVisibility(View.GONE);
		}else{
			btPublish.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			@SuppressWarnings("unchecked")
			final HashMap<String, String> imgs_checked = (HashMap<String, String>) data.getSerializableExtra("data");
			if(RemindContent.getRemind().getImgid().size()<=2){
				// Compression runs off the UI thread. Each output path is cache dir +
				// "img_compress_" + key + current millis + ".jpg". Each item is added on the main
				// thread at index 0, so later keys end up earlier in the grid.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Set<String> keys = imgs_checked.keySet();
						for(String s:keys){
							String imagePath = imgs_checked.get(s);
							
							//压缩
							String picturePath = AppUtils.getMyDefaultCacheDir("images")
									+ "img_compress_"
									+ s
									+ System.currentTimeMillis()
									+ ".jpg";
							BitmapUtils.compressImage(imagePath,picturePath);
							final ImageItem item = new ImageItem();
							item.filePath = picturePath;
							handler.post(new Runnable() {
								@Override
								public void run() {
									items.add(0,item);
								}
							});
						}
						handler.sendEmptyMessage(0);//有新图片
					}
				}).start();
			}
		}
	}

	/**
	 * Reads the UploadInfo from each upload broadcast; only the success action records an id, and
	 * only the first one.
	 */
	private class UploadStateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent data) {
			if(data.getAction().equals("UPLOAD_PROGRESS_ACTION")){
				UploadInfo serializableExtra = (UploadInfo) data
						.getSerializableExtra("data");
			}else if(data.getAction().equals("UPLOAD_SUCCESS_ACTION")){
				UploadInfo serializableExtra = (UploadInfo) data
						.getSerializableExtra("data");
				if(serializableExtra!= null){
					if(imgids.isEmpty()){
						imgids.add(serializableExtra.id);
					}
				}
			}else if(data.getAction().equals("UPLOAD_FAILURE_ACTION")){
				UploadInfo serializableExtra = (UploadInfo) data.getSerializableExtra("data");
			}
		} 
	}

	@Override
	public void onNetWorkResponse(int requestId, Object response) {
		if (response != null) {
			switch (requestId) {
			case UrlIds.CONSTACTSLIST_FLAG:
				// Any reply other than "1" keeps the cached classes.
				if(response.toString().equals("1")){
					getConstactsList();
				}
				break;
			case UrlIds.CONSTACTS_LIST:
				try {
					//成功获取后台信息后刷新界面,并缓存返回的数据
					final ConstactsInfo info = ModelParser.getObjectfromJson(response.toString(),ConstactsInfo.class);
					// Code 0 means success; any other code shows the server's error_msg as a
					// toast.
					int code = Integer.valueOf(info.getCode());
					switch (code) {
					case 0:
						List<Classes> tempList = info.getClasses();
						List<Classes> studentsList = new ArrayList<Classes>();
						// Drops members whose role is "1"; a class with null members ends up with
						// an empty list.
						for(Classes classes:tempList){
							List<Members_Class> list = new ArrayList<Members_Class>();
							if(classes.getMembers() != null){
								for(Members_Class cla:classes.getMembers()){
									if(!cla.getRole().equals("1")){
										list.add(cla);
									}
								}
							}
							classes.setMembers(list);
							studentsList.add(classes);
						}
						
						classList.clear();
						classList.addAll(studentsList);
						// The adapter is rebuilt over the refreshed list with the same class
						// restriction.
						adapter = new ExpandAdapter(PublishHomeworkActivity.this, classList,receceds);
						adapter.setClassId(classId);
						contactslayout.setAdapter(adapter);
						// The cache refresh runs off the UI thread: existing rows for this user
						// are deleted, then the parsed info is inserted.
						new Thread(new Runnable(){
							public void run(){
								if(dao.queryAll(Constant.getId())!=null){
									dao.deleteAll(Constant.getId());
								}  
								dao.insert(info, Constant.getId());
							}
						}).start();
						break;
					default:
						String error_msg = info.getError_msg();
						toast(error_msg, Toast.LENGTH_SHORT);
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
		}
	}
	
	//定时发布弹出窗
	@Override
	public void onClick(View v, int type) {
		// Type 0 clears any pending schedule and restores the "定时发布" label; type 1 stores the
		// current alarmTime and shows it.
		if(remind == null){
			remind = new Remind();
		}
		if(type == 0){
			if(remind.schedule != null && !"".equals(remind.schedule)){
				alarmTime = "";
				remind.schedule = null;
				alertInfo.setText("定时发布");
			}
		}else if(type == 1){
			remind.schedule = alarmTime;
			alertInfo.setText(alarmTime);
		}
	}
	private SelectTimePopupWindow.OnWheelViewScrollListener listener = new SelectTimePopupWindow.OnWheelViewScrollListener(){
		@Override
		public void dayHourMinute(String day,String hourAtDay, String minute){
			// Example: hourAtDay "8" and minute "30" give "<day> 8:30:00".
			alarmTime = day+" "+hourAtDay+":"+minute+":00";
		}
	};
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		
		// Edits are allowed when the adapter's class id matches the group or is 0. The member id
		// is toggled in that class's list, which must already exist in the map. list.get returns
		// an Integer, so remove works by value, not by index. Returning true consumes the click.
		Classes classes = classList.get(groupPosition);
		if(adapter.getClassId() == classes.getId() || adapter.getClassId() == 0){
			Map<Integer, List<Integer>> add_to_discuss_list = adapter.getAdd_to_discuss_list();
			int choose_classid = classes.getId();
			int choose_id = classes.getMembers().get(childPosition).getId();
			List<Integer> list = add_to_discuss_list.get(choose_classid);
			if(list.contains(choose_id)){//如果数组中已经包含了当前点击联系人则将其去除
				list.remove(list.get(list.indexOf(choose_id)));
			}else{//没有则添加
				list.add(choose_id);
			}
			adapter.notifyDataSetChanged();
		}
		return true;
	}

	
	
}

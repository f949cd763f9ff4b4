/*
 * Shows a web page in a WebView, taking the URL and an optional title from the intent extras "url"
 * and "title". JavaScript is enabled. A progress panel with a percentage label stays up until
 * loading passes 80 percent. The back control closes the screen with a slide-right transition.
 */
package com.evtenia.wutong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.common.base.BaseBActivity;
import com.evtenia.wutong.R;

public class WebActivity extends BaseBActivity {
	/* 返回 */
	private View view_back;
	/* 标题 */
	private TextView view_title;
	private WebView view_webview;
	/* 进度*/
	private View view_progress;
	/**
	 * Both values are read once in onCreate before initUI uses them; a missing "title" leaves the
	 * layout's own title text.
	 */
	private String url, title;
	private WebActivity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.act_web);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		// Must run after setContentView so that findViewById can resolve the views.
		initUI();
	}


	@SuppressLint({ "InlinedApi", "NewApi" })
	private void initUI() {
		view_progress=findViewById(R.id.progress_panel);
		view_title=(TextView)findViewById(R.id.public_title);
		if(!TextUtils.isEmpty(title)){
		view_title.setText(title);	
			}
		view_back = findViewById(R.id.ib_finish);
		view_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the closing uses the push-right animations.
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		final TextView waitProgress=(TextView) findViewById(R.id.wait_text);
		view_webview=(WebView) findViewById(R.id.webview);
		view_webview.getSettings().setJavaScriptEnabled(true);
		// Makes the WebView use a software layer rather than hardware-layer rendering.
		view_webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
		view_webview.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// For example, progress 75 keeps the panel visible as "加载75%" and 81 hides it; a
				// later value of 80 or less shows it again.
				if(newProgress>80){
					view_progress.setVisibility(View.GONE);
				}else{
					if(view_progress.getVisibility()!=View.VISIBLE){
						view_progress.setVisibility(View.VISIBLE);
					}
					waitProgress.setText("加载"+newProgress+"%");
					
				}
			}
			
			
		});
		view_webview.loadUrl(url);
	}
	
	@Override
	public int getId() {
		return 0;
	}
}

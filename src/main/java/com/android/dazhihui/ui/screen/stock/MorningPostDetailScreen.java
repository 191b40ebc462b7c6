/*
 * Activity screen that reads a url, title and star count from its launching Intent, shows the
 * title and rating at once, then fetches topic content from that url over HTTP. The raw response
 * body is decoded as UTF-8 into a topic object whose title and summary fill the text views and
 * whose data list feeds the theme adapter. init runs initViews before initThemeList, so every view
 * exists before the request goes out and its response is applied. Responses are accepted only when
 * they belong to the most recent request.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.ui.model.stock.JpMornPostTopicVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.CustomScrollView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.R;

import java.io.UnsupportedEncodingException;

public class MorningPostDetailScreen extends BaseActivity implements ResponseListener,DzhHeader.ChildClickListener, DzhHeader.TitleListener{
	
	private  JpMornPostTopicVo  topicVo;
	private  String url ;
	private DzhHeader header;
	private TextView titleView ;
	private TextView contentView ;
	private NoScrollListView themeListView ;
	private ThemeListAdapter themeAdapter;
	private TextView themeTitleView;
	private String title;
	private String starNum;
	private RatingBar ratingBar;
	private CustomScrollView scrollView;
	
	private void initViews(){
		scrollView = (CustomScrollView)findViewById(R.id.scroll_container);
		scrollView.setFillViewport(true);
		titleView = (TextView)findViewById(R.id.morningpostdetail_title);
		ratingBar = (RatingBar) findViewById(R.id.morningpostdetail_ratingbar);
		contentView = (TextView)findViewById(R.id.morningpostdetail_content);
		themeTitleView = (TextView)findViewById(R.id.theme_title);
		themeTitleView.setText("");
		themeTitleView.setText(title);
		// If the starnum extra is absent this throws NullPointerException, and a non-numeric value
		// throws NumberFormatException, so callers must pass a numeric string.
		ratingBar.setRating(Float.parseFloat(starNum));
		themeListView = (NoScrollListView)findViewById(R.id.theme_list);
		header=(DzhHeader)findViewById(R.id.morningdetail_upbar);
		header.setup(this, this);
	}
	
	final void initThemeList(){
		// The adapter is attached before the request is sent, so the response handler always has
		// an adapter to fill.
		themeAdapter = new ThemeListAdapter(this);
		themeListView.setAdapter(themeAdapter);
		requestTopic(this.url,943,true);
	}
	
	private void fillContent(){
		// The leading spaces indent the title and summary visually.
		titleView.setText("  "+topicVo.getTitle());
		contentView.setText("        "+topicVo.getSummary());
	}
	
	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		config.style=8744;
		config.title="异动主题";
		config.enabled=false;
		config.listener = new HeaderActionListenerimpl(this);
	}

	@Override
	public void init(Bundle savedInstanceState) {
		this.setContentView(R.layout.morningpostdetail_layout0);
		Intent intent=getIntent();
		if(intent!=null){
			url=intent.getStringExtra("url");
			title=intent.getStringExtra("title");
			starNum = intent.getStringExtra("starnum");
		}
		initViews();
		initThemeList();
	}
	
	/**
	 * Decodes the body as UTF-8, updates the text views and the list, then resets the scroll
	 * position.
	 */
	public void handleBinaryResponse(RawResponse response) {
		byte[] body=response.getData();
		try {
			String jsonstr = new String(body, "utf-8");
			// One topic object is created lazily and reused, so later responses decode into the
			// same instance.
			if (topicVo == null) {
				topicVo = new JpMornPostTopicVo();
			}
			topicVo.decode(jsonstr);
			fillContent();
			themeAdapter.setData(topicVo.getDataList());
			// Content height changes after filling, so the view is returned to the top.
			scrollView.scrollTo(0, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	public boolean OnChildClick(View v) {
		// 标题栏返回键（tag 0）关闭页面
		if (v.getTag() instanceof Integer && (Integer) v.getTag() == 0) {
			finish();
		}
		// Every click is reported as consumed, even when only the tag-0 button acts.
		return true;
	}
	
	/**
	 * Holds the latest request; each new one replaces it, so handleResponse drops replies to
	 * earlier requests.
	 */
	private HttpRequest request;
	public void requestTopic(String url, int requestId, boolean useOldId) {
        request = new HttpRequest();
        request.setUrl(url);
        request.setListener(this);
        sendRequest(request);
    }
	@Override
	public void handleResponse(NetRequest request, NetResponse response) {
		// only responses to the current topic request are handled
		if (response instanceof RawResponse) {
            RawResponse br = (RawResponse) response;
            // Identity comparison, not equals, ties the reply to this exact request object.
            if (request != null && request == this.request) {
                handleBinaryResponse(br);
            } 
        } 
	}

	@Override
	public void handleTimeout(NetRequest request) {
		
	}

	@Override
	public void netException(NetRequest request, Exception e) {
		
	}
}

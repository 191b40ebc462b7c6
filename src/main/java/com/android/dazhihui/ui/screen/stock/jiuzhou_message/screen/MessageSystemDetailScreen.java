/*
 * Shows one system message in full from intent extras. The "title" extra goes to the header, while
 * "name", "time" and "des" fill the three text views, each hidden when its value is empty. Extras
 * are read before the views are bound, so the values are ready when setupViews runs.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

public class MessageSystemDetailScreen extends BaseActivity
    implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {

  private DzhHeader header;
  private TextView titleView;
  private TextView timeView;
  private TextView detailView;
  private String title;
  private String content;
  private String time;
  private String description;

  @Override
  protected void init(Bundle bundle) {
    this.setContentView(R.layout.system_detail_layout);
    this.readExtras();
    this.bindViews();
    this.setupViews();
  }

  private void bindViews() {
    this.header = (DzhHeader) this.findViewById(R.id.dzhHeader);
    this.titleView = (TextView) this.findViewById(R.id.title_tv);
    this.timeView = (TextView) this.findViewById(R.id.time_tv);
    this.detailView = (TextView) this.findViewById(R.id.detail_tv);
  }

  private void readExtras() {
    Bundle extras = this.getIntent().getExtras();
    if (extras != null) {
      this.title = extras.getString("title", "系统消息");
      // The "name" extra, not "title", is the text shown in the body's title view.
      this.content = extras.getString("name", "");
      this.time = extras.getString("time", "");
      this.description = extras.getString("des", "");
    }
  }

  /**
   * With no extras at all every field stays null, so all three views are hidden and the header
   * gets a null title.
   */
  private void setupViews() {
    this.header.setup(this, this);
    this.setTextOrHide(this.titleView, this.content);
    this.setTextOrHide(this.timeView, this.time);
    this.setTextOrHide(this.detailView, this.description);
  }

  /**
   * TextUtils.isEmpty treats null and "" alike, so either one hides the view with GONE, which
   * takes no space.
   */
  private void setTextOrHide(TextView textView, String text) {
    if (TextUtils.isEmpty(text)) {
      textView.setVisibility(View.GONE);
    } else {
      textView.setVisibility(View.VISIBLE);
      textView.setText(text);
    }
  }

  @Override
  public boolean OnChildClick(View view) {
    // Tag 0 on a header view closes the screen; false is returned in every case.
    if (((Integer) view.getTag()).intValue() == 0) {
      this.finish();
    }
    return false;
  }

  @Override
  protected void changeLookFace(LookFace lookFace) {
    super.changeLookFace(lookFace);
    this.header.refreshLookFace();
  }

  @Override
  public void getTitle(DzhHeader header) {
    this.header = header;
  }

  @Override
  public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
    titleConfig.style = 40;
    titleConfig.title = this.title;
    titleConfig.listener = this;
  }
}

/*
 * Builds and drives a side-drawer settings menu: onCreateView inflates the layout, and initViews
 * fills a ListView with titles from a string array and theme-dependent icons. Taps are routed by
 * MenuItemClickListener, which compares each row's title text with known strings rather than using
 * its position. A hotline tap sends an HTTP request, and handleResponse later parses a phone
 * number from the JSON reply, then either shows a confirm dialog or opens the dialer. A look-face
 * tap toggles between black and white, persists the choice, restyles the views through
 * setCurrentPage and notifies the host. The menuItems and menuIcons caches, phone and request are
 * shared across these steps, and onCreateView must run before setCurrentPage or initViews touch
 * any view.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.core.AppStateListener;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.HttpRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.PageTheme;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.MessageListScreen;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends AdvertBaseFragment implements View.OnClickListener, ResponseListener, AppStateListener {
	/**
	 * Written by handleResponse and read by DialClickListener when the user confirms, so it holds
	 * the last number parsed.
	 */
	String phone = null;
	/**
	 * Host callback told after a theme toggle; it may be null, and the click listener checks for
	 * that.
	 */
	FragmentCallback listener;
	private AppContext appContext = AppContext.getInstance();
	private ImageView logoView;
	private TextView versionText;
	private ListView menuList;
	private MenuAdapter adapter;
	private View rootView;
	/**
	 * Icon resource ids parallel to menuItems; set back to null on every theme change so the next
	 * getMenuIcon call rebuilds them for the new theme.
	 */
	private int[] menuIcons;
	private String[] menuItems;
	private View deliverView1;
	private View deliverView2;
	LayoutInflater inflater;
	/**
	 * The latest hotline request; handleResponse compares by identity, so only the reply to the
	 * most recently sent request is acted on.
	 */
	HttpRequest request;



	/**
	 * Loads the title array once and caches it; getResources needs the fragment to be attached, so
	 * the first call must come after attach.
	 */
	final String[] getMenuItems() {
		if (menuItems == null) {
			menuItems = getResources().getStringArray(R.array.DrawerSettingMenu);
		}
		return menuItems;
	}

	/**
	 * Relies on versionText and menuList having been found in onCreateView, and shows the version
	 * as "V" followed by the version name.
	 */
	private void initViews() {
		versionText.setText("V"+com.android.dazhihui.AppConfig.getInstance().getVersionName());
		adapter = new MenuAdapter(this);
		menuList.setDivider(null);
		menuList.setSelector(R.drawable.main_left_item_bg_black);
		menuList.setAdapter(adapter);
		menuList.setOnItemClickListener(new MenuItemClickListener(this));
	}

	/**
	 * On the first call after a reset, fills the whole icon array by matching each title against
	 * the six known string resources; a title matching none keeps the int default 0.
	 */
	private int getMenuIcon(int menuPosition) {
		int icon = R.drawable.icon;
		// 黑/白页面不同的样式
		if (menuIcons == null) {
			int length = getMenuItems().length;
			menuIcons = new int[length];
			// A null currentPage falls through to the black-theme icons, as does BLACK.
			if (currentPage != null && currentPage == PageTheme.WHITE) {
				for (int i = 0; i < length; i++) {
					if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline)))
						menuIcons[i] = R.drawable.kfrx_white;
					else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_EarlyWarningSettings)))
						menuIcons[i] = R.drawable.yjsz_white;
					else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_MyMessage)))
						menuIcons[i] = R.drawable.wdxx_white;
					else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_BusinessOutlets)))
						menuIcons[i] = R.drawable.yywd_white;
					else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_SystemSetting)))
						menuIcons[i] = R.drawable.xtsz_white;
					else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_ChangeLook)))
						menuIcons[i] = R.drawable.hf_white;
				}
			} else {
				for (int i = 0; i < length; i++) {
					if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline)))
						menuIcons[i] = R.drawable.kfrx;
					else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_EarlyWarningSettings)))
						menuIcons[i] = R.drawable.yjsz;
					else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_MyMessage)))
						menuIcons[i] = R.drawable.wdxx;
					else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_BusinessOutlets)))
						menuIcons[i] = R.drawable.yywd;
					else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_SystemSetting)))
						menuIcons[i] = R.drawable.xtsz;
					else if (menuItems[i].equals(getResources().getString(R.string.DrawerSettingMenu_ChangeLook)))
						menuIcons[i] = R.drawable.hf;
				}
			}
		}
		// A position outside the array returns the generic app icon instead of throwing.
		if (menuPosition < 0 || menuPosition >= menuIcons.length)
			return icon;
		return menuIcons[menuPosition];
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		rootView = inflater.inflate(R.layout.home_menu, null);
		logoView = (ImageView) rootView.findViewById(R.id.img);
		versionText = (TextView ) rootView.findViewById(R.id.tv_version);
		menuList = (ListView) rootView.findViewById(R.id.listview_func);
		deliverView1 = rootView.findViewById(R.id.deliver1);
		deliverView2 = rootView.findViewById(R.id.deliver2);
		// Must follow the findViewById calls, since initViews dereferences versionText and
		// menuList.
		initViews();
		return rootView;
	}

	@Override
	public void onStatusChanged(byte status) {
	}

	@Override
	public void onRefreshStatus(byte status) {
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void setCurrentPage(PageTheme page) {
		// Assigned before the switch so the icon rebuild triggered by notifyDataSetChanged reads
		// the new theme.
		currentPage = page;
		switch (page) {
		case BLACK:
			rootView.setBackgroundResource(R.drawable.main_left_bg_black);
			menuList.setSelector(R.drawable.main_left_item_bg_black);
			deliverView1.setBackgroundResource(R.color.theme_black_main_screen_left_deliver1);
			deliverView2.setBackgroundResource(R.color.theme_black_main_screen_left_deliver2);
			// Clearing the cache is what makes the redrawn rows pick up the other icon set.
			menuIcons = null;
			adapter.notifyDataSetChanged();
			break;
		case WHITE:
			rootView.setBackgroundResource(R.drawable.main_left_bg_white);
			menuList.setSelector(R.drawable.main_left_item_bg_white);
			deliverView1.setBackgroundResource(R.color.theme_white_main_screen_left_deliver1);
			deliverView2.setBackgroundResource(R.color.theme_white_main_screen_left_deliver2);
			menuIcons = null;
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void setListener(FragmentCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		DelayedHandler handler = new DelayedHandler(this);
		Message msg = Message.obtain();
		handler.sendMessageDelayed(msg, 300);
	}

	/**
	 * 发送请求,获取客服电话号码
	 */
	private void requestPhone(String messageID) {
		// The argument is used as the URL. Each call replaces the field, so a reply to an earlier
		// request no longer matches in handleResponse.
		request = new HttpRequest();
		request.setUrl(messageID);
		registRequestListener(request);
		sendRequest(request);
	}

	@Override
	public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
		// Other requests sent through this fragment are ignored here.
		if(aRequest==request){
			RawResponse r = (RawResponse) aResponse;
			if (r != null) {
				try {
					byte[] buffer = r.getData();
					// The reply is expected to look like [{"phone":["A","B"]}], and in that case
					// phone becomes "A", the first entry of the first object.
					String result = new String(buffer, "UTF-8");
					JSONArray jsonArray = new JSONArray(result);
					JSONObject jsonResopnse = jsonArray.getJSONObject(0);
					JSONArray phones = jsonResopnse.getJSONArray("phone");
					phone= phones.getString(0);

					// Only when the flag equals 8647 does a confirm dialog appear first. Any other
					// value opens the dialer straight away with the parsed number.
					if(AppConfig.getFlag()==8647){
						ConfirmDialog dialog = new ConfirmDialog();
						dialog.setTitle(getResources().getString(R.string.DrawerSettingMenu_CustomeServiceHotline));
						dialog.setContentText("欢迎拨打"+AppConfig.getBrokerName()+"客服热线"+" 电话:"+phone);
						// The listener reads the phone field when tapped, not a copy made now.
						dialog.setConfirmButton("拨打电话", new DialClickListener(this));
						dialog.setCancelButton("取消", null);
						dialog.showIn(getActivity());
					}else {
						//跳转拨号界面
						startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone)));
					}
				} catch (UnsupportedEncodingException e) {
					// A malformed reply, a missing "phone" key or an empty array ends up in these
					// handlers, so nothing is shown to the user.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Timeouts are ignored, so a hotline tap that times out gives no feedback.
	 */
	@Override
	public void handleTimeout(NetRequest aRequest) {

	}

	/**
	 * Network failures are likewise dropped without a dialog or dialer.
	 */
	@Override
	public void netException(NetRequest aRequest, Exception aException) {

	}

	/** 菜单的行：抽屉菜单的行布局，标题与 getMenuIcon 的图标。 */
	static class MenuAdapter extends BaseAdapter {
		/**
		 * Reads titles and icons through the fragment on every call, so a notifyDataSetChanged
		 * reflects the current caches.
		 */
		private final SettingFragment fragment;

		MenuAdapter(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public int getCount() {
			return fragment.getMenuItems().length;
		}

		@Override
		public Object getItem(int position) {
			return fragment.getMenuItems()[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated with the inflater saved in onCreateView and reused when the
				// ListView supplies convertView; text, icon and arrow are reset on every call
				// either way.
				convertView = fragment.inflater.inflate(R.layout.homemenu_func_layout, null);
			}
			((TextView) convertView.findViewById(R.id.tv)).setText(fragment.getMenuItems()[position]);
			((ImageView) convertView.findViewById(R.id.img)).setImageResource(fragment.getMenuIcon(position));
			// The arrow is hidden on every row, including reused ones.
			convertView.findViewById(R.id.img_arrow).setVisibility(View.GONE);
			return convertView;
		}
	}

	/**
	 * 点一行：客服热线先向服务器要号码（回来后在 handleResponse 里拨号）；预警设置、我的消息打开消息中心的
	 * 对应页；换肤在黑白之间切换、存起来并告诉宿主。
	 */
	static class MenuItemClickListener implements AdapterView.OnItemClickListener {
		private final SettingFragment fragment;

		MenuItemClickListener(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Uses the same array the adapter shows, so the position maps to the tapped title.
			String text = fragment.getMenuItems()[position];
			if (text.equals(fragment.getString(R.string.DrawerSettingMenu_CustomeServiceHotline))) {
				// Only sends the request; the dialog or dialer comes later from handleResponse.
				fragment.requestPhone(AppConfig.getFunctionalKfrxUrl());
			} else if (text.equals(fragment.getString(R.string.DrawerSettingMenu_EarlyWarningSettings))
					|| text.equals(fragment.getString(R.string.DrawerSettingMenu_MyMessage))) {
				Intent intent = new Intent(fragment.getActivity(), MessageListScreen.class);
				boolean warn = text.equals(fragment.getString(R.string.DrawerSettingMenu_EarlyWarningSettings));
				// The extra is a byte: 1 for early-warning settings, 2 for my messages.
				intent.putExtra("type", (byte) (warn ? 1 : 2));
				fragment.startActivity(intent);
			} else if (text.equals(fragment.getString(R.string.DrawerSettingMenu_ChangeLook))) {
				// If the current look is BLACK it becomes WHITE, 1 is stored and the views restyle
				// as WHITE. Otherwise the look becomes BLACK and 0 is stored.
				boolean black = com.android.dazhihui.AppConfig.getInstance().getLookFace() == LookFace.BLACK;
				com.android.dazhihui.AppConfig.getInstance().setLookFace(black ? LookFace.WHITE : LookFace.BLACK);
				DzhDatabase.getInstance().saveIntValue("dzh_look_face", black ? 1 : 0);
				// Restyles the backgrounds, resets the icon cache and redraws the list before the
				// host is told.
				fragment.setCurrentPage(black ? PageTheme.WHITE : PageTheme.BLACK);
				if (fragment.listener != null) {
					fragment.listener.onThemeChanged();
				}
			}
		}
	}

	/** 点击时发来的延时消息在主线程上到达；点击本身没有别的事要做。 */
	static class DelayedHandler extends Handler {
		DelayedHandler(SettingFragment fragment) {
			// Bound to the main looper whatever thread creates it, so its messages arrive on the
			// UI thread.
			super(Looper.getMainLooper());
		}
	}

	/** 确认拨打客服热线：带着号码打开拨号界面。 */
	static class DialClickListener implements ConfirmDialog.ConfirmListener {
		private final SettingFragment fragment;

		DialClickListener(SettingFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onListener() {
			// Opens the dialer prefilled with the number, which the user still has to place.
			fragment.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + fragment.phone)));
		}
	}
}

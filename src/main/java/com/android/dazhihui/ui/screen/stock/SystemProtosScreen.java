/*
 * Lists agreement entries parsed from JSON cached in preferences under "TIP_JSON" and lets the
 * user withdraw or grant privacy consent. loadItems builds protocolItems as {value, info, rb}
 * arrays and, when any exist, appends a consent row whose label depends on
 * DzhDatabase.isAgreementAccepted. Tapping the withdraw row opens showCancelDialog; tapping the
 * grant row runs reloadTipJson, parseTipJson and showAgreementDialog; any other row goes to
 * TradeUtils.openProtocol. After consent changes, refreshItems swaps that final row. The header
 * reads the title in createTitleObj, so loadItems has to run before header.setup.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.AgreementDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.ConfirmDialog.ConfirmListener;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.MyWebVeiw;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SystemProtosScreen extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener{

	/**
	 * Each entry is {value shown as the row text, info, rb}; the consent row has null info and rb.
	 */
	private List<String[]> protocolItems;
	private LayoutInflater inflater;
	ProtocolAdapter adapter;
	DzhHeader header;
	private String title;
	/**
	 * Used both as the grant row's label and as the text the click handler matches to recognise
	 * that row.
	 */
	final String agreementText = "同意"+DzhApplication.getInstance().getResources().getString(R.string.com_name)+"隐私政策";
	
	@Override
	public boolean OnChildClick(View v) {
		// Only tag 0 closes the screen; the method returns false in every case.
		int id = (Integer) v.getTag();
		if(id == 0) {
			finish();
		}
		return false;
	}
	
	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		header.refreshLookFace();
		
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
		// title is read from the intent in loadItems, which init calls before header.setup.
		config.title = title;
		config.style = 40;
		config.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}
	
	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.system_protocol_layout);
		// Also sets inflater and title, both needed by the header and the adapter below.
		loadItems();
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		adapter = new ProtocolAdapter();
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setAdapter(adapter);
	}

	private class ProtocolAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return protocolItems.size();
		}

		@Override
		public Object getItem(int position) {
			return protocolItems.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			ProtocolViewHolder holder;
			if (convertview == null) {
				convertview = inflater.inflate(R.layout.system_protocol_item, null);
				holder = new ProtocolViewHolder();
				holder.textView = (TextView) convertview.findViewById(R.id.tv);
				convertview.setTag(holder);
			} else {
				holder = (ProtocolViewHolder) convertview.getTag();
			}

			// The row's array is captured per bind, and the listener is replaced each time so
			// recycled views act on their current item.
			final String item[] = protocolItems.get(position);
			holder.textView.setText(item[0]);  //第一个为描述
			convertview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Rows are told apart by their label text, so the two consent labels must stay
					// identical to the strings added in loadItems and refreshItems.
					if (item[0].equals("撤回同意隐私政策")) {
						showCancelDialog();
					} else if (item[0].equals(agreementText)) {

						reloadTipJson();
					} else {
						TradeUtils.openProtocol(item, SystemProtosScreen.this);
					}
				}
			});
			return convertview;
		}
	}

	class ProtocolViewHolder {
		TextView textView;
	}

	private void loadItems() {
		title = getIntent().getStringExtra("title");
		protocolItems = new ArrayList<String[]>();
		inflater = LayoutInflater.from(this);
		String tip_json = AppPreferences.getInstance(this).getString("TIP_JSON");
		try {
			// Only the first array element's data.kjxy list is read.
			JSONArray jsonArr = new JSONArray(tip_json);
			JSONObject data = jsonArr.getJSONObject(0).getJSONObject("data");
			JSONArray kjxy = data.getJSONArray("kjxy");
			String[] tysm_item = null;
			for (int i = 0; i < kjxy.length(); i ++) {
				JSONObject object = kjxy.getJSONObject(i);
				String flag = object.optString("flag");
				String value = object.optString("value");
				String info = object.optString("info");
				String rb = object.optString("rb","0");
				// A "tysm" entry is remembered as a fallback. If its rb is "1", the list is
				// cleared and holds just that entry and the loop stops; e.g. [A, tysm rb=1, B]
				// gives [tysm]. Otherwise "tysm" and "tysm1" are skipped and all other entries are
				// added.
				if(flag.equals("tysm")) {
					tysm_item = new String[]{value, info, rb};
					if(rb.equals("1")) {
						protocolItems.clear();
						String item[] = new String[]{value, info, rb};
						protocolItems.add(item);
						break;
					}
				}
				if(flag.equals("tysm") || flag.equals("tysm1")) {  //取消通用声明项和通用声明项1
					continue;
				}
				String item[] = new String[]{value, info, rb};
				protocolItems.add(item);
			}
			// The remembered "tysm" entry is shown only when no other entries were added.
			if(protocolItems.size() == 0 && tysm_item != null){
				protocolItems.add(tysm_item);
			}
			// The consent row is appended only after at least one real entry, so an empty or
			// unparsable JSON shows an empty list.
			if(protocolItems.size() > 0){
				if (DzhDatabase.getInstance().isAgreementAccepted()) {
					protocolItems.add(new String[]{"撤回同意隐私政策", null, null});
				}else {
					protocolItems.add(new String[]{agreementText, null, null});
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private void showCancelDialog(){

		// Dialog text and confirm label depend on the force-agree setting; only the common text
		// fills in the company name.
		String content = AppConfig.isSupportStandardProtocolShowForceAgree()
		?DzhApplication.getInstance().getResources().getString(R.string.private_agreement_cancel_dialog_content_forceagree)
				:String.format(DzhApplication.getInstance().getResources().getString(R.string.private_agreement_cancel_dialog_content_common),
						DzhApplication.getInstance().getResources().getString(R.string.com_name));
		String confirm = AppConfig.isSupportStandardProtocolShowForceAgree()
		?DzhApplication.getInstance().getResources().getString(R.string.private_agreement_cancel_dialog_agree_forceagree)
				:DzhApplication.getInstance().getResources().getString(R.string.confirm);
		  ConfirmDialog confirmDialog = new ConfirmDialog();
	        confirmDialog.setTitle("温馨提示");
	        confirmDialog.setContentText(content);
	        confirmDialog.setCancelButton(getResources().getString(R.string.cancel),null);
	        confirmDialog.setConfirmButton(confirm, new ConfirmListener() {

	            @Override
	            public void onListener() {
					 // Withdrawing ends any trade login, marks consent as not accepted and clears
					 // the user session, then swaps the last row to the grant label.
					 if (TradeUtils.isLoggedIn()) {
						 TradeUtils.logout();
						 TradeManager.getInstance().reset();
					 }
					 DzhDatabase.getInstance().setAgreementAccepted(false);
					 UserSession.getInstance().clear();
					 refreshItems();// 重新刷新
					 // In force-agree mode, the stored agreement version is deleted, "YSXY" is set
					 // to 0 and the app exits.
					 if (AppConfig.isSupportStandardProtocolShowForceAgree()) {
						 DzhDatabase intance = DzhDatabase.getInstance();
						 intance.deleteDzhValue("YSXY_VERSION");
						 intance.saveIntValue("YSXY", 0);
						 intance.releaseResources();
						 DzhApplication.getInstance().exitApp();
					 }
				}
			});
			confirmDialog.setCancelable(false);
			confirmDialog.showIn(this);
	    }
	/**
	 * Assumes the last row is the consent row and replaces it based on the current stored flag; an
	 * empty list is left unchanged.
	 */
	private void refreshItems(){
		if(protocolItems.size() > 0) {
			protocolItems.remove(protocolItems.size()-1);
			if(DzhDatabase.getInstance().isAgreementAccepted()) {
				protocolItems.add(new String[]{"撤回同意隐私政策", null, null});
			}else {
				protocolItems.add(new String[]{agreementText, null, null});
			}
			adapter.notifyDataSetChanged();
			
		} 
	}
    
    private  void reloadTipJson() {
    	String tip_json = AppPreferences.getInstance(this).getString("TIP_JSON");
    	parseTipJson(tip_json);
	}
    
    /**
     * Splits kjxy into the "tysm" header fields, the "tysm1" fields and parallel lists of the
     * remaining titles, texts and flags. It also maps every flag to its rb. A parse error is
     * logged, and the dialog still opens with whatever was collected, with the header fields left
     * as empty strings.
     */
    private void parseTipJson(String tip_json) {
	        String whole_flag = "";
	        String whole_info = "";
	        String whole_value = "";
	        String whole_flag1 = "";
	        String whole_value1 = "";
	        String whole_info1 = "";
	        String whole_mc = "";
	        String whole_content = "0.00";
	        List<String> tip_mc = new ArrayList<String>();
	        List<String> tip_content = new ArrayList<String>();
	        List<String> tip_flags = new ArrayList<String>();
	        Map<String, String> map = new HashMap<String, String>();
	        try {
	            JSONArray jsonArr = new JSONArray(tip_json);
	            JSONObject data = jsonArr.getJSONObject(0).getJSONObject("data");
	            JSONArray kjxy = data.getJSONArray("kjxy");
	            for (int i = 0; i < kjxy.length(); i++) {
	                JSONObject object = kjxy.getJSONObject(i);
	                String flag_item = object.optString("flag");
	                String value_item = object.optString("value");
	                String info_item = object.optString("info");
	                String rb = object.optString("rb");
	                String config = object.optString("config");
	                map.put(flag_item, rb);
	                if (flag_item.equals("tysm")) {
	                    whole_flag = flag_item;
	                    whole_info = info_item;
	                    whole_value = value_item;
	                    // The "lb" field becomes mc, which picks the checkbox mode in
	                    // showAgreementDialog.
	                    whole_mc = object.optString("lb");
	                    // The "tysm" config becomes the version string; an empty value falls back
	                    // to "0.00" below.
	                    whole_content = config;
	                    continue;
	                } else if (flag_item.equals("tysm1")) {
	                    whole_flag1 = flag_item;
	                    whole_info1 = info_item;
	                    whole_value1 = value_item;
	                    continue;
	                }
	                tip_mc.add(value_item);
	                tip_content.add(info_item);
	                tip_flags.add(flag_item);
	            }

	        } catch (Exception e) {
	            Functions.logException(e);
	        }
	        showAgreementDialog(whole_value, whole_info, whole_flag, whole_flag1, whole_value1,whole_info1, tip_mc,
	                tip_content, tip_flags, whole_mc, map, TextUtils.isEmpty(whole_content) ? "0.00" : whole_content);
	}
    
    private void showAgreementDialog(String whole_value, String whole_info, String whole_flag, final String whole_flag1, final String whole_value1,
            String whole_info1, List<String> tip_mc, List<String> tip_content, List<String> tip_flags, String mc,
            Map<String, String> map, final String config) {
        /*
         *   flag 协议编码 ，  info：协议内容  ， value：协议标题
         */
        final AgreementDialog agreementDialog = new AgreementDialog();
        agreementDialog.setDirectWeb(false);
        agreementDialog.setDirectText(false);
        agreementDialog.setCancelable(false);
        // When "tysm" has rb "1", the dialog shows a web page loaded from its info instead of
        // titled text and agreement items.
        if (map.get(whole_flag) != null && map.get(whole_flag).equals("1")) {
            // 直接加载webview
            // webview显示
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.dialog_webview, null);
            MyWebVeiw wv_xieyi = (MyWebVeiw) layout.findViewById(R.id.webview);
            // For this one AppConfig flag value, the page is decoded as GBK.
            if(AppConfig.getFlag() == 8635){
            	WebSettings set	= wv_xieyi.getSettings();
        		set.setDefaultTextEncodingName("GBK");
        	}
            wv_xieyi.loadUrl(whole_info);
            agreementDialog.setCustomView(layout);
            agreementDialog.setNeedReadAll(false);
            agreementDialog.setCheckVisible(false);
        } else {
            // 否则加载协议
            agreementDialog.setTitle(whole_value);// 协议标题
            if (tip_mc.size() > 0) {
                // 含有有协议项
                agreementDialog.setTipText(whole_info);// 设置告知项的显示内容
                String[] agreements = tip_mc.toArray(new String[tip_mc.size()]);
                String[] contents = tip_content.toArray(new String[tip_content.size()]);
                boolean[] checked = new boolean[agreements.length];
                // An item starts checked when its rb exists and is not "0"; e.g. rb "1" is
                // checked, while "0" or no entry is unchecked.
                for (int i = 0; i < checked.length; i++) {
                    checked[i] = ((map.get(tip_flags.get(i)) != null
                            && !map.get(tip_flags.get(i)).equals("0") ? true : false));
                }
                agreementDialog.setAgreements(this, agreements, contents, checked);// 设置协议数组
                // 设置是否显示勾选框
                if (mc.equals("0")) {
                    // 告知
                    agreementDialog.setNeedReadAll(false);
                    agreementDialog.setCheckVisible(false);
                } else if (mc.equals("10")) {
                    // 确认,有勾选框
                    agreementDialog.setNeedReadAll(false);
                    agreementDialog.setCheckVisible(true);
                } else {
                    // 有勾选框
                    agreementDialog.setNeedReadAll(true);
                    agreementDialog.setCheckVisible(true);
                }

            } else {
                // 没有子项
                agreementDialog.setContentText(whole_info);
                agreementDialog.setNeedReadAll(false);
                agreementDialog.setCheckVisible(false);
            }
        }

        // Both buttons save config as "YSXY_VERSION"; refusing records non-acceptance without
        // refreshing the list, since the grant row is already showing.
        agreementDialog.setCancelButton("不同意", new ConfirmListener() {

            @Override
            public void onListener() {
                DzhDatabase.getInstance().setAgreementAccepted(false);
                DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", config);
                DzhDatabase.getInstance().releaseResources();
            }
        });
        agreementDialog.setConfirmButton("同意", new ConfirmListener() {

            @Override
            public void onListener() {
                DzhDatabase.getInstance().setAgreementAccepted(true);
                DzhDatabase.getInstance().saveStringValue("YSXY_VERSION", config);
                DzhDatabase.getInstance().releaseResources();
                // Accepting turns the last row into the withdraw row.
                refreshItems();
            }
        });
        agreementDialog.showIn(SystemProtosScreen.this);
    }
}

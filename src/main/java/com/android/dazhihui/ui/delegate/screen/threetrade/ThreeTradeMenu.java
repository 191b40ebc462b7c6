/*
 * Shows a trading menu as a grid of action tiles plus a vertical list of query entries, both
 * filled from string arrays chosen by the intent's mark_type and by AppConfig switches. init calls
 * checkNewStock first, which reads the extras, loads the arrays and may start a new-stock request;
 * initViews then builds both menus. The request callback sets hasNewStock and rebuilds the list so
 * a tip appears on the new-stock entry. Both click listeners first require a holder account, then
 * compare the tapped item's text with string resources to choose a target screen and its extras.
 * getMenuIcon maps the same titles to drawables.
 */
package com.android.dazhihui.ui.delegate.screen.threetrade;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.domain.ThreeTradeNewStock;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;

import java.util.List;

public class ThreeTradeMenu extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
	/** 顶部标题栏 */
	private DzhHeader header;
	private TableLayout menuTable = null;
	private LinearLayout menuLayout = null;
	private String[] menuItems;
	private String[] searchMenuItems;
	private LayoutInflater inflater = null;
	/**
	 * True only when the extra mark_type equals 52; it selects the Bjs arrays, a two-column grid,
	 * the Bjs header title and the bjs_type extras passed on clicks.
	 */
	private boolean isBjsType = false;
	/**
	 * Starts from the has_new_stock extra, and the request result can overwrite it; buildListMenu
	 * reads it to show the tip.
	 */
	private boolean hasNewStock;
	
	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.trade_three_ban_menu);
		// This must run before initViews, because it sets isBjsType and loads menuItems and
		// searchMenuItems, which both builders read; in the other order, menuItems would still be
		// null when the grid is built.
		checkNewStock();
		initViews();
	}

	private void checkNewStock() {
		// The inflater is set here because buildGridMenu and buildListMenu both use it.
		inflater = LayoutInflater.from(this);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			hasNewStock = bundle.getBoolean("has_new_stock",false);
			// With no mark_type extra, getInt returns 0, so isBjsType stays false and the non-Bjs
			// arrays are used.
			isBjsType = (bundle.getInt("mark_type") == 52);
		}

		// Called after isBjsType is read, since it picks the Bjs or the regular arrays based on
		// that flag.
		loadMenuArrays();
		
		// The request runs only when the tip is enabled and the purchase entry is not hidden;
		// otherwise hasNewStock keeps the value from the extras.
		if (AppConfig.isNewStockTipEnabled()) {
			if(!AppConfig.isNewStockPurchaseHidden()){
				NewStockRequester requester = new NewStockRequester();
				requester.setListener(new NewStockRequester.StockListListener() {
					@Override
					public void onStockListLoaded(List<ThreeTradeNewStock> stockList) {
						// A non-empty list sets the flag and rebuilds the list menu so the tip can
						// be drawn; a null or empty list only clears the flag and does not
						// rebuild.
						if (stockList != null && stockList.size() > 0) {
							hasNewStock = true;
							buildListMenu();
						} else {
							hasNewStock = false;
						}
					}

					@Override
					public void onSend() {
						// The loading dialog opens when the request is sent, and onResponse closes
						// it.
						getLoadingDialog().show();
					}

					@Override
					public void onEmpty() {
						hasNewStock = false;
					}

					@Override
					public void onResponse() {
						getLoadingDialog().dismiss();
					}
				});
				requester.requestNewStockList(0x1001);
			}
		}
	}

	private void initViews() {
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		header.setup(this, this);
		menuTable = (TableLayout) findViewById(R.id.tl_menu);
		menuLayout = (LinearLayout) findViewById(R.id.ll_menu);
		buildGridMenu();
		buildListMenu();
	}

	/**
	 * Clears the table first so it can be rebuilt, then fills cells row by row from menuItems.
	 */
	private void buildGridMenu() {
		menuTable.removeAllViews();
		int cols = 4;
		if (isBjsType) {
			cols = 2;
		}
		// Worked example: 10 items with 4 columns gives ceil(10/4.0) = 3 rows, so 12 cells, and
		// the last 2 are padding.
		int rows = (int) Math.ceil(menuItems.length / (float) cols);

		int itemIndex = 0;
		for (int i = 0; i < rows; i++) {
			TableRow row = new TableRow(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			menuTable.addView(row);
			for (int j = 0; j < cols; j++) {
				// Items go in row-major order: with 4 columns, row 1 and column 2 hold item 6.
				itemIndex = i * cols + j;
				LinearLayout tableItem = (LinearLayout) inflater.inflate(
						R.layout.trade_three_ban_menu_table_item, null);
				// Zero width with weight 1 makes every cell in a row share the width equally.
				tableItem.setLayoutParams(new TableRow.LayoutParams(
						0,
						TableRow.LayoutParams.WRAP_CONTENT, 1));
				row.addView(tableItem);
				if (itemIndex >= menuItems.length) {
					// Padding cells are made INVISIBLE rather than GONE, so they keep their space
					// and the tiles in a short last row stay the same width as the others.
					tableItem.setVisibility(View.INVISIBLE);
				} else {
					TextView textView = (TextView) tableItem
							.findViewById(R.id.tv_text);
					ImageView imageView = (ImageView) tableItem
							.findViewById(R.id.iv_icon);
					textView.setText(menuItems[itemIndex]);
					imageView.setBackgroundResource(getMenuIcon(menuItems[itemIndex]));
					tableItem.setOnClickListener(gridItemClickListener);
				}
			}
		}
	}
	
	/**
	 * The null checks make each array load once per instance; later calls keep the arrays already
	 * chosen.
	 */
	private void loadMenuArrays() {
		if (menuItems == null) {
			// Bjs arrays take priority, and the new-menu switch matters only when isBjsType is
			// false.
			if (isBjsType) {
				menuItems = getResources().getStringArray(R.array.BjsTradeNewMenu);
			} else {
				if (AppConfig.useNewThreeTradeMenu()) {
					menuItems = getResources().getStringArray(R.array.ThreeTradeNewMenu);
				} else {
					menuItems = getResources().getStringArray(R.array.ThreeTradeMenu);
				}
			}
		}
		if (searchMenuItems == null) {
			if (isBjsType) {
				searchMenuItems = getResources().getStringArray(R.array.BjsTradeSearchNewMenu);
			} else {
				if (AppConfig.useNewThreeTradeMenu()) {
					searchMenuItems = getResources().getStringArray(R.array.ThreeTradeSearchNewMenu);
				} else {
					searchMenuItems = getResources().getStringArray(R.array.ThreeTradeSearchMenu);
				}
			}
		}
	}
	
	/**
	 * Handles grid tiles, which are trade actions.
	 */
	private View.OnClickListener gridItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a holder account, a warning dialog is shown and nothing is opened.
			if (!TradeUtils.hasHolderAccount()) {
			    final ConfirmDialog dialog = new ConfirmDialog();
			    dialog.setTitle(getString(R.string.warn));
			    dialog.setContentText("没有股东账号不能交易。");
			    dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
					@Override
					public void onListener() {
						dialog.dismiss();
					}
				});
			    dialog.showIn(ThreeTradeMenu.this);
			    return;
			}
			// The tapped tile is identified by its trimmed label, so a label that matches none of
			// the string resources below opens nothing.
			String titleText = ((TextView) v.findViewById(R.id.tv_text)).getText()
					.toString().trim();
			Resources resources = getResources();
			Bundle bundle = new Bundle();
			bundle.putString("name", titleText);
			if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_XJMR))) {
				// Under the new protocol the extras carry id_Mark 22032 and mark_type 9; otherwise
				// 11146 and 2. screenId separates buy (0) from sell (1).
				if (AppConfig.useNewThreeTradeProtocol()) {
					bundle.putInt("screenId", 0);
					bundle.putInt("id_Mark", 22032);
					bundle.putInt("mark_type", 9);
					bundle.putString("name_Mark", titleText);
					startScreen(ThreeTradeFragmentActivity.class, bundle);
				} else {
					bundle.putInt("screenId", 0);
					bundle.putInt("id_Mark", 11146);
					bundle.putInt("mark_type", 2);
					bundle.putString("name_Mark", titleText);
					startScreen(ThreeTradeFragmentActivity.class, bundle);
				}
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_XJMC))) {
				if (AppConfig.useNewThreeTradeProtocol()) {
					bundle.putInt("screenId", 1);
					bundle.putInt("id_Mark", 22032);
					bundle.putInt("mark_type", 9);
					bundle.putString("name_Mark", titleText);
					startScreen(ThreeTradeFragmentActivity.class, bundle);
				} else {
					bundle.putInt("screenId", 1);
					bundle.putInt("id_Mark", 11146);
					bundle.putInt("mark_type", 2);
					bundle.putString("name_Mark", titleText);
					startScreen(ThreeTradeFragmentActivity.class, bundle);
				}
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_DZMR))) {
				// Bjs mode uses the newer entrust screen even when the new protocol is off, and
				// tells it so through bjs_type.
				if (AppConfig.useNewThreeTradeProtocol() || isBjsType) {
					bundle.putInt("screenId", 8);
					bundle.putBoolean("bjs_type", isBjsType);
					startScreen(OrderWithEachOtherEntrustNew.class, bundle);
				} else {
					bundle.putInt("screenId", 8);
					startScreen(OrderWithEachOtherEntrust.class, bundle);
				}
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_DZMC))) {
				if (AppConfig.useNewThreeTradeProtocol() || isBjsType) {
					bundle.putInt("screenId", 9);
					bundle.putBoolean("bjs_type", isBjsType);
					startScreen(OrderWithEachOtherEntrustNew.class, bundle);
				} else {
					bundle.putInt("screenId", 9);
					startScreen(OrderWithEachOtherEntrust.class, bundle);
				}
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_DJMR))) {
				bundle.putInt("screenId", 2);
				bundle.putInt("id_Mark", 11146);
				bundle.putInt("mark_type", 2);
				bundle.putString("name_Mark", titleText);
				startScreen(ThreeTradeFragmentActivity.class, bundle);
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_DJMC))) {
				bundle.putInt("screenId", 3);
				bundle.putInt("id_Mark", 11146);
				bundle.putInt("mark_type", 2);
				bundle.putString("name_Mark", titleText);
				startScreen(ThreeTradeFragmentActivity.class, bundle);
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_CJQRMR))) {
				bundle.putInt("screenId", 4);
				startScreen(OrderConfirmEntrust.class, bundle);
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_CJQRMC))) {
				bundle.putInt("screenId", 5);
				startScreen(OrderConfirmEntrust.class, bundle);
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_HBCJQRMR))) {
				bundle.putInt("screenId", 6);
				startScreen(OrderWithEachOtherEntrust.class, bundle);
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_HBCJQRMC))) {
				bundle.putInt("screenId", 7);
				startScreen(OrderWithEachOtherEntrust.class, bundle);
			}
		}
	};

	/**
	 * Handles list entries, which are queries and other sub-screens.
	 */
	private View.OnClickListener listItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This is the same account check as for the grid, with its own message.
			if (!TradeUtils.hasHolderAccount()) {
			    final ConfirmDialog dialog = new ConfirmDialog();
			    dialog.setTitle(getString(R.string.warn));
			    dialog.setContentText("没有股东号不能查询。");
			    dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
					@Override
					public void onListener() {
						dialog.dismiss();
					}
				});
			    dialog.showIn(ThreeTradeMenu.this);
			    return;
			}
			String titleText = ((TextView) v.findViewById(R.id.tv_text)).getText()
					.toString().trim();
			Resources resources = getResources();
			Bundle bundle = new Bundle();
			bundle.putString("name", titleText);
			if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_DRWT))) {
				// Most branches replace the bundle with a new one, so the name extra set above is
				// dropped and only name_Mark carries the title.
				bundle = new Bundle();
				bundle.putInt("id_Mark", 12598);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", titleText);
				startScreen(ThreeTradeFragmentActivity.class, bundle);
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_WTCD))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 12600);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", titleText);
				startScreen(ThreeTradeFragmentActivity.class, bundle);
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_CJCX))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 12622);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", titleText);
				startScreen(ThreeTradeFragmentActivity.class, bundle);
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_DJSBHQ))) {
				bundle = new Bundle();
				bundle.putString("name", titleText);
				startScreen(ThreeMarketTableNew.class, bundle);	
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_KJYZQCX))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 22026);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", titleText);
				startScreen(ThreeTradeFragmentActivity.class, bundle);
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_YXGBJZR))) {
				bundle = new Bundle();
				bundle.putBoolean("bjs_type", isBjsType);
				startScreen(OrderTransferMenu.class, bundle);
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_CCCX))) {
				// This and the next branch open their screens with no extras at all.
				startScreen(NewThreeMarketCaptialHoldActivity.class);
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_XGSGXJ))) {
				startScreen(ThreeTradeSharePurchase.class);
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_YYSG))) {
				bundle = new Bundle();
				bundle.putBoolean("bjs_type", isBjsType);
				bundle.putInt("first_show_position", 0);
				// first_show_position 0 opens the target on its first tab, which is the same key
				// that ThreeTradeIPOPurchase reads.
				startScreen(ThreeTradeTenderOfferActivity.class, bundle);
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_TZZXXCX))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 22084);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", titleText);
				startScreen(ThreeTradeFragmentActivity.class, bundle);
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_TZZKJYSX))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 22086);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", titleText);
				startScreen(ThreeTradeFragmentActivity.class, bundle);
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_DRCX))) {
				bundle = new Bundle();
				bundle.putString("name_Mark", titleText);
				startScreen(ThreeTradeTabFragmentActivity.class, bundle);
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_JGD))) {
				bundle = new Bundle();
				bundle.putInt("id_Mark", 22094);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", titleText);
				startScreen(ThreeTradeFragmentActivity.class, bundle);
			} else if (titleText.equals(resources.getString(R.string.ThreeTradeMenu_LSCX))) {
				bundle = new Bundle();
				bundle.putString("name_Mark", titleText);
				startScreen(ThreeTradeTabFragmentActivity.class, bundle);
			}
		}
	};

	/**
	 * Clears the layout first, so a rebuild from the request callback does not add duplicate
	 * entries.
	 */
	private void buildListMenu() {
		menuLayout.removeAllViews();
		for (int i = 0; i < searchMenuItems.length; i++) {

			// When purchase is hidden, the new-stock entry is skipped, and its icon and tip are
			// never created.
			if(AppConfig.isNewStockPurchaseHidden()){
				if(searchMenuItems[i].equals(getResources().getString(R.string.ThreeTradeMenu_XGSGXJ)))
				continue;
			}
			LinearLayout listItem = (LinearLayout) inflater.inflate(
					R.layout.trade_three_ban_menu_ll_item, null);
			menuLayout.addView(listItem);
			((TextView) listItem.findViewById(R.id.tv_text))
					.setText(searchMenuItems[i]);
			((ImageView) listItem.findViewById(R.id.iv_icon))
					.setImageResource(getMenuIcon(searchMenuItems[i]));
			listItem.findViewById(R.id.ll).setOnClickListener(
					listItemClickListener);
			// 最后一项不显示分隔线
			if (i == searchMenuItems.length - 1) {
				listItem.findViewById(R.id.iv).setVisibility(View.GONE);
			}
			
			// The tip is shown only on the new-stock entry, and only while hasNewStock is true.
			if (hasNewStock) {
				if (searchMenuItems[i].equals(getString(R.string.ThreeTradeMenu_XGSGXJ))) {
					listItem.findViewById(R.id.tv_tip).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Compares the name with each string resource in turn and returns the first matching drawable;
	 * it returns -1 when nothing matches.
	 */
	private int getMenuIcon(String menuName) {
		if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_XJMR))) {
			// A getFlag value of 8661 selects the red variants of some icons.
			if (AppConfig.getFlag() == 8661) {
				return R.drawable.trade_three_ban_xjmr_red;
			} else {
				return R.drawable.trade_three_ban_xjmr;	
			}
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_XJMC))) {
			return R.drawable.trade_three_ban_xjmc;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_DJMR))) {//定价买入
			return R.drawable.trade_three_ban_djmr;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_DJMC))) {//定价卖出
			return R.drawable.trade_three_ban_djmc;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_CJQRMR))) {//成交确认买入
			return R.drawable.trade_three_ban_cjqrm;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_CJQRMC))) {//成交确认卖出
			return R.drawable.trade_three_ban_cjqrmc;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_HBCJQRMR))) {//互报成交确认买入
			return R.drawable.trade_three_ban_hbqrmr;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_HBCJQRMC))) {//互报成交确认卖出
			return R.drawable.trade_three_ban_hbqrmc;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_DZMR))) {
			// Icons for these two entries follow the protocol switch; the old protocol reuses the
			// fixed-price buy and sell icons.
			if (AppConfig.useNewThreeTradeProtocol()) {
				if (AppConfig.getFlag() == 8661) {
					return R.drawable.trade_three_ban_xymr_red;
				} else {
					return R.drawable.trade_three_ban_xymr;
				}
			} else {
				return R.drawable.trade_three_ban_djmr;
			}
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_DZMC))) {
			if (AppConfig.useNewThreeTradeProtocol()) {
				return R.drawable.trade_three_ban_xymc;
			} else {
				return R.drawable.trade_three_ban_djmc;
			}
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_DJSBHQ))) {
			return R.drawable.trade_three_ban_cjcx;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_DRWT))) {//当日委托
			return R.drawable.trade_three_ban_wtcx;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_WTCD))) {//委托撤单
			return R.drawable.trade_three_ban_wtcd;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_CJCX))) {//成交查询
			return R.drawable.trade_three_ban_cjcx;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_KJYZQCX))) {
			return R.drawable.trade_three_ban_kjyzqcx;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_YXGBJZR))) {
			return R.drawable.trade_three_ban_yxgbjzr;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_CCCX))) {//持仓查询
			return R.drawable.trade_three_ban_cccx;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_XGSGXJ))) {//新股申购
			return R.drawable.trade_three_ban_xgsg;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_TZZXXCX))) {
			return R.drawable.trade_three_ban_tzzxxcx;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_TZZKJYSX))) {
			return R.drawable.trade_three_ban_tzzkjysx;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_YYSG))) {
			return R.drawable.trade_three_ban_yysb;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_DRCX))) {//当日查询
			return R.drawable.three_trade_ban_drcx;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_LSCX))) {//历史查询
			return R.drawable.three_trade_ban_lscx;
		} else if (menuName.equals(getResources().getString(R.string.ThreeTradeMenu_JGD))) {//交割单
			return R.drawable.three_trade_ban_jgd;
		}
		return -1;
	}

	@Override
	public boolean OnChildClick(View view) {
		// Only tag 0 finishes the screen; every other tag does nothing, and false is returned
		// either way.
		if (((Integer) view.getTag()).intValue() == 0) {// 返回键
			finish();
		}
		return false;
	}

	@Override
	protected void changeLookFace(LookFace face) {
		super.changeLookFace(face);
		header.refreshLookFace();
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleConfig headerStyle) {
		// The title follows isBjsType, which checkNewStock has already set by the time the header
		// is set up in initViews.
		headerStyle.title = isBjsType ? getResources().getString(R.string.TradeMenu_BjsOtherTrade)
				: getResources().getString(R.string.TradeMenu_ThreeTrade);
		headerStyle.style = 40;
		headerStyle.listener = this;

	}

	@Override
	public void getTitle(DzhHeader header) {
		// This overwrites the header field with the instance the header hands back; initViews
		// assigns the same field from the layout.
		this.header = header;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen; false is returned for every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}

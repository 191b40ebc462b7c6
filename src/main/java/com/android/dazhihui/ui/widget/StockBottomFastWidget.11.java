package com.android.dazhihui.ui.widget;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.network.NetworkListener;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.core.account.AccountChangeListener;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtTradeMenu;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;
import java.util.ArrayList;

public class StockBottomFastWidget extends RelativeLayout
		implements
		View.OnClickListener,
		ResponseListener,
		IRequestAdapterListener,
		AccountChangeListener,
		TradeUtils.TradeCallback,
		KeyboardHelper.KeyboardListener,
		MinChartDetailSwitchView.MinChartSwitchListener,
		NetworkListener,
		DpIndexFrameWidget.DpIndexListener,
		AppropriatenessFlow.FlowListener {

	private ArrayList<AccountEntry> accountItems;
	private int businessType;
	private StockVo mStockVo;
	private String[][] menuItems;
	private LinearLayout mContentLayout;
	private TextView mEntrustCount;
	private Toast mToast;
	private TextView mNameText;
	private TextView mContentText;
	private Context mContext;
	private TextView mInfoText;
	private TextView mHintText;
	RelativeLayout mRootLayout;
	private TextView mStatusText;
	private ImageView mArrowImage;
	private TextView mTipText;
	private ImageView mSwitchImage;
	private FrameLayout mFrameContainer;
	private DpIndexFrameWidget mDpIndexWidget;
	private EditText priceInput;
	private int callCount;
	private RelativeLayout mBefore;
	private RelativeLayout mAfter;
	private Button mCancel;
	private TradeRequest pendingRequest;
	private RelativeLayout mCancelEntrust;
	private RelativeLayout mBottomLayout;
	private int mCurrentIndex = 0;
	/**
	 * The two sell-type labels are stored as escaped Unicode strings; their order sets the index
	 * each one is reached by.
	 */
	private String[] sellTypeNames = {"\u62c5\u4fdd\u5356\u51fa", "\u878d\u5238\u5356\u51fa"};
	private LookFace theme = LookFace.BLACK;
	// whether account codes are shown masked
	private boolean formatAmount = false;
	private TradeRequest mQueryRequest = null;

	/**
	 * Shows one of three dialogs for an entrust result: field 6220 takes priority over 1208, and
	 * only when both are empty is the contract number (1042) shown as a plain success message.
	 */
	public void showDialogResult(TradePacket tradePacket) {
		String notice = tradePacket.getString(0, "6220");
		String warninginfo = tradePacket.getString(0, "1208");
		tradePacket.getString(0, "1396");
		if (!TextUtils.isEmpty(notice)) {
			String StandardNumber = tradePacket.getString(0, "6224");
			AgreementDialog dialog = new AgreementDialog();
			dialog.setAutoDismiss(false);
			// Field 6224 selects how the notice is rendered: "2" loads it as inline HTML, "1" as a
			// URL, anything else as plain dialog text. Because equals is called on the value, a
			// null here would throw.
			if (StandardNumber.equals("1") || StandardNumber.equals("2")) {
				LayoutInflater infalter = LayoutInflater.from(this.mContext);
				LinearLayout layout = (LinearLayout) infalter.inflate(R.layout.dialog_webview, null);
				WebView webView = (MyWebVeiw) layout.findViewById(R.id.webview);
				if (StandardNumber.equals("2")) {
					webView.loadDataWithBaseURL(null, notice, "text/html", "utf-8", null);
				} else {
					webView.loadUrl(notice);
				}
				dialog.setContentView(layout);
			} else {
				dialog.setContent(notice);
			}
			dialog.setTitle(getResources().getString(R.string.tishixinxi));
			dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
				@Override
				public void onListener() {
					// Field 6221 picks the follow-up query code: 1→"3", 2→"4", 3→"5", 4→"7",
					// 5→"9". Any other value, including empty, submits the entrust directly with
					// no extra value.
					String functionNo = tradePacket.getString(0, "6221");
					if (functionNo.equals("1")) {
						queryEntrustStatus("3", tradePacket);
					} else if (functionNo.equals("2")) {
						queryEntrustStatus("4", tradePacket);
					} else if (functionNo.equals("3")) {
						queryEntrustStatus("5", tradePacket);
					} else if (functionNo.equals("4")) {
						queryEntrustStatus("7",tradePacket);
					} else if ("5".equals(functionNo)) {
						queryEntrustStatus("9", tradePacket);
					} else {
						submitEntrust(tradePacket,null);
					}
				}
			});
			dialog.setCancelButton(this.mContext.getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
				@Override
				public void onListener() {
				}
			});
			// Not cancelable, so the user must press confirm or cancel; cancel does nothing and
			// drops the entrust.
			dialog.setCancelable(false);
			dialog.showIn(AppContext.getInstance().getCurrentActivity());
			return;
		} else if (!TextUtils.isEmpty(warninginfo)) {
			ConfirmDialog dialog = new ConfirmDialog();
			dialog.setTitle(getResources().getString(R.string.tishixinxi));
			dialog.setContentText(warninginfo);
			dialog.setConfirmButton(this.mContext.getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
				@Override
				public void onListener() {
					submitEntrust(tradePacket, null);
				}
			});
			dialog.setCancelButton(this.mContext.getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
				@Override
				public void onListener() {
				}
			});
			dialog.setCancelable(false);
			dialog.showIn(AppContext.getInstance().getCurrentActivity());
			return;
		} else {
			String entrustNo = tradePacket.getString(0, "1042");
			ConfirmDialog dialog = new ConfirmDialog();
			dialog.setContentText("委托请求提交成功。合同号为：" + entrustNo);
			dialog.setConfirmButton(this.mContext.getString(R.string.confirm), null);
			dialog.setCancelable(false);
			dialog.showIn(AppContext.getInstance().getCurrentActivity());
		}
	}

	/**
	 * Only the response to pendingRequest is handled; others are ignored. A failed connection
	 * check, an unsuccessful packet or zero rows ends here without submitting.
	 */
	public void handleResponse2(NetRequest request, NetResponse response) {
		if (response == null) {
			return;
		}
		if (request == pendingRequest) {
			TradeResponse2 response2 = (TradeResponse2) response;
			CryptoPacket rj = response2.getCryptoPacket();
			if (!CryptoPacket.checkConnected(rj, this.mContext)) {
				return;
			}
			TradePacket result = TradePacket.parse(rj.getPayload());
			if (!result.isSuccess()) {
				return;
			}
			if (result.getRowCount() > 0) {
				String stbstbjo = result.getString(0, "6225", "");
				// The request tag is expected to hold the original entrust packet, which is
				// resubmitted with field 6225 from the first row, or an empty string if that field
				// is absent.
				submitEntrust((TradePacket) request.getTag(), stbstbjo);
			}
		}
	}

	/**
	 * Fills the static menu tables in GgtTradeMenu from a result packet. Type 0 writes unusedItems
	 * and type 1 writes unusedGroups; each row keeps fields 1175, 1174, 6027 and 6028 in that
	 * order.
	 */
	private void cacheMenuData(final TradePacket result,int type) {
		int count = result.getRowCount();
		// Once callCount exceeds 2 nothing is cached or requested, which bounds the alternating
		// requests below.
		if (callCount > 2) {
			return;
		}
		// On an empty result the other table is reused if it has entries. Otherwise the other type
		// is requested: an empty type 1 asks for type 0 and the reverse, so two empty replies
		// alternate until callCount stops them.
		if (count == 0) {
			if (type == 1) {
				if (GgtTradeMenu.unusedItems != null && GgtTradeMenu.unusedItems.length > 0) {
					GgtTradeMenu.unusedGroups = GgtTradeMenu.unusedItems;
					menuItems = GgtTradeMenu.unusedItems;
				} else {
					requestMarketData(0);
				}

			} else if (type == 0) {
				if (GgtTradeMenu.unusedGroups != null && GgtTradeMenu.unusedGroups.length > 0) {
					GgtTradeMenu.unusedItems = GgtTradeMenu.unusedGroups;
					menuItems = GgtTradeMenu.unusedGroups;
				} else {
					requestMarketData(1);
				}
			}
			return;
		}
		if (type == 0) {
			// Replaces the whole table, so any rows from an earlier call are discarded, not
			// merged.
			GgtTradeMenu.unusedItems = new String[count][];
			for (int i = 0; i < count; i++) {
				GgtTradeMenu.unusedItems[i] = new String[4];
				GgtTradeMenu.unusedItems[i][0] = result.getString(i, "1175");
				GgtTradeMenu.unusedItems[i][1] = result.getString(i, "1174");
				GgtTradeMenu.unusedItems[i][2] = result.getString(i, "6027");
				GgtTradeMenu.unusedItems[i][3] = result.getString(i, "6028");
			}
			menuItems = GgtTradeMenu.unusedItems;

		} else if (type == 1) {
			GgtTradeMenu.unusedGroups = new String[count][];
			for (int i = 0; i < count; i++) {
				GgtTradeMenu.unusedGroups[i] = new String[4];
				GgtTradeMenu.unusedGroups[i][0] = result.getString(i, "1175");
				GgtTradeMenu.unusedGroups[i][1] = result.getString(i, "1174");
				GgtTradeMenu.unusedGroups[i][2] = result.getString(i, "6027");
				GgtTradeMenu.unusedGroups[i][3] = result.getString(i, "6028");
			}
			menuItems = GgtTradeMenu.unusedGroups;
		}
	}

	/**
	 * Picks a default for priceInput from the first non-empty, non-zero candidate. If every
	 * candidate is empty or zero, the input is left unchanged.
	 */
	private void setPriceText(String currentPrice, String riseLimit, String lowLimit,
							  String cqyxJqjjj) {
		// Fund and bond prices are reformatted to three decimals only when TradeUtils enables it;
		// other types keep the text as given.
		if (Functions.isFundType(mStockVo.getType())
				|| Functions.isBondType(mStockVo.getType())) {
			if (TradeUtils.useThreeDecimals()) {
				currentPrice = Functions.formatDecimal(currentPrice, 3);
				riseLimit = Functions.formatDecimal(riseLimit, 3);
				lowLimit = Functions.formatDecimal(lowLimit, 3);
				cqyxJqjjj = Functions.formatDecimal(cqyxJqjjj,3);
			}
		}
		// For these business types the rise limit is tried first, then cqyxJqjjj, then lowLimit;
		// the current price is never used. All other types try currentPrice first.
		if (businessType == 1 || businessType == 5  || businessType == 7 ||businessType == 8 ||businessType == 9 ||businessType == 12) {
			// A value that parses to 0.0 is treated like an empty one and skipped, so a zero limit
			// never fills the input.
			if (!TextUtils.isEmpty(riseLimit) && DataUtils.parseDoubleSafe(riseLimit) != 0.0D) {
				priceInput.setText(riseLimit);
			} else if (!TextUtils.isEmpty(cqyxJqjjj) && DataUtils.parseDoubleSafe(cqyxJqjjj) != 0.0D) {
				priceInput.setText(cqyxJqjjj);
			} else if (!TextUtils.isEmpty(lowLimit) && DataUtils.parseDoubleSafe(lowLimit) != 0.0D) {
				priceInput.setText(lowLimit);
			}
		} else if (!TextUtils.isEmpty(currentPrice) && DataUtils.parseDoubleSafe(currentPrice) != 0.0D) {
			priceInput.setText(currentPrice);
		} else if (!TextUtils.isEmpty(cqyxJqjjj) && DataUtils.parseDoubleSafe(cqyxJqjjj) != 0.0D) {
			priceInput.setText(cqyxJqjjj);
		} else if (!TextUtils.isEmpty(lowLimit) && DataUtils.parseDoubleSafe(lowLimit) != 0.0D) {
			priceInput.setText(lowLimit);
		}
	}

	/**
	 * Deliberately empty: this widget ignores the auto-request period.
	 */
	@Override
	public void setAutoRequestPeriod(long time) {
	}

	static class PairHolder
	{
		String first = "";
		String second = "";
	}

	public static interface ActionListener
	{
		void onAction();
	}

	public static interface ChangeFaceListener
	  {
	    public abstract void onThemeChanged(LookFace paramLookFace);
	  }

	  public static interface CheckedListener
	  {
	    public abstract void onStateChanged(boolean paramBoolean);
	  }

	public class AccountEntry {

		String account;
		String code;
		String accountType;
		public void setCode(String code) {
			this.code = code;
		}
		public void setName(String name) {
			this.account = name;
		}
		public void setAccountType(String type) {
			this.accountType = type;
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return account;
		}
		public String getAccountType() {
			return accountType;
		}
	}

	class AccountAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public AccountAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list is reported as empty so the list view shows no rows.
			if(accountItems == null){
				return 0;
			}else{
				return accountItems.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if(accountItems == null){
				return null ;
			}else {
				return accountItems.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TradeTitleHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.trade_title_pop_item, null);
				holder = new TradeTitleHolder();
				holder.nameView = (CustomTextView) convertView.findViewById(R.id.entrust_name);
				holder.accountView = (CustomTextView) convertView.findViewById(R.id.entrust_account);
				convertView.setTag(holder);
			} else {
				holder = (TradeTitleHolder) convertView.getTag();
			}
			// Colors are set on every bind because recycled rows may carry colors from a previous
			// theme. The default branch leaves them as they were.
			switch (theme) {
				case BLACK:
					holder.nameView.setTextColor(getResources().getColor(R.color.white_color));
					holder.accountView.setTextColor(getResources().getColor(R.color.white_color));
					break;
				case WHITE:
					holder.nameView.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
					holder.accountView.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
					break;
				default:
					break;
			}
			holder.nameView.setText(accountItems.get(position).getName());
			// When formatAmount is set, the code is passed through maskExceptLast before display;
			// otherwise it is shown unmasked.
			if(formatAmount){
				holder.accountView.setText(DataUtils.maskExceptLast(accountItems.get(position).getCode()));
			}else {
				holder.accountView.setText(accountItems.get(position).getCode());
			}
			return convertView;
		}

		private class TradeTitleHolder {
			CustomTextView nameView;
			CustomTextView accountView;
		}
	}


	/**
	 * setLabels must be called before this adapter is used, since getCount reads labels.length.
	 * setImages must also be called, and must hold a black row at index 0 and a white row at index
	 * 1, each at least as long as labels.
	 */
	class ButtonListAdapter extends BaseAdapter {
		private String[] labels;
		private int[][] images;
		private LayoutInflater inflater;

		public ButtonListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setLabels(String[] labels) {
			this.labels = labels;
		}

		@Override
		public int getCount() {
			return labels.length;
		}

		@Override
		public Object getItem(int position) {
			return labels[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ButtonHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fest_buyorsell_pop_item, null);
				holder = new ButtonHolder();
				holder.labelView = (CustomTextView) convertView.findViewById(R.id.tv);
				holder.iconView = (ImageView) convertView.findViewById(R.id.img);
				holder.deliverView = convertView.findViewById(R.id.deliver);
				convertView.setTag(holder);
			} else {
				holder = (ButtonHolder) convertView.getTag();
			}

			holder.labelView.setText(labels[position]);
			// The icon is made visible on every bind so a recycled row never stays hidden.
			holder.iconView.setVisibility(View.VISIBLE);
			switch (theme) {
				case BLACK:
					holder.iconView.setImageResource(images[0][position]);
					holder.labelView.setTextColor(getResources().getColor(R.color.theme_black_stock_bottom_text));
					holder.deliverView.setBackgroundResource(R.color.trade_list_pressed);
					break;
				case WHITE:
					holder.iconView.setImageResource(images[1][position]);
					holder.labelView.setTextColor(getResources().getColor(R.color.theme_white_stock_bottom_text));
					holder.deliverView.setBackgroundResource(R.color.theme_white_stock_bottom_divide_line4);
					break;
				default:
					break;
			}
			return convertView;
		}

		public void setImages(int[][] images) {
			this.images = images;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ButtonHolder {
			CustomTextView labelView;
			ImageView iconView;
			View deliverView;
		}
	}
}

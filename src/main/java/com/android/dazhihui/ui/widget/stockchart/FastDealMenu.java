/*
 * Inflates a quick-trade menu into this LinearLayout. Clicks on its notice text, its buttons and
 * the container itself are all handed to the StockFilter holder's onFastDealClick, which tells
 * them apart by view. Each time the menu is made visible, it shows either the trading panel or a
 * level-2 notice, depending on the holder's stock. setHolder must be called before any click
 * arrives, because onClick calls the holder directly.
 */
package com.android.dazhihui.ui.widget.stockchart;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.StockFilter;
import com.android.dazhihui.util.Functions;

public class FastDealMenu extends LinearLayout implements View.OnClickListener {
	private View contentView;
	private View menuLayout; // 交易面板
	private TextView hkLimitText;
	private TextView gotoTradeText;
	private TextView cancelText;
	private View buyButton;
	private View sellButton;
	private View cancelButton;
	private StockFilter holder;

	/**
	 * This constructor inflates the layout and wires the clicks like the two-argument one.
	 */
	public FastDealMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflating with a null parent drops the root layout params from the XML. The explicit
		// full-width, wrap-height params below are the ones that take effect.
		contentView = LayoutInflater.from(context).inflate(R.layout.fastdeal_menu, null);
		this.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		initViews(contentView);
	}

	public FastDealMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		contentView = LayoutInflater.from(context).inflate(R.layout.fastdeal_menu, null);
		this.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		initViews(contentView);
	}

	public FastDealMenu(Context context) {
		// Passes null attrs to the two-argument constructor, which does the inflation and wiring.
		this(context, null);
	}

	public void initViews(View contentView) {
		menuLayout = contentView.findViewById(R.id.fastdeal_menu_layout);
		hkLimitText = (TextView) contentView.findViewById(R.id.fastmenu_hk_limit_text);
		hkLimitText.setOnClickListener(this);
		SpannableString mSpannableString = new SpannableString("购买港股Level2即可享受闪电交易!");
		// The span offsets are character indices into the literal above: 2 to 10 and 14 to the
		// end. If the text is edited, the offsets must be recomputed or the styling will fall on
		// the wrong characters.
		mSpannableString.setSpan(new TextAppearanceSpan(getContext(), R.style.fast_deal_info_text), 2, 10,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mSpannableString.setSpan(new TextAppearanceSpan(getContext(), R.style.fast_deal_info_text), 14,
				mSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		hkLimitText.setText(mSpannableString, TextView.BufferType.SPANNABLE);
		gotoTradeText = (TextView) contentView.findViewById(R.id.fast_gototrade_id);
		cancelText = (TextView) contentView.findViewById(R.id.fast_menu_cancel);
		buyButton = contentView.findViewById(R.id.fastmenu_buy);
		sellButton = contentView.findViewById(R.id.fastmenu_sell);
		cancelButton = contentView.findViewById(R.id.fastmenu_cancel);
		gotoTradeText.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		buyButton.setOnClickListener(this);
		sellButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// The container listens as well, so taps on the menu background also reach the holder.
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Passes the clicked view unchanged; the holder decides the action from which view it is.
		holder.onFastDealClick(v);
	}

	public void setHolder(StockFilter holder) {
		this.holder = holder;
	}

	@Override
	public void setVisibility(int visibility) {
		// super runs first so the menu itself changes state. Only the VISIBLE case adjusts the
		// children; hiding leaves them as they were.
		super.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			if (holder != null) {
				StockVo stockVo = holder.getStockVo();
				// Needs holder.getStockVo() to return a stock here. HK stocks without level-2 get
				// the notice instead of the trading panel.
				if (Functions.isHkStock(stockVo.getType(), stockVo.getMarketType())
						&& !StockFilter.hasHkLevel2(stockVo)) {
					hkLimitText.setVisibility(View.VISIBLE);
					// INVISIBLE rather than GONE keeps the panel's space, so the menu height does
					// not change while the notice is shown.
					menuLayout.setVisibility(View.INVISIBLE);
				} else {
					hkLimitText.setVisibility(View.GONE);
					menuLayout.setVisibility(View.VISIBLE);
				}
			} else {
				// With no holder there is no stock to test, so the trading panel is shown by
				// default.
				hkLimitText.setVisibility(View.GONE);
				menuLayout.setVisibility(View.VISIBLE);
			}
		}
	}

}

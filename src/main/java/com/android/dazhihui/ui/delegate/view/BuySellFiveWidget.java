/*
 * Shows a five-level order book: five sell rows above five buy rows, each with a price and a
 * volume, plus limit-up and limit-down prices in the horizontal layout. Construction inflates the
 * horizontal or vertical layout, binds every row into index-ordered arrays and sets them to "--".
 * setStock then writes one flat int array of prices and volumes into those arrays, coloring prices
 * against the stock's getCp() value. Each row is clickable and carries its price TextView as its
 * tag, and clicks are passed on to the listener given by setClickListener.
 */
package com.android.dazhihui.ui.delegate.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.FormatModeManager;

public class BuySellFiveWidget extends LinearLayout implements android.view.View.OnClickListener {

	/** 是否是横屏 */
	private boolean horizontal = false;

	private Context context;
	/**
	 * Buy rows are stored with index 0 as level 1; sell rows are stored reversed, so index 0 is
	 * level 5 and index 4 is level 1.
	 */
	private LinearLayout[] buyLayouts;
	private LinearLayout[] sellLayouts;
	/**
	 * Ten views per side, with the price at an even index and its volume at the next odd index;
	 * the buy side starts at level 1, the sell side at level 5, so sell level 1 sits at 8 and 9.
	 */
	private TextView[] buyViews;
	private TextView[] sellViews;

	private StockVo stock;
	private View.OnClickListener clickListener;

	private LinearLayout ztLayout;
	private LinearLayout dtLayout;
	private TextView ztPriceView;
	private TextView dtPriceView;

	private int neutralColor; // 平盘的颜色 灰色。
	private int downColor; // 下跌的颜色，绿色。
	private int upColor; // 上涨的颜色,红色。

	/**
	 * When true, volumes are passed through FormatModeManager.formatValue instead of being printed
	 * as raw integers.
	 */
	private boolean technology = false;

	public BuySellFiveWidget(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public BuySellFiveWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public BuySellFiveWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * Only this constructor can pick the horizontal layout; the flag is set before initView so the
	 * matching layout is inflated and the limit-up/down views are bound.
	 */
	public BuySellFiveWidget(Context context, boolean horizontal) {
		super(context);
		this.horizontal = horizontal;
		this.context = context;
		initView();
	}

	/**
	 * Red above base, market_down_color below it, gray when equal; setStock passes getCp() as the
	 * base.
	 */
	private int colorFor( int now, int base ) {

		if ( now > base )
			return upColor;
		else if ( now < base )
			return downColor;
		else
			return neutralColor;
	}

	/**
	 * 给属性赋值
	 */
	private void bindViews() {
		// The limit-up/down rows exist only in the horizontal layout, so in vertical mode
		// ztPriceView and dtPriceView stay null, which the later null checks depend on.
		if ( horizontal ) {
			ztLayout = (LinearLayout) findViewById( R.id.llZt );
			dtLayout = (LinearLayout) findViewById( R.id.llDt );
			ztPriceView = (TextView) findViewById( R.id.tvBuySellZt );
			dtPriceView = (TextView) findViewById( R.id.tvBuySellDt );
			// Tagging each row with its price view lets a click listener read the price straight
			// from the clicked row.
			ztLayout.setTag( ztPriceView );
			dtLayout.setTag( dtPriceView );
			ztLayout.setOnClickListener( this );
			dtLayout.setOnClickListener( this );
		}

		buyLayouts = new LinearLayout[5];
		sellLayouts = new LinearLayout[5];
		buyViews = new TextView[10];
		sellViews = new TextView[10];

		buyLayouts[0] = (LinearLayout) findViewById( R.id.llBuy_1 );
		buyLayouts[1] = (LinearLayout) findViewById( R.id.llBuy_2 );
		buyLayouts[2] = (LinearLayout) findViewById( R.id.llBuy_3 );
		buyLayouts[3] = (LinearLayout) findViewById( R.id.llBuy_4 );
		buyLayouts[4] = (LinearLayout) findViewById( R.id.llBuy_5 );

		sellLayouts[4] = (LinearLayout) findViewById( R.id.llSell_1 );
		sellLayouts[3] = (LinearLayout) findViewById( R.id.llSell_2 );
		sellLayouts[2] = (LinearLayout) findViewById( R.id.llSell_3 );
		sellLayouts[1] = (LinearLayout) findViewById( R.id.llSell_4 );
		sellLayouts[0] = (LinearLayout) findViewById( R.id.llSell_5 );

		buyViews[0] = (TextView) findViewById( R.id.tvBuy_1 );
		buyViews[2] = (TextView) findViewById( R.id.tvBuy_2 );
		buyViews[4] = (TextView) findViewById( R.id.tvBuy_3 );
		buyViews[6] = (TextView) findViewById( R.id.tvBuy_4 );
		buyViews[8] = (TextView) findViewById( R.id.tvBuy_5 );

		buyViews[1] = (TextView) findViewById( R.id.tvBuyCount_1 );
		buyViews[3] = (TextView) findViewById( R.id.tvBuyCount_2 );
		buyViews[5] = (TextView) findViewById( R.id.tvBuyCount_3 );
		buyViews[7] = (TextView) findViewById( R.id.tvBuyCount_4 );
		buyViews[9] = (TextView) findViewById( R.id.tvBuyCount_5 );

		sellViews[8] = (TextView) findViewById( R.id.tvSell_1 );
		sellViews[6] = (TextView) findViewById( R.id.tvSell_2 );
		sellViews[4] = (TextView) findViewById( R.id.tvSell_3 );
		sellViews[2] = (TextView) findViewById( R.id.tvSell_4 );
		sellViews[0] = (TextView) findViewById( R.id.tvSell_5 );

		sellViews[9] = (TextView) findViewById( R.id.tvSellCount_1 );
		sellViews[7] = (TextView) findViewById( R.id.tvSellCount_2 );
		sellViews[5] = (TextView) findViewById( R.id.tvSellCount_3 );
		sellViews[3] = (TextView) findViewById( R.id.tvSellCount_4 );
		sellViews[1] = (TextView) findViewById( R.id.tvSellCount_5 );

		for (int i = 0 ; i<buyLayouts.length; i++ ) {
			buyLayouts[i].setOnClickListener( this );
			// Index i*2 is the price slot of buy level i+1 and of sell level 5-i, so each row's
			// tag is its own price view even with the reversed sell order.
			buyLayouts[i].setTag( buyViews[i * 2] );
			sellLayouts[i].setOnClickListener( this );
			sellLayouts[i].setTag( sellViews[i * 2] );
		}


	}

	/**
	 * 初始化显示控件
	 */
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		if ( horizontal )
			inflater.inflate( R.layout.buy_sell_five_layout_horizontal, this );
		else
			inflater.inflate( R.layout.buy_sell_five_layout_vertical, this );

		neutralColor = Color.GRAY;
		downColor = context.getResources().getColor( R.color.market_down_color );
		upColor = Color.RED;
		// bindViews must run first, because clearData does nothing while the view arrays are null.
		bindViews();
		clearData();
	}

	/**
	 * 设置股票信息
	 * 
	 * @param stock
	 *            股票数据
	 */
	public void setStock( StockVo stock ) {

		this.stock = stock;
		int[] dealsData = stock.get2940DealsData();

		int count = dealsData.length;
		// The first half goes to the sell side and the second to the buy side. With 20 values,
		// indices 0..9 fill sell slots 0..9 (level 5 price through level 1 volume) and 10..19 fill
		// buy slots 0..9 (level 1 price through level 5 volume).
		int okNumber = count / 2;
		int i = 0;
		for (; i < okNumber; i++ ) {
			if ( i % 2 == 0 ) {

				sellViews[i].setText( formatPrice( dealsData[i], stock.getmDecimalLen() ) );
				sellViews[i].setTextColor( colorFor( dealsData[i], stock.getCp() ) );
			} else {

			    if (isTechnology()) {
			        sellViews[i].setText( FormatModeManager.formatValue(dealsData[i]+""));
                }else {
                    sellViews[i].setText( dealsData[i] + "" );
                }

				sellViews[i].setTextColor( neutralColor );
			}
		}
		// Parity comes from i, not from the slot, which keeps prices on even slots when okNumber
		// is even, as it is with 20 values.
		for (; i < count; i++ ) {
			if ( i % 2 == 0 ) {
				buyViews[i - okNumber].setText( formatPrice( dealsData[i], stock.getmDecimalLen() ) );
				buyViews[i - okNumber].setTextColor( colorFor( dealsData[i], stock.getCp() ) );
			} else {
			    if (isTechnology()) {
                    buyViews[i - okNumber].setText( FormatModeManager.formatValue(dealsData[i] + "") );
                }else {
                    buyViews[i - okNumber].setText( dealsData[i] + "" );
                }

				buyViews[i - okNumber].setTextColor( neutralColor );
			}
		}
		// Only set in the horizontal layout, where both limit views are bound together.
		if ( ztPriceView != null ) {
			ztPriceView.setText( NumberFormatter.formatPrice( stock.getZtTradeValue(), stock.getmDecimalLen() ) );
			dtPriceView.setText( NumberFormatter.formatPrice( stock.getDtTradeValue(), stock.getmDecimalLen() ) );
		}
	}

	public String getBuyPriceOne() {
		if ( buyViews != null ) {
			// Slot 0 is the buy level 1 price; it reads "--" before data arrives or when that
			// price is zero.
			return buyViews[0].getText().toString();
		}
		return "--";
	}

	public String getSellPriceOne() {
		if ( buyViews != null ) {
			// Slot 8 is the sell level 1 price, because the sell side is stored from level 5 down.
			return sellViews[8].getText().toString();
		}
		return "--";
	}

	/**
	 * 清空数据
	 */
	public void clearData() {
		if ( buyViews != null ) {
			for (int i = 0 ; i<buyViews.length; i++ ) {
				buyViews[i].setText( "--" );
				sellViews[i].setText( "--" );
				buyViews[i].setTextColor( neutralColor );
				sellViews[i].setTextColor( neutralColor );
			}
		}
		if ( ztPriceView != null ) {
			ztPriceView.setText( "--" );
			dtPriceView.setText( "--" );
		}

	}

	/**
	 * 价格字符串转换
	 * 
	 * @param price
	 *            股票原始价格
	 * @param decimalLen
	 *            如果为0，无小数点
	 * @return 转换后的价格
	 */
	public String formatPrice( int price, int decimalLen ) {
		// A zero price shows as "--", so an empty order level appears blank.
		if ( price == 0 ) {
			return "--";
		}
		// The sign is dropped. Zeros are prefixed until there is a digit before the point: price 5
		// with decimalLen 2 becomes "005" and then "0.05", while 1234 with decimalLen 2 becomes
		// "12.34".
		String ret = String.valueOf( Math.abs( price ) );
		while (ret.length() <= decimalLen) {
			ret = "0" + ret;
		}
		if ( decimalLen == 0 ) {

		} else {
			int index = ret.length() - decimalLen;
			ret = ret.substring( 0, index ) + "." + ret.substring( index );
		}
		// Depends on the stock from the last setStock; before any call this step is skipped.
		if ( stock!=null && (Functions.isFundStock( stock ) || Functions.isBondStock( stock )) && TradeUtils.useThreeDecimals() ) {
			ret = Functions.formatDecimal( ret, 3 );
		}
		return ret;
	}

	@Override
	public void onClick( View v ) {

		// v is the clicked row, whose tag holds its price TextView.
		if ( clickListener != null )
			clickListener.onClick( v );
	}

	@Override
	protected void onDetachedFromWindow() {

		super.onDetachedFromWindow();
	}

	/**
	 * 设置买卖盘背景色
	 * 
	 * @param type
	 *            0是买入，其他为卖出
	 */
	public void setBuySellType( int type ) {
		switch (type) {
		case 0:


			// The frame is drawn only in the vertical layout; the rows are restyled in both.
			if ( !horizontal )
				setBackgroundResource( R.drawable.wt_frame_red );
			if ( buyLayouts != null && sellLayouts != null )
				for (int i = 0 ; i<buyLayouts.length; i++ ) {
					buyLayouts[i].setBackgroundResource( R.drawable.xc_buy );
					sellLayouts[i].setBackgroundResource( R.drawable.xc_buy );
				}
			break;
		default:

			if ( !horizontal )
				setBackgroundResource( R.drawable.wt_frame_blue );
			if ( buyLayouts != null && sellLayouts != null )
				for (int i = 0 ; i<buyLayouts.length; i++ ) {
					buyLayouts[i].setBackgroundResource( R.drawable.xc_sell );
					sellLayouts[i].setBackgroundResource( R.drawable.xc_sell );
				}
			break;
		}
	}

	/**
	 * 设置点击事件
	 * 
	 * @param clickListener
	 */
	public void setClickListener( View.OnClickListener clickListener ) {
		this.clickListener = clickListener;
	}

	public void setEnable( boolean enabled ) {
		if ( buyLayouts != null && sellLayouts != null )
			for (int i = 0 ; i<buyLayouts.length; i++ ) {
				// Only the ten level rows are toggled; the limit-up/down rows keep their state.
				buyLayouts[i].setEnabled( enabled );
				sellLayouts[i].setEnabled( enabled );
			}
	}

    public void setTechnology(boolean technology) {
        this.technology = technology;
    }

    public boolean isTechnology() {
        return technology;
    }
}

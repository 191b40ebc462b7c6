/*
 * Shows bond detail content by handing drawing, touch, click, scrolling and refresh to a swappable
 * drawer object, which is picked from the interaction type: MATCH gets a match drawer and every
 * other type gets the other drawer. The drawer is rebuilt whenever the stock, the view size or the
 * deal type changes. The size and skin objects made in init, and the touch point recorded on
 * ACTION_DOWN, are what tie view events to whichever drawer is current. Long-pressing a row of the
 * ten-range drawer opens a popup whose buy and sell buttons open an order form for the container's
 * stock at the tapped value.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.bond.right.BaseBondSwitchDrawer;
import com.android.dazhihui.ui.widget.stockchart.bond.right.BaseRefreshableDrawer;
import com.android.dazhihui.ui.widget.stockchart.bond.right.BaseScrollDrawer;
import com.android.dazhihui.ui.widget.stockchart.bond.right.BondDetailSwitchViewSize;
import com.android.dazhihui.ui.widget.stockchart.bond.right.BondSwitchDetailColor;
import com.android.dazhihui.ui.widget.stockchart.bond.right.MatchDetailSwitchDrawer;
import com.android.dazhihui.ui.widget.stockchart.bond.right.OtherDetailSwitchDrawer;
import com.android.dazhihui.ui.widget.stockchart.bond.right.TenRangeDetailDrawer;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;

import java.lang.ref.WeakReference;

public class BondDetailSwitchView<C extends ViewGroup & IBondContainer<C>> extends BaseBondView<C> implements
		IBondDetailSwitchView.IRefreshable, IBondDetailSwitchView, IBondDetailSwitchView.BondDetailSwitchViewModeChangeListener, TenRangeDetailDrawer.ItemClickListener {

	/** 点击时的X坐标 **/
	private int downX;
	/** 点击时的Y坐標 */
	private int downY;

	/**
	 * Background used by the popup for the current skin; it points at the white or the black
	 * cached drawable chosen in changeLookFace.
	 */
	private Drawable mPopDrawable;
	private Drawable mPopDrawableWhite;
	private Drawable mPopDrawableBlack;
	private int mPopDividerColor;

	/**
	 * Built on the first showPopView call and reused after that, so its dismiss listener stays
	 * bound to the drawer passed on that first call.
	 */
	private PopupWindow popupWindow;
	/**
	 * Pixel sizes read in init; the height is also used to lift the popup above the tapped row.
	 */
	private int mPopWindowWidth;
	private int mPopWindowHeight;

	/**
	 * Active drawer, replaced on every changeType call, so its scroll or refreshable component is
	 * looked up again each time rather than kept.
	 */
	private BaseBondSwitchDrawer<C> component;
	private BondDetailSwitchViewSize size;
	private BondSwitchDetailColor skin;

	/**
	 * Listeners are held weakly, so get() can return null once nothing else references them.
	 */
	private WeakReference<BondDetailSwitchViewModeChangeListener> onDetailModeChangeListenerReference;
	private WeakReference<BondDetailSwitchViewPullDownListener> onPullDownListenerReference;

	public BondDetailSwitchView(Context context) {
		super(context);
	}

	public BondDetailSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BondDetailSwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		size = new BondDetailSwitchViewSize(context);
		skin = new BondSwitchDetailColor(getDisplayLookFace());
		mPopWindowWidth = getResources().getDimensionPixelSize(R.dimen.dip120);
		mPopWindowHeight = getResources().getDimensionPixelSize(R.dimen.dip50);
		component = new OtherDetailSwitchDrawer<C>(this, size, skin);
		bottomLine = true;
		rightLine = true;
		topLine = true;

		setOnClickListener(view -> component.handleClick(this, downX, downY));
		setOnLongClickListener(view -> component.handleLongClick(this, downX, downY));
	}

	@Override
	public void onChangeStock(StockVo stockVo) {
		if (container != null) {
			changeType(container.getDealType());
		}
	}

	@Override
	public void onDataChanged() {
	}

	@Override
	public void onDetailModeChange(BondDetailSwitchViewMode newMode, BondDetailSwitchViewMode oldMode) {
		BondDetailSwitchViewModeChangeListener listener = onDetailModeChangeListenerReference.get();
		if (listener != null) {
			listener.onDetailModeChange(newMode, oldMode);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		paint.setColor(Color.BLACK);
		component.set(0, 0, getWidth(), getHeight());
		component.onDraw(canvas, paint);
	}

	@Override
	public void onRefreshComplete() {
		BaseRefreshableDrawer refreshableComponent = component.getRefreshableComponent();
		if (refreshableComponent == null) {
			return;
		}
		component.getRefreshableComponent().onRefreshComplete();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (container != null) {
			changeType(container.getDealType());
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) event.getX();
			downY = (int) event.getY();
		}
		if (component.contains(downX, downY)) {
			component.onTouch(this, event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setOnDetailModeChangeListener(BondDetailSwitchViewModeChangeListener listener) {
		onDetailModeChangeListenerReference = new WeakReference<>(listener);
	}

	/**
	 * For example, MATCH gives a match drawer, while null or any other type gives the other
	 * drawer. A new drawer is made on each call even when the type has not changed; it is then
	 * told the deal type, and a redraw is posted so this works off the UI thread too.
	 */
	public void changeType(InteractionType mBondDeal) {
		if (mBondDeal == InteractionType.MATCH) {
			component = new MatchDetailSwitchDrawer<C>(this, size, skin);
			Functions.log("DebugBondSwitch", "BondDetailSwitchView MatchDetailSwitchDrawer changeType BondDeal:" + mBondDeal);
		} else {
			component = new OtherDetailSwitchDrawer<C>(this, size, skin);
			Functions.log("DebugBondSwitch", "BondDetailSwitchView OtherDealTypeDrawer changeType BondDeal:" + mBondDeal);
		}
		component.setBondDeal(mBondDeal);
		postInvalidate();
	}

	public void clear() {
		component.clear();
	}

	@Override
	public void onChangeMode(QueryScope queryScope) {
	}

	@Override
	public void onChangeType(InteractionType dealType) {
		changeType(dealType);
	}

	@Override
	public void updateView(BondDetailSwitchViewMode mode) {
		if (getDetailMode() == mode) {
			postInvalidate();
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		BaseScrollDrawer scrollComponent = component.getScrollComponent();
		if ((scrollComponent != null ? scrollComponent.getScroller() : null) != null) {
			scrollComponent.computeScroll(this);
		}
	}

	@Override
	public BondDetailSwitchViewMode getDetailMode() {
		return component.getMode();
	}

	public void setOnPullDownListener(BondDetailSwitchViewPullDownListener onPullDownListener) {
		onPullDownListenerReference = new WeakReference<>(onPullDownListener);
	}

	@Override
	public BondDetailSwitchViewPullDownListener getOnPullDownListener() {
		return onPullDownListenerReference != null ? onPullDownListenerReference.get() : null;
	}

	@Override
	public void changeLookFace(LookFace lookFace) {
		this.skin.changeLookFace(lookFace);
		Resources resources = getResources();
		if (lookFace == LookFace.BLACK) {
			if (mPopDrawableBlack == null) {
				mPopDrawableWhite = null;
				mPopDrawableBlack = ResourcesCompat.getDrawable(resources, R.drawable.kuang, null);
			}
			mPopDrawable = mPopDrawableBlack;
			mPopDividerColor = 0xff4c4c4c;
		} else {
			mPopDividerColor = 0xffc8c8c8;
			if (mPopDrawableWhite == null) {
				mPopDrawableBlack = null;
				mPopDrawableWhite = ResourcesCompat.getDrawable(resources, R.drawable.kuang_white, null);
			}
			mPopDrawable = mPopDrawableWhite;
		}
		postInvalidate();
	}

	@Override
	public void onClickRangeItem(String value, int y, TenRangeDetailDrawer rangeDetailDrawer) {
		if ("--".equals(value)) {
			value = "0";
		}
		showPopView(value, y - mPopWindowHeight, rangeDetailDrawer);
		invalidate();
	}

	private void showPopView(String value, int popY, final TenRangeDetailDrawer rangeDetailDrawer) {
		final String code = value;
		// On first use, the popup gets a transparent window background so the skin drawable set on
		// its root shows through. It is outside-touchable and focusable, so a tap outside closes
		// it. Closing it clears the drawer's long-click state and redraws.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			LinearLayout root = (LinearLayout) LayoutInflater.from(getContext()).inflate(
					R.layout.selfstock_edit_min_popup, null);
			popupWindow.setContentView(root);
			popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
			popupWindow.setWidth(mPopWindowWidth);
			popupWindow.setHeight(mPopWindowHeight);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					rangeDetailDrawer.clearLongClick();
					invalidate();
				}
			});
		}
		// The skin background and divider color are applied again on every show, because the skin
		// may have changed since the last one.
		LinearLayout root = (LinearLayout) popupWindow.getContentView();
		View divide_line1 = root.findViewById(R.id.divide_line1);
		root.setBackground(mPopDrawable);
		divide_line1.setBackgroundColor(mPopDividerColor);
		final TextView buy = (TextView) root.findViewById(R.id.trade_buy_view);
		final TextView sell = (TextView) root.findViewById(R.id.trade_sell_view);
		final TextView del = (TextView) root.findViewById(R.id.del_view);
		final TextView move = (TextView) root.findViewById(R.id.move_view);
		root.findViewById(R.id.divide_line1);
		View divide_line2 = root.findViewById(R.id.divide_line2);
		View divide_line3 = root.findViewById(R.id.divide_line3);
		// Only buy and sell stay visible; move, delete and two dividers are hidden.
		move.setVisibility(View.GONE);
		divide_line3.setVisibility(View.GONE);
		divide_line2.setVisibility(View.GONE);
		del.setVisibility(View.GONE);
		del.setText("撤");
		// Buy and sell share one listener; doLongClick tells them apart by view id, and then the
		// popup closes.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				doLongClick(v, code);
				popupWindow.dismiss();
			}
		};

		buy.setOnClickListener(listener);
		sell.setOnClickListener(listener);
		del.setOnClickListener(listener);

		// showAtLocation with NO_GRAVITY takes screen coordinates, so popY is added to this view's
		// position on screen.
		int[] location = new int[2];
		getLocationOnScreen(location);
		popupWindow.showAtLocation(this, Gravity.NO_GRAVITY, location[0], location[1] + popY);
	}

	private void doLongClick(View v, String code) {
		// Without container bond data that holds a stock, a tap does nothing. For each action, an
		// existing login in the default trade mode is logged out first. The order form then opens
		// with the stock code and the popup value, and the last argument is 0, 1 or 2 according to
		// the buy, sell or cancel branch.
		BondVo bondData = getContainer() != null ? getContainer().getBondData() : null;
		StockVo stockVo = bondData != null ? bondData.stockVo : null;
		if (stockVo != null) {
			if (v.getId() == R.id.trade_buy_view) {// 买入
				if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == TradeUtils.modeDefault) {
					TradeUtils.logout();
				}
				TradeUtils.openOrder(getRootView().getContext(), 1, stockVo.getCode(), code, 0);
			} else if (v.getId() == R.id.trade_sell_view) {// 卖出
				if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == TradeUtils.modeDefault) {
					TradeUtils.logout();
				}
				TradeUtils.openOrder(getRootView().getContext(), 1, stockVo.getCode(), code, 1);
			} else if (v.getId() == R.id.del_view) {// 撤单
				if (TradeUtils.isLoggedIn() && TradeUtils.tradeType == TradeUtils.modeDefault) {
					TradeUtils.logout();
				}
				TradeUtils.openOrder(getRootView().getContext(), 1, stockVo.getCode(), code, 2);
			}
		}
	}
}

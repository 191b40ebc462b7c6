/*
 * Draws the bottom list of a bond chart as a single custom view whose content and height come from
 * a BondListViewDrawer. The attached container supplies the bond data, deal type, activity and
 * look face. Every data, stock, mode or type change runs updateAndInvalidate, which rebuilds the
 * drawer when the deal type changes, pushes the container's data into it and schedules a redraw.
 * Each onDraw lays the drawer out inside the padding and lets it compute its own height. When that
 * height differs from the current view height, onDraw changes the layout height so the next layout
 * pass resizes the view. Clicks are sent back to the drawer using the coordinates stored at the
 * last touch-down.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.util.InteractionType;
import com.android.dazhihui.util.QueryScope;
import com.android.dazhihui.util.ResourceUtil;

/**
 * 债券底部列表
 * @param <C> 必须为{@link IBondContainer}的{@link ViewGroup}
 */
public class BondListView<C extends ViewGroup & IBondContainer<C>> extends View implements IBondView<C>,
		View.OnClickListener {

	/**
	 * Source of bond data, deal type, activity and look face. While it is null,
	 * updateAndInvalidate does nothing and the look face falls back to the application-wide
	 * setting.
	 */
	private C bondContainer;	// 容器
	
	private Paint paint;
	/**
	 * Last positive height reported by onSizeChanged, starting at 1. onDraw uses it for the
	 * drawer's bottom bound and compares it with the drawer's computed height to decide whether to
	 * resize.
	 */
	private int mHeight = 1;
	
	/**
	 * These three are created lazily by the getters below. Each BondListViewDrawer reads them when
	 * it is constructed and keeps the same instances.
	 */
	private Drawable drawable;
	private BondListViewSize size;
	private BondListViewColor skin;
	/** 数据绘制*/
	private BondListViewDrawer<C> viewDrawer;
	/** down事件时坐标*/
	private int downX;
	private int downY;
	
	/**
	 * Loaded on the first call and cached, so every title section built by a drawer reuses this
	 * one instance.
	 */
	public Drawable getDrawable() {
		if (drawable == null) {
			drawable = ResourceUtil.getDrawable(getResources(), R.drawable.bg_kchart_news_title);
		}
		return drawable;
	}

	public BondListViewSize getSize() {
		if (size == null) {
			size = new BondListViewSize(getContext());
		}
		return size;
	}

	/**
	 * Built on the first call from the container's look face, or from the global one when no
	 * container is attached. The drawer keeps this same object, so changeLookFace can recolor it
	 * in place without rebuilding the drawer.
	 */
	public BondListViewColor getSkin() {
		if (skin == null) {
			skin = new BondListViewColor(getDisplayLookFace());
		}
		return skin;
	}
	
	public BondListView(Context context) {
		super(context);
		init();
	}
	
	public BondListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public BondListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * The view is its own click listener so that onClick can pass the stored touch-down point to
	 * the drawer.
	 */
	private void init() {
		setOnClickListener(this);
	}

	@Override
	public C getContainer() {
		return bondContainer;
	}
	
	/**
	 * Has the same effect as setContainer. Both only store the reference and neither triggers an
	 * update, so call updateAndInvalidate afterwards to show the container's data.
	 */
	public void setBondContainer(C container) {
		this.bondContainer = container;
	}

	@Override
	public void setContainer(C container) {
		this.bondContainer = container;
	}

	@Override
	public Activity getViewAttachedActivity() {
		C container = getContainer();
		return (container != null) ? container.getViewAttachedActivity() : null;
	}
	
	@Override
	public LookFace getDisplayLookFace() {
		final C container = getContainer();
		return (container != null) ? container.getDisplayLookFace() : AppConfig.getInstance().getLookFace();
	}
	
	@Override
	public void changeLookFace(LookFace lookFace) {
		// When no skin exists yet, nothing is recolored here; getSkin later builds one from
		// getDisplayLookFace as it is at that time.
		if (skin != null) {
			skin.changeLookFace(lookFace);
		}
		// postInvalidate rather than invalidate lets this be called from a thread other than the
		// UI thread.
		postInvalidate();
	}

	@Override
	public void onChangeType(InteractionType type) {
		updateAndInvalidate();
	}

	@Override
	public void onChangeMode(QueryScope mode) {
		updateAndInvalidate();
	}
	
	@Override
	public void onChangeStock(StockVo stock) {
		updateAndInvalidate();
	}
	
	@Override
	public void onChangeType(QueryScope mode, InteractionType type) {
		// Runs two full updates in a row, one for each change.
		onChangeMode(mode);
		onChangeType(type);
	}

	@Override
	public void onDataChanged() {
		updateAndInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		// With no drawer yet, the target height is 1 pixel, so the view shrinks to a sliver.
		int hTmp = 1;
		BaseBondDrawer drawer = viewDrawer;
		if (drawer != null) {
			// The bottom bound uses the previous view height. The drawer stacks its sections from
			// the top and reports the height it actually needed, which may differ.
			drawer.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), mHeight - getPaddingBottom());
			drawer.onDraw(canvas, paint);
			hTmp = drawer.getHeight();
		}
		// A mismatch changes the layout height, which triggers a new layout; onSizeChanged then
		// updates mHeight, and the next draw finds the two equal. Example: with mHeight 1 and a
		// drawer needing 310 px, params.height becomes 310, onSizeChanged stores 310 after layout,
		// and no further resize happens.
		if (hTmp != mHeight) {
			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = hTmp;
			setLayoutParams(params);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero heights are ignored, so mHeight keeps its last positive value.
		if (h > 0) {
			mHeight = h;
		}
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 记录点击时坐标，在点击事件中判断点击的位置
			downX = (int) event.getX();
			downY = (int) event.getY();
		}
		// super.onTouchEvent still runs the normal click detection, which ends in onClick after
		// the release and reads the stored coordinates.
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		BondListViewDrawer<C> viewDrawer = this.viewDrawer;
		// Clicks that arrive before any drawer exists are ignored.
		if (viewDrawer != null) {
			viewDrawer.handleClick(v, downX, downY);
		}
	}
	
	public void updateAndInvalidate() {
		C container = getContainer();
		if (container == null) {
			return;
		}
		// A drawer is created only once bond data exists. It is replaced whenever the container's
		// deal type no longer matches the type it was built for; for example, switching from
		// BIDDING to a quote type discards the bidding sections and their data holders.
		if (container.getBondData() != null && bondContainer != null) {
			if (viewDrawer == null || viewDrawer.getDealType() != bondContainer.getDealType()) {
				viewDrawer = new BondListViewDrawer<C>(this, bondContainer.getDealType());
			}
		}
		// An existing drawer is updated even when the data is null, since only creating a drawer
		// depends on non-null data.
		if (viewDrawer != null) {
			viewDrawer.updateDate(container.getBondData());
		}
		// Always redraws, because the height check that may resize the view runs inside onDraw.
		invalidate();
	}
	
	/**
	 * Delegates to the drawer's sections and does not invalidate, so the change appears on the
	 * next draw.
	 */
	public void clear() {
		BondListViewDrawer<C> viewDrawer = this.viewDrawer;
		if (viewDrawer != null) {
			viewDrawer.clear();
		}
	}
	
	// 尺寸
	public static class BondListViewSize {
		
		public final int titleHeight;		// 标题高度
		public final int headerHeight;		// 表头高度
		public final int itemHeight;		// 单行item高度
		public final int towLineItemHeight;	// 2行item高度
		public final int dividerHeight;		// 分割线高度
		
		public final int typeRectWidth;			// 方框宽度(代表"竞买方","应价方")
		public final int typeRectHeight;		// 方框高度
		public final int typeRectLeft;			// 方框左边的点到起点的距离
		public final int typeRectRight;			// 方框右边的点到终点的距离
		public final int typeRectCorner;		// 方框圆角
		public final int titleTextSize;			// 系列标题("竞买方")文字
		public final int typeTextSize;			// 系列标题右侧文字
		public final int headerTextSize;		// 表头文字
		public final int detailTextSize;		// 详细数据文字
		public final int detailTextSpace;		// 详细(两行)数据水平间距
		public final int twoLineVerticalGap;
		public final int twoLineTextVerticalGap;
		public final int indicatorLeft;			// 指示标距离左边距
		public final int indicatorRight;		// 指示标距离右边距
		public final int indicatorWidth;		// 指示标宽度
		public final int indicatorHeight;		// 指示标高度
		public final float arrowRight;			// 右箭头距离右边距
		public final float arrowLeft;			// 左箭头距离右边距
		public final float arrowHeight;			// 箭头高度
		public final float arrowWidth;			// 箭头宽度
		public final float arrowStroke;			// 箭头线宽
		public final float titleRightTextGap;
		public final float titleRightTextSize;
		
		/**
		 * Every value is converted once from dp or sp with this context's display metrics. Int
		 * fields truncate: at density 2.0, titleHeight is 45 dp, or 90 px, while typeRectLeft at
		 * density 1.5 is 0.75, which becomes 0.
		 */
		public BondListViewSize(Context context) {
			final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			
			titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, metrics);
			headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, metrics);
			itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, metrics);
			towLineItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metrics);
			dividerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
			
			typeRectWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, metrics);
			typeRectHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, metrics);
			typeRectLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, metrics);
			typeRectRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
			typeRectCorner = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
			
			// Sp-based sizes scale with the user's font scale as well as with the screen density.
			titleTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, metrics);
			typeTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, metrics);
			headerTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, metrics);
			detailTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics);
			detailTextSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
			twoLineVerticalGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
			twoLineTextVerticalGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics);
			
			indicatorLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
			indicatorRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
			indicatorWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
			indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, metrics);
			// The arrow and title-right values stay float, keeping fractional pixels.
			arrowRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);
			arrowLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
			arrowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, metrics);
			arrowWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, metrics);
			arrowStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
			titleRightTextGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, metrics);
			titleRightTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics);
		}
		
	}
	
	// 颜色
	public static class BondListViewColor {
		
		/**
		 * The fields are mutable so that changeLookFace can recolor an existing instance that
		 * drawers already hold.
		 */
		public int menuNormalTextColor;
		
		public int typeBackgroundColor;
		public int typeTextColor;
		
		public int titleText;
		public int labelText;
		public int text;
		
		public int buyColor;
		public int sellColor;
		
		public int dividerColor;			// 分割线颜色
		
		public BondListViewColor(LookFace lookFace) {
			changeLookFace(lookFace);
		}
		
		/**
		 * LookFace.WHITE selects the white resources; any other value, including null, gets the
		 * second set. Colors are read through the application's resources rather than a view's
		 * context.
		 */
		public void changeLookFace(LookFace lookFace) {
			final Resources res = DzhApplication.getInstance().getResources();
			if (lookFace == LookFace.WHITE) {
				menuNormalTextColor = ResourceUtil.getColor(res, R.color.bond_switch_detail_menu_text_normal_white);
				
				typeBackgroundColor = ResourceUtil.getColor(res, R.color.bond_deal_type_background_white);
				typeTextColor = ResourceUtil.getColor(res, R.color.bond_deal_type_text_white);
				
				titleText = ResourceUtil.getColor(res, R.color.bond_switch_detail_title_text_white);
				text = ResourceUtil.getColor(res, R.color.bond_switch_detail_loading_text_white);
				
				buyColor = ResourceUtil.getColor(res, R.color.bond_detail_buy_white);
				sellColor = ResourceUtil.getColor(res, R.color.bond_detail_sell_white);
				
				labelText = ResourceUtil.getColor(res, R.color.bond_bottom_list_label_text_white);
				dividerColor = ResourceUtil.getColor(res, R.color.bond_container_divider_white);
			} else {
				menuNormalTextColor = ResourceUtil.getColor(res, R.color.bond_switch_detail_menu_text_normal_black);
				
				typeBackgroundColor = ResourceUtil.getColor(res, R.color.bond_deal_type_background_black);
				typeTextColor = ResourceUtil.getColor(res, R.color.bond_deal_type_text_black);
				
				titleText = ResourceUtil.getColor(res, R.color.bond_switch_detail_title_text_black);
				text = ResourceUtil.getColor(res, R.color.bond_switch_detail_loading_text_black);
				
				buyColor = ResourceUtil.getColor(res, R.color.bond_detail_buy_black);
				sellColor = ResourceUtil.getColor(res, R.color.bond_detail_sell_black);
				
				labelText = ResourceUtil.getColor(res, R.color.bond_related_plate_background_white);
				dividerColor = ResourceUtil.getColor(res, R.color.bond_container_divider_black);
			}
		}
	}

}

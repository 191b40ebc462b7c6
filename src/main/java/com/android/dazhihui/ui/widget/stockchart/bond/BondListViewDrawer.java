/*
 * Lays out and draws the content of BondListView as three stacked sections, each a title row
 * followed by a list, with dividers between them. The deal type fixed at construction chooses the
 * sections: bidding shows the buy side, the answer side and deals, and any other type shows latest
 * quotes, declared quotes and deals. updateDate pushes one BondVo into a data holder for each
 * section, which feeds both that section's title and its list. onDraw then stacks the sections and
 * records the total height, which BondListView reads to resize itself. Clicks are hit-tested
 * against the bounds set during the last draw.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.ui.model.stock.bond.BondBiddingItem;
import com.android.dazhihui.ui.model.stock.bond.BondDealItem;
import com.android.dazhihui.ui.model.stock.bond.BondQuoteItem;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.model.stock.bond.BottomAnswerData;
import com.android.dazhihui.ui.model.stock.bond.BottomBiddingData;
import com.android.dazhihui.ui.model.stock.bond.BottomDealData;
import com.android.dazhihui.ui.model.stock.bond.BottomLatestData;
import com.android.dazhihui.ui.model.stock.bond.BottomQuoteData;
import com.android.dazhihui.util.InteractionType;

/**
 * 债券底部概览列表控件内容绘制(限于{@link BondListView})
 */
public class BondListViewDrawer<C extends ViewGroup & IBondContainer<C>> extends BaseBondDrawer {
	
	/**
	 * Total content height from the last onDraw, measured from area.top. It is 0 until the first
	 * draw.
	 */
	private int mHeight;
	/**
	 * Parallel arrays indexed by section. createItems fills all three slots in both branches, so
	 * onDraw, handleClick and clear use them without null checks.
	 */
	private final BondListViewTitleDrawer[] titles = new BondListViewTitleDrawer[3];
	private final BaseBondListDrawer[] lists = new BaseBondListDrawer[titles.length];
	private final InteractionType dealType;
	/**
	 * The same instances the view holds, so in-place look face changes reach this drawer.
	 */
	private final BondListView.BondListViewColor skin; 
	private final BondListView.BondListViewSize size;
	
	// Bidding
	private BondListViewTitleDrawer biddingTitle;
	/**
	 * Typed references to the objects also stored in titles and lists. Fields for the other deal
	 * type stay null, while the deal title, list and data are used by both types.
	 */
	private BondListViewItemDrawer<BondBiddingItem> biddingList;
	private BondListViewTitleDrawer answerTitle;
	private BondListViewItemDrawer<BondBiddingItem> answerList;
	private BondListViewTitleDrawer dealTitle;
	private BondListViewItemDrawer<BondDealItem> dealList;
	/**
	 * Data holders are created on the first update and reused afterwards.
	 */
	private BottomBiddingData biddingData;
	private BottomAnswerData answerData;
	private BottomDealData dealData;
	
	// Quote
	private BondListViewTitleDrawer latestTitle;
	private BondListViewItemDrawer<BondQuoteItem> latestList;
	private BondListViewTitleDrawer quoteTitle;
	private BondListViewItemDrawer<BondQuoteItem> quoteList;
	private BottomLatestData latestData;
	private BottomQuoteData quoteData;
	
	/**
	 * All sections are built here for one deal type, so a change of type needs a new drawer.
	 */
	public BondListViewDrawer(BondListView<C> view, InteractionType type) {
		dealType = type;
		skin = view.getSkin();
		size = view.getSize();
		createItems(view);
	}
	
	@SuppressWarnings("unchecked")
	private void createItems(BondListView<C> view) {
		final BondListView.BondListViewColor skin = view.getSkin();
		final BondListView.BondListViewSize size = view.getSize();
		final Drawable drawable = view.getDrawable();
		
		if (dealType == InteractionType.BIDDING) {			// 竞价
			// One formatter serves both bidding lists; the deal list gets its own deal formatter.
			final BondListViewUtil.BondBiddingFormatter formatter = new BondListViewUtil.BondBiddingFormatter(skin);
			BondBottomItemDrawerData drawerData = null;
			
			drawerData = BondBottomDataKt.createBondBiddingBuyItemDrawerData();
			biddingTitle = new BondListViewTitleDrawer(drawable, "竞买方", size, skin);
			biddingTitle.setClickListener(new BondListViewUtil.ClickBiddingSellTitleListener<C>(view));
			titles[0] = biddingTitle;
			biddingList = new BondListViewItemDrawer<BondBiddingItem>(drawerData, skin, size, formatter);
			biddingList.setItemClickListener(new BondListViewUtil.ClickBiddingItemListener<C>(biddingList, view));
			lists[0] = biddingList;
			
			drawerData = BondBottomDataKt.createBondBiddingSellItemDrawerData();
			answerTitle = new BondListViewTitleDrawer(drawable, "应价方", size, skin);
			answerTitle.setClickListener(new BondListViewUtil.ClickBiddingAnswerTitleListener<C>(view));
			titles[1] = answerTitle;
			answerList = new BondListViewItemDrawer<BondBiddingItem>(drawerData, skin, size, formatter);
			lists[1] = answerList;
			
			final BondListViewUtil.BondDealFormatter dealFormatter = new BondListViewUtil.BondDealFormatter(skin);
			drawerData = BondBottomDataKt.createBondBiddingDealItemDrawerData();
			dealTitle = new BondListViewTitleDrawer(drawable, "成交信息", size, skin);
			dealTitle.setClickListener(new BondListViewUtil.ClickBiddingDealTitleListener<C>(view));
			titles[2] = dealTitle;
			dealList = new BondListViewItemDrawer<BondDealItem>(drawerData, skin, size, dealFormatter);
			dealList.setItemClickListener(new BondListViewUtil.ClickBiddingDealItemListener<C>(dealList, view));
			lists[2] = dealList;
		} else {											// 行情
			final BondListViewUtil.BondQuoteFormatter formatter = new BondListViewUtil.BondQuoteFormatter(skin);
			BondBottomItemDrawerData drawerData = null;
			
			drawerData = BondBottomDataKt.createBondLatestQuoteItemDrawerData(size);
			latestTitle = new BondListViewTitleDrawer(drawable, "最新报价", size, skin);
			titles[0] = latestTitle;
			latestList = new BondListViewItemDrawer<BondQuoteItem>(drawerData, skin, size, formatter, true);
			latestList.setItemClickListener(new BondListViewUtil.ClickQuoteItemListener<C>(latestList, view));
			lists[0] = latestList;
			
			drawerData = BondBottomDataKt.createBondQuoteItemDrawerData(size);
			quoteTitle = new BondListViewTitleDrawer(drawable, "申报信息", size, skin);
			quoteTitle.setClickListener(new BondListViewUtil.ClickQuoteTitleListener<C>(view));
			titles[1] = quoteTitle;
			quoteList = new BondListViewItemDrawer<BondQuoteItem>(drawerData, skin, size, formatter, true);
			quoteList.setItemClickListener(new BondListViewUtil.ClickQuoteItemListener<C>(quoteList, view));
			lists[1] = quoteList;
			
			final BondListViewUtil.BondDealFormatter dealFormatter = new BondListViewUtil.BondDealFormatter(skin);
			drawerData = BondBottomDataKt.createBondDealItemDrawerData(size);
			dealTitle = new BondListViewTitleDrawer(drawable, "成交信息", size, skin);
			dealTitle.setClickListener(new BondListViewUtil.ClickDealTitleListener<C>(view));
			titles[2] = dealTitle;
			dealList = new BondListViewItemDrawer<BondDealItem>(drawerData, skin, size, dealFormatter);
			dealList.setItemClickListener(new BondListViewUtil.ClickDealItemListener<C>(dealList, view));
			lists[2] = dealList;
		}
	}

	public InteractionType getDealType() {
		return dealType;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	/**
	 * Fills a full-width band dividerHeight tall. The paint's style and color stay changed for
	 * whatever draws next.
	 */
	private void drawDivider(Canvas canvas, Paint paint, int top) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(skin.dividerColor);
		canvas.drawRect(area.left, top, area.right, top + size.dividerHeight, paint);
	}
	
	@Override
	public void onDraw(Canvas canvas, Paint paint) {
		// top/bottom为相对area.top的偏移
		int top = 0;
		// The layout ignores area.bottom: sections stack downward from area.top for as much space
		// as they need, and the resulting height is reported back for resizing.
		drawDivider(canvas, paint, area.top + top);
		
		/**~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~1~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~****/
		top += size.dividerHeight;
		// Each section is a divider gap, then a fixed-height title, then the list at whatever
		// height it reports.
		BondListViewTitleDrawer title = titles[0];
		int bottom = top + size.titleHeight;
		
		title.set(area.left, area.top + top, area.right, area.top + bottom);
		title.onDraw(canvas, paint);
		
		top = bottom;
		BaseBondDrawer drawer = lists[0];
		int h = drawer.getHeight();
		if (h > 0) {
			bottom = top + h;
			drawer.set(area.left, area.top + top, area.right, area.top + bottom);
			drawer.onDraw(canvas, paint);
		} else {
			// A list that reports no height is marked empty and takes no vertical space; its title
			// is still drawn.
			drawer.setEmpty();
			bottom = top;
		}
		
		top = bottom;
		drawDivider(canvas, paint, area.top + top);
		
		/**~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~2~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~****/
		top += size.dividerHeight;
		title = titles[1];
		bottom = top + size.titleHeight;
		
		title.set(area.left, area.top + top, area.right, area.top + bottom);
		title.onDraw(canvas, paint);
		
		top = bottom;
		drawer = lists[1];
		h = drawer.getHeight();
		if (h > 0) {
			bottom = top + h;
			drawer.set(area.left, area.top + top, area.right, area.top + bottom);
			drawer.onDraw(canvas, paint);
		} else {
			drawer.setEmpty();
			bottom = top;
		}
		
		top = bottom;
		drawDivider(canvas, paint, area.top + top);
		
		/**~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~3~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~****/
		top += size.dividerHeight;
		title = titles[2];
		bottom = top + size.titleHeight;
		
		title.set(area.left, area.top + top, area.right, area.top + bottom);
		title.onDraw(canvas, paint);
		
		top = bottom;
		drawer = lists[2];
		h = drawer.getHeight();
		if (h > 0) {
			bottom = top + h;
			drawer.set(area.left, area.top + top, area.right, area.top + bottom);
			drawer.onDraw(canvas, paint);
		} else {
			drawer.setEmpty();
			bottom = top;
		}
		
		top = bottom;
		drawDivider(canvas, paint, area.top + top);
		
		/**~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~End~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~****/
		top += size.dividerHeight;
		// The total is four dividers plus three titles plus the list heights. At density 2.0 with
		// all lists empty, that is 4×10 + 3×90 = 310 px.
		mHeight = top;
	}
	
	@Override
	public void updateDate(BondVo data) {
		// Each holder is updated from the same BondVo before being handed to its title and list,
		// so both parts of a section read the same state.
		if (dealType == InteractionType.BIDDING) {	// 竞价
			if (biddingData == null) {
				biddingData = new BottomBiddingData();
			}
			biddingData.update(data);
			biddingTitle.setTitleData(biddingData);
			biddingList.setListData(biddingData);
			
			if (answerData == null) {
				answerData = new BottomAnswerData();
			}
			answerData.update(data);
			answerTitle.setTitleData(answerData);
			answerList.setListData(answerData);
			
			if (dealData == null) {
				dealData = new BottomDealData();
			}
			dealData.update(data);
			dealTitle.setTitleData(dealData);
			dealList.setListData(dealData);
		} else {									// 行情
			if (latestData == null) {				
				latestData = new BottomLatestData();
			}
			latestData.update(data);
			latestTitle.setTitleData(latestData);
			latestList.setListData(latestData);
			
			if (quoteData == null) {
				quoteData = new BottomQuoteData();
			}
			quoteData.update(data);
			quoteTitle.setTitleData(quoteData);
			quoteList.setListData(quoteData);
			
			if (dealData == null) {
				dealData = new BottomDealData();
			}
			dealData.update(data);
			dealTitle.setTitleData(dealData);
			dealList.setListData(dealData);
		}
	
		// After the section data is set, every list also receives the raw BondVo.
		for (BaseBondListDrawer drawer : lists) {
			drawer.updateDate(data);
		}
	}

	@Override
	public boolean handleClick(View view, int x, int y) {
		// For each section in order, the title is checked before the list. The first drawer whose
		// bounds contain the point and that consumes the click wins; otherwise the method returns
		// false.
		for (int i = 0; i < titles.length; i++) {
			BaseBondDrawer drawer = titles[i];
			if (drawer.contains(x, y) && drawer.handleClick(view, x, y)) {
				return true;
			}
			drawer = lists[i];
			if (drawer.contains(x, y) && drawer.handleClick(view, x, y)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void clear() {
		// Clears only the drawers; the data holders are kept and refilled on the next updateDate.
		for (int i = 0; i < titles.length; i++) {
			titles[i].clear();
			lists[i].clear();
		}
	}

	/** 行情列表数据格式约定*/
	public static interface BondListViewData<Source> extends IListData<Source>, 
			IViewData<BondVo>, BondListViewTitleDrawer.BondTitleData {
		
		/**
		 * As an interface field it is implicitly public static final and shared by every
		 * implementation.
		 */
		int MAX_DISPLAY_COUNT = 5;			// 列表最多显示item数量
		
	}

}

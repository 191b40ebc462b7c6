/*
 * Draws a stock-chart detail table as a custom view and sizes the view to fit it. Each public
 * setter stores the mode, title, date and chosen item, fills dataMap for the name/value modes,
 * then calls adjustHeight. adjustHeight runs drawTable only to get the total height, writes that
 * height into the layout params and invalidates. onDraw runs the same drawTable on the real
 * canvas, so the measured height and the drawn table come from one layout routine. Mode "1" draws
 * a header line plus a three-column table from a CjhbItem; modes "2" to "4" draw a title over
 * two-column name/value rows from dataMap.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.KLineCjhbVo;
import com.android.dazhihui.ui.model.stock.KLineCjhbVo.CjhbItem;
import com.android.dazhihui.ui.model.stock.KLineCjhbVo.MinData;
import com.android.dazhihui.ui.model.stock.KLineGdzjcVo.GdzjcItem;
import com.android.dazhihui.ui.widget.stockchart.dzjy.DzjyItem;
import com.android.dazhihui.ui.widget.stockchart.rzrq.RzrqItem;
import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.util.DrawUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class KlineDataTableView extends View {

	private DisplayMetrics displayMetrics;

	private Context context;
	/**
	 * Selects the layout in drawTable: "1" gives the three-column table, "2", "3" and "4" give the
	 * name/value table, and any other value, such as the "0" set by clearData, draws nothing.
	 */
	private String mode = "2";
	/**
	 * Read from the app's screen width once at construction, not from the view's measured width,
	 * so the table is laid out for a full-width view.
	 */
	private int viewWidth;

	private String title;
	private String date;

	private CjhbItem cjhbItem;
	private KLineCjhbVo cjhbVo;
	private RzrqItem rzrqItem;
	private GdzjcItem gdzjcItem;
	private DzjyItem dzjyItem;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * A LinkedHashMap so rows are drawn in the order the setters put them; putting a label that is
	 * already present replaces its value but keeps its first position.
	 */
	private Map<String, String> dataMap = new LinkedHashMap<String, String>();

	public KlineDataTableView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public KlineDataTableView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initView();
	}

	public KlineDataTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		viewWidth = AppConfig.getInstance().getScreenWidth();
		displayMetrics = context.getResources().getDisplayMetrics();
		paint.setColor(Color.WHITE);
		mode = "2";
	}

	/**
	 * The view must already have layout params, which it gets once added to a parent, because the
	 * height is written straight into getLayoutParams.
	 */
	private void adjustHeight()
	{
		// A Canvas with no bitmap behind it shows nothing, so this pass is run only for the
		// returned height.
		int height = drawTable(new Canvas());

		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = height;
		setLayoutParams(params);

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawTable(canvas);
	}

	/**
	 * Unlike the other setters this one neither clears nor fills dataMap; mode "1" reads cjhbItem
	 * and cjhbVo directly.
	 */
	public void setCjhbData(String mode, String title, String date, KLineCjhbVo cjhbVo, String newsid) {

		this.cjhbVo = cjhbVo;
		this.mode = mode;
		this.title = title;
		this.date = date;
		this.cjhbItem = null;
		// Keeps the first item whose newsid matches; when none does, cjhbItem stays null,
		// drawTable returns 0 in mode "1" and the view collapses to height 0.
		for (CjhbItem item : cjhbVo.getItems()) {
			if (item.newsid.equals(newsid)) {
				this.cjhbItem = item;
				break;
			}
		}
		this.adjustHeight();
	}

	public void setRzrqData(String mode, String title, String date, RzrqItem rzrqItem) {

		this.dataMap.clear();
		this.mode = mode;
		this.title = title;
		this.date = date;
		this.rzrqItem = rzrqItem;

		// Mode, title and date are already stored, but with a null item adjustHeight is skipped
		// and the layout height keeps its previous value.
		if(rzrqItem == null)
			return;

		// Cuts a "yyyy-MM-dd HH:mm:ss" timestamp down to its "yyyy-MM-dd" day; a date in any other
		// form fails to parse and is shown unchanged.
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(this.date);
			this.date = new SimpleDateFormat("yyyy-MM-dd").format(d);
		} catch (ParseException e) {

		}

		// Each name/value setter reuses this rzrq label for the date and puts it first, so the
		// date lands in the first row, under the darker rectangle drawTable draws.
		dataMap.put(context.getResources().getString(R.string.kline_data_rzrq_rq), this.date);
		dataMap.put(context.getResources().getString(R.string.kline_data_rzrq_jzrq), this.rzrqItem.jzrq);
		dataMap.put(context.getResources().getString(R.string.kline_data_rzrq_rqmcl), this.rzrqItem.rqmcl);
		dataMap.put(context.getResources().getString(R.string.kline_data_rzrq_rqye), this.rzrqItem.rqye);
		dataMap.put(context.getResources().getString(R.string.kline_data_rzrq_rqyl), this.rzrqItem.rqyl);
		dataMap.put(context.getResources().getString(R.string.kline_data_rzrq_rzmre), this.rzrqItem.rzmre);
		dataMap.put(context.getResources().getString(R.string.kline_data_rzrq_rzye), this.rzrqItem.rzye);

		this.adjustHeight();
	}

	public void setDzjyData(String mode, String title, String date, DzjyItem dzjyItem) {

		this.dataMap.clear();
		this.mode = mode;
		this.title = title;
		this.date = date;
		this.dzjyItem = dzjyItem;

		if(dzjyItem == null)
			return;

		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(this.date);
			this.date = new SimpleDateFormat("yyyy-MM-dd").format(d);
		} catch (ParseException e) {

		}

		dataMap.put(context.getResources().getString(R.string.kline_data_rzrq_rq), this.date);
		dataMap.put(context.getResources().getString(R.string.kline_data_dzjy_cjje), this.dzjyItem.cjje);
		dataMap.put(context.getResources().getString(R.string.kline_data_dzjy_cjl), this.dzjyItem.cjl);
		dataMap.put(context.getResources().getString(R.string.kline_data_dzjy_drsp), this.dzjyItem.drsp);
		dataMap.put(context.getResources().getString(R.string.kline_data_dzjy_jg), this.dzjyItem.jg);
		dataMap.put(context.getResources().getString(R.string.kline_data_dzjy_jyrq), this.dzjyItem.jyrq);
		dataMap.put(context.getResources().getString(R.string.kline_data_dzjy_mcf), this.dzjyItem.mcf);
		dataMap.put(context.getResources().getString(R.string.kline_data_dzjy_mrf), this.dzjyItem.mrf);
		dataMap.put(context.getResources().getString(R.string.kline_data_dzjy_zyjbl), this.dzjyItem.zyjbl);

		this.adjustHeight();
	}

	public void setGdzjcData(String mode, String title, String date, GdzjcItem gdzjcItem) {

		this.dataMap.clear();
		this.mode = mode;
		this.title = title;
		this.date = date;
		this.gdzjcItem = gdzjcItem;

		if(gdzjcItem == null)
			return;

		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(this.date);
			this.date = new SimpleDateFormat("yyyy-MM-dd").format(d);
		} catch (ParseException e) {

		}

		dataMap.put(context.getResources().getString(R.string.kline_data_rzrq_rq), this.date);
		dataMap.put(context.getResources().getString(R.string.kline_data_gdzjc_bdfx), this.gdzjcItem.bdfx);
		dataMap.put(context.getResources().getString(R.string.kline_data_gdzjc_bdjz), this.gdzjcItem.bdjz);
		dataMap.put(context.getResources().getString(R.string.kline_data_gdzjc_bdsl), this.gdzjcItem.bdsl);
		dataMap.put(context.getResources().getString(R.string.kline_data_gdzjc_gdlx), this.gdzjcItem.gdlx);
		dataMap.put(context.getResources().getString(R.string.kline_data_gdzjc_gdmc), this.gdzjcItem.gdmc);
		dataMap.put(context.getResources().getString(R.string.kline_data_gdzjc_zzgb), this.gdzjcItem.zzgb);

		this.adjustHeight();
	}

	/**
	 * Only repaints: drawTable then draws nothing, while the layout height set by the last setter
	 * is left as it was.
	 */
	public void clearData() {
		this.mode = "0";
		invalidate();
	}

	/**
	 * 绘制表格
	 *
	 * @param canvas
	 * @return 表格总高度
	 */
	private int drawTable(Canvas canvas) {
		// All sizes are dp scaled by density. At density 2 on a 1080 px screen: margin 22, sub 10,
		// and cellWidthx5 = (1080 - 20) / 5 = 212, so the table spans x 10 to 1070 in fifths.
		int mScreenMargin = (int) (11 * displayMetrics.density);
		int sub = (int) (5 * displayMetrics.density);
		final int cellWidthx5 = (viewWidth - sub * 2) / 5;
		int drawHeight = mScreenMargin;

		paint.setTextSize(14 * displayMetrics.density);
		// Each table row advances drawHeight by exactly its rectangle's height: one margin first,
		// then baseTextSize plus a margin per text line, giving (baseTextSize + margin) * lines +
		// margin, so rows stack with no gap or overlap.
		if (mode.equals("1")) {
			if (cjhbItem == null)
				return 0;
			int jzrqWidth = 0;
			DrawUtils.drawTextWithPaint(cjhbItem.jzrq, sub, drawHeight + 2, Align.LEFT, canvas, paint);
			jzrqWidth = DrawUtils.getTextWidthWithPaint(cjhbItem.jzrq, paint);
			String otherText = cjhbItem.zdfname + cjhbItem.zdfvalue + context.getResources().getString(R.string.kline_data_cjhb_security);
			// Room left on the first line after the date text and a 10 px gap; the rest of the
			// line is right-aligned if it fits, otherwise wrapped into this width beside the date.
			int width = viewWidth - sub * 2 - jzrqWidth - 10;
			if (DrawUtils.getTextWidthWithPaint(otherText, paint) < width) {
				DrawUtils.drawTextWithPaint(otherText, viewWidth - sub, drawHeight + 2, Align.RIGHT, canvas, paint);
				drawHeight += QuoteFormatter.baseTextSize + mScreenMargin + mScreenMargin;
			} else {
				for (String it : DrawUtils.wrapTextWithPaint(otherText, width, paint)) {
					DrawUtils.drawTextWithPaint(it, sub + jzrqWidth + 10, drawHeight + 2, Align.LEFT, canvas, paint);
					drawHeight += QuoteFormatter.baseTextSize + mScreenMargin;
				}
			}
			// Name column takes three fifths, buy and sell one fifth each; with the numbers above,
			// dividers fall at x 646 and 858 and the headers centre at 328, 752 and 964.
			DrawUtils.drawColoredRect(sub, drawHeight, viewWidth - sub * 2, QuoteFormatter.baseTextSize + mScreenMargin + mScreenMargin, 0xffaaaaaa, canvas);
			DrawUtils.drawColoredLine(sub + cellWidthx5 * 3, drawHeight, sub + cellWidthx5 * 3, drawHeight + QuoteFormatter.baseTextSize + mScreenMargin + mScreenMargin, 0xffaaaaaa, canvas);
			DrawUtils.drawColoredLine(sub + cellWidthx5 * 4, drawHeight, sub + cellWidthx5 * 4, drawHeight + QuoteFormatter.baseTextSize + mScreenMargin + mScreenMargin, 0xffaaaaaa, canvas);
			drawHeight += mScreenMargin;
			otherText = context.getResources().getString(R.string.kline_data_cjhb_yybmc);
			DrawUtils.drawTextWithPaint(otherText, sub + cellWidthx5 * 3 / 2, drawHeight + 2, Align.CENTER, canvas, paint);
			String buy = context.getResources().getString(R.string.kline_data_cjhb_buy) + "(" + cjhbVo.getDw() + ")";
			DrawUtils.drawTextWithPaint(buy, sub + cellWidthx5 * 7 / 2, drawHeight + 2, Align.CENTER, canvas, paint);
			String sell = context.getResources().getString(R.string.kline_data_cjhb_sell) + "(" + cjhbVo.getDw() + ")";
			DrawUtils.drawTextWithPaint(sell, sub + cellWidthx5 * 9 / 2, drawHeight + 2, Align.CENTER, canvas, paint);
			drawHeight += QuoteFormatter.baseTextSize + mScreenMargin;
			for (MinData data : cjhbItem.minDataItems) {
				int height = 0;
				// The name is wrapped to its column less sub on each side; its line count sets the
				// row height, and the amounts are then centred vertically in that row.
				List<String> strs = DrawUtils.wrapTextWithPaint(data.yybmc, cellWidthx5 * 3 - sub * 2, paint);
				height = strs.size();
				DrawUtils.drawColoredRect(sub, drawHeight, viewWidth - sub * 2, (QuoteFormatter.baseTextSize + mScreenMargin) * height + mScreenMargin, 0xffaaaaaa, canvas);
				DrawUtils.drawColoredLine(sub + cellWidthx5 * 3, drawHeight, sub + cellWidthx5 * 3, drawHeight + (QuoteFormatter.baseTextSize + mScreenMargin) * height + mScreenMargin, 0xffaaaaaa, canvas);
				DrawUtils.drawColoredLine(sub + cellWidthx5 * 4, drawHeight, sub + cellWidthx5 * 4, drawHeight + (QuoteFormatter.baseTextSize + mScreenMargin) * height + mScreenMargin, 0xffaaaaaa, canvas);
				// The paint is shared by all text, so the amount colour must be set back to white
				// right after these two draws.
				paint.setColor(0xffba7305);
				DrawUtils.drawTextWithPaint(data.mrje, sub + cellWidthx5 * 7 / 2, drawHeight + ((QuoteFormatter.baseTextSize + mScreenMargin) * height + mScreenMargin - QuoteFormatter.baseTextSize) / 2, Align.CENTER, canvas, paint);
				DrawUtils.drawTextWithPaint(data.mcje, sub + cellWidthx5 * 9 / 2, drawHeight + ((QuoteFormatter.baseTextSize + mScreenMargin) * height + mScreenMargin - QuoteFormatter.baseTextSize) / 2, Align.CENTER, canvas, paint);
				paint.setColor(0xffffffff);
				drawHeight += mScreenMargin;
				for (String it : strs) {
					DrawUtils.drawTextWithPaint(it, sub + cellWidthx5 * 3 / 2, drawHeight + 2, Align.CENTER, canvas, paint);
					drawHeight += QuoteFormatter.baseTextSize + mScreenMargin;
				}
			}
		} else if (mode.equals("2") || mode.equals("3") || mode.equals("4")) {
			// Fixed 100 dp name column; values wrap in what remains, viewWidth minus four subs
			// minus this column, which is 1080 - 40 - 200 = 840 at density 2.
			int mKlineDataTableNameWidth = (int) (100 * displayMetrics.density);
			if (rzrqItem == null && gdzjcItem == null && dzjyItem == null)
				return 0;
			int titleAuxWidth = 0;
			// A title wider than the table is wrapped and drawn left-aligned line by line; a
			// shorter one is centred on the view.
			if ((titleAuxWidth = DrawUtils.getTextWidthWithPaint(title, paint)) > viewWidth - sub * 2) {
				for (String it : DrawUtils.wrapTextWithPaint(title, viewWidth - sub * 2, paint)) {
					DrawUtils.drawTextWithPaint(it, sub, drawHeight + 2, Align.LEFT, canvas, paint);
					drawHeight += QuoteFormatter.baseTextSize + mScreenMargin;
				}
			} else {
				DrawUtils.drawTextWithPaint(title, viewWidth / 2, drawHeight + 2, Align.CENTER, canvas, paint);
				drawHeight += (QuoteFormatter.baseTextSize + mScreenMargin);
			}
			/** 绘制日期行 */
			DrawUtils.drawColoredRect(sub, drawHeight, viewWidth - sub * 2, QuoteFormatter.baseTextSize + mScreenMargin + mScreenMargin, 0xff676767, canvas);
			// The darker rectangle drawn just above is one line high and sits at the same y as the
			// first row, the date entry.
			for (Entry<String, String> it : dataMap.entrySet()) {
				int itAuxHeight = 0;
				List<String> strs = DrawUtils.wrapTextWithPaint(it.getValue(), viewWidth - sub * 4 - mKlineDataTableNameWidth, paint);
				itAuxHeight = strs.size();

				DrawUtils.drawColoredRect(sub, drawHeight, viewWidth - sub * 2, (QuoteFormatter.baseTextSize + mScreenMargin) * itAuxHeight + mScreenMargin, 0xffaaaaaa, canvas);
				DrawUtils.drawColoredLine(sub + mKlineDataTableNameWidth, drawHeight, sub + mKlineDataTableNameWidth, drawHeight + (QuoteFormatter.baseTextSize + mScreenMargin) * itAuxHeight + mScreenMargin, 0xffaaaaaa, canvas);
				// The label is drawn once, centred vertically by taking half of the row height
				// less one text height.
				DrawUtils.drawTextWithPaint(it.getKey(), sub + sub, drawHeight + ((QuoteFormatter.baseTextSize + mScreenMargin) * itAuxHeight + mScreenMargin - QuoteFormatter.baseTextSize) / 2, Align.LEFT, canvas, paint);
				drawHeight += mScreenMargin;
				for (String its : strs) {
					DrawUtils.drawTextWithPaint(its, sub + mKlineDataTableNameWidth + sub, drawHeight + 2, Align.LEFT, canvas, paint);
					drawHeight += QuoteFormatter.baseTextSize + mScreenMargin;
				}
			}

		}
		// Bottom padding of two margins; when no mode branch matches, the result is three margins,
		// 66 px at density 2.
		drawHeight += (mScreenMargin + mScreenMargin);
		return drawHeight;
	}
}

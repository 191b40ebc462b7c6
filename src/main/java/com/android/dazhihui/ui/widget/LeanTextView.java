/*
 * Shows a short advert label as a square view, drawn as a red band whose text is rotated 45
 * degrees, and keeps it hidden until an advert with acceptable text arrives. setAdvCode picks the
 * advert code. loadAdvert then fetches that advert from AdvertRepository and compares its vs with
 * the held advert. A new advert goes to onAdvertReceived and a changed one to onAdvertUpdated, and
 * both end in setAdvert. Closing records the key vs+pcode either through SharedPrefsHelper or in
 * the repository's closedMap, depending on closetype, and onAdvertReceived checks both before
 * showing.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.SharedPrefsHelper;
import com.android.dazhihui.data.advert.AdvertRepository;
import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.ui.widget.adv.AdvertClickStat;
import com.android.dazhihui.ui.widget.adv.AdvertHost;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LeanTextView extends TextView implements AdvertHost {
	/**
	 * 2 at start and after clearAdvert, 1 after onAdvertReceived; reportExposure acts only in
	 * state 1.
	 */
	private int state = 2;
	private int viewWidth;
	private int textWidth;
	private Paint paint;
	private int bgColor;
	private Paint bgPaint;
	private int textColor;
	private String adText;
	/**
	 * Pixel width of the default label; setAdText pads advert text until it is at least this wide.
	 */
	private float hotWidth;
	private int advCode;
	private AdvertVo.AdvertData advert;

	public LeanTextView(Context context) {
		super(context);
		initView();
	}

	public LeanTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public LeanTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		bgColor = Color.parseColor("#eb1a28");
		bgPaint = new Paint();
		bgPaint.setColor(bgColor);
		textColor = Color.WHITE;
		setText(" 热销 ");
		setTextSize(11);
		// Measured after setTextSize, so the width matches the 11sp text actually drawn.
		hotWidth = getPaint().measureText(" 热销 ");
		int dip4 = (int) getContext().getResources().getDimension(R.dimen.dip4);
		setPadding(dip4, dip4, dip4, dip4);
		setVisibility(GONE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (advert != null) {
					if (advert.advList != null && advert.advList.size() != 0) {
						AdvertVo.AdvItem item = advert.advList.get(0);
						Context context;
						// Navigation prefers an Activity context: the view's own, then the root
						// view's, otherwise it unwraps the base context of a ContextThemeWrapper.
						if (getContext() instanceof Activity) {
							context = getContext();
						} else if (getRootView() != null && getRootView().getContext() instanceof Activity) {
							context = getRootView().getContext();
						} else {
							context = ((ContextThemeWrapper) getContext()).getBaseContext();
						}
						StockNavigator.navigate(item.callurl, context, item.countid, null);
						// closetype 4, 5 or 6 also closes the advert after a click.
						if (advert.closetype.equals("4") || advert.closetype.equals("5") || advert.closetype.equals("6")) {
							closeAdvert();
						}
					}
				}
			}
		});
	}

	private void setAdvert(AdvertVo.AdvertData advert) {
		// Only the first item's text is used; text rejected by isValidAdText leaves the text and
		// visibility unchanged.
		if (advert != null && advert.advList != null && advert.advList.size() > 0) {
			String adText = advert.advList.get(0).text;
			if (isValidAdText(adText)) {
				if (getVisibility() != VISIBLE) {
					setVisibility(VISIBLE);
				}
				setAdText(adText);
			}
		}
	}

	public void onAdvertUpdated(AdvertVo.AdvertData advertData) {
		setAdvert(advertData);
	}

	public void onAdvertReceived(AdvertVo.AdvertData advertData) {
		// The key comes from the held advert field; loadAdvert sets that field to the same data
		// before calling.
		String key = advert.vs + advert.pcode;
		if (AdvertRepository.getInstance().closedMap.containsKey(key)) {
			return;
		}
		SharedPrefsHelper helper = SharedPrefsHelper.getInstance();
		// Modes 1 and 4 stay hidden for good once marked. Modes 3 and 6 stay hidden only on the
		// day they were closed: on that day both yyyy-MM-dd strings match, and on the next day the
		// advert shows again.
		if (helper.isAdvertClosed(key)) {
			int closemode = Integer.parseInt(advert.closetype);
			if (closemode == 1 || closemode == 4) {
				return;
			}
			long time = helper.getAdvertClosedTime(key);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			String closeDay = sdf.format(new Date(time));
			String today = sdf.format(new Date());
			if ((closemode == 3 || closemode == 6) && closeDay.equals(today)) {
				return;
			}
		}
		setAdvert(advertData);
		// Marks the advert as received so refresh can report exposure.
		state = 1;
	}

	public void onAdvertDetached() {
	}

	public void loadAdvert() {
		AdvertVo adv = AdvertRepository.getInstance().getAdvertVo();
		if (adv != null) {
			AdvertVo.AdvertData data = adv.getAdvert(advCode);
			// The repository no longer has this code, so any advert still held is dropped and
			// hidden.
			if (data == null) {
				if (advert != null) {
					clearAdvert();
					advert = null;
				}
			} else {
				if (advert == null) {
					// For viewtype 1 or 2, an advert with no items is ignored on first load; other
					// viewtypes are accepted even with no items.
					if (data.viewtype.equals("1") || data.viewtype.equals("2")) {
						if (data.advList == null || data.advList.size() == 0) {
							return;
						}
					}
					advert = data;
					onAdvertReceived(advert);
				} else {
					// Only a different vs counts as a change; the same vs leaves everything as it
					// is.
					if (!advert.vs.equals(data.vs)) {
						if (data.viewtype.equals("1") || data.viewtype.equals("2")) {
							if (data.advList == null || data.advList.size() == 0) {
								clearAdvert();
								advert = null;
								return;
							}
						}
						advert = data;
						onAdvertUpdated(advert);
					}
				}
			}
		}
	}

	public void clearAdvert() {
		advert = null;
		if (getVisibility() == VISIBLE) {
			setVisibility(GONE);
		}
		state = 2;
	}

	public void hideAdvert() {
		clearAdvert();
	}

	public void closeAdvert() {
		if (advert != null) {
			int closemode = Integer.parseInt(advert.closetype);
			String key = advert.vs + advert.pcode;
			// Modes 2 and 5 are kept only in the repository's closedMap; other modes go through
			// markAdvertClosed. onAdvertReceived checks both stores.
			if (closemode != 2 && closemode != 5) {
				SharedPrefsHelper.getInstance().markAdvertClosed(key);
			} else {
				AdvertRepository.getInstance().closedMap.put(key, true);
			}
		}
		// Hides and resets the view even when no advert is held.
		clearAdvert();
	}

	public void reportExposure() {
		if (state == 1 && advert != null) {
			if (advert.advList != null && advert.advList.size() > 0) {
				ArrayList<AdvertClickStat> stats = new ArrayList<AdvertClickStat>();
				for (AdvertVo.AdvItem item : advert.advList) {
					// Items without a countid are skipped; each other item's countid is parsed as
					// an int and counted under advCode.
					if (!TextUtils.isEmpty(item.countid)) {
						Functions.countAdvertExposure(String.valueOf(advCode), Integer.parseInt(item.countid));
					}
				}
				Functions.sendAdvertStats(stats);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		viewWidth = getWidth();
		paint = getPaint();
		canvas.save();
		// Rotates about (w/2, w/2), the centre, because onMeasure makes the view square.
		canvas.rotate(45, viewWidth / 2f, viewWidth / 2f);
		// The band runs from -0.5w to 1.5w (for w=100, -50 to 150), so after rotation it still
		// crosses the whole square. Its height is from 0.95 to 1.4 times the top padding, plus the
		// text size.
		canvas.drawRect(-viewWidth * 0.5f, getPaddingTop() * 0.95f, viewWidth * 1.5f, getPaddingTop() * 1.4f + getTextSize(), bgPaint);
		paint.setColor(textColor);
		// ascent is negative, so the text top sits at the top padding; x centres the measured text
		// width.
		canvas.drawText(adText, (viewWidth - textWidth) / 2, getPaddingTop() - paint.ascent(), paint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Forces the height to equal the measured width.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

	// AdvertHost under its names: attach loads, the shown and changed adverts are the received and
	// updated ones, release clears.
	@Override
	public void attach() {
		loadAdvert();
	}

	@Override
	public void detach() {
		onAdvertDetached();
	}

	@Override
	public void onAdvertShown(AdvertVo.AdvertData content) {
		onAdvertReceived(content);
	}

	@Override
	public void onAdvertChanged(AdvertVo.AdvertData content) {
		onAdvertUpdated(content);
	}

	@Override
	public void pause() {
	}

	@Override
	public void release() {
		clearAdvert();
	}

	@Override
	public void refresh() {
		reportExposure();
		// Redraws only while the label is shown.
		if (getVisibility() == View.VISIBLE) {
			postInvalidate();
		}
	}

	// Single-byte text may have up to 4 characters, other text up to 2
	private boolean isValidAdText(String text) {
		if (TextUtils.isEmpty(text)) {
			return false;
		}
		// getBytes uses the default charset: equal counts mean one byte per character. "NEW" is 3
		// chars and 3 bytes, so it passes (3 ≤ 4); two multi-byte characters pass only under the
		// 2-character limit.
		if (text.length() == text.getBytes().length) {
			return text.length() <= 4;
		} else {
			return text.length() <= 2;
		}
	}

	public void setAdText(String adText) {
		// Adds one space on each side per pass until the text is at least as wide as the default
		// label.
		while (getPaint().measureText(adText) < hotWidth) {
			adText = " " + adText + " ";
		}
		this.setText(adText);
		this.adText = adText;
		paint = getPaint();
		// Cached for onDraw to centre the text.
		textWidth = (int) paint.measureText(adText);
		postInvalidate();
	}

	public void setAdvCode(final int code) {
		// The code is set and loaded 200 ms later on the view's queue; calls run in order, so the
		// last one made wins.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				advCode = code;
				loadAdvert();
			}
		}, 200);
	}
}

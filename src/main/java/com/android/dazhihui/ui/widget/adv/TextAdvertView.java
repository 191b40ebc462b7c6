/*
 * Wraps one AdvertView in a relative layout with a themed frame. It resizes the close button,
 * styles the advert text, and shows or hides the whole frame as the inner view reports state
 * changes.
 */
package com.android.dazhihui.ui.widget.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

/**
 * 文字广告窗口,右侧是一个关闭按钮.
 */
public class TextAdvertView extends RelativeLayout implements AdvertView.AdvertStateListener, AdvertView.CustomStyleListener {
	// 广告窗

	private AdvertView advertView;

	// 图标边距
	private int iconPadding;

	public TextAdvertView(Context context) {
		this(context, null);
	}

	public TextAdvertView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextAdvertView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	private void setup() {
		iconPadding = (int) getResources().getDimension(R.dimen.dip7);
		LayoutParams textLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		advertView = new AdvertView(getContext());
		addView(advertView, textLayoutParams);
		ImageButton closeButton = advertView.getAdvCloseButton();
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) closeButton.getLayoutParams();
		// The close button is square: 14sp converted to pixels plus iconPadding, e.g. 28 px at a
		// scale factor of 2, plus the padding.
		layoutParams.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				getResources().getDisplayMetrics()) + iconPadding);
		layoutParams.height = layoutParams.width;
		layoutParams.setMargins(0, 0, (int) getResources().getDimension(R.dimen.dip10), 0);
		closeButton.setLayoutParams(layoutParams);
		closeButton.setImageResource(R.drawable.icon_close_advert);
		advertView.setOnAdvertStateChangeListener(this);
		setPadding(1, 1, 1, 0);
		advertView.setCustomTextAdStyle(this);
		// Starts in the dark theme and hidden; the frame appears only after
		// setAdvertVisible(true), or after state 1 arrives with the visible flag set.
		setTheme(LookFace.BLACK);
		setAdvertVisible(false);
	}

	public AdvertView getAdvertView() {
		return this.advertView;
	}

	@Override
	public void onAdvertState(int state) {
		// State 1 shows the frame only if setAdvertVisible allowed it; state 2 always hides it;
		// other states change nothing.
		if (state == 1) {
			if (advertView.advertVisible)
				setVisibility(VISIBLE);
		} else if (state == 2) {
			setVisibility(GONE);
		}
	}

	public void setTheme(LookFace lookFace) {
		if (lookFace == LookFace.BLACK) {
			setBackgroundColor(0xff28303b);
		} else if (lookFace == LookFace.WHITE) {
			setBackgroundColor(0xffd6d6d6);
		}
		// A theme other than BLACK or WHITE keeps the current background but still reloads the
		// inner view.
		advertView.reload();
	}

	public void setAdvertVisible(boolean flag) {
		advertView.advertVisible = flag;
		if (flag) {
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}

	@Override
	public void applyStyle(TextView textView, LookFace theme) {
		if (theme == LookFace.BLACK) {
			setBackgroundColor(0xff28303b);
			advertView.setBackgroundColor(0xfffffade);
		} else if (theme == LookFace.WHITE) {
			setBackgroundColor(0xffd6d6d6);
			advertView.setBackgroundColor(0xfffff9df);
		}
		textView.setTextColor(0xff222222);
		textView.setTextSize(14);
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
	}
}

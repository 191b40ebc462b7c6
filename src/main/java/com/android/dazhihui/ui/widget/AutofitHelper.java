/*
 * Shrinks a TextView's font so its text fits the view's width and line limit, and refits after
 * each text change and layout change while enabled. The helper takes the view's starting size as
 * both the base size and the upper bound, with a lower bound of 8 scaled pixels and a search
 * precision of 0.5 px. attachWithAttributes may override the lower bound, the precision and
 * whether fitting starts enabled. Changes to a bound, the precision or the line limit, and events
 * from the two listeners, all go through resizeText, which runs fitText and reports old and new
 * pixel sizes to listeners when they differ. fitText keeps the upper bound if the text already
 * fits; otherwise it binary-searches between the bounds by laying the text out at trial sizes.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.util.ArrayList;

public class AutofitHelper {

	/**
	 * True only while resizeText runs fitText; setTextSize checks it so that sizes applied by
	 * fitting are not recorded as a new base size.
	 */
	private boolean resizing;
	private TextView textView;
	/**
	 * Scratch paint reused by every fit; fitText copies the view's paint into it before measuring,
	 * so the view's own paint is not changed by trial sizes.
	 */
	private TextPaint textPaint;
	/**
	 * Starts false, so the first setEnabled(true) is the call that registers the listeners; a
	 * first setEnabled(false) does nothing.
	 */
	private boolean sizeToFit;
	/**
	 * A value of 0 or less, or Integer.MAX_VALUE, makes fitText return without changing anything.
	 */
	private int maxLines;
	/**
	 * Both bounds are in pixels.
	 */
	private float minTextSize;
	private float maxTextSize;
	/**
	 * Width of the size range, in pixels, below which the search stops and returns its lower end.
	 */
	private float precision;
	/**
	 * Pixel size restored when fitting is disabled.
	 */
	private float baseTextSize;
	private ArrayList<OnTextSizeChangeListener> listeners;
	private TextWatcher textWatcher = new TextChangeWatcher();
	private View.OnLayoutChangeListener layoutListener = new LayoutChangeListener();

	public interface OnTextSizeChangeListener {
		public void onTextSizeChange(float textSize, float oldTextSize);
	}

	private AutofitHelper(TextView textView) {
		Context context = textView.getContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		this.textView = textView;

		this.textPaint = new TextPaint();
		setBaseTextSize(textView.getTextSize());
		this.maxLines = lineLimit(this.textView);
		// Eight scaled pixels; with scaledDensity 3 this is 24 px.
		this.minTextSize = 8.0f * dm.scaledDensity;
		this.maxTextSize = this.baseTextSize;
		this.precision = 0.5f;
	}

	/**
	 * Returns 1 for a single-line transformation, getMaxLines on API 16 and up, and otherwise -1,
	 * which turns fitting off in fitText.
	 */
	private static int lineLimit(TextView textView) {
		final TransformationMethod transformationMethod = textView.getTransformationMethod();
		if (transformationMethod != null && transformationMethod instanceof SingleLineTransformationMethod) {
			return 1;
		}

		if (Build.VERSION.SDK_INT >= 16) {
			return textView.getMaxLines();
		}

		return -1;
	}

	private void setBaseTextSize(float baseTextSize) {
		if (this.baseTextSize != baseTextSize) {
			this.baseTextSize = baseTextSize;
		}
	}

	public float getPrecision() {
		return this.precision;
	}

	public float getMinTextSize() {
		return this.minTextSize;
	}

	/**
	 * Default settings with fitting enabled.
	 */
	public static AutofitHelper attach(TextView textView) {
		return attachWithAttributes(textView, null, 0);
	}

	/**
	 * Any change triggers an immediate refit.
	 */
	private void updateMinTextSize(float minTextSize) {
		if (minTextSize != this.minTextSize) {
			this.minTextSize = minTextSize;
			resizeText();
		}
	}

	/**
	 * Attribute defaults come from the new helper, so an omitted attribute keeps 8 sp and 0.5
	 * precision. The minimum is read as whole pixels and passed back in px units. Fitting is
	 * enabled unless sizeToFit is false.
	 */
	public static AutofitHelper attachWithAttributes(TextView textView, AttributeSet attrs, int defStyle) {
		AutofitHelper autofitHelper = new AutofitHelper(textView);

		boolean sizeToFit = true;
		if (attrs != null) {
			final Context context = textView.getContext();

			final int minTextSize = (int) autofitHelper.getMinTextSize();
			final float precision = autofitHelper.getPrecision();

			final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);
			sizeToFit = ta.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
			final int minTextSizeAttr = ta.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, minTextSize);
			final float precisionAttr = ta.getFloat(R.styleable.AutofitTextView_precision, precision);
			ta.recycle();

			autofitHelper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSizeAttr);
			autofitHelper.setPrecision(precisionAttr);
		}

		autofitHelper.setEnabled(sizeToFit);

		return autofitHelper;
	}

	/**
	 * Runs one fit with the current settings and compares pixel sizes before and after; listeners
	 * are not called when the size is unchanged.
	 */
	private void resizeText() {
		final float originalSize = this.textView.getTextSize();

		this.resizing = true;
		fitText(this.textView, this.textPaint, this.minTextSize, this.maxTextSize, this.maxLines, this.precision);
		this.resizing = false;

		float newSize = this.textView.getTextSize();
		if (newSize != originalSize) {
			this.notifyListeners(newSize, originalSize);
		}
	}

	private void updateMaxTextSize(float maxTextSize) {
		if (maxTextSize != this.maxTextSize) {
			this.maxTextSize = maxTextSize;
			resizeText();
		}
	}

	public AutofitHelper setPrecision(float precision) {
		if (this.precision != precision) {
			this.precision = precision;
			resizeText();
		}

		return this;
	}

	/**
	 * Records a new base size in pixels but does not refit. When the view has no context, it falls
	 * back to the system display metrics.
	 */
	public void setTextSize(int unit, float size) {
		if (this.resizing) {
			return;
		}

		Context context = this.textView.getContext();
		Resources resources = Resources.getSystem();

		if (context != null) {
			resources = context.getResources();
		}

		setBaseTextSize(TypedValue.applyDimension(unit, size, resources.getDisplayMetrics()));
	}

	/**
	 * Converts from the given unit to pixels using the view's display metrics.
	 */
	public AutofitHelper setMinTextSize(int unit, float size) {
		final Context context = textView.getContext();
		final Resources resources = (context == null) ? Resources.getSystem() : context.getResources();

		updateMinTextSize(TypedValue.applyDimension(unit, size, resources.getDisplayMetrics()));

		return this;
	}

	/**
	 * Skips fitting when there is no usable line limit or no content width. Otherwise it tests the
	 * text at maxTextSize and searches lower only if the text overflows.
	 */
	private static void fitText(TextView textView, TextPaint textPaint, final float minTextSize, final float maxTextSize, final int maxLines, final float precision) {
		if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
			return;
		}

		// Content width; before the first layout it is 0, so no fit happens until a layout change
		// arrives.
		final int targetWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

		if (targetWidth <= 0) {
			return;
		}

		CharSequence text = textView.getText();
		final TransformationMethod transformationMethod = textView.getTransformationMethod();
		// Measures what the view draws, which is the text after its transformation.
		if (transformationMethod != null) {
			text = transformationMethod.getTransformation(text, textView);
		}

		final Context context = textView.getContext();
		final Resources resources = (context == null) ? Resources.getSystem() : context.getResources();

		// Below API 16 there is no getMaxWidth, so 200 px is the assumed maximum; with no maximum
		// width set (Integer.MAX_VALUE) the view's own width is. The larger of this and the current
		// width bounds wrapping.
		int w = 200;
		if (Build.VERSION.SDK_INT >= 16) {
			w = textView.getMaxWidth() == Integer.MAX_VALUE ? targetWidth : textView.getMaxWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
		} else {
			w = w - textView.getPaddingLeft() - textView.getPaddingRight();
		}

		// Example: with content width 300 px and no max width, w is 300 and so is maxTextWidth.
		// Below API 16 with 20 px padding on each side, w is 160, and 300 is still used.
		final int maxTextWidth = (w < targetWidth) ? targetWidth : w;
		final DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		textPaint.set(textView.getPaint());

		textPaint.setTextSize(maxTextSize);

		// Overflow means a single line is wider than maxTextWidth, or wrapping at maxTextWidth
		// gives more lines than allowed.
		if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > maxTextWidth) || countLines(text, textPaint, maxTextSize, maxTextWidth, displayMetrics) > maxLines) {
			// Searches between the bounds with a depth of 10, laying out at targetWidth but
			// allowing widening up to maxTextWidth; the result is clamped to the minimum.
			final float size = binarySearchSize(text, textPaint, targetWidth, maxLines, minTextSize, maxTextSize, precision, displayMetrics, maxTextWidth, 10);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (size < minTextSize) ? minTextSize : size);
		} else {
			// The text fits at the upper bound, so that size is used unless it is below the lower
			// bound.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (maxTextSize < minTextSize) ? minTextSize : maxTextSize);
		}
	}

	/**
	 * Recursive bisection over [low, high] in pixels; count is the remaining depth, and at 0 the
	 * midpoint is returned. Example: with low 16 and high 48, mid is 32; too many lines leads to a
	 * search of 16..32 at 24, while too few raises low to 32.
	 */
	private static float binarySearchSize(final CharSequence text, final TextPaint textPaint, final float targetWidth, final int maxLines, final float low, final float high, final float precision, final DisplayMetrics displayMetrics, final int allowWidth, final int count) {
		final float mid = (low + high) / 2.0f;
		if (count < 1) {
			return mid;
		}

		int lineCount = 1;
		StaticLayout layout = null;

		// applyDimension in PX leaves mid unchanged, so the trial size is mid pixels.
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mid, displayMetrics));

		// Single-line text is not laid out; lineCount stays 1 and the width check below decides.
		if (maxLines != 1) {
			layout = new StaticLayout(text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
			lineCount = layout.getLineCount();
		}

		if (lineCount > maxLines) {
			if ((high - low) < precision) {
				return low;
			} else {
				return binarySearchSize(text, textPaint, targetWidth, maxLines, low, mid, precision, displayMetrics, allowWidth, count - 1);
			}
		} else if (lineCount < maxLines) {
			return binarySearchSize(text, textPaint, targetWidth, maxLines, mid, high, precision, displayMetrics, allowWidth, count - 1);
		} else {
			// Exactly maxLines lines: the widest line is compared with targetWidth.
			float maxLineWidth = 0;
			if (maxLines == 1) {
				maxLineWidth = textPaint.measureText(text, 0, text.length());
			} else {
				for (int i = 0; i < lineCount; i++) {
					if (layout.getLineWidth(i) > maxLineWidth) {
						maxLineWidth = layout.getLineWidth(i);
					}
				}
			}

			if ((high - low) < precision) {
				return low;
			} else if (maxLineWidth > targetWidth && targetWidth < allowWidth) {
				return binarySearchSize(text, textPaint, targetWidth + 2.0f, maxLines, low, high, precision, displayMetrics, allowWidth, count - 1);
			} else if (maxLineWidth > targetWidth) {
				return binarySearchSize(text, textPaint, targetWidth, maxLines, low, mid, precision, displayMetrics, allowWidth, count - 1);
			} else if (maxLineWidth < targetWidth) {
				return binarySearchSize(text, textPaint, targetWidth, maxLines, mid, high, precision, displayMetrics, allowWidth, count - 1);
			} else {
				// The widest line exactly equals targetWidth, so mid is accepted.
				return mid;
			}
		}
	}

	/**
	 * Line count when text is wrapped at targetWidth at textSize pixels, with line spacing 1.0, no
	 * extra spacing and font padding included; this overwrites textPaint's size.
	 */
	private static int countLines(CharSequence text, TextPaint textPaint, float textSize, float targetWidth, DisplayMetrics displayMetrics) {
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, textSize, displayMetrics));
		StaticLayout layout = new StaticLayout(text, textPaint, (int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

		return layout.getLineCount();
	}

	/**
	 * Creates the list on first use; a listener added twice is called twice, in the order added.
	 */
	public AutofitHelper addListener(OnTextSizeChangeListener listener) {
		if (this.listeners == null) {
			this.listeners = new ArrayList<OnTextSizeChangeListener>();
		}

		this.listeners.add(listener);

		return this;
	}

	public float getMaxTextSize() {
		return this.maxTextSize;
	}

	/**
	 * Example: 20 sp at scaledDensity 3 becomes an upper bound of 60 px.
	 */
	public AutofitHelper setMaxTextSizeSp(float sp) {
		this.setMaxTextSize(TypedValue.COMPLEX_UNIT_SP, sp);

		return this;
	}

	/**
	 * Converts to pixels; updateMaxTextSize refits only if the value changed.
	 */
	public AutofitHelper setMaxTextSize(int unit, float size) {
		Context context = this.textView.getContext();
		Resources resources = Resources.getSystem();

		if (context != null) {
			resources = context.getResources();
		}

		updateMaxTextSize(TypedValue.applyDimension(unit, size, resources.getDisplayMetrics()));

		return this;
	}

	/**
	 * A value of 0 or less, or Integer.MAX_VALUE, stops fitText from resizing, but the listeners
	 * stay registered.
	 */
	public AutofitHelper setMaxLines(int maxLines) {
		if (this.maxLines != maxLines) {
			this.maxLines = maxLines;
			resizeText();
		}

		return this;
	}

	/**
	 * Only a change of state has an effect.
	 */
	public AutofitHelper setEnabled(boolean enabled) {
		if (this.sizeToFit != enabled) {
			this.sizeToFit = enabled;

			if (this.sizeToFit) {
				this.textView.addTextChangedListener(this.textWatcher);
				this.textView.addOnLayoutChangeListener(this.layoutListener);
				// Refits immediately so the current text matches without waiting for an edit or a
				// layout change.
				resizeText();
			} else {
				this.textView.removeTextChangedListener(this.textWatcher);
				this.textView.removeOnLayoutChangeListener(this.layoutListener);
				// Restores the base size; no listener is notified of this change.
				this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.baseTextSize);
			}
		}

		return this;
	}

	private void notifyListeners(float newTextSize, float oldTextSize) {
		if (this.listeners == null) {
			return;
		}

		for (OnTextSizeChangeListener listener : this.listeners) {
			listener.onTextSizeChange(newTextSize, oldTextSize);
		}
	}

	/**
	 * Only onTextChanged acts, refitting after each edit.
	 */
	private class TextChangeWatcher implements TextWatcher {
		public void afterTextChanged(Editable editable) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			AutofitHelper.this.resizeText();
		}
	}

	/**
	 * Refits on every layout change, because the view's width drives the result.
	 */
	private class LayoutChangeListener implements View.OnLayoutChangeListener {
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			AutofitHelper.this.resizeText();
		}
	}
}

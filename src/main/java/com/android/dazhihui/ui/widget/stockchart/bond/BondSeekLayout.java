/*
 * Builds a horizontal row with a reduce label, a SeekBar that takes the leftover width and an
 * increase label, all centred vertically; every constructor runs the same setup. changeLookFace
 * swaps the label colours and SeekBar drawables between a white set and a black set.
 * getDisplayLookFace takes the look from the attached BondContainer and falls back to the app-wide
 * setting when none is attached.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.LookFace;

public class BondSeekLayout extends LinearLayout implements ILookFaceView {
   private BondContainer bondContainer;
   private TextView increaseTextView;
   private TextView reduceTextView;
   private SeekBar seekBar;

   public BondSeekLayout(Context context) {
      super(context);
      this.init();
   }

   public BondSeekLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.init();
   }

   public BondSeekLayout(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.init();
   }

   public BondSeekLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
      super(context, attrs, defStyleAttr, defStyleRes);
      this.init();
   }

   private void init() {
      // 0 is LinearLayout.HORIZONTAL and 16 is Gravity.CENTER_VERTICAL; the labels use the same
      // gravity for their own text.
      this.setOrientation(0);
      this.setGravity(16);
      // Both labels are 18 dp tall and wrap their width, while the SeekBar is 14 dp tall.
      int textHeight = (int)TypedValue.applyDimension(1, 18.0F, this.getResources().getDisplayMetrics());
      this.reduceTextView = new TextView(this.getContext());
      this.reduceTextView.setText("最小");
      this.reduceTextView.setGravity(16);
      this.reduceTextView.setTextSize(2, 12.0F);
      TextView textView = this.reduceTextView;
      // The id is derived from the object's hash code, not from a resource.
      textView.setId(textView.hashCode());
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, textHeight);
      this.addView(this.reduceTextView, params);
      this.seekBar = new SeekBar(this.getContext());
      int seekBarHeight = (int)TypedValue.applyDimension(1, 14.0F, this.getResources().getDisplayMetrics());
      params = new LinearLayout.LayoutParams(-1, seekBarHeight);
      // With weight 1, the bar takes whatever width the two wrap-content labels leave.
      params.weight = 1.0F;
      this.addView(this.seekBar, params);
      this.increaseTextView = new TextView(this.getContext());
      this.increaseTextView.setText("最大");
      this.increaseTextView.setGravity(16);
      this.increaseTextView.setTextSize(2, 12.0F);
      textView = this.increaseTextView;
      textView.setId(textView.hashCode());
      params = new LinearLayout.LayoutParams(-2, textHeight);
      this.addView(this.increaseTextView, params);
      // The range runs from 0 to 100 and starts at the minimum.
      this.seekBar.setMax(100);
      this.seekBar.setProgress(0);
   }

   @Override
   public void changeLookFace(LookFace lookFace) {
      Resources resources = this.getResources();
      int color;
      Drawable drawable;
      // Only WHITE selects the white set; any other look, including null, gets the black
      // resources.
      if (lookFace == LookFace.WHITE) {
         color = ResourcesCompat.getColor(resources, R.color.bond_detail_label_white, null);
         this.reduceTextView.setTextColor(color);
         this.increaseTextView.setTextColor(color);
         drawable = ResourcesCompat.getDrawable(resources, R.drawable.bund_seekbar_thumb_white, null);
         this.seekBar.setThumb(drawable);
         drawable = ResourcesCompat.getDrawable(resources, R.drawable.bond_seekbar_white, null);
         this.seekBar.setProgressDrawable(drawable);
      } else {
         color = ResourcesCompat.getColor(resources, R.color.bond_detail_label_black, null);
         this.reduceTextView.setTextColor(color);
         this.increaseTextView.setTextColor(color);
         drawable = ResourcesCompat.getDrawable(resources, R.drawable.bund_seekbar_thumb_black, null);
         this.seekBar.setThumb(drawable);
         drawable = ResourcesCompat.getDrawable(resources, R.drawable.bond_seekbar_black, null);
         this.seekBar.setProgressDrawable(drawable);
      }

   }

   @Override
   public LookFace getDisplayLookFace() {
      // Falls back to the app-wide look when setBondContainer has not been called or was given
      // null.
      BondContainer container = this.bondContainer;
      LookFace lookFace;
      if (container != null) {
         lookFace = container.getDisplayLookFace();
      } else {
         lookFace = AppConfig.getInstance().getLookFace();
      }

      return lookFace;
   }

   /**
    * Returns the bar itself, so callers can attach listeners or read and change its progress.
    */
   public SeekBar getSeekbar() {
      return this.seekBar;
   }

   public void setBondContainer(BondContainer bondContainer) {
      this.bondContainer = bondContainer;
   }
}

/*
 * Plays a reward animation. A success view fades and grows in, three gold views fall repeatedly
 * starting 0, 300 and 600 ms apart, and a full-size view scales up over 3 seconds. Meanwhile a
 * counter text climbs to maxCount. CountHandler drives the counter on a 100 ms tick and, once it
 * reaches maxCount, clears and hides the three falling views 600 ms later. Every constructor calls
 * initViews, which creates the animations and the handler that playGoldAnimation needs.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.dazhihui.R;

import java.lang.ref.WeakReference;

public class GoldAnimation extends FrameLayout {

	private View rootView;
	private TextView goldText;
	/* 登录成功显示View */
	private View loginSuccessView;
	View goldBtn;
	/* 金元宝变大的View */
	private View goldFullView;
	/* 金元宝View1 */
	private View gold1View;
	/* 金元宝View2 */
	private View gold2View;
	/* 金元宝View3 */
	private View gold3View;

	private TranslateAnimation translateAnim1;
	private TranslateAnimation translateAnim2;
	private TranslateAnimation translateAnim3;
	ScaleAnimation fullScaleAnim;

	private AnimationSet fadeInSet;
	private CountHandler countHandler;
	/**
	 * Target for the counter, read by CountHandler on each tick and replaced by each
	 * playGoldAnimation call.
	 */
	int maxCount = 100;

	public GoldAnimation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public void setOnBtnClickListener(OnClickListener listener) {
		if (goldBtn != null) {
			goldBtn.setOnClickListener(listener);
		}
	}

	private void initViews() {
		rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.gold_animation_layout, this, true);
		goldText = (TextView) rootView.findViewById(R.id.dzh_gold);
		loginSuccessView = rootView.findViewById(R.id.login_sucess);
		goldBtn = rootView.findViewById(R.id.gold_btn);
		goldFullView = rootView.findViewById(R.id.gold_full);
		gold1View = rootView.findViewById(R.id.gold1);
		gold2View = rootView.findViewById(R.id.gold2);
		gold3View = rootView.findViewById(R.id.gold3);
		// Only the first gold view shows at rest; the other two appear when their delayed start
		// runs.
		gold2View.setVisibility(GONE);
		gold3View.setVisibility(GONE);

		loginSuccessView.setVisibility(GONE);
		countHandler = new CountHandler(this, 100);

		// Alpha 0 to 1 over 1500 ms and scale 0 to 1.4 around the center over 2000 ms run
		// together, so the view is fully opaque before it stops growing.
		fadeInSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(1500);
		fadeInSet.addAnimation(alphaAnimation);

		ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.4f, 0f, 1.4f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(2000);
		fadeInSet.addAnimation(scaleAnimation);

		// Each falling animation moves its view down by 0.65 of the parent's height in 400 ms and
		// repeats; all three are cleared when the counter finishes.
		translateAnim1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.65f);
		translateAnim1.setDuration(400);
		translateAnim1.setRepeatCount(100);
		translateAnim2 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.65f);
		translateAnim2.setDuration(400);
		translateAnim2.setRepeatCount(100);
		translateAnim3 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.65f);
		translateAnim3.setDuration(400);
		translateAnim3.setRepeatCount(1000);
		fullScaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		fullScaleAnim.setDuration(3000);
	}

	public GoldAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();

	}

	public GoldAnimation(Context context) {
		super(context);
		initViews();

	}

	/**
	 * Everything starts at once except gold2 and gold3, which start 300 and 600 ms later so the
	 * three fall out of step.
	 */
	public void playGoldAnimation(int maxCount) {
		this.maxCount = maxCount;
		loginSuccessView.setVisibility(VISIBLE);
		loginSuccessView.startAnimation(fadeInSet);
		countHandler.start();
		gold1View.setVisibility(VISIBLE);
		gold1View.startAnimation(translateAnim1);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				gold2View.startAnimation(translateAnim2);
				gold2View.setVisibility(VISIBLE);
			}
		}, 300);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				gold3View.startAnimation(translateAnim3);
				gold3View.setVisibility(VISIBLE);
			}
		}, 600);
		goldFullView.startAnimation(fullScaleAnim);

	}

	/**
	 * Static, with a weak reference, so queued messages do not keep the view alive; once the view
	 * is collected, updateCount returns false and the ticks end.
	 */
	private static class CountHandler extends Handler {
		private WeakReference<GoldAnimation> animRef;
		private long intervalMs;
		private boolean stopped = false;
		int count = 0;

		public CountHandler(GoldAnimation anim, int intervalMs) {
			animRef = new WeakReference<GoldAnimation>(anim);
			this.intervalMs = intervalMs;
		}

		/**
		 * Adds 3 per tick; on reaching maxCount it clamps, shows maxCount, resets count to 0 for
		 * the next run and returns false to stop. With maxCount 100 the 34th tick, 3300 ms after
		 * the first, turns 102 into 100.
		 */
		private boolean updateCount() {
			if (animRef.get() != null) {
				count += 3;
				if (count >= animRef.get().maxCount) {
					count = animRef.get().maxCount;
					animRef.get().goldText.setText(String.valueOf(count));
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (animRef.get() == null)
								return;
							animRef.get().gold1View.clearAnimation();
							animRef.get().gold2View.clearAnimation();
							animRef.get().gold3View.clearAnimation();
							animRef.get().gold1View.setVisibility(GONE);
							animRef.get().gold2View.setVisibility(GONE);
							animRef.get().gold3View.setVisibility(GONE);
						}
					}, 600);
					count = 0;
					return false;
				} else {

					animRef.get().goldText.setText(String.valueOf(count));
				}
				return true;
			} else {
				return false;
			}
		}

		private void scheduleNext() {
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), intervalMs);
		}

		@Override
		public void handleMessage(Message msg) {
			if (!stopped) {
				if (updateCount()) {
					scheduleNext();
				}
			}
		}

		/**
		 * Ticks at once; count is not reset here, so a restart mid-run continues from the current
		 * value.
		 */
		public void start() {
			stopped = false;
			removeMessages(0);
			sendMessage(obtainMessage(0));
		}
	}

}

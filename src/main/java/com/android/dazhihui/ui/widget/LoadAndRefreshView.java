/*
 * Wraps a scrollable child in a vertical layout, with a pull-down refresh header above it and a
 * pull-up load-more footer below it. The header's top margin is the one value that moves
 * everything. Touch moves change it at half the finger speed: raising it toward 0 shows the
 * header, and pushing it below -headerHeight shifts the content up to reveal the footer.
 * onInterceptTouchEvent takes over a vertical drag only when canPull finds the child at an edge,
 * and canPull records the pull direction that onTouchEvent then follows. On release the view
 * either starts a refresh or load and calls the listener, or slides back. The owner ends the cycle
 * with finishRefresh/stopRefresh or resetFooter, which also track paging.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.util.AppConfig;

import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的控件
 */
public class LoadAndRefreshView extends LinearLayout {
	/**
	 * 当前已加载的page
	 */
	private int currentPage = 1;
	/**
	 * Total pages as given by setTotalPage; it stays -1 until set, which never equals currentPage,
	 * so paging alone never marks the last page.
	 */
	private int totalPage = -1;

	/**
	 * Shared by headerState and footerState; STATE_REFRESHING on either side makes canPull refuse
	 * new pulls.
	 */
	static final int STATE_PULL = 2;
	static final int STATE_RELEASE_TO_REFRESH = 3;
	static final int STATE_REFRESHING = 4;
	private LayoutInflater inflater;
	private View headerView, footerView;
	private ImageView footerArrow;
	// 拉动方向：1从顶部下拉，0从底部上拉
	private int pullDirection;
	/**
	 * Header pixel height; the header's top margin rests at -headerHeight while hidden.
	 */
	private int headerHeight;
	private int footerHeight;
	/**
	 * 触摸点的x,y坐标
	 */
	private int lastTouchX, lastTouchY;
	/**
	 * Minimum vertical travel before a drag is taken away from the child.
	 */
	private int touchSlop;
	private AdapterView<?> adapterView;
	private ScrollView scrollView;
	private TextView headerText;
	private TextView footerText;
	private TextView updatedAtText;
	private Date lastRefreshTime;
	private OnHeaderRefreshListener headerRefreshListener;
	private OnFooterLoadListener footerLoadListener;
	public HeaderScroller headerScroller = new HeaderScroller();
	/**
	 * Used by updateHeader as a pixel overshoot: the margin must reach this many pixels past fully
	 * shown before a release refreshes.
	 */
	private int pageSize = 5;
	private ProgressBar footerProgress;
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	private int headerState;
	private int footerState;
	/**
	 * Tracks the footer arrow's current rotation, so each flip animation starts only when the
	 * threshold is crossed, not on every move.
	 */
	private boolean arrowUp = true;
	private boolean headerEnabled = true;
	private boolean footerEnabled = true;
	/**
	 * Set by updateHeader; on release it decides whether the header refreshes or slides back.
	 */
	private boolean refreshOnRelease = true;
	private View contentView;
	/**
	 * When true, upward pulls no longer move the footer, and a release shows a toast instead.
	 */
	private boolean noMoreData = false;

	public LoadAndRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer must be added after the inflated children so that it ends up last;
		// bindChildViews then skips that last child and throws if there are fewer than three
		// children.
		addFooterView();
		bindChildViews();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Raw screen coordinates are unaffected by the margin changes that move this view's
		// content during a pull.
		int y = (int) event.getRawY();
		int x = (int) event.getRawX();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = y;
				lastTouchX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				// Measured from the down point, since lastTouchY is not updated here during moves.
				int offsetY = y - lastTouchY;
                int offsetX = x - lastTouchX;
                // 避免与横向滚动冲突
                if (Math.abs(offsetY) > touchSlop && Math.abs(offsetY) > Math.abs(offsetX) && canPull(offsetY)) {
                    // Returning true hands the rest of the gesture to onTouchEvent; canPull has
                    // already set pullDirection, which decides whether moves drive the header or
                    // the footer.
                    return true;
                }
                break;
			case MotionEvent.ACTION_CANCEL:
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getRawY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = y;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// For the footer, the current margin decides the outcome on release; for the
				// header, refreshOnRelease as left by the last move decides it.
				int top = getHeaderTopMargin();
				arrowUp = true;
				if (headerEnabled && pullDirection == 1) {
					if (refreshOnRelease) {
						triggerHeaderRefresh();
					} else {
						scrollHeaderTo(-headerHeight, true);
					}
				} else if (footerEnabled && !noMoreData && pullDirection == 0) {
					// The footer is fully revealed at this point; e.g. with header and footer both
					// 150 px, a margin of -300 or lower starts loading, and -299 slides back.
					if (Math.abs(top) >= headerHeight + footerHeight) {
						startFooterLoad();
					} else {
						scrollHeaderTo(-headerHeight, false);
					}
				} else if(noMoreData && footerEnabled && pullDirection == 0){
					Toast.makeText(getContext(), "没有数据可加载了", Toast.LENGTH_SHORT).show();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Offset since the previous move event; moveHeader halves it before applying it.
				int offsetY = y - lastTouchY;
				if (headerEnabled && pullDirection == 1) {
					updateHeader(offsetY);
				} else if (footerEnabled && !noMoreData && pullDirection == 0) {
					updateFooter(offsetY);
				}
				lastTouchY = y;
				break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Holds the margin at -(headerHeight + footerHeight) so the footer stays shown with its
	 * progress bar while the listener loads page currentPage + 1.
	 */
	private void startFooterLoad() {
		footerState = STATE_REFRESHING;
		int top = headerHeight + footerHeight;
		footerArrow.setVisibility(View.GONE);
		footerArrow.clearAnimation();
		footerArrow.setImageDrawable(null);
		footerProgress.setVisibility(View.VISIBLE);
		footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
		scrollHeaderTo(-top, false);
		if (footerLoadListener != null) {
			footerLoadListener.onLoadMore(this, currentPage + 1, totalPage);
		}
	}

	public void setPullEnabled(boolean headerEnabled, boolean footerEnabled) {
		this.footerEnabled = footerEnabled;
		this.headerEnabled = headerEnabled;
	}

	/**
	 * Slides the header to a margin of 0 first; the refreshing state, the label and the listener
	 * call only happen once the slide finishes.
	 */
	private void triggerHeaderRefresh() {
		scrollHeaderTo(0, true, new Runnable() {
			@Override
			public void run() {
				headerState = STATE_REFRESHING;
				headerText.setText(R.string.pull_to_refresh_refreshing_label);
				updatedAtText.setVisibility(View.GONE);
				if (headerRefreshListener != null) {
					headerRefreshListener.onRefresh(LoadAndRefreshView.this);
				}
			}
		});
	}

	/**
	 * Values for finishRefresh's flag; any other value skips the label and resets the header at
	 * once.
	 */
	private static final int REFRESH_SUCCESS = 1;
	private static final int REFRESH_FAIL = 2;
	private static final int REFRESH_FINISH_NO_TEXT = 3;

	/**
	 * 设置刷新结束的状态
	 *
	 * @param time 刷新完后是否修改刷新时间
	 * @param flag 刷新状态 @see LoadAndRefreshView.REFRESH_SUCCESS
	 *             LoadAndRefreshView.REFRESH_FAIL,LoadAndRefreshView.REFRESH_FINISH_NO_TEXT
	 */
	public void finishRefresh(final boolean time, int flag) {
		// A finished header refresh goes back to page 1 and clears the no-more-data flag at once,
		// before the caller sets the new page count.
		currentPage = 1;
		noMoreData = false;
		switch (flag) {
			case REFRESH_SUCCESS:
			case REFRESH_FAIL:
			case REFRESH_FINISH_NO_TEXT:
				String label = "";
				if (flag == REFRESH_SUCCESS) {
					label = "刷新成功";
				} else if (flag == REFRESH_FAIL) {
					label = "刷新失败";
				} else {
					label = "完成刷新";
				}
				headerText.setText(label);
				// The result label stays visible for one second before the header slides back.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						resetHeader(time);
					}
				}, 1000);
				break;

			default:
				resetHeader(time);
				break;
		}
	}

	private void addFooterView() {
		// Starts hidden, with its height taken from R.dimen.dip50; updateFooter makes it visible
		// on the first upward pull.
		footerView = inflater.inflate(R.layout.refresh_footer, this, false);
		footerView.setVisibility(View.GONE);
		footerArrow = (ImageView) footerView.findViewById(R.id.pull_to_load_image);
		footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
		footerHeight = getResources().getDimensionPixelSize(R.dimen.dip50);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
		addView(footerView, params);
	}

	private void updateFooter(int offsetY) {
		footerView.setVisibility(View.VISIBLE);
		int top = moveHeader(offsetY);
		if (Math.abs(top) >= headerHeight + footerHeight && footerState != STATE_RELEASE_TO_REFRESH) {
			footerText.setText(R.string.pull_to_refresh_footer_release_label);
			if (!arrowUp) {
				footerArrow.clearAnimation();
				footerArrow.startAnimation(flipDownAnimation);
			}
			arrowUp = true;
			footerState = STATE_RELEASE_TO_REFRESH;
		} else if (Math.abs(top) < headerHeight + footerHeight) {
			if (arrowUp) {
				footerArrow.clearAnimation();
				footerArrow.startAnimation(flipUpAnimation);
			}
			arrowUp = false;
			footerText.setText(R.string.pull_to_refresh_footer_pull_label);
			footerState = STATE_PULL;
		}
	}

	/**
	 * Applies half the finger movement to the margin and returns the resulting margin. A header
	 * pull cannot bring the margin to or below -headerHeight, and a footer pull cannot bring it to
	 * or above -headerHeight; such moves leave the margin unchanged rather than clamped. E.g. with
	 * headerHeight 150 and a margin of -150, a +40 move sets -130, while a -20 move during a
	 * header pull keeps -150.
	 */
	private int moveHeader(int offsetY) {
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		int top = lp.topMargin;
		float y = top + offsetY * 0.5f;
		if (pullDirection == 1 && y <= -headerHeight) {
			return top;
		} else if (pullDirection == 0 && y >= -headerHeight) {
			return lp.topMargin;
		} else {
			top = (int) y;
			scrollHeaderTo(top, false);
		}
		return top;
	}

	private void addHeaderView() {
		// Refresh show mode 1 uses the alternative header layout with the dip60 height instead of
		// dip50.
		if (AppConfig.getRefreshShowMode() == 1) {
			headerView = inflater.inflate(R.layout.refresh_header_new2, this, false);
			headerHeight = getResources().getDimensionPixelSize(R.dimen.dip60);
		} else {
			headerView = inflater.inflate(R.layout.refresh_header_new, this, false);
			headerHeight = getResources().getDimensionPixelSize(R.dimen.dip50);
		}
		ImageView dzhLoading = (ImageView) headerView.findViewById(R.id.dzhLoading);
		headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		updatedAtText = (TextView) headerView.findViewById(R.id.pull_to_refresh_updated_at);
		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, headerHeight);
		// Hidden by a negative margin equal to its height; every later pull and slide works by
		// changing this margin.
		params.topMargin = -headerHeight;
		addView(headerView, params);
	}

	private int getHeaderTopMargin() {
		LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		return params.topMargin;
	}

	private void updateHeader(int offsetY) {
		int top = moveHeader(offsetY);
		int upPercent = (headerHeight + top - headerHeight / 2) * 100 / (headerHeight + pageSize);
		// Arms the refresh once the margin reaches pageSize (5) pixels or more; e.g. a margin of 5
		// arms it and 4 falls back to pull. The state check makes this switch run once, while the
		// pull branch runs on every move while the header is partly shown, which keeps the
		// last-update text current.
		if ((top - pageSize) >= 0 && headerState != STATE_RELEASE_TO_REFRESH) {
			headerText.setText(R.string.pull_to_refresh_release_label);
			arrowUp = false;
			refreshOnRelease = true;
			headerState = STATE_RELEASE_TO_REFRESH;
		} else if ((top - pageSize) < 0 && top > -headerHeight) {
			arrowUp = true;
			updateLastRefreshText();
			refreshOnRelease = false;
			headerText.setText(R.string.pull_to_refresh_pull_label);
			headerState = STATE_PULL;
		}
	}

	private void updateLastRefreshText() {
		// Whole minutes since lastRefreshTime, which bindChildViews first sets. Under 2 minutes
		// reads as just now, and over 60 as whole hours, so 61 to 119 minutes show 1 hour and
		// exactly 60 shows 60 minutes.
		long diff = new Date().getTime() - lastRefreshTime.getTime();
		long mins = diff / (1000 * 60);
		String ago = "";
		if (mins < 2) {
			ago = "最后更新:刚刚";
		} else if (mins > 60) {
			ago = "最后更新:" + (diff / (1000 * 60 * 60)) + "小时前";
		} else {
			ago = "最后更新:" + mins + "分钟前";
		}
		updatedAtText.setText(ago);
	}

	private void initView() {
		setOrientation(LinearLayout.VERTICAL);
		// Both animations flip the arrow 180 degrees about its centre over 250 ms; setFillAfter
		// keeps the final angle afterwards.
		flipUpAnimation = new RotateAnimation(0f, -180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);
		flipDownAnimation = new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(250);
		flipDownAnimation.setFillAfter(true);
		inflater = LayoutInflater.from(getContext());
		// The constructor runs before the inflated children are added, so the header becomes child
		// 0.
		addHeaderView();
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	private void bindChildViews() {
		int count = getChildCount();
		if (count < 3) {
			throw new IllegalArgumentException("This layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
		}
		// The last child (the footer) is skipped. Each AdapterView or ScrollView found has
		// over-scroll and fading edges turned off. Any other child, including the header at index
		// 0, is stored in contentView, and the last one wins.
		for (int i = 0; i < count - 1; i++) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) view;
                adapterView.setOverScrollMode(OVER_SCROLL_NEVER);
                adapterView.setHorizontalFadingEdgeEnabled(false);
                adapterView.setVerticalFadingEdgeEnabled(false);
			} else if (view instanceof ScrollView) {
				scrollView = (ScrollView) view;
                scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
                scrollView.setHorizontalFadingEdgeEnabled(false);
                scrollView.setVerticalFadingEdgeEnabled(false);
			} else {
				contentView = view;
			}
		}
		// The starting point for the last-update text until a refresh finishes with updateTime
		// true.
		lastRefreshTime = new Date();
	}

	/**
	 * Checks edges in order: AdapterView, then ScrollView, then other content (top only); a check
	 * that does not match falls through to the next. Returns false while either side is refreshing
	 * or both pulls are disabled, and sets pullDirection on success.
	 */
	private boolean canPull(int dir) {
		if (headerState == STATE_REFRESHING || footerState == STATE_REFRESHING) {
			return false;
		}
		if (!footerEnabled && !headerEnabled) {
			return false;
		}
		if (adapterView != null) {
			if (dir > 0) {
				View child = adapterView.getChildAt(0);
				if (child == null) {
					return false;
				} else if (adapterView.getFirstVisiblePosition() == 0 && child.getTop() == 0) {
					pullDirection = 1;
					return true;
				} else {
					int top = child.getTop();
					int padding = adapterView.getPaddingTop();
					// The top edge also counts when the first item is within 8 pixels of the
					// list's top padding.
					if (adapterView.getFirstVisiblePosition() == 0 && Math.abs(top - padding) <= 8) {
						pullDirection = 1;
						return true;
					}
				}
			} else if (dir < 0) {
				View child = adapterView.getChildAt(adapterView.getChildCount() - 1);
				if (child == null) {
					return false;
				}
				// Bottom edge: the last adapter item is visible and its bottom lies within this
				// view's height.
				if (child.getBottom() <= getHeight() && adapterView.getLastVisiblePosition() == adapterView.getCount() - 1) {
					pullDirection = 0;
					return true;
				}
			}
		}
		if (scrollView != null) {
			View child = scrollView.getChildAt(0);
			if (dir > 0 && scrollView.getScrollY() == 0) {
				pullDirection = 1;
				return true;
			} else if (dir < 0 && child.getMeasuredHeight() <= getHeight() + scrollView.getScrollY()) {
				pullDirection = 0;
				return true;
			}
		}
		if (contentView != null) {
			if (dir > 0 && contentView.getScrollY() == 0 && contentView.getTop() >= 0) {
				pullDirection = 1;
				return true;
			}
		}
		return false;
	}

	/**
	 * Called by the owner after a load-more finishes. It snaps the footer away without animation,
	 * restores the arrow and label, and counts the loaded page. E.g. with totalPage 3, the second
	 * finished load raises currentPage from 2 to 3 and sets noMoreData.
	 */
	public void resetFooter() {
		int top = -headerHeight;
		scrollHeaderTo(top, false);
		footerArrow.setVisibility(View.VISIBLE);
		footerArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		footerText.setText(R.string.pull_to_refresh_footer_pull_label);
		footerProgress.setVisibility(View.GONE);
		currentPage++;
		if (currentPage == totalPage) {
			noMoreData = true;
		}
		footerState = STATE_PULL;
	}

	/**
	 * Steps the header margin toward a target once per posted callback, then runs onFinish and
	 * sets the exact target.
	 */
	public class HeaderScroller implements Runnable {
		private int targetMargin;
		private Runnable onFinish;
		private int distance;
		private LayoutParams lp;

		public void start(int targetMargin, LayoutParams lp, Runnable onFinish) {
			this.targetMargin = targetMargin;
			this.onFinish = onFinish;
			this.lp = lp;
			// distance is fixed at start, so every step has the same size. Motion goes only toward
			// smaller margins: if the margin is already at or below the target, the first step
			// fails the top > targetMargin test and the margin snaps straight there.
			distance = lp.topMargin - targetMargin;
			run();
		}

		@Override
		public void run() {
			// 滚动到0时步长为总距离的1/5，否则为1/4
			int xStep = targetMargin == 0 ? (distance / 5) : (distance / 4);
			// A positive distance shorter than the divisor would give a zero step that never ends
			// the loop, so each step moves at least one pixel.
			if (xStep == 0 && distance > 0) {
				xStep = 1;
			}
			// E.g. sliding from 0 to -150: distance 150 gives a step of 37, so the margins run
			// -37, -74, -111, -148. The next value, -185, is not above -150, so onFinish runs and
			// the margin is set to -150.
			int top = lp.topMargin - xStep;
			if (top > targetMargin) {
				lp.topMargin = top;
				headerView.setLayoutParams(lp);
				postDelayed(this, 1);
			} else {
				// onFinish runs before the final margin is applied.
				if (onFinish != null) {
					onFinish.run();
				}
				lp.topMargin = targetMargin;
				headerView.setLayoutParams(lp);
			}
		}
	}

	private void scrollHeaderTo(int top, boolean animate) {
		scrollHeaderTo(top, animate, null);
	}

	private void scrollHeaderTo(int top, boolean animate, Runnable onFinish) {
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		// Cancels any running slide first so that two slides never step the same margin; a
		// cancelled slide's onFinish does not run.
		removeCallbacks(headerScroller);
		if (animate) {
			headerScroller.start(top, lp, onFinish);
		} else {
			lp.topMargin = top;
			headerView.setLayoutParams(lp);
		}
	}

	private void resetHeader(final boolean updateTime) {
		// Slides the header back to hidden. It then restores the pull label, optionally stamps the
		// refresh time, and returns to STATE_PULL so that canPull accepts pulls again.
		scrollHeaderTo(-headerHeight, true, new Runnable() {
			@Override
			public void run() {
				headerText.setText(R.string.pull_to_refresh_pull_label);
				if (updateTime) {
					lastRefreshTime = new Date();
				}
				headerState = STATE_PULL;
			}
		});
	}

	/** 刷新提示文字按界面风格着色：黑色风格浅字，白色风格深字。 */
	public void changeLookFace(com.android.dazhihui.ui.screen.LookFace lookFace) {
		int color = lookFace == com.android.dazhihui.ui.screen.LookFace.WHITE ? 0xff333333 : 0xffcccccc;
		for (TextView text : new TextView[] {headerText, footerText, updatedAtText}) {
			if (text != null) {
				text.setTextColor(color);
			}
		}
	}

	public void stopRefresh(boolean updateTime) {
		// Ends a refresh with the neutral finish label.
		finishRefresh(updateTime, REFRESH_FINISH_NO_TEXT);
	}

	public void setLastPage(boolean lastPage) {
		// Sets the page-based flag directly; true blocks further footer loads.
		this.noMoreData = lastPage;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		this.footerLoadListener = listener;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		this.headerRefreshListener = listener;
	}

	public void setTotalPage(int totalPage) {
		// After finishRefresh resets currentPage to 1, a total of 1 marks the last page at once.
		this.totalPage = totalPage;
		if (currentPage == totalPage) {
			noMoreData = true;
		}
	}

	public interface OnHeaderRefreshListener {
		public void onRefresh(LoadAndRefreshView view);
	}

	public interface OnFooterLoadListener {
		/**
		 * currentPage here is the page to load next (the loaded count + 1), and totalPAge is the
		 * last known total, or -1 if it was never set.
		 */
		public void onLoadMore(LoadAndRefreshView view, int currentPage, int totalPAge);
	}
}

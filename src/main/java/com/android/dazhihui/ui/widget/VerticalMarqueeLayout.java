/*
 * Shows a list of items one at a time in a box one item tall, sliding the next item up from below
 * on a timer. Only two child views are inflated; an ItemBuilder fills them with data, and after
 * each slide the upper view moves to the bottom and both are rebound, so the pair cycles through
 * the list and wraps around. Call setItemBuilder and setData, then initViews, then startMarquee.
 * scrollOffset is shared by measuring, layout and the animator and decides where both views sit,
 * and a click reports the index of the item on top.
 */
package com.android.dazhihui.ui.widget;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class VerticalMarqueeLayout<T> extends ViewGroup {
    /**
     * Full data list, shown in order and wrapping back to index 0 after the last item.
     */
    private List<T> items = new ArrayList<>();
    /**
     * The top view at index 0 and the view waiting below at index 1; it holds a single view when
     * there is only one item.
     */
    private List<View> itemViews = new ArrayList<>(2);
    private int itemLayoutId;
    /**
     * At height / 2 the top view sits flush with the layout; at -height / 2 it has moved a full
     * height up.
     */
    private int scrollOffset;

    /**
     * Set by the last measure; height is the first item's height plus vertical padding.
     */
    private int width, height;

    /**
     * Index into items of the data bound to the top view.
     */
    private int currentIndex;

    private Handler handler = new Handler();

    /**
     * Read by the timer task so it stops re-posting itself once stopMarquee runs.
     */
    private boolean stopped = true;
    /**
     * When true the first slide starts at once; otherwise it waits 2000 ms.
     */
    private boolean firstShow = true;

    private ItemBuilder itemBuilder;
    private OnItemClickListener onItemClickListener;

    public VerticalMarqueeLayout(Context context) {
        super(context);
    }

    public VerticalMarqueeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalMarqueeLayout(Context context, AttributeSet attrs, int
            defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalMarqueeLayout setItemBuilder(ItemBuilder itemBuilder) {
        this.itemBuilder = itemBuilder;
        return this;
    }

    public VerticalMarqueeLayout setOnItemClickListener(OnItemClickListener
                                                                onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * The list is copied, so later changes to data are not seen until setData and initViews are
     * called again.
     */
    public VerticalMarqueeLayout setData(List<T> data, int itemLayout) {
        this.items.clear();
        this.items.addAll(data);
        itemLayoutId = itemLayout;
        return this;
    }

    public void setFirstShow(boolean firstShow){
        this.firstShow = firstShow;
    }

    /**
     * Throws unless an ItemBuilder is set, then rebuilds the children from scratch; with no items
     * it leaves the layout empty.
     */
    public void initViews() {
        if (itemBuilder == null) {
            throw new IllegalStateException("must invoke the " +
                    "method [builder(OnItemBuilder)]");
        }
        itemViews.clear();
        removeAllViews();
        if (items == null || items.size() == 0) {
            return;
        }

        // Binding before adding means bind has already measured the view, so addItemView can size
        // its params from it.
        View view = View.inflate(getContext(), itemLayoutId, null);

        if (itemBuilder != null) itemBuilder.bind(view, items.get(0));
        itemViews.add(view);
        addItemView(view);

        // A second view is needed only when there is something to slide in.
        if (items.size() > 1) {
            view = View.inflate(getContext(), itemLayoutId, null);
            if (itemBuilder != null) itemBuilder.bind(view, items.get(1));
            itemViews.add(view);
            addItemView(view);
        }

        // Setting the same params again requests a new layout pass for the new children.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            setLayoutParams(params);
            invalidate();
        }
        currentIndex = 0;

        // The index is read at click time, so it follows the slides.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(currentIndex);
                }
            }
        });
    }

    private void addItemView(View view) {
        addView(view, new LayoutParams(view.getMeasuredWidth(), view
                .getMeasuredHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are set here only when the bounds change; while scrolling, the animator lays
        // the children out itself.
        if (changed) {
            layoutItems(l + getPaddingLeft(), t + getPaddingTop(), r
                    - getPaddingRight(), b - getPaddingBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (items.size() == 0 || itemViews.size() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Height ignores the spec and comes from the first item: a 40 px item with 5 px
            // padding top and bottom gives 50.
            width = MeasureSpec.getSize(widthMeasureSpec);
            itemViews.get(0).measure(MeasureSpec.makeMeasureSpec(width -
                            getPaddingLeft() - getPaddingRight(),
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = itemViews.get(0).getMeasuredHeight() + getPaddingTop() +
                    getPaddingBottom();
            // Puts both views back at their rest positions for the next layout.
            scrollOffset = height / 2;

            if (itemViews.size() > 1)
                itemViews.get(1).measure(MeasureSpec.makeMeasureSpec(width -
                                getPaddingLeft() - getPaddingRight(),
                                MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    private void layoutItems(int l, int t, int r, int b) {
        if (itemViews.size() == 0) {
            return;
        }
        // With height 50, scrollOffset 25 gives offset 0, placing the top view at t and the next
        // at t + 50; scrollOffset -25 gives offset 50, moving the top view out above and the next
        // into place.
        int offset = height / 2 - scrollOffset;

        itemViews.get(0).layout(l, t - offset, r, b - offset);

        if (itemViews.size() > 1) {
            itemViews.get(1).layout(l, t + height - offset, r, b +
                    height - offset);
        }
    }

    private void animateScroll() {
        ValueAnimator animator;
        // With one item the animator runs from and to the same value, so nothing moves and the end
        // handler returns early.
        if (items.size() == 1) {
            animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofInt("centerY", height / 2, height / 2)).setDuration(200);
        } else {
            animator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofInt("centerY", height / 2, -height / 2)).setDuration(200);
        }

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame lays both children out again at the new offset, inside the padding.
                scrollOffset = (int) valueAnimator.getAnimatedValue("centerY");
                layoutItems(getPaddingLeft(), getPaddingTop(), width -
                        getPaddingRight(), height - getPaddingBottom());
                invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (items.size() <= 1) {
                    return;
                }

                // The old bottom view is now on top; the old top view moves to the end of both the
                // child list and itemViews to become the one waiting below.
                currentIndex++;
                removeViewAt(0);

                View first = itemViews.remove(0);
                itemViews.add(first);

                addItemView(first);

                // Chooses data for the new top and bottom views; with 3 items the pairs go (1,2),
                // then (2,0), then index 3 wraps to 0 giving (0,1).
                if (currentIndex == items.size() - 1) {
                    if (itemBuilder != null) {
                        itemBuilder.bind(itemViews.get(0), items.get
                                (currentIndex));
                        itemBuilder.bind(first, items.get(0));
                    }
                } else if (currentIndex == items.size()) {
                    // The last item was on top, so the list wraps.
                    currentIndex = 0;
                    if (itemBuilder != null) {
                        itemBuilder.bind(itemViews.get(0), items.get
                                (currentIndex));
                        itemBuilder.bind(first, items.get(currentIndex + 1));
                    }
                } else {
                    if (itemBuilder != null) {
                        itemBuilder.bind(itemViews.get(0), items.get
                                (currentIndex));
                        itemBuilder.bind(first, items.get(currentIndex + 1));
                    }
                }
                // Requests a layout after swapping children; scrollOffset stays at -height / 2
                // until the next animation restarts it from height / 2.
                ViewGroup.LayoutParams params = getLayoutParams();
                setLayoutParams(params);
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    public void stopMarquee() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
    }

    public void startMarquee() {
        // Cancels any pending slide first, so repeated calls do not run two timers.
        stopMarquee();
        // Lays the views out at the current scrollOffset before the first slide.
        layoutItems(getPaddingLeft(), getPaddingTop(), width -
                getPaddingRight(), height - getPaddingBottom());
        invalidate();
        if (itemViews.size() > 0) {
            stopped = false;

            if (true) {
                int delay = 0;
                if (!firstShow) {
                    delay = 2000;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateScroll();
                        // Each slide lasts 200 ms, and the next one is posted 3000 ms after this
                        // one starts.
                        if (!stopped) {
                            handler.postDelayed(this, 3000);
                        }
                    }
                },delay );
            }
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public interface OnItemClickListener {
        public void onItemClick(int index);
    }

    /**
     * Because the class is inner and not static, an instance needs an enclosing layout, as in
     * layout.new ItemBuilder(), and it measures with that layout's width and padding.
     */
    public abstract class ItemBuilder {
        public void bind(View oldConvertView, T t) {
            onBindItem(oldConvertView, t);
            // Measuring right after binding, at the content width with unlimited height, makes the
            // view's size match its new data before layout.
            measureItem(oldConvertView);
        }

        private void measureItem(View view) {
            view.measure(MeasureSpec.makeMeasureSpec(width -
                            getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        /**
         * 绑定数据
         *
         * @param itemView 视图
         * @param itemData 数据
         */
        public abstract void onBindItem(View itemView, T itemData);
    }
}

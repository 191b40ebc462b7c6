/*
 * Wraps one pager title view in a FrameLayout and can add a badge view on top of it. After the
 * normal layout pass, the badge is moved so its left edge, and separately its top edge, sit at an
 * anchor from the matching rule plus that rule's offset; an axis with no rule is left alone.
 * Selection and scroll callbacks pass straight through to the inner title, and when
 * autoCancelBadge is set (the default) selecting the title also removes the badge. As a
 * PagerPositionDataProvider it reports the inner title's content left and right shifted by this
 * frame's left, and its top and bottom as the inner title gives them.
 */
package com.android.dazhihui.ui.delegate.model.screen;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.android.dazhihui.ui.widget.magicIndicator.view.IPagerTitleView;
import com.android.dazhihui.ui.widget.magicIndicator.view.PagerPositionDataProvider;

/**
 * 可带角标的标题：包着一个标题视图，角标按 BadgeRule 对齐到标题或其文字的边。
 */
public class BadgePagerTitleView extends FrameLayout implements PagerPositionDataProvider {
    private IPagerTitleView innerPagerTitleView;
    private View badgeView;
    private BadgeRule xBadgeRule;
    private BadgeRule yBadgeRule;
    /**
     * True by default, so the badge is dropped the first time this title is selected.
     */
    private boolean autoCancelBadge = true;

    public BadgePagerTitleView(Context context) {
        super(context);
    }

    public IPagerTitleView getInnerPagerTitleView() {
        return innerPagerTitleView;
    }

    public void setInnerPagerTitleView(IPagerTitleView innerPagerTitleView) {
        // Setting the same inner view returns early so the frame is not rebuilt.
        if (this.innerPagerTitleView == innerPagerTitleView) {
            return;
        }
        this.innerPagerTitleView = innerPagerTitleView;
        // Clearing all children also removes the badge, so the badge is added back after the new
        // title to stay drawn on top. A title that is not a View is still kept for the callbacks,
        // but nothing is shown for it.
        removeAllViews();
        if (innerPagerTitleView instanceof View) {
            addView((View) innerPagerTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        if (badgeView != null) {
            addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public View getBadgeView() {
        return badgeView;
    }

    public void setBadgeView(View badgeView) {
        if (this.badgeView == badgeView) {
            return;
        }
        // The old badge is detached first; passing null just removes it.
        if (this.badgeView != null) {
            removeView(this.badgeView);
        }
        this.badgeView = badgeView;
        if (badgeView != null) {
            // Added last among the children, so it is drawn above the title.
            addView(badgeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setXBadgeRule(BadgeRule rule) {
        this.xBadgeRule = rule;
        // requestLayout makes onLayout run again so the badge is moved by the new rule.
        requestLayout();
    }

    public void setYBadgeRule(BadgeRule rule) {
        this.yBadgeRule = rule;
        requestLayout();
    }

    public void setAutoCancelBadge(boolean autoCancelBadge) {
        this.autoCancelBadge = autoCancelBadge;
    }

    /**
     * Plain edges come from the inner view's position inside this frame. Content edges come from
     * the inner view when it is a provider, and otherwise fall back to the plain edge. Every
     * anchor not listed resolves to the vertical middle, top plus half the height.
     */
    private int anchor(AnchorPosition position, View inner) {
        PagerPositionDataProvider p = inner instanceof PagerPositionDataProvider ? (PagerPositionDataProvider) inner : null;
        switch (position) {
            case LEFT: return inner.getLeft();
            case TOP: return inner.getTop();
            case RIGHT: return inner.getRight();
            case BOTTOM: return inner.getBottom();
            case CONTENT_LEFT: return p != null ? p.getContentLeft() : inner.getLeft();
            case CONTENT_TOP: return p != null ? p.getContentTop() : inner.getTop();
            case CONTENT_RIGHT: return p != null ? p.getContentRight() : inner.getRight();
            case CONTENT_BOTTOM: return p != null ? p.getContentBottom() : inner.getBottom();
            case CENTER_X:
            case LEFT_EDGE_CENTER_X:
            // All three horizontal centre anchors resolve to the same point here; e.g. an inner
            // view at left 10 with width 80 gives 50.
            case RIGHT_EDGE_CENTER_X: return inner.getLeft() + inner.getWidth() / 2;
            default: return inner.getTop() + inner.getHeight() / 2;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Super first places the badge where FrameLayout puts it; the offsets below move it from
        // that spot.
        super.onLayout(changed, left, top, right, bottom);
        if (badgeView == null || !(innerPagerTitleView instanceof View)) {
            return;
        }
        View inner = (View) innerPagerTitleView;
        if (xBadgeRule != null) {
            int x = anchor(xBadgeRule.getAnchor(), inner) + xBadgeRule.getOffset();
            // Offsetting by the difference moves the badge's left edge to x without another layout
            // pass; e.g. anchor RIGHT at 90 with offset -6 and the badge's left at 0 shifts it by
            // 84.
            badgeView.offsetLeftAndRight(x - badgeView.getLeft());
        }
        if (yBadgeRule != null) {
            int y = anchor(yBadgeRule.getAnchor(), inner) + yBadgeRule.getOffset();
            badgeView.offsetTopAndBottom(y - badgeView.getTop());
        }
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onSelected(index, totalCount);
        }
        if (autoCancelBadge) {
            // The badge is not restored on deselect; showing it again needs another setBadgeView
            // call.
            setBadgeView(null);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onDeselected(index, totalCount);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if (innerPagerTitleView != null) {
            innerPagerTitleView.onLeave(index, totalCount, leavePercent, leftToRight);
        }
    }

    /**
     * Null when the inner title is not a provider; the content getters then fall back to this
     * frame's own bounds.
     */
    private PagerPositionDataProvider provider() {
        return innerPagerTitleView instanceof PagerPositionDataProvider ? (PagerPositionDataProvider) innerPagerTitleView : null;
    }

    @Override
    public int getContentLeft() {
        // The inner value is offset by this frame's left to put it in the parent's coordinates;
        // e.g. a frame at 200 with text starting at 12 gives 212.
        return provider() != null ? getLeft() + provider().getContentLeft() : getLeft();
    }

    @Override
    public int getContentTop() {
        // Returned as the inner title reports it, without adding this frame's top.
        return provider() != null ? provider().getContentTop() : getTop();
    }

    @Override
    public int getContentRight() {
        return provider() != null ? getLeft() + provider().getContentRight() : getRight();
    }

    @Override
    public int getContentBottom() {
        return provider() != null ? provider().getContentBottom() : getBottom();
    }
}

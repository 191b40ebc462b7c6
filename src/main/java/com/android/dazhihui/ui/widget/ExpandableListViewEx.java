/*
 * Extends ExpandableListView so that, while the first visible row is a child of an expanded group,
 * a header view is pinned at the top and shows that group. After each dispatchDraw the pinned
 * group is worked out again, and the header is measured, laid out and drawn over the rows.
 * onTouchEvent reads the same pinnedGroup and header height to turn a release inside the header
 * into a click report. Nothing is pinned until setPinnedHeaderView has supplied a header.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

/**
 * An expandable list whose top group stays pinned: while the group of the first visible row is
 * open, the pinned header view shows that group's name at the top; a tap on it reports the group.
 */
public class ExpandableListViewEx extends ExpandableListView {
    /** Told when the pinned header is tapped. */
    public interface OnPinnedHeaderClickListener {
        void onPinnedHeaderClick(ExpandableListViewEx listView, int groupPosition);
    }

    private View pinnedHeader;
    /**
     * -1 means that no group is pinned. The value is recomputed on every draw, so it matches the
     * last frame drawn.
     */
    private int pinnedGroup = -1;
    private OnPinnedHeaderClickListener headerClickListener;

    public ExpandableListViewEx(Context context) {
        super(context);
    }

    public ExpandableListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View header) {
        this.pinnedHeader = header;
        // Requests a layout so that the next pass measures and draws with the new header.
        requestLayout();
    }

    public void setOnPinnedHeaderClickLisenter(OnPinnedHeaderClickListener listener) {
        this.headerClickListener = listener;
    }

    /** The group whose header is pinned now; -1 for none. */
    public int getPinnedGroup() {
        return pinnedGroup;
    }

    private void updatePinnedGroup() {
        // Cleared first so that any early return leaves nothing pinned.
        pinnedGroup = -1;
        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (pinnedHeader == null || adapter == null || getChildCount() == 0) {
            return;
        }
        // Turns the first visible flat position into a packed group/child position. A group row at
        // the top has type GROUP and is not pinned, because the real group header is already on
        // screen.
        long position = getExpandableListPosition(getFirstVisiblePosition());
        int group = getPackedPositionGroup(position);
        if (group >= 0 && group < adapter.getGroupCount() && isGroupExpanded(group)
                && getPackedPositionType(position) == PACKED_POSITION_TYPE_CHILD) {
            pinnedGroup = group;
            // Only a TextView header receives text. The adapter's group view is built without a
            // convertView and cast to TextView, so the group views must be TextViews.
            if (pinnedHeader instanceof TextView) {
                ((TextView) pinnedHeader).setText(String.valueOf(((TextView) adapter.getGroupView(group, true, null, this)).getText()));
            }
            // The width is forced to the list's width and the height is left free, so the header
            // takes its natural height and sits at (0,0).
            int width = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedHeader.measure(width, height);
            pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Computed after the rows are drawn so the header paints on top of them.
        updatePinnedGroup();
        if (pinnedGroup >= 0) {
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only an ACTION_UP whose y falls within the header's measured height counts; other events
        // go to the list. For example, with a 40 px header, a release at y=30 reports pinnedGroup
        // and is consumed.
        if (pinnedGroup >= 0 && ev.getAction() == MotionEvent.ACTION_UP
                && ev.getY() < pinnedHeader.getMeasuredHeight() && headerClickListener != null) {
            headerClickListener.onPinnedHeaderClick(this, pinnedGroup);
            return true;
        }
        return super.onTouchEvent(ev);
    }
}

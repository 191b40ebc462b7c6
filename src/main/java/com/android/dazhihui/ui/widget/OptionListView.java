/*
 * Shows a two-sided, date-grouped table of option rows in an ExpandableListView, with a left and a
 * right header strip whose scroll positions mirror each other. Callers pass header descriptors
 * with setmHeader and group keys with setGroupKeys, which creates one empty child list per key,
 * then each group's rows with updateGroupStocks. refresh recomputes the scroll range, redraws the
 * headers and rebinds rows through the inner OptionListAdapter. Header taps cycle one column's
 * sort state and report that column, and row taps report group, child and side. Every strip,
 * header or row, writes one shared offset and source side, and syncScroll applies them everywhere.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.AppSession;
import com.android.dazhihui.R;
import com.android.dazhihui.ui.model.stock.Stock3202Vo;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.OptionListNewActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OptionListView extends RelativeLayout implements View.OnClickListener{
	/**
	 * Read once, when the class is first loaded, from the length of the session's field-name
	 * array. The initial contentWidth multiplies by it, and updateHeaderViews draws nothing unless
	 * the header list has exactly this many items.
	 */
	private static final int columnCount = AppSession.getInstance().getFieldNames().length;

    // 页面视图元素
    private LinearLayout listContainer;
    /**
     * The inner list that owns the group and child rows. It is looked up in initView, and
     * syncScroll walks its attached children to keep every visible row's strips at the shared
     * offset.
     */
    private ExpandableListView expandableList; 
    /**
     * The two header strips show the same columns from opposite ends. syncScroll keeps one at
     * scrollOffset and the other at maxScrollOffset minus scrollOffset, so dragging one strip
     * moves the other the opposite way.
     */
    MyHorizontalScrollView leftHeaderScroll;
    MyHorizontalScrollView rightHeaderScroll;
    /**
     * Edge hints for the strips. initView starts with leftArrow and rightArrow2 hidden. On each
     * sync, syncScroll shows all four and then hides one pair when the shared offset sits exactly
     * at 0 or at maxScrollOffset.
     */
    ImageView leftArrow;
    ImageView rightArrow;
    ImageView leftArrow2;
    ImageView rightArrow2;
    /**
     * Header label coloured by setHeaderTextColor. Each row has its own label of the same kind in
     * ChildViewHolder, filled from Stock3202Vo.getXqj().
     */
    private TextView xqjText;
    private View dividerLine2;
    
    // 表格相关视图引用
    private TextView leftHeaderText1,rightHeaderText1;
    private TextView leftHeaderText2,rightHeaderText2;
    private TextView leftHeaderText3,rightHeaderText3;
    private TextView leftHeaderText4,rightHeaderText4;
    private TextView leftHeaderText5,rightHeaderText5;
    private TextView leftHeaderText6,rightHeaderText6;
    private TextView leftHeaderText7,rightHeaderText7;
    private TextView leftHeaderText8,rightHeaderText8;
    private TextView leftHeaderText9,rightHeaderText9;
    private TextView leftHeaderText10,rightHeaderText10;
    private TextView leftHeaderText11,rightHeaderText11;
    private TextView leftHeaderText12,rightHeaderText12;
    private TextView leftHeaderText13,rightHeaderText13;
    private TextView leftHeaderText14,rightHeaderText14;
    private TextView leftHeaderText15,rightHeaderText15;
    private TextView leftHeaderText16,rightHeaderText16;
    private TextView leftHeaderText17,rightHeaderText17;
    private TextView leftHeaderText18,rightHeaderText18;
    private TextView leftHeaderText19,rightHeaderText19;
    private TextView leftHeaderText20,rightHeaderText20;
    private TextView leftHeaderText21,rightHeaderText21;
    private TextView leftHeaderText22,rightHeaderText22;
    private TextView leftHeaderText23,rightHeaderText23;

    /**
     * Sort-arrow icons kept only for the fifteen slots that updateHeaderViews maps to header
     * items. bindViews looks up the icons of the other slots into locals that are dropped when it
     * returns.
     */
    private ImageView leftHeaderIcon1,rightHeaderIcon1;
    private ImageView leftHeaderIcon2,rightHeaderIcon2;
    private ImageView leftHeaderIcon3,rightHeaderIcon3;
    private ImageView leftHeaderIcon4,rightHeaderIcon4;
    private ImageView leftHeaderIcon5,rightHeaderIcon5;
    private ImageView leftHeaderIcon6,rightHeaderIcon6;
    private ImageView leftHeaderIcon9,rightHeaderIcon9;
    private ImageView leftHeaderIcon11,rightHeaderIcon11;
    private ImageView leftHeaderIcon12,rightHeaderIcon12;
    private ImageView leftHeaderIcon13,rightHeaderIcon13;
    private ImageView leftHeaderIcon14,rightHeaderIcon14;
    private ImageView leftHeaderIcon16,rightHeaderIcon16;
    private ImageView leftHeaderIcon18,rightHeaderIcon18;
    private ImageView leftHeaderIcon19,rightHeaderIcon19;
    private ImageView leftHeaderIcon20,rightHeaderIcon20;
    
    /**
     * Clickable header cells for slots 1 to 23 on both sides. Each one has this view as its click
     * listener, and onClick turns the clicked view's id into a header item index.
     */
    private View leftItemRow1,rightItemRow1;
    private View leftItemRow2,rightItemRow2;
    private View leftItemRow3,rightItemRow3;
    private View leftItemRow4,rightItemRow4;
    private View leftItemRow5,rightItemRow5;
    private View leftItemRow6,rightItemRow6;
    private View leftItemRow7,rightItemRow7;
    private View leftItemRow8,rightItemRow8;
    private View leftItemRow9,rightItemRow9;
    private View leftItemRow10,rightItemRow10;
    private View leftItemRow11,rightItemRow11;
    private View leftItemRow12,rightItemRow12;
    private View leftItemRow13,rightItemRow13;
    private View leftItemRow14,rightItemRow14;
    private View leftItemRow15,rightItemRow15;
    private View leftItemRow16,rightItemRow16;
    private View leftItemRow17,rightItemRow17;
    private View leftItemRow18,rightItemRow18;
    private View leftItemRow19,rightItemRow19;
    private View leftItemRow20,rightItemRow20;
    private View leftItemRow21,rightItemRow21;
    private View leftItemRow22,rightItemRow22;
    private View leftItemRow23,rightItemRow23;
  
    // 数据管理
    private List<HeaderItem> headerItems;
    /**
     * Group keys, read in getGroupView as yyyyMMdd dates. The adapter holds this same list object,
     * so setGroupKeys clears and refills it and never replaces it.
     */
    private List<Integer> faList;
    /**
     * One child list per group key, at the same index as the key in faList. updateGroupStocks
     * refills one entry in place, so the adapter keeps seeing the same inner list objects.
     */
    private List<List<Stock3202Vo>> chList;
    private OptionListAdapter adapter;
    /**
     * Created in initView on the constructing thread's looper. It defers the first header scroll,
     * each syncScroll and each row's scroll alignment until the current layout pass or scroll
     * callback has finished.
     */
    Handler handler;
    
    
    private Context context;

    /**
     * Pixel width of the default display, read once in initView. Both refresh and the constructor
     * use it in the maxScrollOffset formula.
     */
    int screenWidth;
    
    // 滚动相关
    private int scrollOffset = 0;
   
   /**
    * Total pixel width of the scrollable columns, at one dip75 dimension per column. This field
    * initializer can call getResources() because it runs after the RelativeLayout super
    * constructor has set the context. For example, if dip75 resolves to 150 px and there are 15
    * columns, the width is 2250.
    */
   private int contentWidth = getResources().getDimensionPixelOffset(R.dimen.dip75) * columnCount;  // 初始值，refresh() 中会重新赋值
    /**
     * Equal to contentWidth minus half of (screenWidth minus dip75). Continuing the example on a
     * 1080 px screen: (1080 - 150) / 2 = 465, so 2250 - 465 = 1785. An offset of 600 on one strip
     * then places the mirrored strip at 1185.
     */
    private int maxScrollOffset = 0;
    /**
     * Written together with scrollOffset by whichever scroll listener fired last. The runnables in
     * syncScroll and getChildView read both fields when they run, not when they are queued, so
     * each one applies the newest pair.
     */
    private int scrollSource = 0; // 0:左, 1:右
    
    /**
     * Decoded once in initView. flippedArrow is this bitmap turned 180 degrees, and initView gives
     * it to both left arrows.
     */
    private Bitmap arrowBitmap = null;
    private Bitmap flippedArrow = null;
    
  

  /**
   * Used to parse both the group keys and todayString in getGroupView's day count. Its pattern
   * must match the eight-digit keys passed to setGroupKeys.
   */
  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

  /**
   * Fixed when the view is constructed. Group titles therefore count days from that day, even if
   * the view stays on screen past it.
   */
  String todayString = dateFormat.format(new Date());
    
    /**
     * These two listener objects are set on the header strips and, in getChildView and syncScroll,
     * on every row's strips as well. A drag on any row therefore drives the same sync as a drag on
     * a header.
     */
    MyHorizontalScrollView.ScrollViewListener headerLeftScrollListener;
    MyHorizontalScrollView.ScrollViewListener headerRightScrollListener;
    
    /**
     * May stay null, in which case row taps are dropped. It receives the group position, the child
     * position and a flag for the side that was tapped.
     */
    OptionListNewActivity.OnChildItemClickListener childClickListener;
    /**
     * Must be set for header taps to do anything, because onClick returns before it touches any
     * sort state when this is null.
     */
    OptionListNewActivity.OnHeaderItemClickListener headerClickListener;
    
    public void setOnChrildClickListener(OptionListNewActivity.OnChildItemClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }
    
    public void setmOnHeaderChrildClickListener(OptionListNewActivity.OnHeaderItemClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }
    
    /**
     * Passes the listener through to the inner list. expandableList is assigned in initView, which
     * every constructor runs, so it is null here only if the inflated layout has no view with that
     * id.
     */
    public void setOnGroupClickListener(ExpandableListView.OnGroupClickListener o) {
    	if(expandableList != null) {
    		expandableList.setOnGroupClickListener(o);
    	}
    }
    
    /**
     * Returns the live list, not a copy. Changing items through it takes effect on the next
     * refresh or updateHeaderViews call.
     */
    public List<HeaderItem> getmHeader() {
		return headerItems;
	}

	/**
	 * Stores the caller's list without copying it. onClick mutates sortState on these same objects
	 * and updateHeaderViews reads them, but nothing is redrawn until refresh or updateHeaderViews
	 * is called.
	 */
	public void setmHeader(List<HeaderItem> mHeader) {
		this.headerItems = mHeader;
	}

	// 事件监听
    @Override
    public void onClick(View v) {
        // With no header listener, the tap is ignored entirely: no sort state is cycled and
        // nothing is redrawn.
        if (headerClickListener == null) return;
        
        // Cell ids map to header item indexes as follows: slots 1 to 6 go to items 0 to 5, slot 9
        // to item 6, slots 11 to 14 to items 7 to 10, slot 16 to item 11, and slots 18 to 20 to
        // items 12 to 14. Taps on slots 7, 8, 10, 15, 17 and 21 to 23 match no branch and do
        // nothing.
        int id = v.getId();
        // A left cell cycles 0 to 1, 1 to 2, and any other value (2, or 3 or 4 left by the right
        // cell) back to 1. Only sortable items react. A non-sortable item is neither reset nor
        // reported.
        if (id == R.id.option_list_left_item_1) {
                // 表头点击排序
                if (headerItems.get(0).sortable) {
                    // 重置其他列的排序状态
                    resetOtherSortStates(0);
                    
                    // 更新当前列的排序状态
                    if (headerItems.get(0).sortState == 0) {
                        // All other columns have just been set to 0, so at most one column holds a
                        // non-zero state and at most one arrow shows after the redraw.
                        headerItems.get(0).sortState = 1;
                    } else if (headerItems.get(0).sortState == 1) {
                        headerItems.get(0).sortState = 2;
                    } else {
                        headerItems.get(0).sortState = 1;
                    }
                    
                    // refresh redraws the arrows from the new state before the listener runs. The
                    // listener gets the same HeaderItem object, so its sortState tells which side
                    // was tapped and which step of the cycle was reached.
                    refresh();
                    headerClickListener.onHeaderItemClick(headerItems.get(0));
                }
        } else if (id == R.id.option_list_right_item_1) {
                // A right cell cycles through 3 and 4: 0 to 3, 3 to 4, and anything else to 3.
                // Example: two right taps give 3 and then 4. A left tap on the same column then
                // sees 4, falls to the else branch and sets 1.
                if (headerItems.get(0).sortable) {
                    resetOtherSortStates(0);
                    
                    if (headerItems.get(0).sortState == 0) {
                        headerItems.get(0).sortState = 3;
                    } else if (headerItems.get(0).sortState == 3) {
                        headerItems.get(0).sortState = 4;
                    } else {
                        headerItems.get(0).sortState = 3;
                    }
                    
                    refresh();
                    headerClickListener.onHeaderItemClick(headerItems.get(0));
                }
        } else if (id == R.id.option_list_left_item_2) {
                // 表头点击排序
                if (headerItems.get(1).sortable) {
                    // Same cycle as item 0, applied to item 1 (slot 2). Each branch repeats the
                    // reset, the cycle, the redraw and the report with its own index.
                    resetOtherSortStates(1);
                    
                    if (headerItems.get(1).sortState == 0) {
                        headerItems.get(1).sortState = 1;
                    } else if (headerItems.get(1).sortState == 1) {
                        headerItems.get(1).sortState = 2;
                    } else {
                        headerItems.get(1).sortState = 1;
                    }
                    
                    refresh();
                    headerClickListener.onHeaderItemClick(headerItems.get(1));
                }
        } else if (id == R.id.option_list_right_item_2) {
                if (headerItems.get(1).sortable) {
                    resetOtherSortStates(1);
                    
                    if (headerItems.get(1).sortState == 0) {
                        headerItems.get(1).sortState = 3;
                    } else if (headerItems.get(1).sortState == 3) {
                        headerItems.get(1).sortState = 4;
                    } else {
                        headerItems.get(1).sortState = 3;
                    }
                    
                    refresh();
                    headerClickListener.onHeaderItemClick(headerItems.get(1));
                }
        } else if (id == R.id.option_list_left_item_3) {
                // 表头点击排序
                if (headerItems.get(2).sortable) {
                    resetOtherSortStates(2);
                    
                    if (headerItems.get(2).sortState == 0) {
                        headerItems.get(2).sortState = 1;
                    } else if (headerItems.get(2).sortState == 1) {
                        headerItems.get(2).sortState = 2;
                    } else {
                        headerItems.get(2).sortState = 1;
                    }
                    
                    refresh();
                    headerClickListener.onHeaderItemClick(headerItems.get(2));
                }
        } else if (id == R.id.option_list_right_item_3) {
                if (headerItems.get(2).sortable) {
                    resetOtherSortStates(2);
                    
                    if (headerItems.get(2).sortState == 0) {
                        headerItems.get(2).sortState = 3;
                    } else if (headerItems.get(2).sortState == 3) {
                        headerItems.get(2).sortState = 4;
                    } else {
                        headerItems.get(2).sortState = 3;
                    }
                    
                    refresh();
                    headerClickListener.onHeaderItemClick(headerItems.get(2));
                }
        } else if (id == R.id.option_list_left_item_4) {
                // 表头点击排序
                if (headerItems.get(3).sortable) {
                    resetOtherSortStates(3);
                    
                    if (headerItems.get(3).sortState == 0) {
                        headerItems.get(3).sortState = 1;
                    } else if (headerItems.get(3).sortState == 1) {
                        headerItems.get(3).sortState = 2;
                    } else {
                        headerItems.get(3).sortState = 1;
                    }
                    
                    refresh();
                    headerClickListener.onHeaderItemClick(headerItems.get(3));
                }
        } else if (id == R.id.option_list_right_item_4) {
                if (headerItems.get(3).sortable) {
                    resetOtherSortStates(3);
                    
                    if (headerItems.get(3).sortState == 0) {
                        headerItems.get(3).sortState = 3;
                    } else if (headerItems.get(3).sortState == 3) {
                        headerItems.get(3).sortState = 4;
                    } else {
                        headerItems.get(3).sortState = 3;
                    }
                    
                    refresh();
                    headerClickListener.onHeaderItemClick(headerItems.get(3));
                }
        } else if (id == R.id.option_list_left_item_5) {
                // 表头点击排序
                if (headerItems.get(4).sortable) {
                    resetOtherSortStates(4);
                    
                    if (headerItems.get(4).sortState == 0) {
                        headerItems.get(4).sortState = 1;
                    } else if (headerItems.get(4).sortState == 1) {
                        headerItems.get(4).sortState = 2;
                    } else {
                        headerItems.get(4).sortState = 1;
                    }
                    
                    refresh();
                    headerClickListener.onHeaderItemClick(headerItems.get(4));
                }
        } else if (id == R.id.option_list_right_item_5) {
                if (headerItems.get(4).sortable) {
                    resetOtherSortStates(4);
                    
                    if (headerItems.get(4).sortState == 0) {
                        headerItems.get(4).sortState = 3;
                    } else if (headerItems.get(4).sortState == 3) {
                        headerItems.get(4).sortState = 4;
                    } else {
                        headerItems.get(4).sortState = 3;
                    }
                    
                    refresh();
                    headerClickListener.onHeaderItemClick(headerItems.get(4));
                }
        } else if (id == R.id.option_list_left_item_6) {
                // 表头点击排序
                if (headerItems.get(5).sortable) {
                    resetOtherSortStates(5);
                    
                    if (headerItems.get(5).sortState == 0) {
                        headerItems.get(5).sortState = 1;
                    } else if (headerItems.get(5).sortState == 1) {
                        headerItems.get(5).sortState = 2;
                    } else {
                        headerItems.get(5).sortState = 1;
                    }
                    
                    // From item 5 onward, the listener is called before refresh. The state is
                    // already updated in both orders, so the listener sees the new value, but the
                    // arrows are redrawn only after the listener returns.
                    headerClickListener.onHeaderItemClick(headerItems.get(5));
                    refresh();
                }
        } else if (id == R.id.option_list_right_item_6) {
                if (headerItems.get(5).sortable) {
                    resetOtherSortStates(5);
                    
                    if (headerItems.get(5).sortState == 0) {
                        headerItems.get(5).sortState = 3;
                    } else if (headerItems.get(5).sortState == 3) {
                        headerItems.get(5).sortState = 4;
                    } else {
                        headerItems.get(5).sortState = 3;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(5));
                    refresh();
                }
        } else if (id == R.id.option_list_left_item_9) {
                // 表头点击排序
                if (headerItems.get(6).sortable) {
                    // Header item 6 belongs to layout slot 9. The slot numbers skip 7 and 8 here,
                    // in updateHeaderViews and in updateColumnVisibility, and these three mappings
                    // must stay in step.
                    resetOtherSortStates(6);
                    
                    if (headerItems.get(6).sortState == 0) {
                        headerItems.get(6).sortState = 1;
                    } else if (headerItems.get(6).sortState == 1) {
                        headerItems.get(6).sortState = 2;
                    } else {
                        headerItems.get(6).sortState = 1;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(6));
                    refresh();
                }
        } else if (id == R.id.option_list_right_item_9) {
                if (headerItems.get(6).sortable) {
                    resetOtherSortStates(6);
                    
                    if (headerItems.get(6).sortState == 0) {
                        headerItems.get(6).sortState = 3;
                    } else if (headerItems.get(6).sortState == 3) {
                        headerItems.get(6).sortState = 4;
                    } else {
                        headerItems.get(6).sortState = 3;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(6));
                    refresh();
                }
        } else if (id == R.id.option_list_left_item_11) {
                // 表头点击排序
                if (headerItems.get(7).sortable) {
                    // Item 7 belongs to slot 11, with slot 10 skipped.
                    resetOtherSortStates(7);
                    
                    if (headerItems.get(7).sortState == 0) {
                        headerItems.get(7).sortState = 1;
                    } else if (headerItems.get(7).sortState == 1) {
                        headerItems.get(7).sortState = 2;
                    } else {
                        headerItems.get(7).sortState = 1;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(7));
                    refresh();
                }
        } else if (id == R.id.option_list_right_item_11) {
                if (headerItems.get(7).sortable) {
                    resetOtherSortStates(7);
                    
                    if (headerItems.get(7).sortState == 0) {
                        headerItems.get(7).sortState = 3;
                    } else if (headerItems.get(7).sortState == 3) {
                        headerItems.get(7).sortState = 4;
                    } else {
                        headerItems.get(7).sortState = 3;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(7));
                    refresh();
                }
        } else if (id == R.id.option_list_left_item_12) {
                // 表头点击排序
                if (headerItems.get(8).sortable) {
                    resetOtherSortStates(8);
                    
                    if (headerItems.get(8).sortState == 0) {
                        headerItems.get(8).sortState = 1;
                    } else if (headerItems.get(8).sortState == 1) {
                        headerItems.get(8).sortState = 2;
                    } else {
                        headerItems.get(8).sortState = 1;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(8));
                    refresh();
                }
        } else if (id == R.id.option_list_right_item_12) {
                if (headerItems.get(8).sortable) {
                    resetOtherSortStates(8);
                    
                    if (headerItems.get(8).sortState == 0) {
                        headerItems.get(8).sortState = 3;
                    } else if (headerItems.get(8).sortState == 3) {
                        headerItems.get(8).sortState = 4;
                    } else {
                        headerItems.get(8).sortState = 3;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(8));
                    refresh();
                }
        } else if (id == R.id.option_list_left_item_13) {
                // 表头点击排序
                if (headerItems.get(9).sortable) {
                    resetOtherSortStates(9);
                    
                    if (headerItems.get(9).sortState == 0) {
                        headerItems.get(9).sortState = 1;
                    } else if (headerItems.get(9).sortState == 1) {
                        headerItems.get(9).sortState = 2;
                    } else {
                        headerItems.get(9).sortState = 1;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(9));
                    refresh();
                }
        } else if (id == R.id.option_list_right_item_13) {
                if (headerItems.get(9).sortable) {
                    resetOtherSortStates(9);
                    
                    if (headerItems.get(9).sortState == 0) {
                        headerItems.get(9).sortState = 3;
                    } else if (headerItems.get(9).sortState == 3) {
                        headerItems.get(9).sortState = 4;
                    } else {
                        headerItems.get(9).sortState = 3;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(9));
                    refresh();
                }
        } else if (id == R.id.option_list_left_item_14) {
                // 表头点击排序
                if (headerItems.get(10).sortable) {
                    resetOtherSortStates(10);
                    
                    if (headerItems.get(10).sortState == 0) {
                        headerItems.get(10).sortState = 1;
                    } else if (headerItems.get(10).sortState == 1) {
                        headerItems.get(10).sortState = 2;
                    } else {
                        headerItems.get(10).sortState = 1;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(10));
                    refresh();
                }
        } else if (id == R.id.option_list_right_item_14) {
                if (headerItems.get(10).sortable) {
                    resetOtherSortStates(10);
                    
                    if (headerItems.get(10).sortState == 0) {
                        headerItems.get(10).sortState = 3;
                    } else if (headerItems.get(10).sortState == 3) {
                        headerItems.get(10).sortState = 4;
                    } else {
                        headerItems.get(10).sortState = 3;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(10));
                    refresh();
                }
        } else if (id == R.id.option_list_left_item_16) {
                // 表头点击排序
                if (headerItems.get(11).sortable) {
                    // Item 11 belongs to slot 16, with slot 15 skipped.
                    resetOtherSortStates(11);
                    
                    if (headerItems.get(11).sortState == 0) {
                        headerItems.get(11).sortState = 1;
                    } else if (headerItems.get(11).sortState == 1) {
                        headerItems.get(11).sortState = 2;
                    } else {
                        headerItems.get(11).sortState = 1;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(11));
                    refresh();
                }
        } else if (id == R.id.option_list_right_item_16) {
                if (headerItems.get(11).sortable) {
                    resetOtherSortStates(11);
                    
                    if (headerItems.get(11).sortState == 0) {
                        headerItems.get(11).sortState = 3;
                    } else if (headerItems.get(11).sortState == 3) {
                        headerItems.get(11).sortState = 4;
                    } else {
                        headerItems.get(11).sortState = 3;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(11));
                    refresh();
                }
        } else if (id == R.id.option_list_left_item_18) {
                // 表头点击排序
                if (headerItems.get(12).sortable) {
                    // Item 12 belongs to slot 18, with slot 17 skipped.
                    resetOtherSortStates(12);
                    
                    if (headerItems.get(12).sortState == 0) {
                        headerItems.get(12).sortState = 1;
                    } else if (headerItems.get(12).sortState == 1) {
                        headerItems.get(12).sortState = 2;
                    } else {
                        headerItems.get(12).sortState = 1;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(12));
                    refresh();
                }
        } else if (id == R.id.option_list_right_item_18) {
                if (headerItems.get(12).sortable) {
                    resetOtherSortStates(12);
                    
                    if (headerItems.get(12).sortState == 0) {
                        headerItems.get(12).sortState = 3;
                    } else if (headerItems.get(12).sortState == 3) {
                        headerItems.get(12).sortState = 4;
                    } else {
                        headerItems.get(12).sortState = 3;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(12));
                    refresh();
                }
        } else if (id == R.id.option_list_left_item_19) {
                // 表头点击排序
                if (headerItems.get(13).sortable) {
                    resetOtherSortStates(13);
                    
                    if (headerItems.get(13).sortState == 0) {
                        headerItems.get(13).sortState = 1;
                    } else if (headerItems.get(13).sortState == 1) {
                        headerItems.get(13).sortState = 2;
                    } else {
                        headerItems.get(13).sortState = 1;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(13));
                    refresh();
                }
        } else if (id == R.id.option_list_right_item_19) {
                if (headerItems.get(13).sortable) {
                    resetOtherSortStates(13);
                    
                    if (headerItems.get(13).sortState == 0) {
                        headerItems.get(13).sortState = 3;
                    } else if (headerItems.get(13).sortState == 3) {
                        headerItems.get(13).sortState = 4;
                    } else {
                        headerItems.get(13).sortState = 3;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(13));
                    refresh();
                }
        } else if (id == R.id.option_list_left_item_20) {
                // 表头点击排序
                if (headerItems.get(14).sortable) {
                    // Item 14, in slot 20, is the highest index onClick touches. Slots 21 to 23
                    // have no branch.
                    resetOtherSortStates(14);
                    
                    if (headerItems.get(14).sortState == 0) {
                        headerItems.get(14).sortState = 1;
                    } else if (headerItems.get(14).sortState == 1) {
                        headerItems.get(14).sortState = 2;
                    } else {
                        headerItems.get(14).sortState = 1;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(14));
                    refresh();
                }
        } else if (id == R.id.option_list_right_item_20) {
                if (headerItems.get(14).sortable) {
                    resetOtherSortStates(14);
                    
                    if (headerItems.get(14).sortState == 0) {
                        headerItems.get(14).sortState = 3;
                    } else if (headerItems.get(14).sortState == 3) {
                        headerItems.get(14).sortState = 4;
                    } else {
                        headerItems.get(14).sortState = 3;
                    }
                    
                    headerClickListener.onHeaderItemClick(headerItems.get(14));
                    refresh();
                }
        }
    }
  
    /**
     * 构造方法
     * @param context 上下文
     */
    public OptionListView(Context context) {
        super(context);
        // Every constructor delegates to initView, so the inflated content, listeners and adapter
        // exist whether the view is created in code or from XML.
        initView(context);
    }
    
    /**
     * 构造方法
     */
    public OptionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    /**
     * 构造方法
     */
    public OptionListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    
    /**
     * 绑定视图项
     */
    private void bindViews() {
        // 右表头项
        rightItemRow1 = findViewById(R.id.option_list_right_item_1);
        // Looks up the 23 header cells, texts and icons on each side of the inflated layout and
        // registers this view as the click listener of every cell. No result is null-checked, so
        // ids 1 to 23 must exist on both sides or a setOnClickListener call below throws.
        rightItemRow2 = findViewById(R.id.option_list_right_item_2);
        rightItemRow3 = findViewById(R.id.option_list_right_item_3);
        rightItemRow4 = findViewById(R.id.option_list_right_item_4);
        rightItemRow5 = findViewById(R.id.option_list_right_item_5);
        rightItemRow6 = findViewById(R.id.option_list_right_item_6);
        rightItemRow7 = findViewById(R.id.option_list_right_item_7);
        rightItemRow8 = findViewById(R.id.option_list_right_item_8);
        rightItemRow9 = findViewById(R.id.option_list_right_item_9);
        rightItemRow10 = findViewById(R.id.option_list_right_item_10);
        rightItemRow11 = findViewById(R.id.option_list_right_item_11);
        rightItemRow12 = findViewById(R.id.option_list_right_item_12);
        rightItemRow13 = findViewById(R.id.option_list_right_item_13);
        rightItemRow14 = findViewById(R.id.option_list_right_item_14);
        rightItemRow15 = findViewById(R.id.option_list_right_item_15);
        rightItemRow16 = findViewById(R.id.option_list_right_item_16);
        rightItemRow17 = findViewById(R.id.option_list_right_item_17);
        rightItemRow18 = findViewById(R.id.option_list_right_item_18);
        rightItemRow19 = findViewById(R.id.option_list_right_item_19);
        rightItemRow20 = findViewById(R.id.option_list_right_item_20);
        rightItemRow21 = findViewById(R.id.option_list_right_item_21);
        rightItemRow22 = findViewById(R.id.option_list_right_item_22);
        rightItemRow23 = findViewById(R.id.option_list_right_item_23);
        
        // 右表头文本
        rightHeaderText1 = (TextView) findViewById(R.id.header_right_tv_1);
        rightHeaderText2 = (TextView) findViewById(R.id.header_right_tv_2);
        rightHeaderText3 = (TextView) findViewById(R.id.header_right_tv_3);
        rightHeaderText4 = (TextView) findViewById(R.id.header_right_tv_4);
        rightHeaderText5 = (TextView) findViewById(R.id.header_right_tv_5);
        rightHeaderText6 = (TextView) findViewById(R.id.header_right_tv_6);
        rightHeaderText7 = (TextView) findViewById(R.id.header_right_tv_7);
        rightHeaderText8 = (TextView) findViewById(R.id.header_right_tv_8);
        rightHeaderText9 = (TextView) findViewById(R.id.header_right_tv_9);
        rightHeaderText10 = (TextView) findViewById(R.id.header_right_tv_10);
        rightHeaderText11 = (TextView) findViewById(R.id.header_right_tv_11);
        rightHeaderText12 = (TextView) findViewById(R.id.header_right_tv_12);
        rightHeaderText13 = (TextView) findViewById(R.id.header_right_tv_13);
        rightHeaderText14 = (TextView) findViewById(R.id.header_right_tv_14);
        rightHeaderText15 = (TextView) findViewById(R.id.header_right_tv_15);
        rightHeaderText16 = (TextView) findViewById(R.id.header_right_tv_16);
        rightHeaderText17 = (TextView) findViewById(R.id.header_right_tv_17);
        rightHeaderText18 = (TextView) findViewById(R.id.header_right_tv_18);
        rightHeaderText19 = (TextView) findViewById(R.id.header_right_tv_19);
        rightHeaderText20 = (TextView) findViewById(R.id.header_right_tv_20);
        rightHeaderText21 = (TextView) findViewById(R.id.header_right_tv_21);
        rightHeaderText22 = (TextView) findViewById(R.id.header_right_tv_22);
        rightHeaderText23 = (TextView) findViewById(R.id.header_right_tv_23);
        
        // 右表头箭头图标
        rightHeaderIcon1 = (ImageView) findViewById(R.id.header_right_iv_1);
        rightHeaderIcon2 = (ImageView) findViewById(R.id.header_right_iv_2);
        rightHeaderIcon3 = (ImageView) findViewById(R.id.header_right_iv_3);
        rightHeaderIcon4 = (ImageView) findViewById(R.id.header_right_iv_4);
        rightHeaderIcon5 = (ImageView) findViewById(R.id.header_right_iv_5);
        rightHeaderIcon6 = (ImageView) findViewById(R.id.header_right_iv_6);
        // Icons for slots that updateHeaderViews never maps (7, 8, 10, 15, 17 and 21 to 23) go
        // into locals that are discarded when this method returns.
        ImageView rightHeaderIcon7 = (ImageView) findViewById(R.id.header_right_iv_7);
        ImageView rightHeaderIcon8 = (ImageView) findViewById(R.id.header_right_iv_8);
        rightHeaderIcon9 = (ImageView) findViewById(R.id.header_right_iv_9);
        ImageView rightHeaderIcon10 = (ImageView) findViewById(R.id.header_right_iv_10);
        rightHeaderIcon11 = (ImageView) findViewById(R.id.header_right_iv_11);
        rightHeaderIcon12 = (ImageView) findViewById(R.id.header_right_iv_12);
        rightHeaderIcon13 = (ImageView) findViewById(R.id.header_right_iv_13);
        rightHeaderIcon14 = (ImageView) findViewById(R.id.header_right_iv_14);
        ImageView rightHeaderIcon15 = (ImageView) findViewById(R.id.header_right_iv_15);
        rightHeaderIcon16 = (ImageView) findViewById(R.id.header_right_iv_16);
        ImageView rightHeaderIcon17 = (ImageView) findViewById(R.id.header_right_iv_17);
        rightHeaderIcon18 = (ImageView) findViewById(R.id.header_right_iv_18);
        rightHeaderIcon19 = (ImageView) findViewById(R.id.header_right_iv_19);
        rightHeaderIcon20 = (ImageView) findViewById(R.id.header_right_iv_20);
        ImageView rightHeaderIcon21 = (ImageView) findViewById(R.id.header_right_iv_21);
        ImageView rightHeaderIcon22 = (ImageView) findViewById(R.id.header_right_iv_22);
        ImageView rightHeaderIcon23 = (ImageView) findViewById(R.id.header_right_iv_23);
        
        // 设置点击监听器
        rightItemRow1.setOnClickListener(this);
        // All 23 cells on this side get this view as their listener, although onClick acts only on
        // the fifteen mapped slots.
        rightItemRow2.setOnClickListener(this);
        rightItemRow3.setOnClickListener(this);
        rightItemRow4.setOnClickListener(this);
        rightItemRow5.setOnClickListener(this);
        rightItemRow6.setOnClickListener(this);
        rightItemRow7.setOnClickListener(this);
        rightItemRow8.setOnClickListener(this);
        rightItemRow9.setOnClickListener(this);
        rightItemRow10.setOnClickListener(this);
        rightItemRow11.setOnClickListener(this);
        rightItemRow12.setOnClickListener(this);
        rightItemRow13.setOnClickListener(this);
        rightItemRow14.setOnClickListener(this);
        rightItemRow15.setOnClickListener(this);
        rightItemRow16.setOnClickListener(this);
        rightItemRow17.setOnClickListener(this);
        rightItemRow18.setOnClickListener(this);
        rightItemRow19.setOnClickListener(this);
        rightItemRow20.setOnClickListener(this);
        rightItemRow21.setOnClickListener(this);
        rightItemRow22.setOnClickListener(this);
        rightItemRow23.setOnClickListener(this);
        
        // 左表头项
        leftItemRow1 = findViewById(R.id.option_list_left_item_1);
        leftItemRow2 = findViewById(R.id.option_list_left_item_2);
        leftItemRow3 = findViewById(R.id.option_list_left_item_3);
        leftItemRow4 = findViewById(R.id.option_list_left_item_4);
        leftItemRow5 = findViewById(R.id.option_list_left_item_5);
        leftItemRow6 = findViewById(R.id.option_list_left_item_6);
        leftItemRow7 = findViewById(R.id.option_list_left_item_7);
        leftItemRow8 = findViewById(R.id.option_list_left_item_8);
        leftItemRow9 = findViewById(R.id.option_list_left_item_9);
        leftItemRow10 = findViewById(R.id.option_list_left_item_10);
        leftItemRow11 = findViewById(R.id.option_list_left_item_11);
        leftItemRow12 = findViewById(R.id.option_list_left_item_12);
        leftItemRow13 = findViewById(R.id.option_list_left_item_13);
        leftItemRow14 = findViewById(R.id.option_list_left_item_14);
        leftItemRow15 = findViewById(R.id.option_list_left_item_15);
        leftItemRow16 = findViewById(R.id.option_list_left_item_16);
        leftItemRow17 = findViewById(R.id.option_list_left_item_17);
        leftItemRow18 = findViewById(R.id.option_list_left_item_18);
        leftItemRow19 = findViewById(R.id.option_list_left_item_19);
        leftItemRow20 = findViewById(R.id.option_list_left_item_20);
        leftItemRow21 = findViewById(R.id.option_list_left_item_21);
        leftItemRow22 = findViewById(R.id.option_list_left_item_22);
        leftItemRow23 = findViewById(R.id.option_list_left_item_23);
        
        // 左表头文本
        leftHeaderText1 = (TextView) findViewById(R.id.header_left_tv_1);
        leftHeaderText2 = (TextView) findViewById(R.id.header_left_tv_2);
        leftHeaderText3 = (TextView) findViewById(R.id.header_left_tv_3);
        leftHeaderText4 = (TextView) findViewById(R.id.header_left_tv_4);
        leftHeaderText5 = (TextView) findViewById(R.id.header_left_tv_5);
        leftHeaderText6 = (TextView) findViewById(R.id.header_left_tv_6);
        leftHeaderText7 = (TextView) findViewById(R.id.header_left_tv_7);
        leftHeaderText8 = (TextView) findViewById(R.id.header_left_tv_8);
        leftHeaderText9 = (TextView) findViewById(R.id.header_left_tv_9);
        leftHeaderText10 = (TextView) findViewById(R.id.header_left_tv_10);
        leftHeaderText11 = (TextView) findViewById(R.id.header_left_tv_11);
        leftHeaderText12 = (TextView) findViewById(R.id.header_left_tv_12);
        leftHeaderText13 = (TextView) findViewById(R.id.header_left_tv_13);
        leftHeaderText14 = (TextView) findViewById(R.id.header_left_tv_14);
        leftHeaderText15 = (TextView) findViewById(R.id.header_left_tv_15);
        leftHeaderText16 = (TextView) findViewById(R.id.header_left_tv_16);
        leftHeaderText17 = (TextView) findViewById(R.id.header_left_tv_17);
        leftHeaderText18 = (TextView) findViewById(R.id.header_left_tv_18);
        leftHeaderText19 = (TextView) findViewById(R.id.header_left_tv_19);
        leftHeaderText20 = (TextView) findViewById(R.id.header_left_tv_20);
        leftHeaderText21 = (TextView) findViewById(R.id.header_left_tv_21);
        leftHeaderText22 = (TextView) findViewById(R.id.header_left_tv_22);
        leftHeaderText23 = (TextView) findViewById(R.id.header_left_tv_23);
        
        // 左表头箭头图标
        leftHeaderIcon1 = (ImageView) findViewById(R.id.header_left_iv_1);
        leftHeaderIcon2 = (ImageView) findViewById(R.id.header_left_iv_2);
        leftHeaderIcon3 = (ImageView) findViewById(R.id.header_left_iv_3);
        leftHeaderIcon4 = (ImageView) findViewById(R.id.header_left_iv_4);
        leftHeaderIcon5 = (ImageView) findViewById(R.id.header_left_iv_5);
        leftHeaderIcon6 = (ImageView) findViewById(R.id.header_left_iv_6);
        ImageView leftHeaderIcon7 = (ImageView) findViewById(R.id.header_left_iv_7);
        ImageView leftHeaderIcon8 = (ImageView) findViewById(R.id.header_left_iv_8);
        leftHeaderIcon9 = (ImageView) findViewById(R.id.header_left_iv_9);
        ImageView leftHeaderIcon10 = (ImageView) findViewById(R.id.header_left_iv_10);
        leftHeaderIcon11 = (ImageView) findViewById(R.id.header_left_iv_11);
        leftHeaderIcon12 = (ImageView) findViewById(R.id.header_left_iv_12);
        leftHeaderIcon13 = (ImageView) findViewById(R.id.header_left_iv_13);
        leftHeaderIcon14 = (ImageView) findViewById(R.id.header_left_iv_14);
        ImageView leftHeaderIcon15 = (ImageView) findViewById(R.id.header_left_iv_15);
        leftHeaderIcon16 = (ImageView) findViewById(R.id.header_left_iv_16);
        ImageView leftHeaderIcon17 = (ImageView) findViewById(R.id.header_left_iv_17);
        leftHeaderIcon18 = (ImageView) findViewById(R.id.header_left_iv_18);
        leftHeaderIcon19 = (ImageView) findViewById(R.id.header_left_iv_19);
        leftHeaderIcon20 = (ImageView) findViewById(R.id.header_left_iv_20);
        ImageView leftHeaderIcon21 = (ImageView) findViewById(R.id.header_left_iv_21);
        ImageView leftHeaderIcon22 = (ImageView) findViewById(R.id.header_left_iv_22);
        ImageView leftHeaderIcon23 = (ImageView) findViewById(R.id.header_left_iv_23);
        
        // 设置点击监听器
        leftItemRow1.setOnClickListener(this);
        leftItemRow2.setOnClickListener(this);
        leftItemRow3.setOnClickListener(this);
        leftItemRow4.setOnClickListener(this);
        leftItemRow5.setOnClickListener(this);
        leftItemRow6.setOnClickListener(this);
        leftItemRow7.setOnClickListener(this);
        leftItemRow8.setOnClickListener(this);
        leftItemRow9.setOnClickListener(this);
        leftItemRow10.setOnClickListener(this);
        leftItemRow11.setOnClickListener(this);
        leftItemRow12.setOnClickListener(this);
        leftItemRow13.setOnClickListener(this);
        leftItemRow14.setOnClickListener(this);
        leftItemRow15.setOnClickListener(this);
        leftItemRow16.setOnClickListener(this);
        leftItemRow17.setOnClickListener(this);
        leftItemRow18.setOnClickListener(this);
        leftItemRow19.setOnClickListener(this);
        leftItemRow20.setOnClickListener(this);
        leftItemRow21.setOnClickListener(this);
        leftItemRow22.setOnClickListener(this);
        leftItemRow23.setOnClickListener(this);
    }
    /**
     * 初始化视图
     */
    private void initView(Context context) {
        // Called once from each constructor. The order matters: the layout is inflated and added
        // before any findViewById, the scroll listeners are built before they are attached at the
        // end, and the adapter wraps fresh faList and chList objects that later calls only edit in
        // place.
        this.context = context;
        
        // 设置布局参数
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        
        // 添加主视图
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with no parent drops the root's XML layout params. The explicit MATCH_PARENT
        // params passed to addView take their place.
        View mainView = inflater.inflate(R.layout.option_list_view, null);
        addView(mainView, layoutParams);
        
        // 获取屏幕宽度
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Pixel width of the default display at construction time. A later rotation does not
        // update it.
        screenWidth = wm.getDefaultDisplay().getWidth();
        // Starts with the left strip treated as being at its far end: scrollOffset equals
        // maxScrollOffset with scrollSource 0. This matches hiding leftArrow and rightArrow2 below
        // and the delayed fullScroll to the right.
        scrollOffset =  maxScrollOffset = contentWidth - (screenWidth- getResources().getDimensionPixelOffset(R.dimen.dip75))/2;
        
      // Captures the session's field-name array reference once. bindChildData sizes its value
      // buffer from it and passes it to Stock3202Vo.getData for every row.
      fieldNames = AppSession.getInstance().getFieldNames();

        
        // 绑定视图项
        bindViews();
        
        // 获取分割线
        
        dividerLine2 = (View) findViewById(R.id.div_line2);
        
        // 获取文本视图
        
        xqjText = (TextView) findViewById(R.id.xqj_tv);
        
        // 获取各个容器
        
        listContainer = (LinearLayout) findViewById(R.id.option_list_ll);
        
        // 获取展开列表视图
        expandableList = (ExpandableListView) findViewById(R.id.option_list);
        
        // 获取横向滚动视图
        leftHeaderScroll = (MyHorizontalScrollView) findViewById(R.id.list_header_scroll_l);
        rightHeaderScroll = (MyHorizontalScrollView) findViewById(R.id.list_header_scroll_r);
        
        // 获取箭头视图
        leftArrow = (ImageView) findViewById(R.id.tbl_arrow_left);
        rightArrow = (ImageView) findViewById(R.id.tbl_arrow_right);
        
        leftArrow2 = (ImageView) findViewById(R.id.tb2_arrow_left);
        rightArrow2 = (ImageView) findViewById(R.id.tb2_arrow_right);
     
     
      // 预处理箭头图片
      arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tbl_arrow_right);
      
      
      // 创建旋转180度的箭头
        Matrix matrix = new Matrix();
        matrix.postRotate(180);
        // The tbl_arrow_right drawable turned 180 degrees becomes the image for both left arrows,
        // so a single resource serves both directions.
        flippedArrow = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(),
                                           arrowBitmap.getHeight(), matrix, true);
      
      leftArrow.setImageBitmap(flippedArrow);
      leftArrow2.setImageBitmap(flippedArrow);
      // These are the arrows hidden by syncScroll when the left strip sits at maxScrollOffset,
      // which matches the starting scrollOffset set above.
      leftArrow.setVisibility(View.GONE);
      rightArrow2.setVisibility(View.GONE);
      
      
        // 初始化数据列表
        faList = new ArrayList<Integer>();
        chList = new ArrayList<List<Stock3202Vo>>();
        
        // 创建适配器
        adapter = new OptionListAdapter(faList, chList, context);
        expandableList.setAdapter(adapter);
        
        // 初始化滚动监听器
        headerLeftScrollListener = new MyHorizontalScrollView.ScrollViewListener() {
            
            @Override
            public void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
            
                // x is the raw scroll position of whichever strip fired, header or row, because
                // rows are given this same listener object.
                scrollOffset = x;
                scrollSource = 0;
                
              // The offset and side are recorded on every callback, but a sync is queued only when
              // the horizontal position actually changed. Vertical-only callbacks stop here.
              if (x != oldx) {
                syncScroll(scrollView, x, y, oldx, oldy);
              }
              
            }
            
        };
        
        headerRightScrollListener = new MyHorizontalScrollView.ScrollViewListener() {
            
            @Override
            public void onScrollChanged(MyHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
          
                // The right-side twin of the listener above. Source 1 makes syncScroll place right
                // strips at scrollOffset and left strips at the mirrored position.
                scrollOffset = x;
                scrollSource = 1; 
                
              if (x != oldx) {
                syncScroll(scrollView, x, y, oldx, oldy);
              }
              
            }
          
        };
        
      
      // A Handler built without arguments is bound to the looper of the thread running this
      // constructor.
      handler = new Handler();
      
        // Waits 50 ms so the strip has been laid out before fullScroll. By then the
        // setScrollViewListener calls below have run, so the resulting scroll goes through
        // headerLeftScrollListener and brings the right strip and the rows along.
        handler.postDelayed(new Runnable() {
        
            @Override
            public void run() {

                // FOCUS_RIGHT scrolls the left header strip to its right edge.
                leftHeaderScroll.fullScroll(View.FOCUS_RIGHT);
                
            }
            
        }, 50);
        
        // 设置监听器
        leftHeaderScroll.setScrollViewListener(headerLeftScrollListener);
        // Attached after the delayed runnable is queued but before it runs, which the delayed
        // fullScroll relies on to trigger a sync.
        rightHeaderScroll.setScrollViewListener(headerRightScrollListener);
        
    }

  /**
     * 重置其他列的排序状态
     * @param exceptIndex 除哪一列外其他都重置
     */
  private void resetOtherSortStates(int exceptIndex) {
    // Sets sortState to 0 on every item except exceptIndex, which keeps its value so the caller
    // can advance the cycle from it. An index past the end matches nothing, which clears every
    // item.
    for (int i = 0; i < headerItems.size(); i++) {

      if (i != exceptIndex) {
        headerItems.get(i).sortState = 0;
      }

    }
  }

    /**
     * 刷新列表
     */
    public void refresh() {
        // 重新计算最大滚动偏移量
        contentWidth = getResources().getDimensionPixelOffset(R.dimen.dip75) * AppSession.getInstance().getColumnList().size();
        // Unlike the constructor, this uses the size of the session's column list rather than
        // columnCount. Example: 12 columns at 150 px give 1800, and on a 1080 px screen
        // maxScrollOffset becomes 1800 - 465 = 1335. scrollOffset is left as it is, and the new
        // range applies from the next sync.
        maxScrollOffset = contentWidth - (screenWidth - getResources().getDimensionPixelOffset(R.dimen.dip75))/2;
       
        // The headers are redrawn first, then the row rebind follows, and getChildView re-reads
        // the same header visibility for each row.
        updateHeaderViews();
        // Makes the list call getGroupView and getChildView again for visible rows. Those calls
        // reapply header visibility, theme colours and each row's scroll offset.
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 分组视图持有者
     */
    static class GroupViewHolder {
        /**
         * Kept in the group row's tag, so a recycled row skips its findViewById calls.
         */
        TextView groupTitle;
        ImageView groupArrow;
    }
    
    /**
     * 子项视图持有者
     */
    static class ChildViewHolder {
        /**
         * The row's two strips. getChildView scrolls them to the shared offset after each bind and
         * gives them the header scroll listeners.
         */
        MyHorizontalScrollView childLeftScroll;
        MyHorizontalScrollView childRightScroll;

        // 右表头项
        private View childRightItemRow1,childRightItemRow2,childRightItemRow3,
            childRightItemRow4,childRightItemRow5,childRightItemRow6,childRightItemRow7,
            childRightItemRow8,childRightItemRow9,childRightItemRow10,childRightItemRow11,
            childRightItemRow12,childRightItemRow13,childRightItemRow14,childRightItemRow15,
            childRightItemRow16,childRightItemRow17,childRightItemRow18,childRightItemRow19,
            childRightItemRow20,childRightItemRow21,childRightItemRow22,childRightItemRow23;

        // 右表头文本
        private TextView childRightText1,childRightText2,childRightText3, childRightSubText1,
        childRightText4,childRightText5,childRightText6,childRightText7,
            childRightText8,childRightText9,childRightText10,childRightText11,
                        childRightSubText2,
          childRightText12,childRightText13,childRightText14,childRightText15,
            childRightText16,childRightText17,childRightText18,childRightText19,
            childRightText20,childRightText21,childRightText22,childRightText23;
     
        // 左表头项
        private View childLeftItemRow1,childLeftItemRow2,childLeftItemRow3,
            childLeftItemRow4,childLeftItemRow5,childLeftItemRow6,childLeftItemRow7,
            childLeftItemRow8,childLeftItemRow9,childLeftItemRow10,childLeftItemRow11,
            childLeftItemRow12,childLeftItemRow13,childLeftItemRow14,childLeftItemRow15,
            childLeftItemRow16,childLeftItemRow17,childLeftItemRow18,childLeftItemRow19,
            childLeftItemRow20,childLeftItemRow21,childLeftItemRow22,childLeftItemRow23;

        // 左表头文本
        private TextView childLeftText1,childLeftText2,childLeftText3, childLeftSubText1,
        childLeftText4,childLeftText5,childLeftText6,childLeftText7,
            childLeftText8,childLeftText9,childLeftText10,childLeftText11,
                childLeftSubText2,
          childLeftText12,childLeftText13,childLeftText14,childLeftText15,
            childLeftText16,childLeftText17,childLeftText18,childLeftText19,
            childLeftText20,childLeftText21,childLeftText22,childLeftText23;
        
        /**
         * The row's own label, filled from vo.getXqj(), with a background chosen by theme in
         * getChildView.
         */
        private TextView xqjText;
        
        /**
         * Tap targets for the row's two sides. Each carries the current group and child positions
         * under tag_first and tag_second.
         */
        private LinearLayout childLeftContainer;
        private LinearLayout childRightContainer;
    }
    
    /**
     * 列表适配器
     */
    public class OptionListAdapter extends BaseExpandableListAdapter {
        private Context context;

        /**
         * These are the outer view's faList and chList objects, not copies, so the outer methods
         * edit them directly.
         */
        public List<Integer> groupKeys;
        public List<List<Stock3202Vo>> childLists;
        
        public OptionListAdapter(List<Integer> groupKeys, List<List<Stock3202Vo>> childLists, Context context) {
            this.groupKeys = groupKeys;
            this.childLists = childLists;
            this.context = context;
            
        }
        
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Returns null when there are no child lists at all or the group's entry is null. A
            // childPosition past the end of the list still throws from List.get.
            if (childLists.size() == 0||childLists.get(groupPosition) == null) {
                return null;
            }
            return childLists.get(groupPosition).get(childPosition);
        }
        
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, so children in different groups share ids.
            return childPosition;
        }
        
        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            // A recycled convertView already carries its ChildViewHolder in its tag, so
            // bindChildViews' lookups run once per row view rather than once per bind.
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.option_list_child_item, null);
                
                // 获取滚动视图
                holder.childLeftScroll = (MyHorizontalScrollView) convertView.findViewById(R.id.list_scroll_l);
                holder.childRightScroll = (MyHorizontalScrollView) convertView.findViewById(R.id.list_scroll_r);
                
                // 获取点击区域
                holder.childLeftContainer = (LinearLayout) convertView.findViewById(R.id.list_scroll_ll_l);
                holder.childRightContainer = (LinearLayout) convertView.findViewById(R.id.list_scroll_ll_r);
                holder.xqjText = (TextView) convertView.findViewById(R.id.xqj);
                
                // 绑定视图项
                bindChildViews(holder,convertView);
                
                // 设置视图标签
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }
            
            // 根据表头项数量和可见性更新子项视图
          updateColumnVisibility(holder);
          
          

          // Order matters. Every text in the row is first reset to the theme default, then
          // bindChildData overrides the colours of slots 1, 2, 3, 5 and 6, so a recycled row never
          // keeps the previous stock's highlight.
          if (AppConfig.getInstance().getLookFace() == LookFace.BLACK){
          
            setChildTextColor(holder, 0xffd2d2d3);
            
            holder.xqjText.setBackgroundResource(R.drawable.option_xqj_black);
          }else{
          
            setChildTextColor(holder,  0xff333333);
            
            holder.xqjText.setBackgroundResource(R.drawable.option_xqj_white);
          }

          // Fills texts and value colours for this exact group and child. It needs fieldNames to
          // have been set by initView.
          bindChildData(groupPosition, childPosition, holder);
            // 设置左侧点击区域的标签
            holder.childLeftContainer.setTag(R.id.tag_first, groupPosition);
            // Positions are stored on the view itself, so a tap reports the row this recycled view
            // currently shows.
            holder.childLeftContainer.setTag(R.id.tag_second, childPosition);
            
            // 设置点击监听器
            holder.childLeftContainer.setOnClickListener(new View.OnClickListener() {
            
                @Override
                public void onClick(View v) {
                  // The boolean passed below tells the listener which side was tapped: true for
                  // the left container, false for the right.
                  int groupPos = (Integer) v.getTag(R.id.tag_first);
                  int childPos = (Integer) v.getTag(R.id.tag_second);
                  if(childClickListener != null){
                    childClickListener.onChildItemClick(groupPos, childPos, true);
                  }
                }
                
            });
            
            // 设置右侧点击区域的标签
            holder.childRightContainer.setTag(R.id.tag_first, groupPosition);
            holder.childRightContainer.setTag(R.id.tag_second, childPosition);
            
            // 设置点击监听器
            holder.childRightContainer.setOnClickListener(new View.OnClickListener() {
            
                @Override
                public void onClick(View v) {
                  int groupPos = (Integer) v.getTag(R.id.tag_first);
                  int childPos = (Integer) v.getTag(R.id.tag_second);
                  if(childClickListener != null){
                    childClickListener.onChildItemClick(groupPos, childPos, false);
                  }
                }
                
            });
            
            // 同步滚动位置
          final ChildViewHolder childHolder = holder;
            // Posted so the scroll happens after the row is laid out. The row's listeners are
            // cleared first so these moves don't queue syncScroll, and afterwards the shared
            // header listeners are attached so dragging this row drives the whole table.
            handler.post(new Runnable() {
            
                @Override
                public void run() {
                    
                    childHolder.childLeftScroll.setScrollViewListener(null);
                    childHolder.childRightScroll.setScrollViewListener(null);
                    
                  // Example with maxScrollOffset 1785 and a last scroll of 600 from the left: the
                  // row's left strip goes to 600 and its right strip to 1185. With source 1 the
                  // two are swapped.
                  if (scrollSource == 0) {
                    childHolder.childLeftScroll.scrollTo(scrollOffset, 0);
                    childHolder.childRightScroll.scrollTo(maxScrollOffset - scrollOffset, 0);
                  } else if (scrollSource == 1) {
                    childHolder.childLeftScroll.scrollTo(maxScrollOffset - scrollOffset, 0);
                    childHolder.childRightScroll.scrollTo(scrollOffset, 0);
                  }
                  
                    childHolder.childLeftScroll.setScrollViewListener(headerLeftScrollListener);
                    childHolder.childRightScroll.setScrollViewListener(headerRightScrollListener);
                    
                }
                
            });
            
            return convertView;
        }

        /**
         * 根据表头项数量和可见性更新子项列的可见性
         * 
         * @param holder 子项视图持有者
         */
      private void updateColumnVisibility(ChildViewHolder holder) {
        // Walks the header items in list order onto slots 1 to 6, 9, 11 to 14, 16, 18, 19 and 20,
        // the same mapping used by updateHeaderViews. With ten items, slots 1 to 6, 9 and 11 to 13
        // follow items 0 to 9, and slots 14 to 20 are hidden. Slots 7, 8, 10, 15, 17 and 21 to 23
        // are never changed here.
        int currentItem = 0;

        // No size check is made, unlike updateHeaderViews. An empty list hides every mapped slot,
        // while a null list throws on size().
        int headerItemsCount = headerItems.size();
        // currentItem advances only while items remain. Once the list runs out, every later
        // comparison fails and each remaining mapped slot is hidden.
        if (headerItemsCount > currentItem) {
          if (headerItems.get(currentItem).visible) {
            holder.childRightItemRow1.setVisibility(View.VISIBLE);
            holder.childLeftItemRow1.setVisibility(View.VISIBLE);
          } else {
            holder.childRightItemRow1.setVisibility(View.GONE);
            holder.childLeftItemRow1.setVisibility(View.GONE);
          }
          currentItem++;
        } else {
          holder.childRightItemRow1.setVisibility(View.GONE);
          holder.childLeftItemRow1.setVisibility(View.GONE);
        }

        if (headerItemsCount > currentItem) {
          if (headerItems.get(currentItem).visible) {
            holder.childRightItemRow2.setVisibility(View.VISIBLE);
            holder.childLeftItemRow2.setVisibility(View.VISIBLE);
          } else {
            holder.childRightItemRow2.setVisibility(View.GONE);
            holder.childLeftItemRow2.setVisibility(View.GONE);
          }
          currentItem++;
        } else {
          holder.childRightItemRow2.setVisibility(View.GONE);
          holder.childLeftItemRow2.setVisibility(View.GONE);
        }
       

        if (headerItemsCount > currentItem) {
          if (headerItems.get(currentItem).visible) {
            holder.childRightItemRow3.setVisibility(View.VISIBLE);
            holder.childLeftItemRow3.setVisibility(View.VISIBLE);
          } else {
            holder.childRightItemRow3.setVisibility(View.GONE);
            holder.childLeftItemRow3.setVisibility(View.GONE);
          }
          currentItem++;
        } else {
          holder.childRightItemRow3.setVisibility(View.GONE);
          holder.childLeftItemRow3.setVisibility(View.GONE);
        }
               

        

        if (headerItemsCount > currentItem) {
          if (headerItems.get(currentItem).visible) {
            holder.childRightItemRow4.setVisibility(View.VISIBLE);
            holder.childLeftItemRow4.setVisibility(View.VISIBLE);
          } else {
            holder.childRightItemRow4.setVisibility(View.GONE);
            holder.childLeftItemRow4.setVisibility(View.GONE);
          }
          currentItem++;
        } else {
          holder.childRightItemRow4.setVisibility(View.GONE);
          holder.childLeftItemRow4.setVisibility(View.GONE);
        }

       

        if (headerItemsCount > currentItem) {
          if (headerItems.get(currentItem).visible) {
            holder.childRightItemRow5.setVisibility(View.VISIBLE);
            holder.childLeftItemRow5.setVisibility(View.VISIBLE);
          } else {
            holder.childRightItemRow5.setVisibility(View.GONE);
            holder.childLeftItemRow5.setVisibility(View.GONE);
          }
          currentItem++;
        } else {
          holder.childRightItemRow5.setVisibility(View.GONE);
          holder.childLeftItemRow5.setVisibility(View.GONE);
        }

       

        if (headerItemsCount > currentItem) {
          if (headerItems.get(currentItem).visible) {
            holder.childRightItemRow6.setVisibility(View.VISIBLE);
            holder.childLeftItemRow6.setVisibility(View.VISIBLE);
          } else {
            holder.childRightItemRow6.setVisibility(View.GONE);
            holder.childLeftItemRow6.setVisibility(View.GONE);
          }
          currentItem++;
        } else {
          holder.childRightItemRow6.setVisibility(View.GONE);
          holder.childLeftItemRow6.setVisibility(View.GONE);
        }

        
        if (headerItemsCount > currentItem) {
          if (headerItems.get(currentItem).visible) {
            holder.childRightItemRow9.setVisibility(View.VISIBLE);
            holder.childLeftItemRow9.setVisibility(View.VISIBLE);
          } else {
            holder.childRightItemRow9.setVisibility(View.GONE);
            holder.childLeftItemRow9.setVisibility(View.GONE);
          }
          currentItem++;
        } else {
          holder.childRightItemRow9.setVisibility(View.GONE);
          holder.childLeftItemRow9.setVisibility(View.GONE);
        }

        

        if (headerItemsCount > currentItem) {
          if (headerItems.get(currentItem).visible) {
            holder.childRightItemRow11.setVisibility(View.VISIBLE);
            holder.childLeftItemRow11.setVisibility(View.VISIBLE);
          } else {
            holder.childRightItemRow11.setVisibility(View.GONE);
            holder.childLeftItemRow11.setVisibility(View.GONE);
          }
          currentItem++;
        } else {
          holder.childRightItemRow11.setVisibility(View.GONE);
          holder.childLeftItemRow11.setVisibility(View.GONE);
        }

        if (headerItemsCount > currentItem) {
          if (headerItems.get(currentItem).visible) {
            holder.childRightItemRow12.setVisibility(View.VISIBLE);
            holder.childLeftItemRow12.setVisibility(View.VISIBLE);
          } else {
            holder.childRightItemRow12.setVisibility(View.GONE);
            holder.childLeftItemRow12.setVisibility(View.GONE);
          }
          currentItem++;
        } else {
          holder.childRightItemRow12.setVisibility(View.GONE);
          holder.childLeftItemRow12.setVisibility(View.GONE);
        }

        if (headerItemsCount > currentItem) {
          if (headerItems.get(currentItem).visible) {
            holder.childRightItemRow13.setVisibility(View.VISIBLE);
            holder.childLeftItemRow13.setVisibility(View.VISIBLE);
          } else {
            holder.childRightItemRow13.setVisibility(View.GONE);
            holder.childLeftItemRow13.setVisibility(View.GONE);
          }
          currentItem++;
        } else {
          holder.childRightItemRow13.setVisibility(View.GONE);
          holder.childLeftItemRow13.setVisibility(View.GONE);
        }

        if (headerItemsCount > currentItem) {
          if (headerItems.get(currentItem).visible) {
            holder.childRightItemRow14.setVisibility(View.VISIBLE);
            holder.childLeftItemRow14.setVisibility(View.VISIBLE);
          } else {
            holder.childRightItemRow14.setVisibility(View.GONE);
            holder.childLeftItemRow14.setVisibility(View.GONE);
          }
          currentItem++;
        } else {
          holder.childRightItemRow14.setVisibility(View.GONE);
          holder.childLeftItemRow14.setVisibility(View.GONE);
        }


        if (headerItemsCount > currentItem) {
          if (headerItems.get(currentItem).visible) {
            holder.childRightItemRow16.setVisibility(View.VISIBLE);
            holder.childLeftItemRow16.setVisibility(View.VISIBLE);
          } else {
            holder.childRightItemRow16.setVisibility(View.GONE);
            holder.childLeftItemRow16.setVisibility(View.GONE);
          }
          currentItem++;
        } else {
          holder.childRightItemRow16.setVisibility(View.GONE);
          holder.childLeftItemRow16.setVisibility(View.GONE);
        }
  
        if (headerItemsCount > currentItem) {
          if (headerItems.get(currentItem).visible) {
            holder.childRightItemRow18.setVisibility(View.VISIBLE);
            holder.childLeftItemRow18.setVisibility(View.VISIBLE);
          } else {
            holder.childRightItemRow18.setVisibility(View.GONE);
            holder.childLeftItemRow18.setVisibility(View.GONE);
          }
          currentItem++;
        } else {
          holder.childRightItemRow18.setVisibility(View.GONE);
          holder.childLeftItemRow18.setVisibility(View.GONE);
        }

        if (headerItemsCount > currentItem) {
          if (headerItems.get(currentItem).visible) {
            holder.childRightItemRow19.setVisibility(View.VISIBLE);
            holder.childLeftItemRow19.setVisibility(View.VISIBLE);
          } else {
            holder.childRightItemRow19.setVisibility(View.GONE);
            holder.childLeftItemRow19.setVisibility(View.GONE);
          }
          currentItem++;
        } else {
          holder.childRightItemRow19.setVisibility(View.GONE);
          holder.childLeftItemRow19.setVisibility(View.GONE);
        }

        // The last mapped slot, so currentItem is not advanced. Items past index 14 are ignored.
        if (headerItemsCount > currentItem) {
          if (headerItems.get(currentItem).visible) {
            holder.childRightItemRow20.setVisibility(View.VISIBLE);
            holder.childLeftItemRow20.setVisibility(View.VISIBLE);
          } else {
            holder.childRightItemRow20.setVisibility(View.GONE);
            holder.childLeftItemRow20.setVisibility(View.GONE);
          }
        } else {
          holder.childRightItemRow20.setVisibility(View.GONE);
          holder.childLeftItemRow20.setVisibility(View.GONE);
        }

      }

      /*
         * 绑定数据到子项视图
         */
      private void bindChildData(int groupPosition, int childPosition, ChildViewHolder holder) {

        // Both positions must be in range. This throws for an invalid group or child, since there
        // is no null guard like the one in getChild.
        Stock3202Vo vo = childLists.get(groupPosition).get(childPosition);

        holder.xqjText.setText(vo.getXqj());
        
      
        String[] fns = fieldNames;

        // Sized at four strings per field name. The reads below use all four strings for the first
        // two fields (main and second line on each side) and only the first two for every later
        // field, so field k's left and right values sit at 4k and 4k+1. Example: field 6, in slot
        // 9, reads values[24] and values[25].
        String[] values = new String[fns.length * 4];

        // The highest index read below is 57, so at least fifteen field names are needed to fill
        // and read the buffer without going out of bounds.
        vo.getData(fns, values, null);

        // Fields 0 and 1 use all four values: left main text, left second line, right main text
        // and right second line.
        holder.childLeftText1.setText(values[0]);
        holder.childLeftSubText1.setText(values[1]);
        holder.childRightText1.setText(values[2]);
        holder.childRightSubText1.setText(values[3]);

        holder.childLeftText2.setText(values[4]);
        holder.childLeftSubText2.setText(values[5]);
        holder.childRightText2.setText(values[6]);
        holder.childRightSubText2.setText(values[7]);

        // From field 2 onward, each slot shows only the first two of its four values. The third
        // and fourth values, such as indexes 10 and 11 here, are left unread.
        holder.childLeftText3.setText(values[8]);
        holder.childRightText3.setText(values[9]);

        holder.childLeftText4.setText(values[12]);
        holder.childRightText4.setText(values[13]);

        holder.childLeftText5.setText(values[16]);
        holder.childRightText5.setText(values[17]);

        holder.childLeftText6.setText(values[20]);
        holder.childRightText6.setText(values[21]);

        holder.childLeftText9.setText(values[24]);
        holder.childRightText9.setText(values[25]);

        holder.childLeftText11.setText(values[28]);
        holder.childRightText11.setText(values[29]);

        holder.childLeftText12.setText(values[32]);
        holder.childRightText12.setText(values[33]);

        holder.childLeftText13.setText(values[36]);
        holder.childRightText13.setText(values[37]);

        holder.childLeftText14.setText(values[40]);
        holder.childRightText14.setText(values[41]);

        holder.childLeftText16.setText(values[44]);
        holder.childRightText16.setText(values[45]);

        holder.childLeftText18.setText(values[48]);
        holder.childRightText18.setText(values[49]);

        holder.childLeftText19.setText(values[52]);
        holder.childRightText19.setText(values[53]);

        holder.childLeftText20.setText(values[56]);
        holder.childRightText20.setText(values[57]);
       

        
        // For slots 3, 5 and 6 on each side, the colour depends only on slot 6's text. "--" or
        // "0.00" give the theme default, a leading "-" gives 0xff4ba62a, and anything else gives
        // 0xfffd4332. Example: "-1.25" gets the second colour, "3.10" the third.
        if(AppConfig.getInstance().getLookFace() == LookFace.BLACK){
          // Matching is exact on the displayed text. "0.000" falls to the last branch and "-0.00"
          // to the middle one.
          if (holder.childLeftText6.getText().toString().equals("--") || holder.childLeftText6.getText().toString().equals("0.00")) {
            holder.childLeftText3.setTextColor(0xffd2d2d3);
            holder.childLeftText5.setTextColor(0xffd2d2d3);
            holder.childLeftText6.setTextColor(0xffd2d2d3);
          } else if ((holder.childLeftText6.getText().toString()).startsWith("-") && !holder.childLeftText6.getText().toString().equals("--")) {
            holder.childLeftText3.setTextColor(0xff4ba62a);
            holder.childLeftText5.setTextColor(0xff4ba62a);
            holder.childLeftText6.setTextColor(0xff4ba62a);
          } else {
            holder.childLeftText3.setTextColor(0xfffd4332);
            holder.childLeftText5.setTextColor(0xfffd4332);
            holder.childLeftText6.setTextColor(0xfffd4332);
          }

          // The right side applies the same rule, keyed on its own slot 6 text.
          if (holder.childRightText6.getText().toString().equals("--") || holder.childRightText6.getText().toString().equals("0.00")) {
            holder.childRightText3.setTextColor(0xffd2d2d3);
            holder.childRightText5.setTextColor(0xffd2d2d3);
            holder.childRightText6.setTextColor(0xffd2d2d3);
          } else if ((holder.childRightText6.getText().toString()).startsWith("-") && !holder.childRightText6.getText().toString().equals("--")) {
            holder.childRightText3.setTextColor(0xff4ba62a);
            holder.childRightText5.setTextColor(0xff4ba62a);
            holder.childRightText6.setTextColor(0xff4ba62a);
          } else {
            holder.childRightText3.setTextColor(0xfffd4332);
            holder.childRightText5.setTextColor(0xfffd4332);
            holder.childRightText6.setTextColor(0xfffd4332);
          }

          // Left slot 1 compares vo.buy_yj_buy with vo.zjsj_buy. Either value being zero, or the
          // two being equal, gives the default colour; a smaller first value gives 0xff4ba62a and
          // a larger one 0xfffd4332. Example: 98 against 100 gives a difference of -2, so the
          // second colour.
          if (vo.buy_yj_buy == 0 || vo.zjsj_buy == 0 || vo.buy_yj_buy - vo.zjsj_buy == 0) {
            holder.childLeftText1.setTextColor(0xffd2d2d3);
            holder.childLeftSubText1.setTextColor(0xffd2d2d3);
          } else if (vo.buy_yj_buy - vo.zjsj_buy < 0) {
            holder.childLeftText1.setTextColor(0xff4ba62a);
            holder.childLeftSubText1.setTextColor(0xff4ba62a);
          } else {
            holder.childLeftText1.setTextColor(0xfffd4332);
            holder.childLeftSubText1.setTextColor(0xfffd4332);
          }

          // Left slot 2 uses vo.sell_yj_buy against the same zjsj_buy. The right-side slots 1 and
          // 2 below repeat the test with buy_yj_sell and sell_yj_sell against zjsj_sell.
          if (vo.sell_yj_buy == 0 || vo.zjsj_buy == 0 || vo.sell_yj_buy - vo.zjsj_buy == 0) {
            holder.childLeftText2.setTextColor(0xffd2d2d3);
            holder.childLeftSubText2.setTextColor(0xffd2d2d3);
          } else if (vo.sell_yj_buy - vo.zjsj_buy < 0) {
            holder.childLeftText2.setTextColor(0xff4ba62a);
            holder.childLeftSubText2.setTextColor(0xff4ba62a);
          } else {
            holder.childLeftText2.setTextColor(0xfffd4332);
            holder.childLeftSubText2.setTextColor(0xfffd4332);
          }

          if (vo.buy_yj_sell == 0 || vo.zjsj_sell == 0 || vo.buy_yj_sell - vo.zjsj_sell == 0) {
            holder.childRightText1.setTextColor(0xffd2d2d3);
            holder.childRightSubText1.setTextColor(0xffd2d2d3);
          } else if (vo.buy_yj_sell - vo.zjsj_sell < 0) {
            holder.childRightText1.setTextColor(0xff4ba62a);
            holder.childRightSubText1.setTextColor(0xff4ba62a);
          } else {
            holder.childRightText1.setTextColor(0xfffd4332);
            holder.childRightSubText1.setTextColor(0xfffd4332);
          }

          if (vo.sell_yj_sell == 0 || vo.zjsj_sell == 0 || vo.sell_yj_sell - vo.zjsj_sell == 0) {
            holder.childRightText2.setTextColor(0xffd2d2d3);
            holder.childRightSubText2.setTextColor(0xffd2d2d3);
          } else if (vo.sell_yj_sell - vo.zjsj_sell < 0) {
            holder.childRightText2.setTextColor(0xff4ba62a);
            holder.childRightSubText2.setTextColor(0xff4ba62a);
          } else {
            holder.childRightText2.setTextColor(0xfffd4332);
            holder.childRightSubText2.setTextColor(0xfffd4332);
          }

        } else {

          // The non-BLACK branch applies the same rules with default 0xff333333 and the colours
          // 0xff388f3c and 0xffe30000 in the same order.
          if (holder.childLeftText6.getText().toString().equals("--") || holder.childLeftText6.getText().toString().equals("0.00")) {
            holder.childLeftText3.setTextColor(0xff333333);
            holder.childLeftText5.setTextColor(0xff333333);
            holder.childLeftText6.setTextColor(0xff333333);
          } else if ((holder.childLeftText6.getText().toString()).startsWith("-") && !holder.childLeftText6.getText().toString().equals("--")) {
            holder.childLeftText3.setTextColor(0xff388f3c);
            holder.childLeftText5.setTextColor(0xff388f3c);
            holder.childLeftText6.setTextColor(0xff388f3c);
          } else {
            holder.childLeftText3.setTextColor(0xffe30000);
            holder.childLeftText5.setTextColor(0xffe30000);
            holder.childLeftText6.setTextColor(0xffe30000);
          }

          if (holder.childRightText6.getText().toString().equals("--") || holder.childRightText6.getText().toString().equals("0.00")) {
            holder.childRightText3.setTextColor(0xff333333);
            holder.childRightText5.setTextColor(0xff333333);
            holder.childRightText6.setTextColor(0xff333333);
          } else if ((holder.childRightText6.getText().toString()).startsWith("-") && !holder.childRightText6.getText().toString().equals("--")) {
            holder.childRightText3.setTextColor(0xff388f3c);
            holder.childRightText5.setTextColor(0xff388f3c);
            holder.childRightText6.setTextColor(0xff388f3c);
          } else {
            holder.childRightText3.setTextColor(0xffe30000);
            holder.childRightText5.setTextColor(0xffe30000);
            holder.childRightText6.setTextColor(0xffe30000);
          }

          // Same comparison of buy_yj_buy with zjsj_buy as in the BLACK branch. Only the three
          // colour values differ.
          if (vo.buy_yj_buy == 0 || vo.zjsj_buy == 0 || vo.buy_yj_buy - vo.zjsj_buy == 0) {
            holder.childLeftText1.setTextColor(0xff333333);
            holder.childLeftSubText1.setTextColor(0xff333333);
          } else if (vo.buy_yj_buy - vo.zjsj_buy < 0) {
            holder.childLeftText1.setTextColor(0xff388f3c);
            holder.childLeftSubText1.setTextColor(0xff388f3c);
          } else {
            holder.childLeftText1.setTextColor(0xffe30000);
            holder.childLeftSubText1.setTextColor(0xffe30000);
          }

          if (vo.sell_yj_buy == 0 || vo.zjsj_buy == 0 || vo.sell_yj_buy - vo.zjsj_buy == 0) {
            holder.childLeftText2.setTextColor(0xff333333);
            holder.childLeftSubText2.setTextColor(0xff333333);
          } else if (vo.sell_yj_buy - vo.zjsj_buy < 0) {
            holder.childLeftText2.setTextColor(0xff388f3c);
            holder.childLeftSubText2.setTextColor(0xff388f3c);
          } else {
            holder.childLeftText2.setTextColor(0xffe30000);
            holder.childLeftSubText2.setTextColor(0xffe30000);
          }

          if (vo.buy_yj_sell == 0 || vo.zjsj_sell == 0 || vo.buy_yj_sell - vo.zjsj_sell == 0) {
            holder.childRightText1.setTextColor(0xff333333);
            holder.childRightSubText1.setTextColor(0xff333333);
          } else if (vo.buy_yj_sell - vo.zjsj_sell < 0) {
            holder.childRightText1.setTextColor(0xff388f3c);
            holder.childRightSubText1.setTextColor(0xff388f3c);
          } else {
            holder.childRightText1.setTextColor(0xffe30000);
            holder.childRightSubText1.setTextColor(0xffe30000);
          }

          if (vo.sell_yj_sell == 0 || vo.zjsj_sell == 0 || vo.sell_yj_sell - vo.zjsj_sell == 0) {
            holder.childRightText2.setTextColor(0xff333333);
            holder.childRightSubText2.setTextColor(0xff333333);
          } else if (vo.sell_yj_sell - vo.zjsj_sell < 0) {
            holder.childRightText2.setTextColor(0xff388f3c);
            holder.childRightSubText2.setTextColor(0xff388f3c);
          } else {
            holder.childRightText2.setTextColor(0xffe30000);
            holder.childRightSubText2.setTextColor(0xffe30000);
          }

        }
      }

      /**
       * Sets every text in the row to one colour, including the label and the slots bindChildData
       * never fills. getChildView calls it before bindChildData so that per-value colours win.
       */
      private void setChildTextColor(ChildViewHolder holder, int color){
        
        holder.xqjText.setTextColor(color);
        
        holder.childRightText1.setTextColor(color);
        holder.childRightSubText1.setTextColor(color);
        holder.childRightText2.setTextColor(color);
        holder.childRightSubText2.setTextColor(color);
        
        
        holder.childRightText3.setTextColor(color);
        holder.childRightText4.setTextColor(color);
        holder.childRightText5.setTextColor(color);
        holder.childRightText6.setTextColor(color);
        holder.childRightText7.setTextColor(color);
        holder.childRightText8.setTextColor(color);
        holder.childRightText9.setTextColor(color);
        holder.childRightText10.setTextColor(color);
        holder.childRightText11.setTextColor(color);
        holder.childRightText12.setTextColor(color);
        holder.childRightText13.setTextColor(color);
        holder.childRightText14.setTextColor(color);
        holder.childRightText15.setTextColor(color);
        holder.childRightText16.setTextColor(color);
        holder.childRightText17.setTextColor(color);
        holder.childRightText18.setTextColor(color);
        holder.childRightText19.setTextColor(color);
        holder.childRightText20.setTextColor(color);
        holder.childRightText21.setTextColor(color);
        holder.childRightText22.setTextColor(color);
        holder.childRightText23.setTextColor(color);
        
        holder.childLeftText1.setTextColor(color);
        holder.childLeftSubText1.setTextColor(color);
        holder.childLeftText2.setTextColor(color);
        holder.childLeftSubText2.setTextColor(color);
        
        
        holder.childLeftText3.setTextColor(color);
        holder.childLeftText4.setTextColor(color);
        holder.childLeftText5.setTextColor(color);
        holder.childLeftText6.setTextColor(color);
        holder.childLeftText7.setTextColor(color);
        holder.childLeftText8.setTextColor(color);
        holder.childLeftText9.setTextColor(color);
        holder.childLeftText10.setTextColor(color);
        holder.childLeftText11.setTextColor(color);
        holder.childLeftText12.setTextColor(color);
        holder.childLeftText13.setTextColor(color);
        holder.childLeftText14.setTextColor(color);
        holder.childLeftText15.setTextColor(color);
        holder.childLeftText16.setTextColor(color);
        holder.childLeftText17.setTextColor(color);
        holder.childLeftText18.setTextColor(color);
        holder.childLeftText19.setTextColor(color);
        holder.childLeftText20.setTextColor(color);
        holder.childLeftText21.setTextColor(color);
        holder.childLeftText22.setTextColor(color);
        holder.childLeftText23.setTextColor(color);
        
      
      }
      
        /**
         * 绑定子项视图项
         */
        private void bindChildViews(ChildViewHolder holder,View convertView) {

            // 右表头项
            holder.childRightItemRow1 =  convertView.findViewById(R.id.option_list_right_item_1);
            // The row layout reuses the header's cell ids, so these lookups inside convertView
            // find the row's own cells. Slots 1 and 2 have an extra text view, with an _2 id
            // suffix, for a second line.
            holder.childRightItemRow2 =  convertView.findViewById(R.id.option_list_right_item_2);
            holder.childRightItemRow3 =  convertView.findViewById(R.id.option_list_right_item_3);
            holder.childRightItemRow4 =  convertView.findViewById(R.id.option_list_right_item_4);
            holder.childRightItemRow5 =  convertView.findViewById(R.id.option_list_right_item_5);
            holder.childRightItemRow6 =  convertView.findViewById(R.id.option_list_right_item_6);
            holder.childRightItemRow7 =  convertView.findViewById(R.id.option_list_right_item_7);
            holder.childRightItemRow8 =  convertView.findViewById(R.id.option_list_right_item_8);
            holder.childRightItemRow9 =  convertView.findViewById(R.id.option_list_right_item_9);
            holder.childRightItemRow10 =  convertView.findViewById(R.id.option_list_right_item_10);
            holder.childRightItemRow11 =  convertView.findViewById(R.id.option_list_right_item_11);
            holder.childRightItemRow12 =  convertView.findViewById(R.id.option_list_right_item_12);
            holder.childRightItemRow13 =  convertView.findViewById(R.id.option_list_right_item_13);
            holder.childRightItemRow14 =  convertView.findViewById(R.id.option_list_right_item_14);
            holder.childRightItemRow15 =  convertView.findViewById(R.id.option_list_right_item_15);
            holder.childRightItemRow16 =  convertView.findViewById(R.id.option_list_right_item_16);
            holder.childRightItemRow17 =  convertView.findViewById(R.id.option_list_right_item_17);
            holder.childRightItemRow18 =  convertView.findViewById(R.id.option_list_right_item_18);
            holder.childRightItemRow19 =  convertView.findViewById(R.id.option_list_right_item_19);
            holder.childRightItemRow20 =  convertView.findViewById(R.id.option_list_right_item_20);
            holder.childRightItemRow21 =  convertView.findViewById(R.id.option_list_right_item_21);
            holder.childRightItemRow22 =  convertView.findViewById(R.id.option_list_right_item_22);
            holder.childRightItemRow23 =  convertView.findViewById(R.id.option_list_right_item_23);
            
            // 右表头文本
            holder.childRightText1 =  (TextView) convertView.findViewById(R.id.header_right_tv_1);
            // Second-line text views exist only for slots 1 and 2 on each side. bindChildData
            // fills them from the third and fourth value of fields 0 and 1.
            holder.childRightSubText1 =  (TextView) convertView.findViewById(R.id.header_right_tv_1_2);
            holder.childRightText2 =  (TextView) convertView.findViewById(R.id.header_right_tv_2);
            holder.childRightSubText2 =  (TextView) convertView.findViewById(R.id.header_right_tv_2_2);
           
          holder.childRightText3 =  (TextView) convertView.findViewById(R.id.header_right_tv_3);
          holder.childRightText4 =  (TextView) convertView.findViewById(R.id.header_right_tv_4);
          holder.childRightText5 =  (TextView) convertView.findViewById(R.id.header_right_tv_5);
          holder.childRightText6 =  (TextView) convertView.findViewById(R.id.header_right_tv_6);
          holder.childRightText7 =  (TextView) convertView.findViewById(R.id.header_right_tv_7);
          holder.childRightText8 =  (TextView) convertView.findViewById(R.id.header_right_tv_8);
          holder.childRightText9 =  (TextView) convertView.findViewById(R.id.header_right_tv_9);
          holder.childRightText10 =  (TextView) convertView.findViewById(R.id.header_right_tv_10);
          holder.childRightText11 =  (TextView) convertView.findViewById(R.id.header_right_tv_11);
          holder.childRightText12 =  (TextView) convertView.findViewById(R.id.header_right_tv_12);
          holder.childRightText13 =  (TextView) convertView.findViewById(R.id.header_right_tv_13);
          holder.childRightText14 =  (TextView) convertView.findViewById(R.id.header_right_tv_14);
          holder.childRightText15 =  (TextView) convertView.findViewById(R.id.header_right_tv_15);
          holder.childRightText16 =  (TextView) convertView.findViewById(R.id.header_right_tv_16);
          holder.childRightText17 =  (TextView) convertView.findViewById(R.id.header_right_tv_17);
          holder.childRightText18 =  (TextView) convertView.findViewById(R.id.header_right_tv_18);
          holder.childRightText19 =  (TextView) convertView.findViewById(R.id.header_right_tv_19);
          holder.childRightText20 =  (TextView) convertView.findViewById(R.id.header_right_tv_20);
          holder.childRightText21 =  (TextView) convertView.findViewById(R.id.header_right_tv_21);
          holder.childRightText22 =  (TextView) convertView.findViewById(R.id.header_right_tv_22);
          holder.childRightText23 =  (TextView) convertView.findViewById(R.id.header_right_tv_23);
          
    
            // 左表头项
            holder.childLeftItemRow1 =  convertView.findViewById(R.id.option_list_left_item_1);
            holder.childLeftItemRow2 =  convertView.findViewById(R.id.option_list_left_item_2);
            holder.childLeftItemRow3 =  convertView.findViewById(R.id.option_list_left_item_3);
            holder.childLeftItemRow4 =  convertView.findViewById(R.id.option_list_left_item_4);
            holder.childLeftItemRow5 =  convertView.findViewById(R.id.option_list_left_item_5);
            holder.childLeftItemRow6 =  convertView.findViewById(R.id.option_list_left_item_6);
            holder.childLeftItemRow7 =  convertView.findViewById(R.id.option_list_left_item_7);
            holder.childLeftItemRow8 =  convertView.findViewById(R.id.option_list_left_item_8);
            holder.childLeftItemRow9 =  convertView.findViewById(R.id.option_list_left_item_9);
            holder.childLeftItemRow10 =  convertView.findViewById(R.id.option_list_left_item_10);
            holder.childLeftItemRow11 =  convertView.findViewById(R.id.option_list_left_item_11);
            holder.childLeftItemRow12 =  convertView.findViewById(R.id.option_list_left_item_12);
            holder.childLeftItemRow13 =  convertView.findViewById(R.id.option_list_left_item_13);
            holder.childLeftItemRow14 =  convertView.findViewById(R.id.option_list_left_item_14);
            holder.childLeftItemRow15 =  convertView.findViewById(R.id.option_list_left_item_15);
            holder.childLeftItemRow16 =  convertView.findViewById(R.id.option_list_left_item_16);
            holder.childLeftItemRow17 =  convertView.findViewById(R.id.option_list_left_item_17);
            holder.childLeftItemRow18 =  convertView.findViewById(R.id.option_list_left_item_18);
            holder.childLeftItemRow19 =  convertView.findViewById(R.id.option_list_left_item_19);
            holder.childLeftItemRow20 =  convertView.findViewById(R.id.option_list_left_item_20);
            holder.childLeftItemRow21 =  convertView.findViewById(R.id.option_list_left_item_21);
            holder.childLeftItemRow22 =  convertView.findViewById(R.id.option_list_left_item_22);
            holder.childLeftItemRow23 =  convertView.findViewById(R.id.option_list_left_item_23);
            
            // 左表头文本
            holder.childLeftText1 =  (TextView) convertView.findViewById(R.id.header_left_tv_1);
            holder.childLeftSubText1 =  (TextView) convertView.findViewById(R.id.header_left_tv_1_2);
            holder.childLeftText2 =  (TextView) convertView.findViewById(R.id.header_left_tv_2);
            holder.childLeftSubText2 =  (TextView) convertView.findViewById(R.id.header_left_tv_2_2);
            
            holder.childLeftText3 =  (TextView) convertView.findViewById(R.id.header_left_tv_3);
            holder.childLeftText4 =  (TextView) convertView.findViewById(R.id.header_left_tv_4);
            holder.childLeftText5 =  (TextView) convertView.findViewById(R.id.header_left_tv_5);
            holder.childLeftText6 =  (TextView) convertView.findViewById(R.id.header_left_tv_6);
            holder.childLeftText7 =  (TextView) convertView.findViewById(R.id.header_left_tv_7);
            holder.childLeftText8 =  (TextView) convertView.findViewById(R.id.header_left_tv_8);
            holder.childLeftText9 =  (TextView) convertView.findViewById(R.id.header_left_tv_9);
            holder.childLeftText10 =  (TextView) convertView.findViewById(R.id.header_left_tv_10);
            holder.childLeftText11 =  (TextView) convertView.findViewById(R.id.header_left_tv_11);
            holder.childLeftText12 =  (TextView) convertView.findViewById(R.id.header_left_tv_12);
            holder.childLeftText13 =  (TextView) convertView.findViewById(R.id.header_left_tv_13);
            holder.childLeftText14 =  (TextView) convertView.findViewById(R.id.header_left_tv_14);
            holder.childLeftText15 =  (TextView) convertView.findViewById(R.id.header_left_tv_15);
            holder.childLeftText16 =  (TextView) convertView.findViewById(R.id.header_left_tv_16);
            holder.childLeftText17 =  (TextView) convertView.findViewById(R.id.header_left_tv_17);
            holder.childLeftText18 =  (TextView) convertView.findViewById(R.id.header_left_tv_18);
            holder.childLeftText19 =  (TextView) convertView.findViewById(R.id.header_left_tv_19);
            holder.childLeftText20 =  (TextView) convertView.findViewById(R.id.header_left_tv_20);
            holder.childLeftText21 =  (TextView) convertView.findViewById(R.id.header_left_tv_21);
            holder.childLeftText22 =  (TextView) convertView.findViewById(R.id.header_left_tv_22);
            holder.childLeftText23 =  (TextView) convertView.findViewById(R.id.header_left_tv_23);
            
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // With no child lists, or a null entry, the group reports no children. Keys added
            // through setGroupKeys start with an empty list, so they report 0 until
            // updateGroupStocks fills them.
            if (childLists.size() == 0 || childLists.get(groupPosition) == null) {
                return 0;
            }
            return childLists.get(groupPosition).size();
        }
        
        @Override
        public Object getGroup(int groupPosition) {
          // Returns null only when there are no keys. An out-of-range position with keys present
          // throws from List.get.
          if (groupKeys.size() == 0) {
            return null;
          }
          return groupKeys.get(groupPosition);
          
        }
        
        @Override
        public int getGroupCount() {
          // A null key list counts as no groups. Otherwise the count is the size of the live
          // faList.
          if(groupKeys == null){
            return 0;
          }
          return groupKeys.size();
        }
        
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }
        
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            // A recycled group row reuses its GroupViewHolder from the tag instead of inflating
            // option_list_group_item again.
            if (convertView == null) {
                // 创建新视图
                holder = new GroupViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.option_list_group_item, null);
                
                // 绑定视图项
                holder.groupTitle = (TextView) convertView.findViewById(R.id.text);
                holder.groupArrow = (ImageView) convertView.findViewById(R.id.moreIV);
                convertView.setTag(holder);
            } else {
                // 重用视图
                holder = (GroupViewHolder) convertView.getTag();
            }
            
            // The Integer key becomes its decimal string, which is expected to be an eight-digit
            // yyyyMMdd value.
            String date = "" + groupKeys.get(groupPosition);
            
            
            
            // 设置日期
          String show_date = null;
          Date today = new Date();
          int dateInterval = 0;

          // 计算距今天数
          try {

            // Whole days between the key's date and todayString: the millisecond difference is
            // divided down to days and truncated toward zero. A key 45 days ahead gives 45, and a
            // past key gives a negative count. On a parse error the stack trace is printed and the
            // count stays 0.
            dateInterval = (int) (((dateFormat.parse(date).getTime() - dateFormat
                    .parse(todayString).getTime()) / 1000 / 3600 / 24));

          } catch (ParseException e) {
            e.printStackTrace();
          }
            
          // The title is the first four digits, 年, the next two digits, 月, then the day count in
          // parentheses. substring needs at least six characters, so a shorter key throws here
          // even after a failed parse.
          show_date = date.substring(0, 4) + "年" + date.substring(4, 6) + "月" + " (" + dateInterval + "天)";
          
            holder.groupTitle.setText(show_date);
            LookFace mLookFace = AppConfig.getInstance().getLookFace();
            
            // An expanded row gets a copy of the theme's arrow drawable turned 90 degrees, decoded
            // again on every bind. A collapsed row uses the drawable unrotated.
            if(isExpanded){ // 如果展开, 箭头向下
              if (mLookFace == LookFace.BLACK) {
                // 预处理箭头图片
                Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.hk_queue_more);
                // 旋转90度的箭头
                  Matrix matrix = new Matrix();
                  matrix.postRotate(90);
                  Bitmap newBitmap = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(),
                      arrowBitmap.getHeight(), matrix, true);
                holder.groupArrow.setImageBitmap(newBitmap);
              } else {
                // 预处理箭头图片
                Bitmap arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_right_hui);
                // 旋转90度的箭头
                  Matrix matrix = new Matrix();
                  matrix.postRotate(90);
                  Bitmap newBitmap = Bitmap.createBitmap(arrowBitmap, 0, 0, arrowBitmap.getWidth(),
                      arrowBitmap.getHeight(), matrix, true);
                holder.groupArrow.setImageBitmap(newBitmap);
              }
             
            }else{
              // 如果合起, 箭头向右
              if (mLookFace == LookFace.BLACK) {
                holder.groupArrow.setImageResource(R.drawable.hk_queue_more);
              } else {
                holder.groupArrow.setImageResource(R.drawable.arrow_right_hui);
              }
            }
            
            // Row background and title colour follow the theme on every bind, so a recycled row
            // always matches the current theme.
            if (mLookFace == LookFace.BLACK) {
              convertView.setBackgroundColor(0xff202022);
              holder.groupTitle.setTextColor(0xffd2d2d3);
            } else {
              convertView.setBackgroundColor(0xffeeeeee);
              holder.groupTitle.setTextColor(0xff666666);
            }
            return convertView;
            
        }
        
        @Override
        public boolean hasStableIds() {
            return true;
        }
        
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true lets every child row take part in the list's own child selection and
            // click handling.
            return true;
        }
    }
    
    /**
     * 表头项类
     */
    public static class HeaderItem {
        /**
         * title is shown in both header cells of the item's slot. visible hides or shows that slot
         * in the header and in every row, and sortable decides whether onClick reacts.
         */
        public String title = "";
        public boolean visible = false;
        public boolean sortable = false;
        public int sortState = 0;  // 0 无序; 1、2 左侧箭头排序; 3、4 右侧箭头排序
    }
    
    

  public void updateGroupStocks(int dateType, List<Stock3202Vo> vos) {

    // Finds the first group whose key equals dateType (the Integer is unboxed, so values are
    // compared) and replaces that group's rows in place. The list object the adapter holds stays
    // the same. If no key matches, nothing changes and no redraw is requested.
    for (int i = 0; i < faList.size(); i++) {

      if (faList.get(i) == dateType) {
        chList.get(i).clear();
        // vos is copied element by element, so later changes to the caller's list do not reach the
        // view. A null vos throws from addAll.
        chList.get(i).addAll(vos);
        adapter.notifyDataSetChanged();
        break;
      }

    }

  }

  /**
   * Assigned in initView from the session and read by bindChildData. The constructor runs
   * initView, so it is set before the adapter binds any row.
   */
  String[] fieldNames;
  /**
   * 更新表头视图
     */
    public void updateHeaderViews() {
    // 检查表头数据有效性
    if (headerItems == null || headerItems.size() != columnCount) {
            // Does nothing unless the header list exists and has exactly columnCount items. The
            // body then reads items 0 to 14, so it expects columnCount to be at least fifteen.
            return;
        }
    
        // 更新各表头项
        if (headerItems.get(0).visible) {
          // A visible item writes its title to the cell on both sides, shows both cells and hides
          // both arrows, then shows one arrow by sortState. States 1 and 2 use the left cell, 3
          // and 4 the right, with 1 and 3 sharing head_dfpx_arrow and 2 and 4 sharing
          // head_zfpx_arrow. Example: sortState 4 shows only rightHeaderIcon1, with
          // head_zfpx_arrow.
          rightHeaderText1.setText(headerItems.get(0).title);
        leftHeaderText1.setText(headerItems.get(0).title);
          rightItemRow1.setVisibility(View.VISIBLE);
          leftItemRow1.setVisibility(View.VISIBLE);
          
          
          
          rightHeaderIcon1.setVisibility(View.GONE);
          leftHeaderIcon1.setVisibility(View.GONE);
          if (headerItems.get(0).sortState == 1) {
            leftHeaderIcon1.setVisibility(View.VISIBLE);
            leftHeaderIcon1.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(0).sortState == 2) {
            leftHeaderIcon1.setVisibility(View.VISIBLE);
            leftHeaderIcon1.setImageResource(R.drawable.head_zfpx_arrow);
          } else if (headerItems.get(0).sortState == 3) {
            rightHeaderIcon1.setVisibility(View.VISIBLE);
            rightHeaderIcon1.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(0).sortState == 4) {
            rightHeaderIcon1.setVisibility(View.VISIBLE);
            rightHeaderIcon1.setImageResource(R.drawable.head_zfpx_arrow);
          }
          
        } else {
          // A hidden item hides both cells and leaves their text and arrows as they were, so
          // showing the item again redraws them in the visible branch.
          rightItemRow1.setVisibility(View.GONE);
          leftItemRow1.setVisibility(View.GONE);
        }
        
        if (headerItems.get(1).visible) {
          rightHeaderText2.setText(headerItems.get(1).title);
        leftHeaderText2.setText(headerItems.get(1).title);
          rightItemRow2.setVisibility(View.VISIBLE);
          leftItemRow2.setVisibility(View.VISIBLE);

          rightHeaderIcon2.setVisibility(View.GONE);
          leftHeaderIcon2.setVisibility(View.GONE);
          if (headerItems.get(1).sortState == 1) {
            leftHeaderIcon2.setVisibility(View.VISIBLE);
            leftHeaderIcon2.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(1).sortState == 2) {
            leftHeaderIcon2.setVisibility(View.VISIBLE);
            leftHeaderIcon2.setImageResource(R.drawable.head_zfpx_arrow);
          } else if (headerItems.get(1).sortState == 3) {
            rightHeaderIcon2.setVisibility(View.VISIBLE);
            rightHeaderIcon2.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(1).sortState == 4) {
            rightHeaderIcon2.setVisibility(View.VISIBLE);
            rightHeaderIcon2.setImageResource(R.drawable.head_zfpx_arrow);
          }

        } else {
          rightItemRow2.setVisibility(View.GONE);
          leftItemRow2.setVisibility(View.GONE);
        }
        
        if (headerItems.get(2).visible) {
          rightHeaderText3.setText(headerItems.get(2).title);
        leftHeaderText3.setText(headerItems.get(2).title);
          rightItemRow3.setVisibility(View.VISIBLE);
          leftItemRow3.setVisibility(View.VISIBLE);
          
          rightHeaderIcon3.setVisibility(View.GONE);
          leftHeaderIcon3.setVisibility(View.GONE);
          if (headerItems.get(2).sortState == 1) {
            leftHeaderIcon3.setVisibility(View.VISIBLE);
            leftHeaderIcon3.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(2).sortState == 2) {
            leftHeaderIcon3.setVisibility(View.VISIBLE);
            leftHeaderIcon3.setImageResource(R.drawable.head_zfpx_arrow);
          } else if (headerItems.get(2).sortState == 3) {
            rightHeaderIcon3.setVisibility(View.VISIBLE);
            rightHeaderIcon3.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(2).sortState == 4) {
            rightHeaderIcon3.setVisibility(View.VISIBLE);
            rightHeaderIcon3.setImageResource(R.drawable.head_zfpx_arrow);
          }
          
        } else {
          rightItemRow3.setVisibility(View.GONE);
          leftItemRow3.setVisibility(View.GONE);
        }
        
        if (headerItems.get(3).visible) {
          rightHeaderText4.setText(headerItems.get(3).title);
        leftHeaderText4.setText(headerItems.get(3).title);
          rightItemRow4.setVisibility(View.VISIBLE);
          leftItemRow4.setVisibility(View.VISIBLE);
          
          rightHeaderIcon4.setVisibility(View.GONE);
          leftHeaderIcon4.setVisibility(View.GONE);

          if (headerItems.get(3).sortState == 1) {
            leftHeaderIcon4.setVisibility(View.VISIBLE);
            leftHeaderIcon4.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(3).sortState == 2) {
            leftHeaderIcon4.setVisibility(View.VISIBLE);
            leftHeaderIcon4.setImageResource(R.drawable.head_zfpx_arrow);
          } else if (headerItems.get(3).sortState == 3) {
            rightHeaderIcon4.setVisibility(View.VISIBLE);
            rightHeaderIcon4.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(3).sortState == 4) {
            rightHeaderIcon4.setVisibility(View.VISIBLE);
            rightHeaderIcon4.setImageResource(R.drawable.head_zfpx_arrow);
          }

        } else {
          rightItemRow4.setVisibility(View.GONE);
          leftItemRow4.setVisibility(View.GONE);
        }
        
        if (headerItems.get(4).visible) {
          rightHeaderText5.setText(headerItems.get(4).title);
        leftHeaderText5.setText(headerItems.get(4).title);
          rightItemRow5.setVisibility(View.VISIBLE);
          leftItemRow5.setVisibility(View.VISIBLE);
          
          rightHeaderIcon5.setVisibility(View.GONE);
          leftHeaderIcon5.setVisibility(View.GONE);

          if (headerItems.get(4).sortState == 1) {
            leftHeaderIcon5.setVisibility(View.VISIBLE);
            leftHeaderIcon5.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(4).sortState == 2) {
            leftHeaderIcon5.setVisibility(View.VISIBLE);
            leftHeaderIcon5.setImageResource(R.drawable.head_zfpx_arrow);
          } else if (headerItems.get(4).sortState == 3) {
            rightHeaderIcon5.setVisibility(View.VISIBLE);
            rightHeaderIcon5.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(4).sortState == 4) {
            rightHeaderIcon5.setVisibility(View.VISIBLE);
            rightHeaderIcon5.setImageResource(R.drawable.head_zfpx_arrow);
          }

        } else {
          rightItemRow5.setVisibility(View.GONE);
          leftItemRow5.setVisibility(View.GONE);
        }

        
        
        if (headerItems.get(5).visible) {
          rightHeaderText6.setText(headerItems.get(5).title);
        leftHeaderText6.setText(headerItems.get(5).title);
          rightItemRow6.setVisibility(View.VISIBLE);
          leftItemRow6.setVisibility(View.VISIBLE);
          
          rightHeaderIcon6.setVisibility(View.GONE);
          leftHeaderIcon6.setVisibility(View.GONE);
          if (headerItems.get(5).sortState == 1) {
            leftHeaderIcon6.setVisibility(View.VISIBLE);
            leftHeaderIcon6.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(5).sortState == 2) {
            leftHeaderIcon6.setVisibility(View.VISIBLE);
            leftHeaderIcon6.setImageResource(R.drawable.head_zfpx_arrow);
          } else if (headerItems.get(5).sortState == 3) {
            rightHeaderIcon6.setVisibility(View.VISIBLE);
            rightHeaderIcon6.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(5).sortState == 4) {
            rightHeaderIcon6.setVisibility(View.VISIBLE);
            rightHeaderIcon6.setImageResource(R.drawable.head_zfpx_arrow);
          }
          
        } else {
          rightItemRow6.setVisibility(View.GONE);
          leftItemRow6.setVisibility(View.GONE);
        }

        if (headerItems.get(6).visible) {
          // Item 6 is drawn in slot 9, matching onClick and updateColumnVisibility.
          rightHeaderText9.setText(headerItems.get(6).title);
        leftHeaderText9.setText(headerItems.get(6).title);
          rightItemRow9.setVisibility(View.VISIBLE);
          leftItemRow9.setVisibility(View.VISIBLE);
          
          rightHeaderIcon9.setVisibility(View.GONE);
          leftHeaderIcon9.setVisibility(View.GONE);
          if (headerItems.get(6).sortState == 1) {
            leftHeaderIcon9.setVisibility(View.VISIBLE);
            leftHeaderIcon9.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(6).sortState == 2) {
            leftHeaderIcon9.setVisibility(View.VISIBLE);
            leftHeaderIcon9.setImageResource(R.drawable.head_zfpx_arrow);
          } else if (headerItems.get(6).sortState == 3) {
            rightHeaderIcon9.setVisibility(View.VISIBLE);
            rightHeaderIcon9.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(6).sortState == 4) {
            rightHeaderIcon9.setVisibility(View.VISIBLE);
            rightHeaderIcon9.setImageResource(R.drawable.head_zfpx_arrow);
          }
          
        } else {
          rightItemRow9.setVisibility(View.GONE);
          leftItemRow9.setVisibility(View.GONE);
        }

      

        if (headerItems.get(7).visible) {
          // Item 7 is drawn in slot 11.
          rightHeaderText11.setText(headerItems.get(7).title);
        leftHeaderText11.setText(headerItems.get(7).title);
          rightItemRow11.setVisibility(View.VISIBLE);
          leftItemRow11.setVisibility(View.VISIBLE);
          
          rightHeaderIcon11.setVisibility(View.GONE);
          leftHeaderIcon11.setVisibility(View.GONE);
          if (headerItems.get(7).sortState == 1) {
            leftHeaderIcon11.setVisibility(View.VISIBLE);
            leftHeaderIcon11.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(7).sortState == 2) {
            leftHeaderIcon11.setVisibility(View.VISIBLE);
            leftHeaderIcon11.setImageResource(R.drawable.head_zfpx_arrow);
          } else if (headerItems.get(7).sortState == 3) {
            rightHeaderIcon11.setVisibility(View.VISIBLE);
            rightHeaderIcon11.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(7).sortState == 4) {
            rightHeaderIcon11.setVisibility(View.VISIBLE);
            rightHeaderIcon11.setImageResource(R.drawable.head_zfpx_arrow);
          }
          
          
        } else {
          rightItemRow11.setVisibility(View.GONE);
          leftItemRow11.setVisibility(View.GONE);
        }

        if (headerItems.get(8).visible) {
          rightHeaderText12.setText(headerItems.get(8).title);
        leftHeaderText12.setText(headerItems.get(8).title);
          rightItemRow12.setVisibility(View.VISIBLE);
          leftItemRow12.setVisibility(View.VISIBLE);
          
          rightHeaderIcon12.setVisibility(View.GONE);
          leftHeaderIcon12.setVisibility(View.GONE);

          if (headerItems.get(8).sortState == 1) {
            leftHeaderIcon12.setVisibility(View.VISIBLE);
            leftHeaderIcon12.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(8).sortState == 2) {
            leftHeaderIcon12.setVisibility(View.VISIBLE);
            leftHeaderIcon12.setImageResource(R.drawable.head_zfpx_arrow);
          } else if (headerItems.get(8).sortState == 3) {
            rightHeaderIcon12.setVisibility(View.VISIBLE);
            rightHeaderIcon12.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(8).sortState == 4) {
            rightHeaderIcon12.setVisibility(View.VISIBLE);
            rightHeaderIcon12.setImageResource(R.drawable.head_zfpx_arrow);
          }

        } else {
          rightItemRow12.setVisibility(View.GONE);
          leftItemRow12.setVisibility(View.GONE);
        }

        if (headerItems.get(9).visible) {
          rightHeaderText13.setText(headerItems.get(9).title);
        leftHeaderText13.setText(headerItems.get(9).title);
          rightItemRow13.setVisibility(View.VISIBLE);
          leftItemRow13.setVisibility(View.VISIBLE);
          
          rightHeaderIcon13.setVisibility(View.GONE);
          leftHeaderIcon13.setVisibility(View.GONE);

          if (headerItems.get(9).sortState == 1) {
            leftHeaderIcon13.setVisibility(View.VISIBLE);
            leftHeaderIcon13.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(9).sortState == 2) {
            leftHeaderIcon13.setVisibility(View.VISIBLE);
            leftHeaderIcon13.setImageResource(R.drawable.head_zfpx_arrow);
          } else if (headerItems.get(9).sortState == 3) {
            rightHeaderIcon13.setVisibility(View.VISIBLE);
            rightHeaderIcon13.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(9).sortState == 4) {
            rightHeaderIcon13.setVisibility(View.VISIBLE);
            rightHeaderIcon13.setImageResource(R.drawable.head_zfpx_arrow);
          }

        } else {
          rightItemRow13.setVisibility(View.GONE);
          leftItemRow13.setVisibility(View.GONE);
        }

        if (headerItems.get(10).visible) {
          rightHeaderText14.setText(headerItems.get(10).title);
        leftHeaderText14.setText(headerItems.get(10).title);
          rightItemRow14.setVisibility(View.VISIBLE);
          leftItemRow14.setVisibility(View.VISIBLE);
          
          rightHeaderIcon14.setVisibility(View.GONE);
          leftHeaderIcon14.setVisibility(View.GONE);

          if (headerItems.get(10).sortState == 1) {
            leftHeaderIcon14.setVisibility(View.VISIBLE);
            leftHeaderIcon14.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(10).sortState == 2) {
            leftHeaderIcon14.setVisibility(View.VISIBLE);
            leftHeaderIcon14.setImageResource(R.drawable.head_zfpx_arrow);
          } else if (headerItems.get(10).sortState == 3) {
            rightHeaderIcon14.setVisibility(View.VISIBLE);
            rightHeaderIcon14.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(10).sortState == 4) {
            rightHeaderIcon14.setVisibility(View.VISIBLE);
            rightHeaderIcon14.setImageResource(R.drawable.head_zfpx_arrow);
          }

        } else {
          rightItemRow14.setVisibility(View.GONE);
          leftItemRow14.setVisibility(View.GONE);
        }

        
        if (headerItems.get(11).visible) {
          // Item 11 is drawn in slot 16.
          rightHeaderText16.setText(headerItems.get(11).title);
        leftHeaderText16.setText(headerItems.get(11).title);
          rightItemRow16.setVisibility(View.VISIBLE);
          leftItemRow16.setVisibility(View.VISIBLE);
          
          rightHeaderIcon16.setVisibility(View.GONE);
          leftHeaderIcon16.setVisibility(View.GONE);
          if (headerItems.get(11).sortState == 1) {
            leftHeaderIcon16.setVisibility(View.VISIBLE);
            leftHeaderIcon16.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(11).sortState == 2) {
            leftHeaderIcon16.setVisibility(View.VISIBLE);
            leftHeaderIcon16.setImageResource(R.drawable.head_zfpx_arrow);
          } else if (headerItems.get(11).sortState == 3) {
            rightHeaderIcon16.setVisibility(View.VISIBLE);
            rightHeaderIcon16.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(11).sortState == 4) {
            rightHeaderIcon16.setVisibility(View.VISIBLE);
            rightHeaderIcon16.setImageResource(R.drawable.head_zfpx_arrow);
          }
         
        } else {
          rightItemRow16.setVisibility(View.GONE);
          leftItemRow16.setVisibility(View.GONE);
        }

        if (headerItems.get(12).visible) {
          // Item 12 is drawn in slot 18.
          rightHeaderText18.setText(headerItems.get(12).title);
        leftHeaderText18.setText(headerItems.get(12).title);
          rightItemRow18.setVisibility(View.VISIBLE);
          leftItemRow18.setVisibility(View.VISIBLE);
          
          rightHeaderIcon18.setVisibility(View.GONE);
          leftHeaderIcon18.setVisibility(View.GONE);
          if (headerItems.get(12).sortState == 1) {
            leftHeaderIcon18.setVisibility(View.VISIBLE);
            leftHeaderIcon18.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(12).sortState == 2) {
            leftHeaderIcon18.setVisibility(View.VISIBLE);
            leftHeaderIcon18.setImageResource(R.drawable.head_zfpx_arrow);
          } else if (headerItems.get(12).sortState == 3) {
            rightHeaderIcon18.setVisibility(View.VISIBLE);
            rightHeaderIcon18.setImageResource(R.drawable.head_dfpx_arrow);
          } else if (headerItems.get(12).sortState == 4) {
            rightHeaderIcon18.setVisibility(View.VISIBLE);
            rightHeaderIcon18.setImageResource(R.drawable.head_zfpx_arrow);
          }
          
        } else {
          rightItemRow18.setVisibility(View.GONE);
          leftItemRow18.setVisibility(View.GONE);
        }

         if (headerItems.get(13).visible) {
        rightHeaderText19.setText(headerItems.get(13).title);
           leftHeaderText19.setText(headerItems.get(13).title);
           rightItemRow19.setVisibility(View.VISIBLE);
        leftItemRow19.setVisibility(View.VISIBLE);
        
        rightHeaderIcon19.setVisibility(View.GONE);
        leftHeaderIcon19.setVisibility(View.GONE);
        if (headerItems.get(13).sortState == 1) {
          leftHeaderIcon19.setVisibility(View.VISIBLE);
          leftHeaderIcon19.setImageResource(R.drawable.head_dfpx_arrow);
        } else if (headerItems.get(13).sortState == 2) {
          leftHeaderIcon19.setVisibility(View.VISIBLE);
          leftHeaderIcon19.setImageResource(R.drawable.head_zfpx_arrow);
        } else if (headerItems.get(13).sortState == 3) {
          rightHeaderIcon19.setVisibility(View.VISIBLE);
          rightHeaderIcon19.setImageResource(R.drawable.head_dfpx_arrow);
        } else if (headerItems.get(13).sortState == 4) {
          rightHeaderIcon19.setVisibility(View.VISIBLE);
          rightHeaderIcon19.setImageResource(R.drawable.head_zfpx_arrow);
        }

           
         } else {
           rightItemRow19.setVisibility(View.GONE);
           leftItemRow19.setVisibility(View.GONE);
         }

         if (headerItems.get(14).visible) {
        // Item 14 is drawn in slot 20, the last mapped slot.
        rightHeaderText20.setText(headerItems.get(14).title);
           leftHeaderText20.setText(headerItems.get(14).title);
           rightItemRow20.setVisibility(View.VISIBLE);
        leftItemRow20.setVisibility(View.VISIBLE);
        
        rightHeaderIcon20.setVisibility(View.GONE);
        leftHeaderIcon20.setVisibility(View.GONE);
        if (headerItems.get(14).sortState == 1) {
          leftHeaderIcon20.setVisibility(View.VISIBLE);
          leftHeaderIcon20.setImageResource(R.drawable.head_dfpx_arrow);
        } else if (headerItems.get(14).sortState == 2) {
          leftHeaderIcon20.setVisibility(View.VISIBLE);
          leftHeaderIcon20.setImageResource(R.drawable.head_zfpx_arrow);
        } else if (headerItems.get(14).sortState == 3) {
          rightHeaderIcon20.setVisibility(View.VISIBLE);
          rightHeaderIcon20.setImageResource(R.drawable.head_dfpx_arrow);
        } else if (headerItems.get(14).sortState == 4) {
          rightHeaderIcon20.setVisibility(View.VISIBLE);
          rightHeaderIcon20.setImageResource(R.drawable.head_zfpx_arrow);
        }

           
         } else {
           rightItemRow20.setVisibility(View.GONE);
           leftItemRow20.setVisibility(View.GONE);
         }
    }
    
    
    /**
     * 应用主题
     */
    public void applyTheme(LookFace theme) {
        // A null theme leaves every colour unchanged.
        if (theme == null) return;

        // Only BLACK and WHITE have cases, so any value without a case here changes nothing. Row
        // colours are chosen separately in the adapter from AppConfig's theme.
        switch (theme) {
            case BLACK:
                // 设置黑色主题背景
                listContainer.setBackgroundColor(0xff252528);
                // The divider view gets the same colour that the list's dividers get below.
                dividerLine2.setBackgroundColor(0xff2f2f34);
              
                // 设置黑色主题文本颜色
                setHeaderTextColor(0xffd2d2d3);
      
                // 设置黑色主题分割线
                expandableList.setDivider(new ColorDrawable(0xff2f2f34));   
                expandableList.setChildDivider(new ColorDrawable(0xff2f2f34));
                // ListView.setDivider resets the divider height from the drawable's intrinsic
                // height, which a ColorDrawable does not have, so the height is set again to 1 px
                // afterwards.
                expandableList.setDividerHeight(1);
                break;
                
            case WHITE:
                // 设置白色主题背景
                listContainer.setBackgroundColor(0xfff5f5f5);
                dividerLine2.setBackgroundColor(0xffc8c8c8);
              
                // 设置白色主题文本颜色
                setHeaderTextColor(0xff333333);
                
                // 设置白色主题分割线
                expandableList.setDivider(new ColorDrawable(0xffc8c8c8));   
                expandableList.setChildDivider(new ColorDrawable(0xffc8c8c8));
                expandableList.setDividerHeight(1);
                break;
        }
    }
    
    /**
     * 设置表头文本颜色
     */
    private void setHeaderTextColor(int color) {
    
    // Recolours the label and all 23 header texts on both sides, including the slots
    // updateHeaderViews never fills.
    xqjText.setTextColor(color);
    
        // 右表头文本颜色
        rightHeaderText1.setTextColor(color);
        rightHeaderText2.setTextColor(color);
        rightHeaderText3.setTextColor(color);
        rightHeaderText4.setTextColor(color);
        rightHeaderText5.setTextColor(color);
        rightHeaderText6.setTextColor(color);
        rightHeaderText7.setTextColor(color);
        rightHeaderText8.setTextColor(color);
        rightHeaderText9.setTextColor(color);
        rightHeaderText10.setTextColor(color);
        rightHeaderText11.setTextColor(color);
        rightHeaderText12.setTextColor(color);
        rightHeaderText13.setTextColor(color);
        rightHeaderText14.setTextColor(color);
        rightHeaderText15.setTextColor(color);
        rightHeaderText16.setTextColor(color);
        rightHeaderText17.setTextColor(color);
        rightHeaderText18.setTextColor(color);
        rightHeaderText19.setTextColor(color);
        rightHeaderText20.setTextColor(color);
        rightHeaderText21.setTextColor(color);
        rightHeaderText22.setTextColor(color);
        rightHeaderText23.setTextColor(color);
      
        // 左表头文本颜色
        leftHeaderText1.setTextColor(color);
        leftHeaderText2.setTextColor(color);
        leftHeaderText3.setTextColor(color);
        leftHeaderText4.setTextColor(color);
        leftHeaderText5.setTextColor(color);
        leftHeaderText6.setTextColor(color);
        leftHeaderText7.setTextColor(color);
        leftHeaderText8.setTextColor(color);
        leftHeaderText9.setTextColor(color);
        leftHeaderText10.setTextColor(color);
        leftHeaderText11.setTextColor(color);
        leftHeaderText12.setTextColor(color);
        leftHeaderText13.setTextColor(color);
        leftHeaderText14.setTextColor(color);
        leftHeaderText15.setTextColor(color);
        leftHeaderText16.setTextColor(color);
        leftHeaderText17.setTextColor(color);
        leftHeaderText18.setTextColor(color);
        leftHeaderText19.setTextColor(color);
        leftHeaderText20.setTextColor(color);
        leftHeaderText21.setTextColor(color);
        leftHeaderText22.setTextColor(color);
        leftHeaderText23.setTextColor(color);
    }
    
  public void syncScroll(final MyHorizontalScrollView scrollView, final int x, final int y, final int oldx, final int oldy) {
   
    // Queued on the handler, so it runs after the current scroll callback. The x, y, oldx and oldy
    // parameters are not read; only the scrollOffset and scrollSource fields are, so a burst of
    // scroll events applies the newest values on each run.
    handler.post(new Runnable() {

      @Override
      public void run() {

        // All four hints are shown first, and one pair is hidden below only when the offset sits
        // exactly at an end.
        leftArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.VISIBLE);
        leftArrow2.setVisibility(View.VISIBLE);
        rightArrow2.setVisibility(View.VISIBLE);
        // 暂时移除监听器，避免循环触发
        leftHeaderScroll.setScrollViewListener(null);
        // Listeners are cleared before scrollTo so moving a strip does not queue another sync,
        // then they are set back after both strips have moved.
        rightHeaderScroll.setScrollViewListener(null);
        
        if (scrollSource == 0) {
          // Example with maxScrollOffset 1785. An offset of 600 from the left puts the right strip
          // at 1185 and keeps all four hints. At 1785 the right strip goes to 0 and leftArrow and
          // rightArrow2 hide; at 0, rightArrow and leftArrow2 hide. Only exact equality hides a
          // pair.
          leftHeaderScroll.scrollTo(scrollOffset, 0);
          rightHeaderScroll.scrollTo(maxScrollOffset - scrollOffset, 0);

          if (maxScrollOffset == scrollOffset) {
            leftArrow.setVisibility(View.GONE);
            rightArrow2.setVisibility(View.GONE);
          } else if (scrollOffset == 0) {
            rightArrow.setVisibility(View.GONE);
            leftArrow2.setVisibility(View.GONE);
          }

          
        } else if (scrollSource == 1) {
          // Source 1 swaps the roles: the right strip takes scrollOffset, the left strip takes the
          // mirrored value, and the ends hide the opposite pair of hints.
          leftHeaderScroll.scrollTo(maxScrollOffset - scrollOffset, 0);
          rightHeaderScroll.scrollTo(scrollOffset, 0);

          if (maxScrollOffset == scrollOffset) {
            rightArrow.setVisibility(View.GONE);
            leftArrow2.setVisibility(View.GONE);
          } else if (scrollOffset == 0) {
            leftArrow.setVisibility(View.GONE);
            rightArrow2.setVisibility(View.GONE);
          }

        }
        
        leftHeaderScroll.setScrollViewListener(headerLeftScrollListener);
        rightHeaderScroll.setScrollViewListener(headerRightScrollListener);
        
        // Only rows currently attached to the list are moved here. Rows bound later pick up the
        // offset through the runnable posted in getChildView.
        for (int i = 0; i < expandableList.getChildCount(); i++) {

          View childView = expandableList.getChildAt(i);

          // Looked up by the row layout's strip ids. Group rows are attached children too, and any
          // child without both strips is passed over below.
          MyHorizontalScrollView leftScroll = (MyHorizontalScrollView) childView.findViewById(R.id.list_scroll_l);
          MyHorizontalScrollView rightScroll = (MyHorizontalScrollView) childView.findViewById(R.id.list_scroll_r);
          
          // 有可能不存在时滚动位置无效
          if (leftScroll == null || rightScroll == null) {
            continue;
          }

          leftScroll.setScrollViewListener(null);
          rightScroll.setScrollViewListener(null);
          
          // Each row's strips get the same mirrored pair as the headers, with their listeners
          // cleared during the move and the shared header listeners set afterwards.
          if (scrollSource == 0) {
            leftScroll.scrollTo(scrollOffset, 0);
            rightScroll.scrollTo(maxScrollOffset - scrollOffset, 0);
          } else if (scrollSource == 1) {
            leftScroll.scrollTo(maxScrollOffset - scrollOffset, 0);
            rightScroll.scrollTo(scrollOffset, 0);
          }

          leftScroll.setScrollViewListener(headerLeftScrollListener);
          rightScroll.setScrollViewListener(headerRightScrollListener);
          
        }
        
      }
      
    });
    
  }
  
  /**
   * Returns the live list the adapter reads. Edits made through it show only after the adapter is
   * notified, for example by refresh.
   */
  public List<List<Stock3202Vo>> getChList() {
    return chList;
  }

  /**
   * Replaces all groups. It copies the keys, drops every old child list and adds one empty list
   * per key, so stocks loaded earlier must be passed again through updateGroupStocks.
   */
  public void setGroupKeys(List<Integer> fa) {

    faList.clear();
    faList.addAll(fa);
    // Child lists are rebuilt rather than kept, so each key's list starts empty at the same index
    // as the key.
    chList.clear();

    for (int i = 0; i < fa.size(); i++) {
      ArrayList<Stock3202Vo> child = new ArrayList<Stock3202Vo>();
      chList.add(child);
    }

    adapter.notifyDataSetChanged();
    // Always expands the first group once the adapter has been told about the new keys.
    expandableList.expandGroup(0);
    
  }

  /**
   * Returns the live key list, which is the same object the adapter reads.
   */
  public List<Integer> getFaList() {
    return faList;
  }

  /**
   * Gives callers the inner list, for example to attach further listeners or control expansion.
   */
  public ExpandableListView getmListView() {
    return expandableList;
  }


  
}

/*
 * Draws a scrollable table entirely on its own canvas: a header row above content rows, with
 * column 0 pinned while the other columns scroll sideways under it. Scroll position lives in the
 * scrollX and scrollY fields, not in View scrolling. Gestures, flings and setScrollOffset change
 * these fields, clampScroll bounds them, and onScrollChanged reports the first visible row and may
 * request the next page. Column widths come from measureColumns, which must rerun when data,
 * fonts, padding or size change. Taps, long presses and check toggling are resolved from touch
 * coordinates by columnAt and rowAt.
 */
package com.android.dazhihui.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.android.dazhihui.ui.screen.LookFace;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情/交易列表：表头一行，内容按行绘制；第一列固定，其余列可横向滚动，内容可纵向滚动。
 * 点击表头、行、可点击的列交给 {@link TableClickListener}；滚到底部时（连续加载开启）
 * 用已有行数调用 {@link LoadingListener#loadingDown(int)} 取下一页，在顶部下拉时调用
 * {@link LoadingListener#loadingUp()}。数据用 {@link #refreshData(List, int)} 放在给定的起始行。
 */
public class TableLayoutGroup extends FrameLayout {

    /** 表格的一行。 */
    public static class TableRow2 {
        /** 各列显示的文字 */
        public String[] data;
        /** 各列文字颜色，0 为默认色 */
        public int[] colors;
        public String code;
        public String name;
        /** 调用方附带的数据（如代码、市场） */
        public Object[] extras;
        public int type;
        public int stockType;
        public int codeType;
        /** 打开行情页时交给 StockVo 的标志位 */
        public boolean unusual;
        public boolean suspended;
        /** 是否为股票行（点击打开行情页） */
        public boolean isStock;
        public String market;
        /** 股东账号（交易表格的行） */
        public String account;
        public String displayCode;
        public String codeMark;
    }

    public interface TableClickListener {
        void onTableHeaderClick(int column);

        /** 长按一行。 */
        void onTablePlateClick(TableRow2 row);

        void onTableRowClick(TableRow2 row, int rowIndex);

        /** 点击可点击的列（见 {@link #setColumnClickable(boolean[])}）。 */
        void onTableColumnClick(TableRow2 row, int rowIndex, int columnIndex);
    }

    public interface LoadingListener {
        /** 在顶部下拉。 */
        void loadingUp();

        /** 滚到底部；counter 为已有的行数，即下一页的起始行。 */
        void loadingDown(int counter);
    }

    public interface ContentScrollListener {
        int leadingColumnOffset(int column);

        /** 第一行可见的行号改变；offset 为内容的纵向滚动距离。 */
        void onScrollYChange(int position, int offset);
    }

    /** 自绘单元格（见 {@link #setColumnDrawable(boolean[])}）。 */
    public interface OnDrawCellCallBack {
        void drawCell(Canvas canvas, Paint paint, Rect rect, String text, int color);
    }

    /**
     * Rows in display order, where a list index is the row number used by checkedRows, pressedRow
     * and the listeners. getDataModel returns this same list.
     */
    private final List<TableRow2> dataModel = new ArrayList<>();
    private String[] headers = new String[0];
    /**
     * Pixel width per column, rebuilt by measureColumns; index 0 is the pinned column and the rest
     * follow it, shifted by scrollX.
     */
    private int[] columnWidths = new int[0];

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect cellRect = new Rect();
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;

    private int headerHeight;
    private int rowHeight;
    private float headerFontSize;
    private float contentFontSize;
    private int leftPadding;
    private int cellPadding;
    /**
     * Fraction of the view width that caps column 0 when firstHeaderWidth is not set.
     */
    private float firstColumnMaxWidth = 0.4f;
    private float firstHeaderWidth;
    private Paint.Align firstColumnAlign = Paint.Align.LEFT;
    private Paint.Align firstColumnHeadAlign = Paint.Align.LEFT;
    private Paint.Align columnAlign = Paint.Align.RIGHT;

    private int backgroundColor;
    private int headerBackgroundColor;
    private int headerTextColor;
    private int textColor;
    private int stockNameColor;
    private boolean firstColumnColorDifferent;
    private int headerSeparatorColor;
    private boolean drawHeaderSeparateLine = true;
    private boolean headerBottomDividerLine = true;
    private Drawable headerDivideDrawable;
    private Drawable listDivideDrawable;
    private Drawable rowHighLightDrawable;
    private boolean drawRightArrow;
    private String emptyMessage;

    private boolean[] columnClickable;
    private boolean[] columnDrawable;
    private OnDrawCellCallBack drawCellCallBack;

    private boolean canCheck;
    /**
     * Checked row numbers; the TreeSet keeps them sorted, so getSelectedId returns them in
     * ascending order.
     */
    private final java.util.TreeSet<Integer> checkedRows = new java.util.TreeSet<>();

    /**
     * -1 shows no arrow, and any other index gets ↓ or ↑ appended to that header.
     */
    private int sortColumn = -1;
    private boolean sortDescending;

    private boolean continuousLoading;
    private boolean loadingDownEnabled = true;
    private boolean pullDownLoading;
    /**
     * Set when loadingDown is requested and cleared by refreshData, clearData or finishLoading.
     * While set, it blocks further requests and adds one row height to the scroll range for the
     * loading line.
     */
    private boolean loading;
    private float loadingFontSize;
    private boolean drawContentFirstColumn = true;
    /**
     * Downward drag gathered while the content is at the top; it is compared with one row height
     * on release and reset when each gesture ends.
     */
    private float pullDistance;

    /**
     * Content offsets in pixels, kept within 0 and maxScrollX or maxScrollY by clampScroll after
     * each change.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Last reported first visible row; -1 makes the next onScrollChanged report again.
     */
    private int firstVisibleRow = -1;
    /**
     * Row under the finger, highlighted until the gesture ends or becomes a scroll; -1 when none.
     */
    private int pressedRow = -1;

    private ScrollView parentScrollView;
    private TableClickListener clickListener;
    private LoadingListener loadingListener;
    private ContentScrollListener scrollListener;

    public TableLayoutGroup(Context context) {
        this(context, null);
    }

    public TableLayoutGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, and clearing this flag makes the table's own
        // drawing run.
        setWillNotDraw(false);
        headerHeight = dp(30);
        rowHeight = dp(44);
        headerFontSize = sp(13);
        contentFontSize = sp(16);
        leftPadding = dp(10);
        cellPadding = dp(8);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        changeLookFace(LookFace.WHITE);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private float sp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    // ---------------------------------------------------------------- data

    public void setHeaderColumn(String[] headers) {
        this.headers = headers == null ? new String[0] : headers;
        measureColumns();
        invalidate();
    }

    public String[] getHeaderColumn() {
        return headers;
    }

    public List<TableRow2> getDataModel() {
        return dataModel;
    }

    /**
     * 把 rows 放在第 start 行起（替换原有的行，超出时追加）；start 大于已有行数时接在末尾。
     * 数据到达即结束加载状态。
     */
    public void refreshData(List<? extends TableRow2> rows, int start) {
        // Start is clamped to 0 through size so no gap opens. With 10 rows, start 15 becomes 10
        // and the rows are appended, while start 3 with 4 rows replaces rows 3 to 6.
        if (start < 0) {
            start = 0;
        }
        if (start > dataModel.size()) {
            start = dataModel.size();
        }
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                int index = start + i;
                if (index < dataModel.size()) {
                    dataModel.set(index, rows.get(i));
                } else {
                    dataModel.add(rows.get(i));
                }
            }
        }
        // Loading ends before the clamp below, so the extra loading row leaves maxScrollY.
        loading = false;
        measureColumns();
        clampScroll();
        invalidate();
    }

    /** 清空所有行并回到顶部。 */
    public void clearData() {
        dataModel.clear();
        // Checked numbers refer to positions in the old data, so they go with it.
        checkedRows.clear();
        loading = false;
        pressedRow = -1;
        resetScroll();
    }

    /** 回到左上角。 */
    public void resetScroll() {
        // Stops a running fling, which computeScroll would otherwise keep writing back.
        scroller.forceFinished(true);
        scrollX = 0;
        scrollY = 0;
        firstVisibleRow = -1;
        measureColumns();
        invalidate();
    }

    // ---------------------------------------------------------------- loading

    public void setOnLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /** 开启后，滚到底部时请求下一页。 */
    public void setContinuousLoading(boolean continuousLoading) {
        this.continuousLoading = continuousLoading;
    }

    public void setLoadingDown(boolean enabled) {
        loadingDownEnabled = enabled;
    }

    /** 开启后，在顶部下拉时请求刷新。 */
    public void setPullDownLoading(boolean pullDownLoading) {
        this.pullDownLoading = pullDownLoading;
    }

    /** 结束加载状态（没有更多数据或请求失败时调用）。 */
    public void finishLoading() {
        loading = false;
        invalidate();
    }

    public boolean isLoading() {
        return loading;
    }

    private void checkLoadingDown() {
        // An empty table never asks, so the first page must come from the caller. The loading flag
        // set below blocks repeats until data arrives or finishLoading runs.
        if (!continuousLoading || !loadingDownEnabled || loading || loadingListener == null || dataModel.isEmpty()) {
            return;
        }
        // When all rows fit, maxScrollY is 0, so any scroll event triggers the request.
        if (scrollY >= maxScrollY()) {
            loading = true;
            invalidate();
            // The row count is the start of the next page, matching the start argument of
            // refreshData.
            loadingListener.loadingDown(dataModel.size());
        }
    }

    // ---------------------------------------------------------------- clicks and sorting

    public void setOnTableLayoutClickListener(TableClickListener listener) {
        clickListener = listener;
    }

    /** 哪些列点击时按列回调 onTableColumnClick；null 表示都按行回调。 */
    public void setColumnClickable(boolean[] columnClickable) {
        this.columnClickable = columnClickable;
    }

    /** 排序列与方向（descending 为 true 时显示向下箭头）；column 为 -1 不显示。 */
    public void setSortColumn(int column, boolean descending) {
        sortColumn = column;
        sortDescending = descending;
        invalidate();
    }

    public int getSortColumn() {
        return sortColumn;
    }

    public boolean isSortDescending() {
        return sortDescending;
    }

    // ---------------------------------------------------------------- checked rows

    /** 开启后点一行即勾选或取消勾选它（仍回调 onTableRowClick）。 */
    public void setCanCheck(boolean canCheck) {
        this.canCheck = canCheck;
        if (!canCheck) {
            checkedRows.clear();
        }
        invalidate();
    }

    public boolean isRowChecked(int row) {
        return checkedRows.contains(row);
    }

    /** 全部勾选（true）或全部取消（false）。 */
    public void setAllChecked(boolean checked) {
        checkedRows.clear();
        if (checked) {
            for (int i = 0; i < dataModel.size(); i++) {
                checkedRows.add(i);
            }
        }
        invalidate();
    }

    /** 反选。 */
    public void reverseAllChecked() {
        for (int i = 0; i < dataModel.size(); i++) {
            // remove returns false for unchecked rows, which are then added, so each row flips in
            // one pass.
            if (!checkedRows.remove(i)) {
                checkedRows.add(i);
            }
        }
        invalidate();
    }

    /** 勾选的行号，从小到大。 */
    public List<Integer> getSelectedId() {
        return new ArrayList<>(checkedRows);
    }

    /** 勾选的行；keys 为与各行按行号对应的键（如合同流水号），没有键的行不算。 */
    public List<TableRow2> getSelectedRows(List<String> keys) {
        List<TableRow2> rows = new ArrayList<>();
        for (int i : checkedRows) {
            // A checked row counts only if it still exists and keys has a non-empty entry at its
            // index. Example: checked {0, 2} with keys ["A", ""] returns only row 0.
            if (i < dataModel.size() && keys != null && i < keys.size() && !TextUtils.isEmpty(keys.get(i))) {
                rows.add(dataModel.get(i));
            }
        }
        return rows;
    }

    // ---------------------------------------------------------------- scroll

    public void setOnContentScrollChangeListener(ContentScrollListener listener) {
        scrollListener = listener;
    }

    /** 第一行可见的行号。 */
    public int getContentVisibleBeginPosition() {
        // Integer division: scrollY 130 with 44-pixel rows gives row 2, which is partly hidden.
        return rowHeight <= 0 ? 0 : scrollY / rowHeight;
    }

    /** 内容区（表头以下）的高度。 */
    public int getContentHeight() {
        return Math.max(0, getHeight() - headerHeight);
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public int getScrllY() {
        return scrollY;
    }

    /** 内容已滚到顶（不能再往上）。 */
    public boolean isContentAtTop() {
        return scrollY <= 0;
    }

    /** 内容已滚到底（不能再往下）。 */
    public boolean isContentAtBottom() {
        return scrollY >= maxScrollY();
    }

    /** 内容按 (dx, dy) 滚动。 */
    public void setScrollOffset(int dx, int dy) {
        // Both axes move at once, unlike drag gestures, and the result is reported like a user
        // scroll, which can start loading.
        scrollX += dx;
        scrollY += dy;
        clampScroll();
        onScrollChanged();
        invalidate();
    }

    /** 横向滚动到能看见第 column 列。 */
    public void scrollToColumn(int column) {
        // Column 0 is pinned and never scrolls, so it and out-of-range indexes are ignored.
        if (column <= 0 || column >= columnWidths.length) {
            return;
        }
        // Sums the scrolling columns before the target, so the target's left edge meets the pinned
        // column. Example: widths [120, 80, 90, 100] and column 3 give 80 + 90 = 170, then
        // clamped.
        int left = 0;
        for (int i = 1; i < column; i++) {
            left += columnWidths[i];
        }
        scrollX = left;
        clampScroll();
        invalidate();
    }

    /** 在 ScrollView 里时，触摸表格不让 ScrollView 截获。 */
    public void setParentScrollView(ScrollView scrollView) {
        parentScrollView = scrollView;
    }

    private int maxScrollY() {
        // Example: 20 rows of 44 pixels plus a loading row is 924 pixels, and a 600-pixel content
        // area gives a limit of 324. Shorter content gives 0.
        int content = dataModel.size() * rowHeight + (loading ? rowHeight : 0);
        return Math.max(0, content - getContentHeight());
    }

    private int maxScrollX() {
        int total = 0;
        for (int w : columnWidths) {
            total += w;
        }
        // The sum includes column 0. Because measureColumns spreads spare width up to the view
        // width once the width is known, a narrow table gives 0.
        return Math.max(0, total - getWidth());
    }

    private void clampScroll() {
        scrollX = Math.max(0, Math.min(scrollX, maxScrollX()));
        scrollY = Math.max(0, Math.min(scrollY, maxScrollY()));
    }

    private void onScrollChanged() {
        int first = getContentVisibleBeginPosition();
        // The listener hears only changes of the first visible row, not every pixel.
        if (first != firstVisibleRow) {
            firstVisibleRow = first;
            if (scrollListener != null) {
                scrollListener.onScrollYChange(first, scrollY);
            }
        }
        checkLoadingDown();
    }

    // ---------------------------------------------------------------- look

    public void changeLookFace(LookFace lookFace) {
        // Any face other than BLACK gets the white palette, and earlier setter values for these
        // fields are overwritten.
        if (lookFace == LookFace.BLACK) {
            backgroundColor = 0xFF10161C;
            headerBackgroundColor = 0xFF1A2026;
            headerTextColor = 0xFF8A949E;
            textColor = 0xFFDDE3E9;
            stockNameColor = 0xFFDDE3E9;
            headerSeparatorColor = 0xFF2A323A;
            listDivideDrawable = new ColorDrawable(0xFF222A32);
            rowHighLightDrawable = new ColorDrawable(0xFF26313C);
        } else {
            backgroundColor = 0xFFFFFFFF;
            headerBackgroundColor = 0xFFF3F5F8;
            headerTextColor = 0xFF7A828A;
            textColor = 0xFF222222;
            stockNameColor = 0xFF222222;
            headerSeparatorColor = 0xFFE1E4E8;
            listDivideDrawable = new ColorDrawable(0xFFE9ECEF);
            rowHighLightDrawable = new ColorDrawable(0xFFE3ECF7);
        }
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public void setHeaderBackgroundColor(int color) {
        headerBackgroundColor = color;
        invalidate();
    }

    public void setHeaderTextColor(int color) {
        headerTextColor = color;
        invalidate();
    }

    public void setStockNameColor(int color) {
        stockNameColor = color;
        invalidate();
    }

    /** 第一列用 stockNameColor，而不是行里的颜色。 */
    public void setFirstColumnColorDifferent(boolean different) {
        firstColumnColorDifferent = different;
        invalidate();
    }

    public void setHeaderHeight(int height) {
        headerHeight = height;
        requestLayout();
        invalidate();
    }

    public void setContentRowHeight(int height) {
        // Zero or negative heights are ignored, because row math divides by rowHeight.
        if (height > 0) {
            rowHeight = height;
            clampScroll();
            invalidate();
        }
    }

    public void setHeaderFontSize(float size) {
        headerFontSize = size;
        measureColumns();
        invalidate();
    }

    public void setContentFontSize(float size) {
        contentFontSize = size;
        measureColumns();
        invalidate();
    }

    public void setLeftPadding(int padding) {
        leftPadding = padding;
        measureColumns();
        invalidate();
    }

    /** 第一列最宽占表格宽度的比例。 */
    public void setFirstColomnMaxWidth(float ratio) {
        firstColumnMaxWidth = ratio;
        measureColumns();
        invalidate();
    }

    /** 第一列的固定宽度（像素），0 为按内容。 */
    public void setFirstHeaderWidth(float width) {
        firstHeaderWidth = width;
        measureColumns();
        invalidate();
    }

    public void setColumnAlign(Paint.Align align) {
        columnAlign = align;
        invalidate();
    }

    public void setFirstColumnAlign(Paint.Align align) {
        firstColumnAlign = align;
        invalidate();
    }

    public void setFirstColumnHeadAlign(Paint.Align align) {
        firstColumnHeadAlign = align;
        invalidate();
    }

    /** 表头各列之间画竖线。 */
    public void setDrawHeaderSeparateLine(boolean draw) {
        drawHeaderSeparateLine = draw;
        invalidate();
    }

    public void setHeaderHaveBottomDividerLine(boolean draw) {
        headerBottomDividerLine = draw;
        invalidate();
    }

    /** 表头分隔线的颜色资源，0 不画。 */
    public void setHeaderSeparatorColorRes(int colorRes) {
        // Color 0 is read by onDraw and drawHeaderCell as no separator line.
        headerSeparatorColor = colorRes == 0 ? 0 : getResources().getColor(colorRes);
        invalidate();
    }

    /** 表头背景色的资源，0 为透明。 */
    public void setHeaderResId(int colorRes) {
        // Resource 0 gives color 0, which is fully transparent, so whatever is behind the header
        // shows through.
        setHeaderBackgroundColor(colorRes == 0 ? 0 : getResources().getColor(colorRes));
    }

    public void setHeaderDivideDrawable(Drawable drawable) {
        headerDivideDrawable = drawable;
        invalidate();
    }

    public void setListDivideDrawable(Drawable drawable) {
        listDivideDrawable = drawable;
        invalidate();
    }

    public void setRowHighLightBackgroudDrawable(Drawable drawable) {
        rowHighLightDrawable = drawable;
        invalidate();
    }

    public void setDrawRightArrow(boolean draw) {
        drawRightArrow = draw;
        invalidate();
    }

    /** 没有行时显示的文字。 */
    public void setEmptyDisplayMessage(String message) {
        emptyMessage = message;
        invalidate();
    }

    /** false 时第一列的内容不交给 OnDrawCellCallBack，按普通文字画。 */
    public void setDrawContentFirstColumn(boolean draw) {
        drawContentFirstColumn = draw;
        invalidate();
    }

    /** 按下行的高亮颜色（颜色资源）。 */
    public void setRowHighLightId(int colorRes) {
        // Replaces the drawable without invalidate, so it shows at the next redraw.
        rowHighLightDrawable = new ColorDrawable(getResources().getColor(colorRes));
    }

    /** 滚到底部时加载下一页，"正在加载..." 用 textSize 的字号。 */
    public void setScrollLoading(boolean scrollLoading, float textSize) {
        // Sets the same flag as setContinuousLoading; a size of 0 or less falls back to the header
        // font for the loading line.
        continuousLoading = scrollLoading;
        loadingFontSize = textSize;
    }

    /** 哪些列的内容交给 OnDrawCellCallBack 绘制。 */
    public void setColumnDrawable(boolean[] columnDrawable) {
        this.columnDrawable = columnDrawable;
        invalidate();
    }

    public void setOnDrawContentCellCallBack(OnDrawCellCallBack callBack) {
        drawCellCallBack = callBack;
        invalidate();
    }

    // ---------------------------------------------------------------- layout and drawing

    private void measureColumns() {
        // The count is the larger of the header count and the longest row, so extra cells still
        // get widths.
        int count = headers.length;
        for (TableRow2 row : dataModel) {
            if (row != null && row.data != null) {
                count = Math.max(count, row.data.length);
            }
        }
        int[] widths = new int[count];
        for (int i = 0; i < count; i++) {
            paint.setTextSize(headerFontSize);
            // Measured with an arrow appended, so the column does not need to grow when a sort
            // arrow appears.
            float w = i < headers.length && headers[i] != null ? paint.measureText(headers[i] + " ↓") : 0;
            paint.setTextSize(contentFontSize);
            for (TableRow2 row : dataModel) {
                if (row != null && row.data != null && i < row.data.length && row.data[i] != null) {
                    w = Math.max(w, paint.measureText(row.data[i]));
                }
            }
            // Widest text plus padding on both sides; column 0 also gets leftPadding, since its
            // cells start after that inset.
            widths[i] = (int) Math.ceil(w) + 2 * cellPadding + (i == 0 ? leftPadding : 0);
        }
        int width = getWidth();
        // Before layout the width is 0 and natural widths stay; onSizeChanged measures again once
        // the size is known.
        if (count > 0 && width > 0) {
            if (firstHeaderWidth > 0) {
                widths[0] = (int) firstHeaderWidth;
            } else if (firstColumnMaxWidth > 0) {
                // Example: width 1080 and ratio 0.4 cap column 0 at 432 pixels, and longer text is
                // ellipsized when drawn.
                widths[0] = Math.min(widths[0], (int) (width * firstColumnMaxWidth));
            }
            int total = 0;
            for (int w : widths) {
                total += w;
            }
            // Spare width is shared evenly, with the remainder going to the last column. Example:
            // width 1080, total 1001 and 4 columns gives 19 each plus 3 more to the last.
            if (total < width) {
                int extra = (width - total) / count;
                for (int i = 0; i < count; i++) {
                    widths[i] += extra;
                }
                widths[count - 1] += (width - total) - extra * count;
            }
        }
        columnWidths = widths;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measureColumns();
        clampScroll();
    }

    /**
     * 画文字：x 按 align 对齐，top 为文字顶端。
     */
    public void drawText(String text, int x, int top, Paint.Align align, Canvas canvas, Paint paint) {
        if (text == null) {
            return;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        paint.setTextAlign(align);
        // Baseline is top minus ascent; ascent is negative, so the text's top lands at top.
        canvas.drawText(text, x, top - fm.ascent, paint);
    }

    private void drawCellText(Canvas canvas, String text, Rect rect, Paint.Align align, int color, float size) {
        paint.setColor(color);
        paint.setTextSize(size);
        int x;
        if (align == Paint.Align.LEFT) {
            x = rect.left + cellPadding;
        } else if (align == Paint.Align.RIGHT) {
            x = rect.right - cellPadding;
        } else {
            x = rect.centerX();
        }
        // Text is cut with an ellipsis to the cell width minus one padding.
        String shown = TextUtils.ellipsize(text, new android.text.TextPaint(paint), rect.width() - cellPadding,
                TextUtils.TruncateAt.END).toString();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centers a text box of height descent minus ascent inside the cell.
        int top = (int) (rect.centerY() - (fm.descent - fm.ascent) / 2);
        drawText(shown, x, top, align, canvas, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The palette color fills only when no background drawable is set, so a set background is
        // not painted over.
        if (getBackground() == null) {
            canvas.drawColor(backgroundColor);
        }
        // Measures on demand in case the first draw happens before any header or data call.
        if (columnWidths.length == 0) {
            measureColumns();
        }
        int firstWidth = columnWidths.length > 0 ? columnWidths[0] : 0;

        // content
        canvas.save();
        // Clipped below the header so rows scrolled up cannot paint over it; the header is drawn
        // afterwards.
        canvas.clipRect(0, headerHeight, width, height);
        int firstRow = getContentVisibleBeginPosition();
        for (int r = firstRow; r < dataModel.size(); r++) {
            // Drawing starts at the first partly visible row and stops at the first row whose top
            // is below the view.
            int top = headerHeight + r * rowHeight - scrollY;
            if (top > height) {
                break;
            }
            TableRow2 row = dataModel.get(r);
            if ((r == pressedRow || checkedRows.contains(r)) && rowHighLightDrawable != null) {
                rowHighLightDrawable.setBounds(0, top, width, top + rowHeight);
                rowHighLightDrawable.draw(canvas);
            }
            if (row != null && row.data != null) {
                // Scrolling cells start right of the pinned column, shifted by scrollX. Cells
                // wholly under the pinned column or past the right edge are skipped.
                int left = firstWidth - scrollX;
                for (int c = 1; c < row.data.length && c < columnWidths.length; c++) {
                    int right = left + columnWidths[c];
                    if (right > firstWidth && left < width) {
                        drawContentCell(canvas, row, c, left, top, right, columnAlign);
                    }
                    left = right;
                }
                if (row.data.length > 0) {
                    // Column 0 is painted over the scrolled cells, and the fill hides what slid
                    // beneath it. The fill is skipped on highlighted rows to keep the highlight,
                    // and when a background drawable makes bg 0.
                    int bg = getBackground() == null ? backgroundColor : 0;
                    if (bg != 0 && r != pressedRow && !checkedRows.contains(r)) {
                        paint.setColor(bg);
                        canvas.drawRect(0, top, firstWidth, top + rowHeight, paint);
                    }
                    drawContentCell(canvas, row, 0, leftPadding, top, firstWidth, firstColumnAlign);
                }
            }
            // The check mark is drawn at x = 2 over the first column's inset, not in a column of
            // its own.
            if (canCheck) {
                paint.setColor(checkedRows.contains(r) ? 0xFF3B7BD5 : headerTextColor);
                paint.setTextSize(contentFontSize);
                drawText(checkedRows.contains(r) ? "☑" : "☐", 2, top + (rowHeight - (int) contentFontSize) / 2,
                        Paint.Align.LEFT, canvas, paint);
            }
            if (drawRightArrow) {
                paint.setColor(headerTextColor);
                paint.setTextSize(contentFontSize);
                drawText("›", width - cellPadding, top + (rowHeight - (int) contentFontSize) / 2, Paint.Align.RIGHT, canvas, paint);
            }
            if (listDivideDrawable != null) {
                listDivideDrawable.setBounds(0, top + rowHeight - 1, width, top + rowHeight);
                listDivideDrawable.draw(canvas);
            }
        }
        if (loading) {
            // The loading line sits one row below the last row, in the space maxScrollY adds while
            // loading.
            int top = headerHeight + dataModel.size() * rowHeight - scrollY;
            cellRect.set(0, top, width, top + rowHeight);
            drawCellText(canvas, "正在加载...", cellRect, Paint.Align.CENTER, headerTextColor, loadingFontSize > 0 ? loadingFontSize : headerFontSize);
        }
        // The empty message is centered in a band two rows high under the header.
        if (dataModel.isEmpty() && !TextUtils.isEmpty(emptyMessage)) {
            cellRect.set(0, headerHeight, width, headerHeight + rowHeight * 2);
            drawCellText(canvas, emptyMessage, cellRect, Paint.Align.CENTER, headerTextColor, headerFontSize);
        }
        canvas.restore();

        // header
        if (headerHeight > 0) {
            paint.setColor(headerBackgroundColor);
            canvas.drawRect(0, 0, width, headerHeight, paint);
            // Header cells use the same scrollX as the content and are clipped right of the pinned
            // column; the pinned header is drawn after the clip is restored.
            int left = firstWidth - scrollX;
            canvas.save();
            canvas.clipRect(firstWidth, 0, width, headerHeight);
            for (int c = 1; c < headers.length && c < columnWidths.length; c++) {
                int right = left + columnWidths[c];
                drawHeaderCell(canvas, c, left, right, columnAlign);
                left = right;
            }
            canvas.restore();
            if (headers.length > 0) {
                drawHeaderCell(canvas, 0, leftPadding, firstWidth, firstColumnHeadAlign);
            }
            if (headerBottomDividerLine) {
                if (headerDivideDrawable != null) {
                    headerDivideDrawable.setBounds(0, headerHeight - 1, width, headerHeight);
                    headerDivideDrawable.draw(canvas);
                } else if (headerSeparatorColor != 0) {
                    paint.setColor(headerSeparatorColor);
                    canvas.drawRect(0, headerHeight - 1, width, headerHeight, paint);
                }
            }
        }
    }

    private void drawHeaderCell(Canvas canvas, int c, int left, int right, Paint.Align align) {
        String text = headers[c] == null ? "" : headers[c];
        if (c == sortColumn) {
            text = text + (sortDescending ? "↓" : "↑");
        }
        cellRect.set(left, 0, right, headerHeight);
        drawCellText(canvas, text, cellRect, align, headerTextColor, headerFontSize);
        // Scrolling columns get a separator on their left edge from a quarter to three quarters of
        // the header height, and column 0 gets none.
        if (drawHeaderSeparateLine && headerSeparatorColor != 0 && c > 0) {
            paint.setColor(headerSeparatorColor);
            canvas.drawRect(left, headerHeight / 4, left + 1, headerHeight * 3 / 4, paint);
        }
    }

    private void drawContentCell(Canvas canvas, TableRow2 row, int c, int left, int top, int right, Paint.Align align) {
        String text = row.data[c] == null ? "" : row.data[c];
        // A color of 0 or a missing entry falls back to textColor, and then
        // firstColumnColorDifferent can override column 0.
        int color = row.colors != null && c < row.colors.length && row.colors[c] != 0 ? row.colors[c] : textColor;
        if (c == 0 && firstColumnColorDifferent) {
            color = stockNameColor;
        }
        cellRect.set(left, top, right, top + rowHeight);
        // The callback draws a cell only if it is set and the column is flagged; for column 0,
        // drawContentFirstColumn must also be on. It gets a copy of the rect because cellRect is
        // reused for every cell.
        if (drawCellCallBack != null && columnDrawable != null && c < columnDrawable.length && columnDrawable[c]
                && (c > 0 || drawContentFirstColumn)) {
            // Resets the shared paint's alignment, which earlier drawText calls leave set to
            // theirs.
            paint.setTextAlign(Paint.Align.LEFT);
            drawCellCallBack.drawCell(canvas, paint, new Rect(cellRect), text, color);
            return;
        }
        drawCellText(canvas, text, cellRect, align, color, contentFontSize);
    }

    // ---------------------------------------------------------------- touch

    /** 点在 (x, y) 的列号；-1 为没有列。 */
    int columnAt(float x) {
        if (columnWidths.length == 0) {
            return -1;
        }
        // Points left of column 0's edge hit the pinned column whatever scrollX is.
        if (x < columnWidths[0]) {
            return 0;
        }
        // Converts x to a position along the scrolling columns. Example: widths [120, 80, 90],
        // scrollX 50 and x 200 give 130, past column 1 and inside column 2.
        float pos = x + scrollX - columnWidths[0];
        for (int c = 1; c < columnWidths.length; c++) {
            if (pos < columnWidths[c]) {
                return c;
            }
            pos -= columnWidths[c];
        }
        return -1;
    }

    /** 点在内容区 y 处的行号；-1 为没有行。 */
    int rowAt(float y) {
        if (y < headerHeight || rowHeight <= 0) {
            return -1;
        }
        // Example: header 30, rows 44, scrollY 100 and y 150 give (150 - 30 + 100) / 44 = 5.
        int r = (int) ((y - headerHeight + scrollY) / rowHeight);
        return r >= 0 && r < dataModel.size() ? r : -1;
    }

    /** 处理一次点击：表头回调列号，行按可点击列回调列或行。 */
    void performTap(float x, float y) {
        if (clickListener == null) {
            return;
        }
        // Header taps report only the column and change no row or check state.
        if (y < headerHeight) {
            int c = columnAt(x);
            if (c >= 0) {
                clickListener.onTableHeaderClick(c);
            }
            return;
        }
        int r = rowAt(y);
        if (r < 0) {
            return;
        }
        TableRow2 row = dataModel.get(r);
        // The toggle happens before the listener runs, so the listener sees the new state.
        if (canCheck && !checkedRows.remove(r)) {
            checkedRows.add(r);
        }
        invalidate();
        int c = columnAt(x);
        // Only a column flagged in columnClickable gives a column click; every other tap,
        // including one past the last column, is a row click.
        if (c >= 0 && columnClickable != null && c < columnClickable.length && columnClickable[c]) {
            clickListener.onTableColumnClick(row, r, c);
        } else {
            clickListener.onTableRowClick(row, r);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        // On touch-down, the parent is asked not to intercept if the table can scroll or sits in a
        // ScrollView; the request is withdrawn when the gesture ends.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && parent != null
                && (maxScrollY() > 0 || maxScrollX() > 0 || parentScrollView != null)) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A release after more than one row height of downward drag at the top calls
            // loadingUp.
            if (pullDownLoading && pullDistance > rowHeight && loadingListener != null) {
                loadingListener.loadingUp();
            }
            pullDistance = 0;
            pressedRow = -1;
            invalidate();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Advances a running fling, copies its position into the scroll fields and asks for
        // another frame until it finishes.
        if (scroller.computeScrollOffset()) {
            scrollX = scroller.getCurrX();
            scrollY = scroller.getCurrY();
            clampScroll();
            onScrollChanged();
            postInvalidateOnAnimation();
        }
    }

    /**
     * onDown returns true, so the detector keeps delivering the rest of the gesture.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new touch stops any fling and highlights the touched row.
            scroller.forceFinished(true);
            pressedRow = rowAt(e.getY());
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            performTap(e.getX(), e.getY());
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int r = rowAt(e.getY());
            if (r >= 0 && clickListener != null) {
                clickListener.onTablePlateClick(dataModel.get(r));
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            pressedRow = -1;
            // Drags down (negative dy) add to pullDistance while the content is at the top.
            if (scrollY == 0 && dy < 0) {
                pullDistance -= dy;
            }
            // Each step moves along the dominant axis only, so a diagonal drag scrolls one way.
            if (Math.abs(dx) > Math.abs(dy)) {
                scrollX += (int) dx;
            } else {
                scrollY += (int) dy;
            }
            clampScroll();
            onScrollChanged();
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            // Flings are locked to the dominant axis too; velocities are negated because a
            // downward finger lowers scrollY.
            if (Math.abs(vx) > Math.abs(vy)) {
                vy = 0;
            } else {
                vx = 0;
            }
            scroller.fling(scrollX, scrollY, (int) -vx, (int) -vy, 0, maxScrollX(), 0, maxScrollY());
            postInvalidateOnAnimation();
            return true;
        }
    }
}

/*
 * Shows a bottom popup with three LoopView wheels for year, month and day, and reports the picked
 * date as a "year-month-day" string. The lists come from DateLists, either as fixed lists or,
 * after setDateRange, limited by rangeStart/rangeEnd. When the year wheel changes, its listener
 * rebuilds the month and day lists. When the month wheel changes, its listener resizes the day
 * list for that month. Each listener stores its choice in selectedYear/Month/Day. setDateRange,
 * setSelectedDate and setRestoreSelection act on the next showAt, so they have to be called before
 * it. OK dismisses the popup and hands the joined string to DateSelectListener 500 ms later.
 */
package com.android.dazhihui.trade.config;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.pickerview.LoopView;
import com.android.dazhihui.ui.widget.pickerview.OnItemSelectedListener;
import com.android.dazhihui.util.DataUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 出生日期选择弹窗
 */
public class BirthdayPickerPopup {

    /**
     * Must be an Activity: setWindowAlpha casts it to reach the host window.
     */
    private Context context;
    private View contentView;
    private PopupWindow popupWindow;
    /**
     * When true, the host window is dimmed to alpha 0.5 and set back to 1.0 on OK or on any
     * dismiss.
     */
    private boolean dimBackground = false;
    private Button tipsButton;

    // 初始化标记
    private boolean pendingYearScroll = false;
    /**
     * setSelectedDate sets both flags. The year listener clears its flag on its next call and
     * scrolls the month wheel to the date's month. The month listener does the same for the day
     * wheel.
     */
    private boolean pendingMonthScroll = false;

    // 日期数据
    private Calendar selectedDate = null;
    /**
     * When either bound is non-null, all list rebuilding goes through the DateLists range methods
     * instead of the fixed lists.
     */
    private Calendar rangeStart = null;
    private Calendar rangeEnd = null;

    // 数据列表
    private List<String> yearItems;
    /**
     * The listeners replace monthItems and dayItems, so any saved index refers to whatever list is
     * current at that time.
     */
    private List<String> monthItems;
    private List<String> dayItems;

    // 选中的值
    private String selectedYear;
    /**
     * Wheel listeners store the item with its 年/月/日 suffix stripped. scrollToValue stores the raw
     * list item.
     */
    private String selectedMonth;
    private String selectedDay;

    // 选择监听器
    private DateSelectListener dateListener;

    // 初始索引
    private int initialMonth;
    /**
     * Taken from the clock when the popup is built. These are the default month and day wheel
     * positions in showAt.
     */
    private int initialDay;
    /**
     * The last indices reported by the wheel listeners. restoreSelection scrolls back to them.
     */
    private int yearIndex;
    private int monthIndex;
    private int dayIndex;
    private boolean restoreSelection;

    private LoopView yearPicker;
    private LoopView monthPicker;
    private LoopView dayPicker;

    /**
     * configurePopup and loadDefaultLists run before bindViews, because bindViews hands yearItems,
     * monthItems and dayItems to the wheels.
     */
    public BirthdayPickerPopup(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.picker_birth, null);
        // The final true makes the window focusable, so it takes key and touch focus while shown.
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        configurePopup();
        loadDefaultLists();
        bindViews();
    }

    /**
     * 绑定视图事件
     */
    private void bindViews() {
        Button btnCancel = (Button) contentView.findViewById(R.id.btnCancel);
        Button btnOK = (Button) contentView.findViewById(R.id.btnOK);
        tipsButton = (Button) contentView.findViewById(R.id.btn_tips);

        yearPicker = (LoopView) contentView.findViewById(R.id.loopView1);
        monthPicker = (LoopView) contentView.findViewById(R.id.loopView2);
        dayPicker = (LoopView) contentView.findViewById(R.id.loopView3);

        // Captured once. All three listeners read "today" from this instance, so the defaults stay
        // fixed at construction time.
        Calendar calendar = Calendar.getInstance();

        // 设置初始值
        initialMonth = calendar.get(Calendar.MONTH);
        initialDay = calendar.get(Calendar.DAY_OF_MONTH);

        yearPicker.setList(yearItems);
        yearPicker.refresh();

        // Calendar months are zero-based, so the month index equals initialMonth. The day index is
        // the day of month minus one, e.g. the 15th gives index 14.
        monthIndex = initialMonth;
        dayIndex = initialDay - 1;

        monthPicker.setList(monthItems);
        monthPicker.refresh();

        dayPicker.setList(dayItems);
        dayPicker.refresh();

        yearPicker.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // On the first call, while selectedYear is empty, the year is taken from the
                // calendar, not from the item. Later calls strip 年 from the chosen item.
                yearIndex = index;
                String year = yearItems.get(index);

                // 处理年份选择
                if (TextUtils.isEmpty(selectedYear)) {
                    selectedYear = "" + calendar.get(Calendar.YEAR);
                } else {
                    selectedYear = year.replace("年", "");
                }

                // 更新月份列表
                if (rangeStart != null || rangeEnd != null) {
                    // With a range, the month list depends on the chosen year, so it is rebuilt
                    // before the day list.
                    monthItems = DateLists.monthRange(DataUtils.parseIntSafe(selectedYear), selectedDate, rangeStart, rangeEnd);

                    // 更新日期列表
                    if (TextUtils.isEmpty(selectedMonth)) {
                        // dayRange needs a month, so an unset month defaults to the current one
                        // (Calendar month + 1).
                        selectedMonth = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                    }
                    // daysInMonth supplies the full length of the month, and dayRange trims it to
                    // the range.
                    dayItems = DateLists.dayRange(DataUtils.parseIntSafe(selectedYear), DataUtils.parseIntSafe(selectedMonth), daysInMonth(selectedYear, selectedMonth), selectedDate, rangeStart, rangeEnd);

                    monthPicker.setList(monthItems);
                    dayPicker.setList(dayItems);
                } else {
                    monthItems = DateLists.getMonths();
                    // Only a 30-day month gets the 30 list; everything else gets 31. February is
                    // corrected just below, e.g. 2023/2 gives 28 days, so the 31 list is loaded
                    // first and then replaced by getDays28.
                    dayItems = daysInMonth(selectedYear, selectedMonth) == 30 ? DateLists.getDays30() : DateLists.getDays31();
                    monthPicker.setList(monthItems);
                    dayPicker.setList(dayItems);
                }

                // 处理2月份的特殊情况
                if (!TextUtils.isEmpty(selectedMonth) && selectedMonth.equals("2")) {
                    // Replaces the day list only when its size is wrong for February of the chosen
                    // year. This keeps the list when it is already correct.
                    if (DateLists.isLeapYear(selectedYear) && dayItems.size() != 29) {
                        // 闰年29天
                        if (rangeStart != null || rangeEnd != null) {
                            dayItems = DateLists.dayRange(DataUtils.parseIntSafe(selectedYear), DataUtils.parseIntSafe(selectedMonth), 29, selectedDate, rangeStart, rangeEnd);
                        } else {
                            dayItems = DateLists.getDays29();
                        }
                        dayPicker.setList(dayItems);
                    } else if (!DateLists.isLeapYear(selectedYear) && dayItems.size() != 28) {
                        // 平年28天
                        if (rangeStart != null || rangeEnd != null) {
                            dayItems = DateLists.dayRange(DataUtils.parseIntSafe(selectedYear), DataUtils.parseIntSafe(selectedMonth), 28, selectedDate, rangeStart, rangeEnd);
                        } else {
                            dayItems = DateLists.getDays28();
                        }
                        dayPicker.setList(dayItems);
                    }
                }

                // 处理滚动逻辑
                if (pendingYearScroll) {
                    pendingYearScroll = false;
                    // One-shot after setSelectedDate: moves the month wheel to the preset month,
                    // or to index 0 if that month is not in the list.
                    scrollToValue(Calendar.MONTH, 0, monthPicker);
                } else {
                    if (rangeStart != null || rangeEnd != null) {
                        // With a range, the rebuilt month list may differ, so the wheel is reset
                        // to its first item.
                        monthPicker.setCurrentItem(0);
                    }
                }
            }
        });

        monthPicker.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The first call falls back to the current month while selectedMonth is empty.
                // Later calls strip 月 from the item.
                monthIndex = index;
                String month = monthItems.get(index);

                // 处理月份选择
                if (TextUtils.isEmpty(selectedMonth)) {
                    selectedMonth = "" + (calendar.get(Calendar.MONTH) + 1);
                } else {
                    selectedMonth = month.replace("月", "");
                }

                // 处理2月份
                if (selectedMonth.equals("2")) {
                    // February depends on the year, so the year must be set. With an empty
                    // selectedYear, neither branch runs and the day list stays as it is.
                    if (!TextUtils.isEmpty(selectedYear) && DateLists.isLeapYear(selectedYear) && dayItems.size() != 29) {
                        // 闰年29天
                        if (rangeStart != null || rangeEnd != null) {
                            dayItems = DateLists.dayRange(DataUtils.parseIntSafe(selectedYear), DataUtils.parseIntSafe(selectedMonth), 29, selectedDate, rangeStart, rangeEnd);
                        } else {
                            dayItems = DateLists.getDays29();
                        }
                        dayPicker.setList(dayItems);
                    } else if (!TextUtils.isEmpty(selectedYear) && !DateLists.isLeapYear(selectedYear) && dayItems.size() != 28) {
                        // 平年28天
                        if (rangeStart != null || rangeEnd != null) {
                            dayItems = DateLists.dayRange(DataUtils.parseIntSafe(selectedYear), DataUtils.parseIntSafe(selectedMonth), 28, selectedDate, rangeStart, rangeEnd);
                        } else {
                            dayItems = DateLists.getDays28();
                        }
                        dayPicker.setList(dayItems);
                    }
                } else if (selectedMonth.equals("1") || selectedMonth.equals("3") || selectedMonth.equals("5") || selectedMonth.equals("7") || selectedMonth.equals("8") || selectedMonth.equals("10") || selectedMonth.equals("12")) {
                    // 1,3,5,7,8,10,12月有31天
                    if (dayItems.size() != 31) {
                        // The check compares against the full month length. A range-trimmed list
                        // that is shorter than the month is therefore rebuilt on every month
                        // change.
                        if (rangeStart != null || rangeEnd != null) {
                            dayItems = DateLists.dayRange(DataUtils.parseIntSafe(selectedYear), DataUtils.parseIntSafe(selectedMonth), 31, selectedDate, rangeStart, rangeEnd);
                        } else {
                            dayItems = DateLists.getDays31();
                        }
                        dayPicker.setList(dayItems);
                    }
                } else if (selectedMonth.equals("4") || selectedMonth.equals("6") || selectedMonth.equals("9") || selectedMonth.equals("11")) {
                    // 4,6,9,11月有30天
                    if (dayItems.size() != 30) {
                        if (rangeStart != null || rangeEnd != null) {
                            dayItems = DateLists.dayRange(DataUtils.parseIntSafe(selectedYear), DataUtils.parseIntSafe(selectedMonth), 30, selectedDate, rangeStart, rangeEnd);
                        } else {
                            dayItems = DateLists.getDays30();
                        }
                        dayPicker.setList(dayItems);
                    }
                }

                // 处理滚动逻辑
                if (pendingMonthScroll) {
                    pendingMonthScroll = false;
                    // One-shot after setSelectedDate: moves the day wheel to the preset day, or to
                    // index 0.
                    scrollToValue(Calendar.DATE, 0, dayPicker);
                } else {
                    if (rangeStart != null || rangeEnd != null) {
                        // With a range, the day list may have been rebuilt, so the wheel goes back
                        // to its first item.
                        dayPicker.setCurrentItem(0);
                    }
                }
            }
        });

        dayPicker.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                dayIndex = index;
                String day = dayItems.get(index);

                // With a lower bound, the item is always used. Without one, the first call falls
                // back to today's day of month.
                if (rangeStart != null) {
                    selectedDay = day.replace("日", "");
                } else {
                    if (TextUtils.isEmpty(selectedDay)) {
                        selectedDay = "" + calendar.get(Calendar.DAY_OF_MONTH);
                    } else {
                        selectedDay = day.replace("日", "");
                    }
                }
            }
        });

        // 取消按钮点击事件
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // 确定按钮点击事件
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the host window before dismiss. The dismiss listener then restores it
                // again.
                if (dimBackground) {
                    setWindowAlpha(1.0f);
                }
                popupWindow.dismiss();
                // The Handler posts on the thread that clicked, which is the UI thread.
                // dateListener must already be set, because it is called without a check.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Joins the stored strings, e.g. "1990", "5", "12" become "1990-5-12".
                        String result = selectedYear + "-" + selectedMonth + "-" + selectedDay;
                        dateListener.onDateSelected(result);
                    }
                }, 500);
            }
        });
    }

    private void configurePopup() {
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // An empty background drawable, together with outside-touchable, lets a tap outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置SOFT_INPUT_ADJUST_RESIZE, 这个属性表示Activity的主窗口总是会被调整大小，从而保证软键盘显示空间。
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Installs the default dismiss handling, which undoes the dimming. Callers can swap it
        // through setOnDismissListener.
        setOnDismissListener(null);
    }

    private int daysInMonth(String year, String month) {
        Calendar c = Calendar.getInstance();
        // clear() drops the time fields, so only year and month matter. For example, "2023","4"
        // sets month index 3 and gives a maximum of 30, and "2024","2" gives 29.
        c.clear();
        c.set(DataUtils.parseIntSafe(year), DataUtils.parseIntSafe(month) - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private void loadDefaultLists() {
        // Fixed lists used until setDateRange replaces them. The day list starts at 31 entries.
        yearItems = DateLists.getYears();
        monthItems = DateLists.getMonths();
        dayItems = DateLists.getDays31();
    }

    /**
     * 显示弹窗
     */
    public void showAt(View parent) {
        // 有出生日期范围限制
        if (rangeStart != null || rangeEnd != null) {
            // With a range, the year wheel goes to the preset date's year if there is one,
            // otherwise to its first item. The month and day wheels follow through the year and
            // month listeners.
            scrollToValue(Calendar.YEAR, 0, yearPicker);
        } else if (selectedDate != null) {
            // 有选择的出生日期
            scrollToValue(Calendar.YEAR, 49, yearPicker);
        } else if (!restoreSelection) {
            // 默认情况
            yearPicker.setCurrentItem(49);
            // Only reached when there is no range, no preset date and no restore request: the
            // wheels go to index 49 and to today's month and day.
            monthPicker.setCurrentItem(initialMonth);
            dayPicker.setCurrentItem(initialDay - 1);
        }
        // Shown at the bottom of the parent's window, with zero offsets.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 设置是否背景变暗
     */
    public void setDimBackground(boolean dim) {
        // Dimming is only switched on here; it is undone whenever the popup is dismissed.
        this.dimBackground = dim;
        if (dimBackground) {
            setWindowAlpha(0.5f);
        }
    }

    /**
     * When true, showAt skips its default positioning, leaving the wheels for restoreSelection().
     */
    public void setRestoreSelection(boolean restore) {
        this.restoreSelection = restore;
    }

    public void restoreSelection() {
        // 如果需要恢复选中值，滚动到保存的索引位置
        if (restoreSelection){
            // Uses the indices last reported by the listeners. These refer to the lists the wheels
            // hold at that moment.
            yearPicker.setCurrentItem(yearIndex);
            monthPicker.setCurrentItem(monthIndex);
            dayPicker.setCurrentItem(dayIndex);
        }
    }

    public void setOnDismissListener(final PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every dismiss path, including cancel and outside taps, undoes the dimming before
                // the caller's listener runs.
                if (dimBackground) {
                    setWindowAlpha(1.0f);
                }
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setDateListener(DateSelectListener listener) {
        // Required before OK is pressed: the OK handler calls it without a null check.
        this.dateListener = listener;
    }

    /**
     * 设置提示文本
     */
    public void setTipText(String tip) {
        // An empty or null tip leaves the tips button as the layout defines it.
        if (!TextUtils.isEmpty(tip)) {
            tipsButton.setText(tip);
            tipsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置窗口透明度
     */
    public void setWindowAlpha(float alpha) {
        // Changes the alpha of the whole host Activity window, not of the popup.
        WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
        layoutParams.alpha = alpha;
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) context).getWindow().setAttributes(layoutParams);
    }

    /**
     * 设置选中日期
     */
    public void setSelectedDate(Calendar date) {
        // The date is only stored here. The wheels move to it during the next showAt and through
        // the pending flags.
        this.selectedDate = date;
        pendingYearScroll = true;
        pendingMonthScroll = true;
    }

    /**
     * 设置日期范围
     */
    public void setDateRange(Calendar start, Calendar end) {
        this.rangeStart = start;
        this.rangeEnd = end;

        Calendar calendar = Calendar.getInstance();

        // 更新数据列表
        yearItems = DateLists.yearRange(start, end);
        // Month and day lists are built for the current year and month until a wheel selection
        // rebuilds them.
        monthItems = DateLists.monthRange(calendar.get(Calendar.YEAR), selectedDate, start, end);
        dayItems = DateLists.dayRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), selectedDate, start, end);

        // 重新绑定列表
        LoopView yearPicker = (LoopView) contentView.findViewById(R.id.loopView1);
        // Looks the wheels up again by the same ids as bindViews, so the same wheel objects get
        // the new lists.
        LoopView monthPicker = (LoopView) contentView.findViewById(R.id.loopView2);
        LoopView dayPicker = (LoopView) contentView.findViewById(R.id.loopView3);

        yearPicker.setList(yearItems);
        monthPicker.setList(monthItems);
        dayPicker.setList(dayItems);
    }

    /**
     * 滚动到指定值的位置
     */
    private void scrollToValue(int field, int defaultIndex, LoopView picker) {
        // Without a preset date or a picker, defaultIndex is used as given.
        if (selectedDate != null && picker != null) {
            int value = selectedDate.get(field);
            List<String> items;
            String suffix;
            int offset = 0;

            if (field == Calendar.YEAR) {
                items = yearItems;
                suffix = "年";
            } else if (field == Calendar.MONTH) {
                items = monthItems;
                suffix = "月";
                // Calendar months are zero-based, so a preset of Calendar.MARCH (2) matches the
                // item "3月".
                offset = 1;
            } else if (field == Calendar.DATE) {
                items = dayItems;
                suffix = "日";
            } else {
                items = yearItems;
                suffix = "年";
            }

            // 查找匹配值的索引
            for (int i = 0; i < items.size(); i++) {
                // Each item is compared after its suffix is stripped. The first match wins.
                int itemValue = DataUtils.parseIntSafe(items.get(i).replace(suffix, ""));
                if (itemValue == value + offset) {
                    defaultIndex = i;
                    break;
                }
            }
        }

        // 更新选中值
        if (field == Calendar.YEAR) {
            // Stores the raw list item, so any suffix it carries is kept.
            selectedYear = yearItems.get(defaultIndex);
        } else if (field == Calendar.MONTH) {
            selectedMonth = monthItems.get(defaultIndex);
        } else if (field == Calendar.DATE) {
            selectedDay = dayItems.get(defaultIndex);
        }

        // 滚动到指定位置
        if (picker != null) {
            // The wheel's selection listener then rebuilds the dependent lists.
            picker.setCurrentItem(defaultIndex);
        }
    }


    /**
     * 日期选择监听器接口
     */
    public interface DateSelectListener {
        /**
         * Receives the joined "year-month-day" string built in the OK handler.
         */
        void onDateSelected(String dateString);
    }
}

/*
 * Stand-in for material-calendarview (com.prolificinteractive). The served 1.4.3 needs the old
 * support-v4 ViewPager, which no registry here serves, so this folder holds just the members the
 * app calls, doing their work: a month grid with paging, a date range and single selection.
 */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import java.util.Calendar;

/** A month of days in a 6 x 7 grid under a title with arrows to page between months. */
public class MaterialCalendarView extends LinearLayout {

    public static final int SHOW_OTHER_MONTHS = 1;

    private static final int ROWS = 6;

    private final ImageView previous;
    private final ImageView next;
    private final TextView title;
    private final TextView[] weekDays = new TextView[7];
    private final TextView[] cells = new TextView[ROWS * 7];
    private final CalendarDay[] cellDays = new CalendarDay[ROWS * 7];

    private Calendar month = Calendar.getInstance();
    private CalendarDay selected;
    private CalendarDay minimum;
    private CalendarDay maximum;
    /**
     * Weeks start on Sunday in this stub until a StateBuilder commit changes it; the library
     * starts from the locale's first day of the week.
     */
    private int firstDayOfWeek = Calendar.SUNDAY;
    private int showOtherDates;
    /**
     * Selection marks default to grey in this stub, whereas the library defaults to the theme's
     * accent colour.
     */
    private int selectionColor = 0xFF808080;
    private int titleAnimationOrientation;
    private TitleFormatter titleFormatter;
    private WeekDayFormatter weekDayFormatter;
    private OnDateSelectedListener listener;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    /**
     * attrs reach only LinearLayout here, whereas the library reads its mcv_ XML attributes, such
     * as selection colour and tile size, from them.
     */
    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        previous = new ImageView(context);
        next = new ImageView(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        header.addView(previous);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header);
        previous.setOnClickListener(v -> page(-1));
        next.setOnClickListener(v -> page(1));
        LinearLayout weekRow = row(context);
        for (int i = 0; i < 7; i++) {
            weekDays[i] = cell(context, weekRow);
        }
        for (int r = 0; r < ROWS; r++) {
            LinearLayout days = row(context);
            for (int c = 0; c < 7; c++) {
                final int index = r * 7 + c;
                cells[index] = cell(context, days);
                cells[index].setOnClickListener(v -> onCellClicked(index));
            }
        }
        month.set(Calendar.DATE, 1);
        render();
    }

    private LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(Context context, LinearLayout row) {
        TextView cell = new TextView(context);
        cell.setGravity(Gravity.CENTER);
        row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setShowOtherDates(int showOtherDates) {
        this.showOtherDates = showOtherDates;
        render();
    }

    public void setArrowColor(int color) {
        previous.setColorFilter(color);
        next.setColorFilter(color);
    }

    public void setLeftArrowMask(Drawable icon) {
        previous.setImageDrawable(icon);
    }

    public void setRightArrowMask(Drawable icon) {
        next.setImageDrawable(icon);
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        render();
    }

    public void setHeaderTextAppearance(int resId) {
        title.setTextAppearance(resId);
    }

    public void setWeekDayTextAppearance(int resId) {
        for (TextView label : weekDays) {
            label.setTextAppearance(resId);
        }
    }

    public void setDateTextAppearance(int resId) {
        for (TextView cell : cells) {
            cell.setTextAppearance(resId);
        }
        render();
    }

    public void setTitleFormatter(TitleFormatter titleFormatter) {
        this.titleFormatter = titleFormatter;
        render();
    }

    public void setWeekDayFormatter(WeekDayFormatter weekDayFormatter) {
        this.weekDayFormatter = weekDayFormatter;
        render();
    }

    /** Each day and week-day label becomes a square tile of this many pixels. */
    public void setTileSize(int size) {
        for (TextView label : weekDays) {
            label.setLayoutParams(new LayoutParams(size, size));
        }
        for (TextView cell : cells) {
            cell.setLayoutParams(new LayoutParams(size, size));
        }
    }

    /** Kept for the caller; this stand-in changes months without an animation. */
    public void setTitleAnimationOrientation(int orientation) {
        titleAnimationOrientation = orientation;
    }

    public void setCurrentDate(CalendarDay day) {
        month = day.getCalendar();
        month.set(Calendar.DATE, 1);
        render();
    }

    public void setSelectedDate(CalendarDay day) {
        selected = day;
        render();
    }

    public CalendarDay getSelectedDate() {
        return selected;
    }

    public State state() {
        return new State(this);
    }

    private boolean inRange(CalendarDay day) {
        return (minimum == null || !day.isBefore(minimum)) && (maximum == null || !day.isAfter(maximum));
    }

    private void page(int months) {
        Calendar target = (Calendar) month.clone();
        target.add(Calendar.MONTH, months);
        CalendarDay first = CalendarDay.from(target);
        Calendar end = (Calendar) target.clone();
        end.set(Calendar.DATE, end.getActualMaximum(Calendar.DATE));
        if ((maximum != null && first.isAfter(maximum)) || (minimum != null && CalendarDay.from(end).isBefore(minimum))) {
            return;
        }
        month = target;
        render();
    }

    private void onCellClicked(int index) {
        CalendarDay day = cellDays[index];
        if (day == null || !inRange(day)) {
            return;
        }
        selected = day;
        render();
        if (listener != null) {
            listener.onDateSelected(this, day, true);
        }
    }

    private void render() {
        CalendarDay monthDay = CalendarDay.from(month);
        // Without formatters, the title reads year-month, such as 2024-6 for June, and the
        // week-day labels read 1 to 7. The library defaults to the month name with the year and to
        // short day names.
        title.setText(titleFormatter != null ? titleFormatter.format(monthDay)
                : monthDay.getYear() + "-" + (monthDay.getMonth() + 1));
        for (int i = 0; i < 7; i++) {
            int dayOfWeek = (firstDayOfWeek - 1 + i) % 7 + 1;
            weekDays[i].setText(weekDayFormatter != null ? weekDayFormatter.format(dayOfWeek)
                    : String.valueOf(dayOfWeek));
        }
        Calendar day = (Calendar) month.clone();
        int offset = (day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
        day.add(Calendar.DATE, -offset);
        for (int i = 0; i < cells.length; i++) {
            CalendarDay cellDay = CalendarDay.from(day);
            boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            boolean shown = inMonth || (showOtherDates & SHOW_OTHER_MONTHS) != 0;
            cellDays[i] = shown ? cellDay : null;
            cells[i].setText(shown ? String.valueOf(cellDay.getDay()) : "");
            cells[i].setEnabled(shown && inRange(cellDay));
            cells[i].setAlpha(shown && inRange(cellDay) ? 1f : 0.4f);
            if (shown && cellDay.equals(selected)) {
                GradientDrawable mark = new GradientDrawable();
                mark.setShape(GradientDrawable.OVAL);
                mark.setColor(selectionColor);
                cells[i].setBackground(mark);
            } else {
                cells[i].setBackground(null);
            }
            day.add(Calendar.DATE, 1);
        }
    }

    /** The range and layout settings, changed together through edit() and commit(). */
    public static class State {
        private final MaterialCalendarView view;

        State(MaterialCalendarView view) {
            this.view = view;
        }

        public StateBuilder edit() {
            return new StateBuilder(view);
        }
    }

    public static class StateBuilder {
        private final MaterialCalendarView view;
        private int firstDayOfWeek;
        private CalendarDay minimum;
        private CalendarDay maximum;

        StateBuilder(MaterialCalendarView view) {
            this.view = view;
            firstDayOfWeek = view.firstDayOfWeek;
            minimum = view.minimum;
            maximum = view.maximum;
        }

        public StateBuilder setFirstDayOfWeek(int day) {
            firstDayOfWeek = day;
            return this;
        }

        public StateBuilder setMinimumDate(CalendarDay day) {
            minimum = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            maximum = day;
            return this;
        }

        /** Months is the only display mode here. */
        public StateBuilder setCalendarDisplayMode(CalendarMode mode) {
            return this;
        }

        public void commit() {
            view.firstDayOfWeek = firstDayOfWeek;
            view.minimum = minimum;
            view.maximum = maximum;
            view.render();
        }
    }
}

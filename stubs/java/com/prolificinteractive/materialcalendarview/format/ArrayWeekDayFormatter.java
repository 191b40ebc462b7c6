/*
 * Stand-in for material-calendarview (com.prolificinteractive). The served 1.4.3 needs the old
 * support-v4 ViewPager, which no registry here serves, so this folder holds just the members the
 * app calls, doing their work: a month grid with paging, a date range and single selection.
 */
package com.prolificinteractive.materialcalendarview.format;

/** Labels week days from seven labels, Sunday first. */
public class ArrayWeekDayFormatter implements WeekDayFormatter {

    private final CharSequence[] weekDayLabels;

    public ArrayWeekDayFormatter(CharSequence[] weekDayLabels) {
        this.weekDayLabels = weekDayLabels;
    }

    @Override
    public CharSequence format(int dayOfWeek) {
        return weekDayLabels[dayOfWeek - 1];
    }
}

/*
 * Stand-in for material-calendarview (com.prolificinteractive). The served 1.4.3 needs the old
 * support-v4 ViewPager, which no registry here serves, so this folder holds just the members the
 * app calls, doing their work: a month grid with paging, a date range and single selection.
 */
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/** The title is the year followed by the month's label from the given twelve labels. */
public class MonthArrayTitleFormatter implements TitleFormatter {

    private final CharSequence[] monthLabels;

    public MonthArrayTitleFormatter(CharSequence[] monthLabels) {
        this.monthLabels = monthLabels;
    }

    @Override
    public CharSequence format(CalendarDay day) {
        return day.getYear() + " " + monthLabels[day.getMonth()];
    }
}

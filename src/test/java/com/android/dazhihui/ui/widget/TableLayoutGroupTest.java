/*
 * Drives a TableLayoutGroup built in a Robolectric activity through its paging, tap and check
 * behaviour. Every listener callback is recorded as a string in one shared list, and each test
 * asserts on that list in call order. setUp gives each test a 300 by 540 table with a 40-pixel
 * header and 50-pixel rows, so a tap inside row n is at y = 40 + n * 50 + 10. The rows helper
 * builds numbered rows whose code S<n> shows which page a row came from after the table merges it.
 */
package com.android.dazhihui.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TableLayoutGroupTest {
    private TableLayoutGroup table;
    /**
     * Both listeners append here in call order. JUnit makes a new test instance for each test
     * method, so the list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // An activity that has been through setup supplies the Context the view is built with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        table = new TableLayoutGroup(activity);
        table.setHeaderColumn(new String[]{"名称", "最新", "涨幅"});
        table.setHeaderHeight(40);
        table.setContentRowHeight(50);
        // Exact 300 by 540 specs and a matching layout give the table the bounds that the tests'
        // scroll offsets and tap coordinates are computed against.
        table.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
        table.layout(0, 0, 300, 540);
        table.setOnLoadingListener(new TableLayoutGroup.LoadingListener() {
            @Override
            public void loadingUp() {
                events.add("up");
            }

            @Override
            public void loadingDown(int counter) {
                // Records the counter sent with a next-page request; after a 20-row first page the
                // tests expect 20.
                events.add("down " + counter);
            }
        });
        table.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
            @Override
            public void onTableHeaderClick(int column) {
                events.add("header " + column);
            }

            @Override
            public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
                events.add("plate " + row.code);
            }

            @Override
            public void onTableRowClick(TableLayoutGroup.TableRow2 row, int rowIndex) {
                events.add("row " + rowIndex + " " + row.code);
            }

            @Override
            public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int rowIndex, int columnIndex) {
                events.add("column " + rowIndex + "," + columnIndex + " " + row.code);
            }
        });
    }

    /**
     * Builds count rows numbered from first, so rows(20, 5) gives codes S20 to S24. Each row has
     * three cells to match the three header columns.
     */
    private static List<TableLayoutGroup.TableRow2> rows(int first, int count) {
        List<TableLayoutGroup.TableRow2> list = new ArrayList<>();
        for (int i = first; i < first + count; i++) {
            TableLayoutGroup.TableRow2 row = new TableLayoutGroup.TableRow2();
            row.code = "S" + i;
            row.data = new String[]{"股票" + i, "10.0" + i, "+1.0%"};
            list.add(row);
        }
        return list;
    }

    @Test
    public void pagesArePlacedAtTheirStartAndTheBottomAsksForTheNextPageOnce() {
        // Continuous loading has to be on for reaching the bottom to request a page, as the next
        // test shows.
        table.setContinuousLoading(true);
        table.refreshData(rows(0, 20), 0);
        // Scrolling past the end twice checks that a request already in flight is not repeated:
        // only one "down 20" is recorded and the table reports it is loading.
        table.setScrollOffset(0, 100000);
        table.setScrollOffset(0, 100000);
        assertEquals(1, events.size());
        assertEquals("down 20", events.get(0));
        assertTrue(table.isLoading());

        // The page at start index 20 ends the loading state and appends S20 to S24 after the 20
        // existing rows, giving 25.
        table.refreshData(rows(20, 5), 20);
        assertFalse(table.isLoading());
        assertEquals(25, table.getDataModel().size());
        assertEquals("S20", table.getDataModel().get(20).code);

        // a page for the start replaces the first rows and keeps the rest
        table.refreshData(rows(100, 2), 0);
        assertEquals(25, table.getDataModel().size());
        assertEquals("S100", table.getDataModel().get(0).code);
        // Rows 0 and 1 became S100 and S101, while row 2 is still the original S2.
        assertEquals("S2", table.getDataModel().get(2).code);

        // a page beyond the end is appended, not left with a gap
        table.refreshData(rows(200, 1), 90);
        // Start index 90 lies past the 25 rows, so the single row lands at index 25 and the size
        // grows to 26.
        assertEquals(26, table.getDataModel().size());
        assertEquals("S200", table.getDataModel().get(25).code);
    }

    @Test
    public void noPageIsRequestedWithoutContinuousLoadingOrAfterFinishWhileAtTheBottom() {
        // With continuous loading off, scrolling to the bottom produces no event.
        table.refreshData(rows(0, 20), 0);
        table.setScrollOffset(0, 100000);
        assertTrue(events.isEmpty());

        // Once loading is enabled, the table is scrolled away and back to the bottom, and this
        // time the page after 20 rows is requested.
        table.setContinuousLoading(true);
        table.setScrollOffset(0, -50);
        table.setScrollOffset(0, 100000);
        assertEquals("down 20", events.get(0));
        // finishLoading clears the loading state without any page being delivered.
        table.finishLoading();
        assertFalse(table.isLoading());
    }

    @Test
    public void tapsGoToTheHeaderTheRowOrAClickableColumn() {
        table.refreshData(rows(0, 5), 0);
        // y 20 falls inside the 40-pixel header, so this is a header tap on column 0.
        table.performTap(10, 20);
        // y = 40 + 2 * 50 + 10 = 150 is 10 pixels into row 2. It is reported as a row tap because
        // no column is clickable yet.
        table.performTap(10, 40 + 2 * 50 + 10);
        table.setColumnClickable(new boolean[]{false, true, false});
        // Only column 1 is clickable. Its x is found by stepping left from the right edge at 299
        // until columnAt returns 1, so the test does not depend on column widths.
        int columnOneX = 299;
        int c = table.columnAt(columnOneX);
        while (c != 1 && columnOneX > 0) {
            c = table.columnAt(--columnOneX);
        }
        table.performTap(columnOneX, 40 + 3 * 50 + 10);
        // y = 40 + 10 * 50 + 10 = 550 is past the 540-pixel height and past the five rows, so it
        // yields no event; the size check of 3 confirms this.
        table.performTap(10, 40 + 10 * 50 + 10);
        assertEquals("header 0", events.get(0));
        assertEquals("row 2 S2", events.get(1));
        assertEquals("column 3,1 S3", events.get(2));
        assertEquals(3, events.size());
    }

    @Test
    public void afterClearDataPagingStartsAgainFromTheFirstPage() {
        table.setContinuousLoading(true);
        table.refreshData(rows(0, 20), 0);
        table.setScrollOffset(0, 100000);
        // clearData must empty the model and reset the visible start to 0. After refilling, the
        // bottom request is made again with 20, as the second recorded event.
        table.clearData();
        assertEquals(0, table.getDataModel().size());
        assertEquals(0, table.getContentVisibleBeginPosition());
        table.refreshData(rows(0, 20), 0);
        table.setScrollOffset(0, 100000);
        assertEquals("down 20", events.get(1));
    }

    @Test
    public void checkableRowsToggleOnTapAndCanBeReversed() {
        table.refreshData(rows(0, 4), 0);
        table.setCanCheck(true);
        // With check mode on, row 1 is tapped once and row 3 twice, so the second tap unchecks row
        // 3 and only row 1 stays selected.
        table.performTap(10, 40 + 1 * 50 + 10);
        table.performTap(10, 40 + 3 * 50 + 10);
        table.performTap(10, 40 + 3 * 50 + 10);
        assertEquals(List.of(1), table.getSelectedId());
        // Every one of the four rows flips, so the selection becomes 0, 2 and 3.
        table.reverseAllChecked();
        assertEquals(List.of(0, 2, 3), table.getSelectedId());
        // clearData drops the selection along with the rows.
        table.clearData();
        assertTrue(table.getSelectedId().isEmpty());
    }
}

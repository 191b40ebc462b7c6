/*
 * Customizes a generic trade query screen for new-stock categories. It reads a type and a filter
 * flag from its arguments, picks a default date range and range labels in createConfig, and adds
 * one category- or type-specific field to each outgoing request in finishRequest. Other code can
 * call setPendingQuery to mark a query as pending, and show checks that flag before resetting the
 * dates.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import android.os.Bundle;

import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;

public class NewStockFilterScreen extends TradeQueryScreen {
    /**
     * Stays -1 when the arguments carry no type, so in finishRequest only the category checks can
     * apply.
     */
    private int stockType = -1;
    private boolean filterEnabled;
    private boolean pendingQuery = false;

    @Override
    public void readArguments() {
        super.readArguments();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            stockType = bundle.getInt("type", -1);
            // Defaults to false, so the empty 1026 value in finishRequest is sent only when the
            // caller passes the filter argument as true.
            filterEnabled = bundle.getBoolean("filter", false);
        }
    }

    @Override
    public void onSetupViews() {
        // Option mode is switched on only for these two categories and is never switched off here.
        if (category == 12926 || category == 12940) {
            isOptionMode = true;
        }
    }

    @Override
    public QueryConfig createConfig(QueryConfig config) {
        if (category == 11148 || category == 12024 || category == 12510 || category == 12522 || category == 12924 || category == 12938 || category == 18006) {
            // Range type 16 with offsets -6 to 0 is also the condition that show checks before
            // resetting the dates.
            config.rangeType = 16;
            config.startOffset = -6;
            config.endOffset = 0;
        }
        // This configuration uses shorter date ranges
        if (AppConfig.getFlag() == 8661) {
            setRangeLabels("近一周", "近半月", "近一月", -6, -15, -30);
        }
        return config;
    }

    @Override
    public void onDetailRow(TableLayoutGroup.TableRow2 tableRow, int rows, String[] keys, String[] values) {
        super.showDetailPopup(tableRow, rows, keys, values);
    }

    public void setPendingQuery(boolean pending) {
        pendingQuery = pending;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stores the current view mode in viewMode and passes it on, so the screen follows the
        // mode in effect when it resumes.
        onScreenSelected(viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode());
    }

    @Override
    public void show() {
        super.show();
        // When there is no table yet, nothing after this runs, not even the view mode update at
        // the end.
        if (tableLayout == null) {
            return;
        }
        if (category == 12024 || category == 12522 || category == 11148 || category == 12510 || category == 12924 || category == 12938 || category == 12926 || category == 12940 || category == 12556 || category == 12558 || category == 18006) {
            QueryConfig config = getQueryConfig();
            // The dates are reset to the configured offsets only when a query is pending and the
            // range type is 16.
            if (config.rangeType == 16 && (category == 11148 || category == 12522 || category == 12510 || category == 12024) && pendingQuery) {
                resetDates();
            }
            onVisible();
        }
        onScreenSelected(viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode());
    }

    @Override
    public TradePacket finishRequest(TradePacket tradePacket) {
        // Category checks come first, so for these categories stockType and filterEnabled are
        // never read. At most one field is added per request, and a packet that matches no branch
        // is returned unchanged.
        if (category == 12926 || category == 12940) {
            tradePacket.setString("6133", "0");
        } else if (category == 18006) {
            tradePacket.setString("1214", "0");
        } else if (stockType == 8192) {
            tradePacket.setString("1026", "2");
        } else if ((stockType == 11148 || stockType == 12510 || stockType == 12024 || stockType == 12522) && filterEnabled) {
            tradePacket.setString("1026", "");
        }
        return tradePacket;
    }
}

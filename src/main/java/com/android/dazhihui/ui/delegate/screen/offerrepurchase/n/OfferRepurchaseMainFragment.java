/*
 * Drives the offer repurchase main screen: menu entries for holding, advance, cancel, continue and
 * query above a product table. initColumns inflates and binds the menu and, for flag 8635, sets
 * sort keys and a tip footer; the table reloads in onVisible and show. Each loaded response is
 * copied into a static cache keyed by product code for getCachedDetail, and a row click opens the
 * entrust screen with that row's data. loadColumns makes the loaded columns the defaults, while
 * formatCell and getBuySellColor style the rate columns.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class OfferRepurchaseMainFragment extends TableListScreen {
    /**
     * Static, so it is shared by all instances and readable through getCachedDetail; it holds only
     * the products of the last response.
     */
    private static Map<String, Hashtable<String, String>> detailCache = new HashMap<>();
    private LinearLayout holdingLayout;
    private LinearLayout advanceLayout;
    private LinearLayout cancelLayout;
    private LinearLayout sequelLayout;
    private LinearLayout searchLayout;
    private TextView sequelView;

    private void useLoadedColumnsAsDefault() {
        // Array references are assigned, so the defaults share the very arrays of the loaded
        // columns.
        this.defaultHeaderNames = this.headerNames;
        this.defaultFieldCodes = this.fieldCodes;
    }

    /**
     * Must run after bindViews has found the layouts; a single listener serves all five entries
     * and tells them apart by view id.
     */
    private void bindMenuListeners() {
        View.OnClickListener clickListener = new MenuClickListener();
        this.holdingLayout.setOnClickListener(clickListener);
        this.advanceLayout.setOnClickListener(clickListener);
        this.cancelLayout.setOnClickListener(clickListener);
        this.sequelLayout.setOnClickListener(clickListener);
        this.searchLayout.setOnClickListener(clickListener);
        if (AppConfig.getFlag() == 8661) {
            this.cancelLayout.setVisibility(8);
        }
    }

    private void bindViews(View view) {
        if (view == null) {
            return;
        }
        this.holdingLayout = (LinearLayout) view.findViewById(R.id.ll_holding);
        this.advanceLayout = (LinearLayout) view.findViewById(R.id.ll_advance);
        this.cancelLayout = (LinearLayout) view.findViewById(R.id.ll_cancel);
        this.sequelLayout = (LinearLayout) view.findViewById(R.id.ll_sequel);
        this.searchLayout = (LinearLayout) view.findViewById(R.id.ll_search);
        this.sequelView = (TextView) view.findViewById(R.id.tv_sequel);
    }

    /**
     * Returns null for a code that was not in the last response, or before any response arrived.
     */
    public static Hashtable<String, String> getCachedDetail(String code) {
        return detailCache.get(code);
    }

    @Override
    public void initColumns() {
        LinearLayout mainView = (LinearLayout) this.layoutInflater.inflate(R.layout.offerrepurchase_main_layout, null);
        addContentView(mainView);
        bindViews(mainView);
        bindMenuListeners();
        if (AppConfig.getFlag() == 8635) {
            setSortKeys("6002", "1037", "产品/代码");
            setBottomView(this.layoutInflater.inflate(R.layout.offerrepurchase_main_tip_layout, null));
        }
    }

    @Override
    public void onVisible() {
        // Requests fresh data each time the fragment becomes visible.
        requestData(true);
    }

    @Override
    public void onSetupViews() {
        if (AppConfig.getFlag() == 8635) {
            // Only flag 8635 turns variety off.
            this.hasVariety = false;
        } else {
            this.hasVariety = true;
        }
    }

    @Override
    public void onTableAttached(TableLayoutGroup table) {
        this.tableLayout.setStockNameColor(getResources().getColor(R.color.captial_stock_gray));
        this.tableLayout.setFirstColumnColorDifferent(false);
        this.tableLayout.setHeaderBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void loadColumns(int type) {
        super.loadColumns(type);
        useLoadedColumnsAsDefault();
    }

    @Override
    public void show() {
        super.show();
        refreshData();
    }

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 tableRow2, int pos, String[] headers, String[] fields) {
        // Hashtable is Serializable, so the row's data travels in the bundle as it is.
        Hashtable<String, String> product = getRowData(pos);
        Bundle bundle = new Bundle();
        bundle.putString("title", getResources().getString(R.string.OfferRepurchaseMenu_HGSB));
        bundle.putSerializable("product", product);
        startScreen(OfferRepurchaseEntrustActivity.class, bundle);
    }

    @Override
    public String formatCell(String code, String text) {
        // Only the rate fields 1683 and 1684 are formatted here: flag 8635 appends a percent sign
        // to the text, other flags run it through formatPercent; every other code returns null.
        if (code.equals("1683") || code.equals("1684")) {
            if (8635 == AppConfig.getFlag()) {
                return DataUtils.dashIfEmpty(text) + "%";
            }
            return DataUtils.dashIfEmpty(DataUtils.formatPercent(text));
        }
        return null;
    }

    @Override
    public int getBuySellColor(TradePacket rows, int pos, int columnIndex) {
        if (this.fieldCodes[columnIndex].equals("1683") && rows.getValue(pos, "1683") != null) {
            return getResources().getColor(R.color.color_fd8e67);
        }
        // -16777216 is 0xFF000000, opaque black, used for every other cell and for a 1683 cell
        // with no value.
        return -16777216;
    }

    @Override
    public void onColumnsReady(TradePacket packet, String[] columns, int row_count) {
        // Cleared first so products from an earlier response do not linger. Rows sharing a code
        // overwrite each other with the last one winning, and a row with no code is stored under
        // an empty key.
        detailCache.clear();
        for (int index = 0; index < row_count; index++) {
            Hashtable<String, String> detail = new Hashtable<>();
            for (int i = 0; i < columns.length; i++) {
                // Hashtable rejects null values, so each cell is read with an empty-string
                // default.
                String text = packet.getValueOrDefault(index, columns[i], "");
                detail.put(columns[i], text);
            }
            detailCache.put(packet.getValueOrDefault(index, "1036", ""), detail);
        }
    }

    /**
     * An inner class rather than a static one, so it can call the fragment's startScreen and read
     * sequelView.
     */
    class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            Bundle bundle = new Bundle();
            if (id == R.id.ll_holding) {
                bundle.putString("name_Mark", OfferRepurchaseMainFragment.this.getResources().getString(R.string.OfferRepurchaseMenu_CC));
                OfferRepurchaseMainFragment.this.startScreen(OfferRepurchaseFragmentActivity.class, bundle);
            } else if (id == R.id.ll_advance) {
                bundle.putString("title", OfferRepurchaseMainFragment.this.getResources().getString(R.string.OfferRepurchaseMenu_TQGH));
                OfferRepurchaseMainFragment.this.startScreen(OfferRepurchaseAdvanceActivity.class, bundle);
            } else if (id == R.id.ll_cancel) {
                // Cancel routes by flag: 8635 opens a tabbed cancel screen with no bundle, 8660
                // the shared fragment activity keyed by name_Mark, and any other flag the plain
                // cancel screen with a title.
                if (AppConfig.getFlag() == 8635) {
                    OfferRepurchaseMainFragment.this.startScreen(OfferRepurchaseTabCancelActivity.class);
                } else if (AppConfig.getFlag() == 8660) {
                    bundle.putString("name_Mark", OfferRepurchaseMainFragment.this.getResources().getString(R.string.OfferRepurchaseMenu_CD));
                    OfferRepurchaseMainFragment.this.startScreen(OfferRepurchaseFragmentActivity.class, bundle);
                } else {
                    bundle.putString("title", OfferRepurchaseMainFragment.this.getResources().getString(R.string.OfferRepurchaseMenu_CD));
                    OfferRepurchaseMainFragment.this.startScreen(OfferRepurchaseCancelActivity.class, bundle);
                }
            } else if (id == R.id.ll_sequel) {
                // The title is the label shown on the menu entry, so the two always match.
                bundle.putString("title", OfferRepurchaseMainFragment.this.sequelView.getText().toString());
                OfferRepurchaseMainFragment.this.startScreen(OfferrepurchaseContinueActivity.class, bundle);
            } else if (id == R.id.ll_search) {
                bundle.putString("title", OfferRepurchaseMainFragment.this.getResources().getString(R.string.OfferRepurchaseMenu_CX));
                OfferRepurchaseMainFragment.this.startScreen(OfferRepurchaseQueryMenu.class, bundle);
            }
        }
    }
}

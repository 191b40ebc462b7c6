/*
 * Groups the bond list's pluggable behaviour as static nested classes. Three formatters turn deal,
 * quote and bidding items into column texts and colors. Title listeners open a full list or
 * history screen for the current bond, and row listeners open a detail dialog or screen for the
 * tapped item. Listeners reach the current bond through the list view's container and its BondVo.
 * Row listeners read the drawer's current list data at the tapped index and return true only after
 * opening something.
 */
package com.android.dazhihui.ui.widget.stockchart.bond;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.model.stock.bond.BondBiddingItem;
import com.android.dazhihui.ui.model.stock.bond.BondDealItem;
import com.android.dazhihui.ui.model.stock.bond.BondQuoteItem;
import com.android.dazhihui.ui.model.stock.bond.BondVo;
import com.android.dazhihui.ui.screen.dialog.BondDialogsKt;
import com.android.dazhihui.ui.screen.stock.BondBiddingDetailScreen;
import com.android.dazhihui.ui.screen.stock.BondHistoryListScreen;
import com.android.dazhihui.ui.screen.stock.BondListScreen;
import com.android.dazhihui.ui.widget.stockchart.bond.BaseBondListDrawer.ListItemClickListener;
import com.android.dazhihui.ui.widget.stockchart.bond.BondListView.BondListViewColor;
import com.android.dazhihui.ui.widget.stockchart.bond.BondListViewDrawer.BondListViewData;
import com.android.dazhihui.util.BondFieldFormatter;

import java.util.Arrays;

public class BondListViewUtil {
    /**
     * Formatter for deal rows; the quote and bidding formatters below follow the same steps, each
     * with its own fill call.
     */
    public static class BondDealFormatter extends BondListDataFormatter<BondDealItem> {
        private final BondListViewColor skin;

        @SuppressWarnings("WeakerAccess")
        BondDealFormatter(BondListViewColor skin) {
            this.skin = skin;
        }

        @Override
        public void format(BondDealItem ele, String[] titles, String[] texts, int[] colors) {
            final int color = skin.text;
            final String str = "--";
            // Every cell starts as '--' in the default text color, so a null item, or a column the
            // fill call leaves untouched, shows a placeholder. colors may be null when only texts
            // are wanted.
            Arrays.fill(texts, str);
            if (colors != null) {
                Arrays.fill(colors, color);
            }

            if (ele == null) {
                return;
            }

            // With no bond snapshot or stock, price and decimal length stay 0 and are passed on as
            // 0.
            int price = 0, decimal = 0;
            BondVo bondVo = getBondVo();
            StockVo stockVo = bondVo != null ? bondVo.stockVo : null;
            if (stockVo != null) {
                price = stockVo.getCp();
                decimal = stockVo.getmDecimalLen();
            }

            // Passes the item, the column titles and the prepared arrays to the shared field
            // formatter, along with the stock's getCp value and decimal length.
            BondFieldFormatter.fillDealValues(ele, titles, texts, colors, price, decimal);
        }
    }

    public static class BondQuoteFormatter extends BondListDataFormatter<BondQuoteItem> {
        private final BondListViewColor skin;

        @SuppressWarnings("WeakerAccess")
        BondQuoteFormatter(BondListViewColor skin) {
            this.skin = skin;
        }

        @Override
        public void format(BondQuoteItem ele, String[] titles, String[] texts, int[] colors) {
            final int color = skin.text;
            final String str = "--";
            Arrays.fill(texts, str);
            if (colors != null) {
                Arrays.fill(colors, color);
            }

            if (ele == null) {
                return;
            }

            int price = 0, decimal = 0;
            BondVo bondVo = getBondVo();
            StockVo stockVo = bondVo != null ? bondVo.stockVo : null;
            if (stockVo != null) {
                price = stockVo.getCp();
                decimal = stockVo.getmDecimalLen();
            }

            // Same flow as the deal formatter, filled through the quote-specific call.
            BondFieldFormatter.fillQuoteDetails(ele, titles, texts, colors, price, decimal);
        }
    }

    public static class BondBiddingFormatter extends BondListDataFormatter<BondBiddingItem> {
        private final BondListViewColor skin;

        @SuppressWarnings("WeakerAccess")
        BondBiddingFormatter(BondListViewColor skin) {
            this.skin = skin;
        }

        @Override
        public void format(BondBiddingItem ele, String[] titles, String[] texts, int[] colors) {
            final int color = skin.text;
            final String str = "--";
            Arrays.fill(texts, str);
            if (colors != null) {
                Arrays.fill(colors, color);
            }

            if (ele == null) {
                return;
            }

            int price = 0, decimal = 0;
            BondVo bondVo = getBondVo();
            StockVo stockVo = bondVo != null ? bondVo.stockVo : null;
            if (stockVo != null) {
                price = stockVo.getCp();
                decimal = stockVo.getmDecimalLen();
            }

            // Bidding items use the bidding-specific fill call; the placeholders and price
            // defaults are the same as above.
            BondFieldFormatter.fillBiddingDetails(ele, titles, texts, colors, price, decimal);
        }
    }

    /**
     * Opens the quote list for the container's current bond; a click does nothing while there is
     * no container or no bond data.
     */
    public static class ClickBiddingAnswerTitleListener<C extends ViewGroup & IBondContainer<C>> implements View.OnClickListener {
        private final BondListView<C> bondListView;

        @SuppressWarnings("WeakerAccess")
        public ClickBiddingAnswerTitleListener(BondListView<C> bondListView) {
            this.bondListView = bondListView;
        }

        @Override
        public void onClick(View v) {
            C c = bondListView.getContainer();
            if (c == null) {
                return;
            }
            BondVo vo = c.getBondData();
            if (vo == null) {
                return;
            }
            StockVo stock = vo.stockVo;
            // The screen receives the code with the getCp value and decimal length, the same pair
            // the formatters use.
            BondListScreen.openQuoteList(bondListView.getContext(), stock.getCode(), stock.getCp(), stock.getmDecimalLen());
        }
    }

    /**
     * Same checks as the quote title listener, but opens the bidding list.
     */
    public static class ClickBiddingSellTitleListener<C extends ViewGroup & IBondContainer<C>> implements View.OnClickListener {
        private final BondListView<C> bondListView;

        @SuppressWarnings("WeakerAccess")
        public ClickBiddingSellTitleListener(BondListView<C> bondListView) {
            this.bondListView = bondListView;
        }

        @Override
        public void onClick(View v) {
            C c = bondListView.getContainer();
            if (c == null) {
                return;
            }
            BondVo vo = c.getBondData();
            if (vo == null) {
                return;
            }
            StockVo stock = vo.stockVo;
            BondListScreen.openBiddingList(bondListView.getContext(), stock.getCode(), stock.getCp(), stock.getmDecimalLen());
        }
    }

    /**
     * Opens the deal list for the current bond after the same container and bond checks.
     */
    public static class ClickBiddingDealTitleListener<C extends ViewGroup & IBondContainer<C>> implements View.OnClickListener {
        private final BondListView<C> bondListView;

        @SuppressWarnings("unused")
        public ClickBiddingDealTitleListener(BondListView<C> bondListView) {
            this.bondListView = bondListView;
        }

        @Override
        public void onClick(View v) {
            C c = bondListView.getContainer();
            if (c == null) {
                return;
            }

            BondVo vo = c.getBondData();
            if (vo == null) {
                return;
            }

            StockVo stock = vo.stockVo;
            BondListScreen.openDealList(bondListView.getContext(), stock.getCode(), stock.getCp(), stock.getmDecimalLen());
        }
    }

    public static class ClickDealTitleListener<C extends ViewGroup & IBondContainer<C>> implements View.OnClickListener {
        private final BondListView<C> bondListView;

        @SuppressWarnings("WeakerAccess")
        public ClickDealTitleListener(BondListView<C> bondListView) {
            this.bondListView = bondListView;
        }

        @Override
        public void onClick(View v) {
            // The cast to BondContainer gives access to getDealType, so this listener fits only
            // lists whose container is a BondContainer.
            BondContainer c = (BondContainer) bondListView.getContainer();
            if (c == null) {
                return;
            }

            BondVo vo = c.getBondData();
            StockVo stock = vo != null ? vo.stockVo : null;
            String code = stock != null ? stock.getCode() : null;
            // A missing bond or stock, or an empty code, leaves the click unhandled.
            if (TextUtils.isEmpty(code)) {
                return;
            }

            // The history screen's tab is looked up by its label; a negative index means there is
            // no such tab, and nothing is launched.
            int index = BondHistoryListScreen.indexOfTab("成交信息");
            if (index < 0) {
                return;
            }

            // The stock is written to a static field before launching; being static, it keeps the
            // last clicked stock until written again.
            BondHistoryListScreen.stockInfo = stock;
            // Opens on the tab found above, passing the container's deal type value, the getCp
            // value and the decimal length.
            BondHistoryListScreen.launch(c.getContext(), code, index, c.getDealType().value, stock.getCp(), stock.getmDecimalLen());
        }
    }

    public static class ClickQuoteTitleListener<C extends ViewGroup & IBondContainer<C>> implements View.OnClickListener {
        private final BondListView<C> bondListView;

        @SuppressWarnings("WeakerAccess")
        public ClickQuoteTitleListener(BondListView<C> bondListView) {
            this.bondListView = bondListView;
        }

        @Override
        public void onClick(View v) {
            BondContainer c = (BondContainer) bondListView.getContainer();
            if (c == null) {
                return;
            }

            BondVo vo = c.getBondData();
            StockVo stock = vo != null ? vo.stockVo : null;
            String code = stock != null ? stock.getCode() : null;
            if (TextUtils.isEmpty(code)) {
                return;
            }

            // Same flow as the deal title listener, but selects a different tab label.
            int index = BondHistoryListScreen.indexOfTab("申报信息");
            if (index < 0) {
                return;
            }

            BondHistoryListScreen.stockInfo = stock;
            BondHistoryListScreen.launch(c.getContext(), code, index, c.getDealType().value, stock.getCp(), stock.getmDecimalLen());
        }
    }

    /**
     * 逐笔成交点击事件——事件处理
     *
     * @param <C> 上级容器
     */
    public static class ClickDealItemListener<C extends ViewGroup & IBondContainer<C>> implements BaseBondListDrawer.ListItemClickListener {
        /**
         * The drawer whose current rows the clicked index refers to.
         */
        private final BondListViewItemDrawer<BondDealItem> drawer;
        private final BondListView<C> bondListView;

        public ClickDealItemListener(BondListViewItemDrawer<BondDealItem> drawer, BondListView<C> bondListView) {
            this.drawer = drawer;
            this.bondListView = bondListView;
        }

        @Override
        public boolean onItemClick(View v, int index) {
            // The list data is read at click time, so the index refers to the rows currently
            // drawn; with no data the click is not handled.
            BondListViewData<BondDealItem> dealData = drawer.getListData();
            if (dealData == null) {
                return false;
            }

            final BondDealItem item = dealData.getItemData(index);
            final C c = bondListView.getContainer();
            final BondVo vo = c != null ? c.getBondData() : null;
            final StockVo stock = vo != null ? vo.stockVo : null;
            // Needs both the tapped item and the bond's stock; the dialog gets the item, the list
            // view's getDisplayLookFace value and the whole stock.
            if (item != null && stock != null) {
                BondDialogsKt.showDealDetail(bondListView.getViewAttachedActivity(),
                        item, bondListView.getDisplayLookFace(), stock);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 询盘点击事件——事件处理
     *
     * @param <C> 上级容器
     */
    public static class ClickQuoteItemListener<C extends ViewGroup & IBondContainer<C>> implements BaseBondListDrawer.ListItemClickListener {
        private final BondListViewItemDrawer<BondQuoteItem> drawer;
        private final BondListView<C> bondListView;

        public ClickQuoteItemListener(BondListViewItemDrawer<BondQuoteItem> drawer, BondListView<C> bondListView) {
            this.drawer = drawer;
            this.bondListView = bondListView;
        }

        @Override
        public boolean onItemClick(View v, int index) {
            BondListViewData<BondQuoteItem> quoteData = drawer.getListData();
            if (quoteData == null) {
                return false;
            }

            final BondQuoteItem item = quoteData.getItemData(index);
            final C c = bondListView.getContainer();
            final BondVo vo = c != null ? c.getBondData() : null;
            final StockVo stock = vo != null ? vo.stockVo : null;
            // Unlike the deal dialog, the quote dialog receives only the stock's getCp value and
            // decimal length, not the stock itself.
            if (item != null && stock != null) {
                BondDialogsKt.showQuoteDetail(bondListView.getViewAttachedActivity(),
                        item, bondListView.getDisplayLookFace(), stock.getCp(), stock.getmDecimalLen());
                return true;
            } else {
                return false;
            }
        }
    }


    /**
     * 竞价列表点击事件——事件处理
     *
     * @param <C> 上级容器
     */
    public static class ClickBiddingItemListener<C extends ViewGroup & IBondContainer<C>> implements ListItemClickListener {
        private final BondListViewItemDrawer<BondBiddingItem> drawer;
        private final BondListView<C> bondListView;

        @SuppressWarnings("WeakerAccess")
        public ClickBiddingItemListener(BondListViewItemDrawer<BondBiddingItem> drawer, BondListView<C> bondListView) {
            this.drawer = drawer;
            this.bondListView = bondListView;
        }

        @Override
        public boolean onItemClick(View v, int index) {
            // Container and bond data are checked before the list data, and any failed check
            // returns false so the click is reported as unhandled.
            C c = bondListView.getContainer();
            if (c == null) {
                return false;
            }

            BondVo vo = c.getBondData();
            if (vo == null) {
                return false;
            }

            BondListViewData<BondBiddingItem> listData = drawer.getListData();
            if (listData == null) {
                return false;
            }

            StockVo stock = vo.stockVo;

            BondBiddingItem item = listData.getItemData(index);
            if (item != null) {
                // Opens the detail screen for this bond code and the item's key, with the getCp
                // value and decimal length.
                BondBiddingDetailScreen.launch(bondListView.getViewAttachedActivity(),
                        stock.getCode(), item.getKey(), stock.getCp(), stock.getmDecimalLen());
                return true;
            }
            return false;
        }
    }

    /**
     * Opens the same bidding detail screen as the bidding row listener, but from a deal row, using
     * the deal item's key field.
     */
    public static class ClickBiddingDealItemListener<C extends ViewGroup & IBondContainer<C>> implements ListItemClickListener {
        private final BondListViewItemDrawer<BondDealItem> drawer;
        private final BondListView<C> bondListView;

        @SuppressWarnings("unused")
        public ClickBiddingDealItemListener(BondListViewItemDrawer<BondDealItem> drawer, BondListView<C> bondListView) {
            this.drawer = drawer;
            this.bondListView = bondListView;
        }

        @Override
        public boolean onItemClick(View v, int index) {
            C c = bondListView.getContainer();
            if (c == null) {
                return false;
            }

            BondVo vo = c.getBondData();
            if (vo == null) {
                return false;
            }

            BondListViewData<BondDealItem> listData = drawer.getListData();
            if (listData == null) {
                return false;
            }

            StockVo stock = vo.stockVo;

            BondDealItem item = listData.getItemData(index);
            if (item != null) {
                // Returns true once the screen launch is requested; a null item at that index
                // returns false.
                BondBiddingDetailScreen.launch(bondListView.getViewAttachedActivity(),
                        stock.getCode(), item.key, stock.getCp(), stock.getmDecimalLen());
                return true;
            }

            return false;
        }
    }
}

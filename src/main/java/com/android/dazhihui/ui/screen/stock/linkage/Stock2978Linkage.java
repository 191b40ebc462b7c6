/*
 * Keeps a live 2978 quote push subscription for the stocks in two bond containers and folds each
 * pushed item into the matching container's StockVo. Registration gathers both containers' codes,
 * sends one batch packet with the property mask and remembers that request. Only responses to that
 * request reach a lazily built Stock2978Parser, whose onCallback picks the container by code,
 * stores it in currentContainer and runs the update chain. Each update step checks its own
 * property bits before touching the model, and then the container and chart views are refreshed.
 * checkStockChanged re-registers when the primary code changes, and cancelRequests unregisters.
 */
package com.android.dazhihui.ui.screen.stock.linkage;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.ui.model.stock.Stock2978Item;
import com.android.dazhihui.ui.model.stock.Stock2978Parser;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.chart.ChartHolder;
import com.android.dazhihui.ui.screen.chart.DetailSwitchListener;
import com.android.dazhihui.ui.screen.chart.MinChartContainer2;
import com.android.dazhihui.ui.screen.chart.StockDetailListener;
import com.android.dazhihui.ui.screen.chart.StockRightChecker;
import com.android.dazhihui.ui.screen.stock.StockFilter;
import com.android.dazhihui.ui.widget.linkage.StockBondContainer;
import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NullSafeEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class Stock2978Linkage<F extends Fragment & StockDetailListener> extends FragmentRequestController<F>
        implements Stock2978Parser.Callback {

    private static final String FUNCTION_REGISTER = "注册2978行情推送";
    private static final String FUNCTION_REQ = "mRegister2978Req";

    // 2978 推送请求的属性掩码
    private final int[] propertyMasks = {4128, 1073664803};

    /**
     * Its code is added to the registration first, but findContainer tests secondaryContainer
     * before this one, so when both hold the same code the secondary container receives the push.
     */
    private final StockBondContainer<F> primaryContainer;
    private final StockBondContainer<F> secondaryContainer;

    /**
     * The most recent registration request; handleResponse compares by identity, so responses to
     * an earlier, replaced request are not parsed.
     */
    private BatchRequest register2978Request;
    private Stock2978Parser parser;
    /**
     * Set in onCallback before any update step runs; every update method reads the model through
     * it, so it must not be changed while a push is being applied.
     */
    private StockBondContainer<F> currentContainer;
    /**
     * Primary model seen at construction or at the last detected code change; checkStockChanged
     * compares codes against it.
     */
    private StockVo lastStockVo;

    public Stock2978Linkage(F fragment, StockBondContainer<F> primaryContainer,
                            StockBondContainer<F> secondaryContainer) {
        super(fragment);
        this.primaryContainer = primaryContainer;
        this.secondaryContainer = secondaryContainer;

        // Registration is sent from the constructor, so a container whose model is null or has no
        // code at this point is left out until the next requestRegistration.
        StockVo stockVo = primaryContainer.getDataModel();
        lastStockVo = stockVo;
        secondaryContainer.getDataModel();
        requestRegistration();
    }

    /**
     * A push whose code no longer matches the container's current stock sends an unregister
     * instead of an update; a property mask different from the registered one is only logged, and
     * the item is still applied.
     */
    private void handleStockPush(Stock2978Item item) {
        StockVo stockVo = currentContainer.getDataModel();
        if (stockVo == null) {
            return;
        }
        if (!Functions.isSameStock(item.code, stockVo)) {
            sendUnregister();
            return;
        }
        Functions.log("StockBondPush", "DebugMinDetail  property:" + item.property);
        Functions.log("StockBondPush", "DebugMinDetail:" + item);
        applyPushItem(item);
        int expectedProperty = propertyMasks.length >= 2 ? propertyMasks[1] : 0;
        if (item.property != expectedProperty) {
            Functions.log("MinDetail", "handle2978Data property is not same,property=" + item.property);
        }
        currentContainer.refreshHolder();
    }

    /**
     * Order matters: resolveType runs first and may set the decimal length, and saveMinDealItem
     * runs before updateCjl and updateNeiPan because it compares the new volume and inner-disk
     * totals with the values stored by the previous push, which those two then overwrite.
     */
    private void applyPushItem(Stock2978Item item) {
        if (!Functions.isNoClosePriceType(resolveType(item))) {
            updateClosePrice(item);
        }

        updateLatestPrice(item);
        saveMinDealItem(item);
        updatePushTime(item);
        updateCjl(item);
        updateNeiPan(item);
        updateMai(item);

        currentContainer.refreshHolder();
        MinChartContainer2<F> chartView = currentContainer.getMinChartContainer();
        if (chartView != null) {
            invalidateView(chartView.getIndexSwitchView());
        }

        if (chartView != null) {
            // setDataType only redraws the detail view when it shows that type, so without market
            // rights both types are named and the trade queue is redrawn too.
            DetailSwitchListener switchListener = (DetailSwitchListener) chartView.getDetailSwitchView();
            if (!StockRightChecker.hasMarketRight(currentContainer.getDataModel())) {
                switchListener.setDataType(DetailSwitchListener.DetailDataType.TRADE_QUEUE_DATA);
            }
            switchListener.setDataType(DetailSwitchListener.DetailDataType.STOCK_DETAIL_DATA_ONE);
        }
    }

    /**
     * markRequested is called even when no code qualified and no packet was sent.
     */
    private void requestRegistration() {
        registerStocks();
        markRequested();
    }

    /**
     * The packet is a mode byte 2, the mask written twice, then the code list. When neither
     * container contributes a code nothing is sent and register2978Request keeps its previous
     * value.
     */
    private void registerStocks() {
        Vector<String> codes = new Vector<>();
        addRegisterCode(primaryContainer, codes);
        addRegisterCode(secondaryContainer, codes);

        if (codes.size() > 0) {
            PacketWriter writer = new PacketWriter(2978);
            writer.setTag(FUNCTION_REGISTER);
            writer.writeByte(2);
            writer.writeInt(propertyMasks[1]);
            writer.writeInt(propertyMasks[1]);
            writer.writeStringVector(codes);

            register2978Request = new BatchRequest();
            register2978Request.setUrl(FUNCTION_REQ);
            register2978Request.setPageType(BatchRequest.PageType.NO_SCREEN);
            register2978Request.addPacket(writer);
            registRequestListener(register2978Request);
            // Stored app-wide as well; sendUnregister clears it there.
            AppContext.getInstance().setRegister2978Request(register2978Request);
            sendRequest(register2978Request);
        }
    }

    /**
     * Example: the volume decodes to 1000 and zuoChiCangLiang is 50 on a futures or option stock,
     * so 1050 is stored; for other types or a non-positive value 1000 is stored. Clearing the
     * register flag makes later pushes count volume as a difference.
     */
    private void updateCjl(Stock2978Item item) {
        if ((item.property & 0x4000) == 0) {
            return;
        }
        StockVo stockVo = currentContainer.getDataModel();
        int chiCangLiang = item.zuoChiCangLiang;
        long cjl = NumberFormatter.decodeLong(item.volume);
        if (chiCangLiang <= 0 || (!Functions.isFuturesStock(stockVo) && !Functions.isOptionStock(stockVo))) {
            stockVo.setCjl2978(cjl);
        } else {
            stockVo.setCjl2978(cjl + chiCangLiang);
        }
        stockVo.setRegister2978Push(false);
    }

    /**
     * Stores the decoded inner-disk total only when bit 0x20000 is set; saveMinDealItem has
     * already compared against the previous value.
     */
    private void updateNeiPan(Stock2978Item item) {
        if ((item.property & 0x20000) != 0x20000) {
            return;
        }
        currentContainer.getDataModel().setNP2978(NumberFormatter.decodeLong(item.neiPan));
    }

    private void updatePushTime(Stock2978Item item) {
        if ((item.property & 0x200) == 0) {
            return;
        }
        currentContainer.getDataModel().savePushTime(item.time);
    }

    /**
     * Besides choosing the type, applies the pushed decimal length to the model when bit 2 is set;
     * without that bit the model's own type is used.
     */
    private int resolveType(Stock2978Item item) {
        StockVo stockVo = currentContainer.getDataModel();
        int type;
        if ((item.property & 2) != 0) {
            stockVo.setmDecimalLen(item.decimal);
            type = item.type;
        } else {
            type = stockVo.getType();
        }
        return type;
    }

    /**
     * A nonzero latest price outside the range from mDp to mUp widens it, e.g. 1050 with mUp 1040
     * becomes the new mUp; zero is stored as zxj but never moves either bound.
     */
    private void updateLatestPrice(Stock2978Item item) {
        if ((item.property & 0x1000) == 0) {
            return;
        }

        StockVo stockVo = currentContainer.getDataModel();
        int zxj = item.latestPrice;
        stockVo.setZxj(zxj);
        if (zxj != 0) {
            if (zxj > stockVo.getmUp()) {
                stockVo.setmUp(zxj);
                currentContainer.refreshHolder();
            } else if (zxj < stockVo.getmDp()) {
                stockVo.setmDp(zxj);
                currentContainer.refreshHolder();
            }
        }
    }

    /**
     * Skips a container whose model is missing, has no code, or whose minIndex has reached
     * minTotalPoint. Otherwise the volume baseline is reset to 0 and the register flag set, which
     * makes the first push after registration record zero volume in saveMinDealItem.
     */
    private void addRegisterCode(StockBondContainer<F> container, Vector<String> codes) {
        StockVo stockVo = container != null ? container.getDataModel() : null;
        if (stockVo == null || TextUtils.isEmpty(stockVo.getCode())) {
            return;
        }

        int drawRange = stockVo.getMinTotalPoint();
        if (stockVo.getMinIndex() >= drawRange) {
            return;
        }

        // 初始化2978分钟数据
        stockVo.setCjl2978(0);
        stockVo.setRegister2978Push(true);
        codes.add(stockVo.getCode());
    }

    @Override
    protected void requestData() {
        requestRegistration();
    }

    /**
     * Compares codes rather than objects, null-safely, so a change from no stock to a stock, or
     * the reverse, also re-registers.
     */
    public void checkStockChanged() {
        StockVo oldStock = lastStockVo;
        StockVo newStock = primaryContainer != null ? primaryContainer.getDataModel() : null;
        String oldCode = oldStock != null ? oldStock.getCode() : null;
        String newCode = newStock != null ? newStock.getCode() : null;
        if (!NullSafeEquals.equalsNullSafe(oldCode, newCode)) {
            lastStockVo = newStock;
            requestRegistration();
        }
    }

    /**
     * Mode byte 0 carries no mask or codes; autoResume is turned off for this request.
     */
    public void sendUnregister() {
        PacketWriter pw = new PacketWriter(2978);
        pw.writeByte(0);
        BatchRequest breq = new BatchRequest(pw);
        breq.setPageType(BatchRequest.PageType.NO_SCREEN);
        breq.setAutoResume(false);
        AppContext.getInstance().clearRegister2978Request();
        sendRequest(breq);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        if (request == register2978Request) {
            ResponsePacket packet = (ResponsePacket) response;
            byte[] data = packet.getPayload().data;
            parsePacket(data);
        }
    }

    private void parsePacket(byte[] data) {
        if (parser == null) {
            parser = new Stock2978Parser(this);
        }
        parser.parse(data);
    }

    @Override
    public void onCallback(Stock2978Item item, int stockOrder, Stock2978Parser parser) {
        currentContainer = findContainer(item);
        if (currentContainer == null) {
            return;
        }
        handleStockPush(item);
    }

    private StockBondContainer<F> findContainer(Stock2978Item item) {
        StockVo metal = secondaryContainer.getDataModel();
        if (metal != null && Functions.isSameStock(item.code, metal)) {
            return secondaryContainer;
        }

        StockVo stock = primaryContainer.getDataModel();
        if (stock != null && Functions.isSameStock(item.code, stock)) {
            return primaryContainer;
        }

        return null;
    }

    private static void invalidateView(View view) {
        if (view != null) {
            view.postInvalidate();
        }
    }

    /**
     * Runs only when bit 0x20 is set and the pushed zuoShou differs from the stored close price;
     * in the minute chart the draw range is then recomputed and the trend price view redrawn.
     */
    private void updateClosePrice(Stock2978Item item) {
        if ((item.property & 0x20) == 0) {
            return;
        }

        StockVo stockVo = currentContainer.getDataModel();
        int closePrice = item.zuoShou;
        if (stockVo.getCp() == closePrice) {
            return;
        }

        stockVo.setCp(closePrice);
        if (currentContainer.getSwitchType() == ChartHolder.ChartSwitchType.MIN_CHART) {
            StockBondRequestManager<F, StockBondContainer<F>> manager = currentContainer.getStockBondRequestManager();
            if (manager != null) {
                manager.updateDrawRange();
            }
            invalidateView(currentContainer.getMinChartContainer().getTreadPriceView());
        }
    }

    /**
     * The unregister packet is sent after the base class has cancelled its requests.
     */
    @Override
    public void cancelRequests() {
        super.cancelRequests();
        sendUnregister();
    }

    private void updateMai(Stock2978Item item) {
        if ((item.property & 0x40000) != 0x40000) {
            return;
        }
        StockVo stockVo = currentContainer.getDataModel();
        stockVo.setmCc(item.chiCangLiang);
    }

    /**
     * Returns null unless a bit in 0x3ff00000 is set. Rows 4 down to 0 hold sell entries 0 to 4
     * and rows 5 to 9 buy entries 0 to 4, so rows 4 and 5 meet at index 0; column 2 is the color
     * from comparing the price with the close. dealData interleaves price and volume: for i = 0
     * the sell pair goes to indexes 0 and 1 and the buy pair to 10 and 11.
     */
    private int[][] buildDepthTable(Stock2978Item item) {
        if ((item.property & 0x3ff00000) == 0) {
            return null;
        }
        StockVo stock = currentContainer.getDataModel();
        int[][] fiveRange = new int[10][3];
        int[] dealData = new int[20];
        int closePrice = stock.getCp();
        for (int i = 0; i < 5; ++i) {
            int sellPrice = item.sellPrice[i];
            fiveRange[4 - i][0] = sellPrice;
            dealData[i * 2] = sellPrice;
            int buyPrice = item.buyPrice[i];
            fiveRange[5 + i][0] = buyPrice;
            dealData[10 + i * 2] = buyPrice;
            int sellVolume = item.sellVolume[i];
            fiveRange[4 - i][1] = sellVolume;
            dealData[1 + i * 2] = sellVolume;
            int buyVolume = item.buyVolume[i];
            fiveRange[5 + i][1] = buyVolume;
            dealData[11 + i * 2] = buyVolume;
            fiveRange[4 - i][2] = NumberFormatter.getCompareColor(fiveRange[4 - i][0], closePrice);
            fiveRange[5 + i][2] = NumberFormatter.getCompareColor(fiveRange[5 + i][0], closePrice);
        }

        stock.setMinFiveRange(fiveRange);
        stock.set2940DealsData(dealData, 2978);
        Functions.log("MinDetail", "dealData: " + Arrays.toString(dealData));
        return fiveRange;
    }

    /**
     * Needs every bit of 0x36d200, which includes the bits tested by updatePushTime,
     * updateLatestPrice, updateCjl, updateNeiPan and updateMai, plus 0x100000 and 0x200000 inside
     * buildDepthTable's range, so the depth table is built here.
     */
    private void saveMinDealItem(Stock2978Item item) {
        if ((item.property & 0x36d200) != 0x36d200) {
            return;
        }

        final int positionChange;
        StockVo stock = currentContainer.getDataModel();
        int time = item.time;
        int price = item.latestPrice;
        int chiCangLiang = item.zuoChiCangLiang;
        long cjl = NumberFormatter.decodeLong(item.volume);
        // Same futures and option adjustment as updateCjl, so the new total and the stored cjl2978
        // are on the same basis.
        if (chiCangLiang > 0 && (Functions.isFuturesStock(stock) || Functions.isOptionStock(stock))) {
            cjl += chiCangLiang;
        }
        int xianShou = item.xianShou;
        long neiPan = NumberFormatter.decodeLong(item.neiPan);
        chiCangLiang = item.chiCangLiang;
        int[][] dealData = buildDepthTable(item);
        // After-hours trading on an extended-status stock, or a position-price stock, puts
        // chiCangLiang in the price slot instead of the latest price.
        boolean isAfterHours = Functions.isExtendedStatus(stock.getStockExtendedStatus()) && stock.getStock3302Vo().isAfterHoursTrading();
        int addpricePush;

        if (!isAfterHours && !Functions.isPositionPriceStock(stock)) {
            addpricePush = price;
        } else {
            addpricePush = chiCangLiang;
        }

        // Row layout: 0 time/100 (93015 gives 930), 1 price or position, 2 volume delta, 3 price
        // color, 4 inner-disk color, 5 position change since the last row, 6 calcImpact result, 7
        // position, 8 flag.
        int[] intitem = new int[9];
        intitem[0] = time / 100;
        intitem[1] = addpricePush;
        // cjl2978 still holds the previous push's total because updateCjl runs later. Example:
        // previous 1200, now 1500 gives a delta of 300; right after registration cjl2978 is 0 with
        // the flag set, giving 0.
        long cjl2978 = stock.getCjl2978();
        long currentNeiPan2978 = stock.getNP2978();

        Functions.log("MinDetail", "cjl2978:" + cjl2978 + ",cjl:" + cjl + ",vol:" + stock.getmVol());

        List<int[]> dealDataTable = stock.getMinDealData();
        // With no earlier rows the current position is used, so intitem[5] is 0 for the first row.
        int lastcc = dealDataTable.size() > 0 ? dealDataTable.get(dealDataTable.size() - 1)[7] : chiCangLiang;
        positionChange = StockFilter.calcImpact(chiCangLiang, lastcc, xianShou, price, neiPan > currentNeiPan2978 ? 0 : 1);

        Functions.log("StockBondPush", "DebugMinDetail cjl:" + cjl + ",cjl2978:" + cjl2978 + ",getRegister2978Push:" + stock.getRegister2978Push());

        // 注册后首次推送不计入成交量
        intitem[2] = (int) (cjl - (cjl2978 == 0 && stock.getRegister2978Push() ? cjl : cjl2978));
        intitem[3] = NumberFormatter.getCompareColor(addpricePush, stock.getCp());
        // Picks one of two fixed values by whether the inner-disk total grew since the previous
        // push; the same comparison gives calcImpact's last argument, 0 when it grew and 1
        // otherwise.
        if (neiPan > currentNeiPan2978) {
            intitem[4] = -11753174;
        } else {
            intitem[4] = -1099463;
        }
        intitem[5] = chiCangLiang - lastcc;
        intitem[6] = positionChange;
        intitem[7] = chiCangLiang;

        Functions.log("MinDetail", "minDealDataItem: " + Arrays.toString(intitem));

        // 下面五档与上面五档买卖盘最高价一样即为点买点卖
        if (dealData != null && dealData[4][0] != 0 && (dealData[4][0] == dealData[5][0]) && dealData[4][1] != 0 && (dealData[4][1] == dealData[5][1])) {
            intitem[8] = 1;
        }

        Functions.log("MinDetail", String.format(Locale.CHINESE, "push time:%d,price:%d,vol:%d", intitem[0], intitem[1],
                intitem[2]));
        StringBuilder sb = new StringBuilder();
        sb.append("DebugMinDetail  minDealDataItem:").append(Arrays.toString(intitem));

        // A zero or negative delta, such as the first push after registration or an unchanged
        // total, adds no row.
        if (intitem[2] > 0) {
            Functions.log("MinDetail", String.format(Locale.CHINESE, "add push time:%d,price:%d,vol:%d", intitem[0], intitem[1],
                    intitem[2]));
            // 保存数据
            stock.saveMinDealData(intitem);
            dealDataTable.add(intitem);

            //最多保留20条
            if (dealDataTable.size() > 20) {
                dealDataTable.remove(0);
            }
            sb.append("add push data");
        }
        Functions.log("StockBondPush", sb.toString());
    }
}

/*
 * Shows an account's position diagnosis: the investment style, the safe and actual position, a
 * text summary of the largest holdings and a plate map of how the account is split. A diagnosis
 * trade request comes first. Its reply fills the holding list, which is sorted by ratio and
 * summarised. One batch of quote packets is then sent per holding, and a second batch only for
 * holdings whose first reply had type 0. Both replies are merged into `plateItems` before the map
 * is drawn. Replies are matched to holdings by counters, so the code relies on batch answers
 * arriving in request order.
 */
package com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.position;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.network.protocol.TradePackRequest;
import com.android.dazhihui.network.protocol.TradeResponse;
import com.android.dazhihui.trade.protocol.DataBuffer;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.packet.secure.SecurePacket;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.InvestmentStyleTest;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model.AnalysisNote;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model.AssetTypeNames;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.model.StockHolding;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget.PlateMapView;
import com.android.dazhihui.ui.delegate.newtrade.accountdiagnosis.widget.PositionView;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PositionDiagnosisFragment extends DelegateFragment {
    private View contentView;
    private PositionView positionView;
    private TextView investmentStyleView;
    private TextView safePositionView;
    private TextView actualPositionView;
    private TextView holdingCountView;
    private TextView holdingInfoView;
    private PlateMapView plateMapView;
    /**
     * Map entries whose content is a ratio string; refilled in each quote round and trimmed and
     * padded by `updatePlateMap`.
     */
    private ArrayList<AnalysisNote> plateItems;
    /**
     * Holdings with a non-zero ratio from the latest diagnosis reply, sorted by
     * `valueComparator2`; quote packets are built in this order.
     */
    private ArrayList<StockHolding> holdings;
    private NumberFormat percentFormat;
    private ValueAnimator animator;
    private BatchRequest holdingQuoteRequest;
    /**
     * Position in `holdings` of the next 2969 reply expected; it is reset at the start of each
     * holding quote round.
     */
    private int holdingRequestIndex = 0;
    private BatchRequest positionQuoteRequest;
    /**
     * Position in `emptyIndexes` of the next 2200 reply expected.
     */
    private int positionRequestIndex = 0;

    /**
     * Kept so `handleResponse` can tell the latest diagnosis reply apart by identity; replies to
     * older diagnosis requests fall through unmatched.
     */
    private TradePackRequest diagnosisRequest = null;
    /**
     * Holding indexes whose 2969 reply had type 0, in arrival order; `requestPositionQuotes` asks
     * about exactly these.
     */
    private ArrayList<Integer> emptyIndexes;

    public PositionDiagnosisFragment() {
        // 创建后未使用的板块比较器
        new Comparator<AnalysisNote>() {
            @Override
            public int compare(AnalysisNote left, AnalysisNote right) {
                if (left == null || left.getContent() != null) {
                    return -1;
                }
                if (right == null || right.getContent() != null) {
                    return 1;
                }
                return !(new BigDecimal(left.getContent()).doubleValue() - new BigDecimal(right.getContent()).doubleValue() > 0) ? 1 : -1;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view must exist before `bindViews`, and the views must be bound before
        // `requestDiagnosis`, whose reply writes into them.
        contentView = inflater.inflate(R.layout.position_diagosis_fragment, container, false);
        bindViews();
        initState();
        bindClicks();
        requestDiagnosis(false);
        return contentView;
    }

    private void bindViews() {
        positionView = (PositionView) contentView.findViewById(R.id.positionView);
        investmentStyleView = (TextView) contentView.findViewById(R.id.tv_tzzlx);
        safePositionView = (TextView) contentView.findViewById(R.id.tv_aqcw);
        actualPositionView = (TextView) contentView.findViewById(R.id.tv_sjcw);
        holdingCountView = (TextView) contentView.findViewById(R.id.tv_holding_stock_count);
        holdingInfoView = (TextView) contentView.findViewById(R.id.tv_holding_stock_info);
        plateMapView = (PlateMapView) contentView.findViewById(R.id.platemapview);
    }

    private void initState() {
        // Percent format with at most one fraction digit, so a ratio of 0.1234 prints as 12.3% in
        // the default locale's style.
        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(1);
        holdings = new ArrayList<>();
        plateItems = new ArrayList<>();
        emptyIndexes = new ArrayList<>();
    }

    private void bindClicks() {
        investmentStyleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScreen(InvestmentStyleTest.class);
            }
        });
    }

    /**
     * Reorders `plateItems` in place by descending content by swapping larger later items forward;
     * contents 0.2, 0.5, 0.3 become 0.5, 0.2, 0.3 and then 0.5, 0.3, 0.2.
     */
    private void sortPositions() {
        if (plateItems.size() == 0) return;
        for (int i = 0; i < plateItems.size(); i++) {
            for (int j = i; j < plateItems.size(); j++) {
                if (Functions.subtract(plateItems.get(i).getContent(), plateItems.get(j).getContent()).floatValue() < 0) {
                    AnalysisNote temp = plateItems.get(i);
                    plateItems.set(i, plateItems.get(j));
                    plateItems.set(j, temp);
                }
            }
        }
    }



    /**
     * Lists at most five entries: all five when there are exactly five holdings, otherwise four
     * plus one line summing the rest. One minus every listed ratio is shown as cash only when
     * positive. For ratios 0.3 and 0.2 it builds "A(code)占比30%,B(code)占比20%，现金占比50%。".
     */
    private void showHoldingSummary() {
        holdingCountView.setText("" + holdings.size() + "");
        int len = holdings.size() > 5 ? 5 : holdings.size();
        String tempStr = "";
        String ratyStr = "1";
        for (int i = 0; i < len; i++) {
            if (i == 0) {
                tempStr = "";
            }
            if (i < 4 ||
                    (i == 4 && holdings.size() == 5)) {
                tempStr += holdings.get(i).getName() + "(" + holdings.get(i).getCode() + ")" +
                        "占比<font color='#333333'>" +
                        percentFormat.format(new BigDecimal(holdings.get(i).getRatio())) +
                        "</font>";
                // Running remainder that becomes the cash share once every listed ratio is taken
                // off.
                ratyStr = Functions.subtract(ratyStr, holdings.get(i).getRatio()).toString();
            }
            if (i == 4 && holdings.size() > 5) {
                String temp = "0";
                // Index 4 onward is summed, so with seven holdings the fifth, sixth and seventh
                // ratios form the single "other" share.
                for (int j = 4; j < holdings.size(); j++) {
                    temp = Functions.add(temp, holdings.get(j).getRatio()).toString();
                }
                tempStr += "其他股票占比<font color='#333333'>" +
                        percentFormat.format(new BigDecimal(temp)) +
                        "</font>";
                ratyStr = Functions.subtract(ratyStr, temp).toString();
            }
            // The sentence is closed after the last holding, or at the fifth entry, since the loop
            // stops there.
            if (holdings.size() - 1 == i || i >= 4) {
                if (new BigDecimal(ratyStr).floatValue() > 0) {
                    tempStr += "，现金占比<font color='#333333'>" +
                            percentFormat.format(new BigDecimal(ratyStr)) +
                            "</font>。";
                } else {
                    tempStr += "";
                }
            } else {
                tempStr += ",";
            }
        }
        holdingInfoView.setText(Html.fromHtml(tempStr));
    }

    /**
     * After sorting, more than five entries are folded into the top four plus one unnamed entry
     * holding the sum of the rest. Any positive remainder up to 1 is then appended as another
     * unnamed entry, so the map gets at most six entries. Contents 0.3, 0.2, 0.1, 0.1, 0.05, 0.05
     * become 0.3, 0.2, 0.1, 0.1, 0.1, plus 0.2 for the remainder.
     */
    private void updatePlateMap() {
        if (plateItems.size() == 0) return;
        sortPositions();
        if (plateItems.size() > 5) {
            String tempStr = "0";
            for (int i = 4; i < plateItems.size(); i++) {
                tempStr = Functions.add(tempStr, plateItems.get(i).getContent()).toString();
            }
            while (plateItems.size() > 4) {
                plateItems.remove(plateItems.size() - 1);
            }
            plateItems.add(new AnalysisNote("", "", tempStr));
        }

        String ratyStr = "1";
        for (AnalysisNote plateItem : plateItems) {
            ratyStr = Functions.subtract(ratyStr, plateItem.getContent()).toString();
        }
        if (new BigDecimal(ratyStr).floatValue() > 0) {
            AnalysisNote item = new AnalysisNote("", "", ratyStr);
            plateItems.add(item);
        }
        plateMapView.setData(plateItems);
    }

    /**
     * Moves the position marker from 0 to the parsed target over one second, passing each frame's
     * value to `setMyPostion`; null or empty input leaves the view as it is.
     */
    private void animateMyPosition(String targetValune) {
        if (targetValune == null || targetValune.equals("")) return;
        // A non-empty target must parse as a BigDecimal, or this line throws before the animation
        // starts.
        animator = ValueAnimator.ofFloat(0, new BigDecimal(targetValune).floatValue());
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                positionView.setMyPostion(new BigDecimal(animator.getAnimatedValue().toString()).floatValue());
            }
        });
        animator.start();
    }


    private void setStyleText(int styleid) {
        switch (styleid) {
            case 1:
                investmentStyleView.setText("");
                break;
            case 2:
                investmentStyleView.setText("");
                break;
            case 3:
                investmentStyleView.setText("");
                break;
        }
    }


    /**
     * Starts a holding quote round with one 2969 packet per holding, in `holdings` order. It
     * clears `plateItems` and `emptyIndexes` so that results from a previous round are not counted
     * twice.
     */
    public void requestHoldingQuotes() {
        if (holdings.size() == 0) return;
        holdingRequestIndex = 0;
        plateItems.clear();
        emptyIndexes.clear();
        final PacketWriter[] pws = new PacketWriter[holdings.size()];
        for (int i = 0; i < holdings.size(); i++) {
            pws[i] = new PacketWriter(2969);
            pws[i].writeString(Functions.formatCode(holdings.get(i).getCode(), null));
        }
        holdingQuoteRequest = new BatchRequest(pws);
        registRequestListener(holdingQuoteRequest);
        sendRequest(holdingQuoteRequest, false);
    }


    /**
     * Sends one 2200 packet for each holding listed in `emptyIndexes`, in that list's order, so
     * that reply i maps back to holding `emptyIndexes.get(i)`.
     */
    public void requestPositionQuotes() {
        if (emptyIndexes.size() == 0) return;
        positionRequestIndex = 0;
        final PacketWriter[] pws = new PacketWriter[emptyIndexes.size()];
        for (int i = 0; i < emptyIndexes.size(); i++) {
            pws[i] = new PacketWriter(2200);
            pws[i].writeString(Functions.formatCode(holdings.get(emptyIndexes.get(i)).getCode(), null));
        }
        positionQuoteRequest = new BatchRequest(pws);
        registRequestListener(positionQuoteRequest);
        sendRequest(positionQuoteRequest, false);
    }


    /**
     * Builds a trade packet, wraps it in a single SecurePacket and stores the request before
     * sending, so `handleResponse` can recognise its reply; `flag` is passed on to `sendRequest`
     * unchanged.
     */
    public void requestDiagnosis(boolean flag) {
        TradePacket tradePacket = TradeUtils.create("");
        SecurePacket[] securePackets = {
                new SecurePacket(tradePacket.getBytes())
        };
        diagnosisRequest = new TradePackRequest(securePackets);
        registRequestListener(diagnosisRequest);
        sendRequest(diagnosisRequest, flag);
    }


    /**
     * Entries that are null or have a null ratio sort first. Otherwise a larger ratio comes
     * earlier: 0.4 against 0.2 gives a positive difference and returns -1.
     */
    public final Comparator<StockHolding> valueComparator2 = new Comparator<StockHolding>() {
        @Override
        public int compare(StockHolding left, StockHolding right) {
            if (left == null || left.getRatio() == null) {
                return -1;
            }
            if (right == null || right.getRatio() == null) {
                return 1;
            }
            // 按降序排序
            return !(new BigDecimal(left.getRatio()).doubleValue() - new BigDecimal(right.getRatio()).doubleValue() > 0) ? 1 : -1;
        }
    };


    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // Replies to the two quote batches are handled here and never reach the trade branch
        // below.
        if (request instanceof BatchRequest && (request == holdingQuoteRequest || request == positionQuoteRequest)) {
            ResponsePacket.Payload payload = ((ResponsePacket) response).getPayload();
            if (payload != null) {
                byte[] data = payload.data;
                if (data == null || data == null || data.length == 0) {
                    return;
                }
                switch (payload.protocol) {
                    case 2969:
                        // Ignores surplus replies once every holding has been accounted for.
                        if (holdingRequestIndex >= holdings.size()) return;
                        PacketReader pr = new PacketReader(data);
                        int type = pr.readUnsignedShort();
                        // A type of 0 means this reply carries no plate fields, so the holding
                        // waits for the 2200 round instead.
                        if (type == 0) {
                            emptyIndexes.add(holdingRequestIndex);
                            // When the last holding is empty, the second round starts here;
                            // `emptyIndexes` is non-empty because it was just added to.
                            if (holdingRequestIndex == holdings.size() - 1) {
                                requestPositionQuotes();
                            }
                            holdingRequestIndex++;
                            pr.close();
                            return;
                        } else {
                            String code = pr.readString();
                            String name = pr.readString();
                            // The remaining fields are read only to move past them and are not
                            // used.
                            pr.readChar();
                            pr.readInt();
                            pr.readInt();
                            pr.readUnsignedShort();
                            pr.close();
                            boolean flag = false;
                            // Holdings that return the same code are merged into one entry. The
                            // sum is capped at 1, so ratios 0.6 and 0.5 give "1", not 1.1.
                            for (AnalysisNote plateItem : plateItems) {
                                if (plateItem.getTitle().equals(code)) {
                                    plateItem.setContent(Functions.add(plateItem.getContent(), holdings.get(holdingRequestIndex).getRatio()).toString());
                                    if (new BigDecimal(plateItem.getContent()).floatValue() > 1) {
                                        plateItem.setContent("1");
                                    }
                                    flag = true;
                                    break;
                                }
                            }
                            if (!flag) {
                                plateItems.add(new AnalysisNote(code, name, holdings.get(holdingRequestIndex).getRatio()));
                            }
                            // The last reply either starts the 2200 round for the empty holdings
                            // or, when there are none, draws the map directly.
                            if (holdingRequestIndex == holdings.size() - 1) {
                                if (emptyIndexes.size() > 0) {
                                    requestPositionQuotes();
                                } else {
                                    updatePlateMap();
                                }
                            } else {
                                holdingRequestIndex++;
                            }
                            return;
                        }

                    case 2200:
                        PacketReader pr1 = new PacketReader(data);
                        pr1.readString();
                        pr1.readString();
                        // The byte after two skipped strings is the asset type code; its string
                        // form serves as the entry title, so holdings of one type add up in one
                        // entry.
                        int typeCode = pr1.readByte();
                        String title = AssetTypeNames.getTypeName(typeCode);
                        pr1.close();
                        boolean isSuccess = false;
                        for (AnalysisNote plateItem : plateItems) {
                            if (plateItem.getTitle().equals(typeCode + "")) {
                                plateItem.setContent(Functions.add(plateItem.getContent(), holdings.get(emptyIndexes.get(positionRequestIndex)).getRatio()).toString());
                                isSuccess = true;
                                break;
                            }
                        }
                        if (!isSuccess && emptyIndexes.size() > 0) {
                            plateItems.add(new AnalysisNote(typeCode + "", title, holdings.get(emptyIndexes.get(positionRequestIndex)).getRatio()));
                        }
                        // The map is drawn only after the reply for the last index in
                        // `emptyIndexes` has been merged.
                        if (positionRequestIndex == emptyIndexes.size() - 1) {
                            updatePlateMap();
                        } else {
                            positionRequestIndex++;
                        }
                        return;
                }
            }
            return;
        }


        // Only trade replies are parsed below; anything else has already been passed to the
        // superclass.
        if (!(response instanceof TradeResponse)) {
            return;
        }
        SecurePacket spk = ((TradeResponse) response).getPack();
        if (!SecurePacket.checkConnected(spk, getActivity())) {
            return;
        }
        byte[] tmpBytes = spk.getPayload();
        DataBuffer.decodeGbk(tmpBytes);
        TradePacket tp = TradePacket.fromBytes(spk.getPayload());
        if (request == diagnosisRequest) {
            if (tp.isSuccess()) {
                // Row 0 carries the account-level fields, and rows 1 to count−1 are holdings; with
                // count 4, rows 1, 2 and 3 are read.
                int count = tp.getRowCount();
                if (count > 0) {
                    // 存储数据
                    String ratio1 = Functions.nullToEmpty(tp.getString(0, "9031"));
                    String ratio2 = Functions.nullToEmpty(tp.getString(0, "9030"));
                    String userRatio = Functions.nullToEmpty(tp.getString(0, "1867"));
                    int stlye = tp.getInt(0, "3009");
                    setStyleText(stlye);
                    actualPositionView.setText(userRatio);
                    animateMyPosition(ratio2);
                    // An empty safe-position value leaves the text as it was; "0.6" would print as
                    // 60%.
                    if (!ratio1.equals("")) {
                        safePositionView.setText("综合市场和您的风险能力，你的安全仓位为" + percentFormat.format(new BigDecimal(ratio1).floatValue()));
                    }
                    // Holdings are rebuilt from this reply alone, and rows with an empty or zero
                    // ratio are left out, so they appear in neither the summary nor the map.
                    holdings.clear();
                    for (int i = 1; i <= count - 1; i++) {
                        String itemCode = Functions.nullToEmpty(tp.getString(i, "1036"));
                        String itemName = Functions.nullToEmpty(tp.getString(i, "1037"));
                        String itemValue = Functions.nullToEmpty(tp.getString(i, "1061"));
                        String itemPercent = Functions.nullToEmpty(tp.getString(i, "9032"));
                        if (!itemPercent.equals("") && !(new BigDecimal(itemPercent).floatValue() == 0)) {
                            holdings.add(new StockHolding(itemCode, itemName, itemValue, itemPercent));
                        }
                    }
                    // Sorting happens before the summary and before the quote packets are built,
                    // so both follow the largest-first order.
                    Collections.sort(holdings, valueComparator2);
                    showHoldingSummary();
                    if (holdings.size() > 0) {
                        requestHoldingQuotes();
                    }
                }
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
    }


    /**
     * Each resume sends a fresh diagnosis request, so the first display sends one from here and
     * one from `onCreateView`; only the later request's reply is matched.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Skips the request while the fragment is not attached, because the reply would update
        // views and start screens.
        if (!isAdded()) {
            return;
        }
        requestDiagnosis(false);
    }

    @Override
    public void show() {
        super.show();
        if (!isAdded()) {
            return;
        }
        requestDiagnosis(false);
    }

    /**
     * A refresh goes through the same diagnosis request, so the summary, the holdings and the
     * plate map are all rebuilt from a new reply.
     */
    @Override
    public void refresh() {
        requestDiagnosis(false);
    }
}

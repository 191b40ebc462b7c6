/*
 * Lists repurchase products in a table and submits an early repurchase for the row the user picks.
 * Tapping a row copies its record into read-only boxes and sets whether a partial amount may be
 * typed. The submit button checks the input and builds a confirm dialog from the tapped row's
 * columns. On confirm, it sends a trade packet with function 12200. The reply is matched against
 * the stored request, and its entrust number is shown before the table reloads. Submitting relies
 * on onRowClick having filled labels, keys, rowIndex and the mode flag first.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.TableListScreen;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;

public class OfferRepurchaseScreen extends TableListScreen {

    /**
     * Request sent by the latest submitRepurchase call. handleResponse compares replies to it by
     * identity, so only the repurchase reply reaches handleRepurchaseResult.
     */
    private TradeRequest rf;
    private Button submitButton;
    private EditText productEdit, quantityEdit, priceEdit, maxAmountEdit, amountEdit;
    private String selectedCode;
    private String maxAmount;
    private int rowIndex;
    /**
     * labels takes onRowClick's keys argument and keys takes its values argument. The confirm
     * dialog pairs them by index, looping over keys.length, so labels must be at least as long.
     */
    private String[] labels, keys;
    /**
     * Set true when the row's field 1021 is "3" and false when it is "2". Any other value leaves
     * it as the previous row set it.
     */
    private boolean fullRepurchaseOnly;

    @Override
    public void onSetupViews() {
        // The screen runs in query mode: the name and code columns become one name column in front.
        isSpecialMode = true;
    }

    @Override
    public void onVisible() {
        // Reloads the table every time the screen becomes visible.
        requestData(true);
    }

    @Override
    public void initColumns() {
        // bindViews must run before submitListener, because the listener is attached to the
        // submitButton field that bindViews assigns.
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.trade_advance_repurchases, null);
        addContentView(layout);
        bindViews(layout);
        submitListener();
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse result) {
        // The base class handles every reply first; the code below only adds repurchase handling.
        super.handleResponse(request, result);
        TradeResponse2 response = (TradeResponse2) result;//返回的tradepacket信息.
        CryptoPacket cryptoPack = response.getTradePack();
        if (CryptoPacket.checkConnected(cryptoPack, getActivity())) {
            byte[] body = cryptoPack.getPayload();
            TradePacket tradePack = TradePacket.parse(body);
            // A failed packet shows its error and returns for any request. So the isSuccess check
            // inside the rf branch only ever sees successful packets.
            if (tradePack.isSuccess() == false) {
                showMessage(tradePack.getErrorMessage());
                return;
            }
            if (request == rf) {
                if (!tradePack.isSuccess())
                    showMessage(tradePack.getErrorMessage());
                else
                    handleRepurchaseResult(tradePack);
            }
        }
    }

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int rowNo, String[] keys, String[] values) {
        rowIndex = rowNo;
        // The row's first cell is what the product box shows; an empty product box later means no
        // row is selected.
        selectedCode = row.data[0];
        productEdit.setText(selectedCode);
        // Full record of the tapped row, keyed by field id. Field 1684 fills the price box here
        // and is also sent unchanged in the packet.
        Hashtable<String, String> table = getRowData(rowIndex);
        quantityEdit.setText(table.get("1045"));
        priceEdit.setText(table.get("1684"));
        maxAmount = table.get("1044");
        maxAmountEdit.setText(maxAmount);
        // Field 1021 must be present in the row. "2" allows a typed partial amount, while "3"
        // forces repurchase of the whole amount.
        if (table.get("1021").equals("2")) {
            amountEdit.setEnabled(true);
            amountEdit.setHint("");
            amountEdit.setSingleLine(true);
            fullRepurchaseOnly = false;
        } else if (table.get("1021").equals("3")) {
            amountEdit.setEnabled(false);
            amountEdit.setHint("仅深圳品种支持部分提前购回");
            // Clears an amount typed for an earlier row. The decimal-point check runs in both
            // modes, so a stale "1.5" would otherwise block a full repurchase.
            if (amountEdit.getText() != null && !amountEdit.getText().toString().equals("")) {
                amountEdit.setText("");
            }
            amountEdit.setSingleLine(false);
            fullRepurchaseOnly = true;
        }
        labels = keys;
        this.keys = values;
    }

    @Override
    public void onTableReady(TableLayoutGroup table) {
        // Integer division happens before the multiply: a content height of 503 gives 503/5 = 100,
        // times 4 = 400.
        table.setContentRowHeight(table.getContentHeight() / 5 * 4);
    }

    private void bindViews(View view) {
        if (view == null)
            return;
        productEdit = (EditText) view.findViewById(R.id.et_text2);
        quantityEdit = (EditText) view.findViewById(R.id.et_text3);
        priceEdit = (EditText) view.findViewById(R.id.et_text4);
        maxAmountEdit = (EditText) view.findViewById(R.id.et_text5);
        amountEdit = (EditText) view.findViewById(R.id.et_text6);
        // Only the amount box is editable; the other boxes just display values from the tapped
        // row.
        productEdit.setEnabled(false);
        quantityEdit.setEnabled(false);
        priceEdit.setEnabled(false);
        maxAmountEdit.setEnabled(false);
        amountEdit.setEnabled(true);
        submitButton = (Button) view.findViewById(R.id.btn);
    }

    private void submitListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productEdit.getText().toString().equals("")) {
                    Toast toast = Toast.makeText(getActivity(), "请选择下方购回产品", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                if (!fullRepurchaseOnly) {
                    if (amountEdit.getText().toString() == null || amountEdit.getText().toString().equals("")) {
                        Toast toast = Toast.makeText(getActivity(), "提前购回金额不能为空", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    }
                }
                // Only whole amounts are accepted, so any text containing "." is rejected here.
                if (amountEdit.getText().toString().contains(".")) {
                    Toast toast = Toast.makeText(getActivity(), "提前购回金额必须为整数", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }
                String warning = "";
                // Exceeding the maximum does not block submission; it only adds a warning line to
                // the dialog. For example, an amount of 5000 against a maximum of 3000 adds the
                // warning.
                if (!fullRepurchaseOnly && maxAmount != null && !maxAmount.equals("")) {
                    if (Double.parseDouble(amountEdit.getText().toString()) > Double.parseDouble(maxAmount)
                            && Double.parseDouble(amountEdit.getText().toString()) > Double.parseDouble(maxAmount)) {
                        warning += "划转数量大于最大可划转数量，划转可能不成功。\n";
                    }
                }
                // Hides the soft keyboard before the confirm dialog opens.
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(amountEdit.getWindowToken(), 0);
                DialogModel model = DialogModel.create();
                int length = keys.length;
                // Made final so the confirm listener can use it. The listener keeps this record
                // even if another row is tapped before confirming.
                final Hashtable<String, String> rtbales = getRowData(rowIndex);
                for (int i = 0; i < length; i++) {
                    model.add(labels[i] + ":", rtbales.get(keys[i]));
                }
                // In full mode the dialog shows the maximum from field 1044, while the packet
                // itself sends "0".
                if (fullRepurchaseOnly) {
                    String mt = rtbales.get("1044");
                    model.add("提前购回金额:", mt);
                } else {
                    String money = amountEdit.getText().toString();
                    model.add("提前购回金额:", money);
                }
                warning += "\n是否赎回？";
                ConfirmDialog confirmDialog = new ConfirmDialog();
                confirmDialog.setTitle("提前赎回");
                confirmDialog.setListData(model.getTableList());
                confirmDialog.setContentText(warning);
                confirmDialog.setConfirmButton("赎回", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        // submitRepurchase reads the amount box, so the boxes are cleared only
                        // after it returns. The empty product box then forces a new row selection
                        // before the next submit.
                        submitRepurchase(rtbales);
                        productEdit.setText("");
                        quantityEdit.setText("");
                        priceEdit.setText("");
                        maxAmountEdit.setText("");
                        amountEdit.setText("");
                    }
                });
                confirmDialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                    }
                });
                confirmDialog.showIn(getActivity());
            }
        });
    }

    /**
     * Copies the listed fields from the row record into the packet under the same ids, passing
     * each value through Functions.nonNull first.
     */
    private void submitRepurchase(Object obj) {
        Hashtable<String, String> r = (Hashtable<String, String>) obj;
        String stockAccount = Functions.nonNull(r.get("1038"));
        String stockCodeAccount = Functions.nonNull(r.get("1221"));
        String stockCode = Functions.nonNull(r.get("1036"));
        String stockName = Functions.nonNull(r.get("1019"));
        String accountIdentifier = Functions.nonNull(r.get("1684"));
        String balanceIdentifier = Functions.nonNull(r.get("1042"));
        String pricePolicy = Functions.nonNull(r.get("1046"));
        String promptly = Functions.nonNull(r.get("1050"));
        Functions.nonNull(r.get("1040"));
        String applicantCode = Functions.nonNull(r.get("1800"));

        TradePacket packet = TradeUtils.createPacket(String.valueOf(12200));
        packet.setString("1038", stockAccount);
        packet.setString("1221", stockCodeAccount);
        packet.setString("1036", stockCode);
        packet.setString("1019", stockName);
        packet.setString("1684", accountIdentifier);
        packet.setString("1042", balanceIdentifier);
        packet.setString("1046", pricePolicy);
        packet.setString("1050", promptly);
        packet.setString("1800", applicantCode);
        // the full amount is sent as "0"
        if (fullRepurchaseOnly) {
            packet.setString("1040", "0");
        } else {
            packet.setString("1040", amountEdit.getText().toString());
        }
        // Wraps the packet as a single encrypted packet. The request is stored in rf so
        // handleResponse can recognise its reply, and registering the listener routes that reply
        // to this screen.
        CryptoPacket[] pack = {new CryptoPacket(packet.getData())};
        rf = new TradeRequest(pack);
        registRequestListener(rf);
        sendRequest(rf, true);
    }

    private void handleRepurchaseResult(TradePacket pack) {
        if (!pack.isSuccess()) {
            showMessage(pack.getErrorMessage());
            return;
        }
        // Reports field 1042 from the reply's first row as the entrust number, then reloads the
        // table so the list reflects the repurchase.
        showMessage("赎回成功,委托编号为:" + pack.getString(0, "1042"));
        refreshData();
    }

}

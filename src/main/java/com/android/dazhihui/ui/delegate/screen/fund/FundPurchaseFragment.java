/*
 * Screen for entering a fund code and share amount and submitting a trade entrust. Choosing or
 * typing a code in the fuzzy-query view calls queryStockInfo. Its success callback selects a
 * matching shareholder account in the spinner, records the holder code and then calls
 * queryBuyableAmount, which fills the buyable figure. The submit button checks the inputs and
 * shows a confirm dialog, and only the confirm button calls submitEntrust, which clears the inputs
 * after sending. Each request is added to a listener group that is stopped in onDestroy, and all
 * account data is read from the static TradeUtils.accounts table.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.request.base.DataCallback;
import com.android.dazhihui.request.base.LifecycleListener;
import com.android.dazhihui.request.base.ListenerGroup;
import com.android.dazhihui.request.task.HttpRequestTask;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.trade.StockSelection;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.model.trade.Bean11102;
import com.android.dazhihui.ui.model.trade.Bean11110;
import com.android.dazhihui.ui.model.trade.EntrustBean;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class FundPurchaseFragment extends DelegateFragment implements TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener {
    /**
     * Column 1 of the chosen TradeUtils.accounts row, sent as param 1019. It is set by the spinner
     * listener or by the account match in queryStockInfo.
     */
    private String exchangeCode;
    /** 本页发出的请求，页面销毁时一并停止 */
    private final ListenerGroup requests = new ListenerGroup();
    private EditText amountEdit;
    private TextView canBuyBackView;
    private DropDownEditTextView accountSpinner;
    private Button submitButton;
    private TextView nameView;
    private TradeStockFuzzyQueryView stockQueryView;
    private View rootView;
    /**
     * Holds the code sent as 1036 by queryStockInfo: the typed text, or the selected code with
     * removeMarketPrefix applied.
     */
    private String fundAccount;
    /**
     * Column 0 of the spinner's chosen row, sent as 1021. Only the spinner's item-change listener
     * assigns it.
     */
    private String shareholderAccount;
    /**
     * First two characters of a selected code, later replaced by the account returned from 11102.
     * Every request sends "0" for 1003 while it is null.
     */
    private String holderCode;
    private String markName;
    /**
     * Mode value read from the arguments and sent as 1026. It stays 0 when there are no arguments,
     * and only 71 changes labels and texts.
     */
    private int mark;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be bound before loadArguments and initAccountSpinner run, because both
        // write to fields that initViews fills.
        rootView = inflater.inflate(R.layout.trade_fundms, null, false);
        initViews();
        loadArguments();
        initAccountSpinner();
        return rootView;
    }

    @Override
    public void onCodeCleared() {
        // Dropping the holder prefix makes the next query send "0" for 1003. The stale buyable
        // value and amount are cleared along with it.
        holderCode = null;
        canBuyBackView.setText("");
        amountEdit.setText("");
    }

    @Override
    public void onQueryCode(String code) {
        fundAccount = code;
        queryStockInfo();
    }

    @Override
    public void onStockSelected(StockSelection stock, boolean wasExactCode) {
        // The two-character prefix is kept separately as holderCode. For example, a selection code
        // of AB123456 gives holderCode AB.
        fundAccount = Functions.removeMarketPrefix(stock.getCode());
        // A code of two characters or fewer leaves the previous holderCode in place.
        if (stock.getCode().length() > 2) {
            holderCode = stock.getCode().substring(0, 2);
        }
        queryStockInfo();
    }

    @Override
    public void onCodeTextChanged(CharSequence text) {
    }

    @Override
    public void onDestroy() {
        // Stops the requests gathered through collect before the base class runs its own teardown.
        requests.stopAll();
        super.onDestroy();
    }

    private void resetInputs() {
        stockQueryView.getmEtCode().setText("");
        holderCode = null;
        canBuyBackView.setText("");
        amountEdit.setText("");
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            mark = args.getInt("mark");
            markName = args.getString("name_Mark");
        }
        // Any mark other than 71 takes the else branch, including the 0 that comes from missing
        // arguments.
        if (mark == 71) {
            submitButton.setText("");
            nameView.setText("");
            amountEdit.setHint("");
        } else {
            submitButton.setText("");
            nameView.setText("");
            amountEdit.setHint("");
        }
    }

    private void initViews() {
        accountSpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_account);
        stockQueryView = (TradeStockFuzzyQueryView) rootView.findViewById(R.id.if_tx2);
        stockQueryView.getmEtCode().setBackground(null);
        stockQueryView.setTradeStockFuzzyQueryListener(this);
        amountEdit = (EditText) rootView.findViewById(R.id.if_tx3);
        canBuyBackView = (TextView) rootView.findViewById(R.id.tv_canBuyBack);
        nameView = (TextView) rootView.findViewById(R.id.if_name3);
        submitButton = (Button) rootView.findViewById(R.id.if_btn);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = stockQueryView.getmEtCode().getText().toString();
                String amount = amountEdit.getText().toString();
                // The checks run in order: both fields filled, code exactly six characters, then
                // at least one account. The first failure shows a toast and stops the click.
                if (code.length() == 0 || amount.length() == 0) {
                    showToast("　　基金代码和" + (mark == 71 ? "" : "") + "份额都必须填写。");
                    return;
                }
                if (code.length() != 6) {
                    showToast("　　基金代码必须为完整的6位。");
                    return;
                }
                if (TradeUtils.accounts == null || TradeUtils.accounts.length == 0) {
                    showToast("　　没有匹配的股东账号，无法交易。");
                    return;
                }
                String title = mark == 71 ? "" : "";
                // A non-empty markName from the arguments replaces the mark-based title.
                if (!TextUtils.isEmpty(markName)) {
                    title = markName;
                }
                DialogModel model = DialogModel.create();
                model.add("", stockQueryView.getStockName());
                model.add("", code);
                model.add("", canBuyBackView.getText().toString());
                // The label of the amount row depends on mark, just as the title and toast text
                // do.
                model.add(mark == 71 ? "" : "", amountEdit.getText().toString());
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle(title);
                dialog.setListData(model.getTableList());
                dialog.setContentText("是否确定交易？");
                // The trade is sent only from this confirm listener. The cancel button gets a null
                // listener and sends nothing.
                dialog.setConfirmButton("", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        submitEntrust();
                    }
                });
                dialog.setCancelButton("", null);
                dialog.showIn(getActivity());
            }
        });
    }

    private void initAccountSpinner() {
        ArrayList<String> accountList = new ArrayList<>();
        if (TradeUtils.accounts != null) {
            for (int i = 0; i < TradeUtils.accounts.length; i++) {
                // Each entry is the market name, a space and column 1. queryStockInfo later finds
                // an entry with contains() on that column-1 value.
                accountList.add(TradeUtils.getMarketName(TradeUtils.accounts[i][0]) + " " + TradeUtils.accounts[i][1]);
            }
        }
        accountSpinner.setEditable(false);
        // The entry at index 0 starts out selected.
        accountSpinner.setDataList(accountList, 0, true);
        accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String item, int position) {
                if (item == null) {
                    return;
                }
                // position indexes TradeUtils.accounts directly. This works because accountList
                // was built from that array in the same order.
                shareholderAccount = TradeUtils.accounts[position][0];
                exchangeCode = TradeUtils.accounts[position][1];
            }
        });
    }

    private void showOnUi(final String msg) {
        // Posts the message to the UI thread. submitEntrust uses it for its timeout text.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(msg);
            }
        });
    }

    /**
     * Sends function 11110 with the selected account, holder code and typed code. On success the
     * view shows getStr1061. The second callback shows 0 for error code 4, and the third shows the
     * network error message for any code except 2.
     */
    public void queryBuyableAmount() {
        // Without accounts no request is built and the buyable field keeps its last text.
        if (TradeUtils.accounts == null || TradeUtils.accounts.length == 0) {
            return;
        }
        HttpRequestTask.Builder<Bean11110> builder = new HttpRequestTask.Builder<>();
        builder.setView(this);
        builder.setDataClass(Bean11110.class);
        builder.setShowLoading(true);
        builder.setFuncId(11110);
        builder.addParam("1021", shareholderAccount);
        builder.addParam("1019", exchangeCode);
        builder.addParam("1003", holderCode == null ? "0" : holderCode);
        builder.addParam("1036", stockQueryView.getmEtCode().getText().toString());
        builder.addParam("1041", "1");
        builder.addParam("1078", "0");
        builder.addParam("1247", "0");
        builder.addIntParam("1026", mark);
        builder.addIntParam("1750", 2);
        builder.addIntParam("1552", 0);
        builder.setAllCallbacks((DataCallback<Bean11110>) result -> canBuyBackView.setText(result.getStr1061()), result -> {
            if (result.getErrorCode() == 4) {
                canBuyBackView.setText("0");
            } else {
                result.getErrorCode();
            }
        }, result -> {
            if (result.getErrorCode() != 2) {
                showMessage(NetworkManager.getInstance().getErrorMessage());
            }
        }, () -> {
        });
        builder.execute();
        // collect runs after execute, so the running request is stopped when the fragment is
        // destroyed.
        collect(builder);
    }

    /**
     * Sends function 11116 over the legacy protocol with the typed code and amount. On success the
     * contract number from getStr1042 is shown.
     */
    public void submitEntrust() {
        if (TradeUtils.accounts == null || TradeUtils.accounts.length == 0) {
            return;
        }
        // The code and amount are read into locals before resetInputs clears the fields at the end
        // of this method.
        String code = stockQueryView.getmEtCode().getText().toString();
        String amount = amountEdit.getText().toString();
        HttpRequestTask.Builder<EntrustBean> builder = new HttpRequestTask.Builder<>();
        builder.setView(this);
        builder.setDataClass(EntrustBean.class);
        builder.setShowLoading(true);
        builder.setLegacyProtocol(true);
        builder.setFuncId(11116);
        builder.addIntParam("1026", mark);
        builder.addParam("1021", shareholderAccount);
        builder.addParam("1019", exchangeCode);
        builder.addParam("1003", holderCode == null ? "0" : holderCode);
        builder.addParam("1036", code);
        builder.addParam("1041", "");
        builder.addParam("1029", "1");
        builder.addParam("1040", amount);
        builder.setAllCallbacks((DataCallback<EntrustBean>) result -> promptSuccess("委托请求提交成功。合同号为：" + result.getStr1042()), null, result -> {
            // Error code 2 gets a timeout hint, posted through showOnUi, asking the user to check
            // the entrust query. Any other code shows the network manager's message.
            if (result.getErrorCode() == 2) {
                showOnUi("请求超时，请查看委托查询，确认是否成功提交  ");
            } else {
                showMessage(NetworkManager.getInstance().getErrorMessage());
            }
        }, () -> {
        });
        builder.execute();
        collect(builder);
        // The inputs are cleared right after sending, not in a callback, so they are already empty
        // whether the request later succeeds or fails.
        resetInputs();
    }

    /**
     * Looks up the fund code with function 11102. On success it picks an account row, moves the
     * spinner to it, shows the stock name, stores the returned account as holderCode and then
     * calls queryBuyableAmount.
     */
    public void queryStockInfo() {
        HttpRequestTask.Builder<Bean11102> builder = new HttpRequestTask.Builder<>();
        builder.setView(this);
        builder.setDataClass(Bean11102.class);
        builder.setShowLoading(true);
        builder.setFuncId(11102);
        builder.addParam("1003", holderCode == null ? "0" : holderCode);
        builder.addParam("1036", fundAccount);
        builder.setAllCallbacks((DataCallback<Bean11102>) result -> {
            String account = result.getStr1021();
            if (TradeUtils.accounts.length > 0) {
                // Pick the matching shareholder account, preferring one flagged "1"
                for (int i = TradeUtils.accounts.length - 1; i >= 0; i--) {
                    // The scan runs from the last row. Each match overwrites exchangeCode, and a
                    // row flagged "1" stops the scan. For rows [A,x,0],[A,y,1],[A,z,0]: i=2 sets
                    // z, i=1 sets y and breaks, so the result is y. With no flag, the first
                    // matching row is the last one written.
                    if (TradeUtils.accounts[i][0].equals(account)) {
                        String type = TradeUtils.accounts[i][2];
                        if (type != null && type.equals("1")) {
                            exchangeCode = TradeUtils.accounts[i][1];
                            break;
                        }
                        exchangeCode = TradeUtils.accounts[i][1];
                    }
                }
                // When no row matches, exchangeCode keeps whatever value it held before. In that
                // case the spinner is moved to the entry for that earlier value.
                if (exchangeCode != null) {
                    ArrayList<String> list = accountSpinner.getDataList();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).contains(exchangeCode)) {
                            // The same list is passed back with the new index, so only the
                            // selection changes.
                            accountSpinner.setDataList(accountSpinner.getDataList(), i, true);
                            break;
                        }
                    }
                }
            }
            stockQueryView.setStockName(result.getStr1037());
            // holderCode must be set before queryBuyableAmount, which reads it for param 1003.
            holderCode = result.getStr1021();
            queryBuyableAmount();
        }, null, result -> {
            // Error code 2 is not shown to the user.
            if (result.getErrorCode() != 2) {
                showMessage(NetworkManager.getInstance().getErrorMessage());
            }
        }, () -> {
        });
        builder.execute();
        collect(builder);
    }

    private void collect(LifecycleListener request) {
        // Every request sent from this screen goes through here so onDestroy can stop it.
        requests.addListener(request);
    }

    /** 委托成功的提示，留在本页继续委托 */
    private void promptSuccess(String msg) {
        showMessage(msg);
    }
}

/*
 * Submits an exercise order, asking for a code, price and quantity, in modes picked by the TYPE
 * extra: type 0 sends a 12020 order, and type 2 sends a 22002 request and also shows a tax amount.
 * Entering a full six-character code starts a chain: requestNotice (11102) fills the name,
 * exchange and account choice. Type 0 then goes on to requestCapital (11110) and possibly
 * requestPrice (12444), while type 2 goes to requestQueryPrice (22008). handleResponse tells
 * replies apart by comparing the request with the stored TradeRequest fields, so each send stores
 * its request before sending. futureNO marks the awaited request so a timed-out 12020 order can
 * warn the user.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

public class Warrant extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private DropDownEditTextView accountSpinner;
    /**
     * Account rows for this screen. Column 0 is sent as field 1021 and named by
     * getAccountTypeName, column 1 is shown and sent as field 1019, and column 2 is checked
     * against "1" when a code lookup picks an account; row order matches the spinner list.
     */
    private String[][] accountTables = null;
    private EditText amountEdit;
    private TextView availableFundText;
    /**
     * Holds the 12020 order built by requestBuy; both handleResponse branches, including the
     * null-packet one, recognise its reply by reference.
     */
    private TradeRequest availableFundsRequestCopy;
    /**
     * Holds the 22000 request whose reply fills the tax amount field.
     */
    private TradeRequest availableFundsRequestQuote;
    private DzhHeader header;
    // Message 1 triggers the tax quote request after the amount input has settled.
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                Warrant.this.requestAvailableFundsQuote();
            }
        }
    };
    /**
     * Holds the 22002 request built by requestValidateExercise; its reply is handled like the
     * 12020 order.
     */
    private TradeRequest requestAccounts;
    /**
     * Holds the 11110 request; its reply sets the available amount and may move the account
     * selection.
     */
    private TradeRequest requestCapital;
    private TradeRequest requestNotice;
    /**
     * Holds the 22008 request that type 2 uses to fetch price, name and available amount.
     */
    private TradeRequest requestQuoteInfo;
    private TradeRequest priceRequest;
    private EditText rightsCodeEdit;
    private TextView rightsNameText;
    private EditText rightsPriceEdit;
    /**
     * Row last returned by getSelectedAccount; requestPrice reads it without refreshing, so it
     * relies on requestCapital having set it.
     */
    private String[] selectedAccount;
    /**
     * Exchange value from the 11102 reply; cleared when the code drops below six characters, and
     * sent as "0" while unset.
     */
    private String selectedExchange;
    private String stockCode = "";
    /**
     * Price sent with 11110; emptied for each new code and filled from the 11102 or 12444 reply.
     */
    private String priceString = "";
    /**
     * Code of the awaited request, or -1; only requestNotice, requestCapital and requestBuy set
     * it, and every response or timeout resets it.
     */
    private int futureNO = -1;
    private EditText taxAmountEdit;
    private TableRow taxAmountRow;
    /**
     * Mode from the TYPE extra. Types 0 and 2 have their own flows; any other value gets the
     * alternate title, and confirming sends nothing.
     */
    private int type = 0;

    @Override
    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        // Any type other than 0 uses the TradeMenu_Independent title.
        titleConfig.title = getResources().getString(this.type == 0 ? R.string.TradeMenu_Warrant : R.string.TradeMenu_Independent);
        titleConfig.listener = this;
    }

    /**
     * Tag 0 closes the screen; the click is always reported as not handled.
     */
    @Override
    public boolean OnChildClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void onOptionMenuSelect(int i) {
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refresh();
    }

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.trade_warrant);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.type = extras.getInt("TYPE", 0);
        }
        this.header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        int i = 0;
        this.header.setup(this, this);
        // With flag 8617, rows whose column 0 is 9, 10, 17 or 21 are dropped. For example, types
        // [1, 9, 2] keep rows 0 and 2, so spinner index 1 maps to original row 2.
        if (AppConfig.getFlag() == 8617) {
            ArrayList keptRows = new ArrayList();
            for (int row = 0; row < TradeUtils.accounts.length; row++) {
                String[] account = TradeUtils.accounts[row];
                if (!"9".equals(account[0]) && !"10".equals(account[0]) && !"17".equals(account[0]) && !"21".equals(account[0])) {
                    keptRows.add(Integer.valueOf(row));
                }
            }
            this.accountTables = new String[keptRows.size()][];
            while (i < keptRows.size()) {
                this.accountTables[i] = TradeUtils.accounts[((Integer) keptRows.get(i)).intValue()];
                i++;
            }
        } else {
            this.accountTables = TradeUtils.accounts;
        }
        // Labels are built in accountTables order, type name plus a space plus column 1, so a
        // spinner position can index accountTables directly.
        ArrayList accountLabels = new ArrayList();
        if (this.accountTables != null) {
            for (int row = 0; row < this.accountTables.length; row++) {
                accountLabels.add(TradeUtils.getAccountTypeName(this.accountTables[row][0]) + " " + this.accountTables[row][1]);
            }
        }
        this.accountSpinner = (DropDownEditTextView) findViewById(R.id.sp_account);
        this.accountSpinner.setEditable(false);
        // Starts on the first account. The change listener below does nothing, so a manual pick
        // only takes effect when the next request reads the position.
        this.accountSpinner.setDataList(accountLabels, 0, true);
        this.accountSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            public void onItemChange(String str, int i) {
            }
        });
        ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Checks run in order: code and quantity both present, code exactly six
                // characters, then price present; only then is the confirm dialog shown.
                if (Warrant.this.rightsCodeEdit.getText().length() == 0 || Warrant.this.amountEdit.getText().length() == 0) {
                    Warrant.this.showShortToast("\u3000\u3000行权代码、数量都必须填写。");
                } else if (Warrant.this.rightsCodeEdit.getText().length() != 6) {
                    Warrant.this.showShortToast("\u3000\u3000行权代码须为完整 6 位。");
                } else if (Warrant.this.rightsPriceEdit.getText().length() == 0) {
                    Warrant.this.showShortToast("\u3000\u3000请输入行权价格。");
                } else {
                    Warrant.this.showConfirmDialog();
                }
            }
        });
        this.rightsCodeEdit = (EditText) findViewById(R.id.et_code);
        this.rightsPriceEdit = (EditText) findViewById(R.id.et_price);
        this.amountEdit = (EditText) findViewById(R.id.et_ava_count);
        this.rightsNameText = (TextView) findViewById(R.id.tv_name);
        this.availableFundText = (TextView) findViewById(R.id.tv_can);
        // Only type 2 binds and shows the tax row, so taxAmountEdit stays null in other modes and
        // every use outside type 2 checks it.
        if (this.type == 2) {
            this.taxAmountRow = (TableRow) findViewById(R.id.tableRow_tax);
            this.taxAmountEdit = (EditText) findViewById(R.id.warrant_et6);
            this.taxAmountRow.setVisibility(View.VISIBLE);
            this.amountEdit.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                }

                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    String obj = Warrant.this.rightsCodeEdit.getText().toString();
                    // Each qualifying keystroke drops the pending message and reschedules it. The
                    // 22000 tax quote is therefore sent only once the quantity has stayed
                    // unchanged for 2 seconds with a six-character code.
                    if (!TextUtils.isEmpty(obj) && obj.length() == 6 && charSequence.length() > 0) {
                        Warrant.this.refreshHandler.removeMessages(1);
                        Warrant.this.refreshHandler.sendEmptyMessageDelayed(1, 2000L);
                    }
                }
            });
        }
        // The filter caps the code at six characters, so a length of 6 means a complete code.
        this.rightsCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        this.rightsCodeEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Reaching six characters starts a fresh lookup with an empty priceString. Any
                // shorter length wipes the previous lookup's exchange, price, name, available
                // amount and tax, so a partial code keeps none of them.
                if (charSequence.length() == 6) {
                    Warrant.this.stockCode = charSequence.toString();
                    Warrant.this.priceString = "";
                    Warrant.this.requestNotice();
                    return;
                }
                Warrant.this.selectedExchange = null;
                Warrant.this.rightsPriceEdit.setText("");
                Warrant.this.rightsNameText.setText("");
                Warrant.this.availableFundText.setText("");
                if (Warrant.this.taxAmountEdit != null) {
                    Warrant.this.taxAmountEdit.setText("");
                }
            }
        });
    }

    @Override
    public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
        super.handleResponse(netRequest, netResponse);
        // Cleared on every reply, so handleTimeout only warns while an order is still unanswered.
        this.futureNO = -1;
        CryptoPacket tradePack = ((TradeResponse2) netResponse).getTradePack();
        // With no packet, only the 12020 order warns the user to check today's orders, since it
        // may have been submitted; other requests end silently.
        if (tradePack == null) {
            if (netRequest == this.availableFundsRequestCopy) {
                promptTrade("\u3000\u3000网络连接异常，请查询今日委托，检查本次委托是否提交成功。");
            }
            return;
        }
        TradePacket parse = TradePacket.parse(tradePack.getPayload());
        if (netRequest == this.requestNotice) {
            // The success flag does not gate this branch; a reply with zero rows leaves the screen
            // unchanged.
            parse.isSuccess();
            if (parse.getRowCount() != 0) {
                String market = parse.getString(0, "1021");
                int length = this.accountTables.length;
                // Selects each row whose column 0 equals reply field 1021 and stops at the first
                // whose column 2 is "1". For example, matches at row 0 (flag "0") and row 2 (flag
                // "1") end on row 2; with no "1" flag the last match stays selected.
                for (int i = 0; i < length; i++) {
                    if (this.accountTables[i][0].equals(market)) {
                        String mainFlag = this.accountTables[i][2];
                        if (mainFlag != null && mainFlag.equals("1")) {
                            this.accountSpinner.setDataList(this.accountSpinner.getDataList(), i, true);
                            break;
                        } else {
                            this.accountSpinner.setDataList(this.accountSpinner.getDataList(), i, true);
                        }
                    }
                }
                this.selectedExchange = parse.getString(0, "1003");
                this.rightsNameText.setText(parse.getString(0, "1037"));
                // Type 0 takes the price from 1181 when it parses above zero, else from 1178.
                // Flags 8662 and 8647 skip this and leave the price to the 12444 request or the
                // 11110 reply.
                if (this.type == 0) {
                    if (AppConfig.getFlag() != 8662 && AppConfig.getFlag() != 8647) {
                        String price = parse.getString(0, "1181");
                        if (Functions.parseFloat(price) > 0.0f) {
                            this.priceString = price;
                        } else {
                            this.priceString = parse.getString(0, "1178");
                        }
                        this.rightsPriceEdit.setText(this.priceString);
                    }
                    // Sent only after the account row was chosen above, since requestCapital sends
                    // the selected account.
                    requestCapital();
                } else if (this.type == 2) {
                    requestQueryPrice();
                }
            }
        } else if (netRequest == this.availableFundsRequestQuote) {
            if (!parse.isSuccess()) {
                promptTrade(parse.getErrorMessage());
            } else if (parse.getRowCount() > 0) {
                this.taxAmountEdit.setText(parse.getString(0, "3249"));
            }
        } else if (netRequest == this.requestAccounts) {
            // Inputs are cleared whether or not the request succeeded; emptying the code also
            // fires its watcher, which resets selectedExchange.
            clearInputs();
            if (parse.isSuccess()) {
                showMessage("委托请求提交成功。合同号为：" + parse.getString(0, "1042"), true);
            } else {
                promptTrade(parse.getErrorMessage());
            }
        } else if (netRequest == this.requestQuoteInfo) {
            if (!parse.isSuccess()) {
                promptTrade(parse.getErrorMessage());
            } else if (parse.getRowCount() > 0) {
                this.rightsPriceEdit.setText(parse.getString(0, "2294"));
                this.rightsNameText.setText(parse.getString(0, "1037"));
                this.availableFundText.setText(parse.getString(0, "1462"));
            }
        } else if (netRequest == this.requestCapital) {
            if (parse.getRowCount() == 0) {
                this.availableFundText.setText("");
            } else {
                this.availableFundText.setText(parse.getString(0, "1061"));
                String shareholderAccount = parse.getString(0, "1019");
                if (AppConfig.getFlag() == 8647) {
                    String price = parse.getString(0, "2294");
                    EditText priceEdit = this.rightsPriceEdit;
                    if (price == null) {
                        price = "";
                    }
                    priceEdit.setText(price);
                }
                // If reply account 1019 differs from the selected row's column 1, the first row
                // holding that account is selected, and no match keeps the current choice. The
                // length check keeps the position lookup off an empty table.
                if (!(shareholderAccount == null || this.accountTables.length <= 0 || shareholderAccount.equals(this.accountTables[this.accountSpinner.getSelectedItemPosition()][1]))) {
                    int row = 0;
                    while (true) {
                        if (row >= this.accountTables.length) {
                            break;
                        } else if (shareholderAccount.equals(this.accountTables[row][1])) {
                            this.accountSpinner.setDataList(this.accountSpinner.getDataList(), row, true);
                            break;
                        } else {
                            row++;
                        }
                    }
                }
            }
            // Only flag 8662 with UserSession.loginType 1 asks 12444 for the price, using the
            // selectedAccount that requestCapital just set.
            if (AppConfig.getFlag() == 8662 && com.android.dazhihui.database.UserSession.loginType == 1) {
                requestPrice();
            }
        } else if (netRequest == this.availableFundsRequestCopy) {
            clearInputs();
            if (parse.isSuccess()) {
                showMessage("委托请求提交成功。合同号为：" + parse.getString(0, "1042"), true);
            } else {
                promptTrade(parse.getErrorMessage());
            }
        } else if (netRequest == this.priceRequest) {
            if (parse.isSuccess()) {
                // The 12444 price is kept in priceString as well as shown.
                String string5 = this.priceString = parse.getString(0, "1041");
                this.rightsPriceEdit.setText(string5);
                return;
            }
            promptTrade(parse.getErrorMessage());
        }
    }

    /**
     * Only a timed-out 12020 order is reported, because it may still have been accepted; the
     * prompt is posted to the UI thread.
     */
    @Override
    public void handleTimeout(NetRequest netRequest) {
        getLoadingDialog().dismiss();
        if (this.futureNO == 12020) {
            showTradePrompt("请求超时，请查看委托查询，确认是否成功提交 ");
        }
        this.futureNO = -1;
    }

    public void requestNotice() {
        this.futureNO = 11102;
        TradePacket createPacket = TradeUtils.createPacket("11102");
        // The lookup always sends 1003 as "0"; the reply's 1003 value is then kept in
        // selectedExchange for later requests.
        createPacket.put("1003", "0");
        createPacket.put("1036", this.stockCode);
        this.requestNotice = new TradeRequest(new CryptoPacket[]{new CryptoPacket(createPacket.build())});
        registRequestListener(this.requestNotice);
        sendRequest(this.requestNotice, true);
    }

    public void requestCapital() {
        this.futureNO = 11110;
        // Reads the spinner again, so the account chosen from the 11102 reply is the one sent.
        this.selectedAccount = getSelectedAccount();
        TradePacket createPacket = TradeUtils.createPacket("11110");
        createPacket.put("1021", this.selectedAccount[0]);
        createPacket.put("1019", this.selectedAccount[1]);
        String exchange = this.selectedExchange;
        if (exchange == null) {
            exchange = "0";
        }
        createPacket.put("1003", exchange);
        createPacket.put("1036", this.stockCode);
        String price = this.priceString;
        if (price == null) {
            price = "";
        }
        createPacket.put("1041", price);
        createPacket.put("1026", "12");
        createPacket.put("1078", "0");
        createPacket.put("1247", "0");
        this.requestCapital = new TradeRequest(new CryptoPacket[]{new CryptoPacket(createPacket.build())});
        registRequestListener(this.requestCapital);
        sendRequest(this.requestCapital, true);
    }

    /**
     * Called from refreshHandler. It does not set futureNO and passes false to sendRequest where
     * the other requests pass true.
     */
    public void requestAvailableFundsQuote() {
        this.selectedAccount = getSelectedAccount();
        String rightsCode = this.rightsCodeEdit.getText().toString();
        String amount = this.amountEdit.getText().toString();
        TradePacket createPacket = TradeUtils.createPacket("22000");
        createPacket.put("1036", rightsCode);
        createPacket.put("1021", this.selectedAccount[0]);
        createPacket.put("1040", amount);
        createPacket.put("1552", "");
        createPacket.put("9006", "");
        createPacket.putInt("2315", 0);
        this.availableFundsRequestQuote = new TradeRequest(new CryptoPacket[]{new CryptoPacket(createPacket.build())});
        registRequestListener(this.availableFundsRequestQuote);
        sendRequest(this.availableFundsRequestQuote, false);
    }

    public void requestQueryPrice() {
        this.selectedAccount = getSelectedAccount();
        String rightsCode = this.rightsCodeEdit.getText().toString();
        TradePacket createPacket = TradeUtils.createPacket("22008");
        createPacket.put("1021", this.selectedAccount[0]);
        createPacket.put("1019", this.selectedAccount[1]);
        createPacket.put("1036", rightsCode);
        createPacket.put("1552", "");
        createPacket.put("9006", "");
        createPacket.putInt("2315", 0);
        this.requestQuoteInfo = new TradeRequest(new CryptoPacket[]{new CryptoPacket(createPacket.build())});
        registRequestListener(this.requestQuoteInfo);
        sendRequest(this.requestQuoteInfo, true);
    }

    /**
     * Uses selectedAccount as left by requestCapital rather than reading the spinner.
     */
    public void requestPrice() {
        TradePacket createPacket = TradeUtils.createPacket("12444");
        createPacket.put("1021", this.selectedAccount[0]);
        createPacket.put("1019", this.selectedAccount[1]);
        createPacket.put("1036", this.rightsCodeEdit.getText().toString());
        this.priceRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(createPacket.build())});
        registRequestListener(this.priceRequest);
        sendRequest(this.priceRequest, true);
    }

    /**
     * Emptying the code fires its watcher, which also resets selectedExchange and the looked-up
     * fields.
     */
    private void clearInputs() {
        this.rightsCodeEdit.setText("");
        this.rightsPriceEdit.setText("");
        this.amountEdit.setText("");
        this.rightsNameText.setText("");
        this.availableFundText.setText("");
        EditText editText = this.taxAmountEdit;
        if (editText != null) {
            editText.setText("");
        }
    }

    /**
     * Used when the confirm dialog is cancelled; code, price and name stay so only the quantity
     * needs re-entering.
     */
    private void clearAmount() {
        this.amountEdit.setText("");
        EditText editText = this.taxAmountEdit;
        if (editText != null) {
            editText.setText("");
        }
    }

    /**
     * The position indexes accountTables directly, relying on the spinner labels being built in
     * the same order. An empty table yields two empty strings, so packet builders still find
     * columns 0 and 1.
     */
    private String[] getSelectedAccount() {
        int selectedItemPosition = this.accountSpinner.getSelectedItemPosition();
        String[][] strArr = this.accountTables;
        return strArr.length == 0 ? new String[]{"", ""} : strArr[selectedItemPosition];
    }

    private void showTradePrompt(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Warrant.this.promptTrade(message);
            }
        });
    }

    /**
     * Lists account, code, name, price and quantity, plus the tax for type 2. Confirming sends
     * 12020 for type 0 or 22002 for type 2, and cancelling clears the quantity.
     */
    private void showConfirmDialog() {
        DialogModel model = DialogModel.create();
        model.add("账号:", this.accountSpinner.getCurrentItem());
        model.add("代码:", this.rightsCodeEdit.getText().toString());
        model.add("名称:", this.rightsNameText.getText().toString());
        model.add("价格:", this.rightsPriceEdit.getText().toString());
        model.add("数量:", this.amountEdit.getText().toString());
        if (this.type == 2) {
            model.add("应缴税额:", this.taxAmountEdit.getText().toString());
        }
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.setTitle("是否行权?");
        confirmDialog.setListData(model.getTableList());
        confirmDialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            public void onListener() {
                if (Warrant.this.type == 0) {
                    Warrant.this.requestBuy();
                } else if (Warrant.this.type == 2) {
                    Warrant.this.requestValidateExercise();
                }
            }
        });
        confirmDialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
            public void onListener() {
                Warrant.this.clearAmount();
            }
        });
        confirmDialog.showIn(this);
    }

    /**
     * Sets futureNO to 12020 before sending so a timeout can warn the user; price and quantity are
     * sent as typed.
     */
    public void requestBuy() {
        this.futureNO = 12020;
        this.selectedAccount = getSelectedAccount();
        String rightsCode = this.rightsCodeEdit.getText().toString();
        String price = this.rightsPriceEdit.getText().toString();
        String amount = this.amountEdit.getText().toString();
        TradePacket createPacket = TradeUtils.createPacket("12020");
        createPacket.put("1021", this.selectedAccount[0]);
        createPacket.put("1019", this.selectedAccount[1]);
        String exchange = this.selectedExchange;
        if (exchange == null) {
            exchange = "0";
        }
        createPacket.put("1003", exchange);
        createPacket.put("1036", rightsCode);
        createPacket.put("1041", price);
        createPacket.put("1040", amount);
        this.availableFundsRequestCopy = new TradeRequest(new CryptoPacket[]{new CryptoPacket(createPacket.build())});
        registRequestListener(this.availableFundsRequestCopy);
        sendRequest(this.availableFundsRequestCopy, true);
    }

    /**
     * Unlike requestBuy, an empty exchange string also falls back to "0". futureNO is not set, so
     * a timeout here shows no prompt.
     */
    public void requestValidateExercise() {
        this.selectedAccount = getSelectedAccount();
        String rightsCode = this.rightsCodeEdit.getText().toString();
        String amount = this.amountEdit.getText().toString();
        String price = this.rightsPriceEdit.getText().toString();
        TradePacket createPacket = TradeUtils.createPacket("22002");
        createPacket.put("1021", this.selectedAccount[0]);
        createPacket.put("1019", this.selectedAccount[1]);
        createPacket.put("1036", rightsCode);
        createPacket.put("1040", amount);
        createPacket.put("1041", price);
        createPacket.put("1552", "");
        createPacket.put("9006", "");
        createPacket.put("1003", TextUtils.isEmpty(this.selectedExchange) ? "0" : this.selectedExchange);
        createPacket.putInt("2315", 0);
        this.requestAccounts = new TradeRequest(new CryptoPacket[]{new CryptoPacket(createPacket.build())});
        registRequestListener(this.requestAccounts);
        sendRequest(this.requestAccounts, true);
    }
}

/*
 * A screen for placing stock-option orders: the user enters an 8-character contract code, picks a
 * price mode, a price and a quantity, and confirms in a dialog before an order packet is sent.
 * Typing, searching or tapping a code sends a quote request. Its response fills the name and the
 * five bid and ask levels and, once per code, a default limit price, which then triggers a query
 * for the tradable quantity. posType and operateType come from the fragment arguments and choose
 * the trade type code, labels, colours and whether the inherited table list loads. priceModeIndex
 * separates limit modes (0 and 1) from market modes (2 to 4), which use different packets. All
 * replies arrive in handleResponse and are matched by request identity, while a background thread
 * only counts 500 ms ticks until it is interrupted in onDestroyView.
 */
package com.android.dazhihui.ui.delegate.screen.stockoptions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.QuoteFormatter;

import java.util.ArrayList;

// 期权交易
// 交易页面
public class StockOptionsEntrustFragment extends TableListScreen {
    /**
     * buyN and sellN layouts are the clickable rows of the five-level quote panel; tradeBuyLayout
     * is resized to four sevenths of the screen width in initModeViews.
     */
    private LinearLayout tradeBuyLayout, fiveQuoteLayout, buy1Layout, buy2Layout, buy3Layout, buy4Layout, buy5Layout, sell1Layout, sell2Layout,
            sell3Layout, sell4Layout, sell5Layout;
    private Button operateButton;
    private ImageView stockSearchImage, numMinusButton, numPlusButton, priceMinusButton, pricePlusButton;
    private TextView canNumLabel, canNumValueText, buy1PriceText, sell1PriceText, buy2PriceText, sell2PriceText, buy3PriceText, sell3PriceText,
            buy4PriceText, sell4PriceText, buy5PriceText, sell5PriceText, buy1NumText, buy2NumText, buy3NumText, buy4NumText, buy5NumText,
            sell1NumText, sell2NumText, sell3NumText, sell4NumText, sell5NumText;
    private EditText stockNameEdit, stockCodeEdit, stockPriceEdit, quantityEdit;
    private DropDownEditTextView orderTypeSpinner;
    /**
     * Set from the code field once it reaches 8 characters and again when the confirm dialog
     * opens; clearQuote sets it to null, which makes requestQuote and both send methods return
     * early.
     */
    private String stockCode = "";// 合约代码
    /**
     * Copied from the quantity field when the confirm dialog opens; both send methods return
     * without sending while it is null.
     */
    private String entrustQuantity;// 数量
    /**
     * Copied from the price field when the dialog opens and set to null by clearInputs; the
     * limit-order path returns without sending while it is null.
     */
    private String entrustPrice;// 价格
    /**
     * One of "1" to "6", derived in initTradeType and sent as field 1026 in order and
     * tradable-quantity requests.
     */
    private String tradeType;// 委托类型
    /**
     * 0 means opening (search icon shown, opening label and button text); any other value means
     * closing.
     */
    private int posType;// 开平仓
    /**
     * Expected to be 0, 1 or 2. Value 0 gets the red colour set and anything else gets blue;
     * together with posType it selects tradeType.
     */
    private int operateType;// 操作类型
    /**
     * Index into priceModeNames, priceModeCodes and priceModeCodesAlt, which run in parallel; 0
     * and 1 are limit modes and 2 to 4 are market modes (see isMarketPriceMode).
     */
    private int priceModeIndex = 0;// 下单类型选择
    /**
     * Read only by the price field's Done action; while it is not above 0, that action returns
     * without touching the tradable quantity.
     */
    private double availableFund = 0;
    /**
     * Cleared whenever the code field is not 8 characters long; the quote handler auto-fills the
     * price only while it is false.
     */
    private boolean codeCompleted = false;
    /**
     * Started in bindListeners and interrupted in onDestroyView.
     */
    private QuoteRefreshThread refreshThread;
    /**
     * handleResponse matches each reply against these fields by identity, so each field holds only
     * the latest request of its kind, and a reply to a request that has since been replaced
     * matches none of them.
     */
    private TradeRequest quoteRequest, canNumRequest, entrustRequest, optionEntrustRequest;
    /**
     * Labels for the order-type drop-down, in the same order as the two code arrays below.
     */
    private String[] priceModeNames = {"限价委托", "限价即时全部成交否则撤单", "市价剩余转限价", "市价即时成交剩余撤单", "市价即时全部成交否则撤单"};// 下单类型
    // models
    private String[] priceModeCodes = {"0", "1", "3", "1", "2"};
    /**
     * Codes sent in field 1213 by the tradable-quantity query; for example, limit mode 0 goes out
     * as "4" here but as "0" with the order.
     */
    private String[] priceModeCodesAlt = {"4", "5", "3", "1", "2"};
    /**
     * Precision used by the price step buttons. It is set from the quote's field 1181 on each
     * quote reply and stays 2 until the first reply.
     */
    private int priceDecimals = 2;

    /**
     * Loop condition for QuoteRefreshThread; the thread also ends when it is interrupted during
     * its sleep.
     */
    private boolean stopped = false;
    /**
     * 0 means the next quote reply may auto-fill the price. The handler increments it after
     * filling, so the price fills once per code, and every code change sets it back to 0.
     */
    private int autoPriceFilled = 0;

    /**
     * Resets the whole form after an order is sent or answered. Emptying a non-empty code field
     * fires its text watcher, which runs clearQuote and resets autoPriceFilled; entrustPrice and
     * the price mode return to their defaults here.
     */
    private void clearInputs() {
        stockCodeEdit.setText("");
        stockNameEdit.setText("");
        stockPriceEdit.setText("");
        quantityEdit.setText("");
        canNumValueText.setText("");
        buy1PriceText.setText("--");
        sell1PriceText.setText("--");
        buy2PriceText.setText("--");
        sell2PriceText.setText("--");
        buy3PriceText.setText("--");
        sell3PriceText.setText("--");
        buy4PriceText.setText("--");
        sell4PriceText.setText("--");
        buy5PriceText.setText("--");
        sell5PriceText.setText("--");
        buy1NumText.setText("--");
        buy2NumText.setText("--");
        buy3NumText.setText("--");
        buy4NumText.setText("--");
        buy5NumText.setText("--");
        sell1NumText.setText("--");
        sell2NumText.setText("--");
        sell3NumText.setText("--");
        sell4NumText.setText("--");
        sell5NumText.setText("--");
        entrustPrice = null;
        priceModeIndex = 0;
        orderTypeSpinner.setSelection(0, true);
    }

    /**
     * Blanks the name, price, quantity and depth panel when the code is no longer a full 8
     * characters. It leaves the code field alone so the user can keep typing, and the null
     * stockCode stops requestQuote and the send methods until a full code is entered again.
     */
    private void clearQuote() {
        stockNameEdit.setText("");
        stockPriceEdit.setText("");
        quantityEdit.setText("");
        canNumValueText.setText("--");
        buy1PriceText.setText("--");
        sell1PriceText.setText("--");
        buy2PriceText.setText("--");
        sell2PriceText.setText("--");
        buy3PriceText.setText("--");
        sell3PriceText.setText("--");
        buy4PriceText.setText("--");
        sell4PriceText.setText("--");
        buy5PriceText.setText("--");
        sell5PriceText.setText("--");
        buy1NumText.setText("--");
        buy2NumText.setText("--");
        buy3NumText.setText("--");
        buy4NumText.setText("--");
        buy5NumText.setText("--");
        sell1NumText.setText("--");
        sell2NumText.setText("--");
        sell3NumText.setText("--");
        sell4NumText.setText("--");
        sell5NumText.setText("--");
        stockCode = null;
        orderTypeSpinner.setSelection(0, true);
    }

    // 根据posType和operateType的值来确定委托类别是 买开、卖开、备兑开仓、买平、卖平、备兑平仓
    private void initTradeType() {
        // Example: posType 1 with operateType 2 gives "6". An operateType outside 0 to 2 leaves
        // tradeType unchanged (null on the first call), and the order and quantity requests then
        // return early.
        if (posType == 0) {
            if (operateType == 0) {
                tradeType = "1"; // 买开
            } else if (operateType == 1) {
                tradeType = "3"; // 卖开
            } else if (operateType == 2) {
                tradeType = "5"; // 备兑开仓
            }
        } else {
            if (operateType == 0) {
                tradeType = "2"; // 买平
            } else if (operateType == 1) {
                tradeType = "4"; // 卖平
            } else if (operateType == 2) {
                tradeType = "6"; // 备兑平仓
            }
        }
    }

    /**
     * Applies the mode chosen by posType and operateType to the widgets: it loads the five
     * price-mode labels with selection 0 and sets the open or close texts and the red or blue
     * drawables. It needs the view fields bound by initViews.
     */
    private void initModeViews() {
        // Integer arithmetic: a width of 1080 gives 1080 / 7 = 154, times 4 = 616 pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getScreenWidth() / 7 * 4,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tradeBuyLayout.setLayoutParams(params);

        ArrayList<String> items = new ArrayList<>();
        for (int i = 0; i < priceModeNames.length; i++) {
            items.add(priceModeNames[i]);
        }
        orderTypeSpinner.setDataList(items, 0, true);

        // The contract search icon is shown only for opening orders.
        if (posType == 0) {
            stockSearchImage.setVisibility(View.VISIBLE);
            operateButton.setText("开仓");
            canNumLabel.setText("可开仓量");
        } else {
            canNumLabel.setText("可平仓量");
            operateButton.setText("平仓");
            stockSearchImage.setVisibility(View.GONE);
        }

        if (operateType == 0) {
            orderTypeSpinner.setBackgroundResource(R.drawable.wt_frame_red);
            stockCodeEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            stockNameEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            stockPriceEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            quantityEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
            fiveQuoteLayout.setBackgroundResource(R.drawable.wt_frame_red);
            stockSearchImage.setBackgroundResource(R.drawable.stockoptions_search_red);
            numPlusButton.setBackgroundResource(R.drawable.stockoptions_price_up_red);
            numMinusButton.setBackgroundResource(R.drawable.stockoptions_price_down_red);
            pricePlusButton.setBackgroundResource(R.drawable.stockoptions_price_up_red);
            priceMinusButton.setBackgroundResource(R.drawable.stockoptions_price_down_red);
            sell1Layout.setBackgroundResource(R.drawable.xc_buy);
            sell2Layout.setBackgroundResource(R.drawable.xc_buy);
            sell3Layout.setBackgroundResource(R.drawable.xc_buy);
            sell4Layout.setBackgroundResource(R.drawable.xc_buy);
            sell5Layout.setBackgroundResource(R.drawable.xc_buy);
            buy1Layout.setBackgroundResource(R.drawable.xc_buy);
            buy2Layout.setBackgroundResource(R.drawable.xc_buy);
            buy3Layout.setBackgroundResource(R.drawable.xc_buy);
            buy4Layout.setBackgroundResource(R.drawable.xc_buy);
            buy5Layout.setBackgroundResource(R.drawable.xc_buy);
            operateButton.setBackgroundResource(R.drawable.wt_button_buy);
            // isAdded guards getResources, which needs the fragment to be attached to an activity.
            if (isAdded()) {
                operateButton.setTextColor(getResources().getColorStateList(R.color.wt_button_buy_text_color));
            }
        } else {
            orderTypeSpinner.setBackgroundResource(R.drawable.wt_frame_blue);
            stockCodeEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
            stockNameEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
            stockPriceEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
            quantityEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
            fiveQuoteLayout.setBackgroundResource(R.drawable.wt_frame_blue);
            stockSearchImage.setBackgroundResource(R.drawable.stockoptions_search_blue);
            numPlusButton.setBackgroundResource(R.drawable.stockoptions_price_up_blue);
            numMinusButton.setBackgroundResource(R.drawable.stockoptions_price_down_blue);
            pricePlusButton.setBackgroundResource(R.drawable.stockoptions_price_up_blue);
            priceMinusButton.setBackgroundResource(R.drawable.stockoptions_price_down_blue);
            operateButton.setBackgroundResource(R.drawable.wt_button_sell);
            if (isAdded()) {
                operateButton.setTextColor(getResources().getColorStateList(R.color.wt_button_sell_text_color));
            }
            sell1Layout.setBackgroundResource(R.drawable.xc_sell);
            sell2Layout.setBackgroundResource(R.drawable.xc_sell);
            sell3Layout.setBackgroundResource(R.drawable.xc_sell);
            sell4Layout.setBackgroundResource(R.drawable.xc_sell);
            sell5Layout.setBackgroundResource(R.drawable.xc_sell);
            buy1Layout.setBackgroundResource(R.drawable.xc_sell);
            buy2Layout.setBackgroundResource(R.drawable.xc_sell);
            buy3Layout.setBackgroundResource(R.drawable.xc_sell);
            buy4Layout.setBackgroundResource(R.drawable.xc_sell);
            buy5Layout.setBackgroundResource(R.drawable.xc_sell);
        }
    }

    /**
     * Copies the form into stockCode, entrustPrice and entrustQuantity, which the send methods
     * read, then shows a confirmation table. Market modes leave out the price row and the quantity
     * warning, and confirming calls submitEntrust.
     */
    private void showEntrustConfirm() {// init对话框数据模型
        stockCode = stockCodeEdit.getText().toString();
        entrustPrice = this.stockPriceEdit.getText().toString();
        entrustQuantity = quantityEdit.getText().toString();
        DialogModel m = DialogModel.create();
        m.add("合约编号:", stockCode);
        m.add("合约名称:", stockNameEdit.getText().toString());
        if (!isMarketPriceMode()) {
            m.add("委托价格:", stockPriceEdit.getText().toString());
        }
        m.add("委托数量:", entrustQuantity);
        m.add("报价方式:", priceModeNames[priceModeIndex]);

        String message = "";
        if (!isMarketPriceMode()) {
            message += buildTradeWarning();
        }

        message += "\t\t是否交易?";
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("交易确认");
        dialog.setListData(m.getTableList());
        dialog.setContentText(message);
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                submitEntrust();
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    /**
     * True for indexes 2, 3 and 4. Example: index 1 (limit, fill all or cancel) still counts as a
     * limit mode and needs a price.
     */
    private boolean isMarketPriceMode() {
        return priceModeIndex != 0 && 1 != priceModeIndex;
    }

    /**
     * Builds the text shown before the confirmation question. It always starts with two tabs, and
     * the over-limit sentence is added only when the entered quantity exceeds the number shown as
     * tradable; empty fields count as 0. Example: a quantity of 30 against a shown 20 adds the
     * warning, 20 against 20 does not.
     */
    private String buildTradeWarning() {
        StringBuffer tipBuffer = new StringBuffer("\t\t");
        String priceString = stockPriceEdit.getText().toString();
        String stockNumString = quantityEdit.getText().toString();
        String stockNumMaxString = canNumValueText.getText().toString();
        double price = 0;
        if (!priceString.equals("")) {
            price = DrawUtils.parseDoubleSafe(priceString);
        }
        double stockNum = 0;
        if (!stockNumString.equals("")) {
            stockNum = DrawUtils.parseDoubleSafe(stockNumString);
        }
        double stockNumMax = 0;
        if (!stockNumMaxString.equals("")) {
            stockNumMax = DrawUtils.parseDoubleSafe(stockNumMaxString);
        }
        boolean warning = false;
        if (stockNum > stockNumMax) {
            tipBuffer.append("委托数量超出上限，");
            warning = true;
        }
        if (warning) {
            tipBuffer.append("交易可能不成功。\n");
        }
        return tipBuffer.toString();
    }

    /**
     * Wires every input on the form. It must run after initViews, since it dereferences the view
     * fields, and it creates refreshThread, which the price watcher dereferences.
     */
    private void bindListeners() {
        // A newly built thread has quoteReady false, so it is always started here.
        refreshThread = new QuoteRefreshThread();
        if (!refreshThread.quoteReady)
            refreshThread.start();
        stockSearchImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 打开期权代码查询
                Intent mIntent = new Intent();
                Bundle mExtra = new Bundle();
                mExtra.putInt("id_Mark", 12568);
                mExtra.putInt("mark_type", 0x1003);
                mExtra.putString("name_Mark", "期权代码查询");
                mIntent.putExtras(mExtra);
                mIntent.setClass(getActivity(), StockOptionsQuiryNew.class);
                startActivityForResult(mIntent, 0);
            }
        });
        operateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isMarketPriceMode()) {
                    // Limit modes need code, price and quantity, while market modes skip the price
                    // because the price field then holds a label. Both branches require exactly 8
                    // characters, matching the length filter on the code field.
                    if (0 == stockCodeEdit.getText().length() || 0 == stockPriceEdit.getText().length() || 0 == quantityEdit.getText().length()) {
                        showToast("  合约代码、价格、数量必须填写。");
                        return;
                    }
                    if (8 != stockCodeEdit.getText().length()) {
                        showToast("  合约代码必须为完整的8位。");
                        return;
                    }
                } else {
                    if (0 == stockCodeEdit.getText().length() || 0 == quantityEdit.getText().length()) {
                        showToast("  合约代码、价格、数量必须填写。");
                        return;
                    }
                    if (8 != stockCodeEdit.getText().length()) {
                        showToast("  合约代码必须为完整的8位。");
                        return;
                    }
                }
                showEntrustConfirm();// 显示确认对话框
            }
        });
        numMinusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Decrements only while the value is at least 1, so the quantity stops at 0.
                if (quantityEdit.getText().toString() == null || quantityEdit.getText().toString().equals(""))
                    return;
                int quantity = DrawUtils.parseIntSafe(quantityEdit.getText().toString());
                if (quantity >= 1) {
                    quantityEdit.setText((quantity - 1) + "");
                }
            }
        });
        numPlusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty field becomes 1 instead of being parsed.
                if (!quantityEdit.getText().toString().equals("")) {
                    int quantity = DrawUtils.parseIntSafe(quantityEdit.getText().toString());
                    quantityEdit.setText((quantity + 1) + "");
                } else {
                    quantityEdit.setText("1");
                }

            }
        });
        priceMinusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Steps by one unit in the last decimal place of the current quote: with
                // priceDecimals 3, 1.234 becomes 1.233, and any count other than 3 or 4 steps by
                // 0.01. Nothing happens at a price of 0 or below.
                if (!stockPriceEdit.getText().toString().equals("")) {
                    double price = DrawUtils.parseDoubleSafe(stockPriceEdit.getText().toString());
                    if (price > 0)
                        switch (priceDecimals) {
                            case 2:
                                stockPriceEdit.setText(DrawUtils.formatNumber(price - 0.01, "0.00"));
                                break;
                            case 3:
                                stockPriceEdit.setText(DrawUtils.formatNumber(price - 0.001, "0.000"));
                                break;
                            case 4:
                                stockPriceEdit.setText(DrawUtils.formatNumber(price - 0.0001, "0.0000"));
                                break;
                            default:
                                stockPriceEdit.setText(DrawUtils.formatNumber(price - 0.01, "0.00"));
                                break;
                        }
                }
            }
        });
        pricePlusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty field is set to 0.01 whatever the precision.
                if (stockPriceEdit.getText().toString() == null || stockPriceEdit.getText().toString().equals("")) {
                    stockPriceEdit.setText("0.01");
                    return;
                }
                double price = DrawUtils.parseDoubleSafe(stockPriceEdit.getText().toString());
                switch (priceDecimals) {
                    case 2:
                        stockPriceEdit.setText(DrawUtils.formatNumber(price + 0.01, "0.00"));
                        break;
                    case 3:
                        stockPriceEdit.setText(DrawUtils.formatNumber(price + 0.001, "0.000"));
                        break;
                    case 4:
                        stockPriceEdit.setText(DrawUtils.formatNumber(price + 0.0001, "0.0000"));
                        break;
                    default:
                        stockPriceEdit.setText(DrawUtils.formatNumber(price + 0.01, "0.00"));
                        break;
                }
            }
        });

        stockPriceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action id 6 is EditorInfo.IME_ACTION_DONE. The name, a positive fund and a
                // positive price must all be present before anything is computed.
                if (6 == actionId) {
                    if (stockNameEdit.getText().toString() == null || stockNameEdit.getText().toString().equals(""))
                        return false;
                    if (!(availableFund > 0))// 先判断可用资金
                        return false;
                    if (!(DrawUtils.parseDoubleSafe(stockPriceEdit.getText().toString()) > 0))
                        return false;

                    // Divides the fund by the price and rounds down to a whole multiple of 100,
                    // because the cast binds before the multiplication. Example: fund 10000 at
                    // price 0.35 gives 28571.4 / 100 = 285.7, cast to 285, times 100 = 28500.
                    double availableStockNum = availableFund / DrawUtils.parseDoubleSafe(stockPriceEdit.getText().toString()) / 100;
                    long stockNum = (long) availableStockNum * 100;

                    canNumValueText.setText(stockNum + "");
                }
                return false;
            }
        });
        // 合约代码编辑框、价格编辑框文本改变监听
        stockCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        stockCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A complete code starts a quote request and hides the keyboard. Any other length,
                // including a cleared field, drops the old quote and allows a new auto-filled
                // price.
                if (s.length() == 8) {
                    stockCode = s.toString();
                    requestQuote(true);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(stockCodeEdit.getWindowToken(), 0);// 隐藏虚拟键盘
                } else {
                    codeCompleted = false;
                    clearQuote();
                    autoPriceFilled = 0;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        stockPriceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only updates the refresh thread's counters: an empty price clears quoteReady, a
                // full code sets it, and both restart idleTicks. The code check runs second, so
                // with a full code quoteReady ends up true even when the price is empty.
                if (0 == stockPriceEdit.getText().toString().length()) {
                    refreshThread.idleTicks = 0;
                    refreshThread.quoteReady = false;
                }
                if (8 == stockCodeEdit.getText().toString().length()) {
                    refreshThread.idleTicks = 0;
                    refreshThread.quoteReady = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        orderTypeSpinner.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String item, int position) {
                // A null item is ignored and leaves the mode unchanged.
                if (item == null) {
                    return;
                }
                priceModeIndex = position;
                // Market modes lock the price controls and put a label in the price field, then
                // ask for the tradable quantity, which queryCanNum sends without a price.
                if (isMarketPriceMode()) {
                    priceMinusButton.setEnabled(false);
                    pricePlusButton.setEnabled(false);
                    stockPriceEdit.setEnabled(false);
                    stockPriceEdit.setText("市价委托");
                    canNumValueText.setText("--");
                    if (stockCodeEdit.getText().length() == 8) {
                        queryCanNum();
                    }
                } else {
                    priceMinusButton.setEnabled(true);
                    pricePlusButton.setEnabled(true);
                    stockPriceEdit.setEnabled(true);
                    canNumValueText.setText("--");
                    // Back in a limit mode with a full code, a fresh quote fills the price from
                    // the book again (autoPriceFilled is reset), and that fill triggers
                    // queryCanNum.
                    if (stockCodeEdit.getText().length() == 8) {
                        autoPriceFilled = 0;
                        requestQuote(true);
                    } else {
                        stockPriceEdit.setText("");
                    }
                }
            }
        });
    }

    /**
     * Sends a limit order. Every copied input must be set and accounts must be loaded, and it
     * returns in a market mode, so at most one of the two send methods acts for a given
     * priceModeIndex. The first account row supplies fields 1021 and 1019.
     */
    private void sendEntrustRequest() {
        if (stockCode == null) {
            return;
        }
        if (entrustQuantity == null) {
            return;
        }
        if (tradeType == null) {
            return;
        }
        if (entrustPrice == null) {
            return;
        }
        if (TradeUtils.accounts == null) {
            return;
        }
        if (isMarketPriceMode())// 判断是否是市价交易
            return;
        TradePacket tp = TradeUtils.createPacket("12560");

        tp.put("1026", tradeType);
        tp.put("1021", TradeUtils.accounts[0][0]);
        tp.put("1019", TradeUtils.accounts[0][1]);
        tp.put("2285", stockCode);
        tp.put("1041", entrustPrice);
        tp.put("1040", entrustQuantity);
        tp.put("2314", priceModeCodes[priceModeIndex]);
        // Field 1026 carries tradeType, 2285 the code, 1041 the price and 1040 the quantity. The
        // packet is wrapped in a CryptoPacket and registered before sending so that handleResponse
        // receives the reply.
        CryptoPacket[] params = {new CryptoPacket(tp.toBytes())};
        entrustRequest = new TradeRequest(params);
        registRequestListener(entrustRequest);
        sendRequest(entrustRequest, false);
    }

    /**
     * Market-order counterpart of sendEntrustRequest. It sends no price, puts the price-mode code
     * in field 1213 instead of 2314, returns unless a market mode is selected, and also requires a
     * non-empty accounts array.
     */
    private void sendOptionEntrustRequest() {
        if (stockCode == null) {
            return;
        }
        if (entrustQuantity == null) {
            return;
        }
        if (tradeType == null) {
            return;
        }
        if (TradeUtils.accounts == null || TradeUtils.accounts.length <= 0) {
            return;
        }
        if (!isMarketPriceMode()) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("12584");
        packet.put("1026", tradeType);
        packet.put("1021", TradeUtils.accounts[0][0]);
        packet.put("1019", TradeUtils.accounts[0][1]);
        packet.put("2285", stockCode);
        packet.put("1040", entrustQuantity);
        packet.put("1213", priceModeCodes[priceModeIndex]);
        CryptoPacket[] params = {new CryptoPacket(packet.toBytes())};
        optionEntrustRequest = new TradeRequest(params);
        registRequestListener(optionEntrustRequest);
        sendRequest(optionEntrustRequest, false);
    }

    @Override
    public void initColumns() {
        readArguments(getArguments());
        RelativeLayout view = (RelativeLayout) layoutInflater.inflate(R.layout.stockoptions_entrustfragment, null);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) ((RelativeLayout) rootView.findViewById(R.id.trade_base_table)).getLayoutParams();
        // Adjusts the margins on the table container's existing layout params object.
        param.leftMargin = 20;
        param.topMargin = 20;

        addContentView(view);

        initViews(view);
        bindListeners();
        initModeViews();
        initTradeType();
        if (posType == 0 && (operateType == 0 || operateType == 1)) {
        } else {
            requestData(false);
        }
    }

    @Override
    public void onVisible() {
        if (posType == 0 && (operateType == 0 || operateType == 1)) {
            tableLayout.setVisibility(View.GONE);
        } else {
            tableLayout.setVisibility(View.VISIBLE);
            requestData(false);
        }
    }

    @Override
    public void onSetupData() {
        useSecondaryCode = true;
    }

    @Override
    public void onDestroyView() {
        if (refreshThread != null) {
            refreshThread.interrupt();
        }
        super.onDestroyView();
    }

    // 屏幕宽度
    public int getScreenWidth() {
        // Display width in pixels, used only to size tradeBuyLayout.
        Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getWidth();
    }

    // 查询可交易数量
    public void queryCanNum() {
        if (stockCodeEdit.getText().toString().length() != 8)
            return;
        if (tradeType == null) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("12570");
        packet.put("1026", tradeType);
        packet.put("1021", TradeUtils.accounts[0][0]);
        packet.put("1019", TradeUtils.accounts[0][1]);
        packet.put("2285", stockCode);
        packet.put("1041", isMarketPriceMode() ? "" : stockPriceEdit.getText().toString());
        packet.put("1213", priceModeCodesAlt[priceModeIndex]);
        packet.put("2287", "");
        CryptoPacket[] requestPackets = {new CryptoPacket(packet.toBytes())};
        canNumRequest = new TradeRequest(requestPackets);
        registRequestListener(canNumRequest);
        sendRequest(canNumRequest, false);
    }

    // 发送委托并清空输入
    public void submitEntrust() {
        if (isMarketPriceMode()) {
            sendOptionEntrustRequest();
        } else {
            sendEntrustRequest();
        }
        clearInputs();
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        TradeResponse2 r = (TradeResponse2) response;
        CryptoPacket pack = r.getTradePack();
        if (null == pack) {
            if (request == entrustRequest || optionEntrustRequest == request) {
                showMessage("  网络连接异常，请查询今日委托，检查本次委托是否成功提交。");
            }
            return;
        }
        if (request == quoteRequest) { // 合约行情
            TradePacket packet = TradePacket.parse(pack.getPayload());
            if (!packet.isSuccess()) {
                return;
            }
            if (packet.getRowCount() == 0) {
                return;
            }
            // Field 1181 sets priceDecimals, and that precision formats both field 1181 and the
            // preclose field 1178. Depth prices are shown exactly as received.
            String entrustPriceRaw = packet.getField(0, "1181");
            String preclosePriceRaw = packet.getField(0, "1178");
            priceDecimals = OptionPriceUtil.getDecimalCount(entrustPriceRaw);
            String entrustPrice = TradeUtils.formatPrice(entrustPriceRaw, priceDecimals);
            String preclosePrice = TradeUtils.formatPrice(preclosePriceRaw, priceDecimals);
            stockNameEdit.setText(packet.getField(0, "1037"));
            String priceRaw = packet.getField(0, "1156");
            buy1PriceText.setText(priceRaw);
            // Each depth price is coloured by comparing it with preclosePrice.
            buy1PriceText.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceRaw, preclosePrice));
            priceRaw = packet.getField(0, "1167");
            sell1PriceText.setText(priceRaw);
            sell1PriceText.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceRaw, preclosePrice));
            priceRaw = packet.getField(0, "1157");
            buy2PriceText.setText(priceRaw);
            buy2PriceText.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceRaw, preclosePrice));
            priceRaw = packet.getField(0, "1168");
            sell2PriceText.setText(priceRaw);
            sell2PriceText.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceRaw, preclosePrice));
            priceRaw = packet.getField(0, "1158");
            buy3PriceText.setText(priceRaw);
            buy3PriceText.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceRaw, preclosePrice));
            priceRaw = packet.getField(0, "1169");
            sell3PriceText.setText(priceRaw);
            sell3PriceText.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceRaw, preclosePrice));
            priceRaw = packet.getField(0, "1160");
            buy4PriceText.setText(priceRaw);
            buy4PriceText.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceRaw, preclosePrice));
            priceRaw = packet.getField(0, "1170");
            sell4PriceText.setText(priceRaw);
            sell4PriceText.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceRaw, preclosePrice));
            priceRaw = packet.getField(0, "1161");
            buy5PriceText.setText(priceRaw);
            buy5PriceText.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceRaw, preclosePrice));
            priceRaw = packet.getField(0, "1171");
            sell5PriceText.setText(priceRaw);
            sell5PriceText.setTextColor(QuoteFormatter.compareDecimalStringsColor(priceRaw, preclosePrice));
            buy1NumText.setText(packet.getField(0, "1151"));
            buy2NumText.setText(packet.getField(0, "1152"));
            buy3NumText.setText(packet.getField(0, "1153"));
            buy4NumText.setText(packet.getField(0, "1154"));
            buy5NumText.setText(packet.getField(0, "1155"));
            sell1NumText.setText(packet.getField(0, "1162"));
            sell2NumText.setText(packet.getField(0, "1163"));
            sell3NumText.setText(packet.getField(0, "1164"));
            sell4NumText.setText(packet.getField(0, "1165"));
            sell5NumText.setText(packet.getField(0, "1166"));
            // Auto-fills the limit price once per code: posType 0 takes the first ask (1167),
            // posType 1 the first bid (1156), and any other posType 0.00.
            if (!codeCompleted && !isMarketPriceMode()) {// 限价方式
                if (0 == autoPriceFilled) { // 只自动填入一次委托价格
                    String autoEntrustPrice = packet.getField(0, "1156");// 默认取买一价
                    switch (posType) {
                        case 0:
                            autoEntrustPrice = packet.getField(0, "1167");
                            break;
                        case 1:
                            break;
                        default:
                            autoEntrustPrice = "0.00";
                            break;
                    }

                    // entrustPrice here is the local value formatted from field 1181, not the
                    // field. A non-zero book price wins; otherwise an empty or zero 1181 value
                    // gives way to preclosePrice, or to 0.00 if that is zero too; otherwise the
                    // 1181 value stays. Example: posType 0 with ask 0.0000 and a 1181 value of
                    // 0.2350 keeps 0.2350.
                    if (autoEntrustPrice != null && !autoEntrustPrice.equals("") && Double.parseDouble(autoEntrustPrice) != 0) {
                        entrustPrice = autoEntrustPrice;
                    } else if (entrustPrice == null || entrustPrice.equals("") || Double.parseDouble(entrustPrice) == 0) {
                        if (preclosePrice != null && !preclosePrice.equals("") && Double.parseDouble(preclosePrice) != 0) {
                            entrustPrice = preclosePrice;
                        } else {
                            entrustPrice = "0.00";
                        }
                    }

                    // Setting the price fires the price watcher. The tradable quantity is then
                    // queried for this price, and the counter blocks further fills until the code
                    // changes.
                    stockPriceEdit.setText(entrustPrice);
                    queryCanNum();
                    autoPriceFilled++;
                }
            }
        } else if (request == this.canNumRequest) {// 刷新可交易数
            TradePacket packet = TradePacket.parse(pack.getPayload());
            if (!packet.isSuccess()) {
                return;
            }
            // A successful reply with no rows is shown as 0 tradable.
            if (packet.getRowCount() == 0) {
                canNumValueText.setText("0");
            } else {
                canNumValueText.setText(packet.getField(0, "1462"));
            }
        } else if (request == optionEntrustRequest || request == this.entrustRequest) {
            TradePacket packet = TradePacket.parse(pack.getPayload());
            // The form is cleared on success and failure alike; on success the order number from
            // field 1042 is shown and the table list is reset and reloaded.
            clearInputs();
            if (packet.isSuccess()) {
                showMessage("  委托请求提交成功，委托号为：" + packet.getField(0, "1042"));
                resetList();
                requestData(false);
            } else {
                showMessage(packet.getErrorMessage());
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && data != null) {
            Bundle b = data.getExtras();
            if (b != null) {
                String code = b.getString("code");
                if (code != null) {
                    autoPriceFilled = 0;
                    clearQuote();
                    stockCodeEdit.setText(code);
                    stockCodeEdit.setSelection(code.length());// set cursor to last
                }
            }
        }
    }

    // 查询合约行情
    public void requestQuote(boolean updateEntrust) {
        // Needs stockCode and at least one account; only the code and the first account's field
        // 1021 are sent, and the reply is handled in the quoteRequest branch of handleResponse.
        if (stockCode == null) {
            return;
        }
        if (TradeUtils.accounts == null || TradeUtils.accounts.length <= 0) {
            return;
        }
        TradePacket packet = TradeUtils.createPacket("12566");
        packet.put("2285", stockCode);
        packet.put("1021", TradeUtils.accounts[0][0]);
        CryptoPacket[] params = {new CryptoPacket(packet.toBytes())};
        quoteRequest = new TradeRequest(params);
        registRequestListener(quoteRequest);
        sendRequest(quoteRequest, true);
    }

    @Override
    public TradePacket addRequestParams(TradePacket packet) {
        String type = "";

        // Closing maps operateType 0, 1 and 2 to "1", "0" and "2"; for any other posType, or
        // another operateType, type stays empty.
        if (posType == 1) {
            switch (operateType) {
                case 0:
                    type = "1";
                    break;
                case 1:
                    type = "0";
                    break;
                case 2:
                    type = "2";
                    break;
            }
        }

        if (posType == 0 && operateType == 2) {
            if (TradeUtils.accounts == null || TradeUtils.accounts.length <= 0) {
                packet.put("2287", "");
                packet.put("1026", "2");
            } else {
                packet.put("1021", TradeUtils.accounts[0][0]);
                packet.put("1019", TradeUtils.accounts[0][1]);
                packet.put("2287", "");
                packet.put("1026", "2");
            }
        } else {
            packet.put("2285", "");
            packet.put("2286", type);
        }
        return packet;
    }

    // 绑定页面控件
    private void initViews(RelativeLayout view) {
        stockSearchImage = (ImageView) view.findViewById(R.id.img_stock_search);
        canNumLabel = (TextView) view.findViewById(R.id.can_num_text);
        stockNameEdit = (EditText) view.findViewById(R.id.stock_name_et);
        operateButton = (Button) view.findViewById(R.id.operate_btn);
        stockCodeEdit = (EditText) view.findViewById(R.id.stock_code_et);
        stockPriceEdit = (EditText) view.findViewById(R.id.stock_price_et);
        quantityEdit = (EditText) view.findViewById(R.id.stock_operate_et);
        canNumValueText = (TextView) view.findViewById(R.id.can_num_value_text);
        buy1PriceText = (TextView) view.findViewById(R.id.buy01_price_text);
        sell1PriceText = (TextView) view.findViewById(R.id.sell01_price_text);
        buy2PriceText = (TextView) view.findViewById(R.id.buy02_price_text);
        sell2PriceText = (TextView) view.findViewById(R.id.sell02_price_text);
        buy3PriceText = (TextView) view.findViewById(R.id.buy03_price_text);
        sell3PriceText = (TextView) view.findViewById(R.id.sell03_price_text);
        buy4PriceText = (TextView) view.findViewById(R.id.buy04_price_text);
        sell4PriceText = (TextView) view.findViewById(R.id.sell04_price_text);
        buy5PriceText = (TextView) view.findViewById(R.id.buy05_price_text);
        sell5PriceText = (TextView) view.findViewById(R.id.sell05_price_text);
        buy1NumText = (TextView) view.findViewById(R.id.buy01_num_text);
        buy2NumText = (TextView) view.findViewById(R.id.buy02_num_text);
        buy3NumText = (TextView) view.findViewById(R.id.buy03_num_text);
        buy4NumText = (TextView) view.findViewById(R.id.buy04_num_text);
        buy5NumText = (TextView) view.findViewById(R.id.buy05_num_text);
        sell1NumText = (TextView) view.findViewById(R.id.sell01_num_text);
        sell2NumText = (TextView) view.findViewById(R.id.sell02_num_text);
        sell3NumText = (TextView) view.findViewById(R.id.sell03_num_text);
        sell4NumText = (TextView) view.findViewById(R.id.sell04_num_text);
        sell5NumText = (TextView) view.findViewById(R.id.sell05_num_text);
        // numMinusButton is bound to num_plus_btn and numPlusButton to num_add_btn, and the price
        // buttons follow the same pattern; bindListeners subtracts on the first of each pair and
        // adds on the second.
        numMinusButton = (ImageView) view.findViewById(R.id.num_plus_btn);
        numPlusButton = (ImageView) view.findViewById(R.id.num_add_btn);
        priceMinusButton = (ImageView) view.findViewById(R.id.price_plus_btn);
        pricePlusButton = (ImageView) view.findViewById(R.id.price_add_btn);
        tradeBuyLayout = (LinearLayout) view.findViewById(R.id.tradebuy_layout01);
        fiveQuoteLayout = (LinearLayout) view.findViewById(R.id.five_buyorsell);
        orderTypeSpinner = (DropDownEditTextView) rootView.findViewById(R.id.sp_wtsf);
        buy1Layout = (LinearLayout) view.findViewById(R.id.buy_1);
        buy2Layout = (LinearLayout) view.findViewById(R.id.buy_2);
        buy3Layout = (LinearLayout) view.findViewById(R.id.buy_3);
        buy4Layout = (LinearLayout) view.findViewById(R.id.buy_4);
        buy5Layout = (LinearLayout) view.findViewById(R.id.buy_5);
        sell1Layout = (LinearLayout) view.findViewById(R.id.sall_1);
        sell2Layout = (LinearLayout) view.findViewById(R.id.sall_2);
        sell3Layout = (LinearLayout) view.findViewById(R.id.sall_3);
        sell4Layout = (LinearLayout) view.findViewById(R.id.sall_4);
        sell5Layout = (LinearLayout) view.findViewById(R.id.sall_5);
        buy1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMarketPriceMode()) {
                    stockPriceEdit.setText(buy1PriceText.getText().toString());
                }
            }
        });
        buy2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMarketPriceMode()) {
                    stockPriceEdit.setText(buy2PriceText.getText().toString());
                }
            }
        });
        buy3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMarketPriceMode()) {
                    stockPriceEdit.setText(buy3PriceText.getText().toString());
                }
            }
        });
        buy4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMarketPriceMode()) {
                    stockPriceEdit.setText(buy4PriceText.getText().toString());
                }
            }
        });
        buy5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMarketPriceMode()) {
                    stockPriceEdit.setText(buy5PriceText.getText().toString());
                }
            }
        });
        sell1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMarketPriceMode()) {
                    stockPriceEdit.setText(sell1PriceText.getText().toString());
                }
            }
        });
        sell2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMarketPriceMode()) {
                    stockPriceEdit.setText(sell2PriceText.getText().toString());
                }
            }
        });
        sell3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMarketPriceMode()) {
                    stockPriceEdit.setText(sell3PriceText.getText().toString());
                }
            }
        });
        sell4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMarketPriceMode()) {
                    stockPriceEdit.setText(sell4PriceText.getText().toString());
                }
            }
        });
        sell5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isMarketPriceMode()) {
                    stockPriceEdit.setText(sell5PriceText.getText().toString());
                }
            }
        });
    }

    /**
     * The keys "postype" and "type" set posType and operateType, both defaulting to 0 (opening,
     * red colours); without a bundle the fields keep their initial 0.
     */
    private void readArguments(Bundle bundle) {
        if (bundle != null) {
            posType = bundle.getInt("postype", 0);
            operateType = bundle.getInt("type", 0);
        }
    }

    @Override
    public void onRowClick(TableLayoutGroup.TableRow2 row, int col, String[] ids, String colors[]) {
        if (col >= 0 && col < tableLayout.getDataModel().size() && !TextUtils.isEmpty(row.code)) {
            stockCodeEdit.setText(row.code);
            stockCodeEdit.setSelection(row.code.length());
            autoPriceFilled = 0;
        }
    }

    // 每 500ms 累加一次计数
    class QuoteRefreshThread extends Thread {
        /**
         * idleTicks is reset to 0 by the price watcher, quoteReady is set by the same watcher, and
         * totalTicks only grows.
         */
        public int idleTicks = 0;
        public boolean quoteReady = false;
        public int totalTicks = 0;

        @Override
        public void run() {
            // Counts until stopped is true or the thread is interrupted; an interrupt during the
            // sleep is logged and ends run.
            while (!stopped) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    Functions.log("EntrustNew", e.toString());
                    return;
                }
                idleTicks++;
                totalTicks++;
            }
        }
    }

}

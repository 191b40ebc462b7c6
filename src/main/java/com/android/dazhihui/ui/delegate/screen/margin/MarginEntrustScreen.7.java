package com.android.dazhihui.ui.delegate.screen.margin;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.config.JsonDictionary;
import com.android.dazhihui.trade.config.StockRequestFields;
import com.android.dazhihui.ui.delegate.screen.DelegateFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.EntrustCcAdapter;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.MinChartCallback;
import com.android.dazhihui.ui.delegate.screen.trade.entrust.SelfStockAdapter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryPresenter;
import com.android.dazhihui.ui.delegate.screen.trade.m.TradeQueryView;
import com.android.dazhihui.ui.delegate.screen.trade.order.TradeQueryPresenterImpl;
import com.android.dazhihui.ui.delegate.view.BuySellFiveWidget;
import com.android.dazhihui.ui.delegate.view.TradeStockFuzzyQueryView;
import com.android.dazhihui.ui.delegate.view.minchart.TradeMinChartTreadPrice;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.KeyboardHelper;
import com.android.dazhihui.ui.widget.PricePopupPanel;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class MarginEntrustScreen extends DelegateFragment<TradeQueryPresenter>
        implements AppropriatenessFlow.FlowListener, TradeStockFuzzyQueryView.TradeStockFuzzyQueryListener,
        TradeQueryView {
    public static String contractName;
    public static String contractCode;
    public static String contractTitle;
    public static String contractCodeText;
    public static final String[] repayLabels = {"还款总额", "还款利息"};

    public String stockCode;
    private DropDownEditTextView dropSecurity;
    private SelfStockAdapter orderHelper;
    private MinChartCallback entrustHelper;
    private EntrustCcAdapter tableAdapter;
    private PricePopupPanel codeSuggestPopup;
    private KeyboardHelper keyboard;

    private View rootView;
    private View entrustView;
    private TradeMinChartTreadPrice minChart;
    private LinearLayout listLayout;
    private RelativeLayout contentLayout2;
    private TableLayoutGroup tableGroup;
    private BuySellFiveWidget buySellWidget;
    private TextView contractNameView;
    private EditText priceEdit;
    private EditText quantityEdit;
    private Button submitButton;
    private TextView amountView;
    private TextView extraText5;
    private TextView extraText6;
    private TextView extraText7;
    private TextView extraText8;
    private TextView extraText4;
    private TextView labelView;
    private TextView marginText;
    private TextView hintView;
    private Button contractButton;
    private Button confirmButton;
    private Button actionButton;
    private Button accentButton;
    private DropDownEditTextView codeDropDown2;
    private DropDownEditTextView repayCategoryDropdown;
    private LinearLayout contentLayout;
    private LinearLayout countLayout;
    private LinearLayout alsoTypeLayout;
    private RecyclerView ccRecyclerView;
    private FrameLayout buySellContainer;
    private FrameLayout chartContainer;
    private ImageView priceDownButton;
    private ImageView priceUpImage;
    private ImageView ivCountUp;
    private ImageView helpIcon;
    private ImageView arrowIcon;
    private LinearLayout bottomPanel2;
    private LinearLayout bottomBar;
    private RelativeLayout amountPanel;
    private RelativeLayout quantityPanel;

    private String columnNames[] = {"名称", "市值", "盈亏", "收益率", "持仓", "可用", "成本", "现价"};
    private String columnCodes[] = {"1037", "1065", "1064", "1320", "1060", "1061", "1062", "1181"};

    private Vector<String[]> rowData;
    private Vector<Integer> colorList;
    private Vector<String[]> extraRowList;

    private boolean isDestroyed;
    private boolean checkAppropriate = true;

    private PriceHeartbeatThread heartbeatThread;
    private int contractMode = -1;
    private boolean fillSkipped = false;

    private String extraFlag;
    private String marketPrefix;
    private String lastContractCode;
    private int accentuateColor;
    private int normalTabColor;
    private int queryType;
    private int entrustType;
    private boolean specialFlag;
    private boolean compactMode;
    private boolean altQueryEnabled;

    private LinearLayout bottomPanel;
    private LinearLayout debtPanel;
    private View interestFrame;

    private String branchCode;
    private String bourseCode;

    private View contentView2;
    private View dividerView2;
    private String lastCode = null;

    private boolean autoRefresh = true;

    private TradeRequest holdingsRequest = null;

    private TradeRequest accountRequest = null;

    private String pendingLimit;

    private String extraCode;
    private int queryCondition;

    /**
     * Background ticker tied to this screen. It reads the screen's isDestroyed flag and calls back
     * into the screen's request methods from a non-UI thread.
     */
    class PriceHeartbeatThread extends Thread {

        public int priceTicks = 0;

        public boolean kRefreshEnabled = false;

        public int countCounter = 0;

        public boolean fRefreshEnabled = false;

        @Override
        public void run() {
            Thread.currentThread().setName("PriceheartThread");
            // The loop runs only while isDestroyed is false, so setupViews must clear that flag
            // right after start() or the thread exits on its first check. Each pass sleeps 500 ms,
            // so both counters advance about twice per second.
            while(!MarginEntrustScreen.this.isDestroyed) {
                // submitRepay runs on the pass where priceTicks equals 4, about 2 s (4 × 500 ms)
                // after the thread starts counting, and only while kRefreshEnabled is set. It runs
                // on this background thread, not the UI thread.
                if(kRefreshEnabled && priceTicks == 4) {
                    MarginEntrustScreen.this.submitRepay();
                }
                // requestPriceQuote(false) runs when countCounter equals 10, about 5 s (10 × 500
                // ms) in, and only while fRefreshEnabled is set. The check is an exact match, so a
                // counter that has gone past 10 does not trigger it.
                if(fRefreshEnabled && countCounter == 10) {
                    MarginEntrustScreen.this.requestPriceQuote(false);
                }
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    Functions.log("EntrustNew", e.toString());
                }
                // Both counters go up after every pass whether or not their action ran. Their
                // values always stay equal to the number of completed passes.
                priceTicks++;
                countCounter++;
            }
        }
    }

    /**
     * Builds the whole entrust form for the current entrustType. Types 0, 2 and 4 get the buy
     * styling and types 1, 3 and 5 get the sell styling. Types 4 and "3 with specialFlag" show
     * tableGroup, and all other types show the RecyclerView list. extraText5..8 and the other view
     * fields must already be bound before this runs.
     */
    private void setupViews() {
        presenter = new TradeQueryPresenterImpl();
        presenter.setView(this);
        // The column source is chosen by entrustType and specialFlag. When the dictionary returns
        // null, the built-in eight default columns stay in place.
        if (entrustType == 3 && specialFlag) {
            List fields = JsonDictionary.getInstance().getTableFields("22017");
            if(fields != null) {
                this.columnCodes = (String[])fields.get(0);
                this.columnNames = (String[])fields.get(1);
            }
        } else {
            List fields = JsonDictionary.getInstance().getTableFields("12131");
            if(fields != null) {
                this.columnCodes = (String[])fields.get(0);
                this.columnNames = (String[])fields.get(1);
            }
        }
        // These overrides write to fixed indices 1, 2 and 6. They assume the chosen column set has
        // at least seven entries; a shorter set would throw.
        if(AppConfig.getFlag() == 8657) {
            this.columnNames[1] = "参考市值";
            this.columnNames[2] = "参考盈亏";
            this.columnNames[6] = "参考成本";
        }

        if(AppConfig.getFlag() == 8639) {
            this.columnNames[2] = "参考盈亏";
        }

        // Paired headers are only filled when there are exactly eight columns, matched as 0/1,
        // 2/3, 4/5 and 6/7. Any other length leaves these labels unchanged.
        if(this.columnNames.length == 8) {
            this.extraText5.setText(this.columnNames[0] + "/" + this.columnNames[1]);
            this.extraText6.setText(this.columnNames[2] + "/" + this.columnNames[3]);
            this.extraText7.setText(this.columnNames[4] + "/" + this.columnNames[5]);
            this.extraText8.setText(this.columnNames[6] + "/" + this.columnNames[7]);
        }

        this.accentuateColor = this.getResources().getColor(R.color.bule_color);
        this.normalTabColor = this.getResources().getColor(R.color.textColor);
        if(!this.compactMode) {
            // Gives contentView2 four sevenths of the screen width. Integer division comes first,
            // so on a 1080 px screen this is 1080 / 7 = 154, and 154 × 4 = 616 px, not 617. The -2
            // height is WRAP_CONTENT.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.getScreenWidth() / 7 * 4, -2);
            this.contentView2.setLayoutParams(params);
        }

        // A new thread object is created on every call, but it is started only when isDestroyed is
        // true. The flag is then cleared so that the run loop enters.
        this.heartbeatThread = new PriceHeartbeatThread();
        if(this.isDestroyed) {
            this.heartbeatThread.start();
            this.isDestroyed = false;
        }
        this.resetFormWithText();
        this.resetContract();
        if (this.entrustType == 0 || this.entrustType == 1) {
            // Values handed over by the host activity are read once and then cleared on the
            // activity. A later setupViews call therefore does not apply the same code, account,
            // price or quantity again.
            if (this.getActivity() instanceof MarginCommonScreen && ((MarginCommonScreen) this.getActivity()).stockCode != null) {
                contractCodeText = ((MarginCommonScreen) this.getActivity()).stockCode;
                this.pendingLimit = ((MarginCommonScreen) this.getActivity()).account;
                this.extraCode = ((MarginCommonScreen) this.getActivity()).price;
                this.lastContractCode = ((MarginCommonScreen) this.getActivity()).quantity;
                ((MarginCommonScreen) this.getActivity()).stockCode = null;
                ((MarginCommonScreen) this.getActivity()).account = null;
                ((MarginCommonScreen) this.getActivity()).price = null;
                ((MarginCommonScreen) this.getActivity()).quantity = null;
                // Only this branch pre-fills the quantity. The MarginCommonScreen hand-off
                // carries no quantity.
                if ((this.lastContractCode != null)) {
                    this.quantityEdit.setText(this.lastContractCode);
                }
            }
        } else if (this.entrustType == 2 || this.entrustType == 3 || entrustType == 5 || entrustType == 4) {
            if (this.getActivity() instanceof MarginCommonScreen) {
                if (((MarginCommonScreen)this.getActivity()).stockCode != null) {
                    contractCodeText = ((MarginCommonScreen)this.getActivity()).stockCode;
                    pendingLimit = ((MarginCommonScreen) this.getActivity()).account;
                    extraCode = ((MarginCommonScreen) this.getActivity()).price;
                    ((MarginCommonScreen) this.getActivity()).stockCode = null;
                    ((MarginCommonScreen) this.getActivity()).account = null;
                    ((MarginCommonScreen) this.getActivity()).price = null;
                }
            }
        }

        this.updateInputState();
        // Types 4 and 5 hide the amount panel and show contentLayout2. The exception is type 4
        // under flag 8661, where contentLayout2 also stays hidden.
        if(this.entrustType != 5 && this.entrustType != 4) {
            this.amountPanel.setVisibility(View.VISIBLE);
            this.contentLayout2.setVisibility(View.GONE);
        } else {
            this.amountPanel.setVisibility(View.GONE);
            if(this.entrustType == 4 && AppConfig.getFlag() == 8661) {
                contentLayout2.setVisibility(View.GONE);
            } else {
                contentLayout2.setVisibility(View.VISIBLE);
            }
        }

        // The repay category drop-down uses the two repayLabels entries and starts on index 0. The
        // selected index goes into queryType.
        if(this.entrustType == 5 && AppConfig.getFlag() == 8626) {
            ArrayList<String> labels = new ArrayList<>();
            labels.addAll(Arrays.asList(MarginEntrustScreen.repayLabels));
            this.bottomPanel.setVisibility(View.VISIBLE);
            this.repayCategoryDropdown.setDataList(labels, 0, true);
            this.repayCategoryDropdown.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
                @Override
                public void onItemChange(String content, int flag) {
                    MarginEntrustScreen.this.queryType = flag;
                    // While no contract code is set, choosing a category re-queries the repay
                    // info. Once a code is set, it only changes the tab title.
                    if(MarginEntrustScreen.this.isContractCodeUnset()) {
                        MarginEntrustScreen.this.queryRepayInfo();
                    } else {
                        MarginEntrustScreen.this.updateTabTitle(flag);
                    }

                }
            });
        }

        this.codeDropDown2.setEditable(false);
        this.loadExchangeList();
        this.buySellWidget.setBuySellType(this.entrustType);
        // Every type except 0, 2 and 4 is treated as a sell. Type 3 gets its own submit label, and
        // types 1 and 5 get the generic sell label.
        if (this.entrustType != 0 && this.entrustType != 2 && this.entrustType != 4) {
            this.priceEdit.setHint("卖出价");
            this.quantityEdit.setHint("卖出量");
            if (this.entrustType == 3) {
                this.submitButton.setText("融券卖出");
            } else {
                this.submitButton.setText("卖出");
            }
            if (!this.compactMode) {
                this.contractButton.setBackgroundResource(R.drawable.trade_margin_also_shape);
                this.contractButton.setTextColor(this.getResources().getColor(R.color.single_stock_diagosis_blue));
                this.dropSecurity.setBackgroundResource(R.drawable.wt_frame_blue);
                this.fuzzyQueryView.setEtFrame(R.drawable.wt_et_frame_blue);
                this.priceEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
                this.quantityEdit.setBackgroundResource(R.drawable.wt_et_frame_blue);
                this.submitButton.setBackgroundResource(R.drawable.wt_button_sell);
            } else {
                this.submitButton.setBackgroundResource(R.drawable.wt_button_sell_large);
            }

            this.helpIcon.setBackgroundResource(R.drawable.wt_count_down_blue);
            this.ivCountUp.setBackgroundResource(R.drawable.wt_count_up_blue);
            this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_blue);
            this.priceDownButton.setBackgroundResource(R.drawable.wt_price_down_blue);
            // getColorStateList needs the fragment to be attached. The check skips the text colour
            // while it is detached instead of failing on getResources.
            if (isAdded()) {
                this.submitButton.setTextColor(this.getResources().getColorStateList(R.color.wt_button_sell_text_color));
            }
            this.countLayout.setBackgroundResource(R.drawable.xc_sell);
            this.contentLayout.setBackgroundResource(R.drawable.xc_sell);
            this.dropSecurity.getEditText().setTextColor(getResources().getColor(R.color.single_stock_diagosis_blue));
            this.accentButton.setBackgroundColor(getResources().getColor(R.color.single_stock_diagosis_blue));
        } else {
            this.priceEdit.setHint("买入价");
            this.quantityEdit.setHint("买入量");
            this.submitButton.setText("买入");
            this.dropSecurity.getEditText().setTextColor(getResources().getColor(R.color.trade_buy_color));

            if (!this.compactMode) {
                this.contractButton.setBackgroundResource(R.drawable.trade_margin_also_shape_red);
                this.contractButton.setTextColor(this.getResources().getColor(R.color.color_e83030));
                this.priceEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
                this.quantityEdit.setBackgroundResource(R.drawable.wt_et_frame_red);
                this.dropSecurity.setBackgroundResource(R.drawable.wt_frame_red);
                this.fuzzyQueryView.setEtFrame(R.drawable.wt_et_frame_red);
                this.submitButton.setBackgroundResource(R.drawable.wt_button_buy);
            } else {
                this.submitButton.setBackgroundResource(R.drawable.wt_button_buy_large);
            }


            this.priceUpImage.setBackgroundResource(R.drawable.wt_price_up_red);
            this.priceDownButton.setBackgroundResource(R.drawable.wt_price_down_red);
            this.helpIcon.setBackgroundResource(R.drawable.wt_count_down_red);
            this.ivCountUp.setBackgroundResource(R.drawable.wt_count_up_red);
            this.accentButton.setBackgroundColor(getResources().getColor(R.color.trade_buy_color));
            if (isAdded()) {
                this.submitButton.setTextColor(this.getResources().getColorStateList(R.color.wt_button_buy_text_color));
            }
            this.countLayout.setBackgroundResource(R.drawable.xc_buy);
            this.contentLayout.setBackgroundResource(R.drawable.xc_buy);
        }

        // Under flag 8661, row clicks keep the fuzzy query view's state and do not call release()
        // before setting the new code.
        if(AppConfig.getFlag() == 8661) {
            this.fillSkipped = true;
        }

        // By Java precedence this reads entrustType == 4 || (entrustType == 3 && specialFlag).
        if(this.entrustType == 4 || this.entrustType == 3 && this.specialFlag) {
            this.listLayout.setVisibility(View.GONE);
            this.tableGroup.setVisibility(View.VISIBLE);
            String[][] codeLists = null;
            if(this.entrustType == 4) {
                // For type 4, column list "12371" is used when specialFlag is set or the flag is
                // 8650, and "12029" otherwise.
                if(!this.specialFlag && AppConfig.getFlag() != 8650) {
                    codeLists = StockRequestFields.lookupCodeLists("12029");
                } else {
                    codeLists = StockRequestFields.lookupCodeLists("12371");
                }
            } else if(this.entrustType == 3 && this.specialFlag) {
                if(this.altQueryEnabled) {
                    codeLists = StockRequestFields.lookupCodeLists("22055");
                } else {
                    codeLists = StockRequestFields.lookupCodeLists("22017");
                }
            }

            // codeLists[0] holds the names and codeLists[1] holds the codes. This is the reverse
            // of the getTableFields lists used earlier.
            if(codeLists != null) {
                this.columnNames = codeLists[0];
                this.columnCodes = codeLists[1];
            }

            // Repay column adjustment runs for every non-4 type here, and for type 4 only under
            // flag 8650.
            if(this.entrustType != 4 || this.entrustType == 4 && AppConfig.getFlag() == 8650) {
                this.adjustColumnsForRepay();
            }

            this.tableGroup.setHeaderColumn(this.columnNames);
            this.tableGroup.setPullDownLoading(false);
            this.tableGroup.setLoadingDown(false);
            this.tableGroup.setColumnClickable(null);
            this.tableGroup.setContinuousLoading(true);
            this.tableGroup.setHeaderBackgroundColor(this.getResources().getColor(R.color.white));
            this.tableGroup.setDrawHeaderSeparateLine(false);
            this.tableGroup.setHeaderTextColor(this.getResources().getColor(R.color.gray));
            this.tableGroup.setHeaderFontSize(this.getResources().getDimension(R.dimen.font_smaller));
            this.tableGroup.setHeaderHeight((int)this.getResources().getDimension(R.dimen.dip30));
            // 行距调整 setContentRowHeight
            this.tableGroup.setContentRowHeight(this.tableGroup.getContentHeight() / 5 * 4);
            this.tableGroup.setLeftPadding(25);
            this.tableGroup.setHeaderDivideDrawable(this.getResources().getDrawable(R.drawable.list_trade_division));
            this.tableGroup.setListDivideDrawable(this.getResources().getDrawable(R.drawable.list_trade_division));
            this.tableGroup.setRowHighLightBackgroudDrawable(this.getResources().getDrawable(R.drawable.highlight_pressed_trade));
            this.tableGroup.setStockNameColor(this.getResources().getColor(R.color.list_header_text_color));
            this.tableGroup.setFirstColumnColorDifferent(true);
            this.tableGroup.setOnTableLayoutClickListener(new TableLayoutGroup.TableClickListener() {
                @Override
                public void onTableRowClick(TableLayoutGroup.TableRow2 row, int index) {
                    // Ignores click indices outside the current data model, for example a click
                    // that arrives after the data was replaced.
                    if(index >= 0 && index < MarginEntrustScreen.this.tableGroup.getDataModel().size()) {
                        if(MarginEntrustScreen.this.stockCode != null) {
                            MarginEntrustScreen.this.resetFormWithText();
                        }

                        if(MarginEntrustScreen.this.entrustType == 4) {
                            Hashtable<String, String> code = MarginEntrustScreen.this.getRowData(index);
                            // Contract fields are stored in static fields, so every instance of
                            // this screen shares the last clicked contract. Functions.nonNull
                            // turns missing keys into non-null values.
                            MarginEntrustScreen.contractName = Functions.nonNull(code.get("1911"));
                            MarginEntrustScreen.contractCode = Functions.nonNull(code.get("1221"));
                            MarginEntrustScreen.contractTitle = Functions.nonNull(code.get("1463"));
                            MarginEntrustScreen.this.extraFlag = Functions.nonNull(code.get("6207"));
                            // When "1463" is empty, the title falls back to column "1469".
                            if(TextUtils.isEmpty(MarginEntrustScreen.contractTitle)) {
                                MarginEntrustScreen.contractTitle = Functions.nonNull(code.get("1469"));
                            }

                            String rowStockCode = Functions.nonNull(code.get("1036"));
                            // The contract button and name are only refreshed in contract mode,
                            // which is contractMode == -2.
                            if(MarginEntrustScreen.this.isContractMode()) {
                                MarginEntrustScreen.this.contractButton.setText("合约号:" + MarginEntrustScreen.contractName);
                                MarginEntrustScreen.this.contractNameView.setText(MarginEntrustScreen.contractTitle);
                            }

                            MarginEntrustScreen.this.fuzzyQueryView.setStockCode(rowStockCode);
                            MarginEntrustScreen.this.fuzzyQueryView.setEtSelection(rowStockCode.length());
                        } else {
                            String sStockCode;

                            if (MarginEntrustScreen.this.entrustType == 1) {
                                // take the value of column "1019" from the clicked row
                                for(int i = 0; i < MarginEntrustScreen.this.columnCodes.length; ++i) {
                                    // If "1019" appears more than once, the last matching column
                                    // wins. If it is absent, pendingLimit keeps its previous
                                    // value.
                                    if(MarginEntrustScreen.this.columnCodes[i].equals("1019")) {
                                        MarginEntrustScreen.this.pendingLimit = row.data[i];
                                    }
                                }
                            }

                            String sCode = row.code;
                            if(sCode != null) {
                                // Pauses the minute chart before the stock code changes, so that
                                // the chart does not keep running for the old code.
                                if(MarginEntrustScreen.this.entrustHelper != null) {
                                    MarginEntrustScreen.this.entrustHelper.pauseChart();
                                }

                                sStockCode = sCode;
                                if(!MarginEntrustScreen.this.fillSkipped) {
                                    MarginEntrustScreen.this.fuzzyQueryView.release();
                                }

                                MarginEntrustScreen.this.fuzzyQueryView.setStockCode(sStockCode);
                                MarginEntrustScreen.this.fuzzyQueryView.setHoldingStockName(row.name);
                                MarginEntrustScreen.this.fuzzyQueryView.setEtSelection(sCode.length());
                            }
                        }

                    }
                }

                @Override
                public void onTableColumnClick(TableLayoutGroup.TableRow2 row, int column, int index) {
                }

                @Override
                public void onTableHeaderClick(int column) {
                }

                @Override
                public void onTablePlateClick(TableLayoutGroup.TableRow2 row) {
                }
            });
        } else {
            this.listLayout.setVisibility(View.VISIBLE);
            this.tableGroup.setVisibility(View.GONE);
            this.colorList = new Vector<>();
            this.rowData = new Vector<>();
            this.extraRowList = new Vector<>();
            this.tableAdapter = new EntrustCcAdapter(this.getActivity());
            this.tableAdapter.setData(this.rowData, this.colorList);
            this.ccRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
            this.ccRecyclerView.setAdapter(this.tableAdapter);
            // index is used to read both extraRowList and rowData, so the two vectors must stay
            // the same length and in the same order.
            this.tableAdapter.setOnItemClickListener((parent, view, index, id) -> {
                String sCode = MarginEntrustScreen.this.extraRowList.get(index)[0];
                // Only six-character codes are accepted. Rows with null or other-length codes do
                // nothing on click.
                if(sCode != null && sCode.length() == 6) {
                    MarginEntrustScreen.this.resetFormWithText();
                    // extraRowList entries are read as code at [0], limit at [2] and market type
                    // at [3]. The market type is parsed to int to pick the market prefix.
                    MarginEntrustScreen.this.marketPrefix = TradeUtils.getMarketPrefix(Functions.parseInt(MarginEntrustScreen.this.extraRowList.get(index)[3]));
                    if (MarginEntrustScreen.this.entrustType == 1) {
                        MarginEntrustScreen.this.pendingLimit = MarginEntrustScreen.this.extraRowList.get(index)[2];
                    }

                    if(!MarginEntrustScreen.this.fillSkipped) {
                        MarginEntrustScreen.this.fuzzyQueryView.release();
                    }

                    MarginEntrustScreen.this.fuzzyQueryView.setStockCode(sCode);
                    MarginEntrustScreen.this.fuzzyQueryView.setHoldingStockName(Functions.nonNull(MarginEntrustScreen.this.rowData.get(index)[0]));
                    MarginEntrustScreen.this.fuzzyQueryView.setEtSelection(sCode.length());
                }
            });
            this.arrowIcon.setVisibility(View.GONE);
        }

        this.alsoTypeLayout.setVisibility(View.GONE);
        // The repay panel is never set up under flags 8602 and 8654, and is only considered for
        // types 4 and 5. Which further flags allow it depends on whether the margin GT flag is 10
        // or 30.
        if(AppConfig.getFlag() != 8602 && AppConfig.getFlag() != 8654) {
            if(this.entrustType == 5 || this.entrustType == 4) {
                if(AppConfig.getMarginGtFlag() != 30 && AppConfig.getMarginGtFlag() != 10) {
                    if(AppConfig.getFlag() == 8623 || AppConfig.getFlag() == 8624 || AppConfig.getFlag() == 8627
                            || AppConfig.getFlag() == 8646 || AppConfig.getFlag() == 8626 && this.entrustType == 5
                            || AppConfig.getFlag() == 8660 || AppConfig.getFlag() == 8650
                            || AppConfig.getFlag() == 8651 && this.entrustType == 5 || AppConfig.getFlag() == 8653
                            || AppConfig.getFlag() == 8612) {
                        setupRepayPanel();
                    }
                } else if((this.entrustType != 4 || AppConfig.getFlag() != 8621) && AppConfig.getFlag() != 8613) {
                    setupRepayPanel();
                }
            }
        }

        // Compact mode shows both bottom bars and hides the debt panel for types 1, 3, 4 and 5.
        // Non-compact mode shows the interest frame only for types 0 and 2, plus type 3 under flag
        // 8650, where it is relabelled.
        if(this.compactMode) {
            this.bottomPanel2.setVisibility(View.VISIBLE);
            this.bottomBar.setVisibility(View.VISIBLE);
            if(this.entrustType == 5 || this.entrustType == 4 || this.entrustType == 1 || this.entrustType == 3) {
                this.debtPanel.setVisibility(View.GONE);
            }
        } else if(this.entrustType != 5 && this.entrustType != 4 && this.entrustType != 1 && this.entrustType != 3) {
            this.interestFrame.setVisibility(View.VISIBLE);
        } else {
            this.interestFrame.setVisibility(View.GONE);
            if(this.entrustType == 3 && AppConfig.getFlag() == 8650) {
                this.interestFrame.setVisibility(View.VISIBLE);
                this.extraText4.setText("融券头寸");
            }
        }

        // Runs last so that it sees the final visibility, styling and hand-off values set above.
        this.refreshEntrustViews();
    }

    private void initSuggestWidgets() {
        // Built after the views exist. It binds the custom keyboard to quantityEdit within
        // rootView and entrustView.
        this.keyboard = new KeyboardHelper(this.rootView, this.getActivity(), this.quantityEdit, this.entrustView);
        EditText codeEdit = this.fuzzyQueryView.getmEtCode();
        // The system soft keyboard is turned off for the code field, so input comes only through
        // the popup panel created next.
        this.disableSoftInput(codeEdit);
        this.codeSuggestPopup = new PricePopupPanel(this.rootView, this.getActivity(), codeEdit);
    }

    /**
     * contractMode starts at -1. Only the value -2 counts as contract mode.
     */
    private boolean isContractMode() {
        return this.contractMode == -2;
    }

    /**
     * Does nothing when not logged in. The request is kept in accountRequest so that responses can
     * be matched to it.
     */
    private void requestAccountInfo(boolean useTimer) {
        if(!TradeUtils.isLoggedIn()) {
            return;
        }

        TradePacket req = TradeUtils.createPacket("12154");
        // Empty values are sent on purpose for these keys, so that the request carries the fields
        // without filtering on them.
        req.put("1036", "");
        req.put("1206", "");
        req.put("1277", "");
        CryptoPacket[] packets = new CryptoPacket[] { new CryptoPacket(req.build()) };
        accountRequest = new TradeRequest(packets);
        this.registRequestListener(this.accountRequest);
        this.sendRequest(this.accountRequest, useTimer);
    }

    /**
     * Unlike requestAccountInfo, this has no login check. It sends "6207"=2 and "2315"=0 with the
     * other keys left empty, and keeps the request in holdingsRequest for response matching.
     */
    private void requestHoldings(boolean useTimer) {
        TradePacket req = TradeUtils.createPacket("22016");
        req.put("6207", "2");
        req.put("2315", "0");
        req.put("9006", "");
        req.put("1972", "");
        req.put("1206", "");
        req.put("1277", "");
        CryptoPacket[] packets = new CryptoPacket[] { new CryptoPacket(req.build()) };
        holdingsRequest = new TradeRequest(packets);
        this.registRequestListener(this.holdingsRequest);
        this.sendRequest(this.holdingsRequest, useTimer);
    }

}

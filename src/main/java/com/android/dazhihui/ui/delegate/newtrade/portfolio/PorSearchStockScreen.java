/*
 * Screen that searches stocks by typed keyword and returns the chosen one, with its current price,
 * to the caller. Each edit of the input sends a keyword search. The network replies are parsed in
 * parseResponse into a set of parallel arrays (names, display codes, full codes, types, held
 * flags), and SearchHandler then pushes those arrays into StockSearchAdapter on the handler's
 * looper. Tapping a row fills stockData and sends a tagged two-packet request; the protocol 2939
 * reply stores tradeStatus and priceUnit, and the 2940 reply uses them to format the price, set
 * result code 1 with CODE, NAME and ZXJ extras, and finish.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio;

import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PortfolioUtil;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PositionDetail;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.PricePopupPanel;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.TintUtil;

import java.util.Vector;

public class PorSearchStockScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener, View.OnClickListener {
    private DzhHeader header;
    private EditText inputEdit;
    private ImageView clearButton;
    private ListView resultList;
    /**
     * Last text seen by the TextWatcher; onInputChanged reads its length to toggle the clear
     * button and start a search.
     */
    private CharSequence keyword;
    private boolean pendingSearch;
    private long lastInputTime;
    private PricePopupPanel searchHelper;
    private PorSearchStockScreen.SearchHandler handler;
    /**
     * Upper-cased copy of the last keyword sent by searchStock.
     */
    private String upperKeyword = "";
    private int screenWidth;
    /**
     * Screen width scaled to a 320-wide baseline times 100; the text sizes below are percentages
     * of it.
     */
    private float baseSize;
    private float nameTextSize;
    private float density;
    private float addedTextSize;
    private int skin;
    /**
     * names, pinyins, stockCodes, types, selfStockFlags and tradableFlags are parallel arrays
     * indexed by list position, rebuilt as a whole on every parsed search reply; the adapter and
     * the row click handler read them by the same index.
     */
    private String[] names;
    private String[] pinyins;
    private String[] stockCodes;
    private int[] types;
    /**
     * Working code array filled while parsing; in the list reply it keeps the unfiltered reply
     * count as its length, while stockCodes holds only the matched entries.
     */
    private String[] codes;
    private boolean[] selfStockFlags;
    private boolean[] tradableFlags;
    private PorSearchStockScreen.StockSearchAdapter adapter;
    /**
     * Stock picked from the list; its code is compared against the tagged 2939 reply, and its
     * fields feed the result extras.
     */
    private PositionDetail stockData;
    /**
     * Integer read from the tagged 2939 reply; used as the fallback amount when the 2940 price is
     * zero.
     */
    private int priceUnit;
    /**
     * Read from the tagged 2939 reply and passed to PortfolioUtil.formatAmount; starts at 2 until
     * such a reply arrives.
     */
    private int tradeStatus = 2;
    private boolean selfStockChanged;
    /**
     * Chooses the branch after a single-record search reply; nothing in this class assigns it, so
     * it keeps its default of 0.
     */
    private int searchMode;

    public PorSearchStockScreen() {
    }

    /**
     * Wires input, clear button, list touch and row click; it relies on initViews having already
     * assigned every view and searchHelper, so init must call initViews first.
     */
    private void bindListeners() {
        // Returning true consumes the touch, so the EditText never handles it itself; the popup
        // panel is shown in its place.
        this.inputEdit.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                PorSearchStockScreen.this.searchHelper.show();
                return true;
            }
        });
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting the text to empty runs the TextWatcher, which calls onInputChanged and
                // hides the clear button again.
                PorSearchStockScreen.this.keyword = "";
                PorSearchStockScreen.this.inputEdit.setText(PorSearchStockScreen.this.keyword);
            }
        });
        this.inputEdit.addTextChangedListener(new TextWatcher() {
            // onTextChanged records the new text; afterTextChanged then marks the edit and
            // searches at once, so every keystroke sends its own request.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                PorSearchStockScreen.this.pendingSearch = false;
                PorSearchStockScreen.this.keyword = s;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                PorSearchStockScreen.this.pendingSearch = true;
                PorSearchStockScreen.this.lastInputTime = System.currentTimeMillis();
                PorSearchStockScreen.this.onInputChanged();
            }
        });
        // Returns false so the list still scrolls and delivers item clicks after the panel's
        // keyboard is hidden.
        this.resultList.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                PorSearchStockScreen.this.searchHelper.hideKeyboardView();
                PorSearchStockScreen.this.searchHelper.refresh();
                return false;
            }
        });
        this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The ratio and volume start at "0" for a newly added stock; the price is filled in
            // only once the 2940 reply comes back.
            public void onItemClick(AdapterView<?> adapterView, View view, int possition, long l) {
                PorSearchStockScreen.this.stockData.setName(PorSearchStockScreen.this.names[possition]);
                PorSearchStockScreen.this.stockData.setCode(PorSearchStockScreen.this.stockCodes[possition]);
                PorSearchStockScreen.this.stockData.setPositionRatio("0");
                PorSearchStockScreen.this.stockData.setVolume("0");
                PorSearchStockScreen.this.requestStockInfo(PorSearchStockScreen.this.stockCodes[possition]);
            }
        });
    }

    /**
     * Looks up the views and creates the popup input panel, which is shown straight away; the
     * clear button starts hidden because the input is empty.
     */
    private void initViews() {
        this.header = (DzhHeader) this.findViewById(R.id.main_header);
        this.inputEdit = (EditText) this.findViewById(R.id.edit);
        View input = this.findViewById(R.id.searchstock_input);
        View viewgroup = this.findViewById(R.id.input_viewgroup);
        this.searchHelper = new PricePopupPanel(this, this, this.inputEdit, this.findViewById(R.id.main_screen));
        this.searchHelper.show();
        this.resultList = (ListView) this.findViewById(R.id.searchstock_listview);
        this.clearButton = (ImageView) this.findViewById(R.id.searchstock_cancel);
        this.clearButton.setVisibility(View.GONE);
    }

    /**
     * Worked example: a 720-pixel-wide screen gives baseSize 720*100/320 = 225, nameTextSize 33.75
     * and addedTextSize 27; getView later divides these by density, so at density 2 names render
     * at about 16.9 dip.
     */
    private void initData() {
        this.header.setup(this, this);
        this.screenWidth = AppConfig.getInstance().getScreenWidth();
        AppConfig.getInstance().loadConfig();
        // The product is computed in int arithmetic before the cast, so any fractional part of the
        // division is dropped.
        this.baseSize = (float) (this.screenWidth
                * 100 / 320);
        this.nameTextSize = this.baseSize * 15.0F / 100.0F;
        this.density = this.getResources().getDisplayMetrics().density;
        this.addedTextSize = this.baseSize * 12.0F / 100.0F;
        // The handler is bound to the looper of the calling thread, the UI thread during init, so
        // handleMessage can touch the ListView.
        Looper looper = Looper.myLooper();
        this.handler = new PorSearchStockScreen.SearchHandler(looper);
        this.stockData = new PositionDetail();
    }

    public void onClick(View v) {
    }

    /**
     * Header clicks carry an Integer tag; tag 0 closes the screen, and every click is reported as
     * handled.
     */
    public boolean OnChildClick(View v) {
        Integer flag = (Integer) v.getTag();
        if (flag == 0) {
            this.finish();
        }

        return true;
    }

    /**
     * Both BLACK and WHITE simply forward the skin to the header; the null check covers calls made
     * before initViews has found it.
     */
    protected void changeLookFace(LookFace skin) {
        super.changeLookFace(skin);
        if (skin != null) {
            switch (skin) {
                case BLACK:
                    if (this.header != null) {
                        this.header.changeLookFace(skin);
                    }
                    break;
                case WHITE:
                    if (this.header != null) {
                        this.header.changeLookFace(skin);
                    }
            }
        }
    }

    /**
     * Configures the header style, the title text and this activity as the header listener.
     */
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = "\u641c\u7d22\u80a1\u7968";
        titleConfig.listener = this;
    }

    public void getTitle(DzhHeader header) {
    }

    /**
     * Only ResponsePacket replies are parsed; other response kinds are ignored, and so are
     * timeouts and network exceptions below.
     */
    public void handleResponse(NetRequest request, NetResponse response) {
        if (response instanceof ResponsePacket) {
            ResponsePacket rp = (ResponsePacket) response;
            ResponsePacket.Payload payload = rp.getPayload();
            this.parseResponse(request, payload);
        }

    }

    public void handleTimeout(NetRequest request) {
    }

    public void netException(NetRequest request, Exception exception) {
    }

    /**
     * Order matters: the layout must be set before views are looked up, views before listeners are
     * attached, and initData creates the handler and stockData before any reply or row click can
     * use them.
     */
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        this.setContentView(R.layout.por_seach_stock_screen);
        this.initViews();
        this.bindListeners();
        this.initData();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the panel's keyboard and refreshes its layout after a rotation or other
        // configuration change.
        this.searchHelper.hideKeyboardView();
        this.searchHelper.refresh();
    }

    /**
     * Key code 4 is the Android back key: the first press closes an open input panel, and a press
     * with no panel showing ends the activity. The method returns false for every key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 4) {
            if (this.searchHelper != null && this.searchHelper.isShowing()) {
                this.searchHelper.hideKeyboardView();
                this.searchHelper.refresh();
            } else {
                this.finish();
            }
        }

        return false;
    }

    public void onResume() {
        super.onResume();
        this.searchHelper.hideKeyboardView();
    }

    /**
     * Called after each edit: a non-empty keyword shows the clear button and starts a search, and
     * an empty one only hides the button.
     */
    public void onInputChanged() {
        if (this.keyword.length() > 0) {
            if (this.clearButton.getVisibility() == View.GONE) {
                this.clearButton.setVisibility(View.VISIBLE);
            }

            this.searchStock(this.keyword.toString());
        } else if (this.clearButton.getVisibility() == View.VISIBLE) {
            this.clearButton.setVisibility(View.GONE);
        }

    }

    /**
     * Sends protocol 2939 and 2940 packets for the same code in one batch. The "zxj" tag lets
     * parseResponse tell this reply from a keyword search reply.
     */
    private void requestStockInfo(String code) {
        PacketWriter writer = new PacketWriter(2939);
        writer.writeString(code);
        PacketWriter writer2 = new PacketWriter(2940);
        writer2.writeString(code);
        BaseRequest request = new BatchRequest(new PacketWriter[]{writer, writer2});
        request.setListener(this);
        request.setTag("zxj");
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * Upper-cases the keyword before sending it, so "pa" goes out as "PA"; the request carries no
     * tag, which sends its 2939 reply down the search branch of parseResponse.
     */
    public void searchStock(String name) {
        this.upperKeyword = name.toUpperCase();
        PacketWriter readr = new PacketWriter(2939);
        readr.writeString(this.upperKeyword);
        BaseRequest request = new BatchRequest(readr);
        request.setListener(this);
        NetworkManager.getInstance().sendRequest(request);
    }

    /**
     * Maps a type code and full code to a short market label shown on each row. Types 0, 1 and 16
     * depend on the code prefix, types 10 and 11 use literal text, and the rest map straight to a
     * string resource. For example, type 0 with "SH600000" uses R.string.huA, while type 0 with an
     * unmatched prefix or any unlisted type ends with resId 0 and returns an empty string, which
     * getView uses to hide the label.
     */
    private String getMarketLabel(int type, String code) {
        int resId = 0;
        String marketLabel = null;
        switch (type) {
            case 0:
            case 1:
                if (!TextUtils.isEmpty(code)) {
                    if (code.startsWith("SH")) {
                        resId = R.string.huA;
                    } else if (code.startsWith("SZ")) {
                        resId = R.string.shenA;
                    } else if (code.startsWith("ZH")) {
                        resId = R.string.shenH;
                    } else if (code.startsWith("HK")) {
                        resId = R.string.ganggu;
                    } else if (code.startsWith("HH")) {
                        resId = R.string.hugangtong;
                    } else if (code.startsWith("NS") || code.startsWith("NY")) {
                        resId = R.string.meigu;
                    }
                }
                break;
            case 2:
                resId = R.string.jijin;
                break;
            case 3:
                resId = R.string.zhaiquan;
                break;
            case 5:
                resId = R.string.xzq;
                break;
            case 6:
                resId = R.string.waihui;
                break;
            case 7:
                resId = R.string.qihuo;
                break;
            case 8:
                resId = R.string.qizhi;
                break;
            case 9:
                resId = R.string.rgz;
                break;
            case 10:
                marketLabel = "ETF";
                break;
            case 11:
                marketLabel = "LOF";
                break;
            case 12:
                resId = R.string.zhuanzhai;
                break;
            case 13:
                resId = R.string.xintuo;
                break;
            case 14:
                resId = R.string.quanzheng;
                break;
            case 15:
                resId = R.string.huigou;
                break;
            case 16:
                if (!TextUtils.isEmpty(code)) {
                    if (code.startsWith("SH")) {
                        resId = R.string.huB;
                    } else if (code.startsWith("SZ")) {
                        resId = R.string.shenB;
                    }
                }
                break;
            case 17:
                resId = R.string.shangpin;
        }

        if (resId != 0) {
            marketLabel = this.getResources().getString(resId);
        }

        if (marketLabel == null) {
            marketLabel = "";
        }

        return marketLabel;
    }

    /**
     * Dispatches on the payload's protocol id and the request tag: 2943 holds a result list,
     * untagged 2939 a single search match, "zxj"-tagged 2939 the status of the picked stock, and
     * 2940 its price. Search results are handed to the UI thread with message 1.
     */
    public void parseResponse(NetRequest request, ResponsePacket.Payload payload) {
        String tag = (String) request.getTag();
        String type = Functions.nonNull(tag);
        byte[] data = payload.data;
        int protocId = payload.protocol;
        // A null payload is dropped without sending any message.
        if (data == null) {
            return;
        }
        // An empty 2939 reply to a keyword search sends message 2; SearchHandler acts only on
        // message 1, so the list stays as it was.
        if (data.length == 0 && protocId == 2939 && !type.equals("zxj")) {
            Message reader = Message.obtain(this.handler, 2);
            this.handler.sendMessage(reader);
        } else {
            PacketReader reader = new PacketReader(data);

            try {
                if (protocId == 2943) {
                    // Entries are read in order as code string, name string and type byte. Only
                    // type 1 entries whose code starts with SH or SZ are kept, packed to the
                    // front; for example, a reply of 3 entries with one HK code gives matched = 2.
                    int count = reader.readUnsignedShort();
                    String[] stockNames = new String[count];
                    String[] displayCodes = new String[count];
                    this.codes = new String[count];
                    int[] stockTypes = new int[count];
                    boolean[] selfFlags = new boolean[count];
                    int matched = 0;

                    for (int index = 0; index < count; ++index) {
                        String market = reader.readString();
                        String name = reader.readString();
                        int type1 = reader.readByte();
                        if (type1 == 1 && (market.startsWith("SH") || market.startsWith("SZ"))) {
                            this.codes[matched] = market;
                            stockNames[matched] = name;
                            displayCodes[matched] = Functions.getDisplayCode(this.codes[matched]);
                            selfFlags[matched] = SelfSelectedStockManager.getInstance().isSelfStock(this.codes[matched]);
                            stockTypes[matched] = type1;
                            ++matched;
                        }
                    }

                    // The output arrays are sized to matched and filled by copying the packed
                    // front of the working arrays; tradableFlags is allocated but left all false
                    // here.
                    this.names = new String[matched];
                    this.pinyins = new String[matched];
                    this.types = new int[matched];
                    this.stockCodes = new String[matched];
                    this.selfStockFlags = new boolean[matched];
                    this.tradableFlags = new boolean[matched];
                    System.arraycopy(stockNames, 0, this.names, 0, matched);
                    System.arraycopy(displayCodes, 0, this.pinyins, 0, matched);
                    System.arraycopy(stockTypes, 0, this.types, 0, matched);
                    System.arraycopy(this.codes, 0, this.stockCodes, 0, matched);
                    System.arraycopy(selfFlags, 0, this.selfStockFlags, 0, matched);
                    Message msg = Message.obtain(this.handler, 1);
                    this.handler.sendMessage(msg);
                    // Returning here skips the trailing message 2, while the finally block still
                    // closes the reader.
                    return;
                } else if (protocId == 2939) {
                    if (type.equals("zxj")) {
                        String code = reader.readString();
                        // A reply for a code other than the one last picked is ignored, so a late
                        // reply to an earlier tap cannot overwrite tradeStatus or priceUnit.
                        if (!this.stockData.getCode().equals(code)) {
                            return;
                        }

                        // Only the status byte and the integer after the unsigned short are kept;
                        // the other reads just step past fields to stay aligned with the packet
                        // layout.
                        reader.readString();
                        reader.readByte();
                        this.tradeStatus = reader.readByte();
                        reader.readUnsignedShort();
                        this.priceUnit = reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readByte();
                        reader.readInt();
                        reader.readByte();
                        reader.readUnsignedShort();
                        return;
                    } else {
                        String code = reader.readString();
                        String name = reader.readString();
                        int stockType = reader.readByte();
                        int kind = reader.readByte();
                        // A single match is shown only when its kind byte is 1 and its code starts
                        // with SH or SZ; otherwise the method returns and the current list is left
                        // unchanged.
                        if (kind != 1 || !code.startsWith("SH") && !code.startsWith("SZ")) {
                            return;
                        }

                        // A single match replaces every result array with a one-element array, so
                        // the list then shows exactly this stock.
                        this.codes = new String[1];
                        this.codes[0] = code;
                        this.names = new String[1];
                        this.pinyins = new String[1];
                        this.types = new int[1];
                        this.stockCodes = new String[1];
                        this.selfStockFlags = new boolean[1];
                        this.tradableFlags = new boolean[1];
                        this.names[0] = name;
                        this.stockCodes[0] = code;
                        this.types[0] = stockType;
                        this.pinyins[0] = Functions.getDisplayCode(code);
                        this.selfStockFlags[0] = SelfSelectedStockManager.getInstance().isSelfStock(code);
                        reader.readByte();
                        reader.readUnsignedShort();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                        // The tradable byte is read after the skipped numeric fields; only the
                        // value 1 counts as tradable.
                        int tradable = reader.readByte();
                        this.tradableFlags[0] = tradable == 1;
                        // With searchMode 0 the code falls through after posting message 1, so the
                        // trailing message 2 is also sent; the other mode returns right after
                        // posting.
                        if (this.searchMode == 0) {
                            try {
                                Message msg10 = Message.obtain(this.handler, 1);
                                this.handler.sendMessage(msg10);
                            } catch (Exception e) {
                                Message msg11 = Message.obtain(this.handler, 1);
                                this.handler.sendMessage(msg11);
                            }
                        } else {
                            Message msg9 = Message.obtain(this.handler, 1);
                            this.handler.sendMessage(msg9);
                            return;
                        }
                    }
                } else if (protocId == 2940) {
                    // A leading flag of 1 means three extra integers follow before the closing
                    // unsigned short, so they must be read to keep the layout in step.
                    int extended = reader.readByte();
                    int price = reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    reader.readInt();
                    if (extended == 1) {
                        reader.readInt();
                        reader.readInt();
                        reader.readInt();
                    }

                    reader.readUnsignedShort();
                    String formattedPrice;
                    // A zero price falls back to priceUnit, and both values are formatted with the
                    // stored tradeStatus. Both being zero aborts with a toast, leaving the screen
                    // open.
                    if (price == 0) {
                        formattedPrice = PortfolioUtil.formatAmount(this.priceUnit, this.tradeStatus);
                    } else {
                        formattedPrice = PortfolioUtil.formatAmount(price, this.tradeStatus);
                    }

                    if (this.priceUnit == 0 && price == 0) {
                        this.showShortToast("\u80a1\u7968\u6570\u636e\u5f02\u5e38\uff0c\u65e0\u6cd5\u6dfb\u52a0\u8be5\u80a1\u7968\u3002");
                        return;
                    }

                    this.stockData.setNowPrice(formattedPrice);
                    // The caller receives result code 1 with the code, name and formatted price
                    // under the keys CODE, NAME and ZXJ.
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("CODE", this.stockData.getCode());
                    bundle.putString("NAME", this.stockData.getName());
                    bundle.putString("ZXJ", this.stockData.getNowPrice());
                    intent.putExtras(bundle);
                    this.setResult(1, intent);
                    this.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                reader.close();
            }

            Message msg = Message.obtain(this.handler, 2);
            this.handler.sendMessage(msg);
        }
    }

    /**
     * Runs on the looper passed in initData. Message 1 builds the adapter on the first result set
     * and hands later sets to update; any other message is ignored.
     */
    class SearchHandler extends Handler {
        public SearchHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (PorSearchStockScreen.this.adapter == null) {
                    // The adapter receives the screen's current arrays, in the order pinyins,
                    // names, selfStockFlags, stockCodes, types, to match its parameter list.
                    PorSearchStockScreen.this.adapter = PorSearchStockScreen.this.new StockSearchAdapter(PorSearchStockScreen.this.pinyins, PorSearchStockScreen.this.names, PorSearchStockScreen.this.selfStockFlags, PorSearchStockScreen.this.stockCodes, PorSearchStockScreen.this.types);
                    PorSearchStockScreen.this.resultList.setAdapter(PorSearchStockScreen.this.adapter);
                } else {
                    PorSearchStockScreen.this.adapter.update(PorSearchStockScreen.this.pinyins, PorSearchStockScreen.this.names, PorSearchStockScreen.this.selfStockFlags, PorSearchStockScreen.this.stockCodes, PorSearchStockScreen.this.types);
                }
            }

        }
    }

    /**
     * Binds the parallel result arrays to rows. The arrays are held by reference, so update must
     * be called whenever parseResponse replaces them.
     */
    class StockSearchAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private String[] pinyins;
        private String[] names;
        private boolean[] selfFlags;
        private int[] types;
        private String[] codes;

        public StockSearchAdapter(String[] pinyins, String[] names, boolean[] selfFlags, String[] codes, int[] types) {
            this.pinyins = pinyins;
            this.names = names;
            this.codes = codes;
            this.selfFlags = selfFlags;
            this.inflater = LayoutInflater.from(PorSearchStockScreen.this);
            this.types = types;
        }

        /**
         * Row count follows the display-code array, so every other array must be at least this
         * long.
         */
        public int getCount() {
            return this.pinyins.length;
        }

        public Object getItem(int position) {
            return this.pinyins[position];
        }

        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Reuses recycled rows through a ViewHolder stored in the view's tag. Each row gets fixed
         * white-theme colors, its code and name, a market label that is hidden when getMarketLabel
         * returns empty, and add/delete handlers bound to this position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            PorSearchStockScreen.StockSearchAdapter.ViewHolder holder;
            if (convertView == null) {
                v = this.inflater.inflate(R.layout.search_stock_list_item, (ViewGroup) null);
                holder = new PorSearchStockScreen.StockSearchAdapter.ViewHolder();
                holder.codeView = (TextView) v.findViewById(R.id.searchListStockCode);
                holder.nameView = (TextView) v.findViewById(R.id.searchListStockName);
                holder.addedView = (TextView) v.findViewById(R.id.searchListAdded);
                holder.addButton = (ImageView) v.findViewById(R.id.searchListAddIcon);
                holder.deleteButton = (ImageView) v.findViewById(R.id.searchListDelIcon);
                holder.typeView = (TextView) v.findViewById(R.id.stockType);
                LinearLayout holder2 = (LinearLayout) v.findViewById(R.id.right_add_ll);
                v.setTag(holder);
            } else {
                holder = (PorSearchStockScreen.StockSearchAdapter.ViewHolder) convertView.getTag();
            }

            v.setBackgroundResource(R.drawable.theme_white_selfstock_item_bg);
            holder.codeView.setTextColor(PorSearchStockScreen.this.getResources().getColor(R.color.theme_white_market_list_item_stock_name));
            holder.nameView.setTextColor(PorSearchStockScreen.this.getResources().getColor(R.color.theme_white_market_list_item_stock_name));
            holder.typeView.setTextColor(-10066330);
            holder.typeView.setBackgroundColor(-1184271);
            holder.addButton.setImageDrawable(TintUtil.tintDrawable(PorSearchStockScreen.this, R.drawable.search_add_stock, PorSearchStockScreen.this.skin));
            holder.deleteButton.setImageDrawable(TintUtil.tintDrawable(PorSearchStockScreen.this, R.drawable.search_delete_stock, PorSearchStockScreen.this.skin));
            holder.codeView.setText(this.pinyins[position]);
            holder.nameView.setText(this.names[position]);
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the pixel size computed in initData is
            // converted to dip by dividing by density.
            holder.codeView.setTextSize(1, PorSearchStockScreen.this.nameTextSize / PorSearchStockScreen.this.density);
            holder.nameView.setTextSize(1, PorSearchStockScreen.this.nameTextSize / PorSearchStockScreen.this.density);
            // The label is computed only when both types and codes reach this position; otherwise
            // the label view is made invisible, which keeps its space in the row.
            if (this.types != null && this.types.length > position && this.codes != null && this.codes.length > position) {
                String label = PorSearchStockScreen.this.getMarketLabel(this.types[position], this.codes[position]);
                if (TextUtils.isEmpty(label)) {
                    holder.typeView.setVisibility(View.INVISIBLE);
                } else {
                    holder.typeView.setVisibility(View.VISIBLE);
                    holder.typeView.setText(label);
                }
            } else {
                holder.typeView.setVisibility(View.INVISIBLE);
            }

            // Both branches set all three controls to GONE; the held branch only adds the label
            // text and size.
            if (this.selfFlags[position]) {
                holder.addButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.addedView.setVisibility(View.GONE);
                holder.addedView.setText(PorSearchStockScreen.this.getString(R.string.alreadyadd));
                holder.addedView.setTextSize(1, PorSearchStockScreen.this.addedTextSize / PorSearchStockScreen.this.density);
            } else {
                holder.addButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.addedView.setVisibility(View.GONE);
            }

            holder.addButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Bounds are checked against the screen's current arrays, and the row is
                    // changed only if addSelfStock reports success. Clearing the input then runs
                    // onInputChanged with an empty keyword, which hides the clear button and sends
                    // no new search.
                    if (PorSearchStockScreen.this.stockCodes != null && PorSearchStockScreen.this.names != null && position < PorSearchStockScreen.this.stockCodes.length && position < PorSearchStockScreen.this.names.length && SelfSelectedStockManager.getInstance().addSelfStock(PorSearchStockScreen.this.stockCodes[position], PorSearchStockScreen.this.names[position])) {
                        Vector stockCodes = new Vector();
                        stockCodes.add(PorSearchStockScreen.this.stockCodes[position]);
                        StockSearchAdapter.this.selfFlags[position] = true;
                        StockSearchAdapter.this.notifyDataSetChanged();
                        PorSearchStockScreen.this.selfStockChanged = true;
                        PorSearchStockScreen.this.keyword = "";
                        PorSearchStockScreen.this.inputEdit.setText(PorSearchStockScreen.this.keyword);
                    }

                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Removes the stock from the held list, marks the row as not held and clears
                    // the input, the same way the add handler does.
                    SelfSelectedStockManager.getInstance().removeSelfStock(PorSearchStockScreen.this.stockCodes[position]);
                    Vector<String> stockCodes = new Vector();
                    stockCodes.add(PorSearchStockScreen.this.stockCodes[position]);
                    StockSearchAdapter.this.selfFlags[position] = false;
                    StockSearchAdapter.this.notifyDataSetChanged();
                    PorSearchStockScreen.this.selfStockChanged = true;
                    PorSearchStockScreen.this.keyword = "";
                    PorSearchStockScreen.this.inputEdit.setText(PorSearchStockScreen.this.keyword);
                }
            });
            return v;
        }

        /**
         * Swaps in new arrays. notifyDataSetChanged redraws the rows, and notifyDataSetInvalidated
         * also reports the old data set as no longer valid.
         */
        public void update(String[] pinyins, String[] names, boolean[] selfFlags, String[] codes, int[] types) {
            this.pinyins = pinyins;
            this.names = names;
            this.selfFlags = selfFlags;
            this.codes = codes;
            this.types = types;
            this.notifyDataSetChanged();
            this.notifyDataSetInvalidated();
        }

        /**
         * Caches a row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView codeView;
            TextView nameView;
            TextView addedView;
            ImageView addButton;
            ImageView deleteButton;
            TextView typeView;

            ViewHolder() {
            }
        }
    }
}

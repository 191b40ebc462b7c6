/*
 * Lets the user type a stock code and looks up matching stocks on the server, showing them in a
 * drop-down list and filling in the code and name once one is chosen. A TextWatcher on the code
 * field posts handler message 1, which sends a query, and for a new 6-character code also message
 * 2, which after 2 seconds asks the listener to query that code if no stock was filled in.
 * handleResponse parses the reply, drops some market types, and either fills a single stock
 * directly or fills the adapter's list and shows the popup. A row click sets selectedIndex and
 * skipNextQuery before writing the code, so the watcher fills that entry instead of querying
 * again. lastQueriedCode is non-null only while a filled-in stock is showing, and while it is set,
 * late replies and message 2 are ignored.
 */
package com.android.dazhihui.ui.delegate.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BaseRequest;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.delegate.screen.trade.StockSelection;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 交易股票模糊查询视图。
 * 提供代码输入、名称展示和联想下拉功能。
 */
public class TradeStockFuzzyQueryView extends LinearLayout implements ResponseListener {

    /** 模糊查询异步处理handler。 */
    private FuzzyQueryHandler handler;
    /** 查询结果弹出窗。 */
    private PopupWindow popupWindow;
    /** 联想结果适配器。 */
    private ResultAdapter resultAdapter;
    /** 查询结果股票列表。 */
    private List<StockSelection> stockList;
    /** 股票代码输入框。 */
    private EditText codeEditText;
    /** 股票名称展示框。 */
    private CustomTextView nameTextView;
    /** 清除按钮。 */
    private ImageView clearButton;
    /** 弹出窗对齐锚点。 */
    private View anchorView;
    /** 弹出窗内容视图。 */
    private View popupView;
    /** 主视图。 */
    private View mainView;
    /** 弹出窗结果列表。 */
    private ListView resultListView;
    /** 布局填充器。 */
    private LayoutInflater inflater;
    /** 代码/选中结果回调。 */
    private TradeStockFuzzyQueryListener listener;
    /**
     * Trade code last written by fillStock, or null. It is reset to null by setStockCode and by
     * most text changes, and the response parser and message 2 both check it.
     */
    String lastQueriedCode;
    /**
     * When not empty, a list reply auto-selects the first entry whose name contains this value or
     * is contained in it.
     */
    String holdingStockName;
    private boolean userEditing;
    /** 点击下拉项设置代码时，跳过一次名称清空处理。 */
    private boolean skipNextQuery = false;
    /** 标志位决定模糊查询是否需要筛选可交易代码*/
    private boolean supportsFilter = false;
    /** 当前点击的下拉结果索引，-1表示无。 */
    private int selectedIndex = -1;
    /** 选中5位代码后不再发送延时查询。 */
    private boolean codeComplete = false;
    /**
     * Caches a row's two TextViews and is stored as the row view's tag, so recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        TextView codeText;
        TextView nameText;
    }
    /**
     * 构造方法。
     */
    public TradeStockFuzzyQueryView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * A non-empty list replaces the stockList reference, which the adapter reads directly, and
     * then the popup is shown. A null or empty list clears the current list and closes the popup.
     */
    private void setData(List<StockSelection> stocks) {
        if (stocks != null && stocks.size() != 0) {
            this.stockList = stocks;
            this.resultAdapter.notifyDataSetChanged();
            showDropDown();
             
        } else {
            this.stockList.clear();
            dismissPopup();
        }
    }
    /** 获取当前显示的股票名称。 */
    public String getStockName() {
        return this.nameTextView.getText().toString();
    }
    /** 获取股票代码编辑框。 */
    public EditText getmEtCode() {
        return this.codeEditText;
    }

    public void release() {
    }

    /**
     * Called by the network layer with the reply to sendFuzzyQuery. The protocol number in the
     * payload decides which layout is parsed.
     */
    public void handleResponse(NetRequest request, NetResponse response) {
        if (!(response instanceof ResponsePacket)) {
            return;
        }
        ResponsePacket.Payload payload = ((ResponsePacket) response).getPayload();
        // Once a stock has been filled in, any reply still arriving is dropped so it cannot
        // overwrite the chosen stock.
        if (payload == null || this.lastQueriedCode != null) {
            return;
        }
        if (payload.protocol == 2939) {//协议号2939只有一个股票的结果
            if (payload.data == null || payload.data.length <= 0) {
                return;
            }
            PacketReader reader = new PacketReader(payload.data);
            // In this single-result layout the name comes before the code; the list layouts below
            // read the code first.
            String stockname = reader.readString();
            String stockcode = reader.readString();
            int marketType = reader.readByte();
            // These market types are rejected and only close the popup. Any other type is filled
            // straight in, with no duplicate check.
            switch (marketType) {
                case 0:
                case 5:
                case 6:
                case 7:
                case 8:
                case 13:
                case 17:
                    dismissPopup();
                    return;
                default:
                    fillStock(new StockSelection(stockcode, stockname, marketType, 0L), false);
                    dismissPopup();
                    return;
            }
        }
        boolean z = payload.protocol == 2943 || payload.protocol == 3346;
        if (z) {
            if (payload.data == null || payload.data.length <= 0) {
                dismissPopup();
                return;
            }
            PacketReader reader2 = new PacketReader(payload.data);
            // The entry count is read as an unsigned short, so it ranges from 0 to 65535. A count
            // of 0 leaves the list empty and closes the popup.
            int sitchedCount = reader2.readUnsignedShort();
            List<StockSelection> list = new ArrayList<>();
            for (int i = 0; i < sitchedCount; i++) {
                String stockCode2 = reader2.readString();
                String stockName = reader2.readString();
                int marketType = reader2.readByte();
                long stockPermissionCode = 0;
                // Each 3346 entry has a byte and two ints after the market type. These are read
                // only to keep the reader aligned, and the long that follows is kept as the
                // permission code.
                if (payload.protocol == 3346) {
                    reader2.readByte();
                    reader2.readInt();
                    reader2.readInt();
                    stockPermissionCode = reader2.readLong();
                }
                switch (marketType) {
                    case 0:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 13:
                    case 17:
                        break;
                    default:
                        // Entries whose name starts with "OF" are skipped; an entry with a null
                        // name is still accepted.
                        if (stockName == null || !stockName.startsWith("OF")) {
                            StockSelection selection = null;
                            // Under flag 8639 with filtering on, only entries with bit 19 of the
                            // permission code set are kept. Example: 524288 >> 19 & 1 = 1, so that
                            // entry is kept. In every other case, each entry that reaches here is
                            // added.
                            if (AppConfig.getFlag() == 8639) {
                                if (supportsFilter) {
                                    if (((stockPermissionCode >> 19) & 1) > 0) {
                                        selection = new StockSelection(stockCode2, stockName, marketType, stockPermissionCode);
                                    }
                                } else {
                                    selection = new StockSelection(stockCode2, stockName, marketType, stockPermissionCode);
                                }
                            } else {
                                selection = new StockSelection(stockCode2, stockName, marketType, stockPermissionCode);
                            }
                            if (selection != null) {
                                list.add(selection);
                            }
                        }
                        break;
                }
            }
            reader2.close();
            if (list.size() == 0) {
                dismissPopup();
            } else if (list.size() == 1 && request.getTag() != null && ((String) request.getTag()).length() == 6) {
                fillStock(list.get(0), false);
                dismissPopup();
            } else {
                if (!TextUtils.isEmpty(this.holdingStockName)) {
                    boolean holdfund = false;
                    for (StockSelection wi : list) {
                        // The name check works in both directions: a holding name "ABC" matches an
                        // entry named "ABC Fund", and a holding name "ABC Fund" matches an entry
                        // named "ABC".
                        if (wi.getName().contains(this.holdingStockName) || this.holdingStockName.contains(wi.getName())) {
                            fillStock(wi, false);
                            dismissPopup();
                            holdfund = true;
                            break;
                        }
                    }
                    if (holdfund) {
                        return;
                    }
                }
                // Cancels the pending 2-second onQueryCode callback, since the user now has a list
                // to choose from.
                this.handler.removeMessages(2);
                setData(list);
                showDropDown();
            }
        }
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setEtFocusable(boolean focusable) {
        codeEditText.setFocusable(focusable);
    }

    public void setEtFocusableInTouchMode(boolean focusable) {
        codeEditText.setFocusableInTouchMode(focusable);
    }

    public void setEtFrame(int resId) {
        codeEditText.setBackgroundResource(resId);
    }

    public void setEtSelection(int index) {
        codeEditText.setSelection(index);
    }

    public void setHoldingStockName(String holdingStockName) {
        this.holdingStockName = holdingStockName;
    }

    /**
     * 外部设置股票代码。
     */
    public void setStockCode(String code) {
        lastQueriedCode = null;
        codeEditText.setText(code);
        codeEditText.setSelection(code.length());
        nameTextView.setText("");
        holdingStockName = null;
        clearButton.setVisibility(View.VISIBLE);
    }

    public void setStockName(String name) {
        nameTextView.setText(name);
        // A shown name means a stock is chosen, so the clear button is hidden.
        clearButton.setVisibility(View.GONE);
    }

    public void setTradeStockFuzzyQueryListener(TradeStockFuzzyQueryListener listener) {
        this.listener = listener;
    }

    private void bindViews(){
        codeEditText    = (EditText)findViewById(R.id.et_code);
        nameTextView    = (CustomTextView)findViewById(R.id.tv_name);
        clearButton     = (ImageView)findViewById(R.id.img_clear);
    }

    private void bindListeners(){
        codeEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) { }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            // Runs on every change to the code text, including changes made by setText inside this
            // class.
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                StockSelection stockSelection = null;
                // Any length other than 6 cancels the 2-second callback and forgets a row click.
                // Unless the change came from a row click, it also clears the name and the
                // filled-in state and reports onCodeCleared.
                if (charSequence.toString().length() != 6) {
                    handler.removeMessages(2);
                    selectedIndex = -1;
                    if (!skipNextQuery) {
                        listener.onCodeCleared();
                        nameTextView.setText("");
                        holdingStockName = null;
                        lastQueriedCode = null;
                        codeComplete = false;
                    }
                } else if (listener != null && !TextUtils.equals(lastQueriedCode, charSequence.toString())) {
                    // The text came from clicking a row, so that entry is filled in together with
                    // its duplicate flag. The early return skips query scheduling and leaves
                    // skipNextQuery set.
                    if (selectedIndex != -1) {
                        stockSelection = stockList.get(selectedIndex);
                        fillStock(stockSelection, hasDuplicateCode(stockList.get(selectedIndex).getCode()));
                        selectedIndex = -1;
                        return;
                    }
                    lastQueriedCode = null;
                    nameTextView.setText("");
                    handler.removeMessages(2);
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = charSequence.toString();
                    // A new 6-character code the user typed starts a 2-second timer. If no stock
                    // has been filled in by then, the handler passes this code to onQueryCode.
                    handler.sendMessageDelayed(msg, 2000);
                }
                // Empty text cancels any query and closes the list. A 6-character code not already
                // filled in is queried at once. Other lengths are debounced by 500 ms unless a
                // 5-character row was chosen, so typing "600" quickly sends one query 500 ms after
                // the last key.
                if (charSequence.toString().length() == 0) {
                    handler.removeMessages(1);
                    dismissPopup();
                } else if (charSequence.toString().length() == 6) {
                    if (lastQueriedCode == null || !lastQueriedCode.equals(charSequence.toString())) {
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(1);
                    }
                } else if (!codeComplete) {
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 500);
                }
                // The clear button shows only when there is text and no name.
                if (nameTextView.getText().toString().length() > 0 || charSequence.toString().length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                skipNextQuery = false;
                userEditing = false;
                if (listener != null) {
                    listener.onCodeTextChanged(charSequence);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Goes through the watcher's empty-text path, which cancels queries and closes the
                // list.
                codeEditText.setText("");
            }
        });
    }

    /**
     * 发送模糊查询请求。
     */
    private void sendFuzzyQuery() {
        // Nothing is sent for empty input.
        if (codeEditText.getText().toString().length() == 0) {
            return;
        }

        // Protocol 3346 is used when the BJ exchange is supported, or under flag 8639 with
        // filtering on; otherwise 2943 is used. handleResponse parses each layout by this number.
        int _tempFlag = 2943;
        if (AppConfig.isSupportBjStockExchange() || (AppConfig.getFlag() == 8639 && supportsFilter)) {
            _tempFlag = 3346;
        }
        PacketWriter _packet = new PacketWriter(_tempFlag);
        // The payload is the trimmed, upper-cased input, but the tag keeps the trimmed text
        // without upper-casing. handleResponse checks only the tag's length.
        _packet.writeString(codeEditText.getText().toString().trim().toUpperCase());
        BaseRequest _request = new BatchRequest(_packet);
        _request.setTag(codeEditText.getText().toString().trim());
        _request.setListener(this);
        NetworkManager.getInstance().sendRequest(_request);
    }

    /**
     * 展示或刷新下拉列表。
     */
    private void showDropDown() {
        // The list shows at most four rows of dip50 each; seven results give a height of 4 × 50dp,
        // and the list scrolls.
        int iSize = stockList.size();
        if (iSize > 4){
            iSize = 4;
        }

        // The list width follows the anchor view if one is set, and the code field otherwise.
        this.resultListView.getLayoutParams().width = anchorView == null ? codeEditText.getWidth() : anchorView.getWidth();
        this.resultListView.getLayoutParams().height = iSize * ((int) getResources().getDimension(R.dimen.dip50));

        // The popup is shown only when the context is an Activity that is not finishing; otherwise
        // nothing is shown.
        if (getContext() != null && (getContext() instanceof Activity) && !((Activity) getContext()).isFinishing()) {
            popupWindow.showAsDropDown(anchorView == null ? mainView : anchorView);
        }
    }
    /**
     * 请求输入框焦点。
     */
    public void focusCodeInput() {
        codeEditText.requestFocus();
    }

    /**
     * 放大输入框与名称字号。
     */
    public void enlargeText() {
        this.codeEditText.setTextSize(20.0f);
        this.nameTextView.setTextSize(20.0f);
    }

    /**
     * 初始化弹出列表。
     */
    private void initPopup(Context context) {
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // A non-focusable popup leaves focus with the code field, so typing continues while the
        // list is open.
        popupWindow.setFocusable(false);
        popupView = (LinearLayout) LinearLayout.inflate(getContext(), R.layout.tradestock_fuzzyqurty_layout, null);
        resultListView = (ListView)popupView.findViewById(R.id.listview);
        // stockList and the adapter are created here, and the watcher and adapter both rely on
        // them.
        stockList = new ArrayList<>();
        resultAdapter = new ResultAdapter();
        resultListView.setAdapter(resultAdapter);
        popupWindow.setContentView(popupView);
    }
    /**
     * 初始化主视图。
     */
    private void initViews(Context context){
        // The handler and the popup's list must exist before the TextWatcher is attached, because
        // the watcher uses both.
        handler = new FuzzyQueryHandler(this);
        inflater = LayoutInflater.from(context);
        mainView = inflater.inflate(R.layout.tradestock_fuzzyquery_main_layout, this);
        bindViews();
        initPopup(context);
        bindListeners();
    }
    public TradeStockFuzzyQueryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public void clearCode() {
        codeEditText.setText("");
    }
    /**
     * 填充股票信息。
     */
    private void fillStock(StockSelection stockSelection, boolean hasDuplicateCode) {
        // Cancels a pending debounced query so it does not reopen the list after a stock is
        // chosen.
        handler.removeMessages(1);
        if (hasDuplicateCode) {
            nameTextView.setText("");
        }

        // lastQueriedCode is set before setText, so for a 6-character code the watcher sees a
        // matching code and starts neither a query nor the 2-second callback.
        lastQueriedCode = Functions.toTradeCode(stockSelection.getCode());
        codeEditText.setText(lastQueriedCode);
        codeEditText.setSelection(codeEditText.getText().toString().length());
        if (listener != null) {
            listener.onStockSelected(stockSelection, hasDuplicateCode);
        }
    }

    /** 关闭下拉弹出窗。 */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setSupportsFilter(boolean filter) {
        supportsFilter = filter;
    }

    /** 结果列表中是否有多条代码相同的股票。 */
    private boolean hasDuplicateCode(String code) {
        // Returns true when at least two list entries convert to the same trade code as the given
        // code; a null list or an empty code gives false.
        boolean result = false;
        if (stockList != null && !TextUtils.isEmpty(code)) {
            int i;
            String sl = Functions.toTradeCode(code);
            int count = 0;
            for (i = 0; i < stockList.size(); i++) {
                if (TextUtils.equals(Functions.toTradeCode(stockList.get(i).getCode()), sl)) {
                    count++;
                }
            }
            if (count > 1) {
                result = true;
            }
        }
        return result;
    }

    public void handleTimeout(NetRequest request) {
    }
    /** 模糊查询回调接口。 */
    public interface TradeStockFuzzyQueryListener {
        void onStockSelected(StockSelection stockSelection, boolean hasDuplicateCode) ;
        void onCodeTextChanged(CharSequence changedText) ;
        /**
         * Called by handler message 2 with a new 6-character code when no stock was filled in
         * within 2 seconds.
         */
        void onQueryCode(String stockCode) ;
        void onCodeCleared() ;
    }

    public void netException(NetRequest request, Exception exception) {
    }
    /** 结果列表适配器。 */
    class ResultAdapter extends BaseAdapter {
        ResultAdapter() {
        }

        public int getCount() {
            return stockList.size();
        }

        public Object getItem(int position) {
            return stockList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.tradestock_fuzzyquery_item_layout, null);
                ViewHolder holder = new ViewHolder();
                holder.codeText = (TextView) convertView.findViewById(R.id.tv_code);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            }
            convertView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // The index and skipNextQuery are set before setText, so the watcher fills
                    // this entry and keeps the filled-in state. A 5-character code sets
                    // codeComplete instead, so no delayed query is scheduled for it.
                    selectedIndex = position;
                    skipNextQuery = true;
                    String selectedCode = Functions.toTradeCode(stockList.get(position).getCode());
                    if (selectedCode.length() == 5) {
                        codeComplete = true;
                    }
                    codeEditText.setText(selectedCode);
                    codeEditText.setSelection(codeEditText.getText().toString().length());
                    dismissPopup();
                }
            });

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            String showCode = stockList.get(position).getCode();
            // The "SO" replacement only changes what the row shows: "BJ" for BJ-market entries
            // when that exchange is supported, "NQ" otherwise. A click still uses the entry's own
            // code.
            if (AppConfig.isSupportThreeTradeConvenient() && !TextUtils.isEmpty(showCode) && showCode.contains("SO")) {
                if (AppConfig.isSupportBjStockExchange() && Functions.isBjMarket(stockList.get(position).getType())) {
                    showCode = showCode.replace("SO", "BJ");
                } else {
                    showCode = showCode.replace("SO", "NQ");
                }
            }
            viewHolder.codeText.setText(showCode);
            viewHolder.nameText.setText(stockList.get(position).getName());
            return convertView;
        }
    }

    /**
     * Holds the view through a weak reference, and messages that arrive after the view has been
     * collected do nothing.
     */
    static class FuzzyQueryHandler extends Handler {
        private WeakReference<TradeStockFuzzyQueryView> viewRef;

        public FuzzyQueryHandler(TradeStockFuzzyQueryView activity) {
            viewRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            TradeStockFuzzyQueryView theView = (TradeStockFuzzyQueryView) viewRef.get();
            if (theView != null) {
                switch (msg.what) {
                    case 1:
                        theView.sendFuzzyQuery();
                        return;
                    case 2:
                        // If a stock has been filled in within the 2 seconds, the callback is
                        // skipped.
                        if (TextUtils.isEmpty(theView.lastQueriedCode)) {
                            theView.listener.onQueryCode(String.valueOf(msg.obj));
                            return;
                        }
                        return;
                    default:
                        return;
                }
            }
        }
    }
}

/*
 * Runs a batch subscription screen for new stock offerings. Loading sends a quota query first, and
 * its reply handler sends the list query and fills the quota texts and hint. The list reply builds
 * the shared entrusts rows with default quantities. The per-row CheckChangeListener and
 * NumberTextWatcher write check state and quantities into entrusts. submitSelected reads those
 * rows for the confirm dialog, and submitBatch turns them into one multi-record order packet.
 * Depending on app flags, confirming may first run the appropriateness flow, which calls onResult
 * to send the order. The reply is matched to rows through checkedIndexes and shown in a colored
 * result dialog.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.LazyFragment;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.model.StockBatchEntrust;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.DrawUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新股一键申购：批量多只申购。
 * 同时实现 AppropriatenessFlow.FlowListener，在新版适当性开启时走适当性流程。
 */
public class NewStockBatchScreen extends LazyFragment
        implements View.OnClickListener, AppropriatenessFlow.FlowListener {

    private TextView shValueText, szValueText, techValueText;
    private ListView listView;
    private RelativeLayout allRow;
    private ImageView allIcon;
    private Button sendButton;
    private TextView entrustTimeText;
    private TextView buyHelpText, remindText;
    private ImageView questionIcon;
    private LinearLayout noDataLayout;
    private TextView checkText;
    private TextView guoyuanTipText;

    /**
     * Rows built from the last successful list reply. The adapter, the row listeners, the
     * select-all handling and submitSelected all read or change these same objects.
     */
    private ArrayList<StockBatchEntrust> entrusts;
    private EntrustAdapter adapter;
    /**
     * Mirrors whether every row is checked. It is flipped by the select-all row and recomputed by
     * CheckChangeListener after each single-row change.
     */
    private boolean allChecked;
    /**
     * Each query creates a new request object, and handleResponse routes replies by comparing
     * against these fields by identity, so only the latest request of each kind is recognized.
     */
    TradeRequest quotaRequest;
    private TradeRequest maxRequest, submitRequest;
    /**
     * List reply packet kept so submitBatch can reread field 1021 for each row by the row's
     * original record index.
     */
    private TradePacket queryPacket;
    /**
     * Positions in entrusts of the rows sent in the last order, in list order. Record i of the
     * order reply is paired with checkedIndexes[i].
     */
    private int[] checkedIndexes;
    /**
     * Quota text built from a successful quota reply and put in front of every order result. It
     * stays null until such a reply arrives.
     */
    private String limitHint;

    // 新版适当性暂存
    private List<StockBatchEntrust> pendingList;

    /**
     * FlowListener callback for a failed appropriateness flow. It does nothing, so pendingList
     * keeps the rows from the last confirm.
     */
    @Override
    public void onFailure() {
    }

    /**
     * Ignores its arguments. It is still called first in onCreateView.
     */
    private void readArguments(Bundle args) {
    }

    /**
     * Views are bound before updateTimeTip because the tip writes into views found by bindViews.
     * onViewReady is called only after the layout and its listeners are in place.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments(getArguments());
        View root = inflater.inflate(R.layout.trade_new_stock_onekey, null);
        bindViews(root);
        bindClicks();
        updateTimeTip();
        super.onViewReady();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the appropriateness flow only when it is enabled, this screen is its current
        // listener, and the flow reports it is navigating. Otherwise resuming adds nothing beyond
        // the superclass.
        if (AppConfig.isNewAppropriateness() && AppropriatenessFlow.getInstance().isCurrentListener(this)
                && AppropriatenessFlow.getInstance().isNavigating()) {
            AppropriatenessFlow.getInstance().proceedNext();
        }
    }

    /**
     * Caches view references. The tech column and its divider are shown only when
     * AppConfig.isSupportTechnology() is true, which keeps them in step with the tech quota shown
     * by the quota reply.
     */
    private void bindViews(View root) {
        guoyuanTipText = (TextView) root.findViewById(R.id.tv_tip_for_guoyuan);
        shValueText = (TextView) root.findViewById(R.id.shStockValue);
        szValueText = (TextView) root.findViewById(R.id.szStockValue);
        techValueText = (TextView) root.findViewById(R.id.techStockValue);
        listView = (ListView) root.findViewById(R.id.listview);
        allRow = (RelativeLayout) root.findViewById(R.id.all_rl);
        allIcon = (ImageView) root.findViewById(R.id.all_iv);
        sendButton = (Button) root.findViewById(R.id.sendEntrust);
        buyHelpText = (TextView) root.findViewById(R.id.buyHelp);
        questionIcon = (ImageView) root.findViewById(R.id.question);
        noDataLayout = (LinearLayout) root.findViewById(R.id.linear_no);
        checkText = (TextView) root.findViewById(R.id.check);
        entrustTimeText = (TextView) root.findViewById(R.id.entrustTimeTip);
        remindText = (TextView) root.findViewById(R.id.tv_remind);

        if (AppConfig.isSupportTechnology()) {
            root.findViewById(R.id.vLine).setVisibility(View.VISIBLE);
            root.findViewById(R.id.llTech).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.vLine).setVisibility(View.GONE);
            root.findViewById(R.id.llTech).setVisibility(View.GONE);
        }
    }

    /**
     * Writes the default trading-hours text, then lets specific app flags adjust it. Flag 8610
     * hides it, and 8635 appends the info string from getXgsgInfo. Flag 8627 shows the remind
     * text, and 8661 shows an extra tip from resources.
     */
    private void updateTimeTip() {
        entrustTimeText.setText("上海股市和深圳股市申购的时间：\n"
                + "上海：上午9:30-11:30；下午13:00-15:00\n"
                + "深圳：上午9:15-11:30；下午13:00-15:00 ");
        if (AppConfig.getFlag() == 8610) {
            entrustTimeText.setVisibility(View.GONE);
        } else if (AppConfig.getFlag() == 8635) {
            entrustTimeText.setText("上海股市和深圳股市申购的时间：\n"
                    + "上海：上午9:30-11:30；下午13:00-15:00\n"
                    + "深圳：上午9:15-11:30；下午13:00-15:00\n"
                    + getXgsgInfo());
        }
        if (AppConfig.getFlag() == 8627) {
            remindText.setVisibility(View.VISIBLE);
        }
        if (AppConfig.getFlag() == 8661) {
            guoyuanTipText.setVisibility(View.VISIBLE);
            guoyuanTipText.setText(getResources().getString(R.string.shengou_newstock_tip_for_guoyuan));
        }
    }

    /**
     * Wires the five clickable views to onClick. It also resets the select-all state so the
     * unselected icon matches allChecked being false.
     */
    private void bindClicks() {
        buyHelpText.setOnClickListener(this);
        questionIcon.setOnClickListener(this);
        allRow.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        checkText.setOnClickListener(this);
        allChecked = false;
        allIcon.setImageResource(R.drawable.check_unselect);
    }

    @Override
    public void loadData() {
        queryQuota();
    }

    /** 查询可申购额度 */
    private void queryQuota() {
        // The function code depends on TradeUtils.tradeType: 12558 when it is 1, 12556 otherwise.
        // This packet carries no parameters.
        TradePacket packet = TradeUtils.createPacket(TradeUtils.tradeType == 1 ? "12558" : "12556");
        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(packet.toBytes())};
        quotaRequest = new TradeRequest(packets);
        registRequestListener(quotaRequest);
        sendRequest(quotaRequest, true);
    }

    /** 查询可购新股列表 */
    private void queryMaxAmount() {
        // When not logged in, no list query is sent. Both the rows and the no-data layout are left
        // as they were.
        if (!TradeUtils.isLoggedIn()) return;
        TradePacket packet = TradeUtils.createPacket(TradeUtils.tradeType == 1 ? "12938" : "12924");
        // Every filter field is sent empty except 2315, which is set to 4, the same value
        // submitBatch puts in each order record.
        packet.setParam("1036", "");
        packet.setParam("1022", "");
        packet.setParam("1023", "");
        packet.setParam("1206", "");
        packet.setParam("1277", "");
        packet.setParam("2315", "4");
        packet.setParam("1972", "");
        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(packet.toBytes())};
        maxRequest = new TradeRequest(packets);
        registRequestListener(maxRequest);
        sendRequest(maxRequest, true);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        if (response == null) return;
        byte[] result = ((TradeResponse2) response).getTradePack().getPayload();
        TradePacket packet = TradePacket.parse(result);
        if (request == maxRequest) {
            if (packet.isSuccess()) {
                int count = packet.getRecordCount();
                // A successful reply always replaces the previous rows with a fresh list, even
                // when it has no records.
                entrusts = new ArrayList<StockBatchEntrust>();
                // With no records, only the no-data layout is shown. The adapter is not notified
                // and nothing is checked.
                if (count == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                    return;
                }
                noDataLayout.setVisibility(View.GONE);
                // Kept for submitBatch, which reads field 1021 from it by each row's index.
                queryPacket = packet;
                for (int i = 0; i < count; i++) {
                    StockBatchEntrust entrust = new StockBatchEntrust();
                    // The index records the row's position in this packet so submitBatch can look
                    // the record up again.
                    entrust.setIndex(i);
                    // Missing text fields become empty strings, and present ones are trimmed.
                    entrust.setName(packet.getValueAt(i, "1037") == null
                            ? "" : packet.getValueAt(i, "1037").trim());
                    entrust.setCode(packet.getValueAt(i, "1036") == null
                            ? "" : packet.getValueAt(i, "1036").trim());
                    entrust.setPrice(packet.getValueAt(i, "1116") == null
                            ? "" : packet.getValueAt(i, "1116").trim());
                    entrust.setAccountType(packet.getValueAt(i, "1021") == null
                            ? "" : packet.getValueAt(i, "1021").trim());

                    // Missing counts default to 0 so that minOf gets two parseable numbers.
                    String stringNum = packet.getValueAt(i, "2323") == null ? "0" : packet.getValueAt(i, "2323").trim();
                    String maxNum = packet.getValueAt(i, "6138") == null ? "0" : packet.getValueAt(i, "6138").trim();
                    String limitAmount = Functions.normalizeNumber(packet.getValueAt(i, "6281"));

                    // The default quantity is the smaller of the two counts. If the value of field
                    // 6281 is positive, integer division rounds it down to a whole multiple of
                    // that value. For example, 5300 and 10000 with a step of 500 give 5300, then
                    // 5300 / 500 * 500 = 5000. If minOf returns null, the quantity is 0.
                    String num = minOf(stringNum, maxNum);
                    if (num == null) {
                        num = "0";
                    } else if (DataUtils.parseDoubleSafe(limitAmount) > 0) {
                        int numInt = (int) DataUtils.parseDoubleSafe(num);
                        int limitInt = (int) DataUtils.parseDoubleSafe(limitAmount);
                        num = String.valueOf(numInt / limitInt * limitInt);
                    }
                    entrust.setAvanum(num);
                    // The editable quantity starts equal to the available quantity shown beside
                    // it.
                    entrust.setNum(entrust.getAvanum());
                    entrusts.add(entrust);
                }
                // The adapter is created on the first non-empty list and only refreshed after
                // that. It reads the entrusts field directly, so it sees the new list without
                // being handed it.
                if (adapter == null) {
                    adapter = new EntrustAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                    listView.scrollTo(0, 0);
                }
                // Pre-checks every row whose default quantity is above zero.
                checkAvailable(entrusts);
            } else {
                // A failed list query shows the server message as a centered toast. Because
                // entrusts is only replaced on success, earlier rows stay on screen.
                Toast toast = Toast.makeText(getActivity(), packet.getErrorMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else if (request == submitRequest) {
            // The result text starts with the quota hint. prefix then grows with each appended
            // line, so its length always equals the builder's length, which is where the next
            // colored span starts.
            String prefix = "您当前申购额度为：" + limitHint + "\n";
            String text;
            if (packet.isSuccess()) {
                int count = packet.getRecordCount();
                // A successful reply with no records shows nothing and leaves the checks as they
                // were.
                if (count == 0) return;
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(prefix);
                for (int i = 0; i < count; i++) {
                    // Record i of the reply is matched to the i-th sent row through
                    // checkedIndexes. The reply's records therefore have to follow the order in
                    // which submitBatch wrote them.
                    String code = entrusts.get(checkedIndexes[i]).getCode();
                    String name = entrusts.get(checkedIndexes[i]).getName();
                    String flag = packet.getValueAt(i, "6146");
                    String entrustCode = packet.getValueAt(i, "6147");
                    // Flag 0 lines are red with the reason, and flag 1 lines are blue with the
                    // order number. A record with any other flag adds no line.
                    if ("0".equals(flag)) {
                        text = name + "(" + code + ") 申购失败\n原因：" + entrustCode + "\n";
                        stringBuilder.append(text);
                        // The span starts at the old prefix length and covers just the new line.
                        // For example, with a 20-character prefix and a 30-character line it
                        // covers 20 to 50, and prefix then grows to 50 characters.
                        stringBuilder.setSpan(new ForegroundColorSpan(Color.RED),
                                prefix.length(), prefix.length() + text.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        prefix += text;
                    } else if ("1".equals(flag)) {
                        text = name + "(" + code + ") 申购成功\n委托编号：" + entrustCode + "\n";
                        stringBuilder.append(text);
                        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4691ee")),
                                prefix.length(), prefix.length() + text.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        prefix += text;
                    }
                }
                // After a successful reply every row is unchecked before the result dialog opens.
                clearChecks();
                showResult(stringBuilder, packet);
            } else {
                // On failure the server message is appended to the quota prefix and colored red.
                // indexOf finds its first occurrence, which is the appended text unless the same
                // text already appears in the prefix.
                text = packet.getErrorMessage();
                prefix += text;
                int startIndex = prefix.indexOf(text);
                SpannableStringBuilder mSpannableStringBuider = new SpannableStringBuilder(prefix);
                mSpannableStringBuider.setSpan(new ForegroundColorSpan(Color.RED), startIndex,
                        startIndex + text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle("申购结果");
                dialog.setContentSpan(mSpannableStringBuider);
                dialog.setCancelable(false);
                dialog.setConfirmButton("好的", null);
                dialog.showIn(getActivity());
            }
        } else if (request == quotaRequest) {
            // The list query is sent whether or not the quota query succeeded, so the list still
            // loads after a quota error. On an error, limitHint keeps its previous value.
            queryMaxAmount();
            if (!packet.isSuccess()) {
                Toast toast = Toast.makeText(getActivity(), packet.getErrorMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                int counts = packet.getRecordCount();
                String shNum = "";
                String szNum = "";
                String techNum = "";
                // Records are keyed by field 1021. Value 3 supplies the sh quota from 1060 and the
                // tech quota from 6288, and value 2 supplies the sz quota from 1060. Other values
                // are ignored, and a later match overwrites an earlier one.
                if (counts > 0) {
                    for (int i = 0; i < counts; i++) {
                        String stockCode = packet.getValueAt(i, "1021");
                        if (!TextUtils.isEmpty(stockCode)) stockCode = stockCode.trim();
                        if ("3".equals(stockCode)) {
                            shNum = packet.getValueAt(i, "1060");
                            if (!TextUtils.isEmpty(shNum)) shNum = shNum.trim();
                            String limitAmount = Functions.normalizeNumber(packet.getValueAt(i, "6288"));
                            techNum = limitAmount.trim();
                        } else if ("2".equals(stockCode)) {
                            szNum = packet.getValueAt(i, "1060");
                            if (!TextUtils.isEmpty(szNum)) szNum = szNum.trim();
                        }
                    }
                }
                // Empty quotas are displayed as 0 shares.
                shValueText.setText(TextUtils.isEmpty(shNum) ? "0股" : shNum + "股");
                szValueText.setText(TextUtils.isEmpty(szNum) ? "0股" : szNum + "股");
                techValueText.setText(TextUtils.isEmpty(techNum) ? "0股" : techNum + "股");
                // limitHint is rebuilt from the same numbers, with the tech figure included only
                // when technology support is on. Empty values become 0.
                if (AppConfig.isSupportTechnology()) {
                    limitHint = getResources().getString(R.string.new_stock_apply_max_hint_with_technology,
                            TextUtils.isEmpty(shNum) ? "0" : shNum,
                            TextUtils.isEmpty(szNum) ? "0" : szNum,
                            TextUtils.isEmpty(techNum) ? "0" : techNum);
                } else {
                    limitHint = getResources().getString(R.string.new_stock_apply_max_hint,
                            TextUtils.isEmpty(shNum) ? "0" : shNum,
                            TextUtils.isEmpty(szNum) ? "0" : szNum);
                }
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        if (request == submitRequest) {
            postMessage("请求超时，请查看委托查询，确认是否成功提交 。");
        } else {
            postMessage("请求超时。");
        }
    }

    /**
     * Posts the message to the UI thread so it can be called from the timeout callback whatever
     * thread that runs on. getActivity() must be non-null at that moment.
     */
    private void postMessage(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(message);
            }
        });
    }

    /**
     * Checks every row and sets the select-all flag and icon. It does nothing on a null or empty
     * list. It needs the adapter, which exists once a non-empty list has been loaded.
     */
    private void checkAll(List<StockBatchEntrust> list) {
        if (list == null || list.size() == 0) return;
        for (StockBatchEntrust entrust : list) {
            entrust.setIschecked(true);
        }
        allChecked = true;
        allIcon.setImageResource(R.drawable.check_select);
        adapter.notifyDataSetChanged();
    }

    /**
     * Checks rows whose quantity parses above zero. Rows at zero keep their current state, and
     * allChecked and its icon are not touched.
     */
    private void checkAvailable(List<StockBatchEntrust> list) {
        if (list == null || list.size() == 0) return;
        for (StockBatchEntrust entrust : list) {
            if (Functions.toFloat(entrust.getNum()) > 0) {
                entrust.setIschecked(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Unchecks all rows and refreshes the list. Unlike checkAll, it does not change allChecked or
     * the icon.
     */
    private void clearChecks() {
        for (int i = 0; i < entrusts.size(); i++) {
            entrusts.get(i).setIschecked(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * One instance belongs to each row view and is reused when the view is recycled. getView
     * repoints its position before setting the checkbox state.
     */
    class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            entrusts.get(position).setIschecked(isChecked);
            boolean all = true;
            for (StockBatchEntrust temp : entrusts) {
                if (!temp.ischecked()) {
                    all = false;
                    break;
                }
            }
            if (all) {
                allChecked = true;
                allIcon.setImageResource(R.drawable.check_select);
            } else {
                allChecked = false;
                allIcon.setImageResource(R.drawable.check_unselect);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Row views cached on each recycled convertView. edited is reset on every bind so
     * NumberTextWatcher skips the first text change after it.
     */
    private class ItemHolder {
        CheckBox checkBox;
        TextView nameText, codeText, priceText, avaText;
        EditText numEdit;
        boolean edited;
    }

    /**
     * touchPosition and touchX remember the last row whose quantity field was touched and the
     * touch x, so that a rebind after notifyDataSetChanged restores focus and the cursor there. A
     * value of -1 means no touch yet.
     */
    class EntrustAdapter extends BaseAdapter {
        private int touchPosition = -1;
        private float touchX = -1;

        @Override
        public int getCount() {
            return entrusts.size();
        }

        @Override
        public Object getItem(int position) {
            return entrusts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            CheckChangeListener checkListener;
            NumberTextWatcher numHolder;
            final LayoutInflater inflater = getLayoutInflater(null);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.onekey_item, null);
                holder = new ItemHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkItem);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.codeText = (TextView) convertView.findViewById(R.id.tv_code);
                holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
                holder.avaText = (TextView) convertView.findViewById(R.id.tv_avanum);
                holder.numEdit = (EditText) convertView.findViewById(R.id.et_num);
                checkListener = new CheckChangeListener();
                holder.checkBox.setOnCheckedChangeListener(checkListener);
                numHolder = new NumberTextWatcher();
                holder.numEdit.addTextChangedListener(numHolder);
                convertView.setTag(holder);
                // Keyed tags need resource ids as keys, so the checkbox and edit view ids serve as
                // the keys.
                convertView.setTag(holder.checkBox.getId(), checkListener);
                convertView.setTag(holder.numEdit.getId(), numHolder);
                holder.edited = false;
            } else {
                holder = (ItemHolder) convertView.getTag();
                checkListener = (CheckChangeListener) convertView.getTag(holder.checkBox.getId());
                numHolder = (NumberTextWatcher) convertView.getTag(holder.numEdit.getId());
                holder.edited = false;
            }
            // A position past the end of the list returns the view unbound.
            if (entrusts == null || entrusts.size() <= position) return convertView;
            holder.nameText.setText(entrusts.get(position).getName());
            holder.codeText.setText(entrusts.get(position).getCode());
            holder.priceText.setText(entrusts.get(position).getPrice());
            holder.avaText.setText(entrusts.get(position).getAvanum());
            // The watcher is repointed before the setText below, so the text change it triggers
            // writes into this row's entrust.
            numHolder.setPosition(position);
            // Only flag 8678 attaches the holder, which turns on the leading-zero handling in
            // onTextChanged. Without it, that method returns at once.
            if (AppConfig.getFlag() == 8678) {
                numHolder.setHolder(holder);
            }
            // A new touch listener on each bind records the row and x position on finger up. It
            // returns false so the EditText still handles the touch itself.
            holder.numEdit.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        touchPosition = position;
                        touchX = event.getX();
                    }
                    return false;
                }
            });

            // Focus is cleared first so a recycled view does not keep focus from another row. Only
            // the last-touched row requests it again.
            holder.numEdit.clearFocus();
            if (touchPosition != -1 && touchPosition == position) {
                holder.numEdit.requestFocus();
            }
            // Setting the text fires the watcher, which writes the same value back into the
            // entrust.
            holder.numEdit.setText(entrusts.get(position).getNum());
            if (touchPosition != -1 && touchPosition == position) {
                // Cursor placement has to follow setText, because setText resets the selection.
                setCursorAt(touchX, holder.numEdit);
            }
            // The position is set before setChecked because setChecked may fire the listener,
            // which writes into entrusts at that position.
            checkListener.setPosition(position);
            holder.checkBox.setChecked(entrusts.get(position).ischecked());
            // The quantity can be edited only while its row is checked.
            holder.numEdit.setEnabled(entrusts.get(position).ischecked());

            return convertView;
        }
    }

    /**
     * Copies the edited text into the bound row's quantity, storing an empty field as 0.
     */
    class NumberTextWatcher implements TextWatcher {
        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().equals("")) {
                entrusts.get(position).setNum("0");
            } else {
                entrusts.get(position).setNum(s.toString());
            }
        }

        private ItemHolder holder;

        /**
         * Active only when a holder was attached. The first change after each bind is getView's
         * own setText, which only sets edited. With the cursor elsewhere than 0, a leading 0 is
         * dropped, so typing 5 after 0 leaves 5 with the cursor at the end.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (holder == null) return;
            int selection = holder.numEdit.getSelectionStart();
            if (holder.edited) {
                // With the cursor at 0, a lone 0 is cleared and an empty field becomes 0.
                if (selection == 0) {
                    if (s.toString().equals("0")) {
                        holder.numEdit.setText("");
                    } else if (s.toString().equals("")) {
                        // edited is cleared before writing 0 so the nested change from that
                        // setText counts as a first change and is not handled again.
                        holder.edited = false;
                        holder.numEdit.setText("0");
                        holder.numEdit.setSelection(holder.numEdit.getText().toString().length());
                    }
                } else {
                    if (holder.numEdit.getText().toString().startsWith("0")) {
                        holder.numEdit.setText(s.toString().substring(1));
                        holder.numEdit.setSelection(holder.numEdit.getText().toString().length());
                    }
                }
            } else {
                holder.edited = true;
            }
        }

        public void setHolder(ItemHolder holder) {
            this.holder = holder;
        }
    }

    /**
     * Returns whichever input string parses to the smaller number, unchanged, and the first on a
     * tie. It returns null if either input is null, empty or not a number. For example,
     * minOf("800", "1000") returns "800".
     */
    public String minOf(String s1, String s2) {
        if (s1 == null || s1.equals("") || s2 == null || s2.equals("")) {
            return null;
        }
        double num1;
        double num2;
        try {
            num1 = Double.parseDouble(s1);
            num2 = Double.parseDouble(s2);
        } catch (Exception E) {
            return null;
        }
        if (num1 > num2) return s2;
        else return s1;
    }

    @Override
    public void onClick(View v) {
        // The help text and the check text open the same browser page. It is the NEW_STOCK_URL
        // preference, or a resource URL when that is empty.
        int id = v.getId();
        if (id == R.id.buyHelp) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            String url = AppPreferences.getInstance(getActivity()).getString("NEW_STOCK_URL");
            bundle.putString(
                    "nexturl",
                    TextUtils.isEmpty(url) ? getResources().getString(R.string.TRADE_NEW_STOCK_ANALYSE_URL) : url);
            bundle.putString("names", getResources().getString(R.string.new_stock_analyse));
            intent.putExtras(bundle);
            intent.setClass(getActivity(), BrowserActivity.class);
            startActivity(intent);
        } else if (id == R.id.question) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setContentText("申购额度由您同一个身份证名下的账户在申购前第22个交易日至申购前2个交易日的平均持仓市值计算所得：一万元市值=沪市1个申购单位=深市2个申购单位=1000股（科创板1万市值=2个申购单位=1000股）");
            dialog.setConfirmButton("确定", null);
            dialog.showIn(getActivity());
        } else if (id == R.id.all_rl) {
            // Ignored while there are no rows. allChecked is flipped first, then checkAll or
            // clearChecks applies it to every row.
            List<StockBatchEntrust> listData = entrusts;
            if (listData == null || listData.size() <= 0) return;
            allChecked = !allChecked;
            if (allChecked) {
                checkAll(entrusts);
            } else {
                clearChecks();
            }
        } else if (id == R.id.sendEntrust) {
            submitSelected();
        } else if (id == R.id.check) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            String url = AppPreferences.getInstance(getActivity()).getString("NEW_STOCK_URL");
            bundle.putString("nexturl",
                    TextUtils.isEmpty(url) ? getResources().getString(R.string.TRADE_NEW_STOCK_ANALYSE_URL) : url);
            bundle.putString("names", getResources().getString(R.string.new_stock_analyse));
            intent.putExtras(bundle);
            intent.setClass(getActivity(), BrowserActivity.class);
            startActivity(intent);
        }
    }

    /** 收集选中列表并申购 */
    private void submitSelected() {
        // Builds the checked list and checkedIndexes in two passes over the same rows, so both
        // have the same order and length. checkedIndexes is replaced even when nothing is checked,
        // and in that case the method stops before any dialog.
        if (entrusts == null || entrusts.size() <= 0) return;
        ArrayList<StockBatchEntrust> checked = new ArrayList<StockBatchEntrust>();
        for (int k = 0; k < entrusts.size(); k++) {
            if (entrusts.get(k).ischecked()) checked.add(entrusts.get(k));
        }
        checkedIndexes = new int[checked.size()];
        int indexer = 0;
        for (int k = 0; k < entrusts.size(); k++) {
            if (entrusts.get(k).ischecked()) {
                checkedIndexes[indexer] = k;
                indexer++;
            }
        }
        if (checked.size() == 0) return;
        final List<StockBatchEntrust> checkedList = checked;
        // Each checked row becomes one dialog line with its name, and its code followed by its
        // quantity.
        final DialogModel dialog = DialogModel.create();
        for (int i = 0; i < checked.size(); i++) {
            StockBatchEntrust entrust = checked.get(i);
            dialog.add(entrust.getName(), entrust.getCode() + "    " + entrust.getNum());
        }
        String message = "";
        // Flag 8659 puts a special tip in front of the confirm question.
        if (AppConfig.getFlag() == 8659) {
            message += getString(R.string.trade_newstock_special_tip);
        }
        message += "确认是否申购?";

        // Flag 8621 shows a notice first. Only its continue button leads to the confirm dialog,
        // which then uses the plain question without any flag tip.
        if (AppConfig.getFlag() == 8621) {
            promptTrade("特别提示",
                    "1、请于T+2日（T日是指新股申购日，下同）及时查询中签结果。\n"
                            + "2、如果您中签，请您依据中签结果履行资金交收义务，确保您的账户在T+2日16：00有足够的新股认购资金。"
                            + "新股认购资金不足的，不足部分视为放弃认购，由此产生 的后果及相关法律责任，由您自行承担。"
                            + "根据新股申购规定，如果您连续12个月内累计出现3次中签但未足额缴纳款的情形时，6个月内不得参与网上新股申购。\n"
                            + "3、如果您在同一日中签多只新股，您可于T+2日16:00前自行设置缴款顺序。\n"
                            + "若T+2日16：00，您的资金不足够缴付新股认购款总额，我公司将按照您设置的缴款顺序进行多只中签新股扣款；"
                            + "若您于T+2日16:00前未自行设置缴款顺序，我公司 将按照中签新股待缴款金额从小到大的顺序依次扣款，不足部分视为放弃认购，"
                            + "由此产生的后果及相关法律责任，由您自行承担。",
                    "继续申购", "取消申购", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    showConfirm(dialog.getTableList(), "确认是否申购?", checkedList);
                }
            }, null, null);
            return;
        }
        showConfirm(dialog.getTableList(), message, checkedList);
    }

    /**
     * Confirming takes one of three paths. With the new appropriateness flow and flag 8650, the
     * flow starts without a stock code and pendingList is kept for onResult. With flag 8654, the
     * flow is reset and started for the first checked row. Otherwise the order is sent at once
     * with no signature.
     */
    private void showConfirm(ArrayList<String[]> list, String message, final List<StockBatchEntrust> checkedList) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("批量申购信息确认");
        dialog.setListData(list);
        dialog.setContentText(message);
        dialog.setConfirmButton("申购", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                if (AppConfig.isNewAppropriateness() && AppConfig.getFlag() == 8650) {
                    // 走新版适当性，完成后回调 onResult
                    pendingList = checkedList;
                    AppropriatenessFlow.getInstance().start(getActivity(),
                            NewStockBatchScreen.this, "", null, null, "30", "1", "0");
                } else if (AppConfig.isNewAppropriateness() && AppConfig.getFlag() == 8654) {
                    AppropriatenessFlow.getInstance().reset();
                    pendingList = checkedList;
                    // Only the first checked row's code and account type are given to the flow,
                    // even for a multi-row order.
                    StockBatchEntrust bt = pendingList.get(0);
                    AppropriatenessFlow.getInstance().start(getActivity(),
                            NewStockBatchScreen.this, bt.getCode(), bt.getAccountType(),
                            TradeUtils.getAccountByMarket(bt.getAccountType()),
                            "30", "1", "0");
                } else {
                    submitBatch(checkedList, null);
                }
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.setCancelable(false);
        dialog.showIn(getActivity());
    }

    /**
     * Maps the touch x to a character index as if all characters were equally wide: (x - left
     * padding) / text width * length, clamped to 0..length. For example, x = 40 with padding 10,
     * width 60 and 4 characters gives 30 / 60 * 4 = 2.
     */
    public void setCursorAt(float x, EditText editText) {
        if (editText.getText() == null || editText.getText().toString().equals("")) return;
        int textWidth = DrawUtils.getTextWidthFloat(editText.getText().toString(), editText.getTextSize());
        int pressIndex = (int) ((x - editText.getPaddingLeft()) / textWidth * editText.getText().toString().length());
        editText.setSelection(pressIndex > editText.getText().toString().length()
                ? editText.getText().toString().length() : Math.max(0, pressIndex));
    }

    /**
     * Reads the info string from the first element of the xgsg array, under data, in the first
     * element of the TIP_JSON preference array. It returns an empty string if the preference is
     * empty or any step of that path fails.
     */
    private String getXgsgInfo() {
        String tip = AppPreferences.getInstance(getActivity()).getString("TIP_JSON");
        if (TextUtils.isEmpty(tip)) return "";
        String data = "";
        try {
            JSONArray array = new JSONArray(tip);
            JSONObject object = array.getJSONObject(0);
            object = object.getJSONObject("data");
            JSONArray array1 = object.getJSONArray("xgsg");
            object = array1.getJSONObject(0);
            data = object.getString("info");
        } catch (Exception e) {
            Functions.logException(e);
        }
        return data;
    }

    @Override
    public void onError(String reason) {
        if (reason != null) showMessage(reason);
    }

    @Override
    public void onResult(String signature) {
        // 新版适当性完成后执行申购
        submitBatch(pendingList, signature);
    }

    /** 真正下单 */
    private void submitBatch(List<StockBatchEntrust> checkedList, String answerSignature) {
        // The order function code depends on tradeType the same way as the queries: 18402 when it
        // is 1, 18400 otherwise.
        String packetCode = TradeUtils.tradeType == 1 ? "18402" : "18400";
        // stockFlag becomes 1 when any account entry whose first column equals tradeType has
        // TradeConstants.cdrFlag in its second column. It chooses which holder code goes into
        // field 1019.
        int stockFlag = 0;
        if (UserSession.tradeAccounts != null) {
            for (int i = 0; i < UserSession.tradeAccounts.length; i++) {
                if (UserSession.tradeAccounts[i][0].equals("" + TradeUtils.tradeType)) {
                    UserSession.getInstance();
                    if (UserSession.tradeAccounts[i][1].equals(TradeConstants.cdrFlag)) {
                        stockFlag = 1;
                    }
                }
            }
        }
        TradePacket packet = TradeUtils.createPacket(packetCode);
        // One record per checked row, in checked order, which is the order the reply is matched
        // against checkedIndexes.
        packet.setRecordCount(checkedList.size());
        for (int i = 0; i < checkedList.size(); i++) {
            // The account type is reread from the saved list packet by the row's original index
            // rather than taken from the entrust.
            String accountType = queryPacket.getValueAt(checkedList.get(i).getIndex(), "1021");
            String stockHolder = (stockFlag != 0) ? TradeUtils.getAltHolderCode(accountType)
                    : TradeUtils.getAccountByMarket(accountType);
            packet.beginRecord(i);
            packet.putField("1021", accountType);
            packet.putField("1019", stockHolder);
            packet.putField("1036", checkedList.get(i).getCode());
            packet.putField("1041", checkedList.get(i).getPrice());
            packet.putField("1040", checkedList.get(i).getNum());
            packet.putField("2315", "4");
            // 新版适当性回传的结果
            if (AppConfig.isNewAppropriateness() && AppConfig.getFlag() == 8650) {
                // Only flag 8650 adds the signature from onResult. On the other paths nothing is
                // written to field 6225.
                packet.putField("6225", answerSignature);
            }
            packet.endRecord(i);
        }
        packet.finishRecords(checkedList.size());
        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(packet.toBytes())};
        // Stored so handleResponse and handleTimeout can tell the order reply apart from the
        // queries.
        submitRequest = new TradeRequest(packets);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }

    /**
     * The result dialog is not cancelable. Confirming it goes on to showCdrTip with the same order
     * reply packet.
     */
    private void showResult(SpannableStringBuilder result, final TradePacket packet) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("申购结果");
        dialog.setContentSpan(result);
        dialog.setCancelable(false);
        dialog.setConfirmButton("好的", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                showCdrTip(packet);
            }
        });
        dialog.showIn(getActivity());
    }

    /**
     * Holds the last field 6274 value read by showCdrTip's loop, and is read later by that
     * dialog's confirm listener.
     */
    private String cdrCode = null;

    /**
     * Does nothing unless AppConfig.isSupportTradeCdr() is true. It scans the records for the
     * first 6274 value equal to 251240 or 251241, each with its own tip, and shows no dialog if
     * neither appears. Because the loop breaks on a match, cdrCode keeps that code for the confirm
     * button, which passes it to TradeUtils.openCdrUrl.
     */
    private void showCdrTip(final TradePacket packet) {
        if (!AppConfig.isSupportTradeCdr()) {
            return;
        }
        cdrCode = null;
        String tip = null;
        for (int i = 0; i < packet.getRecordCount(); i++) {
            cdrCode = packet.getValueAt(i, "6274");
            if ("251240".equals(cdrCode)) {
                tip = getResources().getString(R.string.trade_cdr_sign_depository_voucher_tip);
                break;
            } else if ("251241".equals(cdrCode)) {
                tip = getResources().getString(R.string.trade_cdr_sign_innovate_stock_tip);
                break;
            }
        }
        if (!TextUtils.isEmpty(tip)) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setContentText(tip);
            dialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    if (!TextUtils.isEmpty(cdrCode)) {
                        TradeUtils.openCdrUrl(cdrCode, getActivity());
                    }
                }
            });
            dialog.showIn(getActivity());
        }
    }
}

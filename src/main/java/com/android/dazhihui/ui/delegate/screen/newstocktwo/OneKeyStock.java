/*
 * Shows the new-stock subscriptions the account may make, lets the user tick some, and submits the
 * ticked ones as one multi-row trade packet. A refresh first queries the subscription quota. That
 * reply always triggers the list query, whose rows become StockBatchEntrust items in entrustList,
 * all ticked at first. lastQueryResult keeps the list response so the submit step can read each
 * row's field 1021 by the item's index. Confirming the send stores the sent subset in
 * submittedList, and result rows are matched to it by position and shown in a coloured dialog.
 * Replies are told apart by comparing the request object against the stored request fields.
 */
package com.android.dazhihui.ui.delegate.screen.newstocktwo;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.model.StockBatchEntrust;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A trade tab whose quota, list and submit requests all report back through handleResponse.
 */
public class OneKeyStock extends TradeTabViewBaseFragment implements View.OnClickListener {

    private TextView shValueView, szValueView, buyHelpView, checkView;
    private ImageView questionIcon;
    private ListView stockList;
    private Button sendButton;
    private LinearLayout emptyLayout;
    /**
     * The last successful list response. Items address it by their stored row index, so it must be
     * the same response entrustList was built from.
     */
    private TradePacket lastQueryResult;
    /**
     * The quota line built from the quota reply. It is put at the head of the submit result
     * dialog, so it stays null until a quota reply succeeds.
     */
    private String quotaText;
    /**
     * Request objects are kept so handleResponse can match replies by identity. Each new send
     * replaces the stored object, so a reply to an earlier request of the same kind no longer
     * matches any branch.
     */
    TradeRequest quotaRequest;
    private TradeRequest listRequest, submitRequest;
    /**
     * Created on the first non-empty list reply; until then the ListView has no adapter.
     */
    OneKeyStockAdapter adapter;
    /**
     * Replaced on every successful list reply. The adapter reads this field directly rather than
     * holding its own copy.
     */
    ArrayList<StockBatchEntrust> entrustList;
    /**
     * The exact subset sent in the last batch, in send order. The submit reply's rows are mapped
     * onto it by position.
     */
    private List<StockBatchEntrust> submittedList;

    /**
     * Starts the chain: the quota query first, then the list query from its reply.
     */
    @Override
    public void refresh() {
        requestQuota();
    }

    private void bindClickListeners(){
        buyHelpView.setOnClickListener(this);
        questionIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        checkView.setOnClickListener(this);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        restoreState(getArguments());
		View view = inflater.inflate(
				R.layout.trade_new_stock_onekey, null);
		
        // Views must be bound before bindClickListeners runs, since it dereferences each view
        // field.
        initViews(view);
        bindClickListeners();
		super.afterCreateView();
		
		return view;
	}

    private void restoreState(Bundle b){
        
    }

	private void initViews(View view) {

		shValueView = (TextView) view.findViewById(R.id.shStockValue);
        szValueView = (TextView) view.findViewById(R.id.szStockValue);
		stockList = (ListView) view.findViewById(R.id.listview);
        sendButton = (Button) view.findViewById(R.id.sendEntrust);
		buyHelpView = (TextView) view.findViewById(R.id.buyHelp);
		questionIcon = (ImageView) view.findViewById(R.id.question);
		emptyLayout = (LinearLayout) view.findViewById(R.id.linear_no);
        checkView = (TextView) view.findViewById(R.id.check);
	}

	/**
	 * Runs when the send button is tapped. It collects the ticked items in list order and builds
	 * one line per item: name, code and avanum separated by four spaces. With no list or nothing
	 * ticked it returns without a dialog.
	 */
	void onHidden(){
		if (entrustList==null||entrustList.size()<=0){return;}
		List<StockBatchEntrust> checkEntrustList = new ArrayList<StockBatchEntrust>();
		for (int i=0; i<entrustList.size(); i++){
			if (entrustList.get(i).ischecked()){
				checkEntrustList.add(entrustList.get(i));
			}
		}
		if (checkEntrustList==null||checkEntrustList.size()==0){
			return;
		}

		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < checkEntrustList.size(); i++) {
			StockBatchEntrust stockBatchEntrust = checkEntrustList.get(i);
			list.add(stockBatchEntrust.getName()+"    "+stockBatchEntrust.getCode()+"    "+
                    stockBatchEntrust.getAvanum());
		}

		StringBuffer sb = new StringBuffer();
		for (String string : list) {
			sb.append(string+"\n");
		}
		// The item lines end with a blank line before the closing question.
		String msg = sb.append("\n确认是否申购?").toString();
        showConfirmDialog(msg, checkEntrustList);
	}

    /**
     * The final parameter shadows the field, so the confirm callback sends exactly the ticked
     * subset passed here. Cancel does nothing, and the dialog cannot be dismissed any other way.
     */
    private void showConfirmDialog(String msg, final List<StockBatchEntrust> entrustList) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("批量申购信息确认");
        dialog.setContentText(msg);
        dialog.setConfirmButton("申购", new ConfirmDialog.ConfirmListener() {
			@Override
			public void onListener() {
               sendBatchEntrust(entrustList);
			}
		});
        dialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
        
        	@Override
	        public void onListener() {
        	}
        });

        dialog.setCancelable(false);
        dialog.showIn(getActivity());
    }

    /**
     * Builds one packet with a row per item. The function id depends on TradeUtils.tradeType: 1
     * picks one id and any other value picks the other.
     */
    private void sendBatchEntrust(List<StockBatchEntrust> list) {
		String functionId = TradeUtils.tradeType == 1 ? "18402"
				: "18400";
		TradePacket trRequest = TradeUtils.createPacket(functionId);
		trRequest.beginRows(list.size());
		for (int i = 0; i < list.size(); i++) {
			// The account type comes from lastQueryResult at the item's original row index, not
			// from the item's own stored account type.
			String accountType = lastQueryResult.getString(list.get(i).getIndex(), "1021");
			// beginRow/endRow wrap each row, and beginRows/endRows take the same count, so the
			// batch length must match list.size().
			trRequest.beginRow(i);
			// Each row sends account type, the account looked up for that type, code, price and
			// avanum as the quantity. Field 2315 is fixed at "4", the same value the list query
			// sends.
			trRequest.putRowString("1021", accountType)
			.putRowString("1019", TradeUtils.getAccountByMarket(accountType))
			.putRowString("1036", list.get(i).getCode())
			.putRowString("1041", list.get(i).getPrice())
			.putRowString("1040", list.get(i).getAvanum())
			.putRowString("2315", "4");
			trRequest.endRow(i);
		}
		trRequest.endRows(list.size());
		// A batch is serialised with getTableBytes, while the single-packet queries use getData.
		CryptoPacket[] pids = {new CryptoPacket(trRequest.getTableBytes())};
		// Set before sending so the reply can be mapped back to these items.
		submittedList = list;
		submitRequest = new TradeRequest(pids);
		registRequestListener(submitRequest);
		sendRequest(submitRequest, true);
	}

	 // 查询申购额度
    private void requestQuota() {
        // 先查申购额度，再查可申购列表
        String functionId = TradeUtils.tradeType == 1 ? "12558" : "12556";
        // The packet carries nothing beyond its function id.
        TradePacket trRequest = TradeUtils.createPacket(functionId);
        CryptoPacket[] pids = {new CryptoPacket(trRequest.getData())};
        quotaRequest = new TradeRequest(pids);
        registRequestListener(quotaRequest);
        sendRequest(quotaRequest, true);
    }

    //请求可申购列表
    private void requestStockList() {
        // When not logged in nothing is sent, and the current list stays as it was.
        if (TradeUtils.isLoggedIn()) {
            String functionId = TradeUtils.tradeType == 1 ?
                    "12938" : "12924";
            // Every filter field is sent empty except 2315.
            TradePacket trRequest = TradeUtils.createPacket(functionId)
                    .put("1036", "")
                    .put("1022", "")
                    .put("1023", "")
                    .put("1206", "")
                    .put("1277", "")
                    .put("2315", "4")
                    .put("1972", "");
            CryptoPacket[] pids = {new CryptoPacket(trRequest.getData())};
            listRequest = new TradeRequest(pids);
            registRequestListener(listRequest);
            sendRequest(listRequest, true);

        }
    }

    /**
     * Unticks every item after a submit reply and redraws. It relies on entrustList and adapter
     * existing, which holds once a non-empty list has been shown.
     */
    private void clearCheckedStates(){
        for (int i=0; i<entrustList.size(); i++){
            entrustList.get(i).setIschecked(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Takes spans so the per-stock colours survive. The OK button has no action beyond closing.
     */
    private void showResultDialog(SpannableStringBuilder resultSpan) {
        ConfirmDialog sdialog = new ConfirmDialog();
        sdialog.setTitle("申购结果");
        sdialog.setContentSpan(resultSpan);
        sdialog.setCancelable(false);
        sdialog.setConfirmButton("好的", null);
        sdialog.showIn(getActivity());
    }

    // 比较字符串数字大小，返回较小的数字串
    public String pickSmaller(String X, String Y) {
        // Returns null if either input is null or empty, or if either fails to parse. On a tie it
        // returns X. Example: X "3000" and Y "1500.0" gives "1500.0", the original string of the
        // smaller value.
        if (X == null || X.equals("") || Y == null || Y.equals("")) {
            return null;
        }
        String tmp = X;
        try {
            double dx = Double.parseDouble(X);
            double dy = Double.parseDouble(Y);
            if (dx > dy)
                tmp = Y;
        } catch (Exception e) {
            tmp = null;
        }
        return tmp;
    }

    /**
     * Runs the base handler first, then parses the reply payload into a TradePacket and dispatches
     * by which stored request it belongs to.
     */
    @Override
    public void handleResponse(NetRequest aRequest, NetResponse aResponse) {
        super.handleResponse(aRequest, aResponse);
        if (aResponse == null) return;
        TradeResponse2 tRs = (TradeResponse2) aResponse;
        TradePacket response = TradePacket.parse(tRs.getPacket().getPayload());
        if (aRequest == listRequest){
            if (response.isOk()){
                int count = response.getRowCount();
                // The list and lastQueryResult are replaced even when count is 0, and the adapter
                // is notified in that case too.
                entrustList = new ArrayList<StockBatchEntrust>();
                lastQueryResult = response;
                // With zero rows the empty layout shows. The adapter, if any, redraws to the new
                // empty list; if none exists yet, nothing is attached.
                if (count==0){
                	emptyLayout.setVisibility(View.VISIBLE);
                	if (adapter != null) {
                	    adapter.notifyDataSetChanged();
                	}
                }else {
                	emptyLayout.setVisibility(View.GONE);
                    lastQueryResult = response;
                    for (int i = 0; i < count; i++) {
                        StockBatchEntrust entrust = new StockBatchEntrust();
                        // The row index lets sendBatchEntrust reach this row in lastQueryResult
                        // later.
                        entrust.setIndex(i);
                        String stockName = response.getString(i, "1037");
                        entrust.setName(stockName == null ? "" : stockName.trim());
                        String stockCode = response.getString(i, "1036");
                        entrust.setCode(stockCode == null ? "" : stockCode.trim());
                        String stockPrice = response.getString(i, "1116");
                        entrust.setPrice(stockPrice == null ? "" : stockPrice.trim());
                        String stAccount = response.getString(i, "1021");
                        entrust.setAccountType(stAccount == null ? "" : stAccount.trim());
                        String maxAmount = response.getString(i, "2323");
                        // A missing 2323 or 6138 defaults to "0". The smaller of the two becomes
                        // avanum, and a parse failure inside pickSmaller also ends as "0".
                        // Example: 2323 "5000" and 6138 "2000" gives avanum "2000".
                        maxAmount = maxAmount == null ? "0" : maxAmount.trim();
                        String maxKeyAmount = response.getString(i, "6138");
                        maxKeyAmount = maxKeyAmount == null ? "0" : maxKeyAmount.trim();
                        //单只新股最大可申购值
                        maxKeyAmount = pickSmaller(maxAmount, maxKeyAmount);
                        maxKeyAmount = maxKeyAmount == null ? "0" : maxKeyAmount;
                        entrust.setAvanum(maxKeyAmount);
                        // The quantity shown starts equal to the maximum.
                        entrust.setNum(entrust.getAvanum());
                        entrustList.add(entrust);
                    }
                    // The first non-empty list creates and attaches the adapter. Later lists
                    // redraw the existing one and scroll back to the top.
                    if (adapter == null) {
                        adapter = new OneKeyStockAdapter(OneKeyStock.this);
                        stockList.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                        stockList.scrollTo(0, 0);
                    }
                    // Every newly loaded item starts ticked.
                    checkAll(entrustList);
                }
            }else {
            	// On failure the server message shows in a centred toast, and the previous list is
            	// kept.
            	Toast toast = Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        } else if (aRequest == submitRequest) {
        	// The quota line heads the result text. Span offsets below are measured against this
        	// growing string.
        	String status = "您当前申购额度为：" + quotaText + "\n";
            SpannableStringBuilder resultSpan = null;
            if (response.isOk()) {
                int count = response.getRowCount();
                // A successful reply with zero rows shows no dialog and leaves the ticks as they
                // are.
                if (count != 0) {
                    resultSpan = new SpannableStringBuilder(status);
                    for (int i = 0; i < count; i++) {
                        // Result rows are mapped by position onto the submitted subset, in the
                        // order it was sent.
                        String stockCode = submittedList.get(i).getCode();
                        String stockName = submittedList.get(i).getName();
                        String resultV = response.getString(i, "6146");
                        String reasonV = response.getString(i, "6147");
                        // Field 6146 "0" appends a failure with the 6147 reason in red. "1"
                        // appends a success with 6147 as the entrust number in green. Other values
                        // add nothing. Each span runs from the current status length over the new
                        // text, so status must grow by the same text to keep offsets aligned with
                        // resultSpan.
                        if (resultV.equals("0")) {
                        	String text = stockName + "(" + stockCode + ") 申购失败\n原因：" + reasonV;
                        	resultSpan.append(text);
                        	resultSpan.setSpan(new ForegroundColorSpan(0xFFFF0000), status.length(), status.length() + text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        	status += text;
                        } else if (resultV.equals("1")) {
                        	String text = stockName + "(" + stockCode + ") 申购成功\n委托编号：" + reasonV + "\n";
                        	resultSpan.append(text);
                        	resultSpan.setSpan(new ForegroundColorSpan(0xFF00FF00), status.length(), status.length() + text.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        	status += text;
                        }
                    }
                    clearCheckedStates();
                    showResultDialog(resultSpan);
                }
            } else {
            	// The server message is appended after the quota line and coloured red from its
            	// first occurrence in status.
            	String errorStr = response.getMessage();
            	status += errorStr;
            	int index = status.indexOf(errorStr);
            	resultSpan = new SpannableStringBuilder(status);
            	resultSpan.setSpan(new ForegroundColorSpan(0xFFFF0000), index, index + errorStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            	showResultDialog(resultSpan);
            }
        } else if (aRequest == quotaRequest) {
        	// The list query is sent before the quota result is checked, so the list loads even
        	// when the quota query fails.
        	requestStockList();

            if (!response.isOk()) {
                Toast toast = Toast.makeText(getActivity(), response.getMessage(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else { // 申购额度查询

                int count = response.getRowCount();

                String shKey = "";
                String szKey = "";

                // A row whose trimmed 1021 is "3" sets shKey and one that is "2" sets szKey, both
                // from trimmed field 1060. Other rows are ignored, and a later matching row
                // overwrites an earlier one.
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        String StockTrdeAccount = response.getString(i, "1021");
                        if (!TextUtils.isEmpty(StockTrdeAccount)) {
                            StockTrdeAccount = StockTrdeAccount.trim();
                        }
                        String maxKey = "";
                        if (StockTrdeAccount.equals("3")) {
                            maxKey = response.getString(i, "1060");
                            if (!TextUtils.isEmpty(maxKey)) {
                                maxKey = maxKey.trim();
                            }
                            shKey = maxKey;
                        } else if (StockTrdeAccount.equals("2")){
                            maxKey = response.getString(i, "1060");
                            if (!TextUtils.isEmpty(maxKey)) {
                                maxKey = maxKey.trim();
                            }
                            szKey = maxKey;
                        }
                    }
                }
                // An empty value shows as "-" in both views and in quotaText.
                shValueView.setText(TextUtils.isEmpty(shKey) ? "-" : shKey);
                szValueView.setText(TextUtils.isEmpty(szKey) ? "-" : szKey);
                quotaText = getResources().getString(R.string.new_stock_apply_max_hint, TextUtils.isEmpty(shKey) ? "-" : shKey, TextUtils.isEmpty(szKey) ? "-" : szKey);
            }
        }
    }
    
    /**
     * Only sets the flags; callers redraw themselves.
     */
    private void checkAll(List<StockBatchEntrust> entrustList) {
        if (entrustList == null || entrustList.size() == 0) {
            return;
        }
        for (int i = 0; i < entrustList.size(); i++) {
            entrustList.get(i).setIschecked(true);
        }
    }

    /**
     * buyHelp and check open the same browser page with the same title. question shows a fixed
     * explanation of the quota. sendEntrust goes to the confirm flow.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        Bundle bundle = null;
        int id = v.getId();
        if (id == R.id.buyHelp) {
            bundle = new Bundle();
            intent = new Intent();
            String str = "http://mnews.example/wap/news/xgfx/ns/ns_sg.html?kjsg=1";
            bundle.putString("nexturl", str);
            bundle.putString("names", getResources().getString(R.string.new_stock_analyse));
            intent.putExtras(bundle);
            intent.setClass(getActivity(), BrowserActivity.class);
            startActivity(intent);
        } else if (id == R.id.question){
            ConfirmDialog dg = new ConfirmDialog();
            dg.setContentText("申购额度由您同一个身份证名下的账户在申购前第22个交易日至申购前第2个交易日的平均持仓市值计算所得:\n1万元市值=沪市一个申购单位=深市2个申购单位=1000股");
            dg.setConfirmButton("确定", null);
            dg.showIn(getActivity());
        }else if (id == R.id.sendEntrust){
            onHidden();
        }else if (id == R.id.check){
            bundle = new Bundle();
            intent = new Intent();
            String str = "http://mnews.example/wap/news/xgfx/ns/ns_sg.html?kjsg=1";
            bundle.putString("nexturl", str);
            bundle.putString("names", getResources().getString(R.string.new_stock_analyse));
            intent.putExtras(bundle);
            intent.setClass(getActivity(), BrowserActivity.class);
            startActivity(intent);
        }
    }
    

    /** The rows of entrustList, read live, each with its check box. */
    static class OneKeyStockAdapter extends BaseAdapter {
        /**
         * Reads fragment.entrustList on every call, so replacing that list and notifying is enough
         * to show new data.
         */
        private final OneKeyStock fragment;

        OneKeyStockAdapter(OneKeyStock fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            // Before the first list reply the list is null, which counts as zero rows.
            return fragment.entrustList == null ? 0 : fragment.entrustList.size();
        }

        @Override
        public Object getItem(int position) {
            return fragment.entrustList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.onekey_item, parent, false);
            }
            final StockBatchEntrust entrust = fragment.entrustList.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(entrust.getName());
            ((TextView) convertView.findViewById(R.id.tv_code)).setText(entrust.getCode());
            ((TextView) convertView.findViewById(R.id.tv_price)).setText(entrust.getPrice());
            ((TextView) convertView.findViewById(R.id.tv_avanum)).setText(entrust.getAvanum());
            ((TextView) convertView.findViewById(R.id.et_num)).setText(entrust.getNum());
            final CheckBox check = (CheckBox) convertView.findViewById(R.id.checkItem);
            // A fresh listener is bound on each call so that a recycled box writes to the item now
            // shown, not the one it was first built for.
            check.setOnClickListener(null);
            check.setChecked(entrust.ischecked());
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the box state into the item; the send flow reads these flags to pick
                    // what to submit.
                    entrust.setIschecked(check.isChecked());
                }
            });
            return convertView;
        }
    }
}

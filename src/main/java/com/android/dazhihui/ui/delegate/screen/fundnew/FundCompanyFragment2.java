/*
 * Shows a pull-to-load list of fund companies and opens an account-opening screen for the tapped
 * one. loadCompanies picks one of two trade requests by a config flag. handleResponse records
 * every returned company in FundHistory, keeps only type-0 rows (and, when the xjb argument is
 * set, only code 98), and replaces the adapter's list. onCreateView must bind views, then set up
 * the list listeners, then load data, because each step uses fields that the previous one fills.
 * Timeouts, network errors and every response end the pull-to-refresh spinner.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.LazyFragment;
import com.android.dazhihui.ui.delegate.screen.fundnew.history.FundHistory;
import com.android.dazhihui.ui.widget.refreshView.DzhRefreshListView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class FundCompanyFragment2 extends LazyFragment {

    private View rootView;

    private DzhRefreshListView refreshListView;
    private ListView listView;
    private ImageView emptyImage;

    private LayoutInflater inflater;
    private CompanyAdapter adapter;

    /**
     * Backing list for CompanyAdapter; it is only ever replaced as a whole, never appended to.
     */
    private List<CompanyInfo> companies = new ArrayList<>();

    private TradeRequest companyRequest, fundRequest;

    public int pageSize = 20;
    protected int totalCount = 0;
    /**
     * Starts at 20, the size of the first page, and is compared with totalCount to decide whether
     * another pull triggers a load.
     */
    int loadedCount = 20;
    private int lastStart;
    /**
     * Fund code passed in the arguments under str6225; it is forwarded to the next screen when not
     * empty.
     */
    private String fundCode;

    private void initData() {
        // CompanyAdapter.getView inflates rows with this inflater, so the adapter must not draw
        // before this runs.
        inflater = LayoutInflater.from(getActivity());
        adapter = new CompanyAdapter();
        // listView is assigned in tryLoad, which onCreateView calls before this method.
        listView.setAdapter(adapter);
        Bundle bundle = getArguments();
        if (bundle!=null){
            fundCode = bundle.getString("str6225", "");
        }
        // The first load is not a refresh, so the reply does not scroll the list to the top.
        loadCompanies(false);
    }

    private void tryLoad(){
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        // Only pulling from the bottom triggers a load, which makes this a load-more gesture.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            // 上拉加载下一页 //
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Paging only tracks counts; the request itself sends no start or size, so each
                // page reloads the full list, which replaces the current rows. After the first page of 20,
                // each pull adds 10 to loadedCount (20, 30, 40...) until it reaches totalCount.
                if (loadedCount < totalCount){
                    pageSize = 10;
                    lastStart = loadedCount;
                    loadedCount += pageSize;
                    loadCompanies(false);
                }else {
                    // 这里对PullRefreshListView重置//
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView.onRefreshComplete(true);
                        }
                    }, 100);
                }
            }
        });

        listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is one past the index in companies, so list row 1 opens
                // companies.get(0).
                CompanyInfo company = companies.get(position-1);
                Bundle bundle = new Bundle();
                bundle.putString("cid", Functions.nonNull(company.companyCode));
                bundle.putString("cname", Functions.nonNull(company.companyName));
                // Companies from this list are always opened with type 0, matching the only type
                // that filterByType keeps.
                bundle.putString("ctype", "0");
                if (!TextUtils.isEmpty(fundCode)){
                    bundle.putString("str6225", fundCode);
                }
                Intent intent = new Intent(getActivity(), FundOpenFormNew.class);
                intent.putExtras(bundle);
                // Started for a result on the activity, so the result is delivered to the
                // activity, not to this fragment.
                getActivity().startActivityForResult(intent, 0);
            }
        });
    }

    public void loadCompanies(boolean isFrush){
        // A config flag picks the newer request 12898 or the older 11924; both replies go through
        // handleResponse.
        if(AppConfig.isSupportFundNewInterface()){
            requestCompanyListV2(isFrush);
        }else{
            requestCompanyListV1(isFrush);
        }
    }

    public void requestCompanyListV1(boolean isFrush) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("11924");
        tradePacket.put("1011", "");
        // Only for flag value 8651 does the V1 request send extra fields, and 1011 is then
        // overwritten from empty to 0.
        if (AppConfig.getFlag() == 8651) {
            tradePacket.put("1011", "0");
            tradePacket.put("1206", "0");
            tradePacket.put("1277", "");
        }
        CryptoPacket packet = new CryptoPacket(tradePacket.build());
        CryptoPacket[] pkt = {packet};
        companyRequest = new TradeRequest(pkt);
        // The tag carries the refresh flag to handleResponse, which casts it back to Boolean; it
        // is set on every request, so that cast always finds a value.
        companyRequest.setTag(isFrush);
        registRequestListener(companyRequest);
        sendRequest(companyRequest, true);
    }

    public void requestCompanyListV2(boolean isFrush) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("12898");
        tradePacket.put("1011", "1");
        tradePacket.put("2315", "2");
        CryptoPacket packet = new CryptoPacket(tradePacket.build());
        CryptoPacket[] pkt = {packet};
        // V2 requests are kept in their own field, and handleResponse accepts a reply matching
        // either field.
        fundRequest = new TradeRequest(pkt);
        fundRequest.setTag(isFrush);
        registRequestListener(fundRequest);
        sendRequest(fundRequest, true);
    }


    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // The spinner is stopped first so that it ends even when the response is null or the reply
        // fails.
        refreshListView.onRefreshComplete(true);
        if (response == null) {
            return;
        }
        // The V1 (11924) and V2 (12898) replies carry the same company fields.
        if (request==companyRequest || request==fundRequest){
            CryptoPacket pack = ((TradeResponse2) response).getTradePack();
            // If checkConnected rejects the packet, the list is left as it was.
            if (!CryptoPacket.checkConnected(pack, getActivity())) {
                return;
            }
            TradePacket tradePacket = TradePacket.parse(pack.getPayload());
            if (!tradePacket.isSuccess()) {
                showToast(tradePacket.getMessage());
                // A failed reply hides the list entirely after the message is shown.
                refreshListView.setVisibility(View.GONE);
                return;
            }
            int rows = tradePacket.getRowCount();
            // History is updated for every returned row before any filtering, so companies of all
            // types are recorded; each keeps its existing selected state, written as 1 or 0.
            for (int i=0; i<rows; i++){
                String companyName = Functions.nonNull(tradePacket.getValue(i, "1089")).trim();
                String companyId = Functions.nonNull(tradePacket.getValue(i, "1115")).trim();
                String companyType = Functions.nonNull(tradePacket.getValue(i, "1944")).trim();
                FundHistory.setRecord(companyName, companyId, companyType, FundHistory.isRecordSelected(companyName, companyId) ? "1" : "0");

            }
            // Filtering rewrites the rows of the same packet, so the row count is read again
            // afterwards; for example, rows of types 0, 1, 0 leave two rows.
            tradePacket = filterByType(tradePacket, 0);
            //小结宝产品处理
            if (getArguments()!=null){
                boolean isXjb = getArguments().getBoolean("xjb", false);
                if (isXjb){
                    tradePacket = filterXjb(tradePacket);
                }
            }
            rows = tradePacket.getRowCount();
            // totalCount comes from field 1289 of the reply, not from the filtered row count, so
            // paging compares loadedCount with the server's figure.
            totalCount = tradePacket.getInt("1289");
            // With no rows left, the empty image replaces the list.
            if (rows==0){
                emptyImage.setVisibility(View.VISIBLE);
                refreshListView.setVisibility(View.GONE);
                return;
            }
            emptyImage.setVisibility(View.GONE);
            refreshListView.setVisibility(View.VISIBLE);
            // This local list shadows the field; it is built fully before the field's contents are
            // swapped.
            List<CompanyInfo> companies = new ArrayList<CompanyInfo>();
            for (int i=0; i<rows; i++){
                CompanyInfo company = new CompanyInfo();
                company.companyName = Functions.nonNull(tradePacket.getValue(i, "1089")).trim();
                company.companyCode = Functions.nonNull(tradePacket.getValue(i, "1115")).trim();

                companies.add(company);
            }
            // The tag set when the request was built says whether this is a refresh: a refresh
            // scrolls to the top. Each response carries the full list, so it replaces the current rows.
            boolean isFrush = (Boolean)request.getTag();
            if (isFrush){
                listView.setSelection(0);
            }
            this.companies.clear();
            if (companies.size()>0){
                this.companies.addAll(companies);
            }
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // Ends the spinner so that a timed-out pull does not keep spinning.
        refreshListView.onRefreshComplete(true);
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        // Ends the spinner so that a failed pull does not keep spinning.
        refreshListView.onRefreshComplete(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fund_company_layout, null);
        // bindViews must come first because tryLoad uses refreshListView, and tryLoad must precede
        // initData because initData sets the adapter on the listView that tryLoad assigns.
        bindViews(rootView);
        tryLoad();
        initData();
        super.onViewReady();
        return rootView;
    }

    @Override
    public void show() {
        // Loads with the refresh flag set, so the reply scrolls the list back to the top.
        loadCompanies(true);
    }
    //移除不需要的基金
    private TradePacket filterByType(TradePacket pack, int type){
        // Keeps only rows whose 1944 field equals type as text, walking backwards so that removals
        // don't shift rows not yet checked. A packet without rows is returned unchanged, and one
        // with no match gets null rows. Example: types 0, 1, 0 with type 0 keep the first and
        // third rows.
        if (pack==null){
            return null;
        }
        if (pack.getRows()==null){
            return pack;
        }
        // Arrays.asList gives a fixed-size list, so the rows are copied into an ArrayList before
        // any are removed.
        List<Hashtable<String, String>> data = Arrays.asList(pack.getRows());
        List<Hashtable<String, String>> fundData = new ArrayList<Hashtable<String, String>>();
        fundData.addAll(data);
        if (fundData.size() > 0) {
            for (int i = fundData.size() - 1; i >= 0; i--) {
                Hashtable<String, String> table = fundData.get(i);
                if (!table.get("1944").equals("" + type)) {
                    fundData.remove(i);
                }
            }
        }
        if (fundData.size() > 0) {
            // Rows are copied back by index, so the kept rows stay in server order.
            Hashtable<String, String>[] mm = new Hashtable[fundData.size()];
            for (int i = fundData.size() - 1; i >= 0; i--) {
                mm[i] = fundData.get(i);
            }
            pack.setRows(mm);
        } else {
            pack.setRows(null);
        }
        return pack;
    }

    private void bindViews(View rootView){
        // Only the outer refresh view and the empty image are bound here; the inner ListView comes
        // from tryLoad.
        refreshListView = (DzhRefreshListView) rootView.findViewById(R.id.listView);
        emptyImage = (ImageView) rootView.findViewById(R.id.norecordIv);
    }

    /**
     * Keeps only rows whose company code 1115 is 98, and rows with no code are kept too. It uses
     * the same copy, remove and write-back steps as filterByType, leaving null rows when nothing
     * is left.
     */
    private TradePacket filterXjb(TradePacket pack){
        if (pack==null){
            return null;
        }
        if (pack.getRows()==null){
            return pack;
        }
        List<Hashtable<String, String>> data = Arrays.asList(pack.getRows());
        List<Hashtable<String, String>> fundData = new ArrayList<Hashtable<String, String>>();
        fundData.addAll(data);
        if (fundData.size() > 0) {
            for (int i = fundData.size() - 1; i >= 0; i--) {
                Hashtable<String, String> table = fundData.get(i);
                String code = table.get("1115");
                if (code!=null&&!code.equals("98")) {
                    fundData.remove(i);
                }
            }
        }
        if (fundData.size() > 0) {
            Hashtable<String, String>[] mm = new Hashtable[fundData.size()];
            for (int i = fundData.size() - 1; i >= 0; i--) {
                mm[i] = fundData.get(i);
            }
            pack.setRows(mm);
        } else {
            pack.setRows(null);
        }
        return pack;
    }

    /**
     * One list row: the trimmed name from field 1089 and the code from field 1115.
     */
    class CompanyInfo{
        String companyName;
        String companyCode;
    }

    /**
     * Caches a row's views in its tag so that recycled rows skip findViewById.
     */
    class ViewHolder{
        TextView nameText, codeText;
        ImageView gotoImage;
    }

    /**
     * Reads the outer companies list directly, so handleResponse must call notifyDataSetChanged
     * after replacing its contents.
     */
    class CompanyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return companies.size();
        }

        @Override
        public Object getItem(int position) {
            return companies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means a new row must be inflated and its holder filled; otherwise
            // the holder stored in the tag is reused.
            if (convertView==null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.fund_company_item, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.codeText = (TextView) convertView.findViewById(R.id.code);
                holder.gotoImage = (ImageView) convertView.findViewById(R.id.img_goto);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Every row gets the same button image; only the two texts change with position.
            holder.gotoImage.setImageResource(R.drawable.button_kaihu);
            CompanyInfo companyInfo = companies.get(position);
            holder.nameText.setText(companyInfo.companyName);
            holder.codeText.setText(companyInfo.companyCode);
            return convertView;
        }


    }
}

/*
 * An activity that shows stored position history for the current account as an expandable list,
 * with every group opened. init binds the views and then calls loadData. loadData reads a settings
 * key from the intent extras and loads two lists from PortfolioDb: name pairs and position
 * records. buildGroups sorts the records and splits them into at most 20 groups keyed by
 * getCurrentPrice, each labelled with that key and, where a pair matches the key, a note. The
 * adapter shows the groups, and loadData attaches it only when at least one group exists.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.PortfolioDb;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PortfolioData;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PortfolioUtil;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PositionRecord;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.TextPair;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

public class ChangePosHisScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {

    private ExpandableListView listView;
    private DzhHeader header;
    private ChangePosAdapter adapter;
    private String accountId;
    private String settingKey;
    /**
     * Percent formatter with at most two fraction digits, so 0.1234 formats as 12.34% in a typical
     * locale; loadData creates it before any row is drawn.
     */
    private NumberFormat percantFormat;

    private class ChangePosAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;
        private ArrayList<PortfolioData> groups = new ArrayList<PortfolioData>();
        /**
         * loadData builds this with null groups and calls setGroups before setAdapter, so the list
         * never queries a null list.
         */
        public ChangePosAdapter(Context context,ArrayList<PortfolioData> groups){
            this.groups = groups;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the given list reference rather than a copy and tells the view to redraw.
         */
        public void setGroups(ArrayList<PortfolioData> groups) {
            this.groups = groups;
            notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getPositions().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * A single holder field shared by group and child rows and overwritten on every call; it
         * is only valid inside the call that set it.
         */
        ViewHolder viewHolder;

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.change_pos_his_item, null);
                viewHolder = new ViewHolder();
                viewHolder.stockName=(TextView) convertView.findViewById(R.id.stockName);
                viewHolder.stockCode=(TextView)convertView.findViewById(R.id.stockCode);
                viewHolder.oldScale=(TextView)convertView.findViewById(R.id.oldScale);
                viewHolder.nowScale=(TextView)convertView.findViewById(R.id.nowScale);
                viewHolder.nowPrice=(TextView)convertView.findViewById(R.id.nowPrice);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PositionRecord positionRecord = (PositionRecord)getChild(groupPosition, childPosition);
            viewHolder.stockName.setText(positionRecord.getStockName());
            viewHolder.stockCode.setText(positionRecord.getStockCode());
            viewHolder.oldScale.setText(percantFormat.format(new BigDecimal(positionRecord.getQuantity()).floatValue()));
            viewHolder.nowScale.setText(percantFormat.format(new BigDecimal(positionRecord.getDate()).floatValue()));
            viewHolder.nowPrice.setText(positionRecord.getCostPrice());
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getPositions().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(R.layout.change_pos_his_item_header, null);
            viewHolder = new ViewHolder();
            viewHolder.timeStr=(TextView)convertView.findViewById(R.id.timeStr);
            viewHolder.changePosTip=(TextView)convertView.findViewById(R.id.changePosTip);
            PortfolioData group = (PortfolioData) getGroup(groupPosition);
            viewHolder.timeStr.setText(group.getAdvisorId());
            if(group.getAccount() != null && !group.getAccount().equals("")) {
                viewHolder.changePosTip.setVisibility(View.VISIBLE);
                String desc = "调仓说明:<font color='#333333'>" + group.getAccount() + "</font>";
                viewHolder.changePosTip.setText(Html.fromHtml(desc));
            } else {
                viewHolder.changePosTip.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        class ViewHolder{
            TextView stockName;
            TextView stockCode;
            TextView oldScale;
            TextView nowScale;
            TextView nowPrice;
            TextView timeStr;
            TextView changePosTip;
        }
    }

    private ArrayList<TextPair> stockNameList;
    private ArrayList<PositionRecord> holdingList;

    private ArrayList<PortfolioData> groupList;

    /**
     * Linear search in which the first pair whose code equals stockCode wins; returns null when
     * the list is null or empty or nothing matches.
     */
    private String lookupStockName(String stockCode) {
        if (stockNameList == null || stockNameList.size() == 0) {
            return null;
        }
        for (TextPair pair : stockNameList) {
            if (pair.getCode().equals(stockCode)) {
                return pair.getName();
            }
        }
        return null;
    }

    // Groups consecutive sorted records by their group key, keeping at most 20 groups.
    private void buildGroups(){
        // Grouping only joins consecutive records, so it depends on this sort; two records with
        // the same key separated by another key would form two groups.
        Collections.sort(holdingList, PortfolioUtil.TIME_COMPARATOR);
        String currentDay = "";
        for (int i = 0; i < holdingList.size(); i++) {
            PositionRecord positionRecord = holdingList.get(i);
            // The group key is getCurrentPrice; lookupStockName also uses it as the code for
            // finding the group's note.
            String day = positionRecord.getCurrentPrice();
            if (!currentDay.equals(day)) {
                // The check runs only when a new key starts, so with 25 distinct keys the loop
                // stops at the 21st key and drops that record and all later ones, keeping the
                // first 20 groups whole.
                if (groupList.size() >= 20) break;
                PortfolioData output = new PortfolioData();
                output.setAdvisorId(day);
                String stockName = lookupStockName(day);
                output.setAccount(stockName);
                output.setPositions(new ArrayList<PositionRecord>());
                groupList.add(output);
                currentDay = day;
            }
            // The last group is either the one just created or the one for the current key, so
            // each record joins its own key's group.
            PortfolioData currentGroup = groupList.get(groupList.size() - 1);
            currentGroup.getPositions().add(holdingList.get(i));
        }
    }

    private void bindViews() {
        header = (DzhHeader) findViewById(R.id.main_header);
        listView = (ExpandableListView) findViewById(R.id.listView);
    }

    private void bindEvents() {

    }

    /**
     * Expects the intent to carry extras, since bundle is used without a null check. groupList
     * must be created before buildGroups, which adds to it.
     */
    private void loadData() {
        header.setup(this, this);
        percantFormat  = NumberFormat.getPercentInstance();
        percantFormat.setMaximumFractionDigits(2);
        adapter = new ChangePosAdapter(this, null);
        Bundle bundle=getIntent().getExtras();
        settingKey=bundle.getString("seting_key");
        TradeManager.getInstance().clearRequestCounts();
        accountId = TradeUtils.getAccount();
        stockNameList=PortfolioDb.getInstance().loadTips(accountId, settingKey );
        holdingList=PortfolioDb.getInstance().loadHistory(accountId, settingKey );
        // With no history the method returns before the adapter is attached, so the list stays
        // empty.
        if(holdingList == null || holdingList.size() == 0) {
            return;
        }
        groupList = new ArrayList<>();
        buildGroups();
        if (groupList.size() == 0) {
            return;
        }
        adapter.setGroups(groupList);
        listView.setAdapter(adapter);
        // Every group is expanded so all records are visible at once, and a null group indicator
        // removes the expand arrow.
        for (int i = 0; i < groupList.size(); i++) {
            listView.expandGroup(i);
        }
        listView.setGroupIndicator(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
    }

    @Override
    public boolean OnChildClick(View v) {
        // Header child views carry an Integer tag; tag 0 closes the screen, and every other tag is
        // ignored but still reported as handled.
        switch (((Integer) v.getTag()).intValue()) {
            case 0:
                finish();
                break;
        }
        return true;
    }


    @Override
    protected void changeLookFace(LookFace lookface) {
        super.changeLookFace(lookface);
        // Only BLACK and WHITE are passed on to the header, and only once it exists; other values
        // reach just the superclass.
        if (lookface != null) {
            switch (lookface) {
                case BLACK:
                    if (header != null) {
                        header.changeLookFace(lookface);
                    }
                    break;
                case WHITE:
                    if (header != null) {
                        header.changeLookFace(lookface);
                    }
                    break;
            }
        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.change_pos_his_screen);
        // bindViews must run before loadData, which uses header and listView.
        bindViews();
        bindEvents();
        loadData();
    }

    @Override
    public void getTitle(DzhHeader dzhHeader) {
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 16424;
        titleConfig.title = "调仓历史";
        titleConfig.listener = this;
    }
}

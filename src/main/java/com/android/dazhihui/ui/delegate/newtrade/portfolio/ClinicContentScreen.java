/*
 * Shows up to three saved sets of stock holdings for the current trade account and sends one
 * chosen set off for diagnosis. init sets the layout, looks up the views, wires the listeners and
 * then loads the data. Each set comes from PortfolioDb under the keys "1", "2" and "3" and is
 * shown through its own HoldingAdapter; the first set is always shown, while the second and third
 * are hidden when empty. The three check boxes allow at most one set to be checked at a time. The
 * send button turns the checked set's PositionDetail rows into HoldingOrder objects and passes
 * them to DiagnoseRequester with the advisor id taken from the launching intent.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.PortfolioDb;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.DiagnoseRequester;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.HoldingOrder;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PositionDetail;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;

public class ClinicContentScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {

    /**
     * Rows of set "1"; the same list is read by firstAdapter and by the send handler.
     */
    private ArrayList<PositionDetail> firstPositions;
    private HoldingAdapter firstAdapter;
    private ArrayList<PositionDetail> secondPositions;
    private HoldingAdapter secondAdapter;
    private ArrayList<PositionDetail> thirdPositions;
    private HoldingAdapter thirdAdapter;
    private DzhHeader header;
    private ScrollView scrollView;
    private LinearLayout secondSet;
    private LinearLayout thirdSet;
    private CheckBox firstCheckBox;
    private CheckBox secondCheckBox;
    private CheckBox thirdCheckBox;
    private Button sendButton;
    private NoScrollListView firstListView;
    private NoScrollListView secondListView;
    private NoScrollListView thirdListView;
    /**
     * Trade account whose saved sets are loaded, read from TradeUtils in loadData.
     */
    private String accountId;
    /**
     * Taken from the intent extras under "advisorId"; stays null when the intent carries no
     * extras, and is passed to commitDiagnose as it is.
     */
    private String advisorId;

    /**
     * Renders each PositionDetail as one investgroup_item2 row showing name, code, cost price,
     * current price, profit rate and position ratio; it keeps the list it is given rather than a
     * copy.
     */
    class HoldingAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<PositionDetail> items;
        private NumberFormat percentFormat;

        public HoldingAdapter(Context context, ArrayList<PositionDetail> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            // The percent format multiplies by 100 and keeps at most two decimals, so a ratio of
            // 0.05 shows as 5%.
            percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(2);
        }

        /**
         * Picks a text color from the sign of a numeric string: above zero gives the red color,
         * exactly zero gives gray, and below zero gives blue.
         */
        private int getChangeColor(String value) {
            float f = Functions.toFloat(value, "0").floatValue();
            if (f > 0) {
                return getResources().getColor(R.color.single_stock_diagosis_red);
            } else if (f == 0) {
                return getResources().getColor(R.color.captial_stock_gray);
            } else {
                return getResources().getColor(R.color.single_stock_diagosis_blue);
            }
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row and its ViewHolder when one is offered, but it looks up all six
         * views again on every call, so the holder fields are reassigned each time.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.investgroup_item2, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView = (TextView) convertView.findViewById(R.id.stockName);
            holder.codeView = (TextView) convertView.findViewById(R.id.stockCode);
            holder.costView = (TextView) convertView.findViewById(R.id.costPrice);
            holder.newPriceView = (TextView) convertView.findViewById(R.id.newPrice);
            holder.profitLossView = (TextView) convertView.findViewById(R.id.profitLoss);
            holder.positionView = (TextView) convertView.findViewById(R.id.pos);
            holder.nameView.setText(Functions.nonNull(items.get(position).getName()));
            holder.codeView.setText(Functions.nonNull(items.get(position).getCode()));
            holder.costView.setText(Functions.nonNull(items.get(position).getCostPrice()));
            holder.newPriceView.setText(Functions.nonNull(items.get(position).getNowPrice()));
            // The profit rate is converted to a percentage only when it is non-empty, because an
            // empty string cannot be parsed by BigDecimal.
            if (!Functions.nonNull(items.get(position).getProfitRate()).equals("")) {
                holder.profitLossView.setText(percentFormat.format(new BigDecimal(Functions.nonNull(items.get(position).getProfitRate()).toString())));
            }
            // The position ratio goes through BigDecimal without the emptiness check used for the
            // profit rate, so it must hold a number.
            holder.positionView.setText(percentFormat.format(new BigDecimal(Functions.nonNull(items.get(position).getPositionRatio()).toString())));
            // The position column, not the profit column, takes its color from the sign of the
            // profit rate; with no profit rate the color is left unchanged.
            if (!(items.get(position).getProfitRate() == null || items.get(position).getProfitRate().equals(""))) {
                holder.positionView.setTextColor(getChangeColor(items.get(position).getProfitRate()));
            }
            return convertView;
        }

        class ViewHolder {
            TextView codeView;
            TextView costView;
            TextView nameView;
            TextView newPriceView;
            TextView positionView;
            TextView profitLossView;

            ViewHolder() {
            }
        }
    }

    /**
     * Only looks up views, so it must run after setContentView and before loadData or
     * bindListeners use these fields.
     */
    private void initViews() {
        header = (DzhHeader) findViewById(R.id.main_header);
        LinearLayout firstSet = (LinearLayout) findViewById(R.id.linear_set1);
        secondSet = (LinearLayout) findViewById(R.id.linear_set2);
        thirdSet = (LinearLayout) findViewById(R.id.linear_set3);
        firstListView = (NoScrollListView) findViewById(R.id.listView1);
        secondListView = (NoScrollListView) findViewById(R.id.listView2);
        thirdListView = (NoScrollListView) findViewById(R.id.listView3);
        firstCheckBox = (CheckBox) findViewById(R.id.checkItem1);
        secondCheckBox = (CheckBox) findViewById(R.id.checkItem2);
        thirdCheckBox = (CheckBox) findViewById(R.id.checkItem3);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        sendButton = (Button) findViewById(R.id.btn_send);
    }

    private void loadData() {
        // This screen serves as both the child-click and title listener for the header.
        header.setup(this, this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            advisorId = extras.getString("advisorId");
        }
        // Resets the shared trade manager's request counts each time this screen loads its data.
        TradeManager.getInstance().clearRequestCounts();
        accountId = TradeUtils.getAccount();
        // Loads one list per saved set key for the current account; the sizes of sets two and
        // three decide below which sections appear.
        firstPositions = PortfolioDb.getInstance().loadSettings(accountId, "1");
        secondPositions = PortfolioDb.getInstance().loadSettings(accountId, "2");
        thirdPositions = PortfolioDb.getInstance().loadSettings(accountId, "3");
        firstAdapter = new HoldingAdapter(this, firstPositions);
        firstListView.setAdapter(firstAdapter);
        // Each list gets the same solid divider color, one pixel high.
        firstListView.setDivider(new ColorDrawable(-1710619));
        firstListView.setDividerHeight(1);
        // The second and third sections are shown only when they hold rows; their adapters are
        // created only in that case, so secondAdapter or thirdAdapter stays null for an empty set.
        if (secondPositions.size() > 0) {
            secondSet.setVisibility(View.VISIBLE);
            secondAdapter = new HoldingAdapter(this, secondPositions);
            secondListView.setAdapter(secondAdapter);
            secondListView.setDivider(new ColorDrawable(-1710619));
            secondListView.setDividerHeight(1);
        } else {
            secondSet.setVisibility(View.GONE);
        }
        if (thirdPositions.size() > 0) {
            thirdSet.setVisibility(View.VISIBLE);
            thirdAdapter = new HoldingAdapter(this, thirdPositions);
            thirdListView.setAdapter(thirdAdapter);
            thirdListView.setDivider(new ColorDrawable(-1710619));
            thirdListView.setDividerHeight(1);
        } else {
            thirdSet.setVisibility(View.GONE);
        }
        // Scrolls back to the top once the lists are filled, so the screen opens at the first set.
        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Makes the three check boxes act like radio buttons: checking one unchecks the other two.
     * When a box is unchecked by code, its own listener fires and disables send, so each handler
     * enables send only after clearing the others. That order is what leaves the button enabled.
     * Unchecking the only checked box disables send.
     */
    private void bindListeners() {
        firstCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    secondCheckBox.setChecked(false);
                    thirdCheckBox.setChecked(false);
                    sendButton.setEnabled(true);
                    return;
                }
                sendButton.setEnabled(false);
            }
        });
        secondCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    firstCheckBox.setChecked(false);
                    thirdCheckBox.setChecked(false);
                    sendButton.setEnabled(true);
                    return;
                }
                sendButton.setEnabled(false);
            }
        });
        thirdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    firstCheckBox.setChecked(false);
                    secondCheckBox.setChecked(false);
                    sendButton.setEnabled(true);
                    return;
                }
                sendButton.setEnabled(false);
            }
        });
        // Copies every row of the checked set into a HoldingOrder. Cost price becomes the price,
        // profit rate becomes the profit, and current price becomes the market value. If no box is
        // checked, an empty list is still passed to commitDiagnose.
        sendButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                ArrayList<HoldingOrder> aList = new ArrayList();
                // The branches are checked in order one, two, three, and the listeners above keep
                // at most one of them true.
                if (firstCheckBox.isChecked()) {
                    ArrayList selected = firstPositions;
                    for (int i = 0; i < selected.size(); i++) {
                        PositionDetail position1 = (PositionDetail) selected.get(i);
                        HoldingOrder holdingOrder = new HoldingOrder();
                        holdingOrder.setPrice(position1.getCostPrice());
                        holdingOrder.setProfit(position1.getProfitRate());
                        holdingOrder.setMarket(position1.getNowPrice());
                        holdingOrder.setName(position1.getName());
                        holdingOrder.setCode(position1.getCode());
                        aList.add(holdingOrder);
                    }
                } else if (secondCheckBox.isChecked()) {
                    ArrayList selected = secondPositions;
                    for (int i = 0; i < selected.size(); i++) {
                        PositionDetail positionData = (PositionDetail) selected.get(i);
                        HoldingOrder holdingOrder = new HoldingOrder();
                        holdingOrder.setPrice(positionData.getCostPrice());
                        holdingOrder.setProfit(positionData.getProfitRate());
                        holdingOrder.setMarket(positionData.getNowPrice());
                        holdingOrder.setName(positionData.getName());
                        holdingOrder.setCode(positionData.getCode());
                        aList.add(holdingOrder);
                    }
                } else if (thirdCheckBox.isChecked()) {
                    ArrayList selected = thirdPositions;
                    for (int i = 0; i < selected.size(); i++) {
                        PositionDetail positionData = (PositionDetail) selected.get(i);
                        HoldingOrder holdingOrder = new HoldingOrder();
                        holdingOrder.setPrice(positionData.getCostPrice());
                        holdingOrder.setProfit(positionData.getProfitRate());
                        holdingOrder.setMarket(positionData.getNowPrice());
                        holdingOrder.setName(positionData.getName());
                        holdingOrder.setCode(positionData.getCode());
                        aList.add(holdingOrder);
                    }
                }
                DiagnoseRequester.getInstance().commitDiagnose(aList, advisorId);
            }
        });
    }

    /**
     * The header child tagged 0 closes the screen; the tag must be an Integer or the cast throws.
     * Every click is reported as handled.
     */
    public boolean OnChildClick(View v) {
        if (((Integer) v.getTag()).intValue() == 0) {
            finish();
        }
        return true;
    }

    /**
     * Sets the header style flags, the title text, meaning "diagnosis content", and routes title
     * events back to this screen.
     */
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 16424;
        config.title = "诊断内容";
        config.listener = this;
    }

    /**
     * Nothing is done when the header asks for the title, since createTitleObj already supplies
     * it.
     */
    public void getTitle(DzhHeader header) {
    }

    /**
     * The order matters: views are found after the layout is set, and loadData runs last because
     * it needs the header and list views already looked up.
     */
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.clinic_content_screen);
        initViews();
        bindListeners();
        loadData();
    }
}

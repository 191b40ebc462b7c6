/*
 * Turns the rows of a trade reply packet into a stack of account cards, one card per row. Each
 * card shows an account number, a currency badge and a two-column grid of labelled values.
 * setColumns must be called before any card is bound, because bindItem walks the labels and keys
 * arrays that it stores. appendAccountData converts each packet row into an AccountEntry map keyed
 * by field name, merges it into the items list at a given start index, and hands the whole list to
 * updateData. bindView then passes each entry to AccountCardHolder.bindItem, which picks the icon
 * and card colour from field "1028" and formats the other fields, scaling large amounts through
 * formatAmount.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.widget.CustomTextView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.cardstack.CardStackAdapter;
import com.android.dazhihui.util.cardstack.CardStackView;
import com.meetsl.scardview.SCardView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

public class AccountCardAdapter extends CardStackAdapter<AccountCardAdapter.AccountEntry> {

    /**
     * Backing list that appendAccountData fills in place and passes to updateData after each
     * merge; its indices match the packet row offsets given as startIndex.
     */
    private ArrayList<AccountEntry> items = new ArrayList<AccountCardAdapter.AccountEntry>();
    /**
     * Field names read from each entry, parallel to labels: keys[i] supplies the value shown under
     * labels[i], so keys must be at least as long as labels.
     */
    private String[] keys;
    private String[] labels;
    private Context context;

    public AccountCardAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected CardStackView.ViewHolder onCreateView(ViewGroup parent, int viewType) {
        // getItemViewType returns this layout for every position, so this is the branch that runs.
        if (viewType == R.layout.capital_account_detail_item) {
            View v = getLayoutInflater().inflate(R.layout.capital_account_detail_item, parent, false);
            return new AccountCardHolder(v);
        }
        return new AccountCardHolder(null);
    }

    public void setColumns(String[] src, String[] key) {
        labels = src;
        keys = key;
    }

    /**
     * Merges one page of rows into items. Example: with 5 items, startIndex 3 and 4 rows, rows 0
     * and 1 replace items 3 and 4, and rows 2 and 3 are appended, leaving 7 items. If startIndex
     * is beyond the current size, the page is dropped, but updateData still runs with the
     * unchanged list.
     */
    public void appendAccountData(TradePacket pack, int startIndex) {
        if (pack == null) {
            return;
        }
        int count = pack.getRowCount();
        if (count == 0) {
            return;
        }

        if (items.size() < startIndex) {
            // skip
        } else {
            // The column names come from the packet's first row and serve as keys for every row;
            // absent values default to empty strings and every value is trimmed.
            String[] keys = pack.getFieldNames(0);
            for (int j = 0; j < count; j++) {
                AccountEntry item = new AccountEntry();
                Hashtable<String, String> values = new Hashtable<String, String>();
                for (int i = 0; i < keys.length; i++) {
                    String value = pack.getValueOrDefault(j, keys[i], "").trim();
                    values.put(keys[i], value);
                }
                item.setValues(values);
                if (startIndex + j < items.size()) {
                    items.set(startIndex + j, item);
                } else {
                    items.add(item);
                }
            }
        }
        updateData(items);
    }

    @Override
    public void bindView(AccountEntry data, int position, CardStackView.ViewHolder holder) {
        if (holder instanceof AccountCardHolder) {
            ((AccountCardHolder) holder).bindItem(data, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.capital_account_detail_item;
    }

    class AccountCardHolder extends CardStackView.ViewHolder {
        SCardView cardView;
        TextView accountText;
        TextView currencyText;
        ImageView currencyIcon;
        LinearLayout leftColumn, rightColumn;

        public AccountCardHolder(View v) {
            super(v);
            cardView = (SCardView) v.findViewById(R.id.card_item);
            accountText = (TextView) v.findViewById(R.id.tv_account);
            currencyText = (TextView) v.findViewById(R.id.tv_bz);
            currencyIcon = (ImageView) v.findViewById(R.id.img_bz);
            leftColumn = (LinearLayout) v.findViewById(R.id.ll_show1);
            rightColumn = (LinearLayout) v.findViewById(R.id.ll_show2);
        }

        /**
         * Field "1017" fills the account text and "1028" picks the currency. "0", "1" and "2" each
         * set their own icon and card colour, while any other code leaves the icon and colour
         * untouched and keeps the default description.
         */
        public void bindItem(AccountEntry item, int index) {
            accountText.setText(Functions.nonNull(item.getValues().get("1017")));
            String currency = Functions.nonNull(item.getValues().get("1028"));
            String des = "人民币";
            if (currency.equals("0")) {
                // 人民币
                currencyIcon.setImageResource(R.drawable.icon_rmb);
                this.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.card_bg_rmb));

            } else if (currency.equals("1")) {
                // 美元
                des = "美元";
                currencyIcon.setImageResource(R.drawable.icon_us);
                this.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.card_bg_us));

            } else if (currency.equals("2")) {
                // 港币
                des = "港币";
                currencyIcon.setImageResource(R.drawable.icon_hk);
                this.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.card_bg_hk));
            }
            currencyText.setText(des);

            View[] child = new View[labels.length];
            TextView[] textName = new TextView[labels.length];
            CustomTextView[] textSource = new CustomTextView[labels.length];
            int count = 0;
            for (int i = 0; i < labels.length; i++) {
                // account, currency and 1415 are not listed as detail rows
                if ((!TextUtils.isEmpty("1017") && "1017".equals(keys[i])) || (!TextUtils.isEmpty("1028") && "1028".equals(keys[i])) || (!TextUtils.isEmpty("1415") && "1415".equals(keys[i]))) {
                    continue;
                }
                if (count < labels.length) {
                    child[count] = LayoutInflater.from(context).inflate(R.layout.account_detail_item_item, null);
                    textName[count] = (TextView) child[count].findViewById(R.id.tv_name);
                    textSource[count] = (CustomTextView) child[count].findViewById(R.id.tv_source);
                    // count advances only for rows that are shown, so skipped keys leave no gaps.
                    // With keys {"1017", A, B, C}, A goes to the left column, B to the right and C
                    // to the left again.
                    if (count % 2 == 0) {
                        leftColumn.addView(child[count]);
                    } else {
                        rightColumn.addView(child[count]);
                    }
                    textName[count].setText(labels[i]);
                    String value;
                    // Field "1188" is shown exactly as TradeUtils formats it; every other field
                    // also passes through formatAmount, which shortens values of one million or
                    // more.
                    if (keys[i].equals("1188")) {
                        value = TradeUtils.formatValue(keys[i], item.getValues().get(keys[i]));
                    } else {
                        value = formatAmount(Functions.nonNull(TradeUtils.formatValue(keys[i], item.getValues().get(keys[i]))));
                    }
                    if (value.trim().equals("")) {
                        value = "--";
                    }
                    textSource[count].setText(value);
                }
                count++;
            }
        }

        @Override
        public void onItemExpand(boolean isSelected) {
        }
    }

    /**
     * Returns values whose magnitude is below 1,000,000 unchanged, and larger ones in units of ten
     * thousand with the "万" suffix. Example: "1234567.89" divides to 123.45 (rounded down to two
     * places) and becomes "123.45万"; "-2500000" becomes "-250万". Text that BigDecimal cannot parse
     * is returned as given, and empty or null input yields "".
     */
    private String formatAmount(String v) {
        if (TextUtils.isEmpty(v)) {
            return "";
        }
        try {
            BigDecimal amt = new BigDecimal(v);
            // 单位换算
            BigDecimal compare = new BigDecimal("1000000");
            if (amt.abs().compareTo(compare) >= 0) {
                amt = amt.divide(new BigDecimal("10000"), 2, BigDecimal.ROUND_DOWN);
                DecimalFormat df = new DecimalFormat();
                df.applyPattern("#.##");
                v = df.format(amt.doubleValue()) + "万";
            }
        } catch (NumberFormatException e) {

        }
        return v;
    }

    /**
     * Data for one card: a row's values keyed by packet field name, as filled by
     * appendAccountData.
     */
    class AccountEntry {
        Hashtable<String, String> values;

        public Hashtable<String, String> getValues() {
            return values;
        }

        public void setValues(Hashtable<String, String> values) {
            this.values = values;
        }
    }

}

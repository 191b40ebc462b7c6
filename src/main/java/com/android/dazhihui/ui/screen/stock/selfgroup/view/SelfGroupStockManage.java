/*
 * Activity that lets the user choose which groups hold one stock, whose code and name arrive as
 * extras through start. loadData builds one StockItem per group, in the order of the groups list,
 * recording whether the group already has the stock and how many codes it holds. The adapter shows
 * a checkbox per item and refuses a check that would go past the 100-stock cap. On confirm, each
 * item whose state differs from its initial state sends an add or remove request for the group at
 * the same index. If anything changed, local self-stock storage is updated, a broadcast is sent
 * and the groups are reloaded.
 */
package com.android.dazhihui.ui.screen.stock.selfgroup.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupData.SelfGroup;
import com.android.dazhihui.ui.screen.stock.selfgroup.SelfGroupManager;

import java.util.ArrayList;
import java.util.List;

public class SelfGroupStockManage extends BaseActivity {
    StockAdapter adapter;
    boolean dirty = false;
    private List<SelfGroup> groups;
    private List<StockItem> items;
    private ListView listView;
    private Button cancelBtn;
    private Button sureBtn;
    /**
     * An empty string when the extras lack a code, and null when there are no extras at all.
     */
    private String stockCode;
    private String stockName;

    private static class StockAdapter extends BaseAdapter {
        CheckListener checkListener;
        private Context context;
        /**
         * Shared by every getView call and repointed to the holder of whichever row is being
         * bound.
         */
        ViewHolder holder = null;
        private List<StockItem> items;
        private LayoutInflater mInflater;
        private int mNormalColor;
        /**
         * Color for the count label once a group holds 100 or more stocks.
         */
        private int mHighlightColor = -65536;

        /**
         * Each row has one listener, kept in its checkbox tag; getView repoints it at the row's
         * current position before rebinding.
         */
        class CheckListener implements CompoundButton.OnCheckedChangeListener {
            private StockItem it;
            private Context mContext;
            private int position;

            public CheckListener(Context context) {
                this.mContext = context;
            }

            public void setPosition(int position) {
                this.position = position;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                this.it = StockAdapter.this.items.get(this.position);
                // Calls that don't change the stored state are ignored, including the one caused
                // by setChecked in getView restoring a recycled row.
                if (this.it.checked != isChecked) {
                    // Checking a group that already holds exactly 100 is refused: the item stays
                    // unchecked, a toast is shown and the redraw clears the box.
                    if (isChecked && StockAdapter.this.items.get(this.position).getCount2() == 100) {
                        StockAdapter.this.items.get(this.position).checked = false;
                        Toast.makeText(this.mContext, "超自选股上限!", Toast.LENGTH_LONG).show();
                    } else {
                        if (isChecked) {
                            // The count tracks the pending state, so the label previews the
                            // result: 42 becomes 43 on check and returns to 42 on uncheck.
                            this.it.setCount(this.it.getCount2() + 1);
                        } else {
                            this.it.setCount(this.it.getCount2() - 1);
                        }
                        StockAdapter.this.items.get(this.position).checked = isChecked;
                    }
                    // Redrawing rebinds the checkbox, star and count label from the item, which
                    // also resets a refused check.
                    StockAdapter.this.notifyDataSetChanged();
                }
            }
        }

        static class ViewHolder {
            CheckBox cb;
            TextView name;
            TextView num;
            ImageView star;

            ViewHolder() {
            }
        }

        public int getCount() {
            return this.items.size();
        }

        public Object getItem(int position) {
            return this.items.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public StockAdapter(List<StockItem> itmes, Context context) {
            this.items = itmes;
            this.mInflater = LayoutInflater.from(context);
            this.mNormalColor = context.getResources().getColor(R.color.textColor);
            this.context = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows get a fresh holder and listener; recycled rows take both back from their
            // tags.
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.self_group_manage_stock_item_layout, null);
                this.holder = new ViewHolder();
                this.holder.star = (ImageView) convertView.findViewById(R.id.ivStar);
                this.holder.name = (TextView) convertView.findViewById(R.id.tvName);
                this.holder.num = (TextView) convertView.findViewById(R.id.tvNum);
                this.holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
                this.checkListener = new CheckListener(this.context);
                this.holder.cb.setTag(this.checkListener);
                convertView.setTag(this.holder);
            } else {
                this.holder = (ViewHolder) convertView.getTag();
            }
            this.checkListener = (CheckListener) this.holder.cb.getTag();
            this.checkListener.setPosition(position);
            // The listener is attached before setChecked, so the restoring call goes through it
            // and is ignored because the state already matches.
            this.holder.cb.setOnCheckedChangeListener(this.checkListener);
            this.holder.cb.setChecked(this.items.get(position).checked);
            if (this.items.get(position).checked) {
                this.holder.star.setVisibility(View.VISIBLE);
            } else {
                this.holder.star.setVisibility(View.INVISIBLE);
            }
            this.holder.num.setText(this.items.get(position).getCountLabel());
            // At 100 or more the count label turns to the highlight color.
            this.holder.num.setTextColor(this.items.get(position).getCount2() >= 100 ? this.mHighlightColor : this.mNormalColor);
            this.holder.name.setText(this.items.get(position).getName());
            return convertView;
        }
    }

    static class StockItem {
        int count;
        /**
         * Membership at load time; confirm compares the current state against it to find the
         * groups that changed.
         */
        final boolean initialChecked;
        String name;
        boolean checked;

        public StockItem(boolean initialChecked) {
            this.initialChecked = initialChecked;
            this.checked = initialChecked;
        }

        public String getName() {
            return this.name;
        }

        public String getCountLabel() {
            // For example, 42 stocks gives "(42/100)".
            return "(" + this.count + "/100)";
        }

        public int getCount2() {
            return this.count;
        }

        public StockItem withName(String name) {
            this.name = name;
            return this;
        }

        public StockItem withCount(int count) {
            this.count = count;
            return this;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    private void loadData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.stockCode = extras.getString("stockcode", "");
            this.stockName = extras.getString("stockname", "");
        }
        // Items are built in the order of this list; the confirm handler matches item i to group i
        // by index.
        this.groups = SelfGroupManager.getInstance().getGroups();
        this.items = new ArrayList();
        for (SelfGroup group : this.groups) {
            List list = this.items;
            boolean containsStock = group.containsStock(this.stockCode);
            // The count is the size of the code list, or 0 when it is null; the group's stockCount
            // field is not read.
            list.add(new StockItem(containsStock).withName(group.getGroupName()).withCount(group.getStockCodes() == null ? 0 : group.getStockCodes().size()));
        }
    }

    private void initViews() {
        this.listView = (ListView) findViewById(R.id.lv);
        this.adapter = new StockAdapter(this.items, this);
        this.listView.setAdapter(this.adapter);
        this.cancelBtn = (Button) findViewById(R.id.btnCancel);
        this.sureBtn = (Button) findViewById(R.id.btnConfirm);
        this.cancelBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                SelfGroupStockManage.this.finish();
            }
        });
        this.sureBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                int i = 0;
                boolean selected = false;
                boolean dirty = false;
                while (i < SelfGroupStockManage.this.items.size()) {
                    StockItem item = SelfGroupStockManage.this.items.get(i);
                    if (item.checked) {
                        // Set when the stock stays in at least one group after confirm.
                        selected = true;
                    }
                    if (item.initialChecked != item.checked) {
                        dirty = true;
                        // Same index as the item, relying on the ordering from loadData.
                        SelfGroup group = SelfGroupStockManage.this.groups.get(i);
                        if (group.getStockCodes() == null) {
                            // Groups with no code list get an empty one before being handed to the
                            // manager.
                            group.setStockCodes(new ArrayList());
                        }
                        if (item.checked) {
                            // Operation 0 adds the stock, with its name and a limit callback;
                            // operation 1 removes it, with an empty name and no callback.
                            SelfGroupManager.getInstance().modifyGroupStock(0, SelfGroupStockManage.this.stockCode, SelfGroupStockManage.this.stockName, new SelfGroupLimitCallback(SelfGroupStockManage.this), group);
                        } else {
                            SelfGroupManager.getInstance().modifyGroupStock(1, SelfGroupStockManage.this.stockCode, "", null, group);
                        }
                    }
                    i++;
                }
                if (dirty) {
                    // In no group any more, the stock is removed from local self-stock storage;
                    // otherwise it is stored locally under group handling.
                    if (!selected) {
                        SelfSelectedStockManager.getInstance().removeSelfStockFromLocal(SelfGroupStockManage.this.stockCode);
                    } else {
                        SelfSelectedStockManager.getInstance().addSelfStockToLocalForGroup(SelfGroupStockManage.this.stockCode, SelfGroupStockManage.this.stockName);
                    }
                    SelfSelectedStockManager.getInstance().sendSelfStockAddOrDelBroadCast();
                    SelfGroupManager.getInstance().reloadGroups();
                    // The success toast appears as soon as the requests are issued, without
                    // waiting for their results.
                    SelfGroupStockManage.this.showShortToast("操作成功！");
                }
                // The screen closes on confirm whether or not anything changed.
                SelfGroupStockManage.this.finish();
            }
        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.self_group_stock_manage_layout);
        loadData();
        initViews();
    }

    /**
     * The extra keys written here must match those read in loadData.
     */
    public static void start(Context context, String code, String name) {
        Intent intent = new Intent(context, SelfGroupStockManage.class);
        Bundle bundle = new Bundle();
        bundle.putString("stockcode", code);
        bundle.putString("stockname", name);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}

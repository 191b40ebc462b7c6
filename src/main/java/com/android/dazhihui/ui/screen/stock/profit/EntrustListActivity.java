/*
 * init builds the list view, and onResume reloads the accounts from EntrustUtils.loadEntrusts on
 * every resume. The adapter reads entrustList directly, so replacing the list and calling
 * notifyDataSetChanged is enough to redraw it. Tapping a row passes the account name to
 * EntrustDetailActivity. The add button sets list mode in CapitalSession before opening
 * AddEditEntrustActivity.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapitalEntrust;

import java.util.ArrayList;

/**
 * 委托记录列表（我的资产）：列出离线记账的各个资金账户，点一个打开它的持仓，也可再添加一个账户。
 */
public class EntrustListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Replaced rather than modified on each resume; the adapter always reads this field, never a
     * copy.
     */
    private ArrayList<OfflineCapitalEntrust> entrustList = new ArrayList<OfflineCapitalEntrust>();
    private EntrustAdapter adapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.activity_entrust_list);
        ((TextView) findViewById(R.id.activity_title)).setText("我的资产");
        ListView listView = (ListView) findViewById(R.id.lv_entrust);
        adapter = new EntrustAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.head_menu_left).setOnClickListener(this);
        findViewById(R.id.tv_add_entrust).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in init covers both the first display and every return from the
        // add and detail screens.
        entrustList = EntrustUtils.loadEntrusts();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.head_menu_left) {
            finish();
        } else if (id == R.id.tv_add_entrust) {
            // 新建账户：AddEditEntrustActivity 在列表模式下新建
            CapitalSession.getInstance().setListMode(true);
            // The flag is set before startActivity, so the new screen can already read it when it
            // starts.
            startActivity(new Intent(this, AddEditEntrustActivity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, EntrustDetailActivity.class);
        // Only the account name is passed, under the extra key entrustName.
        intent.putExtra("entrustName", entrustList.get(position).getName());
        startActivity(intent);
    }

    private class EntrustAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return entrustList.size();
        }

        @Override
        public Object getItem(int position) {
            return entrustList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Rows are recycled and inflated only when there is none to reuse. Both texts are set
            // every time, so a recycled row never shows old values.
            if (view == null) {
                view = LayoutInflater.from(EntrustListActivity.this).inflate(R.layout.entrust_list_item, parent, false);
            }
            OfflineCapitalEntrust entrust = entrustList.get(position);
            ((TextView) view.findViewById(R.id.tv_entrust_name)).setText(entrust.getName());
            // A null available-funds value is shown as "--".
            String amount = entrust.getKeyongzijin();
            ((TextView) view.findViewById(R.id.tv_entrust_amount)).setText(amount == null ? "--" : amount);
            return view;
        }
    }
}

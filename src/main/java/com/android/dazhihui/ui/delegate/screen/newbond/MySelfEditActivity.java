/*
 * Screen for managing saved records through BondRecordStore: lists them, adds one through a
 * dialog, deletes the selected one after confirmation, and marks the selected one as the default.
 * Every change reloads the whole list from the store through refreshList. Delete and confirm need
 * a selection from the adapter, with -1 meaning none; without one they show a short toast and do
 * nothing.
 */
package com.android.dazhihui.ui.delegate.screen.newbond;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.adapter.SelfObjectAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.widget.ListDividerDecoration;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.blankj.utilcode.util.ToastUtils;

public class MySelfEditActivity extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
        DzhHeader.HeaderListener, View.OnClickListener {
    private DzhHeader header;

    private RecyclerView recyclerView;
    private SelfObjectAdapter adapter;
    private TextView addButton;
    private TextView deleteButton;
    private TextView confirmButton;

    public static void launch(Context context) {
        Intent intent = new Intent(context, MySelfEditActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only the header child tagged 0 closes the screen; the cast throws if a tag is not an
     * Integer.
     */
    @Override
    public boolean OnChildClick(View v) {
        if ((int) v.getTag() == 0)
            finish();
        return false;
    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = "本方管理";
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    /**
     * Routes the three bottom buttons by view id; adding only refreshes after the dialog reports a
     * save.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_add) {
            AddSelfObjectDialog dialog = AddSelfObjectDialog.newInstance();
            dialog.setCallback(new AddSelfObjectDialog.SelfObjectCallback() {
                @Override
                public void onSaved() {
                    refreshList();
                }
            });
            dialog.show(getSupportFragmentManager(), "AddSelfObjectDialog");
        } else if (view.getId() == R.id.tv_delete) {
            int selectedPosition = adapter.getSelectedPosition();
            if (selectedPosition == -1) {
                ToastUtils.showShort("未选中任何交易员");
                return;
            }
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(getResources().getString(R.string.warn));
            dialog.setContentText("确定删除该本方信息?");
            dialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                @Override
                public void onListener() {
                    BondRecord record = (BondRecord) adapter.getData().get(adapter.getSelectedPosition());
                    deleteSelfObject(record);
                }
            });
            dialog.setCancelButton(getString(R.string.cancel), null);
            dialog.showIn(this);
        } else if (view.getId() == R.id.tv_confirm) {
            int selectedPosition = adapter.getSelectedPosition();
            if (selectedPosition == -1) {
                ToastUtils.showShort("未选中任何交易员");
                return;
            }

            BondRecord record = (BondRecord) (adapter.getData().get(adapter.getSelectedPosition()));
            setAsDefault(record);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself_edit);
        initView();
    }

    private void initView() {
        header = (DzhHeader) findViewById(R.id.title);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        addButton = (TextView) findViewById(R.id.tv_add);
        deleteButton = (TextView) findViewById(R.id.tv_delete);
        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        header.setup(this, this);
        header.setOnHeaderButtonClickListener(this);
        addButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        setupRecyclerView();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new ListDividerDecoration(mContext, 1));
        // Starts with no data; refreshList fills it right after.
        adapter = new SelfObjectAdapter(null);
        recyclerView.setAdapter(adapter);
        refreshList();
    }

    /**
     * Replaces the adapter contents with a fresh load, so the list matches the store after each
     * change.
     */
    private void refreshList() {
        adapter.setNewData(BondRecordStore.loadAllRecords());
    }

    /**
     * Writes the record found by findFirstPending back with flag "1", then the selected record
     * with flag "0"; the selected one is written last, so its "0" is the final write.
     */
    private void setAsDefault(BondRecord record) {
        // 关闭之前的本方默认
        BondRecord defaultRecord = BondRecordStore.findFirstPending();
        if (defaultRecord != null) {
            // Fields are passed again as stored, with the main type converted to a name through
            // BondUtils.
            BondRecordStore.saveRecord(
                    "1",
                    defaultRecord.getTraderCode(),
                    defaultRecord.getMainName(),
                    defaultRecord.getMainCode(),
                    defaultRecord.getTraderName(),
                    BondUtils.getCounterpartyTypeName(defaultRecord.getMainType()));
        }

        // 开启当前选中的为本方默认
        BondRecordStore.saveRecord(
                "0",
                record.getTraderCode(),
                record.getMainName(),
                record.getMainCode(),
                record.getTraderName(),
                BondUtils.getCounterpartyTypeName(record.getMainType()));
        refreshList();
        ToastUtils.showShort("设置默认本方交易员成功");
    }

    /**
     * Removal matches on code, names and main type; the main type is passed unconverted, unlike in
     * saveRecord.
     */
    private void deleteSelfObject(BondRecord record) {
        BondRecordStore.removeRecord(
                record.getTraderCode(),
                record.getMainName(),
                record.getMainCode(),
                record.getTraderName(),
                record.getMainType());
        // Clears the selection before reloading, so no stored position refers to a row of the new
        // list.
        adapter.clearSelection();
        refreshList();
    }
}

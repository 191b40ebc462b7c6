/*
 * Lets the user edit the stock weights of one of three stored portfolio settings ("1", "2", "3")
 * for the current account, and saves the edits through PortfolioDb. init wires the views, then
 * loadData and switchSetting load the chosen setting's rows into the positions list, which
 * PosAdapter shows by reference. Stocks come back from the search screen through onActivityResult,
 * weights change through the NumberPicker dialog in PosItemClickListener, and adjustPosition and
 * updateTotalPercent keep volume, cost and the remaining share (totalPercent) in step. Switching
 * tabs, adding a setting or leaving goes through finishWithCheck, which asks hasChanges and may
 * run saveConfig to diff the list against the database before the action runs.
 */
package com.android.dazhihui.ui.delegate.newtrade.portfolio;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.database.PortfolioDb;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.newtrade.portfolio.model.PositionDetail;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.NoScrollListView;
import com.android.dazhihui.ui.widget.TxtProgressBar;
import com.android.dazhihui.util.Functions;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 组合调仓界面
 *
 */
public class ChangePosScreen extends DelegateBaseActivity
                            implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener, OnClickListener
{
    private DzhHeader header;//标题栏目

    private NoScrollListView posListView;
    private LinearLayout addStock;
    private TextView tvSet1,tvSet2,tvSet3,tvTipCount;
    private Button btnAddSet;
    private EditText etTip;
    private TxtProgressBar progress;//仓位百分比进度条

    /**
     * Capital base passed in as "captial_key"; adjustPosition uses it only when a row's ratio,
     * volume or price is zero, so the capital cannot be worked out from the holding itself.
     */
    private String capitalKey;
    /**
     * Working copy of the current setting's rows, cloned from PortfolioDb in switchSetting. The
     * adapter holds this same list instance, so addPosition and the delete dialog only need
     * notifyDataSetChanged after changing it. ArrayList.clone copies the list but not the
     * PositionDetail elements.
     */
    private ArrayList<PositionDetail> positions;
    private PosAdapter adapter;

    /**
     * Chooses which stored rows switchSetting loads, hasChanges compares against and saveConfig
     * writes; loadData replaces it with the "seting_key" extra when the intent has extras.
     */
    private String settingKey="1";//当前显示设置的标示符    1、2、3

    private NumberFormat percentFormat;

    /**
     * Held as a decimal string, 1 minus the sum of all ratios: ratios 0.3 and 0.25 leave "0.45".
     * The picker's upper bound is built from it.
     */
    private String totalPercent;//剩余可配置占比

    /**
     * Set from TradeUtils.getAccount() in loadData before switchSetting runs; every PortfolioDb
     * read and write is keyed by it.
     */
    private String accountId;

    /**
     * Compares the working list with the stored rows of the current setting by stock code; a stock
     * counts as changed when its stored and edited getPositionRatio() values differ, or when it exists on
     * only one side.
     */
    private boolean hasChanges()
    {
        // Holds the current setting's stored rows as a fresh list; the clone keeps the stored list
        // untouched while this method reads it.
        ArrayList<PositionDetail> dbPositions = null;

        // A settingKey other than "1", "2" or "3" compares against an empty list, so any added
        // stock with a positive getPositionRatio() reports a change.
        if(settingKey.equals("1"))
            dbPositions = (ArrayList<PositionDetail>) PortfolioDb.getInstance().loadSettings(accountId, "1").clone();
        else if(settingKey.equals("2"))
            dbPositions = (ArrayList<PositionDetail>) PortfolioDb.getInstance().loadSettings(accountId, "2").clone();
        else if(settingKey.equals("3"))
            dbPositions = (ArrayList<PositionDetail>) PortfolioDb.getInstance().loadSettings(accountId, "3").clone();
        else
            dbPositions = new ArrayList<PositionDetail>();

        boolean isModified = false;//修改标识
        // First pass, over stored rows: each one is looked up by code in the working list, and the
        // pass stops at the first changed or missing stock.
        for(int i=0;i<dbPositions.size();i++)
        {
            boolean isFind = false;//是否找到与配置中一致股票
            for(int j=0;j<positions.size();j++)
            {
                if(dbPositions.get(i).getCode().equals(positions.get(j).getCode()))
                {
                    isFind = true;
                    //如果配置发生修改
                    if(Functions.subtract(dbPositions.get(i).getPositionRatio(),positions.get(j).getPositionRatio()).floatValue()!=0)
                        isModified = true;
                    break;
                }
            }

            //如果在库里找到一个股票，但是持仓成本变化
            if(isFind && isModified)
                break;

            //如果有一只股票在库里删除
            if(!isFind)
            {
                isModified = true;
                break;
            }
        }

        // Second pass runs only when the first found nothing: it looks for working rows with no
        // stored match. Such a row counts only while its ratio is positive, so an added stock left
        // at zero weight does not by itself trigger the save prompt.
        if(!isModified)
        {
            for(int i=0;i<positions.size();i++)
            {
                boolean isFind = false;//是否找到与配置中一致股票
                for(int j=0;j<dbPositions.size();j++)
                {
                    if(positions.get(i).getCode().equals(dbPositions.get(j).getCode()))
                    {
                        isFind = true;
                        break;
                    }
                }

                //在默认配置中发现新添加的股票
                if(!isFind && new BigDecimal(positions.get(i).getPositionRatio()).floatValue()>0)
                {
                    isModified = true;
                    break;
                }
            }
        }

        return isModified;
    }

    /**
     * 初始化监听器
     */
    private void initListeners()
    {
        // All five click sources go to this activity's onClick, which tells them apart by view id.
        addStock.setOnClickListener(this);
        tvSet1.setOnClickListener(this);
        tvSet2.setOnClickListener(this);
        tvSet3.setOnClickListener(this);
        btnAddSet.setOnClickListener(this);

        etTip.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Shows how many characters remain out of 200: 15 typed characters show "185". The
                // counter only displays the number and does not limit the input.
                tvTipCount.setText((200-s.length())+"");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key takes the same checked path as the header's back button, so unsaved edits
        // raise the save prompt. The method returns false without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithCheck("0");
        }
        return false;
    }

    @Override
    public boolean OnChildClick(View v) {
        // The header passes the clicked item's index as its tag. Tag 0 behaves like back. Tag 3
        // saves without asking, which writes nothing when saveConfig finds no difference, then
        // returns result code 2 carrying the setting that was shown.
        int id=(Integer) v.getTag();
        switch(id){
        case 0:
            finishWithCheck("0");
            break;
        case 3:
            saveConfig();
            Intent intent=new Intent();
            Bundle bundle=new Bundle();
            bundle.putString("seting_key", settingKey);
            intent.putExtras(bundle);
            setResult(2, intent);
            finish();
            break;
        }
        return true;
    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        // Only BLACK and WHITE are forwarded to the header; any other look leaves it unchanged.
        if (look != null) {
            switch (look) {
            case BLACK:
                if (header != null) {
                    header.changeLookFace(look);
                }
                break;
            case WHITE:
                if (header != null) {
                    header.changeLookFace(look);
                }
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void createTitleObj(Context ctx, DzhHeader.TitleConfig config) {
        // Registers this activity as the header listener, so header taps arrive in OnChildClick;
        // the right-hand text is the label for tag 3.
        config.style=16424;
        config.rightText="完成";
        config.title="调仓";
        config.listener=this;
    }

    @Override
    public void getTitle(DzhHeader head) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Order matters: findViews must fill the view fields before initListeners and loadData use
        // them.
        super.init(savedInstanceState);
        setContentView(R.layout.change_pos_screen);
        findViews();
        initListeners();
        loadData();
    }

    /**
     * 找到控件
     */
    private void findViews()
    {
        header = (DzhHeader) findViewById(R.id.main_header);
        posListView = (NoScrollListView) findViewById(R.id.posListView);
        addStock = (LinearLayout) findViewById(R.id.add_stock);
        tvSet1 = (TextView) findViewById(R.id.tv_set1);
        tvSet2 = (TextView) findViewById(R.id.tv_set2);
        tvSet3 = (TextView) findViewById(R.id.tv_set3);
        btnAddSet = (Button) findViewById(R.id.btn_add_set);
        tvTipCount = (TextView) findViewById(R.id.tv_syzs);
        etTip = (EditText) findViewById(R.id.et_tip);
        progress = (TxtProgressBar) findViewById(R.id.txtProgress);
    }

    /**
     * 加载数据
     */
    private void loadData()
    {
        header.setup(this, this);

        // The extra keys are spelled "captial_key" and "seting_key" and must match the caller's.
        // Without extras, settingKey keeps its default "1".
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null)
        {
            capitalKey = bundle.getString("captial_key");
            settingKey = bundle.getString("seting_key");
        }

        percentFormat = NumberFormat.getPercentInstance();
        percentFormat.setMaximumFractionDigits(2);
        // accountId and the adapter must exist before switchSetting, which loads rows by account
        // and hands them to the adapter.
        accountId = TradeUtils.getAccount();
        adapter = new PosAdapter(this);
        posListView.setAdapter(adapter);

        // isInit false means "show the given setting": it loads settingKey's rows, highlights its
        // tab and fills the progress bar.
        switchSetting(false, settingKey);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The stock search screen is started with request code 0 and returns result code 1 with
        // CODE, NAME and ZXJ. Only the result code is checked here.
        if(resultCode==1)
        {
            Bundle bundle = data.getExtras();
            String code = bundle.getString("CODE");
            String name = bundle.getString("NAME");
            String zxj = bundle.getString("ZXJ");
            // The latest price from the search result is passed as both the third and the last
            // constructor argument; the two middle arguments are "0".
            PositionDetail detail = new PositionDetail(name, code, zxj, "0", "0", zxj);
            addPosition(detail);
        }
    }

    /**
     * 选择设置方案
     * @param savedValue 目标方案   null:新增配置   0:返回   其它:切换到对应配置
     */
    private void finishWithCheck(final String savedValue)
    {
        // Label for the prompt text; it stays empty for any key other than "1" to "3".
        String screenName = "";
        if(settingKey.equals("1"))
            screenName = "配置一";
        else if(settingKey.equals("2"))
            screenName = "配置二";
        else if(settingKey.equals("3"))
            screenName = "配置三";

        // Without changes the requested action runs at once. With changes, "保存" saves first and
        // "放弃" does not. Both then run the same action, and that action either reloads from the
        // database or finishes, so edits that were not saved are dropped.
        if(hasChanges())
        {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle("提示");
            dialog.setContentText(screenName+"发生了变动，是否保存配置？");
            dialog.setConfirmButton("保存", new ConfirmDialog.ConfirmListener()
            {
                @Override
                public void onListener()
                {
                    saveConfig();
                    // null asks switchSetting to open a new setting; "0" finishes with result code
                    // 2 and the setting that was shown before any switch; any other value switches
                    // to that setting.
                    if(savedValue==null)
                        switchSetting(true, null);
                    else if(savedValue.equals("0"))
                    {
                        Intent intent=new Intent();
                        Bundle bundle=new Bundle();
                        bundle.putString("seting_key", settingKey);
                        intent.putExtras(bundle);
                        setResult(2, intent);
                        finish();
                    }
                    else
                    {
                        switchSetting(false, savedValue);
                    }
                }
            });
            dialog.setCancelButton("放弃", new ConfirmDialog.ConfirmListener()
            {
                @Override
                public void onListener()
                {
                    if(savedValue==null)
                        switchSetting(true, null);
                    else if(savedValue.equals("0"))
                    {
                        Intent intent=new Intent();
                        Bundle bundle=new Bundle();
                        bundle.putString("seting_key", settingKey);
                        intent.putExtras(bundle);
                        setResult(2, intent);
                        finish();
                    }
                    else
                        switchSetting(false, savedValue);
                }
            });
            // Not cancelable, so the dialog can only close through one of its two buttons, and
            // each button runs the pending action.
            dialog.setCancelable(false);
            dialog.showIn(this);
        }
        else
        {
            if(savedValue==null)
                switchSetting(true, null);
            else if(savedValue.equals("0"))
            {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putString("seting_key", settingKey);
                intent.putExtras(bundle);
                setResult(2, intent);
                finish();
            }
            else
                switchSetting(false, savedValue);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_stock:
                //判断是否超过10只股票
                if(positions !=null && positions.size()>=10)
                {
                    showShortToast("组合当前最多添加 10 只股票");
                    return;
                }
                Intent intent = new Intent(this, PorSearchStockScreen.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_set1:
                // Tapping the tab that is already shown does nothing.
                if(!settingKey.equals("1"))
                    finishWithCheck("1");
                break;
            case R.id.tv_set2:
                if(!settingKey.equals("2"))
                    finishWithCheck("2");
                break;
            case R.id.tv_set3:
                if(!settingKey.equals("3"))
                    finishWithCheck("3");
                break;
            case R.id.btn_add_set:
                // null means "add a setting"; switchSetting(true, null) then picks "2" or "3".
                finishWithCheck(null);
                break;
        }
    }

    /**
     * 调整仓位
     * @param newVolume 仓位
     * @param position 调整在数组里的位置
     */
    private void adjustPosition(int newVolume, int position)
    {
        // newVolume is a whole percent from the picker and becomes a 4-digit fraction: 30 becomes
        // "0.3000". A choice equal to the current ratio returns without changes.
        String oldVolume = positions.get(position).getPositionRatio();
        String newVolumeStr = Functions.divide(newVolume+"", "100",4).toString();

        if(Functions.subtract(oldVolume, newVolumeStr).floatValue()==0)
            return;

        String oldCapital = capitalKey;
        // Despite its name, currentProfit holds the row's latest price.
        String currentProfit = positions.get(position).getNowPrice();
        String currentVolume = positions.get(position).getVolume();

        //三项数据均不为0时，按当前持仓反推资金
        if(new BigDecimal(positions.get(position).getPositionRatio()).floatValue()!=0
            && new BigDecimal(positions.get(position).getVolume()).floatValue()!=0
            && new BigDecimal(positions.get(position).getNowPrice()).floatValue()!=0)
        {
            oldCapital = Functions.multiply(currentVolume, currentProfit).toString();
            oldCapital = Functions.divide(oldCapital, positions.get(position).getPositionRatio(), 0).toString();
        }

        if(oldCapital==null)
            return;

        //计算要追加的钱
        String modifyValue = Functions.subtract(newVolumeStr, oldVolume).toString();
        String newCapital = Functions.multiply(oldCapital, modifyValue).toString();

        //折算成追加的数量
        newCapital = Functions.divide(newCapital, currentProfit, 3).toString();
        String newVolumeSum = Functions.add(newCapital, currentVolume).toString();

        //原持仓部分与追加部分合计后求均价
        String marketValue = Functions.multiply(positions.get(position).getCostPrice(), currentVolume).toString();
        String newMarketValue = Functions.multiply(currentProfit, newCapital).toString();
        String newCost = Functions.add(marketValue, newMarketValue).toString();
        newCost = Functions.divide(newCost, newVolumeSum,3).toString();
        if(new BigDecimal(positions.get(position).getPositionRatio()).floatValue()==0)
            newCost = positions.get(position).getNowPrice();

        // Writes into the shared PositionDetail; the caller must still run updateTotalPercent so
        // that totalPercent and the progress bar follow the new ratio.
        positions.get(position).setCostPrice(newCost);
        positions.get(position).setPositionRatio(newVolumeStr);
        positions.get(position).setVolume(newVolumeSum);
        adapter.setItems(positions);
        adapter.notifyDataSetChanged();
    }

    /**
     * 计算剩余可分配的百分比
     */
    private void updateTotalPercent()
    {
        // Starts from "1" (all capital) and subtracts each ratio. An empty list leaves "1", which
        // the progress bar shows as fully unallocated.
        String result = "1";
        for(PositionDetail detail:positions)
        {
            result = Functions.subtract(result, detail.getPositionRatio()).toString();
        }
        totalPercent = result;
        progress.setPercent(new BigDecimal(totalPercent).floatValue());
    }

    /**
     * 切换当前顶部按钮状态
     */
    private void switchSetting(boolean isInit, String value)
    {
        // Tab visibility is decided from the history tables, not the settings: history for setting
        // 3 shows tabs 2 and 3 and hides the add button; history for setting 2 only shows tab 2
        // and the add button; with neither, visibility is left as it is.
        ArrayList<PositionDetail> history2 = (ArrayList<PositionDetail>) PortfolioDb.getInstance().loadHistory(accountId, "2").clone();
        ArrayList<PositionDetail> history3 = (ArrayList<PositionDetail>) PortfolioDb.getInstance().loadHistory(accountId, "3").clone();

        //有配置三
        if(history3.size()>0)
        {
            tvSet2.setVisibility(View.VISIBLE);
            tvSet3.setVisibility(View.VISIBLE);
            btnAddSet.setVisibility(View.INVISIBLE);
        }
        //没配置三
        else if(history2.size()>0)
        {
            tvSet2.setVisibility(View.VISIBLE);
            tvSet3.setVisibility(View.INVISIBLE);
            btnAddSet.setVisibility(View.VISIBLE);
        }

        //新增配置时，如果配置2里没有，就显示配置2
        if(isInit && history2.size()==0 && tvSet2.getVisibility()==View.INVISIBLE)
        {
            tvSet2.setVisibility(View.VISIBLE);
            value = "2";
        }
        //新增配置时，没有配置三，就显示配置三
        else if(isInit && history3.size()==0)
        {
            tvSet3.setVisibility(View.VISIBLE);
            btnAddSet.setVisibility(View.INVISIBLE);
            value = "3";
        }

        // From here settingKey and positions switch together, so later hasChanges and saveConfig
        // calls compare against the newly chosen setting.
        settingKey = value;
        if(settingKey.equals("1"))
        {
            positions = (ArrayList<PositionDetail>) PortfolioDb.getInstance().loadSettings(accountId, "1").clone();
            // The selected tab gets the underline drawable; the other two get the plain button
            // colour.
            tvSet1.setBackgroundResource(R.drawable.change_pos_bottom_line_shape);
            tvSet2.setBackgroundResource(R.color.change_pos_button_bg);
            tvSet3.setBackgroundResource(R.color.change_pos_button_bg);
        }
        else if(settingKey.equals("2"))
        {
            positions = (ArrayList<PositionDetail>) PortfolioDb.getInstance().loadSettings(accountId, "2").clone();
            tvSet1.setBackgroundResource(R.color.change_pos_button_bg);
            tvSet2.setBackgroundResource(R.drawable.change_pos_bottom_line_shape);
            tvSet3.setBackgroundResource(R.color.change_pos_button_bg);
        }
        else if(settingKey.equals("3"))
        {
            positions = (ArrayList<PositionDetail>) PortfolioDb.getInstance().loadSettings(accountId, "3").clone();
            tvSet1.setBackgroundResource(R.color.change_pos_button_bg);
            tvSet2.setBackgroundResource(R.color.change_pos_button_bg);
            tvSet3.setBackgroundResource(R.drawable.change_pos_bottom_line_shape);
        }

        // The adapter gets the new list instance, and updateTotalPercent runs last so the progress
        // bar matches the rows just loaded.
        adapter.setItems(positions);
        adapter.notifyDataSetChanged();

        updateTotalPercent();
    }

    /**
     * 保存当前配置到数据库
     */
    private void saveConfig()
    {
        // Same stored-row lookup as hasChanges; the diff below writes only what differs from these
        // rows.
        ArrayList<PositionDetail> dbPositions = null;

        if(settingKey.equals("1"))
            dbPositions = (ArrayList<PositionDetail>) PortfolioDb.getInstance().loadSettings(accountId, "1").clone();
        else if(settingKey.equals("2"))
            dbPositions = (ArrayList<PositionDetail>) PortfolioDb.getInstance().loadSettings(accountId, "2").clone();
        else if(settingKey.equals("3"))
            dbPositions = (ArrayList<PositionDetail>) PortfolioDb.getInstance().loadSettings(accountId, "3").clone();
        else
            dbPositions = new ArrayList<PositionDetail>();

        // One timestamp is shared by every history row and the tip written in this save, so they
        // group as one change.
        String time = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss").format(new Date(System.currentTimeMillis()));

        //记录是否有修改标示
        boolean isModified = false;

        // Unlike hasChanges, this pass visits every stored row instead of stopping at the first
        // difference. An unchanged ratio writes nothing; a changed ratio updates the setting and
        // logs an old-to-new history row.
        for(int i=0;i<dbPositions.size();i++)
        {
            boolean isFind = false;
            for(int j=0;j<positions.size();j++)
            {
                //如果配置发生修改
                if(dbPositions.get(i).getCode().equals(positions.get(j).getCode()))
                {
                    isFind = true;
                    if(Functions.subtract(dbPositions.get(i).getPositionRatio(), positions.get(j).getPositionRatio()).floatValue()==0)
                        break;

                    //仓位调整为0时按删除处理
                    if(new BigDecimal(positions.get(j).getPositionRatio()).floatValue()==0)
                    {
                        isFind = false;
                        isModified = true;
                        break;
                    }

                    PortfolioDb.getInstance().saveSetting(accountId, settingKey, positions.get(j).getCode(), positions.get(j).getName(),
                            positions.get(j).getVolume(), positions.get(j).getCostPrice(), positions.get(j).getPositionRatio(), positions.get(j).getNowPrice());
                    PortfolioDb.getInstance().insertHistory(accountId, settingKey, positions.get(j).getCode(), positions.get(j).getName(),
                            dbPositions.get(i).getPositionRatio(), positions.get(j).getPositionRatio(), positions.get(j).getNowPrice(),time);
                    isModified = true;
                    break;
                }
            }

            //如果有一只股票在库里删除
            if(!isFind)
            {
                PortfolioDb.getInstance().deleteSetting(accountId, settingKey, dbPositions.get(i).getCode());
                PortfolioDb.getInstance().insertHistory(accountId, settingKey, dbPositions.get(i).getCode(),
                        dbPositions.get(i).getName(),dbPositions.get(i).getPositionRatio(), "0", dbPositions.get(i).getNowPrice(),time);
                isModified = true;
            }
        }

        //在默认配置中发现新添加的股票
        for(int i=0;i<positions.size();i++)
        {
            boolean isFind = false;//是否找到与配置中一致股票
            for(int j=0;j<dbPositions.size();j++)
            {
                //如果配置和配置里找到一致的
                if(positions.get(i).getCode().equals(dbPositions.get(j).getCode()))
                {
                    isFind = true;
                    break;
                }
            }

            if(!isFind && new BigDecimal(positions.get(i).getPositionRatio()).floatValue()>0)
            {
                PortfolioDb.getInstance().saveSetting(accountId, settingKey, positions.get(i).getCode(), positions.get(i).getName(),
                        positions.get(i).getVolume(), positions.get(i).getCostPrice(), positions.get(i).getPositionRatio(), positions.get(i).getNowPrice());
                PortfolioDb.getInstance().insertHistory(accountId, settingKey, positions.get(i).getCode(), positions.get(i).getName(), "0",
                        positions.get(i).getPositionRatio(), positions.get(i).getNowPrice(), time);
                isModified = true;
            }
        }

        // The tip is stored only when this save wrote something and the text is not blank after
        // trimming; the untrimmed text is what gets saved.
        if(isModified && etTip.getText().toString().trim().length()>0)
        {
            PortfolioDb.getInstance().saveTip(accountId, etTip.getText().toString(), settingKey,time);
        }
    }

    /**
     * 获取改变颜色
     */
    private int getChangeColor(String color)
    {
        // Subtracting "0" turns the numeric string into a number. Positive values get the red
        // colour, zero gray and negative blue.
        float value = Functions.subtract(color, "0").floatValue();

        if (value>0)
            return getResources().getColor(R.color.single_stock_diagosis_red);
        else if (value==0)
            return getResources().getColor(R.color.captial_stock_gray);
        else
            return getResources().getColor(R.color.single_stock_diagosis_blue);
    }

    /**
     * 添加成份股
     */
    private void addPosition(PositionDetail detail)
    {
        // A stock whose code is already in the list is ignored. New stocks go to the top, and only
        // a refresh is needed because the adapter shares this list; totalPercent is not recomputed
        // here.
        for(PositionDetail temp:positions)
        {
            if(detail.getCode().equals(temp.getCode()))
                return;
        }
        positions.add(0,detail);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置成份股调整点击监听器
     */
    class PosItemClickListener implements OnClickListener
    {
        /**
         * Row index this listener acts on; getView resets it each time the row view is bound.
         */
        private int position;

        /**
         * The dialog, picker and buttons are built on the first tap and reused; the sure button
         * reads position when it is pressed, not when the dialog was built.
         */
        private Dialog dialog;
        private Button sureButton;
        private Button cancelButton;
        NumberPicker picker;

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.ll_item:
                if(dialog==null || picker==null)
                {
                    dialog = new Dialog(ChangePosScreen.this, R.style.Theme_dialog_Transparent);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                    View view = View.inflate(ChangePosScreen.this, R.layout.number_picker_layout, null);
                    dialog.setContentView(view);
                    picker = (NumberPicker) view.findViewById(R.id.numberpick);
                    sureButton = (Button) view.findViewById(R.id.btn_sure);
                    cancelButton = (Button) view.findViewById(R.id.btn_cancel);

                    // Blocking descendant focus keeps the picker's text field from taking focus,
                    // so values are chosen by scrolling.
                    picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                    sureButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            getScreen().adjustPosition(picker.getValue(), position);

                            updateTotalPercent();

                            dialog.dismiss();
                        }
                    });

                    cancelButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });
                }

                // The minimum of 1 keeps the picker from offering 0%, so removal goes through the
                // delete icon. The maximum adds back this row's own share: totalPercent 0.45 and a
                // row ratio of 0.2 give 65. Both values are truncated to whole percents.
                picker.setMinValue(1);
                int maxVolume = (int) Functions.multiply(Functions.add(totalPercent, positions.get(position).getPositionRatio()).toString(),"100").floatValue();
                picker.setMaxValue(maxVolume);
                int currentValue = (int) Functions.multiply(positions.get(this.position).getPositionRatio(), "100").floatValue();

                picker.setValue(currentValue);
                dialog.show();
                break;
            case R.id.img_del:
                ConfirmDialog confirmDialog = new ConfirmDialog();
                confirmDialog.setContentText("确认从配置中移除股票？");
                confirmDialog.setConfirmButton("确认", new ConfirmDialog.ConfirmListener()
                {
                    @Override
                    public void onListener()
                    {
                        // Removes from the shared list, then recomputes the remaining share before
                        // refreshing the rows.
                        positions.remove(position);

                        updateTotalPercent();

                        adapter.notifyDataSetChanged();
                    }
                });
                confirmDialog.setCancelButton("取消",null);
                confirmDialog.showIn(ChangePosScreen.this);
                break;
            }
        }

        public void setPosition(int position)
        {
            this.position = position;
        }


        /**
         * Returns the enclosing activity; the picker's sure button calls adjustPosition through
         * it.
         */
        final ChangePosScreen getScreen()
        {
            return ChangePosScreen.this;
        }
    }

    /**
     * 成份股列表适配器
     */
    class PosAdapter extends BaseAdapter
    {
        /**
         * Starts empty so getCount works before setItems. setItems stores the reference it is
         * given without copying it.
         */
        private ArrayList<PositionDetail> items = new ArrayList<PositionDetail>();
        private LayoutInflater inflater;
        /**
         * Separate formatter with at most two fraction digits: 0.1234 is shown as "12.34%".
         */
        private NumberFormat percentFormat;

        public PosAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
            percentFormat = NumberFormat.getPercentInstance();
            percentFormat.setMaximumFractionDigits(2);
        }

        /**
          * 设置表格新的数据
          */
        public void setItems(ArrayList<PositionDetail> items)
        {
            this.items = items;
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
        recycler
         */
        class ViewHolder
        {
            /**
             * Caches the row's child views so findViewById runs only when a row is inflated.
             */
            LinearLayout itemLayout;//item整体layout
            TextView nameView;//股票名称
            TextView codeView;//股票代码
            TextView priceView;//最新价
            TextView changeView;//涨跌幅
            TextView posView;//仓位
            ImageView deleteButton;//删除按钮
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder vh = null;
            PosItemClickListener clickListener = null;

            if (convertView == null)
            {
                // A new row gets one PosItemClickListener shared by the row body and the delete
                // icon. It is stored under the ll_item id as the tag key, so a recycled view gets
                // back both the holder and its listener.
                vh = new ViewHolder();
                convertView = inflater.inflate(R.layout.change_pos_item, null);

                vh.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
                vh.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                vh.codeView = (TextView) convertView.findViewById(R.id.tv_code);
                vh.priceView = (TextView) convertView.findViewById(R.id.tv_zxj);
                vh.changeView = (TextView) convertView.findViewById(R.id.tv_zd);
                vh.posView = (TextView) convertView.findViewById(R.id.tv_pos);
                vh.deleteButton = (ImageView) convertView.findViewById(R.id.img_del);
                clickListener = new PosItemClickListener();
                vh.itemLayout.setOnClickListener(clickListener);
                vh.deleteButton.setOnClickListener(clickListener);
                convertView.setTag(vh);
                convertView.setTag(vh.itemLayout.getId(), clickListener);
            }
            else
            {
                vh = (ViewHolder) convertView.getTag();
                clickListener = (PosItemClickListener) convertView.getTag(vh.itemLayout.getId());
            }

            // Rebinding the position is what lets a recycled row's taps act on the item now shown.
            clickListener.setPosition(position);
            // The name column shows getName(), and the latest price column shows getNowPrice().
            vh.nameView.setText(Functions.safeText(items.get(position).getName()));
            vh.codeView.setText(Functions.safeText(items.get(position).getCode()));
            vh.priceView.setText(Functions.safeText(items.get(position).getNowPrice()));
            // Change is (latest - cost) / cost to 4 digits: latest 10 and cost 8 give 0.25, shown
            // as "25%".
            String changePercent = Functions.divide(Functions.subtract(items.get(position).getNowPrice(),items.get(position).getCostPrice()).toString(),items.get(position).getCostPrice(),4).toString();
            if(!Functions.safeText(changePercent).equals(""))
            {
                vh.changeView.setText(percentFormat.format(new BigDecimal(Functions.safeText(changePercent).toString())));
                vh.changeView.setTextColor(getChangeColor(changePercent));
            }
            // The weight column always shows the ratio as a percent; its colour follows the sign
            // of getProfitRate only when that value is present and not empty.
            vh.posView.setText(percentFormat.format(new BigDecimal(Functions.safeText(items.get(position).getPositionRatio()).toString())));
            if(items.get(position).getProfitRate()!=null && !items.get(position).getProfitRate().equals(""))
                vh.posView.setTextColor(getChangeColor(items.get(position).getProfitRate()));

            return convertView;
        }
    }
}

/*
 * Opens, changes or closes automatic entrustment of the reserved balance for a chosen account.
 * initViews binds the views, makes the close and change radio buttons exclude each other, fills
 * the account dropdown and sends a 22072 status query for the selected account, repeating it
 * whenever the selection changes; init then sends the 22074 product query. handleResponse tells
 * accountRequest, submitRequest and productRequest apart by identity. A status reply with no rows
 * shows the open layout, and one with rows shows the change/close layout with the current balance
 * and product code. onConfirm reads which layout is visible and which radio button is checked to
 * send 22070 with operation 1, 2 or 3.
 */
package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DropDownEditTextView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * 该页面用于余额自动委托的开通、修改与关闭设置。
 */
public class OfferRepurchaseAutoBalanceSetting extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, View.OnClickListener {

    /**
     * Bound in initViews and then replaced by the header passed to getTitle; changeLookFace
     * refreshes whichever instance is held.
     */
    private DzhHeader mHead;
    private Button mBtnCancel;
    private Button mBtnConfirm;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.offerrepurchase_auto_balance_setting_layout);
        initViews();
        loadProducts();
    }

    /**
     * Its visibility is the state onConfirm reads: shown only after a status reply with no rows.
     */
    private View mOpenAutoLayout;//表示开启预留余额自动委托的layout,余额为初始化

    /**
     * Shown only after a status reply that contains rows.
     */
    private View mCloseAutoLayout;//表示已经开启预留余额的layout,余额为有值

    /**
     * Hidden while a status query is pending and shown only after a successful reply, so confirm
     * cannot be pressed before the mode is known.
     */
    private View mButtonLayout;

    private TextView mTvNotice;
    private RadioButton mRbOpenAuto;
    private RadioButton mRbCloseAuto;
    private RadioButton mRbBalance1;

    private EditText mEtBalance;
    private EditText mEtBalance1;

    private View mLLBalance;
    private View mLLBalance1;

    private TextView mTvBalance;

    private DropDownEditTextView mAccount;

    private LinearLayout mProductLayout;


    private void initViews() {
        //header
        mHead = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        mHead.setup(this, this);
        mAccount = (DropDownEditTextView)findViewById(R.id.spAccount);
        mBtnCancel = (Button) findViewById(R.id.btnCancel);
        mBtnCancel.setOnClickListener(this);

        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(this);

        mProductLayout = (LinearLayout) findViewById(R.id.llProduct);

        mTvNotice = (TextView)findViewById(R.id.tvNotice);
        mTvBalance = (TextView)findViewById(R.id.tvBalance);

        mOpenAutoLayout = findViewById(R.id.llOpenAuto);
        mCloseAutoLayout = findViewById(R.id.llCloseAuto);

        mButtonLayout = findViewById(R.id.llButton);
        mRbOpenAuto = (RadioButton)findViewById(R.id.rbOpenAuto);
        mRbCloseAuto = (RadioButton)findViewById(R.id.rbCloseAuto);
        mRbBalance1 = (RadioButton)findViewById(R.id.rbChangeAuto);
        mEtBalance = (EditText)findViewById(R.id.etBalance);
        mEtBalance1 = (EditText)findViewById(R.id.etBalance1);

        mLLBalance = findViewById(R.id.llBalance);
        mLLBalance1 = findViewById(R.id.vBalanceLine);
        mAccount.setEditable(false);
        mAccount.setSelectIcon(R.drawable.arrow_right_contract);

        // Checking close unchecks change and the reverse; the two listeners call each other, but
        // CompoundButton only notifies on a real state change, so each round stops after one hop.
        // For example, checking close sets change to false, and change's listener then sets close
        // to true, which is already true and fires nothing.
        mRbCloseAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    mRbBalance1.setChecked(false);
                } else {
                    mRbBalance1.setChecked(true);
                }
            }
        });

        // Checking the change option shows the balance input and its divider line; unchecking it
        // hides both.
        mRbBalance1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    mLLBalance.setVisibility(View.VISIBLE);
                    mLLBalance1.setVisibility(View.VISIBLE);
                    mRbCloseAuto.setChecked(false);
                } else {
                    mLLBalance.setVisibility(View.GONE);
                    mLLBalance1.setVisibility(View.GONE);
                    mRbCloseAuto.setChecked(true);
                }
            }
        });

        mAccounts = OfferRepurchaseDropDownHelper.fillDropDown(mAccount);

        // Every selection change sends a new status query, which first hides both layouts and the
        // buttons.
        mAccount.setOnItemChangeListener(new DropDownEditTextView.OnItemChangeListener() {
            @Override
            public void onItemChange(String item, int position) {
                queryAccountStatus(mAccounts.get(position));
            }
        });

        // With no accounts no query is sent, so both layouts and the button row stay hidden.
        if(mAccounts.size() > 0){
            queryAccountStatus(mAccounts.get(mAccount.getSelectedItemPosition()));
        }
        //改变 notice 子串颜色
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String notice = mTvNotice.getText().toString();
        builder.append(notice);
        // Opens the agreement page in BrowserActivity; updateDrawState skips super, so only the
        // blue colour is applied and no underline is drawn.
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(OfferRepurchaseAutoBalanceSetting.this, BrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("names", "青禾金融质押式报价回购业务客户协议");
                bundle.putString("nexturl", "http://mnews.example/wap/data/news/xmt/2019/11/321340.html");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#ff266be4"));
            }
        };
        mTvNotice.setMovementMethod(LinkMovementMethod.getInstance());
        // The notice must contain "《"; the link runs from it to the end of the text.
        builder.setSpan(span, notice.indexOf("《"), notice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvNotice.setText(builder);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnCancel){
            finish();
        } else if(view.getId() == R.id.btnConfirm){
            onConfirm();
        }
    }

    private void onConfirm(){
        //判断是否开通
        if(mOpenAutoLayout.getVisibility() == View.VISIBLE){//开通
            if(TextUtils.isEmpty(mEtBalance.getText())){
                showShortToast("请输入预留金额");
            } else {
                submitSetting(1, mEtBalance.getText().toString());
            }
        } else {
            // A balance is required only in change mode; closing sends an empty balance.
            if(mRbBalance1.isChecked() && TextUtils.isEmpty(mEtBalance1.getText())){
                showShortToast("请输入预留金额");
                return;
            }

            if(mRbCloseAuto.isChecked()){//关闭
                submitSetting(3, "");
            }else {
                submitSetting(2, mEtBalance1.getText().toString());
            }
        }
    }

    private ArrayList<String[]> mAccounts;

    /**
     * The product code returned by the status query, sent as field 1800. It stays "" until a reply
     * with rows arrives and is cleared by every new status query.
     */
    private String mProductCode = "";
    /**
     * 执行委托设置
     * @param opType 1 设置，2 更改， 3取消
     * @param balance 余额
     */
    private void submitSetting(int opType, String balance){
        // Indexes mAccounts by the dropdown's position, which relies on both holding the accounts
        // in the same order.
        String[] account = mAccounts.get(mAccount.getSelectedItemPosition());
        TradePacket tradePacket = TradeUtils.createPacket("22070");
        tradePacket.setString("1021", account[0]);
        tradePacket.setString("1019", account[1]);
        // Operation values follow the javadoc: 1 opens, 2 changes and 3 closes.
        tradePacket.setInt("1026", opType);
        tradePacket.setString("1737", balance);//预留金额
        tradePacket.setString("1800", mProductCode);

        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(tradePacket.toBytes()),};
        submitRequest = new TradeRequest(packets);
        registRequestListener(submitRequest);
        sendRequest(submitRequest, true);
    }

    private TradeRequest productRequest = null;

    public void loadProducts() {
        // When the user is not logged in, no product query is sent.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("22074");
        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(tradePacket.toBytes()),};
        productRequest = new TradeRequest(packets);
        registRequestListener(productRequest);
        sendRequest(productRequest, true);
    }

    @Override
    public boolean OnChildClick(View view) {
        // Tag 0 closes the screen; returning false for every tag leaves further handling to the
        // header.
        int tag = (Integer) view.getTag();
        if (tag == 0) {
            finish();
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace skin) {
        super.changeLookFace(skin);
        mHead.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig buider) {
        buider.title = "自动委托设置";
        buider.style = 40;
        buider.listener = this;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.mHead = header;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        CryptoPacket tPack = ((TradeResponse2) response).getTradePack();
        // When checkConnected reports a broken connection, the reply is dropped before parsing.
        if (!(CryptoPacket.checkConnected(tPack, this))) {
            return;
        }
        TradePacket packet = TradePacket.parse(tPack.getPayload());

        // A status reply that fails is ignored without any prompt, so both layouts and the buttons
        // stay hidden.
        if(request == accountRequest){
            if (!packet.isSuccess()) {//错误
                return;
            }

            mButtonLayout.setVisibility(View.VISIBLE);
            //根据返回记录数判断是否已开通
            if(packet.getRowCount() > 0) {
                // Stored so that a later change or close names the product currently set.
                mProductCode = Functions.toSafeString(packet.getString(0,"1800"));
                mCloseAutoLayout.setVisibility(View.VISIBLE);
                // Unchecking close before checking change makes change the default mode; change's
                // listener then shows the balance input.
                mRbCloseAuto.setChecked(false);
                mRbBalance1.setChecked(true);
                // Shows the balance currently reserved, taken from row 0, field 1737.
                mTvBalance.setText(Functions.toSafeString(packet.getString(0, "1737")));
            } else {
                // Clears the input so no amount left from an earlier account is carried over.
                mOpenAutoLayout.setVisibility(View.VISIBLE);
                mRbOpenAuto.setChecked(true);
                mEtBalance.setText("");
            }
        }
        else if(request == submitRequest) {
            if (!packet.isSuccess()) {//错误
                promptTrade(packet.getMessage());
                return;
            }
            // On success, the server text from row 0, field 1208, is shown through showMessage.
            String message = Functions.toSafeString(packet.getString(0, "1208"));
            showMessage(message, true);
        } else if(request == productRequest){
            if (!packet.isSuccess()) {//错误
                promptTrade(packet.getMessage());
                return;
            }

            LayoutInflater layoutInflater = LayoutInflater.from(this);
            // Cleared first so repeated replies do not stack rows; a reply with zero rows leaves
            // the visibility unchanged.
            mProductLayout.removeAllViews();
            int count = packet.getRowCount();
            if(count > 0)
                mProductLayout.setVisibility(View.VISIBLE);
            // Rows get an item view each, with a divider between rows only: 2 rows give item,
            // divider, item.
            for(int i= 0; i<count; ++i){
                final View view = layoutInflater.inflate(R.layout.offerrepurchase_auto_balance_item_layout, null);
                ((TextView)view.findViewById(R.id.tvProductName)).setText(Functions.toSafeString(packet.getString(i, "1037")));
                ((TextView)view.findViewById(R.id.tvIncome)).setText(Functions.formatNumber(packet.getString(i, "1695")));
                mProductLayout.addView(view);
                if(i<count-1){
                    View divider = new View(this);
                    divider.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            getResources().getDimensionPixelOffset(R.dimen.dipHalf)
                    ));
                    divider.setBackgroundResource(R.color.background_gray_light);
                    mProductLayout.addView(divider);
                }
            }
        }
    }

    /**
     * Replaced on each status query, so a late reply for a previously selected account no longer
     * matches any branch and is ignored.
     */
    private NetRequest accountRequest;

    private NetRequest submitRequest;


    private void queryAccountStatus(String[] account){
        // Resets the screen and the product code while the query is pending, so nothing from the
        // previous account is shown or submitted.
        mOpenAutoLayout.setVisibility(View.GONE);
        mCloseAutoLayout.setVisibility(View.GONE);
        mButtonLayout.setVisibility(View.GONE);
        mProductCode = "";
        //22072：查询自动委托状态
        TradePacket tradePacket = TradeUtils.createPacket("22072");
        tradePacket.setString("1021", account[0]);
        tradePacket.setString("1019", account[1]);

        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(tradePacket.toBytes()),};
        accountRequest = new TradeRequest(packets);
        registRequestListener(accountRequest);
        sendRequest(accountRequest, true);
    }
}

/*
 * Lets the user enter a reserved balance for automatic entrustment on the chosen account and
 * submit it, and shows a list of products with their income figures. init binds the views and
 * fills the account dropdown, then sends the 22074 query if the user is logged in. The confirm
 * button sends a 22070 request built from the selected account and the typed balance. Both
 * requests return through registRequestListener and sendRequest to handleResponse, which tells
 * them apart by identity against the stored queryRequest and confirmRequest fields.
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
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * 该页面用于设置余额自动委托的预留金额。
 */
public class OfferRepurchaseAutoBalance extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener, View.OnClickListener {

    /**
     * Bound in initViews, then replaced whenever the header reports itself through getTitle;
     * changeLookFace refreshes whichever instance is held.
     */
    private DzhHeader mHead;
    private EditText mEdtBalance;
    private TextView mTvNotice;
    private LinearLayout mProductLayout;
    private LinearLayout mJumpOverLayout;
    private Button mBtnConfirm;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.offerrepurchase_auto_balabce_layout);
        // Views are bound before the query goes out, so the response handler finds mProductLayout
        // already set.
        initViews();
        loadProducts();
    }

    private void initViews() {
        mHead = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        mHead.setup(this, this);
        mEdtBalance = (EditText) findViewById(R.id.etBalance);
        mTvNotice = (TextView) findViewById(R.id.tvNotice);
        mProductLayout = (LinearLayout) findViewById(R.id.llProduct);
        mJumpOverLayout = (LinearLayout) findViewById(R.id.llJumpOver);
        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(this);
        mJumpOverLayout.setOnClickListener(this);
        mAccount = (DropDownEditTextView) findViewById(R.id.spAccount);
        mAccount.setEditable(false);
        mAccount.setSelectIcon(R.drawable.arrow_right_contract);
        // The returned rows line up with dropdown positions; entries 0 and 1 of each row go into
        // fields 1021 and 1019 when submitting.
        mAccounts = OfferRepurchaseDropDownHelper.fillDropDown(mAccount);

        //改变 notice 子串颜色
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String notice = mTvNotice.getText().toString();
        builder.append(notice);
        // Opens the agreement page in BrowserActivity, passing a title under "names" and the page
        // address under "nexturl".
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(OfferRepurchaseAutoBalance.this, BrowserActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("names", "青禾金融质押式报价回购业务客户协议");
                bundle.putString("nexturl", "http://mnews.example/wap/data/news/xmt/2019/11/321340.html");
                intent.putExtras(bundle);
                startActivity(intent);
            }

            // Overriding without calling super skips the default link styling, so only this blue
            // colour is applied and no underline is drawn.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#ff266be4"));
            }
        };
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        mTvNotice.setMovementMethod(LinkMovementMethod.getInstance());
        // The span covers everything from the first "《" to the end, so for "阅读并同意《协议》" only "《协议》"
        // becomes the link; the notice text must contain "《", or indexOf gives -1 and setSpan
        // rejects it.
        builder.setSpan(span, notice.indexOf("《"), notice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTvNotice.setText(builder);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnConfirm){
            // Only emptiness is checked; the text is sent exactly as typed.
            if(TextUtils.isEmpty(mEdtBalance.getText())) {
                showShortToast("请输入预留金额");
            } else {
                submitBalance(mEdtBalance.getText().toString());
            }
        } else if(view.getId() == R.id.llJumpOver){
            finish();
        }
    }

    private DropDownEditTextView mAccount;

    /**
     * Kept so handleResponse can recognise the submit reply by identity.
     */
    private NetRequest confirmRequest;

    private ArrayList<String[]> mAccounts;

    //22070：提交余额自动委托设置
    private void submitBalance(String balance){
        // Uses the dropdown's current position to index mAccounts, so both must hold the same
        // number of accounts in the same order.
        String[] account = mAccounts.get(mAccount.getSelectedItemPosition());
        TradePacket tradePacket = TradeUtils.createPacket("22070");
        tradePacket.setString("1021", account[0]);
        tradePacket.setString("1019", account[1]);
        // Operation value 1, the same value the settings screen sends when opening the service.
        tradePacket.setInt("1026", 1);
        tradePacket.setString("1737", balance);//预留金额
        // Field 1800 is left empty here, while the settings screen fills it with the product code
        // returned by its status query.
        tradePacket.setString("1800", "");

        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(tradePacket.toBytes()),};
        confirmRequest = new TradeRequest(packets);
        registRequestListener(confirmRequest);
        // The reply arrives in handleResponse through the confirmRequest branch.
        sendRequest(confirmRequest, true);
    }

    private TradeRequest queryRequest = null;

    public void loadProducts() {
        // When the user is not logged in, nothing is sent and the product list keeps its layout
        // state.
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("22074");
        CryptoPacket[] packets = new CryptoPacket[]{new CryptoPacket(tradePacket.toBytes()),};
        queryRequest = new TradeRequest(packets);
        registRequestListener(queryRequest);
        sendRequest(queryRequest, true);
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
        buider.title = "余额自动委托";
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
        super.handleResponse(request, response);
        // When checkConnected reports a broken connection, the method returns before any packet is
        // parsed.
        CryptoPacket tPack = ((TradeResponse2) response).getTradePack();
        if (!(CryptoPacket.checkConnected(tPack, this))) {
            return;
        }
        TradePacket getPacket = TradePacket.parse(tPack.getPayload());

        // Requests are matched by object identity, so only the most recently sent query or submit
        // object is recognised.
        if(request == queryRequest){
            if (!getPacket.isSuccess()) {//错误
                promptTrade(getPacket.getMessage());
                return;
            }

            LayoutInflater layoutInflater = LayoutInflater.from(this);
            // Clearing first keeps repeated replies from stacking duplicate rows.
            mProductLayout.removeAllViews();
            int count = getPacket.getRowCount();
            // The list is only ever made visible here; a reply with zero rows leaves the
            // visibility unchanged.
            if(count > 0)
                mProductLayout.setVisibility(View.VISIBLE);
            // Each row gets an item view, and a divider goes between rows: for 3 rows the layout
            // holds item, divider, item, divider, item.
            for(int i= 0; i<count; ++i){
                final View view = layoutInflater.inflate(R.layout.offerrepurchase_auto_balance_item_layout, null);
                ((TextView)view.findViewById(R.id.tvProductName)).setText(Functions.toSafeString(getPacket.getString(i, "1037")));
                ((TextView)view.findViewById(R.id.tvIncome)).setText(Functions.formatNumber(getPacket.getString(i, "1695")));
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
        else if (request == confirmRequest) {
            if (!getPacket.isSuccess()) {//错误
                promptTrade(getPacket.getMessage());
                return;
            }
            // On success, the server text from row 0, field 1208, is shown through showMessage.
            String message = Functions.toSafeString(getPacket.getString(0, "1208"));
            showMessage(message, true);
        }
    }
}

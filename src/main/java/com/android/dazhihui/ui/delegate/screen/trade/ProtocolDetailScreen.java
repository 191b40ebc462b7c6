/*
 * Lists the accounts for one protocol with their signed state and lets the user sign or cancel
 * each. The launch extras give the mode, account, protocol title and an allowed-market list.
 * queryProtocols sends a query built from them, and handleResponse copies the reply into rows and
 * rebuilds the list adapter. Tapping a row's button opens a confirm dialog whose confirm action
 * sends a state-change request for that row. A successful change shows the server message and
 * queries the list again, so it redraws with fresh data.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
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
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.lang.reflect.Array;

public class ProtocolDetailScreen extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {
    private String title;
    /**
     * Comma-separated market codes from the launch extras; an empty or null value means no
     * filtering.
     */
    String rights;
    private DzhHeader header;
    ListView listView;
    private TradeRequest queryRequest;
    private TradeRequest stateRequest;
    String account;
    /**
     * With "1" the query includes the filtered accounts and the list shows market names. Any other
     * value sends empty lists and labels every row "资金账号" (fund account).
     */
    String mode;
    String protocolTitle;
    /**
     * Six columns per reply row: 0 from field 1019, shown as the code; 1 from 1021, passed to
     * getMarketName; 2 from 1043; 3 from 1208, used as dialog text; 4 from 1863, where "1" means
     * signed; and 5 from 1925, sent back as the account in a state change. Null until the first
     * successful query with rows.
     */
    String[][] rows;

    public void init(Bundle bundle) {
        // Requires an extras string array, keyed by the TradeRightSet string, with at least four
        // entries in the order mode, account, protocol title, rights. The same string resource
        // also becomes the screen title.
        String[] extrasStringArrays = getIntent().getExtras().getStringArray(getString(R.string.TradeRightSet));
        this.mode = extrasStringArrays[0];
        this.account = extrasStringArrays[1];
        this.protocolTitle = extrasStringArrays[2];
        this.rights = extrasStringArrays[3];
        setContentView(R.layout.protocol_detail_screen);
        this.title = getString(R.string.TradeRightSet);
        this.header = (DzhHeader) findViewById(R.id.customHeader);
        this.header.setup(this, this);
        this.listView = (ListView) findViewById(R.id.listview_func);
        queryProtocols();
    }

    // An empty rights list allows every account
    private boolean hasRight(String market) {
        // Matching is exact, with no trimming. Rights "A,B" admit "B" but not "C", and "A, B" does
        // not admit "B" because of the space.
        if (this.rights == null || this.rights.length() == 0) {
            return true;
        }
        String[] split = this.rights.split(",");
        for (int i = 0; i < split.length; i++) {
            if (split[i].equals(market)) {
                return true;
            }
        }
        return false;
    }

    public void queryProtocols() {
        TradePacket packet = TradeUtils.createPacket("12476");
        String shareholderAccounts;
        String markets = "";
        // Example in mode 1: if two accounts pass hasRight, with markets m1 and m2 and accounts a1
        // and a2, the loop builds "m1,m2," and "a1,a2,". The trailing commas are then cut, giving
        // "m1,m2" and "a1,a2". If none pass, both stay empty.
        if (this.mode.equals("1")) {
            shareholderAccounts = "";
            int i = 0;
            while (i < TradeUtils.accounts.length) {
                if (hasRight(TradeUtils.accounts[i][0])) {
                    markets = markets + TradeUtils.accounts[i][0];
                    shareholderAccounts = shareholderAccounts + TradeUtils.accounts[i][1];
                    markets = markets + ",";
                    shareholderAccounts = shareholderAccounts + ",";
                }
                i++;
            }
            if (markets.endsWith(",")) {
                markets = markets.substring(0, markets.length() - 1);
            }
            if (shareholderAccounts.endsWith(",")) {
                shareholderAccounts = shareholderAccounts.substring(0, shareholderAccounts.length() - 1);
            }
        } else {
            shareholderAccounts = "";
        }
        // The launch account goes into every query, whatever the mode.
        packet.setString("1925", this.account);
        packet.setString("1021", markets);
        packet.setString("1019", shareholderAccounts);
        CryptoPacket[] cryptoPacketArr = new CryptoPacket[]{new CryptoPacket(packet.getData())};
        this.queryRequest = new TradeRequest(cryptoPacketArr);
        registRequestListener(this.queryRequest);
        sendRequest(this.queryRequest, true);
    }

    public boolean OnChildClick(View view) {
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    /**
     * Sends the row's own account, market and code columns back. Field 1026 carries "1" when the
     * row's state column is "1", and "0" for any other value, including empty.
     */
    public void changeProtocolState(String[] row) {
        TradePacket packet = TradeUtils.createPacket("12478");
        packet.setString("1925", row[5]);
        packet.setString("1021", row[1]);
        packet.setString("1019", row[0]);
        String state;
        if (row[4].equals("1")) {
            state = "1";
        } else {
            state = "0";
        }
        packet.setString("1026", state);
        CryptoPacket[] cryptoPacketArr = new CryptoPacket[]{new CryptoPacket(packet.getData())};
        this.stateRequest = new TradeRequest(cryptoPacketArr);
        registRequestListener(this.stateRequest);
        sendRequest(this.stateRequest, true);
    }

    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        this.header.refreshLookFace();
    }

    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 40;
        titleConfig.title = this.title;
        titleConfig.listener = this;
    }

    public void getTitle(DzhHeader dzhHeader) {
        this.header = dzhHeader;
    }

    public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
        super.handleResponse(netRequest, netResponse);
        // The pack is read before the request is matched, so query and state-change replies share
        // one null check, and a null pack is ignored.
        CryptoPacket tradePack = ((TradeResponse2) netResponse).getTradePack();
        if (tradePack != null) {
            TradePacket result = TradePacket.parse(tradePack.getPayload());
            if (netRequest == this.queryRequest) {
                if (!result.isOk()) {
                    showMessage(result.getMessage(), true);
                    return;
                }
                int rowCount = result.getRowCount();
                // An empty result shows "no available rights" and leaves rows and the list as they
                // were.
                if (rowCount == 0) {
                    showMessage("无相关可用权限", true);
                    return;
                }
                // Creates a rowCount-by-6 string array; each row mirrors one result row in the column
                // order described on the rows field.
                this.rows = (String[][]) Array.newInstance(String.class, new int[]{rowCount, 6});
                for (int i = 0; i < rowCount; i++) {
                    this.rows[i][0] = result.getString(i, "1019");
                    this.rows[i][1] = result.getString(i, "1021");
                    this.rows[i][2] = result.getString(i, "1043");
                    this.rows[i][3] = result.getString(i, "1208");
                    this.rows[i][4] = result.getString(i, "1863");
                    this.rows[i][5] = result.getString(i, "1925");
                }
                refreshList();
            } else if (netRequest == this.stateRequest) {
                if (!result.isOk()) {
                    showMessage(result.getMessage(), true);
                    return;
                }
                // A successful state change shows the message and queries the list again, so the
                // row shows its new state.
                showMessage(result.getString(0, "1208"), true);
                queryProtocols();
            }
        }
    }

    public void refreshList() {
        // A new adapter is set on every refresh instead of notifying the old one, so the list
        // always reads the current rows array.
        this.listView.setAdapter(new ProtocolDetailAdapter());
        this.listView.setDividerHeight(0);
    }

    public class ProtocolDetailAdapter extends BaseAdapter {
        public int getCount() {
            return ProtocolDetailScreen.this.rows.length;
        }

        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }

        /**
         * Recycled views reuse the holder stored in the view tag. Every bind sets texts, colour
         * and a fresh click listener, so a recycled view never keeps the previous position.
         */
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ProtocolDetailViewHolder protocolDetailViewHolder;
            if (view == null) {
                view = ProtocolDetailScreen.this.getLayoutInflater().inflate(R.layout.protocol_detail_item_layout, null);
                protocolDetailViewHolder = new ProtocolDetailViewHolder();
                protocolDetailViewHolder.nameView = (TextView) view.findViewById(R.id.account_name);
                protocolDetailViewHolder.codeView = (TextView) view.findViewById(R.id.account_code);
                protocolDetailViewHolder.stateView = (TextView) view.findViewById(R.id.state);
                protocolDetailViewHolder.actionButton = (Button) view.findViewById(R.id.sign_btn);
                view.setTag(protocolDetailViewHolder);
            } else {
                protocolDetailViewHolder = (ProtocolDetailViewHolder) view.getTag();
            }
            if (ProtocolDetailScreen.this.mode.equals("1")) {
                protocolDetailViewHolder.nameView.setText(TradeUtils.getMarketName(ProtocolDetailScreen.this.rows[i][1]));
                protocolDetailViewHolder.codeView.setText(ProtocolDetailScreen.this.rows[i][0]);
            } else {
                protocolDetailViewHolder.nameView.setText("资金账号");
                protocolDetailViewHolder.codeView.setText(ProtocolDetailScreen.this.rows[i][0]);
            }
            // State "1" shows gray "已开通" (opened) with a "注销" (cancel) button. Any other value
            // shows tomato "未开通" (not opened) with "开通" (open).
            if (ProtocolDetailScreen.this.rows[i][4].equals("1")) {
                protocolDetailViewHolder.stateView.setTextColor(ProtocolDetailScreen.this.getResources().getColor(R.color.gray));
                protocolDetailViewHolder.stateView.setText("已开通");
                protocolDetailViewHolder.actionButton.setText("注销");
            } else {
                protocolDetailViewHolder.stateView.setTextColor(ProtocolDetailScreen.this.getResources().getColor(R.color.tomato));
                protocolDetailViewHolder.stateView.setText("未开通");
                protocolDetailViewHolder.actionButton.setText("开通");
            }
            protocolDetailViewHolder.actionButton.setOnClickListener(new SignClickListener(i));
            return view;
        }

        private class ProtocolDetailViewHolder {
            Button actionButton;
            TextView codeView;
            TextView nameView;
            TextView stateView;

            private ProtocolDetailViewHolder() {
            }
        }

        class SignClickListener implements View.OnClickListener {
            final int position;

            SignClickListener(int i) {
                this.position = i;
            }

            /**
             * The dialog title is the protocol title plus "提示内容" (prompt text), and the body is
             * column 3 of the row. Cancel does nothing, and confirm leads to changeProtocolState.
             */
            public void onClick(View view) {
                ConfirmDialog confirmDialog = new ConfirmDialog();
                confirmDialog.setTitle(ProtocolDetailScreen.this.protocolTitle + "提示内容");
                confirmDialog.setContentText(ProtocolDetailScreen.this.rows[this.position][3]);
                String str = "注销";
                // The confirm label is "注销" for a signed row and "签署" (sign) otherwise, following
                // the same state column as the list button.
                if (!ProtocolDetailScreen.this.rows[this.position][4].equals("1")) {
                    str = "签署";
                }
                confirmDialog.setConfirmButton(str, new SignConfirmListener(this));
                confirmDialog.setCancelButton(ProtocolDetailScreen.this.getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
                    public void onListener() {
                    }
                });
                confirmDialog.showIn(ProtocolDetailScreen.this);
            }

            class SignConfirmListener implements ConfirmDialog.ConfirmListener {
                final SignClickListener signClickListener;

                SignConfirmListener(SignClickListener signClickListener2) {
                    this.signClickListener = signClickListener2;
                }

                /**
                 * The row is looked up by the stored position when confirm is pressed, not when
                 * the dialog opened.
                 */
                public void onListener() {
                    ProtocolDetailScreen.this.changeProtocolState(ProtocolDetailScreen.this.rows[this.signClickListener.position]);
                }
            }
        }
    }
}

package com.android.dazhihui.ui.delegate.screen.offerrepurchase.n;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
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
import com.android.dazhihui.ui.delegate.adapter.ChildItemAdapter;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;

/**
 * 查询
 */
public class OfferRepurchaseQueryMenu extends DelegateBaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener {

    private DzhHeader header;
    private String[] menuItems;
    private String[] extraMenuItems;
    TradeRequest request;

    @Override
    public boolean OnChildClick(View v) {
        int id = (Integer) v.getTag();
        if (id == 0) {
            finish();
        }
        return false;
    }

    private void initViews() {
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);

        loadMenuItems();
        AdapterView.OnItemClickListener listener = new MenuItemClickListener();

        ListView listView = (ListView) findViewById(R.id.list);
        ChildItemAdapter adapter = new ChildItemAdapter(this, menuItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);

        if (extraMenuItems != null && extraMenuItems.length > 0) {
            ListView extraListView = (ListView) findViewById(R.id.list2);
            ChildItemAdapter extraAdapter = new ChildItemAdapter(this, extraMenuItems);
            extraListView.setAdapter(extraAdapter);
            extraListView.setOnItemClickListener(listener);
        }
    }

    // 查询相关协议
    private void requestQuery() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket tradePacket = TradeUtils.createPacket("12376");
        tradePacket.setField("1026", "3");
        CryptoPacket[] requestBody = new CryptoPacket[1];
        requestBody[0] = new CryptoPacket(tradePacket.getBytes());
        request = new TradeRequest(requestBody);
        registRequestListener(request);
        sendRequest(request, true);
    }

    private ArrayList<SignDocument> parseDocuments(String resultString) {
        ArrayList<SignDocument> list = new ArrayList<SignDocument>();
        // 每4段组成一个协议，段之间以 \u0002 分隔
        String[] resultArray = resultString.split("\\" + (char) 2, -1);
        int resultLength = resultArray.length / 4;

        for (int index = 0; index < resultLength; index++) {
            SignDocument document = new SignDocument();
            document.title = resultArray[index * 4 + 0];
            document.code = resultArray[index * 4 + 1];
            document.company = resultArray[index * 4 + 2];
            document.content = resultArray[index * 4 + 3];
            list.add(document);
        }
        return list;
    }

    private void openMenuItem(String itemName) {
        Bundle b = new Bundle();
        b.putString("name_Mark", itemName);
        if (itemName.equals(getResources().getString(R.string.OfferRepurchaseMenu_DRCX))) {
            startScreen(OfferRepurchaseTabFragmentActivity.class, b);
        } else if (itemName.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCX))) {
            startScreen(OfferRepurchaseTabFragmentActivity.class, b);
        } else if (itemName.equals(getResources().getString(R.string.OfferRepurchaseMenu_LSCJ))) {
            startScreen(OfferRepurchaseFragmentActivity.class, b);
        } else if (itemName.equals(getResources().getString(R.string.OfferRepurchaseMenu_ZYQMXCX))) {
            startScreen(OfferRepurchaseFragmentActivity.class, b);
        } else if (itemName.equals(getResources().getString(R.string.OfferRepurchaseMenu_XGXYCX))) {
            startScreen(OfferRepurchaseProtocolActivity.class, b);
        } else if (itemName.equals(getResources().getString(R.string.OfferRepurchaseMenu_BJHGDZQY))) {
            requestQuery();
        } else if (itemName.equals(getResources().getString(R.string.OfferRepurchaseMenu_ZDZQHYCX))) {
            startScreen(OfferRepurchaseFragmentActivity.class, b);
        } else if (itemName.equals(getResources().getString(R.string.OfferRepurchaseMenu_YYTQZZCX))) {
            startScreen(OfferRepurchaseFragmentActivity.class, b);
        } else if (itemName.equals(getResources().getString(R.string.OfferRepurchaseMenu_HYCX))) {
            requestQuery();
        }
    }

    private void loadMenuItems() {
        if (menuItems == null) {
            menuItems = getResources().getStringArray(R.array.OfferRepurchaseQueryMenu);
        }
        if (extraMenuItems == null) {
            extraMenuItems = getResources().getStringArray(R.array.OfferRepurchaseQueryMenu2);
        }
    }

    @Override
    protected void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        header.refreshLookFace();
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.offerrepurchase_query_layout);
        initViews();
    }

    class MenuItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView tv = (TextView) view.findViewById(R.id.child_tv);
            String str = tv.getText().toString();
            String itemName = str.substring(str.indexOf(".") + 1);
            openMenuItem(itemName);


        }

    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.title = "查询";
        config.style = 40;
        config.listener = OfferRepurchaseQueryMenu.this;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        TradeResponse2 tr = (TradeResponse2) response;
        CryptoPacket packet = tr.getTradePack();
        if (CryptoPacket.checkConnected(packet, OfferRepurchaseQueryMenu.this)) {
            if (request == this.request) {
                TradePacket p = TradePacket.parse(packet.getPayload());

                if (!p.isSuccess()) {
                    promptTrade(p.getMessage());
                } else {
                    int count = p.getRowCount();
                    if (count > 0) {
                        String documentString = Functions.nonNull(p.getString(0, "1867"));
                        ArrayList<SignDocument> documents = parseDocuments(documentString);
                        if (documents.size() > 0) {
                            Bundle b = new Bundle();
                            b.putParcelableArrayList("document", documents);
                            startScreen(OfferRepurchaseDocumentMenu.class, b);
                        } else {
                            promptTrade("未查询到相关协议");
                        }
                    } else {
                        promptTrade("未查询到相关协议");
                    }
                }

            }
        }
    }

    public static class SignDocument implements Parcelable {

        String title;
        String code;
        String company;
        String content;

        public static final Creator<SignDocument> CREATOR = new Creator<SignDocument>() {
            @Override
            public SignDocument createFromParcel(Parcel in) {
                return new SignDocument(in);
            }

            @Override
            public SignDocument[] newArray(int size) {
                return new SignDocument[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        public SignDocument() {
        }

        protected SignDocument(Parcel in) {
            title = in.readString();
            code = in.readString();
            company = in.readString();
            content = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(code);
            dest.writeString(company);
            dest.writeString(content);
        }
    }

}

/*
 * Shows the pushed messages of one type, taken from the intent's "type" extra (11 to 14), in a
 * RecyclerView. init reads the extras, binds the views, and then setup builds the header, the
 * adapter for that type and the handler, loads stored messages, and asks the server for more.
 * Stored and server messages all go into newsList, which the adapter receives at construction.
 * refreshList gives the adapter a filtered and time-sorted copy of it. NewsHandler turns message 0
 * into a refresh and message 1 into a background pass that marks every loaded message read.
 * Message 1 is sent after a response, a timeout or a network error.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter.InvestSecretaryAdapter;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter.NewTipsAdapter;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter.SystemNewsAdapter;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.adapter.SystemNewsDetailAdapter;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.Functions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class PushNewsScreen extends BaseActivity implements DzhHeader.TitleListener, DzhHeader.ChildClickListener {
    /**
     * Only the adapter matching type is ever created; the others stay null, and every switch on
     * type touches just that one.
     */
    private InvestSecretaryAdapter adapter11; // type=11
    private SystemNewsAdapter adapter12; // type=12
    private NewTipsAdapter adapter13; // type=13
    private SystemNewsDetailAdapter adapter14; // type=14
    private DzhHeader header;
    private NewsHandler handler;
    /**
     * Maps list position to message id; addNews fills it for stored messages and parseNews for
     * kept server messages, and containsNews scans it to skip ids already present.
     */
    private SparseIntArray idIndex;
    private String title;
    /**
     * Message type from the intent; any value other than 11 to 14 (0 when there are no extras)
     * leaves the list without an adapter and falls back to the system-news push switch.
     */
    private int type;
    private final DzhDatabase newsStore = DzhDatabase.getInstance();
    private RelativeLayout noNewsLayout;
    /**
     * Holds every message loaded or received, of all accounts, while the adapter is handed a
     * filtered copy on each refresh.
     */
    private List<AppContext.PushMessage> newsList = new ArrayList<>();
    private RecyclerView recyclerView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.system_news_layout);
        readArguments();
        bindViews();
        setup();
    }

    /**
     * 读取传递过来的参数
     */
    private void readArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Falls back to the message string resource when "name" is absent; without extras,
            // title stays null and type stays 0.
            title = bundle.getString("name", getResources().getString(R.string.message));
            type = bundle.getInt("type");
        }
    }

    private void bindViews() {
        header = findViewById(R.id.dzhHeader);
        noNewsLayout = findViewById(R.id.no_news_rl);
        recyclerView = findViewById(R.id.recyclerView);
    }

    private void setup() {
        header.setup(this, this);
        setupRecycler();
        // The handler must exist before loadLocalNews, which posts its refresh through it, and
        // setupRecycler has already created the adapter that refresh uses.
        handler = new NewsHandler(this);
        loadLocalNews();
        // Stored messages show first; the server reply adds new ones and refreshes again when it
        // arrives.
        requestNews();
    }

    /**
     * 从本地读取消息，并显示
     */
    private void loadLocalNews() {
        List<AppContext.PushMessage> messages = newsStore.getTypedPushMessages(type, 0, 0);
        // Stored ids are indexed by position so parseNews can skip them, and the refresh is posted
        // rather than run inline.
        if (messages.size() > 0) {
            newsList.addAll(messages);
            addNews(messages);
            this.handler.sendEmptyMessage(0);
        }
    }

    /**
     * 根据新闻类型初始化不同的adapter
     */
    private void setupRecycler() {
        recyclerView.setItemViewCacheSize(5);

        //设置线性布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(linearLayoutManager);

        switch (type) {
            case 11:
                adapter11 = new InvestSecretaryAdapter(this, newsList);
                recyclerView.setAdapter(adapter11);
                break;

            case 12:
                adapter12 = new SystemNewsAdapter(this, newsList);
                recyclerView.setAdapter(adapter12);
                break;

            case 13:
                adapter13 = new NewTipsAdapter(this, newsList);
                recyclerView.setAdapter(adapter13);
                break;

            case 14:
                adapter14 = new SystemNewsDetailAdapter(this, newsList);
                recyclerView.setAdapter(adapter14);
                break;

            default:
                break;
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // A timeout still marks everything already loaded as read, as a network error does below.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
        handler.sendEmptyMessage(1);
    }

    /**
     * 针对新闻进行排序
     */
    private static final Comparator TIME_COMPARATOR = new Comparator<AppContext.PushMessage>() {
        @Override
        public int compare(AppContext.PushMessage m1, AppContext.PushMessage m2) {
            return Long.compare(m1.time, m2.time);
        }
    };

    /**
     * The weak reference keeps the handler from holding the screen. what 0 refreshes the list on
     * the handler's thread, and what 1 starts a new thread that marks all loaded messages read.
     */
    private static class NewsHandler extends Handler {
        private WeakReference<PushNewsScreen> activity;

        private NewsHandler(PushNewsScreen activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    activity.get().refreshList();
                    break;
                case 1:
                    new Thread() {
                        @Override
                        public void run() {
                            activity.get().markNewsRead(); // 将所有的消息设为已读
                        }
                    }.start();
                    break;
            }
        }
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // An empty list or a disabled push switch shows the no-news layout instead of the list.
        if (newsList == null || newsList.size() == 0 || !isPushEnabled()) {
            noNewsLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        noNewsLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        int size = newsList.size();
        // A fresh list is built each time, holding only messages whose phone equals the current
        // account, while newsList keeps its insertion order.
        List<AppContext.PushMessage> pushMessageList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            AppContext.PushMessage message = newsList.get(i);
            // Only messages of the current first account are shown; the rest stay in newsList and
            // are still marked read.
            if (message.phone != null && message.phone.equals(UserSession.userInfo[0])) {
                pushMessageList.add(message);
            }
        }
        Collections.sort(pushMessageList, TIME_COMPARATOR);
        switch (type) {
            case 11:
                adapter11.setItems(pushMessageList);
                adapter11.notifyDataSetChanged();
                break;

            case 12:
                adapter12.setItems(pushMessageList);
                adapter12.notifyDataSetChanged();
                break;

            case 13:
                adapter13.setItems(pushMessageList);
                adapter13.notifyDataSetChanged();
                break;

            case 14:
                adapter14.setItems(pushMessageList);
                adapter14.notifyDataSetChanged();
                break;

            default:
                break;
        }
        // After the ascending sort this is the newest message.
        recyclerView.scrollToPosition(pushMessageList.size() - 1);
    }

    /**
     * 发送请求
     */
    private void requestNews() {
        // With the switch off nothing is requested, so only stored messages appear.
        if (!isPushEnabled()) {
            return;
        }
        // A 518 request nested in a 3001 wrapper; handleResponse reads the reply in the same
        // layout.
        PacketWriter requestPacket = new PacketWriter(3001);
        requestPacket.writeByte(2);

        PacketWriter realRequestPacket = new PacketWriter(518);
        realRequestPacket.writeString(UserManager.getInstance().getUserName());
        realRequestPacket.writeString(UserManager.getInstance().getToken());
        realRequestPacket.writeLong(AppConfig.getInstance().getClientType());
        realRequestPacket.writeString(AppConfig.getInstance().getDeviceId());
        // The screen's type selects which messages the server returns; the fields after it are
        // sent as they stand.
        realRequestPacket.writeShort(type);

        realRequestPacket.writeShort(0);
        realRequestPacket.writeShort(100);
        realRequestPacket.writeByte(1);

        // 包装
        requestPacket.wrapPacketWithExtra(realRequestPacket, 1, ConfigManager.getInstance().getRequestExtras());
        BatchRequest request = new BatchRequest(requestPacket, BatchRequest.PageType.BEFRORE_LOGIN);
        // Registering routes the reply, a timeout or an error back to this screen's overrides.
        registRequestListener(request);
        sendRequest(request);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        if (response instanceof ResponsePacket) {
            ResponsePacket.Payload result = ((ResponsePacket) response).getPayload();
            if (result == null || result.data == null) {
                return;
            }

            if (result.protocol == 3001) {
                PacketReader reader = new PacketReader(result.data);
                // Only a wrapper whose first byte is 2 is read: protocol id, two skipped shorts,
                // then a version stored in ConfigManager before the 518 check.
                if (reader.readByte() == 2) {
                    int protocolId = reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();

                    ConfigManager.getInstance().setVersion(reader.readInt());

                    if (protocolId == 518) {
                        int dataCount = reader.readUnsignedShort();
                        // With a count of 0 no strings are read, yet the list is still refreshed
                        // and messages marked read.
                        if (dataCount > 0) {
                            String[] resp = reader.readStringArray();
                            parseNews(resp);
                        }
                        refreshList();
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        }
    }

    /**
     * 将消息设为已读
     */
    private void markNewsRead() {
        // Runs on the thread started by the handler; every loaded message is written back with
        // unread 0, whatever its account.
        List<AppContext.PushMessage> messages = newsList;
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            AppContext.PushMessage message = messages.get(i);
            if (message.unread != 0) {
                message.unread = 0;
            }
            newsStore.markTypedPushRead(message);
        }
        newsStore.releaseResources();
    }

    @Override
    public boolean OnChildClick(View view) {
        // Tag 0 on a header child closes the screen; the click is never reported as consumed.
        if (((Integer) view.getTag()).intValue() == 0) {
            finish();
        }
        return false;
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 40;
        config.title = title;
        config.listener = this;
    }

    @Override
    protected void changeLookFace(LookFace look) {
        super.changeLookFace(look);
        // The header redraws for the new look after the base class applies it.
        header.refreshLookFace();
    }

    private void addNews(List<AppContext.PushMessage> messages) {
        if (idIndex == null) {
            idIndex = new SparseIntArray(100);
        }
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            AppContext.PushMessage message = messages.get(i);
            // Keys are positions 0 to size-1, in the same order the messages were added to
            // newsList.
            idIndex.append(i, message.id);
        }
    }

    /**
     * Linear scan over the indexed ids, so with n ids each check costs n lookups.
     */
    private boolean containsNews(AppContext.PushMessage message) {
        int size = idIndex.size();
        for (int i = 0; i < size; i++) {
            int id = idIndex.get(i);
            if (id == message.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * 解析消息
     */
    private void parseNews(String[] strArray) {
        try {
            if (idIndex == null) {
                idIndex = new SparseIntArray(100);
            }
            int length = strArray.length;
            for (int i = 0; i < length; i++) {
                String string = strArray[i];
                Functions.log("PushNewsScreen", "518 str: " + string);
                JSONObject content = new JSONObject(string);
                // Only the low 24 bits of md become the id: md 0x1000005 gives id 5.
                long id = 0xffffff & content.optLong("md"); // md 与 message.id 是一样的
                // This local type shadows the field; any of 11 to 14 is accepted, not just the
                // screen's own type.
                int type = content.optInt("mt");
                switch (type) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        AppContext.PushMessage message = new AppContext.PushMessage();
                        message.id = (int) id;
                        message.res = content.optString("res");
                        message.content = content.optString("des");
                        // pt is in seconds and time in milliseconds: pt 90 gives 90000.
                        message.time = content.optLong("pt") * 1000L;
                        message.expandData = content.optString("exp");
                        message.type = type;
                        message.title = content.optString("title", "");
                        // New messages are stored as already read and tagged with the current
                        // account, so refreshList shows them.
                        message.unread = 0;
                        message.phone = UserSession.userInfo[0];

                        // exp must itself be JSON; when it is missing or malformed the exception
                        // ends the loop, so later strings and releaseResources are skipped.
                        JSONObject expire = new JSONObject(message.expandData);
                        String bct = expire.optString("bct");
                        String bcv = expire.optString("bcv");
                        // A message is kept only when the bct/bcv pair matches and its id is new,
                        // so a repeated md, within one reply or already stored, is dropped.
                        if (TradeUtils.isTargetMatched(bct, bcv)) {
                            if (!containsNews(message)) {
                                newsList.add(message);
                                // Using the current size as the key keeps the index in step with
                                // newsList order.
                                idIndex.append(idIndex.size(), message.id);
                                newsStore.insertTypedPush(message);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            newsStore.releaseResources();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /** 本类消息的推送开关：11 投资秘书，13 新股提示，其余为系统消息。 */
    private boolean isPushEnabled() {
        com.android.dazhihui.PushSettings settings = com.android.dazhihui.PushSettings.getInstance();
        switch (type) {
            case 11:
                return settings.isInvestmentPushOn();
            case 13:
                return settings.isNewTipsPushOn();
            default:
                return settings.isSystemNewsPushOn();
        }
    }
}

/*
 * Shows the message-center list: cached push messages for the logged-in account are grouped by
 * type into one row per group, with an unread count and a relative time, and tapping a row opens a
 * detail screen for that type. On resume the screen registers as a push listener, rebuilds the
 * list from the database through refreshList, and posts a 521 request wrapped in a 3001 packet.
 * handleResponse parses the reply, saveRecords stores it, and refreshList shows it again.
 * refreshList also copies each cached message into its type-specific warn store through cacheItem.
 * The main-thread mainHandler runs the clear, reload and request actions by message code, and
 * MinuteTickThread watches each row's time and asks ItemChangeHandler to rebind that row.
 * messageGroups, the adapter positions and the ticker's time list share one index, so row
 * position, group key and time slot must stay aligned.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.UserManager;
import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageSettingScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.MessageWarnNewsScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.screen.PushNewsScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.widget.ListDividerDecoration;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>消息中心列表</p>
 */
public class MessageListScreen extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.TitleListener,
        AppContext.PushListener {

    /**
     * Shared AppContext singleton that loadDataByType uses for the per-type request calls and
     * cacheItem uses for the add methods that store warns.
     */
    private final AppContext dataManager = AppContext.getInstance();
    /**
     * Database singleton that refreshList and cacheItem read for stored pushes and warns.
     */
    private final DzhDatabase cacheManager = DzhDatabase.getInstance();
    private LayoutInflater inflater;
    /**
     * Message type that decides which requests loadDataByType issues. It stays 5 (all request
     * methods) when the intent has no extras, becomes -1 when the extras lack "type", and is
     * reassigned when a row is tapped.
     */
    private byte type = 5;
    private String title;

    private DzhHeader header;
    private ImageView noRecordImage;
    private RecyclerView recyclerView;
    private NewsAdapter adapter;

    /**
     * One message list per row, keyed 0..n-1 in row order by refreshList so the adapter can use
     * its position as the key. It stays null until the first refreshList that finds stored
     * messages.
     */
    private SparseArray<List<AppContext.PushMessage>> messageGroups;

    /**
     * Started once in initViews; its time list is indexed the same way as messageGroups.
     */
    private MinuteTickThread ticker;
    private ItemChangeHandler itemHandler;

    /**
     * Bound to the thread that creates the activity. what 0 clears pushes of the type in arg1, 1
     * calls loadDataByType and 2 calls requestPushList. Posting these instead of calling them lets
     * init and onResume finish first.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    AppContext.getInstance().clearPushByType((byte) msg.arg1);
                    break;

                case 1:
                    loadDataByType();
                    break;

                case 2:
                    requestPushList();
                    break;
            }
        }
    };

    /**
     * Maps the current type to AppContext request methods. Type 5 fires all five warn requests
     * plus requestPushMessages, and any unlisted value such as -1 requests nothing.
     */
    private void loadDataByType() {
        switch (type) {
            case 0:
                dataManager.requestPriceWarns();
                break;
            case 1:
                dataManager.requestMessageWarns();
                break;
            case 2:
                dataManager.requestNewsWarns();
                break;
            case 3:
                dataManager.requestAlertWarns();
                break;
            case 6:
                dataManager.requestStrategyWarns();
                break;
            case 5:
                dataManager.requestPriceWarns();
                dataManager.requestMessageWarns();
                dataManager.requestNewsWarns();
                dataManager.requestAlertWarns();
                dataManager.requestStrategyWarns();
                dataManager.requestPushMessages();
                break;
            default:
                break;
        }
    }

    /**
     * Requires findViews to have run first. The divider decoration takes its 1dip height and its
     * color from resources.
     */
    private void initViews() {
        header.setup(this, this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView
                .addItemDecoration(new ListDividerDecoration(
                        this,
                        0,
                        getResources().getDimensionPixelOffset(R.dimen.dip1),
                        getResources().getColor(R.color.color_E0E1E3)));
        adapter = new NewsAdapter();
        recyclerView.setAdapter(adapter);
        ticker = new MinuteTickThread(this);
        itemHandler = new ItemChangeHandler(this);
        // running must be true before start(), otherwise run() would see false and return at once.
        ticker.setRunning(true);
        ticker.start();
    }

    /**
     * Shows the placeholder image when there are no groups; otherwise it shows the list and
     * rebinds every row.
     */
    private void updateEmptyState() {
        if (messageGroups == null || messageGroups.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            noRecordImage.setVisibility(View.VISIBLE);
        } else {
            noRecordImage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求服务器推送消息列表（521）。
     */
    private void requestPushList() {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // The outer 3001 packet starts with byte 2, which handleResponse checks before it reads
        // the inner reply; the 521 body is wrapped inside it below.
        PacketWriter writer = new PacketWriter(3001);
        writer.writeByte(2);
        PacketWriter currentRequest = new PacketWriter(521);
        String[] accounts = UserSession.userInfo;
        // Falls back to an empty account string when no account is stored, so the write never
        // indexes an empty array.
        currentRequest.writeString(accounts != null && accounts.length > 0 ? accounts[0] : "");
        currentRequest.writeString(UserManager.getInstance().getUserName());
        currentRequest.writeByte(com.android.dazhihui.AppConfig.getInstance().getClientType());
        currentRequest.writeString(com.android.dazhihui.AppConfig.getInstance().getVersionName());
        // Writes a short 0 followed by a short 100; refreshList likewise looks at no more than 100
        // stored messages.
        currentRequest.writeShort(0);
        int length = 100;
        currentRequest.writeShort(length);
        currentRequest.writeByte(1);
        // 按开关收集需要请求的消息类型
        SparseIntArray array = new SparseIntArray();
        if (AppConfig.isSupportStockWarnPush()) {
            // Keys are 0..n-1 in append order, so array.get(i) below yields the i-th enabled type.
            // With only the stock-warn and system-news switches on, types becomes {0, 14}.
            array.append(array.size(), 0);
        }
        if (AppConfig.isSupportSelfTransactionPush()) {
            array.append(array.size(), 1);
        }
        if (AppConfig.isSupportNewStockFirstOpenPush()) {
            array.append(array.size(), 10);
        }
        if (AppConfig.isSupportInvestmentSecretaryPush()) {
            array.append(array.size(), 11);
        }
        if (AppConfig.isSupportTradingAssistantPush()) {
            array.append(array.size(), 12);
        }
        if (AppConfig.isSupportNewTipsPush()) {
            array.append(array.size(), 13);
        }
        if (AppConfig.isSupportSystemNewsPush()) {
            array.append(array.size(), 14);
        }
        int[] types = new int[array.size()];
        for (int i = 0, size = types.length; i < size; i++) {
            types[i] = array.get(i);
        }
        currentRequest.writeIntArray(types);
        writer.wrapPacketWithExtra(currentRequest, 1
                , ConfigManager.getInstance().getPacketExtra());
        // The listener is this activity, so the reply arrives in handleResponse.
        BatchRequest request = new BatchRequest(writer,
                BatchRequest.PageType.BEFRORE_LOGIN);
        request.setListener(this);
        NetworkManager.getInstance().sendRequest(request);
    }

    private void findViews() {
        header = (DzhHeader) findViewById(R.id.dzhHeader);
        noRecordImage = (ImageView) findViewById(R.id.norecord_iv);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    /**
     * Called from init before setContentView. Without extras, title stays null and type stays 5.
     * The two posts run after init returns and in order: first reload the data for type, then
     * clear the pushes of that type.
     */
    private void readIntentType() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            title = bundle.getString("name", getResources().getString(R.string.message));
            type = bundle.getByte("type", (byte) -1);
        }
        inflater = LayoutInflater.from(this);
        mainHandler.sendEmptyMessage(1);
        Message msg = Message.obtain();
        // The byte type is widened into arg1, and case 0 narrows it back with a (byte) cast, so -1
        // survives the round trip.
        msg.arg1 = type;
        msg.what = 0;
        mainHandler.sendMessage(msg);
    }

    /**
     * <p>本地缓存读取本地列表</p>
     */
    private void refreshList() {
        // Time slots are cleared first so they can be re-added below in the new row order.
        ticker.clearTimes();
        // When not logged in, the placeholder is shown and messageGroups is left as it was.
        if (!TradeUtils.isLoggedIn()) {
            recyclerView.setVisibility(View.GONE);
            noRecordImage.setVisibility(View.VISIBLE);
            return;
        }
        // Only reached when logged in. It reads the stored pushes of the first account entry, the
        // same value that saveRecords stamps on each message.
        List<AppContext.PushMessage> list = cacheManager.getAllPushByPhone(UserSession.userInfo[0]);
        cacheManager.releaseResources();
        int size = list.size();
        if (size == 0) {
            recyclerView.setVisibility(View.GONE);
            noRecordImage.setVisibility(View.VISIBLE);
            return;
        }
        // Only the first 100 stored messages are grouped; for example, 250 stored messages give
        // length 100.
        int length = Math.min(100, size);
        SparseIntArray array = new SparseIntArray();
        // Collects the distinct types in first-seen order and skips type 2. Each message that is
        // not type 2 is also copied into its typed store by cacheItem.
        for (int i = 0; i < length; i++) {
            AppContext.PushMessage message = list.get(i);
            int type = message.type;
            if (type == 2) {
                continue;
            }
            if (array.size() == 0) {
                array.append(0, type);
            } else if (!MessageUtils.containsValue(array, type)) {
                array.append(array.size(), type);
            }
            cacheItem(message);
        }
        // Second pass: one group per distinct type, except that types 0, 1 and 10 share one group,
        // created at the first of them met. Example: seen types [11, 0, 1, 12] give rows for 11,
        // the merged 0/1/10 group and 12; key 1 is skipped because contains is already true. Type
        // 2 messages never match any key, so they never appear.
        int sizeMax = array.size();
        messageGroups = new SparseArray<List<AppContext.PushMessage>>();
        boolean contains = false;
        for (int i = 0; i < sizeMax; i++) {
            int key = array.get(i);
            // 预警信息已归入一组则跳过
            if ((key == 0 || key == 1 || key == 10) && contains) {
                continue;
            }
            List<AppContext.PushMessage> temp = new ArrayList<AppContext.PushMessage>();
            for (int j = 0; j < length; j++) {
                AppContext.PushMessage msg = list.get(j);
                // Only messages whose phone equals the current first account are grouped.
                if (msg.phone.equals(UserSession.userInfo[0])) {
                    // 预警信息各类型合并为一组
                    if (key == 0 || key == 1 || key == 10) {
                        int type = msg.type;
                        if (type == 0 || type == 1 || type == 10) {
                            temp.add(msg);
                            if (!contains) {
                                contains = true;
                            }
                        }
                    } else if (key == msg.type) {
                        temp.add(msg);
                    }
                }
            }
            // Empty groups are never added, so every group has a first message for
            // onBindViewHolder and for the time slot below.
            if (temp.size() > 0) {
                messageGroups.append(messageGroups.size(), temp);
            }
        }
        // One time slot per row, taken from the group's first message, so slot i tracks row i.
        for (int i = 0; i < messageGroups.size(); i++) {
            AppContext.PushMessage message = messageGroups.get(i).get(0);
            ticker.addTime(message.time);
        }
        updateEmptyState();
    }

    @Override
    public boolean OnChildClick(View view) {
        int id = (Integer) view.getTag();
        if (id == 0) {
            finish();
        } else if (id == 3) {
            // 跳转到设置页
            Bundle bundle = new Bundle();
            bundle.putString("name", getResources().getString(R.string.push_setting));
            startScreen(MessageSettingScreen.class, bundle);
        }
        return false;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        header.refresh();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig config) {
        config.style = 16424;
        config.rightText = getResources().getString(R.string.push_setting);
        config.title = title;
        config.listener = this;
    }

    @Override
    public void getTitle(DzhHeader title) {
        header = title;
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        if (response instanceof ResponsePacket) {
            ResponsePacket packet = (ResponsePacket) response;
            ResponsePacket.Payload payload = packet.getPayload();
            if (payload != null && payload.data != null) {
                if (payload.protocol == 3001) {
                    PacketReader reader = new PacketReader(payload.data);
                    try {
                        int id = reader.readByte();
                        if (id != 2) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        reader.close();
                        return;
                    }
                    int uri = reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    int time = reader.readInt();
                    ConfigManager.getInstance().setServerTime(time);
                    if (uri == 521) {
                        // 解析服务器数据
                        int code = reader.readUnsignedShort();
                        if (code > 0) {
                            String records[] = reader.readStringArray();
                            saveRecords(records);
                            refreshList();
                        } else {
                            int errCode = reader.readInt();
                            String errMsg = reader.readString();
                            Functions.log("MessageListScreen", "521 error code:   " + errCode + "     message:    " + errMsg);
                        }
                    }
                }
            }

        }
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        readIntentType();
        setContentView(R.layout.message_list_layout);
        findViews();
        initViews();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            type = bundle.getByte("type", (byte) -1);
        }
        mainHandler.sendEmptyMessage(1);
        Message msg = Message.obtain();
        msg.arg1 = type;
        msg.what = 0;
        mainHandler.sendMessage(msg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppContext.getInstance().addPushListener(this);
        refreshList();
        mainHandler.sendEmptyMessage(2);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ticker.setRunning(false);
        AppContext.getInstance().removePushListener(this);
    }

    /**
     * Marks each message of a tapped group in the database through markAllPushRead with 0. The
     * group in memory keeps its unread flags until the next refreshList rebuilds it.
     */
    private void markAsRead(List<AppContext.PushMessage> list) {
        DzhDatabase dbManager = DzhDatabase.getInstance();
        for (AppContext.PushMessage message : list) {
            dbManager.markAllPushRead(message.id, 0);
        }
        dbManager.releaseResources();
    }

    /**
     * Turns each 521 record string into a PushMessage and adds it through AppContext unless its id
     * is already stored. Example: md 0x1234567 keeps its low 24 bits, giving id 0x234567, and pt
     * 1000 seconds becomes time 1000000 ms. Every new record is marked unread.
     */
    private void saveRecords(String[] records) {
        try {
            DzhDatabase dbManager = DzhDatabase.getInstance();
            AppContext appContext = AppContext.getInstance();
            for (String record : records) {
                Functions.log("MessageListScreen", "521 str: " + record);
                JSONObject item = new JSONObject(record);
                AppContext.PushMessage message = new AppContext.PushMessage();
                message.id = (int) (0xFFFFFF & item.optLong("md"));
                message.type = item.optInt("mt");
                message.subType = item.optInt("mst");
                message.res = item.optString("res");
                message.createTime = item.optString("ct");
                message.time = item.optLong("pt") * 1000;
                message.content = item.optString("des");
                message.expandData = item.optString("exp");
                message.title = item.optString("title", "");
                message.unread = 1;
                // refreshList reads the stored messages of the current first account
                message.phone = UserSession.userInfo[0];
                // exp must itself be JSON. A JSONException here or anywhere in a record is caught
                // outside the loop, so the records after it are not saved.
                JSONObject expandJson = new JSONObject(message.expandData);
                String broker_ct = expandJson.optString("bct");
                String broker_cv = expandJson.optString("bcv");
                // 不匹配则跳过
                if (!TradeUtils.isTargetMatched(broker_ct, broker_cv)) {
                    continue;
                }
                boolean should = true;
                // The stored list is read again from the database for every record.
                List<AppContext.PushMessage> list = dbManager.getAllPush();
                dbManager.releaseResources();
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).id == message.id) {
                        should = false;
                        break;
                    }
                }
                if (should) {
                    appContext.addPushMessage(message, false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储缓存
     */
    public void cacheItem(AppContext.PushMessage message) {
        // Copies one push into the store that matches message.type. Each branch builds its object
        // from the message and its expandData JSON, compares ids with the store and adds only when
        // none matches. Types 11 to 14 are stored as the PushMessage itself, and any other type is
        // ignored. Invalid expandData raises a JSONException, which is printed and skips the add.
        int type = message.type;
        try {
            JSONObject expandJson = null;
            boolean should = true;
            if (type == 0) {
                AppContext.PriceWarn warn = new AppContext.PriceWarn();
                warn.id = message.id;
                warn.content = message.content;
                warn.time = message.time;
                // Empty or missing expandData leaves expandJson null, and the stock fields keep their
                // defaults.
                if (null != message.expandData && !message.expandData.equals("")) {
                    expandJson = new JSONObject(message.expandData);
                }
                if (null != expandJson) {
                    // Key names differ by type (StkCode here, code for types 1 and 3, Code for
                    // type 6), so each branch must read the key as the server spells it.
                    warn.stockCode = expandJson.optString("StkCode");
                    warn.stockName = expandJson.optString("StkName");
                }
                List<AppContext.PriceWarn> list = cacheManager.getAllWarnPush();
                cacheManager.releaseResources();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).id == warn.id) {
                        should = false;
                        break;
                    }
                }
                if (should) {
                    dataManager.addPriceWarn(warn, false);
                }
            } else if (type == 1) {
                AppContext.MessageWarn warn = new AppContext.MessageWarn();
                warn.id = message.id;
                warn.content = message.content;
                warn.time = message.time;
                if (null != message.expandData && !message.expandData.equals("")) {
                    expandJson = new JSONObject(message.expandData);
                }
                if (null != expandJson) {
                    warn.rt = expandJson.optString("rt");
                    warn.ty = expandJson.optInt("ty");
                    warn.url = expandJson.optString("url");
                    warn.code = expandJson.optString("code");
                }
                // Stored with type 0 so that getTemplatesByType(0) finds it for the duplicate
                // check.
                warn.type = 0;
                List<AppContext.MessageWarn> list = cacheManager.getTemplatesByType(0);
                cacheManager.releaseResources();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).id == warn.id) {
                        should = false;
                        break;
                    }
                }
                if (should) {
                    dataManager.addMessageWarn(warn, false);
                }

            } else if (type == 2) {
                AppContext.NewsWarn warn = new AppContext.NewsWarn();
                warn.id = message.id;
                warn.content = message.content;
                warn.time = message.time;
                if (null != message.expandData && !message.expandData.equals("")) {
                    expandJson = new JSONObject(message.expandData);
                }
                if (null != expandJson) {
                    // For this type the link is read from the "Url" key.
                    warn.url = expandJson.optString("Url");
                }
                List<AppContext.NewsWarn> list = cacheManager.getAllPublicPush();
                cacheManager.releaseResources();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).id == warn.id) {
                        should = false;
                        break;
                    }
                }
                if (should) {
                    dataManager.addNewsWarn(warn, false);
                }

            } else if (type == 3) {
                AppContext.MessageWarn warn = new AppContext.MessageWarn();
                warn.id = message.id;
                warn.content = message.content;
                warn.time = message.time;
                if (null != message.expandData && !message.expandData.equals("")) {
                    expandJson = new JSONObject(message.expandData);
                }
                if (null != expandJson) {
                    warn.rt = expandJson.optString("rt");
                    warn.ty = expandJson.optInt("ty");
                    warn.url = expandJson.optString("url");
                    warn.code = expandJson.optString("code");
                }
                warn.type = 3;
                List<AppContext.MessageWarn> list = cacheManager.getTemplatesByType(3);
                cacheManager.releaseResources();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).id == warn.id) {
                        should = false;
                        break;
                    }
                }
                if (should) {
                    dataManager.addAlertWarn(warn, false);
                }
            } else if (type == 6) {
                AppContext.MessageWarn warn = new AppContext.MessageWarn();
                warn.id = message.id;
                warn.type = 6;
                warn.content = message.content;
                warn.time = message.time;
                // For strategy warns, ty comes from the message's subtype instead of from an
                // expandData field.
                warn.ty = message.subType;
                if (null != message.expandData && !message.expandData.equals("")) {
                    expandJson = new JSONObject(message.expandData);
                }
                if (null != expandJson) {
                    warn.url = expandJson.optString("URL");
                    warn.code = expandJson.optString("Code");
                    String name = expandJson.optString("Name");
                    String strategy = expandJson.optString("Strategy");
                    String price = expandJson.optString("Price");
                    String center = expandJson.optString("Center");
                    long time = expandJson.optLong("Time");
                    // Fills the Center template: {0} becomes Time (in seconds) formatted as HH:mm
                    // in the default locale, {1} Name, {2} Strategy and {3} Price. Example: "{1}
                    // {2} {3}" with Name A, Strategy B and Price 9.5 gives "A B 9.5", which
                    // replaces the content.
                    if (null != center) {
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        center = center.replace("{0}", format.format(new Date(time * 1000)));
                        if (null != name) {
                            center = center.replace("{1}", name);
                        }
                        if (null != strategy) {
                            center = center.replace("{2}", strategy);
                        }
                        center = center.replace("{3}", price);
                        warn.content = center;
                    }
                }
                List<AppContext.MessageWarn> list = cacheManager.getTemplatesByType(6);
                cacheManager.releaseResources();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).id == warn.id) {
                        should = false;
                        break;
                    }
                }
                if (should) {
                    dataManager.addStrategyWarn(warn, false);
                }

            } else if (type == 10) {
                AppContext.MessageWarn warn = new AppContext.MessageWarn();
                warn.id = message.id;
                warn.type = 10;
                warn.content = message.content;
                warn.time = message.time;
                if (null != message.expandData && !message.expandData.equals("")) {
                    expandJson = new JSONObject(message.expandData);
                }
                if (null != expandJson) {
                    warn.rt = expandJson.optString("rt");
                    warn.ty = expandJson.optInt("ty");
                    warn.url = expandJson.optString("url");
                    warn.code = expandJson.optString("StkCode");
                }
                warn.type = 10;
                List<AppContext.MessageWarn> list = cacheManager.getTemplatesByType(10);
                cacheManager.releaseResources();
                // For type 10, every cached entry is compared, so a stored id is not added again.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).id == warn.id) {
                        should = false;
                        break;
                    }
                }
                if (should) {
                    dataManager.addStockWarn(warn, false);
                }

            } else if (type == 11 || type == 12
                    || type == 13 || type == 14) {
                // Looks up the stored messages of the same type and compares their ids.
                List<AppContext.PushMessage> messages = cacheManager.getTypedPushMessages(type, 0, 0);
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).id == message.id) {
                        should = false;
                        break;
                    }
                }
                if (should) {
                    dataManager.addTypedPushMessage(message, false);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPushAdded(byte type) {
        refreshList();
    }

    @Override
    public void onPushCleared(byte type) {
    }

    /**
     * <p>更新时间</p>
     */
    private static class MinuteTickThread extends Thread {

        /**
         * Slot i holds the time of row i. The list is created on first use by clearTimes or
         * addTime and guarded by this thread object's monitor.
         */
        private ArrayList<Long> times;
        /**
         * volatile so that a change made on the main thread is seen by the loop.
         */
        private volatile boolean running;
        /**
         * Held weakly so that the thread does not keep the activity reachable.
         */
        private WeakReference<MessageListScreen> screen;

        public MinuteTickThread(MessageListScreen screen) {
            this.screen = new WeakReference<MessageListScreen>(screen);
        }

        @Override
        public void run() {
            while (running) {
                synchronized (this) {
                    if (null != times) {
                        for (int i = 0, length = times.size(); i < length; i++) {
                            long time = times.get(i);
                            long diff = System.currentTimeMillis() - time;
                            int result = (int) (diff % (1000 * 60));
                            if (result == 0) {
                                Message msg = Message.obtain();
                                msg.what = 0;
                                msg.obj = i;
                                screen.get().itemHandler.sendMessage(msg);
                            }
                        }
                    }
                }
            }
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        /**
         * Empties the existing list, or creates it on first use.
         */
        private synchronized void clearTimes() {
            if (null == times) {
                times = new ArrayList<Long>(10);
            } else {
                times.clear();
            }

        }

        private synchronized void addTime(long time) {
            if (null == times) {
                times = new ArrayList<Long>(10);
            }
            times.add(time);
        }
    }

    /**
     * Binds one row per group, using the group's first message for the icon, the type name and the
     * time.
     */
    class NewsAdapter extends RecyclerView.Adapter<NewsViewHolder> {

        @Override
        public void onBindViewHolder(NewsViewHolder holder, int position) {
            final List<AppContext.PushMessage> group = messageGroups.get(position);
            int size = group.size();
            if (size > 0) {
                AppContext.PushMessage message = group.get(0);
                final int type = message.type;
                int resource = MessageUtils.getIconForType(type);
                holder.icon.setImageResource(resource);
                final String name = MessageUtils.getTypeName(type);
                // The unread count prefixes the text and shows the red dot; for example, 3 unread
                // gives "[3条]" followed by the text.
                int red = countUnread(group);
                // 投资秘书时，优先取title作为资讯提示信息
                String display = message.content;
                if (type == 11) {
                    display = TextUtils.isEmpty(message.title) ? message.content : message.title;
                }
                if (red > 0) {
                    holder.newsRedDot.setVisibility(View.VISIBLE);
                    String content = "[" + red + "条]" + display;
                    holder.infoView.setText(content);
                } else {
                    holder.newsRedDot.setVisibility(View.GONE);
                    holder.infoView.setText(display);
                }
                holder.nameView.setText(name);
                holder.timeView.setText(MessageUtils.formatRelativeTime(message.time));
                // Tapping marks the whole group read. Types 11 to 14 open PushNewsScreen and types
                // 0, 1 and 10 open MessageWarnNewsScreen, both with "name" and "type" extras;
                // other types open nothing. In every case the screen's type becomes the row's type
                // and a reload for it is posted.
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        markAsRead(group);
                        Bundle bundle = new Bundle();
                        bundle.putString("name", name);
                        bundle.putInt("type", type);

                        // 跳转到类别展示页
                        if (type == 11
                                || type == 12
                                || type == 13
                                || type == 14) {
                            startScreen(PushNewsScreen.class, bundle);

                        } else if (type == 1
                                || type == 10
                                || type == 0) {
                            startScreen(MessageWarnNewsScreen.class, bundle);
                        }
                        MessageListScreen.this.type = (byte) type;
                        mainHandler.sendEmptyMessage(1);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Zero until refreshList first builds messageGroups.
            if (null == messageGroups) {
                return 0;
            }
            return messageGroups.size();
        }

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NewsViewHolder(inflater.inflate(R.layout.message_list_item, parent, false));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class NewsViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        ImageView newsRedDot;
        TextView nameView;
        TextView infoView;
        TextView timeView;

        /**
         * Looks up the row's views once, so binding only sets values.
         */
        private NewsViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon_iv);
            newsRedDot = (ImageView) itemView.findViewById(R.id.news_red);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            infoView = (TextView) itemView.findViewById(R.id.info_tv);
            timeView = (TextView) itemView.findViewById(R.id.time_tv);
        }
    }

    /**
     * Counts messages whose unread flag is exactly 1; saveRecords sets 1 on every new record.
     */
    private int countUnread(List<AppContext.PushMessage> list) {
        int result = 0;
        for (AppContext.PushMessage message : list) {
            if (message.unread == 1) {
                result++;
            }
        }
        return result;
    }

    /**
     * Created in initViews on the main thread, so notifyItemChanged runs there even though the
     * ticker posts from its own thread.
     */
    private static class ItemChangeHandler extends Handler {

        private WeakReference<MessageListScreen> screen;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is the boxed row index; rebinding the row recomputes its relative time
            // label.
            screen.get().adapter.notifyItemChanged((Integer) msg.obj);
        }

        private ItemChangeHandler(MessageListScreen screen) {
            this.screen = new WeakReference<MessageListScreen>(screen);
        }
    }

}

/*
 * Keeps a user's display, chart-indicator, refresh, push and short-line settings in step with a
 * copy held on the server. initDataStorage gathers the current local settings into one value
 * object, and getJsonString serializes it. dataStoragePullOrPush then sends either that JSON
 * (push) or a request for the server copy (pull), tagging each request with its action.
 * handleResponse matches each reply against that tag: a confirmed push stores the server version
 * and the current JSON, while a pull with a new version replaces the object and updataDataStorage
 * writes every field back into the app's local stores. The stored version and last synced JSON in
 * shared preferences are the state both directions share, which lets dataStoragePush skip sending
 * when nothing has changed. No request is sent unless a user is logged in.
 */
package com.android.dazhihui.ui.model.stock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.SharedPrefsHelper;
import com.android.dazhihui.ShortThreadSettings;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;

import java.util.List;

/**
 * Registers itself as the listener of every request it sends, so replies for both directions
 * arrive in handleResponse. Timeouts and network exceptions arrive in the two empty callbacks at
 * the end.
 */
public class UserDataStorageManager implements ResponseListener {
    /**
     * Action codes are written as one byte into the request and echoed back in the reply.
     * handleResponse acts only when the echoed byte equals the action recorded in the request tag.
     * Pull is 1 and push is 0.
     */
    public static final int DATA_STORAGE_ACTION_PULL = 1;
    public static final int DATA_STORAGE_ACTION_PUSH = 0;
    /**
     * Message code understood by mHandler; sending it to the handler starts a pull on the main
     * thread.
     */
    private static final int SYNC_DATA_STORAGE = 100;
    private static UserDataStorageManager s_Instance;
    /**
     * Snapshot of all synced settings. It is built from local state by initDataStorage, replaced
     * wholesale by a successful pull with a new version, and read by getJsonString and
     * updataDataStorage.
     */
    private UserDataStorageVo mUserDataStorageVo;
    /**
     * Activity that is reskinned and handed to AppConfig when pulled settings are applied. It may
     * be null, in which case the reskin is skipped.
     */
    private Activity mcurrentActivity;
    /**
     * Most recent request sent. Each call to dataStoragePullOrPush overwrites it, so it only ever
     * refers to the latest request.
     */
    private BatchRequest mResetRequest = null;
    /**
     * Holds the two sync values: the server version under key data_storage_name (read as 0 when
     * absent), and the last JSON known to match the server under data_storage_json_value.
     */
    private SharedPrefsHelper mPfMgr = SharedPrefsHelper.getInstance();
    /**
     * Bound to the main looper, so a pull triggered by a message from any thread builds and sends
     * its request on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A SYNC_DATA_STORAGE message starts a pull on the main thread.
            if (msg.what == SYNC_DATA_STORAGE) {
                UserDataStorageManager.this.dataStoragePullOrPush(DATA_STORAGE_ACTION_PULL);
            }
        }
    };
    /**
     * Database for persisted int settings; updataDataStorage calls releaseResources after every
     * save to it.
     */
    private DzhDatabase mDb = DzhDatabase.getInstance();
    /**
     * The application context is used rather than an Activity to open the KChartSwitch preference
     * file, so no screen is held here.
     */
    private Context mContext = DzhApplication.getInstance().getApplicationContext();

    /**
     * Private, so getInstance is the only way to obtain the object. The first snapshot is built
     * here, so getJsonString never sees a null object.
     */
    private UserDataStorageManager() {
        initDataStorage();
    }

    /**
     * Attached to each request as its tag so handleResponse can tell which action a reply answers.
     * subprotocol is set to 101 for every request built in this class.
     */
    public static class ExtraObject {
        public int action;
        public int subprotocol;
    }

    /**
     * Builds and sends one sync request, and does nothing when no user is logged in. Outer packet
     * 3013 carries a leading byte 3 and wraps inner packet 101. The inner fields are written in
     * this order: user name, an empty string, the action byte, the locally stored version (0 if
     * none), and for a push only the JSON snapshot. The fields are positional, so this order is
     * the wire format.
     */
    private void dataStoragePullOrPush(int action) {
        if (UserManager.getInstance().isLogin()) {
            PacketWriter outer = new PacketWriter(3013);
            outer.writeByte(3);
            PacketWriter inner = new PacketWriter(101);
            inner.writeString(UserManager.getInstance().getUserName());
            inner.writeString("");
            inner.writeByte(action);
            // Sending the current version lets the reply show whether the server copy differs.
            // handleResponse applies pulled data only when the returned version differs from this
            // stored one.
            inner.writeLong(this.mPfMgr.getLong("data_storage_name", "data_storage_name", 0L));
            // A pull sends no body; the server copy comes back in the reply instead.
            if (action == DATA_STORAGE_ACTION_PUSH) {
                inner.writeString(getJsonString());
            }
            outer.wrapPacket(inner);
            this.mResetRequest = new BatchRequest(outer);
            this.mResetRequest.setPageType(BatchRequest.PageType.PROTOCOL_SPECIAL);
            ExtraObject tag = new ExtraObject();
            tag.subprotocol = 101;
            tag.action = action;
            // The tag is the only way handleResponse learns the action later; a successful reply
            // without it is dropped.
            this.mResetRequest.setTag(tag);
            this.mResetRequest.setListener(this);
            NetworkManager.getInstance().sendRequest(this.mResetRequest);
        }
    }

    /**
     * Lazy singleton with double-checked creation under the class lock. The first call runs the
     * constructor and with it initDataStorage, which reads AppConfig, the database, preferences
     * and UserManager, so those must be ready by then.
     */
    public static UserDataStorageManager getInstance() {
        if (s_Instance == null) {
            synchronized (UserDataStorageManager.class) {
                if (s_Instance == null) {
                    s_Instance = new UserDataStorageManager();
                }
            }
        }
        return s_Instance;
    }

    /**
     * Refills the caller's list in place: it clears the list, then appends each int as a decimal
     * string, so {5, 10, 20} becomes ["5", "10", "20"]. It returns the same list object, so
     * assigning the result back to a field keeps the same instance. The list must not be null.
     */
    private List<String> intArrayToList(List<String> list, int[] params) {
        list.clear();
        for (int i : params) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    /**
     * Inverse of intArrayToList: it parses each string with Integer.valueOf, so ["5", "10"] gives
     * {5, 10}. A non-numeric entry throws NumberFormatException, and an empty list yields an empty
     * array.
     */
    private int[] intListToArray(List<String> list) {
        int[] params = new int[list.size()];
        for (int i = 0; i < params.length; i++) {
            params[i] = Integer.valueOf(list.get(i)).intValue();
        }
        return params;
    }

    /**
     * Pushes only when a user is logged in and something changed. initDataStorage first refreshes
     * the snapshot from current local settings, then the fresh JSON is compared with the last JSON
     * stored as synced. The stored JSON changes only when a push or pull reply succeeds, so after
     * an unanswered push the strings still differ and the next call sends again.
     */
    public void dataStoragePush() {
        if (UserManager.getInstance().isLogin()) {
            initDataStorage();
            // The strings are compared exactly. After a pull the stored value is the raw server
            // text, so if that text is formatted differently from getJsonString's output, the next
            // call pushes even with no local change.
            if (!this.mPfMgr.getString("data_storage_json_value", "data_storage_json_value").equals(getJsonString())) {
                dataStoragePullOrPush(DATA_STORAGE_ACTION_PUSH);
            }
        }
    }

    /**
     * Serializes the current snapshot with Gson. HTML escaping is turned off, so characters such
     * as <, > and & are written literally rather than as unicode escapes. This keeps the text
     * identical between calls for the string comparison in dataStoragePush.
     */
    public String getJsonString() {
        GsonBuilder builder = new GsonBuilder();
        builder.disableHtmlEscaping();
        return builder.create().toJson((Object) this.mUserDataStorageVo, new TypeToken<UserDataStorageVo>() {
        }.getType());
    }

    /**
     * Decodes the reply to a sync request. It proceeds only for payload protocol 3013 whose first
     * byte is 2, then reads a sub-protocol code and skips two further unsigned shorts. Only
     * sub-protocol 101 is handled, read as an error byte followed by an action byte. Any exception
     * while reading or applying is caught and printed, leaving whatever was already written in
     * place.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Responses passed here must be ResponsePacket instances; this cast sits outside the try
        // block.
        ResponsePacket.Payload payload = ((ResponsePacket) response).getPayload();
        if (payload != null && payload.protocol == 3013) {
            try {
                PacketReader reader = new PacketReader(payload.data);
                if (reader.readByte() == 2) {
                    int subProtocol = reader.readUnsignedShort();
                    // These two shorts are read only to advance past them; their values are not
                    // used.
                    reader.readUnsignedShort();
                    reader.readUnsignedShort();
                    if (subProtocol == 101) {
                        int error = reader.readByte();
                        int action = reader.readByte();
                        // Error 0 means success and error 4 triggers a fresh pull; every other
                        // error code is ignored.
                        if (error == 0) {
                            ExtraObject tag = (ExtraObject) request.getTag();
                            // Without the tag the reply cannot be matched to an action, so it is
                            // dropped after closing the reader.
                            if (tag == null) {
                                reader.close();
                                return;
                            }
                            // The reply is acted on only when the echoed action equals the tagged
                            // one, pull with pull or push with push. Any mismatch falls through
                            // both branches and changes nothing.
                            if (tag.action != DATA_STORAGE_ACTION_PULL || action != DATA_STORAGE_ACTION_PULL) {
                                if (tag.action == DATA_STORAGE_ACTION_PUSH && action == DATA_STORAGE_ACTION_PUSH) {
                                    // A confirmed push: the server's new version is stored and the
                                    // current snapshot is recorded as the synced JSON, so the next
                                    // dataStoragePush sees no change. The JSON is serialized again
                                    // at this point rather than taken from the request, so it
                                    // reflects the snapshot as it is when the reply arrives.
                                    long id = reader.readLong();
                                    this.mPfMgr.putLong2("data_storage_name", "data_storage_name", id);
                                    this.mPfMgr.putString2("data_storage_json_value", "data_storage_json_value", getJsonString());
                                }
                            } else {
                                // A confirmed pull: the server version is compared with the stored
                                // one, and equal versions mean the local copy is current, so the
                                // body is not read. For example, stored 7 and reply 7 changes
                                // nothing, while stored 7 and reply 8 stores 8 and reads the body.
                                long id2 = reader.readLong();
                                if (id2 != this.mPfMgr.getLong("data_storage_name", "data_storage_name", 0L)) {
                                    // The new version is stored before the body is read and
                                    // checked. An empty body, or a failure while parsing or
                                    // applying it, therefore still leaves version 8 stored, and a
                                    // later reply carrying version 8 is treated as already
                                    // applied.
                                    this.mPfMgr.putLong2("data_storage_name", "data_storage_name", id2);
                                    String value = reader.readString();
                                    if (!TextUtils.isEmpty(value)) {
                                        // The whole snapshot is replaced by the parsed object and
                                        // applied to local settings, and the raw server text
                                        // becomes the synced JSON.
                                        this.mUserDataStorageVo = new Gson().fromJson(value, UserDataStorageVo.class);
                                        updataDataStorage();
                                        this.mPfMgr.putString2("data_storage_json_value", "data_storage_json_value", value);
                                    }
                                }
                            }
                        } else if (error == 4) {
                            // Error 4 is answered by starting a pull whatever action the request
                            // carried, so a push answered with error 4 is not resent here.
                            dataStoragePullOrPush(DATA_STORAGE_ACTION_PULL);
                        }
                    }
                }
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the snapshot from the app's current local state: AppConfig, the database,
     * ShortThreadSettings, shared preferences and the KChartSwitch preference file. Each boolean
     * setting becomes 1 or 0. The existing object and its nested objects and lists are reused and
     * overwritten rather than replaced, so an indicator not found in the current indicator list
     * keeps whatever values it held before.
     */
    public void initDataStorage() {
        int i;
        if (this.mUserDataStorageVo == null) {
            this.mUserDataStorageVo = new UserDataStorageVo();
        }
        // The skin code is the inverse of the look-face value: look-face 1 gives skin 0, and
        // anything else gives skin 1. updataDataStorage maps skin 0 back to a stored look-face of
        // 1.
        if (AppConfig.getInstance().getLookFace().getValue() == 1) {
            this.mUserDataStorageVo.setSkin(0);
        } else {
            this.mUserDataStorageVo.setSkin(1);
        }
        this.mUserDataStorageVo.setScreenlighted(AppConfig.getInstance().getScreenLight());
        // Defaults to 0 when the database has no value for this key.
        this.mUserDataStorageVo.setWifishowheaderimage(this.mDb.getIntValueOrDefault("show_user_avatar_by_wifi", 0));
        if (ShortThreadSettings.getInstance().isEnabled()) {
            this.mUserDataStorageVo.setShortline(1);
        } else {
            this.mUserDataStorageVo.setShortline(0);
        }
        // Defaults to on, giving 1, when the preference was never set.
        if (SharedPrefsHelper.getInstance().getBoolean("selfstock_show_latest", "selfstock_show_latest", true)) {
            this.mUserDataStorageVo.setIsshowstockhistory(1);
        } else {
            this.mUserDataStorageVo.setIsshowstockhistory(0);
        }
        if (AppConfig.getInstance().isFlash()) {
            this.mUserDataStorageVo.setIsflash(1);
        } else {
            this.mUserDataStorageVo.setIsflash(0);
        }
        // This preference is keyed by the logged-in user name, so each account has its own value;
        // it defaults to off.
        if (SharedPrefsHelper.getInstance().getBoolean("keyboard_ten_speed_name", UserManager.getInstance().getUserName(), false)) {
            this.mUserDataStorageVo.setTenaccelerate(1);
        } else {
            this.mUserDataStorageVo.setTenaccelerate(0);
        }
        if (AppConfig.getInstance().isSelfStockHigh()) {
            this.mUserDataStorageVo.setSelfstockhigh(1);
        } else {
            this.mUserDataStorageVo.setSelfstockhigh(0);
        }
        // Mode 0 is Context.MODE_PRIVATE. Each of the six chart switches read from this file
        // defaults to off when absent. updataDataStorage writes them back through AppConfig
        // setters, not into this file.
        SharedPreferences vipSetting = this.mContext.getSharedPreferences("KChartSwitch", 0);
        if (vipSetting.getBoolean("kchart_switch_chengben", false)) {
            this.mUserDataStorageVo.getVipsetting().zlcmzz = 1;
        } else {
            this.mUserDataStorageVo.getVipsetting().zlcmzz = 0;
        }
        if (vipSetting.getBoolean("kchart_switch_shuangtu", false)) {
            this.mUserDataStorageVo.getVipsetting().stzf = 1;
        } else {
            this.mUserDataStorageVo.getVipsetting().stzf = 0;
        }
        if (vipSetting.getBoolean("kchart_switch_dsignal", false)) {
            this.mUserDataStorageVo.getVipsetting().dxh = 1;
        } else {
            this.mUserDataStorageVo.getVipsetting().dxh = 0;
        }
        if (vipSetting.getBoolean("KCHART_PARAMS_NR_ON", false)) {
            this.mUserDataStorageVo.getVipsetting().jzjy = 1;
        } else {
            this.mUserDataStorageVo.getVipsetting().jzjy = 0;
        }
        if (vipSetting.getBoolean("KCHART_PARAMS_BDW_ON", false)) {
            this.mUserDataStorageVo.getVipsetting().bdw = 1;
        } else {
            this.mUserDataStorageVo.getVipsetting().bdw = 0;
        }
        if (vipSetting.getBoolean("KCHART_PARAMS_GC_ON", false)) {
            this.mUserDataStorageVo.getVipsetting().yttd = 1;
        } else {
            this.mUserDataStorageVo.getVipsetting().yttd = 0;
        }
        // Refresh settings are copied across exactly as they are, with no conversion.
        this.mUserDataStorageVo.getRefreshsetting().list = ConfigManager.getInstance().getListRefresh();
        this.mUserDataStorageVo.getRefreshsetting().kline = ConfigManager.getInstance().getKlineRefresh();
        this.mUserDataStorageVo.getRefreshsetting().mine = ConfigManager.getInstance().getMineRefresh();
        if (AppConfig.getInstance().isPriceAlert()) {
            this.mUserDataStorageVo.getPushsetting().pricealert = 1;
        } else {
            this.mUserDataStorageVo.getPushsetting().pricealert = 0;
        }
        if (AppConfig.getInstance().isSelfStockPush()) {
            this.mUserDataStorageVo.getPushsetting().selfstock = 1;
        } else {
            this.mUserDataStorageVo.getPushsetting().selfstock = 0;
        }
        if (AppConfig.getInstance().isCommonMsg()) {
            this.mUserDataStorageVo.getPushsetting().commonmsg = 1;
        } else {
            this.mUserDataStorageVo.getPushsetting().commonmsg = 0;
        }
        if (AppConfig.getInstance().isStrategy()) {
            this.mUserDataStorageVo.getPushsetting().strategy = 1;
        } else {
            this.mUserDataStorageVo.getPushsetting().strategy = 0;
        }
        // Maps the ex-rights mode to the synced adjprice code: 1 stays 1, 0 becomes 2, and any
        // other value becomes 0. For mode 0, i is first set to 0, then the second test changes it
        // to 2. updataDataStorage applies the inverse mapping, so modes 0, 1 and 2 come back
        // unchanged.
        int valueOrPrice = StockVo.getExRights();
        if (valueOrPrice == 1) {
            i = 1;
        } else {
            i = 0;
        }
        if (valueOrPrice == 0) {
            i = 2;
        }
        this.mUserDataStorageVo.getKlinesetting().setAdjprice(i);
        // Reopens the same KChartSwitch file read above; the QK switch also defaults to off.
        SharedPreferences vipSetting2 = this.mContext.getSharedPreferences("KChartSwitch", 0);
        if (vipSetting2.getBoolean("KCHART_PARAMS_QK_ON", false)) {
            this.mUserDataStorageVo.getKlinesetting().setBreach(1);
        } else {
            this.mUserDataStorageVo.getKlinesetting().setBreach(0);
        }
        if (AppConfig.getInstance().isSection()) {
            this.mUserDataStorageVo.getKlinesetting().setSection(1);
        } else {
            this.mUserDataStorageVo.getKlinesetting().setSection(0);
        }
        if (AppConfig.getInstance().isKechuang()) {
            this.mUserDataStorageVo.getKlinesetting().kechuang = 1;
        } else {
            this.mUserDataStorageVo.getKlinesetting().kechuang = 0;
        }
        if (AppConfig.getInstance().isMaShown()) {
            this.mUserDataStorageVo.getKlinesetting().getMa().isshow = 1;
        } else {
            this.mUserDataStorageVo.getKlinesetting().getMa().isshow = 0;
        }
        // MA parameters are written as strings into the existing list, so {5, 10, 20} becomes
        // ["5", "10", "20"].
        this.mUserDataStorageVo.getKlinesetting().getMa().value = intArrayToList(this.mUserDataStorageVo.getKlinesetting().getMa().value, AppConfig.getInstance().getMaParams());
        if (ShortThreadSettings.getInstance().getHjfsEnabled()) {
            this.mUserDataStorageVo.getShortlinesetting().rocketlaunch = 1;
        } else {
            this.mUserDataStorageVo.getShortlinesetting().rocketlaunch = 0;
        }
        if (ShortThreadSettings.getInstance().getJsxdEnabled()) {
            this.mUserDataStorageVo.getShortlinesetting().acceleratefall = 1;
        } else {
            this.mUserDataStorageVo.getShortlinesetting().acceleratefall = 0;
        }
        if (ShortThreadSettings.getInstance().getDbmrEnabled()) {
            this.mUserDataStorageVo.getShortlinesetting().bigbuy = 1;
        } else {
            this.mUserDataStorageVo.getShortlinesetting().bigbuy = 0;
        }
        if (ShortThreadSettings.getInstance().isDbmcEnabled()) {
            this.mUserDataStorageVo.getShortlinesetting().bigsell = 1;
        } else {
            this.mUserDataStorageVo.getShortlinesetting().bigsell = 0;
        }
        if (ShortThreadSettings.getInstance().getYdmpBuyEnabled()) {
            this.mUserDataStorageVo.getShortlinesetting().bigbuyorder = 1;
        } else {
            this.mUserDataStorageVo.getShortlinesetting().bigbuyorder = 0;
        }
        if (ShortThreadSettings.getInstance().getYdmpSellEnabled()) {
            this.mUserDataStorageVo.getShortlinesetting().bigsellorder = 1;
        } else {
            this.mUserDataStorageVo.getShortlinesetting().bigsellorder = 0;
        }
        if (ShortThreadSettings.getInstance().getMdfdBuyEnabled()) {
            this.mUserDataStorageVo.getShortlinesetting().buyorderdiv = 1;
        } else {
            this.mUserDataStorageVo.getShortlinesetting().buyorderdiv = 0;
        }
        if (ShortThreadSettings.getInstance().getMdfdSellEnabled()) {
            this.mUserDataStorageVo.getShortlinesetting().sellorderdiv = 1;
        } else {
            this.mUserDataStorageVo.getShortlinesetting().sellorderdiv = 0;
        }
        if (ShortThreadSettings.getInstance().getJgchChartEnabled()) {
            this.mUserDataStorageVo.getShortlinesetting().mineorgbuy = 1;
        } else {
            this.mUserDataStorageVo.getShortlinesetting().mineorgbuy = 0;
        }
        if (ShortThreadSettings.getInstance().getJgthChartEnabled()) {
            this.mUserDataStorageVo.getShortlinesetting().mineorgsell = 1;
        } else {
            this.mUserDataStorageVo.getShortlinesetting().mineorgsell = 0;
        }
        if (ShortThreadSettings.getInstance().getJgchEnabled()) {
            this.mUserDataStorageVo.getShortlinesetting().orgbuy = 1;
        } else {
            this.mUserDataStorageVo.getShortlinesetting().orgbuy = 0;
        }
        if (ShortThreadSettings.getInstance().getJgthEnabled()) {
            this.mUserDataStorageVo.getShortlinesetting().orgsell = 1;
        } else {
            this.mUserDataStorageVo.getShortlinesetting().orgsell = 0;
        }
        if (ShortThreadSettings.getInstance().getFzdtbEnabled()) {
            this.mUserDataStorageVo.getShortlinesetting().getlimitup = 1;
        } else {
            this.mUserDataStorageVo.getShortlinesetting().getlimitup = 0;
        }
        if (ShortThreadSettings.getInstance().getDkzdtbEnabled()) {
            this.mUserDataStorageVo.getShortlinesetting().openlimitup = 1;
        } else {
            this.mUserDataStorageVo.getShortlinesetting().openlimitup = 0;
        }
        if (ShortThreadSettings.getInstance().getLszsEnabled()) {
            this.mUserDataStorageVo.getShortlinesetting().pullindex = 1;
        } else {
            this.mUserDataStorageVo.getShortlinesetting().pullindex = 0;
        }
        if (ShortThreadSettings.getInstance().getDyzsEnabled()) {
            this.mUserDataStorageVo.getShortlinesetting().pushindex = 1;
        } else {
            this.mUserDataStorageVo.getShortlinesetting().pushindex = 0;
        }
        // The eight indicator searches below share one pattern. Each finds the first position
        // whose name matches, copies the shown flag from the parallel show array, records that
        // position as index, copies the parameters, then stops. The show array must be at least as
        // long as names. An indicator absent from names is left untouched and keeps its previous
        // index.
        String[] names = AppConfig.getInstance().getIndicatorNames();
        byte[] show = AppConfig.getInstance().getIndicatorShown();
        int index = 0;
        while (true) {
            if (index >= names.length) {
                break;
            } else if (names[index].equals("VOL")) {
                // The recorded index is what lets updataDataStorage rebuild the same indicator
                // order when a pulled snapshot is applied.
                this.mUserDataStorageVo.getKlinesetting().getVol().isshow = show[index];
                this.mUserDataStorageVo.getKlinesetting().getVol().index = index;
                this.mUserDataStorageVo.getKlinesetting().getVol().value = intArrayToList(this.mUserDataStorageVo.getKlinesetting().getVol().value, AppConfig.getInstance().getVolParams());
                break;
            } else {
                index++;
            }
        }
        int index2 = 0;
        while (true) {
            if (index2 >= names.length) {
                break;
            } else if (names[index2].equals("MACD")) {
                this.mUserDataStorageVo.getKlinesetting().getMacd().isshow = show[index2];
                this.mUserDataStorageVo.getKlinesetting().getMacd().index = index2;
                // MACD keeps the first three entries of getMacdParams as three separate decimal
                // strings, which updataDataStorage parses back with Integer.valueOf.
                this.mUserDataStorageVo.getKlinesetting().getMacd().shortX = "" + AppConfig.getInstance().getMacdParams()[0];
                this.mUserDataStorageVo.getKlinesetting().getMacd().longX = "" + AppConfig.getInstance().getMacdParams()[1];
                this.mUserDataStorageVo.getKlinesetting().getMacd().mvalue = "" + AppConfig.getInstance().getMacdParams()[2];
                break;
            } else {
                index2++;
            }
        }
        int index3 = 0;
        while (true) {
            if (index3 >= names.length) {
                break;
            } else if (names[index3].equals("KDJ")) {
                this.mUserDataStorageVo.getKlinesetting().getKdj().isshow = show[index3];
                this.mUserDataStorageVo.getKlinesetting().getKdj().index = index3;
                this.mUserDataStorageVo.getKlinesetting().getKdj().value = intArrayToList(this.mUserDataStorageVo.getKlinesetting().getKdj().value, AppConfig.getInstance().getKdjParams());
                break;
            } else {
                index3++;
            }
        }
        int index4 = 0;
        while (true) {
            if (index4 >= names.length) {
                break;
            } else if (names[index4].equals("RSI")) {
                this.mUserDataStorageVo.getKlinesetting().getRsi().isshow = show[index4];
                this.mUserDataStorageVo.getKlinesetting().getRsi().index = index4;
                this.mUserDataStorageVo.getKlinesetting().getRsi().value = intArrayToList(this.mUserDataStorageVo.getKlinesetting().getRsi().value, AppConfig.getInstance().getRsiParams());
                break;
            } else {
                index4++;
            }
        }
        int index5 = 0;
        while (true) {
            if (index5 >= names.length) {
                break;
            } else if (names[index5].equals("BIAS")) {
                this.mUserDataStorageVo.getKlinesetting().getBias().isshow = show[index5];
                this.mUserDataStorageVo.getKlinesetting().getBias().index = index5;
                this.mUserDataStorageVo.getKlinesetting().getBias().value = intArrayToList(this.mUserDataStorageVo.getKlinesetting().getBias().value, AppConfig.getInstance().getBiasParams());
                break;
            } else {
                index5++;
            }
        }
        int index6 = 0;
        while (true) {
            if (index6 >= names.length) {
                break;
            } else if (names[index6].equals("CCI")) {
                this.mUserDataStorageVo.getKlinesetting().getCci().isshow = show[index6];
                this.mUserDataStorageVo.getKlinesetting().getCci().index = index6;
                // Only the first CCI parameter is kept, as a decimal string.
                this.mUserDataStorageVo.getKlinesetting().getCci().value = "" + AppConfig.getInstance().getCciParams()[0];
                break;
            } else {
                index6++;
            }
        }
        int index7 = 0;
        while (true) {
            if (index7 >= names.length) {
                break;
            } else if (names[index7].equals("W&R")) {
                this.mUserDataStorageVo.getKlinesetting().getWr().isshow = show[index7];
                this.mUserDataStorageVo.getKlinesetting().getWr().index = index7;
                // Only index 0 of getWrParams is kept, as a decimal string.
                this.mUserDataStorageVo.getKlinesetting().getWr().value = "" + AppConfig.getInstance().getWrParams()[0];
                break;
            } else {
                index7++;
            }
        }
        int index8 = 0;
        while (true) {
            if (index8 >= names.length) {
                break;
            } else if (names[index8].equals("BOLL")) {
                this.mUserDataStorageVo.getKlinesetting().getBoll().isshow = show[index8];
                this.mUserDataStorageVo.getKlinesetting().getBoll().index = index8;
                // BOLL keeps two entries, stored as standarddev and width, each as a decimal
                // string.
                this.mUserDataStorageVo.getKlinesetting().getBoll().standarddev = "" + AppConfig.getInstance().getBollParams()[0];
                this.mUserDataStorageVo.getKlinesetting().getBoll().width = "" + AppConfig.getInstance().getBollParams()[1];
                break;
            } else {
                index8++;
            }
        }
        int index9 = 0;
        while (true) {
            if (index9 >= names.length) {
                break;
            } else if (names[index9].equals("DMA")) {
                this.mUserDataStorageVo.getKlinesetting().getDma().isshow = show[index9];
                this.mUserDataStorageVo.getKlinesetting().getDma().index = index9;
                // DMA follows the MACD layout: three entries stored as the shortX, longX and
                // mvalue strings.
                this.mUserDataStorageVo.getKlinesetting().getDma().shortX = "" + AppConfig.getInstance().getDmaParams()[0];
                this.mUserDataStorageVo.getKlinesetting().getDma().longX = "" + AppConfig.getInstance().getDmaParams()[1];
                this.mUserDataStorageVo.getKlinesetting().getDma().mvalue = "" + AppConfig.getInstance().getDmaParams()[2];
                break;
            } else {
                index9++;
            }
        }
    }

    /**
     * The activity set here is reskinned by updataDataStorage when pulled settings arrive and is
     * passed to AppConfig.setActivity; null skips the reskin.
     */
    public void setMcurrentActivity(Activity mcurrentActivity) {
        this.mcurrentActivity = mcurrentActivity;
    }

    /**
     * Writes every field of the snapshot back into AppConfig, the database, ShortThreadSettings
     * and shared preferences, the reverse of initDataStorage. It does nothing when no snapshot
     * exists. A value of exactly 1 turns a switch on, and any other value turns it off. The
     * Integer.valueOf calls near the end throw NumberFormatException on a non-numeric string,
     * leaving every setting before that point already applied.
     */
    public void updataDataStorage() {
        if (this.mUserDataStorageVo != null) {
            // The look-face is both set in AppConfig and persisted in the database; each database
            // save is followed by releaseResources.
            if (this.mUserDataStorageVo.getSkin() == 0) {
                AppConfig.getInstance().setLookFace(LookFace.WHITE);
                this.mDb.saveIntValue("dzh_look_face", 1);
                this.mDb.releaseResources();
            } else {
                AppConfig.getInstance().setLookFace(LookFace.BLACK);
                this.mDb.saveIntValue("dzh_look_face", 0);
                this.mDb.releaseResources();
            }
            // Only a BaseActivity is reskinned; any other activity is left as it is.
            if (this.mcurrentActivity != null && (this.mcurrentActivity instanceof BaseActivity)) {
                ((BaseActivity) this.mcurrentActivity).setLookFace();
            }
            // The screen-light value is read back from AppConfig after the setter runs, so the
            // database receives whatever AppConfig holds at that point.
            AppConfig.getInstance().setScreenLight(this.mUserDataStorageVo.getScreenlighted());
            this.mDb.saveIntValue("SCREEN_ON_OR_OFF", AppConfig.getInstance().getScreenLight());
            this.mDb.releaseResources();
            AppConfig.getInstance().setActivity(this.mcurrentActivity);
            this.mDb.saveIntValue("show_user_avatar_by_wifi", this.mUserDataStorageVo.getWifishowheaderimage());
            this.mDb.releaseResources();
            if (this.mUserDataStorageVo.getShortline() == 1) {
                ShortThreadSettings.getInstance().setEnabled(true);
            } else {
                ShortThreadSettings.getInstance().setEnabled(false);
            }
            if (this.mUserDataStorageVo.getIsshowstockhistory() == 1) {
                SharedPrefsHelper.getInstance().putBoolean("selfstock_show_latest", "selfstock_show_latest", true);
            } else {
                SharedPrefsHelper.getInstance().putBoolean("selfstock_show_latest", "selfstock_show_latest", false);
            }
            if (this.mUserDataStorageVo.getIsflash() == 1) {
                AppConfig.getInstance().setFlash(true);
            } else {
                AppConfig.getInstance().setFlash(false);
            }
            // The flash value is persisted as the raw synced integer, not narrowed to 1 or 0.
            this.mDb.saveIntValue("SELF_STOCK_BG_ANIMATE", this.mUserDataStorageVo.getIsflash());
            this.mDb.releaseResources();
            if (this.mUserDataStorageVo.getTenaccelerate() == 1) {
                // Written under the current user name, matching how initDataStorage reads it.
                SharedPrefsHelper.getInstance().putBoolean("keyboard_ten_speed_name", UserManager.getInstance().getUserName(), true);
            } else {
                SharedPrefsHelper.getInstance().putBoolean("keyboard_ten_speed_name", UserManager.getInstance().getUserName(), false);
            }
            if (this.mUserDataStorageVo.getSelfstockhigh() == 1) {
                AppConfig.getInstance().setSelfStockHigh(true);
                this.mDb.saveIntValue("SELF_STOCK_HIGH_LIGHT", 1);
                this.mDb.releaseResources();
            } else {
                AppConfig.getInstance().setSelfStockHigh(false);
                this.mDb.saveIntValue("SELF_STOCK_HIGH_LIGHT", 0);
                this.mDb.releaseResources();
            }
            // The VIP chart switches go through AppConfig setters instead of writing the
            // KChartSwitch file that initDataStorage reads from.
            if (this.mUserDataStorageVo.getVipsetting().zlcmzz == 1) {
                AppConfig.getInstance().setChengbenEnabled(true);
            } else {
                AppConfig.getInstance().setChengbenEnabled(false);
            }
            if (this.mUserDataStorageVo.getVipsetting().stzf == 1) {
                AppConfig.getInstance().setShuangtuEnabled(true);
            } else {
                AppConfig.getInstance().setShuangtuEnabled(false);
            }
            if (this.mUserDataStorageVo.getVipsetting().dxh == 1) {
                AppConfig.getInstance().setDsignalEnabled(true);
            } else {
                AppConfig.getInstance().setDsignalEnabled(false);
            }
            if (this.mUserDataStorageVo.getVipsetting().jzjy == 1) {
                AppConfig.getInstance().setNrEnabled(true);
            } else {
                AppConfig.getInstance().setNrEnabled(false);
            }
            if (this.mUserDataStorageVo.getVipsetting().bdw == 1) {
                AppConfig.getInstance().setBdwEnabled(true);
            } else {
                AppConfig.getInstance().setBdwEnabled(false);
            }
            if (this.mUserDataStorageVo.getVipsetting().yttd == 1) {
                AppConfig.getInstance().setYttdEnabled(true);
            } else {
                AppConfig.getInstance().setYttdEnabled(false);
            }
            ConfigManager.getInstance().setListRefresh(this.mUserDataStorageVo.getRefreshsetting().list);
            ConfigManager.getInstance().setKlineRefresh(this.mUserDataStorageVo.getRefreshsetting().kline);
            ConfigManager.getInstance().setMineRefresh(this.mUserDataStorageVo.getRefreshsetting().mine);
            if (this.mUserDataStorageVo.getPushsetting().pricealert == 1) {
                AppConfig.getInstance().setPriceAlert(true);
            } else {
                AppConfig.getInstance().setPriceAlert(false);
            }
            if (this.mUserDataStorageVo.getPushsetting().selfstock == 1) {
                AppConfig.getInstance().setSelfStockPush(true);
            } else {
                AppConfig.getInstance().setSelfStockPush(false);
            }
            if (this.mUserDataStorageVo.getPushsetting().commonmsg == 1) {
                AppConfig.getInstance().setCommonMsg(true);
            } else {
                AppConfig.getInstance().setCommonMsg(false);
            }
            if (this.mUserDataStorageVo.getPushsetting().strategy == 1) {
                AppConfig.getInstance().setStrategy(true);
            } else {
                AppConfig.getInstance().setStrategy(false);
            }
            // Inverse of the mapping in initDataStorage: adjprice 1 gives mode 1, adjprice 2 gives
            // mode 0, and anything else, including 0, gives mode 2.
            int valueOrPrice = 2;
            if (this.mUserDataStorageVo.getKlinesetting().getAdjprice() == 1) {
                valueOrPrice = 1;
            }
            if (this.mUserDataStorageVo.getKlinesetting().getAdjprice() == 2) {
                valueOrPrice = 0;
            }
            StockVo.setExRights(valueOrPrice);
            if (this.mUserDataStorageVo.getKlinesetting().getBreach() == 1) {
                AppConfig.getInstance().setBreachEnabled(true);
            } else {
                AppConfig.getInstance().setBreachEnabled(false);
            }
            if (this.mUserDataStorageVo.getKlinesetting().getSection() == 1) {
                AppConfig.getInstance().setSectionEnabled(true);
            } else {
                AppConfig.getInstance().setSectionEnabled(false);
            }
            if (this.mUserDataStorageVo.getKlinesetting().getMa().isshow == 1) {
                AppConfig.getInstance().setMaShown(true);
            } else {
                AppConfig.getInstance().setMaShown(false);
            }
            // Converts the synced strings back to ints, so ["5", "10"] gives {5, 10}.
            AppConfig.getInstance().setMaParams(intListToArray(this.mUserDataStorageVo.getKlinesetting().getMa().value));
            if (this.mUserDataStorageVo.getShortlinesetting().rocketlaunch == 1) {
                ShortThreadSettings.getInstance().setHjfsEnabled(true);
            } else {
                ShortThreadSettings.getInstance().setHjfsEnabled(false);
            }
            if (this.mUserDataStorageVo.getShortlinesetting().acceleratefall == 1) {
                ShortThreadSettings.getInstance().setJsxdEnabled(true);
            } else {
                ShortThreadSettings.getInstance().setJsxdEnabled(false);
            }
            if (this.mUserDataStorageVo.getShortlinesetting().bigbuy == 1) {
                ShortThreadSettings.getInstance().setDbmrEnabled(true);
            } else {
                ShortThreadSettings.getInstance().setDbmrEnabled(false);
            }
            if (this.mUserDataStorageVo.getShortlinesetting().bigsell == 1) {
                ShortThreadSettings.getInstance().setDbmcEnabled(true);
            } else {
                ShortThreadSettings.getInstance().setDbmcEnabled(false);
            }
            if (this.mUserDataStorageVo.getShortlinesetting().bigbuyorder == 1) {
                ShortThreadSettings.getInstance().setYdmpBuyEnabled(true);
            } else {
                ShortThreadSettings.getInstance().setYdmpBuyEnabled(false);
            }
            if (this.mUserDataStorageVo.getShortlinesetting().bigsellorder == 1) {
                ShortThreadSettings.getInstance().setYdmpSellEnabled(true);
            } else {
                ShortThreadSettings.getInstance().setYdmpSellEnabled(false);
            }
            if (this.mUserDataStorageVo.getShortlinesetting().buyorderdiv == 1) {
                ShortThreadSettings.getInstance().setMdfdBuyEnabled(true);
            } else {
                ShortThreadSettings.getInstance().setMdfdBuyEnabled(false);
            }
            if (this.mUserDataStorageVo.getShortlinesetting().sellorderdiv == 1) {
                ShortThreadSettings.getInstance().setMdfdSellEnabled(true);
            } else {
                ShortThreadSettings.getInstance().setMdfdSellEnabled(false);
            }
            if (this.mUserDataStorageVo.getShortlinesetting().mineorgbuy == 1) {
                ShortThreadSettings.getInstance().setJgchChartEnabled(true);
            } else {
                ShortThreadSettings.getInstance().setJgchChartEnabled(false);
            }
            if (this.mUserDataStorageVo.getShortlinesetting().mineorgsell == 1) {
                ShortThreadSettings.getInstance().setJgthChartEnabled(true);
            } else {
                ShortThreadSettings.getInstance().setJgthChartEnabled(false);
            }
            if (this.mUserDataStorageVo.getShortlinesetting().orgbuy == 1) {
                ShortThreadSettings.getInstance().setJgchEnabled(true);
            } else {
                ShortThreadSettings.getInstance().setJgchEnabled(false);
            }
            if (this.mUserDataStorageVo.getShortlinesetting().orgsell == 1) {
                ShortThreadSettings.getInstance().setJgthEnabled(true);
            } else {
                ShortThreadSettings.getInstance().setJgthEnabled(false);
            }
            if (this.mUserDataStorageVo.getShortlinesetting().getlimitup == 1) {
                ShortThreadSettings.getInstance().setFzdtbEnabled(true);
            } else {
                ShortThreadSettings.getInstance().setFzdtbEnabled(false);
            }
            if (this.mUserDataStorageVo.getShortlinesetting().openlimitup == 1) {
                ShortThreadSettings.getInstance().setDkzdtbEnabled(true);
            } else {
                ShortThreadSettings.getInstance().setDkzdtbEnabled(false);
            }
            if (this.mUserDataStorageVo.getShortlinesetting().pullindex == 1) {
                ShortThreadSettings.getInstance().setLszsEnabled(true);
            } else {
                ShortThreadSettings.getInstance().setLszsEnabled(false);
            }
            if (this.mUserDataStorageVo.getShortlinesetting().pushindex == 1) {
                ShortThreadSettings.getInstance().setDyzsEnabled(true);
            } else {
                ShortThreadSettings.getInstance().setDyzsEnabled(false);
            }
            // Rebuilds the indicator order. New arrays are sized to the current local indicator
            // count, and each synced indicator is placed at its stored index when that index is
            // below the count. With 8 local indicators and a MACD index of 3, slot 3 becomes MACD
            // with its synced shown flag. A slot no indicator claims stays null in names and 0 in
            // shown, and when two indicators share an index the later one keeps the slot. A
            // negative index throws ArrayIndexOutOfBoundsException.
            String[] mNames = AppConfig.getInstance().getIndicatorNames();
            String[] names = new String[mNames.length];
            byte[] shown = new byte[mNames.length];
            if (this.mUserDataStorageVo.getKlinesetting().getVol().index < names.length) {
                shown[this.mUserDataStorageVo.getKlinesetting().getVol().index] = (byte) this.mUserDataStorageVo.getKlinesetting().getVol().isshow;
                names[this.mUserDataStorageVo.getKlinesetting().getVol().index] = "VOL";
                // Parameters are applied only when the index fits, so an indicator with an
                // out-of-range index also keeps its local parameters.
                AppConfig.getInstance().setVolParams(intListToArray(this.mUserDataStorageVo.getKlinesetting().getVol().value));
            }
            if (this.mUserDataStorageVo.getKlinesetting().getMacd().index < names.length) {
                shown[this.mUserDataStorageVo.getKlinesetting().getMacd().index] = (byte) this.mUserDataStorageVo.getKlinesetting().getMacd().isshow;
                names[this.mUserDataStorageVo.getKlinesetting().getMacd().index] = "MACD";
                // The three MACD strings are parsed back in the same order initDataStorage wrote
                // them: shortX, longX, mvalue.
                AppConfig.getInstance().setMacdParams(new int[]{Integer.valueOf(this.mUserDataStorageVo.getKlinesetting().getMacd().shortX).intValue(), Integer.valueOf(this.mUserDataStorageVo.getKlinesetting().getMacd().longX).intValue(), Integer.valueOf(this.mUserDataStorageVo.getKlinesetting().getMacd().mvalue).intValue()});
            }
            if (this.mUserDataStorageVo.getKlinesetting().getKdj().index < names.length) {
                shown[this.mUserDataStorageVo.getKlinesetting().getKdj().index] = (byte) this.mUserDataStorageVo.getKlinesetting().getKdj().isshow;
                names[this.mUserDataStorageVo.getKlinesetting().getKdj().index] = "KDJ";
                AppConfig.getInstance().setKdjParams(intListToArray(this.mUserDataStorageVo.getKlinesetting().getKdj().value));
            }
            if (this.mUserDataStorageVo.getKlinesetting().getRsi().index < names.length) {
                shown[this.mUserDataStorageVo.getKlinesetting().getRsi().index] = (byte) this.mUserDataStorageVo.getKlinesetting().getRsi().isshow;
                names[this.mUserDataStorageVo.getKlinesetting().getRsi().index] = "RSI";
                AppConfig.getInstance().setRsiParams(intListToArray(this.mUserDataStorageVo.getKlinesetting().getRsi().value));
            }
            if (this.mUserDataStorageVo.getKlinesetting().getBias().index < names.length) {
                shown[this.mUserDataStorageVo.getKlinesetting().getBias().index] = (byte) this.mUserDataStorageVo.getKlinesetting().getBias().isshow;
                names[this.mUserDataStorageVo.getKlinesetting().getBias().index] = "BIAS";
                AppConfig.getInstance().setBiasParams(intListToArray(this.mUserDataStorageVo.getKlinesetting().getBias().value));
            }
            if (this.mUserDataStorageVo.getKlinesetting().getCci().index < names.length) {
                shown[this.mUserDataStorageVo.getKlinesetting().getCci().index] = (byte) this.mUserDataStorageVo.getKlinesetting().getCci().isshow;
                names[this.mUserDataStorageVo.getKlinesetting().getCci().index] = "CCI";
                AppConfig.getInstance().setCciParams(new int[]{Integer.valueOf(this.mUserDataStorageVo.getKlinesetting().getCci().value).intValue()});
            }
            if (this.mUserDataStorageVo.getKlinesetting().getWr().index < names.length) {
                shown[this.mUserDataStorageVo.getKlinesetting().getWr().index] = (byte) this.mUserDataStorageVo.getKlinesetting().getWr().isshow;
                names[this.mUserDataStorageVo.getKlinesetting().getWr().index] = "W&R";
                // Only the first W&R value is synced. The second is always AppConfig.defaultWr.
                AppConfig.getInstance().setWrParams(new int[]{Integer.valueOf(this.mUserDataStorageVo.getKlinesetting().getWr().value).intValue(), AppConfig.defaultWr});
            }
            if (this.mUserDataStorageVo.getKlinesetting().getBoll().index < names.length) {
                shown[this.mUserDataStorageVo.getKlinesetting().getBoll().index] = (byte) this.mUserDataStorageVo.getKlinesetting().getBoll().isshow;
                names[this.mUserDataStorageVo.getKlinesetting().getBoll().index] = "BOLL";
                // BOLL is rebuilt from its two strings in the order standarddev, then width, as
                // initDataStorage wrote them.
                AppConfig.getInstance().setBollParams(new int[]{Integer.valueOf(this.mUserDataStorageVo.getKlinesetting().getBoll().standarddev).intValue(), Integer.valueOf(this.mUserDataStorageVo.getKlinesetting().getBoll().width).intValue()});
            }
            if (this.mUserDataStorageVo.getKlinesetting().getDma().index < names.length) {
                shown[this.mUserDataStorageVo.getKlinesetting().getDma().index] = (byte) this.mUserDataStorageVo.getKlinesetting().getDma().isshow;
                names[this.mUserDataStorageVo.getKlinesetting().getDma().index] = "DMA";
                AppConfig.getInstance().setDmaParams(new int[]{Integer.valueOf(this.mUserDataStorageVo.getKlinesetting().getDma().shortX).intValue(), Integer.valueOf(this.mUserDataStorageVo.getKlinesetting().getDma().longX).intValue(), Integer.valueOf(this.mUserDataStorageVo.getKlinesetting().getDma().mvalue).intValue()});
            }
            // Both arrays are installed even if some slots were left empty.
            AppConfig.getInstance().setIndicatorNames(names);
            AppConfig.getInstance().setIndicatorShown(shown);
        }
    }

    /**
     * A timeout changes nothing and starts no retry. The stored version and JSON stay as they
     * were, so the next dataStoragePush still sees a difference and sends again.
     */
    @Override
    public void handleTimeout(NetRequest request) {
    }

    /**
     * Network exceptions are dropped the same way as timeouts, with no state change.
     */
    @Override
    public void netException(NetRequest request, Exception e) {
    }
}

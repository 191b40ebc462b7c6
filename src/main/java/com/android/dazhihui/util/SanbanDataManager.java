/*
 * Fetches and caches remote configuration for board index and menu lists and hands it to the UI.
 * refreshAllConfigs starts up to three network requests gated by AppConfig switches; two of them
 * first load their previous copy from the files directory, preferences or a bundled asset so
 * getters have data before any reply. handleResponse matches each reply to its request field by
 * identity, validates the parsed JSON list, keeps its first element and persists the raw text for
 * the next start. The kcb, cyb and xsb list getters re-read that persisted JSON on every call
 * rather than relying on the in-memory fields.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.cache.CacheFileHelper;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.delegate.domain.CybAndSanBan;
import com.android.dazhihui.ui.delegate.domain.SanbanCfg;
import com.android.dazhihui.ui.delegate.domain.TipJson;
import com.android.dazhihui.ui.model.stock.IndexItem;
import com.android.dazhihui.ui.model.stock.TopMenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SanbanDataManager implements ResponseListener {
    private List<IndexItem> cybIndexItems;
    private List<TopMenuItem> cybMenuItems;
    /**
     * Request objects are kept only so handleResponse can tell whose reply arrived.
     */
    private ParamRequest cybRequest;
    private CybAndSanBan cybAndSanBan;
    private static SanbanDataManager instance;
    private ParamRequest tipRequest;
    private ParamRequest sanbanCfgRequest;
    private SanbanCfg sanbanCfg;
    private TipJson tipJson;
    private List<IndexItem> kcbIndexItems;
    private List<TopMenuItem> kcbMenuItems;
    /**
     * Application context captured when the singleton is first created; loadTipJson and the tip
     * branch of handleResponse read and write files through it.
     */
    private static Context appContext;
    private List<IndexItem> xsbIndexItems;
    private List<TopMenuItem> xsbMenuItems;


    /**
     * Lazily creates the single instance on first call and sets appContext at that same moment.
     */
    public static SanbanDataManager getInstance() {
        if(instance == null) {
            instance = new SanbanDataManager();
            appContext = DzhApplication.getInstance();
        }

        return instance;
    }

    private SanbanDataManager() {

    }

    public void refreshAllConfigs() {
        // Each of the three requests is independent, so a build can start none, some or all of
        // them; replies arrive through handleResponse.
        if (AppConfig.isSupportSanbanConstituentStocksFromJson() || AppConfig.isSupportHqTechnology()) {
            requestSanbanCfg();
        }
        // Only these three flag values fetch the tip JSON.
        if (AppConfig.getFlag() == 8659 || AppConfig.getFlag() == 8664 || AppConfig.getFlag() == 8662) {
            requestTipJson();
        }
        if (AppConfig.isSupportThreemarketStock20200107() || AppConfig.isSupportChuangyebanStock20200616()
                || AppConfig.isSupportLofFundDetails()) {
            requestCybConfig();
        }
    }

    private void loadTipJson() {
        Context ctx = appContext;
        // The newest downloaded tip JSON, written by handleResponse, takes priority over the
        // bundled asset.
        String newestJsonStr = CacheFileHelper.readStringFromFilesDir(ctx, "DOWNLOAD_JSON_TIP");



        //判断本地缓存是否有数据
        if (!TextUtils.isEmpty(newestJsonStr)) {
            Gson jsonParser = new Gson();
            Object parse = jsonParser.fromJson(newestJsonStr, new TypeToken<List<TipJson>>() { }.getType());
            // Only the first element of the parsed list is kept.
            tipJson = ((List<TipJson>) parse).get(0);
        } else {
            // 缓存没有数据的话从asset读取默认配置
            String jsonFileName;
            // Flags 8659 and 8664 use one bundled asset; flag 8662, the other value that reaches
            // here from refreshAllConfigs, uses downloadJsonByName.txt.
            if (AppConfig.getFlag() == 8659 || AppConfig.getFlag() == 8664) {
                jsonFileName = "Ggt_Qxkt.txt";
            } else {
                jsonFileName = "downloadJsonByName.txt";
            }
            try {
                InputStream inputStream = ctx.getAssets().open(jsonFileName);
                String jsonStr = Functions.readStream(inputStream);
                Gson parser = new Gson();
                List<TipJson> tipJsonList = (List<TipJson>) parser.fromJson(jsonStr, new TypeToken<List<TipJson>>() {}.getType());
                tipJson = tipJsonList.get(0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadSanbanCfg() {
        Context ctx = DzhApplication.getInstance();
        String newestJsonStr = AppPreferences.getInstance(ctx).getString("SANBAN_CFG");
        //判断本地缓存是否有数据
        if (!TextUtils.isEmpty(newestJsonStr)) {
            Gson jsonParser = new Gson();
            Object parse = jsonParser.fromJson(newestJsonStr, new TypeToken<List<SanbanCfg>>() {
            }.getType());
            sanbanCfg = ((List<SanbanCfg>) parse).get(0);
        }
    }

    private void requestCybConfig() {
        // requestCybConfig loads no cached copy first, since the cyb and xsb getters read
        // SANBAN_CYB from preferences themselves.
        cybRequest = new ParamRequest();
        String cybUrl = AppConfig.getSanbanCyb();
        cybRequest.setUrl(cybUrl);
        cybRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(cybRequest);
    }

    private void requestTipJson() {
        // Loading the cached or bundled copy before sending means getTipJson has a value even if
        // the download never answers.
        loadTipJson();
        tipRequest = new ParamRequest();

        String tipFileUrl;
        tipFileUrl = "http://config-server.example:8411/api/downloadJsonByName/" + AppConfig.getFlag() + ".json";

        tipRequest.setUrl(tipFileUrl);
        tipRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(tipRequest);
    }

    private void requestSanbanCfg() {
        // Seeds sanbanCfg from preferences so containsFlagCode, getFlagCode and getSbcfgFlags work
        // before the reply arrives.
        loadSanbanCfg();
        sanbanCfgRequest = new ParamRequest();
        String sanbanCfgUrl = AppConfig.getSanbanCfg();
        sanbanCfgRequest.setUrl(sanbanCfgUrl);
        sanbanCfgRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(sanbanCfgRequest);
    }


    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // Replies are routed by comparing the request object with the stored fields, so a reply to
        // an older request object that a later refresh replaced matches no branch and is dropped.
        if (request == this.sanbanCfgRequest) {
            RawResponse result = (RawResponse) response;
            if (result == null)
                return;
            try {
                byte[] data = result.getData();
                String tipJsonStr = new String(data, "UTF-8");
                Gson jsonParser = new Gson();
                Object parse = jsonParser.fromJson(tipJsonStr, new TypeToken<List<SanbanCfg>>() {
                }.getType());
                // A reply is accepted only if the list is non-empty and its first item has a
                // non-empty sbcfg list; otherwise the previous sanbanCfg and stored JSON stay in
                // place.
                if (parse != null && ((List<SanbanCfg>) parse).size() != 0) {
                    SanbanCfg cfg = ((List<SanbanCfg>) parse).get(0);
                    if (cfg == null || cfg.getData() == null || cfg.getData().getSbcfg() == null ||
                            cfg.getData().getSbcfg().size() == 0){
                        return;
                    }
                    sanbanCfg = cfg;
                } else {
                    return;
                }
                Context ctx = DzhApplication.getInstance();
                // The raw text is stored, and it is what getKcbMenuItems and getKcbIndexItems
                // parse later.
                AppPreferences.getInstance(ctx).putString("SANBAN_CFG", tipJsonStr);
            } catch (Exception e) {
                Functions.logException(e);
            }
        } else if (request == this.tipRequest) {
            RawResponse result = (RawResponse) response;
            if (result == null) return;
            try {
                byte[] data = result.getData();
                String tipJsonStr = new String(data, "UTF-8");
                Gson jsonParser = new Gson();
                Object parse = jsonParser.fromJson(tipJsonStr, new TypeToken<List<TipJson>>() {
                }.getType());
                if (parse == null || ((List<TipJson>) parse).size() == 0)
                    return;
                // The file cache is written before the field is set, so loadTipJson on the next
                // start sees this reply.
                CacheFileHelper.writeStringToFilesDir(appContext, "DOWNLOAD_JSON_TIP",
                        tipJsonStr);
                tipJson = ((List<TipJson>) parse).get(0);
            } catch (Exception e) {
                Functions.logException(e);
            }
        } else if (request == this.cybRequest) {
            RawResponse result = (RawResponse) response;
            if (result == null) return;
            try {
                byte[] data = result.getData();
                String tipJsonStr = new String(data, "UTF-8");
                Gson jsonParser = new Gson();
                Object parse = jsonParser.fromJson(tipJsonStr, new TypeToken<List<CybAndSanBan>>() {
                }.getType());
                if (parse == null || ((List<CybAndSanBan>) parse).size() == 0)
                    return;
                // cybAndSanBan is assigned before its data check, so a first item without data
                // still replaces the field but is not written to SANBAN_CYB.
                cybAndSanBan = ((List<CybAndSanBan>) parse).get(0);
                if (cybAndSanBan == null || cybAndSanBan.getData() == null){
                    return;
                }
                Context ctx = DzhApplication.getInstance();
                AppPreferences.getInstance(ctx).putString("SANBAN_CYB", tipJsonStr);
            } catch (Exception e) {
                // Decoding or parsing failures are logged and leave the stored JSON untouched.
                Functions.logException(e);
            }
        }
    }

    /**
     * Builds display codes by prefixing each sbcfg flag_id with "SO", so flag_id 899001 becomes
     * "SO899001"; with no config the list is empty.
     */
    public List<String> getSbcfgFlags() {
        List<String> cfgFlags = new ArrayList<>();
        if (sanbanCfg != null) {
            List<SanbanCfg.DetailData> sbcfg = sanbanCfg.getData().getSbcfg();
            for (int i = 0; i < sbcfg.size(); i++) {
                cfgFlags.add("SO" + sbcfg.get(i).getFlag_id());
            }
        }
        return cfgFlags;
    }

    /**
     * In JSON mode each sbcfg info is parsed with Functions.parseInt and the code must equal one
     * of them; without a loaded config the answer is false. Otherwise only codes 138 and 139
     * match.
     */
    public boolean containsFlagCode(int code) {
        boolean result;
        if (AppConfig.isSupportSanbanConstituentStocksFromJson()) {
            List<Integer> cfgflagCodes = new ArrayList<>();
            if (sanbanCfg != null) {
                List<SanbanCfg.DetailData> sbcfg = sanbanCfg.getData().getSbcfg();
                for (int i = 0; i < sbcfg.size(); i++) {
                    cfgflagCodes.add(Functions.parseInt(sbcfg.get(i).getInfo()));
                }
                result = cfgflagCodes.contains(code);
            } else {
                result = false;
            }
        } else {
            if (code == 139 || code == 138) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Reverse of getSbcfgFlags: "SO899001" has every "SO" removed, the sbcfg entry whose flag_id
     * equals "899001" is found and its info parsed as the code; no match or no config gives -1.
     * Outside JSON mode "SO899001" gives 139 and any other string 138.
     */
    public int getFlagCode(String s) {
        int result;
        if (AppConfig.isSupportSanbanConstituentStocksFromJson()) {
            String trim = s.replace("SO", "");
            result = -1;
            if (sanbanCfg != null) {
                List<SanbanCfg.DetailData> sbcfg = sanbanCfg.getData().getSbcfg();
                for (int i = 0; i < sbcfg.size(); i++) {
                    if (trim.equals(sbcfg.get(i).getFlag_id())) {
                        result = Functions.parseInt(sbcfg.get(i).getInfo());
                        break;
                    }
                }
            }
        } else {
            if (("SO899001").equals(s)) {
                result = 139;
            } else {
                result = 138;
            }
        }
        return result;
    }

    public TipJson getTipJson() {
        return tipJson;
    }

    /**
     * Re-parses SANBAN_CFG from preferences on every call, replacing sanbanCfg and rebuilding the
     * list; when nothing is stored the previously built list is returned, which is null if none
     * was ever built.
     */
    public List<TopMenuItem> getKcbMenuItems() {
        Context ctx = DzhApplication.getInstance();
        String sanbanCfgJsonStr = AppPreferences.getInstance(ctx).getString("SANBAN_CFG");
        if (!TextUtils.isEmpty(sanbanCfgJsonStr)) {
            Gson jsonParser = new Gson();
            Object parse = jsonParser.fromJson(sanbanCfgJsonStr, new TypeToken<List<SanbanCfg>>() {
            }.getType());
            sanbanCfg = ((List<SanbanCfg>) parse).get(0);
            kcbMenuItems = new ArrayList<>();
            if (sanbanCfg.getData().getKcblm() != null) {
                for (SanbanCfg.DetailData detailData : sanbanCfg.getData().getKcblm()) {
                    String info = detailData.getInfo();
                    // Each info must contain "&": the text before the first "&" is the menu name
                    // and the rest the call URL, so "A&B&C" splits into "A" and "B&C".
                    int indexOf = info.indexOf("&");
                    String menuName = info.substring(0, indexOf);
                    String callUrl = info.substring(indexOf + 1);
                    TopMenuItem menuItem = new TopMenuItem();
                    menuItem.setMenuname(menuName);
                    menuItem.setCallurl(callUrl);
                    menuItem.setFlag_id(detailData.getFlag_id());
                    kcbMenuItems.add(menuItem);
                }
            }
        }

        return kcbMenuItems;
    }

    /**
     * Same reparse as getKcbMenuItems, turning each kcbzs info string into an index code; empty
     * storage returns the last built list.
     */
    public List<IndexItem> getKcbIndexItems() {
        Context ctx = DzhApplication.getInstance();
        String sanbanCfgJsonStr = AppPreferences.getInstance(ctx).getString("SANBAN_CFG");
        if (!TextUtils.isEmpty(sanbanCfgJsonStr)) {
            Gson jsonParser = new Gson();
            Object parse = jsonParser.fromJson(sanbanCfgJsonStr, new TypeToken<List<SanbanCfg>>() {
            }.getType());
            sanbanCfg = ((List<SanbanCfg>) parse).get(0);
            kcbIndexItems = new ArrayList<>();
            if (((List<SanbanCfg>) parse).get(0).getData().getKcbzs() != null) {
                for (SanbanCfg.DetailData detailData : ((List<SanbanCfg>) parse).get(0).getData().getKcbzs()) {
                    IndexItem indexItem = new IndexItem();
                    indexItem.setIndexCode(detailData.getInfo());
                    kcbIndexItems.add(indexItem);
                }
            }
        }

        return kcbIndexItems;
    }

    /**
     * Built from SANBAN_CYB, which handleResponse stores only for replies whose first item has
     * data; the cyblm info strings split at the first "&" as in getKcbMenuItems.
     */
    public List<TopMenuItem> getCybMenuItems() {
        Context ctx = DzhApplication.getInstance();
        String cybJsonStr = AppPreferences.getInstance(ctx).getString("SANBAN_CYB");
        if (!TextUtils.isEmpty(cybJsonStr)) {
            Gson jsonParser = new Gson();
            Object parse = jsonParser.fromJson(cybJsonStr, new TypeToken<List<CybAndSanBan>>() {
            }.getType());
            cybAndSanBan = ((List<CybAndSanBan>) parse).get(0);
            cybMenuItems = new ArrayList<>();
            if (cybAndSanBan.getData().getCyblm() != null) {
                for (CybAndSanBan.DetailData detailData : cybAndSanBan.getData().getCyblm()) {
                    String info = detailData.getInfo();
                    int indexOf = info.indexOf("&");
                    String menuName = info.substring(0, indexOf);
                    String callUrl = info.substring(indexOf + 1);
                    TopMenuItem menuItem = new TopMenuItem();
                    menuItem.setMenuname(menuName);
                    menuItem.setCallurl(callUrl);
                    menuItem.setFlag_id(detailData.getFlag_id());
                    cybMenuItems.add(menuItem);
                }
            }
        }

        return cybMenuItems;
    }

    /**
     * Each cybzs info string becomes an IndexItem code; empty storage returns the previously built
     * list or null.
     */
    public List<IndexItem> getCybIndexItems() {
        Context ctx = DzhApplication.getInstance();
        String cybJsonStr = AppPreferences.getInstance(ctx).getString("SANBAN_CYB");
        if (!TextUtils.isEmpty(cybJsonStr)) {
            Gson jsonParser = new Gson();
            Object parse = jsonParser.fromJson(cybJsonStr, new TypeToken<List<CybAndSanBan>>() {
            }.getType());
            cybAndSanBan = ((List<CybAndSanBan>) parse).get(0);
            cybIndexItems = new ArrayList<>();
            if (cybAndSanBan.getData().getCybzs() != null) {
                for (CybAndSanBan.DetailData detailData : cybAndSanBan.getData().getCybzs()) {
                    IndexItem indexItem = new IndexItem();
                    indexItem.setIndexCode(detailData.getInfo());
                    cybIndexItems.add(indexItem);
                }
            }
        }

        return cybIndexItems;
    }

    /**
     * Reads the same SANBAN_CYB JSON as the cyb getters but takes its xsbzs list.
     */
    public List<IndexItem> getXsbIndexItems() {
        Context ctx = DzhApplication.getInstance();
        String cybJsonStr = AppPreferences.getInstance(ctx).getString("SANBAN_CYB");
        if (!TextUtils.isEmpty(cybJsonStr)) {
            Gson jsonParser = new Gson();
            Object parse = jsonParser.fromJson(cybJsonStr, new TypeToken<List<CybAndSanBan>>() {
            }.getType());
            cybAndSanBan = ((List<CybAndSanBan>) parse).get(0);
            xsbIndexItems = new ArrayList<>();
            if (cybAndSanBan.getData().getXsbzs() != null) {
                for (CybAndSanBan.DetailData detailData : cybAndSanBan.getData().getXsbzs()) {
                    IndexItem indexItem = new IndexItem();
                    indexItem.setIndexCode(detailData.getInfo());
                    xsbIndexItems.add(indexItem);
                }
            }
        }

        return xsbIndexItems;
    }

    /**
     * xsblm entries follow the same name&URL split used for the other menus.
     */
    public List<TopMenuItem> getXsbMenuItems() {
        Context ctx = DzhApplication.getInstance();
        String cybJsonStr = AppPreferences.getInstance(ctx).getString("SANBAN_CYB");
        if (!TextUtils.isEmpty(cybJsonStr)) {
            Gson jsonParser = new Gson();
            Object parse = jsonParser.fromJson(cybJsonStr, new TypeToken<List<CybAndSanBan>>() {
            }.getType());
            cybAndSanBan = ((List<CybAndSanBan>) parse).get(0);
            xsbMenuItems = new ArrayList<>();
            if (cybAndSanBan.getData().getXsblm() != null) {
                for (CybAndSanBan.DetailData detailData : cybAndSanBan.getData().getXsblm()) {
                    String info = detailData.getInfo();
                    int indexOf = info.indexOf("&");
                    String menuName = info.substring(0, indexOf);
                    String callUrl = info.substring(indexOf + 1);
                    TopMenuItem menuItem = new TopMenuItem();
                    menuItem.setMenuname(menuName);
                    menuItem.setCallurl(callUrl);
                    menuItem.setFlag_id(detailData.getFlag_id());
                    xsbMenuItems.add(menuItem);
                }
            }
        }

        return xsbMenuItems;
    }

    /**
     * Timeouts and network errors are ignored, so the values loaded before the request remain in
     * use.
     */
    @Override
    public void handleTimeout(NetRequest networkRequest) {

    }

    @Override
    public void netException(NetRequest networkRequest, Exception exception) {

    }
}

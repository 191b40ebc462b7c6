/*
 * Loads the app's dispatch configuration and applies it: the update message, the notice, the
 * feedback link, the market server list and the splash-ad picture. requestDispatch sends a
 * request, and handleResponse parses the JSON list with Gson and applies the first entry. It also
 * stores a trimmed copy in DzhDatabase under "DISPATCH_JSON". On timeout or a network exception,
 * loadCachedDispatch applies that copy, or falls back to server lists from string resources. The
 * same listener also handles the ad picture request and the new-stock request, which can show a
 * popup. Every request is told apart by identity with the stored request fields, and setContext
 * must come before the notice check or the popup, since both read context.
 */
package com.android.dazhihui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.domain.DispatchBean;
import com.android.dazhihui.ui.delegate.domain.NewStockInfo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.util.ApkUpdateManager;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.Functions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class DispatchManager implements ResponseListener {

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static DispatchManager instance;
    private String tag = "DispatchManager";
    /**
     * Set to true when a dispatch response brings a different server list, and then passed on to
     * NetworkManager.
     */
    private boolean need_reconnect;  //判断请求新的调度，是否需要重连处理
    /**
     * Cleared by checkUpgrade when the time window, the version check or the SDK check fails. Set
     * by matchVersionRange or setUpgradeRequired.
     */
    private boolean need_update;
    /**
     * Follows the qz field of the update message, but only after checkUpgrade passes its window
     * and version checks. Its early returns leave this flag as it was.
     */
    private boolean need_forceUpgrade;


    private String downloadURL; //升级包下载地址
    private String feedback_url; // 意见反馈链接

    public DispatchBean.UpdateAndroidMsg getUpdateMsg() {
        return updateMsg;
    }

    /**
     * Replaced only when an applied dispatch carries a tip, so a dispatch without one, such as the
     * cached copy, keeps the previous message.
     */
    public DispatchBean.UpdateAndroidMsg updateMsg;    //软件升级的参数（这里只有调度返回的）
    private DispatchBean.Notice notice;					//公告（详见DispatchBean.Notice）

    private Context context;
    /**
     * Each entry is an IP, a separator from getServerSeparator, then a port. The list is rebuilt
     * by updateServers or loaded from resources.
     */
    private String[] servers;   //行情服务器地址
    private String[] serverNames; //行情服务器名称

    /**
     * The request objects are kept only so that handleResponse can match a reply to its request by
     * reference.
     */
    private ParamRequest adsRequest;    //开屏广告请求
    private ParamRequest newStockRequest;   //新股申购请求

    private DispatchManager() {
    }

    public static DispatchManager getInstance() {
        if (instance == null) {
            instance = new DispatchManager();
        }

        return instance;
    }

    /**
     * 改变当前是否需要重连的状态
     */
    public void setReconnect(boolean needReconnect) {
        this.need_reconnect = needReconnect;
    }

    public void setUpgradeRequired(boolean needUpdate) {
        this.need_update = needUpdate;
    }

    public DispatchBean.Notice getNotice() {
        return notice;
    }

    /**
     * In static home page mode, AppConfig is the source instead of the dispatch. Otherwise an empty
     * string is returned when there is no update message.
     */
    public String getUpdateContent() {
        if(AppConfig.isStaticHomePage()) {
            return com.android.dazhihui.AppConfig.getInstance().getUpdateContent();
        }else{
            return updateMsg == null ? "" : updateMsg.getSjnr();
        }

    }

    //ts 为 1 或没有升级信息时返回 true
    public boolean isTsOne() {
        // Returns true when there is no update message, so callers treat missing data the same as
        // ts == 1.
        if (updateMsg == null) {
            return true;
        }
        return updateMsg.getTs() == 1;
    }

    /**
     * 获取升级包的下载URL
     */
    public String getDownloadUrl() {
        return downloadURL;
    }

    //调度响应
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        RawResponse dataresponse = null;
        // Only a reply to the latest dispatchRequest matches, because requestDispatch replaces the
        // field on every call.
        if (request == dispatchRequest) {
            if ((dataresponse = (RawResponse) response) == null) {
                return;
            }
            try {
                String result = new String(dataresponse.getData(), "UTF-8");
                DzhDatabase database = DzhDatabase.getInstance();
                //数据解析成实体类  判断结果
                List<DispatchBean> tasks = new Gson().fromJson(result, new TypeToken<List<DispatchBean>>() {
                }.getType());
                // The copy is cached only when the chosen address list is non-empty and every
                // entry has an IP. The response is still applied below even when that check fails.
                if (isDispatchValid(tasks)) {
                    String json = new Gson().toJson(mergeDispatch(tasks));
                    database.saveStringValue("DISPATCH_JSON", json);
                }

                //对比服务器地址是否改变
                boolean requireReconnect = isServersChanged(tasks.get(0).getDddz(), tasks.get(0).getXdddz());
                applyDispatch(tasks.get(0), database);
                // Resetting the flag lets each new dispatch response raise at most one more
                // upgrade prompt.
                updatePrompted = false;
                promptUpdate();
                String info = "是否需要重连调度:" + requireReconnect;
                if (requireReconnect) {
                    need_reconnect = true;
                    NetworkManager.getInstance().setReconnect(need_reconnect);
                }
                database.releaseResources();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (request == adsRequest) {
            if ((dataresponse = (RawResponse) response) == null) {
                return;
            }
            // The raw bytes are stored as the splash picture, and buildAdsConfig later checks for
            // them under the same key.
            byte[] content = dataresponse.getData();
            if (content != null) {
                DzhDatabase database = DzhDatabase.getInstance();
                database.saveBytesValue("OPEN_ADS_PICTURE", content);
                database.releaseResources();
            }
        } else if (request == newStockRequest) {
            if ((dataresponse = (RawResponse) response) == null) {
                return;
            }
            byte[] content = dataresponse.getData();
            if (content == null) {
                return;
            }
            String result;
            try {
                result = new String(content, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return;
            }
            try {
                NewStockInfo info = new Gson().fromJson(result, NewStockInfo.class);
                // Today, formatted with dashes removed, gives eight digits in yyyyMMdd form. These
                // must equal the header's vs, so data from another day is ignored.
                String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                if (date.replaceAll("-", "").equals(info.getHeader().getVs())) {
                    // The popup is skipped when the user tapped "not today" earlier today, which
                    // stores today's date under xgsgTime, or when the list is empty.
                    if (!date.equals(AppPreferences.getInstance(context).getString("xgsgTime")) && info.getData() != null && info.getData().size() != 0) {
                        showNewStockDialog(info);
                    }
                }
            } catch (Exception e) {
                String error = "新股申购信息解析异常:"+e.getMessage();
            }
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        // A timeout on the dispatch request falls back to the cached dispatch. Timeouts on the
        // other requests are ignored.
        if (request == dispatchRequest) {
            // 连接服务器失败，启用本地缓存的调度地址
            loadCachedDispatch();
        }
    }

    public String getVersion() {
        if(AppConfig.isStaticHomePage()) {
            return com.android.dazhihui.AppConfig.getInstance().getUpdateVersion();
        }else{
            return updateMsg == null ? "" : updateMsg.getSjbb();
        }
    }

    public boolean isForceUpgrade() {
        return need_forceUpgrade;
    }

    public boolean isReconnect() {
        return need_reconnect;
    }

    public boolean needUpdate() {
        // The force flag counts on its own, so a forced upgrade reports true even after
        // need_update was cleared.
        return this.need_update || this.need_forceUpgrade;
    }

    public boolean shouldShowNotice() {
        // The null check comes first because isNoticeStale reads notice.getId() and context. The
        // popup flag must be 1, the URL non-empty, and the type 1 or 2.
        return notice != null && notice.getPopup() == 1 && !TextUtils.isEmpty(notice.getUrl()) && isNoticeStale()
                && (notice.getType() == 1 || notice.getType() == 2);
    }

    private ParamRequest dispatchRequest;

    public void requestDispatch() {
        // A new request object is made on each call, so a late reply to an earlier one no longer
        // matches in handleResponse.
        dispatchRequest = new ParamRequest();
        String url = AppConfig.getDispatchUrl();
        dispatchRequest.setUrl(url);
        dispatchRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(dispatchRequest);
    }

    @Override
    public void netException(NetRequest arg0, Exception arg1) {
        if (arg0 == dispatchRequest) {
            // 连接服务器失败，启用本地缓存的调度地址
            loadCachedDispatch();
        }

    }

    public void requestNewStock() {
        if (AppConfig.getFlag() == 8663) { //不请求新股
            return;
        }
        newStockRequest = new ParamRequest();
        String url = AppConfig.getXgsgJson();
        newStockRequest.setUrl(url);
        newStockRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(newStockRequest);
    }

    /**
     * 请求启动时广告的默认图片
     */
    private void requestAdsPicture(String url) {
        // Replacing adsRequest means only the latest picture request's reply gets stored.
        adsRequest = new ParamRequest();
        adsRequest.setUrl(url);
        adsRequest.setListener(this);
        NetworkManager.getInstance().sendRequest(adsRequest);
    }

    /**
     * Guards promptUpdate so the update dialog opens at most once per dispatch response.
     * handleResponse clears it.
     */
    private boolean updatePrompted;

    /**
     * 有新版本时在主界面提示升级，每次调度一次；该版本勾选过“不再提示”的不再弹出。调度应答先于主界面到达时，
     * 由主界面出现时再提示。
     */
    public void promptUpdate() {
        BaseActivity current = AppContext.getInstance().getCurrentActivity();
        // The flag is set only after every check passes. A call made before MainScreen is in front
        // therefore does not use up the prompt, and a later call can still show it. The prompt is
        // also skipped when the version equals the one saved under UPDATE_NOT_HINT.
        if (updatePrompted || !needUpdate() || !(current instanceof MainScreen) || current.isFinishing()
                || getVersion().equals(AppPreferences.getInstance(DzhApplication.getInstance()).getString("UPDATE_NOT_HINT"))) {
            return;
        }
        updatePrompted = true;
        ApkUpdateManager.getInstance().checkUpdate(false, true, null);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDownloadUrl(String url) {
        downloadURL = url;
    }

    public String getFeedbackUrl() {
        return feedback_url;
    }

    private void checkUpgrade() {
        if (updateMsg == null) {
            return;
        }
        // The download URL is taken from the message before any check, so it is set even when no
        // update is needed.
        downloadURL = updateMsg.getXzdz();
        // parseTimeMillis returns 0 for a missing or unparsable time. A missing start therefore
        // puts no lower limit, while a missing end gives end = 0, and now > 0 then clears
        // need_update.
        long start = parseTimeMillis(updateMsg.getStime());
        long end = parseTimeMillis(updateMsg.getEtime());
        long now = System.currentTimeMillis();
        //在当前时间小于设定的起始时间 和 在设定的结束时间之后的，我们都认为不需要更新
        if (now < start || now > end) {
            need_update = false;
            return;
        }
        String currentVersion = com.android.dazhihui.AppConfig.getInstance().getVersionName();
        // Only a current version lower than sjbb goes on. An equal or newer version clears
        // need_update and returns before the force flag is touched.
        if (!Functions.isVersionLower(currentVersion, updateMsg.getSjbb())) {
            need_update = false;
            return;
        }
        // Past the check above, matchVersionRange decides whether need_update becomes true. It can
        // also clear it when xysjbb is malformed.
        matchVersionRange();

        if (updateMsg.getQz() == 1) {
            need_forceUpgrade = true; //需要强制更新
        } else {
            need_forceUpgrade = false;
        }

        // Only need_update is cleared here, so a forced upgrade still makes needUpdate() return
        // true on SDK levels below 14.
        if (Build.VERSION.SDK_INT < 14) { //低于Android 4.0时不升级
            need_update = false;
        }
        String info = "是否需要升级咯=" + need_update;
    }

    private void loadServerAddresses() {
        // In test mode the test server list is used. The names always come from a single resource.
        // Both are comma-separated strings split without trimming, so a space after a comma stays
        // in the entry.
        if (AppConfig.isTestMode()) {
            servers = DzhApplication.getInstance().getResources().getString(R.string.MARKET_SERVER_TEST).split(",");
        } else {
            servers = DzhApplication.getInstance().getResources().getString(R.string.MARKET_SERVER).split(",");
        }
        serverNames = DzhApplication.getInstance().getResources().getString(R.string.MARKET_SERVER_NAME).split(",");
    }

    private boolean isNoticeStale() {
        // The "isToday" preferences hold "Time" as "date,id", where the date uses yyyy-MM-dd. The
        // notice counts as stale when that value is empty, when the date is not today, or when the
        // id differs. For example, a stored value of today's date with ",12" and a notice id of 12
        // gives false, while an id of 13 gives true.
        String currentTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        SharedPreferences pr = context.getSharedPreferences("isToday",
                Context.MODE_PRIVATE);
        String timeString = pr.getString("Time", "");
        if (TextUtils.isEmpty(timeString)) {
            return true;
        }
        String[] isTimes = timeString.split(",");//增加一个广告id的判断
        String times = isTimes[0];
        String hdid = "";
        if (isTimes.length >= 2) {
            hdid = isTimes[1];
        }
        return !times.equals(currentTime) || Functions.parseInt(hdid) != notice.getId();
    }

    private void matchVersionRange() {
        String versionRanges = updateMsg.getXysjbb();
        String currentVersion = com.android.dazhihui.AppConfig.getInstance().getVersionName();
        try {
            // checkUpgrade has already returned when the current version is not lower, so reaching
            // this branch with no ranges always sets need_update.
            if (TextUtils.isEmpty(versionRanges)) { //不存在xysjbb,判断sjbb是否需要大于当前版本号
                if (Functions.isVersionLower(currentVersion, updateMsg.getSjbb())) {
                    need_update = true;
                }
            } else {
                // The format is comma-separated entries, each either "min-max" (inclusive) or an
                // exact version. For example, "5.0-5.9,6.2" matches 5.3 and 6.2. Any malformed
                // entry clears need_update. The ranges compare versions as floats, so "6.10" equals
                // "6.1" and sorts below "6.9"; a version that is no float clears need_update.
                float currentVerValue = Float.parseFloat(currentVersion);//当前版本的值
                String[] versions = versionRanges.split(",");
                // The loop never breaks, and a match only ever sets the flag to true. A later
                // malformed entry still throws into the catch and clears it.
                for (String perRange : versions) { //遍历可用版本
                    if (perRange.contains("-")) { //是版本段
                        String[] limit = perRange.split("-");
                        float min = Float.parseFloat(limit[0]);
                        float max = Float.parseFloat(limit[1]);
                        if (currentVerValue >= min && currentVerValue <= max) { //需要升级
                            need_update = true;
                        }
                    } else { //具体版本号
                        float range = Float.valueOf(perRange);
                        if (range == currentVerValue) { //需要升级
                            need_update = true;
                        }
                    }
                }

            }
        } catch (Exception e) {
            need_update = false;
            String exception = "下发数据异常=" + e.getMessage();
        }
    }

    private void loadCachedDispatch() {
        DzhDatabase database = DzhDatabase.getInstance();
        // The cached JSON is a single DispatchBean written by mergeDispatch, not a list. It has no
        // tip and no notice, so applying it sets notice to null and keeps the current updateMsg.
        String json = database.getStringValue("DISPATCH_JSON");
        if (!TextUtils.isEmpty(json)) {
            try {
                DispatchBean task = new Gson().fromJson(json, new TypeToken<DispatchBean>() {
                }.getType());
                applyDispatch(task, database);
            } catch (Exception e) {
                // When the cached JSON cannot be parsed or applied, the resource server lists are
                // used instead.
                loadServerAddresses();
                e.printStackTrace();
            }
        } else {
            loadServerAddresses();
        }
        database.releaseResources();
    }

    private void updateServers(List<DispatchBean.DisPatchAdd> address_tasks, List<DispatchBean.DisPatchAdd> new_tasks) {
        // The same rule as isDispatchValid and isServersChanged applies: with the new trade flag
        // on, xdddz replaces dddz whenever it is non-empty.
        if (AppConfig.isSupportNewTradeFlag()) {
            if (new_tasks != null && !new_tasks.isEmpty()) {
                address_tasks = new_tasks;
            }
        }
        servers = new String[address_tasks.size()];
        serverNames = new String[address_tasks.size()];
        for (int i = 0; i < address_tasks.size(); i++) {
            servers[i] = address_tasks.get(i).getDspip() + getServerSeparator(address_tasks.get(i).getDspip())
                    + address_tasks.get(i).getDspport() + "";
            serverNames[i] = address_tasks.get(i).getDspname();
        }
    }

    private boolean isDispatchValid(List<DispatchBean> tasks) {
        if (tasks != null && tasks.size() > 0) {
            List<DispatchBean.DisPatchAdd> address_task;
            // The address list is chosen the same way as in updateServers, so validation checks
            // the very list that will be applied.
            if (AppConfig.isSupportNewTradeFlag() && tasks.get(0).getXdddz() != null && !tasks.get(0).getXdddz().isEmpty()) {
                address_task = tasks.get(0).getXdddz();
            } else {
                address_task = tasks.get(0).getDddz();
            }
            if (address_task != null && address_task.size() > 0) {
                for (DispatchBean.DisPatchAdd item : address_task) {
                    if (TextUtils.isEmpty(item.getDspip())) {
                        return false;
                    }

                }
                return true;
            }
        }
        return false;
    }

    /**
     * The parse uses the pattern "yyyy-MM-dd HH:mm:ss" in the device's default time zone. A null
     * or unparsable string gives 0 instead of an exception.
     */
    private long parseTimeMillis(String string) {
        SimpleDateFormat newDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (string == null) {
            return 0;
        }
        try {
            return newDate.parse(string).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getServerSeparator(String address) {
        if (!TextUtils.isEmpty(address)) {
            // Only addresses with more than three colon-separated parts take "/". For example,
            // "a:b:c:d" splits into 4 parts and gives "a:b:c:d/port", while a plain host gives
            // "host:port". An address like "a::b" splits into 3 parts and keeps ":".
            String[] results = address.split(":");
            if (results.length > 3) {
                return "/";
            }
        }
        return ":";
    }

    public String[] getServerNames() {
        return serverNames;
    }


    /**
     * 检查服务器地址是否有更新
     */
    private boolean isServersChanged(List<DispatchBean.DisPatchAdd> addresses, List<DispatchBean.DisPatchAdd> new_tasks) {
        // No current list counts as a change, so the first successful dispatch always asks for a
        // reconnect.
        if (servers == null || servers.length == 0) {
            return true;
        }

        if (AppConfig.isSupportNewTradeFlag()) {
            if (new_tasks != null && !new_tasks.isEmpty()) {
                addresses = new_tasks;
            }
        }
        // An empty incoming list reports no change, because updateServers would then build an
        // empty array.
        if (addresses == null || addresses.size() == 0) {
            return false;
        }

        if (servers.length != addresses.size()) {
            return true;
        }
        // The comparison is by order as well as content, so the same servers in a different order
        // still count as changed. It builds each string the same way as updateServers.
        for (int i = 0; i < servers.length; i++) {
            if (!servers[i].equals(addresses.get(i).getDspip()
                    + getServerSeparator(addresses.get(i).getDspip())
                    + addresses.get(i).getDspport() + "")) {
                return true;
            }
        }
        return false;
    }

    public void setForceUpgrade(boolean forceUpgrade) {
        this.need_forceUpgrade = forceUpgrade;
    }

    public String[] getServers() {
        // An empty or null list, or any blank entry, triggers a reload from the cache or from
        // resources before returning.
        if (servers == null || servers.length <= 0) {
            loadCachedDispatch();
        }
        for (String it : servers) {
            if (TextUtils.isEmpty(it)) {
                loadCachedDispatch();
                break;
            }
        }
        return servers;
    }

    /**
     * Only element 0 of the list is kept. Notice and tip are nulled, so a replay of the cache
     * never brings back a notice or an update message.
     */
    private DispatchBean mergeDispatch(List<DispatchBean> tasks){
        DispatchBean task = new DispatchBean();
        task.setDddz(tasks.get(0).getDddz());
        task.setXdddz(tasks.get(0).getXdddz());
        task.setFeedbackurl(tasks.get(0).getFeedbackurl());
        task.setStartimg(tasks.get(0).getStartimg());
        task.setNotice(null);
        task.setTip(null);
        return task;
    }

    private void applyDispatch(DispatchBean task, DzhDatabase database) {
        // updateMsg must be set before checkUpgrade runs below, since that method reads it.
        if (task.getTip() != null) {
            updateMsg = task.getTip().getAndroid();
        }
        notice = task.getNotice();
        feedback_url = task.getFeedbackurl();
        checkUpgrade();                // 检查升级信息
        updateServers(task.getDddz(), task.getXdddz());
        try {
            // buildAdsConfig compares against the picture config saved under
            // OPEN_ADS_PICTURE_CONFIG. It must run before that key is overwritten, or the selected
            // picture could never count as changed.
            String json = buildAdsConfig(task.getStartimg(), database); // 初始化开机广告
            if (task.getStartimg() != null && task.getStartimg().getData() != null && task.getStartimg().getData().size() > 0) {
                String json_quanshang_ads_data = new Gson().toJson(((DispatchBean.StartData) task.getStartimg().getData().get(0)).getQuanshang());
                database.saveStringValue("OPEN_ADS_PICTURE_CONFIG", json_quanshang_ads_data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //开机广告数据：选出与手机宽高比最接近的图片，选中图片有变化或没有缓存图片时重新请求
    private String buildAdsConfig(DispatchBean.StartImg adsConfig, DzhDatabase database) throws JSONException, IOException {
        if (adsConfig == null || adsConfig.getData() == null || adsConfig.getData().size() == 0) {
            return "";
        }
        // Only the first StartData entry is used for the ad list.
        List<DispatchBean.ImgBean> itemQuanshang = ((DispatchBean.StartData) adsConfig.getData().get(0)).getQuanshang();
        String cacheQuanshangJson = database.getStringValue("OPEN_ADS_PICTURE_CONFIG");
        List<DispatchBean.ImgBean> cacheList; //缓存的广告配置数据

        // Without a cached config, the cache list is the incoming list itself. Every selected
        // entry then matches itself, changedFlag stays false, and the picture is requested only
        // when no bytes are stored.
        if(cacheQuanshangJson == null) { //没有缓存时使用下发的数据
            cacheList = ((DispatchBean.StartData) adsConfig.getData().get(0)).getQuanshang();
        }else{
            cacheList = new Gson().fromJson(cacheQuanshangJson, new TypeToken<List<DispatchBean.ImgBean>>() {}.getType());
        }

        // The phone ratio is width over height. For example, 1080 by 1920 gives 0.5625.
        float ratioOfPhone = (float) com.android.dazhihui.AppConfig.getInstance().getScreenWidth() / com.android.dazhihui.AppConfig.getInstance().getScreenHeight();   //手机宽高比
        int imgIndex = -1;
        float minDelta = 0; //偏差值绝对值比较器
        for (int i = 0; i < itemQuanshang.size(); i++) {
            DispatchBean.ImgBean item = itemQuanshang.get(i);
            List<Integer> platforms = item.getPlat();
            boolean find = false;
            for (int j = 0; j < platforms.size(); j++) {
                // Only entries whose plat list contains 1 are considered, and all others are
                // skipped.
                if (platforms.get(j) == 1) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                continue;
            }
            // pi has the form "W*H". With the phone ratio 0.5625, "1080*1920" gives delta 0, while
            // "720*1440" gives 0.5 and delta 0.0625.
            String[] pi = item.getPi().split("\\*");
            float ratioOfPic = Float.parseFloat(pi[0]) / Float.parseFloat(pi[1]);   //图片宽高比
            float delta = Math.abs(ratioOfPic - ratioOfPhone);    //偏差值绝对值
            // The first eligible entry is always taken. A later one replaces it only when its
            // delta is strictly smaller, so ties keep the earlier entry. An exact match ends the
            // search.
            if (imgIndex != -1) {
                if (delta < minDelta){
                    if(delta==0.000000){
                        imgIndex = i;
                        break;
                    }
                    imgIndex = i;
                    minDelta = delta;
                }
            } else {
                imgIndex = i;
                minDelta = delta;
            }
        }
        // imgIndex is still -1 here when no entry lists platform 1, and no picture is selected
        // then.
        if (imgIndex == -1) {
            return "";
        }
        DispatchBean.ImgBean selectedImg = itemQuanshang.get(imgIndex);
        boolean changedFlag = false;
        // Each entry whose pi and vs both match a cached entry is swapped for the cached object at
        // the same index, which keeps the order. currentItem still holds the original object, so
        // it can be compared with selectedImg.
        for (int i = 0; i < itemQuanshang.size(); i++) {
            DispatchBean.ImgBean currentItem = itemQuanshang.get(i);
            boolean match = false;
            for (int j = 0; j < cacheList.size(); j++) {
                DispatchBean.ImgBean cacheItem = cacheList.get(j);
                if (currentItem.getPi().equals(cacheItem.getPi()) && currentItem.getVs().equals(cacheItem.getVs())) {
                    itemQuanshang.set(i, cacheItem); //保证了图片顺序
                    match = true;
                }
            }
            // The selected picture counts as changed when no cached entry shares both its pi and
            // its vs.
            if (currentItem == selectedImg && !match) {
                changedFlag = true;
            }
        }
        if (changedFlag || database.getBytesValue("OPEN_ADS_PICTURE") == null) { //判断图片是否需要请求
            requestAdsPicture(selectedImg.getUrl());
        }
        DzhDatabase db = DzhDatabase.getInstance();
        // Show time and ad link are joined with ",,," into one stored string for the code that
        // reads this key.
        String dateInfo = selectedImg.getShowtime()+",,,"+selectedImg.getAdlink();
        db.saveStringValue("OPEN_ADS_PICTURE_TIME_AND_LINK",dateInfo);
        db.releaseResources();
        return new Gson().toJson(itemQuanshang);
    }

    /**
     * Binds each entry of NewStockInfo.getData() to one row: name, code, issue price and a market
     * label.
     */
    private class StockAdapter extends RecyclerView.Adapter<StockAdapter.StockViewHolder> {
        private LayoutInflater inflater;
        private NewStockInfo stockInfo;

        public StockAdapter(LayoutInflater inflater, NewStockInfo stockInfo) {
            this.inflater = inflater;
            this.stockInfo = stockInfo;
        }

        @Override
        public StockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.xgsg_info_dialog_item, parent, false);
            return new StockViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StockViewHolder holder, int position) {
            NewStockInfo.DataBean item = (NewStockInfo.DataBean) stockInfo.getData().get(position);
            holder.nameView.setText(item.getName());
            holder.codeView.setText(item.getCode());
            holder.priceView.setText(String.valueOf(item.getFxj()));
            // A kcb value of 1 takes the first label regardless of symbol. Otherwise the first two
            // characters of DSymbol pick SH or SZ, and any other prefix hides the label.
            if (item.getKcb()== 1){
                holder.marketLabel.setVisibility(View.VISIBLE);
                holder.marketLabel.setText("科");
                holder.marketLabel.setBackgroundColor(Color.parseColor("#00b6cf"));
            }else{
                if (item.getDSymbol().length() > 2){
                    String  prefix = item.getDSymbol().substring(0,2);
                    if(prefix.equals("SH")){
                        holder.marketLabel.setVisibility(View.VISIBLE);
                        holder.marketLabel.setText("沪");
                        holder.marketLabel.setBackgroundColor(Color.parseColor("#2786ff"));
                    }else if (prefix.equals("SZ")){
                        holder.marketLabel.setVisibility(View.VISIBLE);
                        holder.marketLabel.setText("深");
                        holder.marketLabel.setBackgroundColor(Color.parseColor("#fb7907"));
                    }else {
                        holder.marketLabel.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return stockInfo.getData().size();
        }

        public class StockViewHolder extends RecyclerView.ViewHolder {
            private TextView marketLabel;
            private TextView nameView;
            private TextView codeView;
            private TextView priceView;

            public StockViewHolder(View itemView) {
                super(itemView);
                marketLabel = (TextView) itemView.findViewById(R.id.tvMarket);
                nameView = (TextView) itemView.findViewById(R.id.tvStockName);
                codeView = (TextView) itemView.findViewById(R.id.tvStockCode);
                priceView = (TextView) itemView.findViewById(R.id.tvStockPrice);
            }
        }
    }

    /**
     * Uses context for the inflater and the popup, and shows the popup over the current activity's
     * decor view, which must not be null. The popup fills the screen, takes focus and ignores
     * touches outside it.
     */
    private void showNewStockDialog(NewStockInfo stockInfo) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.xgsg_info_dialog, null);
        TextView todayView = (TextView) contentView.findViewById(R.id.tvToday);
        Button button = (Button) contentView.findViewById(R.id.btn);
        RecyclerView listView = (RecyclerView) contentView.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(context));
        StockAdapter adapter = new StockAdapter(inflater, stockInfo);
        listView.setAdapter(adapter);

        final PopupWindow popup = new PopupWindow(context);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setContentView(contentView);
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);

        popup.showAtLocation(AppContext.getInstance().getCurrentActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
//      关闭弹窗
        contentView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });

//      实现今日不再显示
        todayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing today's date under xgsgTime makes handleResponse skip this popup for the
                // rest of the day.
                AppPreferences.getInstance(context).putString("xgsgTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });

//      关闭弹窗并打开交易界面
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the trade screen opens.
                if (popup.isShowing()) {
                    popup.dismiss();
                }
                TradeUtils.openTrade(context, 1, null, null, 9);
            }
        });
    }

}

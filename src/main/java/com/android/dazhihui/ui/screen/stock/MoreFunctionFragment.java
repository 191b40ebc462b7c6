/*
 * Shows the user's personal function shortcuts above several titled grids of available functions,
 * with an edit mode for adding, removing and drag-reordering shortcuts. Startup loads the saved
 * personal list from preferences, then after a short handler delay reads two cached files (default
 * functions and the last server response) and requests the function list from the server; each
 * successful response rebuilds the grid sections and replaces the cache. Both adapters share the
 * myFunctions list and the editMode flag, and every change to the list is written back under the
 * "USER_SELF_DATE" preference key. Taps outside edit mode go to onFunctionClick, which routes on
 * link type, function id and AppConfig.getFlag().
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.codec.binary.Base64;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ParamRequest;
import com.android.dazhihui.network.protocol.RawResponse;
import com.android.dazhihui.database.UserSession;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.trade.config.RedirectServiceData;
import com.android.dazhihui.trade.config.RedirectUtil;
import com.android.dazhihui.trade.config.TradeConstants;
import com.android.dazhihui.ui.model.stock.FunctionItemInfo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.CheckImageView;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.FullyGridLayoutManager;
import com.android.dazhihui.ui.widget.avatar.ImageLoader;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.AppPreferences;
import com.android.dazhihui.util.FileCache;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own header listener: OnChildClick handles header button taps, while createTitleObj
 * and getTitle configure the header and receive it.
 */
public class MoreFunctionFragment extends BaseActivity implements DzhHeader.ChildClickListener, DzhHeader.HeaderListener {

    /**
     * One grid per function section, re-created by parseFunctionGroups with one slot per section;
     * applyThemeToViews walks it, so it must be filled before that call.
     */
    private RecyclerView[] gridRecyclerViews;
    private TextView myDataTitle;
    private LinearLayout functionContainer;
    private RecyclerView myDataRecyclerView;
    private DzhHeader header;
    private Context context;
    private FunctionGridAdapter[] gridAdapters;
    /**
     * Starts with three empty slots but is replaced in parseFunctionGroups by an array sized to
     * the parsed section count.
     */
    private TextView[] gridTitles = new TextView[3];
    private RelativeLayout functionLayout;
    /**
     * One item list per section, in display order; when a new parse yields a section at an
     * existing index, that inner list is cleared and refilled in place instead of replaced.
     */
    private List<List<FunctionItemInfo>> gridItemLists = new ArrayList<List<FunctionItemInfo>>();
    private MyFunctionAdapter myDataAdapter;
    /**
     * After a server response this holds exactly one entry (header "vs" value to data JSON text)
     * and is written to /moreFunctionDate.txt; handleResponse casts it to LinkedHashMap, which
     * holds because of this initializer.
     */
    private Map<String, String> moreFunctionMap = new LinkedHashMap<String, String>();
    /**
     * Latest request sent; handleResponse compares by identity, so a response to any earlier
     * request is ignored once a newer one is sent.
     */
    private ParamRequest request;
    /**
     * Personal shortcut list shown by myDataAdapter and persisted under "USER_SELF_DATE";
     * FunctionGridAdapter.reloadUserFunctions replaces this object, so code must read the field
     * each time rather than keep a reference.
     */
    private List<FunctionItemInfo> myFunctions = new ArrayList<FunctionItemInfo>();
    private ItemTouchHelper itemTouchHelper;
    /**
     * 编辑标识
     */
    private boolean editMode;
    /**
     * Null until loadDefaultFunctions parses a default entry; in edit mode its ids are shown
     * selected in the grids and cannot be removed from the personal list.
     */
    private List<FunctionItemInfo> defaultFunctions;
    /**
     * Null until changeLookFace runs; both adapters treat any value other than WHITE, including
     * null, with the dark-style branch.
     */
    private LookFace lookFace;

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds the activity. Codes: 1 saves a reordered list, 2 loads defaults and starts the
     * request, 3 refreshes the section holding a removed id.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1://移动过功能，保存数据
                    // Writes the whole list in its current order; onMove debounces this message so
                    // a drag saves once.
                    AppPreferences.getInstance(context).putList("USER_SELF_DATE", myFunctions);
                    break;
                case 2://加载资源文件中的功能
                    // Arrives 200 ms after initViews has shown the loading dialog.
                    loadDefaultFunctions();
                    break;
                case 3://删除功能，刷新默认功能选中状态
                    // The funid of the item just removed from the personal list, sent by
                    // MyFunctionViewHolder's click listener.
                    String id = (String) msg.obj;
                    boolean isFind = false;
                    // Stops at the first section containing the id and reloads only that adapter,
                    // which re-reads the list the remover just saved; an id found in no section
                    // refreshes nothing.
                    for (int i = 0; i < gridItemLists.size(); i++) {
                        for (int j = 0; j < gridItemLists.get(i).size(); j++) {
                            if (id.equals(gridItemLists.get(i).get(j).getFunid())) {
                                isFind = true;
                                break;
                            }
                        }
                        // Example: id found in section 1 at j = 4 sets isFind, the inner loop
                        // breaks, and gridAdapters[1] reloads before the outer loop breaks.
                        if (isFind) {
                            gridAdapters[i].reloadUserFunctions();
                            break;
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 加载用户保存的自定义功能
     */
    private void loadUserFunctions() {
        // Replaces the contents of the existing myFunctions object so myDataAdapter keeps reading
        // the same list, then attaches a new drag helper. Needs myDataAdapter and
        // myDataRecyclerView already set, which initViews does first.
        List<FunctionItemInfo> temp = (ArrayList<FunctionItemInfo>) AppPreferences.getInstance(MoreFunctionFragment.this).
                getList("USER_SELF_DATE", FunctionItemInfo.class);
        myFunctions.clear();
        myFunctions.addAll(temp);
        myDataAdapter.notifyDataSetChanged();
        setupItemTouchHelper();
    }

    /**
     * Themes only the section grids and their titles; the personal section is themed in
     * changeLookFace. In BLACK the root layout is left as changeLookFace set it.
     */
    private void applyThemeToViews() {
        switch (lookFace) {
            case WHITE:
                if (functionLayout != null) {
                    functionLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_fun_more_bg));
                }
                for (RecyclerView recyclerView : gridRecyclerViews) {
                    recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
                }
                for (TextView textView : gridTitles) {
                    textView.setBackgroundColor(getResources().getColor(R.color.theme_white_fun_more_bg));
                    textView.setTextColor(getResources().getColor(R.color.theme_white_fun_more_title_text));
                }
                break;
            case BLACK:
                for (RecyclerView recyclerView : gridRecyclerViews) {
                    recyclerView.setBackgroundColor(getResources().getColor(R.color.theme_black_fun_more_title_bg));
                }
                for (TextView textView : gridTitles) {
                    textView.setBackgroundColor(getResources().getColor(R.color.function_icon_selected));
                    textView.setTextColor(getResources().getColor(R.color.theme_black_fun_more_title_text));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs in three stages: parse the bundled default functions, rebuild sections from the cached
     * server response if one exists, then request fresh data. Only ids passing
     * Functions.isFunIdValid are kept.
     */
    private void loadDefaultFunctions() {
        //加载资源文件中的功能
        LinkedHashMap<String, String> defaultFunctionsList = (LinkedHashMap<String, String>) FileCache.readObject(this, "/defaultFunctionDate.txt");
        if (defaultFunctionsList != null) {
            Set<String> keys = defaultFunctionsList.keySet();
            for (String key : keys) {
                try {
                    // Each stored value is JSON text with a "columnMap" array; a missing field
                    // throws, the exception is logged, and the remaining items of that entry are
                    // skipped.
                    JSONArray jsonArray = (new JSONObject(defaultFunctionsList.get(key))).getJSONArray("columnMap");
                    // Re-created for every key, so when the file holds several entries only the
                    // last one's list survives.
                    defaultFunctions = new ArrayList<FunctionItemInfo>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String funid = jsonObject.getString("funid");
                        String funname = jsonObject.getString("funname");
                        FunctionItemInfo functionInfo = new FunctionItemInfo();
                        functionInfo.setCompversion(jsonObject.getString("compversion"));
                        functionInfo.setSgamer(jsonObject.getString("sgamer"));
                        functionInfo.setFunname(funname);
                        functionInfo.setLinkurl(jsonObject.getString("linkurl"));
                        functionInfo.setImgurl(jsonObject.getString("imgurl"));
                        functionInfo.setLinktype(jsonObject.getString("linktype"));
                        functionInfo.setFunid(funid);
                        if (Functions.isFunIdValid(funid))
                            defaultFunctions.add(functionInfo);
                    }
                } catch (Exception e) {
                    Functions.logError(e);
                }
            }
        }

        //加载本地已经保存的数据
        LinkedHashMap<String, String> dataList = (LinkedHashMap<String, String>) FileCache.readObject(this, "/moreFunctionDate.txt");// 打开更多功能作缓存
        // Cached sections appear before the network reply arrives; each cached entry rebuilds all
        // sections, so with several keys the last one is what shows.
        if (dataList != null) {
            moreFunctionMap.clear();
            moreFunctionMap.putAll(dataList);
            JSONObject jsonObject;
            for (String key : moreFunctionMap.keySet()) {
                try {
                    jsonObject = new JSONObject(moreFunctionMap.get(key));
                    parseFunctionGroups(jsonObject);
                } catch (JSONException e) {
                    Functions.logError(e);
                }
            }
        }

        String url = AppConfig.getFunctionalAppListUrl();
        // Tag 0 is the only index handleResponse parses.
        requestMoreFunctions(url, 0);
    }

    /**
     * Drag-only helper for the personal grid; loadUserFunctions calls this each time it reloads
     * the list.
     */
    private void setupItemTouchHelper() {
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            // Swipe flags are 0 in both branches, so items can be dragged but never swiped away;
            // grid layouts get four directions, others vertical only.
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    //GridLayoutManager，上下左右都可以拖动
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                            | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    //LinearLayoutManager，只能上下拖动
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }
            }

            // Moves the dragged item by adjacent swaps, which equals removing it and reinserting
            // at the target. Example: [A,B,C,D] from 1 to 3 swaps (1,2) giving [A,C,B,D], then
            // (2,3) giving [A,C,D,B].
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                final int fromPos = viewHolder.getAdapterPosition();
                final int toPos = target.getAdapterPosition();
                if (fromPos < toPos) {
                    for (int i = fromPos; i < toPos; i++) {
                        Collections.swap(myFunctions, i, i + 1);
                    }
                } else {
                    for (int i = fromPos; i > toPos; i--) {
                        Collections.swap(myFunctions, i, i - 1);
                    }
                }
                myDataAdapter.notifyItemMoved(fromPos, toPos);
                // Cancelling the pending save first means a drag across several cells stores the
                // list once, 500 ms after the last move.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 500);
                return true;
            }

            // Never expected to run, since getMovementFlags grants no swipe directions.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder,
                                 int swipeDir) {

            }


            @Override
            public boolean isLongPressDragEnabled() {
                //允许长按拖动
                return true;
            }

            // Clears the LTGRAY highlight set in onSelectedChanged once the drag ends.
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // ItemTouchHelper reports the idle state with no held view, so highlighting only
                // on non-idle states also avoids touching a null holder.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }
        });
        itemTouchHelper.attachToRecyclerView(myDataRecyclerView);
    }

    /**
     * Order matters: the adapter must exist before loadUserFunctions notifies it. The dialog shown
     * here is dismissed by parseFunctionGroups, handleTimeout or netException.
     */
    private void initViews() {
        functionLayout = (RelativeLayout) findViewById(R.id.more_function_layout);
        header = (DzhHeader) findViewById(R.id.function_more_header);
        header.setup(this, this);
        myDataTitle = (TextView) findViewById(R.id.tvMyDataTitle);
        functionContainer = (LinearLayout) findViewById(R.id.more_function_LinearLayout);
        myDataRecyclerView = (RecyclerView) findViewById(R.id.myDataRecyclerView);
        myDataAdapter = new MyFunctionAdapter();
        // Four columns, matching the section grids built in parseFunctionGroups.
        myDataRecyclerView.setLayoutManager(new FullyGridLayoutManager(this, 4));
        myDataRecyclerView.setAdapter(myDataAdapter);
        loadUserFunctions();
        getLoadingDialog().show();
        handler.sendEmptyMessageDelayed(2, 200);
    }

    /**
     * The tapped header child's tag must be an Integer: 0 leaves with result 222 and returns true;
     * 3 toggles edit mode and swaps the right label between "完成" and "编辑"; any other tag returns
     * false.
     */
    @Override
    public boolean OnChildClick(View v) {

        int id = (Integer) v.getTag();
        switch (id) {
            case 0:
                setResult(222);
                finish();
                return true;
            case 3:
                setEditMode(!editMode);
                if (editMode) {
                    header.setRightText("完成");
                } else {
                    header.setRightText("编辑");
                }
                break;
        }
        return false;
    }

    /**
     * Stores lookFace for the adapters and themes the header, root layout and personal section.
     * Cells already bound keep their old look until they are next bound; section grids are themed
     * by applyThemeToViews on the next parse.
     */
    @Override
    public void changeLookFace(LookFace lookFace) {
        super.changeLookFace(lookFace);
        // A null face returns after the base call and leaves lookFace unchanged.
        if (lookFace == null) {
            return;
        }
        if (header != null) {
            header.changeLookFace(lookFace);
        }
        this.lookFace = lookFace;
        switch (lookFace) {
            case WHITE:
                if (functionLayout != null) {
                    functionLayout.setBackgroundColor(getResources().getColor(R.color.theme_white_fun_more_bg));
                }
                myDataRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
                myDataTitle.setBackgroundColor(getResources().getColor(R.color.theme_white_fun_more_bg));
                myDataTitle.setTextColor(getResources().getColor(R.color.theme_white_fun_more_title_text));
                break;
            case BLACK:
                if (functionLayout != null) {
                    functionLayout.setBackgroundColor(getResources().getColor(R.color.theme_black_fun_more_title_bg));
                }
                myDataRecyclerView.setBackgroundColor(getResources().getColor(R.color.theme_black_fun_more_title_bg));
                myDataTitle.setBackgroundColor(getResources().getColor(R.color.function_icon_selected));
                myDataTitle.setTextColor(getResources().getColor(R.color.theme_black_fun_more_title_text));
                break;
            default:
                break;
        }
    }

    /**
     * Header settings: style 16424 is passed through as given, and the right label starts as "编辑"
     * to match editMode being false at start.
     */
    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig obj) {
        obj.style = 16424;// 头部ID
        obj.rightText = "编辑";
        obj.title = "更多";
        obj.listener = this;
    }

    /**
     * Keeps the header instance supplied through this callback.
     */
    @Override
    public void getTitle(DzhHeader title) {
        header = title;
    }

    /**
     * Decodes the body as UTF-8, drops any text before the first '[', and reads the first array
     * element's header ("error" and "vs") and "data" object. The data rebuilds the sections and
     * then becomes the only cached entry, keyed by "vs". Any parsing failure is logged and the
     * cache is left as it was.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        if (request == this.request) {
            RawResponse mResponse = (RawResponse) response;
            if (mResponse == null) {
                return;
            }
            try {
                int index = (Integer) (request.getTag());
                String json;
                switch (index) {
                    case 0:
                        byte[] rb = mResponse.getData();
                        json = new String(rb, "utf-8");
                        // With no '[' in the body, indexOf returns -1 and substring throws, which
                        // the Exception catch logs.
                        json = json.substring(json.indexOf("["));
                        JSONArray jsonArray = new JSONArray(json);
                        JSONObject firstObject = jsonArray.getJSONObject(0);
                        JSONObject headObject = firstObject.getJSONObject("header");
                        // Both header fields are required here, since getString throws when a key
                        // is missing.
                        String error = headObject.getString("error");
                        String ssrq = headObject.getString("vs");
                        firstObject = firstObject.getJSONObject("data");
                        //解析各功能
                        parseFunctionGroups(firstObject);
                        // Replaces rather than merges, so the cache file only ever holds the
                        // latest response.
                        moreFunctionMap.clear();
                        moreFunctionMap.put(ssrq, firstObject.toString());
                        FileCache.writeObject(MoreFunctionFragment.this, "/moreFunctionDate.txt", (LinkedHashMap<String, String>) moreFunctionMap);
                        break;
                    default:
                        break;
                }
            } catch (UnsupportedEncodingException e) {
                Functions.logError(e);
            } catch (Exception e) {
                Functions.logError(e);
            }
        }

    }

    /**
     * Only dismisses the dialog; sections already built from the cache stay on screen.
     */
    @Override
    public void handleTimeout(NetRequest request) {
        getLoadingDialog().dismiss();
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        getLoadingDialog().dismiss();
    }

    /**
     * context is set before initViews because the adapters inflate with it and the handler and
     * grid adapters read preferences with it.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setContentView(R.layout.more_function);
        context = this;
        initViews();
    }

    /**
     * Back on key release sets result 222 and finishes, then still passes the event to the base
     * class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(222);
                finish();
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 对参数值进行编码
     */
    public static String encodeUrlParam(String srcValue) {
        // Base64-encodes the bytes in the platform charset, then URL-encodes with GBK, which turns
        // '+', '/' and '=' into %2B, %2F and %3D. Example: "3" gives "Mw==" and then "Mw%3D%3D";
        // null gives "".
        if (srcValue != null) {
            srcValue = Base64.encodeBase64String(srcValue.getBytes());
            try {
                srcValue = URLEncoder.encode(srcValue, "GBK");
            } catch (UnsupportedEncodingException e) {
                Functions.logError(e);
            }
        } else {
            srcValue = "";
        }
        return srcValue;
    }

    /**
     * 追加参数
     */
    public static String appendAccountParams(String linkUrl) {
        // LX is "3" with the trade account when logged in to trading; otherwise "1" with the first
        // entry of UserSession.userInfo, or "" when that is absent or empty. Parameters are always
        // joined with '&', so the link is expected to already carry a query; an empty link yields
        // "".
        String lx = "";
        String zbz = "";
        if (TradeUtils.isLoggedIn()) {
            lx = "3";
            zbz = TradeUtils.getAccount();
        } else {
            lx = "1";
            if (UserSession.userInfo != null && UserSession.userInfo.length > 0) {
                if (!TextUtils.isEmpty(UserSession.userInfo[0])) {
                    zbz = UserSession.userInfo[0];
                }
            }
        }
        if (!TextUtils.isEmpty(linkUrl)) {
            return linkUrl + "&LX=" + encodeUrlParam(lx) + "&ZBZ=" + encodeUrlParam(zbz);
        }
        return "";
    }

    /**
     * Rebinds the personal grid and then every section grid, each of which first re-reads
     * myFunctions from preferences; before the first parse gridAdapters is null and only the
     * personal grid refreshes.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        myDataAdapter.notifyDataSetChanged();
        if (gridAdapters == null) {
            return;
        }
        for (int i = 0; i < gridAdapters.length; i++) {
            gridAdapters[i].reloadUserFunctions();
        }
    }

    /**
     * Replacing the request field makes handleResponse ignore any reply to an earlier request; the
     * tag carries the index handleResponse switches on.
     */
    private void requestMoreFunctions(String functionurl, int index) {
        request = new ParamRequest();
        request.setUrl(functionurl);
        request.setTag(Integer.valueOf(index));
        registRequestListener(request);
        sendRequest(request);
    }

    /**
     * Every key of data becomes a section titled by that key, in the order data.keys() returns;
     * keys with an empty array produce no section. Items must pass Functions.isFunIdValid. Any
     * JSON error is logged and stops the rebuild at that point, before the dialog is dismissed.
     */
    private void parseFunctionGroups(JSONObject data) {
        try {
            @SuppressWarnings("unchecked")
            Iterator<String> iter = data.keys();
            String key;
            JSONArray jsonArray;
            JSONObject jsonObject;
            FunctionItemInfo item;
            List<String> titles = new ArrayList<String>();
            int currIndex = 0;
            while (iter.hasNext()) {
                key = iter.next();
                // getJSONArray throws if a value is not an array, which ends the whole parse in
                // the catch below.
                jsonArray = data.getJSONArray(key);
                if (jsonArray != null && jsonArray.length() != 0) {
                    titles.add(key);
                    List<FunctionItemInfo> items = new ArrayList<FunctionItemInfo>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        item = new FunctionItemInfo();
                        item.setCompversion(jsonObject.getString("compversion"));
                        item.setSgamer(jsonObject.getString("sgamer"));
                        item.setFunname(jsonObject.getString("funname"));
                        item.setLinkurl(jsonObject.getString("linkurl"));
                        item.setImgurl(jsonObject.getString("imgurl"));
                        item.setLinktype(jsonObject.getString("linktype"));
                        item.setFunid(jsonObject.getString("funid"));
                        if (Functions.isFunIdValid(item.getFunid())) {
                            //该风格版本只显示版本中对应的功能
                            if (AppConfig.getFlag() == 8646) {
                                // isFunAllowed is consulted only under this flag; every other flag
                                // keeps each valid id.
                                if (Functions.isFunAllowed(item.getFunid()))
                                    items.add(item);
                            } else {
                                items.add(item);
                            }
                        }
                    }
                    // Example: three sections before and two now refills lists 0 and 1 in place;
                    // the subList clear below then drops list 2.
                    if (gridItemLists.size() > currIndex) {
                        gridItemLists.get(currIndex).clear();
                        gridItemLists.get(currIndex).addAll(items);
                    } else {
                        gridItemLists.add(items);
                    }
                    currIndex++;
                }
            }

            // Trims lists beyond currIndex, so afterwards the list count equals the number of
            // sections parsed.
            gridItemLists.subList(currIndex, gridItemLists.size()).clear();
            gridTitles = new TextView[gridItemLists.size()];
            gridAdapters = new FunctionGridAdapter[gridItemLists.size()];
            gridRecyclerViews = new RecyclerView[gridItemLists.size()];
            // All section views are discarded and re-inflated, so the adapters and title views
            // below are always new objects.
            functionContainer.removeAllViews();
            RelativeLayout layout;
            TextView title;
            for (int i = 0; i < currIndex; i++) {
                layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.more_function_f, null);
                title = (TextView) layout.findViewById(R.id.more_function_title);
                title.setText(titles.get(i));
                gridTitles[i] = title;
                gridRecyclerViews[i] = (RecyclerView) layout.findViewById(R.id.home_function_item_grid);
                gridRecyclerViews[i].setLayoutManager(new FullyGridLayoutManager(this, 4));
                gridAdapters[i] = new FunctionGridAdapter();
                gridRecyclerViews[i].setAdapter(gridAdapters[i]);
                // setItems re-reads myFunctions from preferences once for each section.
                gridAdapters[i].setItems(gridItemLists.get(i));
                functionContainer.addView(layout, i);
            }
            // Must follow the loop, since applyThemeToViews touches every title and grid slot.
            applyThemeToViews();
            getLoadingDialog().dismiss();
        } catch (Exception e) {
            Functions.logError(e);
        }
    }

    /**
     * Items with link type "BS" open a URL or a special screen chosen by funid and
     * AppConfig.getFlag(); all other items open a native function, which needs a numeric funid for
     * Integer.parseInt.
     */
    private void onFunctionClick(FunctionItemInfo item) {
        if (item.getLinktype().equals("BS")) {
            if (item.getFunid().equals(getResources().getString(R.string.HOME_FUNC_WHITE_LIST_SPECIAL_20031)) && AppConfig.getFlag() == 8627) {
                TradeManager.getInstance().startTrade(1, item.getLinkurl());
            } else if (item.getFunid().equals("30001")
                    && (AppConfig.getFlag() == 8704)) {
                RedirectUtil.resolveIntent(new RedirectServiceData(MoreFunctionFragment.this, null, 5000));
            } else if ((item.getFunid().equals("22007"))
                    && AppConfig.getFlag() == 8627) {
                Bundle bundle = new Bundle();
                bundle.putString("wisdomBaseUrl", item.getLinkurl());
                bundle.putString("wisdomBaseUrl2", item.getSgamer());
                RedirectUtil.resolveIntent(new RedirectServiceData(MoreFunctionFragment.this, null, bundle,
                        -1, 5013));
            } else if (item.getFunid().equals("30001")
                    && (AppConfig.getFlag() == 8662)) {
                // If launching the installed app throws, the item's link opens through an
                // ACTION_VIEW intent instead.
                try {
                    startActivity(getPackageManager().getLaunchIntentForPackage("com.thinkive.mobile.account_gk"));
                } catch (Exception e) {
                    String openUrl = item.getLinkurl();
                    Uri uri = Uri.parse(openUrl);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it); //打开浏览器
                }
            } else {
                String url = item.getLinkurl();
                if (url.indexOf("//") == -1) {
                    url = "http://" + url;
                }
                // 判断是否是交易类型，若是则向链接地址补充参数
                if (31001 == Functions.getFunType(item.getFunid())) {
                    // Applies to ids whose Functions.getFunType is 31001, after the scheme fix, so
                    // every later branch sees the extended url.
                    url = appendAccountParams(url);
                }
                if (item.getFunid().equals(getResources().getString(R.string.HOME_FUNC_WHITE_LIST_SPECIAL_30004)) && AppConfig.getFlag() == 8628) {
                    //未登录时先登录，已登录时替换url中的特殊参数
                    if (!TradeUtils.isLoggedIn()) {
                        // When not logged in, the item is parked in TradeUtils.functionInfo and
                        // login starts with a gotoFlag; when logged in, the literal
                        // "DZHSPECIAL=274" in the url is swapped for TradeConstants.specialParam.
                        TradeUtils.functionInfo = item;
                        Bundle bundle = new Bundle();
                        bundle.putString("gotoFlag", "service_center_for_datong");
                        TradeManager.getInstance().setArguments(bundle);
                        TradeUtils.startLogin(MoreFunctionFragment.this);
                    } else {
                        url = url.replace("DZHSPECIAL=274", TradeConstants.specialParam);
                        StockNavigator.openUrl(url, MoreFunctionFragment.this, item.getFunname(), null);
                    }
                } else if (item.getFunid().equals("40008")
                        && AppConfig.getFlag() == 8642) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    RedirectUtil.resolveIntent(new RedirectServiceData(MoreFunctionFragment.this, null, bundle,
                            0, 5003));
                } else if (item.getFunid().equals("40021") &&
                        (AppConfig.getFlag() == 8642)) {
                    //带上客户号码
                    url = url.contains("?") ? url + "&value=" + TradeConstants.khhCode : url + "?value=" + TradeConstants.khhCode;

                    // The line above adds value=khhCode with '&' when the url already has '?',
                    // otherwise with '?'.
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    RedirectUtil.resolveIntent(new RedirectServiceData(MoreFunctionFragment.this, null, bundle,
                            0, 5001));
                } else if (item.getFunid().equals("220066") &&
                        (AppConfig.getFlag() == 8642)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    RedirectUtil.resolveIntent(new RedirectServiceData(MoreFunctionFragment.this, null, bundle,
                            0, 5000));
                } else if (item.getFunid().equals("40025") &&
                        (AppConfig.getFlag() == 8642)) {
                    Bundle bundle = new Bundle();
                    if (TradeUtils.isLoggedIn()) {
                        bundle.putString("url", url);
                        RedirectUtil.resolveIntent(new RedirectServiceData(MoreFunctionFragment.this, null, bundle,
                                0, 5016));
                    } else {
                        bundle.putString("gotoFlag", "customer_check");
                        // The url waits in TradeUtils.pendingUrl while login runs.
                        TradeUtils.pendingUrl = url;
                        TradeManager.getInstance().setArguments(bundle);
                        TradeUtils.startLogin(MoreFunctionFragment.this);
                    }
                } else if (item.getFunid().equals("22017") &&
                        (AppConfig.getFlag() == 8653)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    RedirectUtil.resolveIntent(new RedirectServiceData(MoreFunctionFragment.this, null, bundle,
                            0, 5030));
                } else if (item.getFunid().equals("40030") && AppConfig.getFlag() == 8642) {
                    // replace hits every occurrence of "mobilecode" and "khh" anywhere in the url.
                    // Logged in: mobile from userInfo[0] and the client code; not logged in:
                    // userInfo[0] and "-1" when khhCode is set, otherwise "-1" for both.
                    if (TradeUtils.isLoggedIn()) {
                        url = url.replace("mobilecode", UserSession.userInfo[0]).replace("khh", TradeConstants.khhCode);
                    } else {
                        if (!TextUtils.isEmpty(TradeConstants.khhCode)) {
                            url = url.replace("mobilecode", UserSession.userInfo[0]).replace("khh", "-1");
                        } else {
                            url = url.replace("mobilecode", "-1").replace("khh", "-1");
                        }
                    }
                    Bundle bundle = new Bundle();
                    // Opens BrowserActivity directly with its title bar and visible-refresh turned
                    // off.
                    bundle.putString("nexturl", url);
                    bundle.putBoolean("ISSHOWTITLE", false);
                    bundle.putBoolean("isNeedVisibleRefresh", false);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setClass(this, BrowserActivity.class);
                    startActivity(intent);
                } else {
                    StockNavigator.openUrl(url, MoreFunctionFragment.this, item.getFunname(), null);
                }
            }
        } else {
            // When openFunction reports it did not handle the id, openFunctionById gets the same
            // numeric id.
            if (!StockNavigator.openFunction(this, Integer.parseInt(item.getFunid()), item)) {
                StockNavigator.openFunctionById(this, null, Integer.parseInt(item.getFunid()));
            }
        }
    }

    /**
     * Renders one section; in edit mode each cell shows whether its funid is already in
     * myFunctions and whether it is a default function.
     */
    class FunctionGridAdapter extends RecyclerView.Adapter<FunctionGridAdapter.FunctionViewHolder> {

        private List<FunctionItemInfo> items;

        /**
         * Keeps the caller's list itself, so later changes to that list appear after a notify.
         */
        public void setItems(List<FunctionItemInfo> items) {
            this.items = items;
            reloadUserFunctions();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public FunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(context).inflate(R.layout.function_gridview_item, null);
            return new FunctionViewHolder(item);
        }

        /**
         * Binds in full only when there are no payloads; partial-update payloads are ignored.
         */
        @Override
        public void onBindViewHolder(FunctionViewHolder holder, int position, List<Object> payLoads) {
            if (payLoads.isEmpty()) {
                onBindViewHolder(holder, position);
            }
        }

        /**
         * Styling follows lookFace on every bind; the icon comes from Functions.getFunIcon for the
         * numeric funid, or is loaded from imgurl when that returns 0.
         */
        @Override
        public void onBindViewHolder(FunctionViewHolder holder, int position) {
            if (lookFace == LookFace.WHITE) {
                holder.bottomLine.setVisibility(View.GONE);
                holder.rightLine.setVisibility(View.GONE);
                holder.itemLayout.setBackgroundResource(R.drawable.bg_white);
                holder.titleText.setTextColor(getResources().getColor(R.color.light_black_text_color));
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.rightLine.setVisibility(View.VISIBLE);
                holder.itemLayout.setBackgroundResource(R.drawable.function_icon_selector);
                holder.titleText.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text_old));
            }

            // Sets the placeholder icon first so a recycled cell never keeps another item's image.
            holder.checkImageView.setImage(getResources().getDrawable(R.drawable.icon));
            holder.checkImageView.setSelfSelect(items.get(position).getSelfSelect());
            holder.titleText.setText(items.get(position).getFunname());
            holder.titleText.setVisibility(View.VISIBLE);
            int imageID = 0;
            try {
                // A non-numeric funid is logged and leaves imageID at 0 for the lookup below.
                imageID = Integer.parseInt(items.get(position).getFunid());
            } catch (Exception e) {
                Functions.logError(e);
            }
            //使用函数获取本地图标
            imageID = Functions.getFunIcon(imageID);
            if (imageID != 0) {
                Drawable d = context.getResources().getDrawable(imageID);
                holder.checkImageView.setImage(d);
            } else {
                ImageLoader.getInstance(MoreFunctionFragment.this).display(items.get(position).getImgurl(), holder.checkImageView.getImageView());
            }
            holder.checkImageView.setNewVisible(false);
            if (items.get(position).isNew()) {
                holder.checkImageView.setNewVisible(true);
            } else {
                holder.checkImageView.setNewVisible(false);
            }
            if (editMode) {
                holder.checkImageView.setCheckImageVisibility(View.VISIBLE);
                // setIsAdded(true) marks the funid as absent from myFunctions; the loop sets it to
                // false on the first funid match.
                holder.checkImageView.setIsAdded(true);
                for (FunctionItemInfo functionItemInfo : myFunctions) {
                    if (!TextUtils.isEmpty(functionItemInfo.getFunid()) && functionItemInfo.getFunid().equals(items.get(position).getFunid())) {
                        holder.checkImageView.setIsAdded(false);
                        break;
                    }
                }

                // Cells whose funid appears in defaultFunctions are select()ed; the rest are
                // deselected.
                holder.checkImageView.deselect();
                if (defaultFunctions != null) {
                    for (FunctionItemInfo defaultItemInfo : defaultFunctions) {
                        if (!TextUtils.isEmpty(defaultItemInfo.getFunid()) && defaultItemInfo.getFunid().equals(items.get(position).getFunid())) {
                            holder.checkImageView.select();
                            break;
                        }
                    }
                }
            } else {
                holder.checkImageView.setCheckImageVisibility(View.GONE);
            }
            // Gives the click listener the item bound at this position.
            holder.setItem(items.get(position));
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Replaces the shared myFunctions with a fresh list from preferences and rebinds this
         * grid; myDataAdapter and the drag callback read the field, so they switch to the new
         * list.
         */
        public void reloadUserFunctions() {
            myFunctions = AppPreferences.getInstance(context).getList("USER_SELF_DATE", FunctionItemInfo.class);
            notifyDataSetChanged();
        }

        class FunctionViewHolder extends RecyclerView.ViewHolder {

            private TextView titleText;
            private CheckImageView checkImageView;
            private FunctionItemInfo item;
            private View itemLayout;
            private View bottomLine;
            private View rightLine;

            /**
             * clickListener is a field initializer, which runs before this constructor body, so it
             * is already set when attached below.
             */
            public FunctionViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.ll_item);
                titleText = (TextView) itemView.findViewById(R.id.text);
                checkImageView = (CheckImageView) itemView.findViewById(R.id.image);
                // The check mark stays hidden until an edit-mode bind shows it.
                checkImageView.setCheckImageVisibility(View.GONE);
                bottomLine = itemView.findViewById(R.id.bottom_line);
                rightLine = itemView.findViewById(R.id.right_line);
                itemView.setOnClickListener(clickListener);
            }


            private View.OnClickListener clickListener = new View.OnClickListener() {
                // In edit mode a checked cell does nothing; otherwise the tap toggles the item's
                // membership in myFunctions and saves it. Outside edit mode the tap opens the
                // function.
                @Override
                public void onClick(View v) {
                    if (editMode) {
                        if (checkImageView.isChecked()) {
                            return;
                        }
                        // getIsAdded false means the funid is in the personal list, so the first
                        // match is removed and the list saved; true means it is absent, so a copy
                        // is added.
                        if (!checkImageView.getIsAdded()) {
                            checkImageView.setIsAdded(true);
                            for (FunctionItemInfo functionItemInfo : myFunctions) {
                                if (functionItemInfo.getFunid().equals(item.getFunid())) {
                                    // Breaking right after remove ends the for-each before the
                                    // iterator notices the change.
                                    myFunctions.remove(functionItemInfo);
                                    myDataAdapter.notifyDataSetChanged();
                                    AppPreferences.getInstance(context).putList("USER_SELF_DATE", myFunctions);
                                    break;
                                }
                            }
                        } else {
                            // Adds a fresh object holding the seven JSON fields, so the personal
                            // entry is not the grid's own item.
                            FunctionItemInfo tempItem = new FunctionItemInfo();
                            tempItem.setCompversion(item.getCompversion());
                            tempItem.setSgamer(item.getSgamer());
                            tempItem.setFunname(item.getFunname());
                            tempItem.setLinkurl(item.getLinkurl());
                            tempItem.setImgurl(item.getImgurl());
                            tempItem.setLinktype(item.getLinktype());
                            tempItem.setFunid(item.getFunid());
                            checkImageView.setIsAdded(false);
                            myFunctions.add(tempItem);
                            myDataAdapter.notifyDataSetChanged();
                            AppPreferences.getInstance(context).putList("USER_SELF_DATE", myFunctions);
                        }
                    } else {
                        // Uses the item set by setItem during the latest bind.
                        onFunctionClick(item);
                    }
                }
            };

            public void setItem(FunctionItemInfo item) {
                this.item = item;
            }
        }
    }

    /**
     * Renders myFunctions; in edit mode every cell shows a remove icon, and cells whose funid is
     * in defaultFunctions are made uncheckable so they cannot be removed.
     */
    class MyFunctionAdapter extends RecyclerView.Adapter<MyFunctionAdapter.MyFunctionViewHolder> {
        @Override
        public void onBindViewHolder(MyFunctionViewHolder holder, int position, List<Object> payLoads) {
            if (payLoads.isEmpty()) {
                onBindViewHolder(holder, position);
            }
        }

        /**
         * Reads the field on every call, so a list replaced by reloadUserFunctions is picked up.
         */
        @Override
        public int getItemCount() {
            return myFunctions == null ? 0 : myFunctions.size();
        }

        @Override
        public MyFunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(context).inflate(R.layout.function_gridview_item, null);
            return new MyFunctionViewHolder(item);
        }


        /**
         * Same styling and icon lookup as the section grid, followed by remove-icon handling in
         * edit mode.
         */
        @Override
        public void onBindViewHolder(MyFunctionViewHolder holder, int position) {
            if (lookFace == LookFace.WHITE) {
                holder.bottomLine.setVisibility(View.GONE);
                holder.rightLine.setVisibility(View.GONE);
                holder.itemLayout.setBackgroundResource(R.drawable.bg_white);
                holder.titleText.setTextColor(getResources().getColor(R.color.light_black_text_color));
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
                holder.rightLine.setVisibility(View.VISIBLE);
                holder.itemLayout.setBackgroundResource(R.drawable.function_icon_selector);
                holder.titleText.setTextColor(getResources().getColor(R.color.theme_white_main_screen_tab_text_old));
            }

            final FunctionItemInfo item = myFunctions.get(position);
            holder.checkImageView.setImage(getResources().getDrawable(R.drawable.icon));
            holder.checkImageView.setSelfSelect(item.getSelfSelect());
            holder.titleText.setText(item.getFunname());
            holder.titleText.setVisibility(View.VISIBLE);
            int imageID = 0;
            try {
                imageID = Integer.parseInt(item.getFunid()); //图标编号
            } catch (Exception e) {
                Functions.logError(e);
            }
            imageID = Functions.getFunIcon(imageID);
            if (imageID != 0) {
                Drawable d = context.getResources().getDrawable(imageID);
                holder.checkImageView.setImage(d);
            } else {
                ImageLoader.getInstance(MoreFunctionFragment.this).display(item.getImgurl(), holder.checkImageView.getImageView());
            }
            holder.checkImageView.setNewVisible(false);
            if (item.isNew()) {
                holder.checkImageView.setNewVisible(true);
            } else {
                holder.checkImageView.setNewVisible(false);
            }
            if (editMode) {
                holder.checkImageView.setCheckImageVisibility(View.VISIBLE);
                holder.checkImageView.showRemoveIcon();
                holder.checkImageView.setCanCheck(true);
                if (defaultFunctions != null) {
                    for (FunctionItemInfo defaultItemInfo : defaultFunctions) {
                        if (!TextUtils.isEmpty(defaultItemInfo.getFunid()) && defaultItemInfo.getFunid().equals(item.getFunid())) {
                            holder.checkImageView.setCanCheck(false);
                            break;
                        }
                    }
                }
            } else {
                holder.checkImageView.setCheckImageVisibility(View.GONE);
            }
            // Stored for the holder, but the click listener overwrites it with getAdapterPosition
            // before use.
            holder.setPosition(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class MyFunctionViewHolder extends RecyclerView.ViewHolder {

            private TextView titleText;
            private CheckImageView checkImageView;
            private int adapterPosition;
            private View itemLayout;
            private View bottomLine;
            private View rightLine;

            public MyFunctionViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.ll_item);
                titleText = (TextView) itemView.findViewById(R.id.text);
                checkImageView = (CheckImageView) itemView.findViewById(R.id.image);
                checkImageView.setCheckImageVisibility(View.GONE);
                bottomLine = itemView.findViewById(R.id.bottom_line);
                rightLine = itemView.findViewById(R.id.right_line);
                itemView.setOnClickListener(clickListener);
            }


            /**
             * Uses the live adapter position and ignores taps while it is NO_POSITION. In edit
             * mode a removable item is deleted, saved and rebound, then message 3 carries its
             * funid so the matching section redraws its add/remove mark.
             */
            private View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (editMode) {
                        if (!checkImageView.getCanCheck()) {
                            return;
                        }
                        FunctionItemInfo item = myFunctions.get(adapterPosition);
                        myFunctions.remove(adapterPosition);
                        AppPreferences.getInstance(context).putList("USER_SELF_DATE", myFunctions);
                        notifyDataSetChanged();
                        Message msg = Message.obtain();
                        msg.what = 3;
                        msg.obj = item.getFunid();
                        // sendMessage queues the refresh, so it runs after this click returns,
                        // with the list already saved.
                        handler.sendMessage(msg);
                    } else {
                        onFunctionClick(myFunctions.get(adapterPosition));
                    }
                }
            };

            /**
             * Keeps the bound position; the click listener reads getAdapterPosition instead.
             */
            public void setPosition(int position) {
                adapterPosition = position;
            }
        }
    }

}

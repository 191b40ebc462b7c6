/*
 * Lists the user's price and change warnings, which are held in the shared ConfigManager warning
 * list, and lets the user open, add or delete them. Fetching and deleting both send a 3001 packet
 * wrapping an inner 347 (list) or 341 (delete) packet, built with the user's name, token, client
 * type and client info. The 3001 reply is read segment by segment. A list reply clears and
 * rebuilds the shared list, drops entries that fail isWarningValid and sends a delete for their
 * codes; a successful delete reply triggers a fresh list request. In edit mode each row shows a
 * delete button, and a tap on it goes through a confirmation dialog using pendingDeleteCodes.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.UserManager;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.JsonWarnVo;
import com.android.dazhihui.ui.model.stock.WarningItem;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as click listener for the edit and add buttons and as item click listener of the list.
 */
public class MessageWarnFragment extends ScreenFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    View rootView;
    private ListView listView;
    private Button editButton;
    private View addButton;
    /**
     * The ConfigManager singleton, which this class also reaches directly through getInstance. It
     * holds the warning list, the selected warning and the page total that is echoed in requests.
     */
    private ConfigManager warnManager;
    private WarningAdapter adapter;
    /**
     * 预警设置名字数组
     */
    private String[] itemTitles = null;

    /**
     * 预警删除股票数组
     */
    private String[] pendingDeleteCodes = null;

    /**
     * 请求预警数据
     */
    private BatchRequest warnRequest = null;

    /**
     * 删除预警的请求
     */
    private BatchRequest saveRequest = null;

    /**
     * Flips the adapter's editMode, relabels the edit button and redraws, so getView shows or
     * hides the delete button on every row. The adapter must already exist, which initViews
     * ensures.
     */
    public void toggleEditMode() {
        if (adapter.editMode) {
            adapter.editMode = false;
            editButton.setText("\u7f16\u8f91");
        } else {
            adapter.editMode = true;
            editButton.setText("\u4fdd\u5b58");
        }
        refreshAdapter();
    }

    // 刷新列表
    public void refreshAdapter() {
        if (adapter == null)
            return;
        adapter.notifyDataSetChanged();
    }

    //请求预警列表
    public void requestWarnings() {
        // Exceptions thrown while building or sending the request are printed and swallowed, so a
        // failed request leaves the current list as it is.
        try {
            // 请求预警数据
            sendWarningRequest();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void sendWarningRequest() {
        // 请求预警数据
        PacketWriter packet = new PacketWriter(3001);
        // A 2 is written first. On the reply side the first byte is read the same way, and only
        // the value 2 leads to further parsing.
        packet.writeByte(2);
        PacketWriter exPacket = new PacketWriter(347);
        exPacket.writeString(UserManager.getInstance().getUserName());
        exPacket.writeString(UserManager.getInstance().getToken());
        exPacket.writeByte(AppConfig.getInstance().getClientType());
        exPacket.writeString(ConfigManager.getInstance().getClientInfo());
        // The page total last stored from a reply segment header is sent back with each request.
        packet.wrapPacketWithExtra(exPacket, 1, warnManager.getWarnPageTotal());
        warnRequest = new BatchRequest(packet);
        registRequestListener(warnRequest);
        sendRequest(warnRequest);
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        if (response instanceof ResponsePacket) {
            ResponsePacket packet = ((ResponsePacket) response);
            ResponsePacket.Payload payload = packet.getPayload();
            if (payload == null || payload.data == null) {
                return;
            }
            switch (payload.protocol) {
                case 3001:
                    PacketReader reader = null;
                    try {
                        reader = new PacketReader(payload.data);
                        // For versions 0 and 1 this byte is read but nothing more is parsed.
                        int clientVersion = reader.readByte();
                        Functions.log("=======COMM_WARNING  flag=window" + clientVersion);
                        switch (clientVersion) {
                            case 0:
                                break;
                            case 1:
                                break;
                            case 2:
                                boolean flag = false;
                                // 逐段读取，直到遇到未知的协议号
                                while (!flag) {
                                    // Each segment header holds three unsigned shorts and an int:
                                    // protocol type, page, page index and page total. Only the
                                    // type and the total are used. If the data runs out before an
                                    // unknown type ends the loop, the reader throws and the catch
                                    // below stops parsing.
                                    int protocolType = reader.readUnsignedShort();
                                    int wPage = reader.readUnsignedShort();
                                    int wPageIndex = reader.readUnsignedShort();
                                    int wPageTotal = reader.readInt();
                                    // Stored for every segment, so the next request sends the
                                    // total from the last segment read.
                                    warnManager.setWarnPageTotal(wPageTotal);
                                    switch (protocolType) {
                                        case 347://返回预警
                                            int result = reader.readByte();
                                            if (result == 0) {
                                                // The string is parsed into a JSONObject and back to
                                                // text before Gson maps it to CurrentWarnResponse.
                                                // Malformed JSON therefore throws into the catch
                                                // below.
                                                JSONObject result1 = new JSONObject(reader.readString());
                                                //解析
                                                com.google.gson.Gson parser = new com.google.gson.Gson();
                                                JsonWarnVo.CurrentWarnResponse warnResponse = parser.fromJson(result1.toString(), JsonWarnVo.CurrentWarnResponse.class);
                                                // A reply without StkLists returns without touching
                                                // the shared list.
                                                if (warnResponse == null || warnResponse.StkLists == null) {
                                                    return;
                                                }
                                                int count = warnResponse.StkLists.size();
                                                // The list is rebuilt from scratch: existing entries
                                                // are dropped and the view is refreshed before the
                                                // new entries are added one by one.
                                                warnManager.clearWarnings();
                                                refreshAdapter();
                                                List<String> wrongCodes = new ArrayList<>();
                                                for (int i = 0; i < count; i++) {
                                                    WarningItem item = new WarningItem();
                                                    JsonWarnVo.CurrentWarnVo item1 = warnResponse.StkLists.get(i);
                                                    item.setmWarningCode(item1.SC);
                                                    item.setmWarningName(item1.SN);
                                                    item.setmOverPrice(item1.PG);
                                                    item.setmBelowPrice(item1.PS);
                                                    item.setmDayIncrease(item1.Inc);
                                                    // VA is copied into the increase, fall and hand-over
                                                    // amounts as well as into VA itself. The land-mine
                                                    // value is always set to 0.
                                                    item.setmDayIncreaseNum(item1.VA);
                                                    item.setmDayFall(item1.Dec);
                                                    item.setmDayFallNum(item1.VA);
                                                    item.setmDayHandOver(item1.Exc);
                                                    item.setmDayHandOverNum(item1.VA);
                                                    item.setmDayLandMine(0);
                                                    item.setmDecimalNum(item1.Pre);
                                                    item.setMfiveMinIncrease(item1.HS);
                                                    item.setMfiveMinFall(item1.FS);
                                                    item.setVA(item1.VA);
                                                    // Example: a reply with three stocks where the
                                                    // second fails isWarningValid leaves two rows in the
                                                    // list and one code in wrongCodes.
                                                    if (item.isWarningValid()) {
                                                        warnManager.getWarningList().add(item);
                                                        refreshAdapter();
                                                    } else {
                                                        wrongCodes.add(item.getmWarningCode());
                                                    }
                                                }
                                                // 无效的预警设定从服务器删除
                                                if (wrongCodes.size() > 0) {
                                                    String[] codes = new String[wrongCodes.size()];
                                                    for (int i = 0; i < wrongCodes.size(); i++) {
                                                        codes[i] = wrongCodes.get(i);
                                                    }
                                                    // In that example the one bad code goes to
                                                    // deleteWarnSets. If its 341 reply reports success,
                                                    // sendWarningRequest runs and the list is rebuilt
                                                    // from the server again.
                                                    deleteWarnSets(codes);
                                                }
                                            } else if (result == 1) {
                                                // On result 1 an int is skipped and the string after
                                                // it is shown as a toast. Other result values read
                                                // nothing more before the next segment header.
                                                reader.readInt();
                                                String message = reader.readString();
                                                showToast(message);
                                            }
                                            break;
                                        case 341:
                                            // This is the reply to deleteWarnSets. Success fetches
                                            // the list again, so the rows match what the server
                                            // still holds.
                                            result = reader.readByte();
                                            if (result == 0) {
                                                // 删除后重新请求预警列表
                                                sendWarningRequest();
                                            } else if (result == 1) {
                                                reader.readInt();
                                                String message = reader.readString();
                                                showToast(message);
                                            }
                                            break;
                                        default:
                                            // Any other type ends the loop, including a value read
                                            // from bytes that follow the last real segment.
                                            flag = true;
                                            break;
                                    }
                                }
                                break;
                        }
                        reader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                default:
                    break;
            }
        }
    }

    // 消息确认
    protected void showDeleteConfirm(int pool) {
        // Values 101 and 102 differ only in the title string resource, and both confirm by sending
        // pendingDeleteCodes. Any other value shows no dialog.
        if (pool == 101) {// 删除全部预警设定
            new AlertDialog.Builder(getActivity()).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.delete_all_warnsets).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // pendingDeleteCodes must be set before the dialog is shown. Confirm consumes
                    // and clears it and cancel clears it, so a later dialog cannot resend old
                    // codes.
                    if (pendingDeleteCodes != null) {
                        deleteWarnSets(pendingDeleteCodes);
                        pendingDeleteCodes = null;
                    }
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    pendingDeleteCodes = null;
                }
            }).create().show();
        } else if (pool == 102) {// 删除预警设定回调函数
            new AlertDialog.Builder(getActivity()).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.delete_this_warnset).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (pendingDeleteCodes != null) {
                        deleteWarnSets(pendingDeleteCodes);
                        pendingDeleteCodes = null;
                    }
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    pendingDeleteCodes = null;
                }
            }).create().show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the stock search screen with searchType 1 to add a warning. The new entry appears
        // once the list is requested again, which onResume does.
        if (id == R.id.add_warn_set) {// 新增股票预警
            Intent intent = new Intent();
            intent.setClass(getActivity(), SearchStockScreen.class);
            Bundle data = new Bundle();
            data.putInt("searchType", 1);
            intent.putExtras(data);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (id == R.id.edit) {
            toggleEditMode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent. initViews wires everything up before the view is returned.
        rootView = inflater.inflate(R.layout.message_warn_fragment, null);
        initViews(rootView, inflater);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Ignores a click on a position no longer in the shared list, which shrinks whenever a
        // reply rebuilds it with fewer entries.
        if (position >= warnManager.getWarningList().size()) {
            return;
        }
        // Both host types get the same extras. MessageWarnScreenActivity opens AddWarningActivity
        // with them, while MessageWarnScreen writes them into its own intent and switches to tab 0
        // instead of starting an activity.
        if (getActivity() instanceof MessageWarnScreenActivity) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AddWarningActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("screenId", 8002);
            bundle.putString("name", warnManager.getWarningList().get(position).getmWarningName());
            bundle.putString("code", warnManager.getWarningList().get(position).getmWarningCode());
            bundle.putInt("index", position);
            // The chosen item is also stored as the selected warning in ConfigManager, alongside
            // its list index in the extras.
            warnManager.setSelectedWarning(warnManager.getWarningList().get(position));
            intent.putExtras(bundle);
            startActivity(intent);

            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (getActivity() instanceof MessageWarnScreen) {
            Intent intent = ((MessageWarnScreen) getActivity()).getIntent();
            Bundle bundle = new Bundle();
            bundle.putInt("screenId", 8002);
            bundle.putString("name", warnManager.getWarningList().get(position).getmWarningName());
            bundle.putString("code", warnManager.getWarningList().get(position).getmWarningCode());
            bundle.putInt("index", position);
            warnManager.setSelectedWarning(warnManager.getWarningList().get(position));
            intent.putExtras(bundle);
            ((MessageWarnScreen) getActivity()).selectTab(0);
        }
    }

    @Override
    public void onResume() {
        // Every resume requests the list again, so changes made on the add or edit screens show up
        // on return.
        super.onResume();
        requestWarnings();
    }

    @Override
    public void show() {
        // show requests the list as well. Together with initViews and onResume the list can be
        // requested more than once around first display, and each reply simply rebuilds it.
        super.show();
        requestWarnings();
    }

    public void initViews(View view, LayoutInflater inflater) {

        editButton = view.findViewById(R.id.edit);
        listView = view.findViewById(R.id.message_warn_listview);
        addButton = view.findViewById(R.id.add_warn_set);
        warnManager = ConfigManager.getInstance();
        Resources rs = getResources();
        itemTitles = rs.getStringArray(R.array.message_warning_set);
        // Makes sure the shared list is not null, since handleResponse adds to it without
        // checking.
        if (ConfigManager.getInstance().getWarningList() == null) {
            List<WarningItem> itemList = new ArrayList<WarningItem>();
            ConfigManager.getInstance().setWarningList(itemList);
        }
        editButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // The add button is made visible only under MessageWarnScreenActivity. Under any other
        // host it keeps the visibility set in the layout.
        if (getActivity() != null && getActivity() instanceof MessageWarnScreenActivity) {
            addButton.setVisibility(View.VISIBLE);
        }
        // The adapter is created before the first request is sent, so refreshAdapter calls made
        // while parsing a reply find it.
        adapter = new WarningAdapter();

        // 刷新数据
        sendWarningRequest();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        changeLookFace(mLookFace);
    }

    public void deleteWarnSets(String[] codes) {
        // A null or empty array sends nothing, so neither a 341 reply nor a new list request
        // follows.
        if (codes != null && codes.length != 0) {
            // 删除预警
            PacketWriter packet = new PacketWriter(3001);
            packet.writeByte(2);
            PacketWriter exPacket = new PacketWriter(341);
            exPacket.writeString(UserManager.getInstance().getUserName());
            exPacket.writeString(UserManager.getInstance().getToken());
            exPacket.writeByte(AppConfig.getInstance().getClientType());
            exPacket.writeString(ConfigManager.getInstance().getClientInfo());
            // The header fields are the same as in the list request, followed by the codes to
            // delete as a string array.
            exPacket.writeStringArray(codes);
            packet.wrapPacketWithExtra(exPacket, 1, ConfigManager.getInstance().getWarnPageTotal());
            saveRequest = new BatchRequest(packet);
            registRequestListener(saveRequest);
            sendRequest(saveRequest);
        }
    }

    /**
     * 预警适配器
     *
     */
    class WarningAdapter extends BaseAdapter {

        /**
         * Read by getView for every row. Only toggleEditMode changes it.
         */
        private boolean editMode = false;

        class ViewHolder {
            TextView nameView;// 股票名
            TextView codeView;// 股票代码
            /**
             * Eight slots, which getView fills from the front. Up to seven are used.
             */
            TextView[] valueViews = new TextView[8];// 上限预警等的值控件
            ImageView deleteButton;// 删除预警按钮
        }

        @Override
        public int getCount() {
            // Count and items come straight from the shared list, so refreshAdapter must be called
            // after that list changes.
            if (warnManager.getWarningList() == null || warnManager.getWarningList().isEmpty()) {
                return 0;
            }
            return warnManager.getWarningList().size();
        }

        @Override
        public Object getItem(int objPosition) {
            // Returns null when the list is null or empty. Otherwise the position is passed
            // directly to the list.
            if (warnManager.getWarningList() == null || warnManager.getWarningList().isEmpty()) {
                return null;
            }
            return warnManager.getWarningList().get(objPosition);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows look up their eight value views by the generated ids
            // message_warn_listitem_tv0 to tv7, which the item layout must define. Recycled rows
            // reuse the holder kept in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.message_warn_listitem, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.codeView = (TextView) convertView.findViewById(R.id.code);
                for (int i = 0; i < 8; i++) {
                    int valueViewId = getResources().getIdentifier("message_warn_listitem_tv" + i, "id", getActivity().getPackageName());
                    holder.valueViews[i] = (TextView) convertView.findViewById(valueViewId);
                }
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.message_warnlist_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A position past the end of the shared list returns the view unchanged, possibly
            // still showing a recycled row's old content.
            if (position < warnManager.getWarningList().size()) {
                WarningItem item = warnManager.getWarningList().get(position);
                holder.nameView.setText(item.getmWarningName());
                holder.codeView.setText(Functions.formatCode(item.getmWarningCode()));
                // Price thresholds use the item's own decimal count, while percentage thresholds
                // always use 2 decimals.
                int pointCount = item.getmDecimalNum();
                int index = 0;
                // 更新上限预警等的值控件的显示,值小于0的控件需隐藏
                if (item.getmOverPrice() >= 0) {
                    // Each condition with a non-negative value goes into the next free slot, using
                    // itemTitles indices 0 to 6 in this fixed order, so the shown lines have no
                    // gaps. Example: with over price 10.5 and day fall 3 set and the rest
                    // negative, slots 0 and 1 are filled and slots 2 to 7 are hidden.
                    holder.valueViews[index].setText(Html.fromHtml(itemTitles[0] + "<font color='#e30000'>" + Functions.formatFloat(Float.valueOf(item.getmOverPrice()), pointCount) + "</font>\u5143"));
                    holder.valueViews[index].setVisibility(View.VISIBLE);
                    index++;
                }

                if (item.getmBelowPrice() >= 0) {
                    holder.valueViews[index].setText(Html.fromHtml(itemTitles[1] + "<font color='#4caa28'>" + Functions.formatFloat(Float.valueOf(item.getmBelowPrice()), pointCount) + "</font>\u5143"));
                    holder.valueViews[index].setVisibility(View.VISIBLE);
                    index++;
                }
                if (item.getmDayIncrease() >= 0) {
                    holder.valueViews[index].setText(Html.fromHtml(itemTitles[2] + "<font color='#e30000'>" + Functions.formatFloat(Float.valueOf(item.getmDayIncrease()), 2) + "%</font>"));
                    holder.valueViews[index].setVisibility(View.VISIBLE);
                    index++;
                }
                if (item.getmDayFall() >= 0) {
                    holder.valueViews[index].setText(Html.fromHtml(itemTitles[3] + "<font color='#4caa28'>" + Functions.formatFloat(Float.valueOf(item.getmDayFall()), 2) + "%</font>"));
                    holder.valueViews[index].setVisibility(View.VISIBLE);
                    index++;
                }
                if (item.getMfiveMinIncrease() >= 0) {
                    holder.valueViews[index].setText(Html.fromHtml(itemTitles[4] + "<font color='#e30000'>" + Functions.formatFloat(Float.valueOf(item.getMfiveMinIncrease()), 2) + "%</font>"));
                    holder.valueViews[index].setVisibility(View.VISIBLE);
                    index++;
                }
                if (item.getMfiveMinFall() >= 0) {
                    holder.valueViews[index].setText(Html.fromHtml(itemTitles[5] + "<font color='#4caa28'>" + Functions.formatFloat(Float.valueOf(item.getMfiveMinFall()), 2) + "%</font>"));
                    holder.valueViews[index].setVisibility(View.VISIBLE);
                    index++;
                }
                if (item.getmDayHandOver() >= 0) {
                    holder.valueViews[index].setText(Html.fromHtml(itemTitles[6] + "<font color='#e30000'>" + Functions.formatFloat(Float.valueOf(item.getmDayHandOver()), 2) + "%</font>"));
                    holder.valueViews[index].setVisibility(View.VISIBLE);
                    index++;
                }
                // Hiding the remaining slots is needed because a recycled row may still show slots
                // from another item.
                for (int i = index; i < 8; i++) {
                    holder.valueViews[i].setVisibility(View.GONE);
                }
                // 设置删除预警按钮
                if (editMode) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }
                // The code is captured per bind and a new listener replaces the old one, so a
                // reused row always deletes the item it currently shows.
                final String code = item.getmWarningCode();
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only stages the code. Nothing is sent until the 102 dialog is confirmed.
                        pendingDeleteCodes = new String[]{code};
                        showDeleteConfirm(102);
                    }
                });
            }
            return convertView;
        }

    }
}

/*
 * Shows one category of stored warning messages for the logged-in user, chosen by the "type"
 * argument: price warnings for 0, own-watchlist messages for 1 and new-stock messages for 10. On
 * view creation it reads that category, binds the list and empty image, loads the matching records
 * from the local database and sends a 3001/518 request. The response handler decodes a string
 * array of JSON messages and hands each one to the shared warn store unless its id is already
 * among the first ten stored records of its kind. It then reloads from the database and redraws.
 * The three list fields are shared by the loader, the parser and the adapter, which reads only the
 * list matching the category.
 */
package com.android.dazhihui.ui.screen.stock.jiuzhou_message.warn;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.AppConfig;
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
import com.android.dazhihui.push.AppContext.MessageWarn;
import com.android.dazhihui.push.AppContext.NewsWarn;
import com.android.dazhihui.push.AppContext.PriceWarn;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.model.screen.LazyFragment;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.stock.MessageWarnScreenActivity;
import com.android.dazhihui.ui.widget.MessageListView;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 预警类型Fragment
 */

public class WarnFragment extends LazyFragment {

    /**
     * Formatters for the date and clock-time columns of each row; both take milliseconds, which is
     * why every parsed "pt" value is multiplied by 1000.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private MessageListView messageListView;
    private ImageView emptyImage;
    /**
     * Category of this fragment, read once from the arguments and also sent in the request; any
     * value other than 0, 1 or 10 leaves the adapter empty and the empty image shown.
     */
    private int type;
    private MessageAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Singletons shared with the rest of the app: the store receives new messages, and the
     * database is queried for the lists below.
     */
    private AppContext warnStore = AppContext.getInstance();
    private DzhDatabase warnDatabase = DzhDatabase.getInstance();
    /**
     * Each list is replaced as a whole, never edited in place, by tryLoad and by
     * parseWarnMessages; the adapter reads them on every call.
     */
    private List<PriceWarn> priceWarns = new ArrayList<>();
    private List<MessageWarn> selfWarns = new ArrayList<>();
    private List<MessageWarn> newStockWarns = new ArrayList<>();

    /**
     * The inflater must be set before the adapter draws rows, and the adapter is attached before
     * tryLoad so refreshView has something to notify. Stored data is shown first and is replaced
     * once the network reply arrives.
     */
    private void setupList() {
        inflater = LayoutInflater.from(getActivity());
        messageListView.setCacheColorHint(0);
        adapter = new MessageAdapter();
        messageListView.setAdapter(adapter);
        tryLoad();
        requestWarnList();
    }

    /**
     * When logged out, the lists are left untouched and only the empty image shows. When logged
     * in, only the list for the current category is queried, keyed by the first element of
     * UserSession.userInfo. Database resources are released after each query, and then refreshView
     * picks what to show.
     */
    private void tryLoad() {
        if (!TradeUtils.isLoggedIn()) {
            messageListView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            if (type == 0) {
                priceWarns = warnDatabase.getWarnPushByPhone(UserSession.userInfo[0]);
                warnDatabase.releaseResources();
            } else if (type == 1) {
                selfWarns = warnDatabase.getTemplatesByTypeAndPhone(0, UserSession.userInfo[0]);
                warnDatabase.releaseResources();
            } else if (type == 10) {
                newStockWarns = warnDatabase.getTemplatesByTypeAndPhone(10, UserSession.userInfo[0]);
                warnDatabase.releaseResources();
            }
            refreshView();
        }
    }

    @Override
    public void handleResponse(NetRequest netRequest, NetResponse netResponse) {
        // Replies that are not ResponsePacket instances, or whose payload or data is null, are
        // ignored.
        if ((netResponse instanceof ResponsePacket)) {
            ResponsePacket.Payload dd = ((ResponsePacket) netResponse).getPayload();
            if ((dd == null) || (dd.data == null)) {
                return;
            }
            if (dd.protocol != 3001) {
                return;
            }
            // The reads below must follow the packet layout in this order: kind byte, sub-id, two
            // skipped unsigned shorts, server date, then for 518 a count and a string array.
            PacketReader reader = new PacketReader(dd.data);
            int type = reader.readByte();
            if (type != 2) {
                return;
            }
            int id = reader.readUnsignedShort();
            reader.readUnsignedShort();
            reader.readUnsignedShort();
            // The server date is stored before the sub-id check, so any kind-2 reply updates it,
            // even one that is not 518.
            int date = reader.readInt();
            ConfigManager.getInstance().setServerDate(date);
            if (id != 518) {
                return;
            }
            // The count is read only to move the reader past it; the messages themselves come from
            // the string array that follows.
            int count = reader.readUnsignedShort();
            if (count >= 0) {
                String[] strs = reader.readStringArray();
                parseWarnMessages(strs);
            }
            // Reloads from the database rather than using the parsed objects directly, so the list
            // shows only the current user's records after the store has taken the new ones.
            tryLoad();
        }
    }

    /**
     * The list becomes visible only when the list for the current category is non-null and
     * non-empty. Otherwise the empty image replaces it, and the adapter is not notified.
     */
    private void refreshView() {
        boolean hasData = false;
        if (type == 0) {
            if (priceWarns != null && priceWarns.size() != 0) {
                hasData = true;
            }

        } else if (type == 1) {
            if (selfWarns != null && selfWarns.size() != 0) {
                hasData = true;
            }

        } else if (type == 10) {
            if (newStockWarns != null && newStockWarns.size() != 0) {
                hasData = true;
            }
        }
        if (hasData) {
            emptyImage.setVisibility(View.GONE);
            messageListView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            messageListView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds an outer 3001 packet with kind byte 2 that wraps a 518 sub-packet: user name, token,
     * client-type byte and device id, then the category as a short, the fixed shorts 0 and 100 and
     * the byte 1. The request is registered before sending so that handleResponse receives the
     * reply.
     */
    private void requestWarnList() {
        PacketWriter writer = new PacketWriter(3001);
        writer.writeByte(2);
        PacketWriter request = new PacketWriter(518);
        request.writeString(UserManager.getInstance().getUserName());
        request.writeString(UserManager.getInstance().getToken());
        request.writeByte(AppConfig.getInstance().getClientType());
        request.writeString(AppConfig.getInstance().getDeviceId());
        request.writeShort(type);
        request.writeShort(0);
        request.writeShort(100);
        request.writeByte(1);
        writer.wrapPacketWithExtra(request, 1, ConfigManager.getInstance().getPacketExtras());
        BatchRequest tr = new BatchRequest(writer, BatchRequest.PageType.BEFRORE_LOGIN);
        registRequestListener(tr);
        sendRequest(tr);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Must run before setupList, because both tryLoad and requestWarnList branch on type.
        readArguments(getArguments());

        View view = inflater.inflate(R.layout.warn_fragment_layout, null);

        // Views are bound before setupList, which uses both the list and the empty image.
        bindViews(view);

        setupList();

        // Called only after the list is set up and loading has started.
        super.onViewReady();

        return view;
    }

    /**
     * 解析预警参数
     *
     * @param args 包含预警类型的参数
     */
    private void readArguments(Bundle args) {
        // Without arguments, type keeps its default 0, so the fragment shows price warnings.
        if (args != null)
            type = args.getInt("type");
    }


    /**
     * @param parent View对象
     */
    private void bindViews(View parent) {
        messageListView = (MessageListView) parent.findViewById(R.id.message_list_view);
        emptyImage = (ImageView) parent.findViewById(R.id.msg_empty_img);
    }

    /**
     * 解析消息
     */
    private void parseWarnMessages(String[] strs) {
        // The value of "mt" chooses the kind of each message: 0 price, 1 own-stock, 2 news, 3
        // template type 3, 6 strategy, 10 new stock; other values are skipped. A single try wraps
        // the whole loop, so an exception such as malformed JSON or a null array stops the
        // remaining strings, while earlier ones have already been handed to the store.
        try {
            for (String str : strs) {
                Functions.log("WarnFragment", "518 str: " + str);
                JSONObject warns = new JSONObject(str);
                int mt = warns.optInt("mt");
                // 消息ID只取低24位
                int mid = (int) (warns.optLong("md") & 0xFFFFFF);
                if (mt == 0) {
                    //股价变化提示
                    PriceWarn pw = new PriceWarn();
                    pw.id = mid;
                    pw.content = warns.optString("des");
                    // "pt" is in seconds; for example, a pt of 1000 gives 1000000 ms.
                    pw.time = warns.optLong("pt") * 1000;
                    JSONObject exp = warns.optJSONObject("exp");
                    if (exp != null) {
                        pw.stockCode = exp.optString("StkCode");
                        pw.stockName = exp.optString("StkName");
                    }
                    // All stored price records are read here, not only this user's, and this also
                    // replaces priceWarns until the next tryLoad reloads it by phone.
                    priceWarns = warnDatabase.getAllWarnPush();
                    warnDatabase.releaseResources();
                    boolean add = true;
                    where:
                    for (int i = 0; i < priceWarns.size() && i < 10; i++) {
                        if (priceWarns.get(i).id == pw.id) {
                            add = false;
                            break where;
                        }
                    }
                    if (add)
                        warnStore.addPriceWarn(pw, false);
                } else if (mt == 1) {
                    //自选股消息
                    MessageWarn mw = new MessageWarn();
                    mw.id = mid;
                    mw.content = warns.optString("des");
                    mw.time = warns.optLong("pt") * 1000;
                    JSONObject exp = warns.optJSONObject("exp");
                    if (exp != null) {
                        mw.rt = exp.optString("rt");
                        mw.ty = exp.optInt("ty");
                        mw.url = exp.optString("url");
                        mw.code = exp.optString("code");
                    }
                    // The message type matches the template type queried on the next line, so the
                    // duplicate check looks at the same group the message is stored in.
                    mw.type = 0;
                    selfWarns = warnDatabase.getTemplatesByType(0);
                    warnDatabase.releaseResources();
                    boolean add = true;
                    where:
                    for (int i = 0; i < selfWarns.size() && i < 10; i++) {
                        if (selfWarns.get(i).id == mw.id) {
                            add = false;
                            break where;
                        }
                    }
                    if (add)
                        warnStore.addSelfStockMessage(mw, false);
                } else if (mt == 2) {
                    // News warnings go to the store, but none of the three displayed lists holds
                    // them, so they do not appear in this fragment.
                    NewsWarn nw = new NewsWarn();
                    nw.id = mid;
                    nw.content = warns.optString("des");
                    nw.time = warns.optLong("pt") * 1000;
                    JSONObject exp = warns.optJSONObject("exp");
                    if (exp != null) {
                        // This branch reads the key "Url"; the other branches read "url" or "URL",
                        // each matching its own message format.
                        nw.url = exp.optString("Url");
                    }
                    List<NewsWarn> dbList = warnDatabase.getAllPublicPush();
                    warnDatabase.releaseResources();
                    boolean add = true;
                    where:
                    for (int i = 0; i < dbList.size() && i < 10; i++) {
                        if (dbList.get(i).id == nw.id) {
                            add = false;
                            break where;
                        }
                    }
                    if (add)
                        warnStore.addNewsWarn(nw, false);
                } else if (mt == 3) {
                    MessageWarn mw = new MessageWarn();
                    mw.id = mid;
                    mw.content = warns.optString("des");
                    mw.time = warns.optLong("pt") * 1000;
                    JSONObject exp = warns.optJSONObject("exp");
                    if (exp != null) {
                        mw.rt = exp.optString("rt");
                        mw.ty = exp.optInt("ty");
                        mw.url = exp.optString("url");
                        mw.code = exp.optString("code");
                    }
                    // Type 3 messages are checked and stored like own-stock messages, but they are
                    // not shown in any category of this fragment.
                    mw.type = 3;
                    List<MessageWarn> dbList = warnDatabase.getTemplatesByType(3);
                    warnDatabase.releaseResources();
                    boolean add = true;
                    where:
                    for (int i = 0; i < dbList.size() && i < 10; i++) {
                        if (dbList.get(i).id == mw.id) {
                            add = false;
                            break where;
                        }
                    }
                    if (add)
                        warnStore.addType3Message(mw, false);
                } else if (mt == 6) {
                    // Strategy messages build their text from the "Center" template rather than
                    // "des". {0} becomes the HH:mm form of "Time" in seconds, {1} the name, {2}
                    // the strategy and {3} the price. For example, Price 9.5 puts "9.5" in place
                    // of {3}.
                    MessageWarn mw = new MessageWarn();
                    mw.id = mid;
                    mw.content = warns.optString("des");
                    mw.time = warns.optLong("pt") * 1000;
                    JSONObject exp = warns.optJSONObject("exp");
                    if (exp != null) {
                        String url = exp.optString("URL");
                        String code = exp.optString("Code");
                        mw.code = code;
                        mw.url = url;

                        long time = exp.optLong("Time");
                        String name = exp.optString("Name");
                        String strategy = exp.optString("Strategy");
                        String center = exp.optString("Center");
                        double price = exp.optDouble("Price");
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        // optString returns an empty string, not null, for a missing key, so these
                        // checks pass. A missing Center therefore sets content to an empty string
                        // over the "des" text, and a missing Price gives "NaN" for {3}.
                        if (center != null) {
                            center = center.replace("{0}", sdf.format(new Date(time * 1000)));
                            if (name != null) {
                                center = center.replace("{1}", name);
                            }
                            if (strategy != null) {
                                center = center.replace("{2}", strategy);
                            }
                            center = center.replace("{3}", String.valueOf(price));
                            mw.content = center;
                        }

                    }
                    mw.type = 6;
                    List<MessageWarn> dbList = warnDatabase.getTemplatesByType(6);
                    warnDatabase.releaseResources();
                    boolean add = true;
                    where:
                    for (int i = 0; i < dbList.size() && i < 10; i++) {
                        // For an id that is already stored, the message is never added again. It
                        // is sent to updateStrategyMessage only when the new time is non-zero and
                        // differs from the stored one, and the stored copy's time is changed to
                        // match.
                        if (dbList.get(i).id == mw.id) {
                            MessageWarn changed = dbList.get(i);
                            if (mw.time != 0) {
                                if (changed.time != mw.time) {
                                    changed.time = mw.time;
                                    warnStore.updateStrategyMessage(mw);
                                }
                            }
                            add = false;
                            break where;
                        }
                    }
                    if (add)
                        warnStore.addStrategyMessage(mw, false);
                } else if (mt == 10) {
                    //新股涨停
                    MessageWarn mw = new MessageWarn();
                    mw.id = mid;
                    mw.content = warns.optString("des");
                    mw.time = warns.optLong("pt") * 1000;
                    JSONObject exp = warns.optJSONObject("exp");
                    if (exp != null) {
                        mw.rt = exp.optString("rt");
                        mw.ty = exp.optInt("ty");
                        mw.url = exp.optString("url");
                        mw.code = exp.optString("StkCode");
                    }
                    // Uses type 10, the same value that tryLoad queries for this category, so new
                    // entries appear after the reload.
                    mw.type = 10;
                    // Replaces the displayed new-stock list with every stored type-10 record until
                    // tryLoad filters it again by phone.
                    newStockWarns = warnDatabase.getTemplatesByType(10);
                    warnDatabase.releaseResources();
                    boolean add = true;
                    where:
                    for (int i = 0; i < newStockWarns.size() && i < 10; i++) {
                        if (newStockWarns.get(i).id == mw.id) {
                            add = false;
                            break where;
                        }
                    }
                    if (add)
                        warnStore.addNewStockMessage(mw, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter reads whichever list matches the fragment's category at call time, so replacing
     * a list and then calling notifyDataSetChanged is enough to redraw.
     */
    private class MessageAdapter extends BaseAdapter {

        /**
         * The holder is overwritten on every getView call; bindItem takes it as a parameter and so
         * never depends on the field.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            // Null lists and unknown categories count as empty.
            if (type == 0) {
                return priceWarns == null ? 0 : priceWarns.size();
            } else if (type == 1) {
                return selfWarns == null ? 0 : selfWarns.size();
            } else if (type == 10) {
                return newStockWarns == null ? 0 : newStockWarns.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for an empty list instead of indexing into it.
            if (type == 0) {
                if (priceWarns == null || priceWarns.size() == 0)
                    return null;
                return priceWarns.get(position);
            } else if (type == 1) {
                if (selfWarns == null || selfWarns.size() == 0)
                    return null;
                return selfWarns.get(position);
            } else if (type == 10) {
                if (newStockWarns == null || newStockWarns.size() == 0)
                    return null;
                return newStockWarns.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its subviews are looked up once and kept in its tag;
            // recycled rows reuse the tag and skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater
                        .inflate(R.layout.warn_fragment_item, null);
                holder.dateText = (TextView) convertView
                        .findViewById(R.id.date_tv);
                holder.iconView = (ImageView) convertView
                        .findViewById(R.id.icon_iv);
                holder.timeText = (TextView) convertView
                        .findViewById(R.id.time_tv);
                holder.titleText = (TextView) convertView
                        .findViewById(R.id.title_tv);
                holder.warnLayout = (LinearLayout) convertView
                        .findViewById(R.id.warn_ll);
                holder.messageText = (TextView) convertView
                        .findViewById(R.id.message_tv);
                holder.detailLayout = (RelativeLayout) convertView
                        .findViewById(R.id.details_rl);
                holder.detailText = (TextView) convertView
                        .findViewById(R.id.detail_tv);

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            bindItem(holder, position);

            return convertView;
        }

        /**
         * 绑定数据
         */
        private void bindItem(ViewHolder holder, int position) {

            // Every branch sets the title, date, time, message and icon. Only price rows show the
            // extra warning link, and the other branches hide it, because a recycled row may still
            // carry the earlier visibility.
            if (type == 0) {
                final PriceWarn pw = priceWarns.get(position);
                holder.titleText.setText("股价预警");
                // pw.time is in milliseconds, so the same value feeds both formatters.
                holder.dateText.setText(dateFormat.format(new Date(pw.time)));
                holder.timeText.setText(timeFormat.format(new Date(pw.time)));
                holder.messageText.setText(pw.content);
                holder.iconView.setImageResource(R.drawable.gujiayujing);
                holder.warnLayout.setVisibility(View.VISIBLE);
                // The price-row link opens MessageWarnScreenActivity without extras.
                holder.warnLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MessageWarnScreenActivity.class);
                        startActivity(intent);
                    }
                });
                setDetailClick(holder.detailLayout, pw.stockCode);
            } else if (type == 1) {
                final MessageWarn mw = selfWarns.get(position);
                holder.titleText.setText("自选股消息");
                holder.dateText.setText(dateFormat.format(new Date(mw.time)));
                holder.timeText.setText(timeFormat.format(new Date(mw.time)));
                holder.messageText.setText(mw.content);
                holder.iconView.setImageResource(R.drawable.zixuanguxiaoxi);
                // The visibility is changed only when it is not already GONE.
                if (holder.warnLayout.getVisibility() != View.GONE)
                    holder.warnLayout.setVisibility(View.GONE);
                setDetailClick(holder.detailLayout, mw.code);
            } else if (type == 10) {
                final MessageWarn mw = newStockWarns.get(position);
                holder.titleText.setText("新股涨停打开");
                holder.dateText.setText(dateFormat.format(new Date(mw.time)));
                holder.timeText.setText(timeFormat.format(new Date(mw.time)));
                holder.messageText.setText(mw.content);
                // New-stock rows reuse the price-warning icon.
                holder.iconView.setImageResource(R.drawable.gujiayujing);
                if (holder.warnLayout.getVisibility() != View.GONE)
                    holder.warnLayout.setVisibility(View.GONE);
                setDetailClick(holder.detailLayout, mw.code);
            }
        }

        /**
         * The listener is replaced on each bind, so a recycled row opens the stock of the item it
         * now shows. A null or empty code does nothing on click, because TextUtils.isEmpty covers
         * both.
         */
        private void setDetailClick(View view, final String code) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(code)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("code", code);
                        // The code goes both into the StockVo and into the bundle under "code".
                        StockVo stockVo = new StockVo("", code, -1, false);
                        StockNavigator.openStock(getActivity(), stockVo, bundle);
                    }
                }
            });
        }
    }

    /**
     * Holds the subviews of one row so each is found only once per inflated row.
     */
    private class ViewHolder {
        private TextView dateText;
        private ImageView iconView;
        private TextView timeText;
        private TextView titleText;
        private TextView messageText;
        private TextView detailText;
        private RelativeLayout detailLayout;
        private LinearLayout warnLayout;
    }

}

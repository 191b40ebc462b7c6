/*
 * Lists shareholder meetings from a trade query and routes the chosen meeting into voting. init
 * finds the views, attaches the listeners, and sends the meeting query, but only when logged in.
 * handleResponse turns the returned rows into the shared meetings vector and creates the adapter
 * on the first non-empty result. Typing in the search box narrows meetings through MeetingFilter
 * by stock code. Tapping a row sends a vote-code query tagged with that meeting's code. Its
 * response opens VoteCodeChoiceNew, VoteAccountChoice or VoteMainScreen, depending on the rows
 * returned.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

import java.util.Vector;

/**
 * 股东大会投票
 */
public class VoteShareholderMeetingChioceScreen extends DelegateBaseActivity implements DzhHeader.HeaderListener,
        DzhHeader.ChildClickListener {
    private DzhHeader header;
    private LayoutInflater inflater;
    private ListView listView;
    private LinearLayout emptyLayout;
    /**
     * Null until the first successful, non-empty meeting response; the search listener checks this
     * before filtering.
     */
    private MeetingAdapter adapter;
    /**
     * Holds the rows currently shown; the filter replaces it with narrowed copies, and both the
     * adapter and the row click listeners read it.
     */
    private Vector<Meeting> meetings;
    /**
     * Kept so handleResponse can tell responses apart by reference; sending a new vote-code query
     * replaces the field, so a reply to an older query no longer matches either branch.
     */
    private TradeRequest meetingRequest, voteCodeRequest;
    private RelativeLayout searchLayout;
    private EditText searchEdit;
    private ImageView clearButton;

    @Override
    public void init(Bundle bundle) {
        super.init(bundle);
        setContentView(R.layout.vote_shareholdermeeting_layout);
        initViews();
        setListeners();
        requestMeetings();
    }

    private void setListeners() {
        // Touch scrolling or flinging the list hides the soft keyboard opened by the search box;
        // the idle state does nothing.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_FLING:
                    case SCROLL_STATE_TOUCH_SCROLL:
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        break;
                    case SCROLL_STATE_IDLE:
                        break;
                    default:
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before the adapter exists, typing only toggles the clear button.
                if (adapter != null)
                    adapter.getFilter().filter(s);
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which resets the filter to the full list
                // and hides the clear button.
                searchEdit.setText("");
            }
        });
    }

    private void requestMeetings() {
        // When not logged in no query is sent, so the list and the search bar stay as the layout
        // left them.
        if (!TradeUtils.isLoggedIn())
            return;
        //查询股东大会
        TradePacket tp = TradeUtils.createPacket("12880");
        tp.putString("1026", "1");
        tp.putString("6083", "1");
        tp.putString("2315", "0");
        CryptoPacket[] pks = new CryptoPacket[1];
        pks[0] = new CryptoPacket(tp.getBytes());
        meetingRequest = new TradeRequest(pks);
        // Registered before sending, so the reply comes back through handleResponse.
        registRequestListener(meetingRequest);
        sendRequest(meetingRequest, true);

    }

    private void requestVoteCode(String num) {
        //查询股东大会VoteCode
        TradePacket tp = TradeUtils.createPacket("12882");
        tp.putString("6075", num);
        tp.putInt("6077", 0);
        tp.putString("1026", "1");
        tp.putString("2315", "0");
        CryptoPacket[] pks = new CryptoPacket[1];
        pks[0] = new CryptoPacket(tp.getBytes());
        voteCodeRequest = new TradeRequest(pks);
        registRequestListener(voteCodeRequest);
        // The tag carries the meeting's code, so the response handler can forward it as "num" to
        // the next screen.
        voteCodeRequest.setTag(num);
        sendRequest(voteCodeRequest, true);

    }

    private void initViews() {
        inflater = LayoutInflater.from(this);
        header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
        header.setup(this, this);
        listView = (ListView) findViewById(R.id.listview);
        emptyLayout = (LinearLayout) findViewById(R.id.ll);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        searchEdit = (EditText) findViewById(R.id.et_search);
        clearButton = (ImageView) findViewById(R.id.img_clear);
    }

    @Override
    public void getTitle(DzhHeader header) {
        this.header = header;
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        this.header.refreshLookFace();
    }

    @Override
    public void createTitleObj(Context context, DzhHeader.TitleConfig titleConfig) {
        titleConfig.style = 4392;
        titleConfig.title = getResources().getString(R.string.TradeMenu_VoteShareholderMeeting);
        titleConfig.listener = this;
    }

    @Override
    public boolean OnChildClick(View v) {
        int tag = (Integer) v.getTag();
        if (tag == 0) {
            finish();
        }
        return true;
    }

    /**
     * Reads the outer meetings vector directly, so the row count and row contents follow whatever
     * the filter last published.
     */
    class MeetingAdapter extends BaseAdapter implements Filterable {
        private final Object lock = new Object();
        private Vector<Meeting> filteredMeetings;
        private MeetingFilter filter;

        @Override
        public int getCount() {
            // Dereferences meetings without a null check; this holds only because the adapter is
            // created after meetings has been filled.
            return meetings.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the meeting name, not the Meeting object.
            return meetings.get(position).meetingName;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Filter getFilter() {
            if (filter == null)
                filter = new MeetingFilter();
            return filter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            MeetingClickListener listener = null;
            // A freshly inflated row gets a holder and one click listener. The holder is the plain
            // tag, and the listener is stored under the item layout's resource id, which satisfies
            // the keyed setTag rule that keys be resource ids. Recycled rows fetch both back, so
            // only the position changes.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.vote_shareholdmeeting_choice_item_layout, null);
                holder = new ViewHolder();
                holder.stockNameView = (TextView) convertView.findViewById(R.id.tv_stock_name);
                holder.meetingNameView = (TextView) convertView.findViewById(R.id.tv_meeting_name);
                holder.convenerView = (TextView) convertView.findViewById(R.id.tv_gddhzkr);
                holder.handlerView = (TextView) convertView.findViewById(R.id.tv_zhjyr);
                holder.stockCodeView = (TextView) convertView.findViewById(R.id.tv_stock_code);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.ll_meeting_item);
                listener = new MeetingClickListener();

                holder.itemLayout.setOnClickListener(listener);
                convertView.setTag(holder);
                convertView.setTag(holder.itemLayout.getId(), listener);
            } else {
                holder = (ViewHolder) convertView.getTag();
                listener = (MeetingClickListener) convertView.getTag(holder.itemLayout.getId());
            }
            // Guards against a position past the end of a vector the filter has just shrunk.
            if (meetings != null && meetings.size() > position) {
                holder.stockNameView.setText(meetings.get(position).stockName);
                holder.meetingNameView.setText(meetings.get(position).meetingName);
                holder.convenerView.setText(meetings.get(position).convener);
                holder.handlerView.setText(meetings.get(position).handler);
                holder.stockCodeView.setText(meetings.get(position).stockCode);
                // Updated on every bind, so a recycled row's click targets the meeting now shown
                // in it.
                listener.setPosition(position);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView stockNameView;
            TextView meetingNameView;
            TextView convenerView;
            TextView handlerView;
            TextView stockCodeView;
            RelativeLayout itemLayout;
        }

        private class MeetingFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                // The first filter call snapshots the full list into filteredMeetings, and every
                // later call filters that snapshot, not the narrowed meetings. For example, with
                // 10 meetings, typing "6" might leave 3, and clearing the text restores all 10.
                if (filteredMeetings == null) {
                    synchronized (lock) {
                        filteredMeetings = new Vector<Meeting>(meetings);
                    }
                }

                if (prefix == null || prefix.length() == 0) {
                    Vector<Meeting> list;
                    synchronized (lock) {
                        list = new Vector<Meeting>(filteredMeetings);
                    }
                    results.values = list;
                    results.count = list.size();
                } else {
                    // Only the stock code is matched, case-insensitively.
                    String prefixString = prefix.toString().toLowerCase();
                    Vector<Meeting> values;
                    synchronized (lock) {
                        values = new Vector<Meeting>(filteredMeetings);
                    }
                    int count = values.size();

                    Vector<Meeting> newValues = new Vector<Meeting>();
                    for (int i = 0; i < count; i++) {
                        Meeting f = values.get(i);

                        final String valueText = f.stockCode.toString().toLowerCase();
                        // A match anywhere in the code is enough: the prefix "01" keeps a meeting
                        // with stock code "600101".
                        if (valueText.startsWith(prefixString) || (valueText.indexOf(prefixString) != -1)) {
                            newValues.add(f);
                        } else {
                            // Otherwise each space-separated word of the code is tested as a
                            // prefix.
                            final String[] words = valueText.split(" ");
                            final int wordCount = words.length;

                            for (int k = 0; k < wordCount; k++) {
                                if (words[k].startsWith(prefixString)) {
                                    newValues.add(f);
                                    break;
                                }

                            }
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the outer meetings, so getCount, getView and the click listeners all
                // see the filtered list; an empty result invalidates the list.
                meetings = (Vector<Meeting>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        super.handleResponse(request, response);
        // Requests are told apart by reference against the stored fields.
        if (request == meetingRequest) {
            CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
            // A disconnected reply shows a short centered toast and stops before any parsing.
            if (!CryptoPacket.checkConnected(cryptoPacket, this)) {
                Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            // 查询返回结果解析
            TradePacket tp = TradePacket.parse(cryptoPacket.getPayload());
            if (!tp.isSuccess()) {
                //失败
                promptTrade(tp.getMessage());
                return;
            } else {
                //成功
                int count = tp.getRowCount();
                // With no rows, the empty layout shows the no-record background, and meetings, the
                // adapter and the search bar stay unchanged.
                if (count == 0) {
                    emptyLayout.setBackgroundResource(R.drawable.norecord);
                    return;
                } else
                    searchLayout.setVisibility(View.VISIBLE);
                meetings = new Vector<Meeting>();
                for (int i = 0; i < count; i++) {
                    Meeting meeting = new Meeting();

                    // Missing fields become "", so later setText calls and the filter's
                    // toLowerCase on stockCode never see null.
                    meeting.stockName = (tp.getString(i, "2532") == null ? "" : tp.getString(i, "2532"));
                    meeting.meetingName = (tp.getString(i, "2527") == null ? "" : tp.getString(i, "2527"));
                    meeting.convener = (tp.getString(i, "1022") == null ? "" : tp.getString(i, "1022"));
                    meeting.handler = (tp.getString(i, "1023") == null ? "" : tp.getString(i, "1023"));
                    meeting.voteCode = (tp.getString(i, "6075") == null ? "" : tp.getString(i, "6075"));
                    meeting.stockCode = (tp.getString(i, "6003") == null ? "" : tp.getString(i, "6003"));
                    meetings.add(meeting);
                }
                // The first load creates and attaches the adapter; later loads replace meetings
                // and only request a redraw.
                if (adapter == null) {
                    adapter = new MeetingAdapter();
                    listView.setAdapter(adapter);
                } else {
                    listView.postInvalidate();
                }
            }
        } else if (request == voteCodeRequest) {
            CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
            if (!CryptoPacket.checkConnected(cryptoPacket, this)) {
                return;
            }

            // 查询返回结果解析
            TradePacket tp = TradePacket.parse(cryptoPacket.getPayload());
            if (!tp.isSuccess()) {
                //失败
                promptTrade(tp.getMessage());
                return;
            } else {
                //成功
                int count = tp.getRowCount();
                // No rows means there is no motion to vote on, so a message is shown and no screen
                // opens.
                if (count == 0)//无可投票
                {
                    showMessage("无可投票议案");
                    return;
                }
                // The code from row 0, field "1036", is compared against every later row. If the
                // rows hold "A", "A", "B", the mismatch at row 2 opens VoteCodeChoiceNew with the
                // meeting number. If all rows match, the flow continues with that single code.
                String votecode = tp.getStringOrDefault(0, "1036", "");
                for (int i = 1; i < count; i++)//一种股票有多个投票代码，显示多代码列表
                {
                    if (!votecode.equals(tp.getStringOrDefault(i, "1036", ""))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("num", (String) request.getTag());
                        startScreen(VoteCodeChoiceNew.class, bundle);
                        return;
                    }

                }
                //进入主界面
                String account_type = "";
                // The account type comes from row 0 and is trimmed; it stays "" when the field is
                // absent.
                if (tp.getString(0, "1021") != null)
                    account_type = tp.getString(0, "1021").trim();
                // If more than one account passes filterAccounts for that type, the account choice
                // screen opens first, with the code, the number and the type. Otherwise
                // VoteMainScreen opens with the code and the number.
                if (TradeUtils.filterAccounts(new String[]{account_type}).length > 1) {//多个账户时先选择账户
                    Bundle bundle = new Bundle();
                    bundle.putString("votecode", votecode);
                    bundle.putString("num", (String) request.getTag());
                    bundle.putString("account_type", account_type);
                    startScreen(VoteAccountChoice.class, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("votecode", votecode);
                    bundle.putString("num", (String) request.getTag());
                    startScreen(VoteMainScreen.class, bundle);
                }
            }
        }
    }

    /**
     * One parsed meeting row; after parsing, every field is non-null.
     */
    public class Meeting {
        String stockName;
        String meetingName;
        String convener;
        String handler;
        String voteCode;
        String stockCode;
    }

    /**
     * One instance exists per inflated row, and getView moves its position on each bind.
     */
    class MeetingClickListener implements View.OnClickListener {
        int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Indexes meetings at click time, which may be the filtered list; the position from
            // getView keeps the two aligned.
            requestVoteCode(meetings.get(position).voteCode);
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
        // The network error prompt shows only while this activity is the current one, with code 1
        // for a timeout.
        if (this == AppContext.getInstance().getCurrentActivity()) {
            promptNetError(1);
            return;
        }
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
        super.netException(request, exception);
        // The network error prompt shows only while this activity is the current one, with code 9
        // for an exception.
        if (this == AppContext.getInstance().getCurrentActivity()) {
            promptNetError(9);
            return;
        }
    }
}

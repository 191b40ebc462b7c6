/*
 * Shows an exchange-traded fund's chart screen, with a header, a title strip, a tab menu, a
 * fragment frame and a detail control, all set up from the code, name, values and currency flag in
 * the launch extras. Tab changes swap a new fragment into the frame. On every resume it sends one
 * batch request: protocol 2310 alone for currency funds, or 2310 plus 2311 otherwise.
 * handleResponse turns each reply into four strings for the title strip. The price precision read
 * from a 2310 reply is kept in a field and reused to format 2311 replies, so 2311 data is ignored
 * until a 2310 reply has arrived.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.android.dazhihui.ui.widget.stockchart.NumberFormatter;
import com.android.dazhihui.R;
import com.android.dazhihui.client.core.ConfigManager;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.network.protocol.BatchRequest;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.PacketReader;
import com.android.dazhihui.network.protocol.PacketWriter;
import com.android.dazhihui.network.protocol.ResponsePacket;
import com.android.dazhihui.ui.model.stock.adapter.MinuteTitleGridAdpter;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.FundLineView;
import com.android.dazhihui.ui.widget.FundTitle;
import com.android.dazhihui.ui.widget.MenuItemView;
import com.android.dazhihui.ui.widget.MinuteDetailCtrl;
import com.android.dazhihui.util.QuoteFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

/**
 * 场内基金分时界面
 */
public class FundStockChartScreen extends BaseActivity implements FundLineView.OnDataChangeListener, DzhHeader.ChildClickListener, DzhHeader.TitleListener {

    /**
     * Icons for the header's popup grid, matched by index with the stock_popwin_array_fund
     * strings; positions 0 and 1 are handled by itemClickListener.
     */
    public static final int[] popMenuIcons = new int[] { R.drawable.popmenu_buy,
            R.drawable.popmenu_sell
    };

    /**
     * Price precision from the latest 2310 reply; -1 means none has arrived yet, and 2311 replies
     * are dropped while it is -1 or lower.
     */
    private int decimalDigits = -1;
    /**
     * Fragment most recently created by showFragment; header button tag 2 asks it to reload its
     * data.
     */
    private BaseFragment currentFragment;
    private FundTitle fundTitle;
    private MenuItemView menuItem;
    private FrameLayout frameLayout;

    private MinuteDetailCtrl detailCtrl;
    /**
     * Header received through getTitle; showFragment hands it to each new fragment.
     */
    private DzhHeader titleHeader;
    private DzhHeader header;
    private String stockCode;
    private String stockName;
    /**
     * Four strings for the title strip; switchStock fills them from elements 1 to 4 of a
     * stock-vector entry.
     */
    private String[] values;
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Chooses detail type 2 or 1, menu type 14 or 8, and whether requestData asks for 2310 only.
     */
    private boolean isCurrency;

    @Override
    public void init(Bundle savedInstanceState) {
        // The same extras bundle is later passed unchanged to the first chart fragment, so that
        // fragment also receives the values array.
        Bundle bundle = getIntent().getExtras();
        stockCode = bundle.getString("code");
        stockName = bundle.getString("name");
        values = bundle.getStringArray("values");
        isCurrency = bundle.getBoolean("is_currency");
        setContentView(R.layout.fund_layout);

        header = (DzhHeader) findViewById(R.id.fund_header);
        fundTitle = (FundTitle) findViewById(R.id.fund_title);
        menuItem = (MenuItemView) findViewById(R.id.fund_menu);
        frameLayout = (FrameLayout) findViewById(R.id.fund_frame);
        detailCtrl = (MinuteDetailCtrl) findViewById(R.id.funddetail);
        detailCtrl.setBackgroundResource(R.drawable.menu_main_bg1);
        // Currency funds use detail type 2 and put the title strip into currency mode; all others
        // use detail type 1.
        if (isCurrency) {
            detailCtrl.setType(2);
            fundTitle.setCurrency(true);
        } else {
            detailCtrl.setType(1);
        }

        // 弹出菜单监听
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                Bundle b = new Bundle();
                // Opens trading for the current code with 11 for the first item and 13 for the
                // second; any other position does nothing.
                switch(position) {
                    case 0:
                        TradeUtils.openTrade(FundStockChartScreen.this, 1, stockCode, null, 11);
                        break;
                    case 1:
                        TradeUtils.openTrade(FundStockChartScreen.this, 1, stockCode, null, 13);
                        break;
                }
            }
        };

        // Registers this screen with the header as both title listener and child click listener.
        header.setup(this, this);
        if (isCurrency) {
            menuItem.setType(14);
        } else {
            menuItem.setType(8);
        }
        // titleHeader is only assigned in getTitle, so this line requires getTitle to have been
        // called first.
        titleHeader.setOnHeaderButtonClickListener(this);
        fundTitle.setFundData(values);
        // The title strip forwards a flag: 0 moves to the next stock in the list, and any other
        // value moves to the previous one.
        fundTitle.setCallback(new FundTitle.TitleCallback() {
            @Override
            public void onSwitch(int flag) {
                switchStock(flag);
            }
        });

        menuItem.setOnChangeListener(new MenuItemView.MenuChangeListener() {
            @Override
            public void onMenuChanged(int oldTag, int newTag) {
                // Each tab change builds a fresh bundle with name, code and currency flag, but
                // without the values array.
                Bundle b = new Bundle();
                b.putString("name", stockName);
                b.putString("code", stockCode);
                b.putBoolean("is_currency", isCurrency);
                // Tag order must match the tab order of MenuItemView: trend (2311), holdings
                // (2312), shares (2313), structure (2314), profile text (2315). Any other tag
                // changes nothing.
                switch (newTag) {
                    case 0:
                        showFragment(MinuteChartFragment.class, b);
                        break;
                    case 1:
                        showFragment(FundHoldFragment.class, b);
                        break;
                    case 2:
                        showFragment(FundShareFragment.class, b);
                        break;
                    case 3:
                        showFragment(FundStructFragment.class, b);
                        break;
                    case 4:
                        showFragment(FundTextFragment.class, b);
                        break;
                }
            }
        });
        // Shows the first tab's fragment at startup, using the launch extras rather than a fresh
        // bundle.
        showFragment(MinuteChartFragment.class, bundle);
        // changeLookFace colours menuItem, frameLayout and fundTitle without null checks, so it
        // has to run after the findViewById calls.
        changeLookFace(mLookFace);
    }

    // 切换股票
    public void switchStock(int flag) {
        ConfigManager config = ConfigManager.getInstance();
        Vector v = config.getStockVector();
        // With no stock list, or an empty one, the screen stays as it is.
        if (v == null || v.size() == 0)
            return;

        // 获取上一个或下一个数据
        if (flag == 0) {
            // The index wraps in both directions: with 5 entries, next from 4 gives (4+1)%5 = 0,
            // and previous from 0 gives (0+5-1)%5 = 4. Adding the size before subtracting keeps
            // the remainder from going negative.
            config.setCurrentIndex((config.getCurrentIndex() + 1)
                    % v.size());
        } else {
            config.setCurrentIndex((config.getCurrentIndex() + v.size() - 1)
                    % v.size());
        }
        // Each entry is a String array with the name first, the code last and the title values in
        // elements 1 to 4; an entry shorter than five elements makes arraycopy throw.
        String[] data = (String[]) v.elementAt(config.getCurrentIndex());
        String code = data[data.length - 1];
        String name = data[0];
        String[] values = new String[4];
        Arrays.fill(values, "");
        System.arraycopy(data, 1, values, 0, 4);

        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putString("name", name);
        bundle.putStringArray("values", values);
        bundle.putBoolean("is_currency", isCurrency);
        // Starts a new instance of this screen with the new bundle and finishes the current one,
        // so switching replaces the screen instead of stacking another; isCurrency carries over
        // unchanged.
        launchActivityWithExtras(FundStockChartScreen.class, bundle);
        finish();
    }

    @Override
    public void createTitleObj(Context context,
                               DzhHeader.TitleConfig config) {
        config.style = 8232;

            // A blank or whitespace-only name shows only the code; otherwise the name is shown
            // above the code on two lines.
            if (stockName.trim().equals("")) {
                config.title = stockCode;
            } else {
                config.title = stockName + "\n" + stockCode;
            }
            MinuteTitleGridAdpter gAdpter = new MinuteTitleGridAdpter(context, null,
                    popMenuIcons, context.getResources().getStringArray(R.array.stock_popwin_array_fund));
            config.popupAdapter = gAdpter;
            config.rightImage = context.getResources().getDrawable(
                    R.drawable.icon_xiadan);
            config.popupItemClickListener = itemClickListener;
            // Sets the right text on the header field, not on anything reached through config.
            header.setRightText("查询");
    }

    @Override
    public void getTitle(DzhHeader titleHeader) {
        this.titleHeader = titleHeader;
    }

    @Override
    public boolean OnChildClick(View view) {
        // Header button tags: 0 closes the screen, 3 opens stock search, and 2 reloads the current
        // fragment; every tag returns true, unknown ones included.
        int tag = ((Integer) view.getTag()).intValue();
        switch (tag) {
            case 0:
                finish();
                break;
            case 3:
                Intent intent = new Intent(this, SearchStockScreen.class);
                startActivity(intent);
                break;
            case 2:
                if (currentFragment != null) {
                    currentFragment.onLoadData();
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and search opens stock search; false is returned in every case,
        // so the key event is not reported as consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_SEARCH:
                launchActivity(SearchStockScreen.class);
                break;
        }
        return false;
    }

    public void launchActivity(Class<?> cls) {
        startActivityFrom(this, cls, null);
    }

    public void launchActivityWithExtras(Class<?> cls, Bundle extras) {
        startActivityFrom(this, cls, extras);
    }

    /**
     * With null extras the intent carries only the target class; otherwise the extras are copied
     * in before the class is set. In both cases the given activity starts it.
     */
    public void startActivityFrom(Activity activity, Class<?> cls, Bundle extras) {
        Intent intent = new Intent();
        if (extras == null) {
            intent.setClass(activity, cls);
            activity.startActivity(intent);
        } else {
            intent.putExtras(extras);
            intent.setClass(activity, cls);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void changeLookFace(LookFace face) {
        super.changeLookFace(face);
        // Only BLACK and WHITE recolour the header, menu, frame and title strip; a null face or
        // any other face leaves them after the super call.
        if (face != null) {
            switch (face) {
                case BLACK:
                    if (header != null) {
                        header.changeLookFace(face);
                    }
                    menuItem.setBackgroundColor(0xff3a3a3a);
                    frameLayout.setBackgroundColor(0xff3a3a3a);
                    fundTitle.setBackgroundColor(0xff3a3a3a);
                    break;
                case WHITE:
                    if (header != null) {
                        header.changeLookFace(face);
                    }
                    menuItem.setBackgroundColor(getResources().getColor(R.color.white));
                    frameLayout.setBackgroundColor(getResources().getColor(R.color.white));
                    fundTitle.setBackgroundColor(getResources().getColor(R.color.white));
                    break;
            }
        }
    }

    private void showFragment(Class<? extends BaseFragment> fragment,
                              Bundle bundle) {
        // Reflection creates the fragment, so each class passed in needs an accessible no-argument
        // constructor. It must also implement DzhHeader.ChildClickListener, because the cast below
        // is not caught. The frame's content is replaced, and commitAllowingStateLoss lets the
        // commit go through even after the activity state has been saved.
        try {
            currentFragment = fragment.newInstance();
            currentFragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            BaseFragment lastFragment = (BaseFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fund_frame);
            ((DzhHeader.ChildClickListener) currentFragment).getTitle(titleHeader);
            transaction.replace(R.id.fund_frame, currentFragment);
            transaction.commitAllowingStateLoss();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is requested again on every resume, not only at creation.
        requestData();
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        ResponsePacket baseResponse = (ResponsePacket) response;
        if (baseResponse == null) {
            return;
        }
        ResponsePacket.Payload data = baseResponse.getPayload();
        if (data == null) {
            return;
        }
        // A 2310 reply holds two strings that are skipped, a field count byte and a precision
        // byte; the four prices are read and shown only when the count is exactly 5.
        if (data.protocol == 2310) {
            PacketReader in = new PacketReader(data.data);
            in.readString();
            in.readString();
            int dataCount = in.readByte();
            decimalDigits = in.readByte();
            if (dataCount == 5) {
                String[] values = new String[4];
                int currentPrice = in.readInt();
                int ystClosePrice = in.readInt();
                int openPrice = in.readInt();
                int yield = in.readInt();
                values[0] = NumberFormatter.formatPrice(currentPrice,decimalDigits);
                values[1] = NumberFormatter.formatPrice(ystClosePrice, decimalDigits);
                values[2] = NumberFormatter.formatPrice(openPrice, decimalDigits);
                values[3] = NumberFormatter.formatPrice(yield, decimalDigits);
                fundTitle.setFundData(values);
            }
            // The precision is kept even when the count is not 5, so later 2311 replies can still
            // be formatted.
            in.close();
        } else if (data.protocol == 2311) {

            byte[] buffer = data.data;

            // 2311 replies depend on a precision from an earlier 2310 reply; until one has been
            // handled, they are dropped.
            if (buffer == null || decimalDigits <= -1) {
                return;
            }

            PacketReader in = new PacketReader(buffer);
            // An unsigned short record count comes first, followed by that many records of three
            // ints each.
            int count = in.readUnsignedShort();
            if (count < 1) {
                return;
            }
            int[][] datas = new int[count][3];
            for (int i = 0; i < count; i++) {
                datas[i][0] = in.readInt();// 时间
                datas[i][1] = in.readInt();// 现价
                datas[i][2] = in.readInt();// 均价
            }

            int dataLen = datas.length;
            String[] values = new String[4];
            // Only the last record is shown: its price, the change rate against the record before
            // it, its average price and its raw time integer. With a single record there is no
            // previous price, so values[1] stays null.
            values[0] = NumberFormatter.formatPrice(datas[dataLen - 1][1],decimalDigits);
            if(count > 1) {
                values[1] = NumberFormatter.formatChangeRate(datas[dataLen -1][1], datas[dataLen - 2][1]);
            }
            values[2] = NumberFormatter.formatPrice(datas[dataLen - 1][2], decimalDigits);
            values[3] = String.valueOf(datas[dataLen - 1][0]);
            fundTitle.setFundData(values);

            in.close();
        }
    }

    @Override
    public void handleTimeout(NetRequest request) {
        super.handleTimeout(request);
    }

    @Override
    public void netException(NetRequest request, Exception e) {
        super.netException(request, e);
    }

    private void requestData() {
        // Currency funds request 2310 only, so for them the 2311 branch of handleResponse never
        // runs.
        if(isCurrency) {
            //发送请求
            new PacketWriter();
            PacketWriter packetWriter = new PacketWriter(2310);
            packetWriter.writeString(stockCode);
            BatchRequest batchRequest = new BatchRequest(packetWriter);
            registRequestListener(batchRequest);
            sendRequest(batchRequest);
        } else{
            //发送请求
            PacketWriter packetWriter = new PacketWriter(2310);
            packetWriter.writeString(stockCode);
            PacketWriter packetWriter1 = new PacketWriter(2311);
            packetWriter1.writeString(stockCode);
            PacketWriter[] packetarray ={packetWriter, packetWriter1};
            // Both packets go out in one batch and use the same listener registration.
            BatchRequest batchRequest = new BatchRequest(packetarray);
            registRequestListener(batchRequest);
            sendRequest(batchRequest);
        }
    }

    @Override
    public void onDataChanged(ArrayList<String> arr, ArrayList<Integer> arr0) {
        // A null list hides the detail control; otherwise the data is set, the control is shown
        // and a redraw is requested with postInvalidate, which may be called off the UI thread.
        if (arr != null) {
            detailCtrl.setData(arr, arr0);
            detailCtrl.setVisibility(View.VISIBLE);
            detailCtrl.postInvalidate();
        } else {
            detailCtrl.setVisibility(View.GONE);
        }
    }
}

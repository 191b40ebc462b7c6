package com.android.dazhihui.ui.widget;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.dazhihui.R;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.trade.core.TradeManager;
import com.android.dazhihui.trade.core.TradeSession;
import com.android.dazhihui.trade.config.StockQuote;
import com.android.dazhihui.trade.protocol.BackgroundTimer;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.AppropriatenessFlow;
import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.FullScreenDialogActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.stockchart.MinChartDetailSwitchView;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.LogUtil;
import java.math.BigDecimal;

/**
 * 股票底部快速交易控件。
 */
public class StockBottomFastWidget extends RelativeLayout implements View.OnClickListener, ResponseListener, IRequestAdapterListener, TradeSession.AccountChangeListener, BackgroundTimer.BackgroundListener, KeyboardHelper.KeyboardListener, MinChartDetailSwitchView.MinChartSwitchListener, NetworkManager.NetWorkListener, DpIndexFrameWidget.DpIndexListener, AppropriatenessFlow.FlowListener {
    private Context context;
    RelativeLayout rootLayout;
    String protocolTitle;
    String protocolContent;
    boolean protocolIsUrl, needProtocolCheck;

    private TextView titleText;
    private TextView submitText;
    private ImageView closeImage, addImage, switchImage, refreshImage, moreImage;

    private TextView hintText;
        private Button confirmButton;
    private int entrustType;
    private int selectedIndex;

    private StockVo stockVo;

    private EditText priceInput;
    private LinearLayout quotaLayout;
    private LinearLayout optionLayout;
    private TextView lotSizeText;

    private TextView nameText;
    private TextView priceText;
    private TextView changeText;
    private DpIndexFrameWidget dpIndexWidget;
    private LinearLayout bottomLayout;
    private RelativeLayout buyLayout;
    private RelativeLayout sellLayout;
    private TextView accountText;

    //信用卖出方式
    private String[] sellTypeNames = new String[]{"担保卖出", "融券卖出"};

    //价格输入框是否已被填入
    private boolean priceChanged;

    private final PairHolder pair = new PairHolder();

    private LookFace theme = LookFace.BLACK;

    boolean protocolChecked = true;//协议是否勾选

    private int tradeType = 0;

    private String marketCode;
    private String marketType;
    private String holderAccount;
    private String availableVolume;

    private TradeRequest queryRequest = null;
    private TradeRequest entrustRequest = null;

    public boolean switchAccount(boolean all, String market, String account) {
        // When logged in, choosing "all" restarts login with the account cleared. Otherwise the
        // widget switches in place to the given account and market.
        if (TradeUtils.isLoggedIn()) {
            if (all) {
                TradeManager.getInstance().setClearAccount(true);
                Bundle bundle = new Bundle();
                bundle.putBoolean("clearaccount", true);
                bundle.putInt("type", TradeUtils.tradeType);
                TradeManager.getInstance().setLoginBundle(bundle);
                Intent intent = new Intent(this.context, TradeLogin.class);
                intent.putExtras(bundle);
                this.context.startActivity(intent);
            } else {
                changeToAccount(account, market);
            }
        } else if (all) {
            TradeUtils.logout();
            TradeManager.getInstance().setClearAccount(true);
            Bundle bundle2 = new Bundle();
            bundle2.putBoolean("clearaccount", true);
            TradeManager.getInstance().setLoginBundle(bundle2);
            TradeUtils.enterTrade(context, 0);
            return true;
        } else {
            Bundle bundle4 = new Bundle();
            bundle4.putString("account", account);
            bundle4.putInt("entrust_mode", Functions.toInt(market));
            TradeManager.getInstance().setLoginBundle(bundle4);
            TradeUtils.enterTrade(context, 0);
            return true;
        }
        return true;
    }

    private void requestWithAccountCheck(TradeSession.AccountChangeListener l, StockQuote quote) {
        // With session checking enabled, the account switch runs only after the session check
        // succeeds. On failure, the dialog is closed, options are reloaded and a re-login message
        // is shown.
        if (AppConfig.isSessionCheckEnabled()) {
            TradeSession.getInstance().checkSession(
                    new TradeSession.AccountCallback() {
                        @Override
                        public void onFailure() {
                            getChangingAccountDialog().cancel();
                            loadOptions();
                            showToast("切换账号失败，需要重新登陆。");
                        }

                        @Override
                        public void onSuccess() {
                            TradeSession.getInstance().changeAccount(l, quote);
                        }
                    },
                    false);
        } else {
            TradeSession.getInstance().changeAccount(l, quote);
        }
    }

    @Override
    public void onAccountChangeFailed(TradeSession.AccountChangeEvent e) {
        getChangingAccountDialog().cancel();
        loadOptions();
        showToast("切换账号失败，需要重新登陆。");
    }

    /**
     * Renders a scaled integer as a decimal string with num fractional digits; zero becomes "--"
     * and the sign is dropped because Math.abs is taken first. Example: value 12345 with num 2
     * gives "123.45".
     */
    public String formatPrice(int value, int num) {
        if (value == 0) {
            return "--";
        }
        String temp = String.valueOf(Math.abs(value));
        // Left-pads with zeros until there is at least one digit before the point, so value 5 with
        // num 2 becomes "005" and then "0.05". The loop uses <= rather than < for exactly this
        // reason.
        while (temp.length() <= num) {
            temp = "0" + temp;
        }
        if (num != 0) {
            temp = new StringBuilder(String.valueOf(temp.substring(0, temp.length() - num))).append(".").append(temp.substring(temp.length() - num)).toString();
        }
        // Repo-type stocks are reformatted to three decimals only when
        // TradeUtils.useThreeDecimals() allows it. This reads stockVo, so stockVo must be set
        // before any non-zero price is formatted.
        if ((Functions.isRepoType(stockVo.getType()) || Functions.isRepoStock(stockVo)) && TradeUtils.useThreeDecimals()) {
            return Functions.formatDecimal(temp, 3, new int[0]);
        }
        return temp;
    }

    private void showProtocolCheck(FrameLayout fl) {
        fl.setVisibility(View.VISIBLE);
        final View v = LayoutInflater.from(AppContext.getInstance().getCurrentActivity()).inflate(R.layout.protocol_check_item, null);
        fl.addView(v);
        // The clickable link exists only when the title contains both 《 and 》 and the content is
        // non-empty. Otherwise the inflated row stays empty, and protocolChecked keeps its current
        // value.
        if (!TextUtils.isEmpty(protocolTitle) && !TextUtils.isEmpty(protocolContent) && protocolTitle.contains("《") && protocolTitle.contains("》")) {
                // The prefix is prepended to the field itself, so calling this method twice
                // prepends it twice.
                protocolTitle = getResources().getString(R.string.kcbkzz_title_startpart) + protocolTitle;
                // The text runs from 《 up to, but not including, 》, so the dialog title keeps the
                // opening bracket and drops the closing one.
                final String quotationContent = protocolTitle.substring(protocolTitle.indexOf("《"), protocolTitle.indexOf("》"));

                SpannableString ss = new SpannableString(protocolTitle);
                int start = ss.toString().indexOf("《");
                // The end index is +1 so the clickable span covers the closing 》.
                int end = ss.toString().indexOf("》") + 1;
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (protocolIsUrl) {
                            Intent intent = new Intent(AppContext.getInstance().getCurrentActivity(), FullScreenDialogActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "1");
                            bundle.putString("nexturl", protocolContent);
                            // For this broker id, the viewer is told the content is GBK-encoded.
                            if (8635 == AppConfig.getFlag()) {
                                bundle.putString("encode_type", "GBK");
                            }
                            intent.putExtras(bundle);
                            AppContext.getInstance().getCurrentActivity().startActivity(intent);
                        } else {
                            Intent intent = new Intent(AppContext.getInstance().getCurrentActivity(), FullScreenDialogActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "0");
                            bundle.putString("title", quotationContent);
                            bundle.putString("content", protocolContent);
                            if (8635 == AppConfig.getFlag()) {
                                bundle.putString("encode_type", "GBK");
                            }
                            intent.putExtras(bundle);
                            AppContext.getInstance().getCurrentActivity().startActivity(intent);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.approriateness_blue));
                        ds.setUnderlineText(false);
                    }
                };
                ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextView hint = (TextView) v.findViewById(R.id.tv_hint);
                final ImageView check = (ImageView) v.findViewById(R.id.img_check);
                if (needProtocolCheck) {
                    // When confirmation is required, the agreement starts unchecked, and the user
                    // must tap the check image before protocolChecked becomes true again.
                    protocolChecked = false;
                    check.setVisibility(View.VISIBLE);
                    check.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (protocolChecked) {
                                protocolChecked = false;
                                check.setBackgroundResource(R.drawable.news_comment_cbox_normal);
                            } else {
                                protocolChecked = true;
                                check.setBackgroundResource(R.drawable.news_comment_cbox_checked);
                            }
                        }
                    });
                }
                hint.setText(ss);
                hint.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 提交委托请求。
     * 根据 entrustType（委托类型）构建对应的交易协议包（12650/11116/12134/12026/12526）。
     * 
     * 各委托类型与协议号对照：
     *   1(买)/2(卖)  → 协议 11116
     *   5(买)/6(卖)  → 协议 12134
     *   7(买)/8(卖)  → 协议 12026
     *   9(买)/10(卖) → 协议 12526
     *   isCreditTrade()为true时 → 协议 12650
     * 
     * @param packet 已构建好的数据包；为null时按委托类型新建
     * @param entrustFlag 非null时写入6225字段
     */
    public void submitEntrust(TradePacket packet, String entrustFlag) {
        // When a prebuilt packet is passed in, data aliases it. The later 6225 and broker-specific
        // writes then modify the caller's packet, not a copy.
        TradePacket data = packet;
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // Nothing is sent, and no toast is shown, until both holderAccount and marketType are
        // known.
        if (this.holderAccount != null && this.marketType != null) {
            if (packet == null) {
                // Every branch strips the first two characters of the stock code with
                // substring(2), so the code must be at least two characters long.
                if (entrustType == 1 || entrustType == 2) {// 买卖 11116
                    String side = "0";
                    if (entrustType == 1) {
                        side = "0";
                    } else {
                        side = "1";
                    }
                    data = TradeUtils.createPacket("11116");
                    data.setString("1026", side);
                    data.setString("1021", this.marketType);
                    data.setString("1019", this.holderAccount);
                    data.setString("1003", this.marketCode == null ? "0" : this.marketCode);
                    data.setString("1036", stockVo.getCode().substring(2));
                    data.setString("1041", priceInput.getText().toString());
                    data.setString("1029", "1");
                    data.setString("1040", volumeInput.getText().toString());
                    data.setString("1396", "1");
                    data.setString("1515", "0");
                } else if (entrustType == 5 || entrustType == 6) {//12134
                    String side2 = "0";
                    if (entrustType == 5) {
                        side2 = "0";
                    } else {
                        side2 = "1";
                    }
                    data = TradeUtils.createPacket("12134");
                    data.setString("1026", side2);
                    data.setString("1021", this.marketType);
                    data.setString("1019", this.holderAccount);
                    data.setString("1003", this.marketCode == null ? "0" : this.marketCode);
                    data.setString("1036", stockVo.getCode().substring(2));
                    data.setString("1041", priceInput.getText().toString());
                    data.setString("1029", "1");
                    data.setString("1040", volumeInput.getText().toString());
                    data.setString("1396", "1");
                    data.setString("1515", "0");
                } else if (entrustType == 7 || entrustType == 8) {//12026
                    String side3 = "0";
                    if (entrustType == 7) {
                        // This protocol uses "1" and "2" for the two sides in field 1026, where
                        // 11116 and 12134 use "0" and "1". Swapping them would reverse the order
                        // direction.
                        side3 = "1";
                    } else {
                        side3 = "2";
                    }
                    data = TradeUtils.createPacket("12026");
                    data.setString("1026", side3);
                    data.setString("1021", this.marketType);
                    data.setString("1019", this.holderAccount);
                    data.setString("1003", this.marketCode == null ? "0" : this.marketCode);
                    data.setString("1036", stockVo.getCode().substring(2));
                    data.setString("1041", priceInput.getText().toString());
                    data.setString("1040", volumeInput.getText().toString());
                    data.setString("1396", "1");
                    data.setString("1515", "0");
                } else if (entrustType == 9 || entrustType == 10) {//12526
                    String side4 = "0";
                    if (entrustType == 9) {
                        side4 = "81";
                    } else {
                        side4 = "82";
                    }
                    data = TradeUtils.createPacket("12526");
                    data.setString("1026", side4);
                    data.setString("1021", this.marketType);
                    data.setString("1019", this.holderAccount);
                    data.setString("1036", stockVo.getCode().substring(2));
                    data.setString("1041", priceInput.getText().toString());
                    data.setString("1040", volumeInput.getText().toString());
                    data.setString("1059", "");
                    data.setString("1347", "");
                    data.setString("2324", "");
                    data.setString("2325", "");
                    data.setString("1024", "");
                } else if (isCreditTrade()) {
                    // Any credit entrustType other than 12 is sent as "1" in field 1026; only 12
                    // is sent as "0".
                    String str = entrustType != 12 ? "1" : "0";
                    data = TradeUtils.createPacket("12650");
                    data.setString("1026", str);
                    data.setString("1021", this.marketType);
                    data.setString("1019", this.holderAccount);
                    data.setString("1036", stockVo.getCode().substring(2));
                    data.setString("1041", priceInput.getText().toString());
                    data.setString("1040", volumeInput.getText().toString());
                    data.setInt("6014", 2);
                    data.setString("6015", "1");
                    data.setInt("1396", 1);
                    data.setString("2315", "3");
                }
            } else {
                // A resubmitted packet has 1396 set to "0" and 1515 set to "1", where freshly
                // built 11116/12134 packets use "1" and "0".
                packet.setString("1396", "0");
                packet.setString("1515", "1");
            }
            if (entrustFlag != null) {
                data.setString("6225", entrustFlag);
            }
            // For this broker id, 1515 is always blanked. For a resubmitted packet, 1396 is read
            // back from the packet itself, which already holds "0" from the line above.
            if (AppConfig.getFlag() == 8677) {
                data.setString("1515", "");
                if (packet != null) {
                    data.setString("1396", packet.getValueOrDefault(0, "1396", ""));
                }
            }
            // The request carries the encrypted bytes of data, and the plain packet is kept as an
            // extra so the response handler can read it. This must follow all field writes,
            // because later writes are not in getData().
            TradeRequest request = new TradeRequest(new CryptoPacket[]{new CryptoPacket(data.getData())});
            this.entrustRequest = request;
            request.setExtraPacket(data);
            registRequestListener(this.entrustRequest);
            // The request is sent only when the session state is 5. Otherwise only the failure
            // toast is shown. The request has still been registered and stored in entrustRequest,
            // but it is never sent.
            if (TradeSession.getInstance().getState() == 5) {
                NetworkManager.getInstance().sendRequest(this.entrustRequest);
                // Inputs are cleared right after sending, so a second tap cannot resubmit the same
                // price and volume.
                resetInputs();
                showToast("委托请求提交中，请稍候……");
                return;
            }
            showToast("网络异常，委托未能正常发送。");
        }
    }

    /**
     * 把可用数量填入数量输入框。
     */
    @Override
    public void fillDefaultPrice() {
        // Despite its name, this method fills the volume input, not the price, from
        // availableVolume. Null or empty leaves the input untouched.
        if (!(availableVolume == null || availableVolume.equals(""))) {
            //逆回购、要约收购及卖出类委托直接填入，其余按整百取整
            if (isReverseRepo() || ((isTenderOffer() || isTenderOfferCancel()) && isTenderOfferCode())) {
                volumeInput.setText(availableVolume);
            } else if (entrustType == 2 || entrustType == 6 || entrustType == 10) {
                volumeInput.setText(availableVolume);
            } else if (!TextUtils.isEmpty(availableVolume) && !TextUtils.equals(availableVolume,"--")) {
                try {
                    // Buy-side volume is rounded down to a multiple of 100, so 1234 becomes 1200.
                    // A non-integer value such as "12.5" is only logged, and the input is left
                    // unchanged.
                    int ba = Integer.parseInt(availableVolume);
                    int round = ba / 100;
                    volumeInput.setText(round * 100 + "");
                } catch (Exception unused) {
                    LogUtil.error("StockBottomFastWidget", unused);
                }
            }
        }
    }

    /**
     * Volumes of 200 or less pass through unchanged. Larger volumes are divided by factor but
     * never drop below 200. Example: 1000 with factor 10 gives 200, not 100. A factor of 0 throws
     * for volumes above 200.
     */
    private int scaleVolume(int volume, int factor) {
        if (volume <= 200) {
            return volume;
        }
        int v = volume / factor;
        return v > 200 ? v : 200;
    }

    @Override
    public void onError(String s) {
        if (s != null) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle("提示信息");
            dialog.setContentText(s);
            dialog.setConfirmButton("确定", null);
            dialog.showDialog(AppContext.getInstance().getCurrentActivity());
        }
    }

    private EditText volumeInput;
    private void parseOrderInfo(TradePacket packet) {
        this.pair.second = packet.getValue(0, "1224");//每手股数
        lotSizeText.setVisibility(View.VISIBLE);
        quotaLayout.setVisibility(View.GONE);
        optionLayout.setVisibility(View.GONE);
        lotSizeText.setText("每手股数" + this.pair.second);
        // A missing 6068 is treated as market "2".
        String marketCode = packet.getValue(0, "6068") == null ? "2" : packet.getValue(0, "6068");
        // Entrust type 12 reads the opposite field from the other types: 6024 for market "2" and
        // 6025 otherwise. Other types read 6025 for "2" and 6024 otherwise.
        if (entrustType == 12) {
            if (marketCode.equals("2")) {
                this.pair.first = packet.getValue(0, "6024");
            } else {
                this.pair.first = packet.getValue(0, "6025");
            }
        } else if (marketCode.equals("2")) {
            this.pair.first = packet.getValue(0, "6025");
        } else {
            this.pair.first = packet.getValue(0, "6024");
        }
    }

    /**
     * Both arguments must be numeric strings; null or non-numeric input throws from the BigDecimal
     * constructor.
     */
    public BigDecimal sumDecimal(String x, String y) {
        return new BigDecimal(x).add(new BigDecimal(y));
    }

    @Override
    public void setInputPrice(String price) {
        // The placeholders "--" and "0" are ignored, so a missing quote never overwrites the price
        // or sets priceChanged. A null price throws.
        if (!price.equals("--") && !price.equals("0")) {
            this.priceChanged = true;
            priceInput.setText(price);
        }
    }

    @Override
    public void onBackground() {
        // A background timer tick is handed to uiHandler, so the resulting work runs on the
        // handler's thread rather than the timer's thread.
        this.uiHandler.sendEmptyMessage(0);
    }

    @Override
    public void setQuoteInfo(String name, String price, String productCode, String diff, int color) {
        this.nameText.setText(name);
        this.priceText.setText(price);
        this.priceText.setTextColor(color);
        this.changeText.setText(diff);
        this.changeText.setTextColor(color);
    }

    /** 切换黑白主题。 */
    public void applyTheme(LookFace look) {
        if (look != null) {
            this.theme = look;
            switch (look) {
                case WHITE:
                    if (this.bottomLayout != null) {
                        this.bottomLayout.setBackgroundResource(R.color.theme_white_stock_bottom_bg);
                    }
                    if (this.dpIndexWidget != null) {
                        this.dpIndexWidget.changeLookFace(LookFace.WHITE);
                    }
                    // The color returned here is discarded; only the background, the index widget
                    // and the calls below change anything.
                    this.context.getResources().getColor(R.color.theme_white_stock_name);
                    applyThemeColors();
                    updateSelfSelectButton();
                    return;
                case BLACK:
                    if (this.bottomLayout != null) {
                        this.bottomLayout.setBackgroundResource(R.color.theme_black_stock_bottom_bg);
                    }
                    if (this.dpIndexWidget != null) {
                        this.dpIndexWidget.changeLookFace(LookFace.BLACK);
                    }
                    this.context.getResources().getColor(R.color.theme_black_stock_name);
                    applyThemeColors();
                    updateSelfSelectButton();
                    return;
                default:
                    break;
            }
        }
    }

    private TradeRequest statusRequest;

    /** 发送 22010 委托状态查询请求。
     * @param operate 写入1026字段的操作方式
     * @param packet 提供1864、1800字段的数据包，并随请求保存
     */
    private void queryEntrustStatus(String operate, TradePacket packet) {
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        TradePacket data = TradeUtils.createPacket("22010");
        data.setString("1026", operate);
        // The 1864 and 1800 fields are copied from packet, with empty strings when absent. The
        // packet itself is kept as the request's extra, so a response can be matched back to the
        // original order.
        data.setString("1864", packet.getValueOrDefault(0, "1864", ""));
        data.setString("1800", packet.getValueOrDefault(0, "1800", ""));
        data.setString("9006", "");
        data.setString("2315", "0");
        this.statusRequest = new TradeRequest(new CryptoPacket[]{new CryptoPacket(data.getData())});
        registRequestListener(this.statusRequest);
        this.statusRequest.setExtraPacket(packet);
        if (TradeSession.getInstance().getState() == 5) {
            NetworkManager.getInstance().sendRequest(this.statusRequest);
        } else {
            // When the session state is not 5, the request is registered but reported straight to
            // netException instead of being sent.
            netException(this.statusRequest, null);
        }
    }

    public void onRequestTimeout(NetRequest request) {
        // Only the status query gets a timeout dialog. It cannot be cancelled, because the order
        // may have reached the server despite the timeout.
        if (request == this.statusRequest) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle("提示");
            dialog.setContentText("请求超时，请查看委托查询，确认是否成功提交 。");
            dialog.setConfirmButton("确定", null);
            dialog.setCancelable(false);
            dialog.showDialog(AppContext.getInstance().getCurrentActivity());
        }
    }

}

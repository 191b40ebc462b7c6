/*
 * Shows a list of pending trade orders for one numeric category and lets the user cancel one,
 * optionally followed by a jump to a trade screen. readArguments supplies category, title, trade
 * type and bond type, and the category then chooses the sort field, the display mode, the query
 * packet fields (finishRequest), the date range (createConfig) and the tap behaviour
 * (onAdapterReady). Tapping a row opens a confirm dialog from showCancelDialog or
 * showConfirmDialog, and confirming calls sendCancelRequest, which builds a category-specific
 * cancel packet and keeps the request in a field. handleResponse matches the reply against that
 * field, shows the result and reloads the list. For the dialog's second button it then navigates,
 * using order values that the button stored in fields before sending.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import com.android.dazhihui.trade.config.TradeConstants;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.TradeRequest;
import com.android.dazhihui.network.protocol.TradeResponse2;
import com.android.dazhihui.trade.protocol.CryptoPacket;
import com.android.dazhihui.trade.protocol.DataRow;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.delegate.adapter.QueryListAdapter;
import com.android.dazhihui.ui.delegate.model.screen.TradeQueryScreen;
import com.android.dazhihui.ui.delegate.screen.bank.BankInfoHolder;
import com.android.dazhihui.ui.delegate.screen.bank.TransferMenuNew;
import com.android.dazhihui.ui.delegate.screen.ggt.GgtEntrust;
import com.android.dazhihui.ui.delegate.screen.nationaldebt.NationalDebtMain;
import com.android.dazhihui.ui.delegate.screen.structuredfund.StructuredFundCommonActivity;
import com.android.dazhihui.ui.delegate.screen.threetrade.ThreeTradeFragmentActivity;
import com.android.dazhihui.ui.model.DialogModel;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.TableLayoutGroup;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.DataUtils;
import com.android.dazhihui.util.Functions;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Uses the base query screen for fetching and listing rows; each override here branches on
 * category, title or app flags to adjust that shared flow.
 */
public class CancelOrderScreen extends TradeQueryScreen {
    /**
     * Flag taken from the row when a dialog is built ("0" or "1" add a second button) and read
     * again in handleResponse, so opening another dialog before the reply arrives replaces it.
     */
    private String bsFlag;
    /**
     * entrustNo, exchangeType, holderCode and stockCode are copied from the row by the second
     * dialog button before the cancel is sent; handleResponse hands them to navigateToSell or
     * navigateToBuy.
     */
    private String entrustNo;
    private String exchangeType;
    private String holderCode;
    private int newBondType;
    /**
     * Most recent cancel request. handleResponse compares replies with it by identity, and its tag
     * holds the Boolean delegate flag given to sendCancelRequest.
     */
    private TradeRequest request;
    private String stockCode;
    private String title;
    /**
     * Compared against field 6013 of each result packet row in filterRows.
     */
    private String filterValue;
    /**
     * finishRequest sends it for 11134 and 11140, and for 11136/11142 under flag 8639;
     * readArguments overwrites it whenever arguments are present.
     */
    private String tradeType = "2";

    /**
     * Adds a footer with a fixed tip text only for app flag 8661 and category 11150; other
     * combinations leave the bottom view as it is.
     */
    private void showFeeTip() {
        if (AppConfig.getFlag() == 8661 && this.category == 11150) {
            LinearLayout mFooter = (LinearLayout) this.layoutInflater.inflate(R.layout.zjls_tip_layout, (ViewGroup) null);
            setBottomView(mFooter);
            TextView tip_tv = (TextView) mFooter.findViewById(R.id.tip_tv);
            tip_tv.setText("“手续费”=“佣金”+“交易所规费”，客户实际支付的手续费以“佣金”+“交易所规费”之和为准");
        }
    }

    @Override
    public void readArguments() {
        // When the bundle lacks a key, the fallbacks are: category 0, title empty, tradeType "2"
        // (the int 2 turned into text), newBondType 0.
        Bundle args = getArguments();
        if (args != null) {
            this.category = args.getInt("category", 0);
            this.filterValue = args.getString("filter");
            this.title = args.getString("title", "");
            // finishRequest writes this with setString, so the int argument is stored as text; an
            // argument of 3 becomes "3".
            this.tradeType = String.valueOf(args.getInt("1026", 2));
            this.newBondType = args.getInt("new_bond_type");
        }
    }

    @Override
    public void initColumns() {
        // The fee tip footer is set after the base columns are built.
        super.initColumns();
        showFeeTip();
    }

    @Override
    public void onSetup() {
        // Picks the sort field by category; unlisted categories keep the base sortField.
        // onAdapterReady uses the same field as extra key for 11134, 11140, 22192 and 22194.
        int i = this.category;
        if (i == 11140 || i == 22066 || i == 22194) {
            this.sortField = "1046";
        } else if (i == 11134 || i == 22064 || i == 22192) {
            this.sortField = "1039";
        }
    }

    @Override
    public void onSetupViews() {
        // Sets one display-mode flag: option mode for the first group, special mode for 11150 and
        // 11152, no flag for 12886, and future mode for every other category, including unknown
        // ones.
        int i = this.category;
        if (i == 12912 || i == 12914 || i == 12918 || i == 12920 || i == 11140 || i == 11134 || i == 11142 || i == 11136 || i == 12344 || i == 12346) {
            this.isOptionMode = true;
        } else if (i == 11150 || i == 11152) {
            this.isSpecialMode = true;
        } else if (i == 11150 || i == 12886) {
        } else {
            this.isFutureMode = true;
        }
    }

    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
        // The base class processes every reply first; the code below acts only on the reply to
        // this.request.
        super.handleResponse(request, response);
        final CryptoPacket cryptoPacket = ((TradeResponse2) response).getTradePack();
        // Replies to list queries or to an earlier cancel request fail this identity check and
        // show nothing here.
        if (request == this.request) {
            final TradePacket in = TradePacket.parse(cryptoPacket.getPayload());
            // True when the cancel was started by the second dialog button, which calls
            // sendCancelRequest with delegate true.
            final boolean resend = ((Boolean) this.request.getTag()).booleanValue();
            if (in.isOk()) {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle(getResources().getString(R.string.warn));
                // Shows the text of field 1208 in row 0, or a fixed notice when that field is
                // empty.
                dialog.setContentText(TextUtils.isEmpty(in.getString(0, "1208")) ? "撤单已报！" : in.getString(0, "1208"));
                dialog.setConfirmButton(getResources().getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        // Uses the bsFlag and order fields stored when the button was pressed: "0"
                        // leads to navigateToSell and "1" to navigateToBuy. Any other flag, or a
                        // plain cancel, just closes the dialog.
                        if (resend && !TextUtils.isEmpty(CancelOrderScreen.this.bsFlag)) {
                            if (CancelOrderScreen.this.bsFlag.equals("0")) {
                                CancelOrderScreen cancelOrderScreen = CancelOrderScreen.this;
                                cancelOrderScreen.navigateToSell(cancelOrderScreen.entrustNo, CancelOrderScreen.this.stockCode, CancelOrderScreen.this.holderCode, CancelOrderScreen.this.exchangeType);
                                return;
                            } else if (CancelOrderScreen.this.bsFlag.equals("1")) {
                                CancelOrderScreen cancelOrderScreen2 = CancelOrderScreen.this;
                                cancelOrderScreen2.navigateToBuy(cancelOrderScreen2.entrustNo, CancelOrderScreen.this.stockCode, CancelOrderScreen.this.holderCode, CancelOrderScreen.this.exchangeType);
                                return;
                            } else {
                                return;
                            }
                        }
                        return;
                    }
                });
                // The dialog cannot be dismissed by back or outside taps, so leaving it goes
                // through the confirm listener, which is where the follow-up navigation starts.
                dialog.setCancelable(false);
                dialog.showIn(getActivity());
                // Reloads the list as soon as the dialog is shown, without waiting for the button,
                // so the cancelled order's new state appears.
                refreshData();
                return;
            }
            // On failure only the packet message is shown; there is no refresh and no navigation.
            showMessage(in.getMessage());
        }
    }

    @Override
    public int mapCategory(int containerId) {
        // Maps short category codes: 2 and 3 become 22064, 4 becomes 22066, 1 becomes 11132 and
        // 4097 becomes 22192. Any other category returns containerId unchanged.
        int i = this.category;
        if (i != 2 && i != 3) {
            if (i == 4) {
                return 22066;
            }
            if (i == 1) {
                return 11132;
            }
            if (i == 4097) {
                return 22192;
            }
            super.mapCategory(containerId);
            return containerId;
        }
        return 22064;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view mode is read again on each resume so a mode changed elsewhere is applied;
        // onScreenSelected treats 11124 specially.
        this.viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
        onScreenSelected(this.viewMode);
    }

    @Override
    public void show() {
        super.show();
        // Without contentContainer the screen's views are not built yet, so both the refresh and the
        // view-mode update are skipped.
        if (this.contentContainer == null) {
            return;
        }
        // Reloads on every show, then applies the current view mode the same way onResume does.
        refreshData();
        this.viewMode = com.android.dazhihui.AppConfig.getInstance().getViewMode();
        onScreenSelected(this.viewMode);
    }

    @Override
    public TradePacket finishRequest(TradePacket inPacket) {
        // Adds category-specific fields to the outgoing list query packet, changing it in place
        // and returning it. Categories 1 to 4 are handled before the switch, and unmatched codes
        // leave the packet untouched.
        int i = this.category;
        if (i == 1) {
            inPacket.setString("1036", "");
            inPacket.setString("1026", "4");
        } else if (i == 2) {
            inPacket.setString("1036", "");
            inPacket.setString("1214", "1");
            inPacket.setString("1026", "2");
            // Start and end date fields get the same getDate(0) value, so the query covers a
            // single day.
            inPacket.setString("1022", TradeUtils.getDate(0));
            inPacket.setString("1023", TradeUtils.getDate(0));
            // putSpecialFlag may add field 1021, based on the special_flag extra.
            putSpecialFlag(inPacket);
        } else if (i == 3) {
            inPacket.setString("1036", "");
            inPacket.setString("1026", "2");
            putSpecialFlag(inPacket);
        } else if (i == 4) {
            inPacket.setString("1036", "");
            inPacket.setString("1026", "2");
            // Category 4 differs from 3 only by the int field 1217 set to 1.
            inPacket.setInt("1217", 1);
            putSpecialFlag(inPacket);
        } else {
            switch (i) {
                case 4097:
                    // The bond type from the arguments goes into field 1738; 22192, 22194, 22196
                    // and 22198 send it as well.
                    inPacket.setInt("1738", this.newBondType);
                    inPacket.setString("1036", "");
                    inPacket.setString("1026", "0");
                    inPacket.setInt("1214", 1);
                    break;
                case 11124:
                    // Both date fields are set only when defaultState is not "1". This matches
                    // createConfig, which uses offsets 0..0 in that case and -6..0 otherwise.
                    if (!BankInfoHolder.defaultState.equals("1")) {
                        inPacket.setString("1022", TradeUtils.getCurrentDate());
                        inPacket.setString("1023", TradeUtils.getCurrentDate());
                    }
                    if (getActivity() instanceof TransferMenuNew) {
                        TransferMenuNew transferMenuNew = (TransferMenuNew) getActivity();
                        // The spinner position must be below the length of both arrays. If either
                        // array is null or too short, no account fields are added.
                        if (transferMenuNew.accountTypes != null && transferMenuNew.accountNumbers != null && this.bankSpinner.getSelectedItemPosition() < transferMenuNew.accountTypes.length && this.bankSpinner.getSelectedItemPosition() < transferMenuNew.accountNumbers.length) {
                            int accountType = transferMenuNew.accountTypes[this.bankSpinner.getSelectedItemPosition()];
                            inPacket.setString("1186", transferMenuNew.accountNumbers[this.bankSpinner.getSelectedItemPosition()]);
                            inPacket.setInt("1028", accountType);
                        }
                    }
                    break;
                case 11132:
                    inPacket.setString("1036", "");
                    inPacket.setString("1026", "");
                    break;
                case 11134:
                    inPacket.setString("1036", "");
                    // Sends "2" unless the "1026" argument said otherwise.
                    inPacket.setString("1026", this.tradeType);
                    inPacket.setString("1206", "");
                    inPacket.setString("1277", "");
                    break;
                case 11136:
                case 11142:
                    // Only flag 8639 adds the trade type; under other flags 11136 and 11142 add
                    // nothing.
                    if (AppConfig.getFlag() == 8639) {
                        inPacket.setString("1026", this.tradeType);
                    }
                    break;
                case 11140:
                    inPacket.setString("1036", "");
                    inPacket.setString("1026", this.tradeType);
                    inPacket.setInt("1217", 1);
                    inPacket.setString("1206", "");
                    inPacket.setString("1277", "");
                    break;
                case 11150:
                    // Flag 8647 sends field 1028 empty; every other flag sends "0".
                    if (AppConfig.getFlag() == 8647) {
                        inPacket.setString("1028", "");
                        break;
                    }
                    inPacket.setString("1028", "0");
                    break;
                case 11152:
                    // Field 1028 is set to "9" only when TradeConstants.tag is not "1".
                    // createConfig branches on the same tag for 11152.
                    if (!TradeConstants.tag.equals("1")) {
                        inPacket.setString("1028", "9");
                    }
                    break;
                case 11164:
                    inPacket.setString("1028", "0");
                    break;
                case 12344:
                    inPacket.setString("1206", "");
                    inPacket.setString("1277", "");
                    // title must be non-null here; field 1214 "1" is added only when it equals the
                    // HZ_CD string.
                    if (this.title.equals(getResources().getString(R.string.HZ_CD))) {
                        inPacket.setString("1214", "1");
                    }
                    break;
                case 12692:
                    // Special brokers get numeric zeros in 1206 and 1277 plus 2315 "2"; for others
                    // the packet is unchanged.
                    if (AppConfig.isSpecialBroker()) {
                        inPacket.setInt("1206", 0);
                        inPacket.setInt("1277", 0);
                        inPacket.setString("2315", "2");
                    }
                    break;
                case 12886:
                    inPacket.setInt("2315", 0);
                    break;
                case 12912:
                    inPacket.setString("1972", "");
                    // 1214 is "1" for the two titles to which createConfig gives rangeType 3, and
                    // "0" for any other title.
                    if (!this.title.equals("分级基金撤单") && !this.title.equals(getResources().getString(R.string.HZ_CD))) {
                        inPacket.setString("1214", "0");
                        break;
                    }
                    inPacket.setString("1214", "1");
                    break;
                case 22064:
                    inPacket.setString("1036", "");
                    inPacket.setString("1026", "2");
                    inPacket.setString("1022", TradeUtils.getDate(0));
                    inPacket.setString("1023", TradeUtils.getDate(0));
                    inPacket.setString("1206", "");
                    inPacket.setString("1277", "");
                    // Shares 1036, 1026 "2", both date fields and the special flag with category
                    // 2, but also sends empty 1206/1277 and omits 1214.
                    putSpecialFlag(inPacket);
                    break;
                case 22066:
                    inPacket.setString("1036", "");
                    inPacket.setString("1026", "2");
                    // Same as 22064 plus the int field 1217 set to 1, matching how category 4
                    // extends 3.
                    inPacket.setInt("1217", 1);
                    inPacket.setString("1022", TradeUtils.getDate(0));
                    inPacket.setString("1023", TradeUtils.getDate(0));
                    inPacket.setString("1206", "");
                    inPacket.setString("1277", "");
                    putSpecialFlag(inPacket);
                    break;
                case 22192:
                    inPacket.setInt("1738", this.newBondType);
                    inPacket.setString("1026", "0");
                    inPacket.setString("1206", "");
                    inPacket.setString("1277", "");
                    // 22192 differs from 22194 only by the int field 1214 set to 0.
                    inPacket.setInt("1214", 0);
                    break;
                case 22194:
                    inPacket.setInt("1738", this.newBondType);
                    inPacket.setString("1026", "0");
                    inPacket.setString("1206", "");
                    inPacket.setString("1277", "");
                    break;
                case 22196:
                case 22198:
                    inPacket.setInt("1738", this.newBondType);
                    inPacket.setString("1026", "0");
                    break;
                default:
                    break;
            }
        }
        return inPacket;
    }

    /**
     * Reads special_flag from the host activity's intent extras, or from the fragment arguments
     * when the intent has no extras, defaulting to 2. It maps 2 to "3" and 3 to "2" in field 1021.
     * Any other value, a missing bundle or a null intent leaves the packet unchanged; for example,
     * a bundle without the key gives 2, so 1021 becomes "3". The fragment must be attached,
     * because getActivity() is dereferenced.
     */
    public TradePacket putSpecialFlag(TradePacket in1) {
        String str;
        if (getActivity().getIntent() != null) {
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle == null) {
                bundle = getArguments();
            }
            if (bundle != null) {
                int specialFlag = bundle.getInt("special_flag", 2);
                if (specialFlag == 2) {
                    str = "3";
                } else if (specialFlag == 3) {
                    str = "2";
                } else {
                    str = null;
                }
                if (str != null) {
                    in1.setString("1021", str);
                }
            }
        }
        return in1;
    }

    /**
     * Lists each header with the row's formatted value for the matching field, reading headers and
     * fields pairwise, so headers needs at least fields.length entries. The confirm button cancels
     * with no follow-up. A second button is added only for newBondType 1 with a row flag of "0" or
     * "1".
     */
    private void showCancelDialog(final DataRow row, String[] headers, String[] fields) {
        final Hashtable<String, String> values = row.getValues();
        DialogModel model = DialogModel.create();
        for (int j = 0; j < fields.length; j++) {
            // A field missing from the row shows as an empty string and is not passed to
            // formatValue.
            String value = values.get(fields[j]) == null ? "" : TradeUtils.formatValue(fields[j], values.get(fields[j]));
            model.add(headers[j] + ":", value);
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.confirmcancel));
        dialog.setListData(model.getTableList());
        dialog.setContentText(getString(R.string.ifwantcancel));
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                CancelOrderScreen.this.sendCancelRequest(values, false);
            }
        });
        // bsFlag is stored now, when the dialog is built; handleResponse reads it once the reply
        // arrives.
        boolean canBuy = this.newBondType == 1;
        this.bsFlag = row.getBsFlag();
        if (!TextUtils.isEmpty(this.bsFlag) && canBuy) {
            if (this.bsFlag.equals("0")) {
                dialog.setConfirm2Button(getString(R.string.cancelandbuy), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        Hashtable<String, String> values2 = row.getValues();
                        // The order number comes from field 1036, or from field 1090 when 1036 is
                        // empty.
                        CancelOrderScreen.this.entrustNo = Functions.nonNull(values2.get("1036"));
                        if (TextUtils.isEmpty(CancelOrderScreen.this.entrustNo)) {
                            CancelOrderScreen.this.entrustNo = Functions.nonNull(values2.get("1090"));
                        }
                        CancelOrderScreen.this.stockCode = Functions.nonNull(values2.get("1041"));
                        CancelOrderScreen.this.holderCode = Functions.nonNull(values2.get("1021"));
                        CancelOrderScreen.this.exchangeType = Functions.nonNull(values2.get("1019"));
                        // The fields above must be filled before sending, because the reply's
                        // confirm listener reads them; true tags the request for follow-up
                        // navigation.
                        CancelOrderScreen.this.sendCancelRequest(values2, true);
                    }
                });
            } else if (this.bsFlag.equals("1")) {
                // Same as the branch above except for the button label; handleResponse later picks
                // the target screen from bsFlag.
                dialog.setConfirm2Button(getString(R.string.cancelandsell), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        Hashtable<String, String> values2 = row.getValues();
                        CancelOrderScreen.this.entrustNo = Functions.nonNull(values2.get("1036"));
                        if (TextUtils.isEmpty(CancelOrderScreen.this.entrustNo)) {
                            CancelOrderScreen.this.entrustNo = Functions.nonNull(values2.get("1090"));
                        }
                        CancelOrderScreen.this.stockCode = Functions.nonNull(values2.get("1041"));
                        CancelOrderScreen.this.holderCode = Functions.nonNull(values2.get("1021"));
                        CancelOrderScreen.this.exchangeType = Functions.nonNull(values2.get("1019"));
                        CancelOrderScreen.this.sendCancelRequest(values2, true);
                    }
                });
            }
        }
        dialog.setCancelButton(getString(R.string.cancel), null);
        // The title colour is set only in this dialog; showConfirmDialog keeps the default.
        dialog.setTitleColor(getActivity().getResources().getColor(R.color.dialog_blue));
        dialog.showIn(getActivity());
    }

    @Override
    public void onAdapterReady(QueryListAdapter adapter) {
        super.onAdapterReady(adapter);
        // Rows are coloured in every category; the branches below choose the query type and tap
        // behaviour.
        adapter.setColorEnabled(true);
        int i = this.category;
        // 11150 and 12916 use query type 2 with no tap handler. 11132, 1, 2 and 4097 use type 3
        // and open showCancelDialog on tap. The rest are sorted out inside.
        if (i != 11150 && i != 12916) {
            if (i != 11132 && i != 1 && i != 2 && i != 4097) {
                // The titled 12912 case is tested before the generic 12912 group, so it gets type
                // 5 and a tap-to-cancel handler instead of type 4.
                if (this.title.equals("分级基金撤单") && this.category == 12912) {
                    adapter.setQueryType(5);
                    adapter.setOnItemClickListener(new QueryListAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(DataRow row, String[] headers, String[] fields) {
                            CancelOrderScreen.this.showCancelDialog(row, headers, fields);
                        }
                    });
                    return;
                }
                int i2 = this.category;
                // In this group 12344 and 12346 use type 0 and the other four use type 4.
                if (i2 == 12912 || i2 == 12914 || i2 == 12918 || i2 == 12920 || i2 == 12344 || i2 == 12346) {
                    if (i2 == 12344 || i2 == 12346) {
                        adapter.setQueryType(0);
                    } else {
                        adapter.setQueryType(4);
                    }
                    // Only 12344 with the HZ_CD title gets an action icon. Its click opens
                    // showOrderDetailDialog, and the return skips the extra key below.
                    if (this.title.equals(getResources().getString(R.string.HZ_CD)) && this.category == 12344) {
                        adapter.setIconResId(R.drawable.fund_chedan);
                        adapter.setOnActionClickListener(new QueryListAdapter.ActionClickListener() {
                            @Override
                            public void onActionClick(DataRow row, String[] headers, String[] fields) {
                                CancelOrderScreen.this.showOrderDetailDialog(row, headers, fields);
                            }
                        });
                        return;
                    }
                    adapter.setColorEnabled(true);
                    int i3 = this.category;
                    // The extra key is 1039 for 12912, 12914 and 12344, and 1038 for 12918, 12920
                    // and 12346.
                    if (i3 == 12912 || i3 == 12914 || i3 == 12344) {
                        adapter.setExtraKey("1039");
                        return;
                    } else {
                        adapter.setExtraKey("1038");
                        return;
                    }
                } else if (i2 == 11152) {
                    adapter.setQueryType(2);
                    return;
                } else if (i2 == 11124) {
                    adapter.setQueryType(12);
                    return;
                } else if (i2 == 11134 || i2 == 11140 || i2 == 22192 || i2 == 22194) {
                    adapter.setQueryType(0);
                    adapter.setColorEnabled(true);
                    if (this.category == 11134 || this.category == 22192) {
                        adapter.setExtraKey("1039");
                        return;
                    } else {
                        adapter.setExtraKey("1046");
                        return;
                    }
                } else {
                    // Other categories keep the base adapter settings, apart from the colouring
                    // set above.
                    return;
                }
            }
            adapter.setQueryType(3);
            adapter.setOnItemClickListener(new QueryListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(DataRow row, String[] headers, String[] fields) {
                    CancelOrderScreen.this.showCancelDialog(row, headers, fields);
                }
            });
            return;
        }
        adapter.setQueryType(2);
    }

    /**
     * The caller passes entrustNo, stockCode, holderCode and exchangeType in that order, and the
     * market type is derived from the third (holderCode). For most markets a
     * StructuredFundCommonActivity or TradeCommonStock host gets its stockCode and account set and
     * switches to tab 1 in place; otherwise a new screen starts with type 1 and the code and
     * account extras.
     */
    private void navigateToBuy(String data, String data2, String data3, String data4) {
        Bundle bundle = new Bundle();
        Resources r = getActivity().getResources();
        // Market types 2 to 5 and the default branch share the same host handling; 9/10, 17 and 21
        // have their own targets.
        switch (Functions.getMarketType(data3)) {
            case 2:
            case 3:
            case 4:
            case 5:
                if (getActivity() instanceof StructuredFundCommonActivity) {
                    ((StructuredFundCommonActivity) getActivity()).stockCode = data;
                    ((StructuredFundCommonActivity) getActivity()).account = data4;
                    ((StructuredFundCommonActivity) getActivity()).switchTab(1);
                    return;
                } else if (getActivity() instanceof TradeCommonStock) {
                    ((TradeCommonStock) getActivity()).stockCode = data;
                    ((TradeCommonStock) getActivity()).account = data4;
                    ((TradeCommonStock) getActivity()).switchTab(1);
                    return;
                } else {
                    bundle.putInt("type", 1);
                    bundle.putString("scode", data);
                    bundle.putString("saccount", data4);
                    startScreen(TradeCommonStock.class, bundle);
                    return;
                }
            case 9:
            case 10:
                // A TradeCommonStock host switches tab directly; any other host opens the
                // three-board trade screen below.
                if (AppConfig.isSupportNewThreeBan() && getActivity() instanceof TradeCommonStock) {
                    ((TradeCommonStock) getActivity()).stockCode = data;
                    ((TradeCommonStock) getActivity()).switchTab(1);
                    return;
                } else if (!AppConfig.isSupportNewThreeBan()) {
                    // When isSupportNewThreeBan is false, a notice is shown and nothing opens.
                    showMessage("现有交易功能暂不支持新三板交易");
                    return;
                } else {
                    if (AppConfig.isSupportNewThreeBan()) {
                        bundle.putInt("screenId", 1);
                        bundle.putInt("id_Mark", 22032);
                        bundle.putInt("mark_type", 9);
                        bundle.putString("name_Mark", r.getString(R.string.ThreeTradeMenu_XJMC));
                        bundle.putString("scode", data);
                        bundle.putString("saccount", data4);
                        startScreen(ThreeTradeFragmentActivity.class, bundle);
                        return;
                    }
                    bundle.putInt("screenId", 1);
                    bundle.putInt("id_Mark", 11146);
                    bundle.putInt("mark_type", 2);
                    bundle.putString("scode", data);
                    bundle.putString("saccount", data4);
                    bundle.putString("name_Mark", r.getString(R.string.ThreeTradeMenu_XJMC));
                    startScreen(ThreeTradeFragmentActivity.class, bundle);
                    return;
                }
            case 17:
                // Market 17 opens GgtEntrust with sh_sz_type 0 and market 21 with sh_sz_type 1;
                // each is gated by its own support flag and shows a notice when that flag is off.
                if (!AppConfig.isSupportTradeGgt()) {
                    showMessage("现有交易功能暂不支持沪港通交易");
                    return;
                }
                bundle.putString("codes", data);
                bundle.putString("saccount", data4);
                bundle.putInt("type", 1);
                bundle.putInt("sh_sz_type", 0);
                startScreen(GgtEntrust.class, bundle);
                return;
            case 21:
                if (!AppConfig.isSupportTradeSgt()) {
                    showMessage("现有交易功能暂不支持深港通交易");
                    return;
                }
                bundle.putString("codes", data);
                bundle.putString("saccount", data4);
                bundle.putInt("type", 1);
                bundle.putInt("sh_sz_type", 1);
                startScreen(GgtEntrust.class, bundle);
                return;
            default:
                if (getActivity() instanceof StructuredFundCommonActivity) {
                    ((StructuredFundCommonActivity) getActivity()).stockCode = data;
                    ((StructuredFundCommonActivity) getActivity()).account = data4;
                    ((StructuredFundCommonActivity) getActivity()).switchTab(1);
                    return;
                } else if (getActivity() instanceof TradeCommonStock) {
                    ((TradeCommonStock) getActivity()).stockCode = data;
                    ((TradeCommonStock) getActivity()).account = data4;
                    ((TradeCommonStock) getActivity()).switchTab(1);
                    return;
                } else {
                    bundle.putInt("type", 1);
                    bundle.putString("scode", data);
                    bundle.putString("saccount", data4);
                    startScreen(TradeCommonStock.class, bundle);
                    return;
                }
        }
    }

    @Override
    public TradeQueryScreen.QueryConfig createConfig(TradeQueryScreen.QueryConfig config) {
        // Sets the range type and day offsets of the list query by category; unknown categories
        // leave config as given. For example, category 3 gives rangeType 16 with offsets -6 to 0.
        int i = this.category;
        switch (i) {
            case 1:
            case 2:
            case 4097:
            case 11132:
                config.rangeType = 3;
                break;
            case 3:
            case 4:
            case 11136:
            case 11142:
            case 11148:
            case 11150:
            case 11164:
            case 12024:
            case 12346:
            case 12916:
            case 12918:
            case 12920:
            case 22196:
            case 22198:
                config.rangeType = 16;
                config.startOffset = -6;
                config.endOffset = 0;
                break;
            case 11124:
                // 11124 uses a zero-width range (0..0) when defaultState is not "1", which matches
                // finishRequest setting both date fields in that case.
                config.rangeType = 18;
                if (!BankInfoHolder.defaultState.equals("1")) {
                    config.startOffset = 0;
                    config.endOffset = 0;
                } else {
                    config.startOffset = -6;
                    config.endOffset = 0;
                }
                break;
            case 11134:
            case 11140:
            case 12344:
            case 12410:
            case 12692:
            case 12886:
            case 12912:
            case 12914:
            case 22064:
            case 22066:
            case 22192:
            case 22194:
                // Either of the two titles switches these categories from rangeType 2 to 3, the
                // type used for 1, 2, 4097 and 11132; title must be non-null.
                if (!this.title.equals("分级基金撤单") && !this.title.equals(getResources().getString(R.string.HZ_CD))) {
                    config.rangeType = 2;
                } else {
                    config.rangeType = 3;
                }
                break;
            case 11152:
                // Tag "1" selects rangeType 17, otherwise 16; the offsets are -6..0 either way.
                if (TradeConstants.tag.equals("1")) {
                    config.rangeType = 17;
                } else {
                    config.rangeType = 16;
                }
                config.startOffset = -6;
                config.endOffset = 0;
                break;
            default:
                break;
        }
        // Under flag 8661 the range labels become three choices paired with offsets -6, -15 and
        // -30, whatever the category.
        if (AppConfig.getFlag() == 8661) {
            setRangeLabels("近一周", "近半月", "近一月", -6, -15, -30);
        }
        return config;
    }

    /**
     * Builds the cancel packet for the current category from the row values and stores it as
     * this.request, tagged with delegate. It then registers the listener and sends it; delegate
     * true makes handleResponse offer navigation afterwards. Returns without doing anything when
     * not logged in.
     */
    public void sendCancelRequest(Hashtable<String, String> values, boolean delegate) {
        String v;
        String v5;
        String v4;
        String v1;
        String v6;
        String v3;
        String v7;
        if (!TradeUtils.isLoggedIn()) {
            return;
        }
        // out stays null for any category without a branch below, and then nothing is sent.
        // Only categories 2, 1, 11132, titled 12912, titled 12344 and 4097
        // can cancel.
        TradePacket out = null;
        String code = "";
        int i = this.category;
        // Category 2 cancels by field 1800 alone, using packet 22068.
        if (2 == i) {
            out = TradeUtils.createPacket("22068");
            out.setString("1800", Functions.nonNull(values.get("1800")));
        } else if (i == 11132 || i == 1) {
            String stockCode = Functions.nonNull(values.get("1036"));
            String stockName = Functions.nonNull(values.get("1037"));
            String buySellFlag = Functions.nonNull(values.get("1026"));
            String contractNo = Functions.nonNull(values.get("1042"));
            String shareholderCode = Functions.nonNull(values.get("1019"));
            String value1003 = Functions.nonNull(values.get("1003"));
            String value1800 = Functions.nonNull(values.get("1800"));
            out = TradeUtils.createPacket("11114");
            out.setString("1212", "1");
            out.setString("1036", stockCode);
            out.setString("1037", stockName);
            out.setString("1026", buySellFlag);
            out.setString("1042", contractNo);
            out.setString("1019", shareholderCode);
            out.setString("1003", value1003);
            out.setString("1800", value1800);
        } else if (this.title.equals("分级基金撤单") && this.category == 12912) {
            String holderCode2 = Functions.nonNull(values.get("1042"));
            String contractNo = Functions.nonNull(values.get("1800"));
            out = TradeUtils.createPacket("12910");
            out.setString("1042", holderCode2);
            out.setString("1800", contractNo);
            out.setString("2315", "0");
        } else if (this.title.equals(getResources().getString(R.string.HZ_CD)) && this.category == 12344) {
            // Each field absent from the row is sent as an empty string; for 1800 this happens
            // through code, which starts empty.
            if (values.get("1036") == null) {
                v4 = "";
            } else {
                v4 = values.get("1036");
            }
            if (values.get("1042") == null) {
                v5 = "";
            } else {
                v5 = values.get("1042");
            }
            if (values.get("1019") == null) {
                v6 = "";
            } else {
                v6 = values.get("1019");
            }
            if (values.get("1021") == null) {
                v7 = "";
            } else {
                v7 = values.get("1021");
            }
            if (values.get("1800") != null) {
                code = values.get("1800");
            }
            out = TradeUtils.createPacket("12348");
            if (v4 == null) {
                v1 = "";
            } else {
                v1 = v4;
            }
            out.setString("1036", v1);
            if (v5 == null) {
                v3 = "";
            } else {
                v3 = v5;
            }
            out.setString("1042", v3);
            if (v6 == null) {
                v = "";
            } else {
                v = v6;
            }
            out.setString("1019", v);
            if (v7 == null) {
                v7 = "";
            }
            out.setString("1021", v7);
            out.setString("1800", code);
        } else if (this.category == 4097) {
            String newBondType2 = Functions.nonNull(values.get("1800"));
            out = TradeUtils.createPacket("22182");
            out.setString("1800", newBondType2);
            out.setString("2315", "0");
        }
        if (out == null) {
            return;
        }
        // The packet is wrapped in one CryptoPacket, and the tag tells handleResponse whether to
        // navigate after success.
        this.request = new TradeRequest(new CryptoPacket[]{new CryptoPacket(out.getBytes())});
        this.request.setTag(Boolean.valueOf(delegate));
        // this.request is replaced before registering and sending, so a reply to an earlier cancel
        // no longer matches in handleResponse.
        registRequestListener(this.request);
        sendRequest(this.request, true);
    }

    @Override
    public void onDetailRow(TableLayoutGroup.TableRow2 row, int index, String[] headers, String[] fields) {
        // Categories 1, 2, 4097 and 11132 reach showDetailDialog at the end; 4097 and 11132 get
        // there by breaking out of the switch. The listed group uses showDetailPopup, and 12344
        // and 12912 depend on the title. Any other category shows nothing beyond the base
        // handling.
        super.onDetailRow(row, index, headers, fields);
        int i = this.category;
        if (i != 1 && i != 2) {
            switch (i) {
                case 4097:
                case 11132:
                    break;
                case 11134:
                case 11136:
                case 11140:
                case 11142:
                case 11150:
                case 11152:
                case 11164:
                case 12346:
                case 12914:
                case 12918:
                case 12920:
                case 22196:
                case 22198:
                    showDetailPopup(row, index, headers, fields);
                    return;
                case 12344:
                    if (this.title.equals(getResources().getString(R.string.HZ_CD))) {
                        showDetailDialog(index, headers, fields);
                        return;
                    }
                    showDetailPopup(row, index, headers, fields);
                    return;
                case 12912:
                    if (!this.title.equals("分级基金撤单") && !this.title.equals(getResources().getString(R.string.HZ_CD))) {
                        showDetailPopup(row, index, headers, fields);
                        return;
                    }
                    showDetailDialog(index, headers, fields);
                    return;
                default:
                    return;
            }
        }
        showDetailDialog(index, headers, fields);
    }

    private void showDetailDialog(int position, String[] headers, String[] fields) {
        // Looks up the row by list position, lists each header with its formatted value, and opens
        // the cancel dialog for it.
        Hashtable<String, String> values = getRowData(position);
        DialogModel model = DialogModel.create();
        for (int j = 0; j < fields.length; j++) {
            String value = values.get(fields[j]) == null ? "" : TradeUtils.formatValue(fields[j], values.get(fields[j]));
            model.add(headers[j] + ":", value);
        }
        showConfirmDialog(model.getTableList(), values);
    }

    private void showOrderDetailDialog(DataRow row, String[] headers, String[] fields) {
        // Like showDetailDialog, but takes the values from the DataRow given by the action click
        // instead of a list position.
        Hashtable<String, String> values = row.getValues();
        DialogModel model = DialogModel.create();
        for (int j = 0; j < fields.length; j++) {
            String value = values.get(fields[j]) == null ? "" : TradeUtils.formatValue(fields[j], values.get(fields[j]));
            model.add(headers[j] + ":", value);
        }
        showConfirmDialog(model.getTableList(), values);
    }

    /**
     * Cancel confirmation used by the detail and action paths; its confirm button cancels with no
     * follow-up.
     */
    private void showConfirmDialog(ArrayList<String[]> model, final Hashtable<String, String> values) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.ifwantcancel));
        dialog.setListData(model);
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                CancelOrderScreen.this.sendCancelRequest(values, false);
            }
        });
        boolean canBuy = this.newBondType == 1;
        // The second button needs newBondType 1 and is withheld for a NationalDebtMain host under
        // flag 8627. bsFlag is taken from field 1026 only when this condition holds, so otherwise
        // it keeps its previous value.
        if ((!(getActivity() instanceof NationalDebtMain) || AppConfig.getFlag() != 8627) && canBuy) {
            this.bsFlag = values.get("1026");
            if (!TextUtils.isEmpty(this.bsFlag)) {
                if (this.bsFlag.equals("0")) {
                    dialog.setConfirm2Button(getString(R.string.cancelandbuy), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            // Here the order number is read only from 1036, with no fallback to
                            // 1090 as in showCancelDialog.
                            CancelOrderScreen.this.entrustNo = Functions.nonNull((String) values.get("1036"));
                            CancelOrderScreen.this.stockCode = Functions.nonNull((String) values.get("1041"));
                            CancelOrderScreen.this.holderCode = Functions.nonNull((String) values.get("1021"));
                            CancelOrderScreen.this.exchangeType = Functions.nonNull((String) values.get("1019"));
                            CancelOrderScreen.this.sendCancelRequest(values, true);
                        }
                    });
                } else if (this.bsFlag.equals("1")) {
                    dialog.setConfirm2Button(getString(R.string.cancelandsell), new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onListener() {
                            CancelOrderScreen.this.entrustNo = Functions.nonNull((String) values.get("1036"));
                            CancelOrderScreen.this.stockCode = Functions.nonNull((String) values.get("1041"));
                            CancelOrderScreen.this.holderCode = Functions.nonNull((String) values.get("1021"));
                            CancelOrderScreen.this.exchangeType = Functions.nonNull((String) values.get("1019"));
                            CancelOrderScreen.this.sendCancelRequest(values, true);
                        }
                    });
                }
            }
        }
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.showIn(getActivity());
    }

    /**
     * Mirrors navigateToBuy with tab and type 0. In the default market branch it also passes the
     * second argument as a price, through the host's price field or the sprice extra; the 2 to 5
     * branch does not.
     */
    private void navigateToSell(String data, String data2, String data3, String data4) {
        Bundle bundle = new Bundle();
        Resources r = getActivity().getResources();
        switch (Functions.getMarketType(data3)) {
            case 2:
            case 3:
            case 4:
            case 5:
                if (getActivity() instanceof StructuredFundCommonActivity) {
                    ((StructuredFundCommonActivity) getActivity()).stockCode = data;
                    ((StructuredFundCommonActivity) getActivity()).account = data4;
                    ((StructuredFundCommonActivity) getActivity()).switchTab(0);
                    return;
                } else if (getActivity() instanceof TradeCommonStock) {
                    ((TradeCommonStock) getActivity()).stockCode = data;
                    ((TradeCommonStock) getActivity()).account = data4;
                    ((TradeCommonStock) getActivity()).switchTab(0);
                    return;
                } else {
                    bundle.putInt("type", 0);
                    bundle.putString("scode", data);
                    bundle.putString("saccount", data4);
                    startScreen(TradeCommonStock.class, bundle);
                    return;
                }
            // When the host is not TradeCommonStock and the feature is on, market 9/10 opens
            // ThreeTradeFragmentActivity on screen 0 with id_Mark 22032.
            case 9:
            case 10:
                if (AppConfig.isSupportNewThreeBan() && getActivity() instanceof TradeCommonStock) {
                    ((TradeCommonStock) getActivity()).stockCode = data;
                    ((TradeCommonStock) getActivity()).switchTab(0);
                    return;
                } else if (!AppConfig.isSupportNewThreeBan()) {
                    showMessage("现有交易功能暂不支持新三板交易");
                    return;
                } else {
                    bundle.putInt("screenId", 0);
                    bundle.putInt("id_Mark", 22032);
                    bundle.putInt("mark_type", 9);
                    bundle.putString("name_Mark", r.getString(R.string.ThreeTradeMenu_XJMR));
                    bundle.putString("scode", data);
                    bundle.putString("saccount", data4);
                    startScreen(ThreeTradeFragmentActivity.class, bundle);
                    return;
                }
            case 17:
                if (!AppConfig.isSupportTradeGgt()) {
                    showMessage("现有交易功能暂不支持沪港通交易");
                    return;
                }
                bundle.putString("codes", data);
                bundle.putString("saccount", data4);
                bundle.putInt("type", 0);
                bundle.putInt("sh_sz_type", 0);
                startScreen(GgtEntrust.class, bundle);
                return;
            case 21:
                if (!AppConfig.isSupportTradeSgt()) {
                    showMessage("现有交易功能暂不支持深港通交易");
                    return;
                }
                bundle.putString("codes", data);
                bundle.putString("saccount", data4);
                bundle.putInt("type", 0);
                bundle.putInt("sh_sz_type", 1);
                startScreen(GgtEntrust.class, bundle);
                return;
            default:
                if (getActivity() instanceof StructuredFundCommonActivity) {
                    ((StructuredFundCommonActivity) getActivity()).stockCode = data;
                    ((StructuredFundCommonActivity) getActivity()).account = data4;
                    ((StructuredFundCommonActivity) getActivity()).price = data2;
                    ((StructuredFundCommonActivity) getActivity()).switchTab(0);
                    return;
                } else if (getActivity() instanceof TradeCommonStock) {
                    ((TradeCommonStock) getActivity()).stockCode = data;
                    ((TradeCommonStock) getActivity()).account = data4;
                    ((TradeCommonStock) getActivity()).price = data2;
                    ((TradeCommonStock) getActivity()).switchTab(0);
                    return;
                } else {
                    bundle.putInt("type", 0);
                    bundle.putString("sprice", data2);
                    bundle.putString("scode", data);
                    bundle.putString("saccount", data4);
                    startScreen(TradeCommonStock.class, bundle);
                    return;
                }
        }
    }

    @Override
    public List<TableLayoutGroup.TableRow2> filterRows(List<TableLayoutGroup.TableRow2> rows, TradePacket outPacket) {
        // Applies only to special brokers on 12692. It keeps the displayed rows whose index
        // matches a packet row with field 6013 equal to filterValue, which assumes rows and packet
        // rows share the same order. For example, 6013 values A, B, A with filterValue A keep rows
        // 0 and 2.
        if (AppConfig.isSpecialBroker() && this.category == 12692) {
            List<TableLayoutGroup.TableRow2> rowsFilter = new ArrayList<>();
            ArrayList<Integer> indexs = new ArrayList<>();
            for (int i = 0; i < outPacket.getRowCount(); i++) {
                if (this.filterValue.equals(outPacket.getString(i, "6013"))) {
                    indexs.add(Integer.valueOf(i));
                }
            }
            // With no match, the container shows the no-record background and an empty list is
            // returned.
            if (indexs.isEmpty()) {
                this.contentContainer.setBackgroundResource(R.drawable.norecord);
                return rowsFilter;
            }
            // Row i2 is kept when its index appears in indexs; each index is added once, so no row
            // is kept twice.
            for (int i2 = 0; i2 < rows.size(); i2++) {
                for (int j = 0; j < indexs.size(); j++) {
                    if (indexs.get(j).intValue() == i2) {
                        rowsFilter.add(rows.get(i2));
                    }
                }
            }
            return rowsFilter;
        }
        return rows;
    }

    @Override
    public void onScreenSelected(ViewMode viewMode) {
        // 11124 hides the list container and shows the bottom container, skipping the base
        // view-mode handling.
        if (this.category == 11124) {
            ViewGroup viewGroup = this.contentContainer;
            if (viewGroup != null) {
                viewGroup.setVisibility(View.GONE);
            }
            ViewGroup linearLayout = this.bottomContainer;
            if (linearLayout != null) {
                linearLayout.setVisibility(View.VISIBLE);
                return;
            }
            return;
        }
        super.onScreenSelected(viewMode);
    }

    @Override
    public void refreshIfNeeded() {
        super.refreshIfNeeded();
        // 12912 reloads after every base check, whether or not the base already refreshed.
        if (this.category == 12912) {
            refreshData();
        }
    }
}

/*
 * Acts on the "type" extra and always ends by finishing itself. The timeout and full types show a
 * dialog; the fund types start a screen and finish at once; any other value finishes immediately.
 * showTip wraps ConfirmDialog so that both confirming and dismissing end the activity. Missing
 * extras count as an empty bundle and take the default branch.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;

import com.android.dazhihui.ui.delegate.screen.TradeLogin;
import com.android.dazhihui.ui.delegate.screen.fund.RiskEvaluationNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundOpenFormNew;
import com.android.dazhihui.ui.delegate.screen.fundnew.FundOpenMain;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;

/**
 * 提示页：按 extras 的 "type" 给出提示或转到对应页面，然后关闭自己。
 * 5：交易登录超时（gottradelogin 为 true 时确认后转交易登录）；6：基金开户（directopen 时直接开
 * fundcompanycode/fundcompanyname 的户，否则先选基金公司）；32：自选股已满；300：基金风险测评。
 */
public class TipActivity extends BaseActivity {
    public static final int TYPE_TRADE_TIMEOUT = 5;
    public static final int TYPE_FUND_OPEN = 6;
    public static final int TYPE_SELF_STOCK_FULL = 32;
    public static final int TYPE_FUND_RISK_TEST = 300;

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // An empty bundle reads as type -1 and takes the default branch, which finishes.
            extras = new Bundle();
        }
        switch (extras.getInt("type", -1)) {
            case TYPE_TRADE_TIMEOUT:
                // The flag is read before the dialog opens. On confirm the login screen starts
                // only when the flag is set, and the activity finishes either way.
                final boolean toLogin = extras.getBoolean("gottradelogin", false);
                showTip("交易登录已超时，请重新登录。", new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        if (toLogin) {
                            startScreen(TradeLogin.class);
                        }
                        finish();
                    }
                });
                break;
            case TYPE_FUND_OPEN:
                Bundle args = new Bundle();
                // "str6225" is passed through in both branches and defaults to "".
                args.putString("str6225", extras.getString("str6225", ""));
                if (extras.getBoolean("directopen", false)) {
                    args.putString("cid", extras.getString("fundcompanycode", ""));
                    args.putString("cname", extras.getString("fundcompanyname", ""));
                    startScreen(FundOpenFormNew.class, args);
                } else {
                    // "xjb" is passed only on the path that picks a fund company first.
                    args.putBoolean("xjb", extras.getBoolean("xjb", false));
                    startScreen(FundOpenMain.class, args);
                }
                finish();
                break;
            case TYPE_SELF_STOCK_FULL:
                // Passes null, so confirming only finishes this activity.
                showTip("自选股已达上限（100只），请先删除部分自选股再添加。", null);
                break;
            case TYPE_FUND_RISK_TEST:
                Bundle risk = new Bundle();
                // The risk screen always gets the fixed type 2.
                risk.putInt("type", 2);
                startScreen(RiskEvaluationNew.class, risk);
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    /** 提示框；确认后执行 onConfirm（为 null 时只关闭本页）。 */
    private void showTip(String message, final ConfirmDialog.ConfirmListener onConfirm) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle("提示");
        dialog.setContentText(message);
        // Confirm runs the caller's action, which must finish the activity itself as the timeout
        // action does. Without an action, confirm finishes the activity directly.
        dialog.setConfirmButton("确定", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                if (onConfirm != null) {
                    onConfirm.onListener();
                } else {
                    finish();
                }
            }
        });
        dialog.setDismissListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // Skips finish when a confirm action has already finished the activity.
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        dialog.showIn(this);
    }
}

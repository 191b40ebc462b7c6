/*
 * Base activity for trade screens that routes requests and prompts. sendTradeRequest registers the
 * listener and then sends, optionally behind the loading dialog. Every prompt helper ends in the
 * seven-argument promptTrade, which builds a ConfirmDialog only while isStateEnable is true. Query
 * rows are kept in a TradeRows, saved per packet at a start index and read back by index.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;

import java.util.Hashtable;

/**
 * 交易页面的基类：发送请求时可显示加载框，回调到达时关闭；统一的交易提示框；
 * 保存查询结果的行（按序号取回）。
 */
public class DelegateBaseActivity extends BaseActivity {
    protected Context mContext;
    private final TradeRows rows = new TradeRows();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that it is already set for anything the base onCreate
        // calls.
        mContext = this;
        super.onCreate(savedInstanceState);
    }

    /** 发送请求；showLoading 为 true 时先显示加载框。 */
    public void sendRequest(NetRequest request, boolean showLoading) {
        // The loading dialog is skipped when the activity's state is not enabled, but the request
        // is sent either way.
        if (showLoading && isStateEnable()) {
            getLoadingDialog().show();
        }
        sendRequest(request);
    }

    /** 交易请求：登记回调后发送。 */
    public void sendTradeRequest(NetRequest request, boolean showLoading) {
        // The listener is registered before sending so that a quick reply still has somewhere to
        // go.
        registRequestListener(request);
        sendRequest(request, showLoading);
    }

    /** 菜单项被选中，index 为菜单序号。 */
    public void onOptionMenuSelect(int index) {
    }

    /** 交易提示：标题"提示"，一个确定键。 */
    public void promptTrade(String msg) {
        promptTrade(getString(R.string.warn), msg, getString(R.string.confirm), null, null, null, null);
    }

    /**
     * 交易提示框。按钮文字为空的不显示；dismiss 在对话框被取消（返回键、点外面）时调用。
     */
    public void promptTrade(String title, String msg, String confirm, String cancel,
                            ConfirmDialog.ConfirmListener confirmListener,
                            ConfirmDialog.ConfirmListener cancelListener,
                            ConfirmDialog.ConfirmListener dismissListener) {
        // While the state is disabled the message is dropped without being shown.
        if (!isStateEnable()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog();
        // An empty title leaves the dialog's default title; an empty cancel text gives a dialog
        // with only the confirm button.
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.setContentText(msg);
        if (!TextUtils.isEmpty(confirm)) {
            dialog.setConfirmButton(confirm, confirmListener);
        }
        if (!TextUtils.isEmpty(cancel)) {
            dialog.setCancelButton(cancel, cancelListener);
        }
        if (dismissListener != null) {
            dialog.setDismissListener(dismissListener);
        }
        dialog.showIn(this);
    }

    /** 提示框；finishOnConfirm 为 true 时确定后关闭本页。 */
    public void showMessage(String msg, boolean finishOnConfirm) {
        // With finishOnConfirm false the confirm listener is null, and confirming just closes the
        // dialog.
        promptTrade(getString(R.string.warn), msg, getString(R.string.confirm), null,
                finishOnConfirm ? new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        finish();
                    }
                } : null, null, null);
    }

    /** 提示框，确定后调用 listener。 */
    public void showMessageDialog(String msg, ConfirmDialog.ConfirmListener listener) {
        promptTrade(getString(R.string.warn), msg, getString(R.string.confirm), null, listener, null, null);
    }

    /** 网络出错的提示：1 超时，其他为网络异常。 */
    public void promptNetError(int type) {
        // Only type 1 gives the timeout text; every other value gives the connection message.
        promptTrade(type == 1 ? "请求超时，请稍后再试。" : "网络连接异常，请稍后再试。");
    }

    /** 保存查询结果 packet 的各行，第 0 行存在 start 处。 */
    public void saveRowData(TradePacket packet, int start) {
        // Rows go into TradeRows with the packet's first row at index start, and getRowData reads
        // them back by that index.
        rows.save(packet, start);
    }

    /** 第 index 行（字段号到值）；没有时为 null。 */
    public Hashtable<String, String> getRowData(int index) {
        return rows.get(index);
    }
}

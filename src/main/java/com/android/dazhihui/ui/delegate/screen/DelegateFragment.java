/*
 * Base tab for trade screens. An optional presenter is detached in onDestroy, and arguments are
 * read once in onCreate through readArguments. showMessage, displayDialog, promptTrade(msg),
 * promptNetError and showResultDialog all end in the seven-argument promptTrade, which builds a
 * ConfirmDialog on the host activity. The loading dialog is shown only when the host is a
 * BaseActivity in an enabled state. Query rows are stored in a TradeRows and read back by index.
 */
package com.android.dazhihui.ui.delegate.screen;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.mvp.presenter.BasePresenter;
import com.android.dazhihui.mvp.view.BaseView;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.ScreenFragment;
import com.android.dazhihui.ui.screen.ViewMode;
import com.android.dazhihui.ui.widget.ConfirmDialog;

import java.util.Hashtable;

/**
 * 交易页签的基类：可带一个 presenter；发送请求时可显示宿主页的加载框；
 * 交易提示框；保存查询结果的行（按序号取回）。
 */
public class DelegateFragment<P extends BasePresenter> extends ScreenFragment implements BaseView {
    protected P presenter;
    /**
     * Read once when the fragment is constructed; later changes to the app setting are not picked
     * up here.
     */
    protected ViewMode viewMode = AppConfig.getInstance().getViewMode();
    private final TradeRows rows = new TradeRows();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so subclasses read their arguments once per creation.
        readArguments();
    }

    /** 页面销毁时解除 presenter，迟到的回复不再回到本页。 */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Detached after super.onDestroy, and only when a subclass has set a presenter.
            presenter.detach();
        }
    }

    /** 读取 getArguments() 里的参数（onCreate 时调用）。 */
    public void readArguments() {
    }

    /** 输入框的内容改变。 */
    public void onTextChanged2(CharSequence s) {
    }

    /** 本页在容器里被切到（true）或切走（false）。 */
    public void onFragmentChanged(boolean selected) {
    }

    public void refreshData() {
    }

    /** 发送请求；showLoading 为 true 时先显示宿主页的加载框。 */
    public void sendRequest(NetRequest request, boolean showLoading) {
        // The host must be a BaseActivity whose state is enabled before the loading dialog shows.
        // The request is sent in every case.
        if (showLoading && getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isStateEnable()) {
            getLoadingDialog().show();
        }
        sendRequest(request);
    }

    /** 提示框：标题"提示"，一个确定键。 */
    public void showMessage(String msg) {
        promptTrade(getString(R.string.warn), msg, getString(R.string.confirm), null, null, null, null);
    }

    public void showMessage(int msgResId) {
        showMessage(getString(msgResId));
    }

    /** 提示框，同 {@link #showMessage(String)}。 */
    public void displayDialog(String msg) {
        showMessage(msg);
    }

    /** 显示宿主页的加载框。 */
    public void showLoading() {
        if (getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isStateEnable()) {
            getLoadingDialog().show();
        }
    }

    public void hideLoading() {
        // Dismissing is not gated on the host's state, only on its type.
        if (getActivity() instanceof BaseActivity) {
            getLoadingDialog().dismiss();
        }
    }

    /** 交易提示：同 {@link #showMessage(String)}。 */
    public void promptTrade(String msg) {
        showMessage(msg);
    }

    /**
     * 交易提示框。按钮文字为空的不显示；dismiss 在对话框被取消（返回键、点外面）时调用。
     */
    public void promptTrade(String title, String msg, String confirm, String cancel,
                            ConfirmDialog.ConfirmListener confirmListener,
                            ConfirmDialog.ConfirmListener cancelListener,
                            ConfirmDialog.ConfirmListener dismissListener) {
        // Unlike the activity version, this checks that the host exists and is not finishing
        // rather than isStateEnable.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog();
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
        dialog.showIn(getActivity());
    }

    /** 操作结果；success 为 true 时确定后关闭宿主页。 */
    public void showResultDialog(String msg, boolean success) {
        // When success is true, confirming finishes the host activity. When it is false,
        // confirming just closes the dialog.
        promptTrade(getString(R.string.warn), msg, getString(R.string.confirm), null,
                success ? new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onListener() {
                        // The host is checked again because the fragment may have been detached by
                        // the time the button is tapped.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                } : null, null, null);
    }

    /** 网络出错的提示：1 超时，其他为网络异常。 */
    public void promptNetError(int type) {
        showMessage(type == 1 ? "请求超时，请稍后再试。" : "网络连接异常，请稍后再试。");
    }

    /** 保存查询结果 packet 的各行，第 0 行存在 start 处。 */
    public void saveRowData(TradePacket packet, int start) {
        rows.save(packet, start);
    }

    /** 保存一页行（字段号到值），第 0 行存在 start 处。 */
    protected void saveRowData(Hashtable<String, String>[] page, int start) {
        // Same storage as the packet version, for rows that are already split into field maps.
        rows.save(page, start);
    }

    /** 第 index 行（字段号到值）；没有时为 null。 */
    public Hashtable<String, String> getRowData(int index) {
        return rows.get(index);
    }

    /** 请求超时时子类的钩子。 */
    public void onRequestTimeout() {
    }

    /** 页面的加载状态：1 为加载失败，提示用户重新加载（onReload）。 */
    public void showState(int state) {
        // Only state 1 shows anything; every other value is ignored, as is a missing or finishing
        // host.
        if (state != 1 || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setContentText("加载失败");
        dialog.setConfirmButton("重新加载", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                // Reload runs only on confirm; cancel has no listener and just closes the dialog.
                onReload();
            }
        });
        dialog.setCancelButton("取消", null);
        dialog.showIn(getActivity());
    }

    /** 重新加载页面数据的钩子。 */
    public void onReload() {
    }

    /** 页面回到前台且没有数据时重新加载的钩子。 */
    public void refreshIfEmpty() {
    }
}

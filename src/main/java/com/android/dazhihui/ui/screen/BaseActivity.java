/*
 * Ties each screen's lifecycle to shared services. It registers itself with AppContext as the
 * current activity on create and on resume. It starts the RequestAdapter's periodic requests on
 * resume and stops them on pause, then releases the adapter and closes loading dialogs on destroy.
 * The stateEnable flag is set on create and resume and cleared when state is saved or the screen
 * is destroyed; it decides whether message and push dialogs may appear. Permission results go to
 * an optional PermissionRequester, and most of the remaining methods are empty hooks or delegates.
 */
package com.android.dazhihui.ui.screen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.push.AppContext;
import com.android.dazhihui.ui.model.IRequestAdapterListener;
import com.android.dazhihui.ui.model.RequestAdapter;
import com.android.dazhihui.ui.screen.dialog.DialogItem;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.ui.widget.CustomProgressDialog;
import com.android.dazhihui.util.PermissionRequester;

/**
 * 所有页面的基类：onCreate 里调用 {@link #init(Bundle)} 与 {@link #changeLookFace(LookFace)}；
 * 请求经 {@link RequestAdapter} 发出，回调交给 handleResponse / handleTimeout / netException，
 * 到达时关闭加载框；界面风格在 onResume 时与全局设置同步。
 */
public abstract class BaseActivity extends AppCompatActivity implements ResponseListener, IRequestAdapterListener {
    protected LookFace mLookFace;
    protected PermissionRequester permissionUtil;
    private Dialog loadingDialog;
    private Dialog dzhLoadingDialog;
    private boolean stateEnable;

    /**
     * Each callback closes loading before delegating, so a loading dialog that a subclass handler
     * opens is not closed right afterwards.
     */
    protected RequestAdapter requestAdapter = new RequestAdapter() {
        @Override
        public void handleResponseEx(NetRequest request, NetResponse response) {
            dismissLoading();
            BaseActivity.this.handleResponse(request, response);
        }

        @Override
        public void handleTimeoutEx(NetRequest request) {
            dismissLoading();
            BaseActivity.this.handleTimeout(request);
        }

        @Override
        public void netExceptionEx(NetRequest request, Exception exception) {
            dismissLoading();
            BaseActivity.this.netException(request, exception);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set again in onResume because onSaveInstanceState clears it.
        stateEnable = true;
        AppContext.getInstance().setCurrentActivity(this);
        mLookFace = AppConfig.getInstance().getLookFace();
        init(savedInstanceState);
    }

    /** The look is applied once the screen's own onCreate has built its views. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        changeLookFace(mLookFace);
    }

    /** 子类在这里设置布局与控件。 */
    protected void init(Bundle savedInstanceState) {
    }

    /** 界面风格改变；子类刷新自己的颜色。 */
    protected void changeLookFace(LookFace lookFace) {
        // Overrides must call super, or mLookFace keeps its old value and setLookFace calls
        // changeLookFace again on every resume.
        mLookFace = lookFace;
    }

    /** 全局风格与本页不同时切换到全局风格。 */
    public void setLookFace() {
        LookFace face = AppConfig.getInstance().getLookFace();
        // A null global look leaves the page unchanged, and an equal one skips redrawing.
        if (face != null && face != mLookFace) {
            changeLookFace(face);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        stateEnable = true;
        AppContext.getInstance().setCurrentActivity(this);
        setLookFace();
        requestAdapter.startAutoRequestPeriod();
        if (permissionUtil != null) {
            permissionUtil.onResume();
        }
    }

    @Override
    protected void onPause() {
        // Periodic requests stop here and restart in onResume, so they run only while the screen
        // is in the foreground.
        requestAdapter.stop();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared so showMessage and showPushDialog do nothing once state has been saved.
        stateEnable = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        stateEnable = false;
        // destory is the final release, unlike stop in onPause; any loading dialog still showing
        // is closed as the window goes away.
        requestAdapter.destory();
        dismissLoading();
        super.onDestroy();
    }

    /** 页面仍可显示对话框（未保存状态、未结束）。 */
    public boolean isStateEnable() {
        return stateEnable && !isFinishing();
    }

    /**
     * Empty defaults for subclasses to override; requestAdapter calls these after closing the
     * loading dialog.
     */
    @Override
    public void handleResponse(NetRequest request, NetResponse response) {
    }

    @Override
    public void handleTimeout(NetRequest request) {
    }

    @Override
    public void netException(NetRequest request, Exception exception) {
    }

    @Override
    public void sendRequest(NetRequest request) {
        // This and the next four methods forward to requestAdapter, whose periodic requests follow
        // this screen's resume and pause.
        requestAdapter.sendRequest(request);
    }

    @Override
    public void registRequestListener(NetRequest request) {
        requestAdapter.registRequestListener(request);
    }

    @Override
    public void removeRequest(NetRequest request) {
        requestAdapter.removeRequest(request);
    }

    @Override
    public void setAutoRequest(NetRequest request) {
        requestAdapter.setAutoRequest(request);
    }

    @Override
    public void setAutoRequestPeriod(long period) {
        requestAdapter.setAutoRequestPeriod(period);
    }

    public Dialog getLoadingDialog() {
        // Created on first use and kept, so later calls return the same dialog that dismissLoading
        // closes.
        if (loadingDialog == null) {
            loadingDialog = CustomProgressDialog.newInstance(this, CustomProgressDialog.ProgressStyle.COMMON);
        }
        return loadingDialog;
    }

    public Dialog getDzhLoadingDialog() {
        if (dzhLoadingDialog == null) {
            dzhLoadingDialog = CustomProgressDialog.newInstance(this, CustomProgressDialog.ProgressStyle.DZH_STYLE);
        }
        return dzhLoadingDialog;
    }

    /**
     * Closes whichever of the two loading dialogs is showing; one never created or already hidden
     * is left alone.
     */
    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (dzhLoadingDialog != null && dzhLoadingDialog.isShowing()) {
            dzhLoadingDialog.dismiss();
        }
    }

    public void showShortToast(String msg) {
        // A null or empty message shows nothing.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** 提示框：标题"提示"，一个确定键。 */
    public void showMessage(String msg) {
        // The confirm button gets no listener of its own.
        if (!isStateEnable()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(getString(R.string.warn));
        dialog.setContentText(msg);
        dialog.setConfirmButton(getString(R.string.confirm), null);
        dialog.showIn(this);
    }

    /** 推送消息框：确定键执行 positiveListener，取消键执行 negativeListener。 */
    public void showPushDialog(final DialogItem item) {
        if (item == null || !isStateEnable()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(item.title);
        dialog.setContentText(item.message);
        // The window's decor view is the View the item's listeners receive as the clicked view.
        final View anchor = getWindow().getDecorView();
        dialog.setConfirmButton(getString(R.string.confirm), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                if (item.positiveListener != null) {
                    item.positiveListener.onClick(anchor);
                }
            }
        });
        dialog.setCancelButton(getString(R.string.cancel), new ConfirmDialog.ConfirmListener() {
            @Override
            public void onListener() {
                if (item.negativeListener != null) {
                    item.negativeListener.onClick(anchor);
                }
            }
        });
        dialog.showIn(this);
    }

    /**
     * Every startScreen and startActivity(Class...) variant ends in startScreen(Class, Bundle).
     */
    public void startScreen(Class<?> cls) {
        startScreen(cls, null);
    }

    /** The menus' name for {@link #startScreen(Class, Bundle)}. */
    public void startActivity(Class<?> cls) {
        startScreen(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        startScreen(cls, bundle);
    }

    /** 打开 cls 页面，bundle 作为 extras（可为 null）。 */
    public void startScreen(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public PermissionRequester getPermissionUtil() {
        return permissionUtil;
    }

    public void setPermissionUtil(PermissionRequester permissionUtil) {
        this.permissionUtil = permissionUtil;
    }

    /**
     * super runs first; the result then goes to permissionUtil when one has been set.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionUtil != null) {
            permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** 子类的钩子：权限申请结果、会话恢复、关闭、标题栏主题、营业部回退、登录提示。 */
    public void onGranted(boolean justAcquired, int requestCode) {
    }

    public void onDenied(java.util.List<String> deniedPermissions) {
    }

    public void onSessionRestore(boolean pushLogin) {
    }

    protected void onFinish() {
    }

    protected void onResumeHeader(com.android.dazhihui.ui.screen.PageTheme theme) {
    }

    public void applyHeaderTheme() {
    }

    public void onRegionFallback() {
    }

    public void showTipToast(int toastType) {
    }
}

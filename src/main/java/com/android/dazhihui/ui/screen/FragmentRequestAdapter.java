/*
 * Forwards the three outcomes of a registered request (reply, timeout and network exception) to
 * the fragment's matching handler. The host's loading dialog is closed before each handler runs,
 * so the dialog is already gone when the fragment reacts.
 */
package com.android.dazhihui.ui.screen;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.ui.model.RequestAdapter;

/**
 * 把登记请求的回调交给所属的 fragment，先关闭宿主页的加载框。
 */
class FragmentRequestAdapter extends RequestAdapter {
    private final BaseFragment fragment;

    FragmentRequestAdapter(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleResponseEx(NetRequest request, NetResponse response) {
        dismissLoading();
        fragment.handleResponse(request, response);
    }

    @Override
    public void handleTimeoutEx(NetRequest request) {
        dismissLoading();
        fragment.handleTimeout(request);
    }

    @Override
    public void netExceptionEx(NetRequest request, Exception exception) {
        dismissLoading();
        fragment.netException(request, exception);
    }

    private void dismissLoading() {
        // Only a BaseActivity host has a loading dialog to close; a detached fragment with no
        // activity, or any other host type, is skipped.
        if (fragment.getActivity() instanceof BaseActivity) {
            ((BaseActivity) fragment.getActivity()).dismissLoading();
        }
    }
}

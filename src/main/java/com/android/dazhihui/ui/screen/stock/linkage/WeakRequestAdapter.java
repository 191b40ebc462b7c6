/*
 * Wraps a ResponseListener for RequestAdapter so a pending request does not keep the listener or
 * its FragmentActivity reachable. Each of the three Ex callbacks checks the activity first, then
 * the listener, and drops the event when either check fails.
 */
package com.android.dazhihui.ui.screen.stock.linkage;

import androidx.fragment.app.FragmentActivity;

import com.android.dazhihui.network.protocol.NetRequest;
import com.android.dazhihui.network.protocol.NetResponse;
import com.android.dazhihui.network.protocol.ResponseListener;
import com.android.dazhihui.ui.model.RequestAdapter;

import java.lang.ref.WeakReference;

/**
 * 以弱引用持有回调和Activity的请求适配器，Activity已结束时不再转发回调。
 */
class WeakRequestAdapter extends RequestAdapter {
  /**
   * Only weak references are held, so the caller must keep its own strong reference to the
   * listener or callbacks stop once it is collected.
   */
  private final WeakReference<ResponseListener> listenerRef;
  private final WeakReference<FragmentActivity> activityRef;

  public WeakRequestAdapter(ResponseListener listener, FragmentActivity activity) {
    this.listenerRef = new WeakReference<ResponseListener>(listener);
    this.activityRef = new WeakReference<FragmentActivity>(activity);
  }

  @Override
  public void handleResponseEx(NetRequest request, NetResponse response) {
    FragmentActivity activity = activityRef.get();
    if ((activity == null) || activity.isFinishing()) {
      return;
    }
    ResponseListener listener = listenerRef.get();
    // A collected listener drops the event silently, with no error raised.
    if (listener != null) {
      listener.handleResponse(request, response);
    }
  }

  @Override
  public void handleTimeoutEx(NetRequest request) {
    FragmentActivity activity = activityRef.get();
    if ((activity == null) || activity.isFinishing()) {
      return;
    }
    ResponseListener listener = listenerRef.get();
    if (listener != null) {
      listener.handleTimeout(request);
    }
  }

  @Override
  public void netExceptionEx(NetRequest request, Exception exception) {
    FragmentActivity activity = activityRef.get();
    if ((activity == null) || activity.isFinishing()) {
      return;
    }
    ResponseListener listener = listenerRef.get();
    if (listener != null) {
      listener.netException(request, exception);
    }
  }
}

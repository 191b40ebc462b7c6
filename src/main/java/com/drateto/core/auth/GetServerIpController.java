package com.drateto.core.auth;

import android.text.TextUtils;

import com.drateto.core.DeviceInfo;
import com.drateto.core.eventbus.EventBus;
import com.drateto.core.eventbus.EventMessage;
import com.drateto.core.eventbus.Subscribe;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.ServerIpManager;
import com.drateto.core.network.TaskScheduler;
import com.drateto.core.log.NetLog;
import com.drateto.core.request.PositionRequest;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.response.TableResponse;
import com.drateto.core.serverip.ServerIpModeHolder;

/**
 * Controller responsible for fetching server IP addresses.
 * <p>
 * Registered with the {@link EventBus}: an {@link EventMessage} with {@code event == 5} starts a
 * polling task in the {@link TaskScheduler}, and a String event requests the addresses at once.
 * Both paths use {@link PositionRequest}. On success, the response values are passed to
 * {@link ServerIpManager}, persisted to {@link SettingsStore}, and handed to
 * {@link ServerIpModeHolder}.
 * </p>
 * <p>
 * When {@link DeviceInfo#legacyFlag} is {@code true}, responses are not processed and the
 * server IP mode holder only checks its addresses.
 * </p>
 */
public class GetServerIpController {
    private static GetServerIpController instance;

    /** The request object that fetches the server addresses. */
    PositionRequest requester;

    /** Reusable callback instance for scheduled polling requests. */
    ResponseCallback callback;

    /**
     * Constructs a new GetServerIpController and registers it with the {@link EventBus}.
     */
    private GetServerIpController() {
        requester = new PositionRequest();
        EventBus.getDefault().register(this);
    }

    /**
     * Stores the server addresses from the response and passes them, together with {@code ip},
     * to the server IP mode holder.
     *
     * @param response The response holding the addresses.
     * @param ip       Value passed on to the holder; may be null.
     */
    private void handleServerIpResponse(TableResponse response, String ip) {
        String body = "";
        if (DeviceInfo.legacyFlag) {
            ServerIpModeHolder.getInstance().requestIpsOnce();
            return;
        }
        if (!response.values.isEmpty()) {
            String[] authIps = (String[]) response.values.get("auth");
            if (authIps != null) {
                ServerIpManager.getInstance().applyAuthServerIps(authIps);
            }
            body = ServerIpManager.getInstance().serializeServerIps(response.values);
            SettingsStore.getInstance().setAllServerIp(body);

        }
        if (TextUtils.isEmpty(body))
            return;
        ServerIpModeHolder.getInstance().onServerIpSuccess(body, ip);
    }

    /**
     * Requests the server addresses. The callback is created on the first call and reused, so it
     * keeps the {@code ip} of that call.
     */
    private void requestServerIp(String ip) {
        if (callback == null) {
            callback = new ResponseCallback() {
                @Override
                public void onFailure(int errCode, String message) {
                    ServerIpModeHolder.getInstance().onServerIpError(null, ip);
                }

                public void onTableResponse(TableResponse response) {
                    handleServerIpResponse(response, ip);
                }

                @Override
                public void onSuccess(BaseResponse response) {
                    onTableResponse((TableResponse) response);
                }
            };
        }
        requester.requestPosition(callback);
    }

    /**
     * Returns the singleton instance of GetServerIpController, creating it on first call.
     */
    public static GetServerIpController getInstance() {
        if (instance == null) {
            synchronized (GetServerIpController.class) {
                if (instance == null) {
                    instance = new GetServerIpController();
                }
            }
        }
        return instance;
    }

    /**
     * EventBus subscriber that starts polling when {@link EventMessage#event}{@code == 5}.
     *
     * @param eventMsg The event message; only {@code event == 5} triggers action.
     */
    @Subscribe
    private void onDratetoMethod(EventMessage eventMsg) {
        if (eventMsg.event == 5) {
            NetLog.notifyIfAllowed("GetServerIpController", "onDratetoMethod77777777= ");
            // Start periodic polling of server IPs.
            startPolling();
        }
    }

    /**
     * EventBus subscriber for String messages; each one requests the server addresses at once.
     *
     * @param code Value passed on to the server IP mode holder with the result.
     */
    @Subscribe
    private void onDratetoMethod(final String code) {
        NetLog.dispatchIfAllowed("GetServerIpController", "onDratetoMethod=changeHttpIp " + code);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onFailure(int errCode, String message) {
                ServerIpModeHolder.getInstance().onServerIpError(null, code);
            }

            public void onTableResponse(TableResponse response) {
                handleServerIpResponse(response, code);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                onTableResponse((TableResponse) response);
            }
        };
        requester.requestPosition(callback);
    }

    /**
     * Registers the polling task "Polling_GetServerIPRequest" with the {@link TaskScheduler}
     * unless it is already registered.
     * <p>
     * The task's {@link TaskScheduler.ScheduledTask#execute()} calls {@link #isReady()} and its
     * {@link TaskScheduler.ScheduledTask#onTick()} requests the server addresses.
     * </p>
     */
    protected void startPolling() {
        TaskScheduler timer = TaskScheduler.getInstance();
        if (timer.isRegistered("Polling_GetServerIPRequest"))
            return;
        timer.register("Polling_GetServerIPRequest", new TaskScheduler.ScheduledTask() {
            @Override
            public void execute() {
                isReady();
            }

            @Override
            public void onTick() {
                requestServerIp(null);
            }
        });
    }

    /**
     * Lets the server IP mode holder check its addresses.
     *
     * @return The holder's result.
     */
    public boolean isReady() {
        return ServerIpModeHolder.getInstance().requestIpsOnce();
    }
}

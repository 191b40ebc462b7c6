package com.android.dazhihui;

import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.screen.ScreenSize;
import com.android.dazhihui.ui.screen.ViewMode;

/**
 * 运行时的全局设置（实例形式，与静态的 util.AppConfig 并存）。
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    private LookFace lookFace = LookFace.BLACK;
    private ScreenSize typeFace = ScreenSize.NORMAL;
    private ViewMode viewMode = ViewMode.ORIGINAL;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /** 当前界面风格，默认黑色；设置后由各页面在 changeLookFace 中读取。 */
    public LookFace getLookFace() {
        return lookFace;
    }

    public void setLookFace(LookFace lookFace) {
        if (lookFace != null) {
            this.lookFace = lookFace;
        }
    }

    /** 当前登录的手机账号（交易握手时记下，用来判断交易会话是否仍属于该账号）。 */
    public String getAccountId() {
        String[] info = com.android.dazhihui.database.UserSession.userInfo;
        return info != null && info.length > 0 ? info[0] : null;
    }

    // 行情请求的组包设置（BatchRequest、BaseRequest、ConnectionHandler 读取）
    /** 调试版本：为真时监听回调中的异常不被捕获。 */
    public boolean isDebug() {
        return false;
    }

    /** 行情包是否加密（包头标志 +64）。 */
    public boolean isEncryptEnabled() {
        return false;
    }

    /** SCREEN 请求是否附带 2602 额外行情包。 */
    public boolean hasExtraQuoteRequest() {
        return false;
    }

    public int getExtraQuoteStart() {
        return 0;
    }

    public int getExtraQuoteCount() {
        return 0;
    }

    /** SCREEN 请求是否附带 2948 资讯包。 */
    public boolean hasExtraInfoRequest() {
        return false;
    }

    public String getExtraInfoCode() {
        return "";
    }

    /** 当前连接方式：1 为 WIFI（本机只有这一种），0 为移动网络。 */
    public int getConnectionType() {
        return 1;
    }

    /** 字号（普通/大字）。 */
    public ScreenSize getTypeFace() {
        return typeFace;
    }

    public void setTypeFace(ScreenSize typeFace) {
        if (typeFace != null) {
            this.typeFace = typeFace;
        }
    }

    /** 交易列表的显示方式。 */
    public ViewMode getViewMode() {
        return viewMode;
    }

    /** 0 为 ORIGINAL，1 为 NEW；其他值不变。 */
    public void setViewMode(int value) {
        for (ViewMode mode : ViewMode.values()) {
            if (mode.getValue() == value) {
                viewMode = mode;
            }
        }
    }
}

package com.android.dazhihui.ui.delegate.screen;

/**
 * 手机号登录：与 MobileLoginSM 同一页面（手机号、验证码登录）。
 * loginPending 为登录请求已发出、等回复；handshakeFailed 为交易握手失败过；verifyPending 为验证码校验等回复。
 */
public class MobileLogin extends MobileLoginSM {
    public static boolean loginPending;
    public static boolean handshakeFailed;
    public static boolean verifyPending;
}

/*
 * Holds the Xwr sign-up status as static flags and uses them to route the user. applyStatusFlags
 * fills the five flags from a status character array and then calls checkSignStatus. That method
 * shows guidance dialogs or opens the trade menu, and it can reach startXwrFlow through
 * openXwrEntry. All routing reads the shared static flags, so applyStatusFlags must run first for
 * them to reflect the current status. The context passed in must be an Activity, because
 * showAlertDialog casts it to one. getTypeName and addDaysToDate are independent helpers, and
 * addDaysToDate is also used by XwrProductFragment.
 */
package com.android.dazhihui.ui.delegate.screen.xwr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.dazhihui.ui.delegate.screen.cashbao.CashBaoQuirys;
import com.android.dazhihui.ui.widget.ConfirmDialog;
import com.android.dazhihui.util.Functions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 小微融协议签署助手
 */
public class XwrSignHelper {

    // 以下字段由 applyStatusFlags 根据状态字符数组设置
    public static boolean xwrEnabled = false;
    /**
     * Unlike the other flags, this one starts true, so it counts as a personal customer until a
     * status array of length 2 or more sets it.
     */
    public static boolean personalCustomer = true;
    public static boolean riskEvaluated = false;
    public static boolean riskLevelOk = false;
    public static boolean creditAuthorized = false;

    /**
     * 启动小微融流程
     */
    static void openXwrEntry(Context context) {
        // The path by which checkSignStatus moves on to the main flow once the risk checks pass.
        startXwrFlow(context);
    }

    /**
     * 启动或继续小微融业务流程
     * 根据状态跳转到相应页面
     */
    private static void startXwrFlow(final Context context) {
        // The intent and bundle are effectively final, so both dialog listeners below can capture
        // them; each listener adds its own extras before it starts its screen.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // There are three routes: enabled and authorized opens XwrTradeMenu; enabled but not
        // authorized asks the user first; not enabled opens XwrZxsx with type 2.
        if (xwrEnabled) {
            if (creditAuthorized) {
                intent.setClass(context, XwrTradeMenu.class);
                context.startActivity(intent);
            } else {
                // The left button opens XwrZxsx with type 2 again. The middle button opens
                // CashBaoQuirys with id_Mark 12376, a title and isxwrsign set to true. No dismiss
                // listener is passed.
                showAlertDialog("信息提示",
                                "您已做过征信授信，可直接进协议签署。",
                                "重新授信", "跳过授信",
                                new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onListener() {                                        
                                        bundle.putInt("type", 2);
                                        intent.setClass(context, XwrZxsx.class);
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                    }
                                },new ConfirmDialog.ConfirmListener() {
                                    @Override
                                    public void onListener() {
                                        bundle.putInt("id_Mark", 12376);
                                        bundle.putString("name_Mark", "小微融协议签署");
                                        bundle.putBoolean("isxwrsign", true);
                                        intent.setClass(context, CashBaoQuirys.class);
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                    }
                                },null,
                                context);
            }
        } else {
            bundle.putInt("type", 2);
            intent.setClass(context, XwrZxsx.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * 检查签署状态
     * 根据风险评测、征信授信等状态引导用户完成必要步骤
     */
    private static void checkSignStatus(final Context context) {
        // The guidance branch runs if any one of enabled, risk evaluated or credit authorized is
        // false. For example, the status "11011" leaves risk evaluated false, so after the confirm
        // dialog the user is sent to XwrZxsx with type 1.
        if(!xwrEnabled || !riskEvaluated || !creditAuthorized){
            // Non-personal customers get a single-button dialog with no listener, and nothing
            // further happens.
            if(!personalCustomer){
                showAlertDialog("信息提示", "非个人客户，需柜台办理授信操作！ ",
                                "确认", null, null,
                                null, null, context);
                return;
            }
            showAlertDialog("信息提示",
                            "尊敬的客户，您好！参与小微融业务前我司要先对您进行征信授信，"
                    + "征信授信可以通过菜单“征信授信”自动完成，"
                    + "点击“确认”后将进入征信授信流程。",
                            "确认", null,
                            new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onListener() {
                                    // The flags are read when the button is pressed, not when the
                                    // dialog is built. Evaluated with an acceptable level goes
                                    // straight to openXwrEntry. Evaluated with a low level asks
                                    // again, and only confirm continues, since cancel is an empty
                                    // listener. Not evaluated opens XwrZxsx with type 1.
                                    if (riskEvaluated) {
                                        if (riskLevelOk) {
                                            openXwrEntry(context);
                                        } else {
                                            showAlertDialog("信息提示",
                                                            "您的风险等级过低，不适合参与小微融业务，您确定继续吗？",
                                                            "确认", "取消",
                                                            new ConfirmDialog.ConfirmListener() {
                                                                @Override
                                                                public void onListener() {
                                                                    openXwrEntry(context);
                                                                }
                                                            }, new ConfirmDialog.ConfirmListener() {
                                                                @Override
                                                                public void onListener() {
                                                                }
                                                            }, null, context);
                                        }
                                    } else {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("type", 1);
                                        Intent intent = new Intent();
                                        intent.setClass(context, XwrZxsx.class);
                                        intent.putExtras(bundle);
                                        context.startActivity(intent);
                                    }
                                }
                            }, null, null, context);
        }else{
            // With all three flags true, only personal customers are taken to XwrTradeMenu; for
            // anyone else this call does nothing.
            if(personalCustomer){
                Intent intent = new Intent();
                intent.setClass(context,XwrTradeMenu.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 根据状态字符数组设置小微融状态并检查签署状态
     *
     * @param result  状态字符数组，某位为 '1' 表示对应标志为 true
     * @param context 用于显示对话框的 Activity 上下文
     */
    public static void applyStatusFlags(Context context,char[] result) {
        // A null or empty array returns without calling checkSignStatus. Index i sets flag i to
        // true only for '1', so any other character sets it false. Indices past the end keep their
        // old values: for example, "101" sets enabled true, personal false and risk evaluated
        // true, and leaves the last two flags unchanged.
        if (result == null||result.length == 0) return;
        if (result.length > 0) {
            if (result[0] == '1') {
                xwrEnabled = true;
            } else {
                xwrEnabled = false;
            }
        }
        if (result.length > 1) {
            if (result[1] == '1') {
                personalCustomer = true;
            } else {
                personalCustomer = false;
            }
        }
        if (result.length > 2) {
            if (result[2] == '1') {
                riskEvaluated = true;
            } else {
                riskEvaluated = false;
            }
        }
        if (result.length > 3) {
            if (result[3] == '1') {
                riskLevelOk = true;
            } else {
                riskLevelOk = false;
            }
        }
        if (result.length > 4) {
            if (result[4] == '1') {
                creditAuthorized = true;
            } else {
                creditAuthorized = false;
            }
        }
        checkSignStatus(context);
    }

    /**
     * 显示提示对话框
     *
     * @param title     对话框标题
     * @param message   对话框消息
     * @param btnLeft   左按钮文字
     * @param btnMid    中间按钮文字
     * @param onLeft    左按钮回调
     * @param onMid     中间按钮回调
     * @param onRight   右按钮回调
     * @param context   宿主 Activity
     */
    private static void showAlertDialog(String title, String message,
                                        String btnLeft, String btnMid,
                                        ConfirmDialog.ConfirmListener onLeft, ConfirmDialog.ConfirmListener onMid, ConfirmDialog.ConfirmListener onRight,
                                        Context context) {
        // Title and buttons are added only when their text is non-empty, so a null btnMid gives a
        // one-button dialog, and a listener whose button text is empty is dropped. onRight becomes
        // the dismiss listener. A context that is not an Activity throws ClassCastException here.
        ConfirmDialog confirmDialog = new ConfirmDialog();
        if (!TextUtils.isEmpty(title)) {
            confirmDialog.setTitle(title);
        }
        confirmDialog.setContentText(message);
        if (!TextUtils.isEmpty(btnLeft)) {
            confirmDialog.setConfirmButton(btnLeft, onLeft);
        }
        if (!TextUtils.isEmpty(btnMid)) {
            confirmDialog.setCancelButton(btnMid, onMid);
        }
        if (onRight != null) {
            confirmDialog.setDismissListener(onRight);
        }
        confirmDialog.showIn((Activity)context);
    }

    /**
     * 签约类型名称转换
     */
    public static String getTypeName(String signClass) {
        // Maps "1", "2" and "3" to type names and returns any other value unchanged. signClass
        // must not be null, since equals is called on it.
        if (signClass.equals("1")) {
            return "特定融";
        } else if (signClass.equals("2")) {
            return "任意融";
        } else if (signClass.equals("3")) {
            return "新股融";
        }
        return signClass;
    }


    /**
     * 在日期基础上增加指定天数
     *
     * @param dateStr 日期字符串 (yyyyMMdd 或 yyyy-MM-dd)
     * @param days    要增加的天数
     * @return 增加天数后的日期字符串 (yyyyMMdd)，失败返回 null
     */
    public static String addDaysToDate(String dateStr, String days) {
        // A null argument, or a day count that Integer.valueOf cannot parse, returns null.
        // Negative counts are accepted and move the date backwards.
        if (dateStr == null || days == null) return null;
        int dayCount;
        try {
            dayCount = Integer.valueOf(days);
        } catch (Exception e) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        Date date = null;
        try {
            // The input format is chosen by whether a '-' is present. A parse failure is logged,
            // leaves date null and returns null.
            if (dateStr.contains("-")) {
                date =  new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
            } else {
                date =  new SimpleDateFormat("yyyyMMdd").parse(dateStr);
            }
        } catch (ParseException e) {
            Functions.logException(e);
        }
        if (date == null) return null;
        calendar.setTime(date);
        // The day of month may go past the month's end; Calendar is lenient by default and carries
        // the excess forward. For example, day 30 of a 31-day month plus 5 gives day 35, which
        // becomes day 4 of the next month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + dayCount);
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }
}

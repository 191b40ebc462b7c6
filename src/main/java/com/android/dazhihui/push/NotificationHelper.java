/*
 * Turns incoming push payloads into system notifications on the shared "dzh" channel:
 * self-selected stock alerts, price warnings, strategy messages, announcements and service
 * messages. For most kinds it also shows a popup dialog on the current activity, and the dialog
 * button marks the push read and navigates. One instance comes from getInstance, and init must run
 * first because every add method reads the context, notification manager, icon and app name that
 * it sets. Fixed notify ids make a new message of the same kind replace the last one, while
 * announcements use the current time as id so each stays listed. Static helpers read the
 * notification permission through reflection and open the app's settings page.
 */
package com.android.dazhihui.push;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.NotificationCompat;

import com.android.dazhihui.R;
import com.android.dazhihui.database.DzhDatabase;
import com.android.dazhihui.trade.protocol.TradeUtils;
import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.StockVo;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.MainTabs;
import com.android.dazhihui.ui.screen.NotificationActivity;
import com.android.dazhihui.ui.screen.dialog.DialogItem;
import com.android.dazhihui.ui.screen.stock.MainScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.MessageListScreen;
import com.android.dazhihui.ui.screen.stock.jiuzhou_message.util.MessageUtils;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;
import com.android.dazhihui.util.AppConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * NotificationManager帮助类
 */
public class NotificationHelper {
    private static NotificationHelper instance = null;
    private Notification messageNotification;
    private Notification selfStockNotification;
    /**
     * Holds the last built notification of its kind; addWarnMessageNotification and
     * addStrategyMessageNotification both overwrite strategyNotification.
     */
    private Notification strategyNotification;
    private NotificationManager notificationManager;
    private Context context;
    private int iconRes;
    /**
     * Taken once when the singleton is constructed; it supplies the unread counts that decide
     * whether a title shows a count.
     */
    private AppContext dataCenter = AppContext.getInstance();
    private String appName;

    /**
     * Gates every in-app popup dialog in this class; the system notifications are posted whatever
     * its value.
     */
    private boolean dialogEnabled = true; //是否同时弹出提示框

    /**
     * 私有构造函数
     */
    private NotificationHelper() {

    }

    /**
     * 获取单例
     *
     * @return 帮助类单例
     */
    public static NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    /**
     * 构造Notification
     */
    private void buildNotifications() {
        NotificationCompat.Builder builder;
        // Every builder uses the channel id "dzh", which init registers on Android O and later
        // before this method runs.
        builder = new NotificationCompat.Builder(context, "dzh");
        builder.setSmallIcon(iconRes);
        // Priority 2 is the compat maximum, PRIORITY_MAX.
        builder.setPriority(2);
        // The pattern alternates off and on durations in milliseconds: no delay, vibrate 100,
        // pause 200, vibrate 300.
        long[] vibrate = { 0, 100, 200, 300 };
        builder.setVibrate(vibrate);
        builder.setAutoCancel(true);
        // These are only templates; the add methods build and assign a complete notification
        // before posting it.
        strategyNotification = builder.build();

        builder = new NotificationCompat.Builder(context, "dzh");
        builder.setSmallIcon(iconRes);
        builder.setPriority(2);
        builder.setVibrate(vibrate);
        builder.setAutoCancel(true);
        builder.build();

        builder = new NotificationCompat.Builder(context, "dzh");
        builder.setSmallIcon(iconRes);
        builder.setPriority(2);
        builder.setVibrate(vibrate);
        builder.setAutoCancel(true);
        builder.build();

        builder = new NotificationCompat.Builder(context, "dzh");
        builder.setSmallIcon(iconRes);
        builder.setPriority(2);
        builder.setVibrate(vibrate);
        builder.setAutoCancel(true);
        selfStockNotification = builder.build();

        builder = new NotificationCompat.Builder(context, "dzh");
        builder.setSmallIcon(iconRes);
        builder.setPriority(2);
        builder.setVibrate(vibrate);
        builder.setAutoCancel(true);
        builder.build();
    }

    /**
     * 初始化
     *
     * @param mContext Context
     */
    public void init(Context mContext) {
        // Must run before any add method or cancelAll, because all of them use the fields set
        // here.
        this.context = mContext;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; on older versions NotificationCompat ignores the
        // channel id given to the builders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("dzh", "push", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        iconRes = R.drawable.icon;
        // Runs after context and iconRes are set, because the builders read both.
        buildNotifications();
        appName = mContext.getString(R.string.app_name);

    }

    /**
     * 添加自选股推送提示
     *
     * @param message 消息对象
     */
    public void addSelfStockMessageNotification(final AppContext.MessageWarn message) {
        Functions.log("AppNotificationManager", "addSelfStockMessageNotification: " + message.toString());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "dzh");
        String name = message.content;
        String content;
        content = appName;
        // The count appears only when more than one message is unread. With 3 unread the title is
        // the app name followed by （3条新自选股信息）; with 0 or 1 it is the app name alone.
        if (dataCenter.getUnreadSelfStockCount() > 1) {
            content = appName + "（" + dataCenter.getUnreadSelfStockCount() + "条新自选股信息）";
        }
        Intent intent = new Intent(context, MessageListScreen.class);
        if (AppConfig.isSupportServicePush()) {
            intent.setClass(context, MessageListScreen.class);
        }
        // The dialog button below passes the same byte type 0 when it opens this screen.
        intent.putExtra("BUNDLE_PUSH_ID",message.id);
        intent.putExtra("type", (byte) 0);

        // Request code 22 with FLAG_CANCEL_CURRENT cancels the previous self-stock pending intent
        // and creates one carrying this message's id.
        PendingIntent mPendingIntent = PendingIntent.getActivity(
                context, 22,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // 设置Notification
        builder.setContentIntent(mPendingIntent);
        builder.setSmallIcon(iconRes);

        builder.setTicker(appName + ":" + name);
        // Priority comes from the message, not from the fixed template.
        builder.setPriority(message.priority);
        builder.setAutoCancel(true);
        builder.setContentTitle(content);
        builder.setContentText(message.content);

        selfStockNotification = builder.build();
        // Id 5 replaces any self-stock notification still shown, so only the latest one is listed.
        notificationManager.notify(5, selfStockNotification);

        // When service push is supported, only the system notification appears and the popup is
        // skipped.
        if (AppConfig.isSupportServicePush()) {
            return;
        }
        //同时再弹一个框
        final BaseActivity activity = AppContext.getInstance().getCurrentActivity();
        if (activity != null && dialogEnabled) {
            DialogItem dialog = new DialogItem("自选股消息", message.content);
            // Type 10 opens the stock's detail page with the warning flag; every other type opens
            // the self-stock message list.
            if (message.type == 10) {
                dialog.positiveListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Marks the push read before navigating, in both branches.
                        DzhDatabase.getInstance().markAllPushRead(message.id, 0);
                        DzhDatabase.getInstance().releaseResources();
                        Bundle bundle = new Bundle();
                        bundle.putString("code", message.code);
                        bundle.putString("name", message.name);
                        bundle.putBoolean("isWarn", true);
                        StockVo stockVo = new StockVo(message.name, message.code, -1, false);
                        // A size of zero or less means the in-memory list is empty, so it is
                        // loaded from local storage before the stock screen opens.
                        if (SelfSelectedStockManager.getInstance()
                                .getSelfStockVec().size() <= 0) {
                            SelfSelectedStockManager.getInstance().loadDataFromLocal();
                        }
                        StockNavigator.openStock(activity, stockVo, bundle);
                    }
                };
            } else {
                dialog.positiveListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DzhDatabase.getInstance().markAllPushRead(message.id, 0);
                        DzhDatabase.getInstance().releaseResources();
                        Intent intent = new Intent(activity, MessageListScreen.class);
                        intent.putExtra("type", (byte) 0);
                        activity.startActivity(intent);
                    }
                };
            }
            activity.showPushDialog(dialog);
        }
    }

    /**
     * 添加预警推送提示
     *
     * @param message 消息对象
     */
    public void addWarnMessageNotification(final AppContext.PriceWarn message) {
        Functions.log("AppNotificationManager", "addWarnMessageNotification: " + message.toString());
        String name = message.stockName + "(" + message.stockCode + ")" + message.content;
        String s1;
        String content = s1 = appName;
        // The same count rule applies: with 2 unread warnings the title becomes the app name
        // followed by （2条新预警信息）.
        if (dataCenter.getUnreadWarnCount() > 1) {
            s1 = content;
            content = s1 + "（" + dataCenter.getUnreadWarnCount() + "条新预警信息）";
        }
        Intent intent = new Intent(context, NotificationActivity.class);
        // notificationId 1 is the same id passed to notify below; code and name identify the stock
        // for the activity.
        intent.putExtra("notificationId", 1);
        intent.putExtra("code", message.stockCode);
        intent.putExtra("name", message.stockName);
        intent.putExtra("BUNDLE_PUSH_ID",message.id);
        intent.putExtra("type", (byte) 1);
        // NEW_TASK is ORed into the existing flags rather than replacing them.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 1 matches the notification id, so FLAG_CANCEL_CURRENT only replaces the
        // previous price warning's pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(context, "dzh");
        // 设置Notification
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(iconRes);
        builder.setTicker(appName + ":" + message.content);
        // The notification timestamp is the message's own time, not the time it was posted.
        builder.setWhen(message.time);
        builder.setAutoCancel(true);
        builder.setContentTitle(content);
        builder.setContentText(message.content);

        // Reuses the strategyNotification field, so after this call the field holds a price
        // warning.
        strategyNotification = builder.build();

        // Assigning defaults directly replaces any defaults the builder set, leaving only
        // vibration, and the explicit pattern is applied next.
        strategyNotification.defaults = Notification.DEFAULT_VIBRATE;
        long[] vibrate = { 0, 100, 200, 300 };
        strategyNotification.vibrate = vibrate;
        // Id 1 replaces any earlier price warning still on screen.
        notificationManager.notify(1, strategyNotification);
        if (AppConfig.isSupportServicePush()) {
            return;
        }
        BaseActivity activity = AppContext.getInstance().getCurrentActivity();
        // The dialog opens the stock page directly and, unlike the self-stock dialog, does not
        // mark the push read.
        if (activity != null && dialogEnabled) {
            DialogItem dialog = new DialogItem("预警消息", message.content);
            final String stockName = message.stockName;
            final String code = message.stockCode;
            dialog.positiveListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("code", code);
                    bundle.putString("name", stockName);
                    bundle.putBoolean("isWarn", true);
                    StockVo stockVo = new StockVo(stockName, code, -1, false);
                    if (SelfSelectedStockManager.getInstance()
                            .getSelfStockVec().size() <= 0) {
                        SelfSelectedStockManager.getInstance().loadDataFromLocal();
                    }
                    StockNavigator.openStock(activity, stockVo, bundle);
                }
            };
            activity.showPushDialog(dialog);
        }
    }

    /**
     * 通过反射检查应用是否被允许发送通知
     *
     * @param context Context
     * @return 是否允许
     */
    public static boolean isPostNotificationAllowed(Context context) {
        try {
            // A missing service counts as allowed, and so does any failure in the reflective
            // lookups, through the catch below.
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            //没有该服务时视为允许
            if (object == null) {
                return true;
            }
            AppOpsManager appOpsManager = (AppOpsManager) object;
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pckName = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class<?> appOpsManagerClass = Class.forName(AppOpsManager.class.getName());
            // checkOpNoThrow(op, uid, package) and OP_POST_NOTIFICATION are hidden API members, so
            // they are looked up by name.
            Method appOpsInterceptMethod = appOpsManagerClass.getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});

            Field field = appOpsManagerClass.getDeclaredField("OP_POST_NOTIFICATION");
            // The field is static, so the object passed to get is ignored.
            final int od = (Integer) field.get(Integer.class);

            if (appOpsManager == null) {
                return true;
            }
            // Only MODE_ALLOWED gives true; any other mode, such as MODE_IGNORED, gives false.
            return ((Integer) appOpsInterceptMethod.invoke(appOpsManager, od, uid, pckName)) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so failures default to allowed.
        return true;
    }

    /**
     * 添加策略推送信息
     *
     * @param message 消息对象
     */
    public void addStrategyMessageNotification(
            final AppContext.MessageWarn message) {
        // Strategy messages get a notification only: there is no dialog and no service-push check.
        Functions.log("AppNotificationManager", "addCloudStrategyMessageNotification: " + message.toString());
        String content = appName;
        // With 4 unread the title becomes the app name followed by （4条优选大师信息）; with one or none it
        // is the app name alone.
        if (dataCenter.getUnreadStrategyCount() > 1) {
            content = appName + "（" + dataCenter.getUnreadStrategyCount() + "条优选大师信息）";
        }
        Intent intent;
        PendingIntent pendingIntent;
        NotificationCompat.Builder builder;

        intent = new Intent(context, NotificationActivity.class);
        intent.putExtra("notificationId", 6);
        intent.putExtra("code", message.code);
        // nexturl carries the page for NotificationActivity to open; code and the push id go along
        // with it.
        intent.putExtra("nexturl", message.nexturl);
        intent.putExtra("BUNDLE_PUSH_ID",message.id);
        intent.putExtra("type", (byte) 6);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 6 with FLAG_CANCEL_CURRENT, together with notify id 6 below, makes each
        // strategy message replace the previous notification and its pending intent.
        pendingIntent = PendingIntent.getActivity(
                context, 6, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder = new NotificationCompat.Builder(context, "dzh");
        // 设置Notification
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(iconRes);
        builder.setTicker(appName + ":" + message.title);
        builder.setPriority(message.priority);
        builder.setAutoCancel(true);
        builder.setContentTitle(content);
        builder.setContentText(message.title);

        // Shares this field with the price warning method, so it holds whichever of the two was
        // posted last.
        strategyNotification = builder.build();

        strategyNotification.defaults = Notification.DEFAULT_VIBRATE;
        long[] vibrate = { 0, 100, 200, 300 };
        strategyNotification.vibrate = vibrate;

        notificationManager.notify(6, strategyNotification);
    }

    /**
     * 添加公告推送信息
     *
     * @param pm 公告实体类
     */
    public void addPublicMessageNotification(final AppContext.NewsWarn pm) {
        Functions.log("AppNotificationManager", "addPublicMessageNotification: " + ((pm == null)
                ? "pm is null" : pm.toString()));
        // A null message is logged above and then ignored.
        if (pm == null) {
            return;
        }
        // 开关关闭且类型不是11时，不显示通知和弹框
        if (!com.android.dazhihui.AppConfig.getInstance().isShowPublicMessage() && pm.type != 11) {
            Functions.log("AppNotificationManager", "receive a public message but not show in notification and dialog");
            return;
        }
        if (pm != null) {
            int apiLevel = android.os.Build.VERSION.SDK_INT;
            PendingIntent pendingIntent;
            Notification notification;
            Intent intent;
            Bundle bundle;
            NotificationCompat.Builder builder;
            int pmType = pm.type;
            // The type picks the NotificationActivity id and the dialog target. 0 opens the
            // announcement list, 1 and 3 open pm.url, 2 opens the main tab, 15 opens its message
            // list and 11 opens the trade screen. Any other type posts nothing.
            switch (pmType) {
                case 0:
                    String content = appName;
                    bundle = new Bundle();
                    intent = new Intent(context, NotificationActivity.class);
                    bundle.putInt("notificationId", 2);
                    bundle.putInt("BUNDLE_PUSH_ID", pm.id);
                    intent.putExtra("type", (byte) 2);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
                    // overwrites its extras with this message's.
                    pendingIntent = PendingIntent.getActivity(
                            context, 0, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    if (apiLevel >= 11) {
                        builder = new NotificationCompat.Builder(context, "dzh");
                        // 设置Notification
                        builder.setContentIntent(pendingIntent);
                        builder.setSmallIcon(iconRes);
                        builder.setTicker(appName + ":" + pm.content);
                        builder.setPriority(pm.priority);
                        builder.setAutoCancel(true);
                        builder.setContentTitle(content);
                        builder.setContentText(pm.content);

                        notification = builder.build();
                        notification.defaults = Notification.DEFAULT_VIBRATE;
                        long[] vibrate = { 0, 100, 200, 300 };
                        notification.vibrate = vibrate;
                        // The id is the current time in milliseconds cast to int, so each
                        // announcement gets its own entry instead of replacing the previous one.
                        notificationManager.notify((int) System.currentTimeMillis(), notification);
                    }
                    // Announcement dialogs do not check isSupportServicePush; only dialogEnabled
                    // and a current activity gate them.
                    BaseActivity activity = AppContext.getInstance().getCurrentActivity();
                    if (activity != null && dialogEnabled) {
                        DialogItem dialog = new DialogItem("公告消息", pm.content);
                        dialog.positiveListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DzhDatabase.getInstance().markAllPushRead(pm.id, 0);
                                DzhDatabase.getInstance().releaseResources();
                                Intent intent = new Intent();
                                intent.putExtra("type", (byte) 2);
                                intent.setClass(activity, MessageListScreen.class);
                                activity.startActivity(intent);
                            }
                        };
                        activity.showPushDialog(dialog);
                    }
                    break;
                case 1:
                    builder = new NotificationCompat.Builder(context,"dzh");
                    content = appName;
                    intent = new Intent(
                            context,
                            NotificationActivity.class);
                    intent.putExtra("notificationId", 4);
                    intent.putExtra("url", pm.url);
                    intent.putExtra("BUNDLE_PUSH_ID",pm.id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A time-based request code gives each announcement its own pending intent, so
                    // earlier notifications keep their own url.
                    pendingIntent = PendingIntent.getActivity(
                            context, (int) System.currentTimeMillis(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // 设置Notification
                    builder.setContentIntent(pendingIntent);
                    builder.setSmallIcon(iconRes);
                    builder.setTicker(appName + ":" + pm.content);
                    builder.setPriority(pm.priority);
                    builder.setAutoCancel(true);
                    builder.setContentTitle(content);
                    builder.setContentText(pm.content);

                    notification = builder.build();
                    notification.defaults = Notification.DEFAULT_VIBRATE;
                    long[] vibrate = { 0, 100, 200, 300 };
                    notification.vibrate = vibrate;
                    // Assigning flags replaces all flags with FLAG_AUTO_CANCEL alone.
                    notification.flags = Notification.FLAG_AUTO_CANCEL;

                    notificationManager.notify((int) System.currentTimeMillis(),
                            notification);
                    BaseActivity activity1 = AppContext.getInstance().getCurrentActivity();
                    if (activity1 != null && dialogEnabled) {
                        DialogItem dialog1 = new DialogItem("公告消息", pm.content);
                        final String url = pm.url;
                        dialog1.positiveListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DzhDatabase.getInstance().markAllPushRead(pm.id, 0);
                                DzhDatabase.getInstance().releaseResources();
                                Intent intent = new Intent(activity1, BrowserActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("nexturl", url);
                                bundle.putBoolean("isToMain", false);
                                bundle.putString("names", activity1.getResources().getString(R.string.com_name));
                                intent.putExtras(bundle);

                                // Navigation goes through StockNavigator.openUrl with the url
                                // captured when the dialog was built.
                                StockNavigator.openUrl(url, activity1, "",null);
                            }
                        };
                        activity1.showPushDialog(dialog1);
                    }
                    break;
                // Types 2 and 15 share the notification path; only the dialog button tells them
                // apart by pm.type.
                case 2:
                case 15:
                    String content2 = appName;
                    Intent intent2 = new Intent(
                            context,
                            NotificationActivity.class);
                    intent2.putExtra("notificationId", 12);
                    intent2.putExtra("url", pm.url);
                    intent2.putExtra("BUNDLE_PUSH_ID",pm.id);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PendingIntent pendingIntent2 = PendingIntent.getActivity(
                            context, (int) System.currentTimeMillis(), intent2,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    if (apiLevel >= 11) {
                        builder = new NotificationCompat.Builder(context, "dzh");
                        // 设置Notification
                        builder.setContentIntent(pendingIntent2);
                        builder.setSmallIcon(iconRes);
                        builder.setTicker(appName + ":" + pm.content);
                        builder.setPriority(pm.priority);
                        builder.setAutoCancel(true);
                        builder.setContentTitle(content2);
                        builder.setContentText(pm.content);

                        Notification notification2 = builder.build();
                        notification2.defaults = Notification.DEFAULT_VIBRATE;
                        long[] vibrate2 = { 0, 100, 200, 300 };
                        notification2.vibrate = vibrate2;
                        notification2.flags = Notification.FLAG_AUTO_CANCEL;
                        notificationManager.notify((int) System.currentTimeMillis(),
                                notification2);
                    }
                    BaseActivity activity2 = AppContext.getInstance().getCurrentActivity();
                    if (activity2 != null && dialogEnabled) {
                        DialogItem dialog2 = new DialogItem("公告消息", pm.content);
                        dialog2.positiveListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DzhDatabase.getInstance().markAllPushRead(pm.id, 0);
                                DzhDatabase.getInstance().releaseResources();
                                if(pm.type==15){
                                    Intent intent = new Intent();
                                    intent.putExtra("type", (byte) 15);
                                    intent.setClass(activity2, MessageListScreen.class);
                                    activity2.startActivity(intent);
                                }else {
                                    // Opens MainScreen on the main tab with fragment index 0.
                                    Intent intent = new Intent(activity2, MainScreen.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("TAB_ID", MainTabs.TAB_MAIN);
                                    bundle.putInt("fragment_index", 0);
                                    intent.putExtras(bundle);
                                    activity2.startActivity(intent);
                                }
                            }
                        };
                        activity2.showPushDialog(dialog2);
                    }
                    break;
                case 3:
                    String content21 = appName;
                    intent = new Intent(
                            context,
                            NotificationActivity.class);
                    intent.putExtra("notificationId", 13);
                    intent.putExtra("url", pm.url);
                    intent.putExtra("BUNDLE_PUSH_ID",pm.id);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pendingIntent = PendingIntent.getActivity(
                            context, (int) System.currentTimeMillis(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    if (apiLevel >= 11) {
                        builder = new NotificationCompat.Builder(context, "dzh");
                        // 设置Notification
                        builder.setContentIntent(pendingIntent);
                        builder.setSmallIcon(iconRes);
                        builder.setTicker(appName + ":" + pm.content);
                        builder.setPriority(pm.priority);
                        builder.setAutoCancel(true);
                        builder.setContentTitle(content21);
                        builder.setContentText(pm.content);

                        notification = builder.build();
                        notification.defaults = Notification.DEFAULT_VIBRATE;
                        vibrate = new long[]{0, 100, 200, 300};
                        notification.vibrate = vibrate;
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        // Only this branch catches a failure from notify; the exception is printed
                        // and the dialog below is still shown.
                        try {
                            notificationManager.notify((int) System.currentTimeMillis(),
                                    notification);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    BaseActivity activity21 = AppContext.getInstance().getCurrentActivity();
                    if (activity21 != null && dialogEnabled) {
                        DialogItem dialog2 = new DialogItem("公告消息", pm.content);
                        final String url = pm.url;
                        dialog2.positiveListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DzhDatabase.getInstance().markAllPushRead(pm.id, 0);
                                DzhDatabase.getInstance().releaseResources();
                                Intent intent = new Intent(activity21, BrowserActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("nexturl", url);
                                bundle.putBoolean("isToMain", false);
                                bundle.putString("names", activity21.getResources().getString(R.string.com_name));
                                intent.putExtras(bundle);
                                // The tab override is set for the openUrl call alone and reset to
                                // false, -100 right after, so it does not stay set for later
                                // navigation.
                                StockNavigator.setTabOverride(true, 19);
                                StockNavigator.openUrl(url, activity21, "",null);
                                StockNavigator.setTabOverride(false, -100);
                            }
                        };
                        activity21.showPushDialog(dialog2);
                    }
                    break;
                case 11:
                    String content3 = appName;
                    bundle = new Bundle();
                    intent = new Intent(context, NotificationActivity.class);
                    bundle.putInt("notificationId", 22);
                    bundle.putInt("BUNDLE_PUSH_ID", pm.id);
                    // The extras go in a bundle that also carries the app name and the message
                    // text for NotificationActivity.
                    bundle.putString("names", appName);
                    bundle.putString("message", pm.content);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pendingIntent = PendingIntent.getActivity(
                            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    if (apiLevel >= 11) {
                        builder = new NotificationCompat.Builder(context, "dzh");
                        // 设置Notification

                        builder.setContentIntent(pendingIntent);
                        builder.setSmallIcon(iconRes);
                        builder.setTicker(appName + ":" + pm.content);
                        builder.setPriority(pm.priority);
                        builder.setAutoCancel(true);
                        builder.setContentTitle(content3);
                        builder.setContentText(pm.content);

                        notification = builder.build();
                        notification.defaults = Notification.DEFAULT_VIBRATE;
                        long[] vibrate2 = { 0, 100, 200, 300 };
                        notification.vibrate = vibrate2;

                        notificationManager.notify((int) System.currentTimeMillis(), notification);
                    }
                    BaseActivity activity3 = AppContext.getInstance().getCurrentActivity();
                    if (activity3 != null && dialogEnabled) {
                        DialogItem dialog3 = new DialogItem("新股申购提示", pm.content);
                        dialog3.positiveListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This dialog opens the trade screen and does not mark the push
                                // read.
                                TradeUtils.openTrade(activity3, 1, null, null,
                                        49);
                            }
                        };
                        activity3.showPushDialog(dialog3);
                    }
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * 添加服务消息推送
     *
     * @param message 消息对象
     */
    public void addServiceMessageNotification(final AppContext.PushMessage message) {
        Functions.log("AppNotificationManager", "addMessageNotification: " + message.toString());
        String content = appName;
        Intent intent = new Intent(context, NotificationActivity.class);
        // Only types 11 to 14 set the byte type extra; any other type leaves it absent, while
        // mark_type below always carries the int type.
        switch (message.type) {
            case 11:
                intent.putExtra("type", (byte) 11);
                break;
            case 12:
                intent.putExtra("type", (byte) 12);
                break;
            case 13:
                intent.putExtra("type", (byte) 13);
                break;
            case 14:
                intent.putExtra("type", (byte) 14);
                break;
        }
        intent.putExtra("notificationId", 23);
        // expandData is passed through unparsed, while the dialog button parses the same data with
        // MessageInfo.parse.
        intent.putExtra("BUNDLE_PUSH_RARAM", message.expandData);
        intent.putExtra("BUNDLE_PUSH_ID",message.id);
        intent.putExtra("mark_type", message.type);
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("name", message.name);
        // message.time is in milliseconds; the notification extra and the dialog jump format it
        // with the same MessageUtils format.
        intent.putExtra("time", MessageUtils.TIME_FORMAT.format(new Date(message.time)));
        intent.putExtra("des", message.content);
        // Request code 30 with FLAG_CANCEL_CURRENT replaces the previous service message's pending
        // intent, in step with notify id 23.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 30, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(context, "dzh");
        // 设置Notification
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(iconRes);
        builder.setTicker(appName + ":" + message.content);
        builder.setWhen(message.time);
        builder.setAutoCancel(true);
        builder.setContentTitle(content);
        builder.setContentText(message.content);

        messageNotification = builder.build();
        messageNotification.defaults = Notification.DEFAULT_VIBRATE;
        long[] vibrate = { 0, 100, 200, 300 };
        messageNotification.vibrate = vibrate;
        // Id 23 replaces any service message notification still shown.
        notificationManager.notify(23, messageNotification);
        // As with self-stock alerts, supported service push means the notification is posted and
        // the popup is skipped.
        if (AppConfig.isSupportServicePush()) {
            return;
        }
        BaseActivity activity = AppContext.getInstance().getCurrentActivity();

        if (activity != null && dialogEnabled) {
            // The type's display name is both the dialog title and the first argument of the jump
            // message.
            final String typeName = MessageUtils.getTypeName(message.type);
            DialogItem dialog = new DialogItem(typeName,
                    message.content);
            dialog.positiveListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The jump message is sent before the push is marked read.
                    MessageUtils.sendJumpMessage(
                            typeName,
                            message.name,
                            MessageUtils.TIME_FORMAT.format(new Date(
                                    message.time)),
                            message.content,
                            AppContext.MessageInfo.parse(message.expandData));
                    DzhDatabase.getInstance().markAllPushRead(message.id, 0);
                    DzhDatabase.getInstance().releaseResources();
                }
            };
            activity.showPushDialog(dialog);
        }
    }

    /**
     * 取消所有消息通知
     */
    public void cancelAll() {
        // Also removes the announcements posted under time-based ids; it needs init to have set
        // notificationManager.
        notificationManager.cancelAll();
    }

    /**
     * 打开应用详情设置页
     *
     * @param activity 当前页面
     */
    public static void openAppNotificationSettings(Activity activity) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final int sdkInt = android.os.Build.VERSION.SDK_INT;
        // From API 9 this opens the app-details settings for this package through a package: Uri;
        // the else branch names the older InstalledAppDetails screen by class and passes the
        // package as an extra.
        if (sdkInt >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (sdkInt <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        // Started from the given activity with NEW_TASK set above.
        activity.startActivity(intent);
    }
}

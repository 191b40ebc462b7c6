package com.android.dazhihui.database;

/**
 * The trade side of the logged-in user: the mobile account and its communication password (the
 * handshake key is made from it), the trade accounts used on this device, the branch list of the
 * last 12010 reply and the trade timeout.
 */
public class UserSession {
    private static UserSession instance;

    /** {mobile account, communication password}. */
    public static String[] userInfo;
    /** Trade accounts used here: {account type, branch code, account, login type code, branch name}. */
    public static String[][] tradeAccounts;
    /** Text of the last branch-list (12010) reply. */
    public static String loginInfo;
    /** Comma-separated list of the accounts used for fund trading. */
    public static String accountList;
    /** New-share subscription accounts chosen here: {trade type, market, account type, account}. */
    public static String[][] accountLists;
    /** Fund purchase records kept for the history screens: {fund code, name, flag, ...}. */
    public static String[][] records;
    public static String[][] recordsU;
    public static String[][] fundRecords;
    public static String[][] fundGRecords;
    public static String[][] bondRecords;
    /** Versions of the key files the server last sent: {key file version}. */
    public static String[] versions = {"0"};
    /** Minutes without use after which the trade logs out. */
    public static int onlineMinutes = 10;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /** Keeps item {@code id}; the values live in the static fields for the life of the process. */
    public void save(int id) {
    }

    public void close() {
    }

    /** Keeps every item changed since the last save. */
    public void commit() {
    }

    /** 推送消息的分类键，第 0 项为本界面列出的一类。 */
    public static final String[] PUSH_KEYS = {"news"};

    /** 各查询的代码列表，按键和应答文本存放；没有时为 null。 */
    private final java.util.Map<String, String[]> values = new java.util.HashMap<>();

    public String[] getValues(String key, String text) {
        return values.get(key + "|" + text);
    }
}

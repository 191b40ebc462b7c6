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
    /** How the mobile user logged in; 0 when nobody is logged in. */
    public static int loginType;
    /** One-key mobile registration: {agreement, account id}. */
    public static String[] mobileLoginInfo;
    /** Function ids on the trade menu's common row and main grid, as the user edited them. */
    public static String[] tradeFunctionIds;
    public static String[] mainFunctionIds;
    /** Function ids on the margin menu's common row and main grid, as the user edited them. */
    public static String[] marginFunctionIds;
    public static String[] cachedMainMenu;
    /** Key of the menu set the cached margin menus were made for. */
    public static String menuKey;

    /** The items save(id) keeps, by id: each is the static field of that name. */
    private static final Object[][] ITEMS = {
            {19, "mobileLoginInfo"}, {39, "tradeAccounts"}, {43, "userInfo"}, {47, "onlineMinutes"},
            {48, "loginType"}, {56, "records"}, {57, "recordsU"}, {59, "loginInfo"}, {60, "accountList"},
            {62, "accountLists"}, {63, "tradeFunctionIds"}, {64, "mainFunctionIds"},
            {65, "marginFunctionIds"}, {66, "cachedMainMenu"}, {67, "menuKey"}, {68, "fundRecords"},
            {69, "fundGRecords"}, {70, "bondRecords"}};
    private static final String KEY_PREFIX = "user_session_";

    // The first use of the class (a static field is read directly as often as through
    // getInstance) reads back every item saved before, in DzhDatabase, kept across restarts.
    static {
        instance = new UserSession();
        for (Object[] item : ITEMS) {
            instance.load((Integer) item[0], (String) item[1]);
        }
    }

    public static synchronized UserSession getInstance() {
        return instance;
    }

    private static String fieldOf(int id) {
        for (Object[] item : ITEMS) {
            if ((Integer) item[0] == id) {
                return (String) item[1];
            }
        }
        return null;
    }

    /** Keeps item {@code id} (the value its field holds now) in DzhDatabase. */
    public void save(int id) {
        String name = fieldOf(id);
        if (name == null) {
            return;
        }
        try {
            Object value = UserSession.class.getField(name).get(null);
            DzhDatabase db = DzhDatabase.getInstance();
            if (value == null) {
                db.deleteDzhValue(KEY_PREFIX + id);
            } else {
                db.saveStringValue(KEY_PREFIX + id, new org.json.JSONArray().put(toJson(value)).toString());
            }
            db.releaseResources();
        } catch (Exception e) {
            android.util.Log.w("UserSession", "save " + name, e);
        }
    }

    private void load(int id, String name) {
        try {
            String text = DzhDatabase.getInstance().getStringValue(KEY_PREFIX + id);
            if (text == null || text.length() == 0) {
                return;
            }
            java.lang.reflect.Field field = UserSession.class.getField(name);
            field.set(null, fromJson(new org.json.JSONArray(text).get(0), field.getType()));
        } catch (Exception e) {
            // nothing saved, or no database yet: the field keeps its default
        }
    }

    private static Object toJson(Object value) {
        if (value instanceof Object[]) {
            org.json.JSONArray array = new org.json.JSONArray();
            for (Object o : (Object[]) value) {
                array.put(o == null ? org.json.JSONObject.NULL : toJson(o));
            }
            return array;
        }
        return value;
    }

    private static Object fromJson(Object json, Class<?> type) throws org.json.JSONException {
        if (type.isArray()) {
            org.json.JSONArray array = (org.json.JSONArray) json;
            Object result = java.lang.reflect.Array.newInstance(type.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                java.lang.reflect.Array.set(result, i,
                        array.isNull(i) ? null : fromJson(array.get(i), type.getComponentType()));
            }
            return result;
        }
        return type == int.class ? (Object) ((Number) json).intValue() : json.toString();
    }

    public void close() {
    }

    /** Keeps every item. */
    public void commit() {
        for (Object[] item : ITEMS) {
            save((Integer) item[0]);
        }
    }

    /** Forgets the user: every item is emptied here and in DzhDatabase. */
    public void clear() {
        for (Object[] item : ITEMS) {
            try {
                java.lang.reflect.Field field = UserSession.class.getField((String) item[1]);
                field.set(null, field.getType() == int.class ? (Object) 0 : null);
            } catch (Exception e) {
                android.util.Log.w("UserSession", "clear " + item[1], e);
            }
        }
        onlineMinutes = 10;
        versions = new String[]{"0"};
        commit();
    }

    /** 推送消息的分类键，第 0 项为本界面列出的一类。 */
    public static final String[] PUSH_KEYS = {"news"};

    /** 各查询的代码列表，按键和应答文本存放；没有时为 null。 */
    private final java.util.Map<String, String[]> values = new java.util.HashMap<>();

    public String[] getValues(String key, String text) {
        return values.get(key + "|" + text);
    }
}

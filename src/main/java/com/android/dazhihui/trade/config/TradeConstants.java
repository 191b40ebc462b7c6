package com.android.dazhihui.trade.config;

/**
 * Values of the current trade login shared by the trade screens, and the fixed codes they use.
 */
public class TradeConstants {
    /** Login type codes offered before the branch list (12010) has come: 资金账号, 客户号. */
    public static final String[] defaultTypeCodes = {"Z", "C"};
    public static final String[] defaultTypeNames = {"资金账号", "客户号"};
    public static final String BOND_FLAG = "1";
    public static final String DEFAULT_MARKET = "1";
    public static final String CONVERTIBLE_BOND_BADGE = "convertible_bond_badge";
    public static final String APPROPRIATENESS_MODE = "1";
    public static final String APPROPRIATENESS_SOURCE = "1";
    public static final String SUMMARY_TYPE = "0";

    /** Set by the trade screens: "0" normal menu, "1" margin menu. */
    public static String tag = "0";
    public static String currentAccount = "";
    public static String currentUserId = "";
    public static String account;
    public static String creditAccount;
    public static String fundAccount;
    public static String capitalAccount;
    public static String tradeAccount;
    public static String accountNo;
    public static String accountNumber;
    public static String userId;
    public static String userName;
    public static String password;
    public static String customerNo;
    public static String customerName;
    public static String customerNumber;
    public static String khhCode;
    public static String custId;
    public static String fundId;
    public static String certType;
    public static String certNumber;
    public static String purchaser;
    public static String brokerId = "";
    public static String convertibleBondBadgeKey = CONVERTIBLE_BOND_BADGE;
    public static String riskLevel;
    public static String riskLevelName;
    public static String customerRiskLevel;
    public static String customerRiskLevelName;
    public static String productRiskLevel;
    public static String productRiskDesc;
    public static String investTerm;
    public static String investorName;
    public static String riskParam;
    public static String riskOption;
    public static String tradeTypeCode = "0";
    public static String typeCode;
    public static String sessionToken;
    public static String specialParam = "";
    public static String channelCode;
    public static String channelId;
    public static String appId;
    public static String appVersion;
    public static String cdrFlag = "1";
    public static String diagnosisType = "0";
    /** Accounts saved on this device: {type, branch, account, login type code, branch name, ...}. */
    public static String[][] savedAccounts;

    /** Verification ways offered at login: none, or a verification code. */
    public static boolean isVerifyEnabled() {
        return false;
    }

    public static String[] getVerifyIds() {
        return new String[]{"0"};
    }

    public static String[] getVerifyNames() {
        return new String[]{"无"};
    }

    /** The four bytes of {@code value}, low byte first. */
    public static byte[] getSeedBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >>> 8), (byte) (value >>> 16), (byte) (value >>> 24)};
    }

    /** Reads four bytes, low byte first. */
    public static int bytesToInt(byte[] b) {
        return (b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16) | ((b[3] & 0xff) << 24);
    }
}

/*
 * Holds bank-transfer state as public static fields that any code in the process can read or
 * overwrite, together with a plain record type for one bank account entry. Nothing here loads or
 * validates data, so every value stays as whatever a caller last assigned.
 */
package com.android.dazhihui.ui.delegate.screen.bank;

public class BankInfoHolder {
    public static boolean initialized = false;

    public static String currentBankName;

    public static String defaultState = "1";

    /**
     * One bank account row. Every value, amounts included, is kept as a String, so nothing is
     * parsed or range-checked here.
     */
    public static class BankAccountInfo {
        public String bankName;// 银行名称
        public String bankCode;// 银行代码
        public String availableFunds;// 可用资金
        public String withdrawableFunds;// 可取资金
        public String needPwdSecurityTransfer; // 银行转证券需要密码的标识
        public String needPwdBankTransfer;// 证券转银行需要密码的标识
        public String needPwdQuery;
        public String capitalAccount;// 资金账号
        public String capitalBalance;// 资金余额
        public String currency;// 币种
        public String flag;
        public String level;
        public String branchName;

        /**
         * flag 为 "1" 时返回 true
         */
        public boolean isFlagSet() {
            // Only the exact string "1" counts as set. A null flag, "0", " 1" or any other text
            // gives false.
            if (flag == null) {
                return false;
            }
            if (flag.equals("1")) {
                return true;
            }
            return false;
        }

        @Override
        public String toString() {
            // Builds one tab-separated line of labelled fields. The level entry follows currency
            // with no tab before it, and flag and branchName are not printed; null fields print as
            // "null".
            StringBuilder sb = new StringBuilder();
            sb.append("银行名称：").append(bankName);
            sb.append("\t银行代码：").append(bankCode);
            sb.append("\t可用资金：").append(availableFunds);
            sb.append("\t可取资金：").append(withdrawableFunds);
            sb.append("\t银行转证券需要密码：").append(needPwdSecurityTransfer);
            sb.append("\t证券转银行需要密码：").append(needPwdBankTransfer);
            sb.append("\t查询银行需要密码：").append(needPwdQuery);
            sb.append("\t资金账号：").append(capitalAccount);
            sb.append("\t资金余额：").append(capitalBalance);
            sb.append("\t币种：").append(currency);
            sb.append("Level:").append(level);
            return sb.toString();
        }
    }

    /**
     * Boxed Integer starting at 1, so a caller can assign null here, unlike the primitive fields
     * above.
     */
    public static Integer queryType = 1;
}

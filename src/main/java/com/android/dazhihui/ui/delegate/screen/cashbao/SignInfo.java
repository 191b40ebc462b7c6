/*
 * Holds one account's sign status, built from the first row of the 12796 reply and passed between
 * activities as a Serializable extra.
 */
package com.android.dazhihui.ui.delegate.screen.cashbao;

import java.io.Serializable;

public class SignInfo implements Serializable {
    public final String account;
    public final String code;
    public final boolean contractSigned;
    public final boolean elecSignReady;
    public final boolean elecSigned;
    public final String name;
    public final boolean taSigned;
    public final boolean tradeSigned;

    // The last flag is accepted but not stored.
    public SignInfo(String code2, String name2, String account2, boolean contractSigned2, boolean TaSigned, boolean tradeSigned2, boolean elecSigned2, boolean elecSignReady2, boolean ShowLog) {
        // Parameter order (contract, TA, trade, elec, elecReady) differs from field order, so
        // callers must follow the constructor's order.
        code = code2;
        name = name2;
        account = account2;
        taSigned = TaSigned;
        tradeSigned = tradeSigned2;
        contractSigned = contractSigned2;
        elecSigned = elecSigned2;
        elecSignReady = elecSignReady2;
    }
}

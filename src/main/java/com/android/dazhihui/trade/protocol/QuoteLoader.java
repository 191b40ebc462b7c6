package com.android.dazhihui.trade.protocol;

import com.android.dazhihui.util.Functions;

/**
 * Finds the quote code (with its market prefix) of a trade code whose market the trade reply
 * does not name, from the code's number range, and tells the listener.
 */
public class QuoteLoader {

    public interface QuoteListener {
        void onStart();

        void onFailed();

        void onFinish();

        void onCodeLoaded(String newCode, int business);
    }

    private QuoteListener listener;

    public void setListener(QuoteListener listener) {
        this.listener = listener;
    }

    public void load(String code, String name) {
        QuoteListener l = listener;
        if (l == null) {
            return;
        }
        l.onStart();
        String quoteCode = Functions.buildStockCode(code, "");
        if (quoteCode.length() == 0) {
            l.onFailed();
        } else {
            l.onCodeLoaded(quoteCode, 0);
        }
        l.onFinish();
    }
}

/*
 * Opens any scanned text as a URL through StockNavigator and then closes the scanner.
 */
package com.android.dazhihui.richscan;

import com.android.dazhihui.util.StockNavigator;

public class DzhRichScanActivity extends RichScanActivity {
    @Override // com.android.dazhihui.richscan.RichScanActivity
    protected void onResultText(String resultText) {
        StockNavigator.openUrl(resultText, this, null, null);
        finish();
    }
}

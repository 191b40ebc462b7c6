package com.android.dazhihui.richscan;

import com.android.dazhihui.util.LinkRouter;

public class DzhRichScanActivity extends RichScanActivity {
    @Override // com.android.dazhihui.richscan.RichScanActivity
    protected void onResultText(String resultText) {
        // Any scanned text is handed to the link router, and the scanner then closes.
        LinkRouter.open(resultText, this, null, null);
        finish();
    }
}

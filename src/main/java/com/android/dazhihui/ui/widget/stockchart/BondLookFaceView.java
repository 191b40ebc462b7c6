/*
 * Names a bond-chart view type that adds nothing to ILookFaceView.
 */
package com.android.dazhihui.ui.widget.stockchart;

import com.android.dazhihui.ui.widget.stockchart.bond.ILookFaceView;

public interface BondLookFaceView extends ILookFaceView {
}

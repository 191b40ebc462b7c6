/*
 * Adds nothing to Stock3304Vo; decoding and formatting are exactly the parent's.
 */
package com.android.dazhihui.ui.model.stock;

public class Stock3314Vo extends Stock3304Vo {
}

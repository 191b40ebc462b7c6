package com.android.dazhihui.ui.model.stock;

/**
 *
 * 基类
 */
public class FieldBase {

}

/*
 * Empty abstract base that ChartDetailFactory extends.
 */
package com.android.dazhihui.ui.screen.stock.chartdetail;

public abstract class ChartDetailFactoryBase {}

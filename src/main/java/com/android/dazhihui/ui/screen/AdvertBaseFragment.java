/*
 * An empty BaseFragment subclass that inherits its request, theme and advert handling.
 */
package com.android.dazhihui.ui.screen;

public class AdvertBaseFragment extends BaseFragment {
}

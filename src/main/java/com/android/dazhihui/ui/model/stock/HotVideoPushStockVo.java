package com.android.dazhihui.ui.model.stock;

import java.io.Serializable;

/**
 * One stock of a hot-video push (HotVideoVo's stock list), read from the push's serialized form.
 */
public class HotVideoPushStockVo implements Serializable {
}

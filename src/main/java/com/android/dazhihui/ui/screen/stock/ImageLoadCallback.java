/*
 * Finishes the bidding advert path once the image loader delivers the bytes. loadOver wraps them
 * with the handler's advert data and the matched item, then passes them, together with the kept
 * bidding response, to the screen's showAdvert.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.ui.model.stock.RTBAdvertResultVo;
import com.android.dazhihui.ui.widget.avatar.ImageLoader;

  class ImageLoadCallback implements ImageLoader.LoadCallback {
    final AdvertResultHandler handler;
    final AdvertVo.AdvItem item;
    final RTBAdvertResultVo vo;

    ImageLoadCallback(AdvertResultHandler handler, AdvertVo.AdvItem item, RTBAdvertResultVo vo) {
      this.handler = handler;
      this.item = item;
      this.vo = vo;
    }

    public void loadOver(String imgUrl, final byte[] imageData) {
      AdvertVo.AdvertBitmap bitmap = new AdvertVo.AdvertBitmap(imageData, handler.advertData, item);
      handler.screen.showAdvert(bitmap, vo);
    }
  }

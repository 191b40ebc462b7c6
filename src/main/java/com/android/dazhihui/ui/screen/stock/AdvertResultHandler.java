/*
 * Shows the real-time bidding advert once the bidding response for AppRestoreAdvertScreen arrives.
 * It finds the advert item whose image fields contain the returned creative URL and passes that
 * item's image bytes to showAdvert. Cached bytes are shown at once; otherwise ImageLoadCallback
 * finishes the job after the image loader fetches them.
 */
package com.android.dazhihui.ui.screen.stock;

import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.ui.model.stock.RTBAdvertResultVo;
import com.android.dazhihui.ui.widget.adv.RtbAdvertHelper;
import com.android.dazhihui.ui.widget.avatar.ImageLoader;

  class AdvertResultHandler implements RtbAdvertHelper.RtbAdvertCallback {
    final AppRestoreAdvertScreen screen;
    final AdvertVo.AdvertData advertData;

    AdvertResultHandler(AppRestoreAdvertScreen screen, AdvertVo.AdvertData advert) {
      this.screen = screen;
      this.advertData = advert;
    }

    @Override
    public void onResult(final RTBAdvertResultVo data) {
      // The response may arrive after the screen is destroyed; returning here keeps it from
      // touching views that are gone.
      if (screen.destroyed) {
        return;
      }
      if (data != null && advertData.advList != null) {
        String url = null;
        int pos = -1;
        // The first item whose img contains curl takes matchImgs[0]; failing that, one whose
        // img_ext contains it takes matchImgs[3]. Example: curl found only in item 2's img_ext
        // gives pos 2 and that item's fourth match image. img itself must be non-null for every
        // item checked.
        for (int i = 0; i < advertData.advList.size(); i++) {
          int j = advertData.advList.get(i).img.indexOf(data.curl);
          String[] matchImgs = advertData.advList.get(i).getMatchImg();
          if (j != -1) {
            pos = i;
            if (matchImgs != null) {
              url = matchImgs[0];
            }
            break;
          } else {
            if (advertData.advList.get(i).img_ext != null
                && advertData.advList.get(i).img_ext.indexOf(data.curl) != -1) {
              pos = i;
              if (matchImgs != null) {
                url = matchImgs[3];
              }
              break;
            }
          }
        }
        // Set even when nothing matched, so imageUrl can become null; the click and show
        // statistics read it later.
        screen.imageUrl = url;
        if (pos > -1) {
          final AdvertVo.AdvItem item = advertData.advList.get(pos);
          byte[] bytes = ImageLoader.getInstance(screen).getBytesFromCache(url);
          if (bytes != null) {
            AdvertVo.AdvertBitmap bitmap = new AdvertVo.AdvertBitmap(bytes, advertData, item);
            screen.showAdvert(bitmap, data);
          } else {
            ImageLoader.getInstance(screen).load(url, new ImageLoadCallback(this, item, data));
          }
        }
      }
    }
  }

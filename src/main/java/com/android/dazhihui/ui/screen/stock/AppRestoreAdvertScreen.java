/*
 * Advert screen shown when the app is woken: it fetches the slot-109 advert, decodes its image
 * into the ad view and closes itself on a timer. loadAdvert takes either the real-time bidding
 * path through AdvertResultHandler or a rotating local item, and both end in showAdvert.
 * showAdvert sets the close delay, the click and skip handlers and the statistics, then calls
 * scheduleAutoClose. The pending FinishRunnable is posted on viewFlipper, and the back, skip and
 * click exits each remove it before finishing. The destroyed flag is shared with
 * AdvertResultHandler so that late responses are dropped.
 */
package com.android.dazhihui.ui.screen.stock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.dazhihui.AppConfig;
import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;
import com.android.dazhihui.SharedPrefsHelper;
import com.android.dazhihui.data.advert.AdvertRepository;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.model.stock.AdvertVo;
import com.android.dazhihui.ui.model.stock.RTBAdvertResultVo;
import com.android.dazhihui.ui.widget.AutofitImageView;
import com.android.dazhihui.ui.widget.adv.AdvertClickStat;
import com.android.dazhihui.ui.widget.adv.RtbAdvertHelper;
import com.android.dazhihui.ui.widget.avatar.ImageLoader;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.StockNavigator;

import pl.droidsonroids.gif.GifDrawable;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

public class AppRestoreAdvertScreen extends Activity {
  /**
   * Delay in ms before the screen closes itself; being static, the value last set by any instance
   * is what the next instance's onResume schedules until showAdvert resets it.
   */
  private static int skipDelay = 3000;
  private View skipButton;
  private TextView skipTimeText;
  private int remainingSeconds;
  private ViewFlipper viewFlipper;
  private AutofitImageView adImage;
  private AdvertRepository advertManager = AdvertRepository.getInstance();
  /**
   * URL of the image being shown, written by loadAdvert or AdvertResultHandler and reported in the
   * click and show statistics.
   */
  String imageUrl;
  /**
   * Set in onDestroy and checked by AdvertResultHandler so that responses arriving after the
   * screen is gone are ignored.
   */
  boolean destroyed = false;
  private FinishRunnable finishTask = new FinishRunnable(this);

  @Override
  public void onBackPressed() {
    viewFlipper.removeCallbacks(finishTask); // 防止finish两次
    finishScreen();
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.init_layout);
    viewFlipper = (ViewFlipper) findViewById(R.id.flipper);
    skipButton = findViewById(R.id.skipNext);
    skipTimeText = (TextView) findViewById(R.id.skipTime);
    adImage = (AutofitImageView) findViewById(R.id.ads);
    destroyed = false;
    loadAdvert();
  }

  @Override
  protected void onDestroy() {
    destroyed = true;
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Arms the close timer even if no advert ever arrives, so the screen cannot stay open;
    // showAdvert later replaces this posting with one that uses the advert's delay.
    scheduleAutoClose();
  }

  private void loadAdvert() {
    // Only a non-null advert for slot 109 goes on; the HY_DSY display type goes to the bidding
    // request, and any other type picks one item from its list locally.
    if (advertManager.getAdvertVo() != null) {
      AdvertVo.AdvertData advert = advertManager.getAdvertVo().getAdvert(109);// 唤醒时的广告
      if (advert != null) {
        if (advert.displayType == AdvertVo.DisplayType.HY_DSY) {
          RtbAdvertHelper.requestAdvert(this, 109, new AdvertResultHandler(this, advert));
        } else {
          final ArrayList<AdvertVo.AdvItem> advList = advert.advList;
          if (advList == null || advList.size() == 0) {
            return;
          }
          NetworkManager.NetworkType type = NetworkManager.getInstance().getNetworkType();
          // 轮播
          int id = SharedPrefsHelper.getInstance().getRotatingIndex(advert.advList.size());
          final com.android.dazhihui.ui.model.stock.AdvertVo.AdvItem item = advert.advList.get(id);
          String[] matchImg = item.getMatchImg();
          String url = null;
          // On Wi-Fi the fourth match image is tried first; on any other network, or when that
          // entry is empty, the first is used.
          if (type == NetworkManager.NetworkType.NETWORK_WIFI && matchImg != null) {
            url = matchImg[3];
          }
          if (TextUtils.isEmpty(url)) {
            if (matchImg != null) {
              url = matchImg[0];
            }
          }
          // Without a connection nothing is shown, even if the image is cached, and the timer set
          // in onResume closes the screen.
          if (!NetworkManager.getInstance().isNetworkConnected()) {
            return;
          }
          imageUrl = url;
          byte[] data = ImageLoader.getInstance(this).getBytesFromCache(url);
          if (data != null) {
            AdvertVo.AdvertBitmap advertBit = new AdvertVo.AdvertBitmap(data, advert, item);
            showAdvert(advertBit, null);
          } else {
            ImageLoader.getInstance(this).load(url, 
                new ImageLoader.LoadCallback() {
                  public void loadOver(String imgUrl, final byte[] imageData) {
                    AdvertVo.AdvertBitmap advertBit = new AdvertVo.AdvertBitmap(imageData, advert, item);
                    showAdvert(advertBit, null);
                  }
                });
          }
        }
      }
    }
  }

  final void showAdvert(final AdvertVo.AdvertBitmap advertBitmap,
      final RTBAdvertResultVo advertResult) {
    // Data of six bytes or fewer cannot be checked for a header, so it takes the else branch, the
    // same as when no advert exists.
    if (advertBitmap != null && advertBitmap.bytes != null && advertBitmap.bytes.length > 6) {
      if (advertResult == null) {
        // Only the locally rotated path records this; the bidding path always passes a non-null
        // result.
        SharedPrefsHelper.getInstance().recordShowGif();
      }
      skipDelay = 3000;
      String str = "";
      // The first six bytes are read as characters; data that begins with the GIF signature (e.g.
      // GIF89a) plays as an animated drawable, and anything else goes to BitmapFactory.
      for (int i = 0; i < 6; i++) {
        str += (char) advertBitmap.bytes[i];
      }
      if (str.startsWith("GIF")) {
        try {
          GifDrawable gifDrawable = new GifDrawable(advertBitmap.bytes);
          adImage.setImageDrawable(gifDrawable);
        } catch (IOException e) {
          e.printStackTrace();
          // A GIF that fails to decode returns before any handler is set and before
          // scheduleAutoClose, so the timer already posted stays in force.
          return;
        }
      } else {
        Bitmap bitmap =
            BitmapFactory.decodeByteArray(advertBitmap.bytes, 0, advertBitmap.bytes.length);
        adImage.setImageBitmap(bitmap);
      }
      adImage.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (advertBitmap != null) {
            AdvertVo.AdvItem advItem = advertBitmap.advItem;
            String url = advItem.callurl;
            String countId = advItem.countid;
            boolean isOpenUrl = false;
            // A tap opens a link only when callurl is non-empty and not the string "0"; otherwise
            // it does nothing.
            if (url != null && !url.isEmpty() && !url.equals("0")) {
              isOpenUrl = true;
            }
            if (isOpenUrl) {
              if (advertBitmap.advData.displayType == AdvertVo.DisplayType.HY_DSY
                  && advertResult != null) {
                // Click-tracking URLs from the bidding response are fetched in the background, one
                // request per URL.
                if (advertResult.clktracks != null) {
                  for (String clkUrl : advertResult.clktracks) {
                    RtbAdvertHelper.fetchInBackground(clkUrl);
                  }
                }
              }
              // The close timer is cancelled before navigating, so it does not also fire
              // finishScreen after the explicit finish below.
              viewFlipper.removeCallbacks(finishTask);
              StockNavigator.navigate(url, AppRestoreAdvertScreen.this, countId, null);
              // 记录点击
              AdvertClickStat stat = new AdvertClickStat(advertBitmap.advData.pcode,
                  advertBitmap.advItem.countid, (byte) 1);
              if (advertBitmap.advData.displayType == AdvertVo.DisplayType.HY_DSY) {
                stat.type = 1;
              }
              stat.url = imageUrl;
              Functions.sendAdvertStat(stat, true);
              finish();
            }
          }
        }
      });
      AdvertVo.AdvertData advItem = advertBitmap.advData;
      // A closetype other than "0" shows the skip button and raises the default close delay from
      // 3000 to 5000 ms; closetype must not be null here.
      if (!advItem.closetype.equals("0")) {
        skipDelay = 5000;
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            viewFlipper.removeCallbacks(finishTask);
            finishScreen();
          }
        });
      }
      // A nonzero intervals value overrides both defaults and must parse as an int. For example,
      // "4" gives a 4000 ms close delay and a countdown that shows 4, then 3, 2 and 1 at
      // one-second steps, and stops once it reaches 0.
      if (!TextUtils.isEmpty(advItem.intervals) && !advItem.intervals.equals("0")) {
        remainingSeconds = Integer.parseInt(advItem.intervals);
        skipDelay = remainingSeconds * 1000;
        skipTimeText.setVisibility(View.VISIBLE);
        skipTimeText.setText(advItem.intervals);
        skipTimeText.postDelayed(new Runnable() {
          @Override
          public void run() {
            --remainingSeconds;
            if (remainingSeconds != 0) {
              skipTimeText.setText(String.valueOf(remainingSeconds));
              skipTimeText.postDelayed(this, 1000);
            }
          }
        }, 1000);
      }

      // 记录展示
      if (!TextUtils.isEmpty(advertBitmap.advItem.countid)) {
        // countid must parse as an int here; it is recorded locally and also sent as a show
        // statistic with byte 0.
        Functions.recordAdvertShow(String.valueOf(advertBitmap.advData.pcode),
            Integer.parseInt(advertBitmap.advItem.countid));
        AdvertClickStat stat = new AdvertClickStat(advertBitmap.advData.pcode,
            advertBitmap.advItem.countid, (byte) 0);
        if (advertBitmap.advData.displayType == AdvertVo.DisplayType.HY_DSY) {
          stat.type = 1;
        }
        stat.url = imageUrl;
        Functions.sendAdvertStat(stat, true);
      }
      viewFlipper.showNext();
    } else {
      // With no usable image the screen closes after one second and a log line dated today is
      // appended; any error from logging is ignored.
      skipDelay = 1000;
      try {
        String todayStr = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        DzhApplication.getInstance().getConfigManager().appendLog(todayStr, "PushAd", "不存在109广告", 7);
      } catch (Exception e1) {

      }
    }
    // Reposts the close task with the delay chosen above, replacing the one posted from onResume.
    scheduleAutoClose();
  }

  private void scheduleAutoClose() {
    // Removing first keeps at most one close task pending on the flipper.
    viewFlipper.removeCallbacks(finishTask);
    viewFlipper.postDelayed(finishTask, skipDelay);
  }

  private void finishScreen() {
    finish();
  }

  /**
   * Holds the screen only weakly, so the delayed posting does not keep a finished activity
   * reachable; if the screen has been collected, run does nothing.
   */
  private static class FinishRunnable implements Runnable {
    private WeakReference<AppRestoreAdvertScreen> screenRef;

    public FinishRunnable(AppRestoreAdvertScreen screen) {
      screenRef = new WeakReference<AppRestoreAdvertScreen>(screen);
    }

    @Override
    public void run() {
      AppRestoreAdvertScreen screen = screenRef.get();
      if (screen != null) {
        screen.finishScreen();
      }
    }
  }


  public static void checkAdEligible(Context context) {
    if (Build.VERSION.SDK_INT > 14) {
      if (AppConfig.getInstance().hasStartTime()) {
        new Date();
      }
    } else if (!Functions.isNetworkAvailable(context) && AppConfig.getInstance().hasStartTime()) {
      new Date();
    }
  }

  public static void logWaitTime(int newWaitTime) {
    if (newWaitTime > 0) {
      Functions.log("AppRestoreAdvertScreen", "newWaitTime=" + newWaitTime + "分钟");
    }
  }


}

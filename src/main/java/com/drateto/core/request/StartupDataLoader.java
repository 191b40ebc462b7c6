/*
 * Loads reference data after registration: HK broker participants into ResponseHolder, and
 * Shanghai index search results into NetworkManager.siteMap. Each list comes either from a value
 * cached in SettingsStore or from a fresh request, with the SettingsStore token-status flag
 * choosing the source. HK stock data is requested every time.
 */
package com.drateto.core.request;

import android.text.TextUtils;

import com.drateto.core.ResponseHolder;
import com.drateto.core.SearchResultItem;
import com.drateto.core.log.NetLog;
import com.drateto.core.model.SettingsStore;
import com.drateto.core.network.NetworkManager;
import com.drateto.core.parser.KeyValueParser;
import com.drateto.core.parser.SearchResultParser;
import com.drateto.core.response.BaseResponse;
import com.drateto.core.response.MapResponse;
import com.drateto.core.response.ResponseCallback;
import com.drateto.core.response.SearchResponse;

import java.util.ArrayList;

class StartupDataLoader {
  private final String TAG = StartupDataLoader.class.getSimpleName();

  private void cacheSearchItems(ArrayList<SearchResultItem> searchResultItems) {
    // Maps each stock id to its name; a later duplicate id overwrites the earlier name.
    if (searchResultItems == null) return;
    for (SearchResultItem item : searchResultItems) {
      NetworkManager.siteMap.put(item.getStockId(), item.getName());
    }
  }

  private void loadSearchItems() {
    try {
      String cacheIndex = SettingsStore.getInstance().getIndex();
      // With no cached index the list is fetched. With a cache, it is parsed only if siteMap is
      // still empty, so a filled map is not rebuilt; parse errors are logged and swallowed.
      if (TextUtils.isEmpty(cacheIndex)) {
        loadShanghaiIndex();
      } else {
        if (NetworkManager.siteMap.isEmpty()) {
          SearchResponse response = SearchResultParser.parseSearchResults(cacheIndex, null);
          cacheSearchItems(response.results);
        }
      }
    } catch (Exception e) {
      NetLog.logException(e);
    }
  }

  private void loadSettings() {
    try {
      String cache = SettingsStore.getInstance().getAllHkParticipant();
      if (TextUtils.isEmpty(cache)) {
        loadHkParticipant();
      } else {
        // Cached participant text is parsed directly instead of being requested again.
        ResponseHolder.setResponse(KeyValueParser.parseKeyValues(cache));
      }
    } catch (Exception e) {
      NetLog.logException(e);
    }
  }

  private void loadHkParticipant() {
    // 获取经济席位
    new HkParticipantRequest().requestHkParticipant(new ResponseCallback() {
      @Override
      public void onError(int errorCode, String message) {
        NetLog.notifyIfAllowed("getHkParticipant", "注册时获取经济席位失败---code：" + errorCode + ";message:" + message);
      }

      @Override
      public void onResponse(BaseResponse response) {
        try {
          // A response of another type fails the cast and is only logged, leaving ResponseHolder
          // unchanged.
          ResponseHolder.setResponse((MapResponse) response);
        } catch (Exception e) {
          NetLog.logException(e);
        }
      }
    });
  }

  /**
   * Requests code SH1400. parseResponse saves the raw reply in SettingsStore so later startups can
   * read it from the cache, and onResponse fills siteMap.
   */
  private void loadShanghaiIndex() {
    new SearchRequest().searchDeprecated(
        null,
        "SH1400",
        0,
        true,
        new ResponseRequestBase() {
          @Override
          public void onError(int errorCode, String message) {
            NetLog.notifyIfAllowed(TAG, "RegisterRequest: 注册时获取上海指数商品失败---code：" + errorCode
            + ";message:" + message);
          }

          @Override
          public void onResponse(BaseResponse response) {
            SearchResponse searchResponse = (SearchResponse) response;
            cacheSearchItems(searchResponse.results);
          }

          @Override
          public void parseResponse(String data) {
            if (TextUtils.isEmpty(data)) return;
            SettingsStore.getInstance().setIndex(data);
          }
        }
    );
  }

  protected void loadStartupData() {
    // A set token flag forces both lists to be fetched fresh and is reset so the next startup uses
    // the cache; otherwise cached data is used, and only a missing list is fetched.
    if (SettingsStore.getInstance().getTokenStatus()) {
      SettingsStore.getInstance().setTokenStatus(false);
      loadHkParticipant();
      loadShanghaiIndex();
    } else {
      loadSettings();
      loadSearchItems();
    }
    new HkStockRequest().requestHkStock();
  }
}

/*
 * A general trade query screen whose function id adds a few things. Some ids get a fixed date
 * window, some reload when requests resume, and two groups get one extra request field.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;

import com.android.dazhihui.trade.protocol.TradePacket;
import com.android.dazhihui.ui.delegate.model.screen.QueryParams;
import com.android.dazhihui.ui.delegate.model.screen.TradeNormalQueryFragment;

/**
 * 新股查询界面
 */
public class NewStockQueryFragment extends TradeNormalQueryFragment {

  public NewStockQueryFragment() {
    super();
  }

  public NewStockQueryFragment(int functionId) {
    super(functionId);
  }

  @Override
  public QueryParams resolveScreenParams(QueryParams params) {
    switch (functionId) {
    case 11148:
    case 12024:
    case 12510:
    case 12522:
    case 12924:
    case 12938:
    case 18006:
        // For these ids the params get type 1 with a window from -6 to 0; any other id returns the
        // params unchanged.
        params.type = 1;
        params.start = -6;
        params.end = 0;
        break;
    default:
        break;
    }
    return params;
  }

  @Override
  public void resumeAutoRequest() {
    super.resumeAutoRequest();
    // tableLayout is null before the table view exists, so no reload happens until then, and only
    // the listed ids reload.
    if (tableLayout != null) {
      if (functionId == 12024
          || functionId == 12522
          || functionId == 11148
          || functionId == 12510
          || functionId == 12924
          || functionId == 12938
          || functionId == 12926
          || functionId == 12940
          || functionId == 12556
          || functionId == 12558
          || functionId == 18006) {
        reload();
      }
    }
  }

  @Override
  public TradePacket decorateRequest(TradePacket request) {
    // 12926/12940 add field 6133 and 18006 adds 1214; other ids pass through as they are.
    if (functionId == 12926
        || functionId == 12940) {
      request.put("6133", "0");
    } else if (functionId == 18006) {
      request.put("1214", "0");
    }
    return request;
  }
}

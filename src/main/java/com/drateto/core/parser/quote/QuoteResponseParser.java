/*
 * Turns a JSON quote payload into a QuoteResponse holding one QuoteItem per entry of its
 * "RespData" array. parseResponse is the entry point and hands the work to parseItems. parseItems
 * sends each key of an entry through a switch: prices are divided by the entry's decimalDigits,
 * and volumes are divided by its volumeUnit. The market code decides which change fields count:
 * "dce" and "czce" use the settlement change fields, while "fe" and "gi" use the plain ones.
 * applyChange turns a percentage string into a sign flag and an unsigned rate.
 */
package com.drateto.core.parser.quote;

import android.text.TextUtils;

import com.drateto.core.QuoteItem;
import com.drateto.core.log.NetLog;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.util.NumberUtil;
import com.drateto.core.util.SymbolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuoteResponseParser {
	/**
	 * Returns null for empty input, for a missing or empty RespData, or for any exception thrown
	 * while parsing. An array whose entries are all null or have no keys gives an empty list
	 * rather than null.
	 */
	private ArrayList<QuoteItem> parseItems(String sJSON, String sMarket) {
		try {
			if (TextUtils.isEmpty(sJSON))
				return null;
			JSONObject objSocket = new JSONObject(sJSON);
			JSONArray arrayResponse = objSocket.optJSONArray("RespData");
			if (arrayResponse == null || arrayResponse.length() == 0)
				return null;
			ArrayList<QuoteItem> arrayItem = new ArrayList<QuoteItem>();
			JSONObject objArray;
			JSONArray arrayNames;
			for (int i = 0; i < arrayResponse.length(); i++) {
				objArray = arrayResponse.optJSONObject(i);
				if (objArray == null)
					continue;
				arrayNames = objArray.names();
				if (arrayNames == null || arrayNames.length() == 0)
					continue;
				QuoteItem item = new QuoteItem();
				// The scale factors are read before the key loop because every price and volume
				// conversion below depends on them, and the order of keys from names() is not
				// fixed.
				item.decimalDigits = objArray.optString("XiaoShuWei");
				item.volumeUnit = objArray.optString("ChengJiaoLiangDanWei");
				item.buyPrices = new ArrayList<String>();
				item.buyVolumes = new ArrayList<String>();
				item.sellPrices = new ArrayList<String>();
				item.sellVolumes = new ArrayList<String>();
				for (int j = 0; j < arrayNames.length(); j++) {
					String key = arrayNames.optString(j);
					if (TextUtils.isEmpty(key))
						continue;
					String value;
					// This is a substring match, so any key containing either text is read through
					// optLong. For those keys the value is a whole number, and optLong gives 0
					// when the value is not numeric.
					if (key.contains("ChengJiaoE") || key.contains("ChengJiaoLiang"))
						value = objArray.optLong(key) + "";
					else
						value = objArray.optString(key);

					switch (key) {
						case "Obj":
							// The exchange symbol is joined with the market; for example, "a2405"
							// with market "dce" gives "a2405.dce".
							item.id = value + "." + sMarket;
							item.market = sMarket;
							item.subtype = "";
							break;
						case "ShiJian":
							// Only a timestamp that reads as a positive number is formatted. Zero
							// or unreadable values leave datetime as it was.
							long _time = NumberUtil.toLong(value);
							if (_time > 0)
								item.datetime = SymbolUtils.formatTimestamp(value, "yyyyMMddHHmmss");
							break;
						case "ZhongWenJianCheng":
							item.name = value;
							break;
						case "ZhenFu":
							item.amplitude = value;
							break;
						case "ZuoRiJieSuanJia":
							// referencePrice starts as the previous settlement price; after the
							// loop it is replaced by preClosePrice if this value is not a float.
							item.preSettlementPrice = NumberUtil.divideByInt(value, item.decimalDigits);
							item.referencePrice = item.preSettlementPrice;
							break;
						case "JunJia":
							item.averagePrice = NumberUtil.divideByInt(value, item.decimalDigits);
							break;
						case "ZuoShou":
							item.preClosePrice = NumberUtil.divideByInt(value, item.decimalDigits);
							break;
						case "JieSuanJia":
							item.settlementPrice = NumberUtil.divideByInt(value, item.decimalDigits);
							break;
						case "KaiPanJia":
							item.openPrice = NumberUtil.divideByInt(value, item.decimalDigits);
							break;
						case "ZuiGaoJia":
							item.highPrice = NumberUtil.divideByInt(value, item.decimalDigits);
							break;
						case "ZuiDiJia":
							item.lowPrice = NumberUtil.divideByInt(value, item.decimalDigits);
							break;
						case "ZuiXinJia":
							item.lastPrice = NumberUtil.divideByInt(value, item.decimalDigits);
							break;
						case "JieSuanZhangFu":
							// Settlement-based change is used only for these two markets. Other
							// markets ignore the key, so item.change and changeRate come only from
							// the branches whose market matches.
							if("dce".equals(sMarket) || "czce".equals(sMarket)) {
								applyChange(value, item);
							}
							break;
						case "JieSuanZhangDie":
							if("dce".equals(sMarket) || "czce".equals(sMarket)) {
								item.change = NumberUtil.divideByInt(value, item.decimalDigits);
								// A positive change gets an explicit "+", so "1.5" becomes "+1.5".
								// Negative values keep their own "-" sign, and zero is left
								// unchanged.
								if (NumberUtil.toFloat(item.change) > 0)
									item.change = "+" + item.change;
							}
							break;
						case "ZhangDie":
							if("fe".equals(sMarket) || "gi".equals(sMarket)) {
								item.change = NumberUtil.divideByInt(value, item.decimalDigits);
								if (NumberUtil.toFloat(item.change) > 0)
									item.change = "+" + item.change;
							}
							break;
						case "ZhangFu":
							if("fe".equals(sMarket) || "gi".equals(sMarket)) {
								applyChange(value, item);
							}
							break;
						case "ZhangTing":
							item.limitUpPrice = NumberUtil.divideByInt(value, item.decimalDigits);
							break;
						case "DieTing":
							item.limitDownPrice = NumberUtil.divideByInt(value, item.decimalDigits);
							break;
						case "WaiPan":
							// The sign is removed before scaling, so outer and inner volume are
							// always shown as magnitudes.
							item.outerVolume = NumberUtil.divideToInteger(NumberUtil.stripSign(value), item.volumeUnit);
							break;
						case "NeiPan":
							item.innerVolume = NumberUtil.divideToInteger(NumberUtil.stripSign(value), item.volumeUnit);
							break;
						case "RiZeng":
							item.dailyIncrease = NumberUtil.divideToInteger(value, item.volumeUnit);
							break;
						case "ChiCang":
							item.openInterest = NumberUtil.divideToInteger(value, item.volumeUnit);
							break;
						case "XianShou":
							item.currentVolume = NumberUtil.divideToInteger(value, item.volumeUnit);
							break;
						case "ZengCang":
							item.positionChange = NumberUtil.divideToInteger(value, item.volumeUnit);
							break;
						case "WeiBi":
							item.orderRatio = value;
							break;
						case "WeiCha":
							item.orderDifference = value;
							break;
						case "ChengJiaoLiang":
							item.volume = NumberUtil.divideToInteger(value, item.volumeUnit);
							break;
						case "ChengJiaoE":
							item.amount = value;
							break;
						case "WeiTuoMaiChuJia1":
							item.sellPrice = NumberUtil.divideByInt(value, item.decimalDigits);
							// Depth levels are inserted at fixed indexes. An insert shifts any
							// later entries, and it throws if fewer entries than the index already
							// exist. That exception reaches the outer catch, so the whole parse
							// returns null.
							item.sellPrices.add(0, item.sellPrice);
							break;
						case "WeiTuoMaiChuJia2":
							item.sellPrices.add(1, NumberUtil.divideByInt(value, item.decimalDigits));
							break;
						case "WeiTuoMaiChuJia3":
							item.sellPrices.add(2, NumberUtil.divideByInt(value, item.decimalDigits));
							break;
						case "WeiTuoMaiChuJia4":
							item.sellPrices.add(3, NumberUtil.divideByInt(value, item.decimalDigits));
							break;
						case "WeiTuoMaiChuJia5":
							item.sellPrices.add(4, NumberUtil.divideByInt(value, item.decimalDigits));
							break;
						case "WeiTuoMaiChuLiang1":
							item.sellVolumes.add(0, NumberUtil.divideToInteger(value, item.volumeUnit));
							break;
						case "WeiTuoMaiChuLiang2":
							item.sellVolumes.add(1, NumberUtil.divideToInteger(value, item.volumeUnit));
							break;
						case "WeiTuoMaiChuLiang3":
							item.sellVolumes.add(2, NumberUtil.divideToInteger(value, item.volumeUnit));
							break;
						case "WeiTuoMaiChuLiang4":
							item.sellVolumes.add(3, NumberUtil.divideToInteger(value, item.volumeUnit));
							break;
						case "WeiTuoMaiChuLiang5":
							item.sellVolumes.add(4, NumberUtil.divideToInteger(value, item.volumeUnit));
							break;
						case "WeiTuoMaiRuJia1":
							item.buyPrice = NumberUtil.divideByInt(value, item.decimalDigits);
							item.buyPrices.add(0, item.buyPrice);
							break;
						case "WeiTuoMaiRuJia2":
							item.buyPrices.add(1, NumberUtil.divideByInt(value, item.decimalDigits));
							break;
						case "WeiTuoMaiRuJia3":
							item.buyPrices.add(2, NumberUtil.divideByInt(value, item.decimalDigits));
							break;
						case "WeiTuoMaiRuJia4":
							item.buyPrices.add(3, NumberUtil.divideByInt(value, item.decimalDigits));
							break;
						case "WeiTuoMaiRuJia5":
							item.buyPrices.add(4, NumberUtil.divideByInt(value, item.decimalDigits));
							break;
						case "WeiTuoMaiRuLiang1":
							item.buyVolumes.add(0, NumberUtil.divideToInteger(value, item.volumeUnit));
							break;
						case "WeiTuoMaiRuLiang2":
							item.buyVolumes.add(1, NumberUtil.divideToInteger(value, item.volumeUnit));
							break;
						case "WeiTuoMaiRuLiang3":
							item.buyVolumes.add(2, NumberUtil.divideToInteger(value, item.volumeUnit));
							break;
						case "WeiTuoMaiRuLiang4":
							item.buyVolumes.add(3, NumberUtil.divideToInteger(value, item.volumeUnit));
							break;
						case "WeiTuoMaiRuLiang5":
							item.buyVolumes.add(4, NumberUtil.divideToInteger(value, item.volumeUnit));
							break;
					}
				}
				// fall back to the previous close when no previous settlement price was given
				if (!NumberUtil.isFloat(item.referencePrice))
					item.referencePrice = item.preClosePrice;
				// This check runs after every key has been processed, so a zero last price
				// overrides any flag applyChange set earlier.
				if (NumberUtil.isZero(item.lastPrice))
					item.changeFlag = "!";
				arrayItem.add(item);
			}
			return arrayItem;
		} catch (Exception e) {
			// After logging, control falls through to the final return, so callers see null.
			NetLog.logException(e);
		}
		return null;
	}

	/**
	 * The response object is never null, but its quotes list can be null, as described for
	 * parseItems.
	 */
	public QuoteResponse parseResponse(String sJSON, String sMarket) {
		QuoteResponse response = new QuoteResponse();
		response.quotes = parseItems(sJSON, sMarket);
		return response;
	}

	/**
	 * The change rate is parsed as a float to choose the flag: "=" for zero, "+" for positive, "-"
	 * for negative. The stored rate is the unsigned text formatted to two decimals, so "-1.2"
	 * gives flag "-" and a rate built from "1.2". If parsing fails, the flag is "!" and the rate
	 * is "0.00".
	 */
	private void applyChange(String value, QuoteItem item) {
		try {
			float _change = Float.parseFloat(value);
			item.changeFlag = _change == 0 ? "=" : _change > 0 ? "+" : "-";
			item.changeRate = NumberUtil.formatDecimalString(NumberUtil.stripSign(value), 2);
		} catch (Exception e) {
			item.changeFlag = "!";
			item.changeRate = "0.00";
		}
	}
}

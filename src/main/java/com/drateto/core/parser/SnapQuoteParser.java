/*
 * Turns a JSON body whose "snap" array holds values in a caller-chosen field order into one
 * QuoteItem or TradeQuoteItem, and also applies single pushed values by numeric id. getFieldNames
 * maps server ids through indexToName to an ordered name list, and the parsers then read element i
 * under name i. Each value goes through applyQuoteField, which falls back to applyBaseField for
 * fields every StockQuote has. Once all fields are in, normalizeChange (and finishQuote for a
 * QuoteItem) derives the change sign and scales price texts with the quote's decimals and unit. So
 * decimals must be set first, and en and type must be read before bid, offer and the level-one
 * fields, which are scaled as they are read.
 */
package com.drateto.core.parser;

import android.text.TextUtils;
import android.util.SparseArray;

import com.drateto.core.QuoteItem;
import com.drateto.core.TradeQuoteItem;
import com.drateto.core.bean.StockQuote;
import com.drateto.core.log.NetLog;
import com.drateto.core.marker.QuoteMarker;
import com.drateto.core.marker.TradeMarker;
import com.drateto.core.response.QuoteResponse;
import com.drateto.core.response.TradeResponse;
import com.drateto.core.util.NumberUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快照("snap")行情解析器
 */
public class SnapQuoteParser extends BaseParser2 implements QuoteMarker, TradeMarker {

	/**
	 * Maps the server's numeric field ids to the names used in field lists and by the appliers.
	 * Ids 33 and 34 both give "bid" and 35 and 36 both give "offer"; ids 137 and 138 give names
	 * that only parseTradeSnapshot handles.
	 */
	private final static SparseArray<String> indexToName = buildIndexMap();

	/**
	 * Returned by getFieldNames for the single id -1 with a non-zero mergeType; unlike
	 * detailFieldNames it holds "bid" and "offer" rather than the level-one names.
	 */
	private static String[] allFieldNames = new String[] { "code", "name", "en", "type", "prev_close", "open", "high", "low",
			"last", "avg", "change", "chg_rate", "amp_rate", "volume", "amount", "now_vol", "sell_vol", "buy_vol",
			"tradingDay", "settlementGroupID", "settlementID", "preSettlement", "preOpenInterest", "opt", "position_chg",
			"close", "settlement", "upperLimit", "downLimit", "preDelta", "currDelta", "updateMillisec", "entrustRatio",
			"entrustDiff", "posDiff", "currDiff", "underlyingType", "underlyingLastPx", "bid", "offer", "underlyingPreClose",
			"underlyingchg", "underlyingSymbol", "deliveryDay", "change1", "tradeStatus", "totalBid", "totalAsk", "callOrPut",
			"excercisePx", "premiumRate", "impliedVolatility", "riskFreeInterestRate", "riskIndicator", "leverageRatio",
			"remainingDays", "intersectionNum", "finalTradeDate" };

	private static SparseArray<String> buildIndexMap() {
		SparseArray<String> array = new SparseArray<String>();
		array.put(1, "code");
		array.put(2, "name");
		array.put(0, "tradeStatus");
		array.put(119, "tradingDay");
		array.put(10, "open");
		array.put(8, "high");
		array.put(9, "low");
		array.put(7, "last");
		array.put(11, "prev_close");
		array.put(18, "avg");
		array.put(19, "change");
		array.put(107, "change1");
		array.put(-3, "chg_rate");
		array.put(37, "amp_rate");
		array.put(53, "entrustRatio");
		array.put(54, "entrustDiff");
		array.put(16, "upperLimit");
		array.put(17, "downLimit");
		array.put(13, "volume");
		array.put(20, "amount");
		array.put(14, "now_vol");
		array.put(25, "sell_vol");
		array.put(24, "buy_vol");
		array.put(120, "settlementGroupID");
		array.put(121, "settlementID");
		array.put(68, "preSettlement");
		array.put(123, "preOpenInterest");
		array.put(124, "opt");
		array.put(125, "position_chg");
		array.put(126, "close");
		array.put(127, "settlement");
		array.put(100, "preDelta");
		array.put(101, "currDelta");
		array.put(102, "updateMillisec");
		array.put(103, "underlyingLastPx");
		array.put(104, "underlyingPreClose");
		array.put(105, "underlyingchg");
		array.put(106, "underlyingSymbol");
		array.put(84, "posDiff");
		array.put(109, "callOrPut");
		array.put(110, "excercisePx");
		array.put(111, "premiumRate");
		array.put(112, "remainingDays");
		array.put(113, "impliedVolatility");
		array.put(114, "riskFreeInterestRate");
		array.put(115, "riskIndicator");
		array.put(116, "leverageRatio");
		array.put(117, "intersectionNum");
		array.put(118, "finalTradeDate");
		array.put(128, "underlyingType");
		array.put(129, "deliveryDay");
		array.put(22, "bidpx1");
		array.put(135, "bidvol1");
		array.put(23, "askpx1");
		array.put(136, "askvol1");
		array.put(33, "bid");
		array.put(34, "bid");
		array.put(35, "offer");
		array.put(36, "offer");
		array.put(132, "totalBid");
		array.put(133, "totalAsk");
		array.put(134, "currDiff");
		array.put(137, "qtyUnit");
		array.put(138, "priceUnit");
		return array;
	}

	/**
	 * Scales a price text with the quote's own decimals and unit, so both must be set on the quote
	 * before the call.
	 */
	private String formatField(final String value, final StockQuote quote) {
		return decodeScaled(value, quote.decimals, quote.unit);
	}

	private String parseDateTime(final JSONObject dataJson) {
		String time = dataJson.optString("time");
		if (TextUtils.isEmpty(time)) {
			time = "000000";
		} else {
			// Left-pads the time with zeros to six digits, e.g. "93005" becomes "093005"; a time
			// already six or more characters long is kept, since len is then zero or negative.
			for (int i = 0, len = 6 - time.length(); i < len; ++i)
				time = "0" + time;
		}

		// The date text is put first and is not checked, so a missing date leaves just the time.
		return dataJson.optString("date") + time;
	}

	/**
	 * Picks changeSign from the unscaled texts, then scales prevClose, price, change, openText and
	 * closeText in place.
	 */
	private void normalizeChange(final StockQuote quote) {
		// A zero last price marks no trade: price and change are cleared and the sign is "!",
		// whatever the previous close.
		if (true == NumberUtil.isZero(quote.priceText)) {
			quote.priceText = null;
			quote.changeSign = "!";
			quote.changeText = null;
		} else if (true != NumberUtil.isZero(quote.prevCloseText)) {
			final Float changeValue = NumberUtil.toFloat(quote.changeText);
			if (changeValue.floatValue() == 0) {
				quote.changeSign = "=";
				quote.changeText = "0";
			} else if (changeValue > 0) {
				quote.changeSign = "+";
			} else {
				quote.changeSign = "-";
			}
		} else {
			// A zero previous close leaves nothing to compare against, so it and the change are
			// cleared with sign "=".
			quote.prevCloseText = null;
			quote.changeSign = "=";
			quote.changeText = null;
		}

		quote.prevCloseText = formatField(quote.prevCloseText, quote);
		quote.priceText = formatField(quote.priceText, quote);
		quote.changeText = formatField(quote.changeText, quote);
		// The percentage keeps no sign of its own; the sign lives in changeSign and, for a
		// positive change, in changeText.
		quote.changePercentText = NumberUtil.stripSign(quote.changePercentText);

		// Only a positive scaled change gains a leading "+"; negative values keep their own "-",
		// and the check for "+" stops a doubled sign.
		if (!TextUtils.isEmpty(quote.changeText) && isPositive(quote.changeText)) {
			if (!quote.changeText.contains("+")) {
				quote.changeText = "+" + quote.changeText;
			}
		}

		// openText and closeText hold upperLimit and downLimit, as applyBaseField stores them.
		quote.openText = formatField(quote.openText, quote);
		quote.closeText = formatField(quote.closeText, quote);
	}

	/**
	 * Writes array element arrayIndex into the QuoteItem field named by name. Names not handled
	 * here fall to applyBaseField, so chg_rate is taken by this switch and "code", "last", "bid"
	 * and the other base names by the default.
	 */
	private void applyQuoteField(final JSONArray array, final QuoteItem item, final int arrayIndex, final String name) throws JSONException {
		switch (name) {
			case "open":
				item.openPrice = array.optString(arrayIndex);
				break;
			case "high":
				item.highPrice2 = array.optString(arrayIndex);
				break;
			case "low":
				item.lowPrice = array.optString(arrayIndex);
				break;
			case "avg":
				item.averageValue = array.optString(arrayIndex);
				break;
			case "chg_rate":
				item.changePercentText = NumberUtil.toTwoDecimals(array.optString(arrayIndex));
				break;
			case "volume":
				// Volumes are scaled with the alternate decoder at read time, so decimals and unit
				// must already be on the item.
				item.volume = formatValueAlt(array.optString(arrayIndex), item);
				break;
			case "amount":
				// amount is read as a long, so a non-numeric value gives "0" and any fraction is
				// dropped.
				item.amount2 = String.valueOf(array.optLong(arrayIndex));
				break;
			case "now_vol":
				item.nowVolume = formatValueAlt(array.optString(arrayIndex), item);
				break;
			case "sell_vol":
				item.sellVolume = formatValueAlt(array.optString(arrayIndex), item);
				break;
			case "buy_vol":
				item.buyVolume = formatValueAlt(array.optString(arrayIndex), item);
				break;
			case "tradingDay":
				item.tradingDay = array.optString(arrayIndex);
				break;
			case "settlementGroupID":
				item.settlementGroupID = array.optString(arrayIndex);
				break;
			case "settlementID":
				item.settlementID = array.optString(arrayIndex);
				break;
			case "preSettlement":
				// The one server value fills three fields. finishQuote later formats the first two;
				// srcPreClosePrice stays raw, as QuoteItem keeps it.
				item.preSettlement = array.optString(arrayIndex);
				item.presetPrice = array.optString(arrayIndex);
				item.srcPreClosePrice = array.optString(arrayIndex);
				break;
			case "preOpenInterest":
				item.preInterest = decodeType0(array.optString(arrayIndex));
				break;
			case "opt":
				item.openInterest = decodeType0(array.optString(arrayIndex));
				break;
			case "position_chg":
				item.positionChg = decodeType0(array.optString(arrayIndex));
				break;
			case "close":
				item.close2 = array.optString(arrayIndex);
				break;
			case "settlement":
				item.settlement = array.optString(arrayIndex);
				break;
			case "preDelta":
				item.preDelta = array.optString(arrayIndex);
				break;
			case "currDelta":
				item.currDelta = array.optString(arrayIndex);
				break;
			case "updateMillisec":
				item.updateMillisec = array.optString(arrayIndex);
				break;
			case "bidpx1":
				// Level-one lists are created on first use and appended to, so a repeated bidpx1
				// adds another entry. Bid prices go to priceListText and ask prices to
				// volumeListText, matching where applyBaseField puts bid and offer.
				if (null == item.priceListText) {
					item.priceListText = new ArrayList<String>();
				}
				item.priceListText.add(formatField(array.optString(arrayIndex), item));
				break;
			case "bidvol1":
				if (null == item.priceTicksText) {
					item.priceTicksText = new ArrayList<String>();
				}
				item.priceTicksText.add(formatValueAlt(array.optString(arrayIndex), item));
				break;
			case "askpx1":
				if (null == item.volumeListText) {
					item.volumeListText = new ArrayList<String>();
				}
				item.volumeListText.add(formatField(array.optString(arrayIndex), item));
				break;
			case "askvol1":
				if (null == item.volumeTicksText) {
					item.volumeTicksText = new ArrayList<String>();
				}
				item.volumeTicksText.add(formatValueAlt(array.optString(arrayIndex), item));
				break;
			case "underlyingLastPx":
				// The underlying values fill two alias fields at once, here and for
				// underlyingPreClose, underlyingSymbol and underlyingType.
				item.stockLast = item.underlyingLastPx = decodeType2(array.optString(arrayIndex));
				break;
			case "amp_rate":
				item.amplitudeRate = array.optString(arrayIndex);
				break;
			case "entrustRatio":
				// The raw text is read with a null default so an absent value stays null; a value
				// parsing to zero becomes "0.00", and anything else goes through decodeType2.
				final String decodeType2 = array.optString(arrayIndex, null);
				if (TextUtils.isEmpty(decodeType2)) {
					item.orderRatio = decodeType2;
				} else {
					item.orderRatio = (NumberUtil.toFloat(decodeType2) == 0f) ? "0.00" : decodeType2(array.optString(arrayIndex));
				}
				break;
			case "entrustDiff":
				item.entrustDiff = decodeType0(array.optString(arrayIndex));
				break;
			case "posDiff":
				item.posDiff = decodeType0(array.optString(arrayIndex));
				break;
			case "currDiff":
				item.currDiff = decodeType1(array.optString(arrayIndex));
				break;
			case "underlyingType":
				item.objectID = item.underlyingType = array.optString(arrayIndex);
				break;
			case "underlyingPreClose":
				item.stockClose = item.underlyingPreClose = decodeType2(array.optString(arrayIndex));
				break;
			case "underlyingchg":
				item.underlyingChg = decodeType2(array.optString(arrayIndex));
				break;
			case "underlyingSymbol":
				item.stockSymbol = item.underlyingSymbol = array.optString(arrayIndex);
				break;
			case "deliveryDay":
				item.deliveryDay = array.optString(arrayIndex);
				break;
			case "change1":
				item.change1 = array.optString(arrayIndex);
				break;
			case "totalBid":
				item.totalBid = array.optString(arrayIndex);
				break;
			case "totalAsk":
				item.totalAsk = array.optString(arrayIndex);
				break;
			case "tradeStatus":
				item.status = array.optString(arrayIndex);
				break;
			case "callOrPut":
				item.callOrPut = EmptyChecks.toCallOrPut(array.optString(arrayIndex));
				break;
			case "excercisePx":
				item.exePrice = array.optString(arrayIndex);
				break;
			case "premiumRate":
				item.premiumRate = array.optString(arrayIndex);
				break;
			case "remainingDays":
				item.remainDate = array.optString(arrayIndex);
				break;
			case "impliedVolatility":
				item.impliedVolatility = array.optString(arrayIndex);
				break;
			case "riskFreeInterestRate":
				item.riskFreeInterestRate = array.optString(arrayIndex);
				break;
			case "riskIndicator":
				// riskIndicator is itself an array. Its first five numbers become riskValue0 to
				// riskValue4, rounded to four decimals, and later entries are ignored; a non-array
				// value leaves them unset.
				final JSONArray riskArray = array.optJSONArray(arrayIndex);
				if (null != riskArray) {
					for (int no = 0, len = riskArray.length(); no < len; ++no) {
						final double value = riskArray.optDouble(no);
						switch (no) {
							case 0:
								item.riskValue0 = NumberUtil.toDecimals(String.valueOf(value), 4);
								break;
							case 1:
								item.riskValue1 = NumberUtil.toDecimals(String.valueOf(value), 4);
								break;
							case 2:
								item.riskValue2 = NumberUtil.toDecimals(String.valueOf(value), 4);
								break;
							case 3:
								item.riskValue3 = NumberUtil.toDecimals(String.valueOf(value), 4);
								break;
							case 4:
								item.riskValue4 = NumberUtil.toDecimals(String.valueOf(value), 4);
								break;
						}
					}
				}
				break;
			case "leverageRatio":
				item.leverageRatio = array.optString(arrayIndex);
				break;
			case "finalTradeDate":
				// finalTradeDate fills both endDate and exeDate.
				item.endDate = item.exeDate = array.optString(arrayIndex);
				break;
			case "intersectionNum":
				item.intersectionNum = array.optString(arrayIndex);
				break;
			default:
				applyBaseField(array, item, arrayIndex, name);
				break;
		}
	}

	/**
	 * Writes one pushed value into the quote the way a snapshot field of the same id is written:
	 * the id names the field ({@link #getFieldNames}), a quote item takes all fields, any other quote
	 * the base ones. Returns false for an id with no field.
	 */
	public boolean applyPushedField(final StockQuote quote, final String id, final String value) {
		// Ids that are not integers, e.g. "abc", or that have no entry in indexToName are rejected
		// before any field is touched.
		final String name;
		try {
			name = indexToName.get(Integer.parseInt(id), null);
		} catch (NumberFormatException e) {
			return false;
		}
		if (name == null) {
			return false;
		}
		try {
			// Wrapping the value as element 0 of a one-item array lets the snapshot appliers be
			// reused unchanged with arrayIndex 0.
			final JSONArray array = new JSONArray().put(value);
			// Only a QuoteItem has the fields applyQuoteField writes; other quotes get the base
			// switch, where names it lacks reach its empty default and are dropped.
			if (quote instanceof QuoteItem) {
				applyQuoteField(array, (QuoteItem) quote, 0, name);
			} else {
				applyBaseField(array, quote, 0, name);
			}
		} catch (JSONException e) {
			NetLog.logException(e);
		}
		return true;
	}

	/**
	 * Writes the fields every StockQuote has, several under other names: name goes to exchange,
	 * upperLimit to openText and downLimit to closeText. Unknown names are ignored.
	 */
	private void applyBaseField(final JSONArray array, final StockQuote quote, final int arrayIndex, final String name) throws JSONException {
		switch (name) {
			case "code":
				// The symbol carries the decimals as a suffix, e.g. code "600000" with decimals
				// "2" gives "600000.2", so decimals must be set first.
				quote.symbol = array.optString(arrayIndex) + "." + quote.decimals;
				break;
			case "en":
				// en 亦寫入 unit, 之後 type 會接在其前面
				quote.extraA = array.optString(arrayIndex);
				quote.unit = quote.extraA;
				break;
			case "name":
				quote.exchange = array.optString(arrayIndex);
				break;
			case "prev_close":
				quote.prevCloseText = array.optString(arrayIndex);
				break;
			case "last":
				quote.priceText = array.optString(arrayIndex);
				break;
			case "change":
				quote.changeText = array.optString(arrayIndex);
				break;
			case "chg_rate":
				quote.changePercentText = NumberUtil.toTwoDecimals(array.optString(arrayIndex));
				break;
			case "type":
				// type is prepended to whatever unit holds, so it must come after en in the field
				// order; defaultFieldNames and briefFieldNames both list en first.
				quote.unit = array.optString(arrayIndex) + quote.unit;
				break;
			case "upperLimit":
				quote.openText = array.optString(arrayIndex);
				break;
			case "downLimit":
				quote.closeText = array.optString(arrayIndex);
				break;
			case "bid":
				// getJSONArray throws on a non-array value; the callers catch and log it.
				JSONArray bid = array.getJSONArray(arrayIndex);
				if (null != bid && bid.length() > 0) {
					final ArrayList<String> bidPxArray = new ArrayList<String>();
					final ArrayList<String> bidVolArray = new ArrayList<String>();
					// Even positions are prices and odd positions volumes, e.g. [p1, v1, p2, v2]
					// gives prices [p1, p2] and volumes [v1, v2].
					for (int j = 0, size = bid.length(); j < size; ++j) {
						String value = bid.optString(j);
						if (j % 2 == 0) {
							bidPxArray.add(value);
						} else {
							bidVolArray.add(value);
						}
					}

					if (null == quote.priceListText) {
						quote.priceListText = new ArrayList<String>();
					}

					if (null == quote.priceTicksText) {
						quote.priceTicksText = new ArrayList<String>();
					}

					// Both lists are appended in reverse, so the example yields [p2, p1], and the
					// first server level ends up last, where finishQuote takes buyPrice. Existing
					// entries stay, so reading bid twice appends twice.
					for (int j = bidPxArray.size() - 1; j >= 0; --j) {
						String value = bidPxArray.get(j);
						quote.priceListText.add(decodeScaled(value, quote.decimals, quote.unit));
					}

					for (int j = bidVolArray.size() - 1; j >= 0; --j) {
						String value = bidVolArray.get(j);
						quote.priceTicksText.add(decodeScaledAlt(value, quote.decimals, quote.unit));
					}
				}
				break;
			case "offer":
				JSONArray offer = array.getJSONArray(arrayIndex);
				// Unlike bid, offer keeps server order, scales while splitting and replaces both
				// lists, so its first level sits at index 0 for finishQuote's sellPrice.
				if (null != offer && offer.length() > 0) {
					final ArrayList<String> askPxArray = new ArrayList<String>();
					final ArrayList<String> askVolArray = new ArrayList<String>();
					for (int j = 0, size = offer.length(); j < size; ++j) {
						String value = offer.optString(j);
						if (j % 2 == 0) {
							askPxArray.add(decodeScaled(value, quote.decimals, quote.unit));
						} else {
							askVolArray.add(decodeScaledAlt(value, quote.decimals, quote.unit));
						}
					}

					quote.volumeListText = askPxArray;
					quote.volumeTicksText = askVolArray;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Builds the ordered name list a snap array is read against. A lone -1 returns the shared
	 * detailFieldNames (mergeType 0) or allFieldNames array itself, not a copy.
	 */
	public static String[] getFieldNames(final int[] indices, final int mergeType) {
		if (indices.length == 1 && indices[0] == -1) {
			if (mergeType == 0) {
				return detailFieldNames;
			} else {
				return allFieldNames;
			}
		}

		// Otherwise the four default names lead, followed by the names of known ids in the given
		// order; the set drops repeats and skips unknown ids. E.g. ids {7, 1, 33, 34, -3} give en,
		// type, change, chg_rate, last, code, bid.
		final LinkedHashSet<String> fieldSet = new LinkedHashSet<String>(Arrays.asList(defaultFieldNames()));
		for (int index : indices) {
			if (null != indexToName.get(index, null)) {
				fieldSet.add(indexToName.get(index));
			}
		}

		final String[] fields = new String[fieldSet.size()];
		Iterator<String> it = fieldSet.iterator();
		for (int i = 0; it.hasNext(); ++i) {
			fields[i] = it.next();
		}

		return fields;
	}

	/**
	 * Counterpart of formatField using decodeScaledAlt, applied to volumes and quantities.
	 */
	private String formatValueAlt(final String value, final StockQuote quoteItem) {
		return decodeScaledAlt(value, quoteItem.decimals, quoteItem.unit);
	}

	/**
	 * Default field order for parseTradeSnapshot when the caller gives none; qtyUnit and priceUnit
	 * are handled there, not by applyBaseField.
	 */
	public static String[] briefFieldNames = new String[] { "code", "name", "en", "type", "last", "prev_close", "upperLimit", "downLimit",
			"change", "bid", "offer", "priceUnit", "qtyUnit" };

	/**
	 * Full name list for the single id -1 with mergeType 0, using the level-one names instead of
	 * bid and offer.
	 */
	public static String[] detailFieldNames = new String[] { "code", "name", "en", "type", "prev_close", "open", "high", "low", "last",
			"avg", "change", "chg_rate", "volume", "amount", "now_vol", "sell_vol", "buy_vol", "tradingDay", "settlementGroupID",
			"settlementID", "preSettlement", "preOpenInterest", "opt", "position_chg", "close", "settlement", "entrustRatio",
			"entrustDiff", "upperLimit", "downLimit", "preDelta", "currDelta", "updateMillisec", "bidpx1", "bidvol1", "askpx1", "askvol1",
			"underlyingType", "underlyingLastPx", "underlyingPreClose", "underlyingchg", "underlyingSymbol", "change1", "amp_rate", "posDiff",
			"tradeStatus", "totalAsk", "totalBid", "callOrPut", "excercisePx", "premiumRate", "impliedVolatility", "riskFreeInterestRate",
			"riskIndicator", "leverageRatio", "remainingDays", "intersectionNum", "finalTradeDate" };

	/**
	 * Always leads a built field list, with en before type so that unit is built in the order
	 * applyBaseField expects.
	 */
	private static String[] defaultFieldNames() {
		return new String[] { "en", "type", "change", "chg_rate" };
	}

	/**
	 * Called after scaling, so it tests the scaled change text.
	 */
	private boolean isPositive(final String value) {
		return NumberUtil.toFloat(value) > 0f;
	}

	/**
	 * Reads one QuoteItem from the snap array, taking element i under fields[i], so fields must
	 * follow the array's order.
	 */
	public QuoteResponse parseSnapshot(final String res, final String decimals, final String[] fields) {
		final QuoteResponse quoteResponse = new QuoteResponse();

		// An empty body gives a response whose quotes were never set.
		if (TextUtils.isEmpty(res))
			return quoteResponse;

		try {
			final JSONObject dataJson = new JSONObject(res);
			final JSONArray array = dataJson.optJSONArray("snap");
			// A body without a snap array fails here; the outer catch logs it and the response is
			// returned without quotes.
			final int num = array.length();
			final ArrayList<QuoteItem> quoteItems = new ArrayList<QuoteItem>();
			final QuoteItem item = new QuoteItem();
			// datetime and decimals are set before any field, because code, volumes and level-one
			// prices use decimals as they are read.
			item.datetime = parseDateTime(dataJson);
			item.decimals = decimals;

			for (int i = 0; i < num; ++i) {
				// Each element is applied in its own try, so a bad value, or a fields array
				// shorter than the snap array, loses only that element.
				try {
					applyQuoteField(array, item, i, fields[i]);
				} catch (Exception e) {
					NetLog.logException(e);
				}
			}

			// Sign and scaling work waits until every field is in, since it needs price, previous
			// close and change together.
			finishQuote(item);
			quoteItems.add(item);
			quoteResponse.quotes = quoteItems;
		} catch (Exception e) {
			NetLog.logException(e);
		}

		return quoteResponse;
	}

	/**
	 * Completes a QuoteItem after its raw fields are set: normalizeChange runs first, then the
	 * remaining QuoteItem prices are scaled.
	 */
	public void finishQuote(final QuoteItem item) {
		normalizeChange(item);
		item.openPrice = formatField(item.openPrice, item);
		item.highPrice2 = formatField(item.highPrice2, item);
		item.lowPrice = formatField(item.lowPrice, item);
		item.averageValue = formatField(item.averageValue, item);
		item.preSettlement = formatField(item.preSettlement, item);
		item.presetPrice = formatField(item.presetPrice, item);
		item.close2 = formatField(item.close2, item);
		item.settlement = formatField(item.settlement, item);
		item.preDelta = formatField(item.preDelta, item);
		item.currDelta = formatField(item.currDelta, item);

		if (null != item.priceListText && !item.priceListText.isEmpty()) {
			// The best bid is the last entry, because bid lists are stored in reverse; with only
			// bidpx1 it is that single price.
			item.buyPrice = item.priceListText.get(item.priceListText.size() - 1);
		}

		if (null != item.volumeListText && !item.volumeListText.isEmpty()) {
			// The best ask is the first entry, because offer keeps server order.
			item.sellPrice = item.volumeListText.get(0);
		}

		// srcPreClosePrice keeps the raw preSettlement text; ChartDataParser.getPrevClose scales it.
		item.exePrice = formatField(item.exePrice, item);
	}

	/**
	 * Reads the snap array the way parseSnapshot does, but into a TradeQuoteItem, limited to the
	 * base fields plus qtyUnit and priceUnit.
	 */
	public TradeResponse parseTradeSnapshot(final String res, final String decimals, String[] fields) {
		final TradeResponse quoteResponse = new TradeResponse();
		// A null or empty field list falls back to briefFieldNames.
		if (null == fields || 0 == fields.length) {
			fields = briefFieldNames;
		}
		try {
			// Unlike parseSnapshot there is no empty check; an empty or malformed body throws here
			// and is logged by the outer catch.
			final JSONObject dataJson = new JSONObject(res);
			final JSONArray array = dataJson.optJSONArray("snap");
			final int num = array.length();
			final ArrayList<TradeQuoteItem> itemList = new ArrayList<TradeQuoteItem>();
			final TradeQuoteItem item = new TradeQuoteItem();
			item.decimals = decimals;

			for (int i = 0; i < num; ++i) {
				try {
					final String name = fields[i];
					switch (name) {
						// qtyUnit goes to setState and priceUnit to quoteDate; these two names are
						// handled only in this path.
						case "qtyUnit":
							item.setState(array.optString(i));
							break;
						case "priceUnit":
							item.quoteDate = array.optString(i);
							break;
						default:
							applyBaseField(array, item, i, name);
							break;
					}
				} catch (Exception e) {
					NetLog.logException(e);
				}
			}

			// Only normalizeChange runs here, not finishQuote, so no buy or sell price is derived;
			// the bid and offer lists were already scaled while read.
			normalizeChange(item);
			itemList.add(item);
			quoteResponse.quotes = itemList;
		} catch (Exception e) {
			NetLog.logException(e);
		}

		return quoteResponse;
	}
}

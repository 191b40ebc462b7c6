/*
 * Static helpers for offline holding records: each database helper gets the shared DzhDatabase
 * instance, makes one call, then releases resources before returning. The text helpers turn the
 * record's integer prices into a total profit, a total rate, today's profit and today's rate. They
 * scale price differences through QuoteFormatter.formatDecimal with the record's decimal digits,
 * print two decimals, and put "+" only before positive results.
 */
package com.android.dazhihui.ui.screen.stock.profit;

import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapital;
import com.android.dazhihui.database.DzhDatabase;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Vector;

public class ProfitUtil {
	/**
	 * "#0.00" always prints at least one integer digit and exactly two decimals, so 0.5 becomes
	 * "0.50" and -3 becomes "-3.00"; negatives get their minus sign from the format itself.
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");

	public static void deleteCapital(OfflineCapital capital) {
		DzhDatabase dzhDb = DzhDatabase.getInstance();
		dzhDb.deleteOfflineCapital(capital.getQuanshangName(), capital.getCode());
		dzhDb.releaseResources();
	}

	public static Vector<OfflineCapital> loadRecords(String psqlStr) {
		DzhDatabase dbApi = DzhDatabase.getInstance();
		// Makes the same database call as loadRecordsByName, passing the string straight through
		// as the query argument.
		Vector<OfflineCapital> records = dbApi.getOfflineCapitalsByQuanshang(psqlStr);
		dbApi.releaseResources();
		return records;
	}

	// 搜索相应的股票
	public static java.util.Vector<OfflineCapital> loadRecordsByName(
			String pName) {
		DzhDatabase dbApi = DzhDatabase.getInstance();
		// 获取多条数据
		java.util.Vector<OfflineCapital> offCap = dbApi
				.getOfflineCapitalsByQuanshang(pName);
		// 关闭数据库
		dbApi.releaseResources();
		return offCap;
	}

	// 盈亏比例，成本为零时返回 "--"
	public static String profitRate(OfflineCapital capital) {
		double cost;
		try {
			// The cost basis is the buy price rendered at the record's decimal digits, parsed back
			// to a double, then multiplied by the held amount.
			cost = Double.parseDouble(QuoteFormatter.formatDecimal(capital
					.getBuyPrice(), capital.getDecimalDigits()));
			cost *= capital.getAmount();
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
			// A price string that does not parse counts as zero cost, so the method returns "--"
			// instead of throwing.
			cost = 0.0D;
		}
		if (cost == 0.0D)
			return "--";
		// Profit over cost as a percentage: a profit of 50 on a cost of 1000 gives 5.0, printed
		// "+5.00%"; a loss of 50 prints "-5.00%", and a zero profit prints "0.00%" with no sign.
		Double rate = Double.valueOf(calcProfit(capital).doubleValue() / cost * 100.0D);
		String str = decimalFormat.format(rate).toString();
		if (rate.doubleValue() > 0.0D)
			str = "+" + str;
		return str + "%";
	}

	// 插入一支股票
	public static void insertCapital(OfflineCapital capital) {
		DzhDatabase dzhDb = DzhDatabase.getInstance();
		dzhDb.insertOfflineCapital(capital);
		dzhDb.releaseResources();
	}

	// 更新数据
	public static void updateCapital(OfflineCapital capital) {
		DzhDatabase dzhDb = DzhDatabase.getInstance();
		dzhDb.updateOfflineCapital(capital);
		dzhDb.releaseResources();
	}

	// 删除所有的
	public static void deleteRecord(String quanshang) {
		DzhDatabase dbApi = DzhDatabase.getInstance();
		dbApi.deleteOfflineCapitalByQuanshang(quanshang);
		dbApi.releaseResources();

	}

	// 计算盈亏金额
	private static Double calcProfit(OfflineCapital capital) {
		Double profit = Double.valueOf(0.0D);
		// Equal prices skip the formatting round trip and give a profit of exactly 0.0.
		if (capital.getCurrentPrice() - capital.getBuyPrice() != 0) {
			Double d = Double.valueOf(QuoteFormatter.formatDecimal(capital
					.getCurrentPrice() - capital.getBuyPrice(), capital.getDecimalDigits()));
			profit = Double.valueOf(d.doubleValue() * capital.getAmount());
		}
		return profit;
	}

	public static String profitText(OfflineCapital capital) {
		Double profit = calcProfit(capital);
		String str = decimalFormat.format(profit).toString();
		if (profit.doubleValue() > 0)
			str = "+" + str;
		return str;
	}

	// 接受股票的代码选中本 支股票的代码
	public static OfflineCapital findRecord(String quanshangName,
			String code) {
		DzhDatabase dzhDb = DzhDatabase.getInstance();
		OfflineCapital record = dzhDb.getOfflineCapital(quanshangName,
				code);
		dzhDb.releaseResources();
		return record;
	}

	public static Vector<String> extractNames(List<OfflineCapital> capitals) {
		Vector<String> vectors = new Vector<String>();
		// A null list is treated as empty. The result holds each record's getCode(), in list
		// order.
		int count = capitals == null ? 0 : capitals.size();
		if (count > 0)
			for (int i = 0; i < count; i++)
				vectors.add(capitals.get(i).getCode());
		return vectors;
	}

	// 当日盈亏金额 = (现价 - 昨收) × 数量
	public static String getTodayProfitText(OfflineCapital capital) {
		// The difference stays in raw integer price units until formatDecimal applies the record's
		// decimal digits; the scaled value is then multiplied by the amount.
		int change = capital.getCurrentPrice() - capital.getClosePrice();
		Double profit = Double.valueOf(QuoteFormatter.formatDecimal(change, capital.getDecimalDigits())) * capital.getAmount();
		String str = decimalFormat.format(profit);
		if (profit > 0)
			str = "+" + str;
		return str;
	}

	// 当日涨跌幅，昨收为零时返回 "--"
	public static String getTodayProfitRate(OfflineCapital capital) {
		int close = capital.getClosePrice();
		if (close == 0)
			return "--";
		// Multiplying by 100.0D first forces double arithmetic, so no integer division happens,
		// and the price scale cancels out in the ratio. A current price of 1100 against a close of
		// 1000 gives 10000.0 / 1000 = 10.0, printed "+10.00%".
		double rate = (capital.getCurrentPrice() - close) * 100.0D / close;
		String str = decimalFormat.format(rate);
		if (rate > 0)
			str = "+" + str;
		return str + "%";
	}
}

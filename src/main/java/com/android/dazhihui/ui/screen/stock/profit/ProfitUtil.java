package com.android.dazhihui.ui.screen.stock.profit;

import com.android.dazhihui.util.QuoteFormatter;
import com.android.dazhihui.ui.screen.stock.offlinecapital.OfflineCapital;
import com.android.dazhihui.database.DzhDatabase;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Vector;

/**
 * Each database helper takes the shared instance, does one operation and releases it, so no
 * connection is held between calls.
 */
public class ProfitUtil {
	private static final DecimalFormat decimalFormat = new DecimalFormat("#0.00");

	public static void deleteCapital(OfflineCapital paramCapital) {
		DzhDatabase dzhDb = DzhDatabase.getInstance();
		dzhDb.deleteOfflineCapital(paramCapital.getQuanshangName(), paramCapital.getCode());
		dzhDb.releaseResources();
	}

	public static Vector<OfflineCapital> loadRecords(String psqlStr) {
		DzhDatabase dbApi = DzhDatabase.getInstance();
		Vector<OfflineCapital> localVector = dbApi.getOfflineCapitalsByQuanshang(psqlStr);
		dbApi.releaseResources();
		return localVector;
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
	public static String profitRate(OfflineCapital paramCapital) {
		double d1;
		try {
			d1 = Double.parseDouble(QuoteFormatter.formatDecimal(paramCapital
					.getBuyPrice(), paramCapital.getDecimalDigits()));
			d1 *= paramCapital.getAmount();
		}
		catch (NumberFormatException localNumberFormatException)
		{
			localNumberFormatException.printStackTrace();
			// A cost that fails to parse is treated as zero, which gives "--" instead of throwing.
			d1 = 0.0D;
		}
		if (d1 == 0.0D)
			return "--";
		Double localDouble2 = Double.valueOf(calcProfit(paramCapital).doubleValue() / d1 * 100.0D);
		String str = decimalFormat.format(localDouble2).toString();
		if (localDouble2.doubleValue() > 0.0D)
			str = "+" + str;
		return str + "%";
	}

	// 插入一支股票
	public static void insertCapital(OfflineCapital paramCapital) {
		DzhDatabase dzhDb = DzhDatabase.getInstance();
		dzhDb.insertOfflineCapital(paramCapital);
		dzhDb.releaseResources();
	}

	// 更新数据
	public static void updateCapital(OfflineCapital paramCapital) {
		DzhDatabase dzhDb = DzhDatabase.getInstance();
		dzhDb.updateOfflineCapital(paramCapital);
		dzhDb.releaseResources();
	}

	// 删除所有的
	public static void deleteRecord(String quanshang) {
		DzhDatabase dbApi = DzhDatabase.getInstance();
		dbApi.deleteOfflineCapitalByQuanshang(quanshang);
		dbApi.releaseResources();

	}

	// 计算盈亏金额
	private static Double calcProfit(OfflineCapital paramCapital) {
		Double localDouble = Double.valueOf(0.0D);
		// Subtracting the raw price values first avoids formatting when nothing changed, and the
		// result is then 0.0.
		if (paramCapital.getCurrentPrice() - paramCapital.getBuyPrice() != 0) {
			Double d = Double.valueOf(QuoteFormatter.formatDecimal(paramCapital
					.getCurrentPrice() - paramCapital.getBuyPrice(), paramCapital.getDecimalDigits()));
			localDouble = Double.valueOf(d.doubleValue() * paramCapital.getAmount());
		}
		return localDouble;
	}

	public static String profitText(OfflineCapital paramCapital) {
		Double localDouble = calcProfit(paramCapital);
		String str = decimalFormat.format(localDouble).toString();
		if (localDouble.doubleValue() > 0)
			str = "+" + str;
		return str;
	}

	// 接受股票的代码选中本 支股票的代码
	public static OfflineCapital findRecord(String paramString1,
			String paramString2) {
		DzhDatabase dzhDb = DzhDatabase.getInstance();
		OfflineCapital localCapital = dzhDb.getOfflineCapital(paramString1,
				paramString2);
		dzhDb.releaseResources();
		return localCapital;
	}

	public static Vector<String> extractNames(List<OfflineCapital> paramList) {
		Vector<String> vectors = new Vector<String>();
		// A null list gives an empty vector, and names keep the order of the list.
		int count = paramList == null ? 0 : paramList.size();
		if (count > 0)
			for (int i = 0; i < count; i++)
				vectors.add(paramList.get(i).getCode());
		return vectors;
	}

	// 当日盈亏金额 = (现价 - 昨收) × 数量
	public static String getTodayProfitText(OfflineCapital paramCapital) {
		int change = paramCapital.getCurrentPrice() - paramCapital.getClosePrice();
		Double profit = Double.valueOf(QuoteFormatter.formatDecimal(change, paramCapital.getDecimalDigits())) * paramCapital.getAmount();
		String str = decimalFormat.format(profit);
		if (profit > 0)
			str = "+" + str;
		return str;
	}

	// 当日涨跌幅，昨收为零时返回 "--"
	public static String getTodayProfitRate(OfflineCapital paramCapital) {
		int close = paramCapital.getClosePrice();
		if (close == 0)
			return "--";
		double rate = (paramCapital.getCurrentPrice() - close) * 100.0D / close;
		String str = decimalFormat.format(rate);
		if (rate > 0)
			str = "+" + str;
		return str + "%";
	}
}

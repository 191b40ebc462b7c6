/*
 * Keeps four favorites tables as String[][] arrays in the shared UserSession: records, recordsU,
 * fundRecords and fundGRecords. Their rows are keyed by fund code plus market and carry a "1"/"0"
 * selection flag. Each set method updates the flag on a matching row in place or grows its array
 * by one row, then calls save with that table's own code and close. Each reset method sets every
 * flag in one table to "0" and saves with the same code. The list, search and lookup methods only
 * read the arrays and never save.
 */
package com.android.dazhihui.ui.delegate.screen.fundnew.history;

import com.android.dazhihui.database.UserSession;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/*
 * 基金历史交易功能类，
 */
public class FundHistory {

	public FundHistory() {
	}

	// 收藏交易记录
	public static void setRecord(String fundCode, String market,
			String fundName, String selected) {
		// Rows of records are {fundCode, market, fundName, flag}. A row matching both code and
		// market is overwritten in place, so rows added through this method never repeat a code
		// and market pair.
		UserSession session = UserSession.getInstance();
		boolean has = false;
		if (UserSession.getInstance().records != null) {
			// The scan stops at the first matching row, and rows are never removed here.
			for (int i = 0; i < UserSession.getInstance().records.length; i++) {
				if (UserSession.getInstance().records[i][0].equals(fundCode)
						&& UserSession.getInstance().records[i][1]
								.equals(market)) {
					UserSession.getInstance().records[i][2] = fundName;
					UserSession.getInstance().records[i][3] = selected;
					has = true;
					break;
				}
			}
			if (!has) {
				// Grows the array by one row. With 2 existing rows, a new 3x4 array is made, rows
				// 0 and 1 point back at the old row arrays, and row 2 takes the new values.
				String[][] oldRecords = UserSession.getInstance().records
						.clone();
				UserSession.getInstance().records = (String[][]) Array
						.newInstance(String.class, oldRecords.length + 1, 4);
				for (int i = 0; i < oldRecords.length; i++) {
					UserSession.getInstance().records[i] = oldRecords[i];
				}
				UserSession.getInstance().records[oldRecords.length][0] = fundCode;
				UserSession.getInstance().records[oldRecords.length][1] = market;
				UserSession.getInstance().records[oldRecords.length][2] = fundName;
				UserSession.getInstance().records[oldRecords.length][3] = selected;
			}
		} else {
			// For the first favorite, a 1x4 array holds the single row.
			UserSession.getInstance().records = (String[][]) Array
					.newInstance(String.class, 1, 4);
			UserSession.getInstance().records[0][0] = fundCode;
			UserSession.getInstance().records[0][1] = market;
			UserSession.getInstance().records[0][2] = fundName;
			UserSession.getInstance().records[0][3] = selected;
		}
		// Code 56 is also the code resetRecordFlags passes, so both methods save the records table
		// the same way.
		session.save(56);
		session.close();
	}

	// 收藏交易记录
	public static void setRecordU(String fundCode, String market, String selected) {
		// Uses the same update-or-append scheme as setRecord, but recordsU rows have three
		// columns, {fundCode, market, flag}, and no name.
		UserSession session = UserSession.getInstance();
		boolean has = false;
		if (UserSession.getInstance().recordsU != null) {
			for (int i = 0; i < UserSession.getInstance().recordsU.length; i++) {
				if (UserSession.getInstance().recordsU[i][0].equals(fundCode)
						&& UserSession.getInstance().recordsU[i][1]
								.equals(market)) {
					UserSession.getInstance().recordsU[i][2] = selected;
					has = true;
					break;
				}
			}
			if (!has) {
				String[][] oldRecords = UserSession.getInstance().recordsU
						.clone();
				UserSession.getInstance().recordsU = (String[][]) Array
						.newInstance(String.class, oldRecords.length + 1, 3);
				for (int i = 0; i < oldRecords.length; i++) {
					UserSession.getInstance().recordsU[i] = oldRecords[i];
				}
				UserSession.getInstance().recordsU[oldRecords.length][0] = fundCode;
				UserSession.getInstance().recordsU[oldRecords.length][1] = market;
				UserSession.getInstance().recordsU[oldRecords.length][2] = selected;
			}
		} else {
			UserSession.getInstance().recordsU = (String[][]) Array
					.newInstance(String.class, 1, 3);
			UserSession.getInstance().recordsU[0][0] = fundCode;
			UserSession.getInstance().recordsU[0][1] = market;
			UserSession.getInstance().recordsU[0][2] = selected;
		}
		// Code 57 is shared with resetRecordUFlags.
		session.save(57);
		session.close();
	}

	// 收藏基金
	public static void setFundRecord(String fundCode, String market, String selected) {
		UserSession session = UserSession.getInstance();
		boolean has = false;
		// Here fundRecords is reached through the session instance, while listSelectedFundRecordsF
		// names it through the class. Both refer to the same static field.
		if (session.fundRecords != null) {
			for (int i = 0; i < session.fundRecords.length; i++) {
				if (session.fundRecords[i][0].equals(fundCode) && session.fundRecords[i][1].equals(market)) {
					session.fundRecords[i][2] = selected;
					has = true;
					break;
				}
			}
			if (!has) {
				String[][] oldRecords = session.fundRecords.clone();
				session.fundRecords = (String[][]) Array.newInstance(String.class, oldRecords.length + 1, 3);
				for (int i = 0; i < oldRecords.length; i++) {
					session.fundRecords[i] = oldRecords[i];
				}
				session.fundRecords[oldRecords.length][0] = fundCode;
				session.fundRecords[oldRecords.length][1] = market;
				session.fundRecords[oldRecords.length][2] = selected;
			}
		} else {
			session.fundRecords = (String[][]) Array.newInstance(String.class, 1, 3);
			session.fundRecords[0][0] = fundCode;
			session.fundRecords[0][1] = market;
			session.fundRecords[0][2] = selected;
		}
		// Code 68 is shared with resetFundFlags.
		session.save(68);
		session.close();
	}

	// 重置收藏基金的标志
	public static void resetFundFlags() {
		UserSession session = UserSession.getInstance();
		// fundRecords must be non-null, because its length is read without a check. Flags are
		// cleared rather than rows removed, so codes and markets stay stored.
		for (int i = 0; i < session.fundRecords.length; i++) {
			session.fundRecords[i][2] = "0";
		}
		session.save(68);
		session.close();
	}

	// 显示被选中保存了的选择
	public static List<String[]> listSelectedRecords() {
		// Returns null when no records array exists yet, but an empty list when the array exists
		// with no "1" flags, so callers must handle both. The list holds the session's own row
		// arrays, so editing them changes the stored rows.
		List<String[]> list = new ArrayList<String[]>();
		if (UserSession.getInstance().records == null) {
			return null;
		}
		for (int i = 0; i < UserSession.getInstance().records.length; i++) {
			if (UserSession.getInstance().records[i][3].equals("1")) {
				list.add(UserSession.getInstance().records[i]);
			}
		}
		return list;
	}

	// 显示被选中保存了的选择
	public static List<String[]> listSelectedRecordsU() {
		// recordsU keeps its flag in column 2, not column 3 as in records.
		List<String[]> list = new ArrayList<String[]>();
		if (UserSession.getInstance().recordsU == null) {
			return null;
		}
		for (int i = 0; i < UserSession.getInstance().recordsU.length; i++) {
			if (UserSession.getInstance().recordsU[i][2].equals("1")) {
				list.add(UserSession.getInstance().recordsU[i]);
			}
		}
		return list;
	}

	// 显示基金被选中保存了的选择
	public static List<String[]> listSelectedFundRecords() {
		List<String[]> list = new ArrayList<String[]>();
		// Reads fundGRecords, the table that setFundGRecord fills, with its flag in column 2.
		if (UserSession.fundGRecords == null) {
			return null;
		}
		for (int i = 0; i < UserSession.fundGRecords.length; i++) {
			if (UserSession.fundGRecords[i][2].equals("1")) {
				list.add(UserSession.fundGRecords[i]);
			}
		}
		return list;
	}

	// 显示基金被选中保存了的选择
	public static List<String[]> listSelectedFundRecordsF() {
		List<String[]> list = new ArrayList<String[]>();
		// Reads fundRecords, the table that setFundRecord fills.
		if (UserSession.fundRecords == null) {
			return null;
		}
		for (int i = 0; i < UserSession.fundRecords.length; i++) {
			if (UserSession.fundRecords[i][2].equals("1")) {
				list.add(UserSession.fundRecords[i]);
			}
		}
		return list;
	}

	// 重置收藏交易的标志
	public static void resetRecordUFlags() {
		UserSession session = UserSession.getInstance();
		// recordsU must be non-null, because its length is read without a check.
		for (int i = 0; i < UserSession.getInstance().recordsU.length; i++) {
			UserSession.getInstance().recordsU[i][2] = "0";
		}
		session.save(57);
		session.close();
	}
	
	// 重置组合收藏基金的标志
	public static void resetFundGFlags() {
		UserSession session = UserSession.getInstance();
		// fundGRecords must be non-null, because its length is read without a check.
		for (int i = 0; i < UserSession.fundGRecords.length; i++) {
			UserSession.fundGRecords[i][2] = "0";
		}
		session.save(69);
		session.close();
	}

	// 收藏组合基金
	public static void setFundGRecord(String fundCode, String market, String selected) {
		// Uses the same update-or-append scheme on the static fundGRecords table and saves with
		// code 69, as resetFundGFlags does.
		UserSession session = UserSession.getInstance();
		boolean has = false;
		if (UserSession.fundGRecords != null) {
			for (int i = 0; i < UserSession.fundGRecords.length; i++) {
				if (UserSession.fundGRecords[i][0].equals(fundCode) && UserSession.fundGRecords[i][1].equals(market)) {
					UserSession.fundGRecords[i][2] = selected;
					has = true;
					break;
				}
			}
			if (!has) {
				String[][] oldRecords = UserSession.fundGRecords.clone();
				UserSession.fundGRecords = (String[][]) Array.newInstance(String.class, oldRecords.length + 1, 3);
				for (int i = 0; i < oldRecords.length; i++) {
					UserSession.fundGRecords[i] = oldRecords[i];
				}
				UserSession.fundGRecords[oldRecords.length][0] = fundCode;
				UserSession.fundGRecords[oldRecords.length][1] = market;
				UserSession.fundGRecords[oldRecords.length][2] = selected;
			}
		} else {
			UserSession.fundGRecords = (String[][]) Array.newInstance(String.class, 1, 3);
			UserSession.fundGRecords[0][0] = fundCode;
			UserSession.fundGRecords[0][1] = market;
			UserSession.fundGRecords[0][2] = selected;
		}
		session.save(69);
		session.close();
	}
	
	// 重置收藏交易的标志
	public static void resetRecordFlags() {
		UserSession session = UserSession.getInstance();
		// Column 3 is the flag in the four-column records rows. Rows and names are kept.
		for (int i = 0; i < UserSession.getInstance().records.length; i++) {
			UserSession.getInstance().records[i][3] = "0";
		}
		session.save(56);
		session.close();
	}

	//查找基金历史收藏交易
	public static List<String[]> searchRecords(String fundCode) {
		// Unlike the other lookups, this one matches by substring and tests the argument against
		// both the code and the market column. For example, searching "0001" returns a row whose
		// code is "000123". The flag is ignored, so cleared rows are returned too.
		List<String[]> list = new ArrayList<String[]>();
		if (UserSession.getInstance().records == null) {
			return null;
		}
		for (int i = 0; i < UserSession.getInstance().records.length; i++) {
			if (UserSession.getInstance().records[i][0].contains(fundCode)
					|| UserSession.getInstance().records[i][1]
							.contains(fundCode)) {
				list.add(UserSession.getInstance().records[i]);
			}
		}
		return list;
	}
	
	//判断基金历史收藏标志
	public static boolean isRecordSelected(String fundCode, String market){
		boolean isSelected = false;
		if(UserSession.getInstance().records == null){
			return isSelected;
		}
		// Only the first row matching both code and market is consulted. When there is no array or
		// no match, the answer is false.
		for(int i = 0; i < UserSession.getInstance().records.length; i++){
			if(UserSession.getInstance().records[i][0].equals(fundCode) && UserSession.getInstance().records[i][1].equals(market)){
				isSelected = UserSession.getInstance().records[i][3].equals("1");
				break;
			}
		}
		return isSelected;
	}
}

/*
 * Builds the comma-separated field-code list stored under key "1325" of a TradePacket, and reads
 * table layouts from the shared JsonDictionary instance. Each add method reads the packet's
 * current value and splits off the count before the first comma. It then rebuilds the value as the
 * raised count, the old codes and its own fixed codes, writes it back, and returns the same packet
 * so calls can be nested. The only state the add methods share is that one packet field, so the
 * order of calls decides the order of codes in the list. Every add method needs the field to
 * already hold an integer count and a comma, such as "0,". lookupCodeLists reads no packet and can
 * be called on its own.
 */
package com.android.dazhihui.trade.config;

import com.android.dazhihui.trade.protocol.TradePacket;

/**
 * Field "1325" of a packet holds a count followed by a comma-separated list of
 * field codes. Each add method appends its codes to that list and raises the
 * count by the number of codes appended.
 */
public class StockRequestFields {
	
	
	/**
	 * Returns the header names and the field codes of table {@code responseText} (a function id
	 * plus one) from the trade field dictionary (JsonDictionary). When the table is not found,
	 * each array is { "" }, a single empty entry rather than an empty array, so callers looping
	 * over it see one blank code.
	 */
	public static String[][] lookupCodeLists(String responseText) {
		// Stays null when the dictionary has no such table; the branch at the end turns that into
		// the single-blank arrays.
		String[] result = null;
		// When a table is found, it must hold at least two entries, because both get(0) and get(1)
		// are read next; a shorter list throws IndexOutOfBoundsException.
		java.util.List<String[]> table = JsonDictionary.getInstance().getTableFields(responseText);
		if (table != null) {
			// The indexes are crossed: result[0] is built from the second list and result[1] from
			// the first, so codeList[0] below holds the entries of table.get(1). Each array is
			// joined with commas here and split again below.
			result = new String[]{ android.text.TextUtils.join(",", table.get(1)), android.text.TextUtils.join(",", table.get(0)) };
		}
		String[][] codeList = new String[2][];
        // Both slots get their own one-element array, so a caller can index [0] of either without
        // a length check.
        if (result == null) {
        	codeList[0] = new String[]{ "" };
        	codeList[1] = new String[]{ "" };
        }
        else {
        	// String.split drops trailing empty strings, so {"a", "", ""} joins to "a,," and comes
        	// back as {"a"}, while an empty array joins to "" and comes back as {""}. An entry
        	// that itself holds a comma comes back as two entries, so the two arrays may differ in
        	// length from the table's lists and from each other.
        	codeList[0] = result[0].split(",");
        	codeList[1] = result[1].split(",");
        }
        return codeList;
	}

	/**
	 * Appends 24 entries in which 12287 occurs twice, so the count rises by 24 although 23
	 * distinct codes are added. The other add methods repeat these exact parse and rebuild steps
	 * with their own codes.
	 */
	public static TradePacket addFirstBoardCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		// With no comma in the value, indexOf gives -1 and substring(0, -1) throws
		// StringIndexOutOfBoundsException, so the field must hold at least "0,".
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		// Commas go only between codes, so this block neither starts nor ends with a comma and can
		// follow the old list after a single separator.
		addString.append("12191").append(",").append("12195").append(",").append("12199").append(",").append("12207")
				.append(",").append("12209").append(",").append("12211").append(",").append("12217").append(",")
				.append("12219").append(",").append("12221").append(",").append("12215").append(",").append("12285")
				.append(",").append("12287").append(",").append("12289").append(",").append("12291").append(",")
				.append("12329").append(",").append("12341").append(",").append("12203").append(",").append("12249")
				.append(",").append("12287").append(",").append("12403").append(",").append("12411").append(",")
				.append("12407").append(",").append("12979").append(",").append("12419");
		// Throws NumberFormatException for a prefix that is not a plain integer, such as "" from a
		// value like ",12345". Because setString has not run yet, the packet keeps its old value
		// in that case.
		int valueLength = Integer.valueOf(valueLengthTxt);
		// Everything after the first comma, commas included, is copied unchanged; for "0," this is
		// the empty string.
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		// The new count is the old prefix plus the number of entries appended, not a recount of
		// the list. A prefix that already disagrees with the list length therefore stays off by
		// the same amount.
		betValue.append(valueLength + 24);
		betValue.append(",");
		// An empty old list skips the extra separator, so "0," becomes "24,12191,...,12419" rather
		// than "24,,12191,...".
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);
		// Overwrites the previous value of 1325; nothing here checks whether these codes were
		// already present, so a second call appends them all again.
		packet.setString("1325", betValue.toString());
		// Returns the same packet passed in, so calls nest, e.g. addSixCodes(addFourCodes(p)).
		return packet;
	}

	/**
	 * Appends the single code 12459 and raises the count by one. Example: "1,12191" becomes
	 * "2,12191,12459".
	 */
	public static TradePacket addSingleCode(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("12459");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 1);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);
		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends 17 entries in which 12299 and 12303 each occur twice. Every occurrence is appended
	 * and counted, so the count rises by 17 while 15 distinct codes are added.
	 */
	public static TradePacket addSecondBoardCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("12293").append(",").append("12295").append(",").append("12299").append(",").append("12301")
				.append(",").append("12303").append(",").append("12311").append(",").append("12315").append(",")
				.append("12317").append(",").append("12319").append(",").append("12383").append(",").append("12377")
				.append(",").append("12455").append(",").append("12303").append(",").append("12521").append(",")
				.append("12457").append(",").append("12977").append(",").append("12299");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 17);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);

		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends four codes and adds 4 to the count. Example: "0," gives "4,12427,12433,12801,12435",
	 * with no comma after the count's separator because the old list is empty.
	 */
	public static TradePacket addShortBoardCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("12427").append(",").append("12433").append(",").append("12801").append(",").append("12435");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 4);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);

		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends three codes. Calling it twice on one packet appends the same three again and raises
	 * the count by 6 in all.
	 */
	public static TradePacket addTriBoardCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("12437").append(",").append("12439").append(",").append("12441");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 3);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);

		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends eight codes after whatever the field holds. Example: "2,11105,11133" becomes
	 * "10,11105,11133,12611,12617,12615,12625,12619,12627,12621,12605".
	 */
	public static TradePacket addEightCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("12611").append(",").append("12617").append(",").append("12615").append(",").append("12625")
				.append(",").append("12619").append(",").append("12627").append(",").append("12621").append(",")
				.append("12605");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 8);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);
		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends nine codes. 11165 is also appended by addFourteenAltCodes, so a packet passed
	 * through both carries 11165 twice and counts it twice.
	 */
	public static TradePacket addNineCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("11917").append(",").append("11909").append(",").append("11913").append(",").append("11907")
				.append(",").append("11165").append(",").append("11927").append(",").append("12087").append(",")
				.append("11119").append(",").append("12375");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 9);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);
		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends 19 codes and adds 19 to whatever the prefix says. A prefix such as "3" in front of a
	 * list of another length is not corrected.
	 */
	public static TradePacket addNineteenCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("12655").append(",").append("12657").append(",").append("12667").append(",").append("12659")
				.append(",").append("12661").append(",").append("12663").append(",").append("12665").append(",")
				.append("12677").append(",").append("12775").append(",").append("12777").append(",").append("12779")
				.append(",").append("12815").append(",").append("12817").append(",").append("12819").append(",")
				.append("12821").append(",").append("12823").append(",").append("12987").append(",").append("12989")
				.append(",").append("12995");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 19);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);
		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends 22065 and 22067 and raises the count by 2. Both codes are also appended by
	 * addFourteenAltCodes, so combining the two calls repeats them in the list.
	 */
	public static TradePacket addTwoCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("22065").append(",").append("22067");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 2);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);

		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends the largest set in this class, 46 codes, and adds 46 to the count. It shares codes
	 * with other add methods: all four of addFourCodes, 22033 with addFourteenCodes and 12887 with
	 * addFourteenAltCodes. Nothing removes repeats when these are combined.
	 */
	public static TradePacket addLargeCodeSet(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("12133").append(",").append("12131").append(",").append("12139").append(",").append("12143")
				.append(",").append("12123").append(",").append("12127").append(",").append("12029").append(",")
				.append("12141").append(",").append("11125").append(",").append("12155").append(",").append("12153")
				.append(",").append("12145").append(",").append("12051").append(",").append("12147").append(",")
				.append("12149").append(",").append("12093").append(",").append("12097").append(",").append("12099")
				.append(",").append("12181").append(",").append("12253").append(",").append("12327").append(",")
				.append("12323").append(",").append("12325").append(",").append("12321").append(",").append("12353")
				.append(",").append("12243").append(",").append("12255").append(",").append("12369").append(",")
				.append("12371").append(",").append("12423").append(",").append("12953").append(",").append("12959")
				.append(",").append("12413").append(",").append("12351").append(",").append("12973").append(",")
				.append("12975").append(",").append("12241").append(",").append("12535").append(",").append("12417")
				.append(",").append("22017").append(",").append("22019").append(",").append("12893").append(",")
				.append("12887").append(",").append("12473").append(",").append("22033").append(",").append("12075");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 46);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);

		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends ten codes. Example: "1,12191" becomes
	 * "11,12191,22043,22045,22049,22051,22053,22055,22057,22105,22107,22111".
	 */
	public static TradePacket addTenCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("22043").append(",").append("22045").append(",").append("22049").append(",").append("22051")
				.append(",").append("22053").append(",").append("22055").append(",").append("22057").append(",")
				.append("22105").append(",").append("22107").append(",").append("22111");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 10);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);

		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends the nine odd codes from 22185 to 22201 in ascending order. A value reading "9,..."
	 * reads "18,..." afterwards.
	 */
	public static TradePacket addNineIndexCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("22185").append(",").append("22187").append(",").append("22189").append(",").append("22191")
				.append(",").append("22193").append(",").append("22195").append(",").append("22197").append(",")
				.append("22199").append(",").append("22201");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 9);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);
		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends ten entries in which 12941 and 12949 each occur twice, so the count grows by 10
	 * although eight distinct codes are added. 18013 and 18007 are also appended by
	 * addEightIndexCodes.
	 */
	public static TradePacket addTenIndexCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("12949").append(",").append("12941").append(",").append("12939").append(",").append("12511")
				.append(",").append("12523").append(",").append("12941").append(",").append("12949").append(",")
				.append("18013").append(",").append("12559").append(",").append("18007");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 10);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);
		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends eight codes, two of which, 18013 and 18007, addTenIndexCodes also appends. Example:
	 * "0," becomes "8,11149,12025,12935,12927,12925,18013,12557,18007".
	 */
	public static TradePacket addEightIndexCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("11149").append(",").append("12025").append(",").append("12935").append(",").append("12927")
				.append(",").append("12925").append(",").append("18013").append(",").append("12557").append(",")
				.append("18007");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 8);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);
		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends 14 codes, ending with 22033, which addLargeCodeSet also appends. The count is an
	 * int, so a prefix beyond Integer.MAX_VALUE makes Integer.valueOf throw, and one within 14 of
	 * it wraps negative when the 14 is added.
	 */
	public static TradePacket addFourteenCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("12519").append(",").append("12599").append(",").append("12601").append(",").append("12623")
				.append(",").append("22027").append(",").append("22077").append(",").append("22079").append(",")
				.append("22085").append(",").append("22087").append(",").append("22091").append(",").append("22093")
				.append(",").append("22095").append(",").append("22097").append(",").append("22033");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 14);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);
		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends 13 codes. Only the first comma separates the count from the list, so the rest of the
	 * value is carried over as one piece and the new codes follow it.
	 */
	public static TradePacket addThirteenCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("12693").append(",").append("12699").append(",").append("12703").append(",").append("12705")
				.append(",").append("12709").append(",").append("12707").append(",").append("12697").append(",")
				.append("12711").append(",").append("12899").append(",").append("12715").append(",").append("12719")
				.append(",").append("12721").append(",").append("12997");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 13);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);
		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends 14 codes. These include 22065 and 22067, also added by addTwoCodes, 11165, also in
	 * addNineCodes, and 12887, also in addLargeCodeSet.
	 */
	public static TradePacket addFourteenAltCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("11105").append(",").append("11133").append(",").append("11135").append(",").append("11141")
				.append(",").append("11143").append(",").append("11137").append(",").append("11147").append(",")
				.append("11151").append(",").append("11153").append(",").append("12887").append(",").append("22025")
				.append(",").append("22065").append(",").append("22067").append(",").append("11165");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 14);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);
		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends six codes and raises the count by 6. Example: "1,12191" becomes
	 * "7,12191,12849,12861,12863,12865,12855,12859".
	 */
	public static TradePacket addSixCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("12849").append(",").append("12861").append(",").append("12863").append(",").append("12865")
				.append(",").append("12855").append(",").append("12859");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 6);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);
		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends seven codes, starting with 18011. The rebuilt value always begins with the new count
	 * and a comma, even when the old list was empty.
	 */
	public static TradePacket addSevenCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("18011").append(",").append("12915").append(",").append("12913").append(",").append("12921")
				.append(",").append("12919").append(",").append("12903").append(",").append("12917");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 7);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);
		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends the single code 12339 and raises the count by one. Its result differs from
	 * addSingleCode only in which code is added.
	 */
	public static TradePacket addSingleAltCode(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("12339");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 1);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);
		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends 12345 and 12347 and adds 2 to the count. Example: "0," becomes "2,12345,12347".
	 */
	public static TradePacket addTwoAltCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("12345").append(",").append("12347");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 2);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);
		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends nine codes. Every add method reads the field afresh, so
	 * addSixCodes(addNineSetCodes(p)) raises the count by 15 and puts these nine codes before the
	 * six.
	 */
	public static TradePacket addNineSetCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("12729").append(",").append("12731").append(",").append("12733").append(",").append("12735")
				.append(",").append("12737").append(",").append("12739").append(",").append("12741").append(",")
				.append("12743").append(",").append("12771");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 9);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);
		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends six codes and raises the count by 6, building them in a builder named value.
	 * Example: "0," becomes "6,12389,12391,12395,12397,12399,12401".
	 */
	public static TradePacket addSixAltCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder value = new StringBuilder();
		value.append("12389").append(",").append("12391").append(",").append("12395").append(",").append("12397")
				.append(",").append("12399").append(",").append("12401");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 6);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(value);
		packet.setString("1325", betValue.toString());
		return packet;
	}

	/**
	 * Appends four codes that addLargeCodeSet also appends. Calling both leaves each of the four
	 * in the list twice, and the count covers all eight entries.
	 */
	public static TradePacket addFourCodes(TradePacket packet) {
		String originValues = packet.getString("1325");
		int separatorIndex = originValues.indexOf(",");
		String valueLengthTxt = originValues.substring(0, separatorIndex);
		StringBuilder betValue = new StringBuilder();
		StringBuilder addString = new StringBuilder();
		addString.append("11125").append(",").append("12093").append(",").append("12099").append(",").append("12097");
		int valueLength = Integer.valueOf(valueLengthTxt);
		String oldValue = originValues.substring(separatorIndex + 1, originValues.length());
		betValue.append(valueLength + 4);
		betValue.append(",");
		if (oldValue != null && oldValue.length() > 0) {
			betValue.append(oldValue);
			betValue.append(",");
		}
		betValue.append(addString);
		packet.setString("1325", betValue.toString());
		return packet;
	}
}

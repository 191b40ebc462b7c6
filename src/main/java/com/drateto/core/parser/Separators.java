package com.drateto.core.parser;

/**
 * Control-character delimiters for the wire format: records by 0x03, fields within a record by
 * 0x02.
 */
public class Separators {
	public final static String sectionSeparator = String
			.valueOf((char) 0x0001); // 1st separator
	public final static String fieldSeparator = String
			.valueOf((char) 0x0002); // 2nd separator
	public final static String recordSeparator = String
			.valueOf((char) 0x0003); // 3rd separator
	public final static String groupSeparator = String
			.valueOf((char) 0x0004); // 4th separator

	static {
		// 5th and 6th separators are built but not kept
		String.valueOf((char) 0x0005);
		String.valueOf((char) 0x0006);
	}
}

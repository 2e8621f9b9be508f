package com.miviren.flower.ordertime;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Checks whether a text is a date of a given pattern.
 */
public class JudgeDate {

	/**
	 * True if date parses with pattern, e.g. isDate("2015-05-01", "yyyy-MM-dd").
	 */
	public static boolean isDate(String date, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			format.parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}

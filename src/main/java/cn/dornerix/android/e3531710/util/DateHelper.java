/*
 * Converts a Date to epoch milliseconds; a null date throws.
 */
package cn.dornerix.android.e3531710.util;

import java.util.Date;

public class DateHelper {

	public static long getMillis(Date date) {
		return date.getTime();
	}
}

package jp.elbeza.sweetdays.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	/**
	 * Formats the date in the device's time zone, e.g. "yyyy-MM-dd HH:mm:ss".
	 */
	public static String dateToString(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}
}

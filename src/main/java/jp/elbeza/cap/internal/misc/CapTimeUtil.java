package jp.elbeza.cap.internal.misc;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Util for Time
 */
public class CapTimeUtil {

	/**
	 * @param millis
	 *            unixtime (msec)
	 * @return millis に対応する日本時間
	 */
	public static String getJapaneseTimeYYYYMMDD(long millis) {
		// This is returned when formatting fails, and it parses as 0 in the comparison below.
		String ret = "00000000";
		try {
			Calendar calendar = Calendar.getInstance(
					TimeZone.getTimeZone("Asia/Tokyo"));
			calendar.setTimeInMillis(millis);
			// Calendar.MONTH starts at 0, so January becomes "01" after the +1. All fields are
			// fixed width.
			ret = String.format(Locale.US, "%4d%02d%02d",
					calendar.get(calendar.YEAR),
					calendar.get(calendar.MONTH) + 1,
					calendar.get(calendar.DATE));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * @param millis
	 *            検証となるunixtime (msec)
	 * @param millis2
	 *            比較対象となる unixtime (msec)
	 * @return
	 *         <ul>
	 *         <li>true: millis2 の日付（日本時間）が millis より過去
	 *         <li>false: millis2 の日付が millis と同日以降 or 例外発生
	 *         </ul>
	 */
	public static boolean isOlderThanJapaneseCurrentDay(long millis,
			long millis2) {
		try {
			// yyyyMMdd read as a number orders the same way as the calendar. A result is true only
			// when millis2 falls on an earlier Tokyo day; the same day gives false.
			long compareDay = Integer
					.valueOf(getJapaneseTimeYYYYMMDD(millis2));
			long currentDay = Integer
					.valueOf(getJapaneseTimeYYYYMMDD(millis));
			return (compareDay < currentDay);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 
	 * 
	 * intervalTime
	 * 
	 * @param millis
	 *            検証となるunixtime (msec)
	 * @param millis2
	 *            比較対象となる unixtime (msec)
	 * @param intervalMillis
	 *            計算間隔となる期間 (msec)
	 * @return
	 *         <ul>
	 *         <li>true: millis2 が millis より（＝intervalMillis経過毎＝）過去
	 *         <li>false: millis2 が millis と同じ区切り以降 or 例外発生
	 *         </ul>
	 */
	public static boolean isOlderThanJapaneseByIntervalTime(long millis,
			long millis2, long intervalMillis) {
		boolean result = false;

		try {

			// Both times are mapped to the end of their interval bucket. Dividing by 1000 compares
			// whole seconds, so each Calendar's leftover milliseconds do not affect the result.
			long calcCompareLimitTimeSec = getLastestTimeSecOfJapaneseIntervalTime(
					millis2, intervalMillis) / 1000;
			long calcCurrentLimitTimeSec = getLastestTimeSecOfJapaneseIntervalTime(
					millis, intervalMillis) / 1000;

			CapLogUtil.debugLog("CapTimeUtil.isOlderThanJapaneseByIntervalTime"
					+ " currentTimeMSec: " + millis
					+ ", compareTimeMSec: " + millis2
					+ ", calcCompareLimitTimeSec: " + calcCompareLimitTimeSec
					+ ", calcCurrentLimitTimeSec: " + calcCurrentLimitTimeSec
					+ ", resetIntervalTimeMSec: " + intervalMillis
					);

			result = calcCompareLimitTimeSec < calcCurrentLimitTimeSec;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * millisにday日分のミリ秒を加算した結果を返却します。
	 * 
	 * @param millis
	 *            unixtime (msec)
	 * @param day
	 *            追加したい日にち
	 * @return millis に対して day分、未来の日付を取得した結果を返却します。
	 */
	public static long getTimeMSecAddingDay(long millis, int day) {
		// A day is a fixed 86,400,000 ms, not a calendar day; for example, day = 2 adds
		// 172,800,000 ms.
		long millSeconds = day * 86400 * 1000L;
		return getTimeMsecAddingTimeMSec(millis, millSeconds);
	}

	public static enum INTERVAL_UNIT {
		PER_DAY, PER_HOUR, PER_MINUTE
	};

	private static Calendar getCalculatedCalendarByAddingUnit(long millis,
			INTERVAL_UNIT interval) {

		final TimeZone japaneseTimeZone = TimeZone.getTimeZone("Asia/Tokyo");
		Calendar currentDay = Calendar.getInstance(japaneseTimeZone);
		// set() below leaves MILLISECOND unchanged, so the result keeps the milliseconds of the
		// moment this Calendar was created.
		Calendar calcDay = Calendar.getInstance(japaneseTimeZone);

		currentDay.setTimeInMillis(millis);

		int year = currentDay.get(currentDay.YEAR);
		int month = currentDay.get(currentDay.MONTH);
		int date = currentDay.get(currentDay.DATE);
		int hour = currentDay.get(currentDay.HOUR_OF_DAY);
		int minute = currentDay.get(currentDay.MINUTE);

		switch (interval) {
		case PER_MINUTE:
			// PER_MINUTE works in ten-minute blocks: minute 37 maps to 39:59 of the same hour.
			calcDay.set(year, month, date, hour, (minute / 10) * 10 + 9, 59);
			break;
		case PER_HOUR:
			calcDay.set(year, month, date, hour, 59, 59);
			break;
		case PER_DAY:
		default:
			calcDay.set(year, month, date, 23, 59, 59);
			break;
		}

		return calcDay;
	}

	private static final long MILLI_SECONDS_OF_DAY = 24 * 60 * 60 * 1000;
	private static final long MILLI_SECONDS_OF_HOUR = 60 * 60 * 1000;
	/**
	 * Ten minutes (600,000 ms), the block width used by PER_MINUTE.
	 */
	private static final long MILLI_SECONDS_OF_TEN_MINUTES = 60 * 1000 * 10;

	/**
	 * 
	 * @param millis
	 *            検証となるunixtime (msec)
	 * @param intervalTimeMSec
	 *            区切りとなる期間 (msec)。1日以上は日単位、1時間以上は時単位、
	 *            それ未満は10分単位で区切る
	 * @return millis から (区切り数 - 1) 単位進めた時刻を含む区切りの最終時刻（59秒）の
	 *         unixtime (msec)。例外発生時は millis
	 */
	public static long getLastestTimeSecOfJapaneseIntervalTime(long millis,
			long intervalTimeMSec) {
		Calendar calcDay = null;
		try {
			// Days are used from one day up, hours from one hour up, and ten-minute blocks below
			// that. The count is truncated and never less than 1. For example, three days shifts
			// by two days and ends at 23:59:59 of that Tokyo day; 90 minutes ends the current
			// hour; 25 minutes ends the next ten-minute block.
			if (intervalTimeMSec >= MILLI_SECONDS_OF_DAY) {
				int dayValue = (int) (intervalTimeMSec / MILLI_SECONDS_OF_DAY);
				dayValue = Math.max(dayValue, 1);
				calcDay = getCalculatedCalendarByAddingUnit(
						millis + (dayValue - 1) * MILLI_SECONDS_OF_DAY,
						INTERVAL_UNIT.PER_DAY);
			} else if (intervalTimeMSec >= MILLI_SECONDS_OF_HOUR) {
				int hourValue = (int) (intervalTimeMSec / MILLI_SECONDS_OF_HOUR);
				hourValue = Math.max(hourValue, 1);
				calcDay = getCalculatedCalendarByAddingUnit(millis
						+ (hourValue - 1) * MILLI_SECONDS_OF_HOUR,
						INTERVAL_UNIT.PER_HOUR);
			} else {
				int minuteValue = (int) (intervalTimeMSec / MILLI_SECONDS_OF_TEN_MINUTES);
				minuteValue = Math.max(minuteValue, 1);
				calcDay = getCalculatedCalendarByAddingUnit(millis
						+ (minuteValue - 1) * MILLI_SECONDS_OF_TEN_MINUTES,
						INTERVAL_UNIT.PER_MINUTE);

			}

			return calcDay.getTimeInMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return millis;
	}

	/**
	 * 
	 * @param millis
	 *            検証となるunixtime (msec)
	 * @return
	 *         millis と同じ日（日本時間）の23:59:59のmillis
	 */
	public static long getLastestTimeSecOfJapaneseDay(long millis) {
		try {
			final TimeZone japaneseTimeZone = TimeZone
					.getTimeZone("Asia/Tokyo");

			Calendar currentDay = Calendar.getInstance(japaneseTimeZone);
			currentDay.setTimeInMillis(millis);

			int year = currentDay.get(currentDay.YEAR);
			int month = currentDay.get(currentDay.MONTH);
			int date = currentDay.get(currentDay.DATE);

			Calendar calcDay = Calendar.getInstance(japaneseTimeZone);
			// Lands on 23:59:59 of the same Tokyo day, keeping this Calendar's leftover
			// milliseconds.
			calcDay.set(year, month, date, 23, 59, 59);

			return calcDay.getTimeInMillis();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return millis;
	}

	/**
	 * 
	 * @param millis
	 *            unixtime (msec)
	 * @param addTimeMSec
	 *            millis(unixtime) にプラスしたい時間(msec)
	 * @return millis に対して addTimeMSec分、未来の日付を取得した結果を返却します。
	 */
	public static long getTimeMsecAddingTimeMSec(long millis, long addTimeMSec) {
		return millis + addTimeMSec;
	}

}

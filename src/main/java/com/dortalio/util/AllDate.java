package com.dortalio.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具。日期写成 "yyyy-MM-dd"，日期时间写成 "yyyy-MM-dd HH:mm:ss"；读入时月、日可不补零（"2014-3-5"）。
 */
public class AllDate {

	private static final String DATE = "yyyy-MM-dd";
	private static final String DATETIME = "yyyy-MM-dd HH:mm:ss";
	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	private static String format(Calendar c, String pattern) {
		return format(c.getTime(), pattern);
	}

	/** 按给定格式解析，"T" 当作空格；失败返回 null */
	private static Date parse(String str, String pattern) {
		if (str == null)
			return null;
		try {
			return new SimpleDateFormat(pattern).parse(str.trim().replace('T', ' '));
		} catch (ParseException e) {
			return null;
		}
	}

	/** 日期或日期时间 */
	private static Date parseAny(String str) {
		Date d = parse(str, DATETIME);
		if (d == null)
			d = parse(str, "yyyy-MM-dd HH:mm");
		if (d == null)
			d = parse(str, DATE);
		return d;
	}

	private static Calendar calendar(Date date) {
		Calendar c = Calendar.getInstance();
		if (date != null)
			c.setTime(date);
		return c;
	}

	/** 当前日期时间 yyyy-MM-dd HH:mm:ss */
	public static String get24DateTime() {
		return format(new Date(), DATETIME);
	}

	/** 当前日期 yyyy-MM-dd */
	public static String getCurrentTime() {
		return format(new Date(), DATE);
	}

	/** 当前时分 HH:mm */
	public static String getCurrentHH_MM() {
		return format(new Date(), "HH:mm");
	}

	/** 当前年 yyyy */
	public static String getYear() {
		return format(new Date(), "yyyy");
	}

	/** 当前月，如 "3月" */
	public static String getMonthInYear() {
		return (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月";
	}

	/** 当前月的数字，如 "3" */
	public static String getMonthInYear2() {
		return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
	}

	/** 上个月，如 "2月" */
	public static String getLastMonth() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		return (c.get(Calendar.MONTH) + 1) + "月";
	}

	public static String getCurrentMonthfirstDay() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return format(c, DATE);
	}

	public static String getCurrentMonthLastDay() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return format(c, DATE);
	}

	public static String getLastMonthfirstDay() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, -1);
		return format(c, DATE);
	}

	public static String getLastMonthLastDay() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.DAY_OF_MONTH, -1);
		return format(c, DATE);
	}

	/** 今年某月(1-12)的最后一天，写成 "月-日"，如 2 月得 "2-28" */
	public static String getLastDayByMonth(int month) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.MONTH, month - 1);
		return month + "-" + c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 所在周(周一至周日)的周一 */
	public static String getMonDateByStr(String date) {
		Calendar c = calendar(parseAny(date));
		int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // 周一为0
		c.add(Calendar.DAY_OF_MONTH, -offset);
		return format(c, DATE);
	}

	/** 所在周(周一至周日)的周日 */
	public static String getSunDateByStr(String date) {
		Calendar c = calendar(parseAny(date));
		int offset = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DAY_OF_MONTH, 6 - offset);
		return format(c, DATE);
	}

	/** 某日加减若干天 */
	public static String getDateByXDateXDay(String date, int day) {
		Calendar c = calendar(parseAny(date));
		c.add(Calendar.DAY_OF_MONTH, day);
		return format(c, DATE);
	}

	/** 今天往前若干天的日期；空或非数字返回 "" */
	public static String getDateBeforeNow(String days) {
		if (days == null || "".equals(days.trim()))
			return "";
		try {
			int n = Integer.parseInt(days.trim());
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, -n);
			return format(c, DATE);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/** 年、月(从0起，供日期对话框)、日；解析不了时取今天 */
	public static int[] getYMDByString(String date) {
		Calendar c = calendar(parseAny(date));
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) };
	}

	public static String prasentDateTimeToYear(String dateTime) {
		return String.valueOf(calendar(parseAny(dateTime)).get(Calendar.YEAR));
	}

	/** 月份，从1起 */
	public static String prasentDateTimeToMonth(String dateTime) {
		return String.valueOf(calendar(parseAny(dateTime)).get(Calendar.MONTH) + 1);
	}

	public static String prasentDateTimeToDay(String dateTime) {
		return String.valueOf(calendar(parseAny(dateTime)).get(Calendar.DAY_OF_MONTH));
	}

	/** "2014-3-5" 写成 "3月5" */
	public static String prasentDateFormatToMonth(String date) {
		Date d = parseAny(date);
		if (d == null)
			return "";
		return format(d, "M月d");
	}

	/** 今天是周几，如 "周一" */
	public static String getDayInWeek() {
		return WEEK[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 两个时间中较晚的一个；第二个为空或解析不了时返回第一个 */
	public static String compare_date(String date1, String date2) {
		Date d1 = parseAny(date1);
		Date d2 = parseAny(date2);
		if (d2 == null)
			return date1;
		if (d1 == null || d2.after(d1))
			return date2;
		return date1;
	}

	/** 开始("y-M-d H:mm")晚于结束时返回 "0"，否则 "1"；缺时间时比较日期 */
	public static String compare_date_ymd(String start, String end) {
		Date s = parse(start, "yyyy-MM-dd HH:mm");
		Date e = parse(end, "yyyy-MM-dd HH:mm");
		if (s == null || e == null)
			return compare_date_ymd2(start, end);
		if (s != null && e != null && s.after(e))
			return "0";
		return "1";
	}

	/** 开始("y-M-d")晚于结束时返回 "0"，否则 "1" */
	public static String compare_date_ymd2(String start, String end) {
		Date s = parse(start, DATE);
		Date e = parse(end, DATE);
		if (s != null && e != null && s.after(e))
			return "0";
		return "1";
	}

	/** 两个日期时间相差的分钟数(end - start)；任一为空时为0 */
	public static float cutDateTimeToMinute(String start, String end) {
		Date s = parseAny(start);
		Date e = parseAny(end);
		if (s == null || e == null)
			return 0;
		return (e.getTime() - s.getTime()) / 60000f;
	}

	/** 列表上显示的时间：今天、昨天只写时分，今年不写年 */
	public static String formatDataByTimeStr(String dateTime) {
		Date d = parseAny(dateTime);
		if (d == null)
			return dateTime == null ? "" : dateTime;
		Calendar c = calendar(d);
		Calendar now = Calendar.getInstance();
		String day = format(d, DATE);
		if (day.equals(format(now, DATE)))
			return "今天 " + format(d, "HH:mm");
		now.add(Calendar.DAY_OF_MONTH, -1);
		if (day.equals(format(now, DATE)))
			return "昨天 " + format(d, "HH:mm");
		if (c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR))
			return format(d, "MM-dd HH:mm");
		return format(d, "yyyy-MM-dd HH:mm");
	}

	/** 拜访状态：seg3 为今天时拜访中，最后拜访为今天时已拜访，否则几天未拜访 */
	public static String getDisanceDayByDate(String lastVisit, String seg3) {
		String today = getCurrentTime();
		if (seg3 != null && seg3.startsWith(today))
			return "拜访中";
		Date last = parseAny(lastVisit);
		if (last == null || lastVisit.startsWith("1990-01-01"))
			return "未拜访";
		Date now = parse(today, DATE);
		long days = (now.getTime() - parse(format(last, DATE), DATE).getTime()) / (24L * 60 * 60 * 1000);
		if (days <= 0)
			return "已拜访";
		return days + "天未拜访";
	}

	/** 今天 HH:mm 的时刻(毫秒)；已过去则为明天的同一时刻 */
	public static long getTriggerTime(String time) {
		return calTimePlusLong(time, 0);
	}

	/** 今天 HH:mm 加若干分钟的时刻(毫秒)；已过去则为明天的同一时刻 */
	public static long calTimePlusLong(String time, int minute) {
		Calendar c = Calendar.getInstance();
		String hm = time == null ? "" : time.trim();
		if (hm.contains(" "))
			hm = hm.substring(hm.lastIndexOf(' ') + 1);
		String[] parts = hm.split(":");
		c.set(Calendar.HOUR_OF_DAY, Parsent.intStrToInteger(parts[0]));
		c.set(Calendar.MINUTE, parts.length > 1 ? Parsent.intStrToInteger(parts[1]) : 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.MINUTE, minute);
		if (c.getTimeInMillis() < System.currentTimeMillis())
			c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}
}

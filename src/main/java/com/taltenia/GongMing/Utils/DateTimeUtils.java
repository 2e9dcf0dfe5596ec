/*
 * Static helpers for converting, formatting and comparing dates, built on SimpleDateFormat
 * instances held in public static fields. The main text form is "yyyy-MM-dd HH:mm:ss" (df).
 * Strings are validated and parsed against it, falling back to the current time or null on
 * failure, and dates are formatted back to it. Display helpers pick a shorter pattern by comparing
 * a date with the current day and year, with dateDiffType driving getCommentTimeString. Range
 * helpers walk a Calendar forward by months or days to list the dates between two bounds.
 */
package com.taltenia.GongMing.Utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class DateTimeUtils {
	/**
	 * Categories returned by dateDiffType: the same calendar day, the same year but another day,
	 * or a different year.
	 */
	public static final int DateDiffType_OneDay = 0;
	public static final int DateDiffType_OneYear = 1;
	public static final int DateDiffType_TooFar = 2;

	/**
	 * Full pattern shared by the parse and format helpers below.
	 */
	public static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
	public static SimpleDateFormat df_comment = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Puts the year, a slash, the month, a slash and the day each on its own line.
	 */
	public static SimpleDateFormat df_card_lefttime = new SimpleDateFormat("yyyy\n/\nMM\n/\ndd");
	public static SimpleDateFormat df_days = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat df_dotdays = new SimpleDateFormat("yyyy.MM.dd");
	public static SimpleDateFormat df_DetailCard_ThisYear = new SimpleDateFormat("MM-dd HH:mm");
	public static SimpleDateFormat df_DetailCard_Far = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Fixed reference instant in milliseconds that getUniqueTimeIntervalByHour counts hours from.
	 */
	public static long uniqueDate = new Date(1420041600000L).getTime();

	public static boolean isValidDateTime(String toConvert) {

		if (toConvert == null)
			return false;

		// parse only needs a leading match of the pattern and is lenient by default, so trailing
		// text or out-of-range fields do not make this return false.
		try {
			df.parse(toConvert);
		} catch (ParseException e) {

			return false;
		}

		return true;
	}

	public static String getCurrentTime()
	{
		return df.format(new Date());
	}

	public static String getCurrentDay()
	{
		return df_days.format(new Date());
	}

	public  static  String getDotYMD(Date date)
	{
		return df_dotdays.format(date);
	}

	/**
	 * Takes the part before the first space and splits it on dashes, so "yyyy-MM-dd HH:mm:ss"
	 * input yields three strings for year, month and day; input with no space is split whole.
	 */
	public static String[] getDatePara(String datestring)
	{
		String dfdaysString = datestring.split(" ")[0];

		return dfdaysString.split("-");
	}

	public static Timestamp currentTimestamp(){
		return new Timestamp(System.currentTimeMillis());
	}

	public static Timestamp timestampFromString(String toConvert)
	{
		// Invalid or null input yields the current time instead of failing; the parse below
		// repeats the one done by the validity check.
		if (!isValidDateTime(toConvert))
			return currentTimestamp();
		Date date;
		try {
			date = df.parse(toConvert);
		} catch (ParseException e) {
			e.printStackTrace();
			return currentTimestamp();
		}
		if (date != null) {
			return new Timestamp(date.getTime());
		}else
			return currentTimestamp();

	}

	public static Date dateFromString(String toConvert)
	{
		// Stays null when the text does not match df.
		Date date = null;
		try {
			date = df.parse(toConvert);
		} catch (ParseException e) {
		}

		return date;
	}


	public static String stringFromDate(Date toConvert)
	{
		String tomsgtime = null;
		// Any formatting exception is swallowed and null is returned.
		try{
			tomsgtime = df.format(toConvert);
		}catch (Exception e){

		}
		return tomsgtime;
	}


	public static double getUniqueTimeIntervalByHour()
	{
		Date curDate2 = new Date();
		// Integer division truncates to whole hours before the value widens to double, so the
		// result never has a fraction.
		long intime =
				(curDate2.getTime()-uniqueDate)/1000/60/60;

		return intime;

	}

	public static boolean isToday(Date date){
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTime(new Date(System.currentTimeMillis()));
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		boolean result = false;

		// True only when both the year and the day-of-year equal today's, so the same day in
		// another year is rejected.
		if(cal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
			if(cal.get(Calendar.DAY_OF_YEAR) - todayCal.get(Calendar.DAY_OF_YEAR) == 0) {
				result = true;
			}
		}
		return result;
	}

	public static int dateDiffType(Date date){
		Calendar todayCal = Calendar.getInstance();
		todayCal.setTime(new Date(System.currentTimeMillis()));
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		// The default covers any date in a different year, past or future; within the current
		// year, any day other than today, earlier or later, is OneYear.
		int result = DateDiffType_TooFar;

		if(cal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
			if(cal.get(Calendar.DAY_OF_YEAR) - todayCal.get(Calendar.DAY_OF_YEAR) == 0) {
				result = DateDiffType_OneDay;
			}else{
				result = DateDiffType_OneYear;
			}
		}
		return result;
	}

	public static boolean isThisYear(Date date){
		if (date == null)
			return false;

		Calendar todayCal = Calendar.getInstance();
		todayCal.setTime(new Date(System.currentTimeMillis()));
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		boolean result = false;

		if(cal.get(Calendar.YEAR) == todayCal.get(Calendar.YEAR)) {
			result = true;
		}
		return result;
	}

	public static String getCardDetailTime(Date date)
	{
		if(date==null)
			return null;
		String result=null;
		try {
			// Dates in the current year omit the year (MM-dd HH:mm); other dates include it.
			if(isThisYear(date)) {
				result = df_DetailCard_ThisYear.format(date);
			}else{
				result = df_DetailCard_Far.format(date);
			}
		}catch (Exception ignored)
		{
		}
		return result;
	}

	public static String getCommentTimeString(Date toConvert) {

		if(toConvert==null)
			return null;

		String tomsgtime = null;

		try{
			// The "MM-dd HH:mm" output splits on the space into date and time halves: today keeps
			// only the time, other days this year keep only the month-day, and other years switch
			// to yyyy-MM-dd.
			tomsgtime = df_comment.format(toConvert);

			int difftype = dateDiffType(toConvert);
			if (difftype == DateDiffType_OneDay) {
				if(tomsgtime!=null)
				{
					String[] afterbreak = tomsgtime.split(" ");
					if (afterbreak.length>1) {
						tomsgtime = afterbreak[1];
					}
				}
			} else if(difftype == DateDiffType_OneYear){
				if(tomsgtime!=null)
				{
					String[] afterbreak = tomsgtime.split(" ");
					if(afterbreak.length>0)
					{
						tomsgtime = afterbreak[0];
					}
				}
			}else {
				tomsgtime = df_days.format(toConvert);
			}
		}catch (Exception e){
			// Any exception gives null, the same as null input.
			return null;
		}

		return tomsgtime;

	}

	public static String getCardLeftTime(Date date)
	{
		if(date==null)
			return null;
		String result=null;
		try {
			result = df_card_lefttime.format(date);
		}catch (Exception ignored)
		{
		}
		return result;
	}

	/**
	 * 求两个时间之间的月份:[d1, d2)，d1之后的每月取第一天
	 * @param minDate 小的时间
	 * @param maxDate 大的时间
	 * @return 返回 List<Date>数组
	 */
	public static ArrayList<Date> monthArrayBetween(Date minDate, Date maxDate){
		// The first element is minDate itself, with its own day and time; later elements are the
		// first day of each following month at minDate's time of day. Example: minDate on the 20th
		// and maxDate on the 5th two months later gives three entries, the 20th and then the 1st
		// of each of the next two months. Empty when minDate is not before maxDate.
		ArrayList<Date> tempArr =  new ArrayList<>();
		Calendar min = Calendar.getInstance();
		Calendar max = Calendar.getInstance();
		min.setTime(minDate);
		max.setTime(maxDate);
		//从小的时间再开始 遍历每个月.
		while (min.before(max)) {//用Calendar 对象的before方法来比较
			tempArr.add(min.getTime());
			min.add(Calendar.MONTH, 1);//每一样加一个月
			// Resetting to day 1 after adding the month means a start on the 31st still moves on
			// to the next month's first day.
			min.set(Calendar.DAY_OF_MONTH, 1);//日期设置为一天
		}

		return tempArr;
	}



	/**
	 * 求d1所在月中从d1当天起、早于d2的日期，倒序返回
	 */
	public static ArrayList<Date> dayArrayInMonth(Date minDate, Date maxDate){
		ArrayList<Date> tempArr =  new ArrayList<>();

		Calendar min = Calendar.getInstance();
		min.setTime(minDate);

		Calendar max = Calendar.getInstance();
		max.setTime(maxDate);

		// Days are stepped from minDate's day-of-month to the last day of its month, keeping
		// minDate's time of day; only days before maxDate are kept.
		int daysInmonth = min.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day =  min.get(Calendar.DAY_OF_MONTH);

		for(int i=day-1;i<daysInmonth;i++){
			min.set(Calendar.DAY_OF_MONTH, i+1);

			if(min.before(max))
				tempArr.add(min.getTime());
		}

		// Reversal puts the latest day first. Example: minDate on the 28th of a 30-day month and
		// maxDate on the 30th at the same time give the 29th, then the 28th.
		Collections.reverse(tempArr);
		return tempArr;
	}

	// picks a random day between arg1 and tomorrow, counted back from tomorrow
	public static Date randomDate(Date arg1){
		Date cur = new Date();

		Calendar cal = Calendar.getInstance();
		cal.setTime(cur);
		// The anchor is the start of tomorrow, with hour, minute and second set to zero.
		cal.add(Calendar.DATE,1);
		cal.set(Calendar.HOUR_OF_DAY,0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		Long curTime = cur.getTime();
		Long opTime = arg1.getTime();

		Long timebetween = curTime-opTime;

		// Whole days from arg1 to now, truncated.
		timebetween = timebetween / 1000 / 3600 / 24;

		// Gives an int from 1 to timebetween. With 10 days, random*10+1 lies in [1, 11) and
		// truncates to 1..10, so the result falls between today and 9 days before today.
		int addDays = (int)(Math.random()*(timebetween-1+1)+1);

		cal.add(Calendar.DATE,-addDays);

		return cal.getTime();
	}

	public static Date nextDay(Date curDay)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(curDay);
		// Calendar.add carries over month and year boundaries.
		cal.add(Calendar.DATE,1);
		return cal.getTime();
	}

	public static Date preDay(Date curDay)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(curDay);
		cal.add(Calendar.DATE,-1);
		return cal.getTime();
	}
}

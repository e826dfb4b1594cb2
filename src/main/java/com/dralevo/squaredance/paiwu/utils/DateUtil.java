/*
 * Turns millisecond timestamps into Chinese display strings, either relative ("分钟前", "小时前", "天前")
 * or calendar dates. It also parses and formats "yyyy-MM-dd HH:mm:ss" text through one shared
 * static formatter, while the two date-only formatters are created lazily on first use.
 */
package com.dralevo.squaredance.paiwu.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static SimpleDateFormat monthDayFormat=null;

	public static SimpleDateFormat ymdFormat=null;

	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	
	public static String getMonthDay(long date){
		Date curDate=new Date(date);
		if (monthDayFormat==null) {
			monthDayFormat=new SimpleDateFormat("MM月dd日");
		}
		return monthDayFormat.format(curDate);
	}
	
	public static String getYearMonthDay(long date){
		Date curDate=new Date(date);
		if (ymdFormat==null) {
			ymdFormat=new SimpleDateFormat("yyyy年MM月dd日");
		}
		return ymdFormat.format(curDate);
	}
	
	/**
	 * Future times within a minute show "刚刚", within a day "今天", and beyond that a month-day
	 * string. Past times use minutes, hours, then days: 90 minutes gives "1小时前" and 50 hours gives
	 * "2天前". From 7 days (604800000 ms, which fits in an int) the date is shown with the year only
	 * if it falls in a different calendar year.
	 */
	public static String getDanceCircleShowTime(long date){
		Calendar cal=Calendar.getInstance();
		cal.setTimeInMillis(date);
		long curMil=System.currentTimeMillis();
		String retTime;
		if (curMil<date) {
			if ((date-curMil)<60*1000) {
				retTime= "刚刚";
			}else if ((date-curMil)<24*60*60*1000) {
				retTime= "今天";
			}else{
				retTime=getMonthDay(date);
			}

		}else {
			long deltaMillis=curMil-date;

			if (deltaMillis < 1*60*1000) {
				retTime="刚刚";

			} else if (deltaMillis < 60 * 60 * 1000) {
				long minute=deltaMillis / (1000 * 60);
				retTime=minute+"分钟前";

			} else if (deltaMillis < 24 * 60 * 60 * 1000) {
				long hour=deltaMillis / (1000 * 60 * 60);
				retTime=hour+"小时前";
			} else if (deltaMillis < 7 * 24 * 60 * 60 * 1000) {
				long day=deltaMillis / (1000 * 60 * 60 * 24);
				retTime=day+"天前";

			}else {
				Calendar curCal=Calendar.getInstance();
				curCal.setTimeInMillis(curMil);
				int curYear=curCal.get(Calendar.YEAR);
				int year=cal.get(Calendar.YEAR);
				if (year==curYear) {
					retTime=getMonthDay(date);
				}else{
					retTime=getYearMonthDay(date);
				}
			}

		}
		return retTime;

	}

	/**
	 * Returns null when the text does not match the pattern.
	 */
	public static Date parseDate(String tDateStr) {
		Date date = null;
		try {
			date = dateTimeFormat.parse(tDateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;

	}

	public static String getDate(long timeInMillis) {
		Date curDate=new Date(timeInMillis);
		return dateTimeFormat.format(curDate);
	
	}
}

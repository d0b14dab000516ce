/*
 * Converts between millisecond timestamps and date strings, and each call builds its own
 * SimpleDateFormat in the device's default time zone and locale. The parse methods turn yyyy-MM-dd
 * or yyyyMMdd text into epoch milliseconds, and each format method renders a timestamp in one
 * fixed pattern. getTimeDifferent builds a short list-style label by comparing the year, month and
 * day fields taken from the single-field helpers at the end of the file. CountDown splits a
 * millisecond duration into days, hours, minutes and seconds.
 */
package net.kk.finddoctor.doctor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataFormatUtils {

	/**
	 * 获取现在时间
	 *
	 * @return 返回字符串格式 yyyy-MM-dd HH:mm:ss
	 */
    public static String getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

    /**
	 * 日期格式字符串(yyyy-MM-dd)转换成时间戳
	 * 
	 * @param time
	 *            字符串日期
	 * @return
	 */
	public static long dataToTime(String time) {
		Date date = null;
		 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If parsing fails, date stays null and this line throws NullPointerException, so callers
		// get no fallback value.
		return date.getTime();
	}
	
	/**
	 * 无分割的日期格式(yyyyMMdd)转换成时间戳
	 * 
	 * @param time
	 * @return
	 */
	public static long easyDataToTime(String time){
		Date date = null;
		 // Works like dataToTime but for digits with no separators: "20131211" gives local
		 // midnight of that day, and a failed parse ends in the same NullPointerException.
		 SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}
	// 时间戳转字符串
	/**
	 * 
	 * @param time
	 *            精确到毫秒的时间戳
	 * @return 形如 yyyy-MM-dd
	 */
	public static String timeToData(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		
		String d= format.format(time);
		try {
			format.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	/**
	 * 将时间戳转换成日期格式(yyyy.MM)
	 * 
	 * @param time
	 * @return
	 */
	public static String timeToDataMonth(long time){
		 SimpleDateFormat format = new SimpleDateFormat("yyyy.MM");
		 String d= format.format(time);
			try {
				 format.parse(d);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return d;
	}
	
	// 时间戳转字符串
	/**
	 * 
	 * @param time
	 *            精确到毫秒的时间戳
	 * @return形如 HH：mm，月dd日，yyyy
	 */
	public static String timeToReverseData(long time) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm,MM月dd日,yyyy");
		String d= format.format(time);
		try {
			format.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * 时间戳转字符串
	 * @param time
	 * @return形如 MM月dd日,yyyy
	 */
	public static String timeToReverseDataShort(long time) {
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日,yyyy");
		String d= format.format(time);
		try {
			format.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * 倒计时
	 * @param count 毫秒
	 * @return
	 */
	public static String CountDown(long count){
		// Integer division drops the remainder at each step: 90061000 ms gives day 1, hour
		// 25-24=1, min 1501-1440-60=1 and s 1.
		long day = count/(24*60*60*1000);
		long hour = (count/(60*60*1000)-day*24);
		long min = ((count/(60*1000))-day*24*60-hour*60);
		long s = (count/1000-day*24*60*60-hour*60*60-min*60);
		StringBuffer sb = new StringBuffer();
		if(day>0){
			sb.append(day+"天" );
		}
		if(hour>0){
			sb.append(hour+"小时");
			// With both days and hours present the result stops here, so 90061000 ms yields
			// "1天1小时". With days but zero hours, minutes and seconds are still appended.
			if(day>0){
				return sb.toString();
			}
		}
		if(min>0){
			sb.append(min+"分");
		}
		// Seconds are always appended when this line is reached, so 0 gives "0秒" and 5000 gives
		// "5秒".
		sb.append(s+"秒");
		return sb.toString();
	}
	
	
	/**
	 * 将时间转换成上午/下午时间(同一天),昨天(yesterday),或日期(yyyy/MM/dd)
	 * 
	 * @param oldTime
	 * @param curTime
	 *   
	 */
	public static String getTimeDifferent(long oldTime, long curTime) {
		// Day-of-month strings like "09" parse to 9, and they are compared only after year and
		// month are found equal below.
		int old = Integer.parseInt(timeToDay(oldTime));
		int cur = Integer.parseInt(timeToDay(curTime));
		String t;
		if(time2Year(oldTime).equals(time2Year(curTime))&&time2Mon(curTime).equals(time2Mon(oldTime))){
			if(old==cur){
				String oldHour = time2Hour(oldTime);
			    // The hour is 24-hour "HH", so 15:05 gives "下午3:05", 12:05 gives "下午12:05" and 09:05
			    // gives "上午09:05".
			    if(Integer.parseInt(oldHour)>=12){
			    	t="下午"+((Integer.parseInt(oldHour)-1)%12+1) + ":" + time2Min(oldTime);
			    }else{
			    	t="上午"+oldHour+":"+time2Min(oldTime);
			    }
			}else{
				// Only the day numbers are subtracted. A time on the 31st viewed on the 1st
				// differs in month, so it takes the outer branch and shows a full date. An oldTime
				// later in the month than curTime gives a negative diff and also shows a full
				// date.
				int diff = cur-old;
				 if(diff==1){
					 t="昨天";
				 }else{
					 //同一个月但不是同一天也不是昨天，显示完整日期
					 t = timeToDataDiagonal(oldTime);
				}
		}
		}else{
			//如果二都时间不在同一年或同一月，则需要显示年，月，日
			t=timeToDataDiagonal(oldTime);
		}
		
		return t;
	}
	
	/**
	 * 斜线分隔的日期格式 如：2013/12/11
	 * 
	 * @param time
	 * @return
	 */
	public static String timeToDataDiagonal(long time) {
		// This is also the fallback label of getTimeDifferent whenever the two times are not on
		// the same day or on consecutive days of one month.
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
		String d= format.format(time);
		try {
			format.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * These single-field helpers return zero-padded text ("dd", 24-hour "HH", "mm", "yyyy", "MM")
	 * that getTimeDifferent compares as strings or parses as integers.
	 */
	public static String timeToDay(long time) {
		SimpleDateFormat format = new SimpleDateFormat("dd");

		String d = format.format(time);
		try {
			format.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	public static String time2Hour(long time) {
		SimpleDateFormat format = new SimpleDateFormat("HH");

		String d = format.format(time);
		try {
			format.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}


	public static String time2Min(long time) {
		SimpleDateFormat format = new SimpleDateFormat("mm");

		String d= format.format(time);
		try {
			format.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	public static String time2Year(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy");

		String d= format.format(time);
		try {
			format.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	public static String time2Mon(long time) {
		SimpleDateFormat format = new SimpleDateFormat("MM");

		String d= format.format(time);
		try {
			format.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
}

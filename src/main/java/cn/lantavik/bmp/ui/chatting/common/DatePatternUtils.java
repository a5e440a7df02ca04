/*
 * Turns chat timestamps in the yyyy-MM-dd HH:mm:ss form into display labels and yes/no
 * comparisons. Each method builds its own SimpleDateFormat in the device's default time zone, so
 * no formatter is shared between calls. Relative labels come from comparing the calendar fields of
 * the parsed time with the current clock, while the two Judge methods compare a previous and a
 * current message time. getServiceTime instead reads the time from the stamp attribute in a Smack
 * Message's XML. Parse failures are printed and become an empty string, false or the current time,
 * depending on the method.
 */
package cn.lantavik.bmp.ui.chatting.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Message;

public class DatePatternUtils {

	/**
	 * Current device time as yyyy-MM-dd HH:mm:ss.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return formatter.format(new Date());
	}

	/**
	 * Returns an empty string for null or empty input; otherwise it picks a label by year, month
	 * and day gap.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getFormatTime(String time) {
		String values = "";
		if (TextUtils.isEmpty(time)){
			return values;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		ParsePosition pos = new ParsePosition(0);
		// This parse form reports failure through the ParsePosition instead of throwing, and text
		// after the pattern is ignored.
		Date trialTime = formatter.parse(time, pos);

		Calendar trial = Calendar.getInstance();
		trial.setTime(trialTime);

		Calendar now = Calendar.getInstance();
		if (trial.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			values = formatter.format(trialTime).toString();
		} else {
			// Only the same month with a day gap of at most 2 gets a relative label. With today on
			// the 15th, the 13th gives 前天HH:mm, the 14th gives 昨天HH:mm, the 15th gives HH:mm, and
			// the 3rd gives MM-dd. A message from the last day of the previous month also falls to
			// MM-dd.
			if (trial.get(Calendar.MONTH) == now.get(Calendar.MONTH)
					&& now.get(Calendar.DAY_OF_MONTH)
							- trial.get(Calendar.DAY_OF_MONTH) <= 2) {
				if (now.get(Calendar.DAY_OF_MONTH)
						- trial.get(Calendar.DAY_OF_MONTH) == 2) {
					formatter = new SimpleDateFormat("HH:mm");
					values = "前天" + formatter.format(trialTime).toString();
				} else if (now.get(Calendar.DAY_OF_MONTH)
						- trial.get(Calendar.DAY_OF_MONTH) == 1) { // 如果只前一天
					formatter = new SimpleDateFormat("HH:mm");
					values = "昨天" + formatter.format(trialTime).toString();
				} else {
					formatter = new SimpleDateFormat("HH:mm");
					values = formatter.format(trialTime).toString();
				}
			} else {
				formatter = new SimpleDateFormat("MM-dd");
				values = formatter.format(trialTime).toString();
			}
		}
		return values;
	}

	/**
	 * Falls back to the current time when the input is null, empty or unparsable.
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date parseDate(String time) {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (time != null && !"".equals(time)) {
			try {
				date = formatter.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	
	/**
	 * Keeps only the date part, for example 2015-03-07 09:05:00 becomes 2015-03-07; returns an
	 * empty string if parsing fails.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getFormatTimeForDay(String time) {
		String s = "";
		SimpleDateFormat df_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		SimpleDateFormat df_day = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		Date lastDay;
		try {
			lastDay = df_date.parse(time);
			s = df_day.format(lastDay);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	//服务器信息时间戳取到时间
	@SuppressLint("SimpleDateFormat")
	public static String getServiceTime(Message message){
		// The message is serialized to XML and the value of every stamp attribute is collected,
		// but only the first one is used.
		String tileValue = "";
		SimpleDateFormat df_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		String xmlStr = message.toXML();
		Pattern p = Pattern.compile("stamp=\"(.*?)\"");
		Matcher m = p.matcher(xmlStr);
		ArrayList<String> strs = new ArrayList<String>();
		while (m.find()) {
			strs.add(m.group(1));
		}
		if (strs.size() == 0){
			//为空的时候，等于现实消息也没有扩展信息.
			tileValue = df_date.format(new Date(System.currentTimeMillis()));
		}else{
			try {
				// Removing every T fits the stamp to yyyyMMddHH:mm:ss, so 20150101T20:00:00
				// becomes 2015010120:00:00.
				String  time = strs.get(0).replace("T","");
				Date myDate=new SimpleDateFormat("yyyyMMddHH:mm:ss").parse(time);   
				// Adds 8 hours and 1 second, and Date rolls over to the next day when needed:
				// 2015010120:00:00 becomes 2015-01-02 04:00:01. On a parse failure the result
				// stays an empty string.
				myDate.setHours (myDate.getHours() + 8);
				myDate.setSeconds (myDate.getSeconds()+1);
				tileValue = df_date.format(myDate);
			} catch (ParseException e) {
				
				e.printStackTrace();
			} 
		}
		return tileValue;

	}
	
	
	
	/**
	 * Round-trips through the same pattern. Because lenient parsing accepts short fields, 2015-3-7
	 * 9:05:00 comes back as 2015-03-07 09:05:00; an unparsable input gives an empty string.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getFormatTimeForAMPM(String time) {
		String s = "";
		SimpleDateFormat df_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		try {
			s = df_date.format(df_date.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	/**
	 * Returns true only when both times parse and fall on the same calendar date; any parse
	 * failure returns false.
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean JudgeChatTimeInFiveDay(String lastMsgTime,String thisMsgTime){
		
		SimpleDateFormat df_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		SimpleDateFormat df_day = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		try {
			Date lastDay = df_date.parse(lastMsgTime);
			Date nextDay = df_date.parse(thisMsgTime);
			String lastDayStr = df_day.format(lastDay);
			String nextDayStr = df_day.format(nextDay); 
			if (lastDayStr.equals(nextDayStr)){
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
		
	}

	/**
	 * 
	 * 判断两条聊天数据 5分钟内，则显示时间
	 * 
	 * @param lastMsgTime
	 *            最后时间
	 * @param thisMsgTime
	 *            这个消息的时间
	 * @return 是否5分钟为界限
	 */
	@SuppressLint("SimpleDateFormat")
	public static boolean JudgeChatTimeInFiveMinutes(String lastMsgTime,
			String thisMsgTime) {
		Date lastTime = new Date();
		Date thisTime = new Date();
		long lastTimeL = 0L;
		long thisTimeL = 0L;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			lastTimeL = formatter.parse(lastMsgTime).getTime();
			thisTimeL = formatter.parse(thisMsgTime).getTime();
			lastTime.setTime(lastTimeL);
			thisTime.setTime(thisTimeL);
			long difference = 5 * 60 * 1000;
			// The difference is signed, so a message earlier than the last one also returns true.
			// For 10:00:00 then 10:05:00 the gap is 300000 ms and the result is true; 10:05:01
			// gives false.
			if (thisTime.getTime() - lastTime.getTime() <= difference) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	/**
	 * 获取当前年月日时间 已作判断方便其他页面使用
	 * 
	 * */
	@SuppressLint("SimpleDateFormat")
	public static String getFormatTimeOther(String time) {
		String values = "";
		if (TextUtils.isEmpty(time)){
			return values;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		ParsePosition pos = new ParsePosition(0);
		Date trialTime = formatter.parse(time, pos);

		Calendar trial = Calendar.getInstance();
		trial.setTime(trialTime);

		Calendar now = Calendar.getInstance();
		if (trial.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			formatter = new SimpleDateFormat("yyyy-MM-dd");
			values = formatter.format(trialTime).toString();
		} else {
			if (trial.get(Calendar.MONTH) == now.get(Calendar.MONTH)
					&& now.get(Calendar.DAY_OF_MONTH)
							- trial.get(Calendar.DAY_OF_MONTH) <= 2) {
				// Same choice as getFormatTime, but the 前天 and 昨天 labels carry no time of day.
				if (now.get(Calendar.DAY_OF_MONTH)
						- trial.get(Calendar.DAY_OF_MONTH) == 2) {
					values = "前天";
				} else if (now.get(Calendar.DAY_OF_MONTH)
						- trial.get(Calendar.DAY_OF_MONTH) == 1) { // 如果只前一天
					values = "昨天";
				} else {
					formatter = new SimpleDateFormat("HH:mm");
					values = formatter.format(trialTime).toString();
				}
			} else {
				formatter = new SimpleDateFormat("MM-dd");
				values = formatter.format(trialTime).toString();
			}
		}
		return values;
	}

}

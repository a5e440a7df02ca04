/*
 * Parses and formats date strings, using the yyyy-MM-dd HH:mm:ss pattern when no pattern is given,
 * and builds chat display labels. The str2Date and date2Str overloads are the core: the Calendar
 * overloads and the later helpers delegate to them, and null or unparsable input gives null rather
 * than an exception. compareTime cuts its input string at fixed offsets, so it needs the full
 * pattern. The two formatter fields are shared static instances.
 */
package cn.lantavik.bmp.ui.chatting.common;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * These two are used only by getShortYearDate; the other methods build a new formatter on each
	 * call.
	 */
	public static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT);
	public static final SimpleDateFormat shortYearFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static Date str2Date(String str) {
		return str2Date(str, null);
	}

	/**
	 * Returns null for a null or empty string or on any parse exception, and a null or empty
	 * format falls back to FORMAT.
	 */
	public static Date str2Date(String str, String format) {
		if (str == null || str.length() == 0) {
			return null;
		}
		if (format == null || format.length() == 0) {
			format = FORMAT;
		}

		SimpleDateFormat sdf;
		Date date = null;
		try {
			sdf = new SimpleDateFormat(format);
			date = sdf.parse(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	public static Calendar str2Calendar(String str) {
		return str2Calendar(str, null);
	}

	/**
	 * Null when str2Date returns null; otherwise a default-zone Calendar set to the parsed
	 * instant.
	 */
	public static Calendar str2Calendar(String str, String format) {

		Date date = str2Date(str, format);
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	public static String date2Str(Calendar c) {// yyyy-MM-dd HH:mm:ss
		return date2Str(c, null);
	}

	public static String date2Str(Calendar c, String format) {
		if (c == null) {
			return null;
		}
		return date2Str(c.getTime(), format);
	}

	public static String date2Str(Date d) {// yyyy-MM-dd HH:mm:ss
		return date2Str(d, null);
	}

	/**
	 * A null date gives null, and a null or empty format uses FORMAT.
	 */
	public static String date2Str(Date d, String format) {
		if (d == null) {
			return null;
		}
		if (format == null || format.length() == 0) {
			format = FORMAT;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(d);
	}

	public static String getCurDateStr() {
		final Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		// MONTH is zero-based, hence the +1. Fields are not padded and a dash separates day from
		// hour, for example 2015-3-7-9:5:8.
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
				+ c.get(Calendar.DAY_OF_MONTH) + "-"
				+ c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE)
				+ ":" + c.get(Calendar.SECOND);
	}

	/**
	 * Current time in the given format, or in FORMAT when the format is null or empty.
	 */
	public static String getCurDateStr(String format) {
		Calendar c = Calendar.getInstance();
		return date2Str(c, format);
	}

	public static String getMillon(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		// DateFormat.format(Object) treats a Number as epoch milliseconds, so the long is
		// formatted as an instant.
		return sdf.format(Long.valueOf(time));
	}

	public static String getDay(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(Long.valueOf(time));
	}

	public static String getSMillon(long time) {
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd-HH-mm-ss-SSS");
		return sdf.format(Long.valueOf(time));
	}

	/**
	 * Seventeen-digit compact timestamp down to milliseconds, for example 20150307090508123.
	 */
	public static String CurTime2Str() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return sdf.format(new Date());
	}

	/**
	 * 将聊天时间转换为显示用的文字
	 * 
	 * @param chat_time
	 *            yyyy-MM-dd HH:mm:ss 格式的时间
	 * @return 显示用的时间文字
	 */
	public static String compareTime(String chat_time) {

		// For a null or empty input, returns today's date in GMT+8 as an unpadded month and day,
		// for example 3月7日.
		if (chat_time == null || chat_time.equals("")) {
			Time t = new Time("GMT+8");
			t.setToNow(); // 取得系统时间。
			int month = t.month + 1;
			int day = t.monthDay;
			chat_time = month + "月" + day + "日";
		} else {
			String yy;
			Date cur_date = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = df.format(cur_date);

			int nian;
			int yue;
			int ri;

			int cur_nian;
			int cur_yue;
			int cur_ri;

			// Fixed substring offsets need the full yyyy-MM-dd HH:mm:ss form; a shorter string
			// throws StringIndexOutOfBoundsException.
			nian = Integer.parseInt(chat_time.substring(0, 4));
			cur_nian = Integer.parseInt(time.substring(0, 4));

			yue = Integer.parseInt(chat_time.substring(5, 7));
			cur_yue = Integer.parseInt(time.substring(5, 7));

			ri = Integer.parseInt(chat_time.substring(8, 10));
			cur_ri = Integer.parseInt(time.substring(8, 10));

			String[] yyHH = chat_time.split(" ");
			String[] hhMMSS;

			yy = yyHH[0];

			// 2015-03-07 becomes 2015年03月07日, and substring(5) later yields 03月07日.
			yy = yy.replaceFirst("-", "年");

			yy = yy.replaceFirst("-", "月");
			yy = yy + "日";

			hhMMSS = yyHH[1].split(":");

			// Only the same year and month get a relative label; any other date shows as MM月dd日.
			if (cur_nian - nian == 0 && cur_yue - yue == 0) {

				if (cur_yue - yue == 0) {

					// A negative gap means the message day is later than today's day within this
					// month. Only the listed gaps turn it into 昨天 HH:mm, and any other negative
					// gap returns the input unchanged.
					if (cur_ri - ri < 0) {
						if (yue == 1 || yue == 3 || yue == 5 || yue == 7
								|| yue == 8 || yue == 10 || yue == 12) {
							if (cur_ri - ri == -30) {
								if (Integer.parseInt(hhMMSS[0]) < 6) {
									chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
								} else if (Integer.parseInt(hhMMSS[0]) < 12) {
									chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
								} else if (Integer.parseInt(hhMMSS[0]) < 14) {
									chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
								} else if (Integer.parseInt(hhMMSS[0]) < 18) {
									chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
								} else if (Integer.parseInt(hhMMSS[0]) < 24) {
									chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
								}
							}
						} else if (yue == 2) {
							// A year divisible by 4 (which includes every year divisible by 400)
							// takes the -28 gap; other years take -27.
							if (nian % 400 == 0
									|| nian % 400 != 0 && nian % 4 == 0) {
								if (cur_ri - ri == -28) {
									if (Integer.parseInt(hhMMSS[0]) < 6) {
										chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
									} else if (Integer.parseInt(hhMMSS[0]) < 12) {
										chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
									} else if (Integer.parseInt(hhMMSS[0]) < 14) {
										chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
									} else if (Integer.parseInt(hhMMSS[0]) < 18) {
										chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
									} else if (Integer.parseInt(hhMMSS[0]) < 24) {
										chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
									}
								}
							} else {
								if (cur_ri - ri == -27) {
									if (Integer.parseInt(hhMMSS[0]) < 6) {
										chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
									} else if (Integer.parseInt(hhMMSS[0]) < 12) {
										chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
									} else if (Integer.parseInt(hhMMSS[0]) < 14) {
										chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
									} else if (Integer.parseInt(hhMMSS[0]) < 18) {
										chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
									} else if (Integer.parseInt(hhMMSS[0]) < 24) {
										chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
									}
								}
							}
						} else if (cur_ri - ri == -29) {
							if (Integer.parseInt(hhMMSS[0]) < 6) {
								chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
							} else if (Integer.parseInt(hhMMSS[0]) < 12) {
								chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
							} else if (Integer.parseInt(hhMMSS[0]) < 14) {
								chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
							} else if (Integer.parseInt(hhMMSS[0]) < 18) {
								chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
							} else if (Integer.parseInt(hhMMSS[0]) < 24) {
								chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
							}
						}
					} else if (cur_ri - ri == 1) {
						// Each hour branch builds the same text, so yesterday at 09:05 gives 昨天
						// 09:05. An hour of 24 or more matches none and leaves the input
						// unchanged.
						if (Integer.parseInt(hhMMSS[0]) < 6) {
							chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
						} else if (Integer.parseInt(hhMMSS[0]) < 12) {
							chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
						} else if (Integer.parseInt(hhMMSS[0]) < 14) {
							chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
						} else if (Integer.parseInt(hhMMSS[0]) < 18) {
							chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
						} else if (Integer.parseInt(hhMMSS[0]) < 24) {
							chat_time = "昨天 " + hhMMSS[0] + ":" + hhMMSS[1];
						}

					} else if (cur_ri - ri == 0) {

						// Today's messages show only hours and minutes, for example 09:05.
						if (Integer.parseInt(hhMMSS[0]) < 6) {

							chat_time = hhMMSS[0] + ":" + hhMMSS[1];
						} else if (Integer.parseInt(hhMMSS[0]) < 12) {

							chat_time = hhMMSS[0] + ":" + hhMMSS[1];
						} else if (Integer.parseInt(hhMMSS[0]) < 14) {

							chat_time = hhMMSS[0] + ":" + hhMMSS[1];
						} else if (Integer.parseInt(hhMMSS[0]) < 18) {

							chat_time = hhMMSS[0] + ":" + hhMMSS[1];
						} else if (Integer.parseInt(hhMMSS[0]) < 24) {

							chat_time = hhMMSS[0] + ":" + hhMMSS[1];
						}

					} else {

						// A gap of two or more days, for example the 5th seen on the 8th, shows as
						// 03月05日.
						chat_time = yy.substring(5);
					}
				}
			} else {
				chat_time = yy.substring(5);
			}
		}

		return chat_time;
	}
	
	/**
	 * Returns an empty string when parsing fails, since the exception is swallowed.
	 */
	public static String getShortYearDate(String dateString){
		String s="";
		try {
			Date d=simpleDateFormat.parse(dateString);
			s=shortYearFormat.format(d);
		} catch (Exception e) {
		}
		return s;
	}


	/**
	 * 比较两个 yyyy-MM-dd HH:mm:ss 时间：a 早于 b 返回 -1，相同返回 0，晚于返回 1；
	 * b 为空或无法解析时视为 a 较晚，a 无法解析时视为较早
	 */
	public static int compareTo(String a, String b) {
		Date da = str2Date(a);
		Date db = str2Date(b);
		if (da == null) {
			// When both inputs are unparsable they count as equal and the result is 0.
			return db == null ? 0 : -1;
		}
		if (db == null) {
			return 1;
		}
		int comp = da.compareTo(db);
		// Collapses Date.compareTo into exactly -1, 0 or 1.
		return comp < 0 ? -1 : (comp > 0 ? 1 : 0);
	}

	/**
	 * 按年分组的标题，如 2015年；无法解析时返回 ""
	 */
	public static String getYearDate(String dateString) {
		Date d = str2Date(dateString);
		// 2015-10-24 13:43:00 gives 2015年.
		return d == null ? "" : date2Str(d, "yyyy年");
	}

	/**
	 * 年内的时间，如 10-24 13:43；无法解析时返回 ""
	 */
	public static String getHoursTime(String dateString) {
		Date d = str2Date(dateString);
		return d == null ? "" : date2Str(d, "MM-dd HH:mm");
	}

}

/*
 * Static helpers for the chat screens: wrapping and unwrapping CDATA markers, checking whether a
 * formatted timestamp lies more than 48 hours in the past, copying only non-null values into
 * ContentValues, mapping event and media codes to text or file suffixes, and estimating an AMR
 * recording's length by walking its frame headers. The methods share no state and can be called in
 * any order.
 */
package cn.lantavik.bmp.ui.chatting.common;

import android.annotation.SuppressLint;
import android.content.ContentValues;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 工具类
 */
public class Util {
	
	/**
	 * 过滤掉CDATA标签
	 */

	public static String filterDATA(String srcUrl) {

		// Only input that starts with the opening marker is changed. That marker and the last
		// three characters, where the closing marker is expected, are cut off. Null and unmarked
		// strings come back as given.
		if (srcUrl != null && srcUrl.startsWith("<![CDATA[")) {
			srcUrl = srcUrl.substring("<![CDATA[".length(),
					srcUrl.length() - "]]>".length());
		}

		return srcUrl;
	}
	
	/**
	 * 添加CDATA标签
	 */
	
	public static String encryptDATA(String original){
		if (original != null) {
			original = "<![CDATA[" + original + "]]>";
		}
		return original;
	}
	
	/**
	 * 判断指定时间是否超过48小时
	 */
	
    @SuppressLint("SimpleDateFormat")
	public static boolean isOver48Hours(String time) {

        boolean isOver48Hours = false;

        if (time != null) {
            Calendar cal = Calendar.getInstance();

            SimpleDateFormat sf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");

            // If parsing fails, the calendar still holds the current time, so the difference below
            // is about zero and the method returns false.
            try {
                Date date = sf.parse(time);

                cal.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The limit is 1000*60*60*24*2 = 172,800,000 ms. A time 49 hours ago gives about
            // 176,400,000 and returns true, while a future time gives a negative difference and
            // returns false.
            if (System.currentTimeMillis() - cal.getTimeInMillis() > 1000L * 60 * 60 * 24 * 2) {
                isOver48Hours = true;
            }
        }

        return isOver48Hours;
    }

    /**
	 * 设置ContentValues，值为null时不设置
	 */
	
	public static void setContentValues(ContentValues values, String key, String value) {
		if (value != null) {
			values.put(key, value);
		}
	}
    
	/**
	 * 根据事件类型获取事件描述
	 */
	public static String matchEvent(String type) {
		
		if (type.equals("0")) {
			return "成为会员";
		} else if(type.equals("1")){
			return "已经是会员，扫描微信二维码访问";
		} else if(type.equals("2")) {
			return "已经是会员，访问会员首页";
		} else if(type.equals("3")) {
			return "已经是会员，访问产品首页";
		} else if(type.equals("4")) {
			return "已经是会员，访问门店首页";
		} else if(type.equals("5")) {
			return "电话联系经销商客服";
		} else if(type.equals("6")) {
			return "会员提供了个人资料";
		} else if(type.equals("7")) {
			return "取消关注微信服务号";
		} else if(type.equals("8")) {
			return "会员扫描其他门店二维码，成为其他门店的会员";
		} else if(type.equals("9")) {
			return "其他门店会员扫描本门店二维码，成为本门店会员";
		} else if (type.equals("10")) {
			return "会员已被抢走";
		}
		
		return "";
	}
	
	/**
	 * 获取media后缀名
	 */
    public static String getMediaType(String type) {
    	
    	if (type.equalsIgnoreCase("I")) {
    		return ".jpg";
    	} else if(type.equalsIgnoreCase("A")) {
    		return ".amr"; 
    	} else if(type.equalsIgnoreCase("V")) {
    		return ".mp4";
    	} else if(type.equalsIgnoreCase("G")){
    		return ".jpg";
    	}  
    	
    	return "";
    }
    
    /**
	 * 获取AMR文件长度（单位：秒），文件不存在或读取失败时返回-1
	 */
	
    public static long getAmrDuration(String filePath) {
    	
    	File file = new File(filePath); 
		long duration = -1;   
		int[] packedSize = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };   
		long length = 0;  
		int frameCount = 0;  
		int packedPos = -1; 
		
		if (file.exists()) {  
			
			// /RandomFile类：它既可以读文件，也可以写文件 随机存取一个文件，随机存取文件的行为类似存储在文件系统中的一个大型 byte 数组。
			// 存在指向该隐含数组的光标或索引，称为文件指针；输入操作从文件指针开始读取字节，并随着对字节的读取而前移此文件指针。 
			RandomAccessFile randomAccessFile = null;  
			
			try {  
				
				randomAccessFile = new RandomAccessFile(file, "r");  
				length = file.length();  
				int pos = 6; 
				byte[] datas = new byte[1];  
				
				while (pos <= length) { 
					
					// 将文件记录指针定位到pos位置
					randomAccessFile.seek(pos);  
					
					// A failed read means pos is at the end, and duration is reset from -1 to 0
					// before frames are added. If pos instead jumps past length, the loop ends
					// with duration still at -1.
					if (randomAccessFile.read(datas, 0, 1) != 1) {  
						// 帧走到文件末尾：时长只按帧数计算
						duration = 0;  
						break;  
					}  
					
					// Bits 3 to 6 of the header byte give an index from 0 to 15, so the lookup
					// stays inside the table. Entries 9 to 15 advance pos by one byte only.
					packedPos = (datas[0] >> 3) & 0x0F;   
					pos += packedSize[packedPos] + 1;  
					frameCount++;  
				}  
				
				duration += frameCount * 20; // 帧数*20     
				
			} catch (FileNotFoundException e) {  
				e.printStackTrace();  
				return -1;
			} catch (IOException e) {  
				e.printStackTrace();  
				return -1;
			} finally {  
				if (randomAccessFile != null) {  
					try {  
						randomAccessFile.close();  
					}   
					catch (IOException e) {  
						e.printStackTrace();  
					}  
				}  
			}   
			// Each frame counts as 20 ms, and the total is truncated to whole seconds. 250 frames
			// give 5000 ms and so 5. Ending at -1 with 3 frames gives 59 ms and so 0. A file
			// shorter than 6 bytes gives -1/1000, which truncates to 0.
			duration = (int) (duration / (float) (1000));  
		}  
		return duration;  
	} 
}

/*
 * Corrects the local clock from an NTP server. getLocalOffset asks the server how far the local
 * clock is off, getNtpTime adds that offset to the current time, and timing formats the result and
 * runs the operating system's date commands to set it. On Windows, separate date and time commands
 * run through cmd. Other systems get one shell line that sets the date and then copies it to the
 * hardware clock.
 */
package com.gk.essh.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**通过ntp协议客户端和服务器时间，校准本地时间*/
public class TimingUtil {
	private static final Logger log = LoggerFactory.getLogger(TimingUtil.class);

	/** 采用系统命令 同步本机时钟 时间为（精度： 毫秒） */	
	public static boolean timing(Date timingDate) {
		String winDateFormat = "yyyy-MM-dd";
		String winTimeFormat = "HH:mm:ss.SSS";
		String linuxDateFormat = "yyyyMMdd";
		String linuxTimeFormat = "HH:mm:ss.SSS";
		
		DateFormat winDf = new SimpleDateFormat(winDateFormat);
		DateFormat linuxDf = new SimpleDateFormat(linuxDateFormat);
		DateFormat winTf = new SimpleDateFormat(winTimeFormat);
		DateFormat linuxTf = new SimpleDateFormat(linuxTimeFormat);
		
		String winDateString = winDf.format(timingDate);
		String linuxDateString = linuxDf.format(timingDate);
		String winTimeString = winTf.format(timingDate);
		// Drops the last millisecond digit for the Windows time command, so 12:30:45.678 becomes
		// 12:30:45.67.
		winTimeString = winTimeString.substring(0, winTimeString.length() - 1);
		String linuxTimeString = linuxTf.format(timingDate);
		log.debug("sws timing : " + winDateString + " " + winTimeString);
		
		String osName = System.getProperty("os.name");
		String cmd = "";
		try {
			// Case-insensitive match on the start of os.name; any name not starting with Windows
			// takes the shell branch.
			if (osName.matches("^(?i)Windows.*$")) {
			    // window 系统
				cmd = " cmd /c date " + winDateString;
				Runtime.getRuntime().exec(cmd);
			    cmd = "  cmd /c time " + winTimeString;
			    Runtime.getRuntime().exec(cmd);
			} else {
			    // linux系统
				String dateCmd = "/bin/date -s '" + linuxDateString + " " + linuxTimeString + "' " + "&&hwclock --systohc";
				String[] comands={"/bin/sh","-c",dateCmd};
	            Runtime.getRuntime().exec(comands);
			}
		} catch (IOException e) {
			log.error("NtpClient timing IOException");
			return false;
		}
		// True only means the processes were started; their exit codes are not read.
		return true;
	}

	public static boolean getNtpTime(String ntpServer, int ntpPort) {
		try {
			long localOffset = getLocalOffset(ntpServer, ntpPort);
			// If getLocalOffset failed it returned 0, so this is just the current local time.
			Date date = new Date(System.currentTimeMillis() + localOffset);
			// 根据时间差值修正时间
			return timing(date);			
		} catch (Exception e) {
			log.error("getNtpTime Exception:",e);
		}
			
		return false;
	}	

	public static long getLocalOffset(String ntpServer, int ntpPort) {
		NTPUDPClient client = new NTPUDPClient();
		// We want to timeout if a response takes longer than 10 seconds
		client.setDefaultTimeout(10000);
		try {
			client.open();
			InetAddress hostAddr = InetAddress.getByName(ntpServer);

			TimeInfo info = client.getTime(hostAddr,ntpPort);
			NtpV3Packet message = info.getMessage();
			
			long t4=System.currentTimeMillis();
		    long t1=message.getOriginateTimeStamp().getTime();
		    long t2=message.getReceiveTimeStamp().getTime();
		    long t3=message.getTransmitTimeStamp().getTime();
		    

			// NTP clock offset: for example, t1=1000, t2=1600, t3=1610 and t4=1020 give (600 +
			// 590) / 2 = 595 ms, meaning the local clock is 595 ms behind.
			long timeOffset = ((t2-t1) + (t3-t4))/2;
			// 时间差值
			return timeOffset;
		} catch (SocketException e) {
			log.error("NtpClient getNtpTime SocketException");
		} catch (UnknownHostException e) {
			log.error("NtpClient getNtpTime UnknownHostException");
		} catch (IOException e) {
			log.error("NtpClient getNtpTime IOException");
		} finally {
			client.close();
		}
		// Errors are logged and reported as a zero offset, which looks the same as a clock already
		// in sync.
		return 0;
	}
}

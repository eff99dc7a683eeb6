/*
 * Keeps timestamped text lines in the shared static logLines and can dump them to a file on
 * external storage. Every public method returns at once unless MscConfig.enableLogBuffer is set.
 * startLogRecording clears the list and the append methods add to it. saveLogToFile writes the
 * list out but does not clear it.
 */
package com.iflytek.msc.net;

import android.os.SystemClock;
import android.util.Log;

import com.iflytek.MscConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** 文本格式日志 */
public final class LogBuffer {

	/**
	 * 日志列表
	 */
	public static ArrayList<String> logLines = new ArrayList<String>();

	/**
	 * 日志开始时间
	 */
	private static long startTime = 0;

	/**
	 * 写入文本日志
	 * 
	 * @param prefix
	 *            日志标题
	 * @param text
	 *            日志内容
	 */
	public static void appendLog(String prefix, String text) {
		if (!MscConfig.enableLogBuffer)
			return;

		// [时间戳]日志内容
		String time = getCurrentTime();
		// prefix is joined to text with nothing between them, so any separator must be part of
		// prefix.
		String line = "[" + time + "] " + prefix + text;
		logLines.add(line);
	}

	/**
	 * 写入可选分隔符的文本日志
	 * 
	 * @param text
	 *            日志内容
	 * @param showSeparator
	 *            是否显示文本日志在输出文件中的分隔线
	 */
	public static void appendLogWithSeparator(String text, boolean showSeparator) {
		if (!MscConfig.enableLogBuffer)
			return;

		if (showSeparator) {
			logLines.add("=========================================================");
		}
		String time = getCurrentTime();
		String line = "[" + time + "] " + text;
		logLines.add(line);
	}

	/**
	 * 清空日志并记录开始时间
	 */
	public static void startLogRecording() {
		if (!MscConfig.enableLogBuffer)
			return;

		// Clearing here means a later save holds only lines logged since this call.
		logLines.clear();
		startTime = SystemClock.elapsedRealtime();
	}

	/**
	 * 记录首个结果延迟
	 * 
	 * @param latency
	 *            延迟(毫秒)
	 */
	public static void logFirstResultLatency(long latency) {
		if (!MscConfig.enableLogBuffer)
			return;

		logLines.add("=========================================================");
		String line = "[  " + latency + "ms  ]  from record end to first result arrive cost";
		logLines.add(line);
		logLines.add("=========================================================");
	}

	/**
	 * 日志输出到文件
	 * 
	 * @param fileName
	 *            文件名称
	 */
	public static void saveLogToFile(String fileName) {
		if (!MscConfig.enableLogBuffer)
			return;

		try {
			File dir = new File("/sdcard/msc/test/");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			Date date = new Date(System.currentTimeMillis());

			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");

			String timeFormat = dateFormat.format(date);

			// The name combines the given prefix with the wall-clock time, then spaces, '|' and
			// ':' become '_', e.g. "asr" at 10:05:30 gives "/sdcard/msc/test/asr10_05_30.log".
			fileName = "/sdcard/msc/test/" + fileName + timeFormat + ".log";
			fileName = fileName.replace(' ', '_');
			fileName = fileName.replace("|", "_");
			fileName = fileName.replace(":", "_");

			Log.d("saveBuffer", fileName);

			File file = new File(fileName);
			file.createNewFile();
			// Append mode means a second save with the same name within the same second adds to
			// the existing file.
			FileWriter writer = new FileWriter(fileName, true);
			BufferedWriter bufferedWriter = new BufferedWriter(writer);
			int index = 0;
			while (index < logLines.size()) {
				// A newline is written before each line, so the file starts with an empty line and
				// has no trailing newline.
				bufferedWriter.newLine();
				bufferedWriter.write(logLines.get(index));
				index++;
			}
			bufferedWriter.close();
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取当前时戳
	 * 
	 * @return String, 格式化的当前时戳
	 */
	private static String getCurrentTime() {
		long timestamp = System.currentTimeMillis();
		Date date = new Date(timestamp);
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
		String timeFormat = dateFormat.format(date);
		return timeFormat;
	}

}

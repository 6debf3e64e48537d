/*
 * Mirrors android.util.Log's v/d/i/w/e calls, sending each message to logcat and, when external
 * storage is mounted, to a log4j file there as "tag ---> message". All five methods go through
 * logMessage, which does nothing while LOG_IS_ENABLED is false. The file logger is set up lazily
 * on first use and re-checked on later calls.
 */
package com.welreria.library.utils;

import android.os.Environment;

import com.welreria.library.IntegraApp;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Log {
	public static final String LOG_NAME = IntegraApp.getLogName();
	public static final String IPARKING_LOG_NAME = "IparkingLog";
	public static final String TAG_MESSAGE_SEPARATOR = " ---> ";
	public static final String LOG_PATTERN_FOR_FILE = "%d - [%p::%c] - %m%n";
	/**
	 * A 1 MB (1,048,576 bytes) size limit per log file, passed to LogConfigurator.
	 */
	public static final int MAX_LOG_FILE_SIZE = 1024 * 1024;
	public static final int NUMBER_OF_BACKUP_FILES = 0;
	private static final boolean LOG_IS_ENABLED = false;
	
	private static Logger log;
	private static LogConfigurator logConfigurator;
	
	public static void v(String tag, String msg) {
		logMessage(android.util.Log.VERBOSE, tag, msg);
	}
	
	public static void d(String tag, String msg) {
		logMessage(android.util.Log.DEBUG, tag, msg);
	}
	
	public static void i(String tag, String msg) {
		logMessage(android.util.Log.INFO, tag, msg);
	}
	
	public static void w(String tag, String msg) {
		logMessage(android.util.Log.WARN, tag, msg);
	}
	
	public static void e(String tag, String msg) {
		logMessage(android.util.Log.ERROR, tag, msg);
	}
	
	private static void logMessage(int level, String tag, String msg) {
		// This is a compile-time false here, so every call returns without output.
		if(LOG_IS_ENABLED) {
			
			Logger log = getLogger();
			
	    	// Levels other than these five produce no output, and VERBOSE maps to log4j trace.
	    	// Logcat output happens even when the file logger is null.
	    	switch (level) {
	    	case android.util.Log.VERBOSE:
	    		android.util.Log.v(tag, msg);
	    		if(log != null) {
	    			log.trace(getMessage(tag, msg));
	    		}
				break;
	    	case android.util.Log.DEBUG:
	    		android.util.Log.d(tag, msg);
	    		if(log != null) {
	    			log.debug(getMessage(tag, msg));
	    		}
				break;
	    	case android.util.Log.INFO:
	    		android.util.Log.i(tag, msg);
	    		if(log != null) {
	    			log.info(getMessage(tag, msg));
	    		}
				break;
	    	case android.util.Log.WARN:
	    		android.util.Log.w(tag, msg);
	    		if(log != null) {
	    			log.warn(getMessage(tag, msg));
	    		}
				break;
	    	case android.util.Log.ERROR:
	    		android.util.Log.e(tag, msg);
	    		if(log != null) {
	    			log.error(getMessage(tag, msg));
	    		}
	    		break;
	    	}
		}
    }
	
	private static void configureLogger() {
		logConfigurator = new LogConfigurator(
				Environment.getExternalStorageDirectory()+File.separator+LOG_NAME, 
				NUMBER_OF_BACKUP_FILES,
				MAX_LOG_FILE_SIZE,
				LOG_PATTERN_FOR_FILE,
				Level.ALL);
		logConfigurator.configure();
	}
	
	private static void checkLogFile() {
		File logFile = new File(logConfigurator.getFileName());
		if(!logFile.exists()) {
			try {
				logFile.createNewFile();
				logConfigurator.setResetConfiguration(true);
				logConfigurator.configure();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static Logger getLogger() {
		
		// If storage is not mounted, log stays null and setup is retried on the next call. Once
		// configured, each call checks that the file still exists, recreating it and reconfiguring
		// the appenders if it was deleted.
		if(log == null) {
			boolean storageAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if(storageAvailable) {
				configureLogger();
				log = Logger.getLogger(IPARKING_LOG_NAME);
			}
		} else {
			checkLogFile();
		}
		return log;
	}
	
	private static String getMessage(String tag, String msg) {
		StringBuffer message = new StringBuffer();
		message.append(tag).append(TAG_MESSAGE_SEPARATOR).append(msg);
		return message.toString();
	}
}

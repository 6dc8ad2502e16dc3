/*
 * Holds process-wide static loggers for system, error and access output, created once at class
 * load and shared by every caller through the getters.
 */
package com.garratia.applogger.logger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * App Logger
 *
 */
public class AppLogger {
	
	private static final Logger sysLogger = LogManager.getLogger("etf.systemlog");
	private static final Logger errorLogger = LogManager.getLogger("etf.errorlog");
	private static final AccessLogger accessLogger = new AccessLogger("etf.accesslog");
	
	public static Logger getSyslogger() {
		return sysLogger;
	}

	public static Logger getErrorlogger() {
		return errorLogger;
	}

	public static AccessLogger getAccesslogger() {
		return accessLogger;
	}
	
}

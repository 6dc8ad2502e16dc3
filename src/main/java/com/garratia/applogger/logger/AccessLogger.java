/*
 * Wraps a named Log4j logger. It passes messages through unchanged, or for the four-part overloads
 * it pads exchange type, service and API name into fixed-width columns ahead of the message.
 */
package com.garratia.applogger.logger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * API Access Logger
 *
 */
public class AccessLogger {
	
	/**
	 * The constructor replaces this with the logger named by its argument.
	 */
	private Logger accessLogger = LogManager.getLogger("etf.accesslog");
	/**
	 * Left-aligned minimum widths of 15, 10 and 30, and longer values are not cut, so they push
	 * later columns right. For example, "IN","svc","api","m" gives "IN" plus 13 spaces, "svc" plus
	 * 7, "api" plus 27, then "m".
	 */
	private static final String FORMAT_TEXT = "%-15s%-10s%-30s%s";
	
	public AccessLogger(String logger) {
		this.accessLogger = LogManager.getLogger(logger);
	}
	
	public void debug(String exchangeType, String serviceName, String apiName, String message) {
		this.accessLogger.debug(format(exchangeType, serviceName, apiName, message));
	}

	public void info(String exchangeType, String serviceName, String apiName, Object requestData) {
		// A null payload is logged as an empty message column instead of causing a
		// NullPointerException.
		requestData = requestData == null ? "" : requestData;
		this.accessLogger.info(format(exchangeType, serviceName, apiName, requestData.toString()));
	}

	public void warn(String exchangeType, String serviceName, String apiName, String message) {
		this.accessLogger.warn(format(exchangeType, serviceName, apiName, message));
	}

	public void error(String exchangeType, String serviceName, String apiName, String message) {
		this.accessLogger.error(format(exchangeType, serviceName, apiName, message));
	}

	public void debug(String message) {
		this.accessLogger.debug(message);
	}

	public void info(String message) {
		this.accessLogger.info(message);
	}

	public void warn(String message) {
		this.accessLogger.warn(message);
	}

	public void error(String message) {
		this.accessLogger.error(message);
	}

	private String format(String exchangeType, String serviceName, String apiName, String message) {
		return String.format(FORMAT_TEXT, exchangeType, serviceName, apiName, message);
	}
}

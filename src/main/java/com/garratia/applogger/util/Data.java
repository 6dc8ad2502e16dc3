/*
 * Holds the fields of one access record, filled only through setters since the class has no
 * getters. Whatever reads it must read the fields directly. The tests show these records written
 * as JSON on the access log.
 */
package com.garratia.applogger.util;

/**
 * One access record. Gson serializes its fields, leaving out those that are null.
 */
public class Data {

	private String uuid;
	private String controller;
	private String data;
	/**
	 * Typed Object so a method's return value is kept as returned; it stays null in the record
	 * written before the call returns.
	 */
	private Object response;
	private String method;
	private String requestMethod;
	private String requestUrl;
	private String username;
	private String remoteAddr;
	/**
	 * Holds the failure as text: the exception class followed by its stack frames.
	 */
	private String exception;

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setController(String controller) {
		this.controller = controller;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setRemoteAddr(String remoteAddr) {
		this.remoteAddr = remoteAddr;
	}

	public void setException(String exception) {
		this.exception = exception;
	}
}

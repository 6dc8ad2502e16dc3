/*
 * Writes JSON access-log entries around every method carrying the AllowLogging annotation: one
 * before the call, one after a normal return, and one at error level if the method throws. Each
 * advice reads the current servlet request from Spring's thread-bound request context. It fills a
 * Data object with the declaring class, method name, stringified arguments, HTTP method, URI and
 * the "username" header, then passes the Gson JSON to the shared access logger. The before advice
 * stores a correlation id as the "UUID" request attribute, and the two later entries for the same
 * request read it back.
 */
package com.garratia.applogger.controller;

import com.google.gson.Gson;
import com.garratia.applogger.logger.AppLogger;
import com.garratia.applogger.util.Data;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
public class ActionResponseLogger {

	/**
	 * Runs once after Spring creates the aspect bean and writes a start-up line to the system log.
	 */
	@PostConstruct
	public void init() {
		AppLogger.getSyslogger().info("ActionResponseLogger Initiated");
	}

	@Before("@annotation(com.garratia.applogger.util.AllowLogging)")
	public void beforeExecution(JoinPoint joinPoint) {

		// Throws IllegalStateException if no request is bound to the current thread, so an
		// annotated method called outside a web request fails here before its body runs.
		ServletRequestAttributes attr = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
		HttpServletRequest request = attr.getRequest();

		// Get controller name.
		Signature signature = joinPoint.getSignature();
		String controller = signature.getDeclaringTypeName();
		String methodName = signature.getName();

		// Get data.
		String arguments = Arrays.toString(joinPoint.getArgs());
		// Null when the client sends no "username" header, and Gson then leaves the field out of
		// the JSON.
		String username = request.getHeader("username");

		// Get UUID or generate a new one.
		Object uuidObj = request.getAttribute("UUID");
		String uuid = null;
		// Reusing an existing attribute keeps one id when several annotated methods run in the
		// same request; only the first one creates it.
		if (uuidObj == null) {
			uuid = generateUUID();
			request.setAttribute("UUID", uuid);
		} else
			uuid = (String) uuidObj;

		Data logData = new Data();
		logData.setUuid(uuid);
		logData.setController(controller);
		logData.setData(arguments);
		// The result is not known yet, and a null response makes Gson omit the field.
		logData.setResponse(null);
		logData.setMethod(methodName);
		logData.setRequestMethod(request.getMethod());
		logData.setRequestUrl(request.getRequestURI());
		logData.setUsername(username);
		logData.setRemoteAddr(request.getRemoteAddr());

		AppLogger.getAccesslogger().info(new Gson().toJson(logData));

	}

	@AfterReturning(pointcut = "@annotation(com.garratia.applogger.util.AllowLogging)", returning = "result")
	public void afterReturning(JoinPoint joinPoint, Object result) {

		ServletRequestAttributes attr = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
		HttpServletRequest request = attr.getRequest();

		// Get controller name.
		Signature signature = joinPoint.getSignature();
		String controller = signature.getDeclaringTypeName();
		String methodName = signature.getName();

		String arguments = Arrays.toString(joinPoint.getArgs());
		// Reads back the id that beforeExecution stored, because the before advice runs first for
		// the same join point.
		String uuid = (String) request.getAttribute("UUID");

		String username = request.getHeader("username");

		Data logData = new Data();
		logData.setUuid(uuid);
		logData.setController(controller);
		logData.setData(arguments);
		// Gson serializes the returned object by its fields, or as a JSON string when the result
		// is a String.
		logData.setResponse(result);
		logData.setMethod(methodName);
		logData.setRequestMethod(request.getMethod());
		logData.setRequestUrl(request.getRequestURI());
		logData.setUsername(username);

		AppLogger.getAccesslogger().info(new Gson().toJson(logData));
	}

	/**
	 * Runs when the annotated method throws; the exception still propagates to the caller after
	 * this entry is written.
	 */
	@AfterThrowing(pointcut = "@annotation(com.garratia.applogger.util.AllowLogging)", throwing = "e")
	public void exception(JoinPoint joinPoint, Throwable e) {

		ServletRequestAttributes attr = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
		HttpServletRequest request = attr.getRequest();

		// Get controller name.
		Signature signature = joinPoint.getSignature();
		String controller = signature.getDeclaringTypeName();
		String methodName = signature.getName();

		// Get data.
		String arguments = Arrays.toString(joinPoint.getArgs());
		String uuid = (String) request.getAttribute("UUID");

		String username = request.getHeader("username");

		Data logData = new Data();
		logData.setUuid(uuid);
		logData.setController(controller);
		logData.setData(arguments);
		logData.setMethod(methodName);
		logData.setRequestMethod(request.getMethod());
		logData.setRequestUrl(request.getRequestURI());
		logData.setUsername(username);
		// The whole stack trace, including causes, goes into one string field.
		logData.setException(ExceptionUtils.getStackTrace(e));

		// Logged at error level, unlike the two info-level entries written on the other paths.
		AppLogger.getAccesslogger().error(new Gson().toJson(logData));
	}

	/**
	 * Builds the id as a random UUID string followed directly by the current epoch milliseconds
	 * with no separator: 36 UUID characters, then the timestamp digits.
	 */
	private String generateUUID() {
		long timeStamp = new Date().getTime();
		return UUID.randomUUID().toString() + timeStamp;
	}
}

/*
 * Exposes three demo endpoints. The two annotated with AllowLogging get before, after-return and
 * after-throw access-log entries from the aspect, while /xyz/demo gets none.
 */
package com.garratia.applogger.service;

import com.garratia.applogger.logger.AppLogger;
import com.garratia.applogger.util.AllowLogging;

import java.util.Date;

import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AppService {

	/**
	 * No method restriction is set, so any HTTP method maps here.
	 */
	@RequestMapping("/abc/demo")
	@AllowLogging
	@ResponseBody
	public String helloWorld() {
		// Written to the access log between the aspect's before and after entries, as plain text
		// rather than JSON.
		AppLogger.getAccesslogger().info("Action: GET_ONE");
		String response = "Hello user ! " + new Date();
		AppLogger.getSyslogger().info(response);
		return response;
	}
	
	@RequestMapping("/xyz/demo")
	@ResponseBody
	public String helloWorldXyz() {
		String response = "Hello xyz ! " + new Date();
		AppLogger.getSyslogger().info(response);
		return response;
	}

	@PostMapping("/message/{id}")
	@AllowLogging
	@ResponseBody
	public String addMessage(@PathVariable("id") int id, @RequestBody String message) {
		String response = message + " ! " + new Date();
		// Id 7 throws before returning, which makes the aspect write its error-level entry with
		// the stack trace. Any other id returns the body followed by the date.
		if (id == 7) {
			AppLogger.getSyslogger().info("ID is 7");
			throw new NumberFormatException();
		}
		return response;
	}
}

package com.garratia.applogger;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;

/**
 * Component scanning is limited to com.garratia.applogger, so the aspect and controllers must live
 * under it.
 */
@SpringBootApplication
@ComponentScan(basePackages = {"com.garratia.applogger"})
public class AppLoggerApplication {

	public static void main(String[] args) {
		SpringApplication.run(AppLoggerApplication.class, args);
	}
}

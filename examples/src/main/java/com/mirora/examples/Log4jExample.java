/*
 * Writes four events through one static Log4j logger at info, debug, warn and error level, the
 * last carrying the exception from a failed number parse.
 */
package com.mirora.examples;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logs through Log4j's own API; log4j2.xml sends the events to Mirora.
 */
public class Log4jExample {
	private static final Logger LOGGER = LogManager.getLogger(Log4jExample.class);

	public static void main(String[] args) {
		LOGGER.info("The Log4j example started");
		LOGGER.debug("A debug message");
		LOGGER.warn("A warning");
		try {
			// This parse always throws, so the error event gets a real exception and stack trace.
			Integer.parseInt("not a number");
		} catch (NumberFormatException ex) {
			LOGGER.error("Could not read a number", ex);
		}
		System.out.println("Logged 4 events through Log4j.");
	}
}

/*
 * Checks the Mirora Log4j appender through a log4j2.xml written at run time, with MiroraSDK
 * pointed at a temporary folder and at a local middleware started by MiddlewareStandIn. startLog4j
 * builds the appender from companyId, the names and the attributes given. A test logs through it,
 * shuts Log4j down so the appender delivers what it buffered, and then inspects what the
 * middleware received.
 */
package com.mirora.sdk.appenders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mirora.sdk.api.MiroraSDK;
import com.mirora.sdk.businessLogic.ConfigurationManager;
import com.mirora.stubs.MiddlewareStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The appender in Log4j, configured by a log4j2.xml, against the middleware stand-in. */
class MiroraLog4jAppenderTest {
	static final String KEY = "9b2d1e4f-6a3c-4e8b-a1d7-2c5f8e0b3a6d";
	@TempDir
	static Path folder;
	static MiddlewareStandIn standIn;

	@BeforeAll
	static void startStandIn() throws Exception {
		// Company 3 with KEY is the only identity accepted, matching companyId in the XML.
		standIn = MiddlewareStandIn.start(0, 3, KEY);
		MiroraSDK.setMiroraConfigFileFolderFullPath(folder.toString());
		MiroraSDK.setMiroraLoggingFolderFullPath(folder.toString());
		// A bulk waits 25 s, so the events arrive only when Log4j stops the appender.
		Files.writeString(folder.resolve("MiroraSDK.config"), "<MiroraSDK><MiddlewareDNS>http://127.0.0.1:"
				+ standIn.getPort() + "</MiddlewareDNS><BulkTimeInMilliThreshold>25000</BulkTimeInMilliThreshold></MiroraSDK>");
	}

	@AfterAll
	static void stopStandIn() {
		standIn.stop();
	}

	static LoggerContext startLog4j(String attributes) throws Exception {
		Path xml = folder.resolve("log4j2.xml");
		Files.writeString(xml, "<Configuration><Appenders><Mirora name='Mirora' companyId='3' applicationName='A' "
				+ "subSystemName='S' " + attributes + "/></Appenders><Loggers><Root level='trace'>"
				+ "<AppenderRef ref='Mirora'/></Root></Loggers></Configuration>");
		// Each call initializes a separate Log4j context named test from the file, which the test
		// then shuts down itself.
		return Configurator.initialize("test", xml.toString());
	}

	@Test
	void eventsReachTheMiddlewareWhenLog4jStops() throws Exception {
		LoggerContext context = startLog4j("privateKey='" + KEY + "' debugMode='true'");
		// debugMode true turns IsProductionMode off once the appender has started.
		assertFalse(ConfigurationManager.getValues().getIsProductionMode());
		String m = UUID.randomUUID().toString();
		Logger logger = context.getLogger("com.example.Orders");
		logger.fatal(m + 1);
		logger.error(m + 2, new IllegalStateException("broken"));
		logger.warn(m + 3);
		logger.info(m + 4);
		logger.debug(m + 5);
		logger.trace(m + 6);
		Configurator.shutdown(context);

		List<JsonObject> entries = standIn.getEntries().stream()
				.filter(e -> e.get("text").getAsString().startsWith(m)).collect(Collectors.toList());
		// Entries arrive in logging order. fatal, error, warn and info map to 6 down to 3, debug
		// to 1 and trace to 2, and the trace root level lets all six through.
		assertEquals(List.of("6", "5", "4", "3", "1", "2"),
				entries.stream().map(e -> e.get("severity").getAsString()).collect(Collectors.toList()));
		for (JsonObject e : entries) {
			assertEquals("com.example.Orders", e.get("category").getAsString());
			// The appender sends the thread name as threadId and the logger name as category.
			assertEquals(Thread.currentThread().getName(), e.get("threadId").getAsString());
			assertEquals("A/S", e.get("applicationName").getAsString() + "/" + e.get("subsystemName").getAsString());
		}
		String thrown = entries.get(1).get("text").getAsString();
		// A throwable is added to the message after a newline, followed by its stack trace.
		assertTrue(thrown.startsWith(m + "2\njava.lang.IllegalStateException: broken"));
		assertTrue(thrown.contains("at com.mirora.sdk.appenders.MiroraLog4jAppenderTest"));
	}

	@Test
	void noPrivateKeyGivesNoAppender() throws Exception {
		LoggerContext context = startLog4j("");
		// Without privateKey the appender is not created, so no appender of that name exists.
		assertNull(context.getConfiguration().getAppender("Mirora"));
		Configurator.shutdown(context);
	}
}

/*
 * Exercises MiroraSDK and MiroraLogger end to end against a local HTTP middleware started by
 * MiddlewareStandIn, which records authentications, keep-alives and received entries. Each test
 * rewrites MiroraSDK.config in a shared temporary folder through configure, and a running logger
 * may reload it. Entries are picked out of the shared record by a random marker prefixed to their
 * text, because all tests share one middleware. Delivery is asynchronous, so tests either poll
 * with await or close the logger, which sends the buffer before returning.
 */
package com.mirora.sdk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.mirora.sdk.api.Category;
import com.mirora.sdk.api.MiroraLogger;
import com.mirora.sdk.api.MiroraSDK;
import com.mirora.sdk.api.Severity;
import com.mirora.sdk.businessLogic.ConfigurationManager;
import com.mirora.stubs.MiddlewareStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The SDK through MiroraSDK, against the middleware stand-in. */
class MiroraSDKTest {
	static final int COMPANY = 7;
	/**
	 * The key the middleware accepts for COMPANY; WRONG_KEY is well formed but refused.
	 */
	static final String KEY = "0f8fad5b-d9cb-469f-a165-70867728950e";
	static final String WRONG_KEY = "7c9e6679-7425-40de-944b-e07fc1f90ae7";
	@TempDir
	static Path folder;
	/**
	 * Shared by all tests; the lost-middleware test replaces it with a new instance on the same
	 * port.
	 */
	static MiddlewareStandIn standIn;

	@BeforeAll
	static void startStandIn() throws Exception {
		// Both the configuration file and the SDK's own log live in the temporary folder.
		MiroraSDK.setMiroraConfigFileFolderFullPath(folder.toString());
		MiroraSDK.setMiroraLoggingFolderFullPath(folder.toString());
		// Port 0 lets the system pick a free port, which getPort reports.
		standIn = MiddlewareStandIn.start(0, COMPANY, KEY);
	}

	@AfterAll
	static void stopStandIn() {
		standIn.stop();
	}

	/** Writes MiroraSDK.config: the settings given (name, value, ...) first, as the first element wins. */
	static void configure(String... settings) throws Exception {
		StringBuilder xml = new StringBuilder("<MiroraSDK>");
		for (int i = 0; i < settings.length; i += 2) {
			xml.append("<" + settings[i] + ">" + settings[i + 1] + "</" + settings[i] + ">");
		}
		// Fixed settings follow the given ones: the local middleware's address, App and Sub as
		// default names, a 500 ms bulk age so entries arrive quickly, and no retries so a failed
		// request returns after one attempt.
		xml.append("<MiddlewareDNS>http://127.0.0.1:" + standIn.getPort() + "</MiddlewareDNS>"
				+ "<ApplicationName>App</ApplicationName><SubsystemName>Sub</SubsystemName>"
				+ "<BulkTimeInMilliThreshold>500</BulkTimeInMilliThreshold>"
				+ "<TimesToRetryConnectionAndSending>0</TimesToRetryConnectionAndSending></MiroraSDK>");
		Files.writeString(folder.resolve("MiroraSDK.config"), xml);
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// Polls every 100 ms for up to 40 seconds and fails the test once the deadline passes.
		long deadline = System.currentTimeMillis() + 40000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < deadline, "timed out");
			Thread.sleep(100);
		}
	}

	/** The entries received whose text starts with the marker, by text. */
	static List<JsonObject> entries(String marker) {
		// Sorting by text makes the order independent of arrival; the marker followed by a single
		// digit sorts in numeric order.
		return standIn.getEntries().stream().filter(e -> e.get("text").getAsString().startsWith(marker))
				.sorted(Comparator.comparing(e -> e.get("text").getAsString())).collect(Collectors.toList());
	}

	static List<JsonObject> awaitEntries(String marker, int count) throws Exception {
		await(() -> entries(marker).size() >= count);
		return entries(marker);
	}

	/** application|subsystem|severity|category|class|method|text without the marker */
	static String describe(JsonObject e, String marker) {
		// The severity appears as the number the middleware received.
		return String.join("|", e.get("applicationName").getAsString(), e.get("subsystemName").getAsString(),
				e.get("severity").getAsString(), e.get("category").getAsString(), e.get("className").getAsString(),
				e.get("methodName").getAsString(), e.get("text").getAsString().substring(marker.length()));
	}

	static List<String> describe(List<JsonObject> entries, String marker) {
		return entries.stream().map(e -> describe(e, marker)).collect(Collectors.toList());
	}

	static JsonObject lastAuthentication(int back) {
		List<JsonObject> all = standIn.getAuthentications();
		// back 0 is the newest authentication and 1 the one before it.
		return all.get(all.size() - 1 - back);
	}

	@Test
	void connectsTheDefaultLoggerInItsThreeForms() throws Exception {
		configure();
		assertTrue(MiroraSDK.connect(COMPANY, KEY));
		assertTrue(MiroraSDK.getIsConnected());
		assertTrue(MiroraSDK.connect("S1", COMPANY, KEY));
		assertTrue(MiroraSDK.connect("A1", "S1", COMPANY, KEY));
		// The three connects are the last three authentications recorded, so 2 - i walks them
		// oldest first, in the order of the expected names.
		MiroraSDK.Dispose();
		String[] names = { "App/Sub", "App/S1", "A1/S1" };
		for (int i = 0; i < 3; i++) {
			JsonObject authentication = lastAuthentication(2 - i);
			assertTrue(authentication.get("accepted").getAsBoolean());
			assertEquals(names[i], authentication.get("applicationName").getAsString() + "/"
					+ authentication.get("subsystemName").getAsString());
		}
	}

	@Test
	void aRefusedOrMalformedKeyDoesNotConnect() throws Exception {
		configure();
		// WRONG_KEY is a valid UUID, so it reaches the middleware, which records it as not
		// accepted.
		assertFalse(MiroraSDK.connect(COMPANY, WRONG_KEY));
		assertFalse(lastAuthentication(0).get("accepted").getAsBoolean());
		assertFalse(MiroraSDK.getIsConnected());
		// The one-call form connects first and returns false when authentication fails; a new
		// logger that never connected refuses entries.
		assertFalse(MiroraSDK.sendLog("A", "S", COMPANY, WRONG_KEY, Severity.Info, "refused"));
		assertFalse(new MiroraLogger().sendLog(Severity.Info, "never connected"));

		assertTrue(MiroraSDK.connect(COMPANY, KEY));
		int authentications = standIn.getAuthentications().size();
		// A malformed key throws before any request, so the authentication count does not change.
		assertThrows(IllegalArgumentException.class, () -> MiroraSDK.connect(COMPANY, "not-a-uuid"));
		assertEquals(authentications, standIn.getAuthentications().size());
		// The default logger was discarded: the next call starts from a new, unconnected one.
		assertFalse(MiroraSDK.getIsConnected());
	}

	@Test
	void sendsTheNineFormsOnTheDefaultLogger() throws Exception {
		configure();
		assertTrue(MiroraSDK.connect(COMPANY, KEY));
		String m = UUID.randomUUID().toString();
		// start and end bound the entry timestamps, which are taken when sendLog is called.
		long start = System.currentTimeMillis();
		assertTrue(MiroraSDK.sendLog(Severity.Debug, m + 1));
		assertTrue(MiroraSDK.sendLog(Severity.Verbose, "C", "M", m + 2));
		assertTrue(MiroraSDK.sendLog(Category.DataAccess, Severity.Info, "C", m + 3));
		assertTrue(MiroraSDK.sendLog("Own", Severity.Warning, "C", m + 4));
		assertTrue(MiroraSDK.sendLog(Category.UILogic, Severity.Error, m + 5));
		assertTrue(MiroraSDK.sendLog("Own", Severity.Critical, m + 6));
		assertTrue(MiroraSDK.sendLog(Severity.Info, "C", m + 7));
		assertTrue(MiroraSDK.sendLog(Category.Engine, Severity.Info, "C", "M", m + 8));
		assertTrue(MiroraSDK.sendLog("Own", Severity.Info, "C", "M", m + 9));
		List<JsonObject> received = awaitEntries(m, 9);
		long end = System.currentTimeMillis();
		MiroraSDK.Dispose();
		assertFalse(MiroraSDK.sendLog(Severity.Info, m + "after close"));

		// The expected severities show the numbers sent: Debug 1, Verbose 2, Info 3, Warning 4,
		// Error 5, Critical 6. Forms without a category send General, and forms without a class or
		// method send empty strings.
		assertEquals(List.of("App|Sub|1|General|||1", "App|Sub|2|General|C|M|2", "App|Sub|3|DataAccess|C||3",
				"App|Sub|4|Own|C||4", "App|Sub|5|UILogic|||5", "App|Sub|6|Own|||6", "App|Sub|3|General|C||7",
				"App|Sub|3|Engine|C|M|8", "App|Sub|3|Own|C|M|9"), describe(received, m));
		for (JsonObject e : received) {
			// The thread id is that of the calling test thread, not of the sender.
			assertEquals(String.valueOf(Thread.currentThread().getId()), e.get("threadId").getAsString());
			long timestamp = e.get("timestamp").getAsLong();
			assertTrue(timestamp >= start && timestamp <= end);
		}
	}

	@Test
	void connectsAndSendsInOneCall() throws Exception {
		configure();
		String m = UUID.randomUUID().toString();
		assertTrue(MiroraSDK.sendLog("A3", "S3", COMPANY, KEY, Severity.Debug, m + 1));
		assertTrue(MiroraSDK.sendLog("A3", "S3", COMPANY, KEY, Severity.Verbose, "C", "M", m + 2));
		assertTrue(MiroraSDK.sendLog("A3", "S3", COMPANY, KEY, Category.DataAccess, Severity.Info, "C", m + 3));
		assertTrue(MiroraSDK.sendLog("A3", "S3", COMPANY, KEY, "Own", Severity.Warning, "C", m + 4));
		assertTrue(MiroraSDK.sendLog("A3", "S3", COMPANY, KEY, Category.UILogic, Severity.Error, m + 5));
		assertTrue(MiroraSDK.sendLog("A3", "S3", COMPANY, KEY, "Own", Severity.Critical, m + 6));
		assertTrue(MiroraSDK.sendLog("A3", "S3", COMPANY, KEY, Severity.Info, "C", m + 7));
		assertTrue(MiroraSDK.sendLog("A3", "S3", COMPANY, KEY, Category.Engine, Severity.Info, "C", "M", m + 8));
		assertTrue(MiroraSDK.sendLog("A3", "S3", COMPANY, KEY, "Own", Severity.Info, "C", "M", m + 9));
		// Dispose comes before the wait, so the entries are delivered by the 500 ms bulk age or at
		// the latest when the default logger closes.
		MiroraSDK.Dispose();
		assertEquals(List.of("A3|S3|1|General|||1", "A3|S3|2|General|C|M|2", "A3|S3|3|DataAccess|C||3",
				"A3|S3|4|Own|C||4", "A3|S3|5|UILogic|||5", "A3|S3|6|Own|||6", "A3|S3|3|General|C||7",
				"A3|S3|3|Engine|C|M|8", "A3|S3|3|Own|C|M|9"), describe(awaitEntries(m, 9), m));
	}

	@Test
	void ownLoggersConnectSendAndClose() throws Exception {
		configure();
		String m = UUID.randomUUID().toString();
		MiroraLogger[] loggers = { MiroraSDK.createAndConnectNewLogger(COMPANY, KEY),
				MiroraSDK.createAndConnectNewLogger("S4", COMPANY, KEY),
				MiroraSDK.createAndConnectNewLogger("A4", "S4", COMPANY, KEY) };
		for (int i = 0; i < loggers.length; i++) {
			assertTrue(loggers[i].getIsConnected());
			assertTrue(loggers[i].sendLog(Category.Core, Severity.Error, m + i));
			loggers[i].close();
		}
		assertEquals(List.of("App|Sub|5|Core|||0", "App|S4|5|Core|||1", "A4|S4|5|Core|||2"),
				describe(awaitEntries(m, 3), m));
		// createAndConnectNewLogger returns null when the key is refused.
		assertNull(MiroraSDK.createAndConnectNewLogger(COMPANY, WRONG_KEY));
	}

	@Test
	void closeDeliversWhatIsBufferedAndDisconnects() throws Exception {
		// With a 25 s bulk age no bulk becomes due by itself, so only close delivers the entry.
		configure("BulkTimeInMilliThreshold", "25000");
		String m = UUID.randomUUID().toString();
		MiroraLogger logger = MiroraSDK.createAndConnectNewLogger(COMPANY, KEY);
		assertTrue(logger.sendLog(Severity.Info, m + "own"));
		logger.close();
		// Checked without waiting, because close has posted the bulk before it returns.
		assertEquals(1, entries(m).size());
		assertFalse(logger.getIsConnected());
		assertFalse(logger.sendLog(Severity.Info, m + "late"));
		// A closed logger can connect again and gets a new sender.
		assertTrue(logger.connect(COMPANY, KEY));
		assertTrue(logger.sendLog(Severity.Info, m + "reconnected"));
		logger.close();

		assertTrue(MiroraSDK.connect(COMPANY, KEY));
		assertTrue(MiroraSDK.sendLog(Severity.Info, m + "default"));
		MiroraSDK.Dispose();
		assertFalse(MiroraSDK.getIsConnected());
		assertFalse(MiroraSDK.sendLog(Severity.Info, m + "late"));
		assertEquals(List.of("App|Sub|3|General|||default", "App|Sub|3|General|||own",
				"App|Sub|3|General|||reconnected"), describe(entries(m), m));
	}

	@Test
	void theConfigurationFileIsWrittenWithDefaultsAndRead() throws Exception {
		Path file = folder.resolve("MiroraSDK.config");
		// Loading with no file present writes one with defaults, among them a bulk age of 1000 ms
		// and an active SDK.
		Files.deleteIfExists(file);
		ConfigurationManager.loadValues();
		String written = Files.readString(file);
		assertTrue(written.contains("<BulkTimeInMilliThreshold>1000</BulkTimeInMilliThreshold>"));
		assertTrue(written.contains("<ActivateMiroraSDK>true</ActivateMiroraSDK>"));

		// 10 is out of range and keeps the default; 200 is read; a deactivated SDK makes no request.
		configure("BulkTimeInMilliThreshold", "10", "BulkSizeInKiloBytesThreshold", "200", "ActivateMiroraSDK", "false");
		int authentications = standIn.getAuthentications().size();
		assertFalse(MiroraSDK.connect(COMPANY, KEY));
		assertFalse(MiroraSDK.sendLog(Severity.Info, "deactivated"));
		assertEquals(authentications, standIn.getAuthentications().size());
		// Read after the deactivated connect, which loads the file before returning false.
		assertEquals(1000, ConfigurationManager.getValues().getBulkTimeInMilliThreshold());
		assertEquals(200, ConfigurationManager.getValues().getBulkSizeInKiloBytesThreshold());

		// An empty MiddlewareDNS keeps the default address.
		configure("MiddlewareDNS", "");
		ConfigurationManager.loadValues();
		assertEquals("https://api.mirora.com/sdk/v1", ConfigurationManager.getValues().getMiddlewareDNS());
	}

	@Test
	void aRunningLoggerReloadsTheChangedFile() throws Exception {
		// The sender checks the file every 20 s, and await's 40 s deadline covers at least one
		// check.
		configure("IntervalInMilliToReloadMiroraConfig", "20000");
		MiroraLogger logger = MiroraSDK.createAndConnectNewLogger(COMPANY, KEY);
		Thread.sleep(50);
		// The sender reloads because the modification time changed; after the reload, log refuses
		// entries.
		configure("IntervalInMilliToReloadMiroraConfig", "20000", "ActivateMiroraSDK", "false");
		await(() -> !ConfigurationManager.getValues().getActivateMiroraSDK());
		assertFalse(logger.sendLog(Severity.Info, "deactivated"));
		logger.close();
	}

	@Test
	void theSdkWritesItsOwnLogOutsideProductionMode() throws Exception {
		Path log = folder.resolve("MiroraSDK.log");
		// Outside production mode the SDK writes its own log to MiroraSDK.log, flushed every 2 s,
		// with a limit of 1000 KB.
		configure("IsProductionMode", "false", "IntervalInMilliToFlushLocalLog", "2000",
				"InnerLogFileMaxSizeInKiloBytes", "1000");
		MiroraLogger logger = MiroraSDK.createAndConnectNewLogger(COMPANY, KEY);
		// The refused authentication is what the SDK then writes to its own log.
		assertNull(MiroraSDK.createAndConnectNewLogger(COMPANY, WRONG_KEY));
		// The running logger flushes it.
		await(() -> Files.exists(log) && Files.readString(log).contains("MiroraLogger, authenticate"));

		// 1,024,001 bytes, one more than 1000 KB; after another failed authentication and close,
		// the file must be gone or below that size.
		Files.write(log, new byte[1000 * 1024 + 1]);
		assertNull(MiroraSDK.createAndConnectNewLogger(COMPANY, WRONG_KEY));
		logger.close();
		assertTrue(!Files.exists(log) || Files.size(log) < 1000 * 1024);
	}

	@Test
	void namesAreParsedIgnoringCase() {
		assertEquals(Category.DataAccess, Category.parse("DATAaccess"));
		assertEquals(Category.General, Category.parse("unknown"));
		assertEquals(Category.General, Category.parse(null));
		assertEquals(Severity.Warning, Severity.parse("warning"));
		assertEquals(Severity.Debug, Severity.parse("unknown"));
		assertEquals(Severity.Debug, Severity.parse(null));
	}

	@Test
	void theBufferIsCapped() throws Exception {
		// Both thresholds equal the cap and the bulk age is 25 s, so nothing is sent while entries
		// are added and only the cap stops them.
		configure("BulkTimeInMilliThreshold", "25000", "BulkSizeInKiloBytesThreshold", "1000",
				"BufferMaxSizeInKiloBytes", "1000");
		MiroraLogger logger = MiroraSDK.createAndConnectNewLogger(COMPANY, KEY);
		String text = UUID.randomUUID() + "x".repeat(100 * 1024);
		int accepted = 0;
		while (accepted < 20 && logger.sendLog(Severity.Info, text)) {
			accepted++;
		}
		logger.close();
		// An entry is its JSON, a little over 100 KB: the tenth would pass 1000 KB.
		assertEquals(9, accepted);
	}

	@Test
	void aBulkIsSentOnSizeBeforeItsTime() throws Exception {
		// Two entries of about 60 KB together pass the 100 KB threshold, so the bulk goes out long
		// before its 25 s age.
		configure("BulkTimeInMilliThreshold", "25000", "BulkSizeInKiloBytesThreshold", "100");
		MiroraLogger logger = MiroraSDK.createAndConnectNewLogger(COMPANY, KEY);
		String m = UUID.randomUUID().toString();
		long start = System.currentTimeMillis();
		assertTrue(logger.sendLog(Severity.Info, m + "x".repeat(60 * 1024)));
		assertTrue(logger.sendLog(Severity.Info, m + "y".repeat(60 * 1024)));
		awaitEntries(m, 2);
		assertTrue(System.currentTimeMillis() - start < 25000);
		logger.close();
	}

	@Test
	void aLostMiddlewareDisconnectsTheLoggerWhichKeepsEntriesAndReconnects() throws Exception {
		// Keep-alives every 2 s, a first reconnect 2 s after a failure, and later attempts 5 s
		// apart.
		configure("IntervalInMilliToSendInnerData", "2000", "IntervalInMilliToStartTryingToReconnect", "2000",
				"IntervalInMilliForTimerOnDisconnection", "5000");
		MiroraLogger logger = MiroraSDK.createAndConnectNewLogger(COMPANY, KEY);
		int keepAlives = standIn.getKeepAlives().size();
		// One received keep-alive shows the sender is running before the middleware is stopped.
		await(() -> standIn.getKeepAlives().size() > keepAlives);

		int port = standIn.getPort();
		standIn.stop();
		String m = UUID.randomUUID().toString();
		// The entry is buffered; the failing bulk or keep-alive then disconnects the logger.
		assertTrue(logger.sendLog(Severity.Info, m + 1));
		await(() -> !logger.getIsConnected());
		// A disconnected logger still buffers, so this entry is accepted too.
		assertTrue(logger.sendLog(Severity.Info, m + 2));
		// Restarting on the same port makes the configured MiddlewareDNS reachable again;
		// reconnecting then delivers both kept entries.
		standIn = MiddlewareStandIn.start(port, COMPANY, KEY);
		await(() -> entries(m).size() == 2 && logger.getIsConnected());
		logger.close();
	}
}

/*
 * Buffers log entries in memory and delivers them to the middleware over HTTP from one daemon
 * sender thread per logger. connect authenticates with an AuthenticationRequest, keeps the
 * SDKInformation the middleware returns and starts the sender. log and the sendLog overloads only
 * append to the buffer under _bufferLock. Every 100 ms the sender reconnects if needed, posts a
 * bulk when it is due by size or age, sends keep-alives, flushes the SDK's own log and reloads a
 * changed configuration. A failed bulk or keep-alive marks the logger Disconnected, and close
 * stops the sender and sends what is left.
 */
package com.mirora.sdk.api;

import com.google.gson.Gson;
import com.mirora.sdk.businessLogic.ConfigurationManager;
import com.mirora.sdk.businessLogic.ConfigurationValues;
import com.mirora.sdk.dal.AuthenticationRequest;
import com.mirora.sdk.dal.KeepAliveRequest;
import com.mirora.sdk.dal.LogBulk;
import com.mirora.sdk.dal.LogEntry;
import com.mirora.sdk.dal.SDKInformation;
import com.mirora.sdk.utilities.ExceptionResponse;
import com.mirora.sdk.utilities.Log4Mirora;
import com.mirora.sdk.utilities.Response;
import com.mirora.sdk.utilities.UtilityMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A logger connected to the Mirora middleware. Entries are buffered and a background thread sends
 * them in bulks. Remember to call "close" on the logger.
 */
public class MiroraLogger {
	private final static String CLASS_NAME = "MiroraLogger";
	private final static String VERSION = "1.0.0";
	private final static int CONVERSION_RATE_TO_BYTES = 1024;
	/** How often the sender wakes up to check what is due. */
	private final static int SENDER_TICK_IN_MILLI = 100;
	/**
	 * One Gson instance is shared by all threads; it serializes request bodies and also measures
	 * each entry's size.
	 */
	private final static Gson GSON = new Gson();

	/**
	 * Guards _buffer and _bufferSizeInBytes together, so the size always matches the entries held.
	 */
	private final Object _bufferLock = new Object();
	private final List<LogEntry> _buffer = new ArrayList<LogEntry>();
	/**
	 * Sum of the JSON character lengths of the buffered entries; log compares it with
	 * BufferMaxSizeInKiloBytes and isBulkDue with BulkSizeInKiloBytesThreshold.
	 */
	private long _bufferSizeInBytes;
	/**
	 * NotInitiated before the first connect and after close, Connected after a successful
	 * authentication, Disconnected after a failed bulk or keep-alive; log refuses entries only in
	 * NotInitiated.
	 */
	private volatile ConnectionStatus _connectionStatus = ConnectionStatus.NotInitiated;
	private volatile SDKInformation _sdk;
	/** The identity of the last connect, with which a disconnected logger authenticates again. */
	private volatile AuthenticationRequest _authenticationRequest;
	/**
	 * Wall-clock time in milliseconds before which the sender does not try to authenticate again.
	 */
	private volatile long _nextReconnectTime;
	/**
	 * Also the sender's run flag: the loop continues only while this field holds the running
	 * thread, so close stops it by clearing the field.
	 */
	private volatile Thread _sender;
	/**
	 * Modification time of MiroraSDK.config at the last load, against which the sender detects a
	 * changed file.
	 */
	private volatile long _configLastModified;

	/**
	 * Gets the checks if is connected.
	 *
	 * @return the checks if is connected
	 */
	public boolean getIsConnected() {
		// Both NotInitiated and Disconnected read as not connected.
		return _connectionStatus == ConnectionStatus.Connected;
	}

	/**
	 * Connects with the application and subsystem names of MiroraSDK.config.
	 */
	public boolean connect(int companyId, String privateKey) {
		// Null names make the full connect fall back to ApplicationName and SubsystemName from the
		// configuration.
		return connect(null, null, companyId, privateKey);
	}

	/**
	 * Connects with the application name of MiroraSDK.config.
	 */
	public boolean connect(String subsystemName, int companyId, String privateKey) {
		return connect(null, subsystemName, companyId, privateKey);
	}

	/**
	 * Loads MiroraSDK.config and authenticates. A private key that is not a UUID throws.
	 *
	 * @return true when the middleware accepted the company id and the private key
	 */
	public synchronized boolean connect(String applicationName, String subsystemName, int companyId, String privateKey) {
		// The file is loaded again on every connect, so reconnecting after close picks up edits.
		ConfigurationManager.loadValues();
		_configLastModified = new File(ConfigurationManager.getFileFullPath()).lastModified();
		ConfigurationValues values = ConfigurationManager.getValues();
		// Returns before the request is built, so a deactivated SDK sends nothing and does not
		// even parse the key.
		if (!values.getActivateMiroraSDK()) {
			Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "connect", "The SDK is deactivated in the configuration file");
			return false;
		}
		// UUID.fromString throws IllegalArgumentException for a key that is not a UUID, before any
		// request is sent, leaving the connection state as it was.
		AuthenticationRequest request = new AuthenticationRequest(companyId,
				UUID.fromString(privateKey),
				applicationName == null ? values.getApplicationName() : applicationName,
				subsystemName == null ? values.getSubsystemName() : subsystemName,
				VERSION,
				UtilityMethods.getIPAddress(),
				UtilityMethods.getComputerName(),
				UtilityMethods.getProcessName());
		// A refused connect leaves the status and any running sender untouched.
		if (!authenticate(request)) {
			return false;
		}
		// connect is synchronized and only close clears the field, so connecting twice still gives
		// one sender; after close a new one is started.
		if (_sender == null) {
			_sender = new Thread(this::runSender, "MiroraSender");
			_sender.setDaemon(true);
			_sender.start();
		}
		return true;
	}

	/**
	 * Stops the sender, sends what is buffered once and flushes the SDK's own log. The logger is
	 * then not connected until connect is called again.
	 */
	public synchronized void close() {
		// Clearing the field first ends the sender loop within one tick, and join waits until any
		// bulk it is posting has finished, so the sendBulk below never runs alongside it. An
		// interrupted caller stops waiting and keeps its interrupt flag.
		Thread sender = _sender;
		_sender = null;
		if (sender != null) {
			try {
				sender.join();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
		// One last attempt runs even when the logger is Disconnected; if it fails, the entries
		// stay in the buffer.
		sendBulk();
		// Set after the final send, so log refuses entries from here on, and a Disconnected state
		// left by a failed final bulk is replaced.
		_connectionStatus = ConnectionStatus.NotInitiated;
		Log4Mirora.flushLocalLog();
	}

	public boolean sendLog(Severity severity, String logText) {
		return sendLog(Category.General, severity, "", "", logText);
	}

	public boolean sendLog(Severity severity, String className, String methodName, String logText) {
		return sendLog(Category.General, severity, className, methodName, logText);
	}

	public boolean sendLog(Category category, Severity severity, String className, String logText) {
		return sendLog(category, severity, className, "", logText);
	}

	public boolean sendLog(String category, Severity severity, String className, String logText) {
		return sendLog(category, severity, className, "", logText);
	}

	public boolean sendLog(Category category, Severity severity, String logText) {
		return sendLog(category, severity, "", "", logText);
	}

	public boolean sendLog(String category, Severity severity, String logText) {
		return sendLog(category, severity, "", "", logText);
	}

	public boolean sendLog(Severity severity, String className, String logText) {
		return sendLog(Category.General, severity, className, "", logText);
	}

	public boolean sendLog(Category category, Severity severity, String className, String methodName, String logText) {
		// The enum's name is sent as the category text, so Category.DataAccess and the string
		// DataAccess produce the same entry.
		return sendLog(category.name(), severity, className, methodName, logText);
	}

	public boolean sendLog(String category, Severity severity, String className, String methodName, String logText) {
		// The thread id is the numeric id of the calling thread, taken here rather than on the
		// sender.
		return log(severity, logText, className, methodName, String.valueOf(UtilityMethods.getThreadID()), category);
	}

	public boolean log(Severity severity, String logText, String className, String methodName, String threadId) {
		return log(severity, logText, className, methodName, threadId, Category.General.name());
	}

	/**
	 * Buffers an entry for the sender.
	 *
	 * @return false when the logger was never connected or is closed, the SDK is deactivated or the
	 *         buffer is full; a disconnected logger keeps entries until it is connected again
	 */
	public boolean log(Severity severity, String logText, String className, String methodName, String threadId, String category) {
		ConfigurationValues values = ConfigurationManager.getValues();
		// A Disconnected logger passes this check, which is how entries survive an outage.
		if (_connectionStatus == ConnectionStatus.NotInitiated || !values.getActivateMiroraSDK()) {
			return false;
		}
		// The timestamp is the time of this call; isBulkDue measures a bulk's age from the oldest
		// such timestamp.
		LogEntry logEntry = new LogEntry(new Date().getTime(), threadId, severity, category, className, methodName, logText);
		int size = GSON.toJson(logEntry).length();
		synchronized (_bufferLock) {
			// The check includes the new entry. Example: with BufferMaxSizeInKiloBytes 1000 the
			// limit is 1,024,000; nine entries of about 102,500 characters total about 922,500 and
			// fit, while a tenth would reach about 1,025,000 and is dropped.
			if (_bufferSizeInBytes + size > (long) values.getBufferMaxSizeInKiloBytes() * CONVERSION_RATE_TO_BYTES) {
				Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "log", "The buffer is full, the entry was dropped");
				return false;
			}
			_buffer.add(logEntry);
			_bufferSizeInBytes += size;
		}
		return true;
	}

	private boolean authenticate(AuthenticationRequest request) {
		Response response = post("/authenticate", request);
		// On a refusal the previous _sdk, request and status are kept.
		if (!isOk(response, "authenticate", "The middleware did not accept the connection")) {
			return false;
		}
		// The returned SDKInformation goes into every bulk and keep-alive until the next
		// authentication.
		_sdk = GSON.fromJson(response.getResponseString(), SDKInformation.class);
		// Kept for the sender, which repeats exactly this request when reconnecting.
		_authenticationRequest = request;
		_connectionStatus = ConnectionStatus.Connected;
		return true;
	}

	private void runSender() {
		// All timers start when the sender starts, so the first keep-alive, flush and reload come
		// one interval after connect.
		long lastFlush = System.currentTimeMillis();
		long lastReload = lastFlush;
		long lastKeepAlive = lastFlush;
		while (_sender == Thread.currentThread()) {
			try {
				// An interrupt ends the sender at once without a final send; close still sends
				// what is left.
				Thread.sleep(SENDER_TICK_IN_MILLI);
			} catch (InterruptedException ex) {
				return;
			}
			ConfigurationValues values = ConfigurationManager.getValues();
			long now = System.currentTimeMillis();
			// Example with IntervalInMilliToStartTryingToReconnect 2000 and
			// IntervalInMilliForTimerOnDisconnection 5000: a bulk fails at t, the first retry runs
			// at t+2000, and each refusal moves the next attempt 5000 later. A success sets
			// Connected, so the checks below run in the same tick.
			if (_connectionStatus == ConnectionStatus.Disconnected && now >= _nextReconnectTime
					&& !authenticate(_authenticationRequest)) {
				_nextReconnectTime = now + values.getIntervalInMilliForTimerOnDisconnection();
			}
			// The status is read again because the reconnect above, or a failing bulk, may have
			// changed it.
			if (getIsConnected() && isBulkDue(values, now)) {
				sendBulk();
			}
			// A zero or negative interval turns keep-alives off.
			if (getIsConnected() && values.getIntervalInMilliToSendInnerData() > 0
					&& now - lastKeepAlive >= values.getIntervalInMilliToSendInnerData()) {
				lastKeepAlive = now;
				sendKeepAlive();
			}
			if (now - lastFlush >= values.getIntervalInMilliToFlushLocalLog()) {
				lastFlush = now;
				Log4Mirora.flushLocalLog();
			}
			// The file is reloaded only when its modification time differs from the recorded one,
			// so an unchanged file costs one file-system check per interval.
			if (now - lastReload >= values.getIntervalInMilliToReloadMiroraConfig()) {
				lastReload = now;
				long lastModified = new File(ConfigurationManager.getFileFullPath()).lastModified();
				if (lastModified != _configLastModified) {
					_configLastModified = lastModified;
					ConfigurationManager.loadValues();
				}
			}
		}
	}

	private boolean isBulkDue(ConfigurationValues values, long now) {
		synchronized (_bufferLock) {
			// Due when the buffer holds anything and either its size reaches
			// BulkSizeInKiloBytesThreshold times 1024 or the oldest entry, at index 0, is at least
			// BulkTimeInMilliThreshold old. Example: with 100 KB, that is 102,400, two entries of
			// about 61,500 make about 123,000 and are sent before a 25,000 ms age is reached.
			return !_buffer.isEmpty()
					&& (_bufferSizeInBytes >= (long) values.getBulkSizeInKiloBytesThreshold() * CONVERSION_RATE_TO_BYTES
					|| now - _buffer.get(0).getTimestamp() >= values.getBulkTimeInMilliThreshold());
		}
	}

	/**
	 * Sends the whole buffer as one bulk; a bulk that fails keeps its entries for the next try, and
	 * the logger is disconnected.
	 */
	private void sendBulk() {
		List<LogEntry> logEntries;
		long size;
		synchronized (_bufferLock) {
			if (_buffer.isEmpty()) {
				return;
			}
			// A copy is posted outside the lock, so callers of log can keep adding entries while
			// the request runs.
			logEntries = new ArrayList<LogEntry>(_buffer);
			size = _bufferSizeInBytes;
		}
		if (!isOk(post("/logbulk", new LogBulk(_sdk, logEntries)), "sendBulk", "The bulk could not be sent")) {
			disconnect();
			return;
		}
		synchronized (_bufferLock) {
			// Entries are only appended at the end and only one sender removes them at a time, so
			// the first logEntries.size() entries are exactly those sent; entries added during the
			// post stay, with their size.
			_buffer.subList(0, logEntries.size()).clear();
			_bufferSizeInBytes -= size;
		}
	}

	private void sendKeepAlive() {
		// Read once, so every field comes from the same SDKInformation even if a reconnect
		// replaces it meanwhile.
		SDKInformation sdk = _sdk;
		Response response = post("/keepalive", new KeepAliveRequest(sdk.getCompanyId(), sdk.getProcessName(),
				sdk.getComputerName(), sdk.getIPAddress(), sdk.getVersion(), sdk.getApplicationName(), sdk.getSubsystemName()));
		if (!isOk(response, "sendKeepAlive", "The keep-alive failed")) {
			disconnect();
		}
	}

	/**
	 * The sender authenticates again first after IntervalInMilliToStartTryingToReconnect.
	 */
	private void disconnect() {
		// The reconnect time is written before the status, so a sender that sees Disconnected also
		// sees the new time.
		_nextReconnectTime = System.currentTimeMillis() + ConfigurationManager.getValues().getIntervalInMilliToStartTryingToReconnect();
		_connectionStatus = ConnectionStatus.Disconnected;
	}

	/**
	 * Writes a failure through Log4Mirora.
	 */
	private static boolean isOk(Response response, String methodName, String failure) {
		if (response.getExceptionResponse() == ExceptionResponse.Ok) {
			return true;
		}
		Log4Mirora.logToFile(Severity.Error, CLASS_NAME, methodName,
				failure + ": " + response.getExceptionResponse() + " " + response.getResponseString());
		return false;
	}

	private Response post(String path, Object body) {
		// MiddlewareDNS is read on every request, so a reloaded address applies to the next post.
		return UtilityMethods.postJson(ConfigurationManager.getValues().getMiddlewareDNS() + path, GSON.toJson(body));
	}
}

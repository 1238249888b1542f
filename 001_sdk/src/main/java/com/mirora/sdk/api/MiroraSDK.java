package com.mirora.sdk.api;

import java.io.File;

/**
 * The Class MiroraSDK.
 */
public class MiroraSDK {
	
	/** The logger. */
	private static MiroraLogger _logger = null;

	/**
	 * Both paths stay null until their setter stores a value; the getters return them as stored,
	 * with no check.
	 */
	private static String _miroraLoggingFolderFullPath;
	private static String _miroraConfigFileFolderFullPath;

	public static String getMiroraLoggingFolderFullPath() {
		return _miroraLoggingFolderFullPath;
	}

	/**
	 * A null argument makes new File throw a NullPointerException before the try, so it reaches
	 * the caller and the stored path is unchanged.
	 */
	public static void setMiroraLoggingFolderFullPath(String miroraLoggingFolderFullPath) {
		File loggingFolder = new File(miroraLoggingFolderFullPath);
		// A regular file with this name fails isDirectory, so the code goes on to try mkdir.
		if(loggingFolder.exists() && loggingFolder.isDirectory()) {
			_miroraLoggingFolderFullPath = miroraLoggingFolderFullPath;
			return;
		}
		try {
				// The path is stored only when mkdir created the folder; a failed mkdir or a thrown
				// exception, such as a SecurityException, keeps the old value. mkdir creates just
				// the last folder, not missing parents.
				if (loggingFolder.mkdir()) {
					_miroraLoggingFolderFullPath = miroraLoggingFolderFullPath;
				}
		} catch(Exception ex) {
		}
	}

	public static String getMiroraConfigFileFolderFullPath() {
		return _miroraConfigFileFolderFullPath;
	}

	public static void setMiroraConfigFileFolderFullPath(String miroraConfigFileFolderFullPath) {
		// Same rules as the logging folder: an existing directory is stored at once, otherwise
		// it is stored only when mkdir creates it.
		File configFileFolder = new File(miroraConfigFileFolderFullPath);
		if(configFileFolder.exists() && configFileFolder.isDirectory()) {
			_miroraConfigFileFolderFullPath = miroraConfigFileFolderFullPath;
			return;
		}
		try {
			if (configFileFolder.mkdir()) {
				_miroraConfigFileFolderFullPath = miroraConfigFileFolderFullPath;
			}
		} catch(Exception ex) {
		}

	}


	
	/**
	 * Gets the checks if is connected.
	 *
	 * @return the checks if is connected
	 */
	public static boolean getIsConnected() {
		// Returns false while no default logger exists, and does not create one.
		return _logger != null && _logger.getIsConnected();		
	}
	
	/**
	 * Gets the logger.
	 *
	 * @return the logger
	 */
	private static MiroraLogger getLogger() {
		// Every static connect, send and Dispose goes through here, so the first call creates the
		// default logger. After a failed connect the field is nulled, and the next call builds a
		// fresh instance.
		if (_logger == null) {
			_logger = new MiroraLogger();
		}
		
		return _logger;
	}
	
	
	/**
	 * Instantiates a new mirora sdk.
	 */
	private MiroraSDK() {
		
	}

	
	/**
	 * Creates and connects a new logger.
	 *
	 * @param companyId the company id
	 * @param privateKey the private key
	 * @return A connected logger, or null if the connection did not succeed. Remember to call "close" on the logger.
	 * @throws Exception If the connection failed, an exception will be thrown.
	 */
	public static MiroraLogger createAndConnectNewLogger(int companyId, String privateKey) throws Exception {
		// Each call builds a logger that is separate from the default one. The caller owns it and
		// must close it.
		MiroraLogger logger = new MiroraLogger();
		
		try
		{
			if (!logger.connect(companyId, privateKey)) {
				// On a false result the new logger is dropped without close, and the caller gets
				// null.
				return null;
			}
			else {
				return logger;
			}
		}
		catch (Exception ex) {
			// Close before rethrowing so the failed instance gives up what it holds; the caller
			// never receives it.
			logger.close();
			throw ex;
			
		}
	}
	
	
	/**
	 * Creates and connects a new logger.
	 *
	 * @param subsystemName the subsystem name
	 * @param companyId the company id
	 * @param privateKey the private key
	 * @return A connected logger, or null if the connection did not succeed. Remember to call "close" on the logger.
	 * @throws Exception If the connection failed, an exception will be thrown.
	 */
	public static MiroraLogger createAndConnectNewLogger(String subsystemName, int companyId, String privateKey) throws Exception {
		MiroraLogger logger = new MiroraLogger();
		
		try
		{
			if (!logger.connect(subsystemName, companyId, privateKey)) {
				return null;
			}
			else {
				return logger;
			}
		}
		catch (Exception ex) {
			logger.close();
			throw ex;
			
		}
	}
	
	/**
	 * Creates and connects a new logger.
	 *
	 * @param applicationName the application name
	 * @param subsystemName the subsystem name
	 * @param companyId the company id
	 * @param privateKey the private key
	 * @return A connected logger, or null if the connection did not succeed. Remember to call "close" on the logger.
	 * @throws Exception If the connection failed, an exception will be thrown.
	 */
	public static MiroraLogger createAndConnectNewLogger(String applicationName, String subsystemName, int companyId, String privateKey) throws Exception {
		MiroraLogger logger = new MiroraLogger();
		
		try
		{
			if (!logger.connect(applicationName, subsystemName, companyId, privateKey)) {
				return null;
			}
			else {
				return logger;
			}
		}
		catch (Exception ex) {
			logger.close();
			throw ex;
			
		}
	}
	
	/**
	 * Closes the default logger.
	 */
	public static void Dispose() {
		// This goes through getLogger, so with no default logger one is created just to be closed.
		// _logger is not cleared, so later static calls reach the same closed instance.
		getLogger().close();
	}
	
	/**
	 * Connects the default logger. 
	 * @param companyId -		The company's id.
	 * @param privateKey -		The private key.
	 * @return A flag indicating the connection's success.
	 * @throws Exception If the connection failed, the default logger is discarded and the exception is rethrown.
	 */
	public static Boolean connect(int companyId, String privateKey) throws Exception {
		try
		{
			// Only an exception discards the default logger. A false result keeps it, so a later
			// call retries on the same instance.
			if (getLogger().connect(companyId, privateKey)) {
				return true;
			}
		}
		catch (Exception ex) {
			// Close first, then null the field, so the next static call starts from a new logger
			// instead of this one.
			getLogger().close();
			_logger = null;
			
			throw ex;
			
		}
		
		// Reached only when connect returned false without throwing; the default logger is kept.
		return false;
	}
	
	
	
	/**
	 * Connects the default logger.
	 *
	 * @param subsystemName The user's subsystem name.
	 * @param companyId the company id
	 * @param privateKey the private key
	 * @return A flag indicating the connection's success.
	 * @throws Exception If the connection failed, the default logger is discarded and the exception is rethrown.
	 */
	public static Boolean connect(String subsystemName, int companyId, String privateKey) throws Exception {
		try
		{
			// Same rules as the two-argument connect: an exception discards the default logger and
			// is rethrown, and false keeps it.
			if (getLogger().connect(subsystemName, companyId, privateKey)) {
				return true;
			}
		}
		catch (Exception ex) {
			getLogger().close();
			_logger = null;
			
			throw ex;
			
		}
		
		return false;
	}
	
		
	/**
	 * Connects the default logger.
	 *
	 * @param applicationName The user's application name.
	 * @param subsystemName The user's subsystem name.
	 * @param companyId the company id
	 * @param privateKey the private key
	 * @return A flag indicating the connection's success.
	 * @throws Exception If the connection failed, the default logger is discarded and the exception is rethrown.
	 */
	public static Boolean connect(String applicationName, String subsystemName, int companyId, String privateKey) throws Exception {
		try
		{
			// Same rules as the two-argument connect, with application and subsystem names passed
			// through.
			if (getLogger().connect(applicationName, subsystemName, companyId, privateKey)) {
				return true;
			}
		}
		catch (Exception ex) {
			getLogger().close();
			_logger = null;
			
			throw ex;
			
		}
		
		return false;
	}
	
	/**
	 * Sends a new log entry on the default logger.
	 *
	 * @param severity the severity
	 * @param logText the log text
	 * @return A boolean value indicating success.
	 */
	public static boolean sendLog(Severity severity, String logText) {
		// Sends on the default logger whether or not it was ever connected. What an unconnected
		// send returns is decided by MiroraLogger.
		return getLogger().sendLog(severity, logText);
	}
	
	/**
	 * Sends a new log entry on the default logger.
	 *
	 * @param severity the severity
	 * @param className the class name
	 * @param methodName the method name
	 * @param logText the log text
	 * @return A boolean value indicating success.
	 */
	public static boolean sendLog(Severity severity, String className, String methodName, String logText) {
		return getLogger().sendLog(severity, className, methodName, logText);
	}
	
	/**
	 * Sends a log entry with a category on the default logger.
	 *
	 * @param category the category
	 * @param severity the severity
	 * @param className the class name
	 * @param logText the log text
	 * @return A boolean value indicating success.
	 */
	public static boolean sendLog(Category category, Severity severity, String className, String logText) {
		return getLogger().sendLog(category, severity, className, logText);
	}
		
	/**
	 * Sends a log entry with a category on the default logger.
	 *
	 * @param category the category
	 * @param severity the severity
	 * @param className the class name
	 * @param logText the log text
	 * @return A boolean value indicating success.
	 */
	public static boolean sendLog(String category, Severity severity, String className, String logText) {
		return getLogger().sendLog(category, severity, className, logText);
	}
	
	/**
	 * Sends a log entry with a category on the default logger.
	 *
	 * @param category the category
	 * @param severity the severity
	 * @param logText the log text
	 * @return A boolean value indicating success.
	 */
	public static boolean sendLog(Category category, Severity severity, String logText) {
		return getLogger().sendLog(category, severity, logText);
	}
	
	/**
	 * Sends a log entry with a category on the default logger.
	 *
	 * @param category the category
	 * @param severity the severity
	 * @param logText the log text
	 * @return A boolean value indicating success.
	 */
	public static boolean sendLog(String category, Severity severity, String logText) {
		return getLogger().sendLog(category, severity, logText);
	}
	
	/**
	 * Sends a log entry on the default logger.
	 *
	 * @param severity the severity
	 * @param className the class name
	 * @param logText the log text
	 * @return A boolean value indicating success.
	 */
	public static boolean sendLog(Severity severity, String className, String logText) {
		return getLogger().sendLog(severity, className, logText);
	}
	
	/**
	 * Sends a log entry with a category on the default logger.
	 *
	 * @param category the category
	 * @param severity the severity
	 * @param className the class name
	 * @param methodName the method name
	 * @param logText the log text
	 * @return A boolean value indicating success.
	 */
	public static boolean sendLog(Category category, Severity severity, String className, String methodName, String logText) {
		return getLogger().sendLog(category, severity, className, methodName, logText);
	}
	
	/**
	 * Sends a log entry with a category on the default logger.
	 *
	 * @param category the category
	 * @param severity the severity
	 * @param className the class name
	 * @param methodName the method name
	 * @param logText the log text
	 * @return A boolean value indicating success.
	 */
	public static boolean sendLog(String category, Severity severity, String className, String methodName, String logText) {
		return getLogger().sendLog(category, severity, className, methodName, logText);
	}
	
	/**
	 * Connects the default logger and sends a log entry on it.
	 * 
	 * @param applicationName the application name
	 * @param subsystemName the subsystem name
	 * @param companyId the company id
	 * @param privateKey the private key
	 * @param severity the severity
	 * @param logText the log text
	 * @return A boolean value indicating success.
	 * @throws Exception If the sending or the connection failed, the default logger is discarded and the exception is rethrown.
	 */
	public static boolean sendLog(String applicationName, String subsystemName, int companyId, String privateKey, Severity severity, String logText) throws Exception {
		try {
			// connect runs on every call of this overload, even when the default logger is already
			// connected, using the credentials given here.
			if (!getLogger().connect(applicationName, subsystemName, companyId, privateKey)) {
				// A false connect returns without sending and keeps the default logger.
				return false;
			}		
			
			return getLogger().sendLog(severity, logText);
		}
		catch (Exception ex) {
			// Reached when either connect or sendLog throws; in both cases the default logger is
			// closed and discarded before the rethrow.
			getLogger().close();
			_logger = null;
			
			throw ex;
		}
	}
	
	/**
	 * Connects the default logger and sends a log entry on it.
	 * @param applicationName The user's application name.
	 * @param subsystemName The user's subsystem name.
	 * @param companyId The company's id.
	 * @param privateKey The private key.
	 * @param severity the severity
	 * @param className the class name
	 * @param methodName the method name
	 * @param logText the log text
	 * @return A boolean value indicating success.
	 * @throws Exception If the sending or the connection failed, the default logger is discarded and the exception is rethrown.
	 */
	public static boolean sendLog(String applicationName, String subsystemName, int companyId, String privateKey, Severity severity, String className, String methodName, String logText) throws Exception {
		try {
			// Same connect-then-send rules as the six-argument overload; only the log fields
			// differ.
			if (!getLogger().connect(applicationName, subsystemName, companyId, privateKey)) {
				return false;
			}		
			
			return getLogger().sendLog(severity, className, methodName, logText);
		}
		catch (Exception ex) {
			getLogger().close();
			_logger = null;
			
			throw ex;
		}
	}
	
	/**
	 * Connects the default logger and sends a log entry with a category on it.
	 * @param applicationName The user's application name.
	 * @param subsystemName The user's subsystem name.
	 * @param companyId The company's id.
	 * @param privateKey The private key.
	 * @param category the category
	 * @param severity the severity
	 * @param className the class name
	 * @param logText the log text
	 * @return A boolean value indicating success.
	 * @throws Exception If the sending or the connection failed, the default logger is discarded and the exception is rethrown.
	 */
	public static boolean sendLog(String applicationName, String subsystemName, int companyId, String privateKey, Category category, Severity severity, String className, String logText) throws Exception {
		try {
			// Same connect-then-send rules; a false connect skips the send and keeps the logger.
			if (!getLogger().connect(applicationName, subsystemName, companyId, privateKey)) {
				return false;
			}		
			
			return getLogger().sendLog(category, severity, className, logText);
		}
		
		catch (Exception ex) {
			getLogger().close();
			_logger = null;
			
			throw ex;
		}
	}
	
	/**
	 * Connects the default logger and sends a log entry with a category on it.
	 * @param applicationName The user's application name.
	 * @param subsystemName The user's subsystem name.
	 * @param companyId The company's id.
	 * @param privateKey The private key.
	 * @param category the category
	 * @param severity the severity
	 * @param className the class name
	 * @param logText the log text
	 * @return A boolean value indicating success.
	 * @throws Exception If the sending or the connection failed, the default logger is discarded and the exception is rethrown.
	 */
	public static boolean sendLog(String applicationName, String subsystemName, int companyId, String privateKey, String category, Severity severity, String className, String logText) throws Exception {
		try {
			// Same rules; the category string is passed to the logger unparsed.
			if (!getLogger().connect(applicationName, subsystemName, companyId, privateKey)) {
				return false;
			}		
			
			return getLogger().sendLog(category, severity, className, logText);
		}
		
		catch (Exception ex) {
			getLogger().close();
			_logger = null;
			
			throw ex;
		}
	}
	
	/**
	 * Connects the default logger and sends a log entry with a category on it.
	 * @param applicationName The user's application name.
	 * @param subsystemName The user's subsystem name.
	 * @param companyId The company's id.
	 * @param privateKey The private key.
	 * @param category the category
	 * @param severity the severity
	 * @param logText the log text
	 * @return A boolean value indicating success.
	 * @throws Exception If the sending or the connection failed, the default logger is discarded and the exception is rethrown.
	 */
	public static boolean sendLog(String applicationName, String subsystemName, int companyId, String privateKey, Category category, Severity severity, String logText) throws Exception {
		try {
			// Same connect-then-send rules as above.
			if (!getLogger().connect(applicationName, subsystemName, companyId, privateKey)) {
				return false;
			}		
			
			return getLogger().sendLog(category, severity, logText);
		}
		
		catch (Exception ex) {
			getLogger().close();
			_logger = null;
			
			throw ex;
		}
	}
	
	/**
	 * Connects the default logger and sends a log entry with a category on it.
	 * @param applicationName The user's application name.
	 * @param subsystemName The user's subsystem name.
	 * @param companyId The company's id.
	 * @param privateKey The private key.
	 * @param category the category
	 * @param severity the severity
	 * @param logText the log text
	 * @return A boolean value indicating success.
	 * @throws Exception If the sending or the connection failed, the default logger is discarded and the exception is rethrown.
	 */
	public static boolean sendLog(String applicationName, String subsystemName, int companyId, String privateKey, String category, Severity severity, String logText) throws Exception {
		try {
			// Same rules; the category string is passed through unparsed.
			if (!getLogger().connect(applicationName, subsystemName, companyId, privateKey)) {
				return false;
			}		
			
			return getLogger().sendLog(category, severity, logText);
		}
		
		catch (Exception ex) {
			getLogger().close();
			_logger = null;
			
			throw ex;
		}
	}
	
	/**
	 * Connects the default logger and sends a log entry on it.
	 *
	 * @param applicationName The user's application name.
	 * @param subsystemName the subsystem name
	 * @param companyId the company id
	 * @param privateKey the private key
	 * @param severity the severity
	 * @param className the class name
	 * @param logText the log text
	 * @return A boolean value indicating success.
	 * @throws Exception If the sending or the connection failed, the default logger is discarded and the exception is rethrown.
	 */
	public static boolean sendLog(String applicationName, String subsystemName, int companyId, String privateKey, Severity severity, String className, String logText) throws Exception {
		try {
			// Same connect-then-send rules as above.
			if (!getLogger().connect(applicationName, subsystemName, companyId, privateKey)) {
				return false;
			}		
			
			return getLogger().sendLog(severity, className, logText);
		}
		catch (Exception ex) {
			getLogger().close();
			_logger = null;
			
			throw ex;
		}
	}
	
	/**
	 * Connects the default logger and sends a log entry with a category on it.
	 *
	 * @param applicationName The user's application name.
	 * @param subsystemName the subsystem name
	 * @param companyId the company id
	 * @param privateKey the private key
	 * @param category the category
	 * @param severity the severity
	 * @param className the class name
	 * @param methodName the method name
	 * @param logText the log text
	 * @return A boolean value indicating success.
	 * @throws Exception If the sending or the connection failed, the default logger is discarded and the exception is rethrown.
	 */
	public static boolean sendLog(String applicationName, String subsystemName, int companyId, String privateKey, Category category, Severity severity, String className, String methodName, String logText) throws Exception {
		try {
			// Same connect-then-send rules as above.
			if (!getLogger().connect(applicationName, subsystemName, companyId, privateKey)) {
				return false;
			}		
			
			return getLogger().sendLog(category, severity, className, methodName, logText);
		}
		catch (Exception ex) {
			getLogger().close();
			_logger = null;
			
			throw ex;
		}
	}
	
	/**
	 * Connects the default logger and sends a log entry with a category on it.
	 * 
	 * @param applicationName The user's application name.
	 * @param subsystemName the subsystem name
	 * @param companyId the company id
	 * @param privateKey the private key
	 * @param category the category
	 * @param severity the severity
	 * @param className the class name
	 * @param methodName the method name
	 * @param logText the log text
	 * @return A boolean value indicating success.
	 * @throws Exception If the sending or the connection failed, the default logger is discarded and the exception is rethrown.
	 */
	public static boolean sendLog(String applicationName, String subsystemName, int companyId, String privateKey, String category, Severity severity, String className, String methodName, String logText) throws Exception {
		try {
			// Same rules; the category string is passed through unparsed.
			if (!getLogger().connect(applicationName, subsystemName, companyId, privateKey)) {
				return false;
			}		
			
			return getLogger().sendLog(category, severity, className, methodName, logText);
		}
		
		catch (Exception ex) {
			getLogger().close();
			_logger = null;
			
			throw ex;
		}
	}
}

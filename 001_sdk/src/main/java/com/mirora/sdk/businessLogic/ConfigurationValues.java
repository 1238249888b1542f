/*
 * Holds the SDK's configuration values in one mutable object. Each numeric setter stores its
 * argument only when it lies within that setting's inclusive MIN..MAX constant pair. Otherwise the
 * setter keeps the previous value and writes a Warning through Log4Mirora.logToFile, so a bad
 * value is reported but never thrown. The boolean setters and setMiddlewareDNS store their
 * argument with no check, while the two name setters turn null into an empty string. Fields start
 * at Java defaults (0, false, null) until a setter succeeds, and toString joins every stored value
 * into one string.
 */
package com.mirora.sdk.businessLogic;

import com.mirora.sdk.api.Severity;
import com.mirora.sdk.utilities.Log4Mirora;

public class ConfigurationValues {
    /**
     * Passed as the class argument of every out-of-range warning, so all rejections from this
     * object share one source label in the log.
     */
    private final String CLASS_NAME = "ConfigurationValues";

    /**
     * Only this lower bound is public; every other bound is private and can be read only where a
     * method exposes it, as maxIntervalInMilliToSendInnerData does for one upper bound.
     */
    public final int MIN_BULK_TIME_IN_MILLI_THRESHOLD = 500;
    private final int MAX_BULK_TIME_IN_MILLI_THRESHOLD = 25000;

    /**
     * Size bounds are counted in kilobytes, not bytes, so a setter given 200 accepts it as 200 KB
     * within 100..1000.
     */
    private final int MIN_BULK_SIZE_IN_KILO_BYTES_THRESHOLD = 100;
    private final int MAX_BULK_SIZE_IN_KILO_BYTES_THRESHOLD = 1000;

    private final int MIN_BUFFER_MAX_SIZE_IN_KILO_BYTES = 1000;//1MB
    private final int MAX_BUFFER_MAX_SIZE_IN_KILO_BYTES = 10000;//10MB

    /**
     * A minimum of 0 makes "no retries" a legal setting, unlike the interval settings, whose
     * minimums are all positive.
     */
    private final int MIN_TIMES_TO_RETRY_CONNECTION_AND_SENDING = 0;
    private final int MAX_TIMES_TO_RETRY_CONNECTION_AND_SENDING = 10;

    /**
     * Percent bounds as whole numbers, so 25 means a quarter of the buffer and 80 means four
     * fifths.
     */
    private final int MIN_PERCENTAGE_OF_BUFFER_NORMAL_COMPLETENESS = 25;
    private final int MAX_PERCENTAGE_OF_BUFFER_NORMAL_COMPLETENESS = 80;

    private final int MIN_INTERVAL_IN_MILLI_FOR_TIMER_ON_DISCONNECTION = 5000;
    private final int MAX_INTERVAL_IN_MILLI_FOR_TIMER_ON_DISCONNECTION = 120000;

    private final int MIN_INTERVAL_IN_MILLI_TO_SEND_INNER_DATA = 2000;
    private final int MAX_INTERVAL_IN_MILLI_TO_SEND_INNER_DATA = 360000;

    private final int MIN_INTERVAL_IN_MILLI_TO_RELOAD_MIRORA_CONFIG = 20000;
    private final int MAX_INTERVAL_IN_MILLI_TO_RELOAD_MIRORA_CONFIG = 150000;

    private final int MIN_INTERVAL_IN_MILLI_TO_FLUSH_LOCAL_LOG = 2000;
    private final int MAX_INTERVAL_IN_MILLI_TO_FLUSH_LOCAL_LOG = 10000;

    private final int MIN_INTERVAL_IN_MILLI_TO_SLEEP_BETWEEN_RETRIES = 100;
    private final int MAX_INTERVAL_IN_MILLI_TO_SLEEP_BETWEEN_RETRIES = 1000;

    private final int MIN_INTERVAL_IN_MILLI_TO_START_TRYING_TO_RECONNECT = 2000;
    private final int MAX_INTERVAL_IN_MILLI_TO_START_TRYING_TO_RECONNECT = 10000;

    private final int MIN_TIMEOUT_IN_MILLI_FOR_REQUESTS = 5000;
    private final int MAX_TIMEOUT_IN_MILLI_FOR_REQUESTS = 30000;

    private final int MIN_INNER_LOG_FILE_MAX_SIZE_IN_KILO_BYTES = 1000;//1MB
    private final int MAX_INNER_LOG_FILE_MAX_SIZE_IN_KILO_BYTES = 10000;//10MB

    private final int MIN_INTERVAL_IN_MILLI_TO_SYNCHRONIZE_MIRORA_TIME = 5000;
    private final int MAX_INTERVAL_IN_MILLI_TO_SYNCHRONIZE_MIRORA_TIME = 60000;

    /**
     * None of these fields has an initializer, so a getter called before its setter returns 0,
     * false or null. If the first set is rejected the value stays 0, which is below the minimum of
     * every numeric setting except the retry count and the inner-data interval.
     */
    private int _bulkTimeInMilliThreshold;
    private int _bulkSizeInKiloBytesThreshold;
    private boolean _activateMiroraSDK;
    private int _bufferMaxSizeInKiloBytes;
    private boolean _isProductionMode;
    private int _timesToRetryConnectionAndSending;
    private int _percentageOfBufferNormalCompleteness;
    private int _intervalInMilliForTimerOnDisconnection;
    private String _middlewareDNS;
    private int _intervalInMilliToSendInnerData;
    private int _intervalInMilliToReloadMiroraConfig;
    private int _intervalInMilliToFlushLocalLog;
    private int _intervalInMilliToSleepBetweenRetries;
    private int _intervalInMilliToStartTryingToReconnect;
    private int _timeoutInMilliForRequests;
    private int _innerLogFileMaxSizeInKiloBytes;
    private int _intervalInMilliToSynchronizeMiroraTime;
    private String _applicationName;
    private String _subsystemName;

    /**
     * Returns the fixed upper bound of 360000 ms, not the value currently set, so callers get the
     * same number whatever setIntervalInMilliToSendInnerData has stored.
     */
    public int maxIntervalInMilliToSendInnerData() {
        return MAX_INTERVAL_IN_MILLI_TO_SEND_INNER_DATA;
    }

    public int getBulkTimeInMilliThreshold() {
        return this._bulkTimeInMilliThreshold;
    }

    /**
     * Both ends are inclusive: 500 and 25000 are stored, while 499 or 25001 leave the old value in
     * place and only produce a warning.
     */
    public void setBulkTimeInMilliThreshold(int bulkTimeInMilliThreshold) {
        if (bulkTimeInMilliThreshold >= MIN_BULK_TIME_IN_MILLI_THRESHOLD && bulkTimeInMilliThreshold <= MAX_BULK_TIME_IN_MILLI_THRESHOLD) {
            this._bulkTimeInMilliThreshold = bulkTimeInMilliThreshold;
        }else{
            // The message carries the rejected number. The method returns void and throws nothing,
            // so a caller cannot tell from the call itself whether the value was taken.
            Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "BulkTimeInMilliThreshold", "The value could not be set as it was out of scope: " + bulkTimeInMilliThreshold);
        }
    }

    public int getBulkSizeInKiloBytesThreshold() {
        return this._bulkSizeInKiloBytesThreshold;
    }

    /**
     * Accepts 100..1000 inclusive, so 1000 is stored but 1001 is logged and ignored.
     */
    public void setBulkSizeInKiloBytesThreshold(int bulkSizeInKiloBytesThreshold) {
        if (bulkSizeInKiloBytesThreshold >= MIN_BULK_SIZE_IN_KILO_BYTES_THRESHOLD && bulkSizeInKiloBytesThreshold <= MAX_BULK_SIZE_IN_KILO_BYTES_THRESHOLD) {
            this._bulkSizeInKiloBytesThreshold = bulkSizeInKiloBytesThreshold;
         }else{
			Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "BulkSizeInKiloBytesThreshold", "The value could not be set as it was out of scope: " + bulkSizeInKiloBytesThreshold);
		}
    }

    public boolean getActivateMiroraSDK() {
        return this._activateMiroraSDK;
    }

    /**
     * Stored without any check, since both boolean values are valid.
     */
    public void setActivateMiroraSDK(boolean activateMiroraSDK) {
        this._activateMiroraSDK = activateMiroraSDK;
    }

    public int getBufferMaxSizeInKiloBytes() {
        return this._bufferMaxSizeInKiloBytes;
    }

    /**
     * Accepts 1000..10000 KB inclusive; a value such as 500 is rejected and the previous buffer
     * size stays in effect.
     */
    public void setBufferMaxSizeInKiloBytes(int bufferMaxSizeInKiloBytes) {
        if (bufferMaxSizeInKiloBytes >= MIN_BUFFER_MAX_SIZE_IN_KILO_BYTES && bufferMaxSizeInKiloBytes <= MAX_BUFFER_MAX_SIZE_IN_KILO_BYTES) {
            this._bufferMaxSizeInKiloBytes = bufferMaxSizeInKiloBytes;
        }else{
            Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "BufferMaxSizeInKiloBytes", "The value could not be set as it was out of scope: " + bufferMaxSizeInKiloBytes);
        }
    }

    public boolean getIsProductionMode() {
        return this._isProductionMode;
    }

    public void setIsProductionMode(boolean isProductionMode) {
        this._isProductionMode = isProductionMode;
    }

    public int getTimesToRetryConnectionAndSending() {
        return this._timesToRetryConnectionAndSending;
    }

    /**
     * Accepts 0..10 inclusive, so a negative count such as -1 is logged and the earlier retry
     * count is kept.
     */
    public void setTimesToRetryConnectionAndSending(int timesToRetryConnectionAndSending) {
        if (timesToRetryConnectionAndSending >= MIN_TIMES_TO_RETRY_CONNECTION_AND_SENDING && timesToRetryConnectionAndSending <= MAX_TIMES_TO_RETRY_CONNECTION_AND_SENDING) {
            this._timesToRetryConnectionAndSending = timesToRetryConnectionAndSending;
        }else{
            Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "TimesToRetryConnectionAndSending", "The value could not be set as it was out of scope: " + timesToRetryConnectionAndSending);
        }

    }

    public int getPercentageOfBufferNormalCompleteness() {
        return this._percentageOfBufferNormalCompleteness;
    }

    /**
     * Accepts 25..80 inclusive; for example 90 is rejected while the field keeps whatever
     * percentage it held, which is 0 if nothing was ever accepted.
     */
    public void setPercentageOfBufferNormalCompleteness(int percentageOfBufferNormalCompleteness) {
        if (percentageOfBufferNormalCompleteness >= MIN_PERCENTAGE_OF_BUFFER_NORMAL_COMPLETENESS && percentageOfBufferNormalCompleteness <= MAX_PERCENTAGE_OF_BUFFER_NORMAL_COMPLETENESS) {
            this._percentageOfBufferNormalCompleteness = percentageOfBufferNormalCompleteness;
        }else{
            Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "PercentageOfBufferNormalCompleteness", "The value could not be set as it was out of scope: " + percentageOfBufferNormalCompleteness);
        }
    }

    public int getIntervalInMilliForTimerOnDisconnection() {
        return this._intervalInMilliForTimerOnDisconnection;
    }

    /**
     * Accepts 5000..120000 ms inclusive, that is between five seconds and two minutes.
     */
    public void setIntervalInMilliForTimerOnDisconnection(int intervalInMilliForTimerOnDisconnection) {
        if (intervalInMilliForTimerOnDisconnection >= MIN_INTERVAL_IN_MILLI_FOR_TIMER_ON_DISCONNECTION && intervalInMilliForTimerOnDisconnection <= MAX_INTERVAL_IN_MILLI_FOR_TIMER_ON_DISCONNECTION) {
            this._intervalInMilliForTimerOnDisconnection = intervalInMilliForTimerOnDisconnection;
        }else{
            Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "IntervalInMilliForTimerOnDisconnection", "The value could not be set as it was out of scope: " + intervalInMilliForTimerOnDisconnection);
        }

    }

    public String getMiddlewareDNS() {
        return this._middlewareDNS;
    }

    /**
     * Stored as given, null included, unlike the two name setters below, which replace null.
     */
    public void setMiddlewareDNS(String middlewareDNS) {
        this._middlewareDNS = middlewareDNS;
    }

    public int getIntervalInMilliToSendInnerData() {
        return this._intervalInMilliToSendInnerData;
    }

    /**
     * Values from 1 to 1999 fall between the zero case and the lower bound and are rejected; for
     * example 1500 logs a warning and leaves the field unchanged, while 0 is stored.
     */
    public void setIntervalInMilliToSendInnerData(int intervalInMilliToSendInnerData) {
        // 0 is accepted in addition to the allowed range
        if (intervalInMilliToSendInnerData == 0 || (intervalInMilliToSendInnerData >= MIN_INTERVAL_IN_MILLI_TO_SEND_INNER_DATA && intervalInMilliToSendInnerData <= MAX_INTERVAL_IN_MILLI_TO_SEND_INNER_DATA)) {
            this._intervalInMilliToSendInnerData = intervalInMilliToSendInnerData;
        }else{
            Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "IntervalInMilliToSendInnerData", "The value could not be set as it was out of scope: " + intervalInMilliToSendInnerData);
        }
    }

    public int getIntervalInMilliToReloadMiroraConfig() {
        return this._intervalInMilliToReloadMiroraConfig;
    }

    /**
     * Accepts 20000..150000 ms inclusive; 10000, for instance, is below the floor and is ignored
     * with a warning.
     */
    public void setIntervalInMilliToReloadMiroraConfig(int intervalInMilliToReloadMiroraConfig) {
        if (intervalInMilliToReloadMiroraConfig >= MIN_INTERVAL_IN_MILLI_TO_RELOAD_MIRORA_CONFIG && intervalInMilliToReloadMiroraConfig <= MAX_INTERVAL_IN_MILLI_TO_RELOAD_MIRORA_CONFIG) {
            this._intervalInMilliToReloadMiroraConfig = intervalInMilliToReloadMiroraConfig;
        }else{
            Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "IntervalInMilliToReloadMiroraConfig", "The value could not be set as it was out of scope: " + intervalInMilliToReloadMiroraConfig);
        }

    }

    public int getIntervalInMilliToFlushLocalLog() {
        return this._intervalInMilliToFlushLocalLog;
    }

    /**
     * Accepts 2000..10000 ms inclusive.
     */
    public void setIntervalInMilliToFlushLocalLog(int intervalInMilliToFlushLocalLog) {
        if (intervalInMilliToFlushLocalLog >= MIN_INTERVAL_IN_MILLI_TO_FLUSH_LOCAL_LOG && intervalInMilliToFlushLocalLog <= MAX_INTERVAL_IN_MILLI_TO_FLUSH_LOCAL_LOG) {
            this._intervalInMilliToFlushLocalLog = intervalInMilliToFlushLocalLog;
        }else{
            Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "IntervalInMilliToFlushLocalLog", "The value could not be set as it was out of scope: " + intervalInMilliToFlushLocalLog);
        }
    }

    public int getIntervalInMilliToSleepBetweenRetries() {
        return this._intervalInMilliToSleepBetweenRetries;
    }

    /**
     * Accepts 100..1000 ms inclusive.
     */
    public void setIntervalInMilliToSleepBetweenRetries(int intervalInMilliToSleepBetweenRetries) {
        if (intervalInMilliToSleepBetweenRetries >= MIN_INTERVAL_IN_MILLI_TO_SLEEP_BETWEEN_RETRIES && intervalInMilliToSleepBetweenRetries <= MAX_INTERVAL_IN_MILLI_TO_SLEEP_BETWEEN_RETRIES) {
            this._intervalInMilliToSleepBetweenRetries = intervalInMilliToSleepBetweenRetries;
        }else{
            Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "IntervalInMilliToSleepBetweenRetries", "The value could not be set as it was out of scope: " + intervalInMilliToSleepBetweenRetries);
        }
    }

    public int getIntervalInMilliToStartTryingToReconnect() {
        return this._intervalInMilliToStartTryingToReconnect;
    }

    /**
     * Accepts 2000..10000 ms inclusive, the same range as the local-log flush interval but checked
     * against its own constants.
     */
    public void setIntervalInMilliToStartTryingToReconnect(int intervalInMilliToStartTryingToReconnect) {
        if (intervalInMilliToStartTryingToReconnect >= MIN_INTERVAL_IN_MILLI_TO_START_TRYING_TO_RECONNECT && intervalInMilliToStartTryingToReconnect <= MAX_INTERVAL_IN_MILLI_TO_START_TRYING_TO_RECONNECT) {
            this._intervalInMilliToStartTryingToReconnect = intervalInMilliToStartTryingToReconnect;
        }else{
            Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "IntervalInMilliToStartTryingToReconnect", "The value could not be set as it was out of scope: " + intervalInMilliToStartTryingToReconnect);
        }
    }

    public int getTimeoutInMilliForRequests() {
        return this._timeoutInMilliForRequests;
    }

    /**
     * Accepts 5000..30000 ms inclusive; 4999 or 30001 keeps the previous timeout.
     */
    public void setTimeoutInMilliForRequests(int timeoutInMilliForRequests) {
        if (timeoutInMilliForRequests >= MIN_TIMEOUT_IN_MILLI_FOR_REQUESTS && timeoutInMilliForRequests <= MAX_TIMEOUT_IN_MILLI_FOR_REQUESTS) {
            this._timeoutInMilliForRequests = timeoutInMilliForRequests;
        }else{
            Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "TimeOutInMilliForRequests", "The value could not be set as it was out of scope: " + timeoutInMilliForRequests);
        }
    }

    public int getInnerLogFileMaxSizeInKiloBytes() {
        return this._innerLogFileMaxSizeInKiloBytes;
    }

    /**
     * Accepts 1000..10000 KB inclusive, the same bounds as the buffer size but held in separate
     * constants, so either pair can change without affecting the other.
     */
    public void setInnerLogFileMaxSizeInKiloBytes(int innerLogFileMaxSizeInKiloBytes) {
        if (innerLogFileMaxSizeInKiloBytes >= MIN_INNER_LOG_FILE_MAX_SIZE_IN_KILO_BYTES && innerLogFileMaxSizeInKiloBytes <= MAX_INNER_LOG_FILE_MAX_SIZE_IN_KILO_BYTES) {
            this._innerLogFileMaxSizeInKiloBytes = innerLogFileMaxSizeInKiloBytes;
        }else{
            Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "InnerLogFileMaxSizeInKiloBytes", "The value could not be set as it was out of scope: " + innerLogFileMaxSizeInKiloBytes);
        }
    }

    public int getIntervalInMilliToSynchronizeMiroraTime() { return this._intervalInMilliToSynchronizeMiroraTime; }

    /**
     * Accepts 5000..60000 ms inclusive, between five seconds and one minute.
     */
    public void setIntervalInMilliToSynchronizeMiroraTime(int intervalInMilliToSynchronizeMiroraTime) {
        if (intervalInMilliToSynchronizeMiroraTime >= MIN_INTERVAL_IN_MILLI_TO_SYNCHRONIZE_MIRORA_TIME && intervalInMilliToSynchronizeMiroraTime <= MAX_INTERVAL_IN_MILLI_TO_SYNCHRONIZE_MIRORA_TIME) {
            this._intervalInMilliToSynchronizeMiroraTime = intervalInMilliToSynchronizeMiroraTime;
        }else{
            Log4Mirora.logToFile(Severity.Warning, CLASS_NAME, "IntervalInMilliToSynchronizeMiroraTime", "The value could not be set as it was out of scope: " + intervalInMilliToSynchronizeMiroraTime);
        }
    }

    public String getApplicationName() {
        return this._applicationName;
    }

    /**
     * The argument is assigned first and then checked, so after this call the getter never returns
     * null. Before any call it still returns the default null.
     */
    public void setApplicationName(String applicationName) {
        this._applicationName = applicationName;
        if (_applicationName == null) {
            _applicationName = "";
        }
    }

    public String getSubsystemName() {
        return this._subsystemName;
    }

    /**
     * Same null-to-empty rule as setApplicationName: after a call the stored name is never null.
     */
    public void setSubsystemName(String subsystemName) {
        this._subsystemName = subsystemName;
        if (this._subsystemName == null) {
            this._subsystemName = "";
        }
    }

    @Override
    public String toString() {
        // Builds the whole result in one StringBuilder, with the fixed order below deciding where
        // each value lands in the string.
        StringBuilder builder = new StringBuilder();

        // Values are appended with no separators. For example, a bulk time of 500 followed by a
        // bulk size of 100 gives "500100", so the boundaries between numbers cannot be recovered
        // from the result.
        builder.append(_bulkTimeInMilliThreshold);
        builder.append(_bulkSizeInKiloBytesThreshold);
        builder.append(_bufferMaxSizeInKiloBytes);
        builder.append(_timesToRetryConnectionAndSending);
        builder.append(_percentageOfBufferNormalCompleteness);
        builder.append(_intervalInMilliForTimerOnDisconnection);
        builder.append(_intervalInMilliToSendInnerData);
        builder.append(_intervalInMilliToReloadMiroraConfig);
        builder.append(_intervalInMilliToFlushLocalLog);
        builder.append(_intervalInMilliToSleepBetweenRetries);
        builder.append(_intervalInMilliToStartTryingToReconnect);
        builder.append(_timeoutInMilliForRequests);
        builder.append(_innerLogFileMaxSizeInKiloBytes);
        builder.append(_intervalInMilliToSynchronizeMiroraTime);
        // The booleans append as "true" or "false". StringBuilder appends a null String as the
        // text "null", so an unset DNS or an unset name shows up that way.
        builder.append(getActivateMiroraSDK());
        builder.append(getIsProductionMode());
        builder.append(getMiddlewareDNS());
        builder.append(getApplicationName());
        builder.append(getSubsystemName());

        return builder.toString();
    }

}

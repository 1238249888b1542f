/*
 * Groups one SDKInformation with a list of LogEntry items under the JSON keys "sdk" and
 * "logEntries". The list reference is stored as passed.
 */
package com.mirora.sdk.dal;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LogBulk {
	@SerializedName("sdk")
	private SDKInformation SDK;
	@SerializedName("logEntries")
	private List<LogEntry> LogEntries;

	public LogBulk(SDKInformation sdkInformation, List<LogEntry> logEntries) {
		setSDK(sdkInformation);
		setLogEntries(logEntries);
	}

	/**
	 * Describes only the SDK part and leaves out the entries. It needs a non-null SDK.
	 */
	@Override
	public String toString() {
		return getSDK().toString();
	}

	//#region Getters & Setters
	public SDKInformation getSDK() {
		return SDK;
	}

	public void setSDK(SDKInformation sDK) {
		SDK = sDK;
	}

	public List<LogEntry> getLogEntries() {
		return LogEntries;
	}

	public void setLogEntries(List<LogEntry> logEntries) {
		LogEntries = logEntries;
	}
	//#endregion

}

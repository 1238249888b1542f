/*
 * Holds one log record as Gson serializes it: time, thread, numeric severity, category, source
 * class and method, text and extra parameters. The constructor runs every setter. setSeverity
 * stores the Severity enum as its int level, which Log4Mirora.writeLogs maps back with
 * Severity.values()[level - 1].
 */
package com.mirora.sdk.dal;

import com.mirora.sdk.api.Severity;
import com.google.gson.annotations.SerializedName;

public class LogEntry {
	/**
	 * Log4Mirora fills this with Date.getTime(), which is milliseconds since the epoch.
	 */
	@SerializedName("timestamp")
	private long Timestamp;
	@SerializedName("threadId")
	private String ThreadId;
	@SerializedName("severity")
	private int Severity;
	@SerializedName("category")
	private String Category;
	@SerializedName("className")
	private String ClassName;
	@SerializedName("methodName")
	private String MethodName;
	@SerializedName("text")
	private String Text;
	/**
	 * Holds the constructor's varargs array. With no extra arguments it is an empty array, not
	 * null.
	 */
	@SerializedName("additionalParams")
	private Object[] AdditionalParams;
	
	//#region Constructor
	public LogEntry(long timeStamp,
			String threadId,
			com.mirora.sdk.api.Severity severity,
			String category,
			String className,
			String methodName,
			String text,
			Object... additionalParams) {
		setTimestamp(timeStamp);
		setThreadId(threadId);
		setSeverity(severity);
		setCategory(category);
		setClassName(className);
		setMethodName(methodName);
		setText(text);
		setAdditionalParams(additionalParams);
	}
	//#endregion
	
	@Override
	public String toString() {
		// Joins the fields with commas and does no escaping. Additional parameters are left out,
		// and severity prints as its int level.
		return String.format("%s,%s,%s,%s,%s,%s,%s", getTimestamp(),
				getThreadId(),
				getSeverity(),
				getCategory(),
				getClassName(),
				getMethodName(),
				getText());
	}
	//#region Getters & Setters
	 
	public long getTimestamp() {
		return Timestamp;
	}

	public void setTimestamp(long timestamp) {
		Timestamp = timestamp;
	}

	public String getThreadId() {
		return ThreadId;
	}

	public void setThreadId(String threadId) {
		ThreadId = threadId;
	}

	public int getSeverity() {
		return Severity;
	}

	public void setSeverity(com.mirora.sdk.api.Severity severity) {
		// A null severity throws NullPointerException here, so the constructor needs a non-null
		// value.
		Severity = severity.getLevel();
	}

	public String getCategory() {
		return Category;
	}

	public void setCategory(String category) {
		Category = category;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}

	public String getMethodName() {
		return MethodName;
	}

	public void setMethodName(String methodName) {
		MethodName = methodName;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public Object[] getAdditionalParams() {
		return AdditionalParams;
	}

	public void setAdditionalParams(Object[] additionalParams) {
		AdditionalParams = additionalParams;
	}
	//#endregion

}

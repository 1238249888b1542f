package com.mirora.sdk.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The Enum Severity.
 */
public enum Severity {
	
	/** The debug. */
	Debug(1),
	
	/** The verbose. */
	Verbose(2),
	
	/** The info. */
	Info(3),
	
	/** The warning. */
	Warning(4),
	
	/** The error. */
	Error(5),
	
	/** The critical. */
	Critical(6);
	
	/** Severities keyed by their lower-case name. */
	private static final Map<String,Severity> _severityMap;
	
	/**
	 * Instantiates a new severity.
	 *
	 * @param level the level
	 */
	Severity(int level) { _level = level; }
	
	/** The level. */
	private Integer _level;
	
	/**
	 * Gets the level.
	 *
	 * @return the level
	 */
	public Integer getLevel() {
		return _level;
	}
	
	static {
		_severityMap = new HashMap<>();
		
		for (Severity type : Severity.values()) {
			// Keys are lower-cased so "WARNING", "Warning" and "warning" all map to Warning.
			_severityMap.put(type.name().toLowerCase(), type);
		}
	}

	/**
	 * Parses a severity name, ignoring case.
	 *
	 * @param str the severity name
	 * @return the matching severity, or Debug if there is none
	 */
	public static Severity parse(String str) {
		Severity severity = null;
		
		try {
			// A null str throws here and is swallowed, so null and unknown names both return
			// Debug, the lowest level (1).
			severity = _severityMap.get(str.toLowerCase());
		}
		catch (Exception ex) {
			
		}
		
		if (severity == null) {
			return Debug;	
		}
		else {
			return severity;
		}
	}	
}

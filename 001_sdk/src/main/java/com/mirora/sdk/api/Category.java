package com.mirora.sdk.api;

import java.util.HashMap;
import java.util.Map;

/**
 * The Enum Category.
 */
public enum Category {

	/** The business logic. */
	BusinessLogic,
	
	/** The data access. */
	DataAccess,
	
	/** The ui logic. */
	UILogic,
	
	/** The ui components. */
	UIComponents,
	
	/** The engine. */
	Engine,
	
	/** The system. */
	System,
	
	/** The core. */
	Core,
	
	/** The general. */
	General,
	
	/** The configuration. */
	Configuration,

	/** The algorithm. */
	Algorithm,

	/** The middleware. */
	Middleware,

	/** The front end. */
	FrontEnd,

	/** The back end. */
	BackEnd,

	/** The sdk. */
	SDK,

	/** The api. */
	API,

	/** The utilities. */
	Utilities,

	/** The database. */
	Database,

	/** The kernel. */
	Kernel,

	/** The client side. */
	ClientSide,

	/** The server side. */
	ServerSide,

	/** The infrastructure. */
	Infrastructure,

	/** The proxy. */
	Proxy,
	
	/**
	 * The lone semicolon closes the constant list so the static map and parse can follow; the
	 * comma before it is allowed by Java.
	 */
	;
	
	/** Categories keyed by their lower-case name. */
	private static final Map<String,Category> _categoryMap;
	
	static {
		_categoryMap = new HashMap<String,Category>();
		
		for (Category type : Category.values()) {
			// Keys are lower-cased so parse can match any casing, e.g. "DataAccess", "dataaccess"
			// and "DATAACCESS" all give DataAccess.
			_categoryMap.put(type.name().toLowerCase(), type);
		}
	}

	/**
	 * Parses a category name, ignoring case.
	 *
	 * @param str the category name
	 * @return the matching category, or General if there is none
	 */
	public static Category parse(String str) {
		Category category = null;
		
		try {
			// A null str throws here and the empty catch swallows it, so null and unknown names
			// both return General.
			category = _categoryMap.get(str.toLowerCase());
		}
		catch (Exception ex) {
			
		}
		
		if (category == null) {
			return General;	
		}
		else {
			return category;
		}
	}	
}

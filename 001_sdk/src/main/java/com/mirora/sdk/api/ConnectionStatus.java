package com.mirora.sdk.api;

/**
 * The Enum ConnectionStatus.
 */
public enum ConnectionStatus {
	
	/** The not initiated. */
	NotInitiated,
	
	/** The connected. */
	Connected,
	
	/** The disconnected. */
	Disconnected
}

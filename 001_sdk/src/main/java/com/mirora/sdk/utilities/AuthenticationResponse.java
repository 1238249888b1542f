/*
 * Holds the result of an authentication attempt. Each constructor sets only one field, so either
 * getSDK or getErrorMessage returns null.
 */
package com.mirora.sdk.utilities;

import com.mirora.sdk.dal.SDKInformation;

public class AuthenticationResponse {
	private SDKInformation SDK;
	private String ErrorMessage;

	public AuthenticationResponse(SDKInformation sdk) {
		SDK = sdk;
	}

	public AuthenticationResponse(String errorMessage) {
		ErrorMessage = errorMessage;
	}

	public SDKInformation getSDK() {
		return SDK;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}

}

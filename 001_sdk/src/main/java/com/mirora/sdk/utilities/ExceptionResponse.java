/*
 * Outcome categories that a Response pairs with its raw response text.
 */
package com.mirora.sdk.utilities;

public enum ExceptionResponse
{
	Unauthorized,
	NullResponse,
	Other,
	Ok
}

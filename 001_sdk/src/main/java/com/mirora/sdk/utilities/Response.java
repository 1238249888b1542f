/*
 * Pairs a raw response string with an ExceptionResponse outcome. Public setters can replace either
 * one after construction.
 */
package com.mirora.sdk.utilities;

public class Response
{
	private String _responseString;
	private ExceptionResponse _exceptionResponse;
	
	/**
	 * Stores both arguments as passed, with no null checks on the string or the outcome.
	 */
	public Response(String responseString, ExceptionResponse exceptionResponse)
	{
		setResponseString(responseString);
		setExceptionResponse(exceptionResponse);
	}

	public String getResponseString()
	{
		return _responseString;
	}

	public void setResponseString(String responseString)
	{
		this._responseString = responseString;
	}

	public ExceptionResponse getExceptionResponse()
	{
		return _exceptionResponse;
	}

	public void setExceptionResponse(ExceptionResponse exceptionResponse)
	{
		this._exceptionResponse = exceptionResponse;
	}	
}

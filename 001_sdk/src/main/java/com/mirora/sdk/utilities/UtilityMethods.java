/*
 * Supplies the host name, address, process name and thread id that go into authentications and
 * entries, and posts JSON to the middleware. postJson wraps postJsonOnce in a retry loop driven by
 * the configuration. Every outcome, including an exception, becomes a Response with an
 * ExceptionResponse kind rather than being thrown.
 */
package com.mirora.sdk.utilities;

import com.mirora.sdk.api.Severity;
import com.mirora.sdk.businessLogic.ConfigurationManager;
import com.mirora.sdk.businessLogic.ConfigurationValues;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What the SDK needs of the machine it runs on and of the network.
 */
public class UtilityMethods {
	private final static String CLASS_NAME = "UtilityMethods";

	private UtilityMethods() {

	}

	public static long getThreadID() {
		return Thread.currentThread().getId();
	}

	public static String getComputerName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception ex) {
			// A failure to resolve the local host yields an empty name rather than an exception.
			return "";
		}
	}

	public static String getIPAddress() {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception ex) {
			return "";
		}
	}

	public static String getProcessName() {
		// Only the file name of the executable is kept, or an empty string when the platform does
		// not report the command.
		return ProcessHandle.current().info().command().map(command -> new File(command).getName()).orElse("");
	}

	/**
	 * Posts a JSON body, trying again TimesToRetryConnectionAndSending times,
	 * IntervalInMilliToSleepBetweenRetries apart, unless the answer is Ok or Unauthorized.
	 */
	public static Response postJson(String url, String json) {
		ConfigurationValues values = ConfigurationManager.getValues();
		Response response = postJsonOnce(url, json, values.getTimeoutInMilliForRequests());
		// Example: with TimesToRetryConnectionAndSending 2 there are at most three attempts with
		// two sleeps between them; with 0 there is one. An Ok or Unauthorized answer ends the loop
		// at once.
		for (int i = 0; i < values.getTimesToRetryConnectionAndSending()
				&& response.getExceptionResponse() != ExceptionResponse.Ok
				&& response.getExceptionResponse() != ExceptionResponse.Unauthorized; i++) {
			try {
				Thread.sleep(values.getIntervalInMilliToSleepBetweenRetries());
			} catch (InterruptedException ex) {
				// An interrupt stops retrying, keeps the flag set and returns the last response.
				Thread.currentThread().interrupt();
				break;
			}
			response = postJsonOnce(url, json, values.getTimeoutInMilliForRequests());
		}
		return response;
	}

	private static Response postJsonOnce(String url, String json, int timeoutInMilli) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// The same timeout applies separately to connecting and to reading the answer.
			connection.setConnectTimeout(timeoutInMilli);
			connection.setReadTimeout(timeoutInMilli);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			int status = connection.getResponseCode();
			// Statuses from 400 up are read from the error stream, which may be null and then
			// gives an empty body.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (in != null) {
				in.close();
			}
			if (status >= 200 && status < 300) {
				return new Response(body, ExceptionResponse.Ok);
			}
			if (status == 401 || status == 403) {
				return new Response(body, ExceptionResponse.Unauthorized);
			}
			return new Response(body, ExceptionResponse.Other);
		} catch (Exception ex) {
			Log4Mirora.logToFile(Severity.Error, CLASS_NAME, "postJson", url + ": " + ex.toString());
			return new Response(ex.toString(), ExceptionResponse.NullResponse);
		}
	}
}

/*
 * Connects to the Mirora middleware with the company id and private key from the first two
 * arguments, then sends each later argument as a log and prints whether it was sent.
 */
package com.mirora.examples;

import com.mirora.sdk.api.Category;
import com.mirora.sdk.api.MiroraSDK;
import com.mirora.sdk.api.Severity;

/**
 * Sends texts on the SDK's default logger, as a caller would.
 * Arguments: companyId privateKey text...
 */
public class SendLogsExample {
	public static void main(String[] args) throws Exception {
		// Dispose runs on both exit paths, here and after the loop.
		if (!MiroraSDK.connect(Integer.parseInt(args[0]), args[1])) {
			System.out.println("Could not connect to the Mirora middleware.");
			MiroraSDK.Dispose();
			return;
		}
		System.out.println("Connected to the Mirora middleware.");
		for (int i = 2; i < args.length; i++) {
			// Even indexes (2, 4, ...) use the severity-only form. Odd ones add a category and
			// this class and method name.
			boolean sent = i % 2 == 0
					? MiroraSDK.sendLog(Severity.Info, args[i])
					: MiroraSDK.sendLog(Category.BusinessLogic, Severity.Warning, "SendLogsExample", "main", args[i]);
			System.out.println((sent ? "Sent: " : "Not sent: ") + args[i]);
		}
		MiroraSDK.Dispose();
	}
}

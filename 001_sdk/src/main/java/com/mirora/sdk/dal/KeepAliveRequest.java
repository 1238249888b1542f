/*
 * Carries the client identity that Gson serializes for a keep-alive message, under the keys named
 * by @SerializedName. Values are set once through private setters in the constructor, and the
 * class has no getters.
 */
package com.mirora.sdk.dal;

import com.google.gson.annotations.SerializedName;

public class KeepAliveRequest {
	/**
	 * Nothing here assigns Id, so an instance built by this constructor serializes "id" as 0.
	 */
	@SerializedName("id")
	private int Id;
	@SerializedName("companyId")
	private int CompanyId;
	@SerializedName("applicationName")
	private String ApplicationName;
	@SerializedName("subsystemName")
	private String SubsystemName;
	@SerializedName("version")
	private String Version;
	@SerializedName("computerName")
	private String ComputerName;
	@SerializedName("IPAddress")
	private String IPAddress;
	@SerializedName("processName")
	private String ProcessName;

	/**
	 * The parameters follow SDKInformation's constructor order without the private key, unlike
	 * AuthenticationRequest. All are Strings, so a swap is not caught by the compiler.
	 */
	public KeepAliveRequest(int companyId, String processName, String computerName, String iPAddress,
			String version, String applicationName, String subsystemName) {
		setCompanyId(companyId);
		setProcessName(processName);
		setComputerName(computerName);
		setIPAddress(iPAddress);
		setVersion(version);
		setApplicationName(applicationName);
		setSubsystemName(subsystemName);
	}

	private void setCompanyId(int companyId) {
		CompanyId = companyId;
	}

	private void setApplicationName(String applicationName) {
		ApplicationName = applicationName;
	}

	private void setSubsystemName(String subsystemName) {
		SubsystemName = subsystemName;
	}

	private void setVersion(String version) {
		Version = version;
	}

	private void setIPAddress(String iPAddress) {
		IPAddress = iPAddress;
	}

	private void setComputerName(String computerName) {
		ComputerName = computerName;
	}

	private void setProcessName(String processName) {
		ProcessName = processName;
	}

}

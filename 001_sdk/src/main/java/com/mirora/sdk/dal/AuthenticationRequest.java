/*
 * Holds the credentials and client identity that Gson serializes under the JSON keys named in each
 * @SerializedName annotation. The constructor fills every field through private setters, so an
 * instance cannot change after construction, and only the application and subsystem names can be
 * read back.
 */
package com.mirora.sdk.dal;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class AuthenticationRequest {
	
	@SerializedName("companyId")
	private int CompanyId;
	@SerializedName("privateKey")
	private UUID PrivateKey;
	@SerializedName("applicationName")
	private String ApplicationName;
	@SerializedName("subsystemName")
	private String SubsystemName;
	@SerializedName("version")
	private String Version;
	/**
	 * The key is written exactly as given, so its upper-case casing differs from the camel-case
	 * keys around it.
	 */
	@SerializedName("IPAddress")
	private String IPAddress;
	@SerializedName("computerName")
	private String ComputerName;
	@SerializedName("processName")	
	private String ProcessName;
	
	/**
	 * The argument order differs from SDKInformation and KeepAliveRequest, which take process,
	 * computer and IP before version. All these are Strings, so swapping two of them still
	 * compiles.
	 */
	public AuthenticationRequest(int companyId,
			UUID privateKey,
			String applicationName,
			String subsystemName,
			String version,
			String ipAddress,
			String computerName,
			String processName) {
		setCompanyId(companyId);
		setPrivateKey(privateKey);
		setApplicationName(applicationName);
		setSubsystemName(subsystemName);
		setVersion(version);
		setIPAddress(ipAddress);
		setComputerName(computerName);
		setProcessName(processName);
	}

	public String getApplicationName() {
		return ApplicationName;
	}
	public String getSubsystemName() {
		return SubsystemName;
	}
	
	private void setCompanyId(int companyId) {
		CompanyId = companyId;
	}
	private void setPrivateKey(UUID privateKey) {
		PrivateKey = privateKey;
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

/*
 * Describes an SDK session. The client identity and private key are given at construction. The id,
 * queue, token and GMT timestamp stay null or 0 until their public setters run. Gson maps every
 * field to its @SerializedName key. LogBulk uses this as the header of a batch of entries, and
 * AuthenticationResponse wraps one on success.
 */
package com.mirora.sdk.dal;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class SDKInformation {
	/**
	 * Serialized under the key "id", not "sdkId".
	 */
	@SerializedName("id")
	private UUID SDKId;
	@SerializedName("companyId")
	private int CompanyId;
	@SerializedName("applicationName")
	private String ApplicationName;
	@SerializedName("subsystemName")
	private String SubsystemName;
	@SerializedName("version")
	private String Version;
	@SerializedName("IPAddress")
	private String IPAddress;
	@SerializedName("computerName")
	private String ComputerName;
	@SerializedName("processName")
	private String ProcessName;
	@SerializedName("queue")
	private String Queue;
	@SerializedName("token")
	private String Token;
	/**
	 * The value is a long with no unit fixed here; toString prints the raw number.
	 */
	@SerializedName("GMTTimestamp")
	private long GMTTimestamp;
	@SerializedName("privateKey")
	private UUID PrivateKey;

	/**
	 * The private key is the last argument, unlike AuthenticationRequest where it follows the
	 * company id. The six String arguments can be swapped without the compiler noticing.
	 */
	public SDKInformation(int companyId, String processName, String computerName, String iPAddress, String version,
			String applicationName, String subsystemName, UUID privateKey) {
		setCompanyId(companyId);
		setProcessName(processName);
		setComputerName(computerName);
		setIPAddress(iPAddress);
		setVersion(version);
		setApplicationName(applicationName);
		setSubsystemName(subsystemName);
		setPrivateKey(privateKey);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ApplicationName:" + getApplicationName() + "\n");
		sb.append("SubSystem:" + getSubsystemName() + "\n");
		sb.append("Version:" + getVersion() + "\n");
		sb.append("IPAddress:" + getIPAddress() + "\n");
		sb.append("ComputerName:" + getComputerName() + "\n");
		sb.append("ProcessName:" + getProcessName() + "\n");
		sb.append("Queue:" + getQueue() + "\n");
		sb.append("Token:" + getToken() + "\n");
		// Reads the field directly instead of through getGMTTimestamp; both give the same value.
		sb.append("GMTTimestamp:" + GMTTimestamp + "\n");
		return sb.toString();
	}

//#region Getters & Setters

	public UUID getSDKId() {
		return SDKId;
	}

	public void setSDKId(UUID sDKId) {
		SDKId = sDKId;
	}

	public int getCompanyId() {
		return CompanyId;
	}

	public void setCompanyId(int companyId) {
		CompanyId = companyId;
	}

	public String getApplicationName() {
		return ApplicationName;
	}

	public String getSubsystemName() {
		return SubsystemName;
	}

	public void setApplicationName(String applicationName) {
		ApplicationName = applicationName;
	}

	public void setSubsystemName(String subsystemName) {
		SubsystemName = subsystemName;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String version) {
		Version = version;
	}

	public String getIPAddress() {
		return IPAddress;
	}

	public void setIPAddress(String iPAddress) {
		IPAddress = iPAddress;
	}

	public String getComputerName() {
		return ComputerName;
	}

	public void setComputerName(String computerName) {
		ComputerName = computerName;
	}

	public String getProcessName() {
		return ProcessName;
	}

	public void setProcessName(String processName) {
		ProcessName = processName;
	}

	public String getQueue() {
		return Queue;
	}

	public void setQueue(String queue) {
		Queue = queue;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public long getGMTTimestamp() {
		return GMTTimestamp;
	}

	public void setGMTTimestamp(long gMTTimestamp) {
		GMTTimestamp = gMTTimestamp;
	}

	public UUID getPrivateKey() {
		return PrivateKey;
	}

	public void setPrivateKey(UUID privateKey) {
		PrivateKey = privateKey;
	}
	//#endregion

}

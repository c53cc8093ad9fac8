/*
 * Holds an app update description, bound from the JSON keys versionname, downurl, updateinfo,
 * versionid and pdate through setter annotations. Each field stays null when its key is absent.
 * All values, including the publish date, are kept as raw strings.
 */
package cn.com.mirarex.exchange.client.bean;

import org.codehaus.jackson.annotate.JsonProperty;

public class VersionInfo {
	private String versionName;
	private String downloadUrl;
	private String updateInfo;
	private String versionId;
	private String publishDate;
	
	public String getVersionName() {
		return versionName;
	}
	
	@JsonProperty("versionname")
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	
	public String getDownloadUrl() {
		return downloadUrl;
	}
	
	@JsonProperty("downurl")
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	public String getUpdateInfo() {
		return updateInfo;
	}
	@JsonProperty("updateinfo")
	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}
	
	public String getVersionId() {
		return versionId;
	}
	
	@JsonProperty("versionid")
	public void setVersionId(String versionId) {
		this.versionId = versionId;
	}
	
	public String getPublishDate() {
		return publishDate;
	}
	
	/**
	 * pdate is stored unparsed; no date format is checked here.
	 */
	@JsonProperty("pdate")
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
	
}

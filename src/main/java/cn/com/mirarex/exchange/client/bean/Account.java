/*
 * Holds one account, which Jackson fills from the login answer through the annotated setters and
 * which is also stored as a table row. The server keys UserID, NameInfo, PostName, CompanyID,
 * CompanyName and CompanyCode map onto fields with different names. phoneNumber, loginPassword and
 * isDefault carry no JSON name.
 */
package cn.com.mirarex.exchange.client.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 登录账户，登录接口的 uinfo 与 t_accounts 表的一行
 */
public class Account {
	private String id;
	private String phoneNumber;
	private String loginPassword;
	private String name;
	private String titleName;
	private String companyId;
	private String companyName;
	private String companyCode;
	/**
	 * The flag is a string, not a boolean, and defaults to "0". BulkSmsUI takes an account whose
	 * value is "1" as the default when it chooses a company.
	 */
	private String isDefault = "0";

	public String getId() {
		return id;
	}

	/**
	 * Jackson fills this from the key UserID, not from "id".
	 */
	@JsonProperty("UserID")
	public void setId(String id) {
		this.id = id;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getLoginPassword() {
		return loginPassword;
	}

	public void setLoginPassword(String loginPassword) {
		this.loginPassword = loginPassword;
	}

	public String getName() {
		return name;
	}

	@JsonProperty("NameInfo")
	public void setName(String name) {
		this.name = name;
	}

	public String getTitleName() {
		return titleName;
	}

	@JsonProperty("PostName")
	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}

	public String getCompanyId() {
		return companyId;
	}

	@JsonProperty("CompanyID")
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	@JsonProperty("CompanyName")
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	@JsonProperty("CompanyCode")
	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}
}

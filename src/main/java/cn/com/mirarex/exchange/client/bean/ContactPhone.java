/*
 * Holds one number or address of a contact, which Jackson reads from a telinfos record through the
 * annotated setters. The type code gives the kind of entry. contactId has no JSON name.
 */
package cn.com.mirarex.exchange.client.bean;

import org.codehaus.jackson.annotate.JsonProperty;

/*      <telinfos ID="..." telinfo="..." teltype="..." Del="..." Version="..." /> */
/**
 * 联系人的一个号码或地址；type 0手机,1座机,2家庭电话,3办公电话,4传真,5QQ,6邮箱,7工号
 */
public class ContactPhone {
	private String id;
	private String contactId;
	/**
	 * The kind is a string code, not an int, so compare it as text.
	 */
	private String type;
	private String phoneNumber;
	private String version;
	/**
	 * Filled from the key Del, so this field carries the server's deletion flag under another
	 * name.
	 */
	private String state;

	public String getId() {
		return id;
	}

	@JsonProperty("ID")
	public void setId(String id) {
		this.id = id;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getType() {
		return type;
	}

	@JsonProperty("teltype")
	public void setType(String type) {
		this.type = type;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	@JsonProperty("telinfo")
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getVersion() {
		return version;
	}

	@JsonProperty("Version")
	public void setVersion(String version) {
		this.version = version;
	}

	public String getState() {
		return state;
	}

	@JsonProperty("Del")
	public void setState(String state) {
		this.state = state;
	}
}

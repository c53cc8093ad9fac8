/*
 * Maps one contact record from server data through Jackson annotations on the setters. Keys such
 * as UserID, NameInfo, PinYinName, PostName, UserDepID, UserDel, InDepDel and uindex each fill one
 * field. The telinfos array becomes the list of ContactPhone entries. Every field stays null until
 * it is bound or set.
 */
package cn.com.mirarex.exchange.client.bean;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/*      <ctc version="..." UserID="..." UserDepID="..." UserDel="..." uindex="..." PinYinName="..." PostName="..." NameInfo="..."  /> */
public class Contact {
	private String id;
	private String name;
	private String pinyinShort;
	private String pinyinName;
	private String titleName;
	private String state;
	private String inDepartmentState;
	private String departmentId;
	private String uindex;
	private List<ContactPhone> phones;//联系人电话，包含固定电话、传真、手机、电子邮箱
	
	public String getId() {
		return id;
	}
	
	@JsonProperty("UserID")
	public void setId(String id) {
		this.id = id;
	}
	
	public String getuindex() {
		return uindex;
	}
	@JsonProperty("uindex")
	public void setuindex(String uindex) {
		this.uindex = uindex;
	}
	public String getName() {
		return name;
	}
	@JsonProperty("NameInfo")
	public void setName(String name) {
		this.name = name;
	}
	
	public String getPinyinShort() {
		return pinyinShort;
	}
	
	/**
	 * Jackson skips this property on input, so pinyinShort is never filled from the payload and
	 * stays null unless calling code sets it.
	 */
	@JsonIgnore
	public void setPinyinShort(String pinyinShort) {
		this.pinyinShort = pinyinShort;
	}
	
	public String getPinyinName() {
		return pinyinName;
	}
	@JsonProperty("PinYinName")
	public void setPinyinName(String pinyinName) {
		this.pinyinName = pinyinName;
	}
	public String getTitleName() {
		return titleName;
	}
	@JsonProperty("PostName")
	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}
	public String getState() {
		return state;
	}
	/**
	 * The UserDel value is kept as the raw string; no meaning is given to it here.
	 */
	@JsonProperty("UserDel")
	public void setState(String state) {
		this.state = state;
	}
	public String getInDepartmentState() {
		return inDepartmentState;
	}
	@JsonProperty("InDepDel")
	public void setInDepartmentState(String inDepartmentState) {
		this.inDepartmentState = inDepartmentState;
	}
	public String getDepartmentId() {
		return departmentId;
	}
	@JsonProperty("UserDepID")
	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}
	
	/*
	 * <telinfos telinfo="..." teltype="1"  /><telinfos telinfo="..." teltype="2"  /><telinfos telinfo="..." teltype="3"  />
	 */
	public List<ContactPhone> getPhones() {
		return phones;
	}
	/**
	 * Each element of the telinfos array binds to one ContactPhone. If the key is absent, the list
	 * stays null, so code that iterates phones must check for null.
	 */
	@JsonProperty("telinfos")
	public void setPhones(List<ContactPhone> phones) {
		this.phones = phones;
	}
	
	
	
}

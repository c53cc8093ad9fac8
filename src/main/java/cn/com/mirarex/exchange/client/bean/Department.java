/*
 * Binds one department record from server data through Jackson setter annotations: ID, DepName,
 * FID as parentId, CompanyID, Del as state, Version and TopDepID. The department links to its
 * parent and its top department only by ID strings. Every bound field stays null when its key is
 * missing.
 */
package cn.com.mirarex.exchange.client.bean;

import org.codehaus.jackson.annotate.JsonProperty;

public class Department {
	private String id;
	private String name;
	private String parentId;
	private String companyId;
	private String state;
	private String version;
	private String topDepartmentId;
	/**
	 * No JSON key is mapped to this field. It starts at 0 and changes only through setUpdateCount.
	 */
	private int updateCount=0;
	public String getId() {
		return id;
	}
	
	@JsonProperty("ID")
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	
	@JsonProperty("DepName")
	public void setName(String name) {
		this.name = name;
	}
	public String getParentId() {
		return parentId;
	}
	@JsonProperty("FID")
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getCompanyId() {
		return companyId;
	}
	@JsonProperty("CompanyID")
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getState() {
		return state;
	}
	/**
	 * The Del flag is stored unparsed in state.
	 */
	@JsonProperty("Del")
	public void setState(String state) {
		this.state = state;
	}
	public String getVersion() {
		return version;
	}
	@JsonProperty("Version")
	public void setVersion(String version) {
		this.version = version;
	}
	public String getTopDepartmentId() {
		return topDepartmentId;
	}
	@JsonProperty("TopDepID")
	public void setTopDepartmentId(String topDepartmentId) {
		this.topDepartmentId = topDepartmentId;
	}
	public int getUpdateCount() {
		return updateCount;
	}
	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}
	
}

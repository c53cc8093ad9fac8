/*
 * Pairs a department ID with its version string, both bound from the JSON keys depid and version.
 * Explicit annotations tie the lowercase accessor names to those keys.
 */
package cn.com.mirarex.exchange.client.bean;

import org.codehaus.jackson.annotate.JsonProperty;

public class DeptVersion {
	//部门id
	private String depid;
	//部门版本
	private String version;

	public String getdepid() {
		return depid;
	}
	
	@JsonProperty("depid")
	public void setdepid(String depid) {
		this.depid = depid;
	}
	
	public String getversion() {
		return version;
	}
	
	@JsonProperty("version")
	public void setversion(String version) {
		this.version = version;
	}
}

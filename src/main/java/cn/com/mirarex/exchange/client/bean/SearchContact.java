/*
 * Extends Contact with a department path string used to show search hits.
 */
package cn.com.mirarex.exchange.client.bean;

/**
 * 搜索结果中的联系人，带部门路径
 */
public class SearchContact extends Contact {
	private String dept;

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}
}

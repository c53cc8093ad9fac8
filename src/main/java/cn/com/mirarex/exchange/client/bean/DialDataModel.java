/*
 * Public-field record for one dialable entry. Strings default to empty, dialPinyinStart to -1, and
 * dialPos and dialWeight to 0. Equality compares name and number.
 */
package cn.com.mirarex.exchange.client.bean;

public class DialDataModel {
	public String dialName = "";
	public String dialNumber = "";
	public String dialPinyin = "";
	public String dialDept = "";
	public String dialId = "";
	public int dialPinyinStart = -1;
	public int dialPos = 0;
	
	/**
	 * 0普通用户,100电话交换机号码，110线路,120虚拟组,130电话用户
	 */
	public int dialWeight = 0;

	public boolean equals(Object o) {
		boolean rs = false;
		if (!(o instanceof DialDataModel))
			rs = false;
		else {
			DialDataModel da = (DialDataModel) o;
			if ((dialName.equals(da.dialName))
					&& (dialNumber.equals(da.dialNumber)))
				rs = true;
		}
		return rs;
	}

	/**
	 * Only dialNumber feeds the hash, both as i and as j. This stays consistent with equals,
	 * because equal entries share a number. A number hash h gives (h + 322) * 23 + h.
	 */
	public int hashCode() {
		int i = dialNumber.hashCode() + 322;
		int j = dialNumber.hashCode();
		return i * 23 + j;
	}
}

/*
 * Holds one bulk-SMS recipient as name, number and pinyin strings, all starting empty rather than
 * null. Equality and hashing use only name and number, so two entries that differ only in pinyin
 * count as duplicates in hash-based collections.
 */
package cn.com.mirarex.exchange.client.bean;

/**
 * 群发短信   
 */
public class BulkSms {
	private String smsName = "";
	private String smsNumber = "";
	private String smsPinyin = "";
	public boolean equals(Object o) {
		boolean rs = false;
		if(!(o instanceof BulkSms)) {
			rs = false;
		} else {
			BulkSms ca = (BulkSms) o;
			String oName = ca.getSmsName();
			String oNumber = ca.getSmsNumber();
			String cName = this.getSmsName();
			String cNumber = this.getSmsNumber();
			// If a setter stored null as this object's name or number, this call throws instead of
			// returning false.
			if(cName.equals(oName) && cNumber.equals(oNumber)) {
				rs = true;
			}
		}
		return rs;
	}
	
	public String getSmsName() {
		return smsName;
	}
	
	public String getSmsNumber() {
		return smsNumber;
	}
	
	public String getSmsPinyin() {
		return smsPinyin;
	}
	
	public int hashCode() {
		// Example: empty name (hash 0) and number "1" (hash 49) give (0 + 391) * 17 + 49 = 6696.
		int i = this.getSmsName().hashCode() + 391;
		int j = this.getSmsNumber().hashCode();
		return i * 17 + j;
	}
	
	public void setSmsName(String smsName) {
		this.smsName = smsName;
	}
	
	public void setSmsNumber(String smsNumber) {
		this.smsNumber = smsNumber;
	}
	
	public void setSmsPinyin(String smsPinyin) {
		this.smsPinyin = smsPinyin;
	}
}

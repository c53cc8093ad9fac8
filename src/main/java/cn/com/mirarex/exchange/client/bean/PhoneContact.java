/*
 * Contact entry that Android components can pass to one another as a Parcelable. writeToParcel
 * writes the int id first, then eight strings, and CREATOR reads them back in the same order and
 * types. No equals is defined, so two instances are equal only if they are the same object.
 */
package cn.com.mirarex.exchange.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PhoneContact implements Parcelable {
	public static final Parcelable.Creator<PhoneContact> CREATOR = new Parcelable.Creator<PhoneContact>() {
		public PhoneContact createFromParcel(Parcel source) {
			PhoneContact pc = new PhoneContact();
			// id must be read with readInt before any string, matching the first writeInt.
			// Otherwise every following string is misread.
			pc.id = source.readInt();
			pc.contactId = source.readString();
			pc.contactName = source.readString();
			pc.pinyinShort = source.readString();
			pc.phoneNo = source.readString();
			pc.phoneAllNo = source.readString();
			pc.phoneSource = source.readString();
			pc.pinyinFull = source.readString();
			pc.contactServerId = source.readString();
			return pc;
		}

		public PhoneContact[] newArray(int size) {
			return new PhoneContact[size];
		}
	};
	public int id;
	public String contactId = "";
	public String contactName = "";
	public String pinyinShort = "";
	// 用于联系人列表显示，拨打电话
	public String phoneNo = "";
	public String phoneAllNo = "";
	// MobileSub 手机层联系人
	// HostClient 服务器的客户联系人--------联系人主界面使用
	// HostExchange 服务器的交换机联系人-------联系人主界面使用
	public String phoneSource = "";
	public String pinyinFull = "";
	/**
	 * MobileSub 设置hostmobile
	 */
	public String contactServerId = "";

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * flags is ignored. The write order must match the reads in CREATOR.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(id);
		parcel.writeString(contactId);
		parcel.writeString(contactName);
		parcel.writeString(pinyinShort);
		parcel.writeString(phoneNo);
		parcel.writeString(phoneAllNo);
		parcel.writeString(phoneSource);
		parcel.writeString(pinyinFull);
		parcel.writeString(contactServerId);
	};
}

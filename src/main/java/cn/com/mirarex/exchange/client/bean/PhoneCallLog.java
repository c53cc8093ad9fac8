/*
 * Call-log entry that Android components can pass to one another as a Parcelable. writeToParcel
 * writes ten strings, then callDate as a long, then duration and status as ints. CREATOR reads
 * them back in exactly that order and with the same types. When a field is added or moved, both
 * sides must change identically, or every later value lands in the wrong field.
 */
package cn.com.mirarex.exchange.client.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PhoneCallLog implements Parcelable {
	public static final Parcelable.Creator<PhoneCallLog> CREATOR = new Parcelable.Creator<PhoneCallLog>() {
		public PhoneCallLog createFromParcel(Parcel source) {
			PhoneCallLog pc = new PhoneCallLog();
			pc.id = source.readString();
			pc.name = source.readString();
			pc.pinyinShort = source.readString();
			pc.sex = source.readString();
			pc.position = source.readString();
			pc.phoneNumber = source.readString();
			pc.type = source.readString();
			pc.contactId = source.readString();
			pc.exchangeId = source.readString();
			pc.topDeptName = source.readString();
			// These reads use the primitive readers that match writeLong and writeInt. A type
			// mismatch would shift the parcel position for every later read.
			pc.callDate = source.readLong();
			pc.duration = source.readInt();
			pc.status = source.readInt();
			return pc;
		}

		// Returns an array of the requested size with every slot null.
		public PhoneCallLog[] newArray(int size) {
			return new PhoneCallLog[size];
		}
	};
	public String id = "";
	public String name = "";
	public String pinyinShort = "";
	public String sex = "";
	public String position = "";
	public String phoneNumber = "";
	/** 拨ipcall表示，内部拨，正常拨打 */
	public String type = "";
	public String contactId = "";
	public String exchangeId = "";
	public String topDeptName = "";
	/** 拨电话时间 */
	public long callDate;
	/** 秒为单位 */
	public int duration;
	/**
	 * <li>0为未接
	 * <li>1为接听</br>
	 */
	public int status;

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * flags is ignored. Fields go out in the order CREATOR reads them.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(id);
		parcel.writeString(name);
		parcel.writeString(pinyinShort);
		parcel.writeString(sex);
		parcel.writeString(position);
		parcel.writeString(phoneNumber);
		parcel.writeString(type);
		parcel.writeString(contactId);
		parcel.writeString(exchangeId);
		parcel.writeString(topDeptName);
		parcel.writeLong(callDate);
		parcel.writeInt(duration);
		parcel.writeInt(status);
	};
}

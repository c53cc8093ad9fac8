/*
 * Loads phone contacts that have a non-empty name and at least one number, builds PhoneContact
 * beans with pinyin spellings and phone lists, and can insert a new contact. loadPhoneContacts
 * queries the contacts table and turns each row into a bean through getContactFromCursor. That
 * method runs a second query per contact in setContactPhones, and the finished list is then
 * re-sorted in memory by full pinyin and then by name. insert writes a raw contact row first, then
 * attaches name and phone data rows to its id.
 */
package cn.com.mirarex.exchange.client.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import cn.com.mirarex.exchange.client.bean.Contact;
import cn.com.mirarex.exchange.client.bean.PhoneContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人帮助类
 * 
 */
public class ContactHelper {

	/**
	 * getContactFromCursor reads _ID and DISPLAY_NAME from these columns by name.
	 */
	private static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
			Contacts._ID, Contacts.DISPLAY_NAME, Contacts.STARRED,
			Contacts.TIMES_CONTACTED, Contacts.CONTACT_PRESENCE,
			Contacts.PHOTO_ID, Contacts.LOOKUP_KEY, Contacts.HAS_PHONE_NUMBER };

	private final Context context;

	public ContactHelper(Context context) {
		this.context = context;
	}

	/**
	 * 取得电话中的联系人
	 */
	public List<PhoneContact> loadPhoneContacts() {
		final List<PhoneContact> list = new ArrayList<PhoneContact>();
		// 选择语句
		String selection = "((" + Contacts.DISPLAY_NAME + " NOTNULL) AND ("
				+ Contacts.HAS_PHONE_NUMBER + "=1) AND ("
				+ Contacts.DISPLAY_NAME + " != '' ))";
		final ContentResolver resolver = context.getContentResolver();
		// The selection keeps rows whose display name is neither null nor empty and whose
		// HAS_PHONE_NUMBER is 1. The provider's localized name order is replaced by the in-memory
		// sort below.
		final Cursor eventsCursor = resolver.query(Contacts.CONTENT_URI,
				CONTACTS_SUMMARY_PROJECTION, selection, null,
				Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

		int nums = eventsCursor.getCount();
		if (nums > 0) {
			while (eventsCursor.moveToNext()) {
				final PhoneContact phoneContact = getContactFromCursor(eventsCursor);
				list.add(phoneContact);
			}
        }
		eventsCursor.close();
        
        // 先按全拼排序，全拼相同时按姓名排序
        Collections.sort(list, new Comparator<PhoneContact>() {
		// Contacts with different full pinyin are ordered by pinyin. Identical pinyin falls back
		// to the display name, so two names with the same spelling are ordered by their own
		// characters.
		public int compare(PhoneContact o1, PhoneContact o2) {
		        if(!o1.pinyinFull.equals(o2.pinyinFull)) {
		            return compare(o1.pinyinFull, o2.pinyinFull);
		        }else {
		            return compare(o1.contactName, o2.contactName);
		        }
		    }
		    // Compares character by character: the first differing pair decides the result by code
		    // difference, and otherwise the shorter string comes first. For example, "li" vs "lin"
		    // shares "li" and returns 2-3 = -1, while "wang" vs "li" returns 'w'-'l' = 11.
		    public int compare(String str1, String str2) {
		        int len1 = str1.length();
		        int len2 = str2.length();
		        int n = Math.min(len1, len2);
		        char v1[] = str1.toCharArray();
		        char v2[] = str2.toCharArray();
		        
		        int pos = 0;
		        while(n-- !=0){
		            char c1 = v1[pos];
		            char c2 = v2[pos];
		            if(c1 != c2 ) {
		                return c1 -c2;
		            }
		            pos++;
		        }
		        return len1 - len2;
		    }
		});
        
		return list;
	}

	/**
	 * 取得Cursor中的联系人
	 */
	private PhoneContact getContactFromCursor(final Cursor eventsCursor) {
		PhoneContact phoneContact = new PhoneContact();

		// 取得表中的ID
		int contactIdIndex = eventsCursor.getColumnIndex(Contacts._ID);
		String contactId = eventsCursor.getString(contactIdIndex);

		// 取得姓名
		int contactNameIndex = eventsCursor
				.getColumnIndex(Contacts.DISPLAY_NAME);
		String contactName = eventsCursor.getString(contactNameIndex);

		phoneContact.contactId = contactId;
		phoneContact.contactName = contactName;
		// Both spellings come from the display name, and pinyinFull is the key that
		// loadPhoneContacts sorts on.
		phoneContact.pinyinShort = PingyinUtil.convertToFirstSpell(contactName);
		phoneContact.pinyinFull = PingyinUtil.convertToSpell(contactName);
		// Each contact triggers its own phone query, so loading N contacts issues N+1 queries.
		setContactPhones(phoneContact);
		return phoneContact;
	}

	/**
	 * 取得联系人的电话信息
	 */
	private void setContactPhones(PhoneContact phoneContact) {
		// 取得电话信息
		ContentResolver resolver = context.getContentResolver();
		// Rows come primary first (IS_PRIMARY DESC), so a primary number is seen before the
		// others.
		Cursor phones = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
				+ " = ?", new String[] { phoneContact.contactId + "" }, Phone.IS_PRIMARY + " DESC");
		StringBuilder builder = new StringBuilder();
		while (phones.moveToNext()) {
			int phoneNumberIndex = phones.getColumnIndex(Phone.NUMBER);
			String number = phones.getString(phoneNumberIndex);
			int phoneTypeIndex = phones.getColumnIndex(Phone.TYPE);
			int phoneType = phones.getInt(phoneTypeIndex);
			int isPrimaryIndex = phones.getColumnIndex(Phone.IS_PRIMARY);
			int isPrimary = phones.getInt(isPrimaryIndex);
			// Only mobile, home and work numbers are kept. Other types contribute to neither
			// phoneNo nor phoneAllNo.
			if (phoneType == Phone.TYPE_MOBILE || phoneType == Phone.TYPE_HOME || phoneType == Phone.TYPE_WORK) {
				
				 // phoneNo takes the first kept number, and a primary number overwrites it.
				 // Because primaries come first, a primary found first is not replaced by a later
				 // non-primary.
				 if (TextUtils.isEmpty(phoneContact.phoneNo)
				 || (1 == isPrimary)) {
					 phoneContact.phoneNo = number;
				 }
				 
				if (builder.length() > 0) {
					builder.append(",");
				}
				
				// Entries are "type:number" joined by commas, for example a mobile then a home
				// number gives "2:555,1:666".
				builder.append(phoneType + ":" + number);
			}
		}
		// This is an empty string when no mobile, home or work number exists.
		phoneContact.phoneAllNo = builder.toString();
		phones.close();
	}

	/**
	 * Creates a new device contact holding the bean's name and first phone number. Inserting empty
	 * values into RawContacts returns the new row's URI, and parseId takes its trailing id, which
	 * links both Data rows to that raw contact.
	 */
	public void insert(Contact contact) {
		ContentValues values = new ContentValues();

		// 向联系人URI添加空值，来获取一个新插入的contact的id
		Uri uri = context.getContentResolver().insert(RawContacts.CONTENT_URI,
				values);
		long rawContactsId = ContentUris.parseId(uri);
		values.clear();

		values.put(Data.RAW_CONTACT_ID, rawContactsId);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, contact.getName());
		context.getContentResolver().insert(Data.CONTENT_URI, values);

		values.clear();

		values.put(Data.RAW_CONTACT_ID, rawContactsId);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		// Only the first phone is stored, and get(0) requires the contact to have at least one
		// phone entry.
		values.put(Phone.NUMBER, contact.getPhones().get(0).getPhoneNumber());
		context.getContentResolver().insert(Data.CONTENT_URI, values);
	}

}

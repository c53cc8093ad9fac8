/*
 * Stand-in for the phone's own contacts and call log (a device's data, not had here): a content
 * provider over an in-memory database filled from stubs/phone.json. It answers the ContactsContract
 * (contacts, phones, raw-contact and data inserts) and CallLog.Calls URIs that ContactHelper,
 * CallLogHelper and SyncService use, and reports each change to their observers. The start and the
 * tests register it with Robolectric.
 */
package cn.com.mirarex.exchange.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

public class PhoneDataProvider extends ContentProvider {

	private SQLiteDatabase db;

	/** Registers one provider for the contacts and the call-log authorities. */
	public static PhoneDataProvider register() {
		PhoneDataProvider provider = Robolectric.setupContentProvider(PhoneDataProvider.class, ContactsContract.AUTHORITY);
		ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, provider);
		return provider;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table contacts (_id integer primary key, display_name text, starred integer default 0,"
				+ " times_contacted integer default 0, contact_presence integer, photo_id integer, lookup text,"
				+ " has_phone_number integer default 0)");
		db.execSQL("create table data (_id integer primary key, raw_contact_id integer, contact_id integer,"
				+ " mimetype text, data1 text, data2 integer, is_primary integer default 0)");
		db.execSQL("create view phones as select * from data where mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
		db.execSQL("create table calls (_id integer primary key, number text, name text, type integer,"
				+ " date integer, duration integer)");
		try {
			JsonNode phone = new ObjectMapper().readTree(new File("stubs/phone.json"));
			for (JsonNode contact : phone.get("contacts")) {
				ContentValues values = new ContentValues();
				values.put(ContactsContract.Contacts.DISPLAY_NAME, contact.get("name").getTextValue());
				values.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, contact.get("phones").size() > 0 ? 1 : 0);
				long id = db.insert("contacts", null, values);
				for (JsonNode number : contact.get("phones")) {
					values.clear();
					values.put(Phone.RAW_CONTACT_ID, id);
					values.put(Phone.CONTACT_ID, id);
					values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
					values.put(Phone.NUMBER, number.get("number").getTextValue());
					values.put(Phone.TYPE, number.get("type").getIntValue());
					values.put(Phone.IS_PRIMARY, number.path("primary").getIntValue());
					db.insert("data", null, values);
				}
			}
			for (JsonNode call : phone.get("calls")) {
				ContentValues values = new ContentValues();
				values.put(CallLog.Calls.NUMBER, call.get("number").getTextValue());
				values.put(CallLog.Calls.TYPE, call.get("type").getIntValue());
				values.put(CallLog.Calls.DATE, call.get("date").getLongValue());
				values.put(CallLog.Calls.DURATION, call.get("duration").getIntValue());
				db.insert("calls", null, values);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	private static String table(Uri uri) {
		if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
			return "calls";
		}
		String path = uri.getPath();
		if (path.startsWith("/data/phones")) {
			return "phones";
		}
		if (path.startsWith("/data")) {
			return "data";
		}
		return path.startsWith("/raw_contacts") ? "raw_contacts" : "contacts";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The URI only picks the table, so an id appended to it filters nothing here; Android's
		// contacts and call-log providers return just that row.
		Cursor cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/** A raw contact is a new contact; a data row names it or gives it a number; a call is logged. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		Uri changed = uri;
		long id;
		if ("raw_contacts".equals(table)) {
			// The raw contact becomes a contacts row straight away, and its id is used as the
			// contact id of later data rows; Android's contacts provider joins raw contacts into
			// contacts on its own.
			id = db.insert("contacts", ContactsContract.Contacts.DISPLAY_NAME, values);
			changed = ContactsContract.Contacts.CONTENT_URI;
		} else if ("data".equals(table)) {
			long contactId = values.getAsLong(RawContacts.Data.RAW_CONTACT_ID);
			ContentValues row = new ContentValues(values);
			row.put(Phone.CONTACT_ID, contactId);
			id = db.insert("data", null, row);
			ContentValues contact = new ContentValues();
			if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Phone.MIMETYPE))) {
				contact.put(ContactsContract.Contacts.DISPLAY_NAME, values.getAsString(StructuredName.DISPLAY_NAME));
			} else {
				contact.put(ContactsContract.Contacts.HAS_PHONE_NUMBER, 1);
			}
			db.update("contacts", contact, "_id = ?", new String[] { String.valueOf(contactId) });
			changed = ContactsContract.Contacts.CONTENT_URI;
		} else {
			id = db.insert(table, null, values);
		}
		getContext().getContentResolver().notifyChange(changed, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates change nothing and report 0 rows, unlike Android's providers, which apply them.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes likewise remove nothing and report 0 rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// Android's providers give each URI's MIME type; this stub gives null for all.
		return null;
	}
}

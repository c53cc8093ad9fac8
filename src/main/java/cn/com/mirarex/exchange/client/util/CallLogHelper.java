/*
 * Reads the device call log through the content resolver and turns each row into a PhoneCallLog
 * bean. loadPhoneCallLogs runs one query sorted newest first, then passes each cursor row to
 * getCallLogFromCursor, which copies id, number, type, date and duration into a new bean.
 */
package cn.com.mirarex.exchange.client.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import cn.com.mirarex.exchange.client.bean.PhoneCallLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地通话记录的帮助类
 * 
 */
public class CallLogHelper {

	/**
	 * getCallLogFromCursor looks up column indexes by these names, so any column it reads must
	 * stay in this projection or getColumnIndex returns -1.
	 */
	private static final String[] CALL_LOG_SUMMARY_PROJECTION = new String[] {
			CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
			CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION };

	private final Context context;

	public CallLogHelper(Context context) {
		this.context = context;
	}

	/**
	 * 按时间倒序取得通话记录
	 */
	public List<PhoneCallLog> loadPhoneCallLogs() {
		final List<PhoneCallLog> list = new ArrayList<PhoneCallLog>();
		final ContentResolver resolver = context.getContentResolver();
		// Sorting on "date DESC" puts the most recent call first in the returned list.
		final Cursor callLogCursor = resolver.query(CallLog.Calls.CONTENT_URI,
				CALL_LOG_SUMMARY_PROJECTION, null, null, "date DESC");

		int nums = callLogCursor.getCount();
		if (nums > 0) {
			while (callLogCursor.moveToNext()) {
				final PhoneCallLog callLog = getCallLogFromCursor(callLogCursor);
				list.add(callLog);
			}
		}
		// The cursor can be closed here because each bean holds copied values rather than a
		// reference to the row.
		callLogCursor.close();
		return list;
	}

	/**
	 * Reads whatever row the cursor is on, so the caller must have positioned it with moveToNext
	 * first.
	 */
	private PhoneCallLog getCallLogFromCursor(final Cursor cursor) {

		PhoneCallLog callLog = new PhoneCallLog();

		// id in system database
		int idIndex = cursor.getColumnIndex(CallLog.Calls._ID);
		String id = cursor.getString(idIndex);
		callLog.id = id;

		// phone number for this call log
		int phoneNoIndex = cursor.getColumnIndex(CallLog.Calls.NUMBER);
		String phoneNo = cursor.getString(phoneNoIndex);
		callLog.phoneNumber = phoneNo;

		// call type for this call log
		int typeIndex = cursor.getColumnIndex(CallLog.Calls.TYPE);
		// The type is read as a string, so a numeric call type such as 1 arrives as "1".
		String typeStr = cursor.getString(typeIndex);
		callLog.type = typeStr;

		// call date for this call log
		int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
		// The call log stores the date as epoch milliseconds, which is what
		// StringUtil.formatCallDateFix expects.
		long callTime = cursor.getLong(dateIndex);
		callLog.callDate = callTime;

		// call duration for this call log
		int durationIndex = cursor.getColumnIndex(CallLog.Calls.DURATION);
		// Duration is in seconds, the unit StringUtil.formatCallDuration expects.
		int duration = cursor.getInt(durationIndex);
		callLog.duration = duration;

		return callLog;
	}

}

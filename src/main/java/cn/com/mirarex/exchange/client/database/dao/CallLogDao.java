/*
 * Keeps a local copy of phone call records in t_call_logs through a shared DbHelper.
 * getCallLogList reads every row newest first and maps each row with getCallLogFromCursor. save
 * turns a batch of PhoneCallLog objects into one insert each and passes them together to the
 * helper's transaction call, and truncate deletes all rows. Text fields are quoted and escaped,
 * while type and the three numeric fields are written bare.
 */
package cn.com.mirarex.exchange.client.database.dao;

import android.database.Cursor;

import cn.com.mirarex.exchange.client.bean.PhoneCallLog;
import cn.com.mirarex.exchange.client.database.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class CallLogDao {
	private DbHelper mDbHelper;

	public CallLogDao(DbHelper dbHelper) {
		this.mDbHelper = dbHelper;
	}

	/**
	 * 获取所有通话记录
	 * @return 通话记录列表
	 */
	public List<PhoneCallLog> getCallLogList() {
		List<PhoneCallLog> list = new ArrayList<PhoneCallLog>();
		Cursor cursor = null;
		try {
			// Sorting by call_date descending puts the most recent call first in the returned
			// list.
			cursor = mDbHelper.query("t_call_logs",
					"id,name,pinyin_short,sex,position,phone_number,type,contact_id,exchange_id,top_dept_name,call_date,duration ,status",
					null, "call_date desc");
			if (cursor.getCount() > 0) {
				cursor.move(-1);
				while (cursor.moveToNext()) {
					PhoneCallLog callLog = getCallLogFromCursor(cursor);
					list.add(callLog);
				}
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so a failed read returns an empty or partial list
			// instead of throwing.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * 从数据库游标封装通话记录信息
	 * @param cursor 数据库游标
	 * @return 通话记录信息
	 */
	private PhoneCallLog getCallLogFromCursor(Cursor cursor) {
		// call_date is read as a long and duration and status as ints. All other columns, type
		// included, come back as text.
		PhoneCallLog callLog = new PhoneCallLog();
		int index = cursor.getColumnIndex("id");
		callLog.id = cursor.getString(index);
		
		index = cursor.getColumnIndex("name");
		callLog.name = cursor.getString(index);
		
		index = cursor.getColumnIndex("pinyin_short");
		callLog.pinyinShort = cursor.getString(index);
		
		index = cursor.getColumnIndex("sex");
		callLog.sex = cursor.getString(index);
		
		index = cursor.getColumnIndex("position");
		callLog.position = cursor.getString(index);
		
		index = cursor.getColumnIndex("phone_number");
		callLog.phoneNumber = cursor.getString(index);
		
		index = cursor.getColumnIndex("type");
		callLog.type = cursor.getString(index);
		
		index = cursor.getColumnIndex("contact_id");
		callLog.contactId = cursor.getString(index);
		
		index = cursor.getColumnIndex("exchange_id");
		callLog.exchangeId = cursor.getString(index);
		
		index = cursor.getColumnIndex("top_dept_name");
		callLog.topDeptName = cursor.getString(index);
		
		index = cursor.getColumnIndex("call_date");
		callLog.callDate = cursor.getLong(index);
		
		index = cursor.getColumnIndex("duration");
		callLog.duration = cursor.getInt(index);
		
		index = cursor.getColumnIndex("status");
		callLog.status = cursor.getInt(index);
		return callLog;
	}
	
	/**
	 * 将通话记录信息入库
	 * @param list 通话记录信息列表
	 */
	public void save(List<PhoneCallLog> list) {
		// A null or empty list returns at once, so no empty batch is sent to the helper.
		if (list == null || list.isEmpty()) {
			return;
		}

		List<String> sqlList = new ArrayList<String>();
		for (PhoneCallLog callLog : list) {
			sqlList.add(buildInsert(callLog));
		}
		// All inserts go in a single execSQLTransaction call, in list order.
		mDbHelper.execSQLTransaction(sqlList);
	}
	
	/**
	 * 构造存入数据库的SQL命令
	 * @param callLog 通话记录信息
	 * @return SQL命令
	 */
	private String buildInsert(PhoneCallLog callLog) {
		StringBuilder sql = new StringBuilder();
		sql.append("insert into t_call_logs (");
		sql.append("id,name,pinyin_short,sex,position,phone_number,type,contact_id,exchange_id,top_dept_name,call_date,duration ,status");
		sql.append(") values (");
		sql.append("'").append(escape(callLog.id)).append("',");
		sql.append("'").append(escape(callLog.name)).append("',");
		sql.append("'").append(escape(callLog.pinyinShort)).append("',");
		sql.append("'").append(escape(callLog.sex)).append("',");
		sql.append("'").append(escape(callLog.position)).append("',");
		sql.append("'").append(escape(callLog.phoneNumber)).append("',");
		// type is appended without quotes or escaping. A type of "2" writes 2, and a null type
		// writes the word null, which SQL reads as NULL.
		sql.append(callLog.type).append(",");
		sql.append("'").append(escape(callLog.contactId)).append("',");
		sql.append("'").append(escape(callLog.exchangeId)).append("',");
		sql.append("'").append(escape(callLog.topDeptName)).append("',");
		// Numeric fields are written as plain numbers. For example, a duration of 65 writes 65.
		sql.append(callLog.callDate).append(",");
		sql.append(callLog.duration).append(",");
		sql.append(callLog.status).append(")");
		
		return sql.toString();
	}

	/**
	 * 转义SQL字符串中的单引号，null 存为空串
	 * @param value 原始值
	 * @return 转义后的字符串
	 */
	private static String escape(Object value) {
		return value == null ? "" : String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * 清空本地通话记录数据
	 */
	public void truncate() {
		mDbHelper.execSQL("delete from t_call_logs");
	}

}

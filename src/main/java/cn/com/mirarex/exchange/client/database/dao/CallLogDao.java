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
			cursor = mDbHelper.query("t_call_logs",
					"id,name,pinyin_short,sex,position,phone_number,type,contact_id,exchange_id,top_dept_name,call_date,duration ,status",
					null, "call_date desc");
			if (cursor.getCount() > 0) {
				cursor.move(-1);
				while (cursor.moveToNext()) {
					PhoneCallLog contact = getContactFromCursor(cursor);
					list.add(contact);
				}
			}
		} catch (Exception e) {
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
	private PhoneCallLog getContactFromCursor(Cursor cursor) {
		PhoneCallLog contact = new PhoneCallLog();
		int index = cursor.getColumnIndex("id");
		contact.id = cursor.getString(index);
		
		index = cursor.getColumnIndex("name");
		contact.name = cursor.getString(index);
		
		index = cursor.getColumnIndex("pinyin_short");
		contact.pinyinShort = cursor.getString(index);
		
		index = cursor.getColumnIndex("sex");
		contact.sex = cursor.getString(index);
		
		index = cursor.getColumnIndex("position");
		contact.position = cursor.getString(index);
		
		index = cursor.getColumnIndex("phone_number");
		contact.phoneNumber = cursor.getString(index);
		
		index = cursor.getColumnIndex("type");
		contact.type = cursor.getString(index);
		
		index = cursor.getColumnIndex("contact_id");
		contact.contactId = cursor.getString(index);
		
		index = cursor.getColumnIndex("exchange_id");
		contact.exchangeId = cursor.getString(index);
		
		index = cursor.getColumnIndex("top_dept_name");
		contact.topDeptName = cursor.getString(index);
		
		index = cursor.getColumnIndex("call_date");
		contact.callDate = cursor.getLong(index);
		
		index = cursor.getColumnIndex("duration");
		contact.duration = cursor.getInt(index);
		
		index = cursor.getColumnIndex("status");
		contact.status = cursor.getInt(index);
		return contact;
	}
	
	/**
	 * 将通话记录信息入库
	 * @param list 通话记录信息列表
	 */
	public void save(List<PhoneCallLog> list) {
		// A null or empty list returns before any transaction is opened.
		if (list == null || list.isEmpty()) {
			return;
		}

		List<String> sqlList = new ArrayList<String>();
		for (PhoneCallLog contact : list) {
			sqlList.add(buildInsert(contact));
		}
		// All inserts of the batch run in one transaction, so a failure in any row leaves none of
		// the batch stored.
		mDbHelper.execSQLTransaction(sqlList);
	}
	
	/**
	 * 构造存入数据库的SQL命令
	 * @param contact 通话记录信息
	 * @return SQL命令
	 */
	private String buildInsert(PhoneCallLog contact) {
		StringBuilder sql = new StringBuilder();
		sql.append("insert into t_call_logs (");
		sql.append("id,name,pinyin_short,sex,position,phone_number,type,contact_id,exchange_id,top_dept_name,call_date,duration ,status");
		sql.append(") values (");
		// Value order must match the column list above, so both lists must change together.
		sql.append("'").append(escape(contact.id)).append("',");
		sql.append("'").append(escape(contact.name)).append("',");
		sql.append("'").append(escape(contact.pinyinShort)).append("',");
		sql.append("'").append(escape(contact.sex)).append("',");
		sql.append("'").append(escape(contact.position)).append("',");
		sql.append("'").append(escape(contact.phoneNumber)).append("',");
		// type, callDate, duration and status are appended unquoted as numeric literals, while
		// every other field is quoted and escaped.
		sql.append(contact.type).append(",");
		sql.append("'").append(escape(contact.contactId)).append("',");
		sql.append("'").append(escape(contact.exchangeId)).append("',");
		sql.append("'").append(escape(contact.topDeptName)).append("',");
		sql.append(contact.callDate).append(",");
		sql.append(contact.duration).append(",");
		sql.append(contact.status).append(")");
		
		return sql.toString();
	}

	/**
	 * 转义SQL字符串中的单引号，null 存为空串
	 * @param value 原始值
	 * @return 转义后的字符串
	 */
	private static String escape(Object value) {
		// Doubling single quotes keeps a value inside its literal, for example O'Neil becomes
		// O''Neil.
		return value == null ? "" : String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * 清空本地通话记录数据
	 */
	public void truncate() {
		// Deletes every stored call log row.
		mDbHelper.execSQL("delete from t_call_logs");
	}

}

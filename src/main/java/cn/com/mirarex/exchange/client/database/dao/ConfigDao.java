/*
 * Reads and updates key/value settings in the T_Config table. getValue looks up a value by key,
 * setValue updates an existing row, and isFirstInstall builds on getValue.
 */
package cn.com.mirarex.exchange.client.database.dao;

import android.database.Cursor;

import cn.com.mirarex.exchange.client.database.DbHelper;

public class ConfigDao {
	public final static String SYNC_SERVICE_STARTED_KEY = "SYNC_SERVICE_STARTED";
	private final static String FIRST_INSTALL_KEY = "FIRST_INSTALL";
	private DbHelper mDbHelper;

	public ConfigDao(DbHelper dbHelper) {
		this.mDbHelper = dbHelper;
	}

	/**
	 * 判断客户端是否第一次安装启动
	 * @return boolean 是否为首次安装启动
	 */
	public boolean isFirstInstall() {
		String value = getValue(FIRST_INSTALL_KEY);
		// A missing row, or a value of true in any letter case, counts as first install. Any other
		// text, even empty, means false.
		return value == null || "true".equalsIgnoreCase(value);
	}

	/**
	 * 根据关键字获取配置值
	 * @param key 配置关键字
	 * @return 配置值
	 */
	public String getValue(String key) {
		Cursor cursor = null;
		try {
			cursor = mDbHelper.query("T_Config", "config_value", "config_Key='" + escape(key) + "'");
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex("config_value");
				return cursor.getString(index);
			}
		} catch (Exception e) {
			if(cursor != null){
				cursor.close();
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// null means either no matching row or a swallowed error.
		return null;
	}

	/**
	 * 设定关键字key对应的值
	 * @param key 关键字
	 * @param value 值
	 */
	public void setValue(String key, String value) {	
		// Only updates existing rows, so a key with no row is not stored. A null value is written
		// as the text null because escape here has no null check. For the first-install key, that
		// makes isFirstInstall return false.
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append("T_Config");
		sql.append(" set ").append("config_Value").append("=");
		sql.append("'").append(escape(value)).append("'");
		sql.append(" where ").append("config_Key").append("=");
		sql.append("'").append(escape(key)).append("'");

		mDbHelper.execSQL(sql.toString());
	}

	/**
	 * 转义SQL字符串中的单引号
	 * @param value 原始值
	 * @return 转义后的字符串
	 */
	private static String escape(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
}

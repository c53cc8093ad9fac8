/*
 * Stores and reads local accounts in the t_accounts table through the DbHelper passed to the
 * constructor. getAccountList queries every row ordered by id and turns each row into an Account
 * with getAccountFromCursor. save builds one insert with buildInsert and hands it to the helper's
 * transaction call, and truncate deletes all rows. The column list appears in both the query and
 * the insert, and it must match the names read from the cursor.
 */
package cn.com.mirarex.exchange.client.database.dao;

import android.database.Cursor;

import cn.com.mirarex.exchange.client.bean.Account;
import cn.com.mirarex.exchange.client.database.DbHelper;
import cn.com.mirarex.exchange.client.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountDao {
	private DbHelper mDbHelper;

	public AccountDao(DbHelper dbHelper) {
		this.mDbHelper = dbHelper;
	}

	/**
	 * 获取所有账户
	 * @return 账户列表
	 */
	public List<Account> getAccountList() {
		List<Account> list = new ArrayList<Account>();
		Cursor cursor = null;
		try {
			cursor = mDbHelper.query("t_accounts",
					"id,phone_number,login_password,account_name,title_name,company_id,company_name,company_code,is_default",
					null, "id");
			if (cursor.getCount() > 0) {
				// A fresh cursor sits before the first row, and moving back keeps it there, so the
				// first moveToNext reads row 0.
				cursor.move(-1);
				while (cursor.moveToNext()) {
					Account account = getAccountFromCursor(cursor);
					list.add(account);
				}
			}
		} catch (Exception e) {
			// Any failure, including a null cursor from query, is only printed, so the caller
			// still gets a list that may be empty or partly filled.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * 封装账号信息
	 * @param cursor 数据库游标
	 * @return 账户信息
	 */
	private Account getAccountFromCursor(Cursor cursor) {
		// Columns are found by name, so their order in the query string does not matter, but each
		// name read here must be in that list. Every field, is_default included, is read as text.
		Account account = new Account();
		int index = cursor.getColumnIndex("id");
		account.setId(cursor.getString(index));
		
		index = cursor.getColumnIndex("phone_number");
		account.setPhoneNumber(cursor.getString(index));
		
		index = cursor.getColumnIndex("login_password");
		account.setLoginPassword(cursor.getString(index));
		
		index = cursor.getColumnIndex("account_name");
		account.setName(cursor.getString(index));
		
		index = cursor.getColumnIndex("title_name");
		account.setTitleName(cursor.getString(index));
		
		index = cursor.getColumnIndex("company_id");
		account.setCompanyId(cursor.getString(index));
		
		index = cursor.getColumnIndex("company_name");
		account.setCompanyName(cursor.getString(index));
		
		index = cursor.getColumnIndex("company_code");
		account.setCompanyCode(cursor.getString(index));
		
		index = cursor.getColumnIndex("is_default");
		account.setIsDefault(cursor.getString(index));
		return account;
	}
	
	/**
	 * 存入账户到本地数据库
	 * @param account 账户
	 */
	public void save(Account account) {
		List<String> sqlList = new ArrayList<String>();
		// Nothing checks whether the id already exists, so the table definition decides what a
		// repeated id does.
		sqlList.add(buildInsert(account));
		mDbHelper.execSQLTransaction(sqlList);
	}
	
	/**
	 * 构造存入本地数据库的SQL命令
	 * @param account 账户
	 * @return SQL命令
	 */
	private String buildInsert(Account account) {
		StringBuilder sql = new StringBuilder();
		sql.append("insert into t_accounts (");
		sql.append("id,phone_number,login_password,account_name,title_name,company_id,company_name,company_code,is_default");
		sql.append(") values (");
		// Values are appended in the same order as the column list above; both lists must change
		// together. Every value, is_default included, is written as a quoted text literal; the
		// login code is stored as its SHA-1 digest, never as typed.
		sql.append("'").append(escape(account.getId())).append("',");
		sql.append("'").append(escape(account.getPhoneNumber())).append("',");
		sql.append("'").append(escape(HttpUtil.getsha1(account.getLoginPassword()))).append("',");
		sql.append("'").append(escape(account.getName())).append("',");
		sql.append("'").append(escape(account.getTitleName())).append("',");
		sql.append("'").append(escape(account.getCompanyId())).append("',");
		sql.append("'").append(escape(account.getCompanyName())).append("',");
		sql.append("'").append(escape(account.getCompanyCode())).append("',");
		sql.append("'").append(escape(account.getIsDefault())).append("')");
		
		return sql.toString();
	}

	/**
	 * 转义SQL字符串中的单引号，null 存为空串
	 * @param value 原始值
	 * @return 转义后的字符串
	 */
	private static String escape(Object value) {
		// For example, O'Neil becomes O''Neil inside the quotes. A null field becomes '' and so
		// reads back as an empty string, not null.
		return value == null ? "" : String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * 清空本地账户数据
	 */
	public void truncate() {
		// Runs directly rather than through the transaction call, and removes every row.
		mDbHelper.execSQL("delete from t_accounts");
	}

}

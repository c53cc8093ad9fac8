/*
 * Wraps SQLiteOpenHelper to create the app's local tables and to run SQL and queries through one
 * database handle. onCreate defines contacts, call logs, config, accounts, departments, phones and
 * collection tables and seeds two config rows, and onUpgrade simply runs onCreate again. open()
 * must be called before any other method that uses mDb, because mDb stays null until then. close()
 * closes that handle and clears it, after which isOpen returns false.
 */
package cn.com.mirarex.exchange.client.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class DbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "ex.db";

	/**
	 * Passed to the superclass, so raising it makes the next open call onUpgrade.
	 */
	private static int DATABASE_VERSION = 2;

	/**
	 * Set only by open() and cleared by close().
	 */
	private SQLiteDatabase mDb = null;

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 本地通讯录
		db
				.execSQL("create table if not exists t_pim_contacts (id integer primary key autoincrement,"
						+ "contact_id varchar[50] default '' not null,"
						+ "contact_name text default '',"
						+ "pinyin_short text default '',"
						+ "phone_no varchar[20]  default '',"
						+ "phone_all_no varchar[240] default '',"
						+ "phone_source varchar[10] default '',"
						+ "pinyin_full text default '',"
						+ "contact_server_id varchar[50]  not null default '')");

		// 通话记录
		db
				.execSQL("create table if not exists t_call_logs (_id integer primary key autoincrement,"
						+ "id varchar[50] default '' not null,"
						+ "name varchar[100] default '' not null,"
						+ "pinyin_short varchar[100] default '' not null,"
						+ "sex boolean default false not null,"
						+ "position varchar[100] default '' not null,"
						+ "phone_number varchar[50]  default '' not null,"
						+ "type integer default 0 not null,"
						+ "contact_id varchar[50]  default '' not null,"
						+ "exchange_id  varchar[50]  default '' not null,"
						+ "top_dept_name varchar[100] default '' not null,"
						+ "call_date integer default 0 not null,"
						+ "duration integer default 0 not null,"
						+ "status  integer default 0 not null)");

		// 系统配置表
		db
				.execSQL("create table if not exists t_config (_id integer primary key autoincrement,"
						+ "config_key varchar[50]  not null,"
						+ "config_value varchar[100] default '' not null)");
		// Seed values for the config table, which stores each value as text.
		db
				.execSQL("insert into t_config(config_key,config_value) values ('FIRST_INSTALL','true')");
		db
				.execSQL("insert into t_config(config_key,config_value) values ('SYNC_SERVICE_STARTED','false')");

		// 用户信息
		db.execSQL("create table if not exists t_accounts ("
				+ "_id integer primary key autoincrement,"
				+ "id integer default 0 not null,"
				+ "phone_number  varchar[50] default '' not null,"
				+ "login_password  varchar[50] default '' not null,"
				+ "account_name varchar[50] default '' not null,"
				+ "title_name varchar[50] default '' not null,"
				+ "company_id varchar[50] default '' not null,"
				+ "company_name varchar[50] default '' not null,"
				+ "company_code varchar[50] default '' not null,"
				+ "is_default varchar[50] default '0' not null)");

		db.execSQL("create table if not exists t_departments ("
						+ "_id integer primary key autoincrement,"
						+ "id integer default 0 not null,"
						+ "department_name varchar[50] default '' not null,"
						+ "parent_id varchar[50] default '' not null,"
						+ "company_id varchar[50] default '' not null,"
						+ "version varchar[50] default '0' not null, "
						+ "top_department_id varchar[50])");
		db
				.execSQL("create table if not exists t_department_contact_mapping ("
						+ "_id integer primary key autoincrement,"
						+ "department_id varchar[50] default '' not null,"
						+ "contact_id varchar[50] default '' not null)");
		db
				.execSQL("create table if not exists t_contacts ("
						+ "_id integer primary key autoincrement,"
						+ "id integer default 0 not null,"
						+ "contact_name varchar[50] default '' not null,"
						+ "pinyin_short varchar[50] default '' not null,"
						+ "title_name varchar[50] default '' not null,"
						+ "uindex integer default 0)");
		db
				.execSQL("create table if not exists t_contact_phones ("
						+ "_id integer primary key autoincrement,"
						+ "id integer default 0 not null,"
						+ "contact_id varchar[50] default '' not null,"
						+ "phone_type varchar[50] default '' not null,"
						+ "phone_number varchar[50] default '' not null,"
						+ "version varchar[50] default '0' not null)");
		// Unique indexes on id, so inserting a second row with an existing id into t_contacts,
		// t_departments or t_contact_phones fails with a constraint error.
		db.execSQL("create unique index if not exists idx_t_contacts_1 on t_contacts ('id' asc)");
		db.execSQL("create unique index if not exists idx_t_departments_1 on t_departments ('id' asc)");
		db.execSQL("create unique index if not exists idx_t_contact_phones_1 on t_contact_phones ('id' asc)");
		//收藏
		db.execSQL("create table if not exists t_collection(id integer primary key autoincrement,"
				+ "collection_id varchar[50] default '' not null,"
				+ "position varchar[50] default '' not null)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every statement uses "if not exists", so tables that already exist keep their columns
		// and rows, and only missing tables are created.
		onCreate(db);
	}

	@Override
	public void close() {
		// Does nothing when open() was never called or the handle is already closed.
		if (this.isOpen()) {
			mDb.close();
			mDb = null;
		}
	}
	
	/**
	 * 执行sql
	 */
	public void execSQL(String sql){
		mDb.execSQL(sql);
	}
	
	/**
	 * 在一个事务中执行多个sql
	 * @return true 执行成功，false 执行失败
	 */
	public boolean execSQLTransaction(List<String> sqlList){
		// An exception from any statement skips setTransactionSuccessful, so endTransaction rolls
		// back every statement in the list and the method returns false. An empty list commits
		// nothing and returns true.
		mDb.beginTransaction();
		try {
			for(String sql : sqlList){
				mDb.execSQL(sql);
			}
			mDb.setTransactionSuccessful();
			return true;
		} catch(Exception e){
			e.printStackTrace();
		} finally{
			mDb.endTransaction();
		}
		return false;
	}

	public boolean isDbLockedByCurrentThread() {
		return mDb.isDbLockedByCurrentThread();
	}

	public boolean isDbLockedByOtherThreads() {
		return mDb.isDbLockedByOtherThreads();
	}

	public boolean isOpen() {
		// A null handle counts as closed, so this is the one check that is safe to call before
		// open().
		return mDb == null ? false : mDb.isOpen();
	}

	public boolean isReadOnly() {
		return mDb.isReadOnly();
	}

	public void open() {
		try {
			mDb = this.getWritableDatabase();
		} catch (Exception e) {
			// Used only when a writable handle cannot be obtained, so later writes through mDb may
			// fail.
			mDb = this.getReadableDatabase();
		}
	}

	public Cursor query(String tableName, String fields, String filter) {
		String[] args = null;
		// Both null and "*" leave the columns null, which selects every column. Otherwise a list
		// such as "name,phone_number" is split on commas into two column names.
		if (fields != null && !"*".equals(fields)) {
			args = fields.split(",");
		}
		// The filter is a complete WHERE clause with no bind arguments, so any values must already
		// be in the string.
		return mDb.query(tableName, args, filter, null, null, null, null);
	}

	public Cursor query(String tableName, String fields, String filter,
			String sort) {
		String[] args = null;
		if (fields != null && !"*".equals(fields)) {
			args = fields.split(",");
		}
		return mDb.query(tableName, args, filter, null, null, null, sort);
	}

	public Cursor query(String tableName, String fields, String filter,
			String groupby, String having, String sort, String limit) {
		String[] args = null;
		if (fields != null && !"*".equals(fields)) {
			args = fields.split(",");
		}
		// The limit is passed as text, for example "20", or "10,20" to skip 10 rows and return 20.
		return mDb.query(tableName, args, filter, null, groupby, having, sort,
				limit);
	}

	public Cursor rawQuery(String sql) {
		// The SQL runs as given, with no bind arguments.
		return mDb.rawQuery(sql, null);
	}

	public void setLockingEnabled(boolean lockingEnabled) {
		mDb.setLockingEnabled(lockingEnabled);
	}
}

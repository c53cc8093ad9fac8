/*
 * Reads and writes a local contact store made of the tables t_contacts, t_contact_phones,
 * t_department_contact_mapping and t_collection, all through the one DbHelper given to the
 * constructor. Each read method builds a where clause by string concatenation with values passed
 * through sqlEscape, walks the returned Cursor, maps each row into a bean and closes the cursor in
 * finally. On any exception a read method prints it and returns what it had gathered so far.
 * Mapping a row to Contact or SearchContact runs a second query for that contact's phones. save
 * turns a list of changed contacts into one batch of statements for a single transaction call,
 * while truncate and the collection writers run their statements one by one.
 */
package cn.com.mirarex.exchange.client.database.dao;

import android.database.Cursor;

import cn.com.mirarex.exchange.client.bean.Collection;
import cn.com.mirarex.exchange.client.bean.Contact;
import cn.com.mirarex.exchange.client.bean.ContactPhone;
import cn.com.mirarex.exchange.client.bean.DialDataModel;
import cn.com.mirarex.exchange.client.bean.SearchContact;
import cn.com.mirarex.exchange.client.database.DbHelper;
import cn.com.mirarex.exchange.client.util.PingyinUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactDao {

	/**
	 * The only state the DAO holds; the constructor sets it once, and every query and statement
	 * goes through it.
	 */
	private DbHelper mDbHelper;

	public ContactDao(DbHelper dbHelper) {
		this.mDbHelper = dbHelper;
	}

	/** 依据部门Id获取联系人 */
	public List<Contact> getContactListByDepartmentId(String departmentId) {
		List<Contact> list = new ArrayList<Contact>();
		Cursor cursor = null;
		try {
			// The subquery selects the department's contact ids, and distinct keeps a contact
			// mapped to the department more than once from being listed twice; rows are ordered by
			// uindex descending.
			cursor = this.mDbHelper.query("t_contacts",
					" distinct id,contact_name,pinyin_short,title_name",
					" id in (select contact_id from t_department_contact_mapping where department_id='"
							+ sqlEscape(departmentId) + "')", "uindex desc");
			if (cursor.getCount() > 0) {
				// A new cursor sits before the first row, so this relative move leaves it there
				// and the first moveToNext lands on row one.
				cursor.move(-1);
				while (cursor.moveToNext()) {
					Contact contact = getContactFromCursor(cursor);
					list.add(contact);
				}
			}
		} catch (Exception e) {
			// Errors are only printed, so the caller gets the contacts read before the failure,
			// possibly an empty list, but never null.
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/** 依据输入的关键字（姓名或拼音简写）获取联系人 */
	public List<SearchContact> getContactListBySearchIndex(String SearchIndex) {
		List<SearchContact> list = new ArrayList<SearchContact>();
		Cursor cursor = null;
		try {
			// The key may match anywhere in the name or in the initials, e.g. "zs" matches a
			// pinyin_short of "lzs"; sqlEscape only doubles quotes, so a % or _ typed by the user
			// still acts as a LIKE wildcard.
			cursor = this.mDbHelper.query("t_contacts",
					" id,contact_name,pinyin_short,title_name",
					"  contact_name like '%"+ sqlEscape(SearchIndex) + "%' or pinyin_short  " +
					"like '%"	+ sqlEscape(SearchIndex) + "%' ", "", "", "", "0,10");
			if (cursor.getCount() > 0) {
				cursor.move(-1);
				int indexs = 0;
				while (cursor.moveToNext()) {
					// indexs counts the rows read; rows from the twelfth on are still read but are
					// not added.
					if (indexs < 11) {
						SearchContact contact = getSearchContactFromCursor(cursor);
						list.add(contact);
					}
					indexs++;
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
	
	/** 依据电话号码片段获取联系人 */
	public List<SearchContact> getContactByPhone(String phoneNumber) {
		List<SearchContact> cts = new ArrayList<SearchContact>();
		Cursor cursor = null;
		try {
			// Inner join of contacts with their phones, limited to types '0' to '4', so a contact
			// with two matching numbers gives two entries. id is aliased back to id for
			// getSearchContactFromCursor, and title_name is not selected, which the index check in
			// that method allows for.
			cursor = this.mDbHelper.query("t_contacts a,t_contact_phones b",
					" a.id as id,a.contact_name as contact_name,a.pinyin_short as pinyin_short " +
							",b.phone_number as phone_number",
					"a.id= b.contact_id and b.phone_type in ('0','1','2','3','4') and " +
					"  b.phone_number like '%"	+ sqlEscape(phoneNumber) + "%'  ", "", "", "", "0,10");
			if (cursor.getCount() > 0) {
				cursor.move(-1);
				int indexs = 0;
				while (cursor.moveToNext()) {
					if (indexs < 11) {
						SearchContact contact = getSearchContactFromCursor(cursor);
						cts.add(contact);
					}
					indexs++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return cts;
	}

	
	/**
	 * 通过拨号盘输入的内容模糊匹配联系人的电话号码
	 * @param PY 输入的内容
	 * @return 匹配到的结果集
	 */
	public ArrayList<DialDataModel> getTop50ByPY(String PY) {
		ArrayList<DialDataModel> list = new ArrayList<DialDataModel>();
		Cursor cursor = null;
		try {
			// Same join and filter as getContactByPhone, but id is aliased to aid, and each row is
			// mapped here into a DialDataModel without the extra phone query.
			cursor = this.mDbHelper.query(
					"t_contacts a,t_contact_phones b",
					" a.id as aid,a.contact_name as contact_name,a.pinyin_short as pinyin_short " +
							",b.phone_number as phone_number",
					"a.id= b.contact_id and b.phone_type in ('0','1','2','3','4') and " +
					"  b.phone_number like '%"	+ sqlEscape(PY) + "%'  ", "", "", "", "0,10");
			if (cursor.getCount() > 0) {
				cursor.move(-1);
				
				while (cursor.moveToNext()) {
					int idIndex = cursor.getColumnIndex("aid");
					String id = cursor.getString(idIndex);
					int phoneNumberIndex = cursor.getColumnIndex("phone_number");
					String phoneNumber= cursor.getString( phoneNumberIndex);
					int nameIndex= cursor.getColumnIndex("contact_name");
					String name =cursor.getString( nameIndex);
					int pinyinShortIndex = cursor.getColumnIndex("pinyin_short");
					String pinyinShort =cursor.getString(pinyinShortIndex); 
					DialDataModel model=new DialDataModel();
					model.dialName=name;
					model.dialNumber=phoneNumber;
					model.dialPinyin=pinyinShort;
					model.dialId=id;
					list.add(model);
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
	
	
	/** 依据用户Id获取联系人 */
	
	public SearchContact getContactById(String id) {
		SearchContact ct=null;
		Cursor cursor = null;
		try {
			// If several rows share the id, the loop leaves the last one in ct; null is returned
			// when none match or the query fails.
			cursor = this.mDbHelper
					.query("t_contacts",
							"id,contact_name,pinyin_short,title_name",
							"id='" + sqlEscape(id) + "'", "id");
			if (cursor.getCount() > 0) {
				cursor.move(-1);
				while (cursor.moveToNext()) {
					ct = getSearchContactFromCursor(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ct;
	}

	/** 依据电话号码获取联系人 */
	public Contact getContactByPhoneNumber(String phoneNumber) {
		Contact ct = null;
		Cursor cursor = null;
		try {
			// The subquery can match several contacts that share the number; only the last row
			// read is returned, with its phones loaded by getContactFromCursor.
			cursor = this.mDbHelper
					.query("t_contacts",
							"id,contact_name,pinyin_short,title_name",
							"id in (select contact_id from t_contact_phones where phone_number='"
									+ sqlEscape(phoneNumber) + "')", "id");
			if (cursor.getCount() > 0) {
				cursor.move(-1);
				while (cursor.moveToNext()) {
					ct = getContactFromCursor(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ct;
	}
	
	
	/** 获取联系人用于拨号 */
	public Set<DialDataModel> getContactsDataForDial() {
		DialDataModel model =null;
		Set<DialDataModel> dialDataSet = new HashSet<DialDataModel>();
		Cursor cursor = null;
		try {
			// Same join as getTop50ByPY without the number filter. Because the result is a
			// HashSet, whether two rows with equal fields collapse into one depends on
			// DialDataModel's equals and hashCode.
			cursor = this.mDbHelper.query("t_contacts a,t_contact_phones b",
					"a.id as aid,a.contact_name as contact_name,a.pinyin_short as pinyin_short " +
							",b.phone_number as phone_number", "a.id= b.contact_id and " +
									"b.phone_type in ('0','1','2','3','4')", "", "", "", "0,10");
			if (cursor.getCount() > 0) {
				cursor.move(-1);
				while (cursor.moveToNext()) {
					int idIndex = cursor.getColumnIndex("aid");
					String id = cursor.getString(idIndex);
					int phoneNumberIndex = cursor.getColumnIndex("phone_number");
					String phoneNumber= cursor.getString( phoneNumberIndex);
					int nameIndex= cursor.getColumnIndex("contact_name");
					String name =cursor.getString( nameIndex);
					int pinyinShortIndex = cursor.getColumnIndex("pinyin_short");
					String pinyinShort =cursor.getString(pinyinShortIndex); 
					model=new DialDataModel();
					model.dialId=id;
					model.dialName=name;
					model.dialNumber=phoneNumber;
					model.dialPinyin=pinyinShort;
					dialDataSet.add(model);
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return dialDataSet;
	}
	
	/** 获取收藏表中collectionId */
	private ArrayList<Collection> getCollections() {
		ArrayList<Collection> list = new ArrayList<Collection>();
		Cursor cursor = null;
		try {
			// Reads every row of t_collection in the order the database returns them; position is
			// kept as a string.
			cursor = this.mDbHelper.query("t_collection","collection_id,position","");
			if (cursor.getCount() > 0) {
				cursor.move(-1);
				while (cursor.moveToNext()) {
					Collection collection=new Collection();
					int ix=cursor.getColumnIndex("collection_id");
					collection.setCollectionId(cursor.getString(ix));
					int po=cursor.getColumnIndex("position");
					collection.setPosition(cursor.getString(po));
					list.add(collection);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}
	
	
	/** 通过collectionId查询contact信息 */
	public List<Contact> getCollectionUser() {
		// Collected ids with no matching row in t_contacts are dropped silently. The result keeps
		// the order of getCollections.
		ArrayList<Collection> collections=getCollections();
		List<Contact> list = new ArrayList<Contact>();
		// Each collected id costs one getContactById call, which in turn runs a phone query.
		for (Collection co :collections){
			Contact ct=getContactById(co.getCollectionId());
			if(ct!=null){
				list.add(ct);
			}
		}
		return list;
	}
	
	/** 查询收藏的联系人位置 */
	public String getCollectionPosition(String id) {
		String position="";
		Cursor cursor = null;
		try {
			// Returns the position of the last matching row, or "" when the id is not collected or
			// the query fails.
			cursor = this.mDbHelper.query("t_collection","position","collection_id='"+sqlEscape(id)+"'");
			if (cursor.getCount() > 0) {
				cursor.move(-1);
				while (cursor.moveToNext()) {
					int po=cursor.getColumnIndex("position");
					position=cursor.getString(po);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return position;
	}
	
	/** 添加收藏联系人 */
	public void addCollection(String id,String position){
		// Builds e.g. insert into t_collection (collection_id,position) values ('7','2'), with any
		// quote in either value doubled.
		StringBuilder sql = new StringBuilder("insert into t_collection (");
		sql.append("collection_id,position) values ('");
		sql.append(sqlEscape(id)).append("','"+sqlEscape(position)).append("')");
		this.mDbHelper.execSQL(sql.toString());
	}
	
	/** 删除收藏的联系人 */
	public void deleteCollection(String id){
		// Removes every row carrying this id, not just one.
		String sql = "delete from t_collection where collection_id = '"+sqlEscape(id)+"'";
		this.mDbHelper.execSQL(sql);
	}
	
	private Contact getContactFromCursor(Cursor cursor) {
		Contact contact = new Contact();
		int idIndex = cursor.getColumnIndex("id");
		contact.setId(cursor.getString(idIndex));
		int contactNameIndex = cursor.getColumnIndex("contact_name");
		contact.setName(cursor.getString(contactNameIndex));
		int pinyinShortIndex = cursor.getColumnIndex("pinyin_short");
		contact.setPinyinShort(cursor.getString(pinyinShortIndex));
		int titleNameIndex = cursor.getColumnIndex("title_name");
		contact.setTitleName(cursor.getString(titleNameIndex));
		// One more query per mapped row loads the contact's phones, so mapping N contacts costs
		// N+1 queries.
		contact.setPhones(getPhoneListByContactId(contact.getId()));
		return contact;
	}

	private SearchContact getSearchContactFromCursor(Cursor cursor) {
		SearchContact contact = new SearchContact();
		int idIndex = cursor.getColumnIndex("id");
		contact.setId(cursor.getString(idIndex));
		int contactNameIndex = cursor.getColumnIndex("contact_name");
		contact.setName(cursor.getString(contactNameIndex));
		int pinyinShortIndex = cursor.getColumnIndex("pinyin_short");
		contact.setPinyinShort(cursor.getString(pinyinShortIndex));
		int titleNameIndex = cursor.getColumnIndex("title_name");
		// getColumnIndex gives -1 when the column was not selected, as in getContactByPhone's
		// join, and title_name is then left unset.
		if (titleNameIndex >= 0) {
			contact.setTitleName(cursor.getString(titleNameIndex));
		}
		contact.setPhones(getPhoneListByContactId(contact.getId()));
		return contact;
	}

	/**
	 * Every lookup below reads the database as it stands before this batch, so ids inserted earlier
	 * in the batch are remembered and updated, not inserted again. All statements then run together
	 * in one execSQLTransaction call, in list order. A null or empty list does nothing, and null
	 * entries are skipped.
	 */
	public void save(List<Contact> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		List<String> sqlList = new ArrayList<String>();
		Set<String> insertedContactIds = new HashSet<String>();
		Set<String> insertedPhoneIds = new HashSet<String>();
		for (Contact contact : list) {
			if (contact == null) {
				continue;
			}
			// State "1" marks a removed contact: its row, every department mapping and all its
			// phones are deleted, and its other fields and phones are not looked at.
			if ("1".equals(contact.getState())) {
				sqlList.add("delete from t_contacts where Id = '"
						+ sqlEscape(contact.getId()) + "'");
				sqlList.add("delete from t_department_contact_mapping where contact_id = '"+ sqlEscape(contact.getId()) + "'");
				// 删除电话
				sqlList.add("delete from t_contact_phones where contact_id = '"
						+ sqlEscape(contact.getId()) + "'");
				continue;
			}
			// 更新人员
			Contact contactInDb = getContactById(contact.getId());
			// 人员拼音
			String pinyinShort = PingyinUtil.convertToFirstSpell(contact
					.getName());
			// pinyin_short is recomputed from the name on every save, replacing any value the
			// caller set, before the insert or update is built.
			contact.setPinyinShort(pinyinShort);
			// An insert or an update is chosen by whether the id already exists in the database or
			// in this batch.
			if (contactInDb == null && insertedContactIds.add(contact.getId())) {
				// E.g. id "A" appears twice in one batch and is absent from the database: the
				// first add returns true and emits an insert, the second returns false and emits
				// an update of that same row.
				sqlList.add(buildInsert(contact));
			} else {
				sqlList.add(buildUpdate(contact));
			}
			// 更新电话
			for (ContactPhone phone : contact.getPhones()) {
				if (phone == null) {
					continue;
				}
				// Each phone takes the owning contact's id before its SQL is built, so an update
				// can also move an existing phone to this contact.
				phone.setContactId(contact.getId());
				// A phone in state "1" is deleted by its own id; any other phone is inserted or
				// updated using the same database-then-batch check as contacts, with
				// insertedPhoneIds.
				if ("1".equals(phone.getState())) {
					sqlList.add("delete from t_contact_phones where id = '"
							+ sqlEscape(phone.getId()) + "'");
				} else {
					ContactPhone phoneInDb = getContactPhoneById(phone.getId());
					if (phoneInDb == null && insertedPhoneIds.add(phone.getId())) {
						sqlList.add(buildInsert(phone));
					} else {
						sqlList.add(buildUpdate(phone));
					}
				}
			}
			// 更新人部门人员关系
			sqlList.add("delete from t_department_contact_mapping where department_id='"
					+ sqlEscape(contact.getDepartmentId()) + "' and contact_id = '"+ sqlEscape(contact.getId()) + "'");
			// The mapping for this department and contact is first deleted and then inserted again
			// unless getInDepartmentState is "1", so this path leaves at most one row per pair.
			if (!"1".equals(contact.getInDepartmentState())) {
				sqlList.add(buildInsertMapping(contact));
			}
		}
		this.mDbHelper.execSQLTransaction(sqlList);
	}

	/**
	 * Produces e.g. insert into t_department_contact_mapping (department_id,contact_id) values
	 * ('D1','A').
	 */
	private String buildInsertMapping(Contact contact) {
		StringBuilder sql = new StringBuilder(
				"insert into t_department_contact_mapping (");
		sql.append("department_id,contact_id) values ('");
		sql.append(sqlEscape(contact.getDepartmentId())).append("','");
		sql.append(sqlEscape(contact.getId())).append("')");
		return sql.toString();
	}

	/**
	 * Phones come ordered by id, and distinct drops rows that repeat exactly; on failure the
	 * phones read so far are returned.
	 */
	private List<ContactPhone> getPhoneListByContactId(String id) {
		List<ContactPhone> list = new ArrayList<ContactPhone>();
		Cursor cursor = null;
		try {
			cursor = this.mDbHelper
					.query("t_contact_phones",
							" distinct id,contact_id,phone_type,phone_number,version",
							"contact_id='" + sqlEscape(id) + "'", "id");
			if (cursor.getCount() > 0) {
				cursor.move(-1);
				while (cursor.moveToNext()) {
					ContactPhone result = getContactPhoneFromCursor(cursor);
					list.add(result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * save uses this to choose between insert and update for a phone; it returns the last row with
	 * that id, or null.
	 */
	private ContactPhone getContactPhoneById(String id) {
		ContactPhone ct = null;
		Cursor cursor = null;
		try {
			cursor = this.mDbHelper.query("t_contact_phones",
					"id,contact_id,phone_type,phone_number,version",
					"id='" + sqlEscape(id) + "'", "id");
			if (cursor.getCount() > 0) {
				cursor.move(-1);
				while (cursor.moveToNext()) {
					ct = getContactPhoneFromCursor(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return ct;
	}

	/**
	 * Every column read here must be in the caller's select list, as both phone queries provide; a
	 * missing one would give index -1.
	 */
	private ContactPhone getContactPhoneFromCursor(Cursor cursor) {
		ContactPhone phone = new ContactPhone();
		int idIndex = cursor.getColumnIndex("id");
		phone.setId(cursor.getString(idIndex));
		int contactIdIndex = cursor.getColumnIndex("contact_id");
		phone.setContactId(cursor.getString(contactIdIndex));
		int typeIndex = cursor.getColumnIndex("phone_type");
		phone.setType(cursor.getString(typeIndex));
		int phoneNumberIndex = cursor.getColumnIndex("phone_number");
		phone.setPhoneNumber(cursor.getString(phoneNumberIndex));
		int versionIndex = cursor.getColumnIndex("version");
		phone.setVersion(cursor.getString(versionIndex));
		return phone;
	}

	/**
	 * Every value is quoted, uindex included; a null field ends up as the text 'null', because
	 * appending a null String writes those four letters.
	 */
	private String buildInsert(Contact contact) {
		StringBuilder sql = new StringBuilder("insert into t_contacts (");
		sql.append("id,contact_name,pinyin_short,title_name,uindex) values ('");
		sql.append(sqlEscape(contact.getId())).append("','");
		sql.append(sqlEscape(contact.getName())).append("','");
		sql.append(sqlEscape(contact.getPinyinShort())).append("','");
		sql.append(sqlEscape(contact.getTitleName())).append("','");
		sql.append(sqlEscape(contact.getuindex())).append("')");
		return sql.toString();
	}

	/**
	 * Rewrites name, pinyin_short, uindex and title_name but never id, which is the match key.
	 */
	private String buildUpdate(Contact contact) {
		StringBuilder sql = new StringBuilder("update t_contacts set ");
		sql.append("contact_name='").append(sqlEscape(contact.getName())).append("',");
		sql.append("pinyin_short='").append(sqlEscape(contact.getPinyinShort())).append("',");
		sql.append("uindex='").append(sqlEscape(contact.getuindex())).append("',");
		sql.append("title_name='").append(sqlEscape(contact.getTitleName())).append("'");
		sql.append(" where id='").append(sqlEscape(contact.getId())).append("'");
		return sql.toString();
	}

	private String buildInsert(ContactPhone phone) {
		StringBuilder sql = new StringBuilder("insert into t_contact_phones (");
		sql.append("id,contact_id,phone_type,phone_number,version) values ('");
		sql.append(sqlEscape(phone.getId())).append("','");
		sql.append(sqlEscape(phone.getContactId())).append("','");
		sql.append(sqlEscape(phone.getType())).append("','");
		sql.append(sqlEscape(phone.getPhoneNumber())).append("','");
		sql.append(sqlEscape(phone.getVersion())).append("')");
		return sql.toString();
	}

	/**
	 * Also rewrites contact_id, so the row follows whatever owner save assigned to the phone.
	 */
	private String buildUpdate(ContactPhone phone) {
		StringBuilder sql = new StringBuilder("update t_contact_phones set ");
		sql.append("contact_id='").append(sqlEscape(phone.getContactId())).append("',");
		sql.append("phone_type='").append(sqlEscape(phone.getType())).append("',");
		sql.append("phone_number='").append(sqlEscape(phone.getPhoneNumber())).append("',");
		sql.append("version='").append(sqlEscape(phone.getVersion())).append("' ");
		sql.append(" where id='").append(sqlEscape(phone.getId())).append("'");
		return sql.toString();
	}

	/**
	 * Three separate statements, not one transaction; department mappings and phones are cleared
	 * along with the contacts, while t_collection is left as it is.
	 */
	public void truncate() {
		this.mDbHelper.execSQL("delete from t_contacts");
		this.mDbHelper.execSQL("delete from t_department_contact_mapping");
		this.mDbHelper.execSQL("delete from t_contact_phones");
	}

	/** 转义单引号，使值可安全地放入带引号的SQL字面量中；null 原样返回 */
	private static String sqlEscape(Object value) {
		// Non-null values go through toString, and each quote is doubled, e.g. it's becomes it''s.
		if (value == null) {
			return null;
		}
		return value.toString().replace("'", "''");
	}

}

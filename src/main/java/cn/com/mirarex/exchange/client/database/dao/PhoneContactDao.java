/*
 * Stores phone contacts in the t_pim_contacts table and reads them back. It reads contacts as full
 * PhoneContact objects, or as one dial entry per stored number, and it can look up a contact by a
 * phone number. Every read opens a cursor through DbHelper, catches and prints any exception, and
 * closes the cursor in finally. Writes build one INSERT string per contact and send the whole
 * batch to execSQLTransaction.
 */
package cn.com.mirarex.exchange.client.database.dao;

import android.database.Cursor;

import cn.com.mirarex.exchange.client.bean.DialDataModel;
import cn.com.mirarex.exchange.client.bean.PhoneContact;
import cn.com.mirarex.exchange.client.database.DbHelper;
import cn.com.mirarex.exchange.client.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PhoneContactDao
{
  private DbHelper mDbHelper;
  
  public PhoneContactDao(DbHelper dbHelper)
  {
    this.mDbHelper = dbHelper;
  }
  
  /**
   * Returns all contacts, or an empty list if the table is empty or the query fails.
   */
  public List<PhoneContact> getContactList()
  {
    List<PhoneContact> list = new ArrayList<PhoneContact>();
    Cursor cursor = null;
    try
    {
      cursor = this.mDbHelper.query("t_pim_contacts", 
        "distinct id, contact_id, contact_name, pinyin_short, phone_no, phone_source, phone_all_no, pinyin_full, contact_server_id", 
        null, 
        "pinyin_full,contact_name");
      if (cursor.getCount() > 0) {
        cursor.move(-1);
        while (cursor.moveToNext())
        {
          PhoneContact contact = getContactFromCursor(cursor);
          list.add(contact);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return list;
  }
  
  /**
   * Expands each contact row into one DialDataModel per comma-separated number in phone_all_no,
   * all sharing the row's name and short pinyin.
   */
  public Set<DialDataModel> getContactsDataForDial()
  {
    Set<DialDataModel> result = new HashSet<DialDataModel>();
    Cursor cursor = null;
    try
    {
      cursor = this.mDbHelper.query("t_pim_contacts", 
        "distinct contact_name, pinyin_short,phone_all_no", 
        null, 
        "");

      if (cursor.getCount() > 0) {
        cursor.move(-1);
        while (cursor.moveToNext())
        {
          int allPhoneNoIdx = cursor.getColumnIndex("phone_all_no");
          String allPhoneNo = cursor.getString(allPhoneNoIdx);
          int contactNameIdx = cursor.getColumnIndex("contact_name");
          String contactName = cursor.getString(contactNameIdx);
          int pinyinShortIdx = cursor.getColumnIndex("pinyin_short");
          String pinyinShort = cursor.getString(pinyinShortIdx);

          // A null phone_all_no throws here; the catch below ends the scan, and the entries
          // gathered so far are returned.
          String[] phones = allPhoneNo.split(",");
          for (String no : phones)
          {
              // Drops the first two characters of each entry, so "1:555" becomes "555". Entries of
              // two characters or fewer are kept as they are.
              if (no != null && no.length() > 2) {
            	no = no.substring(2);
          }

            DialDataModel data = new DialDataModel();
            data.dialName = contactName;
            data.dialNumber = no;
            data.dialPinyin = pinyinShort;

            result.add(data);
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }
  
  /**
   * Returns the first match in the query's row order, or null if none matches or the query fails.
   */
  public PhoneContact getContactByPhoneNumber(String phoneNumber)
  {
    PhoneContact contact = null;
    Cursor cursor = null;
    try
    {
      cursor = this.mDbHelper.query("t_pim_contacts", 
        "distinct id, contact_id, contact_name, pinyin_short, phone_no, phone_source, phone_all_no, pinyin_full, contact_server_id", 
        "(phone_no='" + StringUtil.replaceQuoteMark(phoneNumber) + "' or phone_all_no||',' like '%:" + StringUtil.replaceQuoteMark(phoneNumber) + ",%')", 
        "contact_name,pinyin_short");
      if (cursor.getCount() > 0)
      {
        cursor.moveToFirst();
        contact = getContactFromCursor(cursor);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return contact;
  }
  
  /**
   * Reads columns by name, so the query must select all nine columns used here; id is read as an
   * int.
   */
  private PhoneContact getContactFromCursor(Cursor cursor)
  {
    PhoneContact contact = new PhoneContact();
    int idIdx = cursor.getColumnIndex("id");
    contact.id = cursor.getInt(idIdx);
    int contactIdIdx = cursor.getColumnIndex("contact_id");
    contact.contactId = cursor.getString(contactIdIdx);
    int contactNameIdx = cursor.getColumnIndex("contact_name");
    contact.contactName = cursor.getString(contactNameIdx);
    int phoneNoIdx = cursor.getColumnIndex("phone_no");
    contact.phoneNo = cursor.getString(phoneNoIdx);
    int phoneSourceIdx = cursor.getColumnIndex("phone_source");
    contact.phoneSource = cursor.getString(phoneSourceIdx);
    int pinyinShortIdx = cursor.getColumnIndex("pinyin_short");
    contact.pinyinShort = cursor.getString(pinyinShortIdx);
    int phoneAllNoIdx = cursor.getColumnIndex("phone_all_no");
    contact.phoneAllNo = cursor.getString(phoneAllNoIdx);
    int pinyinFullIdx = cursor.getColumnIndex("pinyin_full");
    contact.pinyinFull = cursor.getString(pinyinFullIdx);
    int contactServerIdIdx = cursor.getColumnIndex("contact_server_id");
    contact.contactServerId = cursor.getString(contactServerIdIdx);
    return contact;
  }
  
  /**
   * Does nothing for a null or empty list. Otherwise all statements are built first and then
   * passed together in one execSQLTransaction call.
   */
  public void save(List<PhoneContact> list)
  {
    if ((list == null) || (list.isEmpty())) {
      return;
    }
    List<String> sqlList = new ArrayList<String>();
    for (PhoneContact contact : list) {
      sqlList.add(buildInsert(contact));
    }
    this.mDbHelper.execSQLTransaction(sqlList);
  }
  
  /**
   * id is left out of the column list. Name, short pinyin and full pinyin go through StringFilter
   * before quoting.
   */
  private String buildInsert(PhoneContact contact)
  {
    StringBuilder sql = new StringBuilder("insert into t_pim_contacts (");
    
    sql.append("contact_id,contact_name,pinyin_short,phone_no,phone_all_no,phone_source,pinyin_full,contact_server_id) values ('");
    
    sql.append(StringUtil.replaceQuoteMark(contact.contactId)).append("','");
    sql.append(StringUtil.replaceQuoteMark(StringFilter(contact.contactName))).append("','");
    sql.append(StringUtil.replaceQuoteMark(StringFilter(contact.pinyinShort))).append("','");
    sql.append(StringUtil.replaceQuoteMark(contact.phoneNo)).append("','");
    sql.append(StringUtil.replaceQuoteMark(contact.phoneAllNo)).append("','");
    sql.append(StringUtil.replaceQuoteMark(contact.phoneSource)).append("','");
    sql.append(StringUtil.replaceQuoteMark(StringFilter(contact.pinyinFull))).append("','");
    
    sql.append(
    		StringUtil.replaceQuoteMark(
    				contact.contactServerId
    			)
    		).append("'")
    		.append(")");
    return sql.toString();
  }
    
    
  /**
   * Removes every ASCII and full-width punctuation character in the class, then trims the ends;
   * "Li, Ming!" becomes "Li Ming". Spaces inside the text are kept.
   */
  private static String StringFilter(String str) throws PatternSyntaxException {
	    String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
	    Pattern p = Pattern.compile(regEx);
	    Matcher m = p.matcher(str);
	    return m.replaceAll("").trim();
  }
  
  /**
   * Removes every stored contact row.
   */
  public void truncate()
  {
    this.mDbHelper.execSQL("delete from t_pim_contacts");
  }
}

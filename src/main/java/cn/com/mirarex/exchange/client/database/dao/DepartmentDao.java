/*
 * Reads and writes department rows in the t_departments table and counts rows of
 * t_department_contact_mapping for one department, one top department, one subtree or the whole
 * table. Each query method opens a cursor through DbHelper.query, turns rows into Department
 * objects with getDepartmentFromCursor, and closes the cursor in a finally block. Exceptions are
 * printed and swallowed, so callers get an empty list, null or a default string instead. save
 * decides between delete, insert and update, using getDepartmentById to check whether the row
 * already exists.
 */
package cn.com.mirarex.exchange.client.database.dao;

import android.database.Cursor;

import cn.com.mirarex.exchange.client.bean.Department;
import cn.com.mirarex.exchange.client.database.DbHelper;
import cn.com.mirarex.exchange.client.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DepartmentDao
{
  /**
   * Shared by every query and statement in this class; all SQL is run through it.
   */
  private DbHelper mDbHelper;
  
  public DepartmentDao(DbHelper dbHelper)
  {
    this.mDbHelper = dbHelper;
  }
  
  /**
   * Returns every department of the given company, or an empty list if there are none or the query
   * fails.
   */
  public List<Department> getDepartmentListByCompanyId(String companyId)
  {
    List<Department> list = new ArrayList<Department>();
    Cursor cursor = null;
    try
    {
      cursor = this.mDbHelper.query("t_departments", 
        "id,department_name,parent_id,company_id,version, top_department_id", 
        "company_id='" + StringUtil.replaceQuoteMark(companyId) + "'", 
        " id ");
      if (cursor.getCount() > 0) {
        // A new cursor sits before the first row, so the loop below starts its reads at row 0.
        cursor.move(-1);
        while (cursor.moveToNext())
        {
          Department department = getDepartmentFromCursor(cursor);
          list.add(department);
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
   * Counts mapping rows for exactly one department and returns the count as text.
   */
  public String Getdepcount(String id)
  {
	    Cursor cursor = null;
	    // count(*) with no GROUP BY always yields one row, so this "x" is returned only when the
	    // query or the read throws.
	    String ucount="x";
	    try
	    {
	      cursor = this.mDbHelper.query("t_department_contact_mapping", 
	        " count(*) as counts", 
	        "department_id='" + StringUtil.replaceQuoteMark(id) + "'");
	      if (cursor.getCount() > 0) { 
	          if(cursor.moveToFirst())
	          {
	  	      int counts = cursor.getColumnIndex("counts");
	  	      ucount=cursor.getString(counts);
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
	    return ucount;
	  }
  
  
  /**
   * Counts every mapping row in the table; unlike the other counters, its fallback on failure is
   * "0".
   */
  public String Getdepcount()
  {
	    Cursor cursor = null;
	    String ucount="0";
	    try
	    {
	      cursor = this.mDbHelper.query("t_department_contact_mapping", 
	        " count(*) as counts", 
	        "");
	      if (cursor.getCount() > 0) {  
	          if(cursor.moveToFirst())
	          {
	  	      int counts = cursor.getColumnIndex("counts");
	  	      ucount=cursor.getString(counts);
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
	    return ucount;
	  }
  
  /**
   * Counts mapping rows for all departments whose top_department_id equals id; the top
   * department's own mappings count only if its row carries its own id in top_department_id.
   */
  public String Getdepcountbytopid(String id)
  {
	    Cursor cursor = null;
	    String ucount="x";
	    try
	    {
	      cursor = this.mDbHelper.query("t_department_contact_mapping", 
	        " count(*) as counts", 
	        "department_id in (select id from t_departments where top_department_id='" + StringUtil.replaceQuoteMark(id) + "' )");
	      if (cursor.getCount() > 0) { 
	          if(cursor.moveToFirst())
	          {
	  	      int counts = cursor.getColumnIndex("counts");
	  	      ucount=cursor.getString(counts);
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
	    return ucount;
	  }
  
  
  
  /**
   * 获取某一节点下的人员个数
   */
  public String getDepCountByDepartmentID(String ID)
  {
	    Cursor cursor = null;
	    String ucount="x";
	    try
	    {
	      // The CTE starts from the department with this ID and keeps adding rows whose parent_id
	      // is an id already in it, so the whole subtree is covered. For A with child B and
	      // grandchild C, mappings of A, B and C are all counted, and a contact mapped to two of
	      // them counts twice.
	      cursor = this.mDbHelper.query("t_department_contact_mapping", 
	        " count(*) as counts", 
	        "department_id in (with cte as (select id,parent_id,department_name from t_departments where id = '"+StringUtil.replaceQuoteMark(ID)+"' union all select d.id,d.parent_id,d.department_name from cte c inner join t_departments d on c.id = d.parent_id) select id from cte)");
	      if (cursor.getCount() > 0) { 
	          if(cursor.moveToFirst())
	          {
	  	      int counts = cursor.getColumnIndex("counts");
	  	      ucount=cursor.getString(counts);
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
	    return ucount;
	  }
	
  /**
   * Returns the departments the given contact is mapped to, or an empty list if there are none or
   * the query fails.
   */
  public List<Department> getDepartmentListByUserId(String contactId)
  {
    List<Department> list = new ArrayList<Department>();
    Cursor cursor = null;
    try
    {
      cursor = this.mDbHelper.query("t_departments", 
        "id,department_name,parent_id,company_id,version, top_department_id", 
        "id in (select department_id from t_department_contact_mapping where contact_id='" + StringUtil.replaceQuoteMark(contactId) + "'  order by department_id )", 
        " id ");
      if (cursor.getCount() > 0) {
        cursor.move(-1);
        while (cursor.moveToNext())
        {
          Department department = getDepartmentFromCursor(cursor);
          list.add(department);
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
   * Returns null when no row matches or the query throws.
   */
  public Department getDepartmentById(String id)
  {
    Department result = null;
    Cursor cursor = null;
    try
    {
      cursor = this.mDbHelper.query("t_departments", 
        "id,department_name,parent_id,company_id,version, top_department_id", 
        "id='" + StringUtil.replaceQuoteMark(id) + "'", 
        "id");
      if (cursor.getCount() > 0) {
        cursor.move(-1);
        // If several rows share the id, each overwrites result, so the last row read wins.
        while (cursor.moveToNext()) {
          result = getDepartmentFromCursor(cursor);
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
   * Looks each column up by name, so the caller's column list must include all six names read
   * here.
   */
  private Department getDepartmentFromCursor(Cursor cursor)
  {
    Department department = new Department();
    int idIdx = cursor.getColumnIndex("id");
    department.setId(cursor.getString(idIdx));
    int nameIdx = cursor.getColumnIndex("department_name");
    department.setName(cursor.getString(nameIdx));
    int parentIdIdx = cursor.getColumnIndex("parent_id");
    department.setParentId(cursor.getString(parentIdIdx));
    int companyIdIdx = cursor.getColumnIndex("company_id");
    department.setCompanyId(cursor.getString(companyIdIdx));
    int versionIdx = cursor.getColumnIndex("version");
    department.setVersion(cursor.getString(versionIdx));
    int topDepartmentIdIdx = cursor.getColumnIndex("top_department_id");
    department.setTopDepartmentId(cursor.getString(topDepartmentIdIdx));
    return department;
  }
  
  /**
   * Null input is ignored. A state of "1" deletes the row by id; any other state inserts or
   * updates.
   */
  public void save(Department department)
  {
    if (department == null) {
      return;
    }
    if ("1".equals(department.getState())) {
    	delete(department.getId());
    } else {
      // A null here covers both "not found" and a failed lookup, and either way an insert is
      // attempted.
      Department deptInDb = getDepartmentById(department.getId());
      if (deptInDb == null) {
        this.mDbHelper.execSQL(buildInsert(department));
      } else {
        this.mDbHelper.execSQL(buildUpdate(department));
      }
    }
  }
  
  /**
   * Builds the INSERT text with each value put through StringUtil.replaceQuoteMark and
   * single-quoted; the value order must match the column list.
   */
  private String buildInsert(Department department)
  {
    StringBuilder sql = new StringBuilder("insert into t_departments (");
    sql.append("id,department_name,parent_id,company_id,version, top_department_id) values ('");
    sql.append(StringUtil.replaceQuoteMark(department.getId())).append("','");
    sql.append(StringUtil.replaceQuoteMark(department.getName())).append("','");
    sql.append(StringUtil.replaceQuoteMark(department.getParentId())).append("','");
    sql.append(StringUtil.replaceQuoteMark(department.getCompanyId())).append("','");
    sql.append(StringUtil.replaceQuoteMark(department.getVersion())).append("','");
    sql.append(StringUtil.replaceQuoteMark(department.getTopDepartmentId())).append("')");
    return sql.toString();
  }
  
  /**
   * Rewrites all five non-key columns of the row whose id matches; the id itself is never changed.
   */
  private String buildUpdate(Department department)
  {
    StringBuilder sql = new StringBuilder("update t_departments  set ");
    sql.append("department_name='").append(StringUtil.replaceQuoteMark(department.getName())).append("',");
    sql.append("parent_id='").append(StringUtil.replaceQuoteMark(department.getParentId())).append("',");
    sql.append("company_id='").append(StringUtil.replaceQuoteMark(department.getCompanyId())).append("',");
    sql.append("version='").append(StringUtil.replaceQuoteMark(department.getVersion())).append("',");
    sql.append("top_department_id='").append(StringUtil.replaceQuoteMark(department.getTopDepartmentId())).append("'");
    sql.append(" where id='").append(StringUtil.replaceQuoteMark(department.getId())).append("'");
    return sql.toString();
  }
  
  /**
   * Removes every department row; mapping rows are left as they are.
   */
  public void truncate()
  {
    this.mDbHelper.execSQL("delete from t_departments");
  }
  
  /**
   * Used only by save when the state is "1".
   */
  private void delete(String id)
  {
    String sql = "delete from t_departments where id = '" + StringUtil.replaceQuoteMark(id) + "'";
    this.mDbHelper.execSQL(sql);
  }
}

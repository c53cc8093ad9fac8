/*
 * Backs a list of accounts with one row per Account, showing its department path, company name,
 * phone number and name. getView reuses rows through a ViewHolder kept in each row's tag. For each
 * bind it asks the DepartmentDao for the account's departments and climbs each one's parent chain
 * to build a readable path. The list given to the constructor is held by reference and indexed by
 * position.
 */
package cn.com.mirarex.exchange.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.bean.Account;
import cn.com.mirarex.exchange.client.bean.Department;
import cn.com.mirarex.exchange.client.database.dao.DepartmentDao;

import java.util.ArrayList;
import java.util.List;

public class AccountListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private DepartmentDao deptDao;
	private List<Account> items;
	
	public AccountListAdapter(Context context,List<Account> accounts,DepartmentDao deptDao){
		this.deptDao = deptDao;
		this.items = accounts;
		this.mInflater = LayoutInflater.from(context);
		
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Account, so callers must index their own list to get the
		// account.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		
		if(convertView==null)
		{
			convertView = mInflater.inflate(R.layout.list_more_account,null);
			mHolder = new ViewHolder();
			
			mHolder.mDeptName = (TextView)convertView.findViewById(R.id.text_list_more_account_deptname);
			mHolder.mExchangeName = (TextView)convertView.findViewById(R.id.text_list_more_account_exchangename);
			mHolder.mLoginNumber = (TextView)convertView.findViewById(R.id.text_list_more_account_loginnumber);
			mHolder.mName = (TextView)convertView.findViewById(R.id.text_list_more_account_name);
			
			// Keeping the holder in the tag lets a recycled row skip the four findViewById
			// lookups.
			convertView.setTag(mHolder);
		}
		else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		Account account = items.get(position);
		
		// The path is rebuilt on every bind, with one DAO query for the department list plus one
		// per ancestor.
		String departmentName = getDepartmentNameByContactId(account.getId());
		mHolder.mDeptName.setText(departmentName);
		mHolder.mExchangeName.setText(account.getCompanyName());
		mHolder.mLoginNumber.setText(account.getPhoneNumber());
		mHolder.mName.setText(account.getName());
		return convertView;
	}
	
	//根据联系人ID获得联系人所在部门名称
	private String getDepartmentNameByContactId(String id){
		// A null or empty result leaves the builder untouched, so such accounts show an empty
		// department line.
		List<Department> deptList = deptDao.getDepartmentListByUserId(id);
		StringBuilder sBuilder = new StringBuilder();

		if(null == deptList || deptList.isEmpty()){
			
		}else{
			for(int j=0;j<deptList.size();j++){
				Department dept = deptList.get(j);
				List<Department> list = new ArrayList<Department>();
				list.add(dept);
				// The climb stops when the last department's parentId is the literal string "null"
				// or the parent lookup returns null, so the list runs from the user's department
				// up to the top.
				while(!"null".equals(list.get(list.size()-1).getParentId())){
					dept = deptDao.getDepartmentById(list.get(list.size()-1).getParentId());
					if(null == dept){
						break;
					}
					list.add(dept);
				}
				
				// Walks the chain backwards so the root comes first; for C under B under A the
				// list is [C,B,A] and the text becomes "A>B>C".
				for(int i = list.size() - 1;i >= 0;i--){
					sBuilder.append(list.get(i).getName());
					if(i != 0){
						sBuilder.append(">");
					}
				}
				// A newline goes only between departments, so two departments give "A>B\nA>D" with
				// no trailing newline.
				if(j!=deptList.size()-1){
					sBuilder.append("\n");
				}
			}
			
		}
		
		return sBuilder.toString();
	}
	
	private static class ViewHolder{
		private TextView mDeptName;
		private TextView mExchangeName;
		private TextView mLoginNumber;
		private TextView mName;
	}
}

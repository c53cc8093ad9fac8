/*
 * Binds dial-pad search results, highlighting the typed digits in each contact's number and name,
 * and lists the departments the contact belongs to. The name is highlighted by position: the typed
 * length counted from the item's dialPinyinStart. For departments, each one returned by
 * DepartmentDao is walked up its parent chain to its top department and written as a path from top
 * to leaf.
 */
package cn.com.mirarex.exchange.client.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.bean.Department;
import cn.com.mirarex.exchange.client.bean.DialDataModel;
import cn.com.mirarex.exchange.client.database.dao.DepartmentDao;
import cn.com.mirarex.exchange.client.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DialListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<DialDataModel> items;

	private String preDialNumber;

	private DepartmentDao deptDao;

	public DialListAdapter(Context context, List<DialDataModel> contacts,
			String preDialNumber, DepartmentDao deptDao) {
		this.deptDao = deptDao;
		this.preDialNumber = preDialNumber;
		items = contacts;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_dial,
					null);
			holder = new ViewHolder();

			holder.nameText = (TextView) convertView
					.findViewById(R.id.text_list_dial_name);

			holder.numberText = (TextView) convertView
					.findViewById(R.id.text_list_dial_number);

			holder.deptText = (TextView) convertView
					.findViewById(R.id.text_list_dial_dept);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DialDataModel item = items.get(position);
		// A contact without a name shows its number in the name slot, highlighted against the
		// typed digits.
		if (TextUtils.isEmpty(item.dialName)) {
			SpannableStringBuilder name = StringUtil.getHighLightString(
					item.dialNumber, preDialNumber);
			holder.nameText.setText(name);
		} else {
			// Stays 0 for a null or empty prefix, giving an empty highlight range; with
			// dialPinyinStart 2 and prefix "34" the name is highlighted from index 2 to 4.
			int preNumberLength = 0;
			if (!TextUtils.isEmpty(preDialNumber)) {
				preNumberLength = preDialNumber.length();
			}
			SpannableStringBuilder name = StringUtil
					.getHighLightStringForPosition(item.dialName,
							item.dialPinyinStart, item.dialPinyinStart
									+ preNumberLength);
			holder.nameText.setText(name);

		}
		SpannableStringBuilder number = StringUtil.getHighLightString(
				item.dialNumber, preDialNumber);
		holder.numberText.setText(number);
		StringBuilder dstr = new StringBuilder();
		holder.deptText.setText(dstr);
		List<Department> deptList = deptDao.getDepartmentListByUserId(item.dialId);
		// Reused scratch list holding one department and its ancestors, leaf first.
		List<Department> dList = new ArrayList<Department>();
		// A contact with no departments returns early, with the department text cleared above.
		if (deptList == null || deptList.size() == 0)
			return convertView;
		// Builds "top > ... > dept" for each department, separated by an ideographic space
		for (Department d : deptList) {
			dList.clear();
			dList.add(d);
			// The climb stops only at a department whose id equals its top department id, so every
			// parent chain must reach such a department.
			while (!d.getTopDepartmentId().equals(d.getId())) {

					d = deptDao.getDepartmentById(d
							.getParentId());
					dList.add(d);
			}
			// Walks the chain backwards so the top comes first: leaf C with parent B under top A
			// gives [C, B, A] and writes "A > B > C".
			for (int i = dList.size(); i > 0; i--) {
				if( i == dList.size()){
					dstr.append(dList.get(i - 1).getName());
				}else{
					dstr.append(" > " + dList.get(i - 1).getName());
				}
				
			}
			// The separator follows every path, the last one included.
			dstr.append("　");
			
		}
		holder.deptText.setText(dstr);

		return convertView;
	}

	private static class ViewHolder {
		private TextView nameText, numberText, deptText;
	}
}

/*
 * Shows departments in a recycled list, each row holding the name, a count text from DepartmentDao
 * and an SMS icon. Tapping the icon opens BulkSmsUI with the company id given at construction and
 * a one-element list holding that row's department id. It has no version check or update icon,
 * unlike DeptFirstListAdapter.
 */
package cn.com.mirarex.exchange.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.bean.Department;
import cn.com.mirarex.exchange.client.database.dao.DepartmentDao;
import cn.com.mirarex.exchange.client.ui.more.bulksms.BulkSmsUI;

import java.util.ArrayList;
import java.util.List;

public class DeptListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<Department> items;

	private Context context;

	private DepartmentDao deptDao;

	private String companyId;

	public DeptListAdapter(Context context, List<Department> depts,
			DepartmentDao deptDao, String companyId) {
		this.companyId = companyId;
		this.deptDao = deptDao;
		this.context = context;
		items = depts;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the position, not the Department.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder caches three views, and rows reuse it from the tag when Android hands back a
		// recycled view.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.list_exchange_dept, null);
			holder = new ViewHolder();

			holder.middleTop = (TextView) convertView
					.findViewById(R.id.exchange_dept_list_listview_item_middle_top);
			holder.middleBottomLeft = (TextView) convertView
					.findViewById(R.id.exchange_dept_list_listview_item_middle_bottom_left);

			holder.smsImage = (ImageView) convertView
					.findViewById(R.id.exchange_dept_list_listview_item_img_sms);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.middleTop.setText(items.get(position).getName());
		deptDao.Getdepcount(items.get(position).getId());
		// Shows the DAO's result as it is, without the colored span DeptFirstListAdapter applies
		// to its count.
		holder.middleBottomLeft.setText(deptDao.getDepCountByDepartmentID(items
				.get(position).getId()));

		// Captured per bind; the listener below is replaced each time, so a reused view sends the
		// id of the row it now shows.
		final String id = items.get(position).getId();
		holder.smsImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				Intent intent = new Intent(context, BulkSmsUI.class);
				// The same resource-string keys as DeptFirstListAdapter, which BulkSmsUI reads.
				intent.putExtra(context.getResources().getString(
						R.string.intent_key_company_id), companyId);
				intent.putExtra("smsinfo", "");
				// Wrapped in an ArrayList to match the list extra used for department ids.
				ArrayList<String> param = new ArrayList<String>();
				param.add(id);
				intent.putExtra(context.getResources().getString(
						R.string.intent_key_department_id), param);
				context.startActivity(intent);

			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private TextView middleTop, middleBottomLeft;

		private ImageView smsImage;
	}

}

/*
 * Fills a list of departments, one row each, with the department name, a contact count from
 * DepartmentDao, and two icons. Rows are recycled through a ViewHolder stored as the view's tag,
 * so every bind resets visibility and reattaches click listeners. While the device reports a
 * connected network, each department's local version is compared with the entries in the
 * CompanyVersionResponse given at construction, and a newer server version reveals an update icon
 * and label. The update icon opens DownloadUI, and the SMS icon opens BulkSmsUI with the company
 * id and a one-element list holding the row's department id.
 */
package cn.com.mirarex.exchange.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.bean.Department;
import cn.com.mirarex.exchange.client.bean.DeptVersion;
import cn.com.mirarex.exchange.client.bean.response.CompanyVersionResponse;
import cn.com.mirarex.exchange.client.database.dao.DepartmentDao;
import cn.com.mirarex.exchange.client.ui.more.DownloadUI;
import cn.com.mirarex.exchange.client.ui.more.bulksms.BulkSmsUI;

import java.util.ArrayList;
import java.util.List;

public class DeptFirstListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<Department> items;

	private Context context;

	private CompanyVersionResponse response;

	private DepartmentDao deptDao;

	private String companyId;

	public DeptFirstListAdapter(Context context, List<Department> depts,
			DepartmentDao deptDao, String companyId,
			CompanyVersionResponse response) {
		this.response = response;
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
	 * Returns the position itself rather than the Department, so callers needing data must index
	 * the list they passed in.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when no recycled view is offered; the holder caches the five child lookups
		// so later binds skip findViewById.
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

			holder.updateImage = (ImageView) convertView
					.findViewById(R.id.exchange_dept_list_listview_item_img_update);

			holder.middleBottomRight = (TextView) convertView
					.findViewById(R.id.exchange_dept_list_listview_item_middle_bottom_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Held as final so the SMS click listener built during this bind sends this row's id.
		final String id = items.get(position).getId();

		holder.middleTop.setText(items.get(position).getName());

		holder.middleBottomLeft.setText("共 "
				+ deptDao.Getdepcountbytopid(items.get(position)
						.getId())
				+ " 位联系人");
		SpannableStringBuilder builder = new SpannableStringBuilder(
				holder.middleBottomLeft.getText());
		ForegroundColorSpan blackSpan = new ForegroundColorSpan(
				context.getResources().getColor(
						R.drawable.new_font_home_numtext));
		// Colors the number and the space before it. The prefix "共 " is two chars and the suffix "
		// 位联系人" is five, so for a count of 12 the text "共 12 位联系人" has length 9 and the span
		// covers indices 1 to 4, which is " 12".
		builder.setSpan(blackSpan, 1, holder.middleBottomLeft.getText()
				.length() - 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.middleBottomLeft.setText(builder);

		// Reset before the version check because a recycled view may still show the update marker
		// from the row it held before.
		holder.updateImage.setVisibility(View.GONE);
		holder.middleBottomRight.setVisibility(View.GONE);
		holder.smsImage.setVisibility(View.VISIBLE);

		// Any parse failure or missing version list is swallowed, leaving the row as reset above.
		try {
			// Offline, the version check is skipped entirely and no row shows the update marker.
			if (isNetworkConnected()) {
				int deptid = Integer.parseInt(items.get(position).getId());
				int deptversion = Integer.parseInt(items.get(position)
						.getVersion());

				// Only a strictly greater server version marks the row; equal or older versions
				// leave it hidden.
				for (DeptVersion deptVersion : response.getdeps()) {
					// Ids and versions are compared as parsed integers, so "007" matches "7", and
					// a non-numeric value in any entry throws and ends the scan.
					if (Integer.parseInt(deptVersion.getdepid()) == deptid
							&& Integer.parseInt(deptVersion.getversion()) > deptversion) {
						holder.updateImage.setVisibility(View.VISIBLE);
						holder.middleBottomRight.setText("  更新");
						holder.middleBottomRight
								.setVisibility(View.VISIBLE);

					}
				}
			}
		} catch (Exception e) {

		}

		// Listeners are replaced on every bind, so a recycled view never keeps a handler built for
		// another row.
		holder.updateImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, DownloadUI.class);
				context.startActivity(intent);
			}
		});

		holder.smsImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(context, BulkSmsUI.class);
				// Keys come from string resources, and the department id travels as an
				// ArrayList<String>, so the receiver reads it as a string list extra.
				intent.putExtra(
						context.getResources().getString(
								R.string.intent_key_company_id), companyId);
				intent.putExtra("smsinfo", "");
				ArrayList<String> param = new ArrayList<String>();
				param.add(id);
				intent.putExtra(
						context.getResources().getString(
								R.string.intent_key_department_id), param);
				context.startActivity(intent);

			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private TextView middleTop, middleBottomLeft, middleBottomRight;

		private ImageView smsImage, updateImage;
	}

	/**
	 * 判断网络是否连接
	 */
	public boolean isNetworkConnected() {
		// False whenever there is no active network.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return mNetworkInfo.isConnected();
		} else {
			return false;
		}
	}
}

/*
 * Lets the user choose top-level departments of an account and download their contacts into the
 * local database. onCreate loads the accounts and the stored department count, and sends the user
 * to NewAccountUI when there is no account or departments are already stored; otherwise it fills
 * the spinner and starts UpdateDepartmentTask. That task's response goes to showResult, which
 * turns each root department into a row map in bindList, shared by DepartmentListItemAdapter and
 * the click listeners that write each row's "checked" flag. The download button gathers the
 * checked ids and runs UpdateContactsTask, which saves the matching departments and their
 * contacts, drives downloadDialog, and opens ExchangeUI on full success.
 */
package cn.com.mirarex.exchange.client.ui.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.bean.Account;
import cn.com.mirarex.exchange.client.bean.Contact;
import cn.com.mirarex.exchange.client.bean.Department;
import cn.com.mirarex.exchange.client.bean.response.UpdateContactResponse;
import cn.com.mirarex.exchange.client.bean.response.UpdateDepartmentResponse;
import cn.com.mirarex.exchange.client.control.TitleBar;
import cn.com.mirarex.exchange.client.database.dao.AccountDao;
import cn.com.mirarex.exchange.client.database.dao.ContactDao;
import cn.com.mirarex.exchange.client.database.dao.DepartmentDao;
import cn.com.mirarex.exchange.client.ui.BaseUI;
import cn.com.mirarex.exchange.client.ui.ex.ExchangeUI;
import cn.com.mirarex.exchange.client.ui.more.account.NewAccountUI;
import cn.com.mirarex.exchange.client.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadUI extends BaseUI {

	private Spinner mSpinner;

	private ListView mListView;

	private ProgressBar mProgressBar;

	private TextView mProgressPercent;

	private CheckBox mCheckBoxAll;

	private Button downloadButton;

	private TitleBar mTitlebar;

	/**
	 * Index of the account whose company id matches the intent extra; it stays 0 when none
	 * matches, so the spinner then shows the first account.
	 */
	private int mSpinnerIndex = 0;

	private List<Account> accounts;

	/**
	 * One map per root department with keys "id", "name" and "checked"; the adapter reads these
	 * maps directly and the click handlers write "checked" into them, so a row's position is its
	 * index here.
	 */
	private List<Map<String, Object>> bindList = new ArrayList<Map<String, Object>>();

	/**
	 * Every department from the last fetch, not only the roots; UpdateContactsTask scans it to
	 * find the departments under each chosen root.
	 */
	private List<Department> currentDepartmentList = new ArrayList<Department>();

	/**
	 * Account whose id is sent with both the department and the contact requests.
	 */
	private Account currentAccount;

	/**
	 * Built anew on each download click before UpdateContactsTask runs; the task's callbacks check
	 * it for null before use.
	 */
	private ProgressDialog downloadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_more_download);
		mSpinner = (Spinner) findViewById(R.id.exchange_contacts_download_spinner);
		mListView = (ListView) findViewById(R.id.exchange_contacts_download_listview);
		mCheckBoxAll = (CheckBox) findViewById(R.id.exchange_contacts_download_selectall);
		mProgressBar = (ProgressBar) findViewById(R.id.exchange_contacts_download_progress_bar);
		mProgressPercent = (TextView) findViewById(R.id.exchange_contacts_download_progress_percent);
		downloadButton = (Button) findViewById(R.id.exchange_contacts_download_button_submit);
		mTitlebar = (TitleBar) findViewById(R.id.exchange_contacts_download_titlebar);
		mTitlebar.setText("通讯录下载");

		// Back starts MoreUI as a new activity rather than finishing this one.
		mTitlebar.setBackOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(DownloadUI.this, MoreUI.class);
				startActivity(i);
			}
		});
		// When opened with the extra prevActivity set to "exchange", the back button is hidden.
		if (getIntent().getStringExtra("prevActivity") != null && getIntent().getStringExtra("prevActivity").equals("exchange")) {
			mTitlebar.setBackVisible(false);
		}
		AccountDao accountDao = new AccountDao(appContext.getDbHelper());
		accounts = accountDao.getAccountList();
		DepartmentDao ddao = new DepartmentDao(appContext.getDbHelper());
		// Getdepcount returns a String, so a non-numeric value makes parseInt throw
		// NumberFormatException here; any stored department makes the count above zero.
		int countused = Integer.parseInt(ddao.Getdepcount());
		// The no-account check comes first, so a user without accounts gets the add-account prompt
		// even when departments are stored; both prompts open NewAccountUI and close this screen.
		if (accounts == null || accounts.isEmpty()) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_contact_download_title)
					.setMessage(R.string.dialog_please_add_account)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(DownloadUI.this, NewAccountUI.class);
							startActivity(intent);
							finish();
						}
					}).show();
		} else if (countused > 0) {
			// With departments already in the database nothing is fetched; the user is asked to
			// log in again instead.
			new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_contact_download_title)
					.setMessage("您需要重新登录才能下载最新通讯录！")
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Intent intent = new Intent(DownloadUI.this, NewAccountUI.class);
							startActivity(intent);
							finish();
						}
					}).show();
		} else {
			// The company id comes from the intent under a key held in a string resource; if it is
			// missing, equals below never matches and the first account is used.
			String currentCompanyId = getIntent().getStringExtra(getResources().getString(R.string.intent_key_company_id));

			String[] companyNames = new String[accounts.size()];
			// If several accounts share the company id, the last match wins both the spinner index
			// and currentAccount.
			for (int i = 0; i < accounts.size(); i++) {
				Account account = accounts.get(i);
				companyNames[i] = account.getCompanyName();
				if (account.getCompanyId().equals(currentCompanyId)) {
					mSpinnerIndex = i;
					currentAccount = account;
				}
			}
			// Stays disabled until showResult has at least one root department to offer.
			downloadButton.setEnabled(false);

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, companyNames);
			mSpinner.setAdapter(adapter);
			mSpinner.setSelection(mSpinnerIndex);
			if (currentAccount == null) {
				currentAccount = accounts.get(0);
			}

			downloadButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collects the ids of rows whose "checked" flag is true; the cast unboxes the
					// Boolean stored by showResult and the click handlers.
					List<String> selectedIds = new ArrayList<String>();
					for (Map<String, Object> item : bindList) {
						boolean checked = (Boolean) item.get("checked");
						if (checked) {
							selectedIds.add(item.get("id").toString());
						}
					}
					if (selectedIds.isEmpty()) {
						Toast.makeText(DownloadUI.this, "请选择要下载的部门", Toast.LENGTH_SHORT).show();
						return;
					}
					downloadDialog = new ProgressDialog(DownloadUI.this);
					// The maximum equals the number of chosen departments and the task publishes i
					// + 1 after each one, e.g. three chosen departments give progress 1, 2, 3 and
					// end at the maximum.
					downloadDialog.setMax(selectedIds.size());
					// Not cancelable, so the dialog stays until onPostExecute dismisses it.
					downloadDialog.setCancelable(false);
					downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					downloadDialog.setProgress(0);
					downloadDialog.setMessage("开始下载联系人...");

					// The dialog is shown in the task's onPreExecute, not here.
					new UpdateContactsTask().execute(selectedIds);
				}
			});

			new UpdateDepartmentTask().execute();
		}
	}

	/**
	 * Shows BaseUI's progress dialog, requests the account's departments in the background, and
	 * returns null when the request throws, which showResult reports as no network.
	 */
	private class UpdateDepartmentTask extends AsyncTask<Void, Void, UpdateDepartmentResponse> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在获取部门数据，请稍候...");
		}

		@Override
		protected UpdateDepartmentResponse doInBackground(Void... params) {
			HttpUtil api = new HttpUtil();
			UpdateDepartmentResponse response = null;
			try {
				response = api.updateDepartments(currentAccount.getId(), "0");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(UpdateDepartmentResponse result) {
			dismissProgressDialog();
			showResult(result);
		}
	}

	/**
	 * A null result shows a no-network toast; any other result first sets the bar to 100%, then
	 * code "0" builds rows from the departments and every other code shows a failure toast.
	 */
	private void showResult(UpdateDepartmentResponse result) {
		if (result == null) {
			Toast.makeText(this, "没有网络连接请先连接网络！", Toast.LENGTH_SHORT).show();
		} else {
			mProgressPercent.setText("100%");
			mProgressBar.setProgress(100);
			if (result != null && "0".equals(result.getCode())) {
				currentDepartmentList = result.getDepartments();
				if (currentDepartmentList != null && !currentDepartmentList.isEmpty()) {
					for (Department dept : currentDepartmentList) {
						// Only departments with no parent become rows; their sub-departments are
						// saved later by matching the top department id.
						if (dept != null && dept.getParentId() == null) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("id", dept.getId());
							item.put("name", dept.getName());
							item.put("checked", false);
							bindList.add(item);
						}
					}
					// Departments arrived but none was a root, which gets the same empty-data
					// toast as an empty list.
					if (bindList.isEmpty()) {
						Toast.makeText(this, "暂无部门数据", Toast.LENGTH_SHORT).show();
					} else {
						downloadButton.setEnabled(true);

						// The adapter holds the same bindList, so flag changes made by the
						// listeners show on redraw.
						final DepartmentListItemAdapter listAdapter = new DepartmentListItemAdapter(this, bindList);
						mListView.setAdapter(listAdapter);

						mListView.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Toggles the tapped row's checkbox and copies its state into the
								// row map, where the download button and getView read it.
								CheckBox checkBox = (CheckBox) view.findViewById(R.id.exchange_contacts_download_listview_itme_cbx);
								checkBox.toggle();
								Map<String, Object> item = bindList.get(position);
								item.put("checked", checkBox.isChecked());
							}
						});

						// Sets every row to the select-all box's state, then notifyDataSetChanged
						// redraws the visible rows from the maps.
						mCheckBoxAll.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								for (Map<String, Object> item : bindList) {
									item.put("checked", mCheckBoxAll.isChecked());
								}
								listAdapter.notifyDataSetChanged();
							}
						});

					}
				} else {
					Toast.makeText(this, "暂无部门数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "获取部门数据失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Renders bindList rows, each showing a department name and a checkbox set from the map's
	 * "checked" value.
	 */
	private class DepartmentListItemAdapter extends BaseAdapter {

		private List<Map<String, Object>> items;

		private LayoutInflater mInflater;

		private DepartmentListItemAdapter(Context context, List<Map<String, Object>> departments) {
			items = departments;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no view to recycle; the ViewHolder kept in
			// the tag spares repeated findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_more_download, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.exchange_contacts_download_listview_itme_deptname);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.exchange_contacts_download_listview_itme_cbx);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Map<String, Object> department = items.get(position);
			holder.name.setText(department.get("name").toString());
			// Reads the flag through its string form, so the Boolean stored in the map becomes
			// "true" or "false" before parsing.
			boolean checked = Boolean.parseBoolean(department.get("checked").toString());
			holder.checkBox.setChecked(checked);
			return convertView;
		}
	}

	private static class ViewHolder {

		private TextView name;
		private CheckBox checkBox;

	}

	/**
	 * Takes the chosen department ids and returns 0 when every department downloaded, 1 when any
	 * response failed or an exception stopped the loop.
	 */
	@SuppressWarnings("unchecked")
	private class UpdateContactsTask extends AsyncTask<List<String>, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			if (downloadDialog != null) {
				downloadDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(List<String>... params) {
			HttpUtil api = new HttpUtil();
			UpdateContactResponse result = null;
			Integer code = 0;
			try {
				List<String> deptIdList = params[0];
				DepartmentDao departmentDao = new DepartmentDao(appContext.getDbHelper());
				ContactDao contactDao = new ContactDao(appContext.getDbHelper());
				for (int i = 0; i < deptIdList.size(); i++) {
					String departmentId = deptIdList.get(i);
					// Before each contacts request, saves every fetched department whose top
					// department id equals the chosen id.
					for (Department dept : currentDepartmentList) {
						if (departmentId.equals(dept.getTopDepartmentId())) {
							departmentDao.save(dept);
						}
					}
					result = api.updateContacts(currentAccount.getId(), departmentId, "0");
					// A failed or non-"0" response marks the run as failed but the loop goes on to
					// the remaining departments.
					if (result != null && "0".equals(result.getCode())) {
						List<Contact> list = result.getContacts();
						contactDao.save(list);
					} else {
						code = 1;
					}
					// Progress advances after each department whether it succeeded or not.
					publishProgress(i + 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				code = 1;
			}
			return code;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (downloadDialog != null) {
				downloadDialog.setProgress(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Both the failure toast and the completion dialog are shown only when the dialog
			// exists.
			if (downloadDialog != null) {
				downloadDialog.dismiss();
				if (result != 0) {
					// The user stays here and can download again.
					Toast.makeText(DownloadUI.this, "下载联系人失败", Toast.LENGTH_SHORT).show();
					return;
				}
				// On full success, confirming opens ExchangeUI and closes this screen.
				new AlertDialog.Builder(DownloadUI.this)
						.setTitle("提示")
						.setMessage("下载完成！")
						.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent intent = new Intent(DownloadUI.this, ExchangeUI.class);
								startActivity(intent);
								finish();
							}
						}).show();
			}
		}
	}
}

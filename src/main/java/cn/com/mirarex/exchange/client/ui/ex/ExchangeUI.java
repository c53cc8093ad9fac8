/*
 * Serves as the top screen of the address book: it lists the top level of a company's departments,
 * switches to a contact search when the search box has text, and on a normal launch first asks the
 * server for the company's version information. onCreate either binds at once when the "toolBar"
 * extra is true or runs cversionTask. The task's background step resolves companyId and
 * currentAccount and fetches the version, then onPostExecute calls binddep with the result.
 * binddep keeps that response in comresponse and hands it to DeptFirstListAdapter. Clicking a
 * department opens ExchangeDepartmentListUI for deeper levels, or the contact list for a leaf.
 */
package cn.com.mirarex.exchange.client.ui.ex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.adapter.ContactSearchListAdapter;
import cn.com.mirarex.exchange.client.adapter.DeptFirstListAdapter;
import cn.com.mirarex.exchange.client.bean.Account;
import cn.com.mirarex.exchange.client.bean.Department;
import cn.com.mirarex.exchange.client.bean.SearchContact;
import cn.com.mirarex.exchange.client.bean.response.CompanyVersionResponse;
import cn.com.mirarex.exchange.client.control.TitleBar;
import cn.com.mirarex.exchange.client.database.dao.AccountDao;
import cn.com.mirarex.exchange.client.database.dao.ConfigDao;
import cn.com.mirarex.exchange.client.database.dao.ContactDao;
import cn.com.mirarex.exchange.client.database.dao.DepartmentDao;
import cn.com.mirarex.exchange.client.service.SyncService;
import cn.com.mirarex.exchange.client.ui.TopUI;
import cn.com.mirarex.exchange.client.ui.more.DownloadUI;
import cn.com.mirarex.exchange.client.ui.more.account.NewAccountUI;
import cn.com.mirarex.exchange.client.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能： 通讯录部门列表UI 
 */
public class ExchangeUI extends TopUI{
	
	/**参数   companyId  公司ID
	 *      departmentId  部门ID
	 */
	
	// 部门数据访问类
	private DepartmentDao deptDao;
	// 公司ID
	private String companyId;
	// 部门ID
	private String departmentId;
	// 当前公司信息
	private Account currentAccount;
	// 当前部门信息
	private Department currentDepartment;
	// 头部标题栏控件
	private TitleBar mTitleBar;
	// 当前公司所有部门
	private List<Department> departments = new ArrayList<Department>();
	// 当前部门下级部门列表
	private List<Department> bindList = new ArrayList<Department>();
	/**
	 * Rows shown in search mode, one per contact and department pair with the department path
	 * filled in; cleared at the start of each search.
	 */
	private List<SearchContact> bindListuser = new ArrayList<SearchContact>();
	/**
	 * Raw matches for the current search, index results followed by phone results.
	 */
	private List<SearchContact> userList = new ArrayList<SearchContact>();
	// 列表控件
	private ListView mListView;
	private EditText autotxt;
	private String  searchIndex;
	/**
	 * Version response handed to the list adapter; written by the background task and overwritten
	 * by every binddep call.
	 */
	private CompanyVersionResponse comresponse = null;

	/** 
     * 重写onCreate方法 {@inheritDoc} 
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_exchange_dept);
		deptDao = new DepartmentDao(appContext.getDbHelper());
		autotxt = (EditText)findViewById(R.id.exchange_search_bar_text);
		mListView = (ListView) findViewById(R.id.exchange_dept_list_listview);
		mTitleBar = (TitleBar) findViewById(R.id.exchange_dept_list_titlebar);
		companyId = getIntent().getStringExtra(
				getResources().getString(R.string.intent_key_company_id));
		departmentId = getIntent().getStringExtra(
				getResources().getString(R.string.intent_key_department_id));
		// 启动通讯录同步服务
		if (!"true".equalsIgnoreCase(new ConfigDao(appContext.getDbHelper())
				.getValue(ConfigDao.SYNC_SERVICE_STARTED_KEY))) {
			// equalsIgnoreCase returns false for a null value, so the service also starts when the
			// flag was never stored.
			Intent i = new Intent(Intent.ACTION_RUN);
			i.setClass(appContext, SyncService.class);
			appContext.startService(i);
		}
		autotxt.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit rebinds: empty text calls binddep(null), which also sets comresponse
				// to null, so the adapter built after a search is cleared gets no version
				// response.
				if(autotxt.getText().toString().equals("")){
					binddep(null);
				}else{
					binduser();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
		// With "toolBar" set the screen binds from the database with no server request or progress
		// dialog; otherwise binding waits for cversionTask to finish.
		if(getIntent().getBooleanExtra("toolBar", false)){
			binddep(null);
		}else{
			new cversionTask().execute();
		}
	}
	/**
	 * Searches contacts by the box text and lists each match once per department it belongs to,
	 * labelled with the path from the top department. Contacts with no departments give no row,
	 * and a contact found by both queries gives rows from each.
	 */
	private void binduser(){
		searchIndex = autotxt.getText().toString();
		ContactDao contactDao = new ContactDao(appContext.getDbHelper());
		bindListuser.clear();
		userList = contactDao.getContactListBySearchIndex(searchIndex);
		// Phone matches are appended onto the list the index query returned.
		List<SearchContact> myList = contactDao.getContactByPhone(searchIndex);
		for(SearchContact sc : myList)
			userList.add(sc);

		for(SearchContact sc : userList){

			// This local list hides the departments field and holds only this contact's
			// departments.
			List<Department> departments = deptDao.getDepartmentListByUserId(sc.getId());
			if(departments==null||departments.isEmpty()) {

            }else {
            	for(Department d : departments){
            		StringBuilder stringBuilder = new StringBuilder();
            		List<Department> list = new ArrayList<Department>();
            		list.add(d);
            		// 沿上级部门向上查找，拼出完整的部门路径
            		while(!d.getTopDepartmentId().equals(d.getId())){
            			// Climbs to the parent until a department's top department id equals its
            			// own id, collecting the chain from leaf to top.
            			d=deptDao.getDepartmentById(d.getParentId());
                		list.add(d);
            		}
            		// Reversed join: a chain [East, Sales] with Sales as the top gives "Sales >
            		// East".
            		for(int i=list.size()-1;i>=0;i--){
                		stringBuilder.append(list.get(i).getName());
                		if(i!=0){
                			stringBuilder.append(" > ");
                		}
                	}
            		SearchContact searchContact = new SearchContact();
            		searchContact.setName(sc.getName());
            		searchContact.setDept(stringBuilder.toString());
            		searchContact.setPhones(sc.getPhones());
            		searchContact.setId(sc.getId());
            		bindListuser.add(searchContact);
            	}
            }
		}
		// The count is of rows, so a contact in two departments counts twice.
		mTitleBar.setText("符合<" + searchIndex + ">的数量为" + bindListuser.size());
		ContactSearchListAdapter adapter = new ContactSearchListAdapter(this, bindListuser, searchIndex);
		mListView.clearChoices();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}
	/**
	 * Stores the version response, then rebuilds the top department level. With no account, or no
	 * departments for the chosen company, it instead opens account creation or the download screen
	 * and closes this one.
	 */
	private void binddep(CompanyVersionResponse result){
		comresponse = result;
		// 查询所有的公司列表信息
		AccountDao accountDao = new AccountDao(appContext.getDbHelper());
		List<Account> list =  accountDao.getAccountList();
		if (list == null || list.isEmpty()) {
			// 如果账户列表为空则跳转到新建账号页面
			Log.i("myTag","有没有走");
			Intent intent = new Intent(ExchangeUI.this,
					NewAccountUI.class);
			// Both redirects tag the next screen with prevActivity "exchange" and call finish, so
			// this screen leaves the back stack.
			intent.putExtra("prevActivity", "exchange");
			startActivity(intent);
			finish();
		} else {
			// 如果公司id为null,取默认公司，如果默认公司也查询不到，则取列表中的第一个公司
			if (companyId == null) {
				// After cversionTask, companyId is normally set already, so this block is skipped
				// and the else branch looks the account up by id. Among several accounts marked
				// "1" the last one wins; with none, the first account is used.
				for (Account account : list) {
					if ("1".equals(account.getIsDefault())) {
						currentAccount = account;
						companyId = account.getCompanyId();
					}
				}
				if (companyId == null) {
					currentAccount = list.get(0);
					companyId = list.get(0).getCompanyId();
				}
			} else {
				// A given company id selects that company's account.
				for (Account account : list) {
					if (companyId.equals(account.getCompanyId())) {
						currentAccount = account;
					}
				}
			}
			DepartmentDao departmentDao = new DepartmentDao(
					appContext.getDbHelper());
			// Replaces the departments field with all of the company's departments; row clicks
			// scan this full list for children.
			departments = departmentDao
					.getDepartmentListByCompanyId(companyId);
			if (departments == null || departments.isEmpty()) {
				Log.i("myTag","有没有走");
				Intent intent = new Intent(ExchangeUI.this,
						DownloadUI.class);
				intent.putExtra("prevActivity", "exchange");
				startActivity(intent);
				finish();
			}else{
			// 遍历当前部门的下属部门
			bindList.clear();
			for (Department dept : departments) {
				// A null departmentId becomes the text "null" here, so top-level rows are
				// departments whose parent id is the string "null".
				if ((departmentId+"").equals(dept.getParentId())) {
					bindList.add(dept);
				}
				if (departmentId != null && departmentId.equals(dept.getId())) {
					currentDepartment = dept;
				}
			}
			if (departmentId == null) {
				// currentAccount was chosen above or in the background task, by default or by the
				// incoming company id.
				mTitleBar.setText(currentAccount.getCompanyName());
				mTitleBar.setBackVisible(false);
			} else {
				mTitleBar.setBackVisible(true);
				mTitleBar.setText(currentDepartment.getName());
				mTitleBar.setBackOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ExchangeUI.this.finish();
					}
				});
			}
			mListView.clearChoices();
			DepartmentDao deptDao = new DepartmentDao(appContext.getDbHelper());
			// The adapter receives comresponse, the server result on a task launch and null on a
			// "toolBar" launch or after a cleared search.
			DeptFirstListAdapter adapter = new DeptFirstListAdapter(this, bindList, deptDao, companyId,comresponse);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Department selectedDept = bindList.get(position);
					boolean hasChild = false;
					// Any department naming the selected one as parent marks it as having
					// children.
					for (Department dept : departments) {
						if ((selectedDept.getId()+"").equals(dept.getParentId())) {
							hasChild = true;
						}
					}
					if (!hasChild) {
						Intent intent = new Intent(
								ExchangeUI.this,
								ExchangeContactListUI.class);
						intent.putExtra(
								getResources().getString(
										R.string.intent_key_department_id),
								selectedDept.getId());
						// Starts the breadcrumb with only the department name;
						// ExchangeDepartmentListUI appends deeper levels after " > ".
						intent.putExtra("titleName",selectedDept.getName());
						startActivity(intent);
					} else {
						// Departments with children continue in ExchangeDepartmentListUI, which
						// receives no company id and resolves it again from the default or first
						// account.
						Intent intent = new Intent(
								ExchangeUI.this,
								ExchangeDepartmentListUI.class);
						intent.putExtra(
								getResources().getString(
										R.string.intent_key_department_id),
								selectedDept.getId());
						intent.putExtra("titleName",selectedDept.getName());
						startActivity(intent);
					}
				}
			});
			}
		}
	}
	/**
	 * 异步获取版本库信息
	 */
	private class cversionTask extends
			AsyncTask<Void, Void, CompanyVersionResponse> {
		/**
		 * Runs on the UI thread: closes the progress dialog, then binds with whatever the
		 * background step returned, which is null when offline.
		 */
		@Override
		protected void onPostExecute(CompanyVersionResponse result) {
			dismissProgressDialog();
				binddep(result);
			
		}
		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the background step starts and closed in
			// onPostExecute.
			showProgressDialog("正在检测更新，请稍候...");
		}

		@Override
		protected CompanyVersionResponse doInBackground(Void... params) {
			// 判断网络是否已连接
			if (ExchangeUI.this.isNetworkConnected()) {
				HttpUtil api = new HttpUtil();
				try {
					AccountDao accountDao = new AccountDao(
							appContext.getDbHelper());
					List<Account> list =  accountDao.getAccountList();
						if (list != null && !list.isEmpty()) {
							// Repeats binddep's account choice on the worker thread and stores it
							// in the shared companyId and currentAccount fields, which binddep
							// then reads on the UI thread.
							if (companyId == null) {
								for (Account account : list) {
									if ("1".equals(account.getIsDefault())) {
										currentAccount = account;
										companyId = account.getCompanyId();
									}
								}
								if (companyId == null) {
									currentAccount = list.get(0);
									companyId = list.get(0).getCompanyId();
								}
							} else {
								for (Account account : list) {
									if (companyId.equals(account.getCompanyId())) {
										currentAccount = account;
									}
								}
							}
					}
					// The request pairs the company with the chosen account's user id. Any
					// exception, including an empty account list, is logged and leaves comresponse
					// unchanged.
					comresponse = api.GetCompanyVersion(companyId,currentAccount.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				comresponse = null;
			}
			// Returns the field rather than a local, so after a caught exception the result is its
			// earlier value, null when nothing has set it yet.
			return comresponse;
		}
	}
}

/*
 * Shows one level of a company's department tree from the local database and switches to a contact
 * search when the search box has text. onCreate reads the company and department ids from the
 * launching intent, starts the sync service if needed, and calls binddep. binddep resolves the
 * account, lists the child departments of the current one and wires row clicks. Clicking a
 * department with children opens another instance of this screen one level deeper, and clicking
 * one without children opens the contact list. binduser and binddep both replace the ListView
 * adapter and click listener, so whichever ran last decides what the list shows.
 */
package cn.com.mirarex.exchange.client.ui.ex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.adapter.ContactSearchListAdapter;
import cn.com.mirarex.exchange.client.adapter.DeptListAdapter;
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
import cn.com.mirarex.exchange.client.ui.BaseUI;
import cn.com.mirarex.exchange.client.ui.more.DownloadUI;
import cn.com.mirarex.exchange.client.ui.more.account.AccountUI;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能： 通讯录部门列表UI 
 */
public class ExchangeDepartmentListUI extends BaseUI{
	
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
	 * Rows shown in search mode, one per contact and department pair, each with that department's
	 * full path filled in; cleared at the start of every search.
	 */
	private List<SearchContact> bindListuser = new ArrayList<SearchContact>();
	/**
	 * Raw matches for the current search text, index results followed by phone results; replaced
	 * by a fresh query on each search.
	 */
	private List<SearchContact> userList = new ArrayList<SearchContact>();
	// 列表控件
	private ListView mListView;
	private EditText autotxt;
	/**
	 * Text of the latest search, used for both queries, the title count and the search adapter.
	 */
	private String  searchIndex;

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
			// equalsIgnoreCase returns false for a null value, so the service is also started when
			// the flag has never been stored.
			Intent i = new Intent(Intent.ACTION_RUN);
			i.setClass(appContext, SyncService.class);
			appContext.startService(i);
		}
		autotxt.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit: an empty box rebuilds the department level and any other
				// text reruns the search, so each keystroke queries the database again.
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
		// First binding of the department level, with the same null argument the text watcher
		// passes.
		binddep(null);
	}
	/**
	 * Searches contacts by the box text and lists each match once per department it belongs to,
	 * labelled with that department's path from the top. A contact returned by both the index and
	 * the phone query is not merged, so it yields rows from each; a contact with no departments
	 * yields no row.
	 */
	private void binduser(){
		searchIndex = autotxt.getText().toString();
		ContactDao contactDao = new ContactDao(appContext.getDbHelper());
		bindListuser.clear();
		userList = contactDao.getContactListBySearchIndex(searchIndex);
		// Phone matches are appended onto the list the index query returned, so userList holds
		// both result sets in that order.
		List<SearchContact> myList = contactDao.getContactByPhone(searchIndex);
		for(SearchContact sc : myList)
			userList.add(sc);

		for(SearchContact sc : userList){

			// This local list hides the departments field; only this contact's departments are
			// read here.
			List<Department> departments = deptDao.getDepartmentListByUserId(sc.getId());
			if(departments==null||departments.isEmpty()) {

            }else {
            	for(Department d : departments){
            		StringBuilder stringBuilder = new StringBuilder();
            		List<Department> list = new ArrayList<Department>();
            		list.add(d);
            		// 沿上级部门向上查找，拼出完整的部门路径
            		while(!d.getTopDepartmentId().equals(d.getId())){
            			// Climbs parent by parent until it reaches a department whose top
            			// department id is its own id, collecting the chain from leaf to top.
            			d=deptDao.getDepartmentById(d.getParentId());
                		list.add(d);
            		}
            		// Walks the chain backwards so the top comes first: for a chain [East, Sales]
            		// with Sales as the top, the label is "Sales > East", and a top department
            		// alone gives just its name.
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
		// The count is of rows, that is contact and department pairs, not of distinct contacts.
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
	 * Rebuilds the list for the current department level from the local database, or shows a
	 * dialog leading to account setup or to contact download when there is no account or no
	 * department data for the chosen company.
	 */
	private void binddep(CompanyVersionResponse result){
		// 查询所有的公司列表信息
		AccountDao accountDao = new AccountDao(appContext.getDbHelper());
		List<Account> list =  accountDao.getAccountList();
		if (list == null || list.isEmpty()) {
			// 如果账户列表为空则弹出需要增加账号的提示
			new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.dialog_please_add_account)
					.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent(
											ExchangeDepartmentListUI.this,
											AccountUI.class);
									startActivity(intent);
								}
							}).show();
		} else {
			// 如果公司id为null,取默认公司，如果默认公司也查询不到，则取列表中的第一个公司
			if (companyId == null) {
				// The loop does not stop at the first default, so if several accounts are marked
				// "1" the last one wins.
				for (Account account : list) {
					if ("1".equals(account.getIsDefault())) {
						currentAccount = account;
						companyId = account.getCompanyId();
					}
				}
				// No default account: fall back to the first one in the list.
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
			// Replaces the departments field with every department of the company; row clicks
			// later scan this full list for children.
			departments = departmentDao
					.getDepartmentListByCompanyId(companyId);
			if (departments == null || departments.isEmpty()) {
				new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage(R.string.dialog_please_download_contacts)
				.setPositiveButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent(
										ExchangeDepartmentListUI.this,
										DownloadUI.class);
								startActivity(intent);
							}
				}).show();
			}else{
			// 遍历当前部门的下属部门
			bindList.clear();
			for (Department dept : departments) {
				// Concatenating with "" turns a null departmentId into the text "null", so at the
				// top level the rows are departments whose parent id is the string "null".
				if ((departmentId+"").equals(dept.getParentId())) {
					bindList.add(dept);
				}
				// Remembers the department being shown; its name becomes the title when a
				// department id was given.
				if (departmentId != null && departmentId.equals(dept.getId())) {
					currentDepartment = dept;
				}
			}
			if (departmentId == null) {
				// currentAccount was set above, by default or by the incoming company id.
				mTitleBar.setText(currentAccount.getCompanyName());
				mTitleBar.setBackVisible(false);
			} else {
				mTitleBar.setBackVisible(true);
				mTitleBar.setText(currentDepartment.getName());
				mTitleBar.setBackOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						ExchangeDepartmentListUI.this.finish();
					}
				});
			}
			mListView.clearChoices();
			DepartmentDao deptDao = new DepartmentDao(appContext.getDbHelper());
			DeptListAdapter adapter = new DeptListAdapter(this, bindList, deptDao, companyId);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes bindList because the adapter was built from that same list.
					Department selectedDept = bindList.get(position);
					boolean hasChild = false;
					// A department has children when any department of the company names it as
					// parent; the loop keeps scanning after a match.
					for (Department dept : departments) {
						if ((selectedDept.getId()+"").equals(dept.getParentId())) {
							hasChild = true;
						}
					}
					if (!hasChild) {
						// Leaf department: open its contacts.
						Intent intent = new Intent(
								ExchangeDepartmentListUI.this,
								ExchangeContactListUI.class);
						intent.putExtra(
								getResources().getString(
										R.string.intent_key_department_id),
								selectedDept.getId());
						// Extends the breadcrumb carried in from the previous screen; ExchangeUI
						// starts it with the department name, so a path goes "Sales" and then
						// "Sales > East".
						intent.putExtra("titleName",getIntent().getStringExtra("titleName") + " > " + selectedDept.getName());
						startActivity(intent);
					} else {
						// Department with children: open this screen again one level down. No
						// company id extra is sent, so the new screen resolves its company again
						// from the default or first account.
						Intent intent = new Intent(
								ExchangeDepartmentListUI.this,
								ExchangeDepartmentListUI.class);
						intent.putExtra(
								getResources().getString(
										R.string.intent_key_department_id),
								selectedDept.getId());
						intent.putExtra("titleName",getIntent().getStringExtra("titleName") + " > " + selectedDept.getName());
						startActivity(intent);
					}
				}
			});
			}
		}
	}
}

/*
 * Lists the stored accounts and lets the user open the add-account screen. onCreate wires up the
 * title bar and binds an adapter to bindList once. onResume reloads bindList from the database and
 * notifies the adapter, so an account saved on the add-account screen shows up when the user comes
 * back.
 */
package cn.com.mirarex.exchange.client.ui.more.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.adapter.AccountListAdapter;
import cn.com.mirarex.exchange.client.bean.Account;
import cn.com.mirarex.exchange.client.control.TitleBar;
import cn.com.mirarex.exchange.client.database.dao.AccountDao;
import cn.com.mirarex.exchange.client.database.dao.DepartmentDao;
import cn.com.mirarex.exchange.client.ui.BaseUI;

import java.util.ArrayList;
import java.util.List;

public class AccountUI extends BaseUI {

	private TitleBar titlebar;
	private ListView listView;
	private AccountListAdapter adapter;
	/**
	 * Shared with the adapter and refilled in place rather than replaced, so the adapter always
	 * reads the same list object.
	 */
	private List<Account> bindList = new ArrayList<Account>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_more_account);

		titlebar = (TitleBar) findViewById(R.id.accountlist_titlebar);
		listView = (ListView) findViewById(R.id.accountlist_list);

		titlebar.setBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titlebar.setCommandOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountUI.this, NewAccountUI.class);
				startActivity(intent);
			}
		});

		// The adapter uses the department DAO to resolve each account's department. It holds
		// bindList itself, which onResume fills.
		DepartmentDao departmentDao = new DepartmentDao(appContext.getDbHelper());
		adapter = new AccountListAdapter(this, bindList, departmentDao);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AccountDao dao = new AccountDao(appContext.getDbHelper());
		// Clearing first keeps accounts from being listed twice, since onResume runs again each
		// time the user returns to this screen.
		bindList.clear();
		bindList.addAll(dao.getAccountList());
		adapter.notifyDataSetChanged();
	}

}

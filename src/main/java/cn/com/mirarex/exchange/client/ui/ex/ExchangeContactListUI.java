/*
 * Shows the contacts of one department, whose id comes from the launching intent, and opens
 * ExchangeContactDetailUI for the contact tapped. The list is loaded once in onCreate through
 * ContactDao.getContactListByDepartmentId. The screen's "titleName" extra is passed on to the
 * detail screen, which shows it and saves it with any favorite created there.
 */
package cn.com.mirarex.exchange.client.ui.ex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.adapter.ContactListAdapter;
import cn.com.mirarex.exchange.client.bean.Contact;
import cn.com.mirarex.exchange.client.control.TitleBar;
import cn.com.mirarex.exchange.client.database.dao.ContactDao;
import cn.com.mirarex.exchange.client.ui.BaseUI;

import java.util.ArrayList;
import java.util.List;

public class ExchangeContactListUI extends BaseUI {
	// 标题和联系人列表控件
	private ListView mListView;
	private TitleBar mTitleBar;
	// 列表内容
	private List<Contact> bindList = new ArrayList<Contact>();
	/**
	 * Read once from the intent in onCreate and used only for the list query.
	 */
	private String departmentId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_exchange_contacts);
		mListView = (ListView) findViewById(R.id.exchange_contacts_list_listview);
		mTitleBar = (TitleBar) findViewById(R.id.exchange_list_titlebar);

		departmentId = getIntent().getStringExtra(
				getResources().getString(R.string.intent_key_department_id));

		mTitleBar.setBackVisible(true);
		mTitleBar.setText(getIntent().getStringExtra("titleName"));

		mTitleBar.setBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ContactDao contactDao = new ContactDao(appContext.getDbHelper());
		// Loaded only here; unlike CollectionListUI, the list is not reloaded when the screen
		// resumes.
		bindList = contactDao.getContactListByDepartmentId(departmentId);

		ContactListAdapter adapter = new ContactListAdapter(this, bindList);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// bindList is the list given to the adapter, so the row position indexes it
				// directly.
				Contact contact = bindList.get(position);
				Intent intent = new Intent(ExchangeContactListUI.this,
						ExchangeContactDetailUI.class);
				intent.putExtra(
						getResources()
								.getString(R.string.intent_key_exchange_contact_id),
						contact.getId());
				// The department title is passed on so the detail screen can show it and store it
				// with a favorite.
				intent.putExtra("titleName",getIntent().getStringExtra("titleName"));

				startActivity(intent);
			}
		});

	}

}

/*
 * Lists the favorited contacts and opens CollectionDetailUI for the one tapped. bindListView
 * reloads the list from ContactDao.getCollectionUser and installs a new adapter. It runs in
 * onCreate and again in onResume, so a favorite removed on the detail screen is gone when the user
 * comes back. Each launch passes the contact id and the title saved with that favorite.
 */
package cn.com.mirarex.exchange.client.ui.collection;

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
import cn.com.mirarex.exchange.client.ui.TopUI;

import java.util.ArrayList;
import java.util.List;

public class CollectionListUI extends TopUI {
	// 标题和联系人列表控件
	private ListView listView;
	private TitleBar titleBar;
	// 收藏列表
	private List<Contact> collectionList = new ArrayList<Contact>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		init();
		initTitleBar();
		bindListView();
	}
	private void init() {

		setContentView(R.layout.list_collection);

		listView = (ListView) findViewById(R.id.exchange_contacts_list_listview);
		titleBar = (TitleBar) findViewById(R.id.exchange_list_titlebar);
	}
	private void initTitleBar() {

		// The back arrow is hidden on this screen, while ExchangeContactListUI shows it.
		titleBar.setBackVisible(false);
		titleBar.setText("收藏夹");
		titleBar.setBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	private void bindListView() {
		collectionList.clear();
		final ContactDao contactDao = new ContactDao(appContext.getDbHelper());
		// The field is replaced by the DAO's list, so the clear above only empties the previous
		// list. The click listener reads the field and so always indexes the list behind the
		// newest adapter.
		collectionList = contactDao.getCollectionUser();
		ContactListAdapter adapter = new ContactListAdapter(this, collectionList);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Contact contact = collectionList.get(position);
				Intent intent = new Intent(CollectionListUI.this, CollectionDetailUI.class);
				intent.putExtra(getResources().getString(R.string.intent_key_exchange_contact_id), contact.getId());
				// The detail title is the title stored when the contact was favorited, not this
				// screen's "收藏夹" title.
				intent.putExtra("titleName", contactDao.getCollectionPosition(collectionList.get(position).getId()));
				startActivity(intent);
			}
		});

	}	
	@Override
    protected void onResume()
    {
	// Because onCreate and onResume both rebind, the first showing of the screen loads the list
	// twice.
	super.onResume();
	bindListView();
    }
}

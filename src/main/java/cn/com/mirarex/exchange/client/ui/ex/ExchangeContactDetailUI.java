/*
 * Detail screen for a contact opened from a department list. It loads the contact by the intent's
 * id, lists each phone as a type/phone map, and places a call when the user taps a row whose type
 * is "0" to "3". The name comes from the contact, while the department line and the title bar both
 * show the "titleName" extra. isCollect is set from whether ContactDao has a collection entry for
 * the id. It picks the star image and tells onClick whether to add or delete the favorite, after
 * which the flag and the image both flip.
 */
package cn.com.mirarex.exchange.client.ui.ex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.adapter.ContactDetailAdapter;
import cn.com.mirarex.exchange.client.bean.ContactPhone;
import cn.com.mirarex.exchange.client.bean.SearchContact;
import cn.com.mirarex.exchange.client.control.TitleBar;
import cn.com.mirarex.exchange.client.database.dao.ContactDao;
import cn.com.mirarex.exchange.client.ui.BaseUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExchangeContactDetailUI extends BaseUI implements View.OnClickListener {
	private ListView listView = null;
	private TextView detailName;
	private TextView detailDept;
	/**
	 * Starts false and becomes true only when a collection entry exists, so the star image and the
	 * first tap's branch match the stored state.
	 */
	private boolean isCollect = false;
	private ImageView collection;
	private SearchContact contact;
	private List<Map<String, String>> bindList;
	private TitleBar mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ui_exchange_contacts_detail);
		
		detailName = (TextView) findViewById(R.id.detail_name);
		detailDept = (TextView) findViewById(R.id.detail_dept);
		ContactDao contactDao = new ContactDao(appContext.getDbHelper());
		String contactId = getIntent().getStringExtra(
				getResources().getString(R.string.intent_key_exchange_contact_id));
		// contact.getPhones() is read right after this, so the intent's id has to name a contact
		// the DAO can return.
		contact = contactDao.getContactById(contactId);
		listView = (ListView) findViewById(R.id.exchange_contacts_details_listview);
		
		mTitleBar = (TitleBar) findViewById(R.id.exchange_contacts_details_titlebar);
		

		bindList = new ArrayList<Map<String, String>>();
		// Each phone becomes a map keyed "type" and "phone", the keys the row click reads back; no
		// phones gives an empty list.
		for (ContactPhone phone : contact.getPhones()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", phone.getType());
			map.put("phone", phone.getPhoneNumber());
			bindList.add(map);
		}
		ContactDetailAdapter adapter = new ContactDetailAdapter(this, bindList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				Map<String, String> map = bindList.get(position);
				String phoneNumber = map.get("phone");
				String type = map.get("type");
				// Only types "0" to "3" are dialled. NEW_TASK is set because the intent is started
				// from the application context.
				if ("0".equals(type) || "1".equals(type) || "2".equals(type) || "3".equals(type)) {
					Uri uri = Uri.parse("tel:" + phoneNumber);
					Intent t = new Intent(Intent.ACTION_CALL, uri);
					t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(t);
				}
			}
		});
		detailName.setText(contact.getName());
		detailDept.setText(getIntent().getStringExtra("titleName"));
		
		mTitleBar.setText(getIntent().getStringExtra("titleName"));
		
		mTitleBar.setBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A non-empty result from getCollectionPosition marks the contact as already favorited.
		if (contactDao.getCollectionPosition(contactId).length() > 0) {
			isCollect = true;
		}
		// The star view is looked up here and must be assigned before its image is set and before
		// onClick can use it.
		collection = (ImageView) findViewById(R.id.detail_collection);
		if (!isCollect) {
			collection.setImageResource(R.drawable.yy_detail_collect);
		} else {
			collection.setImageResource(R.drawable.yy_detail_collect_click);

		}

		collection.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		ContactDao contactDao = new ContactDao(appContext.getDbHelper());
		String contactId = getIntent().getStringExtra(
				getResources().getString(R.string.intent_key_exchange_contact_id));
		switch (v.getId()) {
		case R.id.detail_collection:
			if (!isCollect) {
				// The title is saved with the favorite, and CollectionListUI later passes it back
				// as the detail screen's title.
				contactDao.addCollection(contactId, getIntent().getStringExtra("titleName"));
				collection.setImageResource(R.drawable.yy_detail_collect_click);
				Toast.makeText(this, "添加到收藏夹成功", Toast.LENGTH_SHORT).show();
				isCollect = true;
			} else {
				contactDao.deleteCollection(contactId);
				collection.setImageResource(R.drawable.yy_detail_collect);
				Toast.makeText(this, "从收藏夹中删除成功", Toast.LENGTH_SHORT).show();
				isCollect = false;
			}
			break;
		default:
			break;
		}
	}

}

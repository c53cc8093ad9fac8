/*
 * Shows one favorited contact and lets the user call its numbers or change its favorite state.
 * onCreate loads the contact by the id in the launching intent and turns each phone into a
 * type/phone map for the list adapter. It fills the name from the contact and the department line
 * from the "titleName" extra. Tapping a row whose type is "0" to "3" places a call. The isCollect
 * field carries the favorite state from onCreate into onClick, where each tap on the star image
 * adds or deletes the collection entry through ContactDao and swaps the image to match.
 */
package cn.com.mirarex.exchange.client.ui.collection;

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

public class CollectionDetailUI extends BaseUI implements View.OnClickListener {
	private ListView listView = null;
	private TextView nameText;
	private TextView deptText;
	private ImageView collectionImage;
	/**
	 * Read by onClick to choose between add and delete. It starts true and onCreate only ever sets
	 * it to true, so the first star tap on this screen takes the delete branch.
	 */
	private boolean isCollect = true;
	private SearchContact contact;
	private List<Map<String, String>> bindList;
	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init runs first because it calls setContentView and assigns the view fields that
		// initTitleBar and the list setup below dereference.
		init();
		initTitleBar();
		ContactDao contactDao = new ContactDao(appContext.getDbHelper());
		String contactId = getIntent().getStringExtra(
				getResources().getString(R.string.intent_key_exchange_contact_id));
		contact = contactDao.getContactById(contactId);

		bindList = new ArrayList<Map<String, String>>();
		// Each phone becomes a map keyed "type" and "phone", the same keys the row click reads
		// back; a contact with no phones gives an empty list.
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
				// The position indexes bindList directly because the adapter was built from this
				// same list, so rows and maps line up one to one.
				Map<String, String> map = bindList.get(position);
				String phoneNumber = map.get("phone");
				String type = map.get("type");
				// Only types "0" to "3" dial, and any other or null type does nothing. NEW_TASK is
				// set because the call intent is started from the application context rather than
				// from this activity.
				if ("0".equals(type) || "1".equals(type) || "2".equals(type) || "3".equals(type)) {
					Uri uri = Uri.parse("tel:" + phoneNumber);
					Intent t = new Intent(Intent.ACTION_CALL, uri);
					t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(t);
				}
			}
		});
		nameText.setText(contact.getName());
		deptText.setText(getIntent().getStringExtra("titleName"));

		// A non-empty result from getCollectionPosition means a collection entry exists for this
		// id.
		if (contactDao.getCollectionPosition(contactId).length() > 0) {
			isCollect = true;
		}
		if (!isCollect) {
			collectionImage.setImageResource(R.drawable.yy_detail_collect);
		} else {
			collectionImage.setImageResource(R.drawable.yy_detail_collect_click);

		}
		collectionImage.setImageResource(R.drawable.yy_detail_collect_click);
		collectionImage.setOnClickListener(this);

	}

	private void init() {
		setContentView(R.layout.ui_collection_detail);

		nameText = (TextView) findViewById(R.id.detail_name);
		deptText = (TextView) findViewById(R.id.detail_dept);
		collectionImage = (ImageView) findViewById(R.id.detail_collection);
		listView = (ListView) findViewById(R.id.exchange_contacts_details_listview);
		titleBar = (TitleBar) findViewById(R.id.exchange_contacts_details_titlebar);
	}

	private void initTitleBar() {
		titleBar.setText(getIntent().getStringExtra("titleName"));
		titleBar.setBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The contact id is read again from the intent on each click; it is the same extra
		// onCreate used.
		ContactDao contactDao = new ContactDao(appContext.getDbHelper());
		String contactId = getIntent().getStringExtra(
				getResources().getString(R.string.intent_key_exchange_contact_id));
		switch (v.getId()) {
		case R.id.detail_collection:
			if (!isCollect) {
				// The "titleName" extra is saved with the favorite, and CollectionListUI later
				// reads it back through getCollectionPosition as this screen's title.
				contactDao.addCollection(contactId, getIntent().getStringExtra("titleName"));
				collectionImage.setImageResource(R.drawable.yy_detail_collect_click);
				Toast.makeText(this, "添加到收藏夹成功", Toast.LENGTH_SHORT).show();
				isCollect = true;
			} else {
				contactDao.deleteCollection(contactId);
				collectionImage.setImageResource(R.drawable.yy_detail_collect);
				Toast.makeText(this, "从收藏夹中删除成功", Toast.LENGTH_SHORT).show();
				isCollect = false;
			}
			break;
		default:
			break;
		}
	}

}

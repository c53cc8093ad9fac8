/*
 * Shows a list of Contact objects in a list view, one row per contact with its name and title,
 * inflating rows from one layout and reusing convertView. The list is kept by reference, so after
 * changing it the caller must call notifyDataSetChanged.
 */
package cn.com.mirarex.exchange.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.bean.Contact;

import java.util.List;

/**
 * 联系人列表：每行显示姓名与职务
 */
public class ContactListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Contact> items;

	public ContactListAdapter(Context context, List<Contact> contacts) {
		this.items = contacts;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the Contact, so callers that need the contact must index their
		// own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated with a null parent, so layout parameters on the row layout's
			// root are not applied.
			convertView = mInflater.inflate(R.layout.list_exchange_contacts, null);
		}
		Contact contact = items.get(position);
		((TextView) convertView.findViewById(R.id.text_list_exchange_contacts_name)).setText(contact.getName());
		((TextView) convertView.findViewById(R.id.text_list_exchange_contacts_title)).setText(contact.getTitleName());
		return convertView;
	}
}

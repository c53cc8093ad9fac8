/*
 * Lists contacts for multi-selection, each a map with "name", "phone" and "checked" keys, with a
 * checkbox per row. Toggling a box writes the new state back into that contact's map, so the
 * caller reads its selections from the same list it passed in. Every getView inflates a new row
 * and ignores convertView.
 */
package cn.com.mirarex.exchange.client.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;

import java.util.List;
import java.util.Map;

public class ChoonseContactsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, Object>> items;
	
	public ChoonseContactsAdapter(Context context,List<Map<String, Object>> contacts){
		this.items = contacts;
		this.mInflater = LayoutInflater.from(context);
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
		// A fresh row has no listener yet, so the setChecked call below cannot fire a listener
		// left over from another contact.
		LinearLayout linearLayout = (LinearLayout)mInflater.inflate(R.layout.list_more_bulksms_contacts,null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView)linearLayout.findViewById(R.id.text_list_more_bulksms_contacts_name);
		viewHolder.phone = (TextView)linearLayout.findViewById(R.id.text_list_more_bulksms_contacts_phone);
		viewHolder.checkBox = (CheckBox)linearLayout.findViewById(R.id.check_list_more_bulksms_contacts);
		linearLayout.setTag(viewHolder);
			final Map<String, Object> item = items.get(position);
			// "name", "phone" and "checked" must be present and non-null, since toString is called
			// on each.
			viewHolder.name.setText(item.get("name").toString());
			viewHolder.phone.setText(item.get("phone").toString());
			// Parsing the toString form accepts either a Boolean or a string; only "true", in any
			// letter case, counts as checked.
			boolean isCheck = Boolean.parseBoolean(item.get("checked").toString());
			viewHolder.checkBox.setChecked(isCheck);
			
			//多选监听事件
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
				
					// Stores a Boolean, which the next bind reads back through toString as "true"
					// or "false".
					item.put("checked", buttonView.isChecked());
					
					Log.i("myTag", buttonView.isChecked()+"buttonView");
				}
			});
			return linearLayout;

	}
	
	private static class ViewHolder {
		private TextView name;
		private TextView phone;
		private CheckBox checkBox;
	}
}

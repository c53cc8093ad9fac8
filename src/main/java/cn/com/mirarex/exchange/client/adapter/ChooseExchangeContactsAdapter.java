/*
 * Lists contacts for multi-selection, each a map with "type", "name", "phone" and "checked" keys,
 * with an icon and a checkbox per row. Type "A" gets one icon and every other type the user icon.
 * Toggling a box writes the new state into that contact's map, so the caller reads selections from
 * the list it passed in. Every getView inflates a new row and ignores convertView.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;

import java.util.List;
import java.util.Map;

public class ChooseExchangeContactsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Map<String, Object>> items;
	
	public ChooseExchangeContactsAdapter(Context context,List<Map<String, Object>> contacts){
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
		// Because the row is always new, setting the checked state before attaching the listener
		// never writes back through a stale listener.
		LinearLayout linearLayout = (LinearLayout)mInflater.inflate(R.layout.list_more_bulksms_exchangecontacts,null);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.name = (TextView)linearLayout.findViewById(R.id.text_list_more_bulksms_exchangecontacts_name);
		viewHolder.phone = (TextView)linearLayout.findViewById(R.id.text_list_more_bulksms_exchangecontacts_phone);
		viewHolder.checkBox = (CheckBox)linearLayout.findViewById(R.id.check_list_more_bulksms_exchangecontacts);
		viewHolder.imageView = (ImageView)linearLayout.findViewById(R.id.image_list_more_bulksms_exchangecontacts);
		linearLayout.setTag(viewHolder);
			final Map<String, Object> item = items.get(position);
			// "type" must be present and non-null since toString is called on it; "D" and any
			// other value get the same user icon.
			if("A".equals(item.get("type").toString())){
				viewHolder.imageView.setImageResource(R.drawable.ic_callshow);
			}else if("D".equals(item.get("type").toString())){
				viewHolder.imageView.setImageResource(R.drawable.yy_contact_user);
			}else{
				viewHolder.imageView.setImageResource(R.drawable.yy_contact_user);
			}
			viewHolder.name.setText(item.get("name").toString());
			viewHolder.phone.setText(item.get("phone").toString());
			// Only "true", in any letter case, counts as checked; a stored Boolean round-trips
			// through toString.
			boolean isCheck = Boolean.parseBoolean(item.get("checked").toString());
			Log.i("myTag", isCheck+"bool");
			viewHolder.checkBox.setChecked(isCheck);
			if(items.get(position)!=null){
				viewHolder.checkBox.setEnabled(true);
			}else{
				viewHolder.checkBox.setEnabled(false);
			}
			
			//多选监听事件
			viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
				
					// Writes a Boolean into the shared map, so the selection outlives this row
					// view.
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
		private ImageView imageView;
	}
}

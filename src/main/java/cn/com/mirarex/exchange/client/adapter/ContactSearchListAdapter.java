/*
 * Shows contact search results, highlighting the search text in each name and in one phone number
 * and showing the department. Tapping a row opens ExchangeContactDetailUI for that contact,
 * passing its id and department. Rows are recycled through a ViewHolder kept in the view tag.
 */
package cn.com.mirarex.exchange.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.bean.ContactPhone;
import cn.com.mirarex.exchange.client.bean.SearchContact;
import cn.com.mirarex.exchange.client.ui.ex.ExchangeContactDetailUI;
import cn.com.mirarex.exchange.client.util.StringUtil;

import java.util.List;

public class ContactSearchListAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<SearchContact> items;
	/**
	 * Set once in the constructor and used to highlight every row; this class has no setter, so a
	 * new search text needs a new adapter.
	 */
	private String searchIndex;
	private Context context;
	
	public ContactSearchListAdapter(Context context,List<SearchContact> contacts,String searchIndex){
		this.items = contacts;
		this.context = context;
		this.searchIndex = searchIndex;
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
		ViewHolderUser viewHolder;
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.list_exchange_search,null);
			viewHolder = new ViewHolderUser();
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.text_list_exchange_search_name);
			viewHolder.phoneText = (TextView)convertView.findViewById(R.id.text_list_exchange_search_phone);
			viewHolder.deptText = (TextView)convertView.findViewById(R.id.text_list_exchange_search_dept);
			viewHolder.imageLayout = (LinearLayout)convertView.findViewById(R.id.layout_list_exchange_search);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolderUser)convertView.getTag();
		}

		final SearchContact contact = items.get(position);
		
		//高亮显示搜索字段
		SpannableStringBuilder nameBuilder = StringUtil.getHighLightString(contact.getName(),searchIndex);
		// StringUtil.getHighLightString returns styled text with the searchIndex occurrences
		// marked.
		viewHolder.nameText.setText(nameBuilder);
		
		// Only the first phone of type "0" to "4" is shown; if none matches, the text stays empty.
		viewHolder.phoneText.setText("");
		// With phones of types "5" then "1", the "5" entry is skipped and the type "1" number is
		// shown highlighted.
		for (ContactPhone phone : contact.getPhones()) {
			if("0".equals(phone.getType()) || "1".equals(phone.getType()) || "2".equals(phone.getType()) || "3".equals(phone.getType()) || "4".equals(phone.getType())){
				SpannableStringBuilder phoneBuilder = StringUtil.getHighLightString(phone.getPhoneNumber(),searchIndex);
				viewHolder.phoneText.setText(phoneBuilder);
				break;
			}
		}
		//设置搜索结果Item的点击事件
		viewHolder.imageLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ExchangeContactDetailUI.class);
				// The id's extra key comes from a string resource and must match what
				// ExchangeContactDetailUI reads; the department goes under "titleName".
				intent.putExtra(context.getResources().getString(R.string.intent_key_exchange_contact_id), contact.getId());
				intent.putExtra("titleName", contact.getDept());
				context.startActivity(intent);
			}
		});
		
		viewHolder.deptText.setText(contact.getDept());
		return convertView;
	}
	
	private static class ViewHolderUser{
		private TextView nameText;
		private TextView phoneText;
		private TextView deptText;
		private LinearLayout imageLayout;
	}

}

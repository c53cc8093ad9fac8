/*
 * Shows the recipients picked for a bulk SMS, each with a name, number and delete control.
 * Deleting removes the entry from the list passed in, refreshes the rows and writes the new count
 * into the label given to the constructor. Rows are recycled through a ViewHolder kept in the view
 * tag.
 */
package cn.com.mirarex.exchange.client.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.bean.BulkSms;

import java.util.List;

public class BulkSmsAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<BulkSms> items;
	/**
	 * Label owned by the caller; it is rewritten after each delete.
	 */
	private TextView txt_added;
	public BulkSmsAdapter(Context context,List<BulkSms> smsList,TextView txt_added){
		this.txt_added = txt_added;
		this.items = smsList;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		
		if(convertView==null)
		{
			convertView = mInflater.inflate(R.layout.list_more_bulksms,null);
			mHolder = new ViewHolder();
			mHolder.name = (TextView)convertView.findViewById(R.id.text_list_more_bulksms_name);
			mHolder.phone = (TextView)convertView.findViewById(R.id.text_list_more_bulksms_number);
			mHolder.phoneImage = (ImageView)convertView.findViewById(R.id.image_list_more_bulksms);
			mHolder.delLayout = (LinearLayout)convertView.findViewById(R.id.layout_list_more_bulksms_del);
			convertView.setTag(mHolder);
		}
		else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		BulkSms bulkSms = items.get(position);
		
		mHolder.name.setText(bulkSms.getSmsName());
		mHolder.phone.setText(bulkSms.getSmsNumber());
		mHolder.phoneImage.setImageResource(R.drawable.yy_ic_list_phone);

		// With no name, the number moves into the name field and the second line is hidden; the
		// else branch shows it again because a recycled row may have been hidden for an earlier
		// entry.
		if(TextUtils.isEmpty(bulkSms.getSmsName())){
			mHolder.name.setText(bulkSms.getSmsNumber());
			mHolder.phone.setVisibility(View.GONE);
		}else{
			mHolder.phone.setVisibility(View.VISIBLE);
		}
		
		// A new listener is set on every bind and captures this bind's position. The removal
		// changes the caller's own list, so with three entries, deleting position 1 leaves two and
		// the label reads "已添加(2)".
		mHolder.delLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				items.remove(position);
				notifyDataSetChanged();
				txt_added.setText("已添加("+items.size()+")");
			}
			
		});
		
		return convertView;
	}

	private static class ViewHolder{
		private TextView name;
		private TextView phone;
		private ImageView phoneImage;
		private LinearLayout delLayout;
	}
	
}

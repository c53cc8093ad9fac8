/*
 * Shows one contact passed in as a Parcelable intent extra: its name, plus one list row per number
 * parsed from phoneAllNo. Tapping a row places a call to that number. On rows whose number
 * StringUtil.isMobile accepts, the SMS area opens a message composer. The title bar's back button
 * finishes the activity.
 */
package cn.com.mirarex.exchange.client.ui.pim;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.bean.PhoneContact;
import cn.com.mirarex.exchange.client.control.TitleBar;
import cn.com.mirarex.exchange.client.ui.BaseUI;
import cn.com.mirarex.exchange.client.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PimDetailUI extends BaseUI{
	
	private TitleBar mTitleBar;
	private TextView name;
	private ListView listView;
	private List<Map<String,String>> bindList;
	private PhoneContact contact;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_pim_details);
		name = (TextView) findViewById(R.id.detail_name);
		Intent intent = getIntent();
		// The key must match the string resource the contact list uses with putExtra; contact is
		// dereferenced below without a null check, so the extra is required.
		contact = intent.getParcelableExtra(getResources().getString(R.string.intent_key_pim_contact));	
		listView = (ListView) findViewById(R.id.contacts_details_listview);
		mTitleBar = (TitleBar) findViewById(R.id.pim_contacts_details_titlebar);
		// phoneAllNo is expected as comma-separated type:number pairs. For example, "2:111,1:222"
		// yields two rows: type "2" with number "111", and type "1" with number "222". Every pair
		// must contain a colon, since s_data[1] is read unconditionally.
		String[] data =  contact.phoneAllNo.split(",");
		bindList  = new ArrayList<Map<String,String>>();
		for(int i = 0;i<data.length;i++){
			Map<String, String> map = new HashMap<String,String>();
			String[] s_data = data[i].split(":");
			map.put("type", s_data[0]);
			map.put("phone", s_data[1]);
			bindList.add(map);
		}
		PimContactDetailAdapter adapter = new PimContactDetailAdapter(bindList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// bindList is the same list the adapter displays, so the tapped position picks
				// that row's number.
				Map<String, String> map = bindList.get(position);
				String phoneNumber = map.get("phone");
				Uri uri = Uri.parse("tel:" + phoneNumber);
				// ACTION_CALL dials at once instead of opening the dialer, which Android allows
				// only when the app holds the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);
				
			}
		});
		name.setText(contact.contactName); 
		mTitleBar.setText("联系人信息");
		mTitleBar.setBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Adapter over the parsed maps, each holding a "type" and a "phone" key.
	 */
	private class PimContactDetailAdapter extends BaseAdapter{

		/**
		 * Taken from the activity's appContext when the adapter is constructed and used only to
		 * obtain the inflater.
		 */
		private Context _context = appContext;
		private LayoutInflater mInflater;
		private List<Map<String,String>> _data;
		
		private PimContactDetailAdapter(List<Map<String,String>> data){
			_data = data;
			mInflater = LayoutInflater.from(_context);
		}
		
		@Override
		public int getCount() {
			return _data.size();
		}

		@Override
		public Object getItem(int position) {
			return _data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;			
			// Row views are recycled through the ViewHolder tag, so every field set below has to
			// be set on each call.
			if (convertView == null){
				convertView = mInflater.inflate(R.layout.list_pim_details, null);
				holder = new ViewHolder();	
				holder.txt_type = (TextView) convertView.findViewById(R.id.contacts_details_listview_type);
				holder.txt_number = (TextView) convertView.findViewById(R.id.contacts_details_listview_phoneno);
				holder.layout_sendsms = (LinearLayout) convertView.findViewById(R.id.contacts_details_listview_sms_layout);
				holder.image_sendsms = (ImageView) convertView.findViewById(R.id.contacts_details_listview_sms);
				convertView.setTag(holder);					
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			Map<String, String> sData = _data.get(position);	
			final String phoneNumber = sData.get("phone");
			String phoneType = sData.get("type");
			// Type codes map to display labels: "2" mobile, "1" home and "3" work. Any other
			// value, null included, gets the catch-all label.
			if("2".equals(phoneType)){
				holder.txt_type.setText("手机");
			}else if("1".equals(phoneType)){
				holder.txt_type.setText("住宅电话");
			}else if("3".equals(phoneType)){
				holder.txt_type.setText("工作电话");
			}else{
				holder.txt_type.setText("其他");
			}
			holder.txt_number.setText(phoneNumber);
			// Only numbers that StringUtil.isMobile accepts get a working SMS button. Otherwise
			// the listener is cleared and another icon is shown, which matters because a recycled
			// row could still hold the previous number's listener.
			if (StringUtil.isMobile(phoneNumber)) {
				holder.layout_sendsms.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Uri smsToUri = Uri.parse("smsto:" + phoneNumber);   
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);   
						// Started from this activity itself, unlike the call intent, so no
						// NEW_TASK flag is set.
						startActivity(sendIntent);   
						
					}
				});
				holder.image_sendsms.setImageResource(R.drawable.new_home_sms);
			} else {
				holder.layout_sendsms.setOnClickListener(null);
				holder.image_sendsms.setImageResource(R.drawable.yy_detail_sms_click);
			}
			return convertView;
		}
		
	}
	
	private static class ViewHolder{
		private TextView txt_type;
		private TextView txt_number;
		private LinearLayout layout_sendsms;
		private ImageView image_sendsms;
	}
	

}

/*
 * Lists one contact's detail entries, each a map with a "phone" value and a numeric "type" code.
 * The code picks a label and sets the call and send buttons' visibility. A second pass then wires
 * a visible send button to an SMS or a mail intent, using StringUtil to tell whether the value is
 * a mobile number or an email address. Rows are recycled through a ViewHolder kept in the view
 * tag.
 */
package cn.com.mirarex.exchange.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.util.StringUtil;

import java.util.List;
import java.util.Map;

public class ContactDetailAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private List<Map<String, String>> data;
	private Context context;
	
	public ContactDetailAdapter(Context context, List<Map<String, String>> data){
		this.context = context;
		this.data = data;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the other adapters, this returns the entry's map itself.
		return data.get(position);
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
			convertView = mInflater.inflate(R.layout.list_exchange_phone,null);
			mHolder = new ViewHolder();
			mHolder.txt_type = (TextView)convertView.findViewById(R.id.text_list_exchange_phone_type);
			mHolder.txt_number = (TextView)convertView.findViewById(R.id.text_list_exchange_phone_phoneno);
			mHolder.image_sendsms = (ImageView)convertView.findViewById(R.id.image_list_exchange_phone_sms);
			mHolder.image_call = (ImageView)convertView.findViewById(R.id.image_list_exchange_phone_call);
			convertView.setTag(mHolder);
		}
		else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> sData = data.get(position);
		
		final String phoneNumber = sData.get("phone");
		// "type" must parse as an int, or Integer.parseInt throws NumberFormatException; codes 0
		// to 7 have labels and any other number falls to "其他".
		int phoneType = Integer.parseInt(sData.get("type"));
		// Each case sets both buttons' visibility because a recycled row keeps whatever an earlier
		// entry left.
		switch (phoneType) {
		case 0:
			mHolder.txt_type.setText("手机");
			mHolder.image_call.setVisibility(View.VISIBLE);
			mHolder.image_sendsms.setVisibility(View.VISIBLE);
			break;
		case 1:
			mHolder.txt_type.setText("座机");
			mHolder.image_call.setVisibility(View.VISIBLE);
			mHolder.image_sendsms.setVisibility(View.INVISIBLE);
			break;
		case 2:
			mHolder.txt_type.setText("家庭电话");
			// Home numbers get a send button only when StringUtil.isMobile accepts the value;
			// otherwise only call is offered.
			if(StringUtil.isMobile(phoneNumber)){
				mHolder.image_call.setVisibility(View.VISIBLE);
				mHolder.image_sendsms.setVisibility(View.VISIBLE);
			}else{
				mHolder.image_call.setVisibility(View.VISIBLE);
				mHolder.image_sendsms.setVisibility(View.INVISIBLE);
			}
			break;
		case 3:
			mHolder.txt_type.setText("办公电话");
			// Office numbers follow the same mobile test as home numbers.
			if(StringUtil.isMobile(phoneNumber)){
				mHolder.image_call.setVisibility(View.VISIBLE);
				mHolder.image_sendsms.setVisibility(View.VISIBLE);
			}else{
				mHolder.image_call.setVisibility(View.VISIBLE);
				mHolder.image_sendsms.setVisibility(View.INVISIBLE);
			}
			break;
		case 4:
			mHolder.txt_type.setText("传真");
			mHolder.image_call.setVisibility(View.INVISIBLE);
			mHolder.image_sendsms.setVisibility(View.INVISIBLE);
			break;
		case 5:
			mHolder.txt_type.setText("QQ");
			mHolder.image_call.setVisibility(View.INVISIBLE);
			mHolder.image_sendsms.setVisibility(View.INVISIBLE);
			break;
		case 6:
			mHolder.txt_type.setText("邮箱");
			// Email entries hide call but keep send, so the second pass below can attach a mail
			// intent.
			mHolder.image_call.setVisibility(View.INVISIBLE);
			mHolder.image_sendsms.setVisibility(View.VISIBLE);
			break;
		case 7:
			mHolder.txt_type.setText("工号");
			mHolder.image_call.setVisibility(View.INVISIBLE);
			mHolder.image_sendsms.setVisibility(View.INVISIBLE);
			break;
		default:
			mHolder.txt_type.setText("其他");
			mHolder.image_call.setVisibility(View.INVISIBLE);
			mHolder.image_sendsms.setVisibility(View.INVISIBLE);
			break;
		}
		mHolder.txt_number.setText(phoneNumber);
		
		// Only a button the switch left visible is wired here. For example, type 6 with a value
		// that StringUtil.isEmail accepts gets a mailto intent, while type 0 with a value isMobile
		// rejects and isEmail also rejects is hidden again.
		if(mHolder.image_sendsms.getVisibility() == View.VISIBLE){
			if(StringUtil.isMobile(phoneNumber)){
				// The button sends an SMS to a mobile number or opens mail for an email address;
				// for other values it is hidden.
				mHolder.image_sendsms.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
						// number.
						Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
						Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
						context.startActivity(intent);
					}
				});
				// The image is set again on each bind so a recycled row shows the message icon.
				mHolder.image_sendsms.setImageResource(R.drawable.message_button);
			}else if(StringUtil.isEmail(phoneNumber)){
				mHolder.image_sendsms.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// A mailto: URI with ACTION_SENDTO opens a mail app addressed to the
						// value.
						Uri emailToUri = Uri.parse("mailto:" + phoneNumber);
						context.startActivity(new Intent(Intent.ACTION_SENDTO, emailToUri));
					}
				});
				mHolder.image_sendsms.setImageResource(R.drawable.message_button);
			}else{
				mHolder.image_sendsms.setVisibility(View.INVISIBLE);
			}
			
		}
		return convertView;
	}

	private static class ViewHolder{
		private TextView txt_type;
		private TextView txt_number;
		private ImageView image_sendsms;
		private ImageView image_call;
	}

}

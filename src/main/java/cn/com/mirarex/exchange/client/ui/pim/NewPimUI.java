/*
 * Shows the phone contacts loaded through ContactHelper as a list with letter headers and fast
 * scrolling, and opens PimDetailUI for a tapped contact. onCreate sets the layout, then calls
 * bindSortButton and then bindListView. bindListView drops contacts without a usable phoneNo
 * before it builds the adapter. As a result, the adapter, its section array and the click handler
 * all index the same filtered bindList.
 */
package cn.com.mirarex.exchange.client.ui.pim;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.bean.PhoneContact;
import cn.com.mirarex.exchange.client.ui.TopUI;
import cn.com.mirarex.exchange.client.util.ContactHelper;
import cn.com.mirarex.exchange.client.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NewPimUI extends TopUI{

	private ListView mListView;	
	private String mCurrentOrderType;
	/**
	 * Filtered contact list shared by the adapter and the item-click handler, so a list position
	 * means the same contact in both.
	 */
	private List<PhoneContact>  bindList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_pim);
		mListView = (ListView) findViewById(R.id.pim_listview);	
		this.bindSortButton();
		this.bindListView();
	}
		
	private void bindListView(){
		ContactHelper ch = new ContactHelper(this);
		bindList = ch.loadPhoneContacts();
		// Contacts whose phoneNo is null, empty or only whitespace are removed in place. After a
		// removal, i steps back so the element that shifted into slot i is tested too. For
		// example, with entries a, blank, b, the blank at index 1 is removed and b, now at index
		// 1, is checked next.
		for (int i = 0;i < bindList.size(); i++) {
			//如果为空,则移除
			if (bindList.get(i).phoneNo == null || bindList.get(i).phoneNo.trim().equals("")||bindList.get(i).phoneNo.trim().length()==0) {
				bindList.remove(i);
				i--;
			}
		}		
		// The adapter is built only after filtering, so its per-item sections match the final
		// list.
		PimListItemAdapter adapter = new PimListItemAdapter(appContext, bindList);
		mListView.setAdapter(adapter);
		mListView.setFastScrollEnabled(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PhoneContact contact = bindList.get(position);
				Intent intent = new Intent(appContext, PimDetailUI.class);
				// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
				// non-Activity context, and this start goes through appContext rather than this
				// Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The contact travels as an extra under the string-resource key that PimDetailUI
				// reads back with getParcelableExtra.
				intent.putExtra(getResources().getString(R.string.intent_key_pim_contact), contact);
				appContext.startActivity(intent);
			}
		});
		
	}
	
	
	private void bindSortButton() {
		// Gives mCurrentOrderType the default "0" only when it has not been set yet.
		if (TextUtils.isEmpty(mCurrentOrderType)) {
			mCurrentOrderType = "0";
		}
	}
	
	
	/**
	 * SectionIndexer that treats every row as its own section: getSections holds one first letter
	 * per item, and both position/section mappings are identity.
	 */
	private class PimListItemAdapter extends BaseAdapter implements SectionIndexer {
		private String[] sections = null;
		private List<PhoneContact> items;
		private LayoutInflater mInflater;
		
		private PimListItemAdapter(Context context, List<PhoneContact> items) {
			this.items = items;
			mInflater = LayoutInflater.from(context);
			updateSections();
		}
		
		/**
		 * Builds one entry per item in list order, so sections[i] is the header letter of
		 * items.get(i). It runs only from the constructor and is not rebuilt if the list changes.
		 */
		private void updateSections() {
			List<String> sections = new ArrayList<String>();
			for(PhoneContact item : this.items) {
				sections.add(StringUtil.getFirstLetter(item.pinyinShort));
			}
			this.sections = new String[sections.size()];
			this.sections = sections.toArray(this.sections);
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the contact; the click handler reads the contact
			// from bindList instead.
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder  = null;
            // Rows are recycled: a view is inflated once and its children cached in a ViewHolder
            // tag. Every shown field is then reset below, so a reused row keeps nothing from its
            // previous contact.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_pim,  null);
                holder = new ViewHolder();
                holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.pim_contacts_item_pinyin_title_layout);
                holder.titleName = (TextView) convertView.findViewById(R.id.pim_contacts_item_pinyin_title_name);
                holder.image = (ImageView) convertView.findViewById(R.id.pim_listview_item_img);
                holder.name = (TextView) convertView.findViewById(R.id.pim_listview_item_textname);
                holder.number = (TextView) convertView.findViewById(R.id.pim_listview_item_textno);
                
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            
			PhoneContact contact = items.get(position);		
			String letter  =  StringUtil.getFirstLetter(contact.pinyinShort);
			// A header shows on the first row and wherever the letter differs from the previous
			// item's. For example, letters A, A, B show headers at positions 0 and 2 only. This
			// groups correctly only if the list arrives ordered by that letter, because no sorting
			// happens here.
			if(position >= 1) {
				String oldkey = sections[position - 1];
				if(letter.equals(oldkey)) {
					holder.titleLayout.setVisibility(View.GONE);
				}else {
					holder.titleName.setText(letter);
					holder.titleLayout.setVisibility(View.VISIBLE);
				}
			}else {
				holder.titleName.setText(letter);
				holder.titleLayout.setVisibility(View.VISIBLE);
			}			
			holder.name.setText(contact.contactName);	
			holder.number.setText(contact.phoneNo);
			holder.image.setBackgroundResource(R.drawable.yy_contact_user);
			return convertView;
		}
		
		@Override
		public int getPositionForSection(int section) {
			return section;
		}
		
		@Override
		public int getSectionForPosition(int position) {
			return position;
		}
		
		@Override
		public Object[] getSections() {
			return sections;
		}
	}
	
	private static class ViewHolder {
		private LinearLayout titleLayout;
		private TextView titleName;
		private ImageView image;
		private TextView name;
		private TextView number;
	}
	
}

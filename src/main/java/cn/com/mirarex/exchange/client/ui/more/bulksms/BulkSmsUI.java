/*
 * Builds the recipient list for a bulk SMS, starting from the department ids in the intent. It
 * then grows from two choosers: the phone's own contacts and every department of the company. All
 * additions go through addRecipients, which skips entries already in bindList and refreshes
 * BulkSmsAdapter and the count label. send splits the text into parts once and sends those parts
 * to each recipient in list order.
 */
package cn.com.mirarex.exchange.client.ui.more.bulksms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.adapter.BulkSmsAdapter;
import cn.com.mirarex.exchange.client.adapter.ChoonseContactsAdapter;
import cn.com.mirarex.exchange.client.adapter.ChooseExchangeContactsAdapter;
import cn.com.mirarex.exchange.client.bean.Account;
import cn.com.mirarex.exchange.client.bean.BulkSms;
import cn.com.mirarex.exchange.client.bean.Contact;
import cn.com.mirarex.exchange.client.bean.ContactPhone;
import cn.com.mirarex.exchange.client.bean.Department;
import cn.com.mirarex.exchange.client.bean.PhoneContact;
import cn.com.mirarex.exchange.client.control.TitleBar;
import cn.com.mirarex.exchange.client.database.dao.AccountDao;
import cn.com.mirarex.exchange.client.database.dao.ContactDao;
import cn.com.mirarex.exchange.client.database.dao.DepartmentDao;
import cn.com.mirarex.exchange.client.ui.BaseUI;
import cn.com.mirarex.exchange.client.util.ContactHelper;
import cn.com.mirarex.exchange.client.util.PingyinUtil;
import cn.com.mirarex.exchange.client.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 群发短信：收信人为所选部门及其下级部门联系人的手机号，可从手机联系人和通讯录添加，逐条删除
 */
public class BulkSmsUI extends BaseUI {

	private EditText smsText;
	private TextView addedText;
	/**
	 * Recipients in the order they are shown and sent.
	 */
	private List<BulkSms> bindList = new ArrayList<BulkSms>();
	private BulkSmsAdapter adapter;
	/**
	 * Comes from the intent; if absent, getCompanyId resolves it once.
	 */
	private String companyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_more_bulksms);
		TitleBar titleBar = (TitleBar) findViewById(R.id.bulksms_titlebar);
		smsText = (EditText) findViewById(R.id.bulksms_text);
		addedText = (TextView) findViewById(R.id.bulksms_added);
		ListView listView = (ListView) findViewById(R.id.bulksms_list);

		smsText.setText(getIntent().getStringExtra("smsinfo"));
		companyId = getIntent().getStringExtra(getResources().getString(R.string.intent_key_company_id));
		List<String> departmentIds = getIntent().getStringArrayListExtra(
				getResources().getString(R.string.intent_key_department_id));
		adapter = new BulkSmsAdapter(this, bindList, addedText);
		listView.setAdapter(adapter);
		// Runs even with no department extra, which adds nothing but still sets the label to
		// 已添加(0).
		addRecipients(loadDepartmentRecipients(departmentIds));

		titleBar.setBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.setCommandOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		findViewById(R.id.bulksms_add_pim).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePimContacts();
			}
		});
		findViewById(R.id.bulksms_add_exchange).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseExchangeContacts();
			}
		});
	}

	/**
	 * 所选部门及其全部下级部门中联系人的手机号，重复的只保留一个
	 */
	private Set<BulkSms> loadDepartmentRecipients(List<String> departmentIds) {
		// The LinkedHashSet keeps discovery order and drops entries equal under BulkSms equality.
		Set<BulkSms> result = new LinkedHashSet<BulkSms>();
		if (departmentIds == null) {
			return result;
		}
		List<Department> departments = new DepartmentDao(appContext.getDbHelper()).getDepartmentListByCompanyId(getCompanyId());
		ContactDao contactDao = new ContactDao(appContext.getDbHelper());
		// ids is a working copy that grows while it is walked. At each index i, the children of
		// ids[i] not yet present are appended first, then the mobiles of ids[i] are taken, so
		// every descendant is reached breadth-first. Example: starting from [2], with departments
		// 5 and 6 under 2 and 7 under 5, the list is [2,5,6] after i=0 and [2,5,6,7] after i=1,
		// and the loop ends after 7.
		List<String> ids = new ArrayList<String>(departmentIds);
		for (int i = 0; i < ids.size(); i++) {
			for (Department dept : departments) {
				// The contains check queues each department at most once, so the walk stops even
				// if parent ids form a cycle.
				if (ids.get(i).equals(dept.getParentId()) && !ids.contains(dept.getId())) {
					ids.add(dept.getId());
				}
			}
			for (Contact contact : contactDao.getContactListByDepartmentId(ids.get(i))) {
				for (ContactPhone phone : contact.getPhones()) {
					// Only numbers that StringUtil.isMobile accepts are added, and a contact with
					// two such numbers gives two rows.
					if (StringUtil.isMobile(phone.getPhoneNumber())) {
						result.add(newBulkSms(contact.getName(), phone.getPhoneNumber(), contact.getPinyinShort()));
					}
				}
			}
		}
		return result;
	}

	/**
	 * 传入的公司，没有时取默认账户的公司
	 */
	private String getCompanyId() {
		// Resolved lazily and cached. The first account sets the company, then any account with
		// isDefault "1" replaces it, so the last default wins. With no accounts the value stays
		// null.
		if (companyId == null) {
			for (Account account : new AccountDao(appContext.getDbHelper()).getAccountList()) {
				if (companyId == null || "1".equals(account.getIsDefault())) {
					companyId = account.getCompanyId();
				}
			}
		}
		return companyId;
	}

	private static BulkSms newBulkSms(String name, String number, String pinyin) {
		BulkSms sms = new BulkSms();
		sms.setSmsName(name);
		sms.setSmsNumber(number);
		sms.setSmsPinyin(pinyin);
		return sms;
	}

	private void addRecipients(Collection<BulkSms> recipients) {
		for (BulkSms sms : recipients) {
			// A chooser pick equal to an existing row is not added twice.
			if (!bindList.contains(sms)) {
				bindList.add(sms);
			}
		}
		adapter.notifyDataSetChanged();
		addedText.setText("已添加(" + bindList.size() + ")");
	}

	private void choosePimContacts() {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// Phone contacts with an empty number are left out of the chooser.
		for (PhoneContact contact : new ContactHelper(this).loadPhoneContacts()) {
			if (!TextUtils.isEmpty(contact.phoneNo)) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("name", contact.contactName);
				item.put("phone", contact.phoneNo);
				// Each map starts unchecked; on OK only the maps whose checked value reads as true
				// are added.
				item.put("checked", false);
				items.add(item);
			}
		}
		showChooser("手机联系人", new ChoonseContactsAdapter(this, items), items);
	}

	private void chooseExchangeContacts() {
		List<String> topIds = new ArrayList<String>();
		for (Department dept : new DepartmentDao(appContext.getDbHelper()).getDepartmentListByCompanyId(getCompanyId())) {
			// A top department is one whose parent id is the string "null", not a Java null.
			if ("null".equals(dept.getParentId())) {
				topIds.add(dept.getId());
			}
		}
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// Starting from every top department, this lists the mobiles of every department reachable
		// from them, one row per number.
		for (BulkSms sms : loadDepartmentRecipients(topIds)) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("type", "D");
			item.put("name", sms.getSmsName());
			item.put("phone", sms.getSmsNumber());
			item.put("checked", false);
			items.add(item);
		}
		showChooser("通讯录", new ChooseExchangeContactsAdapter(this, items), items);
	}

	/**
	 * 在对话框中列出可选的联系人，确定后添加勾选的
	 */
	private void showChooser(String title, BaseAdapter chooserAdapter, final List<Map<String, Object>> items) {
		ListView listView = new ListView(this);
		listView.setAdapter(chooserAdapter);
		new AlertDialog.Builder(this).setTitle(title).setView(listView)
				.setNegativeButton(R.string.dialog_cancel, null)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<BulkSms> checked = new ArrayList<BulkSms>();
						for (Map<String, Object> item : items) {
							// Parsing the value's text accepts the Boolean set above as well as
							// any value whose text is "true".
							if (Boolean.parseBoolean(item.get("checked").toString())) {
								String name = item.get("name").toString();
								// Pinyin initials are derived from the displayed name, for example
								// 张三 gives zs.
								checked.add(newBulkSms(name, item.get("phone").toString(), PingyinUtil.convertToFirstSpell(name)));
							}
						}
						addRecipients(checked);
					}
				}).show();
	}

	private void send() {
		String text = smsText.getText().toString();
		// Recipients are checked before the text, so when both are missing only the recipient
		// message shows.
		if (bindList.isEmpty()) {
			Toast.makeText(this, "请添加收信人！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(text.trim())) {
			Toast.makeText(this, "短信内容不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			SmsManager smsManager = SmsManager.getDefault();
			// The text is split once, and each recipient gets the same parts as one multipart
			// message with no sent or delivery intents.
			ArrayList<String> parts = smsManager.divideMessage(text);
			for (BulkSms sms : bindList) {
				smsManager.sendMultipartTextMessage(sms.getSmsNumber(), null, parts, null, null);
			}
			// The count is of recipients, not message parts.
			Toast.makeText(this, "已发送" + bindList.size() + "条短信", Toast.LENGTH_SHORT).show();
		}
	}
}

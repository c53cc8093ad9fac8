/*
 * Checks the jobs built on the phone's own contacts and call log. These are the copy MainUI makes
 * on first run, the PIM list and detail read from that copy or straight from the phone,
 * SyncService copying the call log and scheduling a refresh, and RefreshService copying again
 * after a directory contact is written to the phone. storedCopy reads the app's copy through
 * PhoneContactDao. copyPhoneContacts fills that copy from ContactHelper without going through
 * MainUI.
 */
package cn.com.mirarex.exchange.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.bean.PhoneCallLog;
import cn.com.mirarex.exchange.client.bean.PhoneContact;
import cn.com.mirarex.exchange.client.context.ApplicationContext;
import cn.com.mirarex.exchange.client.database.dao.CallLogDao;
import cn.com.mirarex.exchange.client.database.dao.ConfigDao;
import cn.com.mirarex.exchange.client.database.dao.ContactDao;
import cn.com.mirarex.exchange.client.database.dao.PhoneContactDao;
import cn.com.mirarex.exchange.client.service.RefreshService;
import cn.com.mirarex.exchange.client.service.SyncService;
import cn.com.mirarex.exchange.client.ui.MainUI;
import cn.com.mirarex.exchange.client.ui.ex.ExchangeUI;
import cn.com.mirarex.exchange.client.ui.pim.NewPimUI;
import cn.com.mirarex.exchange.client.ui.pim.PimDetailUI;
import cn.com.mirarex.exchange.client.ui.pim.PimUI;
import cn.com.mirarex.exchange.client.util.ContactHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** The jobs that read the phone's own contacts and call log. */
public class PhoneJobsTest extends AppTestSupport {
	/**
	 * A row that starts a new initial letter carries the letter as an extra first column. 刘洋
	 * shares L with 李四 and so has none. 黄蓉, who has no number, is absent.
	 */
	private static final String PIM_ROWS = "C|陈静|13912340002|\nL|李四|13800000002|\n刘洋|031155550003|\nW|王小明|13912340001|\n";

	private PhoneContactDao storedCopy() {
		return new PhoneContactDao(ApplicationContext.getInstance().getDbHelper());
	}

	private void copyPhoneContacts() {
		storedCopy().save(new ContactHelper(app).loadPhoneContacts());
	}

	/** Lets the app's own timers run until it starts a screen. */
	private Intent awaitStarted() throws InterruptedException {
		// Up to 100 rounds of idle, then a 100 ms sleep when nothing was started, for about ten
		// seconds in all. After that it gives null.
		for (int i = 0; i < 100; i++) {
			idle();
			Intent started = nextStarted();
			if (started != null) {
				return started;
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void firstRunCopiesPhoneContactsAndCountsDownLaterRunsGoStraightOn() throws InterruptedException {
		MainUI main = open(MainUI.class);
		// The copy is made while MainUI opens. Each contact carries short and full pinyin, its
		// first number and all numbers as type:number pairs. 黄蓉 has no numbers, so both number
		// fields are empty, which leaves the two trailing spaces.
		List<PhoneContact> copied = storedCopy().getContactList();
		assertEquals(5, copied.size());
		assertEquals("陈静 cj chenjing 13912340002 2:13912340002,3:031155550002", describe(copied.get(0)));
		assertEquals("黄蓉 hr huangrong  ", describe(copied.get(1)));
		TextView text = (TextView) main.findViewById(R.id.main_text);
		// By the time ExchangeUI is started, the text has moved from the initialising message to
		// the countdown message.
		assertEquals("正在初始化 ...", text.getText().toString());
		assertEquals(ExchangeUI.class.getName(), awaitStarted().getComponent().getClassName());
		assertEquals("初始化完成,1秒后进入", text.getText().toString());

		// On a later run the text is hidden and the directory still opens. The copy still holds
		// five contacts, not ten, so the second run adds no second copy.
		MainUI again = open(MainUI.class);
		assertEquals(View.GONE, again.findViewById(R.id.main_text).getVisibility());
		assertEquals(ExchangeUI.class.getName(), awaitStarted().getComponent().getClassName());
		assertEquals(5, storedCopy().getContactList().size());
	}

	private static String describe(PhoneContact c) {
		// Fields are joined by single spaces, so an empty field shows as two spaces in a row.
		return c.contactName + " " + c.pinyinShort + " " + c.pinyinFull + " " + c.phoneNo + " " + c.phoneAllNo;
	}

	@Test
	public void pimListsStoredCopyWithLettersAndDetailCallsAndTexts() {
		// Before any copy exists PimUI is empty, while NewPimUI below lists contacts at once.
		// PimUI therefore reads the stored copy.
		assertEquals("", rows((ListView) open(PimUI.class).findViewById(R.id.pim_listview)));
		copyPhoneContacts();
		ListView list = (ListView) open(PimUI.class).findViewById(R.id.pim_listview);
		assertEquals(PIM_ROWS, rows(list));
		// Row 3 is 王小明; his detail lists a mobile and a home number.
		list.performItemClick(list.getChildAt(3), 3, 3);
		PimDetailUI detail = follow(PimDetailUI.class);
		ListView numbers = (ListView) detail.findViewById(R.id.contacts_details_listview);
		assertEquals("手机|13912340001|\n住宅电话|031155550001|\n", rows(numbers));
		numbers.performItemClick(numbers.getChildAt(1), 1, 1);
		assertEquals("tel:031155550001", nextStarted().getDataString());
		numbers.getChildAt(0).findViewById(R.id.contacts_details_listview_sms_layout).performClick();
		assertEquals("smsto:13912340001", nextStarted().getDataString());
		// Only the mobile row can text; the SMS layout on the home number starts nothing.
		numbers.getChildAt(1).findViewById(R.id.contacts_details_listview_sms_layout).performClick();
		assertNull(nextStarted());
	}

	@Test
	public void newPimReadsThePhoneItself() {
		assertEquals(PIM_ROWS, rows((ListView) open(NewPimUI.class).findViewById(R.id.pim_listview)));
	}

	@Test
	public void syncServiceMarksItselfCopiesCallLogAndSchedulesRefresh() throws InterruptedException {
		copyPhoneContacts();
		ConfigDao config = new ConfigDao(ApplicationContext.getInstance().getDbHelper());
		// startCommand(0, 1) runs onStartCommand once, after which the config flag reads "true".
		ServiceController<SyncService> sync = Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
		assertEquals("true", config.getValue(ConfigDao.SYNC_SERVICE_STARTED_KEY));
		assertEquals(Service.START_STICKY, sync.get().onStartCommand(new Intent(), 0, 2));
		// After two start commands a single call-log observer is registered, so a repeated start
		// does not add another.
		assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).size());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The refresh alarm repeats every 3 × 60 × 60 × 1000 = 10,800,000 ms, three hours.
		assertEquals(3 * 60 * 60 * 1000, alarm.getIntervalMs());

		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "13912340002");
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		call.put(CallLog.Calls.DATE, 1796009000000L);
		call.put(CallLog.Calls.DURATION, 12);
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		// idle lets the observer run. The new call is copied along with the log's other three
		// entries; names and initials come from the stored contact copy, and an unknown number
		// keeps a blank name and initials.
		idle();
		StringBuilder logs = new StringBuilder();
		for (PhoneCallLog log : new CallLogDao(ApplicationContext.getInstance().getDbHelper()).getCallLogList()) {
			logs.append(log.phoneNumber).append(' ').append(log.name).append(' ').append(log.pinyinShort).append(' ').append(log.duration).append('\n');
		}
		assertEquals("13912340002 陈静 cj 12\n13700000000   0\n13912340001 王小明 wxm 30\n13800000002 李四 ls 65\n", logs.toString());

		sync.destroy();
		// Destroying the service sets the flag back to "false".
		assertEquals("false", config.getValue(ConfigDao.SYNC_SERVICE_STARTED_KEY));
	}

	@Test
	public void insertedDirectoryContactReachesPhoneAndRefreshRecopiesChangedCount() {
		open(ExchangeUI.class, downloadAll());
		copyPhoneContacts();
		// Directory contact 1001 is written into the phone's contacts and can be found there by
		// the mobile 13800000001.
		new ContactHelper(app).insert(new ContactDao(ApplicationContext.getInstance().getDbHelper()).getContactById("1001"));
		Cursor phone = app.getContentResolver().query(Phone.CONTENT_URI, null, Phone.NUMBER + " = ?", new String[] { "13800000001" }, null);
		assertEquals(1, phone.getCount());
		phone.close();

		// RefreshService, started after that change, takes the copy from five to six contacts. The
		// names come out in pinyin order.
		Robolectric.buildService(RefreshService.class).create().startCommand(0, 1);
		StringBuilder names = new StringBuilder();
		for (PhoneContact contact : storedCopy().getContactList()) {
			names.append(contact.contactName).append(' ');
		}
		assertEquals("陈静 黄蓉 李四 刘洋 王小明 张三 ", names.toString());
	}
}

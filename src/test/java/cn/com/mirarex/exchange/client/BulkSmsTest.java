/*
 * Tests bulk SMS end to end after a full download. It covers opening the screen from a department
 * row's SMS icon in ExchangeUI and in ExchangeDepartmentListUI, deleting a recipient, sending, the
 * empty-list and empty-text messages, and adding from both choosers. Expected rows are the
 * name|number|删除| lines that rows builds from the list.
 */
package cn.com.mirarex.exchange.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.ui.ex.ExchangeDepartmentListUI;
import cn.com.mirarex.exchange.client.ui.ex.ExchangeUI;
import cn.com.mirarex.exchange.client.ui.more.bulksms.BulkSmsUI;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Bulk SMS from a department's SMS icon. */
public class BulkSmsTest extends AppTestSupport {

	private BulkSmsUI openFromSmsIcon(android.app.Activity screen, int row) {
		ListView list = (ListView) screen.findViewById(R.id.exchange_dept_list_listview);
		// Called only to create the row views, so getChildAt(row) is not null.
		rows(list);
		list.getChildAt(row).findViewById(R.id.exchange_dept_list_listview_item_img_sms).performClick();
		return follow(BulkSmsUI.class);
	}

	@Test
	public void departmentIconListsItsTreesMobilesAndSendsToThoseLeft() {
		ExchangeUI directory = open(ExchangeUI.class, downloadAll());
		BulkSmsUI sms = openFromSmsIcon(directory, 1);
		ListView recipients = (ListView) sms.findViewById(R.id.bulksms_list);
		// One row per mobile in the order the departments were walked breadth-first; 赵敏 appears
		// twice because the contact has two mobiles.
		assertEquals("李四|13800000002|删除|\n王五|13911110003|删除|\n孙丽|13911110005|删除|\n"
				+ "赵敏|13911110004|删除|\n赵敏|13911119004|删除|\n", rows(recipients));
		// Deleting the first row, 李四, leaves four, and the label follows.
		recipients.getChildAt(0).findViewById(R.id.layout_list_more_bulksms_del).performClick();
		assertEquals("已添加(4)", ((TextView) sms.findViewById(R.id.bulksms_added)).getText().toString());
		type(sms, R.id.bulksms_text, "明天九点开会");
		click(sms, R.id.titlebar_command);
		assertEquals("已发送4条短信", ShadowToast.getTextOfLatestToast());
		ShadowSmsManager.TextMultipartParams last = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		// Sending walks the list in order, so the last message goes to the last row, 赵敏's second
		// number.
		assertEquals("13911119004", last.getDestinationAddress());
		// A short text stays one part.
		assertEquals(Arrays.asList("明天九点开会"), last.getParts());
	}

	@Test
	public void subDepartmentIconFillsTheSameScreen() {
		downloadAll();
		Intent intent = new Intent(app, ExchangeDepartmentListUI.class);
		// Department 2's list gives a subset of the rows above, so the same walk serves both
		// screens.
		intent.putExtra(app.getString(R.string.intent_key_department_id), "2");
		BulkSmsUI sms = openFromSmsIcon(open(ExchangeDepartmentListUI.class, intent), 0);
		assertEquals("王五|13911110003|删除|\n赵敏|13911110004|删除|\n赵敏|13911119004|删除|\n",
				rows((ListView) sms.findViewById(R.id.bulksms_list)));
	}

	@Test
	public void sendingNeedsRecipientsAndTextAndTakesChosenContacts() {
		downloadAll();
		// No department ids are passed, so the list starts empty while smsinfo presets the text.
		BulkSmsUI sms = open(BulkSmsUI.class, new Intent(app, BulkSmsUI.class).putExtra("smsinfo", "下载地址"));
		click(sms, R.id.titlebar_command);
		assertEquals("请添加收信人！", ShadowToast.getTextOfLatestToast());
		click(sms, R.id.bulksms_add_pim);
		// The phone chooser offers four contacts; ticking the first adds 陈静.
		assertEquals("陈静|13912340002|\n李四|13800000002|\n刘洋|031155550003|\n王小明|13912340001|\n", checkFirstChoice());
		click(sms, R.id.bulksms_add_exchange);
		// The directory chooser lists 张三 first; ticking it appends 张三 after 陈静.
		assertEquals("张三|13800000001|", checkFirstChoice().split("\n")[0]);
		assertEquals("陈静|13912340002|删除|\n张三|13800000001|删除|\n", rows((ListView) sms.findViewById(R.id.bulksms_list)));
		// Clearing the text while recipients exist reaches the second check in send.
		type(sms, R.id.bulksms_text, "");
		click(sms, R.id.titlebar_command);
		assertEquals("短信内容不能为空！", ShadowToast.getTextOfLatestToast());
	}

	/** Ticks the first contact in the open chooser, confirms, and gives the rows it offered. */
	private static String checkFirstChoice() {
		ListView choices = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		String offered = rows(choices);
		View row = choices.getChildAt(0);
		// The two choosers use different check box ids, so whichever one this row has is clicked.
		View box = row.findViewById(R.id.check_list_more_bulksms_contacts);
		(box != null ? box : row.findViewById(R.id.check_list_more_bulksms_exchangecontacts)).performClick();
		confirm();
		return offered;
	}
}

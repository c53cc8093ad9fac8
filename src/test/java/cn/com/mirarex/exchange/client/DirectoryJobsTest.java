/*
 * Drives the directory screens under Robolectric over data stored by downloadAll. The tests cover
 * browsing from the company down through nested departments to a contact, the search box, a
 * contact's detail with calls, texts and the favourite star, the favourites tab, the dial pad, the
 * more menu, the account list and the tab bar. The helpers open the top screen, fetch a list, tap
 * a row, read a TitleBar and open a detail with the extras the browse path sends. Most steps are
 * checked through the Intent that the action starts, taken with nextStarted, rather than by
 * opening the next screen.
 */
package cn.com.mirarex.exchange.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.context.ApplicationContext;
import cn.com.mirarex.exchange.client.control.TitleBar;
import cn.com.mirarex.exchange.client.database.dao.ContactDao;
import cn.com.mirarex.exchange.client.ui.collection.CollectionDetailUI;
import cn.com.mirarex.exchange.client.ui.collection.CollectionListUI;
import cn.com.mirarex.exchange.client.ui.dial.DialUI;
import cn.com.mirarex.exchange.client.ui.ex.ExchangeContactDetailUI;
import cn.com.mirarex.exchange.client.ui.ex.ExchangeContactListUI;
import cn.com.mirarex.exchange.client.ui.ex.ExchangeDepartmentListUI;
import cn.com.mirarex.exchange.client.ui.ex.ExchangeUI;
import cn.com.mirarex.exchange.client.ui.more.DownloadUI;
import cn.com.mirarex.exchange.client.ui.more.MoreUI;
import cn.com.mirarex.exchange.client.ui.more.SoftUpdateUI;
import cn.com.mirarex.exchange.client.ui.more.account.AccountUI;
import cn.com.mirarex.exchange.client.ui.more.account.NewAccountUI;
import cn.com.mirarex.exchange.client.ui.more.bulksms.BulkSmsUI;
import cn.com.mirarex.exchange.client.ui.pim.PimUI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Browsing, searching, detail, favourites, dial pad, more menu, accounts and tabs, on downloaded data. */
public class DirectoryJobsTest extends AppTestSupport {

	/**
	 * The download must come first: with nothing stored, ExchangeUI starts DownloadUI instead, as
	 * missingAccountOrDirectoryLeadsToLoginOrDownload shows.
	 */
	private ExchangeUI directory() {
		downloadAll();
		return open(ExchangeUI.class, new Intent(app, ExchangeUI.class).putExtra("toolBar", true));
	}

	/**
	 * The text that rows returns is dropped here; the call is kept so the list has been through
	 * the same step as an asserted one before a tap reads its children.
	 */
	private static ListView list(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		rows(list);
		return list;
	}

	/**
	 * Clicks the child view at the given index and passes that index as both position and id, so
	 * it works only for rows that are already laid out as children.
	 */
	private static void tap(ListView list, int row) {
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/**
	 * The view with this id must be a TitleBar, or the cast throws ClassCastException.
	 */
	private static String title(Activity screen, int id) {
		return ((TitleBar) screen.findViewById(id)).getTitleText();
	}

	/**
	 * Builds the same two extras the browse and search paths are shown to send: the breadcrumb
	 * under "titleName" and the contact id under the key held in the
	 * intent_key_exchange_contact_id string resource.
	 */
	private ExchangeContactDetailUI detail(String contactId, String titleName) {
		Intent intent = new Intent(app, ExchangeContactDetailUI.class).putExtra("titleName", titleName)
				.putExtra(app.getString(R.string.intent_key_exchange_contact_id), contactId);
		return open(ExchangeContactDetailUI.class, intent);
	}

	@Test
	public void browsesDownToADepartmentsContactsWithCountsAndBreadcrumb() {
		ExchangeUI top = directory();
		assertEquals("河北示例科技有限公司", title(top, R.id.exchange_dept_list_titlebar));
		String companyKey = app.getString(R.string.intent_key_company_id);
		// Three ways in give the same company title: ExchangeUI with the toolBar extra, ExchangeUI
		// with company id "10", and ExchangeDepartmentListUI with the same id.
		assertEquals("河北示例科技有限公司", title(open(ExchangeUI.class,
				new Intent(app, ExchangeUI.class).putExtra(companyKey, "10")), R.id.exchange_dept_list_titlebar));
		assertEquals("河北示例科技有限公司", title(open(ExchangeDepartmentListUI.class,
				new Intent(app, ExchangeDepartmentListUI.class).putExtra(companyKey, "10")), R.id.exchange_dept_list_titlebar));
		// Each expected row joins its texts with "|" and ends with a newline. The 5 on 技术部 is not
		// the sum 2 + 2 of the two subgroups listed on the next screen.
		assertEquals("总经理办公室|共 2 位联系人|\n技术部|共 5 位联系人|\n市场部|共 2 位联系人|\n",
				rows((ListView) top.findViewById(R.id.exchange_dept_list_listview)));
		// Row 1 is 技术部, the second row in the list asserted above.
		tap(list(top, R.id.exchange_dept_list_listview), 1);
		ExchangeDepartmentListUI tech = follow(ExchangeDepartmentListUI.class);
		assertEquals("技术部", title(tech, R.id.exchange_dept_list_titlebar));
		assertEquals("研发一组|2|\n研发二组|2|\n", rows((ListView) tech.findViewById(R.id.exchange_dept_list_listview)));
		// On a department screen, typing switches the list to matching contacts with number and
		// breadcrumb. Clearing the box brings the subgroups back before the next tap uses row 0.
		type(tech, R.id.exchange_search_bar_text, "zm");
		assertEquals("赵敏|13911110004|技术部 > 研发一组 > 移动开发小队|\n", rows((ListView) tech.findViewById(R.id.exchange_dept_list_listview)));
		type(tech, R.id.exchange_search_bar_text, "");
		tap(list(tech, R.id.exchange_dept_list_listview), 0);
		// 研发一组 has one more level below it; its first row leads to a contact list titled with the
		// full three-level breadcrumb.
		ExchangeDepartmentListUI group = follow(ExchangeDepartmentListUI.class);
		tap(list(group, R.id.exchange_dept_list_listview), 0);
		ExchangeContactListUI contacts = follow(ExchangeContactListUI.class);
		assertEquals("技术部 > 研发一组 > 移动开发小队", title(contacts, R.id.exchange_list_titlebar));
		assertEquals("赵敏|工程师|\n", rows(list(contacts, R.id.exchange_contacts_list_listview)));
		tap(list(contacts, R.id.exchange_contacts_list_listview), 0);
		// The detail screen is not opened here. The started Intent is checked for contact id 1004
		// and for the breadcrumb it carries as titleName.
		Intent detail = nextStarted();
		assertEquals("1004", detail.getStringExtra(app.getString(R.string.intent_key_exchange_contact_id)));
		assertEquals("技术部 > 研发一组 > 移动开发小队", detail.getStringExtra("titleName"));
	}

	@Test
	public void missingAccountOrDirectoryLeadsToLoginOrDownload() {
		// With no account stored, the top screen goes straight to NewAccountUI and passes
		// "exchange" as prevActivity.
		open(ExchangeUI.class);
		assertEquals("exchange", follow(NewAccountUI.class).getIntent().getStringExtra("prevActivity"));
		open(ExchangeDepartmentListUI.class);
		// The department list and the download screen first show a dialog. confirm accepts it, and
		// the screen then started is checked: AccountUI for the one, NewAccountUI for the other.
		confirm();
		assertEquals(AccountUI.class.getName(), nextStarted().getComponent().getClassName());
		open(DownloadUI.class);
		confirm();
		assertEquals(NewAccountUI.class.getName(), nextStarted().getComponent().getClassName());

		logIn(MOBILE);
		// logIn starts a screen of its own; it is taken off here so that the next check sees only
		// what ExchangeUI starts.
		nextStarted();
		open(ExchangeUI.class);
		// With an account but no directory stored, the top screen sends the user to DownloadUI.
		assertEquals(DownloadUI.class.getName(), nextStarted().getComponent().getClassName());
		downloadAll();
		open(DownloadUI.class);
		// After a download, opening DownloadUI again shows a message asking the user to log in
		// again instead of offering departments.
		assertEquals("您需要重新登录才能下载最新通讯录！", shownMessage());
	}

	@Test
	public void searchesByNameInitialsAndPhoneThenEmptyBoxBringsDepartmentsBack() {
		ExchangeUI top = directory();
		ListView list = (ListView) top.findViewById(R.id.exchange_dept_list_listview);
		type(top, R.id.exchange_search_bar_text, "李四");
		// A name search puts the match count in the title. 李四 belongs to two departments, so he is
		// listed twice with the same number.
		assertEquals("符合<李四>的数量为2", title(top, R.id.exchange_dept_list_titlebar));
		assertEquals("李四|13800000002|总经理办公室|\n李四|13800000002|技术部|\n", rows(list));
		type(top, R.id.exchange_search_bar_text, "zm");
		assertEquals("赵敏|13911110004|技术部 > 研发一组 > 移动开发小队|\n", rows(list));
		// 赵敏's shown mobile 13911110004 does not contain "9004", so the phone search also matches
		// numbers that the search row does not show.
		type(top, R.id.exchange_search_bar_text, "9004");
		assertEquals("赵敏|13911110004|技术部 > 研发一组 > 移动开发小队|\n", rows(list));
		// The row is opened through its inner layout_list_exchange_search view. The extras it
		// sends match those of the browse path.
		list.getChildAt(0).findViewById(R.id.layout_list_exchange_search).performClick();
		Intent detail = nextStarted();
		assertEquals("1004", detail.getStringExtra(app.getString(R.string.intent_key_exchange_contact_id)));
		assertEquals("技术部 > 研发一组 > 移动开发小队", detail.getStringExtra("titleName"));
		// Emptying the box restores the company title and the three top departments.
		type(top, R.id.exchange_search_bar_text, "");
		assertEquals("河北示例科技有限公司", title(top, R.id.exchange_dept_list_titlebar));
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void detailCallsSendsSmsToMobileOnlyAndStarTogglesFavourite() {
		downloadAll();
		ExchangeContactDetailUI detail = detail("1002", "技术部");
		ListView phones = list(detail, R.id.exchange_contacts_details_listview);
		// Mobile, landline and fax. Only the mobile row shows the SMS icon.
		assertEquals("手机|13800000002|\n座机|031186001002|\n传真|031186001099|\n", rows(phones));
		assertEquals(View.VISIBLE, phones.getChildAt(0).findViewById(R.id.image_list_exchange_phone_sms).getVisibility());
		assertEquals(View.INVISIBLE, phones.getChildAt(1).findViewById(R.id.image_list_exchange_phone_sms).getVisibility());
		// Row 1, the landline, starts ACTION_CALL with a tel: URI of that number.
		tap(phones, 1);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:031186001002", call.getDataString());
		tap(phones, 2);
		// Tapping the fax row starts nothing, so nextStarted gives null.
		assertEquals(null, nextStarted());
		phones.getChildAt(0).findViewById(R.id.image_list_exchange_phone_sms).performClick();
		assertEquals("smsto:13800000002", nextStarted().getDataString());

		// The star writes to the store: getCollectionPosition returns the titleName the detail was
		// opened with, 技术部, and an empty string once the contact is removed.
		ContactDao contacts = new ContactDao(ApplicationContext.getInstance().getDbHelper());
		click(detail, R.id.detail_collection);
		assertEquals("添加到收藏夹成功", ShadowToast.getTextOfLatestToast());
		assertEquals("技术部", contacts.getCollectionPosition("1002"));
		click(detail, R.id.detail_collection);
		assertEquals("从收藏夹中删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", contacts.getCollectionPosition("1002"));
	}

	@Test
	public void favouritesTabShowsFavouriteAndDropsItAfterUnfavouriting() {
		downloadAll();
		click(detail("1002", "技术部"), R.id.detail_collection);
		// Built with a controller so that pause().resume() can run the same screen's resume step
		// again after the favourite is removed in the detail screen. The list is then expected to
		// be empty.
		ActivityController<CollectionListUI> favourites = Robolectric.buildActivity(CollectionListUI.class).setup();
		ListView list = list(favourites.get(), R.id.exchange_contacts_list_listview);
		assertEquals("李四|技术总监|\n", rows(list));
		tap(list, 0);
		CollectionDetailUI detail = follow(CollectionDetailUI.class);
		// The favourite's detail shows the department it was starred under, 技术部.
		assertEquals("技术部", ((TextView) detail.findViewById(R.id.detail_dept)).getText().toString());
		click(detail, R.id.detail_collection);
		assertEquals("从收藏夹中删除成功", ShadowToast.getTextOfLatestToast());
		favourites.pause().resume();
		assertEquals("", rows((ListView) favourites.get().findViewById(R.id.exchange_contacts_list_listview)));
	}

	@Test
	public void dialPadFiltersDirectoryNumbersAndDials() {
		downloadAll();
		DialUI dial = open(DialUI.class);
		ListView list = (ListView) dial.findViewById(R.id.dial_listview);
		TextView number = (TextView) dial.findViewById(R.id.panel_dial_number);
		// Eleven key presses spell 13911110003.
		for (int key : new int[] { R.id.panel_dial_1, R.id.panel_dial_3, R.id.panel_dial_9, R.id.panel_dial_1, R.id.panel_dial_1,
				R.id.panel_dial_1, R.id.panel_dial_1, R.id.panel_dial_0, R.id.panel_dial_0, R.id.panel_dial_0, R.id.panel_dial_3 }) {
			click(dial, key);
		}
		assertEquals("13911110003", number.getText().toString());
		// The single match, 王五, belongs to two groups; the last column lists each breadcrumb
		// followed by a full-width space.
		assertEquals("王五|13911110003|技术部 > 研发一组　技术部 > 研发二组　|\n", rows(list));
		Spanned shown = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.text_list_dial_number)).getText();
		ForegroundColorSpan[] marked = shown.getSpans(0, shown.length(), ForegroundColorSpan.class);
		// The colour span covers all 11 typed digits.
		assertEquals(11, shown.getSpanEnd(marked[0]) - shown.getSpanStart(marked[0]));
		// Backspace leaves ten digits, 1391111000, which match four directory rows, among them
		// 赵敏's 13911110004.
		click(dial, R.id.panel_dial_backspace);
		assertTrue(rows(list).contains("\n赵敏|13911110004|技术部 > 研发一组 > 移动开发小队　|\n"));
		assertEquals(4, list.getAdapter().getCount());
		tap(list, 0);
		// Tapping a match replaces the typed text with that row's number; only the shared
		// nine-digit prefix is checked.
		assertTrue(number.getText().toString().startsWith("139111100"));
		// A long press on # fills in 118114, which the call key then dials as tel:118114.
		dial.findViewById(R.id.panel_dial_sharp).performLongClick();
		assertEquals("118114", number.getText().toString());
		click(dial, R.id.panel_dial_call);
		assertEquals("tel:118114", nextStarted().getDataString());
		// A long press on backspace clears the whole number.
		dial.findViewById(R.id.panel_dial_backspace).performLongClick();
		assertEquals("", number.getText().toString());

		View pad = dial.findViewById(R.id.dial_paneldial);
		// The first toolbar image toggles the pad between INVISIBLE and VISIBLE.
		click(dial, R.id.control_toolbar_home_image0);
		assertEquals(View.INVISIBLE, pad.getVisibility());
		click(dial, R.id.control_toolbar_home_image0);
		assertEquals(View.VISIBLE, pad.getVisibility());
	}

	@Test
	public void moreMenuOpensEachScreenAndAboutShowsVersion() {
		MoreUI more = open(MoreUI.class);
		ListView menu = list(more, R.id.more_list_view);
		assertEquals("通讯录下载|\n分享软件|\n账号管理|\n软件更新|\n关于|\n", rows(menu));
		// Index i of opened is the screen that menu row i starts. Row 1, the share row, starts
		// BulkSmsUI with an smsinfo text ending in the same apk link that the software-update test
		// opens.
		Class<?>[] opened = { DownloadUI.class, BulkSmsUI.class, AccountUI.class, SoftUpdateUI.class };
		for (int i = 0; i < opened.length; i++) {
			tap(menu, i);
			Intent intent = nextStarted();
			assertEquals(opened[i].getName(), intent.getComponent().getClassName());
			if (i == 1) {
				assertTrue(intent.getStringExtra("smsinfo").endsWith("http://downloads.example/apks/exchange1.1.apk"));
			}
		}
		// Row 4, About, starts no screen; it shows a message ending in the version.
		tap(menu, 4);
		assertTrue(shownMessage().endsWith(" v1.1"));
	}

	@Test
	public void accountsListShowsAccountWithItsDepartmentAfterLoggingIn() {
		// The screen is created before any account exists. After downloadAll, pause and resume
		// make it show the account stored since.
		ActivityController<AccountUI> screen = Robolectric.buildActivity(AccountUI.class).setup();
		AccountUI accounts = screen.get();
		downloadAll();
		screen.pause().resume();
		// Each account row shows name, mobile, company and department.
		assertEquals("张三|13800000001|河北示例科技有限公司|总经理办公室|\n", rows(list(accounts, R.id.accountlist_list)));
		click(accounts, R.id.titlebar_command);
		assertEquals(NewAccountUI.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void tabOpensItsScreenClosesTheOneLeftAndBackConfirmedExits() {
		downloadAll();
		PimUI pim = open(PimUI.class);
		int blue = app.getResources().getColor(R.color.blue);
		// On its own screen, the PIM tab label (index 2) is blue.
		assertEquals(blue, ((TextView) pim.findViewById(R.id.toolbar_text_textview2)).getCurrentTextColor());
		int background = pim.obtainStyledAttributes(new int[] { android.R.attr.colorBackground }).getColor(0, 0);
		int label = ((TextView) pim.findViewById(R.id.toolbar_text_textview0)).getCurrentTextColor();
		// Contrast ratio = (L background + 0.05) / (L label + 0.05). It must exceed 4.5, the WCAG
		// minimum for normal text; the formula assumes the background is the lighter colour.
		assertTrue((Color.luminance(background) + 0.05) / (Color.luminance(label) + 0.05) > 4.5);
		assertEquals(blue, ((TextView) open(DialUI.class).findViewById(R.id.toolbar_text_textview0)).getCurrentTextColor());
		// Tab image 3 finishes the current screen and starts the directory; the started Intent is
		// then used to open it.
		click(pim, R.id.control_toolbar_home_image3);
		assertTrue(pim.isFinishing());
		ExchangeUI directory = open(ExchangeUI.class, nextStarted());
		MoreUI more = open(MoreUI.class);
		// Back on the directory asks first. Once confirmed, both the directory and the more screen
		// opened after it are finishing, so exiting closes the other open screen too.
		directory.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm();
		assertTrue(directory.isFinishing());
		assertTrue(more.isFinishing());
	}
}

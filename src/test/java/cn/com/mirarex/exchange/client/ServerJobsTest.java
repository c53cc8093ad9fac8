/*
 * Runs the login, download, update-mark and software-update flows against the local CompanyServer
 * held in the server field. Two tests stop that server to reach the client's failure paths. Each
 * restarts it in a finally block through startShared, which binds the same port again, so the
 * address in the system property stays valid for the other tests.
 */
package cn.com.mirarex.exchange.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.com.mirarex.exchange.client.bean.Account;
import cn.com.mirarex.exchange.client.context.ApplicationContext;
import cn.com.mirarex.exchange.client.database.dao.AccountDao;
import cn.com.mirarex.exchange.client.database.dao.ContactDao;
import cn.com.mirarex.exchange.client.database.dao.DepartmentDao;
import cn.com.mirarex.exchange.client.bean.Department;
import cn.com.mirarex.exchange.client.ui.ex.ExchangeUI;
import cn.com.mirarex.exchange.client.ui.more.DownloadUI;
import cn.com.mirarex.exchange.client.ui.more.SoftUpdateUI;
import cn.com.mirarex.exchange.client.ui.more.account.NewAccountUI;
import cn.com.mirarex.exchange.client.util.HttpUtil;

import cn.com.mirarex.exchange.stubs.CompanyServer;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that go through the company server: code, login, download, update marks, software update. */
public class ServerJobsTest extends AppTestSupport {

	@Test
	public void codeThenLoginStoresDefaultAccountAndOpensDownload() {
		// After logIn the code button is disabled and one account is stored, marked default with
		// "1", with a 40-character password, the length of a SHA-1 hex string.
		NewAccountUI login = logIn(MOBILE);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertFalse(login.findViewById(R.id.accountnew_getvalidcode_text).isEnabled());
		assertEquals(DownloadUI.class.getName(), nextStarted().getComponent().getClassName());
		List<Account> accounts = new AccountDao(ApplicationContext.getInstance().getDbHelper()).getAccountList();
		assertEquals(1, accounts.size());
		assertEquals("张三", accounts.get(0).getName());
		assertEquals("1", accounts.get(0).getIsDefault());
		assertEquals(MOBILE, accounts.get(0).getPhoneNumber());
		assertEquals(40, accounts.get(0).getLoginPassword().length());
	}

	@Test
	public void loginAnswersShowTheirToasts() {
		NewAccountUI login = open(NewAccountUI.class);
		// Each case shows its own toast: empty mobile, mobile without an account, login with no
		// code typed, and code sent.
		click(login, R.id.accountnew_getvalidcode_text);
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.accountnew_loginnumber, "13000000000");
		click(login, R.id.accountnew_getvalidcode_text);
		assertEquals("不存在此手机号！", ShadowToast.getTextOfLatestToast());
		type(login, R.id.accountnew_loginnumber, MOBILE);
		click(login, R.id.accountnew_login);
		assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
		click(login, R.id.accountnew_getvalidcode_text);
		assertEquals("发送成功，请稍后查收短信！", ShadowToast.getTextOfLatestToast());
		for (String toast : new String[] { "登录失败,无效验证码", "登录失败,无效验证码", "登录失败,输入错误3次验证码作废" }) {
			// The typed code always differs from the real one: 111111 if the real code is 000000,
			// otherwise 000000. The server counts wrong tries and answers "3" from the third one
			// on, so the third toast says the code is void.
			type(login, R.id.accountnew_validcode, "000000".equals(server.lastCode(MOBILE)) ? "111111" : "000000");
			click(login, R.id.accountnew_login);
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
		// With three wrong tries counted, even the right code is refused with the same toast,
		// because the server checks the try count before comparing the code.
		type(login, R.id.accountnew_validcode, server.lastCode(MOBILE));
		click(login, R.id.accountnew_login);
		assertEquals("登录失败,输入错误3次验证码作废", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadSavesCheckedDepartmentsAndDirectoryShowsThemWithCounts() throws IOException {
		logIn(MOBILE);
		DownloadUI download = follow(DownloadUI.class);
		ListView list = (ListView) download.findViewById(R.id.exchange_contacts_download_listview);
		assertEquals("总经理办公室|\n技术部|\n市场部|\n", rows(list));
		// Only row 1, 技术部, is checked before submitting.
		list.performItemClick(list.getChildAt(1), 1, 1);
		server.stop();
		try {
			click(download, R.id.exchange_contacts_download_button_submit);
			assertEquals("下载联系人失败", ShadowToast.getTextOfLatestToast());
			// With the server stopped, the download ends in the failure toast and the latest alert
			// dialog is no longer showing.
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			server = CompanyServer.startShared();
		}
		click(download, R.id.exchange_contacts_download_button_submit);
		assertEquals("下载完成！", shownMessage());
		confirm();
		ExchangeUI directory = open(ExchangeUI.class, nextStarted());
		// Only the checked department reaches the directory, still counting 5 contacts.
		assertEquals("技术部|共 5 位联系人|\n",
				rows((ListView) directory.findViewById(R.id.exchange_dept_list_listview)));
		ContactDao contacts = new ContactDao(ApplicationContext.getInstance().getDbHelper());
		// The server sends one record per membership, so 王五 is stored under both groups 21 and 22.
		assertEquals("王五", contacts.getContactListByDepartmentId("21").get(0).getName());
		assertEquals("王五", contacts.getContactListByDepartmentId("22").get(0).getName());
		assertEquals(2, contacts.getContactListByDepartmentId("22").size());
	}

	@Test
	public void directoryMarksDepartmentWhoseServerVersionIsNewer() {
		Intent directoryIntent = downloadAll();
		DepartmentDao departments = new DepartmentDao(ApplicationContext.getInstance().getDbHelper());
		Department market = departments.getDepartmentById("3");
		// Version "1" for department 3 is expected to be older than the one the server reports, so
		// its row gains the "更新" mark.
		market.setVersion("1");
		departments.save(market);
		ExchangeUI directory = open(ExchangeUI.class, directoryIntent);
		assertEquals("总经理办公室|共 2 位联系人|\n技术部|共 5 位联系人|\n市场部|共 2 位联系人|  更新|\n",
				rows((ListView) directory.findViewById(R.id.exchange_dept_list_listview)));
		ListView list = (ListView) directory.findViewById(R.id.exchange_dept_list_listview);
		// The row's update image starts DownloadUI.
		list.getChildAt(2).findViewById(R.id.exchange_dept_list_listview_item_img_update).performClick();
		assertEquals(DownloadUI.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void softUpdateTellsUpToDateOrOffersTheNewerVersion() {
		SoftUpdateUI update = open(SoftUpdateUI.class);
		click(update, R.id.soft_update_button_update);
		assertEquals("您已经是最新版本，无需更新！", ShadowToast.getTextOfLatestToast());
		// getnewapk offers an update only when its version is above the one the client sends. At
		// localVersion 2 there is nothing newer; at 1 there is, and the finally restores 2 for the
		// other tests.
		ApplicationContext.localVersion = 1;
		try {
			click(update, R.id.soft_update_button_update);
		} finally {
			ApplicationContext.localVersion = 2;
		}
		assertTrue(shownMessage().contains("最新版本:1.1"));
		confirm();
		// Confirming the offer starts ACTION_VIEW on the apk link.
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://downloads.example/apks/exchange1.1.apk", view.getDataString());
	}

	@Test
	public void noticeListReturnsTheServersCode() {
		assertEquals("7", new HttpUtil().getNoticeList(MOBILE, "123456").getCode());
	}

	@Test
	public void noAnswerFromServerGivesNetworkToast() throws IOException {
		// With the server stopped, the update check shows the no-network toast. The finally
		// restarts the server on the same port.
		server.stop();
		try {
			SoftUpdateUI update = open(SoftUpdateUI.class);
			click(update, R.id.soft_update_button_update);
			assertEquals("没有网络连接请先连接网络！", ShadowToast.getTextOfLatestToast());
		} finally {
			server = CompanyServer.startShared();
		}
	}
}

/*
 * Base for Robolectric tests that drive the app through its screens the way a user would. Before
 * each test it starts the shared CompanyServer, registers PhoneDataProvider and runs AsyncTask
 * work on the calling thread, so a click's background work and its posted result are both done
 * once the main looper idles. The helpers open activities, follow the intents they start, type,
 * click, confirm dialogs and flatten views to text. logIn and downloadAll chain these into the
 * flows the other tests start from.
 */
package cn.com.mirarex.exchange.client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.ui.more.account.NewAccountUI;
import cn.com.mirarex.exchange.stubs.CompanyServer;
import cn.com.mirarex.exchange.stubs.PhoneDataProvider;

import java.io.IOException;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Both stand-ins up, AsyncTasks run in place, and the steps a user takes through the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
	/**
	 * The mobile number downloadAll logs in with.
	 */
	protected static final String MOBILE = "13800000001";
	protected CompanyServer server;
	protected Application app;

	@Before
	public void setUpStandIns() throws IOException {
		server = CompanyServer.startShared();
		PhoneDataProvider.register();
		// A direct executor: background work runs immediately on the caller, and its result runs
		// when idle drains the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		// Runs the tasks queued on the main looper that are due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the activity through create, start and resume before the looper is idled.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	protected <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(app, type));
	}

	protected Intent nextStarted() {
		// Each call takes one started intent off the queue, so calls must follow the order in
		// which screens were started.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Opens the screen the app started last, checking that it is the expected one. */
	protected <T extends Activity> T follow(Class<T> type) {
		Intent intent = nextStarted();
		// Comparing class names makes a wrong screen fail here with both names shown.
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		// Idles after the click, so the click's handlers and any AsyncTask results finish before
		// the test asserts.
		activity.findViewById(id).performClick();
		idle();
	}

	protected static void confirm() {
		// Acts on the most recently shown AlertDialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	protected static String shownMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The rows of a list, each as the visible texts of its views joined by "|". */
	protected static String rows(ListView list) {
		// Makes the ListView create its child rows, so getChildAt returns them without a real
		// layout pass.
		shadowOf(list).populateItems();
		StringBuilder rows = new StringBuilder();
		// Only rows present as children are read.
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.append(texts(list.getChildAt(i))).append('\n');
		}
		return rows.toString();
	}

	protected static String texts(View view) {
		// Hidden or gone views add nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Buttons count as TextViews, so a row of name, number and delete button gives
		// "李四|13800000002|删除|". A CheckBox falls through, and since it is not a ViewGroup it adds
		// nothing.
		if (view instanceof TextView && !(view instanceof CheckBox)) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}

	/** Gets an SMS code for the mobile and logs in with it; leaves the screen the login started. */
	protected NewAccountUI logIn(String mobile) {
		NewAccountUI login = open(NewAccountUI.class);
		type(login, R.id.accountnew_loginnumber, mobile);
		// The code is read after this click has idled, so it must come after the request for this
		// mobile.
		click(login, R.id.accountnew_getvalidcode_text);
		type(login, R.id.accountnew_validcode, server.lastCode(mobile));
		click(login, R.id.accountnew_login);
		return login;
	}

	/** Logs in and downloads every top department, as a user would; returns the directory screen's intent. */
	protected Intent downloadAll() {
		logIn(MOBILE);
		// Login must open DownloadUI next, or follow fails.
		Activity download = follow(cn.com.mirarex.exchange.client.ui.more.DownloadUI.class);
		click(download, R.id.exchange_contacts_download_selectall);
		click(download, R.id.exchange_contacts_download_button_submit);
		// Confirms the dialog raised by the submit click; the intent returned is the screen the
		// download started next.
		confirm();
		return nextStarted();
	}
}

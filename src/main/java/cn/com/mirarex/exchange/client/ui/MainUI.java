/*
 * Start screen that prepares local data and then opens ExchangeUI. If the stored contact table is
 * empty, onCreate treats the launch as a fresh install: it sets FIRST_INSTALL to true, marks the
 * sync service as not started, and then starts SyncService whenever the config does not say it is
 * running. On a first install, InitTask copies the phone contacts in the background, then a one
 * second timer drives a countdown through the handler until ExchangeUI opens. Otherwise ExchangeUI
 * opens after one second.
 */
package cn.com.mirarex.exchange.client.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.bean.PhoneContact;
import cn.com.mirarex.exchange.client.database.DbHelper;
import cn.com.mirarex.exchange.client.database.dao.ConfigDao;
import cn.com.mirarex.exchange.client.database.dao.PhoneContactDao;
import cn.com.mirarex.exchange.client.service.SyncService;
import cn.com.mirarex.exchange.client.ui.ex.ExchangeUI;
import cn.com.mirarex.exchange.client.util.ContactHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainUI extends BaseUI {

	private ImageView mMainImageView;
	private TextView mMainTextView;
	/**
	 * Seconds left in the countdown; set to 3 in showInitResult and lowered by the handler.
	 */
	private int mSecond;
	/**
	 * Shared by both paths and cancelled once ExchangeUI has been started, which stops the
	 * countdown task.
	 */
	private Timer timer = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_welcome);
		mMainImageView = (ImageView) findViewById(R.id.main_image);
		mMainTextView = (TextView) findViewById(R.id.main_text);
		ConfigDao configDao = new ConfigDao(appContext.getDbHelper());
		PhoneContactDao contactDao = new PhoneContactDao(appContext.getDbHelper());
		// An empty contact table stands for a fresh install or wiped data. Resetting the started
		// flag makes the check below start the service.
		if (contactDao.getContactList().size() == 0) {
			contactDao.truncate();
			configDao.setValue("FIRST_INSTALL", "true");
			configDao.setValue(ConfigDao.SYNC_SERVICE_STARTED_KEY, "false");
		}
		// Any stored value other than "true", compared ignoring case, starts the service,
		// including a missing value.
		if (!"true".equalsIgnoreCase(configDao.getValue(ConfigDao.SYNC_SERVICE_STARTED_KEY))) {
			Intent i = new Intent(Intent.ACTION_RUN);
			i.setClass(appContext, SyncService.class);
			appContext.startService(i);
		}
		if (isFirstInstall()) {
			mMainImageView.setVisibility(View.VISIBLE);
			mMainTextView.setVisibility(View.VISIBLE);
			mMainImageView.setBackgroundResource(R.drawable.yy_install);
			mMainTextView.setText("正在初始化 ...");
			new InitTask().execute();
		} else {
			mMainTextView.setVisibility(View.GONE);
			// The one second jump to ExchangeUI is scheduled on the field timer, which it then
			// cancels.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Intent ti = new Intent(MainUI.this, ExchangeUI.class);
					startActivity(ti);
					finish();
					timer.cancel();
				}
			}, 1000);
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Trace with mSecond = 3: ticks at 1 s, 2 s and 3 s show 3, 2 and 1, and the tick
				// at 4 s finds 0 and leaves.
				if (mSecond == 0) {
					Intent ti = new Intent(MainUI.this, ExchangeUI.class);
					startActivity(ti);
					finish();
					timer.cancel();
				} else {
					mMainTextView.setText("初始化完成," + mSecond + "秒后进入");
					mSecond--;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The Timer thread only posts a message. The handler was created on the main thread, so the
	 * text update and the activity start happen there.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

	private boolean isFirstInstall() {
		DbHelper dbHelper = appContext.getDbHelper();
		ConfigDao configDao = new ConfigDao(dbHelper);
		return configDao.isFirstInstall();
	}

	private void showInitResult(String result) {
		mSecond = 3;
		// First tick after one second, then one tick every second.
		timer.schedule(task, 1000, 1000);
	}

	private class InitTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			ContactHelper contactHelper = new ContactHelper(appContext);
			ConfigDao configDao = new ConfigDao(appContext.getDbHelper());
			PhoneContactDao contactDao = new PhoneContactDao(appContext.getDbHelper());
			List<PhoneContact> contactList = contactHelper.loadPhoneContacts();
			contactDao.save(contactList);
			// Cleared only after the save, so an interrupted copy is retried on the next launch.
			configDao.setValue("FIRST_INSTALL", "false");
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			// The result string is not used; the countdown starts once the background copy has
			// returned.
			showInitResult(result);
		}

		protected void onPreExecute() {

		}

	}
}

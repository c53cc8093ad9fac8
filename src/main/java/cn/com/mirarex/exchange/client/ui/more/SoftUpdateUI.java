/*
 * Checks the server for a newer app version and offers to open its download link. The update
 * button, or an intent whose NOTIFICATION_FLG extra is 1, runs SoftUpdateTask, which sends
 * ApplicationContext.localVersion as a string and hands the response to showResult. Code "0" means
 * already current, "1" shows a dialog with the new version's details whose confirm button views
 * the download URL; null and other codes each give a toast.
 */
package cn.com.mirarex.exchange.client.ui.more;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.bean.response.SoftUpdateResponse;
import cn.com.mirarex.exchange.client.context.ApplicationContext;
import cn.com.mirarex.exchange.client.control.TitleBar;
import cn.com.mirarex.exchange.client.ui.BaseUI;
import cn.com.mirarex.exchange.client.util.HttpUtil;

public class SoftUpdateUI extends BaseUI {

	private TitleBar mTitleBar;

	private Button updateBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_more_update);
		mTitleBar = (TitleBar) findViewById(R.id.soft_update_titlebar);
		updateBtn = (Button) findViewById(R.id.soft_update_button_update);

		// Back only finishes this activity.
		mTitleBar.setBackOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		updateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new SoftUpdateTask().execute();
			}
		});
		// The extra defaults to 0 when absent, so a normal launch waits for the button.
		int notificationFlag = getIntent().getIntExtra("NOTIFICATION_FLG", 0);
		if (1 == notificationFlag) {
			NotificationManager notMng = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels the notification posted under the int value of R.string.notification_id,
			// then checks for updates at once without a tap.
			notMng.cancel(R.string.notification_id);
			new SoftUpdateTask().execute();
		}
	}

	/**
	 * Shows BaseUI's progress dialog while the version request runs and returns null when it
	 * throws.
	 */
	private class SoftUpdateTask extends AsyncTask<Void, Void, SoftUpdateResponse> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在检查最新版本，请稍候...");
		}

		@Override
		protected SoftUpdateResponse doInBackground(Void... params) {
			HttpUtil api = new HttpUtil();
			SoftUpdateResponse response = null;
			try {
				// The int version is turned into a string by concatenating it with an empty
				// string.
				response = api.softUpdate(ApplicationContext.localVersion + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

		@Override
		protected void onPostExecute(SoftUpdateResponse result) {
			dismissProgressDialog();
			showResult(result);
		}
	}

	private void showResult(SoftUpdateResponse result) {
		if (result == null) {
			Toast.makeText(this, "没有网络连接请先连接网络！", Toast.LENGTH_SHORT).show();
		} else if ("0".equals(result.getCode())) {
			Toast.makeText(this, "您已经是最新版本，无需更新！", Toast.LENGTH_SHORT).show();
		} else if ("1".equals(result.getCode())) {
			// For code "1" the message combines the local version name with the server's version
			// name, publish date and update notes from getVersionInfo().
			String message = "当前版本:" + ApplicationContext.localVersionName + ",最新版本:" + result.getVersionInfo().getVersionName() + "\n发布时间:" + result.getVersionInfo().getPublishDate() + "\n更新内容:"
					+ result.getVersionInfo().getUpdateInfo() + "\n是否下载更新？";
			final String url = result.getVersionInfo().getDownloadUrl();
			new AlertDialog.Builder(this)
					.setTitle("发现新版本")
					.setMessage(message)
					.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
						// Cancel only closes the dialog.
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// ACTION_VIEW hands the parsed download URL to whatever app handles
							// it.
							Uri uri = Uri.parse(url);
							startActivity(new Intent(Intent.ACTION_VIEW, uri));
						}
					}).show();
		} else {
			Toast.makeText(this, "检查最新版本失败！", Toast.LENGTH_SHORT).show();
		}
	}

}

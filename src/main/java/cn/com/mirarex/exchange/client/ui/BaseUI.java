/*
 * Base activity that registers itself with ApplicationContext on create and removes itself on
 * destroy, so that exit can finish it. It also keeps one reusable progress dialog and checks the
 * network.
 */
package cn.com.mirarex.exchange.client.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import cn.com.mirarex.exchange.client.context.ApplicationContext;

/**
 * 所有界面的基类：登记到 ApplicationContext 以便退出时关闭，提供进度框与网络判断
 */
public class BaseUI extends Activity {

	protected ApplicationContext appContext;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (ApplicationContext) getApplication();
		appContext.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing before destroy keeps a showing dialog from staying attached to the window of
		// a destroyed activity.
		dismissProgressDialog();
		appContext.removeActivity(this);
		super.onDestroy();
	}

	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			// Not cancelable, so the Back key cannot close it; code must call
			// dismissProgressDialog.
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 判断网络是否连接
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network counts as not connected.
		return info != null && info.isConnected();
	}
}

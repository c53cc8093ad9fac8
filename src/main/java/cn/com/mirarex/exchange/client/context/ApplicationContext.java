/*
 * Application subclass that records the installed version when the app starts and makes itself
 * reachable through a static getter. It lazily opens one shared DbHelper and keeps the list of
 * open activities, which BaseUI adds to and removes from, so that exit can finish them all. The
 * helper and list methods synchronize on the instance.
 */
package cn.com.mirarex.exchange.client.context;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import cn.com.mirarex.exchange.client.database.DbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序上下文：持有打开的数据库与所有打开的界面，启动时读取版本号
 */
public class ApplicationContext extends Application {
	/** 清单中的 versionCode */
	public static int localVersion = 0;
	/** 清单中的 versionName */
	public static String localVersionName = "";

	private static ApplicationContext instance;
	private DbHelper dbHelper;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ApplicationContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			// If the lookup fails, the trace is printed and the version fields keep 0 and the
			// empty string.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			localVersion = info.versionCode;
			localVersionName = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取得已打开的数据库
	 */
	public synchronized DbHelper getDbHelper() {
		if (dbHelper == null) {
			dbHelper = new DbHelper(this);
		}
		// Reopens a helper that was closed since the last call, so callers always get an open
		// database.
		if (!dbHelper.isOpen()) {
			dbHelper.open();
		}
		return dbHelper;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有打开的界面
	 */
	public synchronized void exit() {
		// Loops over a copy, so the loop does not depend on whether finishing an activity calls
		// back into removeActivity.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}

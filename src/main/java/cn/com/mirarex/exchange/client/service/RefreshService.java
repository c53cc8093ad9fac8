/*
 * Checks for a newer app version and refreshes the stored contact table each time the service is
 * started; SyncService starts it from a repeating alarm. Between 8:00 and 18:59 local time,
 * SoftUpdateTask sends the local version number off the main thread and hands the reply back to
 * showResult on the main thread. A reply code of "1" posts a notification that opens SoftUpdateUI,
 * and any other reply is ignored. The contact refresh runs on the calling thread, after the update
 * task has been queued.
 */
package cn.com.mirarex.exchange.client.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.bean.PhoneContact;
import cn.com.mirarex.exchange.client.bean.response.SoftUpdateResponse;
import cn.com.mirarex.exchange.client.context.ApplicationContext;
import cn.com.mirarex.exchange.client.database.dao.PhoneContactDao;
import cn.com.mirarex.exchange.client.ui.more.SoftUpdateUI;
import cn.com.mirarex.exchange.client.util.ContactHelper;
import cn.com.mirarex.exchange.client.util.HttpUtil;

import java.util.Calendar;
import java.util.List;

public class RefreshService extends Service {
      
    /**
     * Set in onCreate and used only by showNotification.
     */
    private NotificationManager notificationManager;
    protected ApplicationContext appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        appContext = (ApplicationContext) getApplication();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Calendar cal = Calendar.getInstance();
        // HOUR_OF_DAY runs from 0 to 23 and both ends are inclusive, so 18:45 still checks but
        // 19:00 does not.
        if (cal.get(Calendar.HOUR_OF_DAY) >= 8 && cal.get(Calendar.HOUR_OF_DAY) <= 18) {
            new SoftUpdateTask().execute();
        }
        Log.i("myTag","走没走这里1");
        PhoneContactDao contactDao = new PhoneContactDao(appContext.getDbHelper());
        ContactHelper helper = new ContactHelper(this);
        // Only the counts are compared, so an edit that keeps the count the same leaves the table
        // as it is. The phone contacts are read once here for the count and again below for the
        // save.
        if (contactDao.getContactList().size() != helper.loadPhoneContacts().size()) {
        	Log.i("myTag","走没走这里2");
            // Emptying the table before saving means it holds exactly the current phone list, with
            // no rows left over.
            contactDao.truncate();
            List<PhoneContact> contactList = helper.loadPhoneContacts();
            contactDao.save(contactList);
        }
    }

    private void showNotification(String title, String content, Class<?> clazz) {
        Notification n = new Notification(R.drawable.icon, "更新提示", System.currentTimeMillis());
        Intent intent = new Intent();
        ComponentName cn = new ComponentName(this, clazz);
        intent.setComponent(cn);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.putExtra("NOTIFICATION_FLG", 1);
        // Request code 0 and no flags, so each call gets the same PendingIntent for the same
        // target.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        n.setLatestEventInfo(this, title, content, contentIntent);
        // A fixed notification id means a later notice replaces the earlier one instead of adding
        // another.
        notificationManager.notify(R.string.notification_id, n);
    }

    private class SoftUpdateTask extends AsyncTask<Void, Void, SoftUpdateResponse> {

        @Override
        protected SoftUpdateResponse doInBackground(Void... params) {
            HttpUtil api = new HttpUtil();
            SoftUpdateResponse response = null;
            try {
                // Any exception leaves response null, which showResult treats as "do nothing".
                response = api.softUpdate(ApplicationContext.localVersion + "");
            } catch (Exception e) {
            }
            return response;
        }

        @Override
        protected void onPostExecute(SoftUpdateResponse result) {
            showResult(result);

        }
    }

    private void showResult(SoftUpdateResponse result) {
        if (result == null) {
            return;
        }
        // Codes other than "0" and "1" are also ignored, and a failure while posting the
        // notification is swallowed.
        if ("0".equals(result.getCode())) {
            return;
        } else if ("1".equals(result.getCode())) {
            try {
                showNotification("发现新版本", "点击查看", SoftUpdateUI.class);
            } catch (Exception e) {
            }
        }
    }

}

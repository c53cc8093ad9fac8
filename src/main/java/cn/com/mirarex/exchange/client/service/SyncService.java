package cn.com.mirarex.exchange.client.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;

import cn.com.mirarex.exchange.client.bean.PhoneCallLog;
import cn.com.mirarex.exchange.client.bean.PhoneContact;
import cn.com.mirarex.exchange.client.context.ApplicationContext;
import cn.com.mirarex.exchange.client.database.dao.CallLogDao;
import cn.com.mirarex.exchange.client.database.dao.ConfigDao;
import cn.com.mirarex.exchange.client.database.dao.PhoneContactDao;
import cn.com.mirarex.exchange.client.util.CallLogHelper;
import cn.com.mirarex.exchange.client.util.ContactHelper;

import java.util.List;

public class SyncService extends Service {

    private ApplicationContext appContext;

    /**
     * Delay in milliseconds (10 seconds) used to collapse a burst of contact changes into a single
     * resync.
     */
    private static final int ELAPSE_TIME = 10 * 1000;
    private Handler mHandler = null;

    private ContentObserver contactObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            // Dropping the pending message before re-posting makes the resync run once, 10 seconds
            // after the last change. Changes arrive on the main thread, after the onStart that
            // registered this observer has set mHandler.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, ELAPSE_TIME);
        }
    };

    /**
     * Runs on the main thread; it reloads the whole call log, fills in names and pinyin from
     * stored contacts, then replaces the stored log.
     */
    private ContentObserver callLogObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange) {
            CallLogHelper callLogHelper = new CallLogHelper(appContext);
            List<PhoneCallLog> callLogList = callLogHelper.loadPhoneCallLogs();
            CallLogDao callLogDao = new CallLogDao(appContext.getDbHelper());
            PhoneContactDao contactDao = new PhoneContactDao(appContext.getDbHelper());
            for (PhoneCallLog callLog : callLogList) {
                PhoneContact contact = contactDao.getContactByPhoneNumber(callLog.phoneNumber);
                if (contact != null) {
                    callLog.name = contact.contactName;
                    callLog.pinyinShort = contact.pinyinShort;
                }
            }
            callLogDao.truncate();
            callLogDao.save(callLogList);
            // This also cancels any contact resync still waiting on the worker thread.
            mHandler.removeMessages(0);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        this.appContext = (ApplicationContext) getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Replaces all stored contacts with a fresh load from the phone; called from the worker
     * thread's handler.
     */
    public void updateContact() {
        ContactHelper contactHelper = new ContactHelper(appContext);
        PhoneContactDao contactDao = new PhoneContactDao(appContext.getDbHelper());
        List<PhoneContact> contactList = contactHelper.loadPhoneContacts();
        contactDao.truncate();
        contactDao.save(contactList);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        
        ConfigDao configDao = new ConfigDao(appContext.getDbHelper());
        // MainUI reads this flag to decide whether the service still has to be started.
        configDao.setValue(ConfigDao.SYNC_SERVICE_STARTED_KEY, "true");
        if (mHandler != null) {
            // A repeated start: the observers, the alarm and the worker thread are already in place.
            return;
        }
        // The third argument true also reports changes to URIs below the contacts and call log
        // roots.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
        registerSchedule();
        // The worker thread gets its own Looper so the delayed resync runs off the main thread. Its
        // handler is made here, on the first start, and its Looper quits when the service is
        // destroyed.
        HandlerThread worker = new HandlerThread("SyncService");
        worker.start();
        mHandler = new Handler(worker.getLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 0:
                    updateContact();
                    break;
                }
            };
        };
    }

    private void registerSchedule() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this, RefreshService.class);
        PendingIntent sender = PendingIntent.getService(this, 0, i, 0);
        long beginTime = System.currentTimeMillis();
        // Fires right away and then every 3 hours, waking the device to start RefreshService.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, beginTime, 3 * AlarmManager.INTERVAL_HOUR, sender);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(contactObserver);
        getContentResolver().unregisterContentObserver(callLogObserver);
        mHandler.getLooper().quit();
        ConfigDao configDao = new ConfigDao(appContext.getDbHelper());
        configDao.setValue(ConfigDao.SYNC_SERVICE_STARTED_KEY, "false");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs the start work in onStart; the system restarts the service if it is killed.
        onStart(intent, startId);
        return START_STICKY;
    }

}

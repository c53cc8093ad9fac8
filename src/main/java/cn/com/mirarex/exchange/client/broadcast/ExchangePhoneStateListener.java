/*
 * Reacts to call state changes by looking the phone number up in the local contact database and,
 * for a known contact, showing a floating toast with the contact's department paths and name. The
 * constructor gets the application context, a WindowToast and the TelephonyManager, and
 * startListener registers this object for call state events. onCallStateChanged sends ringing and
 * off-hook numbers to doCallShow and closes the toast when idle. isCalled stops a call that was
 * already shown from being shown again. The static outCallNumber is reset to empty at the end of
 * every callback.
 */
package cn.com.mirarex.exchange.client.broadcast;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.com.mirarex.exchange.client.bean.Contact;
import cn.com.mirarex.exchange.client.bean.Department;
import cn.com.mirarex.exchange.client.context.ApplicationContext;
import cn.com.mirarex.exchange.client.control.WindowToast;
import cn.com.mirarex.exchange.client.database.dao.ContactDao;
import cn.com.mirarex.exchange.client.database.dao.DepartmentDao;

import java.util.ArrayList;
import java.util.List;

public class ExchangePhoneStateListener extends PhoneStateListener {
    /**
     * Static, so every instance shares it; it takes the number on off-hook and is cleared again at
     * the end of each onCallStateChanged.
     */
    static String outCallNumber = "";
    private Context _context = null;
    private TelephonyManager telephony = null;
    private WindowToast wt = null;
    /**
     * 来电
     */
    private boolean isCalled = false;

    public ExchangePhoneStateListener(Context context) {
        // If any step throws, the exception is only printed and the fields not yet assigned stay
        // null.
        try {
            // The application context is kept because doCallShow casts it to ApplicationContext to
            // reach the database helper.
            this._context = context.getApplicationContext();
            wt = new WindowToast(_context);
            telephony = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE://  0 无任何状态
                Log.i("myTag", "CALL_STATE_IDLE,incomingNumber = " + incomingNumber);
                Log.i("myTag", "CALL_STATE_IDLE,outCallNumber = " + outCallNumber);
                // The call ended or there is no call: the toast is closed and isCalled is cleared,
                // so the next call can show one again.
                wt.closeToast();
                isCalled = false;
                break;
            case TelephonyManager.CALL_STATE_RINGING:// 1 来电铃声
                Log.i("myTag", "CALL_STATE_RINGING,incomingNumber = " + incomingNumber);
                Log.i("myTag", "CALL_STATE_RINGING,outCallNumber = " + outCallNumber);
                // An empty incoming number shows nothing and leaves isCalled as it was.
                if (!incomingNumber.equals("")) {
                    doCallShow(incomingNumber);
                    isCalled = true;
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK: // 2 不在话机上
                Log.i("myTag", "CALL_STATE_OFFHOOK,incomingNumber = " + incomingNumber);
                Log.i("myTag", "CALL_STATE_OFFHOOK,outCallNumber = " + outCallNumber);
                // With a non-empty number the lookup runs, and doCallShow skips it if this call
                // was already shown while ringing. With an empty number the toast is closed
                // through timerCloseToast.
                outCallNumber = incomingNumber;
                if (!"".equals(incomingNumber)) {
                    Log.i("myTag", "走没走1");
                    if ("".equals(outCallNumber)) {
                        wt.timerCloseToast();
                        break;
                    }
                    Log.i("myTag", "走没走2");
                    doCallShow(outCallNumber);
                    isCalled = true;
                } else {
                    Log.i("myTag", "timerCloseToast");
                    wt.timerCloseToast();
                }
                break;
        }
        // This runs after every state, so outCallNumber never carries over from one callback to
        // the next.
        outCallNumber = "";
        Log.i("myTag", "完成,incomingNumber = " + "");
        Log.i("myTag", "完成,outCallNumber = " + outCallNumber);
    }

    protected void startListener() {
        telephony.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Builds one line per department of the contact, each line the chain from the topmost ancestor
     * down to that department joined by ">", then adds the contact's name. For example, A as the
     * parent of B gives "A>B\nName". Nothing happens when there is no contact, when this call was
     * already shown, or when the contact has no departments.
     */
    private void doCallShow(String phoneNumber) {
        int count = 0;
        // _context must be the ApplicationContext application class, otherwise this cast throws
        // ClassCastException.
        ContactDao dao = new ContactDao(((ApplicationContext) _context).getDbHelper());
        Contact contact = dao.getContactByPhoneNumber(phoneNumber);
        if (contact != null) {
            // count is 1 exactly when a contact was found, and the final check requires it.
            count++;            //电话号码
        }
        if (contact != null && !isCalled) {
            Log.i("myTag", "走没走3");
            DepartmentDao dd = new DepartmentDao(((ApplicationContext) _context).getDbHelper());
            List<Department> deps = dd.getDepartmentListByUserId(contact.getId());
            StringBuilder showText = new StringBuilder();
            if (deps == null || deps.isEmpty()) {
                return;
            }
            Log.i("myTag", "走没走4");
            for (Department d : deps) {
                List<Department> parentDepartment = new ArrayList<Department>();
                parentDepartment.add(d);
                // Climbs by parent id until the parent id is the string "null" or no department is
                // stored for that id. The list then runs from the department up to its root.
                while (!"null".equals(parentDepartment.get(parentDepartment.size() - 1).getParentId())) {
                    Department department = dd.getDepartmentById(parentDepartment.get(parentDepartment.size() - 1).getParentId());
                    if (department != null) {
                        parentDepartment.add(department);
                    } else {
                        break;
                    }
                }
                // Reads the list backwards so the root comes first, with ">" between names but not
                // after the last one.
                for (int i = parentDepartment.size() - 1; i >= 0; i--) {
                    showText.append(parentDepartment.get(i).getName());
                    if (i != 0) {
                        showText.append(">");
                    }
                }
                showText.append("\n");
            }
            showText.append(contact.getName());
            if (!"".equals(showText.toString()) && count > 0) {
                Log.i("myTag", "走没走5");
                // The toast shows the department lines followed by the contact name.
                wt.showToast(showText.toString());
                showText.setLength(0);
            } else {
                return;
            }
        }
    }
}

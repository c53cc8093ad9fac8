/*
 * Base screen that asks before quitting on Back and closes itself when a FINISH_ACTION broadcast
 * arrives. onCreate registers the receiver and onDestroy removes it, so each instance listens for
 * its whole lifetime, and one broadcast finishes every open instance.
 */
package cn.com.mirarex.exchange.client.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.context.ApplicationContext;

public class TopUI extends BaseUI {

    private EventReciver eventReciver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventReciver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventReceiver();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a confirm dialog. OK calls the application's exit and Cancel only dismisses
        // it. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(TopUI.this).setTitle(R.string.app_name).setMessage(R.string.dialog_exit).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    /**
                     * 取消什么也不用做，系统会将此对话框关闭
                     */
                }
            }).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    ApplicationContext.getInstance().exit();
                }
            }).show();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes Back, so the screen stays open until the dialog is answered.
        return true;
    }

    private void registerEventReciver() {
        eventReciver = new EventReciver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(EventReciver.FINISH_ACTION);
        registerReceiver(eventReciver, filter);
    }

    /**
     * Must be paired with the registration in onCreate, since unregistering a receiver that was
     * never registered throws IllegalArgumentException.
     */
    private void unregisterEventReceiver() {
        unregisterReceiver(eventReciver);
    }

    public class EventReciver extends BroadcastReceiver {

        public static final String FINISH_ACTION = "cn.com.mirarex.FINISH_ACTION";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already admits only this action; the check repeats it before finishing.
            if (FINISH_ACTION.equals(intent.getAction())) {
                finish();
            }
        }

    }

}

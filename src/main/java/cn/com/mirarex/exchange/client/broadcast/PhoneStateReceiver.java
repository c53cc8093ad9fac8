/*
 * Stores the number of each outgoing call in a static field of ExchangePhoneStateListener. On the
 * first broadcast of any kind it creates and starts one listener, which it keeps in a static
 * field.
 */
package cn.com.mirarex.exchange.client.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收电话状态与去电广播：首次收到时创建并启动来电显示监听，去电时记下号码
 */
public class PhoneStateReceiver extends BroadcastReceiver {

	private static ExchangePhoneStateListener listener;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			ExchangePhoneStateListener.outCallNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		}
		if (listener == null) {
			// Uses the application context, so the long-lived listener does not hold the
			// receiver's context.
			listener = new ExchangePhoneStateListener(context.getApplicationContext());
			listener.startListener();
		}
	}
}

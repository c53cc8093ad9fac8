/*
 * Tests the caller banner after a full download. A ringing call from a stored colleague must add a
 * window whose toast_text shows the department lines and then the name. Going idle must remove it,
 * and an unknown number must show nothing. States are raised through Robolectric's
 * TelephonyManager shadow followed by a phone-state broadcast.
 */
package cn.com.mirarex.exchange.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** A call from a downloaded colleague shows the banner over other apps. */
public class CallerDisplayTest extends AppTestSupport {

	private void phoneState(int state, String number) {
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(state, number);
		// The broadcast reaches PhoneStateReceiver, which starts the listener the first time it
		// runs.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		idle();
	}

	private String banner() {
		WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// Reads the views added through WindowManager and joins the toast_text of each one that
		// has it.
		List<View> views = ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews();
		StringBuilder shown = new StringBuilder();
		for (View view : views) {
			TextView text = (TextView) view.findViewById(R.id.toast_text);
			if (text != null) {
				shown.append(text.getText());
			}
		}
		return shown.toString();
	}

	@Test
	public void ringingColleagueShowsDepartmentsAndNameUntilIdle() {
		downloadAll();
		phoneState(TelephonyManager.CALL_STATE_RINGING, "13800000002");
		assertEquals("总经理办公室\n技术部\n李四", banner());
		// Going idle must remove the banner window, leaving no toast_text.
		phoneState(TelephonyManager.CALL_STATE_IDLE, "");
		assertEquals("", banner());
		// A number not in the download shows no banner.
		phoneState(TelephonyManager.CALL_STATE_RINGING, "13000000000");
		assertEquals("", banner());
	}
}

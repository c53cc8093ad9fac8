/*
 * Stand-in for the phone's SMS service (a device's part, not had here): Robolectric's own SmsManager
 * shadow records the messages sent, but dividing a long text needs the phone's SMS service, which
 * Robolectric lacks. This shadow divides it as a phone does: 160 characters in one message and 153
 * in each part of a longer one for plain ASCII text, 70 and 67 for other text. Registered for every
 * run in robolectric.properties.
 */
package cn.com.mirarex.exchange.stubs;

import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class PhoneSmsShadow extends ShadowSmsManager {

	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		// Any ASCII counts as GSM text here; on phones, brackets cost two.
		boolean ascii = text.chars().allMatch(c -> c < 128);
		int single = ascii ? 160 : 70;
		int part = ascii ? 153 : 67;
		ArrayList<String> parts = new ArrayList<String>();
		if (text.length() <= single) {
			parts.add(text);
		} else {
			for (int start = 0; start < text.length(); start += part) {
				parts.add(text.substring(start, Math.min(text.length(), start + part)));
			}
		}
		return parts;
	}
}

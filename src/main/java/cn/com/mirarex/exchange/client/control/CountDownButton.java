/*
 * Runs a 60-second countdown on a button. init saves the button, the field to focus and the
 * original label, so init must run before start. start disables the button and shows the seconds
 * left on each one-second tick, then puts the label back and enables the button.
 */
package cn.com.mirarex.exchange.client.control;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.EditText;

/**
 * 获取验证码按钮的倒计时：倒计时期间按钮不可用并显示剩余秒数，结束后恢复
 */
public class CountDownButton {
	private static final long SECONDS = 60;
	private Button button;
	private EditText editText;
	private CharSequence text;

	public void init(Context context, Button button, EditText editText) {
		this.button = button;
		this.editText = editText;
		this.text = button.getText();
	}

	public void start() {
		button.setEnabled(false);
		editText.requestFocus();
		new CountDownTimer(SECONDS * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up, so 59,400 ms left shows 60, not 59.
				button.setText((millisUntilFinished + 999) / 1000 + "秒后重新获取");
			}

			@Override
			public void onFinish() {
				button.setText(text);
				button.setEnabled(true);
			}
		}.start();
	}
}

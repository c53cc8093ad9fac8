/*
 * Signs an account in with a phone number and an SMS code. The code button runs ValidCodeTask and
 * starts a countdown, and the login button runs LoginTask once both fields are filled. Each task
 * shows a progress dialog before its request. When the request finishes, the task dismisses the
 * dialog and hands the reply to a showResult overload, which turns server codes into toasts. On a
 * successful login, the account, department and contact tables are truncated, the returned account
 * is saved and the download screen opens.
 */
package cn.com.mirarex.exchange.client.ui.more.account;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.mirarex.exchange.client.R;
import cn.com.mirarex.exchange.client.bean.Account;
import cn.com.mirarex.exchange.client.bean.response.LoginResponse;
import cn.com.mirarex.exchange.client.control.CountDownButton;
import cn.com.mirarex.exchange.client.control.TitleBar;
import cn.com.mirarex.exchange.client.database.dao.AccountDao;
import cn.com.mirarex.exchange.client.database.dao.ContactDao;
import cn.com.mirarex.exchange.client.database.dao.DepartmentDao;
import cn.com.mirarex.exchange.client.ui.BaseUI;
import cn.com.mirarex.exchange.client.ui.more.DownloadUI;
import cn.com.mirarex.exchange.client.util.HttpUtil;

import java.util.List;

public class NewAccountUI extends BaseUI {
	private TitleBar mTitlebar;
	private Button loginBtn;
	private EditText phoneNumber;
	private EditText validCode;
	private TextView info;
	private Button validCodeBtn;
	/**
	 * Drives the countdown on validCodeBtn. init receives the button and the code field before the
	 * click handler can call start.
	 */
	private CountDownButton countDownButton;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_more_account_new);
		info = (TextView) findViewById(R.id.accountnew_info);
		loginBtn = (Button) findViewById(R.id.accountnew_login);
		phoneNumber = (EditText) findViewById(R.id.accountnew_loginnumber);
		validCode = (EditText) findViewById(R.id.accountnew_validcode);
		mTitlebar = (TitleBar) findViewById(R.id.accountnew_titlebar);
		validCodeBtn = (Button) findViewById(R.id.accountnew_getvalidcode_text);

		countDownButton = new CountDownButton();
		countDownButton.init(NewAccountUI.this, validCodeBtn, validCode);

		validCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty number stops here, so neither the request nor the countdown begins.
				if (TextUtils.isEmpty(phoneNumber.getText())) {
					Toast.makeText(NewAccountUI.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					new ValidCodeTask().execute();
					countDownButton.start();
				}
			}
		});

		mTitlebar.setBackOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Hides the back button when the caller passed prevActivity "exchange". The null check
		// comes first so that a missing extra does not throw.
		if (getIntent().getStringExtra("prevActivity") != null && getIntent().getStringExtra("prevActivity").equals("exchange")) {
			mTitlebar.setBackVisible(false);
		}

		// Colours three fixed character ranges of the layout's info text: 0 to 2, 16 to 21 and 42
		// to 51, each with an exclusive end. The offsets are counted on the text as it stands, so
		// the text must be at least 51 characters long or setSpan throws
		// IndexOutOfBoundsException. Changing the text also shifts which characters get coloured.
		SpannableStringBuilder builder = new SpannableStringBuilder(info.getText());
		ForegroundColorSpan numSpan = new ForegroundColorSpan(getResources().getColor(R.drawable.new_font_home_numtext));
		builder.setSpan(numSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan numSpan1 = new ForegroundColorSpan(getResources().getColor(R.drawable.new_font_home_numtext));
		builder.setSpan(numSpan1, 16, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan numSpan2 = new ForegroundColorSpan(getResources().getColor(R.drawable.new_font_home_numtext));
		builder.setSpan(numSpan2, 42, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		info.setText(builder);

		loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fields are checked in order, so an empty number is reported before an empty
				// code and only one toast appears.
				if (TextUtils.isEmpty(phoneNumber.getText())) {
					Toast.makeText(NewAccountUI.this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(validCode.getText())) {
					Toast.makeText(NewAccountUI.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
				} else {
					new LoginTask().execute();
				}
			}
		});

	}

	/**
	 * Runs the login request off the UI thread. onPreExecute and onPostExecute run on the UI
	 * thread before and after it.
	 */
	private class LoginTask extends AsyncTask<Void, Void, LoginResponse> {

		@Override
		protected void onPostExecute(LoginResponse result) {
			dismissProgressDialog();
			// Null means the request threw, because doInBackground catches any exception and
			// returns its initial null.
			if (result == null) {
				showResult("请检查网络连接！");
			} else {
				showResult(result);
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在登录，请稍候...");
		}

		@Override
		protected LoginResponse doInBackground(Void... params) {
			HttpUtil api = new HttpUtil();
			LoginResponse response = null;
			try {
				response = api.login(phoneNumber.getText().toString(), validCode.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

	}

	/**
	 * Requests an SMS code for the entered number and returns the server's reply as a string.
	 */
	private class ValidCodeTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			if (result == null) {
				showResult("请检查网络连接！");
			} else if (result.equals("1")) {
				showResult("发送成功，请稍后查收短信！");
			} else if (result.equals("2")) {
				showResult("短信发送失败请重试，仅支持中国电信河北用户。");
			} else if (result.equals("3")) {
				showResult("不存在此手机号！");
			} else if (result.equals("4")) {
				showResult("手机号码不能为空！");
			} else {
				showResult(result);
			}
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在获取验证码，请稍候...");
		}

		@Override
		protected String doInBackground(Void... params) {
			HttpUtil api = new HttpUtil();
			String response = null;
			try {
				response = api.getValidCode(phoneNumber.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}

	}

	/**
	 * Branches on the reply code. "0" stores the account and opens the download screen, "1" to "9"
	 * each give a specific failure toast, and any other code gives a generic failure toast.
	 */
	private void showResult(LoginResponse result) {
		if (result == null) {
			showResult("登录失败,服务器未返回数据");
		} else if ("0".equals(result.getCode())) {
			Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
			Account account = result.getAccount();
			account.setPhoneNumber(phoneNumber.getText().toString());
			// The SMS code entered is the account's login password; AccountDao stores its digest.
			account.setLoginPassword(validCode.getText().toString());

			// 保存账户
			AccountDao accountDao = new AccountDao(appContext.getDbHelper());
			// 删除旧信息
			accountDao.truncate();

			// Department and contact rows are truncated together with the accounts, so data from
			// an earlier login does not sit beside the new account.
			DepartmentDao departmentDao = new DepartmentDao(appContext.getDbHelper());
			departmentDao.truncate();

			ContactDao contactDao = new ContactDao(appContext.getDbHelper());
			contactDao.truncate();

			List<Account> list = accountDao.getAccountList();
			// 第一个账户默认
			if (list.isEmpty()) {
				// 如果没有账户，那么就定位成默认账户
				account.setIsDefault("1");
			}

			// The save comes after the truncate calls, so those calls cannot remove the new
			// account.
			accountDao.save(account);
			// This screen finishes before the download screen starts, so pressing back there does
			// not return to this form.
			NewAccountUI.this.finish();

			// 登录成功，打开下载界面
			Intent i = new Intent(this, DownloadUI.class);
			startActivity(i);
		} else if ("1".equals(result.getCode())) {
			Toast.makeText(this, "登录失败,无效手机号", Toast.LENGTH_SHORT).show();
		} else if ("2".equals(result.getCode())) {
			Toast.makeText(this, "登录失败,无效验证码", Toast.LENGTH_SHORT).show();
		} else if ("3".equals(result.getCode())) {
			Toast.makeText(this, "登录失败,输入错误3次验证码作废", Toast.LENGTH_SHORT).show();
		} else if ("4".equals(result.getCode())) {
			Toast.makeText(this, "登录失败,验证码或手机号错误", Toast.LENGTH_SHORT).show();
		} else if ("5".equals(result.getCode())) {
			Toast.makeText(this, "登录失败,手机号不存在", Toast.LENGTH_SHORT).show();
		} else if ("6".equals(result.getCode())) {
			Toast.makeText(this, "登录失败,用户不存在", Toast.LENGTH_SHORT).show();
		} else if ("7".equals(result.getCode())) {
			Toast.makeText(this, "登录失败,请先获取验证码-用户信息中无验证码", Toast.LENGTH_SHORT).show();
		} else if ("8".equals(result.getCode())) {
			Toast.makeText(this, "登录失败,未获取验证码-短信", Toast.LENGTH_SHORT).show();
		} else if ("9".equals(result.getCode())) {
			Toast.makeText(this, "登录失败,验证码失效（3分钟内有效）", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Used by both tasks for network errors and plain server messages. Each call shows a short
	 * toast.
	 */
	private void showResult(String result) {
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
	}

}

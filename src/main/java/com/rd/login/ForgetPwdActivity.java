/*
 * Drives a password screen with two stages: stage one collects a phone number or email and a
 * verification code, and stage two collects a new password (plus the old one in update mode). When
 * started with a user_id extra the screen goes straight to stage two; otherwise it runs the
 * forgotten-password flow. Codes are requested and checked either through the backend or, when
 * SendTypeCallback picks it for a phone, through SMSSDK, whose events are relayed to
 * verifyHandler. A background countdown thread posts ticks to countdownHandler to relabel the send
 * button, and a successful change reports result 98 to the caller.
 */
package com.rd.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.rd.util.HashUtil;
import com.rd.http.NameValuePair;
import com.rd.util.DialogHelper;
import com.rd.util.InputUtils;
import com.rd.user.UserSession;
import com.rd.lib.ui.ExtButton;
import com.rd.net.ApiClient;
import com.rd.net.MainThreadCallback;
import com.rd.net.JsonResponse;
import com.landerix.lib.R;

import org.json.JSONException;

/**
 * 忘记密码或者更改密码界面
 * 
 */
public class ForgetPwdActivity extends Activity implements View.OnClickListener {

	private ExtButton backButton;
	private TextView titleText;
	// 手机号输入框
	private EditText phoneEdit;
	// 发送验证码按钮
	Button sendCodeButton;
	// 验证码输入框
	private EditText codeEdit;
	// 下一步点击按钮
	private Button nextButton;

	// 第一部布局
	private LinearLayout stepOneLayout;
	// 第二部布局
	private LinearLayout stepTwoLayout;
	// 新密码
	private EditText newPasswordEdit;
	// 确认密码
	private EditText confirmPasswordEdit;
	// 原密码
	private EditText oldPasswordEdit;
	/**
	 * Set from the user_id extra; non-null means a signed-in user, which selects the
	 * stage-two-only layout and the update request instead of the reset request.
	 */
	private String userId;
	// 模式：1、更新原密码。2、设置新密码。
	private int mode;

	private String phone; // 输入的手机号或邮箱
	InputMethodManager inputMethodManager;
	private int sendType = 1; // 获取验证码的类型：1：手机号，2：Email

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		userId = getIntent().getStringExtra("user_id");
		// Defaults to -1 when the extra is absent, in which case neither mode branch below runs
		// for a signed-in user.
		mode = getIntent().getIntExtra("update_or_set_pwd", -1);
		backButton = (ExtButton) findViewById(R.id.btn_back);
		titleText = (TextView) findViewById(R.id.tv_title);

		findViewById(R.id.view_title_right).setVisibility(View.INVISIBLE);

		phoneEdit = (EditText) findViewById(R.id.et_phone);
		sendCodeButton = (Button) findViewById(R.id.btn_send_code);
		codeEdit = (EditText) findViewById(R.id.et_verify_code);
		nextButton = (Button) findViewById(R.id.btn_next);
		stepOneLayout = (LinearLayout) findViewById(R.id.layout_step_one);

		newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.et_confirm_password);
		findViewById(R.id.btn_confirm_password).setOnClickListener(this);
		stepTwoLayout = (LinearLayout) findViewById(R.id.layout_step_two);

		oldPasswordEdit = (EditText) findViewById(R.id.et_old_password);

		codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

		if (userId != null) {
			// 已登录：更改或设置密码

			stepOneLayout.setVisibility(View.GONE);
			stepTwoLayout.setVisibility(View.VISIBLE);
			if (mode == 1) {
				// 更改密码
				titleText.setText(R.string.update_password);
				oldPasswordEdit.setVisibility(View.VISIBLE);
				// Focus and the soft keyboard are requested after a 500 ms delay rather than at
				// once, while onCreate is still running.
				oldPasswordEdit.postDelayed(new Runnable() {
					@Override
					public void run() {
						oldPasswordEdit.requestFocus();
						inputMethodManager.showSoftInput(oldPasswordEdit, 0);
					}
				}, 500);

			} else if (mode == 2) {
				// 设置密码
				titleText.setText(R.string.set_password);

				oldPasswordEdit.setVisibility(View.GONE);
				newPasswordEdit.postDelayed(new Runnable() {
					@Override
					public void run() {
						newPasswordEdit.requestFocus();
						inputMethodManager.showSoftInput(newPasswordEdit, 0);
					}
				}, 500);
			}

		} else {
			// 忘记密码
			titleText.setText(R.string.forget_password);
			phoneEdit.postDelayed(new Runnable() {
				@Override
				public void run() {
					phoneEdit.requestFocus();
					inputMethodManager.showSoftInput(phoneEdit, 0);
				}
			}, 500);

		}

		sendCodeButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Reads APPKEY and APPSECRET from the manifest meta-data; the SMS SDK is only initialised
		// and registered when both are present, and the same null check guards unregistering in
		// onDestroy and the SDK choice in SendTypeCallback.
		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		appKey = appInfo.metaData.getString("APPKEY");
		appSecret = appInfo.metaData.getString("APPSECRET");
		if (appKey != null && appSecret != null) {
			// 初始化短信SDK
			SMSSDK.initSDK(this, appKey, appSecret);
			// Packs the SDK event, result and payload into a Message's arg1, arg2 and obj and
			// hands it to verifyHandler, so the view changes happen on the main thread.
			EventHandler eventHandler = new EventHandler() {
				@Override
				public void afterEvent(int event, int result, Object data) {
					Message msg = new Message();
					msg.arg1 = event;
					msg.arg2 = result;
					msg.obj = data;
					// 交给UI线程的Handler处理
					verifyHandler.sendMessage(msg);
				}
			};
			// 注册短信回调
			SMSSDK.registerEventHandler(eventHandler);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the SMSSDK handlers and stops the countdown thread so neither posts to this
		// activity once it is destroyed.
		if (appKey != null && appSecret != null)
			SMSSDK.unregisterAllEventHandler();// 解除短信回调
		if (countdown != null)
			countdown.interrupt();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_send_code) {
			// 发送验证码
			phone = InputUtils.getText(phoneEdit);
			// The entry is tested as an email first, then as a phone; sendType 2 means email, 1
			// means phone, and anything else stops with a toast before any request or countdown
			// starts.
			if (phone != null) {
				if (InputUtils.isEmail(phone))
					sendType = 2;
				else if (InputUtils.isPhone(phone))
					sendType = 1;
				else {
					showToast(getString(R.string.invalid_account));
					return;
				}

				// 手机号先查询验证码的发送方式
				if (sendType == 1) {
					// For a phone the delivery method is asked of the server first;
					// SendTypeCallback then chooses SMSSDK or the backend and disables the button
					// itself. Resetting useSmsSdk here keeps an earlier true from being used
					// before that answer arrives.
					useSmsSdk = false;
					ApiClient.getSignedAsync("http://service.example/openapi/user/getsendtype2", new SendTypeCallback(this, phone), new NameValuePair("mob", phone));
				} else {
					// Email codes are requested without waiting for a reply, so the button is
					// disabled right away.
					ApiClient.getWithoutCallback("http://service.example/openapi/user/selectretrieve", new NameValuePair("select", Integer.toString(sendType)),
							new NameValuePair("value", phone));
					sendCodeButton.setEnabled(false);
				}

				// Any running countdown is interrupted before a new one starts, so only one thread
				// posts ticks.
				if (countdown != null)
					countdown.interrupt();
				(countdown = new Thread(new Runnable() {

					@Override
					public void run() {
						// Sleeps before each tick, so the label reads 90 after one second and 0
						// after 91 seconds, when countdownHandler re-enables the button; an
						// interrupt ends the loop without sending the 0 tick.
						for (int i = 90; i >= 0; i--) {
							try {
								Thread.sleep(1000);
								Message msg = new Message();
								msg.what = 1;
								msg.obj = i;
								countdownHandler.sendMessage(msg);
							} catch (InterruptedException e) {
								break;
							}
						}
					}
				})).start();
			}

		} else if (id == R.id.btn_next) {

			// 下一步
			if (InputUtils.isEmpty(codeEdit)) {
				showToast(getString(R.string.verify_code_empty));
				return;
			}

			// Re-reads the account field; this phone value is also what the stage-two reset
			// request sends.
			phone = InputUtils.getText(phoneEdit);
			// useSmsSdk, set by SendTypeCallback, picks the checker: SMSSDK (with the fixed 86
			// country code) answers through verifyHandler, the backend through verifyCodeCallback,
			// and both switch to stage two on success.
			if (useSmsSdk)
				SMSSDK.submitVerificationCode("86", phone, InputUtils.getText(codeEdit));
			else
				ApiClient.getSignedAsync("http://service.example/openapi/user/yanresetma", verifyCodeCallback, new NameValuePair("select", Integer.toString(sendType)),
						new NameValuePair("value", phone), new NameValuePair("verify", InputUtils.getText(codeEdit)));

		} else if (id == R.id.btn_confirm_password) {

			String newPassword = InputUtils.getRawText(newPasswordEdit);
			String confirmPassword = InputUtils.getRawText(confirmPasswordEdit);

			if (mode == 2 || mode == 1) {

				if (!InputUtils.isValidPassword(newPassword)) {
					showToast(getString(R.string.invalid_password));
					return;
				}
				if (!confirmPassword.equals(newPassword)) {
					showToast(getString(R.string.password_not_match));
					return;
				}
			}

			if (userId != null) {

				// 登录后更改密码

				if (mode == 1 && !InputUtils.isValidPassword(InputUtils.getRawText(oldPasswordEdit))) {
					showToast(getString(R.string.invalid_old_password));
					return;
				}

			}
			if (!InputUtils.isValidPassword(newPassword)) {
				showToast(getString(R.string.invalid_password));
				return;
			}
			if (!confirmPassword.equals(newPassword)) {
				showToast(getString(R.string.password_not_match));
				return;
			}
			// The new password is hashed with HashUtil before sending; in mode 1 the old password
			// is hashed the same way.
			newPassword = HashUtil.hash(newPassword);
			// Signed-in users send the update request keyed by uid (mode 1 adds the old password,
			// mode 2 sends only the new one); otherwise the reset request uses the account value
			// held in phone.
			if (userId != null) {

				// 登录后更改密码
				if (mode == 1) {

					ApiClient.getSignedAsync("http://service.example/openapi/user/updateuserpassword", updatePasswordCallback, new NameValuePair("uid", userId),
							new NameValuePair("password", HashUtil.hash(InputUtils.getText(oldPasswordEdit))), new NameValuePair("newpassword", newPassword));

				} else if (mode == 2) {
					ApiClient.getSignedAsync("http://service.example/openapi/user/updateuserpassword", updatePasswordCallback, new NameValuePair("uid", userId),
							new NameValuePair("newpassword", newPassword));
				}

			} else {
				ApiClient.getSignedAsync("http://service.example/openapi/user/resetpassword", resetPasswordCallback, new NameValuePair("value", phone),
						new NameValuePair("password", newPassword));
			}

		}
	}

	/**
	 * Backend code check: result 1 swaps stage one for stage two and sets the title; any other
	 * result toasts the server's data text. Parse failures are only logged.
	 */
	private MainThreadCallback verifyCodeCallback = new MainThreadCallback() {

		@Override
		public void onSuccess(String responseText) {
			try {
				JsonResponse jsonResponse = new JsonResponse(responseText);
				if (1 == jsonResponse.getInt("result")) {

					stepOneLayout.setVisibility(View.GONE);
					stepTwoLayout.setVisibility(View.VISIBLE);
					titleText.setText(R.string.set_new_password);

				} else {
					showToast(jsonResponse.getString("data"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * On result 1 marks the change and leaves the screen, so onBackPressed returns 98; the
	 * server's data message is toasted on success and failure alike.
	 */
	private MainThreadCallback resetPasswordCallback = new MainThreadCallback() {

		@Override
		public void onSuccess(String responseText) {
			try {
				JsonResponse jsonResponse = new JsonResponse(responseText);
				if (1 == jsonResponse.getInt("result")) {
					passwordChanged = true;
					onBackPressed();// 直接返回
				}
				showToast(jsonResponse.getString("data"));

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Set only by the two password callbacks and read by onBackPressed to choose the result.
	 */
	private boolean passwordChanged = false;
	/**
	 * Works like resetPasswordCallback but also clears UserSession before leaving the screen.
	 */
	private MainThreadCallback updatePasswordCallback = new MainThreadCallback() {

		@Override
		public void onSuccess(String responseText) {
			try {
				JsonResponse jsonResponse = new JsonResponse(responseText);
				if (1 == jsonResponse.getInt("result")) {
					passwordChanged = true;
					UserSession.getInstance().clear();
					onBackPressed();// 直接返回
				}
				showToast(jsonResponse.getString("data"));

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	};

	@Override
	public void onBackPressed() {
		// Result 98 tells the calling activity the password changed; a plain back press leaves the
		// default result.
		if (passwordChanged)
			setResult(98);// 用户改变了密码
		super.onBackPressed();
		finish();
	}

	private void showToast(String notice) {
		DialogHelper.show(this, "", notice, 1000);

	}

	Handler verifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			// Any result other than complete, for either event, is shown as a wrong code, and data
			// is cast to Throwable for logging.
			if (result == SMSSDK.RESULT_COMPLETE) {

				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
					stepOneLayout.setVisibility(View.GONE);
					stepTwoLayout.setVisibility(View.VISIBLE);
					titleText.setText(R.string.set_new_password);
					DialogHelper.show(ForgetPwdActivity.this, "", "手机号验证正确", 1000);

				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
					DialogHelper.show(ForgetPwdActivity.this, "", "发送成功", 1000);

				}
			} else {
				((Throwable) data).printStackTrace();
				DialogHelper.show(ForgetPwdActivity.this, "", "验证码错误", 1000);

			}
		}
	};
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// msg.obj carries the remaining seconds; 0 re-enables the button and restores its
				// label, any other value shows the number followed by the countdown suffix.
				if (Integer.parseInt(msg.obj.toString()) == 0) {
					sendCodeButton.setEnabled(true);
					sendCodeButton.setText(R.string.get_verify_code);
				} else
					sendCodeButton.setText(msg.obj + getString(R.string.countdown_suffix));

				break;
			}
		}
	};

	/**
	 * Written by SendTypeCallback after the send-type query and read when the code is submitted.
	 */
	boolean useSmsSdk = false; // 是否用短信SDK发送验证码
	private Thread countdown; // 倒计时线程
	/**
	 * Static so SendTypeCallback can check that SMS credentials were configured; assigned in
	 * onCreate.
	 */
	static String appKey;
	static String appSecret;
}

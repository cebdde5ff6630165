/*
 * Runs a screen that checks a phone number or email with a one-time code. With no user id, a
 * correct code signs the user in; with a user id, the verified contact is bound to that account.
 * onCreate reads intent extras that choose the mode and whether a password must also be set, and
 * it registers an SMS SDK listener that forwards events to smsEventHandler. onClick asks for codes
 * through backend endpoints or the SMS SDK, then submits the code. Success callbacks update
 * UserSession, set bindSucceeded and finishedBinding, and call onBackPressed, which turns those
 * flags into a result code.
 */
package com.rd.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.rd.util.InputUtils;
import com.rd.util.DialogHelper;
import com.rd.user.UserSession;
import com.rd.lib.ui.ExtButton;
import com.rd.net.ApiClient;
import com.rd.net.MainThreadCallback;
import com.rd.net.JsonResponse;
import com.landerix.lib.R;

import org.json.JSONException;

/**
 * Acts as its own click listener for the send-code, submit and back buttons, so onClick tells them
 * apart by view id.
 */
public class UserFastLogin extends Activity implements
		View.OnClickListener {

	/** 1.绑定手机 2.绑定邮箱 */
	private int updateType;
	/**
	 * A null userId selects the code sign-in path; a non-null one selects binding and makes
	 * sendcode use select "2" instead of "3".
	 */
	String userId = null;
	private String guid = null;
	/** 1表示已有密码 */
	private int hasPassword = 1;
	EditText accountInput;
	private EditText codeInput;
	Button sendCodeButton;
	Button submitButton;
	private ExtButton backButton;
	private TextView titleView;
	private LinearLayout passwordLayout;

	private EditText passwordInput;

	private EditText confirmPasswordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts with no completed bind, so onBackPressed takes the normal result path until a
		// bind callback succeeds.
		finishedBinding = false;
		setContentView(R.layout.user_fast_login);
		userId = getIntent().getStringExtra("user_id");
		guid = getIntent().getStringExtra("guid");
		// Defaults to -1 when the extra is missing, which matches neither 1 nor 2, so no send-code
		// branch runs and a bind submit sends no request.
		updateType = getIntent().getIntExtra("update_phone_email", -1);
		// Defaults to 1, so the password fields stay hidden unless the caller passes another
		// value.
		hasPassword = getIntent().getIntExtra("haspwd",1);
		passwordLayout = (LinearLayout) findViewById(R.id.pwdlayout);
		backButton = (ExtButton) findViewById(R.id.back);
		titleView = (TextView) findViewById(R.id.up_back_bu);
		findViewById(R.id.hidden_view).setVisibility(View.INVISIBLE);
		sendCodeButton = (Button) findViewById(R.id.by_yanzhengma);
		submitButton = (Button) findViewById(R.id.findPwd_next_bu);
		accountInput = (EditText) findViewById(R.id.findPwd_phone_et);
		codeInput = (EditText) findViewById(R.id.findpwd_yanzhengma_et);
		// passwordInput and confirmPasswordInput are looked up only in the else branch, and every
		// later use of them is also guarded by hasPassword != 1. When the account has no password,
		// submit stays disabled until a code is sent successfully.
		if(hasPassword == 1)
		{
			 passwordLayout.setVisibility(View.GONE);
			 submitButton.setEnabled(true);
		}
		else
		{
			 passwordLayout.setVisibility(View.VISIBLE);
			 passwordInput = (EditText)findViewById(R.id.pwd_et);
			 confirmPasswordInput = (EditText)findViewById(R.id.pwdagain_et);
			 submitButton.setEnabled(false);
		}

		// Shows the keyboard on the account field 500 ms after setup instead of at once.
		accountInput.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
					imm.showSoftInput(accountInput, 0);
			}
		}, 500);
		// Title and hints change only when binding; for updateType 1 only the title changes, and
		// the phone hints come from the layout.
		if (userId != null) {
			if (updateType == 1) {
				titleView.setText("绑定手机号");
			} else if (updateType == 2) {
				titleView.setText("绑定邮箱");
				accountInput.setHint("请输入邮箱");
				codeInput.setHint("请输入邮箱验证码");
				accountInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}
		}
		submitButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// The SMS SDK key and secret are read from the application's manifest meta-data.
		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appKey = appInfo.metaData.getString("APPKEY");
		appSecret = appInfo.metaData.getString("APPSECRET");
		// Without both keys the SDK is never set up. getsendtype then cannot choose the SDK path,
		// and onDestroy skips unregistering.
		if (appKey == null || appSecret == null)
			return;

		// 初始化短信SDK
		SMSSDK.initSDK(this, appKey, appSecret);
		// Each SDK event is packed into a Message (event, result, data), so the handling runs on
		// smsEventHandler's thread. That handler is created with the activity on the main looper,
		// not on the SDK's thread.
		SMSSDK.registerEventHandler(new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				smsEventHandler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting the countdown thread makes its sleep throw, which breaks the loop and stops
		// further ticks.
		if (countdown != null)
			countdown.interrupt();
		if (appKey == null || appSecret == null)
			return;
		SMSSDK.unregisterAllEventHandler();
	}

	/**
	 * Static, so the values loaded by the last onCreate are shared by every instance of this
	 * screen.
	 */
	static String appKey;
	static String appSecret;
	String pendingPhone;
	private String pendingEmail;
	/**
	 * Set from the getsendtype reply; on submit it decides whether SMSSDK.submitVerificationCode
	 * or the backend checks the phone code.
	 */
	boolean useSmsSdk = false;

	/**
	 * Handles the SMS SDK events forwarded from the listener registered in onCreate.
	 */
	Handler smsEventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			if (result == SMSSDK.RESULT_COMPLETE) {
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					// 绑定手机号请求的签名
					String sign = "acme_" + guid + "_" + pendingPhone + "_update";
					// The token is the hash applied twice, lowercased after each pass, over a
					// string that joins guid and pendingPhone between fixed text. So the phone
					// saved at submit is part of the signature.
					String token = HashUtil.hash(HashUtil.hash(sign).toLowerCase()).toLowerCase();
					ApiClient
							.getSignedAsync(
									"http://api.service.example/app/openapi/user/bindmobile",
									new MainThreadCallback() {
										@Override
										public void onSuccess(String content) {
											try {
												JsonResponse json = new JsonResponse(
														content);
												// This endpoint reports success as code 0, unlike
												// the other endpoints here, which use result 1.
												if (json.getInt("code") == 0) {
													bindSucceeded = true;
													finishedBinding=true;
													//更新session
													UserSession.getInstance().getUserInfo();
													UserSession.setPhone(pendingPhone);
													onBackPressed();
												} else {
													DialogHelper.show(
															UserFastLogin.this,
															"",
															json.getString("message"),
															1000);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									},
									new NameValuePair("guid", guid),
									new NameValuePair("mobile", pendingPhone),
									new NameValuePair("token", token));
					// Shown right after the bind request is dispatched, before its reply arrives.
					DialogHelper.show(UserFastLogin.this, "", "手机号验证正确", 1000);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					// Code sent: sending is blocked, submit is enabled, and the 60-second
					// countdown starts.
					sendCodeButton.setEnabled(false);
					submitButton.setEnabled(true);
					(countdown = new Thread(new Runnable() {
						@Override
						public void run() {
							// Posts 59 down to 0 at one-second intervals, so the last tick (0)
							// arrives about 60 s after the start and re-enables the button.
							for (int i = 59; i >= 0; i--) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e1) {
									break;
								}
								Message msg = new Message();
								msg.what = 1;
								msg.obj = i;
								countdownHandler.sendMessage(msg);
							}
						}
					})).start();
					DialogHelper.show(UserFastLogin.this, "", "发送成功", 1000);
				}
			} else {
				((Throwable) data).printStackTrace();
				if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE)
					sendCodeButton.setEnabled(true);
				DialogHelper.show(UserFastLogin.this, "", "验证码错误", 1000);
			}
		}
	};
	/**
	 * Handles the bindmail reply. Result 1 records the email in the session and leaves the screen;
	 * in either case the server's data text is shown.
	 */
	private MainThreadCallback emailCallback = new MainThreadCallback() {

		@Override
		public void onFailure(Throwable e) {
			DialogHelper.show(UserFastLogin.this, "", "请求超时", 1000);
		}

		@Override
		public void onSuccess(String content) {
			try {
				JsonResponse json = new JsonResponse(content);
				if (1== (json.getInt("result")))
				{
					finishedBinding = true;
					//更新session
					UserSession.getInstance().getUserInfo();
					UserSession.setEmail(pendingEmail);
					onBackPressed();
				}
				DialogHelper.show(UserFastLogin.this,"", json.getString("data"), 1000);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Set only by successful phone binds; onBackPressed turns it into result 99.
	 */
	boolean bindSucceeded = false;
	/**
	 * Set by both phone and email binds; onBackPressed reads it for results 98 and 91.
	 */
	boolean finishedBinding = false;

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Either format is accepted here whatever the mode; the check against the mode happens on
		// submit.
		if (id == R.id.by_yanzhengma) {// 获取验证码
			boolean canSend = InputUtils.isEmail(InputUtils
					.getText(accountInput))
					|| InputUtils.isMobile(InputUtils.getText(accountInput));
			if (!canSend) {
				DialogHelper.show(this, "", "输入格式有误", 1000);
				return;
			}
			final String value = InputUtils.getText(accountInput);
			codeInput.setFocusable(true);
			// Disabled to block repeated taps. Each failure path below turns it back on, and
			// success leaves it off until the countdown ends.
			sendCodeButton.setEnabled(false);
			if (updateType == 1) {
				useSmsSdk = false;
				// 取sendtype
				ApiClient.getSignedAsync(
						"http://api.service.example/app/openapi/user/getsendtype",
						new MainThreadCallback() {
							@Override
							public void onFailure(Throwable e) {
								DialogHelper.show(UserFastLogin.this, "", "请求超时", 1000);
								sendCodeButton.setEnabled(true);
							}

							@Override
							public void onSuccess(String content) {
								try {
									JsonResponse json = new JsonResponse(content);
									// Codes 1 and 2 are both refusals: the server message is shown
									// and sending is allowed again.
									if (1 == json.getInt("code")) {
										sendCodeButton.setEnabled(true);
										DialogHelper.show(UserFastLogin.this, "",
												json.getString("message"), 1000);
										return;
									}
									else if(2 == json.getInt("code"))
									{
										sendCodeButton.setEnabled(true);
										DialogHelper.show(UserFastLogin.this,"", json.getString("message"), 1000);
										return;
									}
									if (json.getInt("code") == 0) {
										// mob_sms, 走短信sdk
										if ("mob_sms".equals(json
												.getString("data"))
												&& appKey != null
												&& appSecret != null)
											useSmsSdk = true;
										else
											useSmsSdk = false;

										if (useSmsSdk) {
											// The "86" country code is fixed; the outcome arrives
											// later as EVENT_GET_VERIFICATION_CODE in
											// smsEventHandler.
											SMSSDK.getVerificationCode("86",
													value);
										} else {
											ApiClient
													.getSignedAsync(
															"http://api.service.example/app/openapi/user/sendcode",
															new MainThreadCallback() {
																@Override
																public void onFailure(
																		Throwable e) {
																	DialogHelper
																			.show(UserFastLogin.this,
																					"",
																					"请求超时",
																					1000);
																	sendCodeButton
																			.setEnabled(true);
																}

																@Override
																public void onSuccess(
																		String content) {
																	try {
																		JsonResponse js = new JsonResponse(
																				content);
																		// Result 1 means the code was sent; the server's
																		// data text is shown in both cases.
																		if (1 == js
																				.getInt("result")) {
																			sendCodeButton
																					.setEnabled(false);
																			submitButton
																					.setEnabled(true);
																			(countdown = new Thread(
																					new Runnable() {
																						@Override
																						public void run() {
																							for (int i = 59; i >= 0; i--) {
																								try {
																									Thread.sleep(1000);
																								} catch (InterruptedException e1) {
																									break;
																								}
																								Message msg = new Message();
																								msg.what = 1;
																								msg.obj = i;
																								countdownHandler
																										.sendMessage(msg);
																							}
																						}
																					}))
																					.start();
																		} else {
																			sendCodeButton
																					.setEnabled(true);
																		}
																		DialogHelper
																				.show(UserFastLogin.this,
																						null,
																						js.getString("data"),
																						1000);
																	} catch (JSONException e) {
																		e.printStackTrace();
																		sendCodeButton
																				.setEnabled(true);
																	}
																}
															},
															new NameValuePair(
																	"select",
																	userId == null ? "3"
																			: "2"),
															new NameValuePair(
																	"value",
																	value));
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									sendCodeButton.setEnabled(true);
								}
							}
						}, new NameValuePair("mob", value)
				);
			} else if (updateType == 2) {
				// Email mode sends the code by mail for the current uid, with the same countdown
				// handling as sendcode.
				ApiClient.getSignedAsync(
						"http://api.service.example/app/openapi/user/sendmail",
						new MainThreadCallback() {
							@Override
							public void onFailure(Throwable e) {
								DialogHelper.show(UserFastLogin.this, "", "请求超时", 1000);
								sendCodeButton.setEnabled(true);
							}

							@Override
							public void onSuccess(String content) {
								try {
									JsonResponse js = new JsonResponse(content);
									if (1 == js.getInt("result")) {
										sendCodeButton.setEnabled(false);
										submitButton.setEnabled(true);
										(countdown = new Thread(new Runnable() {
											@Override
											public void run() {
												for (int i = 59; i >= 0; i--) {
													try {
														Thread.sleep(1000);
													} catch (InterruptedException e1) {
														break;
													}
													Message msg = new Message();
													msg.what = 1;
													msg.obj = i;
													countdownHandler.sendMessage(msg);
												}
											}
										})).start();
									} else {
										sendCodeButton.setEnabled(true);
									}
									DialogHelper.show(UserFastLogin.this, null,
											js.getString("data"), 1000);
								} catch (JSONException e) {
									e.printStackTrace();
									sendCodeButton.setEnabled(true);
								}
							}
						}, new NameValuePair("uid", userId), new NameValuePair(
								"email", value));
			}
		} else if (id == R.id.findPwd_next_bu) {// 下一步

			// When the account has no password, the new one is checked in order: both fields
			// filled, valid format, then both entries equal.
			if(hasPassword != 1)
			{
				//判断密码
				if ((InputUtils.isEmpty(passwordInput))
						|| InputUtils.isEmpty(confirmPasswordInput)) {
					DialogHelper.show(this, "", getString(R.string.password_invalid), 1000);
					return;
				}
				final String password = InputUtils.getText(passwordInput);
				boolean passwordValid = InputUtils.isValidPassword(password);
				if (!passwordValid) {
					DialogHelper.show(this, "", getString(R.string.password_invalid), 1000);
					return;
				}
				final String confirmPassword =  InputUtils.getText(confirmPasswordInput);
				if (!password.equals(confirmPassword)) {
					DialogHelper.show(this, "", getString(R.string.password_mismatch), 1000);
					return;
				}
			}
			

			final String value = InputUtils.getText(accountInput);
			if ((InputUtils.isEmpty(accountInput))) {
				DialogHelper.show(this, "", getString(R.string.account_empty), 1000);
				return;
			}
			// Any mode other than 2, including -1 and sign-in, requires a mobile number.
			if (updateType != 2) {
				if (!InputUtils.isMobile(value)) {
					DialogHelper.show(this, "", getString(R.string.phone_invalid), 1000);
					return;
				}
			} else {
				if (!InputUtils.isEmail(value)) {
					DialogHelper.show(this, "", getString(R.string.email_invalid), 1000);
					return;
				}
			}
			if ((InputUtils.isEmpty(codeInput))) {
				DialogHelper.show(this, "", "验证码为空,无法提交", 1000);
				return;
			}
			// The typed code is trimmed before it is sent.
			final String code = codeInput.getText().toString().trim();
			// 验证验证码
			if (userId == null) {
				// Sign-in path. Result 1 opens UserDetailsActivity with the returned token and
				// finishes this screen, and the server's data text is shown either way.
				ApiClient
						.getSignedAsync(
								"http://api.service.example/app/openapi/user/yanshoujima",
								new MainThreadCallback() {
									@Override
									public void onFailure(Throwable e) {
										DialogHelper
												.show(UserFastLogin.this, "", "请求超时",
														1000);
									}

									@Override
									public void onSuccess(String content) {
										try {
											JsonResponse json = new JsonResponse(
													content);
											if (1 == json.getInt("result")) {
												Intent i = new Intent(
														UserFastLogin.this,
														UserDetailsActivity.class);
												i.putExtra("会员token",
														json.getString("token"));
												startActivity(i);
												finish();
											}
											DialogHelper.show(
													UserFastLogin.this, null,
													json.getString("data"),
													1000);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								},
								new NameValuePair("select", "3"),
								new NameValuePair("login", value),
								new NameValuePair("verify", code));
			} else {
				if (updateType == 1)// 绑定手机
				{
					// Saved before the async call, because the SDK handler and phoneCallback read
					// pendingPhone when the reply arrives.
					pendingPhone = value;
					// Uses the choice from the most recent getsendtype reply.
					if (useSmsSdk) {
						SMSSDK.submitVerificationCode("86", value, code);
					} else {
						//如果用户没有密码得传密码进去绑定手机号
						if(hasPassword == 1)
						{
							ApiClient
							.getSignedAsync(
									"http://api.service.example/app/openapi/user/updateuserbangphone",
									phoneCallback, new NameValuePair("uid", userId), new NameValuePair(
											"value", value), new NameValuePair("verify", code));
						}
						else{
							// Same request plus the new password, sent hashed once with
							// HashUtil.hash.
							ApiClient
							.getSignedAsync(
									"http://api.service.example/app/openapi/user/updateuserbangphone",
									phoneCallback, new NameValuePair("uid", userId), new NameValuePair(
											"value", value), new NameValuePair("verify", code),new NameValuePair("password",HashUtil.hash(InputUtils
													.getText(passwordInput))));
						}
		
					}
				} else if (updateType == 2)// 绑定邮箱
				{
					// Saved for emailCallback, which writes it to the session; onBackPressed also
					// checks it for result 91.
					pendingEmail = value;
					if(hasPassword == 1){
						// Accounts with a password bind the email with only the code.
						ApiClient.getSignedAsync(
								"http://api.service.example/app/openapi/user/bindmail",
								emailCallback, new NameValuePair("uid", userId),
								new NameValuePair("verify", code), new NameValuePair(
										"email", value));
					}else {
						ApiClient.getSignedAsync(
								"http://api.service.example/app/openapi/user/bindmail",
								emailCallback, new NameValuePair("uid", userId),
								new NameValuePair("verify", code), new NameValuePair(
										"email", value),new NameValuePair("password",HashUtil.hash(InputUtils
												.getText(passwordInput))));
					}
				}
			}
		}

		else if (id == R.id.back) {
			onBackPressed();
		}
	}

	/**
	 * A bind finished on an account without a password returns 98 and resets finishedBinding.
	 * Otherwise the result is 99 after a phone bind, or 91 when a bind finished and pendingEmail
	 * is an email. The later setResult wins, so an email bind gives 91 and a phone bind gives 99.
	 */
	@Override
	public void onBackPressed() {
		//如果用户没有密码绑定手机号成功的时候之直接返回用户中心
		if(hasPassword != 1 && finishedBinding)
		{
			setResult(98);
			super.onBackPressed();
			finishedBinding=false;
			return;
		}
		
		
		// 传送绑定手机成功结果值给用户详情
		Intent intent = new Intent(this, UserDetailsActivity.class);
		if (bindSucceeded)
			setResult(99, intent);
		if (finishedBinding && InputUtils.isEmail(pendingEmail))
			setResult(91, intent);
		// Clears the binding state before the screen closes.
		userId = null;
		bindSucceeded = false;
		super.onBackPressed();
		finish();
	}

	/**
	 * Handles the updateuserbangphone reply: result 1 updates the session phone and leaves, and
	 * any other result shows the server text.
	 */
	private MainThreadCallback phoneCallback = new MainThreadCallback() {

		@Override
		public void onFailure(Throwable e) {
			DialogHelper.show(UserFastLogin.this, "", "请求超时", 1000);
		}

		@Override
		public void onSuccess(String content) {
			try {
				JsonResponse json = new JsonResponse(content);
				if (1 == json.getInt("result")) {
					bindSucceeded = true;
					finishedBinding=true;
					//更新session
					UserSession.getInstance().getUserInfo();
					UserSession.setPhone(pendingPhone);
					onBackPressed();
				}
				else
				{
					DialogHelper.show(UserFastLogin.this, "", json.getString("data"), 1000);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private Thread countdown;
	/**
	 * Each tick shows the count plus the suffix. At 0 it restores the send label and enables
	 * sending again.
	 */
	Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != 1)
				return;
			// obj holds the boxed int from the countdown thread and is read back through its
			// string form.
			int count = Integer.parseInt(msg.obj.toString());
			sendCodeButton.setText(count + getString(R.string.countdown_suffix));
			if (count == 0) {
				sendCodeButton.setText(R.string.get_code);
				sendCodeButton.setEnabled(true);
			}

		}
	};
}

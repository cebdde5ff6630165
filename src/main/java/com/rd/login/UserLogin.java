/*
 * Login screen for an email or phone account with a password, plus third-party login through Sina
 * Weibo, WeChat and QQ via ShareSDK. onCreate routes the clickable views to onClick, which
 * validates input, opens registration or password recovery, toggles the third-party panel, or
 * starts platform authorization. Results arrive in platformListener; on completion it gathers the
 * platform profile and token into signed request parameters and posts them, passing the returned
 * login token to UserUtils. finishAfterLogin, read from the launching intent, picks the follow-up
 * for both login paths.
 */
package com.rd.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.rd.util.HashUtil;
import com.rd.http.NameValuePair;
import com.rd.util.DialogHelper;
import com.rd.util.InputUtils;
import com.rd.util.LogUtil;
import com.rd.util.TimeUtil;
import com.rd.util.ToastUtils;
import com.rd.user.UserSession;
import com.rd.user.UserUtils;
import com.rd.lib.utils.ApkInstaller;
import com.rd.lib.ui.ExtButton;
import com.rd.lib.ui.ExtTextView;
import com.rd.net.ApiClient;
import com.rd.net.MainThreadCallback;
import com.rd.net.JsonResponse;
import com.rd.ui.ExtEditText;
import com.landerix.lib.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UserLogin extends Activity implements View.OnClickListener {
	private ExtButton backButton, hiddenButton, sinaButton, wechatButton, qqButton;
	private ExtTextView titleText;
	EditText nameInput;
	private ExtEditText passwordInput;
	private Button expandButton, loginButton;
	private LinearLayout thirdPartyLayout;
	/**
	 * Set from the "exit" extra; when true the keyboard opens automatically shortly after the
	 * screen appears.
	 */
	private boolean openedAfterLogout = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Initialized here so that platforms fetched later in onClick come from an initialized
		// SDK.
		ShareSDK.initSDK(this);
		// The extra key is matched verbatim, so a launching intent must use exactly this string to
		// set finishAfterLogin.
		finishAfterLogin = getIntent().getBooleanExtra("只登陆，然后退出到返回时的界面登录成功后finish()UserLogin", false);
		openedAfterLogout = getIntent().getBooleanExtra("exit", false);
		setContentView(R.layout.user_login);
		thirdPartyLayout = (LinearLayout) findViewById(R.id.third_party_layout);
		expandButton = (Button) findViewById(R.id.third_party_toggle);
		sinaButton = (ExtButton) thirdPartyLayout.findViewById(R.id.login_sina);
		wechatButton = (ExtButton) thirdPartyLayout.findViewById(R.id.login_wechat);
		qqButton = (ExtButton) thirdPartyLayout.findViewById(R.id.login_qq);

		nameInput = (EditText) findViewById(R.id.login_name);
		passwordInput = (ExtEditText) findViewById(R.id.login_password);
		passwordInput.bind(this);
		loginButton = (Button) findViewById(R.id.login_button);

		backButton = (ExtButton) findViewById(R.id.back_button);
		hiddenButton = (ExtButton) findViewById(R.id.right_button);
		// INVISIBLE hides the right title-bar button but keeps its space in the layout.
		hiddenButton.setVisibility(View.INVISIBLE);
		titleText = (ExtTextView) findViewById(R.id.title_text);
		findViewById(R.id.forget_password).setOnClickListener(this);
		titleText.setText("用户登录");

		nameInput.requestFocus();
		if (openedAfterLogout) { // 带exit意图时，自动启动键盘
			// Runs 500 ms later and requests focus again before showing the keyboard, since
			// showSoftInput acts on the focused view.
			nameInput.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					nameInput.requestFocus();
					imm.showSoftInput(nameInput, 0);
				}
			}, 500);
		}

		// listeners
		loginButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		findViewById(R.id.register_button).setOnClickListener(this);

		expandButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		wechatButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);

		// Returning false leaves the touch unconsumed, so the click listener still fires.
		expandButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.login_button) {
			// An empty name or password shows a message for 1000 ms and nothing is sent.
			if (InputUtils.isEmpty(nameInput) || InputUtils.isEmpty(passwordInput)) {
				DialogHelper.showMessage(this, null, "用户名、密码均不能为空", 1000);
			} else {
				final String name = nameInput.getText().toString().trim();
				final boolean isEmail = InputUtils.isEmail(name), isPhone = InputUtils.isPhone(name);
				if (isEmail || isPhone) { // 验证通过再开始
					// 0 marks a phone number and 1 an email; a name matching both checks counts as
					// a phone number.
					final int type = isPhone ? 0 : isEmail ? 1 : 0;
					// The password is passed through HashUtil.hash, not as typed.
					UserUtils.verifyLogin(finishAfterLogin, this, name, HashUtil.hash(InputUtils.getText(passwordInput)), type);
				} else {
					DialogHelper.showMessage(this, null, getString(R.string.invalid_account), 1000);
				}
			}
		} else if (viewId == R.id.back_button) {
			onBackPressed();
		} else if (viewId == R.id.register_button) { // 注册
			DialogHelper.showChoice(this, "请选择注册方式", new String[] { "邮箱注册", "手机号注册" },
					new Listener<Integer>() {
						@Override
						public void onAction(View view, Integer which) {
							// Choice 0 (email registration) opens UserFastLogin with
							// update_phone_email 2, choice 1 (phone registration) with 1.
							if (which == 0) {
								startActivity(new Intent(UserLogin.this, UserFastLogin.class).putExtra("update_phone_email", 2));
							} else if (which == 1) {
								startActivity(new Intent(UserLogin.this, UserFastLogin.class).putExtra("update_phone_email", 1));
							}
						}
					});
		} else if (viewId == R.id.third_party_toggle) {
			toggleThirdPartyLayout();
		} else if (viewId == R.id.login_sina) {
			authorize(ShareSDK.getPlatform(SinaWeibo.NAME));
		} else if (viewId == R.id.login_wechat) {
			Platform weChat = ShareSDK.getPlatform(Wechat.NAME);
			// WeChat authorization starts only when its client is installed; otherwise a toast
			// reports it.
			if (weChat.isClientValid()) {
				authorize(weChat);
			} else {
				ToastUtils.show(this, "没有安装微信客户端");
			}
		} else if (viewId == R.id.login_qq) {
			authorize(ShareSDK.getPlatform(QQ.NAME));
		} else if (viewId == R.id.forget_password) {
			startActivity(new Intent(this, ForgetPwdActivity.class));
		}
	}

	boolean finishAfterLogin = false;

	final void toggleThirdPartyLayout() {
		// A height of 0 counts as collapsed, so the panel switches between wrap_content and zero
		// height; before the first layout the height is also 0, so a tap then expands it.
		if (thirdPartyLayout.getHeight() == 0) {
			thirdPartyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			thirdPartyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		}
	}

	/**
	 * Cleared at the start of each authorization and set by every callback, so onComplete
	 * processes at most one result per attempt.
	 */
	private boolean authCanceled = false;

	private void authorize(Platform platform) {
		authCanceled = false;
		// The stored account is removed before showUser so the platform authorizes anew instead of
		// reusing saved credentials.
		platform.removeAccount();
		DialogHelper.showProgress(this, "授权中...").setCanceledOnTouchOutside(true);
		// The listener is attached before showUser so its results reach platformListener.
		platform.setPlatformActionListener(platformListener);
		platform.showUser(null);
	}

	/* 授权方法回调处理 */
	private PlatformActionListener platformListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			Log.e("onerror..........", platform.getName() + "..." + throwable.getLocalizedMessage());
			DialogHelper.dismiss();
			authCanceled = true;
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> map) {
			LogUtil.log("UserLogin", "onComplete," + platform.getName() + "," + Arrays.toString(map.entrySet().toArray()));
			if (!authCanceled) {
				String address = String.valueOf(map.get("location"));
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				// Defaults describe Sina Weibo, select 1 and login_type 2 with both ids set to the
				// platform user id; QQ switches to 3 and 7, and WeChat to 4 and 8 with unionid as
				// weibo_uid and openid as openId.
				int login_type = 2, select = 1;
				String weibo_uid = platform.getDb().getUserId(), openId = platform.getDb().getUserId();
				if (TextUtils.equals(QQ.NAME, platform.getName())) {
					select = 3;
					login_type = 7;
				} else if (TextUtils.equals(Wechat.NAME, platform.getName())) {
					weibo_uid = platform.getDb().get("unionid");
					select = 4;
					openId = platform.getDb().get("openid");
					login_type = 8;
				}
				final String selectS = String.valueOf(select);
				list.add(new NameValuePair("select", selectS));
				String uname = platform.getDb().getUserName();
				list.add(new NameValuePair("uname", uname));
				String sex = platform.getDb().get("gender");
				list.add(new NameValuePair("sex", sex));
				String birthday = TimeUtil.formatDate(platform.getDb().get("birthday"));
				list.add(new NameValuePair("birthday", birthday));
				// Spaces are stripped from the icon address before sending.
				String filename = platform.getDb().getUserIcon().replace(" ", "");//去空格
				list.add(new NameValuePair("avatar", filename));
				String machineId = ApkInstaller.getMachineId(UserLogin.this);
				list.add(new NameValuePair("machine", machineId));
				String token = platform.getDb().getToken();
				list.add(new NameValuePair("token", token));
				String expired = TimeUtil.formatExpiry(platform.getDb().getExpiresTime());
				list.add(new NameValuePair("expired", expired));
				String refresh_token = platform.getDb().get("refresh_token");
				// Falls back to the access token when the platform stores no refresh token.
				refresh_token = TextUtils.isEmpty(refresh_token) ? platform.getDb().getToken()
						: refresh_token;
				// JSONObject.quote escapes both values, so a user named Tom yields
				// {"name":"Tom","refresh_token":"..."} even when a value contains quotes.
				String extinfo = "{\"name\":" + JSONObject.quote(platform.getDb().getUserName())
						+ ",\"refresh_token\":" + JSONObject.quote(refresh_token) + "}";
				list.add(new NameValuePair("extinfo", extinfo));
				list.add(new NameValuePair("weibouid", weibo_uid));
				list.add(new NameValuePair("openid", openId));
				UserSession.getInstance();
				String product = Integer.toString(UserSession.getState());
				list.add(new NameValuePair("product", product));
				list.add(new NameValuePair("address", address));
				// tk is "login_<select>_<weibo_uid>_rdtd" hashed and lowercased twice; for QQ the
				// input starts with "login_3_".
				String raw = "login_" + selectS + "_" + weibo_uid + "_" + "rdtd";
				raw = HashUtil.hash(raw).toLowerCase();
				raw = HashUtil.hash(raw).toLowerCase();// 两次哈希
				list.add(new NameValuePair("tk", raw));

				// Copies the parameters into an array in insertion order for getSignedAsync.
				NameValuePair[] params = new NameValuePair[list.size()];
				for (int j = 0; j < params.length; j++) {
					params[j] = list.get(j);
				}
				// Copied into a final local so the anonymous callback can read it.
				final int loginType = login_type;
				ApiClient.getSignedAsync("http://api.example/openapi/verify/login2",
						new MainThreadCallback() {
							@Override
							public void onFailure(Throwable exception) {
								// A network failure only closes the progress dialog; no message is
								// shown.
								exception.printStackTrace();
								DialogHelper.dismiss();
							}

							@Override
							public void onSuccess(String result) {
								try {
									JsonResponse response = new JsonResponse(result);
									// Code 0 means success, and data.login_token is read from the
									// response.
									if (response.getInt("code") == 0) {
										JSONObject jo = response.getJSONObject("data");
										final String loginToken = jo
												.getString("login_token");
										// With finishAfterLogin the token logs in directly;
										// otherwise user details open with the token and login
										// type 2, 7 or 8.
										if (finishAfterLogin) {
											UserUtils.loginWithToken(
													UserLogin.this, loginToken);
										} else {
											UserUtils.openUserDetails(UserLogin.this,
													loginToken, loginType);
										}
									} else {
										// A nonzero code closes the dialog and shows the server's
										// message.
										DialogHelper.dismiss();
										ToastUtils.show(UserLogin.this,
												response.getString("message"));
									}
								} catch (JSONException e) {
									// An unparsable response only closes the progress dialog.
									DialogHelper.dismiss();
								}
							}
						}, params);
			}
			// Set whether or not the request was sent, so any further onComplete for this attempt
			// is ignored until authorize runs again.
			authCanceled = true;
		}

		@Override
		public void onCancel(Platform platform, int action) {
			// Cancellation closes the progress dialog and ends the attempt just as an error does.
			Log.e("onCancel.......", platform.getName());
			DialogHelper.dismiss();
			authCanceled = true;
		}

	};
}

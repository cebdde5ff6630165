/*
 * Shows the user's name, phone, email and a password button, loaded with a token passed in the
 * intent. Binding a phone or email opens the quick-login screen and the password button opens the
 * forgot-password screen, each for a result; three result codes trigger a reload. Button clicks
 * read the user from the shared session rather than from the loaded data.
 */
package com.rd.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rd.model.UserInfoLoadListener;
import com.rd.user.UserInfo;
import com.rd.user.UserSession;
import com.rd.user.UserUtils;
import com.rd.util.ToastUtils;
import com.landerix.lib.R;

/**
 * 用户详情：用登录token加载用户，绑定手机/邮箱，修改或设置密码，退出登录
 */
public class UserDetailsActivity extends Activity implements View.OnClickListener {
	private TextView nameText, phoneText, emailText;
	private Button passwordButton;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_details);
		nameText = (TextView) findViewById(R.id.user_name);
		phoneText = (TextView) findViewById(R.id.user_phone);
		emailText = (TextView) findViewById(R.id.user_email);
		passwordButton = (Button) findViewById(R.id.change_password);
		passwordButton.setOnClickListener(this);
		findViewById(R.id.bind_phone).setOnClickListener(this);
		findViewById(R.id.bind_email).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		// The token comes from a string extra, and load runs with it at once.
		token = getIntent().getStringExtra("会员token");
		load();
	}

	private void load() {
		UserUtils.loadUserInfo(this, token, new UserInfoLoadListener() {
			@Override
			public void getUser(UserInfo userInfo, boolean isNewUser) {
				// Sets views directly, unlike otherdata, which posts its work to the UI thread
				// itself.
				nameText.setText(userInfo.getUname());
				phoneText.setText("手机：" + userInfo.getPhone());
				emailText.setText("邮箱：" + userInfo.getEmail());
				// haspwd 1 means a password already exists, so the label reads update; any other
				// value reads set.
				passwordButton.setText(userInfo.getHaspwd() == 1 ? R.string.update_password : R.string.set_password);
			}

			@Override
			public void otherdata(final String result) {
				runOnUiThread(new Runnable() {
					public void run() {
						ToastUtils.show(UserDetailsActivity.this, result);
					}
				});
			}

			@Override
			public void onTokenFailed() {
				// An invalid token logs the user out through UserUtils.
				UserUtils.logout2(UserDetailsActivity.this, true);
			}

			@Override
			public void error() {
				// Load errors reuse the toast path with a fixed message.
				otherdata("加载失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The user comes from the session, not from the info loaded above.
		UserInfo user = UserSession.getInstance().getUserInfo();
		int id = v.getId();
		if (id == R.id.bind_phone || id == R.id.bind_email) {
			// update_phone_email is 1 for phone and 2 for email; the request code is 1.
			startActivityForResult(new Intent(this, UserFastLogin.class).putExtra("user_id", user.getUid())
					.putExtra("guid", user.getGuid()).putExtra("update_phone_email", id == R.id.bind_phone ? 1 : 2)
					.putExtra("haspwd", user.getHaspwd()), 1);
		} else if (id == R.id.change_password) {
			// update_or_set_pwd is 1 to change an existing password and 2 to set a first one; the
			// request code is 2.
			startActivityForResult(new Intent(this, ForgetPwdActivity.class).putExtra("user_id", user.getUid())
					.putExtra("update_or_set_pwd", user.getHaspwd() == 1 ? 1 : 2), 2);
		} else if (id == R.id.logout) {
			UserUtils.requestLogout(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only these three result codes trigger a reload, whatever the request code was.
		if (resultCode == 98 || resultCode == 99 || resultCode == 91) {
			load();
		}
	}
}

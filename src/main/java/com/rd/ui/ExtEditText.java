/*
 * EditText that, once bound to an Activity, hides that Activity's soft keyboard whenever an editor
 * action such as Done arrives.
 */
package com.rd.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入框：绑定界面后，输入完成时收起该界面的软键盘
 */
public class ExtEditText extends EditText {
	public ExtEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bind(final Activity activity) {
		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Uses the decor view's window token so the keyboard is hidden for the whole
				// window.
				imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
				// Returning false leaves the action unconsumed, so the default handling for that
				// action still runs.
				return false;
			}
		});
	}
}

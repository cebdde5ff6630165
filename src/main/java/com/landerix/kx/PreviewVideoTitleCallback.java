/*
 * Shows a new title in titleView. A fixed placeholder string is shown instead when the title is
 * null or empty, as TextUtils.isEmpty judges.
 */
package com.landerix.kx;

import android.text.TextUtils;

import com.rd.util.DialogHelper;

final class PreviewVideoTitleCallback implements DialogHelper.TitleCallback {
	final PreviewVideoActivity activity;

	PreviewVideoTitleCallback(PreviewVideoActivity prevActivity) {
		this.activity = prevActivity;
	}

	@Override
	public final void onTitleChanged(final String title) {
		activity.titleView.setText(TextUtils.isEmpty(title) ? "点击编辑标题" : title);
	}
}

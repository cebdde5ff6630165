/*
 * Click handler for the notice view's refresh button: it hides the notice first, then calls the
 * view's listener if one is set.
 */
package com.lecloud.skin.widget;

import android.view.View;

/** 点击刷新：收起提示并通知监听者 */
class FlashClickListener implements View.OnClickListener {
	private final LeCloudNoticeView noticeView;

	FlashClickListener(LeCloudNoticeView noticeView) {
		this.noticeView = noticeView;
	}

	@Override
	public void onClick(View v) {
		noticeView.hide();
		if (noticeView.listener != null) {
			noticeView.listener.onFlash();
		}
	}
}

/*
 * Callback that the notice view's refresh click triggers through onFlash.
 */
package com.lecloud.skin.widget;

/** 错误提示的刷新按钮被点击 */
public interface NoticeListener {
	void onFlash();
}

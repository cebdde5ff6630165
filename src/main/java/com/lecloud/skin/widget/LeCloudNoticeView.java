/*
 * Inflates a floating notice layout and shows a playback error as a message line, an error-code
 * line and a retry button whose click listener receives this view. showError picks a text for the
 * code, fills the views through one of two helpers and then makes the whole view visible. hide
 * turns it GONE again. setListener stores a listener in a package-visible field.
 */
package com.lecloud.skin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lecloud.skin.R;

public class LeCloudNoticeView extends LinearLayout {
	NoticeListener listener;
	private TextView codeText;
	private TextView messageText;
	private TextView feedbackText;
	private TextView flashButton;
	
	
	public LeCloudNoticeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

	public LeCloudNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
	
	/**
	 * Both constructors call this, so the four views are found once, right after the layout is
	 * added as children of this view. Looking them up before the inflate would give null.
	 */
	public void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_floating_notice, this);
		codeText = (TextView) findViewById(com.lecloud.skin.R.id.tv_error_code);
		messageText = (TextView) findViewById(R.id.tv_error_message);
		feedbackText = (TextView) findViewById(R.id.tv_error_feedback);
		flashButton = (TextView) findViewById(R.id.btn_error_flash);
		flashButton.setOnClickListener(new FlashClickListener(this));
	}
	  
	public void setListener(NoticeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Codes 1, 4, 5, 12 and 480 get fixed text. Code 2 and any other value, including 0 or a
	 * negative, fall back to the default string resource. For example, showError(7) shows the
	 * default message with a code line ending in 7. The view is shown only after the texts are
	 * set.
	 */
	public void showError(int error){
		switch(error) {
		case 1:
			showErrorMessage("SDK对接参数不正确", error);
			break;
		case 2:
			showErrorMessageRes(R.string.player_failed_defualt, error);
			break;
		case 4:
			showErrorMessage("→_→ 直播还没有开始，请稍候再试试吧", error);
			break;
		case 5:
			showErrorMessage("→_→ 来晚了，观看满员啦，稍候再试试吧", error);
			break;
		case 12:
			showErrorMessage("→_→抱歉，未授权，无法播放", error);
			break;
		case 480:
			showErrorMessage("→_→ 离线视频已经损毁，需要重新下载哦", error);
			break;
		default:
			showErrorMessageRes(R.string.player_failed_defualt, error);
			break;
		}
		setVisibility(View.VISIBLE);	
		
	}
	
	public void clear() {
		
	}

	/**
	 * Same as showErrorMessage except that it takes a string resource id: message, code and retry
	 * button are shown and the feedback text is hidden.
	 */
	private void showErrorMessageRes(int res, int error) {
		messageText.setVisibility(VISIBLE);
		messageText.setText(res);
		codeText.setVisibility(VISIBLE);
		codeText.setText("错误代码: "+error);
		flashButton.setVisibility(View.VISIBLE);
		feedbackText.setVisibility(View.GONE);
	}
	private void showErrorMessage(String message, int error){
		messageText.setVisibility(VISIBLE);
		messageText.setText(message);
		codeText.setVisibility(VISIBLE);
		codeText.setText("错误代码: "+error);
		flashButton.setVisibility(View.VISIBLE);
		feedbackText.setVisibility(View.GONE);
	}
	
	private void onErrorChanged(int error){
	}
	
	/**
	 * The check means a repeated call leaves visibility alone.
	 */
	public void hide() {
		if (getVisibility() != View.GONE) {
			setVisibility(View.GONE);
		}
	}
}

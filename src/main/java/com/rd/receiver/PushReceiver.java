/*
 * Receives push SDK events and mostly logs them. After a successful registration it sends the
 * device token through ApiClient.getWithoutCallback, with a product number chosen from the process
 * name and an os value of 2. When a shown notification carries JSON custom content with a ptype
 * field, ptype S or R passes the fid to VideoLikeUtil. Ptype M stores three counts in PushCounter
 * and sends two broadcasts. The unregister, tag, text-message and click callbacks only log.
 */
package com.rd.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.rd.http.NameValuePair;
import com.rd.util.LogUtil;
import com.rd.util.VideoLikeUtil;
import com.rd.net.ApiClient;
import com.rd.net.JsonResponse;
import com.rd.user.PushCounter;
import com.rd.user.UserSession;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;

/**
 * 自定义继承XGPushBaseReceiver的广播接收器，即可异步处理信鸽推送的每一种事件
 */

public class PushReceiver extends XGPushBaseReceiver {

	/** 
	 * 设备注册结果回调
	 */
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		// Both null checks return silently, so nothing is logged or uploaded.
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = message + "注册成功";
			// 在这里拿token
			String token = message.getToken();
			LogUtil.log("PushReceiver", token);
			// Product is 3 when the application's process name equals a fixed package name and 2
			// otherwise; the application info comes from UserSession, not from the broadcast
			// context.
			int product = UserSession.getInstance().getContext().getApplicationInfo().processName.equals("com.rd.kxlp") ? 3 : 2;

            // Sent with no callback each time registration succeeds, so the upload's outcome is
            // not seen here.
            ApiClient.getWithoutCallback("http://api.videoshare.example/app/openapi/verify/uploaddevicetoken",
                    new NameValuePair("devicetoken", token),
                    new NameValuePair("product", Integer.toString(product)),
                    new NameValuePair("os", Integer.toString(2))
            );
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		LogUtil.log("PushReceiver",text);
	}


	
	/** 
	 * 设备反注册结果回调
	 */
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		LogUtil.log("PushReceiver",text);
	}

	
	/** 
	 * 设置标签回调方法
	 */
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		LogUtil.log("PushReceiver",text);
	}

	
	/** 
	 * 删除标签回调方法
	 */
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == XGPushBaseReceiver.SUCCESS) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		LogUtil.log("PushReceiver",text);
	}

	
	/** 
	 * 收到消息的回调
	 */
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		LogUtil.log("PushReceiver",
				"onTextMessage===========" + message.getContent() + "///" + message.getCustomContent() + "..message.toString()" + message.toString());
		if (context == null || message == null) {
			return;
		}
		String custom = message.getCustomContent();
		LogUtil.log("PushReceiver","收到消息:" + message.toString());
	}

	/** 
	 * 通知被点击的回调
	 */
	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		LogUtil.log("PushReceiver",
				"onNotifactionClickedResult///////////" + message.getContent() + "......." + message.getCustomContent());
		if (context == null || message == null) {
			return;
		}

		LogUtil.log("PushReceiver","通知被打开 :" + message);
	}

	/**
	 * 通知被展示的回调
	 */
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
		if (context == null || message == null) {

			return;
		}
		String msg = "onNotifactionShowedResult通知被展示 ，title:" + message.getTitle() + ",content:" + message.getContent() + ",custom_content:"
				+ message.getCustomContent();
		// Parsing depends only on the custom content; when it is null or empty, only the summary
		// is logged.
		String customContent = message.getCustomContent();
		if (!TextUtils.isEmpty(customContent)) {
			LogUtil.log("XgParseUtils", "Parse" + customContent);
			try {
				JsonResponse json = new JsonResponse(customContent);
				if (json.has("ptype")) {
					// ptype values other than S, R and M fall through without effect.
					String ptype = json.optString("ptype");
					if ("S".equals(ptype)
							|| "R".equals(ptype)) {
                        // getString throws if fid is missing, which ends parsing in the catch
                        // below.
                        String fid = json.getString("fid");
                        if (!TextUtils.isEmpty(fid)) {
                            VideoLikeUtil.handleVideoId(fid);
                        }
                    }

					if ("M".equals(ptype)) {
						// All three counts must be present as ints; a missing one throws
						// JSONException before saveCounts runs or either broadcast is sent.
						PushCounter.getInstance().saveCounts(json.getInt("fanscount"), json.getInt("likecount"), json.getInt("discusscount"));
						// Both broadcasts use fixed action strings and are sent only after the
						// counts are saved.
						context.sendBroadcast(new Intent("tuisongcountreceiver"));
						context.sendBroadcast(new Intent("点击msg中选项,清除对应的count"));
					}

				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		// Logged last, whether or not parsing ran or failed.
		LogUtil.log("PushReceiver",msg);

	}
}

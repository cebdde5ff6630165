/*
 * Constructing it immediately requests the signed-in user's score record asynchronously and
 * reports the VIP image, current and next score, or an error to the given listener. Only onSuccess
 * is overridden; its code 0 branch reads data.uservip, and every other code, or any JSON error,
 * goes to onError.
 */
package com.rd.model;

import com.rd.http.NameValuePair;
import com.rd.config.AppConfig;
import com.rd.net.ApiClient;
import com.rd.net.JsonResponse;
import com.rd.net.MainThreadCallback;
import com.rd.user.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreInfoCallback {
	private onlyScoreListener listener;
	public ScoreInfoCallback(onlyScoreListener listener) {
		this.listener=listener;
		final MainThreadCallback scoreCallback = new MainThreadCallback() {

			@Override
			public void onSuccess(final String content) {
				try {
					final JsonResponse data = new JsonResponse(content);
					if (data.getInt("code") == 0) {
						JSONObject json = data.getJSONObject("data");
						json = json.getJSONObject("uservip");
						// When AppConfig.isHd is true the "vipimg" field is sent, otherwise
						// "vipimg_hd".
						if (AppConfig.isHd) {
							ScoreInfoCallback.this.listener.getVipimg(json.optString("vipimg"));
						} else {
							ScoreInfoCallback.this.listener.getVipimg(json.optString("vipimg_hd"));
						}
						// Score and next score arrive as strings and are parsed to int here.
						ScoreInfoCallback.this.listener.getScore(Integer.valueOf(json.optString("score")), Integer.valueOf(json.optString("nextscore")));
					} else {
						// For a non-zero code the data string is the error text; if it is missing
						// the JSONException path sends a fixed message instead.
						final String message = data.getString("data");
						if (message != null) {
							ScoreInfoCallback.this.listener.onError(message);
						}
					}
				} catch (final JSONException e) {
					e.printStackTrace();
					ScoreInfoCallback.this.listener.onError("获取积分失败！");
				}
			}

		};
		// Asks for the first record only: lastid 0 and page size 1.
		final NameValuePair[] params = {
				new NameValuePair("guid", UserSession.getInstance().getGuid()),
				new NameValuePair("lastid", "0"),
				new NameValuePair("pagesize", String.valueOf(1)) };

		ApiClient.getSignedAsync(
				"http://kx.56show.com/kuaixiu/openapi/upfile/getscorelist",
				scoreCallback, params);
	}
	
	public interface onlyScoreListener {
		public void getVipimg(String vipImgurl);
		public void getScore(int score, int nextscore);
		public void onError(String message);
	}
}

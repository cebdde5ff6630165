/*
 * Fetches videos related to one item, one page per call, and reports through a
 * VideoItems.VideoItemLoadListener on the main thread. startGetPageVideos stores the item, posts
 * onStart and loads the first page on TaskRunner; nextPage loads another page only while the last
 * reply left hasMore set. page holds the page number the server last returned, and each request
 * asks for page + 1.
 */
package com.rd.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rd.http.NameValuePair;
import com.rd.util.TaskRunner;
import com.rd.lib.utils.ApkInstaller;
import com.rd.net.ApiClient;
import com.rd.net.JsonResponse;
import com.rd.user.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 每次只能得到下一页视频
 */

public class RelevantVideoItems {
	private static RelevantVideoItems instance = null;
	private Context context;
	private VideoItems.VideoItemLoadListener listener;
	private IVideoItemInfo currentItem;
	/**
	 * Starts false, so nextPage does nothing until a successful reply sets it.
	 */
	private boolean hasMore = false;
	private int page = 0;

	private RelevantVideoItems() {
	}

	public static RelevantVideoItems getInstance() {
		if (instance == null)
			instance = new RelevantVideoItems();
		return instance;
	}

	/**
	 * Resets page so the next request asks for page 1; hasMore keeps its previous value.
	 */
	public void initlize(Context context,
			VideoItems.VideoItemLoadListener listener) {
		this.context = context;
		this.listener = listener;
		page = 0;
	}

	// first call
	public void startGetPageVideos(IVideoItemInfo currentItem) {
		// Must not be null, since loadPage reads its fid for every request.
		this.currentItem = currentItem;
		handler.post(new Runnable() {
			public void run() {
				listener.onStart();
			}
		});
		TaskRunner.execute(new Runnable() {
			public void run() {
				loadPage(true);
			}
		});
	}

	/**
	 * Returns false with no callback when no more pages are expected.
	 */
	public boolean nextPage() {
		if (!hasMore) {
			return false;
		} else {
			TaskRunner.execute(new Runnable() {
				public void run() {
					loadPage(false);
				}
			});
			return true;
		}

	}

	protected final void loadPage(final boolean isfirstpage) {
		handler.post(new Runnable() {
			public void run() {
				listener.onGetPageStart();
			}
		});
		final NameValuePair[] params = new NameValuePair[5];
		// Asks for the page after the one the server last reported.
		params[0] = new NameValuePair("page", String.valueOf(page + 1));
		params[1] = new NameValuePair("product", Integer.toString(UserSession
				.getInstance().getState()));
		params[2] = new NameValuePair("versions", String
				.valueOf(ApkInstaller.getVersionCode(context)));
		params[3] = new NameValuePair("fid", currentItem.getFid());
		params[4] = new NameValuePair("os", String.valueOf(2));

		final String responseStr = ApiClient.getSigned(
				"http://kx.56show.com/kuaixiu/openapi/upfile/relationlist",
				params);
		// Both an empty reply and a failed parse end in onError with the same first-page flag.
		if (!TextUtils.isEmpty(responseStr) && parseResponse(responseStr, isfirstpage)) {
			handler.post(new Runnable() {
				public void run() {
					listener.onGetPageFinish(isfirstpage);
				}
			});
		} else {
			Log.e("RelevantVideoItems", "onGetPageVideosList network exception!");
			handler.post(new Runnable() {
				public void run() {
					listener.onError(isfirstpage);
				}
			});
		}
	}

	/**
	 * Success is code 0; any other code, or a JSON error, returns false without posting anything,
	 * leaving the error report to loadPage.
	 */
	private boolean parseResponse(String responseStr, final boolean isfirstpage) {
		boolean flag = true;
		try {
			final JSONObject jobj = new JsonResponse(responseStr);
			if (jobj.getInt("code") == 0) {
				final JSONObject data = jobj.getJSONObject("data");
				final JSONArray videoinfo = data.getJSONArray("videolist");
				// Taken from the reply, so the following request asks for this number plus one.
				page = data.getInt("page");
				if (videoinfo == null) {
					// networkexception exception
					return false;
				}
				int size = videoinfo.length();
				hasMore = true;
				// Example: pagecount 10 with 7 items clears hasMore and posts onFinish; 10 items
				// keep hasMore true. onFinish is posted before this page's items, so the listener
				// gets it first.
				if (size == 0 || size < data.getInt("pagecount")) {
					hasMore = false;
					handler.post(new Runnable() {
						public void run() {
							listener.onFinish();
						}
					});
				}
				final int length = videoinfo.length();

				for (int i = 0; i < length; ++i) {
					// Entries that are not JSON objects are skipped.
					if (videoinfo.get(i) instanceof JSONObject) {
						final IVideoItemInfo info = ParseJsonUtils
								.ParseToVideoItem(videoinfo.getJSONObject(i));
						// A null listener stops delivery of the remaining items, but the method
						// still returns true.
						if (listener == null) {
							break;
						}
						{
							handler.post(new Runnable() {
								public void run() {
									listener.onGotVideoItem(info);
								}
							});
						}
					}
				}

			} else {
				flag = false;
			}
		} catch (JSONException e) {
			flag = false;
			Log.e("RelevantVideoItems",
					"jsonAnalysis exception! detail:" + e.getMessage());
		}
		return flag;
	}

	protected final Handler handler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					return false;
				}
			});
}

/*
 * Loads a category's video list page by page through asynchronous signed requests, keeping page,
 * pageCount, lastId and firstId from each reply for the next request. The getInstance singleton
 * uses the older endpoint and passes on only items whose mp4 is enabled, while instances made with
 * the public constructor use the newer endpoint and pass on every parsed item. startGetPageVideos
 * resets paging, nextPage advances it until pageCount is reached, and the response callback calls
 * the listener directly rather than through the handler.
 */
package com.rd.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.rd.http.NameValuePair;
import com.rd.net.ApiClient;
import com.rd.net.JsonResponseCallback;
import com.rd.user.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 视频列表数据获取
 */
public class VideoItems {
	private static VideoItems instance = null;
	private Context context;
	private int classify;
	 /**
	  * Last firstid from a reply; VideoTypeItem.getAllVideoTypes reads it from the singleton when
	  * called with 0.
	  */
	 private int firstId;
	/**
	 * 0 or less sends an empty lastid, which is the case right after a reset.
	 */
	private int lastId;
	private VideoItemLoadListener listener;
	private int page;
	private int pageCount = -1;
	/**
	 * True for instances made with the constructor; getInstance sets it false on the singleton.
	 */
	private boolean isNewlistAPI = true;
	
	/**
	 * true sends paixu 1, false sends 2.
	 */
	private boolean pailie;
	
	public VideoItems() {
	}

	public static VideoItems getInstance() {
		if (instance == null) {
			instance = new VideoItems();
			instance.isNewlistAPI = false;
		}
		return instance;
	}

	public void initlize(Context context, VideoItemLoadListener listener) {
		this.context = context;
		this.listener = listener;
	}

	
	//pailie升序降序
	public void startGetPageVideos(int cla, boolean pailie) {
		startGetPageVideos(cla, pailie, true);
	}
	
	/**
	 * 第一次调用 
	 */
	public void startGetPageVideos(int cla, boolean pailie, boolean hasProgress) {
		classify = cla;
		page = 1;
		lastId = 0;
		this.pailie = pailie;
		if (hasProgress) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onStart();
				}
			});
		} else {
			loadPage(true);
		}
	}

	/**
	 * Example: pageCount 4 and page 4 posts onFinish and returns false; page 3 becomes 4 and is
	 * requested. While pageCount is -1 the next page is always requested.
	 */
	public boolean nextPage() {
		boolean result = true;
		if (page >= pageCount && pageCount != -1) {
			result = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onFinish();
				}
			});
		} else {
			++page;
			loadPage(false);
			
		}
		return result;
	}

	private void loadPage(final boolean first) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPageStart();
				}
			}
		});
		
		JsonResponseCallback myCB = new JsonResponseCallback() {

			@Override
			public void onSuccess(final int statusCode, final JSONObject response) {
					// onGetPageFinish follows only when parseItems returns true; on an exception
					// parseItems has already called onError.
					if (listener != null) {
						if (parseItems(response, first))
							listener.onGetPageFinish(first);
					}
					
			}

			@Override
			public void onFailure(final Throwable e, final String response) {
					if (listener != null) {
						listener.onError(first);
					}
			}
		};
		final String API_URL = (isNewlistAPI) ? "http://kx.56show.com/kuaixiu/openapi/app/appselectshuju3"
				: "http://kx.56show.com/kuaixiu/openapi/app/appselectshuju";
		final NameValuePair params[] = {
				new NameValuePair("page", String.valueOf(page)),
				new NameValuePair("paixu", (pailie ? String
						.valueOf(1) : String.valueOf(2))),
				new NameValuePair("pagesize", String.valueOf(10)),
				new NameValuePair("lastid", lastId <= 0 ? "" : String
						.valueOf(lastId)),
				new NameValuePair("classify", String.valueOf(classify)),
				new NameValuePair("userguid", UserSession.getInstance()
						.getGuid()),
				new NameValuePair("r", String.valueOf(SystemClock
						.currentThreadTimeMillis())) };
		ApiClient.getSignedAsync(API_URL, myCB, params);
	}

	/**
	 * A result other than 1 returns true without items, so the caller still reports the page as
	 * finished. countpages, lastid and firstid change only when present, otherwise earlier values
	 * stay.
	 */
	protected final boolean parseItems(JSONObject jobj, boolean first) {
		try {
			final int result = jobj.getInt("result");
			if (result == 1) {
				final JSONObject onedata = jobj.getJSONObject("data");
				final JSONArray videoinfo = onedata.getJSONArray("videoinfo");
				if (onedata.has("countpages"))
					pageCount = onedata.optInt("countpages");
				if (onedata.has("lastid"))
					lastId = onedata.optInt("lastid");
				if (onedata.has("firstid"))
					firstId = onedata.optInt("firstid");
				if (videoinfo == null) {
					// networkexception exception
					return false;
				}
			
				final int length = videoinfo.length();

				for (int i = 0; i < length; ++i) {
					final IVideoItemInfo info = ParseJsonUtils
							.ParseToVideoItem((JSONObject) videoinfo.get(i));
					// On the older endpoint, items whose mp4 is not enabled are dropped.
					if (!isNewlistAPI) {
						if (info != null && info.mp4IsEnable()) {
							listener.onGotVideoItem(info);
						}
					} else {
						if (info != null) {
							listener.onGotVideoItem(info);
						}
					}
				}
				
			}
		} catch (final Exception e) {
			Log.e("VideoItems",
					"jsonAnalysis exception! detail:" + e.getMessage());
			listener.onError(first);
			return false;
		}
		return true;
	}

	protected final Handler handler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					return false;
				}
			});

	public int getFirstId() {
		return firstId;
	}

	public interface VideoItemLoadListener {
		void onStart();

		void onError(boolean first);

		void onFinish();

		void onGetPageStart();

		void onGetPageFinish(final boolean first);

		void onGotVideoItem(IVideoItemInfo info);
	}
}

/*
 * Loads one user's published videos page by page, picking one of two endpoints and response
 * layouts from the session state, and reports each step to a listener on the main thread.
 * startGetPageVideos resets paging, nextPage advances it until the page count from the last
 * response is reached, and both hand loadPage to TaskRunner because it fetches with a blocking
 * call. The two parse methods post count, item and error callbacks through the shared main-looper
 * handler, so the listener receives them in posting order. The static firstPage flag travels with
 * every finish and error callback and is cleared only after the first successful page.
 */
package com.rd.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.rd.http.NameValuePair;
import com.rd.util.LogUtil;
import com.rd.util.TaskRunner;
import com.rd.net.ApiClient;
import com.rd.net.JsonResponse;
import com.rd.user.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVideoItems {
	private static MyVideoItems instance = null;
	/**
	 * True from a reset until the posted onGetPageFinish of a successful page runs; handed to
	 * onGetPageFinish and onError so the listener can tell a first-page result from a later one.
	 */
	private static boolean firstPage = true;
	private Context context = null;
	private String guid;
	private VideoItemInfoLoadListener listener;

	private int page;
	/**
	 * -1 means no page count is known yet, and nextPage then keeps loading; it is overwritten
	 * after each successful parse.
	 */
	private int pageCount = -1;

	private MyVideoItems() {
	}

	/**
	 * Lazily creates the single shared instance; creating it also resets firstPage.
	 */
	public static MyVideoItems getInstance() {
		if (instance == null || instance == null) {
			instance = new MyVideoItems();
			firstPage = true;
		}
		return instance;
	}

	/**
	 * Must run before any load, because every posted callback dereferences listener and each
	 * request sends this guid.
	 */
	public void initlize(Context context,
			VideoItemInfoLoadListener listener, String guid) {
		this.context = context;
		this.listener = listener;
		this.guid = guid;
	}

	/**
	 * Resets paging to page 1. With hasProgress only onStart is posted and nothing is loaded here;
	 * without it, page 1 is fetched on TaskRunner.
	 */
	public void startGetPageVideos(boolean hasProgress) {
		page = 1;
		firstPage = true;
		if (hasProgress) {
			handler.post(new Runnable() {
				public void run() {
					MyVideoItems.this.listener.onStart();
				}
			});
		} else {
			TaskRunner.execute(new Runnable() {
				public void run() {
					MyVideoItems.this.loadPage();
				}
			});
		}
	}

	/**
	 * Example: pageCount 3 and page 3 posts onFinish and returns false; page 2 becomes 3, is
	 * loaded and true is returned. While pageCount is -1 the next page is always requested.
	 */
	public boolean nextPage() {
		boolean result = false;
		if ((page >= pageCount) && (pageCount != -1)) {
			handler.post(new Runnable() {
				public void run() {
					MyVideoItems.this.listener.onFinish();
				}
			});
		} else {
			++page;
			TaskRunner.execute(new Runnable() {
				public void run() {
					MyVideoItems.this.loadPage();
				}
			});
			result = true;
		}
		return result;
	}

	protected final void loadPage() {
		handler.post(new Runnable() {
			public void run() {
				MyVideoItems.this.listener.onGetPageStart();
			}
		});

		// State 1 selects the first endpoint, whose reply is read by parseVideoList; any other
		// state selects the second one, read by parseLegacyList.
		boolean istableapi = (UserSession.getInstance().getState() == 1);
		final String API_URL = (istableapi) ? "http://kx.56show.com/kuaixiu/openapi/mutual/getvideo"
				: "http://kx.56show.com/kuaixiu/openapi/upfile/getvideolist";
		// guid names the user whose list is wanted, myguid the signed-in user; page size is fixed
		// at 10.
		final NameValuePair params[] = {
				new NameValuePair("guid", guid),
				new NameValuePair("myguid", UserSession.getInstance().getGuid()),
				new NameValuePair("page", String.valueOf(page)),
				new NameValuePair("pagesize", String.valueOf(10)) };

		// Blocks the calling thread until the reply arrives; a null or empty reply is handled as a
		// network error below.
		final String responseStr = ApiClient.getSigned(API_URL, params);

		if (!TextUtils.isEmpty(responseStr)) {
			// Every false path of either parser has already posted onError, so this returns
			// without posting onGetPageFinish.
			if (istableapi ? !parseVideoList(responseStr)
					: !parseLegacyList(responseStr))
				return;
			handler.post(new Runnable() {
				public void run() {
					// Runs after the count and item callbacks posted by the parser, so the
					// listener sees the whole page before it is told the page finished.
					MyVideoItems.this.listener.onGetPageFinish(firstPage);
					// Cleared inside the posted runnable so the listener still receives true for
					// the first page.
					firstPage = false;
				}
			});
		} else {
			// network exception
			LogUtil.error("MyVideoItems", "Get my video network exception!");
			handler.post(new Runnable() {
				public void run() {
					MyVideoItems.this.listener.onError("", firstPage);
				}
			});
		}

	}

	/*
	 * network response code 1:success->data:success data 0:fail ->data:fail
	 * msg
	 */
	private boolean parseVideoList(String responseStr) {
		// Ends up true only when result is 1 and the video list is not empty, and false on a JSON
		// error.
		boolean flag = true;
		try {
			final JsonResponse jresp = new JsonResponse(responseStr);
			int resultcode = jresp.getInt("result");
			flag = resultcode == 1;
			if (resultcode == 1) {
				// In this layout count, list and page count all sit inside the data object.
				final JSONObject data = jresp.getJSONObject("data");
				handler.post(new Runnable() {
					public void run() {
						MyVideoItems.this.listener.onGetCount(data.optInt(
								"videocount", 0));
					}
				});
				JSONArray videoinfo = data.optJSONArray("videolist");
				// An empty list is reported as an error with a fixed message and false is
				// returned, even on a later page.
				if (videoinfo == null || videoinfo.length() == 0) {
					// no videos found
					handler.post(new Runnable() {
						public void run() {
							MyVideoItems.this.listener.onError("尚未发布任何视频！",
									firstPage);
						}
					});
					return false;
				}
				final int size = videoinfo.length();
				for (int i = 0; i < size; ++i) {
					final IVideoItemInfo info = ParseJsonUtils
							.ParseToVideoItem((JSONObject) videoinfo.get(i));
					if (info != null) {
						handler.post(new Runnable() {
							public void run() {
								MyVideoItems.this.listener.onGotVideoItem(info);
							}
						});
					}
				}
				// Updated only after the items are posted; a missing key restores -1, which lets
				// nextPage keep requesting pages.
				pageCount = data.optInt("pagecount", -1);

			} else if (resultcode == 0) {
				// fail:info ->data
				handler.post(new Runnable() {
					public void run() {
						MyVideoItems.this.listener.onError(
								jresp.optString("data", ""), firstPage);
					}
				});
			} else {
				// other type
				handler.post(new Runnable() {
					public void run() {
						MyVideoItems.this.listener.onError(
								jresp.optString("data", ""), firstPage);
						// For result codes other than 0 and 1, a positive top-level videocount is
						// still forwarded after the error.
						int count = jresp.optInt("videocount", 0);
						if (count > 0)
							MyVideoItems.this.listener.onGetCount(count);
					}
				});
			}

		} catch (JSONException e) {
			LogUtil.error("MyVideoItems",
					"jsonAnalysis my video exception! detail:" + e.getMessage());
			handler.post(new Runnable() {
				public void run() {
					MyVideoItems.this.listener.onError("获取已发布视频失败！",
							firstPage);
				}
			});
			flag = false;
		}
		return flag;
	}

	/**
	 * Follows the same flow as parseVideoList, but reads counts, videolist and countpages from the
	 * top level of the reply instead of a data object.
	 */
	private boolean parseLegacyList(String responseStr) {
		boolean flag = true;
		try {
			final JsonResponse jresp = new JsonResponse(responseStr);
			int resultcode = jresp.getInt("result");
			flag = resultcode == 1;
			if (resultcode == 1) {
				handler.post(new Runnable() {
					public void run() {
						MyVideoItems.this.listener.onGetCount(jresp.optInt(
								"counts", 0));
					}
				});
				JSONArray videoinfo = jresp.optJSONArray("videolist");
				if (videoinfo == null || videoinfo.length() == 0) {
					// no videos found
					handler.post(new Runnable() {
						public void run() {
							MyVideoItems.this.listener.onError("尚未发布任何视频！",
									firstPage);
						}
					});
					return false;
				}
				final int size = videoinfo.length();
				for (int i = 0; i < size; ++i) {
					final IVideoItemInfo info = ParseJsonUtils
							.ParseToVideoItem((JSONObject) videoinfo.get(i));
					if (info != null) {
						handler.post(new Runnable() {
							public void run() {
								MyVideoItems.this.listener.onGotVideoItem(info);
							}
						});
					}
				}
				pageCount = jresp.optInt("countpages", -1);

			} else if (resultcode == 0) {
				// fail:info ->data
				handler.post(new Runnable() {
					public void run() {
						MyVideoItems.this.listener.onError(
								jresp.optString("data", ""), firstPage);
					}
				});
			} else {
				// other type:info ->data
				handler.post(new Runnable() {
					public void run() {
						MyVideoItems.this.listener.onError(
								jresp.optString("data", ""), firstPage);
					}
				});
			}

		} catch (JSONException e) {
			LogUtil.error("MyVideoItems",
					"jsonAnalysis my video exception! detail:" + e.getMessage());
			handler.post(new Runnable() {
				public void run() {
					MyVideoItems.this.listener.onError("获取已发布视频失败！",
							firstPage);
				}
			});
			flag = false;
		}

		return flag;
	}

	/**
	 * Bound to the main looper so posted runnables reach the listener on the UI thread; the
	 * callback returns false, leaving any message to default handling.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					return false;
				}
			});
}

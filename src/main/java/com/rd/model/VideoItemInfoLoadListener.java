/*
 * Callbacks for paged video loading: overall start and finish, per-page start and finish, the
 * total count, each item, and errors.
 */
package com.rd.model;

public interface VideoItemInfoLoadListener {
	void onStart();

	void onFinish();

	void onGetPageStart();

	void onGetPageFinish(boolean first);

	void onError(String msg, boolean first);

	void onGetCount(int count);

	void onGotVideoItem(IVideoItemInfo info);
}

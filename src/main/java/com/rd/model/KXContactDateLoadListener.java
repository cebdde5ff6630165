/*
 * Callbacks for loading contacts page by page: start, each contact, end of a page, and errors.
 */
package com.rd.model;

public interface KXContactDateLoadListener {
	void onStart();

	/** 一页联系人已送完 */
	void cleanContactList(boolean reset);

	void onError(boolean reset);

	void onGetContactItem(IContactInfo contact);
}

/*
 * Callbacks for loading a user: the user with a cache flag, other result text, token failure, or
 * error.
 */
package com.rd.model;

import com.rd.user.UserInfo;

public interface UserInfoLoadListener {
	void getUser(UserInfo userInfo,boolean isfromCache);
	void otherdata(String result);
	void onTokenFailed();
	void error();
}

/*
 * Reports an operation's outcome: success, or failure with a message.
 */
package com.rd.listener;

public interface ResultListener {
	void onSuccess();

	void onFailure(String message);
}

/*
 * Generic callback that passes the view acted on and a value of type T.
 */
package com.rd.login;

import android.view.View;

public interface Listener<T> {
	void onAction(View view, T value);
}

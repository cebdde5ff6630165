/*
 * A TextView subclass with just the constructor used when inflating from XML.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ExtTextView extends TextView {
	public ExtTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

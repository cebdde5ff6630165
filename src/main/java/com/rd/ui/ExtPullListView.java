package com.rd.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The pull-to-refresh list view that layouts name.
 */
public class ExtPullListView extends PullToRefreshListView {

	public ExtPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

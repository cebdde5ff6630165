package com.landerix.kx.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal row of an adapter's views, one of which is checked (shown selected).
 */
public class HorizontalListView extends HorizontalScrollView implements View.OnClickListener {

	public interface OnCheckListener {
		/** isForce: checked by the user's click rather than by setCheckedIndex. */
		void onChecked(int position, boolean isForce);

		/** Called before a click checks an item (checked: it is not the checked one yet); true cancels. */
		boolean onPrepareCheck(boolean checked);
	}

	private final LinearLayout row;
	private OnCheckListener listener;
	private int checkedIndex = -1;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row);
	}

	public void setAdapter(ListAdapter adapter) {
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			View view = adapter.getView(i, null, row);
			view.setOnClickListener(this);
			row.addView(view);
		}
	}

	public void setOnCheckListener(OnCheckListener listener) {
		this.listener = listener;
	}

	public int getCheckedIndex() {
		return checkedIndex;
	}

	public void setCheckedIndex(int index) {
		check(index, false);
	}

	@Override
	public void onClick(View view) {
		int index = row.indexOfChild(view);
		if (listener != null && listener.onPrepareCheck(index != checkedIndex)) {
			return;
		}
		check(index, true);
	}

	private void check(int index, boolean isForce) {
		checkedIndex = index;
		for (int i = 0; i < row.getChildCount(); i++) {
			row.getChildAt(i).setSelected(i == index);
		}
		if (listener != null) {
			listener.onChecked(index, isForce);
		}
	}
}

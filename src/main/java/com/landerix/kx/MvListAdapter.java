/*
 * Adapts the MV list to a HorizontalListView with two extra rows. Position 0 is "无", positions 1
 * to n show items[position - 1], and position n + 1 is "更多". As the list's check listener, it
 * tells the select listener before every check attempt and refuses the check. On a forced check it
 * reports either the "更多" row or the chosen MV.
 */
package com.landerix.kx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landerix.kx.model.MvItem;
import com.landerix.kx.ui.HorizontalListView;

import java.util.List;

/**
 * The MV list: "无" (no MV) first, then the MVs, then "更多" (more MVs on the web). It turns the
 * list's checks into MvSelectListener calls.
 */
public class MvListAdapter extends BaseAdapter implements HorizontalListView.OnCheckListener {

	public interface MvSelectListener {
		void onBeforeSelect();

		/** mvItem is null for "无". */
		void onMvSelected(int position, MvItem mvItem);

		void onMoreMvClick(int position);
	}

	private final LayoutInflater inflater;
	private final List<MvItem> items;
	private final MvSelectListener listener;

	public MvListAdapter(Context context, List<MvItem> items, MvSelectListener listener) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Two fixed rows surround the MVs; with 3 MVs the count is 5 and position 4 is "更多".
		return items.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// Null for the first and last rows, which getView labels by their position instead.
		return position == 0 || position > items.size() ? null : items.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.preview_item, parent, false));
		MvItem item = (MvItem) getItem(position);
		view.setText(item != null ? item.name : position == 0 ? "无" : "更多");
		return view;
	}

	@Override
	public boolean onPrepareCheck(boolean checked) {
		listener.onBeforeSelect();
		// Refuses every check after notifying the listener, so only onChecked with isForce reaches
		// the listener.
		return false;
	}

	@Override
	public void onChecked(int position, boolean isForce) {
		if (!isForce) {
			return;
		}
		// The last row opens more MVs; position 0 passes a null item, meaning no MV.
		if (position == getCount() - 1) {
			listener.onMoreMvClick(position);
		} else {
			listener.onMvSelected(position, (MvItem) getItem(position));
		}
	}
}

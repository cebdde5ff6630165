/*
 * Dialog listener that deletes the item at the position captured at construction, through the
 * handler's activity. The index of the pressed button is ignored, so any button it is set on
 * deletes.
 */
package com.landerix.kx;

import android.content.DialogInterface;

final class MomentEditDeleteConfirmClickListener implements
		DialogInterface.OnClickListener {
	final int position;
	final MomentEditActivity.DeleteConfirmHandler handler;
	
	MomentEditDeleteConfirmClickListener(MomentEditActivity.DeleteConfirmHandler handler, int position) {
		this.handler = handler;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		handler.activity.deleteItem(position);
	}
}

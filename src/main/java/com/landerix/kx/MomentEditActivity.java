/*
 * Lets the user arrange the pictures for a video. The list shows a thumbnail for each path; a
 * gallery pick inserts a path at a remembered index; a row's delete button asks before removing
 * that row; and the action button hands the list to PreviewVideoActivity. The pictures list is
 * shared state: the adapter reads it, and onActivityResult and deleteItem change it, each followed
 * by notifying the adapter.
 */
package com.landerix.kx;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.rd.image.ImageCache;
import com.rd.image.ImageFetcher;
import com.rd.util.DialogHelper;
import com.rd.util.ToastUtils;

import java.util.ArrayList;

/**
 * 编辑一组图片：从系统图库选图加到开头或末尾，确认后删除，再交给预览做成视频。
 * Started with the pictures' file paths (a String ArrayList) in EXTRA_PICTURES.
 */
public class MomentEditActivity extends Activity {
	public static final String EXTRA_PICTURES = "pictures";

	private ArrayList<String> pictures;
	/**
	 * Kept from addItemAt until the gallery answers, because the pick result carries no index.
	 */
	private int insertIndex;
	private DeleteConfirmHandler deleteConfirmHandler;
	BaseAdapter adapter;
	ListView listView;
	View panelView;
	/**
	 * Loads 200 by 200 thumbnails through a cache named moment_thumbnail, which onDestroy closes.
	 */
	ImageFetcher thumbnailFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moment_edit);
		pictures = getIntent().getStringArrayListExtra(EXTRA_PICTURES);
		// A missing extra gives an empty list instead of null, so size, add and remove still work.
		if (pictures == null)
			pictures = new ArrayList<String>();
		thumbnailFetcher = new ImageFetcher(this, 200, 200);
		thumbnailFetcher.setLoadingImage(R.drawable.loading_img);
		thumbnailFetcher.addImageCache(this, new ImageCache.ImageCacheBuilder(this, "moment_thumbnail"));
		deleteConfirmHandler = new DeleteConfirmHandler(this);

		adapter = new PictureAdapter();
		listView = (ListView) findViewById(R.id.moment_edit_list);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new MomentEditScrollStateListener(this));
		panelView = findViewById(R.id.moment_edit_panel);
		panelView.setOnClickListener(new MomentEditHidePanelClickListener(this));
		findViewById(R.id.moment_edit_back).setOnClickListener(new MomentEditBackClickListener(this));
		findViewById(R.id.moment_edit_action).setOnClickListener(new MomentEditActionClickListener(this));
		findViewById(R.id.moment_edit_top).setOnClickListener(new MomentEditTopClickListener(this));
		findViewById(R.id.moment_edit_end).setOnClickListener(new MomentEditScrollToEndClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		thumbnailFetcher.closeCache();
	}

	void onActionClick() {
		// An empty list shows a toast instead of starting the preview, which reads the first
		// picture at index 0.
		if (pictures.isEmpty()) {
			ToastUtils.show(this, getString(R.string.moment_edit_empty));
			return;
		}
		Intent intent = new Intent(this, PreviewVideoActivity.class);
		intent.putStringArrayListExtra(PreviewVideoActivity.EXTRA_PICTURES, pictures);
		startActivity(intent);
	}

	/** Picks a picture from the gallery; onActivityResult inserts it at index. */
	void addItemAt(int index) {
		insertIndex = index;
		startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, or one without a Uri, leaves the list unchanged.
		if (resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		Uri uri = data.getData();
		// The Uri's path is only the fallback; when the media store query returns a row, its DATA
		// column replaces the path.
		String path = uri.getPath();
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				path = cursor.getString(0);
			cursor.close();
		}
		// The index must be between 0 and the list's size, or ArrayList throws
		// IndexOutOfBoundsException.
		pictures.add(insertIndex, path);
		adapter.notifyDataSetChanged();
		listView.setSelection(insertIndex);
	}

	void deleteItem(int position) {
		pictures.remove(position);
		adapter.notifyDataSetChanged();
	}

	/** A row's delete button (its tag is the row) asks before the row goes. */
	static final class DeleteConfirmHandler implements View.OnClickListener {
		final MomentEditActivity activity;

		DeleteConfirmHandler(MomentEditActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View view) {
			// The row's tag holds its position from the last bind; that position and this handler
			// go to the confirm listener, and cancel has no listener.
			DialogHelper.showDialog(activity, null, activity.getString(R.string.moment_edit_delete_ask),
					activity.getString(R.string.moment_edit_delete),
					new MomentEditDeleteConfirmClickListener(this, (Integer) view.getTag()),
					activity.getString(R.string.moment_edit_cancel), null);
		}
	}

	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift after every insert or delete.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.moment_edit_item, parent, false);
			thumbnailFetcher.loadImage(pictures.get(position), (ImageView) view.findViewById(R.id.moment_edit_thumbnail));
			View delete = view.findViewById(R.id.moment_edit_delete);
			// Rows are recycled, so the tag is reset to the current position on every bind for the
			// delete handler to read.
			delete.setTag(position);
			delete.setOnClickListener(deleteConfirmHandler);
			return view;
		}
	}
}

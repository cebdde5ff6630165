/*
 * Loads every artist from the external media store once, in the constructor, into two parallel
 * lists: names, and at the same index the album-art path of one of that artist's albums. The lists
 * are not reloaded after construction. getView binds the name at a position and gives the matching
 * art path to the image fetcher, reusing a recycled row when the list view supplies one.
 */
package com.landerix.kx.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landerix.kx.R;
import com.rd.image.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's music artists from the media store, each with the art of one of its albums
 * loaded through the fetcher.
 */
public class ArtistListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final ImageFetcher imageFetcher;
	/**
	 * Kept index-aligned with thumbnails, because the constructor adds to both in the same loop
	 * step.
	 */
	private final List<String> artists = new ArrayList<String>();
	private final List<String> thumbnails = new ArrayList<String>();

	public ArtistListAdapter(Context context, ImageFetcher imageFetcher) {
		this.inflater = LayoutInflater.from(context);
		this.imageFetcher = imageFetcher;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST },
				null, null, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
		// A null cursor leaves both lists empty, so getCount returns 0.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			artists.add(cursor.getString(1));
			// This is one extra query per artist; the entry is null when the artist has no album
			// row or that row has no art.
			thumbnails.add(albumArt(resolver, cursor.getLong(0)));
		}
		cursor.close();
	}

	private static String albumArt(ContentResolver resolver, long artistId) {
		Cursor cursor = resolver.query(MediaStore.Audio.Artists.Albums.getContentUri("external", artistId),
				new String[] { MediaStore.Audio.Albums.ALBUM_ART }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Takes the first album row returned, in whatever order the provider gives, since no
			// sort order is passed.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	@Override
	public int getCount() {
		return artists.size();
	}

	@Override
	public Object getItem(int position) {
		return artists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates with attachToRoot false so the list view can attach the row itself.
		View view = convertView != null ? convertView
				: inflater.inflate(R.layout.kx_music_artist_item, parent, false);
		((TextView) view.findViewById(R.id.kx_music_artist_name)).setText(artists.get(position));
		ImageView thumbnail = (ImageView) view.findViewById(R.id.kx_music_artist_thumbnail);
		imageFetcher.loadImage(thumbnails.get(position), thumbnail);
		return view;
	}
}

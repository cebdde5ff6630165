/*
 * Artist list in a pull-to-refresh view, with thumbnails loaded through an ImageFetcher that
 * follows the fragment's lifecycle. The fetcher and its cache are built in onCreate and handed to
 * the adapter in onCreateView, which the lifecycle runs afterwards. Loading is resumed in
 * onResume, paused and flushed in onPause, and the cache is closed in onDestroy.
 */
package com.landerix.kx;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rd.image.ImageCache;
import com.rd.image.ImageFetcher;
import com.rd.ui.ExtPullListView;
import com.landerix.kx.adapter.ArtistListAdapter;

public class MusicArtistFragment extends Fragment {
	private ExtPullListView listView;
	private ArtistListAdapter adapter;

	private Context context;
	private ImageFetcher imageFetcher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		// The cache is named for artist thumbnails and gets a memory-cache percent of 0.1.
		com.rd.image.ImageCache.ImageCacheBuilder builder = new ImageCache.ImageCacheBuilder(context, "http_artist_thumbnail");
		builder.setMemCachePercent(0.1F);
		// Images are requested at 200 by 200.
		this.imageFetcher = new ImageFetcher(context, 200, 200);
		this.imageFetcher.setLoadingImage(R.drawable.loading_img);
		this.imageFetcher.addImageCache(context, builder);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.kx_music_artist_layout, container, false);
		listView = (ExtPullListView) view.findViewById(R.id.kx_music_artist_listview);
		// Only pulling from the start of the list triggers a refresh.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		this.adapter = new ArtistListAdapter(context, imageFetcher);
		listView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onResume() {
		this.imageFetcher.setPaused(false);
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing and flushing run after super.onPause. Resume clears the pause before
		// super.onResume.
		this.imageFetcher.setPaused(true);
		this.imageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.imageFetcher.closeCache();
	}
}

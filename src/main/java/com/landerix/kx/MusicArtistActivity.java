/*
 * Shows a single MusicArtistFragment in the content view. It is added only on a fresh start,
 * because after recreation the fragment manager restores the existing fragment.
 */
package com.landerix.kx;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 歌手列表界面：整个界面就是一个 MusicArtistFragment。
 */
public class MusicArtistActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MusicArtistFragment()).commit();
		}
	}
}

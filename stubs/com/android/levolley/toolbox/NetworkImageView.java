package com.android.levolley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the player SDK's bundled network image view (the SDK can't be had): a(int) sets the
 * default image, b(int) the error image, a(url, loader) loads the URL through the loader.
 */
public class NetworkImageView extends ImageView {
	private int errorImage;

	public NetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void a(int defaultImage) {
		setImageResource(defaultImage);
	}

	public void b(int errorImage) {
		this.errorImage = errorImage;
	}

	public void a(String url, com9 loader) {
		if (TextUtils.isEmpty(url)) {
			showError();
		} else {
			loader.get(url, this);
		}
	}

	void showError() {
		if (errorImage != 0) {
			setImageResource(errorImage);
		}
	}
}

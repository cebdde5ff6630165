package com.letv.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/** Stand-in for the player SDK's video surface (the SDK can't be had): a frame holding a SurfaceView. */
public class BaseSurfaceView extends FrameLayout {
	private final SurfaceView surfaceView;

	public BaseSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surfaceView = new SurfaceView(context);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public SurfaceView getSurfaceView() {
		return surfaceView;
	}
}

/*
 * Base for player skins that owns a PlayController and routes its CDE, AUTH, PLAY_SUCCESS and STOP
 * events to abstract hooks, ignoring any other code. The constructor runs initView,
 * createSurfaceView and initScreenOrientation in that order. Subclasses must therefore build
 * mPlayRootLayout, mPlayViewLayout and the other views inside initView, and mPlaySurfaceView
 * inside createSurfaceView, before the surface is attached. Clicks on the shared buttons reach
 * onClick only after a subclass calls initEvent. mCurrentRateType and mDefinitionSet hold the
 * chosen and available definitions that playVideo, selectRateTypePlayer and outside listeners
 * read.
 */
package com.lecloud.skin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lecloud.ads.ark.ArkAdParam;
import com.lecloud.skin.widget.LeCloudNoticeView;
import com.letv.player.BaseSurfaceView;
import com.letvcloud.sdk.play.PlayController;

/**
 * 播放中心基类：持有播放控制器和皮肤的视图，把控制器的回调交给子类。
 * 调用方把 getPlayerView() 放进自己的界面。
 */
public abstract class BasePlayCenter implements View.OnClickListener {
    protected Context mContext;
    protected PlayController mPlayController;
    /** 有皮肤时才显示水印并定时刷新在线人数 */
    protected boolean hasSkin;
    /** 是否显示多机位入口和在线人数 */
    protected boolean showMultLiveView;

    protected RelativeLayout mPlayRootLayout;
    protected RelativeLayout mPlayViewLayout;
    protected RelativeLayout mFloatViewLayout;
    protected LeCloudNoticeView errorView;
    protected LinearLayout mLoadingLayout;
    protected RelativeLayout mBottomLayout;
    protected View mFullBottomLayout;
    protected View mHalfBottomLayout;
    protected ImageView mDownloadBtn;
    protected LinearLayout mTitleBarLayout;
    protected ImageView mBackImageView;
    protected TextView mTitleTextView;
    /**
     * onClick compares this with Configuration orientation constants, so it must hold
     * ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    protected int mScreenState;
    protected ImageView mPipPlayImageView;
    protected ImageView mPipPauseImageView;
    protected ImageView mHalfScreenSeletor;
    protected ImageView mSoundImageView;
    protected ImageView mFullPlayImageView;
    protected ImageView mFullPauseImageView;
    protected ImageView mFullScreenSeletor;
    protected Button mFullHD;
    protected String mVideoName;
    protected BaseSurfaceView mPlaySurfaceView;
    // read by the skin's click listeners in other packages
    public String mCurrentRateType;
    public String[] mDefinitionSet;

    public BasePlayCenter(Context context, boolean landScape) {
        // Defaults to skinType 1, which means skinned, and upTips 0.
        this(context, landScape, 1, 0);
    }

    public BasePlayCenter(Context context, boolean landScape, int skinType, int upTips) {
        // brokenTips defaults to 0.
        this(context, landScape, skinType, upTips, 0);
    }

    /**
     * @param skinType 0 为无皮肤
     * @param upTips, brokenTips 提示设置，本皮肤不显示
     */
    public BasePlayCenter(Context context, boolean landScape, int skinType, int upTips, int brokenTips) {
        mContext = context;
        hasSkin = skinType != 0;
        showMultLiveView = landScape;
        // Events can arrive at any time after construction; each handled case forwards its args
        // unchanged to the matching hook.
        mPlayController = new PlayController(context, new PlayController.Callback() {
            @Override
            public void onEvent(int what, Object... args) {
                switch (what) {
                    case PlayController.CDE:
                        initCDECompleted(what, args);
                        break;
                    case PlayController.AUTH:
                        mVideoName = null; // 每次播放请求重新取标题
                        authCompleted(what, args);
                        break;
                    case PlayController.PLAY_SUCCESS:
                        onPlaySuccess();
                        break;
                    case PlayController.STOP:
                        stopFinish();
                        break;
                }
            }
        });
        // These abstract hooks run inside the superclass constructor, before any subclass field
        // initializers. A subclass field with an explicit initializer is assigned after this
        // constructor returns, which overwrites whatever a hook stored in it.
        initView();
        createSurfaceView();
        // Inserted at child index 0 and filling the layout, so any views initView already put in
        // mPlayViewLayout come after it in child order.
        mPlayViewLayout.addView(mPlaySurfaceView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Runs last, once the surface is attached.
        initScreenOrientation();
    }

    /** 播放器的根视图，由调用方加入界面 */
    public View getPlayerView() {
        return mPlayRootLayout;
    }

    protected abstract void initView();

    protected abstract void createSurfaceView();

    protected abstract void initScreenOrientation();

    protected abstract View initHalfBottomView();

    protected abstract View initFullBottomView();

    protected abstract void showTopFloatingView();

    protected abstract void showMultLiveViewBtn();

    protected abstract void onPlaySuccess();

    protected abstract void onStopVedio();

    protected abstract void stopFinish();

    protected abstract void authCompleted(int what, Object... args);

    protected abstract void initCDECompleted(int what, Object... args);

    protected abstract void setVideoTitle();

    protected abstract ArkAdParam getArkAdReqParam();

    public abstract void setDefinition(String type);

    public abstract void refreshFloatingView();

    protected void initEvent() {
        // Null entries are skipped so a skin may leave out any of these views.
        View[] views = {mPlayViewLayout, mBackImageView, mHalfScreenSeletor, mFullScreenSeletor, mSoundImageView,
                mPipPlayImageView, mPipPauseImageView, mFullPlayImageView, mFullPauseImageView};
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both selectors toggle the orientation: from portrait they request landscape, and from
        // any other state they request portrait. mContext must be an Activity for these casts to
        // work.
        if (v == mHalfScreenSeletor || v == mFullScreenSeletor) {
            ((Activity) mContext).setRequestedOrientation(mScreenState == Configuration.ORIENTATION_PORTRAIT
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (v == mBackImageView) {
            // In landscape, back first returns to portrait; otherwise it finishes the activity.
            if (mScreenState == Configuration.ORIENTATION_LANDSCAPE) {
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                ((Activity) mContext).finish();
            }
        } else if (v == mSoundImageView) {
            // Mutes when the volume is non-zero and unmutes when it is zero, then shows the
            // resulting volume as the icon's image level.
            mPlayController.setSoundOff(mPlayController.getVolume() != 0);
            mSoundImageView.setImageLevel(mPlayController.getVolume());
        } else if (v == mPipPlayImageView || v == mFullPlayImageView) {
            // Replays with the last definition recorded, which is null until something assigns
            // mCurrentRateType.
            playVideo(mCurrentRateType);
        } else if (v == mPipPauseImageView || v == mFullPauseImageView) {
            stopVideo();
        } else if (v == mPlayViewLayout) {
            // Tapping the video toggles the floating bars, using the bottom bar's visibility as
            // the current state.
            if (mBottomLayout.getVisibility() == View.VISIBLE) {
                hideFloatingView();
            } else {
                showFloatingView();
            }
        }
    }

    protected void showLoadingLayout() {
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    /** 加载结束；show 为 true 时显示浮动栏，否则收起 */
    protected void callFadeView(boolean show) {
        // The loading indicator is hidden whichever branch follows.
        mLoadingLayout.setVisibility(View.GONE);
        if (show) {
            showFloatingView();
        } else {
            hideFloatingView();
        }
    }

    protected void showFloatingView() {
        // The top bar is shown first, then the bottom bar, then refreshFloatingView runs with both
        // bars already visible.
        showTopFloatingView();
        mBottomLayout.setVisibility(View.VISIBLE);
        refreshFloatingView();
    }

    protected void hideFloatingView() {
        hideTopFloattingView();
        mBottomLayout.setVisibility(View.GONE);
    }

    protected void hideTopFloattingView() {
        mTitleBarLayout.setVisibility(View.GONE);
    }

    protected void setVideoTitle(String title) {
        mVideoName = title;
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    /** 当前码率在可选码率中时沿用，否则取第一个 */
    protected String selectRateTypePlayer() {
        // Example: with set {"a","b"}, current "b" returns "b" and current "c" returns "a". A null
        // or empty set returns the current value unchanged, which may be null.
        if (mDefinitionSet == null || mDefinitionSet.length == 0) {
            return mCurrentRateType;
        }
        for (String type : mDefinitionSet) {
            if (TextUtils.equals(type, mCurrentRateType)) {
                return type;
            }
        }
        return mDefinitionSet[0];
    }

    public void playVideo(String definition) {
        // Recorded before the request so the play buttons and selectRateTypePlayer see the new
        // choice even if playback then fails.
        mCurrentRateType = definition;
        showLoadingLayout();
        mPlayController.playVideo(definition, getArkAdReqParam());
    }

    public void stopVideo() {
        // The subclass hook runs before the controller stops. Completion arrives later as a STOP
        // event, which calls stopFinish.
        onStopVedio();
        mPlayController.stop();
    }

    protected void onPlayError(int error) {
        // Clears the loading indicator that playVideo made visible before the error view is shown.
        mLoadingLayout.setVisibility(View.GONE);
        errorView.showError(error);
    }

    public void destroyVideo() {
        mPlayController.destroy();
    }
}

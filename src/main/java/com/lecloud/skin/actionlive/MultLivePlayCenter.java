/*
 * Embeds a live player that can be driven by an activity id or directly by a live or stream id,
 * and shows thumbnails of the activity's other camera streams. playAction stores the id and
 * submits the player-config and activity-info requests; playRequest builds a Config and starts
 * authentication, and authCompleted reads the result and may start playback at a chosen rate.
 * Stopping saves the current rate so that the next playVideo call can restore it. Thumbnails are
 * built once, when the panel is first opened, and each one plays its own preview stream until
 * destroyVideo stops them all. With a skin, a timer runs RefreshTimerTask every 30 seconds, and
 * the lock flag blocks the orientation and back buttons.
 */
package com.lecloud.skin.actionlive;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.guagua.player.BjnStreamingPlayer;
import com.lecloud.ads.ark.ArkAdParam;
import com.lecloud.ads.ark.ArkAdPosition;
import com.lecloud.ads.ark.ArkRequestType;
import com.lecloud.common.base.net.BaseRequest;
import com.lecloud.common.base.net.VolleyExecutor;
import com.lecloud.skin.BasePlayCenter;
import com.lecloud.skin.R;
import com.lecloud.skin.actionlive.model.ActionInfo;
import com.lecloud.skin.actionlive.model.ActionLiveConfig;
import com.lecloud.skin.actionlive.parser.ActivityInfoParser;
import com.lecloud.skin.actionlive.parser.OnlineCountParser;
import com.lecloud.skin.actionlive.parser.PlayerConfigParser;
import com.lecloud.skin.live.PlayRequest;
import com.lecloud.skin.utils.IpUtils;
import com.lecloud.skin.utils.RateManager;
import com.lecloud.skin.utils.ScreenUtils;
import com.lecloud.skin.widget.LeCloudNoticeView;
import com.lecloud.skin.widget.LiveSeekBar;
import com.lecloud.skin.widget.PlayProgressListener;
import com.letv.player.BaseSurfaceView;
import com.letvcloud.sdk.bi.DeviceInfo;
import com.letvcloud.sdk.play.entity.Config;
import com.letvcloud.sdk.play.utils.KeyGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 动手直播播放中心 -- 支持多机位
 */
public class MultLivePlayCenter extends BasePlayCenter {

    /**
     * The {activityId} placeholder is replaced with the current activity id, and the literal
     * keyValue with KeyGenerator's key, just before the request is sent.
     */
    private final String activityInfoUrl = "http://api.live.example/rtmp/getActivityInfoForPlayer?activityId={activityId}&ver=v4&keyType=2&key=keyValue&pf=android&spf=0";
    private final String playerConfigUrl = "http://api.live.example/rtmp/getPlayerConfigeration?activityId={activityId}&ver=v4&pf=android&spf=0";
    private final String onlineCountUrl = "http://api.live.example/rtmp/getOnlineUserCount?id={activityId}&type=1&ver=v4";
    private final String reportUrl = "http://api.live.example/rtmp/reportActivity";
    final String tag = "MultLivePlayCenter";

    TextView verticalPeopleCountText;
    TextView peopleCountText;

    Button hdButton;

    private Timer refreshTimer;

    boolean isHLS;
    /**
     * Set by playRequest to false when the new request has the same live id as the previous one,
     * and to true otherwise.
     */
    protected boolean liveChanged = true;
    /**
     * Whether the thumbnail panel is meant to be open; showMultLiveControls uses it to pick the
     * panel's visibility, and toggleSubMultLiveView flips it.
     */
    private boolean subLiveShown = false;
    boolean showMultLiveEntry = false;


    private LinearLayout subLiveContainer;
    private ImageView multLiveButton;
    ImageView lockImageView;

    private ImageView informImageView;

    PlayProgressListener progressListener;

    protected PlayRequest currentRequest;
    boolean isMultLive;
    private FrameLayout multLiveLayout;
    Dialog informDialog;

    private RelativeLayout verticalTopLayout;


    /**
     * Built in initSubLiveParams: the first sizes each thumbnail cell, the second fills the cell
     * with its surface, leaving a 5 px margin.
     */
    LinearLayout.LayoutParams subLiveParams;
    LinearLayout.LayoutParams subLiveViewParams;

    private static char[] numberChars = new char[]{'一', '二', '三', '四', '五', '六', '七', '八', '九'};

    private SubLiveClickListener subLiveListener;

    private String activityId;
    /**
     * Stays true until the panel is first opened, so the thumbnail players are created only once.
     */
    private boolean needLoadSubLives = true;
    /**
     * One entry per camera, in the order of actionInfo's live list; destroyVideo walks this list
     * to stop every preview player.
     */
    List<SubLiveHolder> subLiveHolders = new ArrayList<SubLiveHolder>();
    boolean lockScreen = false;
    ActionInfo actionInfo;
    ActionLiveConfig actionLiveConfig;
    /**
     * Index into actionInfo's live list that stopFinish plays when pendingPlay is set.
     */
    int currentIndex = 0;
    boolean pendingPlay = false;
    RelativeLayout fullSeekBarLayout;
    RelativeLayout halfSeekBarLayout;
    NetworkImageView watermarkView;
    private ImageLoader watermarkLoader;
    private RequestQueue imageRequestQueue;
    /**
     * Created together with the object, so showMultLiveViewBtn can attach this same listener on
     * each call.
     */
    View.OnClickListener clickListener = new MultLiveButtonListener(this);
    Handler uiHandler = new UiHandler(this);
    Handler postHandler = new Handler();

    public MultLivePlayCenter(Context context) {
        this(context, true);

    }

    public MultLivePlayCenter(Context context, boolean landScape) {
        super(context, landScape);
    }

    public MultLivePlayCenter(Context context, boolean landScape, boolean isHLS) {
        super(context, landScape);
        mPlayController.mIsHLS = isHLS;
    }

    public MultLivePlayCenter(Context context, boolean landScape, boolean isHLS, int skinType, int upTips, int brokenTips) {
        super(context, landScape, skinType, upTips, brokenTips);
        mPlayController.mIsHLS = isHLS;
        this.isHLS = isHLS;
    }

    public MultLivePlayCenter(Context context, boolean landScape, int skinType, int upTips) {
        super(context, landScape, skinType, upTips);
    }

    @Override
    protected void initView() {
        // The root layout is inflated first because every lookup below, and in initPlayerViews,
        // searches inside it.
        mPlayRootLayout = (RelativeLayout) View.inflate(mContext, R.layout.action_layout_player_view, null);
        mPlayViewLayout = (RelativeLayout) mPlayRootLayout.findViewById(R.id.layout_player_view);

        mFloatViewLayout = (RelativeLayout) mPlayRootLayout.findViewById(R.id.layout_floating);

        errorView = (LeCloudNoticeView) mPlayRootLayout.findViewById(R.id.layout_notice);
        errorView.setListener(new ErrorViewListener(this));

        mLoadingLayout = (LinearLayout) mPlayRootLayout.findViewById(R.id.loadingLayout);

        showLoadingLayout();

        initPlayerViews();
        // Without a skin no refresh timer is created, so refreshTimer stays null. Timer(true) runs
        // on a daemon thread; the task first runs after 10 ms and then every 30000 ms until
        // destroyVideo cancels it.
        if (hasSkin) {
            refreshTimer = new Timer(true);
            refreshTimer.schedule(new RefreshTimerTask(this), 10, 30000);
        }

    }


    @Override
    protected void onPlaySuccess() {
        callFadeView(false);
        // progressListener is the seek-bar listener created by initSeekBar; it receives the
        // controller's current time once playback has started.
        progressListener.onCurrentTime(mPlayController.getCurtime());
    }

    private void initPlayerViews() {
        initTopViews();

        mBottomLayout = (RelativeLayout) mPlayRootLayout.findViewById(R.id.floating_bottom);
        // Both bottom bars are added to the same parent; initScreenOrientation then shows at most
        // one of them.
        mFullBottomLayout = initFullBottomView();
        mHalfBottomLayout = initHalfBottomView();
        if (mFullBottomLayout != null) {
            mBottomLayout.addView(mFullBottomLayout);
        }
        if (mHalfBottomLayout != null) {
            mBottomLayout.addView(mHalfBottomLayout);
        }

        mDownloadBtn = (ImageView) mPlayRootLayout.findViewById(R.id.floating_download_btn);

        watermarkView = (NetworkImageView) mPlayRootLayout.findViewById(R.id.iv_player_watermark);
        watermarkView.setDefaultImageResId(R.drawable.action_watermark);
        watermarkView.setErrorImageResId(R.drawable.action_watermark);

        // Sub-live layout params, the image queue and the thumbnail click listener are set up
        // last, after the views they relate to exist.
        initEvent();

        initSubLiveParams();

    }

    private void initTopViews() {
        mTitleBarLayout = (LinearLayout) mPlayRootLayout.findViewById(R.id.floating_top);
        mBackImageView = (ImageView) mTitleBarLayout.findViewById(R.id.full_back);
        mTitleTextView = (TextView) mTitleBarLayout.findViewById(R.id.full_title);

        peopleCountText = (TextView) mTitleBarLayout.findViewById(R.id.people_count);
        lockImageView = (ImageView) mTitleBarLayout.findViewById(R.id.iv_video_lock);
        informImageView = (ImageView) mTitleBarLayout.findViewById(R.id.iv_video_inform);

        verticalTopLayout = (RelativeLayout) mPlayRootLayout.findViewById(R.id.vertical_floating_top);
        verticalPeopleCountText = (TextView) verticalTopLayout.findViewById(R.id.people_count);

        lockImageView.setOnClickListener(new LockClickListener(this));
        informImageView.setOnClickListener(new InformClickListener(this));

    }

    @Override
    protected void initScreenOrientation() {
        //初始化横竖屏
        mScreenState = mContext.getResources().getConfiguration().orientation;
        // Portrait uses the vertical top bar and hides both bottom bars; landscape shows the title
        // bar and the full-screen bottom bar.
        if (mScreenState == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            mTitleBarLayout.setVisibility(View.GONE);
            verticalTopLayout.setVisibility(View.VISIBLE);
            mFullBottomLayout.setVisibility(View.GONE);
            mHalfBottomLayout.setVisibility(View.GONE);
        } else {
            //初始化状态横屏
            mTitleBarLayout.setVisibility(View.VISIBLE);
            verticalTopLayout.setVisibility(View.GONE);
            mFullBottomLayout.setVisibility(View.VISIBLE);
            mHalfBottomLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void hideTopFloattingView() {
        super.hideTopFloattingView();
        if (mScreenState == Configuration.ORIENTATION_PORTRAIT) {
            verticalTopLayout.setVisibility(View.GONE);
        } else {
            verticalTopLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showTopFloatingView() {
        if (mScreenState == Configuration.ORIENTATION_PORTRAIT) {
            mTitleBarLayout.setVisibility(View.GONE);
            verticalTopLayout.setVisibility(View.VISIBLE);
        } else {
            mTitleBarLayout.setVisibility(View.VISIBLE);
            verticalTopLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected View initHalfBottomView() {
        //竖屏
        View subView = View.inflate(mContext, R.layout.action_layout_floating_bottom_live_vertical, null);
        mPipPlayImageView = (ImageView) subView.findViewById(R.id.iv_full_play);
        mPipPauseImageView = (ImageView) subView.findViewById(R.id.iv_full_pause);
        mHalfScreenSeletor = (ImageView) subView.findViewById(R.id.iv_full_half_selected);
        mSoundImageView = (ImageView) subView.findViewById(R.id.full_sound_icon);


        halfSeekBarLayout = (RelativeLayout) subView.findViewById(R.id.live_seek_bar);

        // The half-screen and full-screen bars each get their own LiveSeekBar, but both report to
        // the same progressListener.
        initSeekBar(halfSeekBarLayout);

        // The sound icon's image level is set to the controller's current volume, so the icon
        // matches it from the start.
        mSoundImageView.setImageLevel(mPlayController.getVolume());
        hdButton = (Button) subView.findViewById(R.id.full_hd);
        hdButton.setOnClickListener(new HdClickListener(this));

        return subView;
    }

    @Override
    protected View initFullBottomView() {
        //横屏
        View subView = View.inflate(mContext, R.layout.action_layout_floating_bottom_live_full, null);
        mFullPlayImageView = (ImageView) subView.findViewById(R.id.iv_full_play);
        mFullPauseImageView = (ImageView) subView.findViewById(R.id.iv_full_pause);
        mFullScreenSeletor = (ImageView) subView.findViewById(R.id.iv_full_half_selected);
        fullSeekBarLayout = (RelativeLayout) subView.findViewById(R.id.live_seek_bar);


        initSeekBar(fullSeekBarLayout);

        mFullHD = (Button) subView.findViewById(R.id.full_hd);
        mFullHD.setOnClickListener(new HdClickListener(this));
        return subView;
    }

    private void initSeekBar(RelativeLayout seekBarLayout) {
        if (seekBarLayout != null) {
            // Created only once, so the second seek bar reuses the listener made for the first.
            if (progressListener == null)
                progressListener = new SeekBarListener(this);
            // Clearing the layout first means a repeated call leaves exactly one seek bar in it.
            seekBarLayout.removeAllViews();
            LiveSeekBar liveSeekBar = new LiveSeekBar(mContext);
            liveSeekBar.setProgressListener(progressListener);
            liveSeekBar.setPlayController(mPlayController);
            seekBarLayout.addView(liveSeekBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setDefinition(String type) {
        if (mPlayController != null) {
            mPlayController.changeStream(type);
            mCurrentRateType = type;
            // Both rate buttons get the new label because either bar may be the one on screen;
            // both must have been created by initView first.
            mFullHD.setText(RateManager.getInstance().getRateName(type, false));
            hdButton.setText(RateManager.getInstance().getRateName(type, false));
        }
    }


    @Override
    protected void onStopVedio() {
        //停止播放
        if (mPlayController != null) {
            Config config = mPlayController.getConfig();
            if (null != config) {
                // Saves the current rate under key "0" and the live id, with 0 as the third
                // argument; playVideo reads it back with the same key and id.
                mPlayController.SetVideoConfig("0", config.getLiveId(), 0,
                        mCurrentRateType);
            }
        }
    }


    @Override
    public void playVideo(String definition) {
        // A saved config, if there is one, overrides the definition passed in; if its saved
        // definition is empty, selectRateTypePlayer picks one instead. For example, stop while
        // playing a rate, then call playVideo with another: the saved rate wins.
        Config config = mPlayController.getVideoConfig("0", mPlayController.getLiveId());
        if (null != config) {
            definition = config.getDefination();
            if (TextUtils.isEmpty(definition))
                definition = selectRateTypePlayer();
        }

        super.playVideo(definition);

        // Reads mCurrentRateType after super.playVideo, so the label shows whatever value that
        // call leaves behind.
        hdButton.setText(RateManager.getInstance().getRateName(mCurrentRateType, false));
    }


    // 刷新浮动View数据
    @Override
    public void refreshFloatingView() {
        if (!TextUtils.isEmpty(mVideoName))
            setVideoTitle(mVideoName);
        else
            setVideoTitle();
    }

    @Override
    public void onClick(View v) {
        // While the screen is locked, clicks on either screen selector and on the back button are
        // dropped; all other clicks still reach the base handler.
        if (!lockScreen || (v != mHalfScreenSeletor && v != mFullScreenSeletor && v != mBackImageView))  //锁屏后，横竖屏切换和返回按钮失效
            super.onClick(v);
    }

    @Override
    protected void showMultLiveViewBtn() {
        // Views are looked up again on each call, so the fields used by the show and hide helpers
        // are set once this has run.
        multLiveLayout = (FrameLayout) mPlayRootLayout.findViewById(R.id.mutl_live_lay);
        subLiveContainer = (LinearLayout) mPlayRootLayout.findViewById(R.id.floating_right_mutl_live_lay);
        multLiveButton = (ImageView) mPlayRootLayout.findViewById(R.id.mutl_live_btn);

        if (showMultLiveView) {
            // The entry layout appears only when showMultLiveView and showMultLiveEntry are both
            // true.
            if (showMultLiveEntry) {
                multLiveLayout.setVisibility(View.VISIBLE);
            }
            if (mScreenState == Configuration.ORIENTATION_PORTRAIT) {
                hideMultLiveControls();
            } else {
                showMultLiveControls();
                // The entry button gets its click handler only in landscape; in portrait the
                // controls are hidden.
                multLiveButton.setOnClickListener(clickListener);
            }
        } else {
            multLiveLayout.setVisibility(View.GONE);
            // In this branch showMultLiveView is false, so both people-count parents become
            // INVISIBLE, keeping their space in the layout.
            if (verticalPeopleCountText.getParent() instanceof View)
                ((View) verticalPeopleCountText.getParent()).setVisibility(showMultLiveView ? View.VISIBLE : View.INVISIBLE);
            if (verticalPeopleCountText.getParent() instanceof View)
                ((View) peopleCountText.getParent()).setVisibility(showMultLiveView ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void showMultLiveControls() {
        multLiveButton.setVisibility(View.VISIBLE);
        // The button is always shown here, but the panel only appears if the user left it open.
        if (subLiveShown) {
            subLiveContainer.setVisibility(View.VISIBLE);
        } else {
            subLiveContainer.setVisibility(View.GONE);
        }

    }

    private void hideMultLiveControls() {
        subLiveContainer.setVisibility(View.GONE);
        multLiveButton.setVisibility(View.GONE);
    }

    @Override
    protected void showFloatingView() {
        super.showFloatingView();
        // In portrait the multi-camera controls stay hidden even when the floating bars appear.
        if (mScreenState == Configuration.ORIENTATION_LANDSCAPE) {
            showMultLiveControls();
        }
    }

    @Override
    protected void hideFloatingView() {
        super.hideFloatingView();
        // Without a skin, hiding the floating bars leaves the multi-camera controls as they are.
        if (hasSkin) {
            hideMultLiveControls();
        }
    }

    public void setVisiableActiveSubLiveView(boolean visiable) {
        if (visiable)
            showMultLiveControls();
        else
            hideMultLiveControls();
    }


    private void initSubLiveParams() {
        int screenWidth = ScreenUtils.getScreenWidth(mContext);


        // Four cells fit across the screen after 40 dp is taken off. For example, a 1080 px screen
        // at density 3 gives (1080 - 120) / 4 = 240 px wide and 405 px tall.
        int width = (screenWidth - ScreenUtils.dip2px(mContext, 40)) / 4;
        int height = dip2px(mContext, 135);

        subLiveParams = new LinearLayout.LayoutParams(width, height);
        subLiveViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        subLiveViewParams.gravity = Gravity.CENTER;
        subLiveViewParams.setMargins(5, 5, 5, 5);

        // A dedicated Volley queue that feeds the watermark's ImageLoader; ImageLoaderListener is
        // passed to that loader.
        imageRequestQueue = Volley.newRequestQueue(mContext);
        watermarkLoader = new ImageLoader(imageRequestQueue, new ImageLoaderListener(this));

        subLiveListener = new SubLiveClickListener(this);
    }

    void showWatermark(int index, String url) {
        // The watermark box is 40 by 26 dp; at density 1.5 that is 60 by 39 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dip2px(mContext, 40), dip2px(mContext, 26));

        // Index 1 to 4 picks a corner. Any other value adds no rules, so the RelativeLayout places
        // the view at its top left.
        switch (index) {
            case 1://左上
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 2://右上
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 3://左下
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 4://右下
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            default:
                break;
        }
        watermarkView.setLayoutParams(params);
        watermarkView.setImageUrl(url, watermarkLoader);
        // The image URL is set whatever the skin mode, but the watermark is shown only when a skin
        // is in use.
        if (hasSkin)
        {
            watermarkView.setVisibility(View.VISIBLE);
        }
        else
        {
            watermarkView.setVisibility(View.GONE);
        }
    }

    private void initSubLiveViews() {
        // Thumbnails are built only for more than one live. The labels come from numberChars[i],
        // which holds nine entries; cameras past the ninth show their number.
        if (actionInfo == null || actionInfo.getLiveNum() <= 1)
            return;
        int liveNum = actionInfo.getLiveNum();
        subLiveHolders.clear();
        for (int i = 0; i < liveNum; i++) {
            SubLiveHolder subLiveHolder = new SubLiveHolder(this);
            String url = actionInfo.getLiveInfo(i).getPreviewStreamPlayUrl();
            final BaseSurfaceView surfaceView = new BaseSurfaceView(mContext, null);
            // Each camera gets its own player on that camera's preview URL, separate from
            // mPlayController's main stream.
            final BjnStreamingPlayer player = new BjnStreamingPlayer(url, 1, 2, 48000, 10, 0, 0, "", "", false, false, false);

            View subLiveView = View.inflate(mContext, R.layout.action_sub_live_lay, null);
            final TextView textView = (TextView) subLiveView.findViewById(R.id.jiwei);
            final FrameLayout subLiveLay = (FrameLayout) subLiveView.findViewById(R.id.jiwei_lay);
            subLiveLay.addView(surfaceView, subLiveViewParams);
            subLiveHolder.index = i;
            subLiveHolder.player = player;
            textView.setText("机位" + (i < numberChars.length ? String.valueOf(numberChars[i]) : String.valueOf(i + 1)));
            // The callback gets the player, holder, cell and surface, so it can act on this
            // thumbnail alone.
            player.setStreamingPlayerCallBack(new StreamingCallback(this, player, subLiveHolder, subLiveLay, surfaceView));
            player.enableVideoChannel(true);
            // The size is read before the surface has been added to the container, and is passed
            // to the player once the surface is attached.
            int width = surfaceView.getWidth();
            int height = surfaceView.getHeight();
            player.attachSurfaceView(surfaceView);
            player.setViewSize(width, height);

            subLiveHolder.rootView = subLiveView;


            subLiveView.setOnClickListener(subLiveListener);
            subLiveContainer.addView(subLiveView, subLiveParams);
            subLiveHolder.container = subLiveLay;
            subLiveHolder.titleView = textView;
            // Thumbnail 0 is highlighted when it is built.
            if (i == 0)
                setSubLiveSelected(subLiveHolder, true);
            subLiveHolders.add(subLiveHolder);
            // A transparent surface format and setZOrderOnTop make each thumbnail's SurfaceView
            // draw above the main player's surface.
            surfaceView.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
            surfaceView.getSurfaceView().setZOrderOnTop(true);
            // Playback starts right away, so every thumbnail plays as soon as the panel is first
            // opened.
            player.play();
        }
    }

    public void isShowSubLiveView(boolean flag) {
        // Stores the inverse of the flag. For example, isShowSubLiveView(true) sets subLiveShown
        // to false, so the next toggleSubMultLiveView opens the panel.
        subLiveShown = !flag;
    }

    public void toggleSubMultLiveView() {
        // Closing only hides the container; the thumbnail players keep running until destroyVideo.
        if (subLiveShown) {
            subLiveContainer.setVisibility(View.GONE);
            multLiveButton.setImageResource(R.drawable.action_on);
            subLiveShown = false;
        } else {
            subLiveContainer.setVisibility(View.VISIBLE);
            // The first opening builds the thumbnails; later openings only make the container
            // visible.
            if (needLoadSubLives) {
                initSubLiveViews();
                needLoadSubLives = false;
            } else {
                subLiveContainer.setVisibility(View.VISIBLE);
            }
            multLiveButton.setImageResource(R.drawable.action_off);
            subLiveShown = true;
        }
    }

    /**
     * 通过activityId播放
     *
     * @param activityId
     */
    public void playAction(String activityId) {
        // Stores the id on this object and the controller, then submits both requests and returns;
        // their results arrive in PlayerConfigCallback and ActivityInfoCallback.
        this.activityId = activityId;
        if (null != mPlayController) {
            mPlayController.setActivityId(activityId);
        }
        requestPlayerConfig();
        requestActivityInfo();
    }


    /**
     * 通过liveId播放
     *
     * @param liveId
     * @param actionName
     */
    public void playVideo(String liveId, String actionName) {
        playRequest(new PlayRequest(liveId, actionName), true);
    }

    /**
     * 通过liveid或streamId直连播放(没有activityID)
     *
     * @param id
     * @param actionName
     * @param isBylive   true为liveid,false为streamid
     */
    public void playVideo(String id, String actionName, boolean isBylive) {
        if (isBylive) {
            playVideo(id, actionName);
        } else {
            // A stream-id request carries only the action name and stream id, so its live id is
            // empty; startPlayRequest then uses the stream id.
            PlayRequest playRequest = new PlayRequest(actionName);
            playRequest.setStreamId(id);
            playRequest(playRequest, true);
        }
    }

    /**
     * 设置是否需要静音
     */
    public void setSoundOff(boolean soundOff) {
        mPlayController.setSoundOff(soundOff);
    }

    /**
     * 设置接口选择
     */
    public void setLetv(boolean isLetv) {
        mPlayController.isLetv = isLetv;
    }

    void playRequest(PlayRequest playRequest, boolean autoPlay) {
        // The current video is stopped before the null check, so a null request still stops
        // playback.
        this.stopVideo();
        if (playRequest == null)
            return;
        playRequest.setAutoPlay(autoPlay);
        // TextUtils.equals treats two null ids as equal, so two stream-id requests in a row set
        // liveChanged to false.
        if (currentRequest != null && TextUtils.equals(currentRequest.getLiveId(), playRequest.getLiveId())) {
            liveChanged = false;
        } else {
            liveChanged = true;
        }

        currentRequest = playRequest;
        startPlayRequest();


    }

    private void startPlayRequest() {
        if (liveChanged || !liveChanged) {
            Config config = new Config();
            // A non-empty live id takes priority; the stream id is used only when the live id is
            // empty, and if both are empty the Config carries neither.
            if (!TextUtils.isEmpty(currentRequest.getLiveId())) {
                config.setLiveId(currentRequest.getLiveId());
            } else if (!TextUtils.isEmpty(currentRequest.getStreamId())) {
                config.setStreamId(currentRequest.getStreamId());
            }
            mPlayController.setConfig(config);
            // The result of authentication comes back through authCompleted.
            mPlayController.startAuth();
        } else {
            if (hasSkin) {
                Toast.makeText(mContext, "INFO:  相同的liveID", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void authCompleted(int what, Object... args) {
        // args[0] is the status: 0 means success, 1 means the same live id, and any other value
        // means authentication failed. Both failure cases report error 51.
        if (Integer.parseInt(args[0].toString()) == 0) {
            // The definition set is a LinkedHashSet, so the array keeps its insertion order.
            mDefinitionSet = (String[]) ((LinkedHashSet) args[1]).toArray(new String[((LinkedHashSet) args[1]).size()]);
            if (mPlayController.getStreamRateMap() != null)
                RateManager.getInstance().setStreamRateMap(mPlayController.getStreamRateMap());
            // The title from the auth result (args[2]) is used only when the request gave no
            // action name of its own.
            if (TextUtils.isEmpty(currentRequest.getActionName())) {
                setVideoTitle((String) args[2]);
            }
            //0:多机位关闭，1：多机位开启
            isMultLive = args[3] != null && !"".equals(args[3]) && ((Integer) args[3]).intValue() != 0;

            // PostRunnable is posted to the main looper rather than run here, so it runs after
            // this callback returns.
            postHandler.post(new PostRunnable(this));

            // Playback starts automatically only when at least one definition came back and the
            // request asked for auto play; otherwise the caller must start it.
            if (mDefinitionSet.length != 0) {
                //如果是自动播放请求，自动播放视频
                if (currentRequest.isAutoPlay()) {
                    playVideo(selectRateTypePlayer());
                }
            }
        } else if (Integer.parseInt(args[0].toString()) == 1) {
            mPlayController.buildLog("相同的liveId");
            onPlayError(51);
        } else {
            mPlayController.buildLog("鉴权失败");
            onPlayError(51);
        }
    }

    @Override
    protected void initCDECompleted(int what, Object... args) {
    }


    @Override
    protected void setVideoTitle() {
        // Shows the current request's action name; nothing changes before the first request.
        if (currentRequest != null && mTitleTextView != null) {
            mTitleTextView.setText(currentRequest.getActionName());
        }
    }

    @Override
    public void destroyVideo() {
        super.destroyVideo();
        // The preview players belong to this object: each one still playing is stopped, then
        // force-stopped.
        for (SubLiveHolder holder : subLiveHolders) {
            if (holder.player != null) {
                if (holder.player.isPlaying())
                    holder.player.stop();
                holder.player.forceStop();
            }
        }
        try {
            // refreshTimer is null when no skin was used; the empty catch absorbs the exception
            // this causes.
            refreshTimer.cancel();
        } catch (Exception e) {

        }
    }

    @Override
    protected void createSurfaceView() {
        mPlaySurfaceView = new BaseSurfaceView(mContext, null);
        mPlayController.setSurfaceView(mPlaySurfaceView);
    }


    @Override
    protected void stopFinish() {
        if (pendingPlay) {
            // Plays the live at currentIndex through the live-id path, using the activity name as
            // title, then clears the flag.
            playVideo(actionInfo.getLiveInfo(currentIndex).getLiveId(), actionInfo.getActivityName(), true);
            pendingPlay = false;
        }

    }

    private void requestActivityInfo() {
        if (!TextUtils.isEmpty(activityId)) {
            // Uses the player request executor, while the config, online-count and report requests
            // use getOtherInstance. Connect timeout is 5 s and read timeout 8 s; nothing is sent
            // while activityId is empty.
            String url = activityInfoUrl.replace("{activityId}", activityId).replace("keyValue", KeyGenerator.getKey(mContext));
            // 0: GET
            BaseRequest request = new BaseRequest.Builder().setMethod(0).setDataParser(new ActivityInfoParser())
                    .setConnectTimeout(5000).setCallback(new ActivityInfoCallback(this)).setReadTimeout(8000).setUrl(url).build();
            VolleyExecutor.getPlayerRequestInstance(mContext).submit(request);
        }
    }

    void setSubLiveSelected(SubLiveHolder holder, boolean selected) {
        // setCompoundDrawables draws nothing unless bounds are set, so each triangle gets bounds
        // equal to its minimum size.
        Drawable triangleW = mContext.getResources().getDrawable(R.drawable.action_v_1);
        triangleW.setBounds(0, 0, triangleW.getMinimumWidth(), triangleW.getMinimumHeight());
        Drawable triangleR = mContext.getResources().getDrawable(R.drawable.action_v_2);
        triangleR.setBounds(0, 0, triangleR.getMinimumWidth(), triangleR.getMinimumHeight());
        // A selected thumbnail gets the highlight background, the action_v_2 triangle and the
        // theme colour; otherwise it gets action_v_1, white text and no background.
        if (selected) {

            holder.container.setBackgroundResource(R.drawable.action_list_onclick_style);
            holder.titleView.setCompoundDrawables(triangleR, null, null, null);
            holder.titleView.setTextColor(mContext.getResources().getColor(R.color.action_mult_live_shape));
        } else {
            holder.titleView.setCompoundDrawables(triangleW, null, null, null);
            holder.titleView.setTextColor(Color.WHITE);
            holder.container.setBackgroundResource(0);
        }
    }


    final void showInformDialog() {

        // The dialog is built once and reused, and show runs only when it is not already showing,
        // so repeated taps open just one.
        if (informDialog == null) {
            View subView = View.inflate(mContext, R.layout.action_layout_inform_dialog, null);
            informDialog = new Dialog(mContext);
            informDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            informDialog.setContentView(subView, new LinearLayout.LayoutParams(
                    ScreenUtils.dip2px(mContext, 230), ScreenUtils.dip2px(mContext, 120)));
            subView.findViewById(R.id.btn_confirm_inform).setOnClickListener(new InformConfirmListener(this));
            subView.findViewById(R.id.btn_cancel_inform).setOnClickListener(new InformCancelListener(this));

        }
        if (!informDialog.isShowing())
            informDialog.show();
    }

    private void requestPlayerConfig() {
        if (!TextUtils.isEmpty(activityId)) {
            // Only the activity id is filled in; this URL takes no key.
            String url = playerConfigUrl.replace("{activityId}", activityId);
            // 0: GET
            BaseRequest request = new BaseRequest.Builder().setMethod(0).setDataParser(new PlayerConfigParser())
                    .setConnectTimeout(5000).setCallback(new PlayerConfigCallback(this)).setReadTimeout(8000).setUrl(url).build();
            VolleyExecutor.getOtherInstance(mContext).submit(request);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 40 dp at density 1.5 gives 60.5,
        // which becomes 60, and 135 dp at density 3 gives 405.5, which becomes 405.
        return (int) (dpValue * scale + 0.5f);
    }

    final void requestOnlineCount() {
        if (!TextUtils.isEmpty(activityId)) {

            // Builds the request the same way as the config request; OnlineCountParser and
            // OnlineCountCallback handle the reply.
            String url = onlineCountUrl.replace("{activityId}", activityId);
            // 0: GET
            BaseRequest request = new BaseRequest.Builder().setMethod(0).setDataParser(new OnlineCountParser())
                    .setConnectTimeout(5000).setCallback(new OnlineCountCallback(this)).setReadTimeout(8000).setUrl(url).build();
            VolleyExecutor.getOtherInstance(mContext).submit(request);
        }
    }

    final void reportActivity() {
        // Needs a non-null activity id and a non-null IP. The IP is fetched once for this check
        // and again for the parameter.
        if (activityId != null && (IpUtils.getIp()) != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("activityId", activityId);
            params.put("ip", IpUtils.getIp());
            params.put("lientType", "3");
            params.put("ver", "v4");
            // 1: POST
            BaseRequest request = new BaseRequest.Builder().setMethod(1).setConnectTimeout(5000).setParameters(params)
                    .setReadTimeout(5000).setUrl(reportUrl).setDataParser(new ReportDataParser(this)).setCallback(new ReportCallback(this)).build();
            // The parameters are sent as a POST with 5 s timeouts; ReportDataParser and
            // ReportCallback handle the reply.
            VolleyExecutor.getOtherInstance(mContext).submit(request);
        }

    }


    @Override
    protected ArkAdParam getArkAdReqParam() {
        ArkAdParam arkAdParam = new ArkAdParam();
        // No ad parameters are built until the activity info has loaded and supplies a non-empty
        // ark value.
        if (actionInfo == null) {
            return null;
        }
        arkAdParam.ark = actionInfo.getArk();
        if (TextUtils.isEmpty(arkAdParam.ark)) {
            return null;
        }
        // Asks for a live preroll ad and adds the device uuid, a video length of "0" and a fixed
        // SDK identifier as extra parameters.
        arkAdParam.requestType = ArkRequestType.REQ_Live;
        arkAdParam.position = ArkAdPosition.PREROLL;
        arkAdParam.extraParams = new HashMap<String, String>();
        arkAdParam.activityId = activityId;

        arkAdParam.extraParams.put("uuid", DeviceInfo.uuid);
        arkAdParam.extraParams.put("vlen", "0");
        arkAdParam.extraParams.put("py", "Vendor_Android_SDK_3.1.0");
        return arkAdParam;
    }
}

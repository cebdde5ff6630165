package com.letvcloud.sdk.play;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.lecloud.ads.ark.ArkAdParam;
import com.letv.player.BaseSurfaceView;
import com.letvcloud.sdk.play.entity.Config;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Stand-in for the player SDK's play controller (the SDK can't be had). It asks the live server
 * for auth (api.live.example/rtmp/auth), keeps the config, definition and sound, and "plays"
 * without decoding anything. Its events reach the callback on the main thread: CDE (ready),
 * AUTH (status 0 or 2, definitions, title, multi-camera flag), PLAY_SUCCESS and STOP.
 */
public class PlayController {
	public static final int CDE = 1;
	public static final int AUTH = 2;
	public static final int PLAY_SUCCESS = 3;
	public static final int STOP = 4;

	public interface Callback {
		void onEvent(int what, Object... args);
	}

	public boolean mIsHLS;
	public boolean isLetv;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Callback callback;
	private final Map<String, Config> videoConfigs = new HashMap<String, Config>();
	private Config config;
	private String activityId;
	private Map<String, String> streamRateMap;
	private boolean soundOff;
	private long startTime;
	private boolean playing;

	public PlayController(Context context, Callback callback) {
		this.callback = callback;
		post(CDE);
	}

	/**
	 * The surface is ignored in this stub, so no video is ever drawn; the SDK's controller renders
	 * the stream onto it.
	 */
	public void setSurfaceView(BaseSurfaceView surfaceView) {
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	public Config getConfig() {
		return config;
	}

	public String getLiveId() {
		return config == null ? null : config.getLiveId();
	}

	/** Keeps a definition for a live under a key; position is not kept. */
	public void SetVideoConfig(String key, String liveId, int position, String definition) {
		Config saved = new Config();
		saved.setLiveId(liveId);
		saved.setDefination(definition);
		videoConfigs.put(key, saved);
	}

	public Config getVideoConfig(String key, String liveId) {
		Config saved = videoConfigs.get(key);
		return saved != null && TextUtils.equals(saved.getLiveId(), liveId) ? saved : null;
	}

	public Map<String, String> getStreamRateMap() {
		return streamRateMap;
	}

	public void startAuth() {
		final Config auth = config;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "http://api.live.example/rtmp/auth?activityId=" + encode(activityId)
							+ "&liveId=" + encode(auth.getLiveId()) + "&streamId=" + encode(auth.getStreamId());
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0; ) {
						body.write(buffer, 0, n);
					}
					in.close();
					JSONObject data = new JSONObject(body.toString("UTF-8")).getJSONObject("data");
					JSONObject rates = data.getJSONObject("rates");
					LinkedHashSet<String> definitions = new LinkedHashSet<String>();
					Map<String, String> rateMap = new LinkedHashMap<String, String>();
					for (Iterator<String> it = rates.keys(); it.hasNext(); ) {
						String type = it.next();
						definitions.add(type);
						rateMap.put(type, rates.getString(type));
					}
					streamRateMap = rateMap;
					post(AUTH, 0, definitions, data.optString("title"), data.getInt("multLive"));
				} catch (Exception e) {
					buildLog("auth: " + e);
					post(AUTH, 2, null, null, null);
				}
			}
		}).start();
	}

	public void playVideo(String definition, ArkAdParam ad) {
		if (ad != null) {
			buildLog("preroll ad " + ad.ark);
		}
		buildLog("play " + getLiveId() + " at " + definition);
		playing = true;
		startTime = System.currentTimeMillis();
		post(PLAY_SUCCESS);
	}

	/**
	 * This stub only logs the definition and leaves the config unchanged, while the SDK's
	 * controller switches the playing stream to the new definition.
	 */
	public void changeStream(String definition) {
		buildLog("definition " + definition);
	}

	public long getCurtime() {
		return playing ? System.currentTimeMillis() - startTime : 0;
	}

	public void setSoundOff(boolean soundOff) {
		this.soundOff = soundOff;
	}

	public int getVolume() {
		return soundOff ? 0 : 10;
	}

	public void stop() {
		playing = false;
		post(STOP);
	}

	public void destroy() {
		playing = false;
	}

	public void buildLog(String message) {
		Log.i("PlayController", message);
	}

	private static String encode(String value) throws Exception {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}

	private void post(final int what, final Object... args) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onEvent(what, args);
			}
		});
	}
}

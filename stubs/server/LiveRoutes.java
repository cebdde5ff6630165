package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The live server (api.live.example/rtmp/...): activity info, player config, online count,
 * reports and the player's auth, answered from the live activities it holds. They are seeded from
 * the seed's "liveActivities" or added with addActivity:
 * {"activityId", "activityName", "ark", "watermarkPos", "watermarkUrl", "online",
 *  "lives": [{"liveId", "streamId", "title", "previewStreamPlayUrl", "rates": {type: name}}]}.
 * The online count is the seeded "online" plus the distinct IPs that reported the activity.
 */
public class LiveRoutes {
	private static final String HOST = "api.live.example";

	private final Map<String, JSONObject> activities = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Set<String>> reporters = new LinkedHashMap<String, Set<String>>();

	public LiveRoutes(Backend backend) {
		JSONArray seeded = backend.seed.optJSONArray("liveActivities");
		for (int i = 0; seeded != null && i < seeded.length(); i++) {
			addActivity(seeded.optJSONObject(i));
		}
		backend.on(HOST, "/rtmp/getActivityInfoForPlayer", new Backend.Route() {
			@Override
			public Backend.Reply handle(Backend.Call call) throws Exception {
				JSONObject activity = activities.get(call.param("activityId"));
				if (activity == null) {
					return Backend.result(1, "活动不存在");
				}
				JSONArray lives = new JSONArray();
				JSONArray all = activity.getJSONArray("lives");
				for (int i = 0; i < all.length(); i++) {
					JSONObject live = all.getJSONObject(i);
					lives.put(new JSONObject().put("liveId", live.getString("liveId"))
							.put("previewStreamPlayUrl", live.optString("previewStreamPlayUrl")));
				}
				return Backend.result(0, new JSONObject().put("activityName", activity.optString("activityName"))
						.put("ark", activity.optString("ark")).put("lives", lives));
			}
		});
		backend.on(HOST, "/rtmp/getPlayerConfigeration", new Backend.Route() {
			@Override
			public Backend.Reply handle(Backend.Call call) throws Exception {
				JSONObject activity = activities.get(call.param("activityId"));
				if (activity == null) {
					return Backend.result(1, "活动不存在");
				}
				return Backend.result(0, new JSONObject().put("watermarkPos", activity.optInt("watermarkPos"))
						.put("watermarkUrl", activity.optString("watermarkUrl")));
			}
		});
		backend.on(HOST, "/rtmp/getOnlineUserCount", new Backend.Route() {
			@Override
			public Backend.Reply handle(Backend.Call call) throws Exception {
				JSONObject activity = activities.get(call.param("id"));
				if (activity == null) {
					return Backend.result(1, "活动不存在");
				}
				return Backend.result(0, new JSONObject().put("count", onlineCount(call.param("id"))));
			}
		});
		backend.on(HOST, "/rtmp/reportActivity", new Backend.Route() {
			@Override
			public Backend.Reply handle(Backend.Call call) throws Exception {
				String id = call.param("activityId");
				if (!activities.containsKey(id) || call.param("ip") == null) {
					return Backend.result(1, "活动不存在");
				}
				synchronized (reporters) {
					reporters.get(id).add(call.param("ip"));
				}
				return Backend.result(0, "");
			}
		});
		backend.on(HOST, "/rtmp/auth", new Backend.Route() {
			@Override
			public Backend.Reply handle(Backend.Call call) throws Exception {
				for (JSONObject activity : activities.values()) {
					JSONArray lives = activity.getJSONArray("lives");
					for (int i = 0; i < lives.length(); i++) {
						JSONObject live = lives.getJSONObject(i);
						if (matches(live.optString("liveId"), call.param("liveId"))
								|| matches(live.optString("streamId"), call.param("streamId"))) {
							return Backend.result(0, new JSONObject().put("title", live.optString("title"))
									.put("rates", live.getJSONObject("rates")).put("multLive", lives.length() > 1 ? 1 : 0));
						}
					}
				}
				return Backend.result(1, "鉴权失败");
			}
		});
	}

	/** Adds (or replaces) a live activity. */
	public void addActivity(JSONObject activity) {
		String id = activity.optString("activityId");
		activities.put(id, activity);
		synchronized (reporters) {
			reporters.put(id, new HashSet<String>());
		}
	}

	/** The seeded count plus the distinct IPs that reported the activity. */
	public int onlineCount(String activityId) {
		synchronized (reporters) {
			return activities.get(activityId).optInt("online") + reporters.get(activityId).size();
		}
	}

	private static boolean matches(String held, String asked) {
		return asked != null && !asked.isEmpty() && held.equals(asked);
	}
}

package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the video list, category, score and friend list endpoints:
 * kx.56show.com /kuaixiu/openapi/... and api.example /app/openapi/mutual/getfriend.
 * Videos, categories, scores and friends are held here, seeded from the seed's
 * "videos", "categories", "scores" and "friends", or set through the methods below.
 */
public final class VideoListRoutes {
	private static final String KX = "/kuaixiu/openapi";
	private static final int PAGE = 10;

	/** Videos in the order they came (ids ascending): fid, id, guid, title, classify, mp4 (1 when playable). */
	private final List<JSONObject> videos = new ArrayList<JSONObject>();
	private final List<JSONObject> categories = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> scores = new HashMap<String, JSONObject>();
	private final Map<String, List<JSONObject>> friends = new HashMap<String, List<JSONObject>>();

	public VideoListRoutes(Backend backend) {
		JSONObject seed = backend.seed;
		JSONArray list = seed.optJSONArray("videos");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject v = list.optJSONObject(i);
			addVideo(v.optString("fid"), v.optString("guid"), v.optString("title"), v.optInt("classify"), v.optInt("mp4", 1) == 1);
		}
		list = seed.optJSONArray("categories");
		for (int i = 0; list != null && i < list.length(); i++) {
			addCategory(list.optJSONObject(i).optString("id"), list.optJSONObject(i).optString("name"));
		}
		JSONObject map = seed.optJSONObject("scores");
		for (Iterator<String> it = map == null ? null : map.keys(); it != null && it.hasNext();) {
			String guid = it.next();
			scores.put(guid, map.optJSONObject(guid));
		}
		map = seed.optJSONObject("friends");
		for (Iterator<String> it = map == null ? null : map.keys(); it != null && it.hasNext();) {
			String guid = it.next();
			for (int i = 0; i < map.optJSONArray(guid).length(); i++) {
				friendsOf(guid).add(map.optJSONArray(guid).optJSONObject(i));
			}
		}

		Backend.Route categoryPage = new Backend.Route() {
			public Backend.Reply handle(Backend.Call call) {
				return categoryPage(call);
			}
		};
		backend.on(KX + "/app/appselectshuju", categoryPage);
		backend.on(KX + "/app/appselectshuju3", categoryPage);
		backend.on(KX + "/mutual/getvideo", new Backend.Route() {
			public Backend.Reply handle(Backend.Call call) {
				return userVideos(call, true);
			}
		});
		backend.on(KX + "/upfile/getvideolist", new Backend.Route() {
			public Backend.Reply handle(Backend.Call call) {
				return userVideos(call, false);
			}
		});
		backend.on(KX + "/upfile/relationlist", new Backend.Route() {
			public Backend.Reply handle(Backend.Call call) {
				return related(call);
			}
		});
		backend.on(KX + "/video/ismsg", new Backend.Route() {
			public Backend.Reply handle(Backend.Call call) {
				return categories(call);
			}
		});
		backend.on(KX + "/upfile/getscorelist", new Backend.Route() {
			public Backend.Reply handle(Backend.Call call) {
				JSONObject vip = scores.get(call.param("guid"));
				return Backend.Reply.json(vip == null ? json("code", 1, "data", "暂无积分")
						: json("code", 0, "data", json("uservip", vip)));
			}
		});
		backend.on("api.example", "/app/openapi/mutual/getfriend", new Backend.Route() {
			public Backend.Reply handle(Backend.Call call) {
				List<JSONObject> list = friendsOf(call.param("guid"));
				String page = call.param("page");
				return Backend.Reply.json(json("result", 1, "data", page == null ? new JSONArray(list) : page(list, number(page, 1), PAGE)));
			}
		});
	}

	/** A video joins the lists (UploadRoutes' uploads come in here); ids follow the order of adding. */
	public synchronized void addVideo(String fid, String guid, String title, int classify, boolean mp4) {
		videos.add(json("fid", fid, "id", videos.size() + 1, "guid", guid, "title", title, "classify", classify, "mp4", mp4 ? 1 : 0));
	}

	public synchronized void addCategory(String id, String name) {
		categories.add(json("id", id, "name", name));
	}

	/** A user's score, the score of the next level and the VIP images. */
	public synchronized void setScore(String guid, int score, int nextscore, String vipimg, String vipimgHd) {
		scores.put(guid, json("score", score, "nextscore", nextscore, "vipimg", vipimg, "vipimg_hd", vipimgHd));
	}

	public synchronized void addFriend(String guid, String friendGuid, String nickname, String avatar, String info, String formattime) {
		friendsOf(guid).add(json("guid", friendGuid, "nickname", nickname, "avatar", avatar, "info", info, "formattime", formattime));
	}

	private synchronized List<JSONObject> friendsOf(String guid) {
		if (!friends.containsKey(guid)) {
			friends.put(guid, new ArrayList<JSONObject>());
		}
		return friends.get(guid);
	}

	/** Videos whose field is the value, newest first. */
	synchronized List<JSONObject> videosWhere(String field, String value) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = videos.size() - 1; i >= 0; i--) {
			if (videos.get(i).optString(field).equals(value)) {
				list.add(videos.get(i));
			}
		}
		return list;
	}

	/** paixu 1: oldest first, 2: newest first; firstid is the newest video's id. */
	Backend.Reply categoryPage(Backend.Call call) {
		List<JSONObject> list = videosWhere("classify", call.param("classify"));
		int firstid = list.isEmpty() ? 0 : list.get(0).optInt("id");
		if ("1".equals(call.param("paixu"))) {
			Collections.reverse(list);
		}
		int size = number(call.param("pagesize"), PAGE);
		JSONArray items = page(list, number(call.param("page"), 1), size);
		int lastid = items.length() == 0 ? 0 : items.optJSONObject(items.length() - 1).optInt("id");
		return Backend.Reply.json(json("result", 1, "data", json("videoinfo", items,
				"countpages", pages(list.size(), size), "lastid", lastid, "firstid", firstid)));
	}

	/** The videos of guid; the table API (getvideo) nests them in data, the older one does not. */
	Backend.Reply userVideos(Backend.Call call, boolean table) {
		String guid = call.param("guid");
		if (guid == null || guid.length() == 0) {
			return Backend.result(1, "guid为空");
		}
		List<JSONObject> list = videosWhere("guid", guid);
		int size = number(call.param("pagesize"), PAGE);
		JSONArray items = page(list, number(call.param("page"), 1), size);
		if (table) {
			return Backend.Reply.json(json("result", 1, "data", json("videocount", list.size(),
					"videolist", items, "pagecount", pages(list.size(), size))));
		}
		return Backend.Reply.json(json("result", 1, "counts", list.size(), "videolist", items,
				"countpages", pages(list.size(), size)));
	}

	/** Videos of the same category as fid, newest first; pagecount is the page size. */
	Backend.Reply related(Backend.Call call) {
		List<JSONObject> same = videosWhere("fid", call.param("fid"));
		if (same.isEmpty()) {
			return Backend.result(1, "视频不存在");
		}
		List<JSONObject> list = videosWhere("classify", same.get(0).optString("classify"));
		list.remove(same.get(0));
		int page = number(call.param("page"), 1);
		return Backend.Reply.json(json("code", 0, "data", json("videolist", page(list, page, PAGE),
				"page", page, "pagecount", PAGE)));
	}

	/** Categories, ismsg 1 where a video newer than firstid came; result 0 while none are held. */
	synchronized Backend.Reply categories(Backend.Call call) {
		if (categories.isEmpty()) {
			return Backend.Reply.json(json("result", 0, "data", "暂无分类"));
		}
		int since = number(call.param("firstid"), 0);
		JSONArray list = new JSONArray();
		for (JSONObject c : categories) {
			int ismsg = 0;
			for (JSONObject v : videosWhere("classify", c.optString("id"))) {
				ismsg = v.optInt("id") > since ? 1 : ismsg;
			}
			list.put(json("id", c.optString("id"), "name", c.optString("name"), "ismsg", ismsg));
		}
		return Backend.Reply.json(json("result", 1, "data", list));
	}

	private static JSONArray page(List<JSONObject> list, int page, int size) {
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * size; i >= 0 && i < list.size() && i < page * size; i++) {
			items.put(list.get(i));
		}
		return items;
	}

	private static int pages(int count, int size) {
		return (count + size - 1) / size;
	}

	private static int number(String value, int otherwise) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static JSONObject json(Object... pairs) {
		try {
			JSONObject json = new JSONObject();
			for (int i = 0; i < pairs.length; i += 2) {
				json.put((String) pairs[i], pairs[i + 1]);
			}
			return json;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}

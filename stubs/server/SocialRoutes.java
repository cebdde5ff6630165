package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in part: the social and user calls. Follows, blacklist, favourites, comments,
 * coordinates, shares and profile media are kept here; users, their config and third-party
 * accounts are AccountRoutes', the friend list VideoListRoutes', avatar files are served by
 * ImageRoutes. Profile media (type 1, the voice introduction) has no creating call:
 * tests put it in {@link #media}.
 */
public final class SocialRoutes implements Backend.Route {
	private static final String UPLOAD = "http://api.upload.example";
	private final Backend backend;
	/** guid → guids it follows */
	public final Map<String, Set<String>> idols = new HashMap<String, Set<String>>();
	/** guid → guids it blocked */
	public final Map<String, Set<String>> blacklist = new HashMap<String, Set<String>>();
	/** guid → fids it favourited */
	public final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();
	/** in order: id, fid, guid, content, commentid */
	public final List<JSONObject> comments = new ArrayList<JSONObject>();
	/** in order: guid, fid, longitude, latitude, address */
	public final List<JSONObject> coords = new ArrayList<JSONObject>();
	/** share type → count */
	public final Map<String, Integer> shares = new HashMap<String, Integer>();
	/** guid → its profile media URL */
	public final Map<String, String> media = new HashMap<String, String>();

	public SocialRoutes(Backend backend) {
		this.backend = backend;
		for (String path : new String[] {"mutual/setidol", "mutual/delidol", "mutual/finduser", "mutual/usercenter2",
				"mutual/getidolstatus", "mutual/setuserconfig", "mutual/setblacklist", "mutual/delmedia",
				"upfile/discussauth", "upfile/uploadcoord", "video/simisharetype", "user/getavataruploadpath"}) {
			backend.on("api.example", "/app/openapi/" + path, this);
		}
		backend.on("api.upload.example", "/avatar/upload", this);
		for (String path : new String[] {"upfile/adddiscuss", "upfile/favoritevideo", "upfile/delfavorite",
				"mutual/getmessagecount", "user/updateuserweibo", "user/unbinduserweibo"}) {
			backend.on("api.videoapp.example", "/service/openapi/" + path, this);
		}
	}

	@Override
	public synchronized Backend.Reply handle(Backend.Call c) throws Exception {
		AccountRoutes accounts = backend.accounts;
		String guid = c.param("myguid") != null ? c.param("myguid") : c.param("guid");
		String other = c.param("fguid") != null ? c.param("fguid") : c.param("myguid") != null ? c.param("guid") : null;
		AccountRoutes.User me = accounts.byGuid(guid), them = accounts.byGuid(other);
		String fid = c.param("fid");
		switch (c.path.substring(c.path.lastIndexOf('/') + 1)) {
		case "setidol":
			if (me == null || them == null || them == me || set(blacklist, other).contains(guid)) {
				return AccountRoutes.result(0, me == null || them == null ? "用户不存在" : them == me ? "不能关注自己" : "对方已将你拉黑");
			}
			set(idols, guid).add(other);
			return Backend.Reply.json(json("result", 1, "idol", status(guid, other), "data", "关注成功"));
		case "delidol":
			return set(idols, guid).remove(other) ? AccountRoutes.result(1, "已取消关注") : AccountRoutes.result(0, "您还没有关注TA");
		case "getidolstatus":
			return Backend.Reply.json(json("result", 1, "idol", status(guid, other)));
		case "finduser":
			JSONArray found = new JSONArray();
			for (AccountRoutes.User u : accounts.users) {
				if (u != me && (u.uname.contains(c.param("keyword")) || u.number.equals(c.param("keyword")))) {
					found.put(json("guid", u.guid, "uname", u.uname, "avatar", u.avatar, "number", u.number, "idol", status(guid, u.guid)));
				}
			}
			int from = (Math.max(1, Integer.parseInt(c.param("page"))) - 1) * 10;
			JSONArray page = new JSONArray();
			for (int i = from; i < found.length() && i < from + 10; i++) {
				page.put(found.get(i));
			}
			return AccountRoutes.result(1, page);
		case "usercenter2":
			if (them == null) {
				return AccountRoutes.result(0, "用户不存在");
			}
			return AccountRoutes.result(1, json("guid", them.guid, "uname", them.uname, "avatar", them.avatar, "sex", them.sex,
					"number", them.number, "idolcount", set(idols, other).size(), "fanscount", fans(other),
					"idol", status(guid, other), "blacklist", set(blacklist, guid).contains(other) ? 1 : 0));
		case "setblacklist":
			if (me == null || them == null) {
				return AccountRoutes.result(0, "用户不存在");
			}
			set(blacklist, guid).add(other);
			set(idols, other).remove(guid);
			return AccountRoutes.result(1, "已加入黑名单");
		case "setuserconfig":
			String sign = guid + "_CONFIG_SALT_" + c.param("type") + "_@_" + c.param("val");
			if (me == null || !signed(sign, c.param("signature"))) {
				return AccountRoutes.result(0, "设置失败");
			}
			me.config.put(c.param("type"), c.param("val"));
			return AccountRoutes.result(1, "设置成功");
		case "delmedia":
			if (!signed(guid + "_SIGN_SALT_" + c.param("type"), c.param("signature")) || media.remove(guid) == null) {
				return AccountRoutes.result(0, "没有可删除的内容");
			}
			return AccountRoutes.result(1, "删除成功");
		case "getavataruploadpath":
			return me == null ? AccountRoutes.result(0, "用户不存在") : AccountRoutes.result(1, UPLOAD + "/avatar/upload");
		case "upload":
			if (me == null || !c.files.containsKey("upfile")) {
				return AccountRoutes.result(0, "上传失败");
			}
			String path = "/avatar/" + guid + "_" + System.nanoTime() + ".jpg";
			backend.images.put(path, c.files.get("upfile"));
			me.avatar = UPLOAD + path;
			return Backend.Reply.json(json("result", 1, "useravatar", me.avatar));
		case "discussauth":
			return me == null ? Backend.result(1, "请先登录") : Backend.result(0, "可以评论");
		case "adddiscuss":
			if (me == null || c.param("content") == null || c.param("content").isEmpty()) {
				return Backend.result(1, me == null ? "请先登录" : "评论内容不能为空");
			}
			comments.add(json("id", comments.size() + 1, "fid", fid, "guid", guid, "content", c.param("content"),
					"commentid", c.param("commentid")));
			return Backend.result(0, json("id", comments.size()));
		case "uploadcoord":
			if (me == null) {
				return Backend.result(1, "用户不存在");
			}
			coords.add(json("guid", guid, "fid", fid, "longitude", c.param("longitude"), "latitude", c.param("latitude"),
					"address", c.param("address")));
			return Backend.result(0, "上传成功");
		case "simisharetype":
			Integer n = shares.get(c.param("type"));
			shares.put(c.param("type"), n == null ? 1 : n + 1);
			return Backend.result(0, shares.get(c.param("type")));
		case "favoritevideo":
			if (me == null || !set(favorites, guid).add(fid)) {
				return Backend.Reply.json(json("code", 1, "message", me == null ? "请先登录" : "已经收藏过了"));
			}
			return Backend.Reply.json(json("code", 0, "message", "收藏成功"));
		case "delfavorite":
			if (!signed("ffdel_" + fid, c.param("token")) || !set(favorites, guid).remove(fid)) {
				return Backend.result(1, "没有收藏该视频");
			}
			return Backend.result(0, "已取消收藏");
		case "getmessagecount":
			if (me == null) {
				return Backend.result(1, "用户不存在");
			}
			int replies = 0;
			for (JSONObject reply : comments) {
				String to = reply.optString("commentid");
				replies += to.matches("\\d+") && Integer.parseInt(to) <= comments.size()
						&& guid.equals(comments.get(Integer.parseInt(to) - 1).optString("guid")) ? 1 : 0;
			}
			return Backend.result(0, json("fanscount", fans(guid), "likecount", likes(guid), "discusscount", replies));
		case "updateuserweibo":
			if (me == null) {
				return Backend.result(1, "用户不存在");
			}
			for (AccountRoutes.User u : accounts.users) {
				if (u != me && weibo(u, c.param("select"), null, c.param("weibouid")) >= 0) {
					return Backend.result(1, "该账号已绑定其他用户");
				}
			}
			for (int i; (i = weibo(me, c.param("select"), c.param("product"), null)) >= 0;) {
				me.weibo.remove(i);
			}
			me.weibo.put(json("product", c.param("product"), "weibotype", c.param("select"), "weibotoken", c.param("token"),
					"weibouid", c.param("weibouid"), "openid", c.param("openid"), "nickname", c.param("nickname"),
					"expired", c.param("expired"), "extinfo", new JSONObject(c.param("extinfo"))));
			return Backend.result(0, "绑定成功");
		case "unbinduserweibo":
			int i = me == null ? -1 : weibo(me, c.param("select"), c.param("product"), null);
			if (i < 0) {
				return Backend.result(1, "未绑定该账号");
			}
			me.weibo.remove(i);
			return Backend.result(0, "解绑成功");
		default:
			return Backend.Reply.status(404);
		}
	}

	/** 0: a does not follow b, 1: a follows b, 2: each follows the other */
	private int status(String a, String b) {
		return !set(idols, a).contains(b) ? 0 : set(idols, b).contains(a) ? 2 : 1;
	}

	private int fans(String guid) {
		int n = 0;
		for (Set<String> followed : idols.values()) {
			n += followed.contains(guid) ? 1 : 0;
		}
		return n;
	}

	/** Likes on the videos of guid that the video lists hold (seeded and uploaded). */
	private int likes(String guid) {
		int n = 0;
		for (JSONObject video : backend.videoLists.videosWhere("guid", guid)) {
			Set<String> liked = backend.videoShare.likes.get(video.optString("fid"));
			n += liked != null ? liked.size() : 0;
		}
		return n;
	}

	/** The index of u's third-party account of this type (and product / account id when given), or -1. */
	private static int weibo(AccountRoutes.User u, String type, String product, String uid) {
		for (int i = 0; i < u.weibo.length(); i++) {
			JSONObject w = u.weibo.optJSONObject(i);
			if (w.optString("weibotype").equals(type) && (product == null || w.optString("product").equals(product))
					&& (uid == null || w.optString("weibouid").equals(uid))) {
				return i;
			}
		}
		return -1;
	}

	/** The app's signature: md5(md5(text)) in lower case. */
	private static boolean signed(String text, String signature) {
		return AccountRoutes.md5(AccountRoutes.md5(text).toLowerCase()).equalsIgnoreCase(signature);
	}

	private static Set<String> set(Map<String, Set<String>> map, String key) {
		if (!map.containsKey(key)) {
			map.put(key, new HashSet<String>());
		}
		return map.get(key);
	}

	private static JSONObject json(Object... pairs) throws Exception {
		JSONObject json = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			json.put((String) pairs[i], pairs[i + 1]);
		}
		return json;
	}
}

package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in routes for api.upload.example's video upload. addinfo checks the token the app
 * computes, holds the video (it joins VideoListRoutes' lists) and names the pictures URL; the cover picture,
 * the upload statuses of a video ("0" info held, "1" cover received), the upload platform switch
 * (seed "uploadswitch": serv|oss, default serv) and the Weibo posts.
 */
public final class UploadRoutes {
	private static final String HOST = "api.upload.example";
	private static final String PICS = "/openapi/upfile/uploadpics";

	private final Backend backend;
	/** serv or oss */
	public volatile String platform;
	/** fid → the video's addinfo parameters */
	public final Map<String, Map<String, String>> videos = new ConcurrentHashMap<String, Map<String, String>>();
	/** fid → its cover picture */
	public final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();
	/** fid → its statuses, oldest first */
	public final Map<String, List<String>> statuses = new ConcurrentHashMap<String, List<String>>();
	/** Weibo posts: their parameters */
	public final List<Map<String, String>> weiboPosts = new CopyOnWriteArrayList<Map<String, String>>();

	public UploadRoutes(Backend backend) {
		this.backend = backend;
		platform = backend.seed.optString("uploadswitch", "serv");
		backend.on(HOST, "/openapi/upfile/addinfo", new Backend.Route() {
			public Backend.Reply handle(Backend.Call call) throws Exception {
				return addInfo(call);
			}
		});
		backend.on(HOST, PICS, new Backend.Route() {
			public Backend.Reply handle(Backend.Call call) {
				String fid = call.param("fileid");
				byte[] picture = call.files.get("upfile");
				if (fid == null || !videos.containsKey(fid) || picture == null) {
					return Backend.result(1, "参数错误");
				}
				pictures.put(fid, picture);
				statuses.get(fid).add("1");
				return Backend.result(0, fid);
			}
		});
		backend.on(HOST, "/openapi/oauth2/uploadswitch", new Backend.Route() {
			public Backend.Reply handle(Backend.Call call) {
				return Backend.result(0, platform);
			}
		});
		backend.on(HOST, "/openapi/upfile/getlocalstatus", new Backend.Route() {
			public Backend.Reply handle(Backend.Call call) throws Exception {
				List<String> list = statuses.get(String.valueOf(call.param("fileid")));
				if (list == null) {
					return Backend.result(1, "视频不存在");
				}
				JSONArray data = new JSONArray();
				for (String status : list) {
					data.put(new JSONObject().put("status", status));
				}
				return Backend.result(0, data);
			}
		});
		backend.on(HOST, "/openapi/upfile/uploadweibodata", new Backend.Route() {
			public Backend.Reply handle(Backend.Call call) {
				if (!videos.containsKey(String.valueOf(call.param("fid")))) {
					return Backend.result(1, "视频不存在");
				}
				weiboPosts.add(call.params);
				return Backend.result(0, "发送成功");
			}
		});
	}

	/** Holds the video when the token is md5(md5(addinfo_pingtai_vid_os_product_salt)), lower case each time. */
	public Backend.Reply addInfo(Backend.Call call) throws Exception {
		String input = "addinfo_" + call.param("pingtai") + "_" + call.param("vid") + "_" + call.param("os") + "_"
				+ call.param("product") + "_YOUR_TOKEN_SALT";
		if (!md5(md5(input)).equals(call.param("token"))) {
			return Backend.result(1, "token错误");
		}
		String fid;
		synchronized (videos) {
			fid = "f" + (videos.size() + 1);
			videos.put(fid, call.params);
		}
		statuses.put(fid, new CopyOnWriteArrayList<String>(new String[] {"0"}));
		backend.videoLists.addVideo(fid, call.param("guid"), call.param("title"), 0, true);
		JSONObject json = new JSONObject().put("code", 0).put("upload_pics_url", "http://" + HOST + PICS)
				.put("data", new JSONObject().put("fid", fid));
		return Backend.Reply.json(json);
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}

package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in routes for api.videoshare.example's play URL and like endpoints over the videos
 * the backend holds (seed "videos": [{"fid": ..., "playurl": ...}], or {@link #playUrls} from
 * tests), and a plain multipart upload endpoint (api.upload.example /upload) that keeps each upload.
 */
public final class VideoShareRoutes {
	/** fileid → play URL */
	public final Map<String, String> playUrls = new ConcurrentHashMap<String, String>();
	/** fid → guids that liked it */
	public final Map<String, Set<String>> likes = new ConcurrentHashMap<String, Set<String>>();
	/** every upload received (its files and fields), in order */
	public final List<Backend.Call> uploads = new CopyOnWriteArrayList<Backend.Call>();

	public VideoShareRoutes(Backend backend) {
		JSONArray videos = backend.seed.optJSONArray("videos");
		for (int i = 0; videos != null && i < videos.length(); i++) {
			JSONObject video = videos.optJSONObject(i);
			playUrls.put(video.optString("fid"), video.optString("playurl"));
		}
		backend.on("api.videoshare.example", "/app/openapi/upfile/getplayurl", new Backend.Route() {
			@Override
			public Backend.Reply handle(Backend.Call call) {
				String url = playUrls.get(String.valueOf(call.param("fileid")));
				return url == null ? Backend.result(1, "视频不存在") : Backend.result(0, url);
			}
		});
		backend.on("api.videoshare.example", "/app/openapi/upfile/likevideo", new Backend.Route() {
			@Override
			public Backend.Reply handle(Backend.Call call) {
				String fid = call.param("fid");
				if (fid == null || fid.isEmpty()) {
					return Backend.result(1, "参数错误");
				}
				likes.putIfAbsent(fid, ConcurrentHashMap.<String>newKeySet());
				boolean first = likes.get(fid).add(String.valueOf(call.param("guid")));
				return Backend.result(0, first ? "点赞成功" : "您已经赞过了");
			}
		});
		backend.on("api.upload.example", "/upload", new Backend.Route() {
			@Override
			public Backend.Reply handle(Backend.Call call) {
				uploads.add(call);
				return Backend.result(0, new JSONArray(call.files.keySet()));
			}
		});
	}
}

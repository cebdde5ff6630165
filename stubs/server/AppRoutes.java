package server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in routes: APK files on apps.example by path (the recommended app of each product
 * at /openapi/plain/appdown/o/1/p/1, 2, 3 and advertised APKs at any other path), a "RANGE: bytes=N-"
 * request getting the rest of the file (206); and update.example's version answer (Version, DownloadURL).
 * Seed: "apks": {path: content}, "version": {"Version": ..., "DownloadURL": ...}; or the fields from tests.
 */
public final class AppRoutes {
	/** path on apps.example → file bytes */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** the latest version and its download URL (none: not known) */
	public volatile String version;
	public volatile String downloadUrl;

	public AppRoutes(Backend backend) {
		JSONObject apks = backend.seed.optJSONObject("apks");
		for (Iterator<String> it = apks != null ? apks.keys() : null; it != null && it.hasNext(); ) {
			String path = it.next();
			files.put(path, apks.optString(path).getBytes(StandardCharsets.UTF_8));
		}
		JSONObject seedVersion = backend.seed.optJSONObject("version");
		if (seedVersion != null) {
			version = seedVersion.optString("Version", null);
			downloadUrl = seedVersion.optString("DownloadURL", null);
		}
		backend.onHost("apps.example", new Backend.Route() {
			@Override
			public Backend.Reply handle(Backend.Call call) {
				byte[] file = files.get(call.path);
				if (file == null) {
					return Backend.Reply.status(404);
				}
				String range = call.header("Range");
				int from = range == null ? 0 : Integer.parseInt(range.replaceFirst("bytes=(\\d+)-.*", "$1"));
				if (range != null && from >= file.length) {
					return Backend.Reply.status(416);
				}
				Backend.Reply reply = new Backend.Reply(range == null ? 200 : 206,
						"application/vnd.android.package-archive", Arrays.copyOfRange(file, from, file.length));
				if (range != null) {
					reply.headers.put("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
				}
				return reply;
			}
		});
		backend.on("update.example", "/kx-interface/kx-androidversion.html", new Backend.Route() {
			@Override
			public Backend.Reply handle(Backend.Call call) throws Exception {
				return Backend.Reply.json(new JSONObject().put("Version", version).put("DownloadURL", downloadUrl));
			}
		});
	}
}

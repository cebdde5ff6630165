package server;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in part: image files (thumbnails) on the app's servers. Tests put the bytes a path
 * serves; each request is counted.
 */
public final class ImageRoutes implements Backend.Route {
	private final Backend backend;
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, Integer> served = new HashMap<String, Integer>();

	public ImageRoutes(Backend backend) {
		this.backend = backend;
	}

	/** Serves bytes at path (on any host). */
	public synchronized void put(String path, byte[] bytes) {
		images.put(path, bytes);
		backend.on(path, this);
	}

	/** How often path was asked for. */
	public synchronized int served(String path) {
		Integer n = served.get(path);
		return n == null ? 0 : n;
	}

	@Override
	public synchronized Backend.Reply handle(Backend.Call call) {
		served.put(call.path, served(call.path) + 1);
		byte[] bytes = images.get(call.path);
		return bytes == null ? Backend.Reply.status(404) : new Backend.Reply(200, "image/png", bytes);
	}
}

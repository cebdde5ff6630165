package server;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in part: an object store at 127.0.0.1 (the host the object-storage tasks' connector is
 * pointed at). PUT stores the body and its Content-Type under the path, GET and HEAD return it,
 * DELETE removes it; a missing object answers 404.
 */
public final class ObjectStoreRoutes implements Backend.Route {
	private final Map<String, byte[]> objects = new HashMap<String, byte[]>();
	private final Map<String, String> types = new HashMap<String, String>();

	public ObjectStoreRoutes(Backend backend) {
		backend.onHost("127.0.0.1", this);
	}

	@Override
	public synchronized Backend.Reply handle(Backend.Call call) {
		if ("PUT".equals(call.method)) {
			String type = call.header("Content-Type");
			objects.put(call.path, call.body);
			types.put(call.path, type == null || type.isEmpty() ? "application/octet-stream" : type);
			return Backend.Reply.status(200);
		}
		byte[] body = objects.get(call.path);
		if (body == null) {
			return Backend.Reply.status(404);
		}
		if ("DELETE".equals(call.method)) {
			objects.remove(call.path);
			return Backend.Reply.status(204);
		}
		return new Backend.Reply(200, types.get(call.path), body);
	}
}

package server;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Push endpoints of the backend stand-in: device token uploads. */
public class PushRoutes {
	/** Each upload's parameters (devicetoken, product, os), in order. */
	public final List<Map<String, String>> uploads = new CopyOnWriteArrayList<Map<String, String>>();

	public PushRoutes(Backend backend) {
		backend.on("api.videoshare.example", "/app/openapi/verify/uploaddevicetoken", new Backend.Route() {
			@Override
			public Backend.Reply handle(Backend.Call call) {
				uploads.add(call.params);
				return Backend.result(0, "");
			}
		});
	}
}

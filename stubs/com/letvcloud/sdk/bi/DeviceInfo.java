package com.letvcloud.sdk.bi;

import java.util.UUID;

/** Stand-in for the player SDK's device info (the SDK can't be had): a uuid made once a run. */
public class DeviceInfo {
	public static String uuid = UUID.randomUUID().toString();
}

package com.letvcloud.sdk.play.utils;

import android.content.Context;

import java.security.MessageDigest;

/** Stand-in for the player SDK's request key (the SDK can't be had): an MD5 of the package and the time. */
public class KeyGenerator {

	public static String getKey(Context context) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest((context.getPackageName() + System.currentTimeMillis()).getBytes("UTF-8"));
			StringBuilder key = new StringBuilder();
			for (byte b : digest) {
				key.append(String.format("%02x", b));
			}
			return key.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Fetches the server's latest version and download URL as JSON and compares version strings.
 * checkVersion makes a blocking HTTP request, so it must run off the main thread, and it returns a
 * map combining the server values with the installed version name. isVersionNewer compares dotted
 * version strings field by field.
 */
package com.landerix.kx.update;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.rd.util.LogUtil;
import com.landerix.kx.utils.VersionUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public final class VersionChecker {
	/**
	 * Kept across calls, so a failed request reports whatever an earlier successful call stored,
	 * or null.
	 */
	private String serverVersion;
	private String downloadUrl;
	private Context context = null;

	public VersionChecker(Context context) {
		this.context = context;
	}

	/**
	 * Keys: requestState ("ok" or "error"), localVersion, serverVersion, downUrl.
	 */
	public final Map<String, String> checkVersion() {
		
		Map<String, String> versionMap = new HashMap<String, String>();
		String jsonResponse = "";
		
		OkHttpClient httpClient = new OkHttpClient();
		Request.Builder request = new Request.Builder();

		try {
			Response response = httpClient
					.newCall(
							request.url("http://update.example/kx-interface/kx-androidversion.html")
									.build()).execute();
			// A non-success response leaves the body empty, so requestState is never set in that
			// case.
			if (response.isSuccessful()) {
				jsonResponse = response.body().string();
			}
			response.close();
			
			LogUtil.log("VersionManager", jsonResponse);
			if(!TextUtils.isEmpty(jsonResponse)){
				JSONObject versionObj = new JSONObject(jsonResponse);
				serverVersion = versionObj.getString("Version");
				downloadUrl = versionObj.getString("DownloadURL");
				
				versionMap.put("requestState", "ok");
			}
		} catch (Exception e) {
			// Any network or JSON error, including a missing Version or DownloadURL key, marks the
			// request as an error.
			Log.e("VersionManager", "getGeoLocation exception!");
			
			versionMap.put("requestState", "error");
		}

		String curVerString = VersionUtil.getVersionName(context);
		LogUtil.log("VersionManager", "m_sReVerName:" + serverVersion
				+ " m_sDownUrl:" + downloadUrl + " curVerString:"
				+ curVerString);

		versionMap.put("localVersion", curVerString);
		versionMap.put("serverVersion", serverVersion);
		versionMap.put("downUrl", downloadUrl);
		
		return versionMap;
	}

	/**
	 * currentVersion must not be null, since equals is called on it before the emptiness check;
	 * equal versions return false.
	 */
	public static boolean isVersionNewer(String currentVersion, String targetVersion) {
		// 传入当前版本和目标版本号，判断是否版本更新
		boolean isNewer = false;
		if (currentVersion.equals(targetVersion) || TextUtils.isEmpty(currentVersion)) {
			return isNewer;
		}
		String[] targetParts = targetVersion.split("\\.");
		String[] currentParts = currentVersion.split("\\.");
		try {
			// Returns true only when none of three checks holds: target major greater; majors
			// equal and target minor greater; majors and minors equal and target patch at least
			// current. E.g. current 1.2.3, target 1.3.0 returns false; current 2.0.0, target 1.5.0
			// returns true.
			if (currentParts.length != 0
					&& !((currentParts.length > 0)
							&& (Integer.valueOf(targetParts[0]) > Integer
									.valueOf(currentParts[0])))
					&& !((currentParts.length > 1)
							&& (Integer.parseInt(targetParts[0]) == Integer
									.parseInt(currentParts[0]))
							&& (Integer.valueOf(targetParts[1]) > Integer
									.valueOf(currentParts[1])))
					&& !((currentParts.length > 2)
							&& (Integer.parseInt(targetParts[0]) == Integer
									.parseInt(currentParts[0]))
							&& (Integer.parseInt(targetParts[1]) == Integer
									.parseInt(currentParts[1]))
							&& (Integer.valueOf(targetParts[2]) >= Integer
									.valueOf(currentParts[2])))) {
				isNewer = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isNewer;
	}

}

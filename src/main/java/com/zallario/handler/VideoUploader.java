/*
 * Talks to an upload service: it posts share text for a video, registers a video's details and
 * then sends its cover picture, and asks asynchronously which upload platform to use and what
 * state a file is in. submitVideoInfo runs synchronously. On a success code it hands the returned
 * picture address and file id to uploadPictures, which copies the chosen images to file-id names,
 * uploads only the first and deletes the copies. The two fetch methods wrap the caller's callback
 * in a JSON handler that turns a non-zero code or bad JSON into onFailure.
 */
package com.zallario.handler;

import android.content.Context;
import android.text.TextUtils;

import com.rd.http.RequestCallback;
import com.rd.util.HashUtil;
import com.rd.http.NameValuePair;
import com.rd.util.LogUtil;
import com.rd.user.UserSession;
import com.rd.user.UserUtils;
import com.rd.model.VideoPlatform;
import com.rd.net.FormUploader;
import com.rd.net.ApiClient;
import com.rd.net.JsonResponse;
import com.rd.net.JsonResponseCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoUploader {

	private static String uploadInfoKey = "uploadvideoInfo";

	/**
	 * 发送微博接口
	 * 
	 * @param videoPlatform
	 * @param videoId
	 * @param weiboText
	 * @param sinaToken
	 *            sina用户授权token
	 */
	public static String uploadWeibo(VideoPlatform videoPlatform, String videoId, String weiboText, String sinaToken) {
		// The SIMI platform gets null back without any request. Other platforms send the file id,
		// the text and the sina token, with the three qq fields sent empty.
		if (videoPlatform == VideoPlatform.SIMI) {
			return null;
		} else {
			return ApiClient.requestSigned("http://api.upload.example/openapi/upfile/uploadweibodata",
					new NameValuePair("fid", videoId), new NameValuePair("weiboText", weiboText),
					new NameValuePair("sina_accessToken", sinaToken), new NameValuePair("qq_accessToken", ""),
					new NameValuePair("qq_appKey", ""), new NameValuePair("qq_openid", ""));
		}
	}

	/**
	 * Returns the raw response text, which is empty or null when both tries fail. location,
	 * picUrls and filePath are not sent in this request. They feed the picture and location steps,
	 * which run only when the response code is 0. Entries of picUrls are overwritten in place with
	 * their copied paths.
	 */
	public static String submitVideoInfo(final Context context, final int product_id, final VideoPlatform videoPlatform,
			final String vid, String location, final String title, String videoTime, String[] picUrls, String filePath) {
		NameValuePair pingtai_nvp = new NameValuePair("pingtai", videoPlatform.toString());
		NameValuePair vid_nvp = new NameValuePair("vid", vid);
		// os is fixed at 1, and the same 1 goes into the token input, so the two must change
		// together.
		NameValuePair os_nvp = new NameValuePair("os", Integer.toString(1));
		NameValuePair product_nvp = new NameValuePair("product", Integer.toString(product_id));
		UserSession.getInstance();
		NameValuePair guid_nvp = new NameValuePair("guid", UserSession.getGuid());
		NameValuePair title_nvp = new NameValuePair("title", title);
		NameValuePair description_nvp = new NameValuePair("description", "");
		NameValuePair vtime_nvp = new NameValuePair("vtime", videoTime);
		NameValuePair token_nvp;
		// The token input joins the action name, platform, vid, os, product id and a constant
		// suffix with underscores, for example addinfo_P_V_1_7_ followed by the suffix for product
		// 7. The field order changes the hash.
		String token_input = "addinfo" + "_" + videoPlatform.toString() + "_" + vid + "_" + Integer.toString(1) + "_"
				+ Integer.toString(product_id) + "_" + "YOUR_TOKEN_SALT";
		// 两次哈希，每次结果转为小写
		String token = HashUtil.hash(token_input);
		token = token.toLowerCase();
		token = HashUtil.hash(token);
		token = token.toLowerCase();
		token_nvp = new NameValuePair("token", token);

		NameValuePair[] params = { pingtai_nvp, vid_nvp, os_nvp, product_nvp, guid_nvp, title_nvp, description_nvp,
				vtime_nvp, token_nvp };

		String reqUrl = "http://api.upload.example/openapi/upfile/addinfo";

		// Retries once on an empty response. If the second try is empty too, that value is
		// returned without parsing.
		String responseStr = ApiClient.getSigned(reqUrl, params);
		if (TextUtils.isEmpty(responseStr)) {
			responseStr = ApiClient.getSigned(reqUrl, params);
		}
		if (TextUtils.isEmpty(responseStr)) {
			return responseStr;
		}
		try {
			final JsonResponse jsobj = new JsonResponse(responseStr);
			// A missing code, upload_pics_url or data.fid throws JSONException. The exception is
			// printed and the raw response is still returned, without the picture or location
			// upload.
			int code = jsobj.getInt("code");
			if (code == 0) {// 成功
				String url = jsobj.getString("upload_pics_url");
				String fid = jsobj.getJSONObject("data").getString("fid");
				uploadPictures(url, fid, picUrls, filePath);

				UserUtils.uploadLocation(context, location);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return responseStr;
	}

	/**
	 * First, each non-empty path in picUrls is copied to <fileid>-sl<n>.jpg in the same folder,
	 * with n starting at 1, and the new path is written back into the array. For example, file id
	 * F and /a/p.jpg at index 0 become /a/F-sl1.jpg.
	 */
	private static void uploadPictures(final String url, String fileid, String[] picUrls, String filePath) {

		File videoStartImgFile = null;
		boolean hasVideoStartImg = false;
		if (!TextUtils.isEmpty(filePath)) {
			videoStartImgFile = new File(filePath);
			// A start image counts only when its file exists and is not empty.
			if (videoStartImgFile.exists() && videoStartImgFile.length() != 0) {
				hasVideoStartImg = true;
			}
		}

		if (picUrls != null) {
			for (int i = 0; i < picUrls.length; i++) {
				String srcPath = picUrls[i];
				if (!TextUtils.isEmpty(srcPath)) {
					File origin = new File(srcPath);
					String newtPath = origin.getParent() + File.separator + fileid + "-sl" + (i + 1) + ".jpg";
					copyFile(srcPath, newtPath);
					picUrls[i] = newtPath;
				}
			}
		}

		if (picUrls != null && picUrls.length > 0) {
			File upFile = null;
			for (int i = 0; i < picUrls.length; i++) {
				String srcPath = picUrls[i];
				if (TextUtils.isEmpty(srcPath)) {
					continue;
				}
				upFile = new File(srcPath);
				// The start image is moved onto the first copy's path, replacing it, so index 0
				// uploads that image. If picUrls[0] is empty, index 0 is skipped and the start
				// image is neither moved nor uploaded.
				if (hasVideoStartImg && i == 0) {
					// 如果视频开始图存在， 则直接用视频开始图覆盖第一张图
					if (upFile.exists()) {
						upFile.delete();
					}
					videoStartImgFile.renameTo(upFile);
				}
				if (i == 0) {
					// 只上传第一张图片
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new NameValuePair("upfile", upFile.getAbsolutePath().trim()));
					FormUploader.uploadWithParams(url, params, new NameValuePair("fileid", fileid));
				}

				// Each copy is deleted after its turn, whether it was uploaded or not. The source
				// files at the original paths stay.
				if (upFile.exists()) {
					upFile.delete();
				}
			}
		}
	}

	/**
	 * A missing source is skipped without notice. Any I/O failure is logged and swallowed, so the
	 * caller cannot tell whether the copy exists. try-with-resources closes both streams.
	 */
	private static void copyFile(String oldPath, String newPath) {
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
						FileOutputStream fs = new FileOutputStream(newPath)) {
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.log("VideoUploader", "copyFile->" + e.getMessage());
			e.printStackTrace();

		}

	}

	/**
	 * Returns false without a request when callback is null. Otherwise it returns true as soon as
	 * the request is handed off, before any result arrives.
	 */
	public static boolean fetchUploadPlatform(final RequestCallback callback) {
		if (callback == null) {
			return false;
		}
		JsonResponseCallback handler = new JsonResponseCallback() {
			@Override
			public void onSuccess(JSONObject response) {

				try {
					int errorCode = response.optInt("code");
					if (0 == errorCode) {
						String platformName = response.getString("data");
						// The server names serv and oss are mapped to rd and alioss. Any other
						// name is passed through unchanged.
						if (platformName.equals("serv")) {
							platformName = "rd";
						} else if (platformName.equals("oss")) {
							platformName = "alioss";
						}
						LogUtil.log("VideoUploader", "UploadInfoHandler-》setForceVideoPlatform平台：" + platformName);
						callback.onSuccess(platformName);
					} else {
						// Errors are routed through this handler's own onFailure, so the
						// superclass runs, the log line is written and the caller's callback is
						// told.
						onFailure(new Exception("code " + errorCode), response.toString());
					}

				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(e, e.getMessage());
				}

			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				LogUtil.log("VideoUploader", "UploadInfoHandler-》setForceVideoPlatformon -》Failure：" + errorResponse);
				callback.onFailure(e, errorResponse);
			}
		};
		ApiClient.getSignedAsync("http://api.upload.example/openapi/oauth2/uploadswitch", handler, new NameValuePair(
				"null", ""));
		return true;
	}

	/**
	 * Same pattern as fetchUploadPlatform: false only for a null callback, true once the request
	 * is handed off.
	 */
	public static boolean fetchUploadStatus(String fid, final RequestCallback callback) {
		if (callback == null) {
			return false;
		}
		JsonResponseCallback handler = new JsonResponseCallback() {
			@Override
			public void onSuccess(final JSONObject response) {

				try {
					final JsonResponse jsobj = new JsonResponse(response.toString());
					int code = jsobj.getInt("code");

					if (code == 0) {
						JSONArray array = jsobj.getJSONArray("data");

						// 取最后一项的状态
						String status = null;
						// Each pass overwrites status. An empty data array leaves it null, and
						// that null is passed to onSuccess.
						for (int i = 0; i < array.length(); i++) {
							JSONObject tmp = array.getJSONObject(i);
							status = tmp.getString("status");
						}

						callback.onSuccess(status);
					} else {
						onFailure(new Exception("code " + code), response.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(e, e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				callback.onFailure(e, errorResponse);
			}
		};
		ApiClient.getSignedAsync("http://api.upload.example/openapi/upfile/getlocalstatus", handler,
				new NameValuePair("fileid", fid));
		return true;
	}
}

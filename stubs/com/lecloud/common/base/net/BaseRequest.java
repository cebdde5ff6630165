package com.lecloud.common.base.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for the player SDK's network request (the SDK can't be had). Run by a VolleyExecutor:
 * a GET (method 0) or a form POST (method 1) over HttpURLConnection; the body goes to the data
 * parser and its result, or the failure, to the callback, on the executor's thread.
 */
public class BaseRequest implements Runnable {

	/** Turns a response body into the result handed to the callback. */
	public interface DataParser {
		Object parse(String body) throws Exception;
	}

	public interface Callback {
		void onSuccess(Object result);

		void onError(String message);
	}

	private int method;
	private DataParser parser;
	private Callback callback;
	private int connectTimeout;
	private int readTimeout;
	private String url;
	private Map<String, String> parameters;

	@Override
	public void run() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			if (method == 1) {
				StringBuilder form = new StringBuilder();
				if (parameters != null) {
					for (Map.Entry<String, String> e : parameters.entrySet()) {
						form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
								.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
				}
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.toString().getBytes("UTF-8"));
				out.close();
			}
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			Object result = parser.parse(body.toString("UTF-8"));
			if (callback != null) {
				callback.onSuccess(result);
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.onError(String.valueOf(e));
			}
		}
	}

	public static class Builder {
		private final BaseRequest request = new BaseRequest();

		public Builder setMethod(int method) {
			request.method = method;
			return this;
		}

		public Builder setDataParser(DataParser parser) {
			request.parser = parser;
			return this;
		}

		public Builder setCallback(Callback callback) {
			request.callback = callback;
			return this;
		}

		public Builder setConnectTimeout(int timeout) {
			request.connectTimeout = timeout;
			return this;
		}

		public Builder setReadTimeout(int timeout) {
			request.readTimeout = timeout;
			return this;
		}

		public Builder setUrl(String url) {
			request.url = url;
			return this;
		}

		public Builder setParameters(Map<String, String> parameters) {
			request.parameters = parameters;
			return this;
		}

		public BaseRequest build() {
			return request;
		}
	}
}

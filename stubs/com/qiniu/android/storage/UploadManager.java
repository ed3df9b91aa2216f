/*
 * Stand-in for the Qiniu Android SDK (picture upload, not served): posts the file to the stand-in
 * server (the setting camel.server), which keeps it under its key and serves it back under
 * /pic/<key>.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class UploadManager {

	/**
	 * Uploads the file at filePath under key on a background thread, then calls complete on the
	 * main thread with {"key":key}, or with a null response when the upload failed. The token and
	 * options are not used: the stand-in server takes every upload.
	 */
	public void put(final String filePath, final String key, String token, final UpCompletionHandler completionHandler, Object options) {
		new Thread(new Runnable() {
			public void run() {
				int status = -1;
				String error = null;
				JSONObject response = null;
				try {
					byte[] data = Files.readAllBytes(Paths.get(filePath));
					String base = System.getProperty("camel.server", "http://127.0.0.1:8080");
					// One raw POST of the bytes, where the SDK sends a multipart form carrying the
					// token, or resumable blocks for large files.
					HttpURLConnection connection = (HttpURLConnection) new URL(base + "/upload?key=" + URLEncoder.encode(key, "UTF-8")).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/octet-stream");
					try (OutputStream out = connection.getOutputStream()) {
						out.write(data);
					}
					status = connection.getResponseCode();
					String body;
					try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
						body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
					}
					// The server answers {"state":1,...} when it has kept the file.
					if (status == 200 && new JSONObject(body).optInt("state") == 1) {
						// Only key is set, while Qiniu's default answer also holds the stored
						// file's hash.
						response = new JSONObject();
						response.put("key", key);
					} else {
						error = body;
					}
				} catch (Exception e) {
					error = String.valueOf(e);
				}
				final ResponseInfo info = new ResponseInfo(status, error);
				final JSONObject answer = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						completionHandler.complete(key, info, answer);
					}
				});
			}
		}).start();
	}
}

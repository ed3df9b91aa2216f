/*
 * Part of the stand-in server (see StubServer): stands in for the Qiniu picture storage. The
 * qiniu stand-in (UploadManager) posts a file's bytes to /upload?key=KEY; the picture is then
 * served under /pic/KEY, the picture domain that login hands out being url() + "/pic".
 */
package com.pelmevio.camel.server;

import com.alibaba.fastjson.JSONObject;

import java.net.URLConnection;

public class UploadRoutes {

	static void register(final StubServer s) {
		// No upload token is checked here, unlike Qiniu, which rejects an upload without a valid
		// one.
		s.route("/upload", request -> {
			String key = request.get("key");
			if (key.isEmpty()) {
				throw new StubServer.Failure(-1);
			}
			s.store.pictures.put(key, request.body);
			JSONObject result = new JSONObject(true);
			result.put("key", key);
			return result;
		});
		s.routePrefix("/pic/", request -> {
			String key = request.path.substring("/pic/".length());
			byte[] picture = s.store.pictures.get(key);
			if (picture == null) {
				throw new StubServer.Failure(-404);
			}
			String type = URLConnection.guessContentTypeFromName(key);
			return new StubServer.Raw(type != null && type.startsWith("image/") ? type : "image/png", picture);
		});
	}
}

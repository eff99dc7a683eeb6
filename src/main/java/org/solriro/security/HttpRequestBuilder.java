/*
 * Returns a new header map copied from the given headers, plus uuid, timestamp and sign. The
 * caller's map is left untouched, and these keys replace same-named headers.
 */
package org.solriro.security;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.solriro.bean.Session;

/**
 * 生成请求头：在页面给出的头信息上加上会话的uuid、时间戳和MD5签名。
 * 签名内容为 path、按名称排序的参数（?name=value，以&连接）和时间戳，密钥为会话的token。
 */
public final class HttpRequestBuilder {

	public final static HashMap<String, String> build(Session session, String path, HashMap<String, String> headers, HashMap<String, String> params) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (headers != null) {
			result.putAll(headers);
		}
		// With no session the key is empty and no uuid header is added. A null token also signs
		// with an empty key.
		String key = "";
		if (session != null) {
			result.put("uuid", session.getUuid());
			key = session.getToken() == null ? "" : session.getToken();
		}
		// One clock read serves both the signed text and the timestamp header, so the two always
		// match.
		String timestamp = String.valueOf(System.currentTimeMillis());
		StringBuilder content = new StringBuilder(path == null ? "" : path);
		if (params != null) {
			String separator = "?";
			// TreeMap orders parameters by name, so HashMap order does not change the signature.
			// Path /a with b=2, a=1 and time 1000 signs "/a?a=1&b=21000". A null name throws when
			// the TreeMap is built.
			for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
				content.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
				separator = "&";
			}
		}
		content.append(timestamp);
		result.put("timestamp", timestamp);
		result.put("sign", Md5Util.sign(content.toString(), key, "UTF-8"));
		return result;
	}

}

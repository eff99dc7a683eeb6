/*
 * Ordered string map that parses and prints the comma-separated key=value text used for MSC
 * parameters.
 */
package com.iflytek.param;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 参数表，文本形式为 key=value,key=value
 */
public class ParamMap {

	/**
	 * LinkedHashMap keeps first-insertion order, so `toString` prints keys in the order they first
	 * arrived, and re-adding a key changes only its value.
	 */
	private final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	public final void put(String key, String value) {
		values.put(key, value);
	}

	public final String get(String key) {
		return values.get(key);
	}

	/**
	 * 加入文本形式的参数，没有'='的项忽略
	 */
	public final void add(String params, ParamMode mode) {
		// The text is split on every comma, so values cannot hold commas. Key and value are
		// trimmed, "x=y=z" splits at the first '=', and an item starting with '=' is dropped. For
		// example, "a= 1,b,=c" adds only a=1.
		if (params == null) {
			return;
		}
		for (String item : params.split(",")) {
			int eq = item.indexOf('=');
			if (eq > 0) {
				put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
			}
		}
	}

	@Override
	public final String toString() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (text.length() > 0) {
				text.append(',');
			}
			// A null value prints as "null", and an empty map gives an empty string.
			text.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return text.toString();
	}
}

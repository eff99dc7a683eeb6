/*
 * Adds typed reads over ParamMap that fall back to a default when a key is missing or unreadable.
 */
package com.iflytek.param;

/**
 * Session配置参数，可按类型读取
 */
public class Params extends ParamMap {

	public final int getInt(String key, int defaultValue) {
		try {
			// A missing key gives `parseInt(null)`, which also throws NumberFormatException, so it
			// too returns the default.
			return Integer.parseInt(get(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public final boolean getBoolean(String key, boolean defaultValue) {
		String value = get(key);
		if (value == null) {
			return defaultValue;
		}
		// Only "true" in any case or "1" is true. Any other value that is present, such as "yes",
		// gives false, not the default.
		return value.equalsIgnoreCase("true") || value.equals("1");
	}
}

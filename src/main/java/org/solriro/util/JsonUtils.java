/*
 * Converts between string maps, org.json objects and Jackson-mapped Java objects. The map helpers
 * convert one level only, and a null input gives an empty result rather than null. fromJson and
 * toJson share one static ObjectMapper.
 */
package org.solriro.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * <p>JsonUtils.java</p> 
 * <p>Description: org.codehaus.jackson 包中有序列化和反序列化的方法
 */
public final class JsonUtils {

    private static ObjectMapper mapper = new ObjectMapper();

    public static JSONObject toJsonObject(Map<String, String> values) {
        JSONObject jsonObject = new JSONObject();
		if (values != null) {
			for (Map.Entry<String, String> entry : values.entrySet()) {
                try {
                    // Concatenating with an empty string turns every key and value into a string,
                    // with null becoming the text null. putOpt therefore never sees null, and
                    // every entry is stored.
                    jsonObject.putOpt("" + entry.getKey(), "" + entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonObject;
    }

	public static HashMap<String, String> toStringMap(JSONObject values) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (values != null) {
			for (Iterator<String> iter = values.keys(); iter.hasNext();) {
				try {
					String key = iter.next();
					// toString flattens nested values: an inner object or array becomes its JSON
					// text, and a JSON null becomes the text null.
					String value = values.get(key).toString();
					map.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}

    public static HashMap<String, Object> toObjectMap(JSONObject values) {
        HashMap<String, Object> map = new HashMap<String, Object>();
		if (values != null) {
			for (Iterator<String> iter = values.keys(); iter.hasNext();) {
                try {
                    String key = iter.next();
                    // Values are kept exactly as org.json returns them. Callers may get nested
                    // JSONObject or JSONArray instances, numbers, booleans, strings or
                    // JSONObject.NULL.
                    Object value = values.get(key);
                    map.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }
	
	/**
	 * Throws IOException on malformed input or when the JSON cannot be mapped onto the class.
	 * IMMessage ignores unknown properties, so extra keys alone do not cause this.
	 */
	public static <T> T fromJson(String json, Class<T> clazz) throws IOException {
		return mapper.readValue(json, clazz);
	}

    public static String toJson(Object src) throws IOException {
        return mapper.writeValueAsString(src);
    }

}

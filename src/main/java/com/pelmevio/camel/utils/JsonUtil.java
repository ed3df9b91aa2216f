/*
 * Thin static wrappers over fastjson's JSON that parse a string into a given class and serialize
 * an object to a JSON string.
 */
package com.pelmevio.camel.utils;

import com.alibaba.fastjson.JSON;

public class JsonUtil extends JSON {
	public static <E> E getObject(String jsonString, Class<E> clazz) {
		return JSON.parseObject(jsonString, clazz);
	}

	public static String getJsonString(Object object) {
		return JSON.toJSONString(object);
	}
}

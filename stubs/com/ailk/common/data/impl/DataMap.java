/*
 * Stand-in for the outside library's DataMap (com.ailk.common), written from its callers: a map
 * whose text is its JSON.
 */
package com.ailk.common.data.impl;

import org.json.JSONObject;

import java.util.LinkedHashMap;

public class DataMap extends LinkedHashMap<String, Object> {

	@Override
	public String toString() {
		return new JSONObject(this).toString();
	}
}

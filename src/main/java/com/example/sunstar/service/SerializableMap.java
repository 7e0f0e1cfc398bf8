/*
 * Holds a map inside a Serializable object; the map is null until setMap, and serialization works
 * only if its values are serializable too.
 */
package com.example.sunstar.service;

import java.io.Serializable;
import java.util.Map;

/**
 * A map that can travel as one Intent extra, e.g. the "orderinfo" of PageOrderingViewActivity.
 */
public class SerializableMap implements Serializable {
	private Map<String, Object> map;

	public Map<String, Object> getMap() {
		return map;
	}

	public void setMap(Map<String, Object> map) {
		this.map = map;
	}
}

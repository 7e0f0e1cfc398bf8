/*
 * Turns a request code and a parameter map into one flat JSON object text.
 */
package com.example.sunstar.tool.copy;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the body of an AppServer request: one JSON object holding the request code and every
 * param, each value as String.valueOf(value).
 */
public class xml_packet {
    public static String main(String code, Map params) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("code", code);
        if (params != null) {
            // The raw Map allows any key type, and keys go in as text; a null value becomes
            // "null", and a param named "code" replaces the request code.
            for (Object key : params.keySet()) {
                json.put(String.valueOf(key), String.valueOf(params.get(key)));
            }
        }
        return json.toString();
    }
}

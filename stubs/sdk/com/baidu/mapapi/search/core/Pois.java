// Part of the Baidu map SDK stand-in (the search web service is not served): the places of
// stubs/data/poi.json that GeoCoder and PoiSearch answer from.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Pois {
    private static List<PoiInfo> all;

    /** The places whose name holds keyword within radius metres of centre, nearest first. */
    public static synchronized List<PoiInfo> near(final LatLng centre, String keyword, double radius) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (PoiInfo poi : all()) {
            if (poi.name.contains(keyword) && DistanceUtil.getDistance(centre, poi.location) <= radius) {
                found.add(poi);
            }
        }
        found.sort(Comparator.comparingDouble(poi -> DistanceUtil.getDistance(centre, poi.location)));
        return found;
    }

    private static List<PoiInfo> all() {
        if (all == null) {
            all = new ArrayList<PoiInfo>();
            try {
                JSONArray list = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/poi.json")),
                        StandardCharsets.UTF_8));
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    PoiInfo poi = new PoiInfo();
                    poi.name = item.getString("name");
                    poi.address = item.getString("address");
                    poi.location = new LatLng(item.getDouble("la"), item.getDouble("lo"));
                    all.add(poi);
                }
            } catch (Exception e) {
                throw new IllegalStateException("stubs/data/poi.json", e);
            }
        }
        return all;
    }
}

// Part of the AppServer stand-in (see AppServer): the devices' positions and track points.
package appserver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Track {
    /** Track points per page of a 34 reply. */
    static final int PAGE = 5;
    /** The track point each moving device reported last. */
    private static final Map<String, Integer> fixes = new HashMap<String, Integer>();

    /**
     * 36 and 55: the device's position and status ({} for an unknown imei). A moving device
     * (deviceSts "3") reports the next point of its track at each request, round and round.
     */
    static String position(JSONObject req) throws JSONException {
        String imei = req.optString("imei");
        JSONObject pos = AppServer.data.getJSONObject("positions").optJSONObject(imei);
        if (pos == null) {
            return AppServer.ret(new JSONObject());
        }
        JSONArray track = AppServer.data.getJSONObject("tracks").optJSONArray(imei);
        if (pos.getString("deviceSts").equals("3") && track != null) {
            int next = fixes.containsKey(imei) ? (fixes.get(imei) + 1) % track.length() : 0;
            fixes.put(imei, next);
            JSONObject fix = track.getJSONObject(next);
            for (String key : new String[] { "la", "lo", "speed", "stsTime" }) {
                pos.put(key, fix.get(key));
            }
        }
        return AppServer.ret(pos);
    }

    /** 34: the track points of imei from starttime to endtime, page pageno of PAGE points. */
    static String points(JSONObject req) throws JSONException {
        JSONArray track = AppServer.data.getJSONObject("tracks").optJSONArray(req.optString("imei"));
        JSONArray found = new JSONArray();
        for (int i = 0; track != null && i < track.length(); i++) {
            String time = track.getJSONObject(i).getString("stsTime");
            if (time.compareTo(req.optString("starttime")) >= 0 && time.compareTo(req.optString("endtime")) <= 0) {
                found.put(track.get(i));
            }
        }
        int pageno = Integer.parseInt(req.optString("pageno", "1"));
        JSONArray msg = new JSONArray();
        for (int i = (pageno - 1) * PAGE; i >= 0 && i < Math.min(pageno * PAGE, found.length()); i++) {
            msg.put(found.get(i));
        }
        return AppServer.ret(new JSONObject().put("pageno", pageno).put("size", found.length())
                .put("pagesize", (found.length() + PAGE - 1) / PAGE).put("msg", msg));
    }
}

// Part of the AppServer stand-in (see AppServer): the devices' voice messages (115), kept by imei
// under "voices", oldest first. The audio files are the host's part (a test registers them).
package appserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Media {
    /** 115: the device's voice messages sent from startTime to endTime (an empty bound is open). */
    static String list(JSONObject req) throws JSONException {
        JSONArray all = AppServer.data.getJSONObject("voices").optJSONArray(req.getString("imei"));
        String start = req.getString("startTime");
        String end = req.getString("endTime");
        JSONArray list = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            String time = all.getJSONObject(i).getString("sendTime");
            if (time.compareTo(start) >= 0 && (end.isEmpty() || time.compareTo(end) <= 0)) {
                list.put(all.get(i));
            }
        }
        return AppServer.ret(new JSONObject().put("msgList", list));
    }
}

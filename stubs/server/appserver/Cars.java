// Part of the AppServer stand-in (see AppServer): the login's user tree (110), a user's cars (501)
// and one car's position and status (54).
package appserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Cars {
    /** Cars on one page of 501. */
    static final int PAGE = 20;

    /** 110: the login's user and every user below it, each after its parent. */
    static String users(JSONObject req) throws JSONException {
        JSONArray users = AppServer.data.getJSONArray("users");
        JSONArray tree = new JSONArray();
        JSONObject me = AppServer.find("users", "loginNo", req.getString("loginNo"));
        if (me != null) {
            tree.put(me);
        }
        for (int i = 0; i < tree.length(); i++) {
            for (int j = 0; j < users.length(); j++) {
                if (users.getJSONObject(j).getInt("parentId") == tree.getJSONObject(i).getInt("userId")) {
                    tree.put(users.get(j));
                }
            }
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < tree.length(); i++) {
            JSONObject user = tree.getJSONObject(i);
            list.put(new JSONObject().put("username", user.getString("name")).put("loginNo", user.getString("loginNo"))
                    .put("userId", user.getInt("userId")).put("parentId", user.getInt("parentId")));
        }
        return AppServer.ret(new JSONObject().put("userList", list));
    }

    /**
     * 501: page pageNo of the user's cars that queryType asks for ("-1" all, "1" online, "0"
     * offline), each with its position; allCount and onlineCount count all the user's cars.
     */
    static String cars(JSONObject req) throws JSONException {
        JSONArray devices = AppServer.data.getJSONArray("devices");
        JSONArray found = new JSONArray();
        int all = 0, online = 0;
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (!device.getString("loginNo").equals(req.getString("loginNo"))) {
                continue;
            }
            all++;
            online += device.getString("online").equals("1") ? 1 : 0;
            if (req.getString("queryType").equals("-1") || req.getString("queryType").equals(device.getString("online"))) {
                JSONObject pos = AppServer.data.getJSONObject("positions").getJSONObject(device.getString("imei"));
                found.put(new JSONObject().put("devImei", device.getString("imei")).put("carNumber", device.getString("carNumber"))
                        .put("devSts", device.getString("online")).put("devName", device.getString("name"))
                        .put("devType", device.getString("devicetype")).put("sigTime", pos.getString("signalTime"))
                        .put("la", pos.getString("la")).put("lo", pos.getString("lo")).put("logoType", device.getString("logoType"))
                        .put("useSts", device.getString("useSts")).put("course", pos.getString("course"))
                        .put("locTime", pos.getString("stsTime")).put("speed", pos.getString("speed")));
            }
        }
        int pageNo = Integer.parseInt(req.getString("pageNo"));
        JSONArray list = new JSONArray();
        for (int i = (pageNo - 1) * PAGE; i < Math.min(pageNo * PAGE, found.length()); i++) {
            list.put(found.get(i));
        }
        return AppServer.ret(new JSONObject().put("imeiList", list).put("allCount", all).put("onlineCount", online));
    }

    /** 54: the car's position and status as 36 answers it (a moving car steps on), with its imei, name and plate. */
    static String position(JSONObject req) throws JSONException {
        JSONObject ret = new JSONObject(Track.position(req)).getJSONObject("ret");
        JSONObject device = AppServer.find("devices", "imei", req.optString("imei"));
        for (String key : new String[] { "imei", "name", "carNumber" }) {
            if (device != null) {
                ret.put(key, device.getString(key));
            }
        }
        return AppServer.ret(ret);
    }
}

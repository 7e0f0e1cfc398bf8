// Part of the AppServer stand-in (see AppServer): the login account's requests.
package appserver;

import org.json.JSONException;
import org.json.JSONObject;

class Account {
    /** 100: type "-1" for a wrong account or password; else the user and the first car. */
    static String login(JSONObject req) throws JSONException {
        JSONObject user = AppServer.find("users", "loginNo", req.optString("loginNo"));
        if (user == null || !user.getString("password").equals(req.optString("password"))) {
            return AppServer.ret(new JSONObject().put("type", "-1"));
        }
        JSONObject car = AppServer.find("devices", "loginNo", user.getString("loginNo"));
        JSONObject ret = new JSONObject()
                .put("type", user.getString("type"))
                .put("loginNo", user.getString("loginNo"))
                .put("username", user.getString("name"))
                .put("name", user.getString("name"))
                .put("linkman", user.getString("linkman"))
                .put("tel", user.getString("tel"))
                .put("address", user.getString("address"))
                .put("sevicePhoneNo", user.getString("sevicePhoneNo"))
                .put("superiorType", user.getInt("superiorType"))
                .put("imei", car == null ? "" : car.getString("imei"))
                .put("devicetype", car == null ? "" : car.getString("devicetype"))
                .put("CarName", car == null ? "" : car.getString("name"));
        return AppServer.ret(ret);
    }
}

// Part of the AppServer stand-in (see AppServer): the login account's requests: login (100), password
// change (51), feedback (20, kept under "feedback") and the app's latest version (39, "appVersion").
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

    /** 51: ret "0" unless the old password is the user's; then the new one is stored for the next login. */
    static String changePassword(JSONObject req) throws JSONException {
        JSONObject user = AppServer.find("users", "loginNo", req.optString("loginNo"));
        if (user == null || !user.getString("password").equals(req.optString("oldpassword"))) {
            return AppServer.ret(new JSONObject().put("ret", "0").put("msg", ""));
        }
        user.put("password", req.getString("newpassword"));
        return AppServer.ret(new JSONObject().put("ret", "1"));
    }

    /** 20: a top-level ret, "1" when the feedback of a known device is stored, else "0". */
    static String feedback(JSONObject req) throws JSONException {
        if (AppServer.find("devices", "imei", req.optString("loginNo")) == null || req.optString("str").isEmpty()) {
            return AppServer.ret("0");
        }
        AppServer.data.getJSONArray("feedback").put(new JSONObject().put("loginNo", req.getString("loginNo"))
                .put("str", req.getString("str")));
        return AppServer.ret("1");
    }

    /** 39: the latest version, with its download link when the asking version is another. */
    static String appVersion(JSONObject req) throws JSONException {
        JSONObject latest = AppServer.data.getJSONObject("appVersion");
        JSONObject ret = new JSONObject().put("lastversion", latest.getString("lastversion"));
        if (!latest.getString("lastversion").equals(req.optString("version"))) {
            ret.put("link", latest.getString("link"));
        }
        return AppServer.ret(ret);
    }
}

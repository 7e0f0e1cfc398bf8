// Part of the AppServer stand-in (see AppServer): OBD activation. Data: "obdDevices" by imei (vin,
// activations left "num", "time" of the last activation once there was one), "obdBrands" with
// their command and self-check (cmdB) / find-car (cmdA) candidates, an optional "car" limiting one
// to a car series, "obdChecks" (the doors and windows each cmdB finds a problem with) and
// "obdFindCar" (the cmdA that make the car answer).
package appserver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Obd {
    static final String[] PARTS = { "leftFrontDoor", "leftBackDoor", "rightFrontDoor", "rightBackDoor", "backDoor",
            "leftFrontWindow", "leftBackWindow", "rightFrontWindow", "rightBackWindow", "skyWindow" };

    static JSONObject device(JSONObject req) throws JSONException {
        return AppServer.data.getJSONObject("obdDevices").optJSONObject(req.optString("imei"));
    }

    static boolean contains(JSONArray list, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    static boolean online(JSONObject req) throws JSONException {
        JSONObject car = AppServer.find("devices", "imei", req.optString("imei"));
        return car != null && car.optString("online").equals("1");
    }

    /** 31: the VIN, and the activations left and the last time once the device was activated. */
    static String vin(JSONObject req) throws JSONException {
        JSONObject dev = device(req);
        if (dev == null) {
            return AppServer.ret(new JSONObject().put("result", 0));
        }
        JSONObject ret = new JSONObject().put("result", 1).put("vin", dev.getString("vin"));
        if (dev.has("time")) {
            ret.put("num", dev.getString("num")).put("time", dev.getString("time"));
        }
        return AppServer.ret(ret);
    }

    /** 25: every brand with its command. */
    static String brands(JSONObject req) throws JSONException {
        JSONArray brands = AppServer.data.getJSONArray("obdBrands");
        JSONArray list = new JSONArray();
        for (int i = 0; i < brands.length(); i++) {
            JSONObject b = brands.getJSONObject(i);
            list.put(new JSONObject().put("brand", b.getString("brand")).put("command", b.getString("command")));
        }
        return AppServer.ret(list);
    }

    /** 26: stores the brand and its command; "3" when the device is offline, "0" for a wrong pair. */
    static String setBrand(JSONObject req) throws JSONException {
        JSONObject brand = AppServer.find("obdBrands", "brand", req.optString("brand"));
        JSONObject dev = device(req);
        String result = "1";
        if (dev == null || brand == null || !brand.getString("command").equals(req.optString("command"))) {
            result = "0";
        } else if (!online(req)) {
            result = "3";
        } else {
            dev.put("brand", req.getString("brand")).put("command", req.getString("command"));
        }
        return AppServer.ret(new JSONObject().put("result", result));
    }

    /** 37: the brand's cmdB and cmdA candidates for the car series. */
    static String commands(JSONObject req) throws JSONException {
        JSONObject brand = AppServer.find("obdBrands", "brand", req.optString("brand"));
        JSONObject ret = new JSONObject();
        for (String key : new String[] { "cmdB", "cmdA" }) {
            JSONArray all = brand == null ? new JSONArray() : brand.optJSONArray(key);
            JSONArray list = new JSONArray();
            for (int i = 0; all != null && i < all.length(); i++) {
                String car = all.getJSONObject(i).optString("car", req.optString("car"));
                if (car.equals(req.optString("car"))) {
                    list.put(new JSONObject().put("cmd", all.getJSONObject(i).getString("cmd")));
                }
            }
            ret.put(key, list);
        }
        return AppServer.ret(ret);
    }

    /** 32: the self-check with one cmdB: 2 for each door or window it finds a problem with, else 1. */
    static String check(JSONObject req) throws JSONException {
        JSONArray problems = AppServer.data.getJSONObject("obdChecks").optJSONArray(req.optString("param"));
        if (problems == null || !online(req)) {
            return AppServer.ret(new JSONObject().put("result", 0));
        }
        JSONObject ret = new JSONObject().put("result", 1);
        for (String part : PARTS) {
            ret.put(part, contains(problems, part) ? 2 : 1);
        }
        return AppServer.ret(ret);
    }

    /** 38: "1" when the tried cmdA makes the (online) car answer. */
    static String findCar(JSONObject req) throws JSONException {
        boolean answers = online(req) && contains(AppServer.data.getJSONArray("obdFindCar"), req.optString("param"));
        return AppServer.ret(answers ? "1" : "0");
    }

    /** 29: activates with what the client found; "0" with none left or a cmdA the car ignores. */
    static String activate(JSONObject req) throws JSONException {
        JSONObject dev = device(req);
        if (dev == null || Integer.parseInt(dev.getString("num")) <= 0
                || !contains(AppServer.data.getJSONArray("obdFindCar"), req.optString("cmdA"))) {
            return AppServer.ret(new JSONObject().put("result", "0"));
        }
        for (String key : new String[] { "cmdB", "cmdA", "brand", "car", "year", "model" }) {
            dev.put(key, req.optString(key));
        }
        if (req.optString("vin").length() > 0) {
            dev.put("vin", req.getString("vin"));
        }
        dev.put("num", String.valueOf(Integer.parseInt(dev.getString("num")) - 1));
        dev.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return AppServer.ret(new JSONObject().put("result", "1"));
    }
}

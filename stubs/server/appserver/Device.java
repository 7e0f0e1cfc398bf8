// Part of the AppServer stand-in (see AppServer): one device's commands (52, 106, 102-104) and
// settings (30, 13, 11, 12, 114, 113). Settings are kept by imei under "settings", sent commands
// in "commands" in the order they were sent.
package appserver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Device {
    /** Commands on one page of 52. */
    static final int PAGE = 5;
    /** The settings that 114 returns and 113 stores. */
    static final String[] INFO = {"contactsphone", "contacts", "outspeed", "outspeedalarm", "outlinealarm"};

    /** The stored settings of the request's device. */
    static JSONObject settings(JSONObject req) throws JSONException {
        return AppServer.data.getJSONObject("settings").getJSONObject(req.getString("imei"));
    }

    /** Stores the request's values of these keys into the device's settings. */
    static void store(JSONObject req, String... keys) throws JSONException {
        for (String key : keys) {
            settings(req).put(key, req.getString(key));
        }
    }

    /** 52: the device's commands, newest first, PAGE a page; pagesize is the last page's number. */
    static String history(JSONObject req) throws JSONException {
        JSONArray all = AppServer.data.getJSONArray("commands");
        JSONArray mine = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).getString("device_imei").equals(req.getString("imei"))) {
                mine.put(all.get(i));
            }
        }
        int pageno = Integer.parseInt(req.getString("pageno"));
        JSONArray list = new JSONArray();
        for (int i = (pageno - 1) * PAGE; i < Math.min(pageno * PAGE, mine.length()); i++) {
            list.put(mine.get(i));
        }
        return AppServer.ret(new JSONObject().put("pagesize", String.valueOf((mine.length() + PAGE - 1) / PAGE))
                .put("pageno", String.valueOf(pageno)).put("cmdlist", list));
    }

    /** 106: result "0" for an offline device, else "1" with the device's answer; joins the history. */
    static String command(JSONObject req) throws JSONException {
        String cmd = req.getString("smscmd");
        JSONObject device = AppServer.find("devices", "imei", req.getString("imei"));
        boolean online = device.getString("online").equals("1");
        String content = online ? answer(device, settings(req), cmd) : "";
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        AppServer.data.getJSONArray("commands").put(new JSONObject().put("device_imei", device.getString("imei"))
                .put("order_name", cmd).put("order_sts", online ? "已回复" : "设备离线").put("send_time", now)
                .put("sts_time", now).put("result", online ? content : "设备离线,指令未下发"));
        return AppServer.ret(new JSONObject().put("result", online ? "1" : "0").put("smscmd", cmd).put("content", content));
    }

    /** The device's answer to a command, from its data and settings; CENTER also sets its centre number. */
    static String answer(JSONObject device, JSONObject settings, String cmd) throws JSONException {
        String[] part = cmd.split(",");
        switch (part[0]) {
            case "VERSION":
                return settings.getString("version");
            case "STATUS":
                return "ONLINE;OIL:" + (settings.getString("opt").equals("1") ? "CUT" : "ON") + ";FENCE:"
                        + settings.getString("radius") + "m;SETTING:" + settings.getString("setting");
            case "PARAM":
                return "IMEI:" + device.getString("imei") + ";TYPE:" + device.getString("devicetype") + ";CENTER:"
                        + settings.optString("center") + ";TIMER:" + settings.optString("time") + ";TRACK:"
                        + settings.optString("second") + ";SPEED:" + settings.getString("outspeed");
            case "123":
                return settings.getString("addr");
            case "CENTER":
                if (part.length == 3) {
                    settings.put("center", part[1].equals("A") ? part[2] : "");
                }
                // and is answered like any other command
            default:
                return cmd + " OK";
        }
    }

    /** 30: the five flags. */
    static String flags(JSONObject req) throws JSONException {
        return AppServer.ret(new JSONObject().put("setting", settings(req).getString("setting")));
    }

    /** 13: stores the five flags. */
    static String setFlags(JSONObject req) throws JSONException {
        store(req, "setting");
        return AppServer.ret(new JSONObject().put("sts", "1"));
    }

    /** 11: stores the fence radius. */
    static String fence(JSONObject req) throws JSONException {
        store(req, "radius");
        return AppServer.ret("1");
    }

    /** 12: stores fuel cut (opt "1") or restore (opt "0"). */
    static String fuel(JSONObject req) throws JSONException {
        store(req, "opt");
        return AppServer.ret(new JSONObject().put("opt", req.getString("opt")).put("sts", "1"));
    }

    /** 102: stores the timed check's times. */
    static String timer(JSONObject req) throws JSONException {
        store(req, "time");
        return AppServer.ret(new JSONObject().put("result", "1").put("msg", ""));
    }

    /** 103: stores the tracking interval in seconds. */
    static String track(JSONObject req) throws JSONException {
        store(req, "second");
        return AppServer.ret(new JSONObject().put("result", "1").put("msg", ""));
    }

    /** 104: ends tracking. */
    static String exitTrack(JSONObject req) throws JSONException {
        settings(req).put("second", "0");
        return AppServer.ret(new JSONObject().put("result", "1"));
    }

    /** 114: name, plate, contacts, speed limit and alarm flags. */
    static String info(JSONObject req) throws JSONException {
        JSONObject device = AppServer.find("devices", "imei", req.getString("imei"));
        return AppServer.ret(new JSONObject(settings(req), INFO).put("ret", "1").put("name", device.getString("name"))
                .put("plateNumber", device.getString("carNumber")));
    }

    /** 113: stores what 114 returns. */
    static String setInfo(JSONObject req) throws JSONException {
        store(req, INFO);
        AppServer.find("devices", "imei", req.getString("imei")).put("name", req.getString("name"))
                .put("carNumber", req.getString("plateNumber"));
        return AppServer.ret(new JSONObject().put("ret", "1"));
    }
}

// Part of the AppServer stand-in (see AppServer): the service-fee orders (48 platform fee, 50
// traffic fee) and the device data (10) that the payment screens read.
package appserver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class Pay {
    /** The device record's fields that 10 returns as they are. */
    static final String[] DATA = {"imei", "name", "carNumber", "enableDate", "platformExpire", "userExpire",
            "deviceSim", "ICCID", "model"};

    /** 48 / 50: ret "1" and an order string for the device, fee and months; ret "0" and msg for an unknown device. */
    static String order(JSONObject req) throws JSONException {
        JSONObject device = AppServer.find("devices", "imei", req.getString("imei"));
        if (device == null) {
            return AppServer.ret(new JSONObject().put("ret", "0").put("msg", "设备" + req.getString("imei") + "不存在"));
        }
        String orderString = "out_trade_no=" + device.getString("imei") + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + "&subject=" + (req.getString("code").equals("48") ? "platform" : "traffic") + "&imei=" + device.getString("imei")
                + "&type=" + req.getString("type") + "&month=" + req.getString("month");
        return AppServer.ret(new JSONObject().put("ret", "1").put("orderString", orderString));
    }

    /** 10: the device's data, its version and speed limit from its settings; ret "0" for an unknown device. */
    static String deviceData(JSONObject req) throws JSONException {
        JSONObject device = AppServer.find("devices", "imei", req.getString("imei"));
        if (device == null) {
            return AppServer.ret("0");
        }
        JSONObject ret = new JSONObject();
        for (String key : DATA) {
            ret.put(key, device.getString(key));
        }
        JSONObject settings = Device.settings(req);
        return AppServer.ret(ret.put("version", settings.getString("version")).put("overSpeed", settings.getString("outspeed")));
    }
}

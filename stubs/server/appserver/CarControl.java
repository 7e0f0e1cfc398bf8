// Part of the AppServer stand-in (see AppServer): a device's data and its car-control requests:
// car status, YCKC car settings, trips and fuel records. A trip in the data gives its day as days
// before today ("day") and its times of day, so the trip log stays recent; the data lists the
// trips newest first.
package appserver;

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.LocalTime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CarControl {
    /** Trips in one page of request 60. */
    static final int TRIP_PAGE = 5;
    /** The YCKC settings that request 62 stores for actionType 0, 1 and 2. */
    static final String[][] YCKC_KEYS = {
            {"fuelTank", "baseMileage", "carDist", "carModel", "saleYear", "averageOil"}, {"averageOil"}, {"fuelTank"}};

    /**
     * 59: the car status the device last reported (none for a device without one), with the
     * average fuel use of its YCKC settings where it has them.
     */
    static String carStatus(JSONObject req) throws JSONException {
        String imei = req.optString("imei");
        JSONObject device = AppServer.find("devices", "imei", imei);
        JSONObject status = AppServer.data.getJSONObject("carStatus").optJSONObject(imei);
        status = status == null ? new JSONObject() : status;
        JSONObject set = AppServer.data.getJSONObject("yckc").optJSONObject(imei);
        if (set != null && set.has("averageOil")) {
            status.put("averageOil", set.get("averageOil"));
        }
        return AppServer.ret(status.put("imei", imei).put("online", device.getString("online"))
                .put("plateNumber", device.getString("carNumber")));
    }

    /** 63: the device's YCKC settings; retCode 0 when it has none. */
    static String getYCKC(JSONObject req) throws JSONException {
        JSONObject set = AppServer.data.getJSONObject("yckc").optJSONObject(req.optString("imei"));
        JSONObject ret = set == null ? new JSONObject().put("retCode", 0) : new JSONObject(set.toString()).put("retCode", 1);
        return AppServer.ret(ret.put("retMsg", ""));
    }

    /** 62: stores the settings that actionType names. */
    static String setYCKC(JSONObject req) throws JSONException {
        JSONObject all = AppServer.data.getJSONObject("yckc");
        String imei = req.optString("imei");
        if (!all.has(imei)) {
            all.put(imei, new JSONObject());
        }
        for (String key : YCKC_KEYS[req.getInt("actionType")]) {
            all.getJSONObject(imei).put(key, req.getString(key));
        }
        return AppServer.ret(new JSONObject().put("retCode", 1).put("retMsg", ""));
    }

    /** 60: a page of trips newest first, those that start before endTime ("" for the first page). */
    static String trips(JSONObject req) throws JSONException {
        JSONArray trips = datedTrips(req.optString("imei"));
        String end = req.optString("endTime");
        JSONArray page = new JSONArray();
        for (int i = 0; i < trips.length() && page.length() < TRIP_PAGE; i++) {
            if (end.isEmpty() || trips.getJSONObject(i).getString("startTime").compareTo(end) < 0) {
                page.put(trips.getJSONObject(i));
            }
        }
        return AppServer.ret(new JSONObject().put("totalCount", trips.length()).put("tripList", page));
    }

    /** 61: mileage, fuel and seconds summed over the trips that start from startTime to endTime. */
    static String totals(JSONObject req) throws JSONException {
        JSONArray trips = datedTrips(req.optString("imei"));
        double mileage = 0;
        double oil = 0;
        long time = 0;
        for (int i = 0; i < trips.length(); i++) {
            JSONObject trip = trips.getJSONObject(i);
            String start = trip.getString("startTime");
            if (start.compareTo(req.optString("startTime")) >= 0 && start.compareTo(req.optString("endTime")) <= 0) {
                mileage += trip.getDouble("mileage");
                oil += trip.getDouble("oilWear");
                time += trip.getLong("timeUsed");
            }
        }
        return AppServer.ret(new JSONObject().put("totalMileage", mileage).put("totalOilWear", oil).put("totalTimeUsed", time));
    }

    /** The device's trips with their dates, start and end times and seconds used. */
    private static JSONArray datedTrips(String imei) throws JSONException {
        JSONArray trips = AppServer.data.getJSONObject("trips").optJSONArray(imei);
        JSONArray dated = new JSONArray();
        for (int i = 0; trips != null && i < trips.length(); i++) {
            JSONObject trip = new JSONObject(trips.getJSONObject(i).toString());
            String date = LocalDate.now().minusDays((Integer) trip.remove("day")) + " ";
            String start = (String) trip.remove("start");
            String end = (String) trip.remove("end");
            dated.put(trip.put("imei", imei).put("startTime", date + start).put("endTime", date + end)
                    .put("timeUsed", LocalTime.parse(end).toSecondOfDay() - LocalTime.parse(start).toSecondOfDay()));
        }
        return dated;
    }

    /** 701: the device's fuel records in the order they were added. */
    static String fuelRecords(JSONObject req) throws JSONException {
        JSONArray records = AppServer.data.getJSONObject("fuelRecords").optJSONArray(req.optString("imei"));
        return AppServer.ret(new JSONObject().put("retCode", 1).put("retMsg", "")
                .put("retData", records == null ? new JSONArray() : records));
    }

    /** 700: adds a fuel record; the unit price is cost / volume. */
    static String addFuel(JSONObject req) throws JSONException {
        JSONObject all = AppServer.data.getJSONObject("fuelRecords");
        String imei = req.optString("imei");
        if (!all.has(imei)) {
            all.put(imei, new JSONArray());
        }
        JSONArray records = all.getJSONArray(imei);
        double price = Double.parseDouble(req.getString("cost")) / Double.parseDouble(req.getString("addVolume"));
        records.put(new JSONObject().put("pkId", String.valueOf(records.length() + 1)).put("imei", imei)
                .put("fuelType", req.getString("fuelType")).put("addTime", req.getString("addTime"))
                .put("addVolume", req.getString("addVolume")).put("cost", req.getString("cost"))
                .put("unitPrice", new DecimalFormat("#.##").format(price)));
        return AppServer.ret(new JSONObject().put("retCode", 1).put("retMsg", ""));
    }
}

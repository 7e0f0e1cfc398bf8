// Stand-in for the tracking platform's AppServer (a server that commands the tracker devices; not
// available here). It serves POST /AppServer/server.do and /appserver/server.do on 127.0.0.1:8088,
// reads the request body that xml_packet builds (one JSON object: "code" and the params) and
// answers each code from the data file (system property appserver.data, default
// stubs/data/appserver.json), which it keeps in memory and updates with what setters send.
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {
    public static final int PORT = 8088;
    public static JSONObject data;

    /** Starts the stand-in once per JVM (test classes may load this class more than once). */
    public static synchronized void start() throws IOException, JSONException {
        if (System.getProperty("appserver.started") != null) {
            return;
        }
        String file = System.getProperty("appserver.data", "stubs/data/appserver.json");
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String reply;
                try {
                    reply = answer(new JSONObject(body));
                } catch (JSONException e) {
                    reply = null;
                }
                byte[] bytes = String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        };
        server.createContext("/AppServer/server.do", handler);
        server.createContext("/appserver/server.do", handler);
        server.start();
        Alarms.startUdp();
        System.setProperty("appserver.started", "true");
    }

    /** The reply text for one request, or null (answered 404) for a code the stand-in lacks. */
    static synchronized String answer(JSONObject req) throws JSONException {
        switch (req.getString("code")) {
            case "100":
                return Account.login(req);
            case "51":
                return Account.changePassword(req);
            case "20":
                return Account.feedback(req);
            case "39":
                return Account.appVersion(req);
            case "21":
                return Alarms.notes(req);
            case "23":
                return Alarms.alarms(req);
            case "17":
                return Alarms.setting(req);
            case "15":
                return Alarms.setAlarm(req);
            case "16":
                return Alarms.setTypes(req);
            case "10":
                return Pay.deviceData(req);
            case "11":
                return Device.fence(req);
            case "12":
                return Device.fuel(req);
            case "13":
                return Device.setFlags(req);
            case "30":
                return Device.flags(req);
            case "48":
            case "50":
                return Pay.order(req);
            case "52":
                return Device.history(req);
            case "102":
                return Device.timer(req);
            case "103":
                return Device.track(req);
            case "104":
                return Device.exitTrack(req);
            case "106":
                return Device.command(req);
            case "113":
                return Device.setInfo(req);
            case "114":
                return Device.info(req);
            case "59":
                return CarControl.carStatus(req);
            case "60":
                return CarControl.trips(req);
            case "61":
                return CarControl.totals(req);
            case "62":
                return CarControl.setYCKC(req);
            case "63":
                return CarControl.getYCKC(req);
            case "700":
                return CarControl.addFuel(req);
            case "701":
                return CarControl.fuelRecords(req);
            case "31":
                return Obd.vin(req);
            case "25":
                return Obd.brands(req);
            case "26":
                return Obd.setBrand(req);
            case "37":
                return Obd.commands(req);
            case "32":
                return Obd.check(req);
            case "38":
                return Obd.findCar(req);
            case "29":
                return Obd.activate(req);
            case "34":
                return Track.points(req);
            case "36":
            case "55":
                return Track.position(req);
            case "110":
                return Cars.users(req);
            case "501":
                return Cars.cars(req);
            case "54":
                return Cars.position(req);
            case "115":
                return Media.list(req);
            default:
                return null;
        }
    }

    /** The reply envelope every handler of the app parses: {"ret": value}. */
    static String ret(Object value) throws JSONException {
        return new JSONObject().put("ret", value).toString();
    }

    /** The first object of data's list whose key holds value, or null. */
    static JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray items = data.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }
}

// Part of the AppServer stand-in (see AppServer): the message centre (21, rows by loginNo under
// "notes"), the alarm list (23, rows with their imei under "alarms"), the alarm settings (17, 15, 16,
// by "<type>_<loginNo>" under "alarmSettings", a login without its own starts from "default") and
// the UDP service on 127.0.0.1:19567 that answers ServiceMonitor's heartbeat with the login's newest
// alarm.
package appserver;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Alarms {
    /** Rows on one page of 21 and 23. */
    static final int PAGE = 5;
    static final int UDP_PORT = 19567;
    /** The longest datagram ServiceMonitor reads. */
    static final int UDP_MAX = 40;

    /** 21: the login's messages, newest first. */
    static String notes(JSONObject req) throws JSONException {
        JSONArray rows = AppServer.data.getJSONObject("notes").optJSONArray(req.getString("loginNo"));
        return page(rows == null ? new JSONArray() : rows, req);
    }

    /** 23: the alarms of the device loginNo (type "1") or of the user loginNo's devices. */
    static String alarms(JSONObject req) throws JSONException {
        return page(of(req.getString("type"), req.getString("loginNo")), req);
    }

    /** The alarms of a device (type "1") or of a user's devices, newest first. */
    static JSONArray of(String type, String loginNo) throws JSONException {
        JSONArray all = AppServer.data.getJSONArray("alarms");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject alarm = all.getJSONObject(i);
            String owner = type.equals("1") ? alarm.getString("imei")
                    : AppServer.find("devices", "imei", alarm.getString("imei")).getString("loginNo");
            if (owner.equals(loginNo)) {
                found.add(alarm);
            }
        }
        found.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
        return new JSONArray(found);
    }

    /** Page pageno of PAGE rows; pagesize is the last page's number, a later page is empty. */
    static String page(JSONArray rows, JSONObject req) throws JSONException {
        int pageno = Integer.parseInt(req.getString("pageno"));
        JSONArray msg = new JSONArray();
        for (int i = (pageno - 1) * PAGE; i < Math.min(pageno * PAGE, rows.length()); i++) {
            msg.put(rows.get(i));
        }
        return AppServer.ret(new JSONObject().put("pagesize", String.valueOf((rows.length() + PAGE - 1) / PAGE))
                .put("pageno", String.valueOf(pageno)).put("msg", msg));
    }

    /** The request's login's alarm settings {isalarm, setting}. */
    static JSONObject settings(JSONObject req) throws JSONException {
        JSONObject all = AppServer.data.getJSONObject("alarmSettings");
        String key = req.getString("type") + "_" + req.getString("loginNo");
        if (!all.has(key)) {
            all.put(key, new JSONObject(all.getJSONObject("default").toString()));
        }
        return all.getJSONObject(key);
    }

    /** 17: the stored settings. */
    static String setting(JSONObject req) throws JSONException {
        return AppServer.ret(settings(req));
    }

    /** 15: stores whether alarms are received and echoes it. */
    static String setAlarm(JSONObject req) throws JSONException {
        settings(req).put("isalarm", req.getString("isalarm"));
        return AppServer.ret(req.getString("isalarm"));
    }

    /** 16: stores the alarm types ("1,0,…", one flag per type) and echoes them. */
    static String setTypes(JSONObject req) throws JSONException {
        settings(req).put("setting", req.getString("setting"));
        return AppServer.ret(req.getString("setting"));
    }

    /** Answers each heartbeat frame [1][int32 frame length][<type>_<loginNo>] on a daemon thread. */
    static void startUdp() throws IOException {
        final DatagramSocket socket = new DatagramSocket(UDP_PORT, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[256];
                while (true) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        socket.receive(packet);
                        if (buffer[0] != 1 || ByteBuffer.wrap(buffer, 1, 4).getInt() != packet.getLength()) {
                            continue;
                        }
                        byte[] reply = heartbeat(new String(buffer, 5, packet.getLength() - 5, StandardCharsets.UTF_8));
                        if (reply != null) {
                            socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                        }
                    } catch (IOException | JSONException | RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /** The login's newest alarm as "name,str", cut to UDP_MAX bytes; null when it has none. */
    static byte[] heartbeat(String type_loginNo) throws JSONException {
        String[] part = type_loginNo.split("_", 2);
        JSONArray alarms;
        synchronized (AppServer.class) {
            alarms = of(part[0], part[1]);
        }
        if (alarms.length() == 0) {
            return null;
        }
        String text = alarms.getJSONObject(0).getString("name") + "," + alarms.getJSONObject(0).getString("str");
        while (text.getBytes(StandardCharsets.UTF_8).length > UDP_MAX) {
            text = text.substring(0, text.length() - 1);
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }
}

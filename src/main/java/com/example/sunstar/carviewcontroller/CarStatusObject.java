/*
 * Holds one snapshot of a vehicle's status and formats two display strings from it. The snapshot
 * is filled from a JSON reply whose "ret" object carries every field. setDadaWith must run first:
 * until it does, the string fields are null and the numbers zero. In that state getTitleDescribe
 * returns an empty string, and so does getFuelViewDescribe2, because averageOil is 0.
 */
package com.example.sunstar.carviewcontroller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CarStatusObject {
            /**
             * The int status fields are copied as-is from the same-named keys of the reply's "ret"
             * object; nothing in this class interprets their values.
             */
            public int alarmWarn;
            public int robberDefense;
            public int carDoor;
            public int carEngine;
            public int remoteStart;
            public int carWindow;
            public int airWindow;
            public int trunk;
            public int footBrake;
            public int autoInspect;
            public int suona;
            public int lightFlash;
            public int autoLock;
            public int remoteTime;
            public int airCondition;
            public int carLight;
            public int temperature;
            public int brakeTime;
            public int engineSpeed;
            public int plusSpeed;
            /**
             * Trip times are kept as the raw strings from the reply; getTitleDescribe expects them
             * in "yyyy-MM-dd HH:mm:ss" form.
             */
            public String lastTripStartTime;
            public String lastTripEndTime;
            public double averageOil;
            public double oilMass;
            public String online;
            public String imei;
            public String plateNumber;
            public double la;
            public double lo;

            public int accSts;
            public int powerOn;
            public int voltageLevel;
            public int gsmStrength;

    /**
     * Parses mcontent as JSON and copies each key of its "ret" object into the matching field, in
     * the order written. A missing key, a wrong type or an unparsable la/lo throws partway
     * through. Fields assigned before the failure keep their new values and the rest keep their
     * old ones; the error is printed and a short toast is shown on context.
     */
    public void setDadaWith(String mcontent, Context context){
        Log.e("handler59" ,"msg.obj:" + mcontent);
        try {
            JSONObject result = new JSONObject(mcontent);
            JSONObject mret = result.getJSONObject("ret");
            imei = mret.getString("imei");
            alarmWarn = mret.getInt("alarmWarn");
            robberDefense = mret.getInt("robberDefense");
            carDoor = mret.getInt("carDoor");
            carEngine = mret.getInt("carEngine");
            remoteStart = mret.getInt("remoteStart");
            carWindow = mret.getInt("carWindow");
            airWindow = mret.getInt("airWindow");
            trunk = mret.getInt("trunk");
            footBrake = mret.getInt("footBrake");
            autoInspect = mret.getInt("autoInspect");
            suona = mret.getInt("suona");
            lightFlash = mret.getInt("lightFlash");
            autoLock = mret.getInt("autoLock");
            remoteTime = mret.getInt("remoteTime");
            airCondition = mret.getInt("airCondition");
            carLight = mret.getInt("carLight");
            temperature = mret.getInt("temperature");
            brakeTime = mret.getInt("brakeTime");
            engineSpeed = mret.getInt("engineSpeed");
            plusSpeed = mret.getInt("plusSpeed");
            accSts = mret.getInt("accSts");
            powerOn = mret.getInt("powerOn");
            voltageLevel = mret.getInt("voltageLevel");
            gsmStrength = mret.getInt("gsmStrength");
            lastTripStartTime = mret.getString("lastTripStartTime");
            lastTripEndTime = mret.getString("lastTripEndTime");
            averageOil = mret.getDouble("averageOil");
            oilMass = mret.getDouble("oilMass");
            // la and lo arrive as JSON strings, so they are parsed here; both are parsed before
            // either field is set, so a bad lo leaves la unchanged too.
            double ila = Double.parseDouble(mret.getString("la"));
            double ilo = Double.parseDouble(mret.getString("lo"));
            lo = ilo;
            la = ila;
            online = mret.getString("online");
            plateNumber = mret.getString("plateNumber");
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(context,"一键控车数据有问题!",Toast.LENGTH_SHORT).show();
        }
    }


    @SuppressLint("SimpleDateFormat")
    public String getTitleDescribe() {
        // Builds a range such as "AM08:05-AM09:30" for a trip from 08:05 to 09:30, with the AM/PM
        // text following the default locale. With either time null it returns an empty string; if
        // either fails to parse it falls back to the raw start time.
        String ret = "";
        if (lastTripEndTime != null && lastTripStartTime != null) {
            ret = lastTripStartTime;
            try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // "aaa" prints the AM/PM marker while HH keeps the 24-hour clock, so both appear, e.g.
            // "PM14:20".
            SimpleDateFormat changesdf = new SimpleDateFormat("aaaHH:mm");
            Date date1 = sdf.parse(lastTripStartTime);
            Date date2 = sdf.parse(lastTripEndTime);
            ret = changesdf.format(date1) + "-" +changesdf.format(date2);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public String getFuelViewDescribe2(){
        // A zero or negative average would give an infinite or negative range, so no text is
        // shown.
        if (averageOil<=0){
            return "";
        } else {
            // Treats averageOil as use per 100 km: oilMass 30 with averageOil 8 gives 375, shown
            // as "375公里"; 20 and 7 give 285.714…, which "#.##" rounds to "285.71".
            double allmileage = 100.0 * oilMass / averageOil;
            NumberFormat nf = new DecimalFormat("#.##");

            return nf.format(allmileage) + "公里";
        }
    }
}

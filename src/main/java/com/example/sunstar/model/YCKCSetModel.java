/*
 * Parses the car-settings reply into public fields and formats them for display. setDadaWith must
 * run before the getters; until it does, the numbers read 0 and the texts "". retCode tells
 * callers whether the parse worked.
 */
package com.example.sunstar.model;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the car settings of a YCKC device (tank volume, base mileage, displacement, model, sale
 * year and average fuel use), filled from the "ret" object of a request 63 reply.
 */
public class YCKCSetModel {
    public double fuelTank;//油箱容积(升)
    public double baseMileage;//仪表里程(公里)
    public int carDist;//排量,单位0.1升
    public String carModel = "";
    public String saleYear = "";
    public double averageOil;//平均油耗(升/100公里)
    /**
     * Set to 0 whenever the reply cannot be parsed, whatever value it had before.
     */
    public int retCode;
    public String retMsg = "";

    /**
     * retCode and retMsg are read first. A missing or mistyped key throws JSONException, which
     * sets retCode 0 and only shows a toast.
     */
    public void setDadaWith(String mcontent, Context context){
        // Logs the raw reply before parsing, so a bad reply can be inspected.
        Log.e("handler63" ,"msg.obj:" + mcontent);
        try {
            // The reply must be a JSON object whose "ret" is itself an object.
            JSONObject mret = new JSONObject(mcontent).getJSONObject("ret");
            retCode = mret.getInt("retCode");
            retMsg = mret.getString("retMsg");
            // Keys are read in order, so a failure part way leaves the earlier fields from this
            // reply and the later ones from before.
            fuelTank = mret.getDouble("fuelTank");
            baseMileage = mret.getDouble("baseMileage");
            carDist = mret.getInt("carDist");
            carModel = mret.getString("carModel");
            saleYear = mret.getString("saleYear");
            averageOil = mret.getDouble("averageOil");
        } catch (JSONException e) {
            e.printStackTrace();
            retCode = 0;
            // Only the user sees the failure, as a short toast; nothing is thrown to the caller.
            Toast.makeText(context,"车辆设置数据有问题!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * "#.##" keeps at most two decimals and drops trailing zeros: 45.0 gives "45" and 7.456 gives
     * "7.46".
     */
    private String format(double value){
        NumberFormat nf = new DecimalFormat("#.##");
        return nf.format(value);
    }

    public String getDescirbeByfuelTank(){
        return format(fuelTank);
    }

    public String getDescirbeByMileage(){
        return format(baseMileage);
    }

    /** carDist is kept in tenths of a litre, so 16 shows as "1.6". */
    public String getDescirbeBycarDist(){
        return format(carDist / 10.0);
    }

    public String getDescirbeByaverageOil(){
        return format(averageOil);
    }

    public String getDescirbeByaverageOilAll(){
        // Adds the unit to the formatted value: 6.5 gives "6.5升/100公里".
        return format(averageOil) + "升/100公里";
    }

    public String getDescirbeByfuelTankAll(){
        return format(fuelTank) + "升";
    }
}

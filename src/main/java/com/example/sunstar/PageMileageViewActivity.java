/*
 * Shows one vehicle's trip log as an expandable list grouped by day, together with distance, fuel
 * and time totals for a chosen period. The device id comes from the "imei" extra of the starting
 * intent. Two requests go through HttpThread, and their replies come back to the shared handler
 * keyed by message code: 60 returns a page of trips, 61 returns the period totals, and 0 is
 * reported as a timeout. Each page of trips is merged into datas and shown through the adapter.
 * onScroll asks for the next page using lasttimestr as the end-time cursor, and GPSLoadingBar
 * doubles as the in-flight flag.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sunstar.carviewcontroller.TabView;
import com.example.sunstar.model.CellModel;
import com.example.sunstar.model.ExPandableListViewAdapter;
import com.example.sunstar.model.HeaderModel;
import com.example.sunstar.service.Constant;
import com.example.sunstar.tool.copy.HttpThread;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the list's scroll listener so that reaching the bottom row can pull in the
 * next page of trips.
 */
public class PageMileageViewActivity extends Activity implements AbsListView.OnScrollListener {

    private MapApplication app;
    private ImageButton button_back_page_alarm;
    private TextView textStatus;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private ProgressDialog GPSLoadingBar;
    /**
     * Holds the last period type (1–4) passed to getCMD61DatabyType.
     */
    private int updateid;
    /**
     * Day groups in display order; each HeaderModel holds one day's trips and their summed oil,
     * mileage and duration. It is created lazily on the first page reply and handed to the
     * adapter.
     */
    private ArrayList<HeaderModel> datas;
    private Context context=this;
    /**
     * Start time of the most recently added trip. It serves as the endTime cursor for the next
     * page request and as the key for same-day grouping; onCreate resets it to "" before the first
     * request.
     */
    private String lasttimestr;

    private String imei;
    /**
     * totalCount is the server's trip count; currCount adds up the trips received so far. Paging
     * stops once currCount reaches totalCount.
     */
    private int totalCount,currCount;
    private ImageButton carlogselectbutton;
    private ExpandableListView myExpandableListView;
    private ExPandableListViewAdapter adapter;
    private TabView mTabView;

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread creating the
     * activity. That lets the reply cases touch views directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("handler", "msg.what="+ msg.what+" msg.obj"+ msg.obj);
            switch (msg.what){
                // Totals arrive as strings under "ret"; convertToFloat turns a missing or
                // unparsable value into 0 rather than failing the whole reply.
                case 61:
                    JSONObject jsonobj_cmd61 = null;
                    try {
                        JSONObject document12 = new JSONObject(msg.obj
                                .toString());
                        jsonobj_cmd61 = (JSONObject) document12.get("ret");
                        float totalMileage = convertToFloat(jsonobj_cmd61.getString("totalMileage"),0);
                        float totalOilWear = convertToFloat(jsonobj_cmd61.getString("totalOilWear"),0);
                        float totalTimeUsed = convertToFloat(jsonobj_cmd61.getString("totalTimeUsed"),0);

                        // Up to two decimals with no trailing zeros, e.g. 12.5 shows as "12.5" and
                        // 3.0 as "3".
                        NumberFormat nf = new DecimalFormat("#.##");
                        tv1.setText(nf.format(totalMileage) + "公里");
                        tv2.setText(nf.format(totalOilWear) + "升");
                        // totalTimeUsed is treated as seconds by getDescirbeWithtimeUsed.
                        tv3.setText(getDescirbeWithtimeUsed(totalTimeUsed));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "数据有问题!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 0:
                    // Nulling the dialog below, not just dismissing it, is what lets onScroll
                    // retry the page request.
                    Toast.makeText(context, "通讯超时,请检测网络", Toast.LENGTH_SHORT).show();
                    if ((GPSLoadingBar != null && GPSLoadingBar.isShowing())) {
                        GPSLoadingBar.dismiss();
                    }
                    GPSLoadingBar = null;
                    break;
                case 60:
                    try {
                        JSONObject document1 = new JSONObject(msg.obj.toString());

                        // Overwritten on every page with the server's current count, trimmed
                        // before parsing.
                        totalCount = Integer.parseInt(document1.getJSONObject("ret").getString("totalCount").trim());
                        JSONArray marks =document1.getJSONObject("ret").getJSONArray("tripList");

                        if(datas==null){
                            datas = new ArrayList<HeaderModel>();
                        }

                        // Counted before merging, since every trip in the page is added either to
                        // an existing group or to a new one.
                        currCount+=marks.length();

                        //1 判断最近添加headermodel 和marks[0]的日期 是否跟headermodels最后一个包含
                        //2 包含就需要链接
                        int curheadmodelArray=datas.size()-1;
                        // curheadmodelArray starts at the last group index, which is -1 before the
                        // first trip. It is only read on the same-day branch. Trace for days A, A,
                        // B on a fresh list: the first A creates group 0 and the index becomes 0,
                        // the second A joins group 0, and B creates group 1.
                        for (int i = 0; i < marks.length(); i++) {
                            JSONObject mark = (JSONObject) marks.get(i);

                            CellModel childrenData = new CellModel();
                            childrenData.setTripId(mark.getInt("tripId"));
                            childrenData.setEndTime(mark.getString("endTime"));
                            childrenData.setImei(mark.getString("imei"));
                            childrenData.setmileageAll(convertToFloat(mark.getString("mileageAll"),0));
                            childrenData.setmileage(convertToFloat(mark.getString("mileage"),0));
                            childrenData.setoilWear(convertToFloat(mark.getString("oilWear"),0));
                            childrenData.setOverspeed(mark.getInt("overspeed"));
                            childrenData.setStartTime(mark.getString("startTime"));
                            childrenData.setSuddenBrake(mark.getInt("suddenBrake"));
                            childrenData.setSuddenSpeedup(mark.getInt("suddenSpeedup"));
                            childrenData.setSuddenTurn(mark.getInt("suddenTurn"));
                            childrenData.setTimeUsed(mark.getInt("timeUsed"));

                            // Each trip is compared only with the previous trip's start time.
                            // Because lasttimestr survives between pages, a page that begins on
                            // the same day as the last one continues that day's group.
                            if (Constant.isSameDay(lasttimestr, childrenData.getStartTime())) {
                                HeaderModel mHeaderModel=datas.get(curheadmodelArray);

                                mHeaderModel.oil+=childrenData.getoilWear();
                                mHeaderModel.mileage+=childrenData.getmileage();
                                mHeaderModel.duration+=childrenData.getTimeUsed();
                                // Moves the cursor forward so the next page request asks for trips
                                // before this one.
                                lasttimestr = childrenData.getStartTime();
                                mHeaderModel.getList().add(childrenData);

                                datas.set(curheadmodelArray, mHeaderModel);
                            } else {
                                AddHeaderModelBy(childrenData);
                                curheadmodelArray++;
                            }
                        }
                        // Refreshes the list once the whole page has been merged, not once per
                        // trip.
                        setAdapter();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "数据有问题!", Toast.LENGTH_SHORT).show();
                    }

                    // Closed whether parsing worked or not. Dropping it (as a timeout does) is what
                    // lets onScroll send another page request.
                    if ((GPSLoadingBar != null && GPSLoadingBar.isShowing())) {
                        GPSLoadingBar.dismiss();
                    }
                    GPSLoadingBar = null;
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and listeners are bound before any request goes out, because the handler writes to
        // tv1–tv3 and the list.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_mileage);

        app = (MapApplication) getApplication();
        button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
        button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());

        textStatus = (TextView) findViewById(R.id.textStatus);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);

        carlogselectbutton = (ImageButton) findViewById(R.id.carlogselectbutton);
        carlogselectbutton.setOnClickListener(new ButtomOnClickListener());

        inittabview();

        Intent intents = getIntent();
        // getExtras() must return a bundle here; the activity depends on being started with an
        // "imei" extra.
        imei=intents.getExtras().getString("imei");

        initView();

        lasttimestr="";
        totalCount=currCount=0;
        // The first page goes out with an empty endTime. The totals start with period type 1,
        // today.
        sendCMD60();
        getCMD61DatabyType(1);
    }

    /**
     * Selecting a tab returns its position as the result code and closes this screen.
     */
    private void inittabview() {
        mTabView = (TabView) findViewById(R.id.mtabview);
        mTabView.setCustomCallBack(new TabView.CustomCallBack() {
            @Override
            public void onclick(int mposition) {
                PageMileageViewActivity.this.setResult(mposition);
                PageMileageViewActivity.this.finish();
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();

    }

    private void initView() {
        myExpandableListView = (ExpandableListView) findViewById(R.id.alarm_clock_expandablelist);
        // With no indicator and group clicks consumed below, groups cannot be collapsed;
        // setAdapter keeps all of them expanded.
        myExpandableListView.setGroupIndicator(null);
        myExpandableListView.setOnScrollListener(this);
        myExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1,
                                        int arg2, long arg3) {
                return true;
            }
        });
        myExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView arg0, View arg1,
                                        int arg2, int arg3, long arg4) {
                // arg2 is the group index and arg3 the child index, which map directly onto datas
                // and the group's list.
                CellModel mCellModel = datas.get(arg2).getList().get(arg3);
                Intent intent8 = new Intent();
                intent8.putExtra("person_data", mCellModel);
                intent8.setClass(PageMileageViewActivity.this, PageCarLogDetailsViewActivity.class);
                // The selected trip goes to the detail screen under "person_data" with request
                // code 48.
                startActivityForResult(intent8, 48);
                return false;
            }
        });
    }

    /**
     * The first call creates the adapter over datas; later calls pass the grown list to flashData.
     * Every group is then expanded, so day groups added by a new page appear open too.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new ExPandableListViewAdapter(this, datas);
            myExpandableListView.setAdapter(adapter);
        } else {
            adapter.flashData(datas);
        }
        int groupCount = adapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            myExpandableListView.expandGroup(i);
        }
    }

    /**
     * Requests one page of trips ending at lasttimestr and shows the non-cancelable loading dialog
     * unless one is already showing.
     */
    private void sendCMD60() {
        Map params2 = new HashMap<String, String>();
        params2.put("imei", imei);
        params2.put("endTime", lasttimestr);
        HttpThread httpthread = new HttpThread(params2, handler, 60);
        httpthread.start_http();

        if (GPSLoadingBar == null || !GPSLoadingBar.isShowing()) {
            GPSLoadingBar = ProgressDialog.show(context, "", "Loading...");
            GPSLoadingBar.setCancelable(false);
            GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Back only dismisses the dialog and leaves the field set. The field is
                    // cleared later in the reply or timeout handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if ((GPSLoadingBar != null && GPSLoadingBar.isShowing())) {
                                GPSLoadingBar.dismiss();
                            }
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Opens a new day group seeded with this trip's figures and dated by its start time. Appending
     * at the end is what makes the caller's curheadmodelArray++ point at it.
     */
    private void AddHeaderModelBy(CellModel mecllmode) {
        ArrayList<CellModel> mcellData = new ArrayList<CellModel>();
        mcellData.add(mecllmode);

        HeaderModel mHeaderModel = new HeaderModel();
        mHeaderModel.oil = mecllmode.getoilWear();
        mHeaderModel.mileage = mecllmode.getmileage();
        mHeaderModel.duration = mecllmode.getTimeUsed();

        mHeaderModel.thedate = mecllmode.getStartTime();
        mHeaderModel.setList(mcellData);

        lasttimestr = mecllmode.getStartTime();

        datas.add(mHeaderModel);
    }

    /**
     * totalItemCount counts group rows and child rows. For example, two expanded days with three
     * trips each give 8 rows, so the last row is visible when firstVisibleItem + visibleItemCount
     * reaches 8.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Fires when the last row is visible and trips remain. The dialog, kept until the reply
        // or a timeout even when back has closed it, acts as the in-flight flag, so only one page
        // request runs at a time.
        if (((firstVisibleItem + visibleItemCount) == totalItemCount) && (currCount < totalCount)) {
            if (GPSLoadingBar == null) {
                sendCMD60();
            }
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }


    /**
     * Back returns result 1 and closes the screen; the select button opens the period picker.
     */
    public class ButtomOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Log.e("ButtomOnClickListener", "id:"+ String.valueOf(v.getId()));
            switch (v.getId()) {
                case R.id.button_back_page_alarm:
                    setResult(1);
                    finish();
                    break;
                case R.id.carlogselectbutton:
                    show_carlogselect_dailog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Requests totals from a period start up to now. Type 1 starts at today's midnight. Types 2, 3
     * and 4 start at midnight 6, 29 and 89 days back, so they cover 7, 30 and 90 calendar days
     * including today. Any other type sends a null startTime and leaves the label unchanged.
     */
    private void getCMD61DatabyType(int typeid){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat changesdf = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

        String starttimestr = null;
        String endtimestr = sdf.format(curDate);
        updateid=typeid;
        switch (typeid){
            case 1:
                starttimestr = changesdf.format(curDate) + " 00:00:00";
                textStatus.setText("今天");
                break;
            case 2:
                starttimestr = getOldDate(-6);
                textStatus.setText("最近一周");
                break;
            case 3:
                starttimestr = getOldDate(-29);
                textStatus.setText("最近一个月");
                break;
            case 4:
                starttimestr = getOldDate(-89);
                textStatus.setText("最近三个月");
                break;
        }
        Log.e("getCMD61DatabyType","starttimestr="+ starttimestr);
        Log.e("getCMD61DatabyType","endtimestr="+ endtimestr);
        Map params2 = new HashMap<String, String>();
        params2.put("imei",imei);
        params2.put("endTime",endtimestr);
        params2.put("startTime",starttimestr);
        HttpThread httpthread = new HttpThread(params2, handler, 61);
        httpthread.start_http();
    }
    /**
     * A dialog with four radio options mapped to period types 1–4. Confirming runs the totals
     * request for the checked option, or only closes the dialog if none is checked; the second
     * button and an outside touch just close it.
     */
    private void show_carlogselect_dailog(){
        View view2 = View.inflate(context, R.layout.car_log_select_dialog, null);
        final Dialog builder2 = new Dialog(context, R.style.dialog);

        final Button bt1 = (Button) view2.findViewById(R.id.bt1);
        final Button bt2 = (Button) view2.findViewById(R.id.bt2);

        final RadioGroup group1 =(RadioGroup) view2.findViewById(R.id.radioGroup1);

        bt2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View bt) {
                builder2.dismiss();
            }
        });

        bt1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View bt) {
                int id=group1.getCheckedRadioButtonId();
                if(id==R.id.radio0){
                    getCMD61DatabyType(1);
                }else if(id==R.id.radio1){
                    getCMD61DatabyType(2);
                }else if(id==R.id.radio2){
                    getCMD61DatabyType(3);
                }else if(id==R.id.radio3){
                    getCMD61DatabyType(4);
                }
                builder2.dismiss();
            }
        });

        builder2.setCanceledOnTouchOutside(true);
        builder2.setContentView(view2);
        builder2.show();
    }
    /**
     * Turns a count of seconds into a day, hour and minute label, truncating the seconds. For
     * example, 93784 gives 1 day (93784/86400), 2 hours (26−24) and 3 minutes (1563−1440−120),
     * shown as "1天2小时3分钟". 3600 gives "1小时", and anything under a minute or negative gives "0分钟".
     */
    private String getDescirbeWithtimeUsed(float duration){
        String ftime;
        long nowtime = (long) duration;
        if (nowtime < 0) {
            ftime = "0分钟";
        } else {
            long day = nowtime / (24 * 60 * 60);// 天
            long hour = (nowtime / (60 * 60) - day * 24);// 时
            long min = ((nowtime / 60) - day * 24 * 60 - hour * 60);// 分

            if (day > 0) {
                // Durations over 60 days collapse to a fixed label instead of a day count.
                if(day>60){
                    ftime="超过60天";
                }else{
                    ftime = String.valueOf(day) + "天" + String.valueOf(hour)
                            + "小时" + String.valueOf(min) + "分钟";
                }
            } else if (hour > 0) {
                ftime = String.valueOf(hour) + "小时";
                if (min >= 1) {
                    ftime += String.valueOf(min) + "分钟";
                }
            } else if (min > 0) {
                ftime = String.valueOf(min) + "分钟";
            } else {
                ftime = "0分钟";
            }
        }
        return ftime;
    }
    /**
     * Returns midnight of the date distanceDay days from today as "yyyy-MM-dd 00:00:00". The
     * Calendar is lenient, so setting DATE below 1 rolls into the previous month; for example, -6
     * on the 3rd gives a date late in the prior month.
     */
    public static String getOldDate(int distanceDay) {
        SimpleDateFormat dft = new SimpleDateFormat("yyyy-MM-dd");
        Date beginDate = new Date();
        Calendar date = Calendar.getInstance();
        date.setTime(beginDate);
        date.set(Calendar.DATE, date.get(Calendar.DATE) + distanceDay);
        Date endDate = null;
        try {
            // Formatting and then re-parsing drops the time of day before the final format.
            endDate = dft.parse(dft.format(date.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dft.format(endDate) + " 00:00:00";
    }

    /**
     * Returns defaultvalue for null or empty input and for any text Float.parseFloat rejects, e.g.
     * "abc" → 0, so one bad field does not abort parsing of a reply.
     */
    private static float convertToFloat(String number, float defaultvalue) {
        if (TextUtils.isEmpty(number))
            return defaultvalue;
            else {
                try {
                    return Float.parseFloat(number);
                } catch (Exception e) {
                    return defaultvalue;// 转换不能转换的字符串
                }
            }
    }

}

/*
 * Shows one trip record, passed in as the serializable extra "person_data", as a two-group
 * expandable list that stays fully open. The first group holds the trip title plus two action
 * rows, and the second holds duration, mileage, fuel, start, end and odometer text taken from the
 * record. onCreate must read the record before setData and initView before setAdapter, because
 * each later step uses what the earlier one set. Tapping the action rows opens the driving-score
 * page or the track history page, while the tab bar and back button close this page with a result
 * code.
 */
package com.example.sunstar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sunstar.carviewcontroller.TabView;
import com.example.sunstar.model.CarLogListAdapter;
import com.example.sunstar.model.CarlogCellModel;
import com.example.sunstar.model.CarlogfatherModel;
import com.example.sunstar.model.CellModel;

import java.util.ArrayList;

public class PageCarLogDetailsViewActivity extends Activity {

    private ExpandableListView myExpandableListView;

    private CarLogListAdapter adapter;

    private ArrayList<CarlogfatherModel> datas;

    private Context context = this;

    private MapApplication app;

    private TabView mTabView;

    private CellModel mCellModel;

    private TextView textStatus;

    /**
     * 返回按钮
     */
    private ImageButton button_back_page_alarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_carlogdetails);
        app = (MapApplication) getApplication();

        button_back_page_alarm = (ImageButton) findViewById(R.id.button_back_page_alarm);
        button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());

        textStatus = (TextView) findViewById(R.id.textStatus);

        inittabview();
        // setData and the status title below both call methods on this record, so the caller must
        // supply the "person_data" extra.
        mCellModel = (CellModel) getIntent().getSerializableExtra("person_data");
        initView();
        setData();
        setAdapter();
        textStatus.setText(mCellModel.getCarDetailTitle());
    }

    private void inittabview() {
        mTabView = (TabView) findViewById(R.id.mtabview);
        mTabView.setCustomCallBack(new TabView.CustomCallBack() {

            @Override
            public void onclick(int mposition) {
                // The tapped tab's position becomes the result code, so the caller can tell which
                // tab was chosen.
                setResult(mposition);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        myExpandableListView = (ExpandableListView) findViewById(R.id.alarm_clock_expandablelist);
        // Hiding the indicator and consuming group clicks below means groups can't be collapsed
        // once setAdapter expands them.
        myExpandableListView.setGroupIndicator(null);
        myExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {

                // Returning true consumes the click so the group doesn't toggle.
                return true;
            }
        });

        myExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView arg0, View arg1, int arg2, int arg3,
                    long arg4) {
                // arg2 is the group and arg3 the child position, matching the order built in
                // setData: group 0, child 1 is the driving-habit row and child 2 is the track row.
                // Reordering those rows means changing these indices too.
                if (arg2 == 0) {
                    if (arg3 == 1) {
                        // A negative total mileage is taken to mean the analysis isn't ready yet,
                        // so a message is shown instead of opening the score page.
                        if (mCellModel.getmileageAll() < 0) {
                            Toast.makeText(context, "此次驾驶习惯还在分析中", Toast.LENGTH_LONG).show();
                        } else {

                            Intent intent8 = new Intent();
                            intent8.putExtra("person_data", mCellModel);
                            intent8.setClass(PageCarLogDetailsViewActivity.this,
                                    PageDrivingScoreActivity.class);
                            startActivityForResult(intent8, 48);
                        }

                    } else if (arg3 == 2) {
                        Intent intent1 = new Intent();
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("imei", mCellModel.getImei());
                        // The coordinates come from the car status held by the application object,
                        // not from the trip record.
                        bundle1.putDouble("la", app.mcarStatusObject.la);
                        bundle1.putDouble("lo", app.mcarStatusObject.lo);
                        bundle1.putString("starttime", mCellModel.getStartTime());
                        bundle1.putString("endtime", mCellModel.getEndTime());
                        bundle1.putBoolean("YCKC", true);
                        intent1.putExtras(bundle1);
                        intent1.setClass(PageCarLogDetailsViewActivity.this,
                                PageHistoryListActivity.class);
                        startActivityForResult(intent1, 5);
                    }

                }
                return true;
            }
        });

    }

    public class ButtomOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Log.e("ButtomOnClickListener", "id:" + String.valueOf(v.getId()));
            switch (v.getId()) {
                case R.id.button_back_page_alarm:
                    // Result code 1 tells the caller the back button was used.
                    setResult(1);
                    finish();
                    break;

            }
        }
    }

    // 设置Adapter
    private void setAdapter() {
        // The first call creates and attaches the adapter, and any later call passes the new list
        // to the existing adapter instead.
        if (adapter == null) {
            adapter = new CarLogListAdapter(this, datas);
            myExpandableListView.setAdapter(adapter);
        } else {
            adapter.flashData(datas);
        }
        int groupCount = adapter.getGroupCount();
        // Every group is expanded; together with the consumed group clicks, all rows stay visible.
        for (int i = 0; i < groupCount; i++) {
            myExpandableListView.expandGroup(i);
        }
    }

    // 设置数据
    private void setData() {
        // 添加数据
        if (datas == null) {
            // Each call appends two more groups to the list, so calling setData again without
            // clearing it would show duplicates.
            datas = new ArrayList<CarlogfatherModel>();
        }

        CarlogfatherModel fatherData = new CarlogfatherModel();
        fatherData.title = "详情";
        ArrayList<CarlogCellModel> itemList = new ArrayList<CarlogCellModel>();
        CarlogCellModel childrenData = new CarlogCellModel();
        childrenData.title = "标题";
        childrenData.content = mCellModel.getTitle();
        itemList.add(childrenData);

        CarlogCellModel childrenData2 = new CarlogCellModel();
        childrenData2.title = "驾驶习惯分析";
        // The action rows carry no content; they act only as tap targets handled in the child
        // click listener.
        childrenData2.content = "";
        itemList.add(childrenData2);

        CarlogCellModel childrenData3 = new CarlogCellModel();
        childrenData3.title = "详细轨迹";
        childrenData3.content = "";
        itemList.add(childrenData3);

        fatherData.setList(itemList);
        datas.add(fatherData);

        // The summary group's row contents come straight from the record's text getters, with no
        // formatting here.
        CarlogfatherModel fatherData2 = new CarlogfatherModel();
        fatherData2.title = "概要";
        ArrayList<CarlogCellModel> itemList2 = new ArrayList<CarlogCellModel>();
        CarlogCellModel schildrenData = new CarlogCellModel();
        schildrenData.title = "持续时间";
        schildrenData.content = mCellModel.getDescirbeBytimeUsed();
        itemList2.add(schildrenData);

        CarlogCellModel schildrenData2 = new CarlogCellModel();
        schildrenData2.title = "里程";
        schildrenData2.content = mCellModel.getDescirbeBymileage();
        itemList2.add(schildrenData2);

        CarlogCellModel schildrenData3 = new CarlogCellModel();
        schildrenData3.title = "油耗";
        schildrenData3.content = mCellModel.getDescirbeByoilWear();
        itemList2.add(schildrenData3);

        CarlogCellModel schildrenData4 = new CarlogCellModel();
        schildrenData4.title = "出发时间";
        schildrenData4.content = mCellModel.getDescribeBystartTime();
        itemList2.add(schildrenData4);

        CarlogCellModel schildrenData5 = new CarlogCellModel();
        schildrenData5.title = "已结束";
        schildrenData5.content = mCellModel.getDescribeByendTime();
        itemList2.add(schildrenData5);

        CarlogCellModel schildrenData6 = new CarlogCellModel();
        schildrenData6.title = "里程表";
        schildrenData6.content = mCellModel.getDescirbeBymileageAll();
        itemList2.add(schildrenData6);

        fatherData2.setList(itemList2);
        datas.add(fatherData2);
    }

}

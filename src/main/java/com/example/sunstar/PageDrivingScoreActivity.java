/*
 * Shows a driving score screen: a 270-degree dial of 55 tick marks, two sub-scores and four event
 * counts, with the total score counting upward. The layout depends on the measured size of
 * mainallview, so it is built once, on the first window focus, and not in onCreate. The CellModel
 * passed in the intent under "person_data" supplies the counts. initCarMainViewbg computes the
 * scores and hands the total to ChangeMainScore, which starts a Timer. Each Timer tick posts
 * message 100 to the handler, which lights the next tick and updates the number until the target
 * is reached, then cancels the Timer.
 */
package com.example.sunstar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.sunstar.carviewcontroller.TabView;
import com.example.sunstar.model.CellModel;
import com.example.sunstar.service.Constant;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PageDrivingScoreActivity extends Activity {
	private Context context=this;	
	private ImageButton button_back_page_alarm;
	
	private TabView mTabView;
	/**
	 * Index of the next tick to light; ChangeMainScore resets it to 0 and the handler advances it.
	 */
	private int curgrid;
	/**
	 * Target total score, 0 to 100, at which the animation stops.
	 */
	private int endscore;
	/**
	 * The 55 tick views in angle order, with index 0 at the lower-left end of the arc.
	 */
	private ArrayList<RelativeLayout> datas;
	private Timer timer;
	private TimerTask task;
	/**
	 * Created on the UI thread, so messages posted from the Timer thread are handled here and may
	 * touch views.
	 */
	private Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            switch (msg.what) {
            case 100:
            	//55个刻度对应100分
            	int mcurscore=curgrid*100/55;
            	// Ticks are lit while the score they stand for is below the target. For a target
            	// of 87, curgrid 47 gives 85 and lights tick 47; curgrid 48 gives 87, so the final
            	// value is shown and the timer stops after 48 ticks, about 2.5 s. A target of 0
            	// stops on the first tick and lights none.
            	if(mcurscore<endscore)
            	{
            		setmainsocre(mcurscore);
            		RelativeLayout mbutton=datas.get(curgrid);
            		// The colour shifts with the tick index, from (3,176,253) at tick 0 to
            		// (3,230,145) at tick 54.
            		mbutton.setBackgroundColor(Color.rgb(3, 176+curgrid, 253-curgrid*2));
            		curgrid++;
            	}
            	else
            	{
            		setmainsocre(endscore);
            		cleanSendTimerTask();
            	}
            	break;
            }
        }  
    };
    private int MainRadius;
    private int Xcenter;
    private int Ycenter;
    private TextView tvscore;
    private LinearLayout bottomscoreview;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private RelativeLayout mainallview;
    /**
     * Stays true until the dial has been built, so later focus gains don't add the views again.
     */
    private Boolean isFisrtLoad;
    private CellModel mCellModel;
    private TextView SECscorelabel;
    private TextView ENVscorelabel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.page_drivingscore);
    	isFisrtLoad=true;
        button_back_page_alarm = (ImageButton)findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		mainallview=(RelativeLayout)findViewById(R.id.mainallview);
		bottomscoreview=(LinearLayout)findViewById(R.id.bottomscoreview);
		textView1=(TextView)findViewById(R.id.textView1);
		textView2=(TextView)findViewById(R.id.textView2);
		textView3=(TextView)findViewById(R.id.textView3);
		textView4=(TextView)findViewById(R.id.textView4);
		inittabview();
		// The model must be present in the intent; it is first used later, in initCarMainViewbg.
		mCellModel = (CellModel) getIntent().getSerializableExtra("person_data");
		}
	
	private void inittabview()
	{
		mTabView=(TabView)findViewById(R.id.mtabview);
		mTabView.setCustomCallBack(new TabView.CustomCallBack() {
			
			@Override
			public void onclick(int mposition) {
				// The tapped tab's position is returned to the caller as the result code, and the
				// screen closes.
				setResult(mposition);
				finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
	        super.onDestroy();
	        cleanSendTimerTask();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	    super.onWindowFocusChanged(hasFocus);
	    // Views report their size only after layout, so the first focus gain is the earliest point
	    // where mainallview's width and height can be used.
	    if(hasFocus && isFisrtLoad)
	    {
	    	initCarMainViewbg();
	    	isFisrtLoad=false;
	    }
	}
	//按视图尺寸布局评分界面
    private void initCarMainViewbg() {
    	//自身宽高
    	int mheight=mainallview.getHeight();
    	int mweight=mainallview.getWidth();
    	Log.e("initCarMainViewbg", "mheight="+String.valueOf(mheight)+"||mweight="+String.valueOf(mweight));
    	// The dial centre is half a width from the left and from the top, with a radius of three
    	// quarters of that. A 1080 px wide view gives centre (540,540) and radius 405.
    	Xcenter=mweight/2;
    	Ycenter=Xcenter;
    	MainRadius=Xcenter*3/4;  
    	datas=new ArrayList<RelativeLayout>();
    	//显示进度刻度
    	for(int i=0;i<55;i++)
    	{
    		setLineViewWithValue(i);
    	}
    	//显示实时进度值
    	tvscore=new TextView(context);
    	tvscore.setLayoutParams(new RelativeLayout.LayoutParams(mweight, (MainRadius*2)/3));
    	tvscore.setTextSize(Constant.px2sp(context, (MainRadius*16)/27));
    	tvscore.setX(0);
    	tvscore.setY(Ycenter-(MainRadius*3)/8);
    	tvscore.setTextColor(getResources().getColor(R.color.blue));
    	tvscore.setGravity(Gravity.CENTER);
    	tvscore.setText("0分");
    	mainallview.addView(tvscore);
    	//文字提示字符串
    	TextView mtv1=new TextView(context);
    	mtv1.setLayoutParams(new RelativeLayout.LayoutParams(MainRadius, MainRadius/4));
    	mtv1.setTextSize(25);
    	mtv1.setX(Xcenter-MainRadius/2);
    	mtv1.setY(Ycenter-MainRadius/2);
    	mtv1.setTextColor(getResources().getColor(R.color.black));
    	mtv1.setGravity(Gravity.CENTER);
    	mtv1.setText("驾驶评分");
    	mainallview.addView(mtv1);
    	//底部框图片20，
    	//找一个进度刻度参照坐标
    	RelativeLayout mbutton=datas.get(0);
    	ImageView indexview=new ImageView(context);
    	indexview.setLayoutParams(new RelativeLayout.LayoutParams(mweight-40, mweight/4));
    	indexview.setX(20);
    	// Tick 0 sits at -135 degrees, about 0.71 radius below the centre, so the frame image
    	// starts just under the lower ends of the arc.
    	indexview.setY(mbutton.getY()+mbutton.getHeight()+10);
    	indexview.setBackground(this.getResources().getDrawable(R.drawable.indexviewbg));
    	mainallview.addView(indexview);
    	//中间线
    	RelativeLayout lineview=new RelativeLayout(context);
    	lineview.setLayoutParams(new RelativeLayout.LayoutParams(2, mweight*253/1168-20));
    	lineview.setX(Xcenter-1);
    	lineview.setY(indexview.getY()+10);
    	lineview.setBackgroundColor(getResources().getColor(R.color.white));
    	mainallview.addView(lineview);
    	//中间分隔线两边的指数
    	int mmwith=((mweight-40)*9)/22;
    	int mmheight=((mweight*253/1168-20)*2)/3;
    	//左侧指数值
    	ENVscorelabel=new TextView(context);
    	ENVscorelabel.setLayoutParams(new RelativeLayout.LayoutParams(mmwith, mmheight));
    	ENVscorelabel.setTextSize(30);
    	ENVscorelabel.setX(Xcenter-mmwith);
    	ENVscorelabel.setY(lineview.getY());
    	ENVscorelabel.setTextColor(getResources().getColor(R.color.white));
    	ENVscorelabel.setGravity(Gravity.CENTER);
    	mainallview.addView(ENVscorelabel);
    	//右侧指数值
    	SECscorelabel=new TextView(context);
    	SECscorelabel.setLayoutParams(new RelativeLayout.LayoutParams(mmwith, mmheight));
    	SECscorelabel.setTextSize(30);
    	SECscorelabel.setX(Xcenter);
    	SECscorelabel.setY(lineview.getY());
    	SECscorelabel.setTextColor(getResources().getColor(R.color.white));
    	SECscorelabel.setGravity(Gravity.CENTER);
    	mainallview.addView(SECscorelabel); 
    	//环保指数标签
    	TextView noimlabel1=new TextView(context);
    	noimlabel1.setLayoutParams(new RelativeLayout.LayoutParams(mmwith, mmheight/2));
    	noimlabel1.setTextSize(17);
    	noimlabel1.setX(Xcenter-mmwith);
    	noimlabel1.setY(lineview.getY()+mmheight-5);
    	noimlabel1.setTextColor(getResources().getColor(R.color.white));
    	noimlabel1.setGravity(Gravity.CENTER);
    	noimlabel1.setText("环保指数");
    	mainallview.addView(noimlabel1);
    	//安全指数标签
    	TextView noimlabel2=new TextView(context);
    	noimlabel2.setLayoutParams(new RelativeLayout.LayoutParams(mmwith, mmheight/2));
    	noimlabel2.setTextSize(17);
    	noimlabel2.setX(Xcenter);
    	noimlabel2.setY(lineview.getY()+mmheight-5);
    	noimlabel2.setTextColor(getResources().getColor(R.color.white));
    	noimlabel2.setGravity(Gravity.CENTER);
    	noimlabel2.setText("安全指数");
    	mainallview.addView(noimlabel2); 	   	
    	// The bottom panel with the four counts goes 20 px below the frame image, whose height is
    	// a quarter of the width.
    	float bottonY=indexview.getY()+mweight/4+20;
    	bottomscoreview.setY(bottonY);
    	//更新四项指标值
    	textView1.setText(String.valueOf(mCellModel.getSuddenSpeedup()));
    	textView2.setText(String.valueOf(mCellModel.getSuddenBrake()));
    	textView3.setText(String.valueOf(mCellModel.getSuddenTurn()));
    	textView4.setText(String.valueOf(mCellModel.getOverspeed()));
    	
    	//计算评分
    	int SECsc=100-mCellModel.getSuddenSpeedup()*2-mCellModel.getSuddenBrake();
    	int ENVsc=100-mCellModel.getSuddenTurn()*2-mCellModel.getOverspeed()*3;//超速扣3分
    	// Each sub-score is clamped at 0, which keeps the total within 0 to 100.
    	if(SECsc<0)
    		SECsc=0;
    	if(ENVsc<0)
    		ENVsc=0;
    	// Each half is truncated on its own: 90 and 84 give 45+42=87, and so do 91 and 85.
    	int allscore=SECsc/2+ENVsc/2;//总分100
    	SECscorelabel.setText(String.valueOf(SECsc));
    	ENVscorelabel.setText(String.valueOf(ENVsc));
    	ChangeMainScore(allscore);
    }
	/**
	 * Creates one grey 5x30 px tick, places it on the dial circle at the angle for its index, and
	 * turns it to match that angle. It is appended to both mainallview and datas, so its index in
	 * datas equals its tick index.
	 */
	private void setLineViewWithValue(int theid){
		//一共0-54  55个刻度，从-135度开始，每个刻度增加5度（弧度）
		double theValue=-Math.PI*3/4+ (theid)*Math.PI/36;
		
		RelativeLayout thebutton = new RelativeLayout(context);
		thebutton.setLayoutParams(new RelativeLayout.LayoutParams(5, 30));
		thebutton.setBackgroundColor(Color.rgb(204, 204, 204));
		
		//刻度位于以(Xcenter,Ycenter)为圆心、MainRadius为半径的圆上
		double newX= Xcenter+MainRadius*Math.sin(theValue);
		// Angle 0 points straight up, so tick 27 is at the top and negative angles lie to the
		// left. Sine gives the sideways offset and cosine the upward one.
		double newY= Ycenter-MainRadius*Math.cos(theValue);
		// setX and setY place the tick's top-left corner, not its centre, on the circle point.
		thebutton.setX((float)newX);
		thebutton.setY((float)newY);
		
		//setRotation 以View的中心作为参考点，弧度转换成角度
		thebutton.setRotation((float)(theValue*180/Math.PI));	
		mainallview.addView(thebutton);
		datas.add(thebutton);		
	}
	//改变进度
	private void ChangeMainScore(int mendcosr)
	{
		// Resetting curgrid makes every run start from an unlit dial.
		endscore=mendcosr;
		curgrid=0;
		startTimerTask();
	}
	/**
	 * Stops any running Timer and task, and the null checks let it be called repeatedly. It runs
	 * when the animation ends, before a new timer starts, and in onDestroy, so no tick reaches the
	 * views after destruction.
	 */
	private void cleanSendTimerTask()
	{
		if(task != null)
		{
			task.cancel();
			task=null;
		}
		if(timer != null)
		{
			timer.cancel();
			timer.purge();
			timer=null;
		}
	}
	private void startTimerTask()
	{
		cleanSendTimerTask();
		timer = new Timer();
		// run executes on the Timer's own thread, so it only posts message 100 and leaves view
		// changes to the handler.
		task = new TimerTask() {
			public void run() {  
                Message message = new Message();  
                message.what = 100;  
                handler.sendMessage(message);  
            }
		};
		//延迟100毫秒后每50毫秒刷新一次进度
		timer.schedule(task, 100, 50);
	}
	//显示当前评分
	private void setmainsocre(int tscore)
	{
		tvscore.setText(tscore+"分");
	}
	public class ButtomOnClickListener implements android.view.View.OnClickListener 
	{
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
            switch (v.getId()) {
			case R.id.button_back_page_alarm:
				// The back button returns result code 1 to the caller.
				setResult(1);
				finish();
				break;
			default:
				break;
            }
		}
    }
}

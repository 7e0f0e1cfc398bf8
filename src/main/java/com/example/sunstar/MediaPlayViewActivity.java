/*
 * Shows a device's audio messages in a list and plays them. The list is filled from an HTTP reply
 * (request id 115) and from broadcasts with the action "mGetMediaReceiver"; both go through the
 * same JSON parser and append rows. Tapping a row plays its URL through one shared MediaPlayer
 * while that row shows a shared animated GIF. mPosition and playing record which row is active,
 * and the completion and error listeners use them to restore the row's icon. A second dialog sends
 * a "JT" command (request id 106) once the time value and password pass their checks. HttpThread
 * replies come back through the handler, which dispatches on msg.what and then dismisses the
 * loading dialog.
 */
package com.example.sunstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.sunstar.mediaplayview.MediaPlayAdapter;
import com.example.sunstar.mediaplayview.MediaPlayModel;
import com.example.sunstar.tool.copy.HttpThread;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Receives the adapter's click callback for a row's location, in addition to running the list and
 * playback.
 */
public class MediaPlayViewActivity extends Activity implements MediaPlayAdapter.Callback{
	private ImageButton button_back_page_alarm;
	private ImageButton button_update_page_alarm;

    /**
     * True while the row at mPosition counts as playing; tapping, playback completion and playback
     * errors all clear it.
     */
    private Boolean playing=false;
    private MediaPlayer mp;

    /**
     * Adapter position of the last tapped row; -1 means no row has been tapped yet.
     */
    private int mPosition = -1;

    private MediaPlayAdapter mAdapter;
    private ListView mdeialistView;
    private ProgressDialog GPSLoadingBar ;
    private Context context=this;

    /**
     * Prefix joined to each message's relative "url". The host comes from the system property
     * "sunstar.server", with a fixed default if it is unset.
     */
    private String urlTop="http://"+System.getProperty("sunstar.server","203.0.113.10")+":8088/upload/audios/";
	private GifDrawable gifDrawable;
	private String imei;
	private String type;
    private String password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_play_view);

        //获取intent传过来的数据
        Intent intents = getIntent();
        // The caller must supply "imei", "type" and "password". The password is only compared
        // locally in the command dialog.
        Bundle bundle = intents.getExtras();
        imei = bundle.getString("imei");
        type = bundle.getString("type");
        password = bundle.getString("password");

		button_back_page_alarm=(ImageButton)findViewById(R.id.button_back_page_alarm);
		button_back_page_alarm.setOnClickListener(new ButtomOnClickListener());
		button_update_page_alarm=(ImageButton) findViewById(R.id.button_update_page_alarm);
		button_update_page_alarm.setOnClickListener(new ButtomOnClickListener());

        mdeialistView=(ListView)this.findViewById(R.id.mdeialistView);
        mAdapter = new MediaPlayAdapter(this, this);
        mdeialistView.setAdapter(mAdapter);
        // With these two settings the list keeps its newest (last) rows in view as rows are
        // appended.
        mdeialistView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mdeialistView.setStackFromBottom(true);
        //初始化gif
        try {
            // One drawable is shared by whichever row is playing. It stays null if the resource
            // cannot be loaded.
            gifDrawable = new GifDrawable(getResources(),R.drawable.media_gif);
		//没有找到文件，抛出该异常
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Views that scroll off are reused for other positions, so the shared GIF is cleared
        // before the view can show up on another row.
        mdeialistView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if( view != null ) {
                    GifImageView gifImageView = (GifImageView) view.findViewById(R.id.gif);
                  if (gifImageView != null) {
                        gifImageView.setImageDrawable(null);
                    }
                }
            }
        });

        mdeialistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("onItemClick","mPosition="+String.valueOf(mPosition)+"||position="+String.valueOf(position));
                // The adapter keeps each row's ViewHolder in the view tag.
                MediaPlayAdapter.ViewHolder holder = (MediaPlayAdapter.ViewHolder) view.getTag();
                // A second tap on the same row toggles it. If the row is playing, playback stops
                // and the icon returns. If not, init_mediaplay resets the player and plays the
                // clip from the start.
                if(mPosition==position){
                    if(playing){
                        holder.gif.setImageDrawable(getResources().getDrawable(R.drawable.media3));
                        if(mp!=null){
                            mp.stop();
                        }
                        playing=false;
                    }else{
                        playing=true;
                        StartGif(holder,mAdapter.getItem(position));
                    }
                }else{
                    if(playing){
                        // A child index is the adapter position minus the first visible position.
                        // For example, mPosition 10 with first visible 7 gives child 3. The result
                        // is null once that row is off screen.
                        View oldview=mdeialistView.getChildAt(mPosition-mdeialistView.getFirstVisiblePosition());
                        // the previously playing row may have scrolled out of view
                        if(oldview!=null){
                            MediaPlayAdapter.ViewHolder oldholder = (MediaPlayAdapter.ViewHolder) oldview.getTag();
                            oldholder.gif.setImageDrawable(getResources().getDrawable(R.drawable.media3));
                        }
                    }
                    mPosition=position;
                    // The new selection is recorded before playback starts, so stopGifShow and
                    // later taps work on this row.
                    mAdapter.setSelectPosition(position);
                    playing=true;
                    StartGif(holder,mAdapter.getItem(position));
                }
            }
        });

        // The receiver is registered before the first request, so broadcast rows and HTTP rows
        // both land in the same adapter.
        init_broadcast();
		get_media_list();
	}

	/**
	 * Shows the animation on the tapped row, then starts loading that row's audio.
	 */
	protected void StartGif(MediaPlayAdapter.ViewHolder holder,MediaPlayModel mediaPlayModel) {
        holder.gif.setImageDrawable(gifDrawable);

        Log.e("StartGif",mediaPlayModel.url);
        init_mediaplay(mediaPlayModel.url);
	}
	
	/**
	 * Stops the player and drops the reference, so the next init_mediaplay creates a fresh player
	 * with its listeners.
	 */
	private void closemediaplay() {
		if(mp!=null){
			mp.stop();
			mp=null;
		}		
	}
	private void init_mediaplay(String PATH_TO_FILE){
        // Playback goes to the loudspeaker, and this is set again before every clip.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);

		// The player is created once and then reused. reset() puts it back in the idle state,
		// where setDataSource is allowed again.
		if(mp==null){
			newMediaPlayer();
		}else{
			mp.reset();
		}
		try {
			mp.setDataSource(PATH_TO_FILE);
			// The source is fetched off the UI thread; the prepared listener starts it, and a
			// failure reaches the error listener.
			mp.prepareAsync();
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			// nothing plays: the row shows its icon again and the next tap plays it
			e.printStackTrace();
			stopGifShow();
			playing=false;
		}
	}
	
	/**
	 * Completion and error both restore the active row's icon and clear playing. The error
	 * listener returns true, so MediaPlayer does not also call the completion listener.
	 */
	private void newMediaPlayer(){
		mp = new MediaPlayer();
		MediaPlayer.OnCompletionListener CompletionListener = new MediaPlayer.OnCompletionListener(){
					 @Override
					 public void onCompletion(MediaPlayer arg0) {
						 mp.stop();
                         stopGifShow();
                         playing=false;
					 }
			 	};
		MediaPlayer.OnErrorListener ErrorListener = new MediaPlayer.OnErrorListener(){
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						 mp.stop();
                         stopGifShow();
                         playing=false;
                         Toast.makeText(MediaPlayViewActivity.this, "音频获取失败", Toast.LENGTH_SHORT).show();
						return true;
					}
				};
		mp.setOnCompletionListener(CompletionListener);
		mp.setOnErrorListener(ErrorListener);
		// prepareAsync in init_mediaplay only buffers the clip. Playback begins here once
		// preparation finishes.
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
	}

    /**
     * Works on the row at mPosition, which is the row whose playback just ended or failed.
     */
    private void stopGifShow() {
        View oldview=mdeialistView.getChildAt(mPosition-mdeialistView.getFirstVisiblePosition());
        // the playing row may have scrolled out of view
        if(oldview==null){
            return;
        }
        MediaPlayAdapter.ViewHolder oldholder = (MediaPlayAdapter.ViewHolder) oldview.getTag();
        oldholder.gif.setImageDrawable(getResources().getDrawable(R.drawable.media3));
    }

    /**
     * Adds 16 sample rows that alternate between two fixed URLs. timeLength runs 1, 7, 13 … 91
     * (i*6+1).
     */
    private void SetTestData(){

        for(int i=0;i<16;i++){
            MediaPlayModel device = new MediaPlayModel();
            device.timeLength=i*6+1;
            if(i%2==0) {
                device.url="http://audio-server.example:8080/AppServer/audios/demo.amr";
            }else{
                device.url="http://audio-server.example:8080/AppServer/audios/demo1.amr";
            }
            mAdapter.addDevice(device);
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        mAdapter.clear();
        if(mp!=null){
            if(mp.isPlaying()){
                mp.stop();
            }
            mp.release();
            mp=null;
        }
        if(gifDrawable!=null){
            gifDrawable.stop();
            gifDrawable=null;
        }
        unregisterReceiver(mGetMediaReceiver);
	}
	
	/**
	 * Splits milliseconds into whole units, each the remainder of the larger one. For example,
	 * 90061000 gives "1 days 1 hours 1 minutes 1 seconds " with a trailing space.
	 */
	public static String formatDuring(long mss) {
        long days= mss/(1000*60*60*24);
        long hours= (mss % (1000*60*60*24))/(1000*60*60);
        long minutes=(mss % (1000*60*60))/(1000*60);
        long seconds=(mss % (1000*60))/1000;
        return  days+" days "+hours+" hours "+minutes+" minutes "+seconds+" seconds ";
    }
	private void get_media_list() {
        // Empty start and end times and isAll "0" are sent with request id 115. The reply reaches
        // the handler and then note_list_data_hale.
        Map<String,String> params2 = new HashMap<String, String>();
        params2.put("imei", imei);
        params2.put("type", type);
        params2.put("startTime", "");
        params2.put("endTime", "");
        params2.put("isAll", "0");
		HttpThread httpthread = new HttpThread(params2, handler,115);
		httpthread.start_http();
		// A new loading dialog is made only if none is showing. Touching outside cannot cancel it,
		// but the back key dismisses it; returning false leaves the key for default handling.
		if(GPSLoadingBar==null||!GPSLoadingBar.isShowing()){
			GPSLoadingBar = ProgressDialog.show(context, "", "Loading...");
			GPSLoadingBar.setCancelable(false);
			GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN){
						if(GPSLoadingBar.isShowing()){
							GPSLoadingBar.dismiss();	
						}
					}
					return false;
				}
			});
		}		
	}

    /**
     * Rows are appended and never replaced, so repeated replies or broadcasts add up. An empty
     * string changes nothing.
     */
    protected void note_list_data_hale(String reply) {
        if(reply.length()<1){
            return;
        }else {
            try {
                JSONObject json = new JSONObject(reply);
                // Expects an object with "ret" holding a "msgList" array. Any missing or wrongly
                // typed field stops the loop with a toast, but the rows already added stay and the
                // list is still refreshed.
                JSONArray marks = json.getJSONObject("ret").getJSONArray("msgList");
                for(int i = 0;i<marks.length();i++)
                {
                    JSONObject mark = (JSONObject) marks.get(i);
                    MediaPlayModel device = new MediaPlayModel();
                    device.msgid=mark.getInt("msgId");
                    device.sendTime=mark.getString("sendTime");
                    device.msgType=mark.getInt("msgType");
                    device.content=mark.getString("content");
                    device.timeLength=mark.getInt("timeLength");
                    device.sender=mark.getString("sender");
                    device.receiver=mark.getString("receiver");
                    // The relative path from the server is joined to urlTop to make a playable
                    // address.
                    device.url=urlTop+mark.getString("url");
                    device.position=mark.getString("position");
                    mAdapter.addDevice(device);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "数据有问题!", Toast.LENGTH_SHORT).show();
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * From API 33 the receiver is registered as not exported, so outside apps cannot deliver this
     * action to it.
     */
    private void init_broadcast() {
        mGetMediaReceiver=new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mGetMediaReceiver");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGetMediaReceiver,intentFilter,Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGetMediaReceiver,intentFilter);
        }
    }
    private BroadcastReceiver mGetMediaReceiver;
    @Override
    public void click(View v) {
        if(mAdapter!=null) {
            MediaPlayModel clickmodel = mAdapter.getItem((Integer) v.getTag());
            String[] all = clickmodel.position.split(",");
            if (all.length > 1) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("name", imei);
                bundle.putString("la", all[0]);
                bundle.putString("lo", all[1]);
                bundle.putString("time", clickmodel.sendTime);
                bundle.putString("content", "语音报警");
                intent.putExtras(bundle);
                intent.setClass(MediaPlayViewActivity.this, PageAlarmMapActivity.class);
                // Opens the alarm map with the first two coordinate parts and the send time, using
                // request code 60.
                startActivityForResult(intent, 60);
            } else {
                Log.e("MediaPlayViewActivity", "语音报警格式出问题，position不对");
            }
        }
    }

    public class ButtomOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Log.e("ButtomOnClickListener", "id:"+String.valueOf(v.getId()));
			switch(v.getId()){
				case R.id.button_back_page_alarm:
					// Result 1 is returned to the caller before the activity closes.
					setResult(1);
					finish();
                    break;
                case R.id.button_update_page_alarm:
                    show_button2_dailog();
					break;
			}
		}
    }

    /**
     * Builds the command dialog. bt1 just closes it. bt2 checks the time and the password, then
     * sends the command.
     */
    public void show_button2_dailog() {
        View view2 = View.inflate(context, R.layout.mediaplay_dialog, null);
        final Dialog builder2 = new Dialog(context,R.style.dialog);
        TextView tv_imei=(TextView)view2.findViewById(R.id.tv_imei);
        tv_imei.setText(imei);
        final EditText et_time=(EditText)view2.findViewById(R.id.et_time);
        final EditText et_password=(EditText)view2.findViewById(R.id.et_password);
        Button bt1=(Button)view2.findViewById(R.id.bt1);
        Button bt2=(Button)view2.findViewById(R.id.bt2);
        bt1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View bt) {
                builder2.dismiss();
            }

        });
        bt2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View bt) {
                // Empty or non-numeric input becomes -1, so it fails the range check.
                int time;
                try {
                    time=Integer.parseInt(et_time.getText().toString());
                } catch (NumberFormatException e) {
                    // empty or non-numeric input is treated as out of range
                    time=-1;
                }
                // Only whole values from 3 to 999 inclusive pass. For example, "2" is rejected and
                // "30" is accepted.
                if(time<3||time>999){
                    Toast.makeText(context, "时间设置只能是大于30秒或者小于300秒", Toast.LENGTH_SHORT).show();
                }else{
                    if(!et_password.getText().toString().equals(password)){
                        Toast.makeText(context, "输入的密码不正确", Toast.LENGTH_SHORT).show();
                    }else{
                        Map<String,String> params1 = new HashMap<String, String>();
                        params1.put("imei", imei);
                        // The raw text is sent, not the parsed number, so "045" passes the check
                        // as 45 but goes out as "JT,045".
                        params1.put("smscmd", "JT,"+et_time.getText().toString());
                        http_send(params1, 106);
                        builder2.dismiss();
                    }
                }
            }
        });
        builder2.setCanceledOnTouchOutside(true);// 触摸对话框外部是否取消对话框
        builder2.setContentView(view2);
        builder2.show();
    }
    /**
     * Unlike get_media_list, this always opens a new loading dialog. The handler dismisses the one
     * held in GPSLoadingBar.
     */
    public void http_send(Map<String,String> params2, int xieyi_id) {
        HttpThread httpthread = new HttpThread(params2, handler,xieyi_id);
        httpthread.start_http();
        GPSLoadingBar = ProgressDialog.show(context, "", "Loading...");
        GPSLoadingBar.setCancelable(false);
        GPSLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN){
                    if(GPSLoadingBar.isShowing()){
                        GPSLoadingBar.dismiss();
                    }
                }
                return false;
            }
        });
    }
    /**
     * Created when the activity is constructed, so replies from HttpThread are handled on the main
     * thread. msg.what is the request id that was passed to HttpThread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.e("handler", "msg.what="+ msg.what+" msg.obj"+msg.obj);
            JSONObject json;
            switch (msg.what) {
                case 115:
                    note_list_data_hale(msg.obj.toString());
                    break;
                case 106:
                    try {
                        json = new JSONObject(msg.obj.toString());
                        String result = json.getJSONObject("ret")
                                .getString("result");
                        // Codes "0" to "6" each map to a dialog or a toast. Any other value shows
                        // nothing, but the loading dialog is still dismissed.
                        if(result.equals("0")){
                            show_dialog("设备已离线，该指令只能用于设备在线的情况");
                        }else
                        if(result.equals("1")){
                            // The value is discarded. If "smscmd" is missing, a JSONException
                            // sends the flow to the format-error toast.
                            json.getJSONObject("ret").getString("smscmd");
                            String content=json.getJSONObject("ret").getString("content");
                            show_dialog(content);
                        }else
                        if(result.equals("2")){
                            Toast.makeText(context, "当前设备未登录", Toast.LENGTH_SHORT).show();
                        }else
                        if(result.equals("3")){
                            Toast.makeText(context, "输入指令无法识别", Toast.LENGTH_SHORT).show();
                        }else
                        if(result.equals("4")){
                            Toast.makeText(context, "指令下发失败，请重新发送", Toast.LENGTH_SHORT).show();
                        }else
                        if(result.equals("5")){
                            Toast.makeText(context, "设备无响应，请重新发送", Toast.LENGTH_SHORT).show();
                        }else
                        if(result.equals("6")){
                            Toast.makeText(context, "设备无响应", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Toast.makeText(context, "返回数据格式有问题!", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            // Runs after every message, whatever its id, so a reply always closes the loading
            // dialog.
            if (GPSLoadingBar != null) {
                if (GPSLoadingBar.isShowing()) {
                    GPSLoadingBar.dismiss();
                }
            }
        }
    };
    /**
     * Shows the device's reply text, or the offline notice, in a plain dialog that closes on an
     * outside touch.
     */
    protected void show_dialog(String sb) {
        Dialog alertDialog = new AlertDialog.Builder(this).
                setMessage(sb).
                create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);// 触摸对话框外部是否取消对话框
    }
    /*
     * BroadcastReceiver的扩展
     * */
    private class MyBroadcastReceiver extends BroadcastReceiver{
        public static final String TAG="MyBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "extras" string is parsed the same way as an HTTP list reply, so each broadcast
            // appends its messages to the list.
            String extxa = intent.getStringExtra("extras");
            Log.w( "MyBroadcastReceiver", "intenti="+extxa);
            note_list_data_hale(extxa);
        }
    }
}

/*
 * Live view for a Wi-Fi camera driven through the LogicWiFi singleton, with photo, recording, file
 * browser, Wi-Fi signal and a side-by-side 3D mode. onCreate registers this activity for frames,
 * connect status and SD card state and starts playback. Frames come in through playYua: format 0
 * is drawn straight into both GL views, and format 1 bytes are posted to UI_Handler to be decoded
 * into a Bitmap. That Bitmap is also saved with photos and recordings. Connect status messages
 * register or drop the Wi-Fi receiver, guarded by the connect flag. While recording, a Timer polls
 * the elapsed time and posts it to the handler for display.
 */
package com.renberio.drone3d;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevan.lginterface.ConnectStatusCallback;
import com.zenvevan.lginterface.SdCardInfo;
import com.zenvevan.lgwifilib.LgPlayInterface;
import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.lgwifilib.lgFrameInFo;
import com.zenvevan.lgwifiutils.LgPlayGlView;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ResourceAsColor")
public class NewStartActivity extends BaseActivity implements LgPlayInterface,ConnectStatusCallback,SdCardInfo
{
	
	private ImageView photo;
	private ImageView record;
	private ImageView files;
	private ImageView wifi;
	private ImageView back;
	private int screenHeight = MyApplication.height;
	private LgPlayGlView video_view;
	private LgPlayGlView video_view_r;
	/**
	 * Message codes for UI_Handler; TIME_UPDATE below is a fifth.
	 */
	private static final int CONNECTED = 101;
	private static final int DISCONNECT = 102;
	private static final int SDISONLINE = 103;
	private static final int STREAMFORAMT = 104;
	private WifiStateReceiver wifistatereceiver = null;
	private final int TIME_UPDATE = 100;
	IntentFilter filter;
	private Timer timer;
	private String name = "";
	private TextView record_time;
	private String recordTime;
	/**
	 * Return code of the last StartRecord; only 0 starts the timer and thumbnail.
	 */
	int recordstatus = -1;
	private ImageView d3btn;
	private ImageView mMovja_iv;
	private ImageView mMovjar_iv;
	private LinearLayout linearlayout ; 
	boolean isSdOnlie = false;
	private String photopath = FileManageSys.get_snapshot_path();
	private String videopath = FileManageSys.get_record_path();
	/**
	 * Latest decoded format 1 frame, written only on the main thread in the handler; it stays null
	 * until such a frame arrives.
	 */
	private Bitmap bitmap;
	/**
	 * True only while the Wi-Fi receiver is registered, so it is never unregistered twice or
	 * before registering.
	 */
	private boolean connect = false;
	private FrameLayout rootlayout;
	private LogicWiFi mLogicWiFi = LogicWiFi.getInstance();
	@SuppressLint("HandlerLeak")
	Handler UI_Handler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case CONNECTED:
				// The Wi-Fi icon follows the signal while connected.
				registerReceiver(wifistatereceiver, filter);
				connect = true;
				break;
			case TIME_UPDATE:
				record_time.setText(recordTime);
				break;
			case DISCONNECT:
				// Split view is turned off on disconnect by toggling it back through vr.
				if(d3bool)
				{
					vr();
				}
				
				if(connect)
				{
					connect = false;
					unregisterReceiver(wifistatereceiver);
				}
				wifi.setImageLevel(0);
				break;
			case SDISONLINE:
				break;
			case STREAMFORAMT:
				// Bytes come from playYua for format 1 and are decoded here on the main thread;
				// both image views show the same Bitmap, the right one only while split view is
				// on.
				byte[] b =msg.getData().getByteArray("movja");
				bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
				mMovja_iv.setVisibility(View.VISIBLE);
				mMovja_iv.setImageBitmap(bitmap);
				mMovjar_iv.setImageBitmap(bitmap);
				break;
		    }
		}
	};
	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		/** keep screen on */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.start);
		mMovjar_iv = (ImageView) findViewById(R.id.movja_viewr);
		mMovja_iv = (ImageView) findViewById(R.id.movja_view);
		d3btn = (ImageView) findViewById(R.id.d3);
		linearlayout = (LinearLayout) findViewById(R.id.aircraftlayout);
		photo = (ImageView) findViewById(R.id.take_photo);
		record = (ImageView) findViewById(R.id.record);
		files = (ImageView) findViewById(R.id.files);
		wifi = (ImageView) findViewById(R.id.wifi);
		back = (ImageView) findViewById(R.id.back);
		record_time = (TextView) findViewById(R.id.record_time);
		video_view = (LgPlayGlView) findViewById(R.id.newsView);
		video_view_r = (LgPlayGlView) findViewById(R.id.newsViewr);
		rootlayout = (FrameLayout)findViewById(R.id.rootlayout);
		linearlayout.getLayoutParams().height = (int) (screenHeight*0.1);
		photo.getLayoutParams().width = (int) (screenHeight*0.1*1.626);
		record.getLayoutParams().width = (int) (screenHeight*0.1*1.626);
		files.getLayoutParams().width = (int) (screenHeight*0.1*1.626);
		wifi.getLayoutParams().width = (int) (screenHeight*0.1*1.626);
		back.getLayoutParams().width = (int) (screenHeight*0.1*1.626);
		d3btn.getLayoutParams().width = (int) (screenHeight*0.1*1.626);
		// Starts the right view at the split-view size so toggling vr only needs to change
		// visibility and the left view; for width 1600 each half is 800x656 with top margin
		// 800-656.41 = 143.
		FrameLayout.LayoutParams  mVideo_viewrParams = new FrameLayout.LayoutParams(MyApplication.width/2, (int) ((MyApplication.width/2)/1.21875));	
		mVideo_viewrParams.setMargins(MyApplication.width/2, (int)(MyApplication.width/2-(MyApplication.width/2)/1.21875), 0, 0);
		video_view_r.setLayoutParams(mVideo_viewrParams);
		video_view.getLayoutParams().width = MyApplication.width;
		//------------录像时间------------
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins((int)(screenHeight*0.05*0.1), (int)(screenHeight*0.95-40), 0, 0);
		params.width = (int) (screenHeight*0.15);
		record_time.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (screenHeight*0.05));
		record_time.setLayoutParams(params);
		
		filter = new IntentFilter();   
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifistatereceiver = new WifiStateReceiver(this, wifi);
	
	// Photo and video folders are created if missing so later captures and recordings have a place
	// to write.
	File p_path = new File(photopath);
	File v_path = new File(videopath);
	if(!p_path.exists())
	{
		p_path.mkdirs();
	}
	if(!v_path.exists())
	{
		v_path.mkdirs();
	}
	
	video_view.requestFocus();
	video_view.setFocusableInTouchMode(true);

	 // The play callback is registered before StartPlay so early frames reach playYua.
	 mLogicWiFi.registerLgPlay(this);
	 mLogicWiFi.StartPlay(1, 0);
	 mLogicWiFi.registerConnectStatus(this);
	 mLogicWiFi.AutoGetPriv = true;
	 mLogicWiFi.SdCallBack(this);
	
	}
	public void vr()
	{
		// Flips between a full-size view and two half-width views side by side, using the same
		// sizes as onCreate for the right view.
		d3bool = !d3bool;
		if (d3bool == true) 
		{
			video_view_r.setVisibility(View.VISIBLE);
			rootlayout.setBackgroundColor(getResources().getColor(R.color.black)); 
			FrameLayout.LayoutParams  mViedoParams = new FrameLayout.LayoutParams(MyApplication.width/2, (int) ((MyApplication.width/2)/1.21875));
			mViedoParams.setMargins(0, (int)(MyApplication.width/2-(MyApplication.width/2)/1.21875), 0, 0);
			video_view.setLayoutParams(mViedoParams);
		    FrameLayout.LayoutParams  d3 = new FrameLayout.LayoutParams(MyApplication.width/2, (int) ((MyApplication.width/2)/1.21875));	
			d3.setMargins(MyApplication.width/2, (int)(MyApplication.width/2-(MyApplication.width/2)/1.21875), 0, 0);
			video_view_r.setLayoutParams(d3);
			d3btn.setImageResource(R.drawable.d3_sel);			
			
			// For format 1 frames the left image is narrowed to half width and the right image is
			// placed on the right half; format 0 only needs the GL views moved.
			if (streamFormat == 1) 
			{
				mMovja_iv.getLayoutParams().width = MyApplication.width/2;			
				FrameLayout.LayoutParams mMoParams = new FrameLayout.LayoutParams(MyApplication.width/2, FrameLayout.LayoutParams.MATCH_PARENT);			
				mMoParams.setMargins(MyApplication.width/2, 0, 0, 0);
				mMovjar_iv.setLayoutParams(mMoParams);
				mMovjar_iv.setVisibility(View.VISIBLE);
			}
		} 
		else 
		{
			// Leaving split view gives the left GL view the full screen and hides the right one.
			FrameLayout.LayoutParams  mViedoParams = new FrameLayout.LayoutParams(MyApplication.width, MyApplication.height);
			video_view.setLayoutParams(mViedoParams);
			video_view_r.setVisibility(View.GONE);
			d3btn.setImageResource(R.drawable.d3_nor);
			if (streamFormat == 1) 
			{
				mMovjar_iv.setVisibility(View.GONE);
				mMovja_iv.getLayoutParams().width = MyApplication.width;
			}
		}
	}
	boolean isRecord = false;
	public void onClick(View view) 
	{
		
		System.out.println("view.getId(): "+view.getId());
		switch (view.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.d3:
			vr();
			break;
		case R.id.take_photo:
			
			// Photos are taken only while IsConnect reports above 0; with format 1 the decoded
			// frame is saved under the same name before CapturePhoto.
			if (mLogicWiFi.IsConnect() > 0) 
			{
				Date pdate = new Date();
				String ptime = FileManageSys.y_sformat.format(pdate);
				String photoName = FileManageSys.get_snapshot_path() + ptime
						+ ".jpg";
				if (streamFormat == 1 && bitmap !=null) {
					FileManageSys.savePicture(this, bitmap, photoName);
				}
				mLogicWiFi.CapturePhoto(photoName, 0, 0);
				mLogicWiFi.SdCarGeneralPhoto(1);
				Toast.makeText(this, "Take photo Success", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.record:	
			// RecordState 0 starts a recording and any other value stops one, so one button
			// toggles both ways.
			if(mLogicWiFi.RecordState() == 0)
			{
				Date date = new Date();
				String time = FileManageSys.y_sformat.format(date);
				 // The file name is the timestamp plus .mp4, or .mov when frames are in format 1;
				 // the thumbnail uses the same timestamp with .jpg.
				 name = FileManageSys.get_record_path()+time+".mp4";
				if (streamFormat == 1) {
					name = FileManageSys.get_record_path()+time+".mov";
				}
				String thum  = FileManageSys.get_record_path()+time+".jpg";
				if(mLogicWiFi.IsConnect() > 0)
				{
					recordstatus = mLogicWiFi.StartRecord(name);
					if(recordstatus == 0)
					{
						if (streamFormat ==1 && bitmap!=null) {
							FileManageSys.savePicture(this, bitmap, thum);
						}

						mLogicWiFi.CapturePhoto(thum, 0,0);
						record.setImageResource(R.drawable.record_press);
						record_time.setVisibility(View.VISIBLE);
						StartTimerTask();
					}
					// SD card recording depends only on the last sdInfo value, not on whether
					// StartRecord returned 0.
					if(isSdOnlie)
					{
						mLogicWiFi.StartSdCarRecord();
					}
				}
				
			}
			else
			{
				// Both phone and SD card recording are stopped, the timer is cancelled and the
				// label reset to 00:00.
				mLogicWiFi.StopRecord();
				mLogicWiFi.StopSdCarRecord();
				record.setImageResource(R.drawable.record_off);
				record_time.setVisibility(View.GONE);
				record_time.setText("00:00");
				StopTimerTask();
			}
			break;
		case R.id.files:
			Intent intent = new Intent(this, FilesActivity.class);
			startActivity(intent);
			
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onResume()
	{
		
		super.onResume();
	}

	//录像时间
	public static String lgformatTime(long msTime)
	{
	    // Minutes are not wrapped at 60: 125000 ms gives 02:05 and 3700000 ms gives 61:40.
	    long seconds = msTime / 1000 % 60;  
	    long minutes = msTime / (60 * 1000);
	    String sminutes = minutes < 10 ? "0"+minutes : ""+minutes;
	    String sseconds = seconds < 10 ? "0"+seconds : ""+seconds;
	    return sminutes+":"+sseconds;
	}
	private void StartTimerTask()
	{
		// A new Timer is made on each start; it polls RecordTimes every 500 ms on its own thread,
		// stores the text in recordTime and posts TIME_UPDATE so the label changes on the main
		// thread.
		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				long time = mLogicWiFi.RecordTimes();
				recordTime = lgformatTime(time);
				UI_Handler.sendEmptyMessage(TIME_UPDATE);
			}
		}, 0, 500);
	}
	private void StopTimerTask()
	{
		// Timer.cancel may be called more than once, so stopping after a stop or before any start
		// does nothing harmful.
		if(timer != null)
		{
			timer.cancel();
		}
	}
	@Override
	protected void onPause() 
	{	
		super.onPause();
	}
	/**
	 * Split view state toggled by vr, starting off.
	 */
	private boolean d3bool = false;
	@Override
	protected void onDestroy() 
	{
		System.out.println("--------LiveActivity onDestroy--------");
		
		// Playback and the recording timer stop before the activity is torn down.
		mLogicWiFi.StopPlay();
		StopTimerTask();
		// The receiver is unregistered only if CONNECTED registered it, keeping register and
		// unregister paired.
		if(connect)
		{
			connect = false;
			unregisterReceiver(wifistatereceiver);
			wifi.setImageLevel(0);
		}
		super.onDestroy();
		
	}

	@Override
	public void connectStatus(int status)
	{
		// 1 means connected and 2 disconnected; any other status is ignored.
		if (status == 1)
		{
			UI_Handler.sendEmptyMessage(CONNECTED);
		}
		else if (status == 2)
		{
			UI_Handler.sendEmptyMessage(DISCONNECT);
		}
	}

	/**
	 * Stays -1 until the first frame; set on the frame callback thread and read by onClick and vr
	 * to choose image or GL handling.
	 */
	public int streamFormat = -1;
	
	@Override
	public void playYua(lgFrameInFo yuainfo, byte[] buff)
	{
		if(null != video_view)
		{
			// Format 0 frames are drawn directly from this callback into both views; SDISONLINE is
			// posted but the handler does nothing with it.
			streamFormat = yuainfo.StreamFormat;
			if(yuainfo.StreamFormat == 0)
			{
				video_view.DrawFrame(buff, yuainfo.Width, yuainfo.Height);
				video_view_r.DrawFrame(buff, yuainfo.Width, yuainfo.Height);
				UI_Handler.sendEmptyMessage(SDISONLINE);
			}		
			else if(yuainfo.StreamFormat == 1)
			{
				// Format 1 bytes go to the main thread in a Bundle under "movja" for decoding.
				Bundle bundle = new Bundle();
		        bundle.putByteArray("movja", buff);
		        Message message = Message.obtain();
		        message.setData(bundle);
		        message.what = STREAMFORAMT;
		        UI_Handler.sendMessage(message);
			}
		}
	}

	@Override
	public void playEnd()
	{}
	@Override
	public void sdInfo(boolean on)
	{
		 // Read when a recording starts to decide whether SD card recording also begins.
		 isSdOnlie = on;
	}
	@Override
	public void sdRecordTime(int size)
	{}
	@Override
	public void playYua(byte[] frameBuf, int width, int height)
	{}

}

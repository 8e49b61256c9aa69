/*
 * Shows the live video feed from a Wi-Fi camera full screen, with buttons to take a photo, record,
 * open the file list, switch to a side-by-side 3D view and go back. The shared CameraManage
 * reports connection, video and recording events through the listener methods here. Each event is
 * turned into a numeric message for UI_Handler, which changes the views and starts or stops the
 * recording timer. onCreate and onResume make this activity the manager's listener, context and
 * video target. onPause stops any recording and closes the serial link, and onDestroy clears those
 * references.
 */
package com.renberio.drone3d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ResourceAsColor")
public class StartActivity extends BaseActivity implements CameraManage.live_ui_listerner {
	private FrameLayout rootlayout;
	private ImageView d3btn;
	/**
	 * Static and shared with the application object, so its listener, context and video view must
	 * be reset by each lifecycle method that hands the screen over.
	 */
	public static CameraManage camera_mgr = MyApplication.camera;
	private SurfaceView video_view,video_view_r;
	private LinearLayout linearlayout;
	/**
	 * Read once when the field is set up; the bar, button, timer text and margin sizes in onCreate
	 * all derive from it.
	 */
	private int screenHeight = MyApplication.height;
	private TextView record_time;
	private ImageView photo, record, files,wifi,back;
	private Handler UI_Handler;
	private WifiStateReceiver wifistatereceiver = null;
	public static String wifiname;
	// 录制视频的时长变量--秒--
	private int sec = 0;
	// 录制视频的时长变量--分---
	private int min = 0;
	/**
	 * A new Timer is made on each recording start and cancelled on stop; m and s are zero-padded
	 * minute and second strings written by the timer thread and read by the handler on
	 * TIME_UPDATE.
	 */
	private Timer timer;
	private String m, s;
	/**
	 * Kept apart from the handler's other message codes (1 to 9) so it cannot clash with an event
	 * code.
	 */
	private final int TIME_UPDATE = 100;
	/**
	 * Kept so that a new message cancels the toast still on screen instead of queueing behind it.
	 */
	private Toast toast=null;

	@Override
	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.start);
		rootlayout = (FrameLayout) findViewById(R.id.rootlayout);
		d3btn = (ImageView) findViewById(R.id.d3);
		linearlayout = (LinearLayout) findViewById(R.id.aircraftlayout);
		photo = (ImageView) findViewById(R.id.take_photo);
		record = (ImageView) findViewById(R.id.record);
		files = (ImageView) findViewById(R.id.files);
		wifi = (ImageView) findViewById(R.id.wifi);
		back = (ImageView) findViewById(R.id.back);
		record_time = (TextView) findViewById(R.id.record_time);
		video_view = (SurfaceView) findViewById(R.id.sView);
		video_view_r = (SurfaceView) findViewById(R.id.sViewr);
		linearlayout.getLayoutParams().height = (int) (screenHeight * 0.1);
		// The bar is 10% of the height and each button is 1.626 times that. For a height of 1080: bar
		// 108, buttons (int)175.6 = 175.
		photo.getLayoutParams().width = (int) (screenHeight * 0.1 * 1.626);
		record.getLayoutParams().width = (int) (screenHeight * 0.1 * 1.626);
		files.getLayoutParams().width = (int) (screenHeight * 0.1 * 1.626);
		wifi.getLayoutParams().width = (int) (screenHeight * 0.1 * 1.626);
		back.getLayoutParams().width = (int) (screenHeight * 0.1 * 1.626);
        d3btn.getLayoutParams().width = (int) (screenHeight * 0.1 * 1.626);

		video_view.getLayoutParams().width = MyApplication.width;
        // The right-eye view takes half the width, with height width/2/1.21875. For a width of
        // 1920: 960 by (int)787.7 = 787, top margin (int)172.3 = 172 and left margin 960, so it
        // fills the lower right half.
        FrameLayout.LayoutParams  mVideo_viewrParams = new FrameLayout.LayoutParams(MyApplication.width / 2, (int) (MyApplication.width / 2 / 1.21875));
        mVideo_viewrParams.setMargins(MyApplication.width / 2, (int) (MyApplication.width / 2 - MyApplication.width / 2 / 1.21875), 0, 0);
        video_view_r.setLayoutParams(mVideo_viewrParams);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// For a height of 1080 this gives a left margin of (int)5.4 = 5 and a top margin of
		// (int)(1026 - 40) = 986.
		params.setMargins((int)(screenHeight*0.05*0.1), (int)(screenHeight*0.95-40), 0, 0);
		// 15% of the height, 162 px for a height of 1080.
		params.width= (int) ((screenHeight * 0.15));
		// For a height of 1080 the text is 54 px.
		record_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.05));
		record_time.setLayoutParams(params);
		// 注册广播，获取wifi相关的变化，用于获取连接信号的强度
		wifistatereceiver = new WifiStateReceiver(this,wifi);
		// The same receiver is unregistered in onDestroy, so the two calls stay paired.
		filter = new IntentFilter();
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(wifistatereceiver, filter);
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		wifiname=wifiInfo.getSSID();
		video_view.setVisibility(View.VISIBLE);
		camera_mgr.set_live_listener(this);
		camera_mgr.setContext(StartActivity.this);
		// Only attaches surface callbacks to the two views; the camera link itself is started
		// below.
		connect();
		// The snapshot and record folders are created before any capture; onResume repeats this in
		// case they were removed meanwhile.
		File folder = new File(FileManageSys.get_snapshot_path());
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File folder_video = new File(FileManageSys.get_record_path());
		if (!folder_video.exists()) {
			folder_video.mkdirs();
		}
		// With no Looper argument the Handler binds to the thread that runs onCreate, the main
		// thread, so view changes posted from callbacks and the timer run there. Codes: 1 link up,
		// 2 link lost, 4 video closed, 5 video shown, 6/7 recording started/stopped.
		UI_Handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				System.out.println("--------------handleMessage: " + msg.what);
				switch (msg.what) {
				case 1:
					// 波特率
					ObtainBaudRate.BaudRate(UI_Handler);
					break;
				case 2:
					if(camera_mgr.record_status()){
						camera_mgr.stopRecord();
					}
					if(CameraManage.play_status){
						camera_mgr.stop_video();
						video_view.setVisibility(View.GONE);
						video_view_r.setVisibility(View.GONE);
					}
					break;
				case 3:
					System.out.println("open");
					break;
				case 4:
					video_view.setVisibility(View.GONE);
					video_view_r.setVisibility(View.GONE);
					if(camera_mgr.record_status()){
						camera_mgr.stopRecord();
					}
					System.out.println("close");
					break;
				case 5:
					video_view.setVisibility(View.VISIBLE);
					// The right-eye view is shown only while the manager is in 3D mode.
					if(camera_mgr.d3_view)video_view_r.setVisibility(View.VISIBLE);
					break;
				case 6:
					record.setImageResource(R.drawable.record_press);
					record_time.setVisibility(View.VISIBLE);
					StartTimerTask();
					break;
				case 7:
					record_time.setVisibility(View.GONE);
					record_time.setText(R.string.time);
					record.setImageResource(R.drawable.record_off);
					StopTimerTask();
					break;
				case 9:
					camera_mgr.play_video(video_view);
					break;
				case TIME_UPDATE:
					 record_time.setText(m+":"+s);
					break;
				default:
					break;
				}
			}
		};
		// When the manager is already connected, the video view is only rebound and the background
		// set to black instead of connecting again.
		if(!CameraManage.connect_status){
			camera_mgr.connect();
		}else{
			camera_mgr.set_video_view(video_view);
			rootlayout.setBackgroundColor(getResources().getColor(R.color.black));
		} 
	}
	

	public void connect() {
			video_view.getHolder().addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceDestroyed(SurfaceHolder arg0) {
					Log.e("sur", "surfaceDestroyed");
					MyApplication.mSurface1 = null;
				}

				@Override
				public void surfaceCreated(SurfaceHolder arg0) {
					Log.e("sur", "surfaceCreated");
					// The surface is published to MyApplication while it exists and cleared when
					// destroyed, so readers must expect null.
					MyApplication.mSurface1 = arg0.getSurface();
				}

				@Override
				public void surfaceChanged(SurfaceHolder arg0, int arg1,
						int arg2, int arg3) {
					Log.e("sur", "surfaceChanged");
					// mcount only takes 0, 1 or 2, so this draws the placeholder while
					// disconnected or before the 3D button has ever been pressed.
					if(!CameraManage.connect_status || (mcount!=1 && mcount!=2)){
						set_background(arg0, video_view);
					}
				}
			});
			video_view_r.getHolder().addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceDestroyed(SurfaceHolder arg0) {
					Log.e("sur","surfaceDestroyed2");
					MyApplication.mSurface2=null;
				}

				@Override
				public void surfaceCreated(SurfaceHolder arg0) {
					Log.e("sur","surfaceCreated2");
					MyApplication.mSurface2=arg0.getSurface();
				}

				@Override
				public void surfaceChanged(SurfaceHolder arg0, int arg1,
										   int arg2, int arg3) {
					Log.e("sur","surfaceChanged2");
					// The right view gets the placeholder only while disconnected, whatever the 3D
					// state.
					if(!CameraManage.connect_status) {
						set_background(arg0, video_view_r);
					}

				}
			});

	}

	/**
	 * 利用Canvas类进行图片来显示背景
	 */
	private void set_background(SurfaceHolder holder,SurfaceView sur){
		// The whole background bitmap is scaled into the view's current size; unlockCanvasAndPost
		// releases the canvas taken by lockCanvas and shows the frame.
		Canvas canvas = holder.lockCanvas();
		Drawable drawable = getResources().getDrawable(R.drawable.background);
		BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bitmap = bd.getBitmap();
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, sur.getWidth(), sur.getHeight()), null);
        holder.unlockCanvasAndPost(canvas);
	}
	/**
	 * 0 until the 3D button is first pressed, then alternates between 2 and 1; read only by the
	 * left surface's surfaceChanged.
	 */
	int mcount=0;
	IntentFilter filter;
	/**
	 * 相应的控件的点击事件
	 */
	public void onClick(View view) {
		System.out.println("view.getId(): " + view.getId());
		switch (view.getId()) {
		case R.id.back:
			StartActivity.this.finish();
			
			break;
		case R.id.d3:
			// Case 0 falls through into case 1, so the first press gives 2, then 1, 2, 1 and so
			// on.
			switch(mcount){
			case 0:
				mcount=1;
			case 1:
				mcount=2;
				break;
			case 2:
				mcount=1;
				break;
			}
			// Switching on shrinks the left view to the same size and top offset as the right view
			// but with left margin 0, so the two sit side by side. Switching off restores full
			// screen and hides the right view.
			boolean d3bool= StartActivity.camera_mgr.get3dDisplay();
			if(!d3bool){
				StartActivity.camera_mgr.set3dDisplay(true);
				FrameLayout.LayoutParams  mViedoParams = new FrameLayout.LayoutParams(MyApplication.width / 2, (int) (MyApplication.width / 2 /1.21875));
				mViedoParams.setMargins(0, (int) (MyApplication.width / 2 - MyApplication.width / 2 /1.21875), 0, 0);
				video_view.setLayoutParams(mViedoParams);
				StartActivity.camera_mgr.set_3dview(video_view, video_view_r);
				video_view_r.setVisibility(View.VISIBLE);
				d3btn.setImageResource(R.drawable.d3_sel);
				rootlayout.setBackgroundColor(getResources().getColor(R.color.black));
			}else{
				FrameLayout.LayoutParams  mViedoParams = new FrameLayout.LayoutParams(MyApplication.width,MyApplication.height);
				video_view.setLayoutParams(mViedoParams);
				StartActivity.camera_mgr.set_3dview(video_view, video_view_r);
				video_view_r.setVisibility(View.GONE);
				StartActivity.camera_mgr.set3dDisplay(false);
				d3btn.setImageResource(R.drawable.d3_nor);
			}
			break;
		case R.id.take_photo:
            // Snapshots and recording need a playing stream; otherwise a toast is shown and the
            // click ends here.
            if(!CameraManage.play_status){
                if(toast==null){
                    toast = Toast.makeText(this, "The camera is not connected",Toast.LENGTH_SHORT);
                    toast.show();
                }else{
                    toast.cancel();
                    toast = Toast.makeText(this, "The camera is not connected",Toast.LENGTH_SHORT);
                    toast.show();
                }
                return;
            }

			// The success toast is shown as soon as snapshot() returns.
			camera_mgr.snapshot();
            if(toast==null){
                toast = Toast.makeText(this, "Save successfully ...",Toast.LENGTH_SHORT);
                toast.show();
            }else{
                toast.cancel();
                toast = Toast.makeText(this, "Save successfully ...",Toast.LENGTH_SHORT);
                toast.show();
            }
			break;
		case R.id.record:
            if(!CameraManage.play_status){
                if(toast==null){
                    toast = Toast.makeText(this, "The camera is not connected",Toast.LENGTH_SHORT);
                    toast.show();
                }else{
                    toast.cancel();
                    toast = Toast.makeText(this, "The camera is not connected",Toast.LENGTH_SHORT);
                    toast.show();
                }
                return;
            }

			// Only toggles recording; the button image and timer change later, when on_record
			// posts code 6 or 7.
			if (!camera_mgr.record_status()) {
				camera_mgr.startRecord();
			} else {
				camera_mgr.stopRecord();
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

	/**
	 * 视频监听
	 */
	@Override
	public void on_video(int error, int res) {
		System.out.println("--------------on_video: " + res);
		// Only results 3, 4 and 5 are forwarded, under the same code; any other result and the
		// error value are ignored.
		switch (res) {
		case 3:
			UI_Handler.sendEmptyMessage(3);
			break;
		case 4:
			UI_Handler.sendEmptyMessage(4);
			break;
		case 5:
			UI_Handler.sendEmptyMessage(5);
			break;

		default:
			break;
		}
	}

	/**
	 * 连接飞机相关监听
	 */
	@Override
	public void on_connect(int error, int res) {
		System.out.println("--------: " + error + ", status: " + res);
		// Any result other than 1 is handled as a lost link (code 2), which stops recording and
		// playback.
		switch (res) {
		case 1:
			UI_Handler.sendEmptyMessage(1);
			break;

		default:
			UI_Handler.sendEmptyMessage(2);
			break;
		}

	}

	/**
	 * 录制视频
	 */
	@Override
	public void on_record(int result) {
		// Any positive result means recording started (code 6); zero or negative means it stopped
		// (code 7).
		if (result >= 1) {
			UI_Handler.sendEmptyMessage(6);
		} else {
			UI_Handler.sendEmptyMessage(7);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPause set the video view to null, so listener, context and video target are all
		// restored here before playback is resumed.
		StartActivity.camera_mgr.set_live_listener(this);
		StartActivity.camera_mgr.setContext(StartActivity.this);
		camera_mgr.set_video_view(video_view);
		// If video is already playing, the views are shown again and the last frame is redrawn; if
		// connected but not playing, playback is started.
		if(CameraManage.play_status){
			video_view.setVisibility(View.VISIBLE);
			if(camera_mgr.d3_view)video_view_r.setVisibility(View.VISIBLE);
			camera_mgr.show_last_view();
		}

		if (CameraManage.connect_status) {
			if(!CameraManage.play_status){
				camera_mgr.play_video(video_view);
			}

		}
		File folder = new File(FileManageSys.get_snapshot_path());
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File folder_video = new File(FileManageSys.get_record_path());
		if (!folder_video.exists()) {
			folder_video.mkdirs();
		}
	}
	/**
	 * 摄像头播放时的视频时间动态显示
	 */
	private void StartTimerTask() {
		// Counters reset so each recording counts from zero; the first tick comes after 1000 ms
		// and shows 00:01.
		sec = 0;
		min = 0;
		s = null;
		m = null;
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread once a second. At 59 s the next tick sets sec to 60, so
				// it becomes 0 and min 1, shown as "01:00".
				sec++;
				if (sec == 60) {
					sec = 0;
					min++;
					// Recording is capped at 60 minutes: the timer stops itself and the recording
					// is ended. on_record(0) resets the views on the main thread.
					if (min == 60) {
						camera_mgr.stopRecord();
						StopTimerTask();
						return;
					}
				}
				m = "" + min;
				s = "" + sec;
				if (sec < 10) {
					s = "0" + sec;
				}
				if (min < 10) {
					m = "0" + min;
				}
				// Views cannot be touched from the Timer thread, so the new time goes to
				// UI_Handler.
				Message message = new Message();
				message.what = TIME_UPDATE;
				UI_Handler.sendMessage(message);
			}
		}, 1000L, 1000L);
	}

	/**
	 * 停止录制时，结束计时
	 */
	private void StopTimerTask() {
		// A cancelled Timer cannot be rescheduled, which is why StartTimerTask builds a new one
		// each time.
		timer.cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The video view is cleared first. Stopping a recording here still reports through
		// on_record, so the timer and button are reset by the handler.
		camera_mgr.set_video_view(null);
		if (camera_mgr.record_status()) {
			camera_mgr.stopRecord();
		}
		if (CameraManage.connect_status) {
			camera_mgr.closeSerial();
		}
	}

	@Override
	protected void onDestroy() {
		System.out.println("--------LiveActivity onDestroy--------");
		// Matches the registration in onCreate; the listener, context and view are cleared so the
		// static manager keeps no reference to this finished activity.
		unregisterReceiver(wifistatereceiver);
		camera_mgr.set_live_listener(null);
		camera_mgr.setContext(null);
		camera_mgr.set_video_view(null);
		super.onDestroy();
	}
}

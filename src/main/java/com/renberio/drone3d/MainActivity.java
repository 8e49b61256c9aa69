/*
 * Start screen that sizes the logo, start and help icons from the screen height and opens the help
 * or the live-view screen. MyApplication.newipbool picks the path: when true, start opens
 * NewStartActivity and the CameraManage camera is never touched here. When false, start opens
 * StartActivity, and this activity registers itself as the camera's listener and context. Status 9
 * from on_connect then reaches a main-thread Handler that starts video. On destroy the camera is
 * stopped and disconnected and the process is ended.
 */
package com.renberio.drone3d;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MainActivity extends BaseActivity implements CameraManage.live_ui_listerner
{
	private ImageView mainicon;
	private ImageView starticon;
	private ImageView helpicon;
	private int width = MyApplication.width;
	private int height = MyApplication.height;
	public CameraManage camera_mgr = MyApplication.camera;
	
	private Handler UI_Handler;
	/**
	 * A primitive copy taken at construction, so later changes to MyApplication.newipbool do not
	 * reach this activity.
	 */
	private boolean newipbool = MyApplication.newipbool;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainicon = (ImageView)findViewById(R.id.mainiconv);
		starticon = (ImageView)findViewById(R.id.starticonv);
		helpicon = (ImageView)findViewById(R.id.helpiconv);
		
		// The logo is 0.8922 of the screen height tall and 0.5633 of that wide.
		mainicon.getLayoutParams().width = (int)(height*0.8922*0.5633);
		mainicon.getLayoutParams().height = (int) (height*0.8922);
		//startbutton
		android.widget.RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The start icon is centred horizontally at 0.633 of the height; for 1600x1000 it is
		// 366x120 with left margin (1600-366)/2 = 617 and top 633.
		params3.setMargins((int)((width-height*0.12*3.05)/2), (int)(height*0.633), 0, 0);
		params3.width = (int) (height*0.12*3.05);
		params3.height = (int) (height*0.12);
		starticon.setLayoutParams(params3);
		
		//helpButton
		android.widget.RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The help icon ends 0.16*height from the right edge at 0.84 of the height; for 1600x1000
		// it is 165 wide with left margin 1600-165.9-160 = 1274.
		params5.setMargins((int)(width-height*0.07*2.37-height*0.16), (int)(height*0.84), 0, 0);
		params5.width = (int) (height*0.07*2.37);
		params5.height = (int) (height*0.07);
		helpicon.setLayoutParams(params5);
		
		starticon.setOnClickListener(new StartListener());
		helpicon.setOnClickListener(new HelpListener());
		
		if(newipbool == false)
		{
			camera_mgr.set_live_listener(this);
			camera_mgr.setContext(MainActivity.this);
		    // Built on the main thread, so messages posted from on_connect are handled there; only
		    // what 9 triggers play_video, and every other value is just logged.
		    UI_Handler = new Handler()
		    {
		    	@Override
		    	public void handleMessage(Message msg) 
		    	{
		    		super.handleMessage(msg);
		    		System.out.println("--------MainActivity handleMessage--------: "+msg.what);
		    		switch (msg.what) 
		    		{	
		    		case 9:
		    			camera_mgr.play_video(null);
		    			break;
		    			
		    		default:
		    			break;
		    		}
		    	}
		    };
		}
		 System.out.println("-------------------------on Create()-----------------------");
		
	}
	
	@Override
	protected void onResume() 
	{

		// The listener and context are set again on every resume, not only in onCreate.
		if(newipbool == false)
		{
			camera_mgr.set_live_listener(this);
			camera_mgr.setContext(MainActivity.this);
		}
		System.out.println("-------------------------on Resume()-----------------------");
		super.onResume();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		System.out.println("-------------------------on Destory()-----------------------");
		if(newipbool == false)
		{
			// Video is stopped only while CameraManage reports it playing; disconnect and exitApk
			// follow in that order.
			if(CameraManage.play_status)
			{
				camera_mgr.stop_video();
			}
			camera_mgr.disconnect();
			camera_mgr.exitApk();
		}
		
		System.exit(0);
		ActivityManager activityMgr= (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		activityMgr.killBackgroundProcesses(this.getPackageName());
		System.exit(0);
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		System.out.println("-------------------------on Pause()-----------------------");
	}

	class StartListener implements View.OnClickListener
	{
		
		@Override
		public void onClick(View view) 
		{
			
			Intent intent = null;
			// Same flag as in onCreate, so the started screen matches how the camera was set up.
			if(newipbool)
			{
				intent = new Intent(MainActivity.this, NewStartActivity.class);
			}
			else
			{
				intent = new Intent(MainActivity.this, StartActivity.class);
			}
			
			startActivity(intent);
		}
	}
	
	class HelpListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view) 
		{
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, HelpActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void on_video(int error, int res) 
	{}

	@Override
	public void on_connect(int error, int res)
	{
		System.out.println("--------: "+error +", status: "+res);
		
		// A status of 9 asks the handler to start video; any other status posts 2, which the
		// handler's switch ignores.
		switch (res) 
		{
		case 9:
			UI_Handler.sendEmptyMessage(9);
			break;
		
		default:
			UI_Handler.sendEmptyMessage(2);
			break;
		}
	}
	@Override
	public void on_record(int result)
	{}
}

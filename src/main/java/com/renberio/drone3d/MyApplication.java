/*
 * Works out the landscape screen size once, at start, and creates the single CameraManage that
 * every screen reaches through static fields.
 */
package com.renberio.drone3d;

import android.app.Application;
import android.util.DisplayMetrics;
import android.view.Surface;

/**
 * Holds what the screens share: the landscape screen size, the one CameraManage, the choice of
 * live screen and the Surfaces of StartActivity's two SurfaceViews.
 */
public class MyApplication extends Application
{
	public static int width;
	public static int height;
	public static CameraManage camera;
	/**
	 * True: Start opens NewStartActivity on LogicWiFi. False: StartActivity on CameraManage.
	 */
	public static boolean newipbool = true;
	/**
	 * Null until set from outside. CameraManage skips drawing on a null Surface.
	 */
	public static Surface mSurface1;
	public static Surface mSurface2;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Every screen is landscape: the longer side is the width.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// max and min make the result independent of the orientation at launch: a 1080x2340
		// portrait screen still gives width 2340 and height 1080.
		width = Math.max(dm.widthPixels, dm.heightPixels);
		height = Math.min(dm.widthPixels, dm.heightPixels);
		camera = new CameraManage();
	}
}

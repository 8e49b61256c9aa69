/*
 * Drives StartActivity under Robolectric while ShadowLogicWiFi plays the drone. Each test clears
 * the static state that outlives an activity, builds the activity, and then pushes connect
 * statuses or frames through the shadow. It then pumps the main looper so the activity's posted
 * work runs. Results are read from LogicWiFi's record state, CameraManage's static flags, view
 * visibility and sizes, drawable resource ids, and the draw calls Robolectric recorded on the
 * Surfaces. Building the activity already starts play on the shadow, so the shadow must be reset
 * before each build.
 */
package com.renberio.drone3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.lgwifilib.ShadowLogicWiFi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/**
 * StartActivity's live view, photo, recording, split view and Wi-Fi icon, over CameraManage, with
 * the stand-in playing the drone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest
{
	private ActivityController<StartActivity> controller;
	private StartActivity activity;
	/**
	 * This is the same singleton the shadow's callbacks are invoked on, so RecordState and
	 * EnableSendData read here show what the activity did to it.
	 */
	private LogicWiFi wifi = LogicWiFi.getInstance();

	@Before
	public void setUp()
	{
		// These statics survive from one test to the next, and building a new activity does not
		// clear them, so each one is cleared by hand before the build.
		ShadowLogicWiFi.reset();
		Frames.clear();
		CameraManage.connect_status = false;
		CameraManage.play_status = false;
		MyApplication.mSurface1 = null;
		MyApplication.mSurface2 = null;
		// setup() takes the activity through create, start and resume, and that already starts
		// play on the shadow, as the first test checks.
		controller = Robolectric.buildActivity(StartActivity.class).setup();
		activity = controller.get();
		// Split view is a flag on the static camera manager, so it is switched off to keep the
		// split-view test from leaking into later tests.
		StartActivity.camera_mgr.set3dDisplay(false);
	}

	/**
	 * With Robolectric's paused looper, work the activity posts to the main thread waits in the
	 * queue until this runs it.
	 */
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id)
	{
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Status 1 marks the shadow connected and reaches the activity through LogicWiFi's connect
	 * callback; idling lets the activity's reaction (bit-rate request, play flag, showing sView)
	 * happen.
	 */
	private void connectAndPlay()
	{
		ShadowLogicWiFi.deliverConnectStatus(1);
		idle();
	}

	/**
	 * One 8x4 frame with Y 80, U 90 and V 100, the values the photo test decodes.
	 */
	private void frame()
	{
		ShadowLogicWiFi.deliverFrame(Frames.info(0, 8, 4), Frames.i420(8, 4, 80, 90, 100));
	}

	/**
	 * Locking and posting a canvas gives access to Robolectric's text record of the draw calls on
	 * this Surface; draws() counts those entries, and the redraw test relies on the count growing.
	 */
	private static String drawn(Surface surface)
	{
		Canvas canvas = surface.lockCanvas(null);
		surface.unlockCanvasAndPost(canvas);
		return shadowOf(canvas).getDescription();
	}

	private static int draws(Surface surface)
	{
		// split takes a regex, so the parentheses are escaped, and limit -1 keeps trailing empty
		// pieces so n matches always give n+1 pieces; for example one "Bitmap (8 x 4)" gives two
		// pieces, hence 1.
		return drawn(surface).split("Bitmap \\(8 x 4\\)", -1).length - 1;
	}

	private int imageOf(int id)
	{
		// Gives the R.drawable id the ImageView's drawable was created from, so a swapped icon
		// shows up as a different id.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void connectAsksTheBitRateThenPlaysAndALostLinkStops()
	{
		// After setup alone, the shadow is playing but CameraManage.play_status still waits for
		// the connect callback.
		assertTrue(ShadowLogicWiFi.isPlaying());
		assertFalse(CameraManage.play_status);
		connectAndPlay();
		// On connect, the activity asks for the bit-rate key and nothing else.
		assertArrayEquals(new int[]{ShadowLogicWiFi.BIT_RATE_KID}, ShadowLogicWiFi.requestedKids());
		assertTrue(CameraManage.play_status);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sView).getVisibility());

		MyApplication.mSurface1 = new Surface(new SurfaceTexture(0));
		frame();
		// The 8x4 frame is drawn at (0,0) stretched to the full screen size MyApplication
		// recorded.
		assertEquals("Bitmap (8 x 4) at (0,0) with height=" + MyApplication.height + " and width=" + MyApplication.width,
				drawn(MyApplication.mSurface1));

		click(R.id.record);
		assertEquals(1, wifi.RecordState());
		// Status 2 clears the shadow's connected flag; the activity must then stop the recording,
		// clear play_status and hide sView.
		ShadowLogicWiFi.deliverConnectStatus(2);
		idle();
		assertEquals(0, wifi.RecordState());
		assertFalse(CameraManage.play_status);
		assertEquals(View.GONE, activity.findViewById(R.id.sView).getVisibility());
	}

	@Test
	public void photoIsRefusedUntilPlayingThenSavesTheLastFrame() throws Exception
	{
		// With no connect yet, the photo button only shows a toast and saves nothing.
		click(R.id.take_photo);
		assertEquals("The camera is not connected", ShadowToast.getTextOfLatestToast());
		connectAndPlay();
		frame();
		click(R.id.take_photo);
		assertEquals("Save successfully ...", ShadowToast.getTextOfLatestToast());
		List<File> photos = Frames.files(FileManageSys.get_snapshot_path(), ".jpg");
		assertEquals(1, photos.size());
		// The saved file is decoded with the JVM's ImageIO, which shows it is a real 8-pixel-wide
		// image.
		java.awt.image.BufferedImage photo = javax.imageio.ImageIO.read(photos.get(0));
		assertEquals(8, photo.getWidth());
		// Y 80, U 90, V 100 is RGB (30, 112, 0) in BT.601.
		java.awt.Color color = new java.awt.Color(photo.getRGB(3, 2));
		// A delta of 4 absorbs rounding in the colour conversion and JPEG's lossy compression;
		// pixel (3,2) lies inside the 8x4 frame.
		assertEquals(30, color.getRed(), 4);
		assertEquals(112, color.getGreen(), 4);
		assertEquals(0, color.getBlue(), 4);
	}

	@Test
	public void recordIsRefusedUntilPlayingThenStartsAndStops()
	{
		click(R.id.record);
		assertEquals("The camera is not connected", ShadowToast.getTextOfLatestToast());
		// A refused record click leaves the shadow not recording.
		assertEquals(0, wifi.RecordState());
		connectAndPlay();
		click(R.id.record);
		assertEquals(1, wifi.RecordState());
		// Starting a recording creates exactly one .mp4 under the record path.
		assertEquals(1, Frames.files(FileManageSys.get_record_path(), ".mp4").size());
		assertEquals(R.drawable.record_press, imageOf(R.id.record));
		TextView time = activity.findViewById(R.id.record_time);
		assertEquals(View.VISIBLE, time.getVisibility());
		click(R.id.record);
		assertEquals(0, wifi.RecordState());
		assertEquals(R.drawable.record_off, imageOf(R.id.record));
		assertEquals(View.GONE, time.getVisibility());
		// Stopping must also reset the timer text, not just hide it.
		assertEquals("00:00", time.getText().toString());
	}

	@Test
	public void recordingStopsAtSixtyMinutes() throws Exception
	{
		connectAndPlay();
		click(R.id.record);
		// Setting the private counters to 59:59 means the next one-second tick reaches 60 minutes.
		ReflectionHelpers.setField(activity, "sec", 59);
		ReflectionHelpers.setField(activity, "min", 59);
		// The Timer's next tick, a second on, reaches the cap.
		for (int i = 0; i < 50 && wifi.RecordState() != 0; i++) Thread.sleep(100);
		// The timer thread's UI updates are posted to the main looper and only run here.
		idle();
		assertEquals(0, wifi.RecordState());
		TextView time = activity.findViewById(R.id.record_time);
		assertEquals(View.GONE, time.getVisibility());
		assertEquals("00:00", time.getText().toString());
		assertEquals(R.drawable.record_off, imageOf(R.id.record));
	}

	@Test
	public void pauseStopsRecordingAndControlAndResumePlaysAgain()
	{
		connectAndPlay();
		click(R.id.record);
		// EnableSendData is set by hand so the pause can be seen clearing it.
		wifi.EnableSendData = true;
		controller.pause();
		idle();
		assertEquals(0, wifi.RecordState());
		assertFalse(wifi.EnableSendData);
		// Playback is stopped by hand so the play_status check below proves that resume started it
		// again, rather than it having been left running.
		StartActivity.camera_mgr.stop_video();
		controller.resume();
		idle();
		assertTrue(CameraManage.play_status);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sView).getVisibility());

		// Back while playing: the last frame is drawn again.
		MyApplication.mSurface1 = new Surface(new SurfaceTexture(0));
		frame();
		assertEquals(1, draws(MyApplication.mSurface1));
		// A pause and resume while playing redraws the last frame once more, so the count on the
		// same Surface goes from 1 to 2.
		controller.pause().resume();
		assertEquals(2, draws(MyApplication.mSurface1));
	}

	@Test
	public void splitViewDrawsOnBothSurfaces()
	{
		connectAndPlay();
		MyApplication.mSurface1 = new Surface(new SurfaceTexture(0));
		// Both surfaces must exist before the toggle so the right-hand one can receive frames.
		MyApplication.mSurface2 = new Surface(new SurfaceTexture(0));
		click(R.id.d3);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sViewr).getVisibility());
		assertEquals(R.drawable.d3_sel, imageOf(R.id.d3));
		// The left view is narrowed to half the screen width so the two views sit side by side.
		assertEquals(MyApplication.width / 2, activity.findViewById(R.id.sView).getLayoutParams().width);
		frame();
		assertEquals(1, draws(MyApplication.mSurface2));
		click(R.id.d3);
		assertEquals(View.GONE, activity.findViewById(R.id.sViewr).getVisibility());
		assertEquals(R.drawable.d3_nor, imageOf(R.id.d3));
		assertFalse(StartActivity.camera_mgr.get3dDisplay());
		frame();
		// After split view is switched off, a new frame leaves the right surface's count at 1, so
		// frames no longer go there.
		assertEquals(1, draws(MyApplication.mSurface2));
	}

	@Test
	public void wifiIconFollowsTheSignal()
	{
		WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -70));
		idle();
		ImageView icon = activity.findViewById(R.id.wifi);
		// calculateSignalLevel(-70, 5) picks one of five levels, 0 to 4, and the icon's drawable
		// level must match it.
		assertEquals(WifiManager.calculateSignalLevel(-70, 5), icon.getDrawable().getLevel());
		// Level 0 is excluded so the check cannot pass just because the icon was never updated.
		assertTrue(icon.getDrawable().getLevel() > 0);
		controller.pause().stop().destroy();
	}
}

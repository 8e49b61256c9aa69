/*
 * Each test starts from a reset ShadowLogicWiFi and empty folders, then plays the drone's side by
 * delivering frames, status codes and SD card states. It checks what NewStartActivity shows and
 * what it writes. Every delivery is followed by idling the main looper, since the effects are
 * posted there. Camera actions depend on status 1: before it, photo and record clicks change
 * nothing. The last frame's format picks the recording's extension.
 */
package com.renberio.drone3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.lgwifilib.ShadowLogicWiFi;
import com.zenvevan.lgwifiutils.LgPlayGlView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * NewStartActivity's live view, photo, recording, split view, Wi-Fi icon and files screen, with
 * the stand-in playing the drone.
 */
@RunWith(RobolectricTestRunner.class)
public class NewStartActivityTest
{
	private ActivityController<NewStartActivity> controller;
	private NewStartActivity activity;

	@Before
	public void setUp()
	{
		// Reset first, so a connection, recording or count left by an earlier test cannot leak
		// into this one.
		ShadowLogicWiFi.reset();
		Frames.clear();
		// setup runs create, start and resume, so whatever those register is already active.
		controller = Robolectric.buildActivity(NewStartActivity.class).setup();
		activity = controller.get();
	}

	private void status(int status)
	{
		ShadowLogicWiFi.deliverConnectStatus(status);
		idle();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id)
	{
		activity.findViewById(id).performClick();
		idle();
	}

	private int glFrameWidth(int id)
	{
		LgPlayGlView view = activity.findViewById(id);
		// mWidth is the width of the last frame the renderer accepted.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mRenderer"), "mWidth");
	}

	private int imageOf(int id)
	{
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void framesReachTheViewsOfTheirFormat() throws Exception
	{
		ShadowLogicWiFi.deliverFrame(Frames.info(0, 8, 4), Frames.i420(8, 4, 80, 90, 100));
		idle();
		// An I420 frame reaches both GL halves, even while the split view is off.
		assertEquals(8, glFrameWidth(R.id.newsView));
		assertEquals(8, glFrameWidth(R.id.newsViewr));

		ShadowLogicWiFi.deliverFrame(Frames.info(1, 0, 0), Frames.jpeg(6, 4));
		idle();
		ImageView movja = activity.findViewById(R.id.movja_view);
		assertEquals(View.VISIBLE, movja.getVisibility());
		// The ImageView shows the decoded frame: width 6 matches the JPEG.
		assertEquals(6, movja.getDrawable().getIntrinsicWidth());
	}

	private void rssi(int rssi)
	{
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, rssi));
		idle();
	}

	@Test
	public void wifiIconFollowsTheSignalWhileConnected()
	{
		WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
		ImageView wifi = activity.findViewById(R.id.wifi);
		rssi(-50);
		// Before status 1 the signal is not shown.
		assertEquals(0, wifi.getDrawable().getLevel());
		status(1);
		rssi(-50);
		// -50 dBm maps to the top level of five.
		assertEquals(4, wifi.getDrawable().getLevel());
		wifiManager.setWifiEnabled(false);
		rssi(-50);
		// Disabled Wi-Fi forces level 0, whatever the signal.
		assertEquals(0, wifi.getDrawable().getLevel());
		wifiManager.setWifiEnabled(true);
		// A lost link unregisters the receiver once: a second loss and onDestroy do not throw.
		status(2);
		status(2);
		rssi(-50);
		// After the link is lost, the icon no longer follows the signal.
		assertEquals(0, wifi.getDrawable().getLevel());
		controller.pause().stop().destroy();
		// Destroying the screen also stops play.
		assertFalse(ShadowLogicWiFi.isPlaying());
	}

	@Test
	public void photoOnlyWhileConnected() throws Exception
	{
		byte[] jpeg = Frames.jpeg(6, 4);
		ShadowLogicWiFi.deliverFrame(Frames.info(1, 0, 0), jpeg);
		idle();
		click(R.id.take_photo);
		// Without a connection the click saves nothing, neither on the phone nor on the card.
		assertTrue(Frames.files(FileManageSys.get_snapshot_path(), ".jpg").isEmpty());
		assertEquals(0, ShadowLogicWiFi.sdPhotoCount());

		status(1);
		click(R.id.take_photo);
		List<File> photos = Frames.files(FileManageSys.get_snapshot_path(), ".jpg");
		assertEquals(1, photos.size());
		// The saved photo is byte for byte the received JPEG, not a re-encoded one.
		assertArrayEquals(jpeg, Files.readAllBytes(photos.get(0).toPath()));
		// The same click also counts a photo on the drone's card.
		assertEquals(1, ShadowLogicWiFi.sdPhotoCount());
	}

	@Test
	public void recordStartsAndStops() throws Exception
	{
		LogicWiFi wifi = LogicWiFi.getInstance();
		ShadowLogicWiFi.deliverFrame(Frames.info(0, 8, 4), Frames.i420(8, 4, 80, 90, 100));
		click(R.id.record);
		// Not connected yet, so the click leaves recording off.
		assertEquals(0, wifi.RecordState());

		status(1);
		LogicWiFi.lgSdCarStatusInFo sd = wifi.new lgSdCarStatusInFo();
		sd.IsOnLine = true;
		// An online card makes the record click start card recording as well.
		ShadowLogicWiFi.deliverSdStatus(sd);
		click(R.id.record);
		assertEquals(1, wifi.RecordState());
		assertTrue(ShadowLogicWiFi.isSdRecording());
		assertEquals(1, Frames.files(FileManageSys.get_record_path(), ".mp4").size());
		// A .jpg thumbnail is written in the same folder as the .mp4.
		assertEquals(1, Frames.files(FileManageSys.get_record_path(), ".jpg").size());
		assertEquals(R.drawable.record_press, imageOf(R.id.record));
		TextView time = activity.findViewById(R.id.record_time);
		assertEquals(View.VISIBLE, time.getVisibility());
		// The text is cleared and time passes, which shows that the timer rewrites it on its own.
		time.setText("");
		Thread.sleep(600);
		idle();
		assertTrue(time.getText().toString().matches("00:0[0-9]"));
		// 65400 ms is 65 s, shown as 1 minute 5 seconds; the 400 ms are dropped.
		assertEquals("01:05", NewStartActivity.lgformatTime(65_400));

		click(R.id.record);
		assertEquals(0, wifi.RecordState());
		assertFalse(ShadowLogicWiFi.isSdRecording());
		assertEquals(R.drawable.record_off, imageOf(R.id.record));
		assertEquals("00:00", time.getText().toString());
		assertEquals(View.GONE, time.getVisibility());

		// With the SD card offline only the phone records; format 1 records a .mov.
		sd.IsOnLine = false;
		ShadowLogicWiFi.deliverSdStatus(sd);
		ShadowLogicWiFi.deliverFrame(Frames.info(1, 0, 0), Frames.jpeg(6, 4));
		// Emptied so the count below sees only the new recording.
		Frames.clear();
		click(R.id.record);
		assertFalse(ShadowLogicWiFi.isSdRecording());
		assertEquals(1, Frames.files(FileManageSys.get_record_path(), ".mov").size());

		// Leaving the screen while recording stops the timer's updates.
		controller.pause().stop().destroy();
		idle();
		time.setText("");
		Thread.sleep(600);
		idle();
		// The text stays empty, so nothing writes to it after destroy.
		assertEquals("", time.getText().toString());
	}

	@Test
	public void splitViewTogglesBothHalves() throws Exception
	{
		ShadowLogicWiFi.deliverFrame(Frames.info(1, 0, 0), Frames.jpeg(6, 4));
		idle();
		click(R.id.d3);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.newsViewr).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.movja_viewr).getVisibility());
		// Each half takes half the screen width, by integer division.
		assertEquals(MyApplication.width / 2, activity.findViewById(R.id.newsView).getLayoutParams().width);
		assertEquals(R.drawable.d3_sel, imageOf(R.id.d3));
		click(R.id.d3);
		assertEquals(View.GONE, activity.findViewById(R.id.newsViewr).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.movja_viewr).getVisibility());
		assertEquals(MyApplication.width, activity.findViewById(R.id.newsView).getLayoutParams().width);
		assertEquals(R.drawable.d3_nor, imageOf(R.id.d3));
	}

	@Test
	public void filesScreenListsPhotosAndRecordings() throws Exception
	{
		ShadowLogicWiFi.deliverFrame(Frames.info(0, 8, 4), Frames.i420(8, 4, 80, 90, 100));
		status(1);
		click(R.id.take_photo);
		click(R.id.record);
		click(R.id.record);
		click(R.id.files);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FilesActivity.class.getName(), intent.getComponent().getClassName());
		FilesActivity filesActivity = Robolectric.buildActivity(FilesActivity.class, intent).setup().get();
		// setContentView(list) makes the ListView the only child of the content frame.
		ListView list = (ListView) ((ViewGroup) filesActivity.findViewById(android.R.id.content)).getChildAt(0);
		String photo = Frames.files(FileManageSys.get_snapshot_path(), ".jpg").get(0).getName();
		String video = Frames.files(FileManageSys.get_record_path(), ".mp4").get(0).getName();
		String thumbnail = video.replace(".mp4", ".jpg");
		assertEquals(3, list.getAdapter().getCount());
		// The photo folder is listed first. In the record folder the thumbnail's .jpg sorts before
		// the .mp4 of the same name.
		assertEquals(photo, list.getAdapter().getItem(0));
		assertEquals(thumbnail, list.getAdapter().getItem(1));
		assertEquals(video, list.getAdapter().getItem(2));
	}
}

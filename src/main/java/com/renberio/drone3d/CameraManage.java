/*
 * Turns LogicWiFi's stream into pictures on screen and into files. connect registers this object
 * for status and frame callbacks and starts play. connectStatus and the play calls keep the static
 * flags up to date and tell the listener. Each frame passes through playYua, is converted or
 * decoded into a Bitmap, kept as last_frame and drawn on MyApplication's Surfaces; the right
 * Surface is drawn only while d3_view is set. snapshot and startRecord build time-stamped names in
 * FileManageSys's folders, from the last frame and from its format.
 */
package com.renberio.drone3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceView;

import com.zenvevan.lginterface.ConnectStatusCallback;
import com.zenvevan.lgwifilib.LgPlayInterface;
import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.lgwifilib.lgFrameInFo;

import java.util.Date;

/**
 * The camera link of StartActivity and MainActivity, over LogicWiFi: it connects, draws the
 * frames on MyApplication's Surfaces, takes photos and recordings, and tells the screen through
 * live_ui_listerner.
 */
public class CameraManage implements LgPlayInterface, ConnectStatusCallback
{
	public interface live_ui_listerner
	{
		/**
		 * res 5: the video plays, 4: it stopped.
		 */
		void on_video(int error, int res);

		/**
		 * res 1: connected, 2: the link is lost.
		 */
		void on_connect(int error, int res);

		/**
		 * 1: recording began, 0: it stopped or failed.
		 */
		void on_record(int result);
	}

	/**
	 * Static, so screens and tests can read the link state without the instance. Set on status 1,
	 * cleared on status 2 and by disconnect.
	 */
	public static boolean connect_status = false;
	/**
	 * Gates drawing: while false, both playYua overloads drop every frame, so nothing is drawn or
	 * kept.
	 */
	public static boolean play_status = false;
	/**
	 * True while the split view shows the frames on both Surfaces.
	 */
	public boolean d3_view = false;
	/**
	 * The shared singleton, the same object FileManageSys reads its folder paths from.
	 */
	private LogicWiFi mLogicWiFi = LogicWiFi.getInstance();
	/**
	 * LaunchTest reads this field by its name through reflection, so renaming it breaks that test.
	 */
	private live_ui_listerner listener;
	private Context context;
	private SurfaceView video_view;
	private SurfaceView video_view_r;
	/**
	 * The newest frame that decoded. snapshot saves it and show_last_view redraws it. It stays
	 * null until the first good frame.
	 */
	private Bitmap last_frame;
	/**
	 * Format of the newest frame from the first playYua overload. A 1 makes startRecord name a
	 * .mov; any other value gives a .mp4.
	 */
	private int stream_format = 0;

	public void set_live_listener(live_ui_listerner listener)
	{
		this.listener = listener;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	/**
	 * Registers for the connection status and the frames, and starts the stream.
	 */
	public void connect()
	{
		// Registration comes before StartPlay, so callbacks raised once play starts already find
		// this object.
		mLogicWiFi.registerLgPlay(this);
		mLogicWiFi.registerConnectStatus(this);
		mLogicWiFi.StartPlay(1, 0);
	}

	@Override
	public void connectStatus(int status)
	{
		// The other codes belong to the control link.
		if (status == 1)
		{
			connect_status = true;
			if (listener != null) listener.on_connect(0, 1);
		}
		else if (status == 2)
		{
			connect_status = false;
			if (listener != null) listener.on_connect(0, 2);
		}
	}

	public void play_video(SurfaceView view)
	{
		video_view = view;
		// The flag is set before the listener call, so a listener that checks play_status already
		// sees true.
		play_status = true;
		if (listener != null) listener.on_video(0, 5);
	}

	public void stop_video()
	{
		play_status = false;
		if (listener != null) listener.on_video(0, 4);
	}

	public void set_video_view(SurfaceView view)
	{
		video_view = view;
	}

	public void set_3dview(SurfaceView view, SurfaceView view_r)
	{
		video_view = view;
		video_view_r = view_r;
	}

	public boolean get3dDisplay()
	{
		return d3_view;
	}

	public void set3dDisplay(boolean d3)
	{
		d3_view = d3;
	}

	public void show_last_view()
	{
		if (last_frame != null)
		{
			draw(last_frame);
		}
	}

	@Override
	public void playYua(lgFrameInFo frameInFo, byte[] frameBuf)
	{
		if (!play_status)
		{
			return;
		}
		// Kept even when the frame then fails to decode, because startRecord picks its extension
		// from it.
		stream_format = frameInFo.StreamFormat;
		if (frameInFo.StreamFormat == 0)
		{
			show_frame(yuv_to_bitmap(frameBuf, frameInFo.Width, frameInFo.Height));
		}
		else
		{
			// BitmapFactory gives null for data it cannot decode, and show_frame then skips it.
			show_frame(BitmapFactory.decodeByteArray(frameBuf, 0, frameBuf.length));
		}
	}

	@Override
	public void playYua(byte[] frameBuf, int width, int height)
	{
		if (play_status)
		{
			// This overload carries no format: its bytes are always taken as I420, and
			// stream_format keeps its old value.
			show_frame(yuv_to_bitmap(frameBuf, width, height));
		}
	}

	@Override
	public void playEnd()
	{
		// The end of the stream reports state 4 to the listener, just as a manual stop does.
		stop_video();
	}

	private void show_frame(Bitmap frame)
	{
		// Undecodable data gives no frame.
		if (frame != null)
		{
			// Kept before drawing, so the frame is stored even when no Surface is ready yet.
			last_frame = frame;
			draw(frame);
		}
	}

	private void draw(Bitmap frame)
	{
		// The left Surface always gets the frame. The right one gets the same frame, sized to the
		// second view, only in split view.
		draw_on(MyApplication.mSurface1, video_view, frame);
		if (d3_view)
		{
			draw_on(MyApplication.mSurface2, video_view_r, frame);
		}
	}

	/**
	 * Draws the frame scaled to the view, or to the whole Surface when no view is set.
	 */
	private static void draw_on(Surface surface, SurfaceView view, Bitmap frame)
	{
		// A Surface that is still null, or invalid after being destroyed, is skipped; the frame
		// then exists only in last_frame.
		if (surface == null || !surface.isValid())
		{
			return;
		}
		// A null dirty rectangle locks, and later redraws, the whole Surface.
		Canvas canvas = surface.lockCanvas(null);
		Rect dst = view != null ? new Rect(0, 0, view.getWidth(), view.getHeight())
				: new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
		// A null source rectangle takes the whole bitmap and stretches it into dst, without
		// keeping its aspect ratio.
		canvas.drawBitmap(frame, null, dst, null);
		// Posting also releases the lock, so every lockCanvas must be matched by this call.
		surface.unlockCanvasAndPost(canvas);
	}

	/**
	 * I420: width x height luma bytes, then the quarter-size U and V planes (BT.601).
	 */
	private static Bitmap yuv_to_bitmap(byte[] yuv, int width, int height)
	{
		// One packed ARGB int per pixel. yuv must hold at least width*height*3/2 bytes; for 8x4, Y
		// is bytes 0-31, U is 32-39 and V is 40-47.
		int[] argb = new int[width * height];
		int u_start = width * height;
		int v_start = u_start + u_start / 4;
		for (int j = 0; j < height; j++)
		{
			for (int i = 0; i < width; i++)
			{
				int y = 298 * ((yuv[j * width + i] & 0xff) - 16);
				// Each 2x2 block of pixels shares one chroma sample. For example, pixel i=5, j=3
				// of an 8-wide frame reads sample 1*4+2 = 6.
				int c = (j / 2) * (width / 2) + i / 2;
				int u = (yuv[u_start + c] & 0xff) - 128;
				int v = (yuv[v_start + c] & 0xff) - 128;
				// Fixed-point arithmetic with 8 fraction bits and +128 for rounding. Y=80, U=90,
				// V=100 give y=19072, u=-38 and v=-28. Then r=7748>>8=30, g=28824>>8=112, and
				// b=-408>>8=-2, which is clamped to 0.
				int r = clamp((y + 409 * v + 128) >> 8);
				int g = clamp((y - 100 * u - 208 * v + 128) >> 8);
				int b = clamp((y + 516 * u + 128) >> 8);
				argb[j * width + i] = 0xff000000 | r << 16 | g << 8 | b;
			}
		}
		return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int value)
	{
		// Keeps each channel in 0-255, so overshoot from the fixed-point sums cannot spill into
		// the bits of the next channel.
		return Math.max(0, Math.min(255, value));
	}

	/**
	 * Saves the last frame as a JPEG in the photo folder, named by the time.
	 */
	public void snapshot()
	{
		// With no frame yet, nothing is written.
		if (last_frame != null)
		{
			// Two snapshots in the same second get the same name, and the second overwrites the
			// first.
			String name = FileManageSys.get_snapshot_path() + FileManageSys.y_sformat.format(new Date()) + ".jpg";
			FileManageSys.savePicture(context, last_frame, name);
		}
	}

	public void startRecord()
	{
		String name = FileManageSys.get_record_path() + FileManageSys.y_sformat.format(new Date())
				+ (stream_format == 1 ? ".mov" : ".mp4");
		// LogicWiFi returns 0 for success, which becomes on_record's 1; any other return value
		// reports 0.
		int result = mLogicWiFi.StartRecord(name) == 0 ? 1 : 0;
		if (listener != null) listener.on_record(result);
	}

	public void stopRecord()
	{
		mLogicWiFi.StopRecord();
		// Always reports 0, whatever StopRecord did.
		if (listener != null) listener.on_record(0);
	}

	public boolean record_status()
	{
		// Any non-zero RecordState counts as recording.
		return mLogicWiFi.RecordState() != 0;
	}

	/**
	 * Stops sending control data to the drone.
	 */
	public void closeSerial()
	{
		mLogicWiFi.EnableSendData = false;
	}

	public void disconnect()
	{
		mLogicWiFi.StopPlay();
		// The flags are cleared here with no listener call, unlike stop_video and connectStatus.
		connect_status = false;
		play_status = false;
	}

	public void exitApk()
	{
		mLogicWiFi.ReleaseLogicWiFi();
	}
}

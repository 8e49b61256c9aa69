/*
 * Builds frame inputs for ShadowLogicWiFi.deliverFrame, and reads and empties the photo and
 * recording folders. info and i420 make raw frames in the I420 layout that CameraManage and
 * LgPlayGlView read, and jpeg makes encoded ones. files and clear work on the folders
 * FileManageSys points at, so what the screens save is what the tests see.
 */
package com.renberio.drone3d;

import com.zenvevan.lgwifilib.lgFrameInFo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Frames as the drone sends them, and the folders' contents, for the live screen tests.
 */
class Frames
{
	static lgFrameInFo info(int format, int width, int height)
	{
		lgFrameInFo info = new lgFrameInFo();
		info.StreamFormat = format;
		info.Width = width;
		info.Height = height;
		return info;
	}

	/** An I420 frame of one colour. */
	static byte[] i420(int width, int height, int y, int u, int v)
	{
		// 3/2 bytes per pixel: 8x4 gives 48 bytes, with Y at 0-31, U at 32-39 and V at 40-47.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, 0, width * height, (byte) y);
		// 5/4 of the pixel count is where V starts, 40 for an 8x4 frame.
		Arrays.fill(frame, width * height, width * height * 5 / 4, (byte) u);
		Arrays.fill(frame, width * height * 5 / 4, frame.length, (byte) v);
		return frame;
	}

	/** An encoded (format 1) frame. */
	static byte[] jpeg(int width, int height) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new BufferedImage is all zeros, so the JPEG is black; only its size matters to the
		// tests.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	static List<File> files(String folder, String ending)
	{
		List<File> found = new ArrayList<File>();
		File[] all = new File(folder).listFiles();
		// A missing folder lists as null and counts as empty.
		for (File file : all == null ? new File[0] : all)
		{
			if (file.getName().endsWith(ending)) found.add(file);
		}
		return found;
	}

	static void clear()
	{
		for (String folder : new String[]{FileManageSys.get_snapshot_path(), FileManageSys.get_record_path()})
		{
			// mkdirs comes first, so listFiles below never sees a missing folder and later saves
			// have a folder to write into.
			new File(folder).mkdirs();
			// Only the entries directly inside each folder are deleted.
			for (File file : new File(folder).listFiles()) file.delete();
		}
	}
}

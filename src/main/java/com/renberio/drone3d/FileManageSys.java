/*
 * Gives photos and recordings the folders LogicWiFi keeps in its own fields, plus the time stamp
 * format for their names, and saves photos as JPEG. Callers build names as folder + timestamp +
 * extension, so the folder strings act as prefixes.
 */
package com.renberio.drone3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.zenvevan.lgwifilib.LogicWiFi;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * The folders that photos and recordings go to, the same as LogicWiFi's, and the saving of photos.
 */
public class FileManageSys
{
	/**
	 * Names files by the time, down to the second.
	 */
	public static SimpleDateFormat y_sformat = new SimpleDateFormat("yyyyMMdd_HHmmss");

	public static String get_snapshot_path()
	{
		return LogicWiFi.getInstance().CapturePhotoPath;
	}

	public static String get_record_path()
	{
		return LogicWiFi.getInstance().LocalRecordPath;
	}

	/**
	 * Writes the bitmap as a JPEG at path. A failure is logged.
	 */
	public static void savePicture(Context context, Bitmap bitmap, String path)
	{
		// try-with-resources closes the stream whether compress returns or throws. A file already
		// at path is replaced.
		try (FileOutputStream out = new FileOutputStream(path))
		{
			// Quality 100 is JPEG's highest setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		catch (IOException e)
		{
			Log.e("FileManageSys", "Cannot save " + path, e);
		}
	}
}

/*
 * Builds a one-column list of bare file names: the photo folder first, then the recording folder,
 * each sorted. The list is the whole content view.
 */
package com.renberio.drone3d;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the names of the photos and recordings saved.
 */
public class FilesActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ArrayList<String> names = new ArrayList<String>();
		for (String path : new String[]{FileManageSys.get_snapshot_path(), FileManageSys.get_record_path()})
		{
			// list() returns null for a missing folder, which is then skipped instead of failing.
			String[] files = new File(path).list();
			if (files != null)
			{
				// The yyyyMMdd_HHmmss names make text order the same as time order, and a
				// recording's .jpg sorts before its .mp4.
				Arrays.sort(files);
				names.addAll(Arrays.asList(files));
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		setContentView(list);
	}
}

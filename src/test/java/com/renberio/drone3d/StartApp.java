/*
 * Launches the app as Android would, through Robolectric's activity setup of MainActivity, and
 * prints rather than asserts what it finds. For each view beside the mainiconv view on the launch
 * screen, it prints the resource name, whether the view is shown, and its position and size.
 */
package com.renberio.drone3d;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as Android does (MyApplication, then the launcher MainActivity)
 * and prints what the launch screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName()
				+ ", screen " + MyApplication.width + "x" + MyApplication.height);
		ViewGroup root = (ViewGroup) activity.findViewById(R.id.mainiconv).getParent();
		for (int i = 0; i < root.getChildCount(); i++)
		{
			View view = root.getChildAt(i);
			// getResourceEntryName throws for a view with no id, so every child of this parent
			// must have one.
			System.out.println(activity.getResources().getResourceEntryName(view.getId()) + ": "
					+ (view.getVisibility() == View.VISIBLE ? "shown" : "hidden") + " at (" + view.getLeft() + ","
					+ view.getTop() + ") size " + view.getWidth() + "x" + view.getHeight());
		}
	}
}

/*
 * Drives MainActivity and HelpActivity under Robolectric. Clicks are checked by the intent they
 * start, and layouts by size and position against MyApplication's screen size. HelpActivity's
 * language choice is checked by the resource ids its backgrounds were loaded from and by its
 * stored preference. The static MyApplication.newipbool chooses the start screen and is set back
 * to true so that later tests see the default.
 */
package com.renberio.drone3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launch screen and the help screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	private static String started(MainActivity activity, int id)
	{
		activity.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns, so each call sees the next start.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void startAndHelpOpenTheChosenScreens()
	{
		MyApplication.newipbool = true;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(NewStartActivity.class.getName(), started(activity, R.id.starticonv));
		assertEquals(HelpActivity.class.getName(), started(activity, R.id.helpiconv));
		// The start button is centred, 12% of the screen's height tall.
		View start = activity.findViewById(R.id.starticonv);
		// The cast truncates: a height of 1080 pixels gives 129.
		assertEquals((int) (MyApplication.height * 0.12), start.getHeight());
		// Twice the left margin plus the width equals the screen width, within 1 pixel to allow
		// for an odd remainder.
		assertEquals(MyApplication.width, 2 * start.getLeft() + start.getWidth(), 1);

		MyApplication.newipbool = false;
		MainActivity cameraPath = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(StartActivity.class.getName(), started(cameraPath, R.id.starticonv));
		MyApplication.newipbool = true;
	}

	@Test
	public void cameraPathListensAndPlaysOnMessage9()
	{
		MyApplication.newipbool = false;
		CameraManage.play_status = false;
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MyApplication.newipbool = true;
		// On the camera path MainActivity becomes CameraManage's listener; the field is read by
		// name.
		assertSame(activity, ReflectionHelpers.getField(MyApplication.camera, "listener"));
		activity.on_connect(0, 2);
		// Idling runs whatever on_connect posted to the main looper before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!CameraManage.play_status);
		// Code 2 left play off; code 9 turns it on.
		activity.on_connect(0, 9);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CameraManage.play_status);
	}

	private static int background(View view)
	{
		Drawable drawable = view.getBackground();
		return shadowOf(drawable).getCreatedFromResId();
	}

	@Test
	public void languageButtonsStoreAndShowTheChoice()
	{
		ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
		HelpActivity help = controller.get();
		// Index 0 is a placeholder, so language numbers 1-3 index the arrays directly.
		int[] languages = {0, R.drawable.help_english, R.drawable.help_german, R.drawable.help_french};
		int[] pressed = {0, R.drawable.english_p, R.drawable.german_p, R.drawable.french_p};
		int[] normal = {0, R.drawable.english, R.drawable.german, R.drawable.french};
		assertEquals(R.drawable.english_p, background(help.englishButton));
		for (int language = 1; language <= 3; language++)
		{
			// The layout holds back, English, German, French in that order.
			help.layout.getChildAt(language).performClick();
			// The choice is stored at once, without leaving the screen.
			assertEquals(language, help.userInfo.getInt("language", 0));
			assertEquals(languages[language], background(help.layout));
			for (int other = 1; other <= 3; other++)
			{
				int expected = other == language ? pressed[other] : normal[other];
				// Exactly one button shows its pressed image at a time.
				assertEquals(expected, background(help.layout.getChildAt(other)));
			}
		}
		// Reopening shows the stored choice.
		HelpActivity reopened = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// French was clicked last, so the reopened screen shows it.
		assertEquals(R.drawable.help_french, background(reopened.layout));
		assertEquals(R.drawable.french_p, background(reopened.frenchButton));

		// A stored value outside 1-3 keeps the English background and presses no button.
		help.getSharedPreferences("test_info", Context.MODE_PRIVATE).edit().putInt("language", 7).commit();
		HelpActivity odd = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertEquals(R.drawable.help_english, background(odd.layout));
		assertEquals(R.drawable.english, background(odd.englishButton));

		help.backButton.performClick();
		assertTrue(help.isFinishing());
	}
}

/*
 * Asks LogicWiFi for one parameter and at once signals the screen's handler to go on.
 */
package com.renberio.drone3d;

import android.os.Handler;

import com.zenvevan.lgwifilib.LogicWiFi;

public class ObtainBaudRate
{
	/**
	 * Asks the board for its bit rate, then sends message 9, which starts the video.
	 */
	public static void BaudRate(Handler handler)
	{
		LogicWiFi lgWiFi = LogicWiFi.getInstance();
		lgWiFi.GetParameters(new int[]{lgWiFi.getStBitRateKId()});
		// Message 9 is queued right after the request, without waiting for the answer.
		handler.sendEmptyMessage(9);
	}
}

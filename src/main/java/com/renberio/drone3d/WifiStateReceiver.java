/*
 * Drives the wifi ImageView's level from broadcasts. A disabled radio forces level 0, an RSSI
 * change maps the new strength to levels 0-4, and any other broadcast leaves the icon as it is.
 */
package com.renberio.drone3d;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

/**
 * Shows the Wi-Fi signal on the wifi icon: level 0 (none) to 4 (full).
 */
public class WifiStateReceiver extends BroadcastReceiver
{
	private Context context;
	private ImageView wifi_view;

	public WifiStateReceiver(Context context, ImageView wifi_view)
	{
		this.context = context;
		this.wifi_view = wifi_view;
	}

	@Override
	public void onReceive(Context c, Intent intent)
	{
		// Uses the context given at construction, not the one passed to onReceive.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled())
		{
			wifi_view.setImageLevel(0);
		}
		else if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction()))
		{
			// When the intent carries no strength, the current connection's RSSI is used instead.
			int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, wifiManager.getConnectionInfo().getRssi());
			// calculateSignalLevel with 5 levels returns 0-4, the range the icon uses.
			wifi_view.setImageLevel(WifiManager.calculateSignalLevel(rssi, 5));
		}
	}
}
